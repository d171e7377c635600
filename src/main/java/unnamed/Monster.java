/*
 * Moves a battle enemy either along a repeating path of direction codes or, with no path, by drift
 * rules for its kind. It switches between a looping normal animation and a one-shot charge
 * animation. When a charge animation ends, a shot actor is added to the battle. Each per-kind
 * table is indexed by a dataIndex taken from the kind bit. advance returns super.advance, except
 * when a pathless monster leaves the top.
 */
package unnamed;

/**
 * A battle enemy chosen by a one-bit kind. The kind selects animations, cost, refund and speed.
 */
public final class Monster extends Actor {
	private static final int shotSpeed = ColorUtil.toFixed(BattleView.scaled(250));
	/**
	 * The tables are indexed by dataIndex 0 to 4. Frame numbers index the inherited sprites array.
	 */
	private static final int[][] frameSequences = { { 0, 1, 2, 3, 4, 5 },
			{ 25, 25, 25, 25, 26, 27, 28, 29, 30, 29, 30, 29, 30 },
			{ 35, 35, 35, 36 }, { 31 }, { 69, 70, 71, 72 } };
	/**
	 * Only dataIndex 2 and 3, kinds 0x04 and 0x08, have charge frames, so only those kinds charge
	 * and fire.
	 */
	private static final int[][] alternateFrames = { null, null,
			{ 36, 37 }, { 32, 32, 34 }, null };
	private static final int[] costs = new int[] {
			ColorUtil.toFixed(20), ColorUtil.toFixed(50),
			ColorUtil.toFixed(30), ColorUtil.toFixed(30),
			ColorUtil.toFixed(100) };
	private static final int[] refunds = new int[] {
			ColorUtil.toFixed(10), ColorUtil.toFixed(10),
			ColorUtil.toFixed(20), ColorUtil.toFixed(30),
			ColorUtil.toFixed(30) };
	private static final int jitter = ColorUtil
			.toFixed(BattleView.scaled(10));
	private static final int driftSpeed = ColorUtil
			.toFixed(BattleView.scaled(50));
	private static final int chaseSpeed = ColorUtil
			.toFixed(BattleView.scaled(60));

	private int kind;
	private int[] path;
	private Animation normalAnim;
	private Animation chargeAnim;
	private boolean charging;
	private int chargeTimer;
	private int pathIndex;
	private int stepTimer;

	public Monster(BattleView battle, int kind, int[] path) {
		super(battle, 1 << 16, 1 << 16, 2);
		this.state = 0;
		this.charging = false;
		this.path = null;
		this.stepTimer = 0;
		this.pathIndex = 0;
		this.kind = kind;
		
		int dataIndex = 0;
		// A kind outside the five bits keeps dataIndex 0 and takes kind 0x01's tables. The later
		// speed and direction checks use the raw kind.
		switch (this.kind) {
		case 0x01:
			dataIndex = 0;
			break;
		case 0x02:
			dataIndex = 1;
			break;
		case 0x04:
			dataIndex = 2;
			break;
		case 0x08:
			dataIndex = 3;
			break;
		case 0x10:
			dataIndex = 4;
			break;
		}
		
		this.normalAnim = null;
		this.chargeAnim = null;
		if (frameSequences[dataIndex] != null) {
			Sprite[] frames = new Sprite[frameSequences[dataIndex].length];
			for (int i = 0; i < frames.length; i++)
				frames[i] = sprites[frameSequences[dataIndex][i]];
			this.normalAnim = new Animation(frames, 150);
		}
		
		if (alternateFrames[dataIndex] != null) {
			Sprite[] frames = new Sprite[alternateFrames[dataIndex].length];
			for (int i = 0; i < frames.length; i++)
				frames[i] = sprites[alternateFrames[dataIndex][i]];
			this.chargeAnim = new Animation(frames, 150);
		}
		
		this.refund = refunds[dataIndex];
		this.cost = costs[dataIndex];
		if (this.kind == 0x01)
			this.direction = 2;
		else
			this.direction = 1;
		
		if (this.normalAnim != null) {
			// setCharging(false) starts the normal animation looping forever, so the first sprite
			// below is frame 0.
			setCharging(false);
			this.sprite = this.normalAnim.getCurrentFrame();
		}
		
		if (this.sprite != null)
			setSize(ColorUtil.toFixed(this.sprite.width), ColorUtil.toFixed(this.sprite.height));
		
		this.path = path;
		// Without a path, the monster drifts at random: x in ±jitter, y in driftSpeed..2·driftSpeed.
		if (this.path == null)
			setVelocity(BattleView.randomInRange(-jitter, jitter), BattleView.randomInRange(driftSpeed, driftSpeed + driftSpeed));
		
		// Kinds 0x02 and 0x10 get twice the multiplier of 0x04 and 0x08. Kind 0x01 keeps the
		// inherited scaledSpeed.
		if (this.kind == 0x02 || this.kind == 0x10) {
			this.scaledSpeed = ColorUtil.multiply(this.baseSpeed, 262144);
		} else if (this.kind == 0x04 || this.kind == 0x08) {
			this.scaledSpeed = ColorUtil.multiply(this.baseSpeed, 131072);
		}
		
		this.chargeTimer = 0;
	}

