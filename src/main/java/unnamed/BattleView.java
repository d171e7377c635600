package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A battle: a seeded wave of monsters coming down from the top against the player's ship.
 */
public final class BattleView {
	private static final int WIDTH = 240;
	private static final int HEIGHT = 320;
	private static final int pathSpeed = ColorUtil.toFixed(scaled(60));
	/** Fixed seconds between path steps. */
	public static final int stepInterval = 65536;
	/** Path entries 0..4: down, down-left, down-right, left, right; 5 keeps the course. */
	public static final int[] dirX = { 0, -pathSpeed, pathSpeed, -pathSpeed, pathSpeed };
	public static final int[] dirY = { pathSpeed, pathSpeed, pathSpeed, 0, 0 };
	// Every path starts going down.
	private static final int[][] paths = { { 0, 2, 5, 1, 5 }, { 0, 3, 0, 4 }, { 0, 4, 2, 3, 1 } };
	private static Random random;

	public GameScene ship;
	private Vector actors;
	private int refund;

	public BattleView(int seed, int meter, int energy, int speed, int turret, int launcher) {
		random = new Random(seed);
		this.actors = new Vector();
		this.ship = new GameScene(this, ColorUtil.toFixed(Stats.getAmount(1, clamp(energy, 5))),
				ColorUtil.toFixed(scaled(Stats.getRate(2, clamp(speed, 5)))), clamp(meter, 2), clamp(turret, 2), clamp(launcher, 3));
		this.ship.setPosition(ColorUtil.toFixed(WIDTH / 2), ColorUtil.toFixed(scaled(HEIGHT - 32)));
		int count = randomInRange(4, 8);
		for (int i = 0; i < count; i++) {
			int[] path = null;
			if (randomInRange(0, 2) == 0)
				path = paths[randomInRange(0, paths.length - 1)];
			Monster monster = new Monster(this, 1 << randomInRange(0, 4), path);
			// Later monsters wait above the top and come in one after another.
			monster.setPosition(ColorUtil.toFixed(scaled(randomInRange(20, 220))), ColorUtil.toFixed(scaled(20 - 40 * i)));
			if (path != null)
				monster.setVelocity(dirX[path[0]], dirY[path[0]]);
			addActor(monster);
		}
	}

	private static int clamp(int v, int max) {
		return v < 0 ? 0 : v > max ? max : v;
	}

	public static final void clear() {
		random = null;
	}

	/** Design px to the 240 px wide screen. */
	public static final int scaled(int n) {
		return n * WIDTH / 240;
	}

	/** Milliseconds to frames at 25 a second. */
	public static final int delayFrames(int ms) {
		return ms / 40;
	}

	/** From low to high inclusive, from the battle's seeded Random. */
	public static final int randomInRange(int low, int high) {
		if (high <= low)
			return low;
		return low + random.nextInt(high - low + 1);
	}

	public final void addActor(Actor actor) {
		this.actors.addElement(actor);
	}

	/**
	 * One frame of ms milliseconds. 0 while the battle goes on; 1 when the wave is gone and the ship
	 * lives (the world is paid then); -1 when the ship's energy is spent.
	 */
	public final int tick(long ms) {
		int t = ColorUtil.fromLong(ms);
		MainCanvas keys = Widget2.display;
		int step = ColorUtil.scale(t, ship.baseSpeed);
		if (keys.isHeld(32))
			ship.posX -= step;
		if (keys.isHeld(64))
			ship.posX += step;
		int half = ship.width >> 1;
		ship.posX = Math.max(half, Math.min(ship.posX, ColorUtil.toFixed(WIDTH) - half));
		if (keys.isPressed(8))
			ship.choose(-1);
		if (keys.isPressed(16))
			ship.choose(1);
		for (int i = 0; i < ship.rows.length; i++)
			ship.rows[i].update(t);

		// Hits mark actors spent; the advance below removes them.
		int size = this.actors.size();
		for (int i = 0; i < size; i++) {
			Actor a = (Actor) this.actors.elementAt(i);
			if (a.spent)
				continue;
			if (a.team == 0) {
				for (int j = 0; j < size; j++) {
					Actor b = (Actor) this.actors.elementAt(j);
					if (b.team == 2 && !b.spent && a.touches(b)) {
						a.spent = true;
						b.spent = true;
						this.refund += b.refund;
						break;
					}
				}
			} else if (a.touches(ship)) {
				ship.addEnergy(-a.cost);
				a.spent = true;
			}
		}

		int delta = ColorUtil.scale(t, 65536);
		int monsters = 0;
		// Backwards, so that actors added meanwhile (at the end) and removals do not disturb it.
		for (int i = this.actors.size() - 1; i >= 0; i--) {
			Actor a = (Actor) this.actors.elementAt(i);
			if (a.advance(delta) == 0)
				this.actors.removeElementAt(i);
			else if (a.team == 2)
				monsters++;
		}

		if (ship.energy <= 0)
			return -1;
		if (monsters == 0) {
			Game world = GameEngine.getWorld();
			world.adjustMoney(this.refund >> 16);
			world.adjustEnergy(ship.energy >> 16);
			return 1;
		}
		return 0;
	}

	public final void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		for (int i = 0; i < this.actors.size(); i++)
			drawActor(g, (Actor) this.actors.elementAt(i));
		drawActor(g, this.ship);
	}

	private static void drawActor(Graphics g, Actor a) {
		if (a.sprite != null)
			a.sprite.draw(g, a.posX >> 16, a.posY >> 16, 3);
	}

	/** The rows on the ship and at the bottom, the energy bar and the launcher's shots. */
	public final void drawHud(Graphics g) {
		for (int i = 0; i < ship.rows.length; i++)
			ship.rows[i].paintFocus(g, ship.posX >> 16, ship.posY >> 16);
		for (int i = 0; i < ship.rows.length; i++)
			ship.rows[i].paintBackground(g);
		g.setColor(0x00C000);
		g.fillRect(4, 4, (int) ((long) Math.max(ship.energy, 0) * 100 / ship.maxEnergy), 6);
		g.setColor(0xFFFFFF);
		g.drawRect(4, 4, 100, 6);
		Widget2.drawText(g, Widget2.defaultFont, String.valueOf(ship.rows[2].getShotsLeft()), WIDTH - 4, 2,
				Graphics.TOP | Graphics.RIGHT);
	}
}
