/*
 * Models one star in a network where each star links to up to four neighbours. It tracks whether
 * the star is built, which upgrade buildings fill its slots, the two resource stocks those
 * buildings produce and cap, and a countdown that can end in the star being lost. The static
 * levelStats table drives all the economics: sumStat totals a stat over filled slots, applyUpgrade
 * charges a level's costs, and describeUpgradeProblem explains why a level cannot be bought.
 * update advances yield timers, the expansion and explosion countdown and the animation counters,
 * and it reads the shared Game base and player to decide where yield goes and whether the
 * countdown may run. render walks the neighbour graph recursively, using paintPass to visit each
 * star once per pass, while save and load write and read the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Node {
    /**
     * spinPhase counts 0 to 29 and wraps; steps come at least FRAME_MS of 60 ms apart, so a full
     * cycle of the moving link dot takes at least 1800 ms.
     */
    private static final int PHASE_WRAP = 30;
    private static final int FRAME_MS = 60;
    private Game game;
    private Sprite sprite;
    private Sprite overlaySprite;
    /**
     * One array per building type, sized by slotCapacities; each entry is the level built in that
     * slot, or -1 when the slot is empty. sumStat, countLevels, maxLevel and setBuilt all rely on
     * -1 marking an empty slot.
     */
    private int[][] upgradeLevels;
    /**
     * Stamped by render with the caller's pass number; a neighbour already holding the current
     * number counts as visited in that pass.
     */
    public int paintPass;
    /**
     * Slots per building type. Type 5 has zero slots, so its array is empty and its levelStats
     * rows never enter sumStat; types 3 and 4 have one slot each and back hasShield and hasTurret.
     */
    private static final int[] slotCapacities = {5, 5, 1, 1, 1, 0};
    /**
     * Indexed 0 to 3, and the index also selects the row of linkStatusFrames or inactiveLinkFrames
     * used for that direction. Null means no link.
     */
    private Node[] neighbors;
    /**
     * Milliseconds collected toward the next whole second of primary yield; secondaryTimer does
     * the same for secondary yield.
     */
    private int primaryTimer;
    private int secondaryTimer;
    public int linkedId;
    public int starType;
    private int stage;
    /**
     * Stock held at this star, capped by addPrimary at the summed capacity in stat row 2, column
     * 0.
     */
    public int primaryStock;
    public int secondaryStock;
    public int posX;
    public int posY;
    /**
     * Millisecond accumulator for spinPhase.
     */
    private int subSecondTicks;
    private int spinPhase;
    public boolean built;
    /**
     * Milliseconds elapsed against progressLimit; a limit of 0 means no countdown is running.
     */
    private int progress;
    private int progressLimit;
    /**
     * True during the final countdown; when it elapses, update unbuilds the star.
     */
    public boolean exploding;
    /**
     * Which entry of blinkFrames renderProgress shows; blinkTimer collects milliseconds toward the
     * next BLINK_TICK.
     */
    private int blinkIndex;
    private int blinkTimer;
    private static final int BLINK_TICK = 150;

    // Indexed by building type, level, stat row and column
    private static final int[][][][] levelStats = {{{{50, 25, 0, 0, 0}, {1, 0, 0, 0, 0}, {100, 0, 0, 0, 0}, {0, 0, 0, 0, 0}},
            {{100, 50, 1, 200, 0}, {2, 0, 0, 0, 0}, {200, 0, 0, 0, 0}, {0, 0, 1, 100, 20}},
            {{200, 100, 2, 400, 0}, {3, 0, 0, 0, 0}, {400, 0, 0, 0, 0}, {0, 0, 2, 500, 100}},
            {{400, 200, 6, 800, 0}, {4, 0, 0, 0, 0}, {800, 0, 0, 0, 0}, {0, 0, 6, 1000, 900}},
            {{800, 400, 12, 1600, 0}, {5, 0, 0, 0, 0}, {1000, 0, 0, 0, 0}, {0, 0, 15, 2000, 4500}},
            {{2500, 1000, 30, 3200, 0}, {7, 0, 0, 0, 0}, {2000, 0, 0, 0, 0}, {0, 0, 30, 10000, 9000}}},
            {{{50, 50, 0, 0, 0}, {-1, 1, 0, 0, 0}, {0, 200, 0, 0, 0}, {0, 0, 0, 0, 0}},
            {{100, 20, 1, 200, 0}, {-2, 2, 0, 0, 0}, {0, 300, 0, 0, 0}, {0, 0, 1, 400, 50}},
            {{200, 400, 2, 400, 0}, {-3, 3, 0, 0, 0}, {0, 400, 0, 0, 0}, {0, 0, 2, 800, 100}},
            {{400, 800, 6, 800, 0}, {-4, 4, 0, 0, 0}, {0, 800, 0, 0, 0}, {0, 0, 6, 1600, 900}},
            {{800, 1600, 12, 1600, 0}, {-5, 5, 0, 0, 0}, {0, 1000, 0, 0, 0}, {0, 0, 12, 3200, 4500}},
            {{4100, 2700, 30, 3200, 0}, {-5, 7, 0, 0, 0}, {0, 2000, 0, 0, 0}, {0, 0, 30, 20000, 18000}}},
            {{{50, 50, 0, 50, 0}, {-1, 0, 1, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}},
            {{100, 100, 1, 200, 0}, {-2, 0, 2, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 1, 1000, 200}},
            {{200, 200, 2, 400, 0}, {-2, -1, 3, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 2, 2000, 400}},
            {{400, 400, 6, 800, 0}, {-3, -2, 4, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 6, 4000, 900}},
            {{800, 800, 12, 1600, 0}, {-3, -3, 5, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 12, 8000, 4500}}},
            {{{1000, 1000, 4, 2000, 0}, {-4, -4, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}}},
            {{{500, 500, 4, 1000, 0}, {-3, -3, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}}},
            {{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 100, 500000, 1800000}}}};
    /**
     * Sprite indices for the link segments of a built star: the row is the neighbour direction and
     * the column the animation frame, so each row steps up and back down through eight frames.
     */
    private static final int[][] linkStatusFrames = {
        {0, 1, 2, 3, 4, 3, 2, 1}, 
        {18, 19, 20, 21, 22, 21, 20, 19}, 
        {23, 24, 25, 26, 27, 26, 25, 24}, 
        {28, 29, 30, 31, 32, 31, 30, 29}
    };
    /**
     * Same layout as linkStatusFrames, used when this star is unbuilt.
     */
    private static final int[][] inactiveLinkFrames = {
        {0x2a, 0x2b, 0x2c, 0x2d, 0x2e, 0x2d, 0x2c, 0x2b}, 
        {0x2f, 0x30, 0x31, 0x32, 0x33, 0x32, 0x31, 0x30}, 
        {0x34, 0x35, 0x36, 0x37, 0x38, 0x37, 0x36, 0x35}, 
        {0x39, 0x3a, 0x3b, 0x3c, 0x3d, 0x3c, 0x3b, 0x3a}
    };
    /**
     * Sprite indices cycled by update every BLINK_TICK while exploding.
     */
    private static final int[] blinkFrames = {0x48, 0x49, 0x4a, 0x4b};

    /**
     * A fresh star has star type -1, no neighbours, every slot at -1 and no sprite. setStage must
     * run before getWidth, getHeight or render, which read sprite.
     */
    public Node(final Game game) {
        this.game = game;
        this.posX = 0;
        this.posY = 0;
        this.linkedId = -1;
        this.starType = -1;
        this.stage = 0;
        this.neighbors = new Node[4];
        this.paintPass = 0;
        this.built = false;
        this.subSecondTicks = 0;
        this.spinPhase = 0;
        this.upgradeLevels = new int[6][];
        // The inner arrays take their lengths from slotCapacities, and load and save walk those
        // same lengths, so changing a capacity changes the saved layout.
        for (int i = 0; i < this.upgradeLevels.length; ++i) {
            this.upgradeLevels[i] = new int[slotCapacities[i]];
            int p = 0;
            while (p < slotCapacities[i]) {
                this.upgradeLevels[i][p] = -1;
                ++p;
            }
        }
        this.primaryStock = 0;
        this.secondaryStock = 0;
        this.progress = 0;
        this.progressLimit = 0;
        this.exploding = false;
        this.blinkIndex = 0;
        this.blinkTimer = 0;
        this.primaryTimer = 0;
        this.secondaryTimer = 0;
    }

    /**
     * Reads fields in exactly the order save writes them, so any change to one must be mirrored in
     * the other. setStage runs first so the sprites match the loaded stage.
     */
    public final void load(final DataInputStream in) throws Exception {
        this.setStage(in.readInt());
        this.starType = in.readInt();
        this.linkedId = in.readInt();
        this.primaryTimer = in.readInt();
        this.secondaryTimer = in.readInt();
        this.primaryStock = in.readInt();
        this.secondaryStock = in.readInt();
        this.posX = in.readInt();
        this.posY = in.readInt();
        this.progress = in.readInt();
        this.progressLimit = in.readInt();
        this.exploding = in.readBoolean();
        this.built = in.readBoolean();
        for (int i = 0; i < this.upgradeLevels.length; ++i) {
            for (int p = 0; p < this.upgradeLevels[i].length; ++p) {
                this.upgradeLevels[i][p] = in.readInt();
            }
        }
        // Neighbours are stored as indexes and turned back into objects through game.getNode, so
        // the game's nodes must be reachable by index when this runs.
        for (int i = 0; i < this.neighbors.length; ++i) {
            this.neighbors[i] = this.game.getNode(in.readInt());
        }
    }

    public final void save(final DataOutputStream out) throws Exception {
        out.writeInt(this.stage);
        out.writeInt(this.starType);
        out.writeInt(this.linkedId);
        out.writeInt(this.primaryTimer);
        out.writeInt(this.secondaryTimer);
        out.writeInt(this.primaryStock);
        out.writeInt(this.secondaryStock);
        out.writeInt(this.posX);
        out.writeInt(this.posY);
        out.writeInt(this.progress);
        out.writeInt(this.progressLimit);
        out.writeBoolean(this.exploding);
        out.writeBoolean(this.built);
        for (int i = 0; i < this.upgradeLevels.length; ++i) {
            for (int p = 0; p < this.upgradeLevels[i].length; ++p) {
                out.writeInt(this.upgradeLevels[i][p]);
            }
        }
        for (int i = 0; i < this.neighbors.length; ++i) {
            // Each neighbour is written as its index in the game, the inverse of the getNode
            // lookup in load.
            out.writeInt(this.game.indexOf(this.neighbors[i]));
        }
    }

    /**
     * Type 4 slot count; one filled slot is enough.
     */
    public final boolean hasTurret() {
        return this.countLevels(4) > 0;
    }

    /**
     * Type 3 slot count; a shield also blocks canExpand and changes how render draws the star.
     */
    public final boolean hasShield() {
        return this.countLevels(3) > 0;
    }

    /**
     * Stages 0 to 8 pick a base sprite and an overlay, and stage 0 has no overlay. Any other value
     * keeps both sprites from before, while stage is still stored and saved.
     */
    public final void setStage(final int stage) {
        this.stage = stage;
        switch (this.stage) {
        case 0: {
            this.sprite = Game.sprites[76];
            this.overlaySprite = null;
            break;
        }
        case 1: {
            this.sprite = Game.sprites[9];
            this.overlaySprite = Game.sprites[33];
            break;
        }
        case 2: {
            this.sprite = Game.sprites[10];
            this.overlaySprite = Game.sprites[34];
            break;
        }
        case 3: {
            this.sprite = Game.sprites[11];
            this.overlaySprite = Game.sprites[35];
            break;
        }
        case 4: {
            this.sprite = Game.sprites[12];
            this.overlaySprite = Game.sprites[36];
            break;
        }
        case 5: {
            this.sprite = Game.sprites[13];
            this.overlaySprite = Game.sprites[37];
            break;
        }
        case 6: {
            this.sprite = Game.sprites[14];
            this.overlaySprite = Game.sprites[38];
            break;
        }
        case 7: {
            this.sprite = Game.sprites[15];
            this.overlaySprite = Game.sprites[39];
            break;
        }
        case 8: {
            this.sprite = Game.sprites[16];
            this.overlaySprite = Game.sprites[40];
            break;
        }
        }
    }

    public final void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * starType indexes the string table directly, so it must hold a valid index; the constructor's
     * -1 would throw here.
     */
    public final String getName() {
        return StringTable.strings[this.starType];
    }

    /**
     * While the base is parked here, its own primary stock counts as part of this stock. This
     * matches update, which sends yield to the base then, and applyUpgrade, which charges
     * shortfalls to it.
     */
    public final int getPrimaryStock() {
        final Base base = this.game.base;
        if (!base.isMoving() && base.getCurrentNode() == this) {
            return this.primaryStock + base.primaryStock;
        }
        return this.primaryStock;
    }

    public final int getSecondaryStock() {
        final Base base = this.game.base;
        if (!base.isMoving() && base.getCurrentNode() == this) {
            return this.secondaryStock + base.secondaryStock;
        }
        return this.secondaryStock;
    }

    /**
     * Only the upper bound is enforced, so a negative amount can take the stock below zero.
     * Example: with a single type 0 slot at level 1 the capacity is 200, so a stock of 180 plus 50
     * ends at 200.
     */
    public final void addPrimary(final int amount) {
        this.primaryStock += amount;
        if (this.primaryStock > this.sumStat(0, 2)) {
            this.primaryStock = this.sumStat(0, 2);
        }
    }

    /**
     * Same as addPrimary, capped by stat row 2, column 1.
     */
    public final void addSecondary(final int amount) {
        this.secondaryStock += amount;
        if (this.secondaryStock > this.sumStat(1, 2)) {
            this.secondaryStock = this.sumStat(1, 2);
        }
    }

    /**
     * Adds levelStats[type][level][row][column] for every filled slot, giving a per-star total:
     * row 1 is yield per second and row 2 is capacity. Example: type 0 slots at levels 0 and 1
     * plus a type 1 slot at level 0 give a primary yield (row 1, column 0) of 1 + 2 - 1 = 2.
     */
    public final int sumStat(final int column, final int row) {
        int sum = 0;
        for (int i = 0; i < this.upgradeLevels.length; ++i) {
            for (int p = 0; p < this.upgradeLevels[i].length; ++p) {
                final int level;
                if ((level = this.upgradeLevels[i][p]) >= 0) {
                    sum += levelStats[i][level][row][column];
                }
            }
        }
        return sum;
    }

    /**
     * Returns -1 for an empty slot; a slot index past the type's capacity throws.
     */
    public final int getLevel(final int type, final int slot) {
        return this.upgradeLevels[type][slot];
    }

    /**
     * Starts from 0, so a type with every slot empty, or with no slots, reports 0 just as one slot
     * at level 0 does.
     */
    public final int maxLevel(final int type) {
        int max = 0;
        for (int i = 0; i < this.upgradeLevels[type].length; ++i) {
            max = Math.max(max, this.upgradeLevels[type][i]);
        }
        return max;
    }

    /**
     * Counts filled slots of types 0 to 4, not the sum of their levels; type 5 never has slots.
     */
    public final int totalLevels() {
        int total = 0;
        for (int i = 0; i <= 4; ++i) {
            total += this.countLevels(i);
        }
        return total;
    }

    public final int countLevels(final int type) {
        int count = 0;
        for (int i = 0; i < this.upgradeLevels[type].length; ++i) {
            if (this.upgradeLevels[type][i] >= 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * When slots fill from index 0 upward, the count of filled slots is the next free slot, so
     * each call opens a new slot at level 0: with two slots filled it targets slot 2. When all
     * slots are full, the slot index equals the capacity.
     */
    public final void upgrade(final int type) {
        this.applyUpgrade(type, this.countLevels(type));
    }

    /**
     * The increment comes first, so an out-of-range type or slot throws before anything changes
     * and is only logged. A new slot goes from -1 to level 0, and the costs charged are those of
     * the new level. A stock shortfall is passed to the base as a negative amount: stock 30
     * against a cost of 50 calls base.addPrimary(-20) and leaves the stock at 0. Column 3 of the cost
     * row is taken from game energy.
     */
    public final void applyUpgrade(final int type, final int slot) {
        try {
            final Base base = this.game.base;
            ++this.upgradeLevels[type][slot];
            final int level = this.upgradeLevels[type][slot];
            this.primaryStock -= getBuildValue(type, level, 0, 0);
            if (this.primaryStock < 0) {
                base.addPrimary(this.primaryStock);
                this.primaryStock = 0;
            }
            this.secondaryStock -= getBuildValue(type, level, 0, 1);
            if (this.secondaryStock < 0) {
                base.addSecondary(this.secondaryStock);
                this.secondaryStock = 0;
            }
            this.game.adjustEnergy(-getBuildValue(type, level, 0, 3));
        } catch (Exception e) {
            Log.log("Star::upgrade = " + e);
        }
    }

    /**
     * A full type returns string 220. Otherwise the result is that of describeUpgradeProblem for
     * level 0, which is null when nothing blocks it.
     */
    public final String getSlotStatus(final int type) {
        if (this.countLevels(type) >= slotCapacities[type]) {
            return StringTable.strings[220];
        }
        return this.describeUpgradeProblem(type, 0);
    }

    /**
     * Returns null when the level can be built. Each of the two level caps returns a single
     * message at once. The later checks pile up, with string 226 placed once before the first item
     * and ", " between the rest. Costs come from stat row 0: column 0 primary, 1 secondary, 2 the
     * game-wide level count required and 3 game energy.
     */
    public final String describeUpgradeProblem(final int type, final int level) {
        if (level > getMaxLevel(type)) {
            return StringTable.strings[219];
        }
        if (level > this.game.getMaxLevel(type)) {
            return StringTable.strings[228];
        }
        String message = null;
        final int primaryCost = getBuildValue(type, level, 0, 0);
        // Uses getPrimaryStock, so a parked base's stock counts toward what can be paid, matching
        // how applyUpgrade charges it.
        if (this.getPrimaryStock() < primaryCost) {
            message = StringTable.strings[226] + " " + StringTable.strings[176] + ": " + primaryCost;
        }
        final int secondaryCost = getBuildValue(type, level, 0, 1);
        if (this.getSecondaryStock() < secondaryCost) {
            message = ((message != null) ? (message + ", ") : (StringTable.strings[226] + " ")) + StringTable.strings[178] + ": " + secondaryCost;
        }
        final int resourceCost = getBuildValue(type, level, 0, 3);
        if (this.game.energy < resourceCost) {
            // Besides adding to the message, an energy shortfall sets Assets.resourceWarning as a
            // side effect.
            Assets.resourceWarning = true;
            message = ((message != null) ? (message + ", ") : (StringTable.strings[226] + " ")) + StringTable.strings[185] + ": " + resourceCost;
        }
        final int levelsRequired = getBuildValue(type, level, 0, 2);
        if (this.game.countAllLevels() < levelsRequired) {
            message = ((message != null) ? (message + ", ") : (StringTable.strings[226] + " ")) + StringTable.strings[179] + ": " + levelsRequired;
        }
        // The change in yield is the new level's full value for level 0, or the step from the
        // level below otherwise; for type 1 at level 0 the primary change is -1.
        int primaryYieldChange;
        if (level == 0) {
            primaryYieldChange = getBuildValue(type, level, 1, 0);
        }
        else {
            primaryYieldChange = getBuildValue(type, level, 1, 0) - getBuildValue(type, level - 1, 1, 0);
        }
        final int primaryYield;
        // Blocks a level that would drive total yield below zero. Because the sum is negative in
        // this branch, the number reported works out to minus the change: yield 2 and change -5
        // show 2 + 3 = 5.
        if ((primaryYield = this.sumStat(0, 1)) + primaryYieldChange < 0) {
            message = ((message != null) ? (message + ", ") : (StringTable.strings[226] + " ")) + StringTable.strings[177] + " " + StringTable.strings[176] + ": " + (primaryYield + Math.abs(primaryYield + primaryYieldChange));
        }
        int secondaryYieldChange;
        if (level == 0) {
            secondaryYieldChange = getBuildValue(type, level, 1, 1);
        }
        else {
            secondaryYieldChange = getBuildValue(type, level, 1, 1) - getBuildValue(type, level - 1, 1, 1);
        }
        final int secondaryYield;
        if ((secondaryYield = this.sumStat(1, 1)) + secondaryYieldChange < 0) {
            message = ((message != null) ? (message + ", ") : (StringTable.strings[226] + " ")) + StringTable.strings[177] + " " + StringTable.strings[178] + ": " + (secondaryYield + Math.abs(secondaryYield + secondaryYieldChange));
        }
        return message;
    }

    /**
     * Reads the current sprite, which is null until setStage has run with a stage from 0 to 8.
     */
    public final int getWidth() {
        return this.sprite.width;
    }

    public final int getHeight() {
        return this.sprite.height;
    }

    public final void setNeighbor(final int index, final Node neighbor) {
        this.neighbors[index] = neighbor;
    }

    public final Node getNeighbor(final int index) {
        return this.neighbors[index];
    }

    /**
     * Both directions clear the countdown and the explosion flag. Unbuilding also empties every
     * slot and both stocks, so the star's yield and capacity drop to zero, while its yield timers
     * are kept.
     */
    public final void setBuilt(final boolean built) {
        this.built = built;
        this.resetProgress();
        if (!this.built) {
            for (int i = 0; i < this.upgradeLevels.length; ++i) {
                for (int p = 0; p < slotCapacities[i]; ++p) {
                    this.upgradeLevels[i][p] = -1;
                }
            }
            this.primaryStock = 0;
            this.secondaryStock = 0;
        }
    }

    /**
     * A built node with no countdown running. Never true for an unbuilt node.
     */
    public final boolean isIdle() {
        return this.built && this.progressLimit == 0;
    }

    public final void resetProgress() {
        this.progress = 0;
        this.progressLimit = 0;
        this.exploding = false;
    }

    /**
     * Checked each time update finds the countdown elapsed. A node expands only while built, not
     * star type 231, unshielded, not where the base is or is heading, not the fleet's star, and with
     * at least one unbuilt neighbour.
     */
    private boolean canExpand() {
        if (!this.built) {
            return false;
        }
        if (this.starType == 231) {
            return false;
        }
        if (this.hasShield()) {
            return false;
        }
        if (this.game.base.getCurrentNode() == this || this.game.base.targetNode == this) {
            return false;
        }
        if (this.game.player.unit == this) {
            return false;
        }
        for (int i = 0; i < this.neighbors.length; ++i) {
            Node neighbor;
            if ((neighbor = this.neighbors[i]) != null && !neighbor.built) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fewer unbuilt neighbours and fewer game builds give longer times. The total is 3600 + 3600 ×
     * (3 - unbuilt) + 3600 × (20 - builds), with builds capped at 20. Because >> binds more
     * loosely than +, the first argument is half of that whole total. Example: one unbuilt
     * neighbour and 10 builds pass 23400 and 46800.
     */
    private int computeBuildTime() {
        int unbuiltNeighbors = 0;
        for (int i = 0; i < this.neighbors.length; ++i) {
            Node neighbor;
            if ((neighbor = this.neighbors[i]) != null && !neighbor.built) {
                ++unbuiltNeighbors;
            }
        }
        int buildCount;
        if ((buildCount = this.game.getBuildCount()) > 20) {
            buildCount = 20;
        }
        return GameEngine.randomInRange(3600 + 3600 * (3 - unbuiltNeighbors) + 3600 * (20 - buildCount) >> 1, 3600 + 3600 * (3 - unbuiltNeighbors) + 3600 * (20 - buildCount));
    }

    public final void update(final long elapsed) {
        // spinPhase advances at most one step per call and the leftover milliseconds carry over,
        // so a long elapsed value is spread across the following calls.
        this.subSecondTicks += (int)elapsed;
        if (this.subSecondTicks >= FRAME_MS) {
            this.subSecondTicks -= FRAME_MS;
            this.spinPhase = (this.spinPhase + 1) % PHASE_WRAP;
        }
        // Unbuilt stars still advance spinPhase for the link animation, but return here, so their
        // yield timers and countdown stay still.
        if (!this.built) {
            return;
        }
        // Yield accrues in whole seconds and the remainder carries over: 2500 ms gives 2 seconds
        // of yield and leaves 500 in the timer. While the base is parked here, the amount goes to
        // the base's stock with no cap. Otherwise addPrimary caps it at capacity.
        this.primaryTimer += (int)elapsed;
        if (this.primaryTimer >= 1000) {
            final int seconds = this.primaryTimer / 1000;
            this.primaryTimer -= seconds * 1000;
            final Base base = this.game.base;
            final int amount = this.sumStat(0, 1) * seconds;
            if (!base.isMoving() && base.getCurrentNode() == this) {
                base.addPrimary(amount);
            }
            else {
                this.addPrimary(amount);
            }
        }
        this.secondaryTimer += (int)elapsed;
        if (this.secondaryTimer >= 1000) {
            final int seconds = this.secondaryTimer / 1000;
            this.secondaryTimer -= seconds * 1000;
            final Base base = this.game.base;
            final int amount = this.sumStat(1, 1) * seconds;
            if (!base.isMoving() && base.getCurrentNode() == this) {
                base.addSecondary(amount);
            }
            else {
                this.addSecondary(amount);
            }
        }
        // With no limit set, progress always reaches 0, so an idle built star checks canExpand on
        // every call and starts a computeBuildTime countdown when allowed. When that countdown
        // elapses and canExpand still holds, a fixed 120000 ms explosion starts. If canExpand
        // fails at either expiry, everything resets.
        this.progress += (int)elapsed;
        if (this.progress >= this.progressLimit) {
            // An explosion is not rechecked against canExpand: once started, only its own expiry
            // ends it here, unbuilding the star and handing its star type to game.pendingStar.
            if (this.exploding) {
                this.setBuilt(false);
                this.game.pendingStar = this.starType;
            }
            else if (this.canExpand()) {
                if (this.progressLimit == 0) {
                    this.progressLimit = this.computeBuildTime();
                    this.progress = 0;
                }
                else {
                    this.exploding = true;
                    this.progressLimit = 120000;
                    this.progress = 0;
                }
            }
            else {
                this.resetProgress();
            }
        }
        // The blink advances every 150 ms. Each full cycle of the four frames raises game.alert to
        // 1 unless it already holds a nonzero value.
        if (this.exploding) {
            this.blinkTimer += (int)elapsed;
            if (this.blinkTimer >= BLINK_TICK) {
                this.blinkTimer -= BLINK_TICK;
                ++this.blinkIndex;
                if (this.blinkIndex >= Node.blinkFrames.length) {
                    this.blinkIndex = 0;
                    if (this.game.alert == 0) {
                        this.game.alert = 1;
                    }
                }
            }
        }
    }

    /**
     * Draws the link as dark green 2×2 dots, one per 6 pixels along the longer axis. It then
     * brightens one dot chosen from spinPhase and gives the dots on either side a colour between
     * the two greens, so a bright dot travels along the link. Example: dx 60 and dy 30 give 10
     * steps, and spinPhase 15 puts the bright dot at step 5.
     */
    private void drawDottedLink(final Graphics graphics, final int fromX, final int fromY, final int toX, final int toY) {
        graphics.setColor(0x007F00);
        int steps;
        if (Math.abs(toX - fromX) > (steps = Math.abs(toY - fromY))) {
            steps = Math.abs(toX - fromX) / 6;
        }
        else {
            steps /= 6;
        }
        final int current = this.spinPhase * steps / PHASE_WRAP;
        for (int i = 0; i < steps; ++i) {
            graphics.fillRect(GameEngine.interpolate(fromX, toX, steps, i), GameEngine.interpolate(fromY, toY, steps, i), 2, 2);
        }
        graphics.setColor(0x00FF00);
        graphics.fillRect(GameEngine.interpolate(fromX, toX, steps, current), GameEngine.interpolate(fromY, toY, steps, current), 2, 2);
        graphics.setColor(GameEngine.interpolateColor(0x007F00, 0x00FF00, 2, 1));
        if (current > 0) {
            graphics.fillRect(GameEngine.interpolate(fromX, toX, steps, current - 1), GameEngine.interpolate(fromY, toY, steps, current - 1), 2, 2);
        }
        if (current < steps - 1) {
            graphics.fillRect(GameEngine.interpolate(fromX, toX, steps, current + 1), GameEngine.interpolate(fromY, toY, steps, current + 1), 2, 2);
        }
    }

    /**
     * The hub sprite and segment frames depend on whether this star is built. A segment is drawn
     * for each existing neighbour unless both ends are unbuilt. frame picks the column of the
     * frame table, so it must lie from 0 to 7.
     */
    public final void drawLink(final Graphics graphics, final Node node, final int frame) {
        int[][] frames = null;
        if (this.built) {
            Game.sprites[17].draw(graphics, this.posX, this.posY, 3);
            frames = Node.linkStatusFrames;
        }
        else {
            Game.sprites[41].draw(graphics, this.posX, this.posY, 3);
            frames = Node.inactiveLinkFrames;
        }
        for (int i = 0; i < this.neighbors.length; ++i) {
            final Node neighbor;
            if ((neighbor = this.neighbors[i]) != null && (neighbor.built || this.built)) {
                Game.sprites[frames[i][frame]].draw(graphics, this.posX, this.posY, 3);
            }
        }
    }

    /**
     * Each link is drawn once per pass: this star draws dotted links to neighbours not yet
     * stamped, and the neighbours it recurses into skip the link back because this star is already
     * stamped. Callers must pass a value different from the previous pass, or every neighbour
     * already looks visited and only this star's sprite is drawn.
     */
    public final void render(final Graphics graphics, final int paintPass) {
        this.paintPass = paintPass;
        for (int i = 0; i < this.neighbors.length; ++i) {
            final Node neighbor;
            if ((neighbor = this.neighbors[i]) != null) {
                if (!this.built) {
                    if (!neighbor.built) {
                        continue;
                    }
                }
                if (neighbor.paintPass != this.paintPass) {
                    this.drawDottedLink(graphics, this.posX, this.posY, neighbor.posX, neighbor.posY);
                }
            }
        }
        // An on-screen star recurses into all eligible neighbours, while an off-screen one
        // recurses only into neighbours that are themselves on screen, so the walk does not spread
        // through a run of off-screen stars. The viewport is 240 by 320 at Game.viewX and
        // Game.viewY.
        if (this.overlapsViewport(Game.viewX, Game.viewY, 240, 320)) {
            for (int i = 0; i < this.neighbors.length; ++i) {
                final Node neighbor;
                if ((neighbor = this.neighbors[i]) != null) {
                    if (!this.built) {
                        if (!neighbor.built) {
                            continue;
                        }
                    }
                    if (neighbor.paintPass == this.paintPass) {
                        continue;
                    }
                    neighbor.render(graphics, paintPass);
                }
            }
        }
        else {
            for (int i = 0; i < this.neighbors.length; ++i) {
                final Node neighbor;
                if ((neighbor = this.neighbors[i]) != null) {
                    if (!this.built) {
                        if (!neighbor.built) {
                            continue;
                        }
                    }
                    if (neighbor.paintPass == this.paintPass) {
                        continue;
                    }
                    if (!neighbor.overlapsViewport(Game.viewX, Game.viewY, 240, 320)) {
                        continue;
                    }
                    neighbor.render(graphics, paintPass);
                }
            }
        }
        // A shielded star shows its overlay sprite in place of the base sprite, falling back to
        // the base sprite at stage 0, which has no overlay. A badge is added, offset by one sprite
        // size.
        if (this.hasShield()) {
            if (this.overlaySprite != null) {
                this.overlaySprite.draw(graphics, this.posX, this.posY, 3);
            }
            else {
                this.sprite.draw(graphics, this.posX, this.posY, 3);
            }
            Game.sprites[71].draw(graphics, this.posX + this.sprite.width, this.posY + this.sprite.height, 24);
        }
        else {
            this.sprite.draw(graphics, this.posX, this.posY, 3);
        }
        if (this.hasTurret()) {
            Game.sprites[70].draw(graphics, this.posX + this.sprite.width, this.posY + this.sprite.height, 20);
        }
    }

    /**
     * Draws only during the explosion. The blink sprite's position is clamped into the 240 by 320
     * viewport so it stays on screen when the star is not: posX -50 with viewX 0 draws at 0. The
     * text shows the time left, progressLimit - progress.
     */
    public final void renderProgress(final Graphics graphics) {
        if (this.exploding) {
            final Sprite sprite;
            if ((sprite = Game.sprites[Node.blinkFrames[this.blinkIndex]]) != null) {
                sprite.draw(graphics, Math.min(Math.max(this.posX, Game.viewX), 240 + Game.viewX), Math.min(Math.max(this.posY, Game.viewY), 320 + Game.viewY), 3);
            }
            Widget2.drawText(graphics, Widget2.defaultFont, Widget2.formatTime(this.progressLimit - this.progress), this.posX - this.sprite.width, this.posY - this.sprite.height, 36);
        }
    }

    /**
     * Treats posX and posY as the centre, with half the sprite size on either side, and touching
     * an edge counts as overlap. Example: sprite width 20 and posX -10 give a right edge of 0,
     * which still overlaps a viewport starting at left 0.
     */
    public final boolean overlapsViewport(final int left, final int top, final int width, final int height) {
        final int halfWidth = this.getWidth() >> 1;
        final int halfHeight = this.getHeight() >> 1;
        if (this.posX + halfWidth < left) {
            return false;
        }
        if (this.posX - halfWidth > left + width) {
            return false;
        }
        if (this.posY + halfHeight < top) {
            return false;
        }
        if (this.posY - halfHeight > top + height) {
            return false;
        }
        return true;
    }

    /**
     * Indices 0 to 3 have labels; anything else gives an empty string.
     */
    public static final String getCategoryName(final int index) {
        switch (index) {
        case 0: {
            return StringTable.strings[223];
        }
        case 1: {
            return StringTable.strings[224];
        }
        case 2: {
            return StringTable.strings[225];
        }
        case 3: {
            return StringTable.strings[227];
        }
        default: {
            return "";
        }
        }
    }

    /**
     * The index matches the cost columns used in describeUpgradeProblem, which builds its messages
     * from the same strings: 0 primary, 1 secondary, 2 level count and 3 energy.
     */
    public static final String getStatLabel(final int index) {
        switch (index) {
        case 0: {
            return StringTable.strings[176];
        }
        case 1: {
            return StringTable.strings[178];
        }
        case 2: {
            return StringTable.strings[179];
        }
        case 3: {
            return StringTable.strings[185];
        }
        case 4: {
            return StringTable.strings[274];
        }
        default: {
            return "";
        }
        }
    }

    /**
     * Maps building types 0 to 5 to labels; other values give an empty string.
     */
    public static final String getBuildingLabel(final int type) {
        switch (type) {
        case 0: {
            return StringTable.strings[206];
        }
        case 1: {
            return StringTable.strings[207];
        }
        case 2: {
            return StringTable.strings[209];
        }
        case 3: {
            return StringTable.strings[208];
        }
        case 4: {
            return StringTable.strings[210];
        }
        case 5: {
            return StringTable.strings[164];
        }
        default: {
            return "";
        }
        }
    }

    /**
     * Returns the highest level index in levelStats: 5 for types 0 and 1, 4 for type 2, 0 for
     * types 3 and 4, and 1 for type 5. A type outside 0 to 5 throws before reaching the null
     * check.
     */
    public static final int getMaxLevel(final int type) {
        if (levelStats[type] != null) {
            return levelStats[type].length - 1;
        }
        return 0;
    }

    /**
     * Any index outside the table is logged and read as 0, so callers see no cost or yield for it
     * instead of an exception.
     */
    public static final int getBuildValue(final int type, final int level, final int row, final int column) {
        try {
            return levelStats[type][level][row][column];
        } catch (Exception e) {
            Log.log("Star::getBuildInfo - invalid params: " + type + ", " + level + ", " + row + ", " + column);
            return 0;
        }
    }

}
