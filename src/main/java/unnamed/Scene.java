package unnamed;

/**
 * The concrete menu: one column on the game's canvas. Every item carries a {command, argument}
 * pair in itemCommands; the soft keys carry their own, a command of -1 meaning the selected
 * item's. Commands go to the screen, EventSink.
 */
public class Scene extends ScrollableMenu {
	public EventSink sink;

	public Scene() {
		super(Widget2.display, 1);
	}

	public final void moveTo(int index, int itemIndex) {
		selectIndex(itemIndex < 0 ? index : itemIndex);
	}

	public final void runCommand(int command, int arg) {
		if (command < 0) {
			int[] itemCommand = (int[]) itemCommands.elementAt(selectedIndices[activeIndex]);
			command = itemCommand[0];
			arg = itemCommand[1];
		}
		if (command >= 0)
			sink.command(command, arg);
	}

	/** Comes on the sender's thread: EventSink's update takes it from there. */
	public final void onSent() {
		sink.smsResult = 1;
	}

	public final void onFailed() {
		sink.smsResult = 2;
	}
}
