/*
 * Runs the game's single screen: while a menu Scene is open, update and render go to it, and
 * otherwise to the engine. Engine events arrive through send and become Scenes built with open,
 * item or line, and show. Each item and soft key carries a command code and argument, which
 * command dispatches. Settings (sound, boost count, unit limit) are written as one record of the
 * "cosmos" store. SMS purchases and recommendations show a waiting note, and smsDone handles the
 * result that update finds in smsResult.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The game's one screen: the engine, and the menu (Scene) open over it, if any. It answers the
 * engine's events with menus and runs the commands those menus carry. Settings are record 1 of
 * store cosmos; the engine's save is record 2.
 */
public final class EventSink extends Widget2 {
	/**
	 * unitLimit starts at this value and stays there until a full-version purchase raises it to
	 * FULL_LIMIT.
	 */
	private static final int TRIAL_LIMIT = 6;
	private static final int FULL_LIMIT = 1000;
	/**
	 * Each boost purchase adds this many to boostCount.
	 */
	private static final int BOOST_BUILDS = 10;
	/**
	 * Money or energy added to the world by one money or energy purchase.
	 */
	private static final int PURCHASE_AMOUNT = 5000;

	/**
	 * Command codes carried by menu items and soft keys and dispatched by command; the arg that
	 * travels with each one is described there.
	 */
	private static final int CLOSE = 0;
	private static final int MAIN_MENU = 1;
	private static final int CONTINUE = 2;
	private static final int NEW_GAME = 3;
	private static final int START = 4;
	private static final int HELP = 5;
	private static final int SOUND = 6;
	private static final int BUY = 7;
	private static final int PURCHASE = 8;
	private static final int FRIEND = 9;
	private static final int FRIEND_SEND = 10;
	private static final int FRIEND_EDIT = 11;
	private static final int EXIT = 12;
	private static final int RETREAT = 13;
	private static final int SAVE_MENU = 14;
	private static final int RESULT = 15;
	private static final int PROMPT = 16;
	private static final int GAME_MENU = 17;
	private static final int SEND_FLEET = 18;
	private static final int MOVE_BASE = 19;
	private static final int BUILDING = 20;
	private static final int BUILD = 21;
	private static final int UPGRADE = 22;
	private static final int DETAILS = 23;
	private static final int RESEARCH = 24;
	private static final int MODULES = 25;
	private static final int MODULE_BUILD = 26;
	private static final int MODULE_UPGRADE = 27;
	private static final int STAR = 28;

	/**
	 * Raised by SAVE_MENU so that render shows the saving notice; the next update saves, lowers it
	 * and shows the main menu.
	 */
	public static boolean saving;
	public static int boostCount;
	public static int unitLimit;
	public static boolean limitReached;
	public boolean soundOn;
	/** 1 sent, 2 failed: an SMS result waiting for the update thread. */
	public volatile int smsResult;

	private GameEngine engine;
	private Scene scene;
	/**
	 * The number field on the friend screen, read by FRIEND_SEND and handed to the edit form by
	 * FRIEND_EDIT.
	 */
	private MultiTapInput friendNumber;
	/**
	 * True after CONTINUE or START; reset saves the game only while this is set.
	 */
	private boolean playing;
	/**
	 * The last time passed to postElapsed, shown when the engine reports code 46.
	 */
	private long elapsed;
	/**
	 * Milliseconds the splash has been open; show sets it back to 0.
	 */
	private int splashMs;
	/**
	 * Offer kind 0..3 from PURCHASE, or -1 for a recommendation; smsDone uses it to choose both
	 * the grant and the message.
	 */
	private int purchase;
	/**
	 * The OK target of the message shown once an SMS result arrives, stored with backArg.
	 */
	private int backCommand;
	private int backArg;

