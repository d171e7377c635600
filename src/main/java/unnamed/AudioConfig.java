package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Static resource descriptors: the small font, the music tracks and the key-code mapping.
 *
 * For each music track this holds the file path inside the JAR, the media type and
 * whether the track loops. This class is pure data — it does not load or play anything.
 */
public class AudioConfig {

	/**
	 * Small plain system font.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


	/** Resource paths for every music track. */
	public static final String[] trackPaths = new String[] { "/music/track_menu.mid", "/music/track_game.mid",  };

	/** Media type for each music track. Resolved via {@link SoundPlayer#typeOf}. */
	public static final int[] trackTypes = new int[] { SoundPlayer.typeOf("mid"), SoundPlayer.typeOf("mid"),  };

	/** Whether each music track should loop continuously. */
	public static final boolean[] trackLoops = new boolean[] { true, true,  };



	/**
	 * Maps MIDP key codes to the corresponding game command bitmask.
	 *
	 * Keys that are not listed return 0 (no game effect).
	 */
	public static final int keyToMask(int keyCode) {
		// Digit keys 48 to 57 map to the masks 128 to 65536 that MultiTapInput reads in order.
		switch (keyCode) {
			case -1:
				return 8;
			case -2:
				return 16;
			case -3:
				return 32;
			case -4:
				return 64;

			case -5:
				return 4;

			// Key codes -6 and -10 both carry bit 1, and -7 and -11 both carry bit 2, each with
			// its own high bits. A test on the low bit therefore matches either key.
			case -6:
				return 524289; // 16384<<5 + 1
			case -7:
				return 4718594; // 0x480000 + 2

			// MultiTapInput treats this mask as backspace.
			case Canvas.KEY_STAR:
				return 131072; // 32768<<2 :	* - backspace
			case Canvas.KEY_NUM0:
				return 128; // 0x0080		: 0
			case Canvas.KEY_NUM1:
				return 256; // 0x0100		: 1
			case Canvas.KEY_NUM2:
				return 512; // 0x0200		: 2
			case Canvas.KEY_NUM3:
				return 1024; // 0x0400		: 3
			case Canvas.KEY_NUM4:
				return 2048; // 0x0800		: 4
			case Canvas.KEY_NUM5:
				return 4096; // 0x1000		: 5
			case Canvas.KEY_NUM6:
				return 8192; // 0x2000		: 6
			case Canvas.KEY_NUM7:
				return 16384; // 0x4000		: 7
			case Canvas.KEY_NUM8:
				return 32768; // 0x8000		: 8
			case Canvas.KEY_NUM9:
				return 65536; // 0x10000	: 9
			case Canvas.KEY_POUND:
				return 262144; // 65536<<2	: #

			case -10:
				return 1048577;
			case -11:
				return 6291458;
		}
		// Unlisted key codes give 0, which matches no command bit.
		return 0;
	}

}
