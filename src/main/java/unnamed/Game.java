/*
 * Holds the star map and its economy, and advances and draws it each frame. The constructor either
 * builds a fresh 7 by 8 grid of linked stars or reads a saved world; load and writeTo must keep
 * the same field order. advance updates stars, base and fleet, moves the cursor by arrow keys,
 * recentres the view, and turns each whole second into research work and base energy. Research
 * runs as getResearchError to check, startResearch to pay energy, then advance adds work until the
 * next level's need is met and researched[type] rises.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The star map: the stars, the mothership (base), the fleet (player), the stocks of money and
 * energy, and the research of building levels.
 */
public final class Game {
	public static Sprite[] sprites;
	/**
	 * Top-left corner of the view in world pixels, kept in range by advance and used by both
	 * render methods to translate.
	 */
	public static int viewX;
	public static int viewY;
	/**
	 * Bumped once per render and handed to each visible star; a star whose own paintPass already
	 * equals it is not rendered again that frame.
	 */
	private static int paintPass;
	/**
	 * With ROWS and SPACING the world is 7 * 64 = 448 px wide and 8 * 64 = 512 px high.
	 */
	private static final int COLUMNS = 7;
	private static final int ROWS = 8;
	private static final int SPACING = 64;

	private Node[] nodes;
	public Base base;
	public Stats player;
	public Node currentUnit;
	public int money;
	public int energy;
	/**
	 * -1 means none; while it is 0 or more, advance copies it into pendingPrompt every frame.
	 */
	public int pendingStar;
	public int alert;
	public int pendingState;
	public int pendingPrompt;
	/**
	 * The highest researched level of each of the six building types; getMaxLevel returns it and
	 * research raises it by one.
	 */
	private int[] researched;
	/**
	 * -1 while no research runs; otherwise the type indexes researched.
	 */
	private int researchType;
	private int researchWork;
	/**
	 * Milliseconds not yet spent as whole seconds; frameMs keeps running and only paces animation.
	 */
	private int secondMs;
	private int frameMs;

	/** Called when an engine mode starts: the view snaps back to the current star. */
	public static final void reset() {
		viewX = 0;
		viewY = 0;
	}