	private void setCharging(boolean charging) {
		this.charging = charging;
		if (this.charging) {
			if (this.chargeAnim != null)
				this.chargeAnim.play(1);
			if (this.normalAnim != null)
				this.normalAnim.stop();
		} else {
			if (this.normalAnim != null)
				this.normalAnim.play(-1);
			if (this.chargeAnim != null)
				this.chargeAnim.stop();
		}
	}

	/**
	 * Each time stepTimer passes BattleView.stepInterval, the path index moves on cyclically. A
	 * path of length 4 wraps from index 3 to 0. Because the first step moves to index 1, path[0]
	 * only applies after a full cycle.
	 */
	public final int advance(int delta) {
		if (this.path != null) {
			this.stepTimer += delta;
			if (this.stepTimer >= BattleView.stepInterval) {
				this.stepTimer -= BattleView.stepInterval;
				this.pathIndex = (this.pathIndex + 1) % this.path.length;
				// Code 5 leaves the previous velocity unchanged. Any other code looks up dirX and
				// dirY.
				if (this.path[this.pathIndex] != 5) {
					this.velX = BattleView.dirX[this.path[this.pathIndex]];
					this.velY = BattleView.dirY[this.path[this.pathIndex]];
				}
			}
		} else {
			// Kind 8 bounces back from the toHalf(fieldHeight) line and steers horizontally
			// toward the ship's x.
			if (this.kind == 8) {
				if (this.posY >= ColorUtil.toHalf(this.fieldHeight)) {
					this.posY = ColorUtil.toHalf(this.fieldHeight) - 65536;
					this.velY = -this.velY;
				}
				int shipX = this.battle.ship.posX;
				if (this.posX > shipX)
					this.velX = -chaseSpeed;
				else
					this.velX = chaseSpeed;
			} else if (this.kind == 0x02 || this.kind == 0x10) {
				// Each frame that posY exceeds the ship's posY, setDelay is called with the refund
				// value.
				if (this.posY > this.battle.ship.posY)
					setDelay(this.refund);
			}

			// Leaving the top while moving up zeroes refund and returns before the animations or
			// super.advance run.
			if (this.velY < 0 && this.posY < 0) {
				this.refund = 0;
				return 0;
			}
		}
		
		// Both animations and the charge timer run on the converted step, not on raw delta.
		int step = ColorUtil.toDelta(delta);
		if (this.normalAnim != null)
			this.normalAnim.advance(step);
		if (this.chargeAnim != null) {
			this.chargeTimer += step;
			int interval;
			if (this.kind == 8)
				interval = 2000;
			else
				interval = 4000;
			// The timer restarts each time it passes 2000 for kind 8 or 4000 otherwise, and that
			// starts a charge. A charge already running is restarted from its first frame.
			if (this.chargeTimer > interval) {
				this.chargeTimer = 0;
				setCharging(true);
			}
			this.chargeAnim.advance(step);
		}
		// When not charging, the normal frame is shown. When charging and the one-shot charge
		// animation has stopped, the monster fires and returns to normal. Otherwise the charge
		// frame is shown.
		if (!this.charging) {
			if (this.normalAnim != null)
				this.sprite = this.normalAnim.getCurrentFrame();
		} else if (this.chargeAnim == null || !this.chargeAnim.playing) {
			spawnShot();
			setCharging(false);
			if (this.normalAnim != null)
				this.sprite = this.normalAnim.getCurrentFrame();
		} else {
			this.sprite = this.chargeAnim.getCurrentFrame();
		}
		return super.advance(delta);
	}

	/**
	 * The shot moves only along y at shotSpeed. It starts with state 1 and inactive.
	 */
	private void spawnShot() {
		Actor shot = new Actor(this.battle, 65536, ColorUtil.toFixed(6), 1);
		shot.setVelocity(0, shotSpeed);
		shot.sprite = sprites[39];
		shot.setPosition(this.posX, this.posY);
		if (shot.sprite != null)
			shot.setSize(ColorUtil.toFixed(shot.sprite.width), ColorUtil.toFixed(shot.sprite.height));
		shot.state = 1;
		shot.active = false;
		this.battle.addActor(shot);
	}
}
