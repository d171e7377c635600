/*
 * A text label that can show a caret while edited, measuring text with either a BitmapFont or a
 * MIDP Font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text on an optional plate. While it is edited, cursor marks the insertion point; it
 * is -1 otherwise.
 */
public class Label extends ColorItem {
	public String text;
	public Sprite image;
	public Sprite bgImage;
	public int cursor;
	public int scrollOffset;
	public boolean dirty;

	public Label(String title, Object font, int col) {
		super(font, col, true);
		this.text = title;
		this.cursor = -1;
		// Width is the title's text width plus 8 px of padding.
		this.width = textWidth(title) + 8;
	}

	private int textWidth(String s) {
		return font instanceof BitmapFont ? ((BitmapFont) font).stringWidth(s) : ((Font) font).stringWidth(s);
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		drawLabel(g, x, y, anchor);
	}

	public void drawLabel(Graphics g, int x, int y, int anchor) {
		Widget2.drawText(g, font, text, x, y, anchor);
		// The caret goes at the left edge of the anchored text plus the width of the text before
		// cursor; centred text of width 40 with a 10 px prefix puts it at x - 20 + 10.
		if (cursor >= 0 && cursor <= text.length()) {
			int left = x;
			if ((anchor & Graphics.HCENTER) != 0)
				left -= textWidth(text) >> 1;
			else if ((anchor & Graphics.RIGHT) != 0)
				left -= textWidth(text);
			left += textWidth(text.substring(0, cursor));
			g.drawLine(left, y, left, y + height - 1);
		}
	}

	public final boolean update(long elapsed) {
		return updateInput(elapsed);
	}

	public boolean updateInput(long timeStep) {
		// Subclasses that take input override this.
		return false;
	}
}
