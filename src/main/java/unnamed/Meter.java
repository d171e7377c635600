package unnamed;

import javax.microedition.lcdui.Graphics;

/** Row that adds energy to its owner on every update. */
public final class Meter extends MenuRow {
    /** Energy awarded by the selected meter. */
    private int amount;
    /**
     * Create a new Meter bonus.
     * @param scene Owning gameplay scene.
     * @param index Meter bonus number.
     */
    public Meter(GameScene scene, int index) {
        super(scene, index);
        // The rate is read in whole units and converted to fixed point before scaling.
        amount = Stats.getRate(0, this.index);
        amount = ColorUtil.toFixed(amount);
    }

    /** Adds energy for the elapsed milliseconds. */
    public final void update(int elapsed) {
        // Energy is added on every call, whether or not the row is visible.
        owner.addEnergy(ColorUtil.scale(elapsed, amount));
    }

    @Override
    public final void paintFocus(Graphics g, int x, int y) {
        // Only slots 1 and 2 have icons.
        switch (index) {
        default:
            break;
        case 1:
            sprites[11].draw(g, x, y, 3);
            break;
        case 2:
            sprites[12].draw(g, x, y, 3);
            break;
        }
    }
}
