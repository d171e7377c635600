/*
 * Keeps a base's two stocks, its upgrade levels and its builds, and moves the base between graph
 * nodes. update is called with elapsed milliseconds and does three things in order. It finishes a
 * move once the move duration has passed. It adds whole seconds of income to both stocks. Once per
 * second it advances the running build by the owner's income. A finished build raises completed,
 * and getUpgradeError lets a level rise only while it is below that count. save and load use one
 * fixed int order, with nodes stored as owner indices.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds six upgradeable indices, each with a current level and a count of completed builds. It
 * also holds two capped stocks and the base's position on the node graph. At most one
 * build runs at a time; buildingIndex is -1 when idle.
 */
public final class Base {
	/**
	 * Names and descriptions are string table ids, one per index. In levelStats, indices 0 and 1
	 * have rows for levels 0 to 5 and the other indices 0 to 4. Each row 0 has zero costs and
	 * holds the starting level value.
	 */
	public static final int[] nameIds = new int[]{ 187, 189, 191, 193, 195, 197 };
	public static final int[] descriptionIds = new int[]{ 188, 190, 192, 194, 196, 198 };
	// per index and level: { build cost, build work, upgrade cost, level value }
	private static final int[][][] levelStats = new int[][][] {
	{
			{   0, 0, 	 0,  	   200 },
			{ 200, 50,  200,        300 },	
			{ 400, 150, 400,        500 },	
			{ 800, 900, 800,        800 },	
			{ 1600, 3500, 1600,        1600 },	
			{ 6000, 4500, 4000,        5000 }	,									
	},
	{
			{   0, 0, 	 0,  	   100 },
			{ 100, 50,  100,        200 },	
			{ 200, 150, 200,        400 },	
			{ 400, 900, 400,        800 },	
			{ 800, 3500, 800,        1600 },	
			{ 2000, 4500, 4000,        5000 }	,									
	},
	{
			{	0, 0, 	   0,	        1 },
			{ 200, 50,  200, 	 2 },	
			{ 400, 150, 400, 	 3 },	
			{ 800, 900, 800, 	 4 },	
			{ 1600, 3500, 1600, 	 5 }											
	},
	{
			{	0, 0, 	   0,	        1 },
			{ 100, 50,  100, 	 2 },	
			{ 200, 150, 200, 	 3 },	
			{ 400, 900, 400, 	 4 },	
			{ 800, 3500, 800, 	 5 }											
	},	
	{
			{	0, 0, 	   0,	       20 },
			{ 200, 20,  200, 	 30 },	
			{ 800, 200, 800, 	 40 },	
			{ 1600, 900, 1600, 	 60 },	
			{ 3200, 3500, 3200, 	 80 }											
	},						
	{
			{	0, 0, 	   0,	        0 },
			{ 1000, 300,  1000, 	 5 },	
			{ 2000, 1800, 2000, 	 10 },	
			{ 4000, 3600, 4000, 	 15 },	
			{ 8000, 7200, 8000, 	 25 }												
	},				
	};

	private Game owner;
	private Sprite markerSprite;
	private Sprite ballSprite;
	/**
	 * primaryStock is capped by index 1's level value and secondaryStock by index 0's, both inside
	 * addPrimary and addSecondary.
	 */
	public int primaryStock;
	public int secondaryStock;
	/**
	 * moveMs is the time since the current move began. secondMs and buildMs hold leftover time
	 * under one second for income and for build ticks.
	 */
	private int moveMs;
	private int secondMs;
	private int buildMs;
	private int buildProgress;
	private int buildingIndex;
	/**
	 * levels holds the applied upgrade level per index. completed counts the finished builds per
	 * index, and getUpgradeError bounds levels by it.
	 */
	private int[] levels;
	private int[] completed;
	/**
	 * currentNode and targetNode are the same object while the base is parked and differ while it
	 * moves.
	 */
	public Node currentNode;
	public Node targetNode;

