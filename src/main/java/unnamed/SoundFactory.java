package unnamed;

/**
 * Makes the two players MainCanvas holds, and keeps the music one for the screens.
 */
public final class SoundFactory {
	public static SoundPlayer2 music;

	private SoundFactory() {
	}

	public static final SoundPlayer2 createMusic() {
		music = new SoundPlayer2();
		return music;
	}

	public static final SoundPlayer2 createEffects() {
		return new SoundPlayer2();
	}
}
