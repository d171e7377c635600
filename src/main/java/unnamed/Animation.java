/*
 * Steps through a sprite array on accumulated time, one frame per frameDuration, and draws
 * whichever frame is current. play sets a loop count: a negative count repeats forever, and a
 * count that reaches zero stops the animation and rewinds it to frame 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation {
	private Sprite[] frames;
	private int frameDuration;
	private int frameIndex;
	private int elapsed;
	private int loopsLeft;
	public boolean playing;

	public Animation(Sprite[] frames, int frameDuration) {
		this.frames = frames;
		this.frameDuration = frameDuration;
		this.elapsed = 0;
		this.frameIndex = 0;
		this.playing = false;
		this.loopsLeft = 1;
	}

	public final void play(int loops) {
		this.playing = true;
		this.loopsLeft = loops;
		this.elapsed = 0;
		this.frameIndex = 0;
	}

	public final void stop() {
		this.playing = false;
		this.elapsed = 0;
		this.frameIndex = 0;
		this.loopsLeft = 0;
	}

	/**
	 * At most one frame is stepped per call, and leftover time carries over. Example: duration
	 * 150, elapsed 100 and delta 80 move one frame and leave elapsed 30. play(0) drops loopsLeft
	 * to -1 on the first wrap and then repeats without end.
	 */
	public final void advance(int delta) {
		if (this.playing) {
			this.elapsed += delta;
			if (this.elapsed >= this.frameDuration) {
				this.elapsed -= this.frameDuration;
				this.frameIndex++;
				if (this.frameIndex >= this.frames.length) {
					if (this.loopsLeft < 0) {
						this.frameIndex = 0;
						return;
					}
					this.loopsLeft--;
					if (this.loopsLeft == 0) {
						stop();
						return;
					}
					this.frameIndex = 0;
					return;
				}
				// A null frame gets an extra frameDuration, so the next advance call steps past
				// it.
				if (this.frames[this.frameIndex] == null)
					this.elapsed += this.frameDuration;
			}
		}
	}

	/**
	 * A null current frame draws nothing.
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
		if (this.frames[this.frameIndex] != null)
			this.frames[this.frameIndex].draw(g, x, y, anchor);
	}

	public final Sprite getCurrentFrame() {
		return this.frames[this.frameIndex];
	}
}
