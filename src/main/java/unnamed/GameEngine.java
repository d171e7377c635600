package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Game runtime engine. Drives the main gameplay loop: world simulation, battle, tutorial state machine,
 * save/load persistence via RMS, and utility math functions. Manages phase transitions between
 * browsing (world map) and battle.
 */
public final class GameEngine {

    /** Shared PRNG instance, seeded from system time. All random number generation flows through here. */
    private static Random rng;

    /** Receives the engine's events and screen requests. */
    private EventSink callbacks;

    /** Key input, queried each frame. */
    private MainCanvas input;

    /** Active battle loop driver. Null when not in battle. */
    private static BattleView battleView;

    /** Current world state. */
    private static Game world;

    /** Current engine phase. 1 = world browsing, 2 = active battle, 0 = not started. */
    private static int phase;

    /** Tutorial progression step. -1 = complete, 0 = disabled, 1+ = active tutorial phase. */
    private static int tutorialStep;

    /** Last displayed hint code. Shown again when the help key is pressed. */
    private static int hintCode;

    /** Total elapsed game time across sessions (sum of all update delta times). */
    private static long elapsedTime;

    static {
        rng = new Random(System.currentTimeMillis());
    }

    /**
     * Creates the engine with event sink and input handler. Initializes idle state
     * with tutorial disabled and timer zeroed.
     *
     * @param callbacks event receiver
     * @param input     key input query
     */
    public GameEngine(EventSink callbacks, MainCanvas input) {
        // The state fields are static, so creating an engine resets them for every user. world is
        // not cleared here, which lets selectMode(1) keep a loaded world.
        this.callbacks = callbacks;
        this.input = input;
        phase = 0;
        tutorialStep = 0;
        elapsedTime = 0L;
        hintCode = 0;
    }

    /**
     * Enables or disables the tutorial state machine. Sets the step to the first stage
     * or clears it. Always resets the hint code to zero.
     *
     * @param enabled true to activate tutorial, false to skip it
     */
    public static final void setTutorialActive(boolean enabled) {
        if (enabled) {
            tutorialStep = 1; // tutorial starts at step 1
        } else {
            tutorialStep = 0;
        }
        hintCode = 0;
    }

    /**
     * Starts the engine in the given mode. Mode 1 loads saved state from RMS (if no
     * world is loaded yet), creates the world, and enters the browsing phase. Mode 2
     * creates a fresh world with no save data. Both reset world and battle state
     * before reinitializing.
     *
     * @param mode engine start mode (1 = resume saved, 2 = new game)
     */
    public final void selectMode(int mode) {
        RecordStore rms = null;

        // Any mode other than 1 or 2 does nothing and leaves the phase unchanged.
        switch (mode) {
        case 1:
            Game.reset();
            BattleView.clear();

            try {
                // An already loaded world is kept as is, so resuming never rereads the store.
                if (world == null) {
                    rms = RecordStore.openRecordStore("cosmos", true); // create the store if it doesn't exist
                    // A newly created store has no record 2. This throws, and the catch below
                    // starts a fresh world.
                    byte[] stored = rms.getRecord(2);
                    // The field order (long time, int tutorial step, int hint, then world data)
                    // must match save() exactly.
                    DataInputStream byteData = new DataInputStream(new ByteArrayInputStream(stored));
                    elapsedTime = byteData.readLong(); // reading the time
                    tutorialStep = byteData.readInt(); // reading the tutorial state
                    hintCode = byteData.readInt();
                    world = new Game(byteData); // creating a world from the data
                }
            } catch (Exception e) {
                // Fields read before a failure keep their new values; only the world is replaced.
                Log.log("Engine::start - load error " + e);
                world = new Game(null); // create a new world
            } finally {
                close(rms);
            }

            phase = 1; // world browsing
            break;

        case 2:
            Game.reset();
            BattleView.clear();
            // The old world is dropped before gc so its memory can be reclaimed before the new
            // world is built.
            world = null;
            System.gc();
            world = new Game(null);
            elapsedTime = 0L;
            phase = 1;
            break;
        }

    }

