/*
 * A blank component that only takes up width and height in a layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends Component {
	public Spacer(int width, int height) {
		super(false);
		this.width = width;
		this.height = height;
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
	}
}
