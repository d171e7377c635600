package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Log {
	private static boolean debugEnabled = false;

	private Log() {
	}

	/**
	 * Only the flag is used; midlet and timeout are ignored.
	 */
	public static final void configure(MIDlet midlet, boolean enabled, int timeout) {
		debugEnabled = enabled;
	}

	public static final void log(String message) {
		if (debugEnabled)
			System.out.println(message);
	}
}
