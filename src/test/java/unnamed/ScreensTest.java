/*
 * Exercises the game's menu screens through the shared test canvas: new games with and without the
 * tutorial, tutorial steps, soft keys, saving and continuing, building and upgrading, research up
 * to the win, base modules, the sound setting and pausing. Each test drives input with press, fire
 * and choose, advances game time with run, and then checks the open scene's text, the world's
 * fields or the "cosmos" record store. Every choice depends on the menu left open by the step
 * before it, so the order of steps matters. Several tests create a new MainCanvas over the same
 * MIDlet to start the screens again against the stored data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScreensTest extends GameTestCase {
	private static final String[] words = SmallStringTable.strings;

	/** The open menu's text with its wrapped lines joined again. */
	private String flat() throws Exception {
		return texts().replace('\n', ' ');
	}

	private void starMenu() throws Exception {
		fire();
		// Firing on the current star opens its menu, whose text begins with the star's name. The
		// check stops later choose calls from landing on the wrong menu.
		assertTrue(texts().startsWith(world().currentUnit.getName()));
	}

	@Test
	public void newGameWithAndWithoutTutorial() throws Exception {
		newGame(false);
		assertNull(scene());
		// Without the tutorial, no scene is open, one node is built and money starts at 1000.
		assertEquals(1, world().getBuildCount());
		assertEquals(1000, world().money);
		canvas = new MainCanvas(midlet);
		newGame(true);
		assertTrue(flat().startsWith(text(304)));
	}

	@Test
	public void tutorialHintsAndHelp() throws Exception {
		newGame(true);
		choose(words[0]);
		assertNull(scene());
		// The right soft key repeats the hint while the tutorial runs; the hint's own leads on.
		press(-7);
		assertTrue(flat().startsWith(text(304)));
		press(-7);
		choose(words[5]);
		assertTrue(flat().startsWith(text(2).replace('\n', ' ')));
		press(-7);
		choose(words[13]);
		assertNull(scene());
		// Sending the fleet moves the tutorial on.
		Node home = world().currentUnit;
		press(-1 - freeNeighbour());
		starMenu();
		choose(words[16]);
		assertTrue(flat().startsWith(text(305)));
		choose(words[0]);
		// Runs 40 ms frames for up to 4000 ms, until the static battleView is set.
		for (int t = 0; t < 4000 && get(GameEngine.class, null, "battleView") == null; t += 40)
			run(40);
		choose(words[0]);
		// A retreat starts the tutorial again, and it waits for the next send.
		press(-7);
		choose(words[14]);
		choose(words[0]);
		assertTrue(flat().startsWith(text(304)));
		choose(words[0]);
		run(4000);
		// After 4000 ms no scene is open and the fleet is still at home: the tutorial waits for
		// the next send.
		assertNull(scene());
		assertSame(home, world().player.unit);
	}

	@Test
	public void sceneSoftKeysAndSelectedItemsCarryTheirCommands() throws Exception {
		newGame(false);
		press(-7);
		assertTrue(texts().startsWith(words[2]));
		// The right soft key closes the game menu.
		press(-7);
		assertNull(scene());
		// Key 5 fires the selected item: the second one, help.
		press(-7);
		press(-2);
		press(53);
		assertTrue(flat().startsWith(text(2).replace('\n', ' ')));
	}

	@Test
	public void saveAndMainMenuThenExit() throws Exception {
		newGame(false);
		press(-7);
		choose(words[15]);
		RecordStore rms = RecordStore.openRecordStore("cosmos", false);
		// Saving adds a second record next to the settings record.
		assertEquals(2, rms.getNumRecords());
		rms.closeRecordStore();
		assertTrue(texts().indexOf(words[10]) > 0);
		assertFalse((Boolean) get(EventSink.class, sink(), "playing"));
		// Exit saves the world as it stands, and the next start continues it.
		world().money = 1234;
		choose(words[10]);
		set(GameEngine.class, null, "world", null);
		canvas = new MainCanvas(midlet);
		run(2100);
		// words[3] continues the saved game, so the money set before exit must come back.
		choose(words[3]);
		assertEquals(1234, world().money);
		// The MIDlet is destroyed: the next test starts the host again.
		midlet = null;
	}

	@Test
	public void buildAndUpgradeWithRefusalsAndTheDetailsTable() throws Exception {
		newGame(false);
		Node home = world().currentUnit;
		starMenu();
		choose(Node.getBuildingLabel(0));
		choose(words[18]);
		// One level of building type 0 is built, and the base's primaryStock stands at 50.
		assertEquals(1, home.countLevels(0));
		assertEquals(50, world().base.primaryStock);
		choose(Node.getBuildingLabel(0) + " 1: " + words[19]);
		// Upgrading the first level is refused with text(228) and only words[0] to close.
		assertEquals(text(228) + " " + words[0] + " ", flat());
		choose(words[0]);
		choose(words[21]);
		int tables = 0;
		for (int i = 0; i < scene().items.size(); i++)
			if (scene().items.elementAt(i) instanceof GridPanel)
				tables++;
		// The details screen holds one GridPanel per level, from 0 to the maximum level.
		assertEquals(Node.getMaxLevel(0) + 1, tables);
		// Every cell of every building type's table fits its column.
		for (int type = 0; type <= 5; type++) {
			// Command 23 reopens the details for each building type in turn.
			sink().command(23, type);
			for (int i = 0; i < scene().items.size(); i++)
				if (scene().items.elementAt(i) instanceof GridPanel) {
					Component[][] cells = (Component[][]) get(GridPanel.class, scene().items.elementAt(i), "cells");
					int[] widths = (int[]) get(GridPanel.class, scene().items.elementAt(i), "columnWidths");
					for (int row = 0; row < cells.length; row++)
						for (int column = 0; column < cells[row].length; column++)
							assertTrue(type + " " + row + " " + column, cells[row][column].width <= widths[column]);
				}
		}
		sink().command(23, 0);
		press(-7);
		press(-7);
		choose(Node.getBuildingLabel(3));
		choose(words[18]);
		// A shield needs more of everything; short of energy, the refusal offers energy.
		assertTrue(flat().startsWith(text(226) + " " + text(176) + ": 1000, " + text(178) + ": 1000, " + text(185) + ": 2000, " + text(179)
				+ ": 4, " + text(177) + " " + text(176) + ": 4, " + text(177) + " " + text(178) + ": 4 "));
		assertTrue(texts().indexOf(text(16)) > 0);
		assertEquals(0, home.countLevels(3));
	}

	@Test
	public void researchAndTheWin() throws Exception {
		newGame(false);
		Game w = world();
		w.currentUnit.upgrade(0);
		w.currentUnit.upgrade(0);
		// These upgrades give an income of 1, the condition for research.
		w.currentUnit.upgrade(2);
		starMenu();
		choose(Node.getBuildingLabel(0));
		choose(words[20] + " 1");
		assertEquals(0, w.getResearchType());
		assertTrue(texts().indexOf(words[20] + " 1: 0%") > 0);
		press(-7);
		press(-7);
		// 20000 ms of frames finishes research type 0, which raises its maximum level to 1.
		run(20000);
		assertEquals(1, w.getMaxLevel(0));
		// The star gate's research is the last: when it ends the game is won.
		set(Game.class, w, "researchType", new Integer(5));
		set(Game.class, w, "researchWork", new Integer(Node.getBuildValue(5, 1, 3, 4) - 1));
		run(1000);
		// The win text is text(21) followed by the formatted elapsed time.
		assertTrue(flat().startsWith(text(21) + Widget2.formatTime(GameEngine.getElapsedTime())));
		choose(words[0]);
		assertTrue(texts().indexOf(words[4]) > 0);
	}

	@Test
	public void baseModules() throws Exception {
		newGame(false);
		Game w = world();
		starMenu();
		choose(words[22]);
		choose(words[18] + " 1");
		// Before any upgrade, the module build is refused with text(283).
		assertEquals(text(283) + " " + words[0] + " ", flat());
		choose(words[0]);
		w.currentUnit.upgrade(0);
		w.currentUnit.upgrade(2);
		press(-7);
		choose(words[22]);
		// The label carries the build time, and starting the build takes money from 1000 to 800.
		choose(words[18] + " 1 (50s)");
		assertTrue(w.base.isBuilding());
		assertEquals(800, w.money);
		assertTrue(texts().startsWith(words[22] + "\n" + w.base.getStatusText() + " 2%"));
		assertEquals(0, scene().scrollOffsets[0]);
		press(-7);
		press(-7);
		// 50000 ms covers the 50 s shown on the label.
		run(50000);
		assertEquals(1, w.base.getCompleted(0));
		starMenu();
		choose(words[22]);
		choose(words[19] + " 1");
		assertEquals(1, w.base.getLevel(0));
		// The upgrade takes another 200, and a second upgrade is refused with text(160).
		assertEquals(600, w.money);
		choose(words[19] + " 2");
		assertEquals(text(160) + " " + words[0] + " ", flat());
	}

	@Test
	public void soundOnAndOff() throws Exception {
		run(2100);
		choose(words[6]);
		assertTrue(texts().indexOf(words[7]) > 0);
		RecordStore rms = RecordStore.openRecordStore("cosmos", false);
		// Turning sound off writes false as the first value of record 1.
		assertFalse(new DataInputStream(new ByteArrayInputStream(rms.getRecord(1))).readBoolean());
		rms.closeRecordStore();
		// A new canvas reads that setting back, so sound starts off.
		canvas = new MainCanvas(midlet);
		assertFalse(sink().soundOn);
		run(2100);
		choose(words[7]);
		assertTrue(sink().soundOn);
	}

	@Test
	public void hidingTheScreenPausesABattle() throws Exception {
		newGame(false);
		canvas.hideNotify();
		canvas.showNotify();
		assertNull(scene());
		Node star = world().currentUnit.getNeighbor(0) != null ? world().currentUnit.getNeighbor(0) : world().currentUnit.getNeighbor(1);
		// Placing the fleet with no travel time on a star with starType 232 starts a battle within
		// one 40 ms frame.
		star.starType = 232;
		world().player.place(star, 0);
		run(40);
		assertNotNull(get(GameEngine.class, null, "battleView"));
		canvas.hideNotify();
		// Hiding the screen during the battle opens words[30] with words[13] and words[14], and
		// showing it again keeps that menu.
		assertEquals(words[30] + "\n" + words[13] + "\n" + words[14] + "\n", texts());
		canvas.showNotify();
		assertEquals(words[30] + "\n" + words[13] + "\n" + words[14] + "\n", texts());
		// Once the battle is over, its result stays.
		choose(words[14]);
		canvas.hideNotify();
		canvas.showNotify();
		// After words[14] ends the battle, a hide and show leaves its result text(169) on screen.
		assertTrue(texts().startsWith(text(169)));
	}
}