	/** in null makes a new world; else the world is read in the order writeTo writes it. */
	public Game(DataInputStream in) {
		this.base = new Base(this);
		this.player = new Stats(this);
		// Set before the branch so a loaded world overwrites them and a new world keeps them.
		this.researched = new int[6];
		this.researchType = -1;
		this.pendingStar = -1;
		this.pendingPrompt = -1;
		if (in == null) {
			create();
			return;
		}
		try {
			load(in);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	private void load(DataInputStream in) throws Exception {
		this.money = in.readInt();
		this.energy = in.readInt();
		this.pendingStar = in.readInt();
		this.alert = in.readInt();
		this.pendingState = in.readInt();
		this.pendingPrompt = in.readInt();
		for (int i = 0; i < this.researched.length; i++)
			this.researched[i] = in.readInt();
		this.researchType = in.readInt();
		this.researchWork = in.readInt();
		// Every Node is constructed before the first one loads, and they load in array order, the
		// order writeTo saves them.
		this.nodes = new Node[in.readInt()];
		for (int i = 0; i < this.nodes.length; i++)
			this.nodes[i] = new Node(this);
		for (int i = 0; i < this.nodes.length; i++)
			this.nodes[i].load(in);
		this.base.load(in);
		// Fleet star index, then remaining travel time, read as writeTo writes them; an index of
		// -1 comes back as null through getNode.
		this.player.place(getNode(in.readInt()), in.readInt());
		this.currentUnit = getNode(in.readInt());
	}

	public final void writeTo(DataOutputStream out) throws Exception {
		out.writeInt(this.money);
		out.writeInt(this.energy);
		out.writeInt(this.pendingStar);
		out.writeInt(this.alert);
		out.writeInt(this.pendingState);
		out.writeInt(this.pendingPrompt);
		for (int i = 0; i < this.researched.length; i++)
			out.writeInt(this.researched[i]);
		out.writeInt(this.researchType);
		out.writeInt(this.researchWork);
		out.writeInt(this.nodes.length);
		for (int i = 0; i < this.nodes.length; i++)
			this.nodes[i].save(out);
		this.base.save(out);
		// indexOf gives -1 for a node not in the array, and getNode turns that back into null on
		// load.
		out.writeInt(indexOf(this.player.unit));
		out.writeInt(this.player.getTravelMs());
		out.writeInt(indexOf(this.currentUnit));
	}

	/** A grid of stars with jitter, linked to their four neighbours, the home star in the middle. */
	private void create() {
		Random random = new Random();
		this.nodes = new Node[COLUMNS * ROWS];
		for (int i = 0; i < this.nodes.length; i++) {
			Node node = new Node(this);
			// Centre of a 64 px cell plus jitter in -12..12; for i = 9 (column 2, row 1) x is 148
			// ± 12 and y is 96 ± 12.
			node.setPosition(SPACING / 2 + (i % COLUMNS) * SPACING + random.nextInt(25) - 12,
					SPACING / 2 + (i / COLUMNS) * SPACING + random.nextInt(25) - 12);
			node.starType = 232 + i % 42;
			node.setStage(1 + random.nextInt(8));
			this.nodes[i] = node;
		}
		for (int i = 0; i < this.nodes.length; i++) {
			int column = i % COLUMNS;
			int row = i / COLUMNS;
			// Neighbour slots 0..3 are up, down, left and right, the order of the arrow masks.
			this.nodes[i].setNeighbor(0, row > 0 ? this.nodes[i - COLUMNS] : null);
			this.nodes[i].setNeighbor(1, row < ROWS - 1 ? this.nodes[i + COLUMNS] : null);
			this.nodes[i].setNeighbor(2, column > 0 ? this.nodes[i - 1] : null);
			this.nodes[i].setNeighbor(3, column < COLUMNS - 1 ? this.nodes[i + 1] : null);
		}
		// Index (8 / 2) * 7 + 7 / 2 = 31, column 3 of row 4.
		Node home = this.nodes[(ROWS / 2) * COLUMNS + COLUMNS / 2];
		// Four random picks that may repeat or land on home, which is skipped, so zero to four
		// stars become type 231 at stage 0.
		for (int i = 0; i < 4; i++) {
			Node node = this.nodes[random.nextInt(this.nodes.length)];
			if (node != home) {
				node.starType = 231;
				node.setStage(0);
			}
		}
		home.setBuilt(true);
		this.base.setCurrentNode(home);
		this.base.primaryStock = 100;
		this.base.secondaryStock = 150;
		this.player.place(home, 0);
		this.currentUnit = home;
		this.money = 1000;
		this.energy = 300;
	}

	public final Node getNode(int id) {
		// Negative ids mean no star; an id at or past the array length throws.
		if (id < 0)
			return null;
		return this.nodes[id];
	}

	public final int indexOf(Node node) {
		for (int i = 0; i < this.nodes.length; i++)
			if (this.nodes[i] == node)
				return i;
		return -1;
	}

	public final void adjustMoney(int amount) {
		this.money += amount;
	}

	public final void adjustEnergy(int amount) {
		this.energy += amount;
	}

	/** Work per second of all built stars. */
	public final int getIncome() {
		int income = 0;
		for (int i = 0; i < this.nodes.length; i++)
			if (this.nodes[i].built)
				income += this.nodes[i].sumStat(2, 1);
		return income;
	}

	/** A research is running. */
	public final boolean isResearching() {
		return this.researchType >= 0;
	}

	/** The highest level of a building type that may be built: the researched one. */
	public final int getMaxLevel(int type) {
		return this.researched[type];
	}

	public final int countAllLevels() {
		int count = 0;
		for (int i = 0; i < this.nodes.length; i++)
			if (this.nodes[i].built)
				count += this.nodes[i].totalLevels();
		return count;
	}

	public final int getBuildCount() {
		int count = 0;
		for (int i = 0; i < this.nodes.length; i++)
			if (this.nodes[i].built)
				count++;
		return count;
	}

	/** Returns null when the next level of type may be researched, else the refusal. */
	public final String getResearchError(int type) {
		// Each refusal is checked in turn: busy, level past the type's maximum, no income, too few
		// built levels, too little energy. Only the energy refusal also raises
		// Assets.resourceWarning.
		int level = this.researched[type] + 1;
		if (isResearching() || this.base.isBuilding())
			return StringTable.strings[276];
		if (level > Node.getMaxLevel(type))
			return StringTable.strings[219];
		if (getIncome() == 0)
			return StringTable.strings[283];
		if (countAllLevels() < Node.getBuildValue(type, level, 3, 2))
			return StringTable.strings[226] + " " + StringTable.strings[179] + ": " + Node.getBuildValue(type, level, 3, 2);
		if (this.energy < Node.getBuildValue(type, level, 3, 3)) {
			Assets.resourceWarning = true;
			return StringTable.strings[226] + " " + StringTable.strings[185] + ": " + Node.getBuildValue(type, level, 3, 3);
		}
		return null;
	}

	/** Charges the energy; the work comes from the income, a second at a time. */
	public final void startResearch(int type) {
		this.researchType = type;
		this.researchWork = 0;
		// The same next-level energy cost getResearchError compares energy with; work restarts at
		// 0.
		adjustEnergy(-Node.getBuildValue(type, this.researched[type] + 1, 3, 3));
	}

	/** The type being researched, or -1. */
	public final int getResearchType() {
		return this.researchType;
	}

	public final int getResearchPercent() {
		// Only valid while researching, since researchType indexes researched. Example: need 400,
		// work 150 gives 37; a need of 0 reads as 100.
		int work = Node.getBuildValue(this.researchType, this.researched[this.researchType] + 1, 3, 4);
		return work != 0 ? 100 * this.researchWork / work : 100;
	}

	public final void advance(long elapsed) {
		for (int i = 0; i < this.nodes.length; i++)
			this.nodes[i].update(elapsed);
		this.base.update(elapsed);
		this.player.update(elapsed);
		// Masks 8, 16, 32 and 64 are up, down, left and right; several pressed arrows each move on
		// from the star reached so far.
		for (int direction = 0; direction < 4; direction++)
			if (Widget2.display.isPressed(8 << direction) && this.currentUnit.getNeighbor(direction) != null)
				this.currentUnit = this.currentUnit.getNeighbor(direction);
		// Centres the cursor on the 240 by 320 screen, clamped to 0..208 across and 0..192 down;
		// posX 50 gives -70, so 0.
		viewX = Math.max(0, Math.min(COLUMNS * SPACING - 240, this.currentUnit.posX - 120));
		viewY = Math.max(0, Math.min(ROWS * SPACING - 320, this.currentUnit.posY - 160));
		this.frameMs += (int) elapsed;
		this.secondMs += (int) elapsed;
		// A long frame yields several seconds: 2500 ms runs this twice and leaves 500.
		while (this.secondMs >= 1000) {
			this.secondMs -= 1000;
			if (isResearching()) {
				// While EventSink.boostCount is above 0, work comes in ten times as fast.
				this.researchWork += EventSink.boostCount > 0 ? getIncome() * 10 : getIncome();
				// On reaching the need the level rises and research ends; surplus work is dropped.
				if (this.researchWork >= Node.getBuildValue(this.researchType, this.researched[this.researchType] + 1, 3, 4)) {
					this.researched[this.researchType]++;
					this.researchType = -1;
				}
			}
			// Energy income per second is the base's level value for module 5 at its current
			// level.
			adjustEnergy(this.base.getLevelValue(5, this.base.getLevel(5), 3));
		}
		if (this.pendingStar >= 0)
			this.pendingPrompt = this.pendingStar;
		if (this.alert != 0 && this.pendingState == 0)
			this.pendingState = 1;
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.translate(-viewX, -viewY);
		// Animation frame 0..7, changing every 150 ms of frameMs.
		int frame = (this.frameMs / 150) % 8;
		paintPass++;
		for (int i = 0; i < this.nodes.length; i++) {
			Node node = this.nodes[i];
			if (node.overlapsViewport(viewX, viewY, 240, 320)) {
				node.drawLink(g, node, frame);
				if (node.paintPass != paintPass)
					node.render(g, paintPass);
			}
		}
		// The base and then every star's progress are drawn after the stars so they lie on top;
		// the last translate undoes the view shift.
		this.base.render(g);
		for (int i = 0; i < this.nodes.length; i++)
			this.nodes[i].renderProgress(g);
		g.translate(viewX, viewY);
	}

	public final void renderOverlay(Graphics g, boolean tutorial) {
		Object font = Widget2.defaultFont;
		int line = Widget2.getTextHeight(font);
		g.setColor(0xFFFF00);
		// A 28 px yellow box centred on the cursor star, moved from world to screen by the view.
		g.drawRect(this.currentUnit.posX - viewX - 14, this.currentUnit.posY - viewY - 14, 28, 28);
		g.setColor(0xFFFFFF);
		Widget2.drawText(g, font, this.currentUnit.getName(), 2, 0, Graphics.TOP | Graphics.LEFT);
		Widget2.drawText(g, font, SmallStringTable.strings[27] + ": " + this.money, 2, line, Graphics.TOP | Graphics.LEFT);
		Widget2.drawText(g, font, SmallStringTable.strings[28] + ": " + this.energy, 238, line, Graphics.TOP | Graphics.RIGHT);
		String status = this.base.getStatusText();
		if (this.base.isBuilding())
			status += " " + this.base.getProgressPercent() + "%";
		Widget2.drawText(g, font, status, 2, 320 - line, Graphics.TOP | Graphics.LEFT);
		// The red warning shows once if any star is exploding.
		for (int i = 0; i < this.nodes.length; i++)
			if (this.nodes[i].exploding) {
				g.setColor(0xFF0000);
				Widget2.drawText(g, font, StringTable.strings[25], 120, 2 * line, Graphics.TOP | Graphics.HCENTER);
				break;
			}
		g.setColor(0xFFFFFF);
		Widget2.drawText(g, font, SmallStringTable.strings[33], 2, 320 - 2 * line, Graphics.TOP | Graphics.LEFT);
		Widget2.drawText(g, font, SmallStringTable.strings[tutorial ? 5 : 2], 238, 320 - 2 * line, Graphics.TOP | Graphics.RIGHT);
		if (tutorial)
			Assets.sprites[0].draw(g, 238, 320 - 2 * line, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
