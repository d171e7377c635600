package unnamed;

/**
 * A moving battle object. Positions are fixed px of the sprite's centre, velocities fixed px a
 * second. Team 0 is the player's shots (moving up), 1 enemy shots, 2 monsters.
 */
public class Actor extends Widget {
	public BattleView battle;
	public int team;
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int width;
	public int height;
	/** The field height, so toHalf(fieldHeight) is the middle line. */
	public int fieldHeight;
	public Sprite sprite;
	public int state;
	public boolean active;
	public boolean solid;
	public int priority;
	public int direction;
	/** Energy it costs the ship on contact. */
	public int cost;
	/** Its refund when shot down. */
	public int refund;
	public int baseSpeed;
	public int scaledSpeed;
	/** Set by a hit: the next advance removes it. */
	public boolean spent;
	// Fixed px still to go before turning up; -1 once turned.
	private int delay;

	public Actor(BattleView battle, int power, int speed, int team) {
		this.battle = battle;
		this.team = team;
		this.cost = power;
		this.baseSpeed = speed;
		this.scaledSpeed = speed;
		this.fieldHeight = ColorUtil.toFixed(BattleView.scaled(320));
		this.active = true;
		this.solid = true;
		setVelocity(0, team == 0 ? -speed : speed);
	}

	public final void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public final void setVelocity(int x, int y) {
		this.velX = x;
		this.velY = y;
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void translate(int dx, int dy) {
		this.posX += dx;
		this.posY += dy;
	}

	/**
	 * After moving d fixed px further it turns back up at scaledSpeed times its speed. Later
	 * calls do not restart it.
	 */
	public final void setDelay(int d) {
		if (this.delay == 0)
			this.delay = d;
	}

	public final boolean touches(Actor other) {
		return Math.abs(this.posX - other.posX) < (this.width + other.width) >> 1
				&& Math.abs(this.posY - other.posY) < (this.height + other.height) >> 1;
	}

	/** Moves by delta fixed seconds; 0 when it is spent or has left the field. */
	public int advance(int delta) {
		if (this.spent)
			return 0;
		int dy = ColorUtil.multiply(this.velY, delta);
		translate(ColorUtil.multiply(this.velX, delta), dy);
		if (this.delay > 0) {
			this.delay -= Math.abs(dy);
			if (this.delay <= 0) {
				this.delay = -1;
				this.velY = -ColorUtil.multiply(Math.abs(this.velY), this.scaledSpeed);
			}
		}
		// Actors waiting above the top (a wave entering) stay until they move up.
		if (this.posX < -this.width || this.posX > ColorUtil.toFixed(BattleView.scaled(240)) + this.width
				|| (this.posY < -this.height && this.velY < 0)
				|| (this.posY > this.fieldHeight + this.height && this.velY >= 0))
			return 0;
		return 1;
	}
}
