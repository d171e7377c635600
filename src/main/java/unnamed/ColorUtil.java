package unnamed;

/**
 * 16.16 fixed point helpers for the battle, in spite of the name: 65536 is 1.0.
 */
public final class ColorUtil {
	private ColorUtil() {
	}

	public static final int toFixed(int n) {
		return n << 16;
	}

	/** Milliseconds as a plain int. */
	public static final int fromLong(long ms) {
		return (int) ms;
	}

	public static final int multiply(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	/** What a per-second rate gives over ms milliseconds. */
	public static final int scale(int ms, int perSecond) {
		return (int) ((long) perSecond * ms / 1000);
	}

	public static final int toHalf(int v) {
		return v >> 1;
	}

	/** Fixed seconds to milliseconds. */
	public static final int toDelta(int fixedSeconds) {
		return (int) (((long) fixedSeconds * 1000) >> 16);
	}
}
