package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Loads what the game needs at start: the string tables, the three sprite sets (blank
 * placeholders, as art is missing) and the default font. It also keeps the flags that ask for a
 * purchase offer. An instance hears the text form.
 */
public final class Assets {
	private static final int[] palette = { 0xFF4040, 0x40FF40, 0x4080FF, 0xFFFF40, 0xFF40FF, 0x40FFFF };
	public static Sprite[] sprites;
	/** Set when money ran short: the refusal offers money. */
	public static boolean showShortage;
	/** Set when energy ran short: the refusal offers energy. */
	public static boolean resourceWarning;

	private EventSink sink;

	public Assets(EventSink sink) {
		this.sink = sink;
	}

	public static final void load() throws IOException {
		StringTable.load("/text/strings.bin");
		SmallStringTable.load("/text/small.bin");
		Game.sprites = createSet(77, 16);
		Widget.sprites = createSet(73, 12);
		sprites = createSet(49, 16);
		Widget2.defaultFont = AudioConfig.smallFont;
	}

	private static Sprite[] createSet(int count, int size) {
		Sprite[] set = new Sprite[count];
		for (int i = 0; i < count; i++)
			set[i] = new Sprite(size, size, palette[i % palette.length]);
		return set;
	}

	/** The form's OK: send to the number typed there, then back to the game's canvas. */
	public final void onSubmit(String text) {
		this.sink.sendRecommendation(text);
		onCancel();
	}

	public final void onCancel() {
		Display.getDisplay(Widget2.display.midlet).setCurrent(Widget2.display);
	}
}
