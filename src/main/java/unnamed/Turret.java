package unnamed;

import javax.microedition.lcdui.Graphics;

/** Upgrade row that fires energy-cost bullets. */
public final class Turret extends MenuRow {

    /** Vertical spawn adjustment for turret projectiles. */
    private static final int spawnDelay = ColorUtil.toFixed(BattleView.delayFrames(250));
    /** Shared refire interval for all turret levels. */
    private static final int maxCooldown = ColorUtil.fromLong(250L);
    /** Muzzle-origin table indexed by turret slot and projectile. */
    private static int[][][] spawnOffsets = null;
    /** Accumulated time toward the next salvo. */
    private int cooldown;
    /** Time remaining before the active turrets return to idle sprites. */
    private int burstTimer;
    /** Whether the player has toggled automatic turret fire. */
    private boolean firing;
    /** Energy-bullet speed for this turret slot. */
    private int bulletSpeed;
    /** Energy consumed per salvo. */
    private int energyCost;

    /**
     * Creates a turret controller for the given equipment slot.
     * @param scene owning gameplay scene.
     * @param index equipment slot index.
     */
    public Turret(GameScene scene, int index) {
        super(scene, index);
        // The table is static and built once from the first owner's muzzle values; later turrets
        // reuse it. Slot 0 fires one bullet, slot 1 a mirrored pair and slot 2 two mirrored pairs,
        // so index must be 0 to 2.
        if (spawnOffsets == null)
            spawnOffsets = new int[][][] {
                    { { 0, ColorUtil.multiply(owner.muzzleY, -256 * 1024) } },
                    { { ColorUtil.multiply(owner.muzzleX, -128 * 1024),
                            ColorUtil.multiply(owner.muzzleY, -128 * 1024) },
                            {
                                    ColorUtil.multiply(owner.muzzleX, 128 * 1024),
                                    ColorUtil.multiply(owner.muzzleY, -128 * 1024) } },
                    { { ColorUtil.multiply(owner.muzzleX, -256 * 8 * 1024),
                            ColorUtil.multiply(owner.muzzleY, -256 * 1024) },
                            {
                                    ColorUtil.multiply(owner.muzzleX, 256 * 8 * 1024),
                                    ColorUtil.multiply(owner.muzzleY, -256 * 1024) },
                            { ColorUtil.multiply(owner.muzzleX, -128 * 1024),
                                    ColorUtil.multiply(owner.muzzleY, -128 * 1024) },
                            { ColorUtil.multiply(owner.muzzleX, 128 * 1024),
                                    ColorUtil.multiply(owner.muzzleY, -128 * 1024) } }
            };
        // Cooldown starts full, so the first update with fire enabled spawns a salvo at once.
        cooldown = maxCooldown;
        burstTimer = 0;
        firing = false;
        bulletSpeed = ColorUtil.toFixed(Stats.getRate(3, this.index));
        energyCost = ColorUtil.toFixed(Stats.getAmount(3, this.index));
    }

    /** Creates one turret projectile and adds it to the battle. */
    private void spawnBullet(BattleView battle, int x, int y, Sprite sprite) {
        Actor actor = new Actor(battle, 65536, bulletSpeed, 0);
        actor.translate(0, -spawnDelay);
        actor.sprite = sprite;
        actor.setPosition(x, y);
        if (sprite != null)
            actor.setSize(ColorUtil.toFixed(sprite.width),
                    ColorUtil.toFixed(sprite.height));
        actor.priority = 1;
        actor.solid = false;
        battle.addActor(actor);
    }

    /** Returns whether this row should remain visible. */
    public final boolean isVisible() {
        return true;
    }

    /** Shows or hides the row. */
    public final void setVisible(boolean b) {
        super.setVisible(b);
    }

    /** Toggles automatic turret fire and spawns due energy volleys. */
    public final void update(int elapsed) {
        if (visible) {
            // The same 4100 mask as Ammo toggles auto-fire. Resetting cooldown to full makes the
            // first salvo spawn in this same call when the elapsed value is not negative.
            if (Widget2.display.isPressed(4100)) {
                firing = !firing;
                cooldown = maxCooldown;
                burstTimer = 0;
            }
            if (firing) {
                cooldown += elapsed;
                burstTimer -= elapsed;
                // Clamped at 0 so the burstTimer > 0 test in paintFocus ends the firing pose
                // cleanly.
                if (burstTimer < 0)
                    burstTimer = 0;
                if (cooldown >= maxCooldown) {
                    // Subtracting keeps the overshoot, so salvos stay on the interval: with an
                    // interval of 250 and 260 accumulated, 10 carries over. At most one salvo
                    // spawns per call.
                    cooldown -= maxCooldown;
                    // Energy must exceed the cost, so equal energy fires nothing. The interval is
                    // still consumed, so the next try is a full interval later.
                    if (owner.energy > energyCost) {
                        owner.addEnergy(-energyCost);
                        burstTimer = ColorUtil.multiply(maxCooldown, 256 * 1024);
                        {
                            BattleView battle = owner.battle;
                            // Each offset is relative to the owner's position at firing time.
                            int[][] offsets = spawnOffsets[index];
                            Sprite sprite = null;
                            switch (index) {
                            default:
                                break;
                            case 0:
                                sprite = sprites[43];
                                break;
                            case 1:
                                sprite = sprites[44];
                                break;
                            case 2:
                                sprite = sprites[45];
                                break;
                            }
                            for (int i = 0; i < offsets.length; i++) {
                                int[] offset = offsets[i];
                                spawnBullet(battle, owner.posX + offset[0],
                                        owner.posY + offset[1], sprite);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Draws the active turret icon and firing pose. */
    public final void paintFocus(Graphics g, int x, int y) {
        // Slot 1 adds icon 7 and slot 2 adds 7 and 8. The firing overlay shows only while
        // burstTimer is above 0.
        switch (index) {
        default:
            break;
        case 0:
            if (visible && burstTimer > 0)
                sprites[66].draw(g, x, y, 3);
            break;
        case 1:
            sprites[7].draw(g, x, y, 3);
            if (visible && burstTimer > 0)
                sprites[67].draw(g, x, y, 3);
            break;
        case 2:
            sprites[7].draw(g, x, y, 3);
            sprites[8].draw(g, x, y, 3);
            if (visible && burstTimer > 0)
                sprites[68].draw(g, x, y, 3);
            break;
        }
    }

    /** Draws the turret launch guide and firing marks. */
    public final void paintBackground(Graphics g) {
        // The guide is drawn only while visible; the slot mark is drawn always.
        if (visible)
            Assets.sprites[37].draw(g, 0, 320, 36);
        switch (index) {
        default:
            break;
        case 0:
            Assets.sprites[38].draw(g, 0, 320, 36);
            break;
        case 1:
            Assets.sprites[39].draw(g, 0, 320, 36);
            break;
        case 2:
            Assets.sprites[40].draw(g, 0, 320, 36);
            break;
        }
    }
}
