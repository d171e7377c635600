package unnamed;

/**
 * Hears how an SMS send ended. Both calls come on the sender's own thread.
 */
public interface SmsCallback {
	void onSent();

	void onFailed();
}
