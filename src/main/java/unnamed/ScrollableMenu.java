/*
 * Base for full-screen menus that draw a vertical list of Components in a clipped area, with an
 * optional scrollbar and two soft-key labels. A subclass calls layout() to clear the list and the
 * soft keys, then sets mode and adds items with add(). It then calls recalculate() to measure the
 * content, pick a selectable highlight and set the scroll offset. Each update moves the highlight
 * (MODE_ITEMS) or scrolls text (MODE_TEXT), and a soft key queues a command that the next update
 * passes to runCommand. Selection and scroll position are kept per column, indexed by activeIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableMenu implements SmsCallback {

    /**
     * Static, so hiding the scrollbar affects the paint of every menu, not just this one.
     */
    public static boolean scrollbarHidden;
    public boolean finished;
    protected final static int STATE_NORMAL = 0;
    protected final static int STATE_TRANSITION = 1;
    protected final static int STATE_WAITING = 2;
    /**
     * One of the STATE_ constants; paint draws the list and update handles navigation only in
     * STATE_NORMAL.
     */
    public int state;
    /**
     * Column whose entries in selectedIndices and scrollOffsets every method reads and writes;
     * must be below columnCount.
     */
    public int activeIndex;
    protected final static int MODE_NONE = -1;
    protected final static int MODE_ITEMS = 0;
    protected final static int MODE_TEXT = 1;
    /**
     * MODE_ITEMS moves a highlight, MODE_TEXT scrolls by pixels, and MODE_NONE, set by layout,
     * makes update skip navigation entirely.
     */
    public int mode;
    private int firstIndex;
    private int secondIndex;
    public int left;
    public int top;
    public int width;
    /**
     * Height of the visible list area in pixels; comparing it with contentHeight decides whether
     * scrolling and the scrollbar apply.
     */
    public int viewHeight;
    /**
     * Width of the list clip; recalculate widens it to the full width when the content fits, so no
     * room is kept for the scrollbar.
     */
    public int clipWidth;
    /**
     * Key auto-repeat accumulator, shared by both modes and reset to 0 after each step.
     */
    public int timer;
    public int scrollX;
    public int scrollY;
    public int scrollBarWidth;
    public int scrollBarHeight;
    /**
     * Thumb offset and length in pixels inside the scrollbar track, both set by updateScrollThumb.
     */
    public int thumbPos;
    public int thumbLength;
    public int padding;
    public int itemX;
    public int alignment;
    public int maxItemWidth;
    /**
     * Sum of all item heights, set only by recalculate; add does not update it.
     */
    public int contentHeight;
    public Vector items;
    /**
     * Holds an int[] {command, arg} for each item added outside MODE_TEXT, at that item's index.
     */
    public Vector itemCommands;
    private int columnCount;
    public int[] columnCounts;
    public int[] selectedIndices;
    /**
     * Pixels the list is scrolled down, per column; 0 shows the first item at the top of the view.
     */
    public int[] scrollOffsets;
    public String[] softKeyLabels;
    /**
     * With softKeyArgs, the command and argument queued when soft key 0 or 1 is pressed; -1 until
     * set.
     */
    public int[] softKeyCommands;
    public int[] softKeyArgs;
    public MainCanvas input;
    public int pendingCommand;
    /**
     * With pendingCommand, held between queueCommand and the next update in STATE_TRANSITION.
     */
    public int pendingArg;

    public ScrollableMenu(MainCanvas input, int columnCount) {
        state = STATE_NORMAL;
        this.columnCount = columnCount;
        // Starts true, so a command queued by queueCommand goes straight back to STATE_NORMAL
        // unless finished has been cleared first.
        finished = true;
        firstIndex = 0;
        secondIndex = 0;
        this.input = input;
        items = null;
        itemCommands = null;
        columnCounts = new int[this.columnCount];
        selectedIndices = new int[this.columnCount];
        scrollOffsets = new int[this.columnCount];
        for (int column = 0; column < this.columnCount; column++) {
            columnCounts[column] = 0;
            selectedIndices[column] = 0;
            scrollOffsets[column] = 0;
        }
        softKeyLabels = new String[] {
            "",
            ""
        };
        softKeyCommands = new int[] {
            -1,
            -1
        };
        softKeyArgs = new int[] {
            -1,
            -1
        };
        items = new Vector();
        itemCommands = new Vector();
        scrollBarWidth = 5;
        padding = 2;
        // Runs after scrollBarWidth is set because setBounds places the scrollbar from it; the
        // default 240 by 320 bounds give scrollX 235, scrollY 8 and scrollBarHeight 304.
        setBounds(0, 0, 240, 320);
        // Items are centred horizontally and anchored at their top edge.
        alignment = Graphics.HCENTER | Graphics.TOP;
    }

    public final void select(int index) {
        // Passes -1 as the item index.
        moveTo(index, -1);
    }

    public abstract void moveTo(int index, int itemIndex);

    public abstract void runCommand(int command, int arg);

    /**
     * A soft key only queues its command when it has a label; see pressSoftKey.
     */
    public final void handleKeys() {
        // If both soft keys fire in one call, soft key 1's command replaces soft key 0's, since
        // queueCommand overwrites the pending values.
        if ((input.isPressed(1))
            || (input.isPressed(4))
            || (input.isPressed(4096))) {
            pressSoftKey(0);
        }
        if ((input.isPressed(2)) || (input.isPressed(4194304))) {
            pressSoftKey(1);
        }
    }

    /**
     * elapsed is added to timer, so it must use the same unit as the 250 and 50 repeat thresholds;
     * the compound assignment narrows it to int.
     */
    public void update(long elapsed) {
        boolean skipKeys = false;

        switch (state) {
            case STATE_NORMAL:
                // A fresh press of any navigation key presets timer to 250, so the step happens in
                // this same update (250 plus elapsed already meets either threshold); only holding
                // the key then waits between repeats.
                if ((input.isPressed(16))
                    || (input.isPressed(8))
                    || (input.isPressed(512))
                    || (input.isPressed(32768))) {
                    timer = 250;
                }
                if ((input.isPressed(32))
                    || (input.isPressed(64))
                    || (input.isPressed(2048))
                    || (input.isPressed(8192))) {
                    timer = 250;
                }
                switch (mode) {
                    case MODE_ITEMS: {
                            if (items.size() > 0) {
                                // The highlighted item gets elapsed first when it is enabled; if
                                // its update returns true it has taken the keys, and neither
                                // navigation nor soft keys are handled this time.
                                Component item = (Component) items.elementAt(selectedIndices[activeIndex]);
                                if (item.enabled) {
                                    skipKeys = item.update(elapsed);
                                }
                                if (!skipKeys) {
                                    // Keys leading to moveUp; while any is held, one step happens
                                    // each time timer reaches 250.
                                    if ((input.isHeld(8))
                                        || (input.isPressed(8))
                                        || (input.isHeld(512))
                                        || (input.isPressed(512))
                                        || (input.isHeld(32))
                                        || (input.isPressed(32))
                                        || (input.isHeld(2048))
                                        || (input.isPressed(2048))) {
                                        timer += elapsed;
                                        if (timer >= 250) {
                                            timer = 0;
                                            moveUp();
                                        }
                                    }
                                    // Same repeat scheme for the keys leading to moveDown.
                                    if ((input.isHeld(16))
                                        || (input.isPressed(16))
                                        || (input.isHeld(32768))
                                        || (input.isPressed(32768))
                                        || (input.isHeld(64))
                                        || (input.isPressed(64))
                                        || (input.isHeld(8192))
                                        || (input.isPressed(8192))) {
                                        timer += elapsed;
                                        if (timer >= 250) {
                                            timer = 0;
                                            moveDown();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case MODE_TEXT: {
                            // Text scrolls only when the content is taller than the view, and the
                            // 50 threshold repeats faster than item navigation.
                            if ((items.size() > 0) && (contentHeight > viewHeight)) {
                                if ((input.isHeld(8))
                                    || (input.isPressed(8))
                                    || (input.isHeld(512))
                                    || (input.isPressed(512))) {
                                    timer += elapsed;
                                    if (timer >= 50) {
                                        timer = 0;
                                        // Steps 6 px up and clamps at 0: an offset of 4 becomes -2
                                        // and then 0.
                                        if (scrollOffsets[activeIndex] > 0) {
                                            scrollOffsets[activeIndex] -= 6;
                                            if (scrollOffsets[activeIndex] < 0) {
                                                scrollOffsets[activeIndex] = 0;
                                            }
                                        }
                                        updateScrollThumb();
                                    }
                                }
                                if ((input.isHeld(16))
                                    || (input.isPressed(16))
                                    || (input.isHeld(32768))
                                    || (input.isPressed(32768))) {
                                    timer += elapsed;
                                    if (timer >= 50) {
                                        timer = 0;
                                        // The bottom limit is contentHeight - 1 - viewHeight; with
                                        // 500 px of content in a 300 px view the offset stops at
                                        // 199.
                                        if (scrollOffsets[activeIndex] < contentHeight - 1 - viewHeight) {
                                            scrollOffsets[activeIndex] += 6;
                                            if (scrollOffsets[activeIndex] > contentHeight - 1 - viewHeight) {
                                                scrollOffsets[activeIndex] = contentHeight - 1 - viewHeight;
                                            }
                                        }
                                        updateScrollThumb();
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
            case STATE_TRANSITION:
                // The queued command runs once per transition. If finish() was called during it,
                // the menu returns to normal at once; otherwise it waits in STATE_WAITING until
                // finish() is called.
                runCommand(pendingCommand, pendingArg);
                if (finished) {
                    state = STATE_NORMAL;
                } else {
                    state = STATE_WAITING;
                }
                break;
            case STATE_WAITING:
                if (finished) {
                    state = STATE_NORMAL;
                }
                break;
        }
        // Runs in every state, so soft keys can queue a new command even during STATE_TRANSITION
        // and STATE_WAITING.
        if (!skipKeys) {
            handleKeys();
        }
    }

    public void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x7F7F7F);
        graphics.drawRect(x, y, width, height);
    }

    public void drawThumb(
        Graphics graphics,
        int x,
        int y,
        int width,
        int height,
        int position,
        int length) {
        // Draws nothing when all content fits; the outline uses height - 1, and the thumb is inset
        // 2 px from the left and top of the track and is width - 3 wide.
        if (contentHeight > viewHeight) {
            graphics.setColor(0x7F7F7F);
            graphics.drawRect(x, y, width, height - 1);
            graphics.setColor(0x7F7F7F);
            graphics.fillRect(x + 2, y + 2 + position, width - 3, length);
        }
    }

    public void drawSoftKeys(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        // Empty labels are skipped; label 0 is anchored bottom-left and label 1 bottom-right
        // within the menu's horizontal span, both on the 320 px bottom edge.
        if (softKeyLabels[0] != "") {
            Widget2.drawText(
                graphics,
                Widget2.defaultFont,
                softKeyLabels[0],
                left + 2,
                320,
                Graphics.BOTTOM | Graphics.LEFT);
        }
        if (softKeyLabels[1] != "") {
            Widget2.drawText(
                graphics,
                Widget2.defaultFont,
                softKeyLabels[1],
                left + width - 2,
                320,
                Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void clearBackground(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);
    }

    public final void paint(Graphics graphics) {
        int y, centerAdjust;
        Component item;

        // The whole screen is cleared in every state, so outside STATE_NORMAL only the soft keys
        // appear.
        clearBackground(graphics);
        switch (state) {
            case STATE_NORMAL: {
                    // Clipping to the list area cuts items that are scrolled partly out of view at
                    // its edges.
                    graphics.setClip(left, top, clipWidth, viewHeight);
                    y = 0;
                    centerAdjust = 0;
                    // Content shorter than the view is centred vertically: 200 px in a 300 px view
                    // gives centerAdjust 50.
                    if (contentHeight < viewHeight) {
                        centerAdjust = (viewHeight - contentHeight) / 2;
                    }
                    // y adds up item heights whether or not an item is drawn, so each item's
                    // position follows from the items before it minus the column's scroll offset.
                    for (int i = 0; i < items.size(); i++) {
                        item = (Component) items.elementAt(i);
                        if (item.isInView(
                            top + centerAdjust + (y - scrollOffsets[activeIndex]),
                            top,
                            viewHeight)) {
                            // Only in MODE_ITEMS is the item at the column's selected index drawn
                            // in white with a frame; all others are drawn in grey.
                            if ((mode == MODE_ITEMS) && (selectedIndices[activeIndex] == i)) {
                                graphics.setColor(0xFFFFFF);
                                item.draw(
                                    graphics,
                                    itemX,
                                    top + centerAdjust + (y - scrollOffsets[activeIndex]),
                                    alignment);
                                int boxX = itemX;
                                int boxY = top + centerAdjust + (y - scrollOffsets[activeIndex]);
                                int boxWidth = item.width;
                                int boxHeight = item.height;
                                // The frame needs a top-left corner, so the anchor point is
                                // shifted by the alignment: an HCENTER item 60 px wide at itemX
                                // 116 gets boxX 86.
                                if ((alignment & Graphics.HCENTER) != 0) {
                                    boxX -= (boxWidth >> 1);
                                } else if ((alignment & Graphics.RIGHT) != 0) {
                                    boxX -= boxWidth;
                                } // end if-else
                                if ((alignment & Graphics.VCENTER) != 0) {
                                    boxY -= (boxHeight >> 1);
                                } else if ((alignment & Graphics.BOTTOM) != 0) {
                                    boxY -= boxHeight;
                                } // end if-else
                                // The clip is opened to the full screen so the frame is not cut at
                                // the list edges, then restored for the remaining items.
                                graphics.setClip(0, 0, 240, 320);
                                drawFrame(graphics, boxX, boxY, boxWidth, boxHeight);
                                graphics.setClip(left, top, clipWidth, viewHeight);
                            } else {
                                graphics.setColor(0x7F7F7F);
                                item.draw(
                                    graphics,
                                    itemX,
                                    top + centerAdjust + (y - scrollOffsets[activeIndex]),
                                    alignment);
                            }
                        }
                        y += item.height;
                    }        // end for
                    // The scrollbar lies outside the list clip, so the clip is reset before it is
                    // drawn.
                    graphics.setClip(0, 0, 240, 320);
                    if (!scrollbarHidden) {
                        drawThumb(
                            graphics,
                            scrollX,
                            scrollY,
                            scrollBarWidth,
                            scrollBarHeight,
                            thumbPos,
                            thumbLength);
                    }
                }
            // fall through
            case STATE_TRANSITION:
            case STATE_WAITING:
            default:
                drawSoftKeys(graphics);
                break;
        }        // end switch
    }

    public void queueCommand(int command, int arg) {
        pendingCommand = command;
        pendingArg = arg;
        // The command runs on the next update.
        state = STATE_TRANSITION;
    }

    public final void setSoftKey(int index, String label, int command, int arg) {
        // index is 0 or 1; an empty label disables the key in both pressSoftKey and drawSoftKeys.
        softKeyLabels[index] = label;
        softKeyCommands[index] = command;
        softKeyArgs[index] = arg;
    }

    /**
     * A key without a label does nothing. Otherwise its stored command and argument are queued.
     */
    public final void pressSoftKey(int index) {
        if (softKeyLabels[index] != "") {
            queueCommand(softKeyCommands[index], softKeyArgs[index]);
        }
    }

    public final void updateScrollThumb() {
        if (contentHeight > viewHeight) {
            // The track is scrollBarHeight - 3 px and both values scale by contentHeight: with 600
            // px of content, a 300 px view and a 284 px scrollbar the track is 281, thumbLength is
            // 140, and an offset of 150 gives thumbPos 70.
            thumbPos = (scrollOffsets[activeIndex] * (scrollBarHeight - 3)) / contentHeight;
            thumbLength = (viewHeight * (scrollBarHeight - 3)) / contentHeight;
        } else {
            // When everything fits, the thumb fills the whole track.
            thumbPos = 0;
            thumbLength = scrollBarHeight - 3;
        }
    }

    /**
     * Returns true only for an existing, enabled item that is neither an ImageSprite nor a Spacer;
     * any such item is cast to ColorItem, so it must be one, and is turned white. The navigation
     * loops use the result to skip items that can't be selected.
     */
    public final boolean highlightItem(int index) {
        Component component;
        ColorItem item;
        if (index >= items.size()) {
            return false;
        }
        component = (Component) items.elementAt(index);
        if ((component.enabled)
            && (!(component instanceof ImageSprite))
            && (!(component instanceof Spacer))) {
            item = (ColorItem) component;
            item.color = 0xFFFFFF;
            return true;
        }
        return false;
    }

    /**
     * Same test and cast as highlightItem, but sets the grey colour; returns whether the item was
     * changed.
     */
    public final boolean dimItem(int index) {
        Component component;
        ColorItem item;
        if (index >= items.size()) {
            return false;
        }
        component = (Component) items.elementAt(index);
        if ((component.enabled)
            && (!(component instanceof ImageSprite))
            && (!(component instanceof Spacer))) {
            item = (ColorItem) component;
            item.color = 0x7F7F7F;
            return true;
        }
        return false;
    }

    /**
     * Sets the view rectangle and places the scrollbar at its right edge, 8 px below the top and
     * 16 px shorter than the view.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.viewHeight = height;
        scrollX = this.left + this.width - scrollBarWidth;
        scrollY = this.top + 8;
        scrollBarHeight = this.viewHeight - 16;
    }

    public final void layout() {
        // Reserves room for the scrollbar and padding, which recalculate gives back if the content
        // fits; with the default 240 px width, clipWidth is 233 and a centred itemX is 116.
        clipWidth = width - scrollBarWidth - padding;
        scrollX = left + width - scrollBarWidth;
        if ((alignment & Graphics.HCENTER) != 0) {
            itemX = left + (clipWidth >> 1);
        } else {
            itemX = left;
        }
        // Empties the list and both soft keys and resets mode, so it must run before mode is set
        // and the items of a new screen are added.
        items.setSize(0);
        itemCommands.setSize(0);
        setSoftKey(0, "", -1, -1);
        setSoftKey(1, "", -1, -1);
        mode = MODE_NONE;
    }

    public final void recalculate() {
        int highlightHeight;
        Component item;
        int i;

        // Must run after all items are added, since contentHeight, clipWidth and the selection
        // depend on the full list.
        contentHeight = 0;
        maxItemWidth = 0;
        for (i = 0; i < items.size(); i++) {
            item = (Component) items.elementAt(i);
            contentHeight += item.height;
            if (item.width > maxItemWidth) {
                maxItemWidth = item.width;
            }
        }
        if (contentHeight <= viewHeight) {
            clipWidth = width;
        } else {
            clipWidth = width - scrollBarWidth - padding;
        }
        if (mode == MODE_ITEMS) {
            if (items.size() > 0) {
                // Starting at the column's saved index, advances with wraparound until an item can
                // be highlighted; the loop only ends if at least one item is selectable.
                while (!highlightItem(selectedIndices[activeIndex])) {
                    selectedIndices[activeIndex]++;
                    if (selectedIndices[activeIndex] >= items.size()) {
                        selectedIndices[activeIndex] = 0;
                    }
                }    // end while
            }        // end if
            if (contentHeight > viewHeight) {
                highlightHeight = 0;
                for (i = 0; i < selectedIndices[activeIndex]; i++) {
                    highlightHeight += ((Component) items.elementAt(i)).height;
                }
                // Keeps one font line above the selection visible, clamped to 0..contentHeight -
                // viewHeight. Example: five 40 px items above it and a 16 px font give 200 - 16 =
                // 184. A selection that shows on the first screen, as selectIndex judges it,
                // leaves the menu at its top.
                scrollOffsets[activeIndex] = highlightHeight - AudioConfig.smallFont.getHeight();
                if (scrollOffsets[activeIndex] < 0 || highlightHeight + AudioConfig.smallFont.getHeight() <= viewHeight) {
                    scrollOffsets[activeIndex] = 0;
                }
                if (scrollOffsets[activeIndex] > contentHeight - viewHeight) {
                    scrollOffsets[activeIndex] = contentHeight - viewHeight;
                }
            } else {
                scrollOffsets[activeIndex] = 0;
            }
        }        // end if
        if (mode == MODE_TEXT) {
            // Text always starts at the top after recalculation.
            scrollOffsets[activeIndex] = 0;
        }    // end if
        updateScrollThumb();
    }

    /**
     * The selection stays unchanged when the target can't be highlighted, though the thumb is
     * still refreshed. Otherwise the old item is dimmed and the view only ever scrolls down: with
     * 40 px items, a 16 px font and a 300 px view at offset 0, index 8 has its top at 320, and 336
     * exceeds 300, so the offset becomes 36. A target above the view leaves the offset alone.
     */
    public final void selectIndex(int index) {
        int previousSelection = selectedIndices[activeIndex];
        int highlightHeight;

        if (highlightItem(index)) {
            dimItem(previousSelection);
            selectedIndices[activeIndex] = index;
            if (contentHeight > viewHeight) {
                highlightHeight = 0;
                for (int i = 0; i < selectedIndices[activeIndex]; i++) {
                    highlightHeight += ((Component) items.elementAt(i)).height;
                }
                if (scrollOffsets[activeIndex] + viewHeight < highlightHeight + AudioConfig.smallFont.getHeight()) {
                    scrollOffsets[activeIndex] = highlightHeight + AudioConfig.smallFont.getHeight() - viewHeight;
                    if (scrollOffsets[activeIndex] > contentHeight - viewHeight) {
                        scrollOffsets[activeIndex] = contentHeight - viewHeight;
                    }
                }    // end if
            }        // end if
        }            // end if
        updateScrollThumb();
    }

    /**
     * Repeats until a selectable item is reached, dimming each candidate and wrapping from the
     * first item to the last, so a list with no selectable item never returns.
     */
    public final void moveUp() {
        boolean highlightFound = false;
        int offsetY;

        while (!highlightFound) {
            dimItem(selectedIndices[activeIndex]);
            if (contentHeight <= viewHeight) {
                if (selectedIndices[activeIndex] > 0) {
                    selectedIndices[activeIndex]--;
                } else {
                    selectedIndices[activeIndex] = items.size() - 1;
                }
            } else {
                if (selectedIndices[activeIndex] > 0) {
                    selectedIndices[activeIndex]--;
                    offsetY = 0;
                    for (int i = 0; i < selectedIndices[activeIndex]; i++) {
                        offsetY += ((Component) items.elementAt(i)).height;
                    }
                    // Keeps one font line above the new item's top in view, clamped at 0: an item
                    // starting at 200 px with a 16 px font and offset 250 moves the offset to 184.
                    if (scrollOffsets[activeIndex] > offsetY - AudioConfig.smallFont.getHeight()) {
                        scrollOffsets[activeIndex] = offsetY - AudioConfig.smallFont.getHeight();
                        if (scrollOffsets[activeIndex] < 0) {
                            scrollOffsets[activeIndex] = 0;
                        }
                    }    // end if
                } else { // selectedIndex == 0
                    selectedIndices[activeIndex] = items.size() - 1;
                    // Wrapping to the last item scrolls to the bottom; with a positive font height
                    // the clamp always yields contentHeight - viewHeight.
                    scrollOffsets[activeIndex] = contentHeight + AudioConfig.smallFont.getHeight() - viewHeight;
                    if (scrollOffsets[activeIndex] > contentHeight - viewHeight) {
                        scrollOffsets[activeIndex] = contentHeight - viewHeight;
                    }
                }    // end if-else
            }        // end if - else
            highlightFound = highlightItem(selectedIndices[activeIndex]);
            updateScrollThumb();
        }            // end while
    } // end moveUp

    /**
     * Mirror of moveUp: steps forward, wraps from the last item to the first and back to the top,
     * and loops until a selectable item is found.
     */
    public final void moveDown() {
        boolean highlightFound = false;
        int offsetY;

        while (!highlightFound) {
            dimItem(selectedIndices[activeIndex]);
            if (contentHeight <= viewHeight) {
                if (selectedIndices[activeIndex] < items.size() - 1) {
                    selectedIndices[activeIndex]++;
                } else {
                    selectedIndices[activeIndex] = 0;
                }
            } else {
                if (selectedIndices[activeIndex] < items.size() - 1) {
                    selectedIndices[activeIndex]++;
                    offsetY = 0;
                    // Sums heights up to and including the new item, so offsetY is its bottom
                    // edge: with 40 px items index 7 gives 320, and with a 16 px font and a 300 px
                    // view at offset 0 the offset becomes 36.
                    for (int i = 0; i < selectedIndices[activeIndex] + 1; i++) {
                        offsetY += ((Component) items.elementAt(i)).height;
                    }
                    if (scrollOffsets[activeIndex] + viewHeight < offsetY + AudioConfig.smallFont.getHeight()) {
                        scrollOffsets[activeIndex] = offsetY + AudioConfig.smallFont.getHeight() - viewHeight;
                        if (scrollOffsets[activeIndex] > contentHeight - viewHeight) {
                            scrollOffsets[activeIndex] = contentHeight - viewHeight;
                        }
                    }    // end if
                } else { // selectedIndex == numItems - 1
                    selectedIndices[activeIndex] = 0;
                    scrollOffsets[activeIndex] = 0;
                }
            }        // end if - else
            highlightFound = highlightItem(selectedIndices[activeIndex]);
            updateScrollThumb();
        }            // end while
    } // end moveDown

    public final void add(Component item) {
        // Stores -1 for both command and argument, the same values layout gives an unset soft key.
        add(item, -1, -1);
    }

    public final void add(Component item, int command) {
        add(item, command, -1);
    }

    /**
     * Outside MODE_TEXT, each item gets a {command, arg} entry in itemCommands at the same
     * index. In MODE_TEXT only the item is stored.
     */
    public final void add(Component item, int command, int arg) {
        int[] itemCommand;

        // The mode at the time of each call decides this, so mode must be set before items are
        // added.
        if (mode != MODE_TEXT) {
            if (itemCommands == null) {
                itemCommands = new Vector();
            }
            itemCommand = new int[] {
                command,
                arg
            };
            itemCommands.addElement(itemCommand);
        }    // end if
        items.addElement(item);
    }

    /**
     * Lets update return from STATE_TRANSITION or STATE_WAITING to STATE_NORMAL.
     */
    public final void finish() {
        finished = true;
    }

    /**
     * firstIndex and secondIndex are both set to 0 in the constructor and not assigned elsewhere
     * in this class, so reset and cancel both pass index 0 to moveTo before finishing.
     */
    public void reset() {
        select(firstIndex);
        finish();
    }

    /**
     * Same as reset, but selects secondIndex.
     */
    public void cancel() {
        select(secondIndex);
        finish();
    }

}    // end class ScrollableMenu
