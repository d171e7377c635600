/*
 * Stand-in for the WMA (JSR 120) TextMessage interface, which no registry serves. Only what
 * SmsSender calls is declared.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
