package unnamed;

/**
 * The media types of the track files, and a plain record of the last pointer press, which
 * Widget2's pointer handlers keep here.
 */
public final class SoundPlayer {
	private static final String[] extensions = { "mid", "wav", "mp3" };
	public static final String[] mimeTypes = { "audio/midi", "audio/x-wav", "audio/mpeg" };

	public int x;
	public int y;
	public boolean pressed;
	public boolean dragged;

	/** The index in mimeTypes of a file extension, or -1. */
	public static final int typeOf(String extension) {
		for (int i = 0; i < extensions.length; i++)
			if (extensions[i].equals(extension))
				return i;
		return -1;
	}

	public final void clear() {
		this.pressed = false;
		this.dragged = false;
	}

	public final void press(int x) {
		this.x = x;
		this.pressed = true;
	}

	public final void touch(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void release() {
		this.pressed = false;
	}

	public final void drag() {
		this.dragged = true;
	}
}
