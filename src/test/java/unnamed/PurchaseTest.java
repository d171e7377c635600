package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.*;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class PurchaseTest extends GameTestCase {
	/** Test-only sms:// that accepts every message and records "address text". */
	static class Sms implements ConnectorDelegate {
		final Vector sent = new Vector();

		public Connection open(final String url) {
			return new MessageConnection() {
				String text;

				public Message newMessage(String type) {
					// Message declares no method, so the lambda needs TextMessage as its target;
					// setPayloadText is its one abstract method.
					return (TextMessage) t -> text = t;
				}

				public void send(Message m) {
					sent.addElement(url + " " + text);
				}

				public void close() {
				}
			};
		}

		/**
		 * The mode and timeout arguments are ignored, so every variant behaves like open(url).
		 */
		public Connection open(String url, int mode) {
			return open(url);
		}

		public Connection open(String url, int mode, boolean timeouts) {
			return open(url);
		}

		/**
		 * The stream openers return null; the tests only reach these delegates through open.
		 */
		public DataInputStream openDataInputStream(String url) {
			return null;
		}

		public DataOutputStream openDataOutputStream(String url) {
			return null;
		}

		public InputStream openInputStream(String url) {
			return null;
		}

		public OutputStream openOutputStream(String url) {
			return null;
		}
	}

	private boolean shows(String text) throws Exception {
		return texts().replace('\n', ' ').indexOf(text) >= 0;
	}

	/** The SMS answer comes on the sender's thread; frames run until the menu shows it. */
	private void await(String text) throws Exception {
		// At most 200 rounds, each of 10 ms sleep and 40 ms of frames: about 2 s of wall time and
		// 8000 ms of game time before the assertion fails with the menu text.
		for (int i = 0; i < 200 && !shows(text); i++) {
			Thread.sleep(10);
			run(40);
		}
		assertTrue(texts(), shows(text));
	}

	private byte[] settings() throws Exception {
		RecordStore rms = RecordStore.openRecordStore("cosmos", false);
		// Record 1 is read before and after the offers, so an unpaid purchase is shown to have
		// written nothing there.
		byte[] data = rms.getRecord(1);
		rms.closeRecordStore();
		return data;
	}

	/** Chooses a purchase offer of the open message and waits for the answer. */
	private void buy(String offer, String answer) throws Exception {
		choose(offer);
		await(answer);
		// Picks strings[0] on the answer screen, which leaves the caller back on the menu that
		// showed the offer.
		choose(SmallStringTable.strings[0]);
	}

	@Test
	public void unitLimitAndEveryOfferStayUnpaid() throws Exception {
		newGame(false);
		Game w = world();
		byte[] record = settings();
		int trial = EventSink.unitLimit;
		Node home = w.player.unit;
		int way = 0;
		// Takes the first direction with a neighbour whose starType is not 231. Later, way ^ 1
		// gives the other direction of the pair, 0↔1 or 2↔3.
		while (home.getNeighbor(way) == null || home.getNeighbor(way).starType == 231)
			way++;
		Node free = home.getNeighbor(way);
		// Marks nodes as built, skipping free, until the build count reaches the limit, so sending
		// to free must be refused with text(167).
		for (int i = 0; w.getBuildCount() < EventSink.unitLimit; i++)
			if (w.getNode(i) != free)
				w.getNode(i).setBuilt(true);
		// The direction keys are -1 - way: way 0 presses -1 and way 1 presses -2.
		press(-1 - way);
		fire();
		choose(SmallStringTable.strings[16]);
		assertTrue(texts(), shows(text(167)) && shows(text(13)));
		buy(text(13), text(11));
		// Back on the star menu, the limit still holds.
		choose(SmallStringTable.strings[16]);
		assertTrue(shows(text(167)));
		assertEquals(trial, EventSink.unitLimit);
		assertTrue(EventSink.limitReached);
		assertFalse(free.built);

		choose(SmallStringTable.strings[0]);
		choose(SmallStringTable.strings[1]);
		press(-1 - (way ^ 1));
		home.upgrade(2); // some income, so that money is what is missing
		// With money at 0, the build below is refused with text(277) and the offer text(15).
		w.money = 0;
		fire();
		choose(SmallStringTable.strings[22]);
		choose(SmallStringTable.strings[18]);
		assertTrue(texts(), shows(text(277)) && shows(text(15)));
		buy(text(15), text(11));
		assertEquals(0, w.money);

		// Opens the purchase item strings[8] twice, taking offer text(14) and then text(13).
		press(-7);
		choose(SmallStringTable.strings[1]);
		press(-7);
		choose(SmallStringTable.strings[15]);
		choose(SmallStringTable.strings[8]);
		assertTrue(shows(text(13)) && shows(text(14)));
		buy(text(14), text(11));
		choose(SmallStringTable.strings[8]);
		buy(text(13), text(11));
		// Neither offer was paid, so no boost was granted, the limit is unchanged and record 1
		// matches byte for byte.
		assertEquals(0, EventSink.boostCount);
		assertEquals(trial, EventSink.unitLimit);
		assertArrayEquals(record, settings());
	}

	@Test
	public void paidPurchasesGrantAndAreKept() throws Exception {
		Sms sms = new Sms();
		ImplFactory.registerGCF("sms", sms);
		try {
			run(2100);
			int trial = EventSink.unitLimit;
			// Set beforehand so that the paid limit offer can be seen to clear it.
			EventSink.limitReached = true;
			choose(SmallStringTable.strings[8]);
			buy(text(13), text(12));
			choose(SmallStringTable.strings[8]);
			buy(text(14), text(12));
			assertTrue(EventSink.unitLimit > trial);
			assertFalse(EventSink.limitReached);
			assertTrue(EventSink.boostCount > 0);
			String to = "sms://" + text(4) + " ";
			assertEquals("[" + to + text(5) + ", " + to + text(6) + "]", sms.sent.toString());
		} finally {
			ImplFactory.unregistedGCF("sms", sms);
		}
		int limit = EventSink.unitLimit, boost = EventSink.boostCount;
		// A fresh MainCanvas over the same MIDlet leaves the granted limit and boosts as they
		// were.
		canvas = new MainCanvas(midlet);
		assertEquals(limit, EventSink.unitLimit);
		assertEquals(boost, EventSink.boostCount);
	}

	/** Types keys into the friend's number ('*' deletes). */
	private void type(String keys) {
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	/** The display changes screens on its own thread. */
	private Object shown(Class type) throws Exception {
		Display display = Display.getDisplay(midlet);
		// Polls up to 100 × 10 ms and then returns whatever is current, so a timeout surfaces as a
		// failed cast or assertion in the caller.
		for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(10);
		return display.getCurrent();
	}

	private InputForm form() throws Exception {
		press(-7);
		return (InputForm) shown(InputForm.class);
	}

	private void command(InputForm form, String name) throws Exception {
		// Reads the form's private Command field by name and fires it as if the user had chosen
		// it.
		form.commandAction((Command) get(InputForm.class, form, name), form);
	}

	@Test
	public void tellAFriendSendsToTheNumberTyped() throws Exception {
		run(2100);
		Sms sms = new Sms();
		ImplFactory.registerGCF("sms", sms);
		try {
			choose(SmallStringTable.strings[9]);
			fire();
			assertTrue(shows(text(18)));
			fire();
			// The '*' removes the last digit, so "123*" leaves "12".
			type("123*");
			assertEquals("12", ((Label) get(EventSink.class, sink(), "friendNumber")).text);
			fire();
			await(text(19));
			fire();
			choose(SmallStringTable.strings[9]);
			// Digits typed on the canvas carry over into the form opened next.
			type("45");
			InputForm form = form();
			assertEquals("45", form.getText());
			// altCommand returns to the canvas and keeps the number, which the next okCommand then
			// sends.
			command(form, "altCommand");
			assertSame(canvas, shown(MainCanvas.class));
			assertTrue(shows(text(17)));
			command(form(), "okCommand");
			await(text(19));
			// The form refuses an empty number as the canvas does.
			fire();
			choose(SmallStringTable.strings[9]);
			command(form(), "okCommand");
			assertTrue(shows(text(18)));
			// Exactly two sends, to 12 and to 45, each with body text(9); the empty number sent
			// nothing.
			assertEquals("[sms://12 " + text(9) + ", sms://45 " + text(9) + "]", sms.sent.toString());
		} finally {
			ImplFactory.unregistedGCF("sms", sms);
			Display.getDisplay(midlet).setCurrent(hostCanvas);
		}
		// With the delegate gone, a send to 6 ends with text(20) rather than text(19).
		fire();
		type("6");
		fire();
		await(text(20));
	}

	private void tap(MultiTapInput input, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// Pressing and releasing before a 40 ms frame of both canvas and input makes each
			// character a separate tap.
			canvas.keyPressed(keys.charAt(i));
			canvas.keyReleased(keys.charAt(i));
			canvas.update(40);
			input.update(40);
		}
	}

	@Test
	public void multiTapAppendsDigitsToItsLimitAndStarDeletes() throws Exception {
		// The last argument is the length limit: "1234" keeps "123", and two stars on "129" leave
		// "1".
		MultiTapInput input = new MultiTapInput("", Widget2.defaultFont, 0, 3);
		tap(input, "1234");
		assertEquals("123", input.text);
		tap(input, "*9");
		assertEquals("129", input.text);
		tap(input, "**");
		assertEquals("1", input.text);
		tap(input, "*");
		assertEquals("", input.text);
	}
}
