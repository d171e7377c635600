package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen canvas with a frame loop of about 25 frames a second: update, then paint.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
	private static final int FRAME_MS = 40;
	private boolean running;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public abstract void update(long elapsed);

	public final void start() {
		this.running = true;
		new Thread(this).start();
	}

	/** Ends the loop after the current frame. */
	public final void stop() {
		this.running = false;
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while (this.running) {
			long now = System.currentTimeMillis();
			update(now - last);
			last = now;
			repaint();
			serviceRepaints();
			long rest = FRAME_MS - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				Log.log("GameCanvas::run = " + e);
			}
		}
	}
}
