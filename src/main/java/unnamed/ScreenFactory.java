package unnamed;

public final class ScreenFactory {
	private ScreenFactory() {
	}

	/** The game has one screen. */
	public static final Widget2 create(MainCanvas canvas) {
		return new EventSink(canvas);
	}
}
