/*
 * Widget holding a GameScene reference, a row index and a visibility flag that starts false; its
 * shot counts return 0, mapIndex returns its argument, and the update and paint hooks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuRow extends Widget {
	public int index;
	public boolean visible;
    public GameScene owner;

	public MenuRow(GameScene owner, int index) {
        this.owner = owner;
		this.index = index;
		visible = false;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getMaxShots() { return 0; }
	public int getShotsLeft() { return 0; }
	public int mapIndex(int itemIndex) { return itemIndex; }
	public void update(int elapsed) {
	}
	public void paintOverlay(Graphics g, int x, int y) {
	}
	public void paintFocus(Graphics g, int x, int y) {
	}
	public void paintBackground(Graphics g) {
	}
}
