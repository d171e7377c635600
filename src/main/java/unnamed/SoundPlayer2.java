/*
 * Plays one track at a time through MMAPI, closing any previous player, and remembers a paused
 * state so a track started while paused waits for resume.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one AudioConfig track at a time through MMAPI. A machine without sound only logs.
 */
public final class SoundPlayer2 {
	private Player player;
	private boolean paused;

	public final void play(int track, int loops) {
		try {
			// Closing the old player first keeps only one open.
			stop();
			this.player = Manager.createPlayer(getClass().getResourceAsStream(AudioConfig.trackPaths[track]),
					SoundPlayer.mimeTypes[AudioConfig.trackTypes[track]]);
			this.player.realize();
			// Tracks marked looping repeat without end (-1); others play loops times.
			this.player.setLoopCount(AudioConfig.trackLoops[track] ? -1 : loops);
			if (!this.paused)
				this.player.start();
		} catch (Exception e) {
			Log.log("Sound::play = " + e);
			// After any failure no player is kept, so stop, pause and resume do nothing until the
			// next play.
			this.player = null;
		}
	}

	public final void stop() {
		if (this.player != null)
			this.player.close();
		this.player = null;
	}

	public final void pause() {
		this.paused = true;
		try {
			if (this.player != null)
				this.player.stop();
		} catch (Exception e) {
			Log.log("Sound::pause = " + e);
		}
	}

	public final void resume() {
		this.paused = false;
		try {
			if (this.player != null && this.player.getState() != Player.STARTED)
				this.player.start();
		} catch (Exception e) {
			Log.log("Sound::resume = " + e);
		}
	}
}