    /**
     * Persists all engine and world state to RMS. Marks the save-in-progress
     * flag. Replaces record 2 when the store holds two records, otherwise
     * appends a new record.
     */
    public final void save() {
        RecordStore rms = null;
        try {
            if (world != null) {
                EventSink.saving = true; // flag saving in progress
                rms = RecordStore.openRecordStore("cosmos", true);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream byteData = new DataOutputStream(byteStream);
                // This order must match the reads in selectMode().
                byteData.writeLong(elapsedTime);
                byteData.writeInt(tutorialStep);
                byteData.writeInt(hintCode);
                world.writeTo(byteData);
                byte[] stored = byteStream.toByteArray();

                // Record 2 is overwritten only when exactly two records exist; otherwise a new
                // record is appended.
                if (rms.getNumRecords() == 2) {
                    rms.setRecord(2, stored, 0, stored.length);
                } else {
                    rms.addRecord(stored, 0, stored.length);
                }
            }
        } catch (Exception e) {
            Log.log("Engine::save = " + e);
        } finally {
            close(rms);
        }

    }

    /** Closes a store that was opened, whether or not its reads and writes went through. */
    static void close(RecordStore rms) {
        try {
            if (rms != null)
                rms.closeRecordStore();
        } catch (Exception e) {
            Log.log("Engine::close = " + e);
        }
    }

    /**
     * Transitions from world browsing into battle. Initializes a BattleView seeded
     * with the current unit's slot (or the build count when it has none) and the player's stats.
     * Plays the battle music if the sound is on.
     */
    private void enterBattle() {
        BattleView.clear();
        Stats stats = world.player;
        // A negative slot means the unit has none, and the build count seeds the view instead.
        int seed = stats.unit.linkedId < 0 ? world.getBuildCount() : stats.unit.linkedId; // setting up the view
        battleView = new BattleView(seed, stats.getStat(0), stats.getStat(1), stats.getStat(2), stats.getStat(3), stats.getStat(4));

        if (callbacks.soundOn) {
            callbacks.playMusic(1, -1); // battle music
        }

        // exitBattle() never resets phase, so it stays 2 after the battle view is cleared.
        phase = 2; // battle state
    }

    /**
     * Leaves the battle. Plays the menu music if the sound is on and
     * clears the battle view reference.
     */
    private void exitBattle() {
        if (callbacks.soundOn) {
            callbacks.playMusic(0, -1);
        }

        battleView = null;
    }

    /**
     * Full battle finalization. Exits battle, then branches on unit occupation state:
     * an occupied unit gets screen 172 and is unlocked, otherwise screen 169 is shown.
     * Sets the player's node to the base's current node and moves tutorial step 3
     * back to step 1.
     */
    public final void finishBattle() {
        exitBattle();

        Node unit = world.player.unit;
        if (unit.built) {
            callbacks.send(29, 172);
            unit.setBuilt(false);
        } else {
            callbacks.send(29, 169);
        }

        world.player.setCurrentNode(getBase().currentNode); // setting a node
        // When a battle ends this way during step 3, the tutorial goes back to step 1 and repeats
        // its opening hint.
        if (tutorialStep == 3) {
            tutorialStep = 1;
        }

    }

    /**
     * @return the world's current unit
     */
    public final Node getCurrentUnit() {
        return world.currentUnit;
    }

    /**
     * @return the world's base
     */
    public final Base getBase() {
        return world.base;
    }

