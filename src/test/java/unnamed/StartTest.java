package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class StartTest extends GameTestCase {
	@Test
	public void theMidletStartsToTheMainMenu() throws Exception {
		// The host's own frame loop ran the splash until the main menu replaced it.
		canvas = hostCanvas;
		assertTrue(texts().indexOf(SmallStringTable.strings[3] + "\n" + SmallStringTable.strings[4]) >= 0);
	}

	@Test
	public void keyMasksLastOneFrameWhileHeldLasts() throws Exception {
		canvas.keyPressed(-3);
		canvas.update(40);
		assertTrue(canvas.isPressed(32) && canvas.isHeld(32));
		canvas.update(40);
		assertFalse(canvas.isPressed(32));
		assertTrue(canvas.isHeld(32));
		canvas.keyReleased(-3);
		canvas.update(40);
		assertTrue(canvas.isReleased(32));
		assertFalse(canvas.isHeld(32));
		// Pressed and released within one frame: pressed and released, never held.
		canvas.keyPressed(42);
		canvas.keyReleased(42);
		canvas.update(40);
		assertTrue(canvas.isPressed(131072) && canvas.isReleased(131072));
		assertFalse(canvas.isHeld(131072));
		// Both soft keys carry their low bit; unlisted keys carry nothing.
		assertEquals(1, AudioConfig.keyToMask(-6) & 3);
		assertEquals(2, AudioConfig.keyToMask(-7) & 3);
		assertEquals(0, AudioConfig.keyToMask(99));
	}

	@Test
	public void stringTablesRefuseMissingFilesAndWrongCounts() throws Exception {
		try {
			StringTable.load("/text/missing.bin");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().endsWith("File not found"));
		}
		try {
			// The small table's file holds 34 entries, not 322.
			StringTable.load("/text/small.bin");
			fail();
		} catch (IOException e) {
			assertEquals("Wrong string count: 34", e.getMessage());
		}
		try {
			SmallStringTable.load("/text/strings.bin");
			fail();
		} catch (IOException e) {
			assertEquals("Wrong string count: 322", e.getMessage());
		}
		assertEquals("Idle", StringTable.strings[10]);
	}
}