	public Base(Game owner) {
		this.owner = owner;
		markerSprite = Game.sprites[7];
		ballSprite = Game.sprites[6];
		this.moveMs = 0;
		this.secondMs = 0;
		this.secondaryStock = 0;
		this.primaryStock = 0;
		levels = new int[]{ 0, 0, 0, 0, 0, 0 };
		completed = new int[]{ 0, 0, 0, 0, 0, 0 };
		buildMs = 0;
		buildProgress = 0;
		buildingIndex = -1;
	}

	/**
	 * Reads in exactly the order save writes: seven ints, six levels, six completed counts, then
	 * two node ids that are resolved through owner.getNode.
	 */
	public final void load(DataInputStream stream) throws Exception {
		Log.log("Base::load");
		this.primaryStock = stream.readInt();
		this.secondaryStock = stream.readInt();		
		this.moveMs = stream.readInt();
		this.secondMs = stream.readInt();
		this.buildMs = stream.readInt();
		this.buildProgress = stream.readInt();
		this.buildingIndex = stream.readInt();
		
		for (int i = 0; i < levels.length; i++)
			this.levels[i] = stream.readInt();				

		for (int i = 0; i < completed.length; i++)
			this.completed[i] = stream.readInt();		

		int currentNodeId = stream.readInt();
		this.currentNode = this.owner.getNode(currentNodeId);
		int targetNodeId = stream.readInt();
		this.targetNode = owner.getNode(targetNodeId);
	}

	/**
	 * Both nodes are written as their owner.indexOf position, which load turns back into nodes.
	 */
	public final void save(DataOutputStream stream) throws Exception {
		Log.log("Base::save");
		stream.writeInt(this.primaryStock);
		stream.writeInt(this.secondaryStock);		
		stream.writeInt(this.moveMs);
		stream.writeInt(this.secondMs);
		stream.writeInt(this.buildMs);
		stream.writeInt(this.buildProgress);
		stream.writeInt(this.buildingIndex);

		for (int i = 0; i < levels.length; i++)
			stream.writeInt(levels[i]);

		for (int i = 0; i < completed.length; i++)
			stream.writeInt(completed[i]);

		stream.writeInt(this.owner.indexOf(this.currentNode));
		stream.writeInt(this.owner.indexOf(this.targetNode));
	}

	/**
	 * Columns are 0 build cost, 1 build work, 2 upgrade cost and 3 level value. A level past the
	 * index's rows throws ArrayIndexOutOfBoundsException.
	 */
	public final int getLevelValue(int index, int level, int column) {
		return levelStats[index][level][column];
	}

	public final void addPrimary(int value) {
		// The cap is index 1's level value. Anything over the cap passes to the current node only
		// while parked; while moving, the excess is dropped. Example: cap 300, primaryStock 250,
		// value 80 gives primaryStock 300 and 30 sent to the node.
		if (getLevelValue(1, getLevel(1), 3) - this.primaryStock < value) {
			int rest = value - (getLevelValue(1, getLevel(1), 3) - this.primaryStock);
			this.primaryStock = getLevelValue(1, getLevel(1), 3);
			if (this.currentNode != null && !isMoving()) {
				this.currentNode.addPrimary(rest);
				return;
			}
		} else {
			this.primaryStock += value;
		}
	}
	
	/**
	 * Same rule as addPrimary, for the secondary stock, but the cap comes from index 0.
	 */
	public final void addSecondary(int value) {
		if (getLevelValue(0, getLevel(0), 3) - this.secondaryStock < value) {
			int rest = value - (getLevelValue(0, getLevel(0), 3) - this.secondaryStock);
			this.secondaryStock = getLevelValue(0, getLevel(0), 3);
			if (this.currentNode != null && !isMoving()) {
				this.currentNode.addSecondary(rest);
				return;
			}
		} else {
			this.secondaryStock += value;
		}
	}	

	public final int getLevel(int index) {
		return levels[index];
	}

	/**
	 * Every levelStats entry here is non-null, so this returns 5 for indices 0 and 1 and 4 for the
	 * rest.
	 */
	public final int getMaxLevel(int index) {
		if (levelStats[index] != null)
			return levelStats[index].length - 1;
		return 0;
	}

	/**
	 * The null checks do not guard the range, so a level beyond the rows throws instead of
	 * returning 0.
	 */
	public final int getUpgradeCost(int index, int level) {
		if (levelStats[index] != null && levelStats[index][level] != null)
			return levelStats[index][level][2];
		return 0;
	}

