package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.app.Headless;

import ru.newedge.general.MIDlet;

/**
 * Starts the real MIDlet once in the headless host and lets its own loop run to the main menu;
 * then drives a fresh canvas of the tests' own frame by frame, pressing keys as a player would.
 */
public abstract class GameTestCase {
	protected static MIDlet midlet;
	/** The canvas the MIDlet made; its frame loop is stopped once it shows the main menu. */
	protected static MainCanvas hostCanvas;
	protected MainCanvas canvas;

	protected static void startHost() throws Exception {
		if (midlet != null)
			return;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", MIDlet.class.getName() });
		hostCanvas = Widget2.display;
		midlet = hostCanvas.midlet;
		Object screen = get(MainCanvas.class, hostCanvas, "screen");
		for (int t = 0; t < 100 && get(EventSink.class, screen, "scene") instanceof Splash; t++)
			Thread.sleep(50);
		hostCanvas.stop();
		Thread.sleep(100);
	}

	@Before
	public void freshCanvas() throws Exception {
		startHost();
		try {
			RecordStore.deleteRecordStore("cosmos");
		} catch (Exception e) {
			// no store yet
		}
		set(GameEngine.class, null, "world", null);
		Assets.showShortage = false;
		Assets.resourceWarning = false;
		EventSink.limitReached = false;
		canvas = new MainCanvas(midlet);
	}

	/** Runs frames of 40 ms for the given time. */
	protected void run(int ms) {
		for (int t = 0; t < ms; t += 40)
			canvas.update(40);
	}

	/** Presses and releases a key (MIDP key code), then lets the menus act on it. */
	protected void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.update(40);
		canvas.keyReleased(keyCode);
		run(120);
	}

	protected void fire() {
		press(-5);
	}

	protected EventSink sink() throws Exception {
		return (EventSink) get(MainCanvas.class, canvas, "screen");
	}

	protected Scene scene() throws Exception {
		return (Scene) get(EventSink.class, sink(), "scene");
	}

	/** The texts of the open menu's items, one a line. */
	protected String texts() throws Exception {
		StringBuffer out = new StringBuffer();
		Vector items = scene().items;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof Label)
				out.append(((Label) item).text).append('\n');
			else if (item instanceof TextSprite)
				out.append(get(TextSprite.class, item, "text")).append('\n');
		}
		return out.toString();
	}

	/** Selects the menu item that starts with text and fires it. */
	protected void choose(String text) throws Exception {
		Scene scene = scene();
		for (int i = 0; i < scene.items.size(); i++) {
			Object item = scene.items.elementAt(i);
			String t = item instanceof Label ? ((Label) item).text
					: item instanceof TextSprite ? (String) get(TextSprite.class, item, "text") : null;
			if (t != null && t.startsWith(text) && ((Component) item).enabled) {
				scene.selectIndex(i);
				fire();
				return;
			}
		}
		throw new AssertionError("no item " + text + " in\n" + texts());
	}

	/** From the splash to the main menu, then a new game with or without the tutorial. */
	protected void newGame(boolean tutorial) throws Exception {
		run(2100);
		choose(SmallStringTable.strings[4]);
		choose(SmallStringTable.strings[tutorial ? 11 : 12]);
	}

	/** The direction of a free star next to the cursor that has a star menu. */
	protected int freeNeighbour() {
		for (int d = 0; d < 4; d++) {
			Node n = world().currentUnit.getNeighbor(d);
			if (n != null && n.starType != 231 && !n.built)
				return d;
		}
		throw new AssertionError("no free neighbour");
	}

	protected Game world() {
		return GameEngine.getWorld();
	}

	protected static String text(int i) {
		return StringTable.strings[i];
	}

	protected static Object get(Class type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected static void set(Class type, Object owner, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