	public EventSink(MainCanvas canvas) {
		super(canvas);
		this.engine = new GameEngine(this, canvas);
		this.soundOn = true;
		boostCount = 0;
		unitLimit = TRIAL_LIMIT;
		// The defaults set just above remain in effect when the store is new or cannot be read.
		loadSettings();
		Scene splash = new Splash();
		open(splash, StringTable.strings[0]);
		// Set after open, because open always switches a scene to MODE_ITEMS.
		splash.mode = Scene.MODE_TEXT;
		line(splash, StringTable.strings[1]);
		splash.setSoftKey(0, SmallStringTable.strings[0], MAIN_MENU, 0);
		show(splash);
	}

	private void loadSettings() {
		RecordStore rms = null;
		try {
			rms = RecordStore.openRecordStore("cosmos", true);
			// In a new store the first record added gets id 1, which is the id that saveSettings
			// and the else branch use.
			if (rms.getNumRecords() == 0) {
				byte[] data = settings();
				rms.addRecord(data, 0, data.length);
			} else {
				// Fields are read in the order settings() writes them.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rms.getRecord(1)));
				this.soundOn = in.readBoolean();
				boostCount = in.readInt();
				unitLimit = in.readInt();
			}
		} catch (Exception e) {
			Log.log("EventSink::loadSettings = " + e);
		} finally {
			GameEngine.close(rms);
		}
	}

	/**
	 * Overwrites record 1, which loadSettings creates on first run.
	 */
	private void saveSettings() {
		RecordStore rms = null;
		try {
			rms = RecordStore.openRecordStore("cosmos", true);
			byte[] data = settings();
			rms.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			Log.log("EventSink::saveSettings = " + e);
		} finally {
			GameEngine.close(rms);
		}
	}

