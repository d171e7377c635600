/*
 * Draws its held image at the given coordinates and anchor through the supplied graphics context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Component {
	private Image image;

	public final void draw(Graphics g, int x, int y, int pos) {
		g.drawImage(image, x, y, pos);
	}

}
