/*
 * Stand-in for the WMA (JSR 120) MessageConnection interface, which no registry serves. Only
 * what SmsSender calls is declared. Nothing implements it: the host opens no sms:// connection,
 * so every send ends in SmsCallback.onFailed(), the unpaid answer.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
