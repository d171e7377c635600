package unnamed;

import javax.microedition.lcdui.Graphics;

/** Label variant that draws an inline icon before its text. */
public final class IconLabel extends Label {

    /**
     * Constructs a new IconLabel.
     * @param title The widget name.
     * @param theIcon The icon to draw.
     * @param theFont The widget font.
     * @param col This widget main color.
     */
    public IconLabel(String title, Sprite theIcon, Object theFont, int col) {
        super(title, theFont, col);
        icon = theIcon;
    }

    /**
     * Draws this label and its icon on the Graphics <code>g</code>.
     * @param g The graphics object in which this shape shall be drawn.
     * @param posX The x-coordinate of this widget, resolved by its alignment.
     * @param posY The y-coordinate of this widget, resolved by its alignment.
     * @param align The alignment of this shape.
     */
    public final void drawLabel(Graphics g, int posX, int posY, int align) {
        int x = posX, y = posY;

        // Alignment
        if ((align & Graphics.HCENTER) != 0)
            x -= width >> 1;
        else if ((align & Graphics.RIGHT) != 0)
            x -= width;
        if ((align & Graphics.VCENTER) != 0)
            y -= height >> 1;
        else if ((align & Graphics.BOTTOM) != 0)
            y -= height;

        // Main plate
        if (color == 0xffffff) {
            if (bgImage != null)
                bgImage.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
            else if (image != null)
                image.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (image != null)
            image.draw(g, x, y, Graphics.TOP | Graphics.LEFT);

        // 4 px of padding before the icon, and again between icon and text.
        x += 4;
        if (icon != null) {
            // Icon and text share the plate's middle line.
            icon.draw(g, x, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
            x += icon.width + 4;
        }

        Widget2.drawText(g, font, text, x, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
    }

    /** Icon drawn before the label text. */
    private Sprite icon;
}
