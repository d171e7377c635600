package unnamed;

/**
 * The player's ship and its rows: meter, turret and launcher. The chosen row is the visible one.
 */
public final class GameScene extends Actor {
	public int muzzleX;
	public int muzzleY;
	public int energy;
	public int maxEnergy;
	public MenuRow[] rows;
	private int chosen;

	/** energy in fixed units, speed in fixed px a second (kept as baseSpeed). */
	public GameScene(BattleView battle, int energy, int speed, int meter, int turret, int ammo) {
		super(battle, 0, speed, 0);
		this.muzzleX = 32768;
		this.muzzleY = ColorUtil.toFixed(4);
		this.energy = energy;
		this.maxEnergy = energy;
		this.sprite = sprites[6];
		setSize(ColorUtil.toFixed(this.sprite.width), ColorUtil.toFixed(this.sprite.height));
		this.rows = new MenuRow[] { new Meter(this, meter), new Turret(this, turret), new Ammo(this, ammo) };
		this.chosen = 1;
		this.rows[1].setVisible(true);
	}

	/** Energy never rises above the starting amount. */
	public final void addEnergy(int n) {
		this.energy = Math.min(this.energy + n, this.maxEnergy);
	}

	/** Chooses the next (step 1) or previous (step -1) row that can be chosen. */
	public final void choose(int step) {
		this.rows[this.chosen].setVisible(false);
		// The turret can always be chosen, so this ends.
		do
			this.chosen = (this.chosen + step + this.rows.length) % this.rows.length;
		while (!this.rows[this.chosen].isVisible());
		this.rows[this.chosen].setVisible(true);
	}

	/** The chosen launcher is empty. */
	public final void onEmpty() {
		choose(1);
	}
}