	/**
	 * The level is raised first, and then the cost of the new level is charged. For example, index
	 * 0 going from 0 to 1 charges 200. No rule is checked here; getUpgradeError holds the rules.
	 * An exception raised after the increment is only logged, and the raised level stays.
	 */
	public final void upgrade(int index) {
		try {
			levels[index]++;
			this.owner.adjustMoney(-getUpgradeCost(index, getLevel(index)));
		} catch (Exception e) {
			Log.log("Base::upgrade = " + e);
		}
	}

	/**
	 * Returns null when the upgrade is allowed. Otherwise it returns the first failing reason: at
	 * max level, no completed build above the current level, or too little money. Too little money
	 * also sets Assets.showShortage.
	 */
	public final String getUpgradeError(int index) {
		int level = getLevel(index);
		if (level >= getMaxLevel(index))
			return StringTable.strings[159];
		
		if (level >= getCompleted(index))
			return StringTable.strings[160];

		int cost = getUpgradeCost(index, level + 1);
		if (this.owner.money < cost) {
			Assets.showShortage = true;
			return StringTable.strings[202];
		}
		return null;
	}

	public final int getCompleted(int index) {
		return this.completed[index];
	}

	public final int getBuildCost(int index, int level) {
		if (levelStats[index] != null && levelStats[index][level] != null)
			return levelStats[index][level][0];
		return 0;
	}
	
	public final int getBuildWork(int index, int level) {
		if (levelStats[index] != null && levelStats[index][level] != null)
			return levelStats[index][level][1];
		return 0;
	}

	/**
	 * Counts the once-per-second build ticks the next build needs, rounded up. Example: work 150
	 * and income 40 give 3 remainder 30, so 4. It returns -1 on zero income, and the ×10 boost
	 * matches update.
	 */
	public final int getTicksRequired(int index) {
		
		int buildTime = getBuildWork(index, getCompleted(index) + 1);
		int income = this.owner.getIncome();
		if (income == 0)
			return -1;
		if (EventSink.boostCount > 0) 
			income *= 10;
		return buildTime % income == 0 ? buildTime / income : buildTime / income + 1;
	}

	public final boolean isBuilding() {
		if (this.buildingIndex != -1)
			return true;
		return false;
	}

	public final String getStatusText() {
		String status = null;
		if (!isBuilding())
			status = StringTable.strings[10];
		else
			status = (StringTable.strings[nameIds[buildingIndex]]) + " [" + (getCompleted(buildingIndex) + 1) + "]";
		return StringTable.strings[154] + " " + status;
	}

	public final int getProgressPercent() {
		if (!isBuilding())
			return 0;
		
		int max = getBuildWork(buildingIndex, getCompleted(buildingIndex) + 1);
		// Adding one to buildProgress gives a fresh build a nonzero value. Example: work 50 and
		// progress 0 give 2 percent.
		return max != 0 ? (100 * (buildProgress + 1)) / max : 100;
	}

	/**
	 * The cost of the next level is charged when the build starts. The call is ignored while
	 * another build runs, and affordability is left to getBuildError.
	 */
	public final void startBuilding(int index) {
		if (isBuilding())
			return;
		
		int level = getCompleted(index) + 1;
		this.owner.adjustMoney(-getBuildCost(index, level));
		this.buildProgress = 0;
		this.buildMs = 0;
		this.buildingIndex = index;
	}

	/**
	 * Returns null when the build is allowed. Otherwise it returns the first failing check: the
	 * owner is researching, the index is at max level, income is zero, or money is short. A money
	 * shortage also sets Assets.showShortage.
	 */
	public final String getBuildError(int index) {
		if (this.owner.isResearching())
			return StringTable.strings[276];

		int level = getCompleted(index);
		if (level >= getMaxLevel(index))
			return StringTable.strings[159];

		if (this.owner.getIncome() == 0)
			return  StringTable.strings[283];

		int cost = getBuildCost(index, level + 1);
		if (this.owner.money < cost) {
			Assets.showShortage = true;
			return StringTable.strings[277];
		}
		return null;
	}

