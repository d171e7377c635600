/*
 * Tests battles end to end through key presses, and battle rules on a BattleView run directly
 * while the engine idles. sendFleet starts a new game, moves the cursor to a free neighbour and
 * sends the fleet until the battle appears; the rule tests build their own battle and drive it
 * with BattleView.tick, which returns 0 while it goes on and 1 once won.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleTest extends GameTestCase {
	private Node star;

	private static BattleView battle() throws Exception {
		// A static field, so the owner passed is null.
		return (BattleView) get(GameEngine.class, null, "battleView");
	}

	private static Vector actors(BattleView b) throws Exception {
		return (Vector) get(BattleView.class, b, "actors");
	}

	/** New game, the cursor to a free neighbour, the fleet sent there, until the battle starts. */
	private BattleView sendFleet() throws Exception {
		set(GameEngine.class, null, "battleView", null);
		newGame(false);
		int d = freeNeighbour();
		star = world().currentUnit.getNeighbor(d);
		// Key codes -1 to -4 move the cursor to neighbour slots 0 to 3, as the assert after it
		// checks.
		press(-1 - d);
		assertSame(star, world().currentUnit);
		fire();
		choose(SmallStringTable.strings[16]);
		assertNull(scene());
		// Up to 4 seconds of 40 ms frames for the travel to end and the battle to open.
		for (int t = 0; t < 4000 && battle() == null; t += 40)
			run(40);
		assertNotNull(battle());
		assertFalse(star.built);
		return battle();
	}

	private void assertLostAndFleetHome() throws Exception {
		assertNull(battle());
		assertTrue(texts().indexOf(text(169)) >= 0);
		assertFalse(star.built);
		assertSame(world().base.currentNode, world().player.unit);
		assertFalse(world().player.isTravelling());
	}

	@Test
	public void battleWonCapturesTheStarAndPaysTheWorld() throws Exception {
		BattleView b = sendFleet();
		int money = world().money, energy = world().energy;
		// One monster right above the ship, shot down by the turret.
		Vector actors = actors(b);
		Monster m = (Monster) actors.elementAt(0);
		actors.removeAllElements();
		actors.addElement(m);
		m.setPosition(b.ship.posX, b.ship.posY - ColorUtil.toFixed(60));
		m.setVelocity(0, 0);
		// Refund is fixed point; shifting right by 16 gives whole money.
		int refund = m.refund >> 16;
		fire();
		for (int t = 0; t < 3000 && battle() != null; t += 40)
			run(40);
		assertNull(battle());
		assertTrue(star.built);
		assertSame(star, world().player.unit);
		assertTrue(texts().indexOf(text(170)) >= 0);
		assertTrue(refund > 0);
		assertEquals(money + refund, world().money);
		assertTrue(b.ship.energy < b.ship.maxEnergy);
		// The ship's leftover energy, in whole units, goes back to the world.
		assertEquals(energy + (b.ship.energy >> 16), world().energy);
		choose(SmallStringTable.strings[0]);
		assertNull(scene());
		// frameMs still rising after the battle shows the world advancing again.
		int frames = ((Integer) get(Game.class, world(), "frameMs")).intValue();
		run(400);
		assertTrue(((Integer) get(Game.class, world(), "frameMs")).intValue() > frames);
		assertNull(battle());
	}

	@Test
	public void battleLostWhenTheShipsEnergyIsSpent() throws Exception {
		BattleView b = sendFleet();
		int money = world().money;
		b.ship.energy = 0;
		run(40);
		assertLostAndFleetHome();
		assertEquals(money, world().money);
	}

	@Test
	public void pauseHoldsTheBattleResumeGoesOnRetreatLoses() throws Exception {
		BattleView b = sendFleet();
		run(200);
		press(-7);
		assertTrue(texts().startsWith(SmallStringTable.strings[30] + "\n" + SmallStringTable.strings[13] + "\n"
				+ SmallStringTable.strings[14] + "\n"));
		Actor m = (Actor) actors(b).elementAt(0);
		int x = m.posX, y = m.posY;
		// While the pause menu is open the monster keeps its position.
		run(1000);
		assertEquals(x, m.posX);
		assertEquals(y, m.posY);
		choose(SmallStringTable.strings[13]);
		assertNull(scene());
		assertSame(b, battle());
		assertTrue(m.posX != x || m.posY != y);
		press(-7);
		choose(SmallStringTable.strings[14]);
		assertLostAndFleetHome();
	}

	// Rule tests: a battle of their own; the engine idles so that keys reach only the battle.

	private BattleView battle(int s0, int s3, int s4) throws Exception {
		newGame(false);
		set(GameEngine.class, null, "phase", Integer.valueOf(0));
		return new BattleView(3, s0, 0, 0, s3, s4);
	}

	/** One frame of the battle with keyCode pressed in it. */
	private int tick(BattleView b, int keyCode, int ms) {
		// The key is held during one canvas update before the battle tick, so the battle sees it
		// pressed.
		canvas.keyPressed(keyCode);
		canvas.update(0);
		canvas.keyReleased(keyCode);
		int result = b.tick(ms);
		canvas.update(0);
		return result;
	}

	private static Monster monster(BattleView b, int kind, int x, int y) {
		Monster m = new Monster(b, kind, null);
		m.setPosition(ColorUtil.toFixed(x), ColorUtil.toFixed(y));
		b.addActor(m);
		return m;
	}

	private static Projectile shotAt(BattleView b, Actor target) {
		Projectile p = new Projectile(b, 1);
		p.setPosition(target.posX, target.posY);
		b.addActor(p);
		return p;
	}

	@Test
	public void shotAndMonsterRemoveEachOtherAndTheWinPaysTheirRefunds() throws Exception {
		BattleView b = battle(0, 0, 0);
		Vector actors = actors(b);
		actors.removeAllElements();
		Monster a = monster(b, 0x04, 60, 100), c = monster(b, 0x10, 180, 100);
		Projectile hit = shotAt(b, a), miss = shotAt(b, b.ship);
		// Moved 100 px above the ship so it hits nothing this tick.
		miss.translate(0, -ColorUtil.toFixed(100));
		int money = world().money, energy = world().energy;
		assertEquals(0, b.tick(40));
		assertFalse(actors.contains(a) || actors.contains(hit));
		assertTrue(actors.contains(c) && actors.contains(miss));
		assertEquals(money, world().money);
		shotAt(b, c);
		assertEquals(1, b.tick(40));
		// The win pays the refunds of both monsters removed by shots.
		assertEquals(money + ((a.refund + c.refund) >> 16), world().money);
		assertEquals(energy + (b.ship.energy >> 16), world().energy);
	}

	@Test
	public void monsterLeavingTheTopMovingUpGoesAndPaysNothing() throws Exception {
		BattleView b = battle(0, 0, 0);
		Vector actors = actors(b);
		actors.removeAllElements();
		Monster up = monster(b, 0x01, 120, 5), waiting = monster(b, 0x01, 60, -50);
		up.setVelocity(0, -ColorUtil.toFixed(100));
		waiting.setVelocity(0, ColorUtil.toFixed(50));
		assertEquals(0, b.tick(100));
		assertTrue(actors.contains(up)); // 5 px above the top: still in
		assertEquals(0, b.tick(40));
		assertFalse(actors.contains(up));
		assertTrue(actors.contains(waiting));
		int money = world().money;
		actors.removeElement(waiting);
		assertEquals(1, b.tick(40));
		assertEquals(money, world().money);
	}

	@Test
	public void turretToggledByFireSpendsItsCostEveryFullIntervalWhileEnergyIsAbove() throws Exception {
		BattleView b = battle(0, 2, 0);
		GameScene ship = b.ship;
		Vector actors = actors(b);
		actors.removeAllElements();
		// Level 2 turret cost is 4 units, in fixed point.
		int cost = ColorUtil.toFixed(Stats.getAmount(3, 2)), full = ship.energy;
		b.tick(1000);
		assertEquals(full, ship.energy);
		tick(b, -5, 0);
		assertEquals(full - cost, ship.energy);
		assertEquals(4, actors.size()); // slot 2: two mirrored pairs
		// A salvo is paid each full 250 ms: 249 ms spends nothing, one more spends a cost.
		b.tick(249);
		assertEquals(full - cost, ship.energy);
		b.tick(1);
		assertEquals(full - 2 * cost, ship.energy);
		// Energy equal to the cost is not spent; one unit above it is, leaving 1.
		ship.energy = cost;
		b.tick(250);
		assertEquals(cost, ship.energy);
		ship.energy = cost + 1;
		b.tick(250);
		assertEquals(1, ship.energy);
		ship.energy = full;
		// Fire again turns the turret off, so a further second spends nothing.
		tick(b, -5, 250);
		b.tick(1000);
		assertEquals(full, ship.energy);
	}

	@Test
	public void launcherSpendsAShotAPressAndWhenEmptyTheShipTakesTheTurret() throws Exception {
		BattleView b = battle(0, 0, 1);
		GameScene ship = b.ship;
		Vector actors = actors(b);
		actors.removeAllElements();
		// Launcher level 1 holds 4 shots.
		int shots = Stats.getAmount(4, 1), full = ship.energy;
		tick(b, -2, 40);
		assertTrue(ship.rows[2].visible && !ship.rows[1].visible);
		for (int i = 1; i <= shots; i++) {
			tick(b, -5, 40);
			assertEquals(shots - i, ship.rows[2].getShotsLeft());
			assertEquals(i, actors.size());
			assertTrue(actors.lastElement() instanceof Projectile);
		}
		assertEquals(full, ship.energy);
		// The tick after the last shot switches back to the turret row.
		b.tick(40);
		assertTrue(ship.rows[1].visible && !ship.rows[2].visible);
		// An empty launcher is skipped, so choosing the next row stays on the turret.
		tick(b, -2, 40);
		assertTrue(ship.rows[1].visible);
		tick(b, -5, 40);
		assertTrue(ship.energy < full);
	}

	@Test
	public void meterAddsItsRateASecondUpToTheStartingEnergy() throws Exception {
		BattleView b = battle(2, 0, 0);
		GameScene ship = b.ship;
		// Meter level 2 adds 8 units a second, so 500 ms adds half of it.
		int rate = ColorUtil.toFixed(Stats.getRate(0, 2));
		ship.energy = ColorUtil.toFixed(10);
		b.tick(1000);
		assertEquals(ColorUtil.toFixed(10) + rate, ship.energy);
		b.tick(500);
		assertEquals(ColorUtil.toFixed(10) + rate + rate / 2, ship.energy);
		ship.energy = ship.maxEnergy - ColorUtil.toFixed(1);
		b.tick(1000);
		// The ship started with getAmount(1, 0) = 100 units, which caps the meter.
		assertEquals(ColorUtil.toFixed(Stats.getAmount(1, 0)), ship.energy);
	}

	@Test
	public void everyStatValueStartsABattleWithClampedRows() throws Exception {
		newGame(false);
		set(GameEngine.class, null, "phase", Integer.valueOf(0));
		Graphics g = Image.createImage(240, 320).getGraphics();
		for (int s = 0; s <= 5; s++) {
			BattleView b = new BattleView(s, s, s, s, s, s);
			MenuRow[] rows = b.ship.rows;
			// Meter and turret levels are clamped to 2, the launcher's to 3.
			assertEquals(Math.min(s, 2), rows[0].index);
			assertEquals(Math.min(s, 2), rows[1].index);
			assertEquals(Math.min(s, 3), rows[2].index);
			assertEquals(ColorUtil.toFixed(Stats.getAmount(1, s)), b.ship.energy);
			// Fire, switch row, fire, tick and draw at every level must run without throwing.
			tick(b, -5, 40);
			tick(b, -2, 40);
			tick(b, -5, 40);
			b.tick(40);
			b.draw(g);
			b.drawHud(g);
		}
	}
}
