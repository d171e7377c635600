package unnamed;

/**
 * The player's fleet: the star it is at or travelling to, and the equipment the mothership fits
 * it with. Its levels are the base's module levels.
 */
public final class Stats {
	static final int TRAVEL_MS = 3000;
	// Per kind, one entry per level a base module can reach (0..5): 0 meter energy a second, 1 ship
	// energy, 2 ship speed in px a second, 3 turret salvo cost and bullet speed, 4 launcher shots.
	private static final int[][] amounts = {
		{ 0, 0, 0, 0, 0, 0 },
		{ 100, 150, 200, 250, 300, 400 },
		{ 0, 0, 0, 0, 0, 0 },
		{ 2, 3, 4, 4, 5, 5 },
		{ 0, 4, 6, 8, 10, 12 } };
	private static final int[][] rates = {
		{ 0, 4, 8, 12, 16, 20 },
		{ 0, 0, 0, 0, 0, 0 },
		{ 90, 110, 130, 150, 170, 190 },
		{ 240, 280, 320, 360, 400, 440 },
		{ 0, 0, 0, 0, 0, 0 } };

	private Game game;
	public Node unit;
	private int travelMs;

	public Stats(Game game) {
		this.game = game;
		this.travelMs = 0;
	}

	/** Brings the fleet back to node at once, as the end of a lost battle does. */
	public final void setCurrentNode(Node node) {
		place(node, 0);
	}

	/** Places the fleet at node, under way for travelMs: a send, a new world or a save. */
	public final void place(Node node, int travelMs) {
		this.unit = node;
		this.travelMs = travelMs;
	}

	public final int getTravelMs() {
		return this.travelMs;
	}

	public final void update(long elapsed) {
		if (this.travelMs > 0)
			this.travelMs -= (int) elapsed;
	}

	/** Holds while the fleet travels. */
	public final boolean isTravelling() {
		return this.travelMs > 0;
	}

	public final int getStat(int index) {
		return this.game.base.getLevel(index);
	}

	public final int countOf(int index) {
		return this.game.base.getCompleted(index);
	}

	public static final int getAmount(int kind, int index) {
		return amounts[kind][index];
	}

	public static final int getRate(int kind, int index) {
		return rates[kind][index];
	}
}
