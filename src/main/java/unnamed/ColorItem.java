package unnamed;

/**
 * A menu item drawn in one colour with a font: an lcdui Font or a BitmapFont.
 */
public abstract class ColorItem extends Component {
	public Object font;
	public int color;

	public ColorItem(Object font, int color, boolean selectable) {
		super(selectable);
		this.font = font;
		this.color = color;
		this.height = Widget2.getTextHeight(font);
	}
}
