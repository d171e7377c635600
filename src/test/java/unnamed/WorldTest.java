package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class WorldTest extends GameTestCase {
	private GameEngine engine() throws Exception {
		return (GameEngine) get(EventSink.class, sink(), "engine");
	}

	private static byte[] bytes(Game world) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		world.writeTo(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void browseTheMapWhileTheWorldRuns() throws Exception {
		newGame(false);
		Game w = world();
		Node home = w.currentUnit;
		int d = freeNeighbour();
		press(-1 - d);
		Node star = home.getNeighbor(d);
		assertSame(star, w.currentUnit);
		assertTrue(star.posX - Game.viewX > 0 && star.posX - Game.viewX < 240 && star.posY - Game.viewY < 320);
		// A captured star away from the base and the fleet is attacked, shows its timer, and is lost.
		star.setBuilt(true);
		int before = home.getSecondaryStock();
		for (int t = 0; t < 200 && !star.exploding; t++)
			run(1000);
		assertTrue(star.exploding);
		run(1000);
		assertEquals(2, w.pendingState);
		for (int t = 0; t < 130 && scene() == null; t++)
			run(1000);
		assertFalse(star.built);
		assertEquals(text(23) + star.getName() + "\n" + SmallStringTable.strings[0] + "\n", texts());
		choose(SmallStringTable.strings[0]);
		assertNull(scene());
		assertEquals(-1, w.pendingPrompt);
		assertEquals(-1, w.pendingStar);
		// The base's collectors filled its holds meanwhile.
		assertTrue(home.getSecondaryStock() > before);
	}

	@Test
	public void sendTheFleetAndItsRefusals() throws Exception {
		newGame(false);
		Game w = world();
		Node home = w.currentUnit;
		int d = freeNeighbour();
		press(-1 - d);
		fire();
		choose(SmallStringTable.strings[16]);
		assertSame(home.getNeighbor(d), w.player.unit);
		assertTrue(w.player.isTravelling());
		// While it travels, no other move.
		press(-1 - (d ^ 1));
		fire();
		choose(SmallStringTable.strings[16]);
		assertTrue(texts().startsWith(text(166)));
		choose(SmallStringTable.strings[0]);
		assertTrue(texts().startsWith(home.getName()));
	}

	@Test
	public void fleetMoveRules() throws Exception {
		newGame(false);
		Game w = world();
		GameEngine engine = engine();
		Node home = w.currentUnit;
		int d = freeNeighbour();
		Node near = home.getNeighbor(d);
		Node far = near.getNeighbor(d) != null ? near.getNeighbor(d) : near.getNeighbor(d ^ 1 ^ 2);
		assertEquals(0, engine.validateMove(near));
		assertEquals(165, engine.validateMove(far));
		// Idle to idle needs neither adjacency nor a free unit.
		far.setBuilt(true);
		assertEquals(0, engine.validateMove(far));
		far.setBuilt(false);
		EventSink.unitLimit = w.getBuildCount();
		assertEquals(167, engine.validateMove(near));
		assertTrue(EventSink.limitReached);
		w.player.place(near, Stats.TRAVEL_MS);
		assertEquals(166, engine.validateMove(far));
	}

	@Test
	public void moveTheBase() throws Exception {
		newGame(false);
		Game w = world();
		int d = freeNeighbour();
		Node star = w.currentUnit.getNeighbor(d);
		star.setBuilt(true);
		w.player.place(star, 0);
		press(-1 - d);
		fire();
		choose(SmallStringTable.strings[17]);
		assertTrue(w.base.isMoving());
		assertNull(w.base.getCurrentNode());
		run(60000);
		assertSame(star, w.base.getCurrentNode());
	}

	@Test
	public void continueASaveAfterARestart() throws Exception {
		newGame(false);
		Game w = world();
		w.currentUnit.upgrade(0);
		w.base.startBuilding(2);
		w.player.place(w.currentUnit.getNeighbor(freeNeighbour()), Stats.TRAVEL_MS);
		run(1000);
		press(-7);
		byte[] saved = bytes(w);
		choose(SmallStringTable.strings[15]);
		assertTrue(texts().indexOf(SmallStringTable.strings[3]) >= 0);
		// A new process: no world in memory, a new screen over the same store.
		set(GameEngine.class, null, "world", null);
		canvas = new MainCanvas(midlet);
		run(2100);
		// Continue is the main menu's first item: fire, and compare before the world runs on.
		canvas.keyPressed(-5);
		canvas.update(40);
		canvas.keyReleased(-5);
		canvas.update(40);
		assertNotSame(w, world());
		assertArrayEquals(saved, bytes(world()));
		assertEquals(w.base.getStatusText(), world().base.getStatusText());
	}

	@Test
	public void researchCostsAndTheOneAtATimeLock() throws Exception {
		newGame(false);
		Game w = world();
		Node home = w.currentUnit;
		assertEquals(text(283), w.getResearchError(0));
		home.upgrade(0);
		home.upgrade(0);
		home.upgrade(2);
		assertEquals(1, w.getIncome());
		w.energy = 99;
		assertEquals(text(226) + " " + text(185) + ": 100", w.getResearchError(0));
		assertTrue(Assets.resourceWarning);
		w.energy = 150;
		assertNull(w.getResearchError(0));
		w.startResearch(0);
		assertEquals(50, w.energy);
		assertEquals(text(276), w.getResearchError(1));
		assertEquals(text(276), w.base.getBuildError(0));
		run(19000);
		assertEquals(0, w.getMaxLevel(0));
		run(1000);
		assertEquals(1, w.getMaxLevel(0));
		assertFalse(w.isResearching());
		// Never while the base builds.
		w.base.startBuilding(0);
		assertEquals(text(276), w.getResearchError(1));
	}

	@Test
	public void baseCapsBuildTicksAndYieldToTheParkedBase() throws Exception {
		newGame(false);
		Game w = world();
		Node home = w.currentUnit;
		Base base = w.base;
		home.upgrade(0);
		home.primaryStock = 0;
		// The hold is full: the rest goes to the star the base is parked at, capped by the star.
		base.primaryStock = 0;
		base.addPrimary(130);
		assertEquals(100, base.primaryStock);
		assertEquals(30, home.primaryStock);
		// A star's yield goes to the parked base, not to its own stock.
		base.primaryStock = 0;
		home.update(1000);
		assertEquals(1, base.primaryStock);
		assertEquals(30, home.primaryStock);
		// While the base moves, the star keeps its yield and the hold's excess is dropped.
		base.setTargetNode(home.getNeighbor(freeNeighbour()));
		home.update(1000);
		assertEquals(31, home.primaryStock);
		base.addPrimary(500);
		assertEquals(100, base.primaryStock);
		assertEquals(31, home.primaryStock);
		base.setCurrentNode(home);
		// Work 50 at an income of 1 takes 50 ticks, 5 with a boost, which the build uses up.
		home.upgrade(0);
		home.upgrade(2);
		assertEquals(1, w.getIncome());
		assertEquals(50, base.getTicksRequired(0));
		EventSink.boostCount = 1;
		assertEquals(5, base.getTicksRequired(0));
		base.startBuilding(0);
		for (int t = 0; t < 4; t++)
			base.update(1000);
		assertTrue(base.isBuilding());
		base.update(1000);
		assertFalse(base.isBuilding());
		assertEquals(1, base.getCompleted(0));
		assertEquals(0, EventSink.boostCount);
	}
}
