package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pointer input goes through inputHandler, which the constructor leaves null. It must be set
 * before any pointer event or setVisible(false).
 */
public abstract class Widget2 {
    /** Reference to the current MIDlet full-screen canvas. */
    public static MainCanvas display;
    /** Widget input helper. */
    public SoundPlayer inputHandler;
    /** Whether this widget is currently drawn. */
    public boolean visible;
    /** Whether this widget is active. */
    public boolean active;
    /** Shared default font object. */
    public static Object defaultFont;

    /**
     * Constructs a Widget for the specified canvas.
     *
     * @param theCanvas
     *            The canvas to which this Widget is added.
     */
    public Widget2(MainCanvas theCanvas) {
        // display is static, so every new widget rebinds the canvas shared by all widgets.
        display = theCanvas;
        visible = true;
        active = true;

    }

    /**
     * Updates the widget logic.
     * @param timeStep The update time step in milliseconds.
     */
    public abstract void update(long timeStep);

    /**
     * Renders this widget.
     * @param g The Graphics object.
     */
    public abstract void render(Graphics g);

    /** Called when this widget becomes the active screen. */
    public abstract void onEnter();

    /** Called when another widget replaces this one. */
    public abstract void onExit();

    /** Restores this widget to its initial state. */
    public abstract void reset();

    /**
     * Manages a pressed pointer event.
     * @param x The x-coordinate of the event.
     * @param y The y-coordinate of the event.
     */
    public final void pointerPressed(int x, int y) {
        // Pointer events are ignored while hidden.
        if (visible) {
            // Clearing first discards any earlier press before the new one is recorded.
            inputHandler.clear();
            inputHandler.press(x);
            inputHandler.touch(x, y);
        }
    }

    /**
     * Manages a released pointer event.
     */
    public final void pointerReleased() {
        if (visible) {
            inputHandler.release();
        }

    }

    /**
     * Manages a dragged pointer event.
     */
    public final void pointerDragged() {
        if (visible)
            inputHandler.drag();
    }

    /**
     * Sets a visible state for this widget. If the widget is not visible it ignores pointer events.
     * @param state True of the widget is visible, false elsewhere.
     */
    public final void setVisible(boolean state) {
        this.visible = state;
        // Hiding releases and then clears the handler, so no press stays active while the widget
        // ignores pointers.
        if (!this.visible) {
            inputHandler.release();
            inputHandler.clear();
        }
    }

    /**
     * Causes this widget to go back to the previous widget.
     */
    public final void goBack() {
        // This goes through the shared static canvas, so it acts on whichever canvas was bound
        // last.
        display.exit();
    }

    /**
     * Refresh this widget.
     */
    public void refresh() {
        reset();
    }

    /**
     * Gets the font height in pixels.
     * @param f The font to get height from.
     * @return The font height in pixels.
     */
    public static final int getTextHeight(Object f) {
        // Any font object other than BitmapFont or Font throws ClassCastException here and in
        // drawText.
        return f instanceof BitmapFont ? ((BitmapFont) f).height : ((Font) f).getHeight();
    }

    /**
     * Draws a text string using a given font.
     *
     * @param g
     *            Graphics object where text is drawed.
     * @param font
     *            Font object.
     * @param text
     *            String to draw.
     * @param x
     *            The <i>x</i> coordinate of the anchor point.
     * @param y
     *            The <i>y</i> coordinate of the anchor point.
     * @param anchor
     *            The anchor point for positioning the text.
     */
    public static final void drawText(Graphics g, Object font, String text, int x, int y, int anchor) {
        if (font instanceof BitmapFont) {
            BitmapFont fa = (BitmapFont) font;
            fa.draw(g, text, x, y, anchor);
        } else {
            g.setFont((Font) font);
            // MIDP drawString rejects VCENTER, so the text is drawn BOTTOM-anchored half a line
            // lower. With height 16 and y 100, the bottom lands at 108.
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
                g.drawString(text, x, y + ((Font) font).getHeight() / 2, (anchor & ~Graphics.VCENTER) | Graphics.BOTTOM);
            else
                g.drawString(text, x, y, anchor);
        }
    }

    /**
     * Formats a time value in milliseconds into a string in the format [hh:mm:ss].
     * @param millis The amount of milliseconds.
     * @return The time as a String.
     */
    public static final String formatTime(long millis) {
        String temp = "??:??:??";
        // Negative input gives "??:??:??".
        if (millis >= 0) {
            // Example: 3725000 ms is 1 h, 2 min, 5 s, giving "01:02:05". Leftover milliseconds are
            // dropped, and 100 hours or more print three hour digits.
            long hours = millis / 3600000;
            long minutes = (millis - (hours * 3600000L)) / 60000;
            long seconds = (millis - ((hours * 3600000) + (minutes * 60000))) / 1000;
            long hTens = hours / 10;
            long hUnits = hours - (hTens * 10);
            long mTens = minutes / 10;
            long mUnits = minutes - (mTens * 10);
            long sTens = seconds / 10;
            long sUnits = seconds - (sTens * 10);
            temp = "" + hTens + hUnits + ":" + mTens + mUnits + ":" + sTens + sUnits;
        }
        return temp;
    }
}
