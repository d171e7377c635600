package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu item. Only enabled items can be selected.
 */
public abstract class Component {
	public int width;
	public int height;
	public boolean enabled;

	public Component() {
		this(true);
	}

	public Component(boolean selectable) {
		this.enabled = selectable;
	}

	public abstract void draw(Graphics g, int x, int y, int anchor);

	/**
	 * Returns true only when the item consumed the keys of this frame.
	 */
	public boolean update(long elapsed) {
		return false;
	}

	/**
	 * y is the item's top; it is in view when any part of it lies within top..top + height.
	 */
	public final boolean isInView(int y, int top, int height) {
		return y + this.height > top && y < top + height;
	}
}
