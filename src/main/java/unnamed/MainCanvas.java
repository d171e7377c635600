/*
 * A canvas that collects key events into bit masks and passes frame updates, painting, and show
 * and hide events to one screen widget. It also owns separate players for effects and music. Keys
 * become bits through AudioConfig.keyToMask. The screen reads each frame's key state through
 * isPressed, isReleased and isHeld.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.newedge.general.MIDlet;

public final class MainCanvas extends GameCanvas {
  private boolean releasePending;
  private int pendingKey;
  private int pressedMask;
  private int releasedMask;
  private int heldMask;
  private int pressedNow;
  private int releasedNow;

  public MIDlet midlet;
  private Widget2 screen;
  private SoundPlayer2 effects;
  private SoundPlayer2 music;

  public MainCanvas(MIDlet midlet) {
    this.midlet = midlet;
    this.screen = ScreenFactory.create(this);
    this.effects = SoundFactory.createEffects();
    this.music = SoundFactory.createMusic();
    this.releasePending = false;
  }

  public final void keyPressed(int keyCode) {
    this.pressedMask |= AudioConfig.keyToMask(keyCode);
  }

  public final void keyRepeated(int keyCode) {}

  public final void keyReleased(int keyCode) {
    this.releasedMask |= AudioConfig.keyToMask(keyCode);
  }

  public final void paint(Graphics graphics) {
    this.screen.render(graphics);
    this.effects.resume();
  }

  /**
   * Masks gathered between frames are copied before the screen updates, so each press or release
   * shows for exactly one update. A press and a release in the same frame set both bits and leave
   * the held bit cleared.
   */
  public final void update(long dt) {
    this.pressedNow = this.pressedMask;
    this.releasedNow = this.releasedMask;
    // The held state gains new presses and loses new releases. A key pressed in an earlier frame
    // stays held until its release arrives.
    this.heldMask = (this.heldMask | this.pressedNow) & (~this.releasedNow);
    this.pressedMask = 0;
    this.releasedMask = 0;
    this.screen.update(dt);
    // A pending release is queued after the screen update, so it appears in the next frame's
    // releasedNow.
    if (this.releasePending) {
      keyReleased(this.pendingKey);
      this.releasePending = false;
    }
  }

  /**
   * Music pauses before the screen is told it is leaving, and showNotify does the reverse.
   */
  public final void hideNotify() {
    this.music.pause();
    this.screen.onExit();
  }

  public final void showNotify() {
    this.screen.onEnter();
    this.music.resume();
  }

  public final boolean isPressed(int mask) {
    if ((this.pressedNow & mask) != 0)
      return true;
    return false;
  }

  public final boolean isReleased(int mask) {
    if ((this.releasedNow & mask) != 0)
      return true;
    return false;
  }

  public final boolean isHeld(int mask) {
    if ((this.heldMask & mask) != 0)
      return true;
    return false;
  }

  public final void pause() {
    if (this.screen != null)
      this.screen.refresh();
  }

  public final void exit() {
    this.midlet.destroyApp(false);
  }
}
