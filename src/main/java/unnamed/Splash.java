/*
 * A Scene subclass that adds nothing to what Scene provides.
 */
package unnamed;

public final class Splash extends Scene {}
