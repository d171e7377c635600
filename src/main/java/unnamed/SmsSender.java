/*
 * Sends one text SMS on a new thread, so sendSms returns at once and the outcome reaches the
 * caller later through the callback.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	
	/**
	 * 在后台线程中向指定号码发送短信，并通过回调通知结果
	 * 
	 * @param callback 发送结果回调
	 * @param text 短信内容
	 * @param address 目标号码
	 */
	public final static void sendSms(final SmsCallback callback, final String text, final String address) {
		Thread thread = new Thread() {
			public final void run() {
				try {
					MessageConnection conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(address).toString());
					TextMessage txt = (TextMessage) conn.newMessage("text"); //$NON-NLS-1$
					txt.setPayloadText(text);
					conn.send(txt);
					conn.close();
					callback.onSent();
				} catch (Exception e) {
					// Any exception from opening, building or sending ends up here, and onFailed
					// is called instead of onSent.
					callback.onFailed();
				}
			}
		};
		thread.start();
	}
}
