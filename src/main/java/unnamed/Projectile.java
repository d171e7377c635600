package unnamed;

/**
 * The launcher's missile: index 1..3 makes it stronger and faster.
 */
public final class Projectile extends Actor {
	public Projectile(BattleView battle, int index) {
		super(battle, ColorUtil.toFixed(index), ColorUtil.toFixed(BattleView.scaled(120 + 60 * index)), 0);
		this.sprite = sprites[39 + index];
		setSize(ColorUtil.toFixed(this.sprite.width), ColorUtil.toFixed(this.sprite.height));
	}
}
