/*
 * Stand-in for the WMA (JSR 120) Message interface, which no registry serves. Only what
 * SmsSender calls is declared; the host has no sms:// protocol behind it.
 */
package javax.wireless.messaging;

public interface Message {
}
