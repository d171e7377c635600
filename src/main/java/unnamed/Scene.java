package unnamed;

/**
 * The concrete menu: one column on the game's canvas. Every item carries a {command, argument}
 * pair in itemPositions; the soft keys carry their own, a command of -1 meaning the selected
 * item's. Commands go to the screen, EventSink.
 */
public class Scene extends ScrollableMenu {
	public EventSink sink;

	public Scene() {
		super(Widget2.display, 1);
	}

	public final void moveTo(int container, int itemIndex) {
		selectIndex(itemIndex < 0 ? container : itemIndex);
	}

	public final void scrollTo(int x, int y) {
		if (x < 0) {
			int[] position = (int[]) itemPositions.elementAt(selectedIndices[activeIndex]);
			x = position[0];
			y = position[1];
		}
		if (x >= 0)
			sink.command(x, y);
	}

	/** Comes on the sender's thread: EventSink's update takes it from there. */
	public final void onSent() {
		sink.smsResult = 1;
	}

	public final void onFailed() {
		sink.smsResult = 2;
	}
}
