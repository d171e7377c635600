package unnamed;

/**
 * Base of the battle's rows and actors: they draw from the battle sprite set.
 */
public class Widget {
	public static Sprite[] sprites;
}
