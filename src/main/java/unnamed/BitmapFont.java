/*
 * Draws text from one image strip of equally wide glyphs, where a character's index in chars gives
 * its column in the strip; text width is simply length times glyph width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a strip of equally wide glyphs, one for each character of chars.
 */
public final class BitmapFont {
	public int height;
	private Image glyphs;
	private String chars;
	private int glyphWidth;

	public BitmapFont(Image glyphs, String chars) {
		this.glyphs = glyphs;
		this.chars = chars;
		this.glyphWidth = glyphs.getWidth() / chars.length();
		this.height = glyphs.getHeight();
	}

	public final int stringWidth(String text) {
		return text.length() * this.glyphWidth;
	}

	public final void draw(Graphics g, String text, int x, int y, int anchor) {
		// Anchors move the start point: for "AB" with 6 px glyphs and HCENTER at x 100, the width
		// is 12 and drawing starts at x 94.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(text) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(text);
		if ((anchor & Graphics.VCENTER) != 0)
			y -= this.height >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= this.height;
		for (int i = 0; i < text.length(); i++) {
			int glyph = this.chars.indexOf(text.charAt(i));
			// A character missing from chars draws nothing but still takes its column.
			if (glyph >= 0)
				g.drawRegion(this.glyphs, glyph * this.glyphWidth, 0, this.glyphWidth, this.height, 0, x + i * this.glyphWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
