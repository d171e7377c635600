/*
 * Lays out a jagged array of components as a grid of fixed total width and draws each visible cell
 * in its slot. The constructor measures every row's height (its tallest cell) and every column's
 * width. draw then walks rows top to bottom and columns left to right, adding the gaps as it goes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridPanel extends Component {
  private Component[][] cells;
  private int rowCount;
  private int columnCount;
  private int[] columnWidths;
  private int[] rowHeights;
  private int horizontalGap;
  private int verticalGap;

  /**
   * columnCount is the length of the longest row, and shorter rows simply leave later columns
   * empty.
   */
  public GridPanel(Component[][] cells, int horizontalGap, int verticalGap, int gridWidth, boolean selectable) {
    super(selectable);
    int i;
    this.cells = cells;
    this.horizontalGap = horizontalGap;
    this.verticalGap = verticalGap;
    this.rowCount = this.cells.length;
    this.columnCount = 0;
    for (i = 0; i < this.rowCount; i++) {
      if (this.columnCount < this.cells[i].length)
        this.columnCount = this.cells[i].length;
    }
    this.rowHeights = new int[this.rowCount];
    this.columnWidths = new int[this.columnCount];
    for (i = 0; i < this.columnCount; i++)
      this.columnWidths[i] = 0;
    this.height = 0;
    for (i = 0; i < this.rowCount; i++) {
      this.rowHeights[i] = 0;
      for (int j = 0; j < this.cells[i].length; j++) {
        Component c = this.cells[i][j];
        if (this.rowHeights[i] < c.height)
          this.rowHeights[i] = c.height;
        // A column takes an even share of gridWidth, never its widest cell. Example: gridWidth 240
        // and 3 columns give 80. A column whose cells all have zero width stays at 0.
        if (this.columnWidths[j] < c.width)
          this.columnWidths[j] = gridWidth / this.columnCount;
      }
      this.height += this.rowHeights[i];
    }
    // Gaps come only between rows, so three rows add two verticalGaps.
    this.height += (this.rowCount - 1) * this.verticalGap;
    this.width = gridWidth;
  }

  /**
   * The anchor bits are turned into the grid's top-left corner before any cell is placed.
   */
  public final void draw(Graphics g, int x, int y, int align) {
    int left = x;
    int top = y;
    if ((align & Graphics.HCENTER) != 0)
      left -= this.width / 2;
    else if ((align & Graphics.RIGHT) != 0)
      left -= this.width;
    if ((align & Graphics.VCENTER) != 0)
      top -= this.height / 2;
    else if ((align & Graphics.BOTTOM) != 0)
      top -= this.height;
    int lt = top;
    for (int row = 0; row < this.cells.length; row++) {
      int lx = left;
      for (int col = 0; col < this.cells[row].length; col++) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        int extra = 0;
        Component c;
        // A cell that fails isInView is not drawn, but its column width still advances lx, so
        // later cells keep their place.
        if ((c = cells[row][col]).isInView(lt, 0, 320)) {
          // The last cell in a row is right-anchored near its column's right edge. Example: width
          // 80 and gap 4 give an extra of 70.
          if (col == this.cells[row].length - 1) {
            anchor = Graphics.TOP | Graphics.RIGHT;
            extra = this.columnWidths[col] - this.horizontalGap * 2 - this.horizontalGap / 2;
          }
          // Every drawn cell is inset by one horizontalGap and one verticalGap from its slot.
          c.draw(g, lx + this.horizontalGap + extra, lt + this.verticalGap, anchor);
        }
        lx += this.columnWidths[col] + this.horizontalGap;
      }
      lt += this.rowHeights[row] + this.verticalGap;
    }
  }
}
