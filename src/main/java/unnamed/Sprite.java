package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image and its size. Art is missing, so every sprite is a blank placeholder made in code: a
 * transparent plate with a one-pixel outline.
 */
public final class Sprite {
	public int width;
	public int height;
	private Image image;

	public Sprite(int width, int height, int color) {
		this.width = width;
		this.height = height;
		int[] rgb = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (x == 0 || y == 0 || x == width - 1 || y == height - 1)
					rgb[y * width + x] = 0xFF000000 | color;
		this.image = Image.createRGBImage(rgb, width, height, true);
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		g.drawImage(this.image, x, y, anchor);
	}
}
