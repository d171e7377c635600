/*
 * A text component that measures its width once from its font and draws with either an LCDUI Font
 * or a BitmapFont.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextSprite extends ColorItem {
	private String text;

	/**
	 * This form is always selectable. The other constructor lets the caller choose.
	 */
	public TextSprite(String text, Object font, int color) {
		super(font, color, true);
		this.text = text;
		// The width is fixed here, and the text has no setter, so the width stays correct.
		if (this.font instanceof BitmapFont)
			this.width = ((BitmapFont) font).stringWidth(this.text);
		else
			this.width = ((Font) font).stringWidth(this.text);
	}

	public TextSprite(String text, Object font, int color, boolean selectable) {
		super(font, color, selectable);
		this.text = text;
		if (this.font instanceof BitmapFont)
			this.width = ((BitmapFont) font).stringWidth(this.text);
		else
			this.width = ((Font) font).stringWidth(this.text);
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		// A font of any other type draws nothing.
		if (font instanceof Font) {
			g.setFont((Font) font);
			g.setColor(this.color);
			g.drawString(this.text, x, y, anchor);
		} else if (font instanceof BitmapFont)
			((BitmapFont) font).draw(g, this.text, x, y, anchor);
	}
}