	/**
	 * The move time shrinks as index 4's level value grows. Level 0 gives 60000 ms, and level 4
	 * (value 80) gives 60000·20/80 = 15000 ms. A zero speed falls back to 60000.
	 */
	private int getMoveDuration() {
		int speed = getLevelValue(4, getLevel(4), 3);
		int baseValue = getLevelValue(4, 0, 3);
		return speed != 0 ? (60000 * baseValue) / speed : 60000;
	}

	public final void update(long delta) {
		// moveMs keeps counting while parked. setTargetNode resets it when a move begins, so the
		// count stays correct.
		this.moveMs = (int) (this.moveMs + delta);
		
		// On arrival, current snaps to target and the timer restarts.
		if (this.targetNode != this.currentNode && moveMs >= getMoveDuration()) {
			this.currentNode = this.targetNode;
			this.moveMs = 0;
		}

		this.secondMs = (int) (this.secondMs + delta);
		if (this.secondMs >= 1000) {
			// Only whole seconds are credited. Example: secondMs 2350 credits 2 seconds and keeps
			// 350. Index 3's level value feeds primary and index 2's feeds secondary.
			int seconds = this.secondMs / 1000;
			this.secondMs -= seconds * 1000;
			addPrimary( seconds * getLevelValue(3, getLevel(3), 3) );
			addSecondary( seconds * getLevelValue(2, getLevel(2), 3) );
		}

		if (isBuilding()) {
			this.buildMs = (int) (this.buildMs + delta);
			// Only one build tick is taken per call. A delta of 2500 ticks once and keeps 1500 for
			// later calls.
			if (this.buildMs >= 1000) {
				this.buildMs -= 1000;
				int income = this.owner.getIncome();
				
				// While EventSink.boostCount is positive, the tick adds ten times the income, and
				// each finished build uses up one boost.
				if (income > 0) {
					if (EventSink.boostCount > 0) 
						income *= 10;
					
					this.buildProgress += income;
					int completeTarget = getBuildWork(buildingIndex, getCompleted(buildingIndex) + 1);
					if (this.buildProgress >= completeTarget) {
						this.completed[this.buildingIndex]++;
						this.buildMs = 0;
						this.buildProgress = 0;
						if (EventSink.boostCount > 0)
							EventSink.boostCount--;
						this.buildingIndex = -1;
					}
				} else {
					// Zero or negative income cancels the build. The cost paid at the start is not
					// returned.
					this.buildMs = 0;
					this.buildProgress = 0;
					this.buildingIndex = -1;
				}
			}
		}
	}

	public final void render(Graphics graphics) {
		// Node posX and posY are used as screen x and y. Parked, the ball sits offset by the marker
		// sprite's height; moving, it is centred on the interpolated point.
		if (this.currentNode == this.targetNode) {
			int px = this.currentNode.posX + this.markerSprite.height / 2;
			int py = this.currentNode.posY - this.markerSprite.height / 2;
			this.ballSprite.draw(graphics, px, py, Graphics.TOP | Graphics.HCENTER);
		} else {			
			int duration = getMoveDuration();
			int px = GameEngine.interpolate(this.currentNode.posX, this.targetNode.posX, duration, moveMs);
			int py = GameEngine.interpolate(this.currentNode.posY, this.targetNode.posY, duration, moveMs);
			this.ballSprite.draw(graphics, px, py, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Unlike the public field, this returns null while the base is moving.
	 */
	public final Node getCurrentNode() {
		if (!isMoving())
			return this.currentNode;
		return null;
	}

	/**
	 * Setting both nodes places the base at once and leaves it parked, with no move.
	 */
	public final void setCurrentNode(Node node) {
		this.currentNode = node;
		this.targetNode = this.currentNode;
	}

	/**
	 * moveMs is reset only when a real move begins. Setting the target to the current node leaves
	 * the timer running.
	 */
	public final void setTargetNode(Node node) {
		this.targetNode = node;
		if (this.targetNode != this.currentNode)
			this.moveMs = 0;
	}

	public final boolean isMoving() {
		if (this.currentNode != this.targetNode)
			return true;
		return false;
	}
}
