/*
 * A form with one text field that passes its text to the Assets listener's onSubmit when the OK
 * command fires. The second command, added only when showAltButton is true, calls onCancel
 * instead.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener {
	private Command okCommand;
	private Command altCommand;
	private TextField field;
	private Assets listener;

	public InputForm(Assets listener, String formTitle, String fieldLabel, String defaultText, int maxLength, int type,
			String okLabel, String altLabel, boolean showAltButton) {
		super(formTitle);
		this.listener = listener;
		this.field = new TextField(fieldLabel, defaultText, maxLength, type);
		append(this.field);
		this.okCommand = new Command(okLabel, Command.OK, 0);
		addCommand(this.okCommand);
		if (showAltButton) {
			// Both commands have type Command.OK. commandAction tells them apart by object
			// identity.
			this.altCommand = new Command(altLabel, Command.OK, 0);
			addCommand(this.altCommand);
		}
		setCommandListener(this);
	}

	public final String getText() {
		return this.field.getString();
	}

	/**
	 * Any other command, or the alt command when it was never created, is ignored.
	 */
	public final void commandAction(Command command, Displayable display) {
		if (command == this.okCommand)
			this.listener.onSubmit(getText());
		else if (command == this.altCommand)
			this.listener.onCancel();
	}
}
