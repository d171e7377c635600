package unnamed;

import javax.microedition.lcdui.Graphics;

/** Consumable projectile weapon displayed in the equipment row. */
public final class Ammo extends MenuRow {
    /** Horizontal muzzle offset in fixed-point pixels. */
    private static int spread;
    /** Downward muzzle offset in fixed-point pixels. */
    private static int offsetY;
    /** Projectiles remaining for the current run. */
    private int shotsLeft;
    /** Starting ammunition count. */
    private int maxShots;

    /**
     * Creates an ammunition launcher for the given equipment slot.
     * @param scene owning gameplay scene.
     * @param index equipment slot index.
     */
    public Ammo(GameScene scene, int index) {
        super(scene, index);
        // Both counts start from the same stat. maxShots is not changed again in this class, so
        // getMaxShots keeps reporting the starting count.
        maxShots = shotsLeft = Stats.getAmount(4, index);
        // spread and offsetY are static, so constructing any Ammo overwrites the offsets used by
        // every instance.
        spread = 0;
        offsetY = ColorUtil.multiply(owner.muzzleY, -65536);
    }

    /** Spawns a projectile when FIRE is pressed and shots remain. */
    public final void update(int elapsed) {
        // Slot 0 never fires or reports empty, and the icon switches below only draw slots 1 to 3.
        if (index > 0 && visible) {
            // While empty, owner.onEmpty() runs on every call, not just once.
            if (shotsLeft > 0) {
                // 4100 is 4 | 4096, the masks keyToMask gives key code -5 and digit 5.
                if (Widget2.display.isPressed(4100)) {
                    BattleView battle = owner.battle;
                    Projectile projectile = new Projectile(battle, index);
                    // Parity is read before the decrement, so shots alternate sides: with 4 left
                    // the shot goes to +spread, then with 3 left to -spread.
                    if (shotsLeft % 2 == 0)
                        projectile.setPosition(owner.posX + spread, owner.posY + offsetY);
                    else
                        projectile.setPosition(owner.posX - spread, owner.posY + offsetY);
                    battle.addActor(projectile);
                    shotsLeft--;
                }
            } else
                owner.onEmpty();
        }
    }

    /** Returns whether shots remain. */
    public final boolean isVisible() {
        if (shotsLeft > 0)
            return true;
        else
            return false;
    }

    /** Returns the remaining ammunition count. */
    public final int getShotsLeft() {
        return shotsLeft;
    }

    /** Returns the starting ammunition capacity. */
    public final int getMaxShots() {
        return maxShots;
    }

    /** Draws the selected launcher icon. */
    public final void paintFocus(Graphics g, int x, int y) {
        switch (index) {
            default:
                break;
            case 1:
                sprites[13].draw(g, x, y, 3);
                break;
            case 2:
                sprites[14].draw(g, x, y, 3);
                break;
            case 3:
                sprites[15].draw(g, x, y, 3);
                break;
        }
    }

    /** Draws the launcher guide and active badge. */
    public final void paintBackground(Graphics g) {
        // Nothing is drawn once shots run out.
        if (shotsLeft > 0)
            switch (index) {
                default:
                    break;
                case 1:
                    // The badge is drawn first, so the guide lands on top of it. 36 equals
                    // Graphics.BOTTOM | Graphics.LEFT.
                    if (visible)
                        Assets.sprites[44].draw(g, 0, 320, 36);
                    Assets.sprites[43].draw(g, 0, 320, 36);
                    break;
                case 2:
                    if (visible)
                        Assets.sprites[46].draw(g, 0, 320, 36);
                    Assets.sprites[45].draw(g, 0, 320, 36);
                    break;
                case 3:
                    if (visible)
                        Assets.sprites[48].draw(g, 0, 320, 36);
                    Assets.sprites[47].draw(g, 0, 320, 36);
                    break;
            }
    }
}