	/**
	 * Nine bytes: a boolean followed by two ints; loadSettings must read them in this same order.
	 */
	private byte[] settings() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(this.soundOn);
		out.writeInt(boostCount);
		out.writeInt(unitLimit);
		return bytes.toByteArray();
	}

	public final void update(long timeStep) {
		// A pending save takes the whole frame, so neither the menu nor the engine advances during
		// it.
		if (saving) {
			this.engine.save();
			saving = false;
			showMainMenu();
			return;
		}
		if (this.smsResult != 0) {
			// The result is cleared before smsDone runs, so it is handled only once.
			boolean sent = this.smsResult == 1;
			this.smsResult = 0;
			smsDone(sent);
		}
		if (this.scene != null) {
			this.scene.update(timeStep);
			// The && means the counter grows only while the splash is open; at 40 ms steps, the
			// 51st update reaches 2040 and opens the main menu.
			if (this.scene instanceof Splash && (this.splashMs += (int) timeStep) > 2000)
				showMainMenu();
		} else
			this.engine.update(timeStep);
	}

	public final void render(Graphics g) {
		// An open menu replaces the engine's picture entirely instead of being drawn over it.
		if (this.scene != null)
			this.scene.paint(g);
		else
			this.engine.render(g);
		if (saving) {
			g.setColor(0xFFFFFF);
			drawText(g, defaultFont, StringTable.strings[3], 120, 160, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void onEnter() {
	}

	/** Hidden: a running battle with no menu over it pauses. */
	public final void onExit() {
		if (this.scene == null)
			this.engine.pauseBattle();
	}

	/** The MIDlet is paused: a running game is saved and the main menu shown. */
	public final void reset() {
		// Only a game in progress is saved; the main menu is shown in any case.
		if (this.playing)
			this.engine.save();
		saving = false;
		showMainMenu();
	}

	/** Plays an AudioConfig track while the sound is on. */
	public final void playMusic(int track, int loops) {
		if (this.soundOn)
			SoundFactory.music.play(track, loops);
	}

	public final void postElapsed(long time) {
		this.elapsed = time;
	}

	/** Answers an engine event with its screen. */
	public final void send(int code, int arg) {
		switch (code) {
		// Codes not listed here do nothing.
		case 20:
			showStar();
			break;
		case 29:
			// Here arg is an index into StringTable; RESULT on OK closes the message and calls
			// selectMode(1) on the engine.
			showMessage(StringTable.strings[arg], RESULT, 0, 0);
			break;
		case 30:
			showMessage(StringTable.strings[23] + StringTable.strings[arg], PROMPT, 0, 0);
			break;
		case 31:
			Scene pause = open(new Scene(), SmallStringTable.strings[30]);
			item(pause, SmallStringTable.strings[13], CLOSE, 0);
			item(pause, SmallStringTable.strings[14], RETREAT, 0);
			// The right soft key resumes the battle, the same as the first item.
			pause.setSoftKey(1, SmallStringTable.strings[13], CLOSE, 0);
			show(pause);
			break;
		case 38:
			Scene menu = open(new Scene(), SmallStringTable.strings[2]);
			item(menu, SmallStringTable.strings[13], CLOSE, 0);
			item(menu, SmallStringTable.strings[5], HELP, GAME_MENU);
			item(menu, SmallStringTable.strings[15], SAVE_MENU, 0);
			menu.setSoftKey(1, SmallStringTable.strings[1], CLOSE, 0);
			show(menu);
			break;
		case 46:
			// Cleared so that a later pause does not save a finished game.
			this.playing = false;
			showMessage(StringTable.strings[21] + formatTime(this.elapsed), MAIN_MENU, 0, 0);
			break;
		case 56:
			showMessage(StringTable.strings[arg], CLOSE, 0, 0);
			// Replaces the right soft key that showMessage set, so it opens the game menu instead
			// of closing.
			this.scene.setSoftKey(1, SmallStringTable.strings[2], GAME_MENU, 0);
			break;
		case 63:
			// The 1 bit adds the full-version offer to the message.
			showMessage(StringTable.strings[24], RESULT, 0, 1);
			break;
		case 68:
			showMessage(StringTable.strings[22], CLOSE, 0, 0);
			break;
		}
	}

	/** Runs a command that a menu item or soft key carries. */
	public final void command(int command, int arg) {
		// With no world loaded, node is null; the commands that use world or node expect a game to
		// be loaded.
		Game world = GameEngine.getWorld();
		Node node = world != null ? world.currentUnit : null;
		String error = null;
		switch (command) {
		case CLOSE:
			this.scene = null;
			break;
		case MAIN_MENU:
			showMainMenu();
			break;
		case CONTINUE:
			this.engine.selectMode(1);
			this.playing = true;
			this.scene = null;
			break;
		case NEW_GAME:
			Scene question = open(new Scene(), SmallStringTable.strings[31]);
			// The first answer passes arg 1, which START turns into setTutorialActive(true).
			item(question, SmallStringTable.strings[11], START, 1);
			item(question, SmallStringTable.strings[12], START, 0);
			question.setSoftKey(1, SmallStringTable.strings[1], MAIN_MENU, 0);
			show(question);
			break;
		case START:
			GameEngine.setTutorialActive(arg == 1);
			this.engine.selectMode(2);
			this.playing = true;
			this.scene = null;
			break;
		case HELP:
			Scene help = open(new Scene(), null);
			help.mode = Scene.MODE_TEXT;
			line(help, StringTable.strings[2]);
			// Both soft keys return to the menu that opened help: MAIN_MENU from the main menu,
			// GAME_MENU from the game menu.
			help.setSoftKey(0, SmallStringTable.strings[0], arg, 0);
			help.setSoftKey(1, SmallStringTable.strings[1], arg, 0);
			show(help);
			break;
		case SOUND:
			this.soundOn = !this.soundOn;
			saveSettings();
			// Stops what is playing; showMainMenu starts track 0 again only if the sound is now
			// on.
			SoundFactory.music.stop();
			showMainMenu();
			break;
		case BUY:
			showMessage(SmallStringTable.strings[8], MAIN_MENU, 0, 3);
			break;
		case PURCHASE:
			this.purchase = arg;
			// arg is the offer bit's position from showMessage: kind 2, money, sends
			// StringTable.strings[7] to the number in strings[4].
			sendSms(StringTable.strings[5 + arg], StringTable.strings[4]);
			break;
		case FRIEND:
			Scene friend = open(new Scene(), SmallStringTable.strings[9]);
			line(friend, StringTable.strings[17]);
			this.friendNumber = new MultiTapInput("", defaultFont, 0x7F7F7F, 15);
			friend.add(this.friendNumber, FRIEND_SEND, 0);
			item(friend, SmallStringTable.strings[23], FRIEND_SEND, 0);
			item(friend, SmallStringTable.strings[1], MAIN_MENU, 0);
			friend.setSoftKey(0, SmallStringTable.strings[23], -1, 0);
			friend.setSoftKey(1, SmallStringTable.strings[29], FRIEND_EDIT, 0);
			show(friend);
			break;
		case FRIEND_SEND:
			sendRecommendation(this.friendNumber.text);
			break;
		case FRIEND_EDIT:
			// The form reports back to an Assets instance, whose onSubmit calls sendRecommendation
			// with the typed number and then shows the canvas again.
			Display.getDisplay(display.midlet).setCurrent(new InputForm(new Assets(this), SmallStringTable.strings[9],
					StringTable.strings[17], this.friendNumber.text, 15, TextField.PHONENUMBER,
					SmallStringTable.strings[23], SmallStringTable.strings[1], true));
			break;
		case EXIT:
			// Saves whether or not a game is in progress before the canvas exits.
			this.engine.save();
			saving = false;
			display.exit();
			break;
		case RETREAT:
			this.scene = null;
			this.engine.finishBattle();
			break;
		case SAVE_MENU:
			// The save itself happens in the next update.
			saving = true;
			break;
		case RESULT:
			this.scene = null;
			this.engine.selectMode(1);
			break;
		case PROMPT:
			// Clears the world's pending prompt and star so the same prompt is not raised again.
			world.pendingPrompt = -1;
			world.pendingStar = -1;
			this.scene = null;
			break;
		case GAME_MENU:
			send(38, 0);
			break;
		case STAR:
			showStar();
			break;
		case SEND_FLEET:
			int code = this.engine.validateMove(node);
			// 0 allows the move; any other code is a StringTable index for the refusal, which
			// returns to the star menu and adds the full-version offer when the code is 167.
			if (code == 0) {
				world.player.place(node, Stats.TRAVEL_MS);
				this.scene = null;
			} else
				showMessage(StringTable.strings[code], STAR, 0, code == 167 ? 1 : 0);
			break;
		case MOVE_BASE:
			this.engine.getBase().setTargetNode(node);
			this.scene = null;
			break;
		case BUILDING:
			showBuilding(arg);
			break;
		case BUILD:
			error = node.getSlotStatus(arg);
			if (error == null)
				node.upgrade(arg);
			break;
		case UPGRADE:
			// arg holds type * 8 + slot: arg 19 means type 2, slot 3, checked for its current
			// level plus one.
			error = node.describeUpgradeProblem(arg / 8, node.getLevel(arg / 8, arg % 8) + 1);
			if (error == null)
				node.applyUpgrade(arg / 8, arg % 8);
			// Reduced to the type so that the menu shown again afterwards is that building's menu.
			arg /= 8;
			break;
		case DETAILS:
			showDetails(arg);
			break;
		case RESEARCH:
			error = world.getResearchError(arg);
			if (error == null)
				world.startResearch(arg);
			break;
		case MODULES:
			showModules();
			break;
		case MODULE_BUILD:
			error = world.base.getBuildError(arg);
			if (error == null)
				world.base.startBuilding(arg);
			break;
		case MODULE_UPGRADE:
			error = world.base.getUpgradeError(arg);
			if (error == null)
				world.base.upgrade(arg);
			break;
		}
		// A building or module command shows its menu again, or its refusal.
		if (command >= BUILD && command <= MODULE_UPGRADE && command != DETAILS && command != MODULES) {
			int back = command >= MODULE_BUILD ? MODULES : BUILDING;
			if (error != null)
				showMessage(error, back, arg, (Assets.showShortage ? 4 : 0) | (Assets.resourceWarning ? 8 : 0));
			else
				command(back, arg);
		}
	}

	private void showMainMenu() {
		this.playing = false;
		// Track 0, looped, when the sound is on.
		playMusic(0, -1);
		Scene menu = open(new Scene(), StringTable.strings[0]);
		item(menu, SmallStringTable.strings[3], CONTINUE, 0);
		item(menu, SmallStringTable.strings[4], NEW_GAME, 0);
		item(menu, SmallStringTable.strings[5], HELP, MAIN_MENU);
		// The label shows the current sound state, and choosing it toggles that state.
		item(menu, SmallStringTable.strings[this.soundOn ? 6 : 7], SOUND, 0);
		item(menu, SmallStringTable.strings[8], BUY, 0);
		item(menu, SmallStringTable.strings[9], FRIEND, 0);
		item(menu, SmallStringTable.strings[10], EXIT, 0);
		show(menu);
	}

	/** The star menu on the current star. */
	private void showStar() {
		Game world = GameEngine.getWorld();
		Node node = world.currentUnit;
		Scene star = open(new Scene(), node.getName());
		// Header line with the star's primary and secondary stock.
		line(star, StringTable.strings[176] + ": " + node.getPrimaryStock() + "  " + StringTable.strings[178] + ": " + node.getSecondaryStock());
		// On the player's own star a note replaces the send-fleet item.
		if (node == world.player.unit)
			line(star, StringTable.strings[26]);
		else
			item(star, SmallStringTable.strings[16], SEND_FLEET, 0);
		if (this.engine.canActWith(node))
			item(star, SmallStringTable.strings[17], MOVE_BASE, 0);
		if (this.engine.isBaseSelected()) {
			// One item per building type 0..5, each labelled with countLevels for that type.
			for (int type = 0; type <= 5; type++)
				item(star, Node.getBuildingLabel(type) + " (" + node.countLevels(type) + ")", BUILDING, type);
			item(star, SmallStringTable.strings[22], MODULES, 0);
		}
		item(star, SmallStringTable.strings[1], CLOSE, 0);
		star.setSoftKey(1, SmallStringTable.strings[1], CLOSE, 0);
		show(star);
	}

	/** One building type on the current star: new, next levels, details and research. */
	private void showBuilding(int type) {
		Game world = GameEngine.getWorld();
		Node node = world.currentUnit;
		Scene building = open(new Scene(), Node.getBuildingLabel(type));
		// Type 5 gets no new-building item; it can only be upgraded and researched.
		if (type < 5)
			item(building, SmallStringTable.strings[18], BUILD, type);
		// One upgrade item per existing building; the label numbers slots from 1 and shows the
		// level it would reach.
		for (int slot = 0; slot < node.countLevels(type); slot++)
			item(building, Node.getBuildingLabel(type) + " " + (slot + 1) + ": " + SmallStringTable.strings[19] + " "
					+ (node.getLevel(type, slot) + 1), UPGRADE, type * 8 + slot);
		item(building, SmallStringTable.strings[21], DETAILS, type);
		// Research already under way on this type appears as a progress line that cannot be
		// selected, otherwise as a RESEARCH item.
		if (world.getResearchType() == type)
			line(building, SmallStringTable.strings[20] + " " + (world.getMaxLevel(type) + 1) + ": " + world.getResearchPercent() + "%");
		else
			item(building, SmallStringTable.strings[20] + " " + (world.getMaxLevel(type) + 1), RESEARCH, type);
		building.setSoftKey(1, SmallStringTable.strings[1], STAR, 0);
		show(building);
	}

	/** A table of a building type's values, one for each level. */
	private void showDetails(int type) {
		Scene details = open(new Scene(), Node.getBuildingLabel(type));
		details.mode = Scene.MODE_TEXT;
		// One table per level from 0 through the type's maximum, each with a header row and a
		// header column around 4 by 5 values.
		for (int level = 0; level <= Node.getMaxLevel(type); level++) {
			line(details, StringTable.strings[28] + " " + level);
			Component[][] cells = new Component[5][6];
			cells[0][0] = new Spacer(0, 0);
			for (int column = 0; column < 5; column++)
				cells[0][column + 1] = new TextSprite(Node.getStatLabel(column), defaultFont, 0xFFFF80, false);
			for (int row = 0; row < 4; row++) {
				cells[row + 1][0] = new TextSprite(Node.getCategoryName(row), defaultFont, 0xFFFF80, false);
				for (int column = 0; column < 5; column++) {
					// Six digits and more are shown in thousands, so that two fit side by side.
					int value = Node.getBuildValue(type, level, row, column);
					// 99999 is shown in full, whereas 250000 becomes "250" followed by
					// strings[29].
					cells[row + 1][column + 1] = new TextSprite(value < 100000 ? "" + value : value / 1000 + StringTable.strings[29], defaultFont, 0xC0C0C0, false);
				}
			}
			details.add(new GridPanel(cells, 2, 0, 216, false));
		}
		details.setSoftKey(0, SmallStringTable.strings[0], BUILDING, type);
		details.setSoftKey(1, SmallStringTable.strings[1], BUILDING, type);
		show(details);
	}

	/** The base's modules: each with its build and upgrade row. */
	private void showModules() {
		Base base = GameEngine.getWorld().base;
		Scene modules = open(new Scene(), SmallStringTable.strings[22]);
		// The base's status and its progress percent on the first line.
		line(modules, base.getStatusText() + " " + base.getProgressPercent() + "%");
		for (int i = 0; i < 6; i++) {
			line(modules, StringTable.strings[Base.nameIds[i]] + " " + base.getLevel(i) + "/" + base.getCompleted(i));
			line(modules, StringTable.strings[Base.descriptionIds[i]]);
			int ticks = base.getTicksRequired(i);
			// The ticks required are shown as "-" when getTicksRequired returns a negative value.
			iconItem(modules, SmallStringTable.strings[18] + " " + (base.getCompleted(i) + 1) + " (" + (ticks < 0 ? "-" : "" + ticks) + "s)", i, MODULE_BUILD);
			iconItem(modules, SmallStringTable.strings[19] + " " + (base.getLevel(i) + 1), i, MODULE_UPGRADE);
		}
		modules.setSoftKey(1, SmallStringTable.strings[1], STAR, 0);
		show(modules);
	}

	/**
	 * A message with an OK that runs command, and the purchase offers of the bits in offers: 1 the
	 * full version, 2 a boost, 4 money, 8 energy. The flags that ask for offers are cleared.
	 */
	private void showMessage(String text, int command, int arg, int offers) {
		// Example: offers 12 adds the money and energy offers, as PURCHASE items with args 2 and
		// 3.
		Scene message = open(new Scene(), null);
		line(message, text);
		item(message, SmallStringTable.strings[0], command, arg);
		for (int kind = 0; kind < 4; kind++)
			if ((offers & (1 << kind)) != 0)
				item(message, StringTable.strings[13 + kind], PURCHASE, kind);
		// Cleared here, so each shortage produces its offer only once.
		Assets.showShortage = false;
		Assets.resourceWarning = false;
		message.setSoftKey(1, SmallStringTable.strings[1], command, arg);
		// Kept so that the message after an SMS purchase made from here returns to the same place.
		this.backCommand = command;
		this.backArg = arg;
		show(message);
	}

	/** Sends the recommendation to number, if one is given; the answer comes back through smsDone. */
	public final void sendRecommendation(String number) {
		if (number.length() == 0) {
			// With no number, the message's OK goes back to the friend screen.
			showMessage(StringTable.strings[18], FRIEND, 0, 0);
			return;
		}
		// -1 makes smsDone grant nothing and use the recommendation texts; its message then leads
		// to the main menu.
		this.purchase = -1;
		this.backCommand = MAIN_MENU;
		this.backArg = 0;
		sendSms(StringTable.strings[9], number);
	}

	private void sendSms(String text, String number) {
		Scene note = open(new Scene(), StringTable.strings[27]);
		note.mode = Scene.MODE_TEXT;
		// The left soft key is blanked on the waiting note.
		note.setSoftKey(0, "", -1, -1);
		show(note);
		// The answer is later picked up from smsResult by update, which then calls smsDone.
		SmsSender.sendSms(note, text, number);
	}

	/** Only a sent SMS grants its purchase. */
	private void smsDone(boolean sent) {
		if (!sent) {
			// A failed send shows strings[20] for a recommendation and strings[11] for a purchase,
			// and grants nothing.
			showMessage(StringTable.strings[this.purchase < 0 ? 20 : 11], this.backCommand, this.backArg, 0);
			return;
		}
		switch (this.purchase) {
		case 0:
			// The full version raises the limit and clears the limit-reached flag.
			unitLimit = FULL_LIMIT;
			limitReached = false;
			break;
		case 1:
			boostCount += BOOST_BUILDS;
			break;
		case 2:
			GameEngine.getWorld().adjustMoney(PURCHASE_AMOUNT);
			break;
		case 3:
			GameEngine.getWorld().adjustEnergy(PURCHASE_AMOUNT);
			break;
		}
		// Written after every successful send, so a new unit limit or boost count survives a
		// restart.
		saveSettings();
		showMessage(StringTable.strings[this.purchase < 0 ? 19 : 12], this.backCommand, this.backArg, 0);
	}

	private Scene open(Scene scene, String title) {
		// Every scene gets this sink, a fresh layout, item mode and an OK left soft key that runs
		// no command; any title becomes its first line.
		scene.sink = this;
		scene.layout();
		scene.mode = Scene.MODE_ITEMS;
		scene.setSoftKey(0, SmallStringTable.strings[0], -1, 0);
		if (title != null)
			line(scene, title);
		return scene;
	}

	private void show(Scene scene) {
		// Called after all content has been added, so the scene is recalculated with its final set
		// of items.
		scene.recalculate();
		this.scene = scene;
		this.splashMs = 0;
	}

	private void item(Scene scene, String text, int command, int arg) {
		scene.add(new TextSprite(text, defaultFont, 0x7F7F7F), command, arg);
	}

	private void iconItem(Scene scene, String text, int index, int command) {
		// Widened by the sprite's width plus a 4 px gap, and at least 2 px taller than the sprite.
		IconLabel label = new IconLabel(text, Assets.sprites[index], defaultFont, 0x7F7F7F);
		label.width += Assets.sprites[index].width + 4;
		label.height = Math.max(label.height, Assets.sprites[index].height + 2);
		scene.add(label, command, index);
	}

	/** Adds text as lines that fit the screen, breaking at spaces and at \n. */
	private void line(Scene scene, String text) {
		// defaultFont must be an lcdui Font here, or the cast fails.
		Font font = (Font) defaultFont;
		Vector lines = new Vector();
		int start = 0;
		// Each part ends at a \n or at the end of the text. The loop stops once start passes the
		// length, so empty text yields one empty line and a trailing \n yields an empty last line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String part = text.substring(start, end);
			while (font.stringWidth(part) > 228) {
				int cut = part.lastIndexOf(' ');
				// Moves back one space at a time until the prefix fits within 228 px.
				while (cut > 0 && font.stringWidth(part.substring(0, cut)) > 228)
					cut = part.lastIndexOf(' ', cut - 1);
				// With no space that gives a fitting prefix, as with one long word, the rest stays
				// on a single overlong line.
				if (cut <= 0)
					break;
				lines.addElement(part.substring(0, cut));
				part = part.substring(cut + 1);
			}
			lines.addElement(part);
			start = end + 1;
		}
		for (int i = 0; i < lines.size(); i++)
			scene.add(new TextSprite((String) lines.elementAt(i), defaultFont, 0xFFFF80, false));
	}
}