    /**
     * Checks whether the base is parked at the player's unit, with neither of them
     * moving.
     */
    public final boolean isBaseAtUnit() {
        if (world.player.isTravelling()) {
            return false;
        }

        // if the base is moving
        if (world.base.isMoving()) {
            return false;
        }

        // the base's current node is the player's unit
        if (getBase().getCurrentNode() == world.player.unit) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether a player can take an action with the specified unit: it must be
     * the player's unit and a neighbour of the base's current node.
     * 
     * @param node the unit to act with
     * @return true if the action is possible
     */
    public final boolean canActWith(Node node) {
        if (world.player.isTravelling()) {
            return false;
        }

        if (world.base.isMoving()) {
            return false;
        }

        if (node != world.player.unit) {
            return false;
        }

        // Only the four neighbour directions count as adjacent.
        for (int i = 0; i < 4; ++i) {
            Node neighbour = node.getNeighbor(i);

            if (neighbour != null && neighbour == getBase().getCurrentNode()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the player may move to the given node.
     *
     * @param node target node
     * @return 0 if allowed, otherwise the code of the refusal message
     */
    public final int validateMove(Node node) {
        // The order of checks fixes which refusal wins: travelling (166) first, then the unit limit
        // (167), then adjacency (165).
        if (world.player.isTravelling()) {
            return 166;
        }

        // A move from an idle unit to an idle node is allowed without the limit or adjacency
        // checks.
        if (world.player.unit.isIdle()) {
            if (node.isIdle()) {
                return 0;
            }
        }

        if (!node.built) {
            if (world.getBuildCount() >= EventSink.unitLimit) {
                // Reaching the limit is recorded globally as a side effect of this check.
                EventSink.limitReached = true;
                return 167;
            }
        }

        for (int i = 0; i < 4; ++i) {
            Node neighbour = node.getNeighbor(i);

            if (neighbour != null && neighbour == world.player.unit) {
                return 0;
            }
        }

        return 165;
    }

    public final boolean isCurrentUnitTurn() {
        if (getCurrentUnit() == world.player.unit) {
            if (!world.player.isTravelling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the base's current node equals the current unit and the base
     * is not moving.
     */
    public final boolean isBaseSelected() {
        if (getCurrentUnit() == getBase().getCurrentNode()) {
            if (!getBase().isMoving()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets a new hint code and sends it for display.
     *
     * @param code hint code identifier
     */
    private void setHintCode(int code) {
        hintCode = code;
        callbacks.send(56, code);
    }

    /**
     * Sends the current hint code again. Called when the user presses help.
     */
    private void sendHint() {
        callbacks.send(56, hintCode);
    }

    /**
     * Sends event 31, the pause menu, if the battle phase is active.
     */
    public final void pauseBattle() {
        if (phase == 2) {
            callbacks.send(31, 0);
        }
    }

    /**
     * Main game loop tick. Dispatches to world update or battle update based on the
     * active phase. In world mode: advances the Game simulation, runs tutorial
     * condition checks against current game state, dispatches pending events,
     * handles key presses, and enters battle when the player's unit requires it.
     * In battle mode: advances the BattleView, handles the battle result, and
     * defers to finishBattle when it ends negatively.
     *
     * @param elapsed time in milliseconds since last frame
     */
    public final void update(long elapsed) {
        int result;
        Node unit;
        Node node;
        Node current;

        switch (phase) {
        case 1: // world browsing
            elapsedTime += elapsed; // tally elapsed time
            world.advance(elapsed); // updating the world

            // At most one tutorial step advances per frame. Steps 1, 4, 7 and 18 advance
            // unconditionally; the others wait for a world condition.
            switch (tutorialStep) {
            case 1:
                setHintCode(304); // tutorial initialization
                tutorialStep = 2;
                break;

            case 2:
                if (world.player.isTravelling()) {
                    setHintCode(305);
                    tutorialStep = 3;
                }

                break;

            // Step 3 does not advance here. It resends hint 88 every frame while the player is not
            // travelling and leaves only when a battle ends.
            case 3:
                if (!world.player.isTravelling()) {
                    setHintCode(88);
                }

                break;

            case 4:
                setHintCode(306);
                tutorialStep = 5;
                break;

            case 5:
                if (world.base.isMoving()) {
                    setHintCode(307);
                    tutorialStep = 6;
                }

                break;

            case 6:
                if (!world.base.isMoving()) {
                    setHintCode(308);
                    tutorialStep = 7;
                }

                break;

            case 7:
                setHintCode(309);
                tutorialStep = 8;
                break;

            case 8:
                node = world.base.getCurrentNode();
                if (node != null) {
                    if (node.countLevels(0) > 0) {
                        setHintCode(310);
                        tutorialStep = 9;
                    }
                }

                break;

            case 9:
                node = world.base.getCurrentNode();
                if (node != null) {
                    if (node.countLevels(1) > 0) {
                        setHintCode(311);
                        tutorialStep = 10;
                    }
                }

                break;

            case 10:
                node = world.base.getCurrentNode();
                if (node != null) {
                    if (node.countLevels(2) > 0) {
                        setHintCode(312);
                        tutorialStep = 11;
                    }
                }

                break;

            case 11:
                if (world.getMaxLevel(0) > 0) {
                    setHintCode(313);
                    tutorialStep = 12;
                }

                break;

            case 12:
                node = world.base.getCurrentNode();
                if (node != null) {
                    if (node.maxLevel(0) > 0) {
                        setHintCode(314);
                        tutorialStep = 13;
                    }
                }

                break;

            case 13:
                if (world.player.countOf(2) > 0) {
                    setHintCode(315);
                    tutorialStep = 14;
                }

                break;

            case 14:
                if (world.player.getStat(2) > 0) {
                    setHintCode(316);
                    tutorialStep = 15;
                }

                break;

            case 15:
                if (world.getBuildCount() > 2) {
                    setHintCode(317);
                    tutorialStep = 16;
                }

                break;

            case 16:
                if (world.base.getCompleted(4) > 0) {
                    setHintCode(318);
                    tutorialStep = 17;
                }

                break;

            case 17:
                if (world.base.getLevel(4) > 0) {
                    setHintCode(319);
                    tutorialStep = 18;
                }

                break;

            case 18:
                setHintCode(320);
                // -1 marks the tutorial as complete, and the default branch treats it like 0.
                tutorialStep = -1;
                break;
            default:
                break;
            }

            // This handoff runs once: state 1 becomes 2, so event 68 is sent at most once per
            // pending state. Event 68 is sent only while tutorialStep is nonzero, which includes
            // the completed value -1.
            if (world.pendingState == 1) {
                if (tutorialStep != 0) {
                    callbacks.send(68, -1);
                }

                world.pendingState = 2;
            }

            unit = world.player.unit;
            if (unit != null && !world.player.isTravelling()) // enter battle for a free unit or one that needs action
            {
                // The battle check comes before prompts and keys, and returning skips the rest of
                // this frame.
                if (!unit.built || unit.exploding) {
                    enterBattle();
                    return;
                }
            }

            if (!getBase().isMoving())
            {
                if (getBase().getCurrentNode().exploding) {
                    getBase().getCurrentNode().resetProgress();
                }
            }

            // While a prompt is pending, it is resent every frame and all key handling is skipped.
            if (world.pendingPrompt >= 0) {
                callbacks.send(30, world.pendingPrompt);
                return;
            }

            if (world.getMaxLevel(5) > 0)
            {
                // The elapsed time is posted before event 46 so the receiver has it when that
                // event arrives.
                callbacks.postElapsed(elapsedTime);
                callbacks.send(46, 0);
                return;
            }

            current = world.currentUnit;
            // Key 5 is ignored while the current unit's starType is 231.
            if (current.starType != 231)
            {
                if (input.isPressed(5)) {
                    callbacks.send(20, 0);
                }
            }

            if (input.isPressed(2)) // help key
            {
                // With no active tutorial (0 or -1), help opens event 38 instead of repeating a
                // hint.
                if (tutorialStep <= 0) {
                    callbacks.send(38, 0);
                    return;
                }

                sendHint();
            }

            break;

        case 2: // battle
            // Battle time counts toward the total as well.
            elapsedTime += elapsed;
            result = battleView.tick(elapsed);

            // A positive result locks the player's unit in both branches. A negative result goes
            // through finishBattle(), which unlocks an occupied unit. Zero means the battle
            // continues.
            if (result > 0) {
                exitBattle();

                // Finishing a battle with a positive result during step 3 moves the tutorial on to
                // step 4.
                if (tutorialStep == 3) {
                    tutorialStep = 4;
                }

                unit = world.player.unit;
                if (unit.built) {
                    unit.setBuilt(true);
                    callbacks.send(29, 171);
                } else {
                    unit.setBuilt(true);
                    // This is the same unit limit that validateMove() applies to unoccupied nodes.
                    if (world.getBuildCount() >= EventSink.unitLimit) {
                        EventSink.limitReached = true;
                        callbacks.send(63, -1);
                    } else {
                        callbacks.send(29, 170);
                    }
                }

                return;
            }

            if (result < 0) {
                finishBattle();
                return;
            }

            if (input.isPressed(2))
            {
                callbacks.send(31, 0);
            }

            break;
        }

    }

    /**
     * Draws the current phase. World phase renders the Game scene and overlay (with
     * tutorial visibility flag). Battle phase renders the BattleView and its HUD
     * elements.
     *
     * @param context graphics context for this frame
     */
    public final void render(Graphics context) {
        switch (phase) {
        case 1:
            world.render(context);
            world.renderOverlay(context, tutorialStep > 0);
            break;

        case 2:
            // The view is null once a battle has ended while phase is still 2.
            if (battleView != null) {
                battleView.draw(context);
                battleView.drawHud(context);
            }

            break;
        }

    }

    /**
     * Interpolates linearly between start and end values. Returns end when the
     * duration is zero. Computes: (start * (dur - t) + end * t) / dur.
     *
     * @param start the start value
     * @param end the end value
     * @param dur the duration
     * @param t the position within the duration
     * @return the interpolated value
     */
    public static final int interpolate(int start, int end, int dur, int t) {
        // Returning here avoids a division by zero; a zero-length span counts as already finished.
        if (dur == 0) {
            return end;
        }

        // Integer division truncates, so results round toward zero. For example, start 0, end 255,
        // dur 4 and t 1 give 255 / 4 = 63. A t outside 0..dur extrapolates past the end values,
        // and large values can overflow int before the division.
        return (start * (dur - t) + end * t) / dur;
    }

    /**
     * Interpolates between two RGB color values using linear interpolation on each
     * channel independently. Extracts R, G, B from the 24-bit color values,
     * interpolates each channel, then reassembles.
     *
     * @param start the start color
     * @param end the end color
     * @param dur the duration
     * @param t the position within the duration
     * @return the interpolated color
     */
    public static final int interpolateColor(int start, int end, int dur, int t) {
        // The masks 0xFF0000, 0xFF00 and 0xFF keep only the three 8-bit channels, so any bits
        // above 24 are dropped. For example, 0xFF0000 to 0x0000FF with dur 2 and t 1 gives red 127
        // and blue 127, or 0x7F007F.
        int r0 = (start & 16711680) >> 16;
        int g0 = (start & 65280) >> 8;
        int b0 = start & 255;
        int r1 = (end & 16711680) >> 16;
        int g1 = (end & 65280) >> 8;
        int b1 = end & 255;
        int r = interpolate(r0, r1, dur, t);
        int g = interpolate(g0, g1, dur, t);
        int b = interpolate(b0, b1, dur, t);
        // Adding the shifted channels works like OR only while each channel stays in 0..255, which
        // holds when t is within 0..dur.
        return (r << 16) + (g << 8) + b;
    }

    /**
     * Returns a random integer in the inclusive range [low, high]. Uses the shared
     * static PRNG seeded from system time. Computes a random value modulo the
     * range size, then adds the low bound.
     *
     * @param low lower bound inclusive
     * @param high upper bound inclusive
     * @return random integer within range
     */
    public static final int randomInRange(int low, int high) {
        // The remainder takes the sign of nextInt(), so Math.abs folds it into 0..high-low. For
        // example, low 3 and high 7 give a range of 5, a remainder in -4..4, an absolute value in
        // 0..4, and a result in 3..7. high must not be below low; when low is high + 1 the divisor
        // is zero and an ArithmeticException is thrown.
        int n = Math.abs(rng.nextInt() % (high - low + 1));
        return n + low;
    }

    /**
     * @return the current world
     */
    public static final Game getWorld() {
        return world;
    }

    /**
     * @return the total elapsed game time
     */
    public static final long getElapsedTime() {
        return elapsedTime;
    }
}
