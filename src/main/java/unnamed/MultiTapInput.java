package unnamed;

import javax.microedition.lcdui.Font;

/** Phone-keypad text entry for short names. */
public final class MultiTapInput extends Label {
    /** Character limit for the entered text. */
    private int maxLength;
    /** Shared canvas used to read the keys. */
    private MainCanvas keys;
    /** Current input mode: typing or waiting for multi-tap timeout. */
    private int state = 0;
    /** Milliseconds since the last multi-tap key press. */
    private int holdTimer;
    /** Current cycle index within the selected key's character list. */
    private int tapIndex;
    /** Last handled keypad key index used to detect repeated taps. */
    private int lastKey;
    /** Key masks of the digit keys 0 to 9. */
    private static final int[] keyMasks = {128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};
    /** Characters assigned to each accepted keypad code. */
    private static final char[][] keyChars = {{'0'}, {'1'}, {'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}};

    /**
     * Constructs a MultiTapInput Input for entering names.
     * @param title The widget name.
     * @param font The default font.
     * @param col The text color.
     * @param max The maximun used for the text string.
     */
    public MultiTapInput(String title, Object font, int col, int max) {
        super(title, font, col);
        keys = Widget2.display;
        maxLength = max;
        tapIndex = 0;
    }

    /**
     * Updates user interaction with this widget.
     * @param timeStep The time elapsed between frames.
     * @return true if the user key input caused a change.
     */
    public final boolean updateInput(long timeStep) {
        super.updateInput(timeStep);
        int i;
        boolean changed = false;
        switch (state) {
            case 0: /** Typing state */
                // At the length limit, digit presses are ignored in this state; backspace below
                // still works.
                if (text.length() < maxLength)
                    // Check for keys to add to the name
                    for (i = 0; i < keyMasks.length; i++) {
                        // keyMasks[i] is the mask keyToMask gives digit i, and keyChars[i] lists
                        // the characters that key cycles through.
                        if (keys.isPressed(keyMasks[i])) {
                            changed = true;
                            tapIndex = 0;
                            // Concatenate the character pulled from the current key and enter new state
                            text += keyChars[i][tapIndex];
                            dirty = false;
                            scrollOffset = 0;
                            lastKey = i;
                            // Forcing i to the end stops the loop, so only the lowest pressed
                            // digit is taken per update.
                            i = keyMasks.length; // Exit the loop
                            // A key with a single character commits at once; only a longer list
                            // opens the cycling state.
                            if (keyChars[lastKey].length > 1) {
                                state = 1; // Switch to new state only if the current key has multiple characters
                                holdTimer = 0;
                            }
                        }
                    }
                cursor = text.length(); // Move cursor while typing
                break;
            case 1: /** Input selection state */
                dirty = false;
                scrollOffset = 0;
                // The window restarts on every digit press and closes at 750 ms.
                holdTimer += timeStep;

                /**
                 * If the same key is pressed inside the time window, cycle through the available
                 * characters. Otherwise, return to a neutral state.
                 */
                for (i = 0; i < keyMasks.length; i++) {
                    if (keys.isPressed(keyMasks[i])) {
                        changed = true;
                        holdTimer = 0;
                        // A repeat of the same key wraps through its list and replaces the last
                        // character instead of adding one. With three characters, tapIndex goes 0,
                        // 1, 2, 0.
                        if (lastKey == i) // Still pressing the same key
                        {
                            // Cycle through the character previously entered
                            if (tapIndex < keyChars[i].length - 1)
                                tapIndex++;
                            else
                                tapIndex = 0; // Back to first character

                            if (text.length() > 0)
                                // Replace last character typed
                                text = text.substring(0, text.length() - 1) + keyChars[i][tapIndex];
                            else
                                // Replace last empty character for newly selected one
                                text += "" + keyChars[i][tapIndex];
                        } else {
                            tapIndex = 0; // Pressing different key, always begin with first available char
                            // A different key at the length limit drops the character and ends
                            // cycling without updating lastKey.
                            if (text.length() < maxLength) {
                                text += keyChars[i][tapIndex]; // Concatenate a new character from different key
                                lastKey = i;
                                if (keyChars[lastKey].length > 1)
                                    state = 1;
                                else
                                    state = 0;
                            } else
                                state = 0;
                        }
                        i = keyMasks.length; // Exit the loop
                    }
                }
                // While the window is open, the cursor sits before the pending character; on
                // timeout it moves past it.
                if (holdTimer >= 750) // Time Out, return to neutral state
                {
                    state = 0;
                    cursor = text.length();
                } else
                    cursor = text.length() - 1;
                break;
        }
        // The first character is uppercased on every update, so this covers text added by either
        // branch above.
        if (text.length() > 0) // Force initial character to be uppercase
        {
            if (text.length() > 1)
                text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
            else
                text = text.toUpperCase();
        }

        // Width is measured before the backspace check, so a deletion shows in width on the next
        // update.
        width = font instanceof BitmapFont ? (((BitmapFont) font).stringWidth(text))
                : (((Font) font).stringWidth(text));
        // 131072 is the mask keyToMask gives the '*' key. Backspace also cancels a pending cycle
        // by returning to state 0.
        if (keys.isPressed(131072)) // Remove last character typed
        {
            changed = true;
            // An empty or one-character text both end as "".
            if (text.length() > 1)
                text = text.substring(0, text.length() - 1);
            else
                text = "";
            dirty = true;
            scrollOffset = 0;
            state = 0;
            cursor = text.length();
        }
        // A digit held down still reports a change, so the caller sees activity for the whole
        // hold.
        if (!changed) // If no change detected, check for keys currently held. It means there's input.
            for (i = 0; i < keyMasks.length; i++)
                if (keys.isHeld(keyMasks[i]))
                    changed = true;
        return changed;
    }
}
