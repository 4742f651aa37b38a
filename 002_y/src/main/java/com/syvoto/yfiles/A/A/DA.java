/*
 * Paints borders and backgrounds for the header and body areas of a nested row/column table, with
 * layout and colors read from string-keyed style properties. Each painter reads POOL_LANE_STYLE to
 * pick rows style or columns style, asks getLaneRectangle for the area to paint, and for
 * alternating colors numbers the leaf column or row by a depth-first walk. Even leaf indices get
 * the main color and odd ones the alternating color. The painters save the Graphics2D color and
 * stroke and restore them after each fill or draw.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import y.I.S;
import y.J.LA;
import y.J.TA;
import y.J.vA;
import y.J.B.TableNodePainter;
import y.J.B.I;

/**
 * Provides painters for columns and rows in pools and lanes representing different header styles.
 */
public class DA {

  /**
   * Style key whose value is compared against LANE_STYLE_ROWS; when the property is absent the
   * painters default to rows style, and any other value, including LANE_STYLE_COLUMNS, means
   * columns style.
   */
  public static final String POOL_LANE_STYLE = "POOL_LANE_STYLE";

  public static final String LANE_STYLE_COLUMNS = "LANE_STYLE_COLUMNS";

  public static final String LANE_STYLE_ROWS = "LANE_STYLE_ROWS";

  /**
   * Color keys are read through getColorProperty, so a value that is not a Color is treated as
   * missing and nothing is filled.
   */
  public static final String POOL_LANE_COLOR_MAIN = "POOL_LANE_COLOR_MAIN";

  public static final String POOL_LANE_COLOR_ALTERNATING = "POOL_LANE_COLOR_ALTERNATING";

  public static final String POOL_HEADER_COLOR_MAIN = "POOL_HEADER_COLOR_MAIN";

  public static final String POOL_HEADER_COLOR_ALTERNATING = "POOL_HEADER_COLOR_ALTERNATING";

  /**
   * Color used by HeaderBackgroundPainter for header strips on the side that the current style
   * does not alternate.
   */
  public static final String POOL_TABLE_SECTION_COLOR = "POOL_TABLE_SECTION_COLOR";

  /**
   * The BorderPainter used to paint a border around the column area and the rows area
   */
  public static final class BorderPainter implements TA.L {
    /**
     * When true, the I.L cell from TableNodePainter.getRow drives the geometry and selection test;
     * when false, only the I.K cell from getColumn is used.
     */
    boolean header;

    public BorderPainter(boolean header) {
      this.header = header;
    }

    /**
     * Paints the border around the current area of interest (i.e., the column header area or the rows header area)
     */
    public void Ă(final LA b, final Graphics2D g) {
      // Defaults to rows style so that nodes without the style property still paint.
      boolean rowsStyle = true;
      if (((TA) b).getStyleProperty(POOL_LANE_STYLE) != null) {
        rowsStyle = LANE_STYLE_ROWS.equals(((TA) b).getStyleProperty(POOL_LANE_STYLE));
      }

      boolean isLeaf;
      // The thicker stroke follows the selection state of the getRow cell in header mode and of
      // the getColumn cell otherwise.
      if (header) {
        isLeaf = TableNodePainter.getRow(b).isSelected();
        if (x.Č != 0) {
          isLeaf = TableNodePainter.getColumn(b).isSelected();
        }
      }
      else {
        isLeaf = TableNodePainter.getColumn(b).isSelected();
      }

      Color color = b.getLineColor();
      vA type = b.getLineType();
      // Nothing is drawn when either the line color or the line type is null.
      if (color != null && type != null) {
        final Color oldC = g.getColor();
        final Stroke oldS = g.getStroke();
        g.setColor(color);
        g.setStroke(getLineStroke(type, isLeaf));
        g.draw(DA.getLaneRectangle(b, header, rowsStyle));
        g.setStroke(oldS);
        g.setColor(oldC);
      }
    }

    /**
     * Left empty, so only Ă draws the border.
     */
    public void ā(final LA b, final Graphics2D g) {
    }

    /**
     * A selected cell's stroke width is ceil(width) + 2 with the same style, e.g. 1.5 becomes 4;
     * unselected cells keep the given type unchanged.
     */
    private static Stroke getLineStroke(vA t, boolean isLeafHeader) {
      if (isLeafHeader) {
        int additional = (int) Math.ceil(t.getLineWidth()) + 2;
        return vA.ā(additional, t.getStyle());
      }
      return t;
    }
  }

  /**
   * The LaneBackgroundPainter is used to paint a lane background in a nested lane structure with the color
   * retrieved from the style properties of the lane
   */
  public static final class LaneBackgroundPainter implements TA.L {
    boolean header;

    public LaneBackgroundPainter(boolean header) {
      this.header = header;
    }

    /**
     * Ă and ā share paint, so both entry points produce the same fill.
     */
    public void Ă(final LA b, final Graphics2D g) {
      paint(b, g);
    }

    public void ā(final LA b, final Graphics2D g) {
      paint(b, g);
    }

    private void paint(final LA lane, final Graphics2D g) {
      final Color oldC = g.getColor();
      final Stroke oldS = g.getStroke();

      boolean rowsStyle = true;
      if (((TA) lane).getStyleProperty(POOL_LANE_STYLE) != null) {
        rowsStyle = LANE_STYLE_ROWS.equals(((TA) lane).getStyleProperty(POOL_LANE_STYLE));
      }

      // Area to fill, trimmed against the table insets by getLaneRectangle.
      final Rectangle2D rect = getLaneRectangle(lane, header, rowsStyle);
      final I.C_2 rootCell = TableNodePainter.getTable(lane);

      if (header) {
        final I.L headerCell = TableNodePainter.getRow(lane);
        // Only leaf cells are filled here (Ă() is zero, the same test the width walk uses to stop
        // descending), and only in rows style.
        if (rowsStyle && headerCell.Ă() == 0) {
          // One-element array used as a counter shared across the recursive walk; starting at -1
          // makes the first leaf index 0.
          final int[] col = { -1 };
          final int colIdx = indexOfColumnLeaf(headerCell, rootCell.ā(), col);
          // Leaves A, B, C get indices 0, 1, 2 and so colors main, alternating, main; an unmatched
          // cell returns -1, and -1 % 2 is -1, so it gets the alternating color.
          final Color headerColor = getLaneColor(lane, colIdx % 2 == 0);
          if (headerColor != null) {
            g.setColor(headerColor);
            g.fill(rect);
          }
        }
        if (x.Č == 0) {
          g.setStroke(oldS);
          g.setColor(oldC);
          return;
        }
      }

      final I.K rowHeader = TableNodePainter.getColumn(lane);

      // Mirror of the header branch: in columns style, leaf rows get alternating fills numbered
      // across all rows of the table.
      if (!rowsStyle && rowHeader.Đ() == 0) {
        final int[] row = { -1 };
        final int rowIdx = indexOfRowLeaf(rowHeader, rootCell.Ē(), row);

        final Color headerColor = getLaneColor(lane, rowIdx % 2 == 0);
        if (headerColor != null) {
          g.setColor(headerColor);
          g.fill(rect);
        }
      }
      g.setStroke(oldS);
      g.setColor(oldC);
    }

    private Color getLaneColor(final LA lane, final boolean even) {
      if (even) {
        return getColorProperty((TA) lane, POOL_LANE_COLOR_MAIN);
      }
      else {
        return getColorProperty((TA) lane, POOL_LANE_COLOR_ALTERNATING);
      }
    }
  }

  /**
   * Returns the style property of the given node for the given key if it is a color, otherwise null
   */
  private static Color getColorProperty(TA node, final String key) {
    final Object colorProperty = node.getStyleProperty(key);
    if (colorProperty instanceof Color) {
      return (Color) colorProperty;
    }
    return null;
  }

  /**
   * The HeaderBackgroundPainter is used to paint a header background in a nested lane structure with the color
   * retrieved from the style properties of the lane
   */
  public static final class HeaderBackgroundPainter implements TA.L {
    boolean header;

    public HeaderBackgroundPainter(boolean header) {
      this.header = header;
    }

    public void Ă(final LA b, final Graphics2D g) {
      paint(b, g);
    }

    public void ā(final LA b, final Graphics2D g) {
      paint(b, g);
    }

    private void paint(final LA lane, final Graphics2D g) {
      final Color oldC = g.getColor();
      final Stroke oldS = g.getStroke();

      boolean rowsStyle = true;
      if (((TA) lane).getStyleProperty(POOL_LANE_STYLE) != null) {
        rowsStyle = LANE_STYLE_ROWS.equals(((TA) lane).getStyleProperty(POOL_LANE_STYLE));
      }

      final Rectangle2D rect = getLaneRectangle(lane, header, rowsStyle);
      final I.C_2 rootCell = TableNodePainter.getTable(lane);

      if (header) {
        final I.L headerCell = TableNodePainter.getRow(lane);

        // Keeps the rectangle's origin and height but narrows the width to the cell's insets ă, so
        // only the header strip is filled.
        rect.setFrame(rect.getX(), rect.getY(), headerCell.getInsets().ă, rect.getHeight());

        final int[] col = { -1 };
        // Non-leaf cells are never matched by the walk, get -1, and thus the alternating color.
        final int colIdx = indexOfColumnLeaf(headerCell, rootCell.ā(), col);
        // Passing rowsStyle as the column flag means rows style alternates the two header colors
        // here, while columns style uses POOL_TABLE_SECTION_COLOR.
        final Color headerColor = getHeaderColor(lane, colIdx % 2 == 0, rowsStyle);
        if (headerColor != null) {
          g.setColor(headerColor);
          g.fill(rect);
        }
        if (x.Č == 0) {
          g.setStroke(oldS);
          g.setColor(oldC);
          return;
        }
      }

      final I.K rowHeader = TableNodePainter.getColumn(lane);
      // Keeps origin and width and cuts the height to the row cell's insets Ą.
      rect.setFrame(rect.getX(), rect.getY(), rect.getWidth(), rowHeader.getInsets().Ą);

      final int[] row = { -1 };
      final int rowIdx = indexOfRowLeaf(rowHeader, rootCell.Ē(), row);

      // The flag is inverted here, so in columns style the row headers alternate and in rows style
      // they use the section color.
      final Color headerColor = getHeaderColor(lane, rowIdx % 2 == 0, !rowsStyle);
      if (headerColor != null) {
        g.setColor(headerColor);
        g.fill(rect);
      }

      g.setStroke(oldS);
      g.setColor(oldC);
    }


    private Color getHeaderColor(final LA lane, final boolean even, final boolean column) {
      if (column) {
        if (even) {
          return getColorProperty((TA) lane, POOL_HEADER_COLOR_MAIN);
        }
        else {
          return getColorProperty((TA) lane, POOL_HEADER_COLOR_ALTERNATING);
        }
      }
      else {
        return getColorProperty((TA) lane, POOL_TABLE_SECTION_COLOR);
      }
    }
  }

  /**
   * Static holder only; no instances.
   */
  private DA() {
  }

  /**
   * Starts from the lane's bounding box and trims it against the enclosing cell's bounding box and
   * the table insets. In header mode, a cell that is first at every nesting level has its top
   * moved to cell top + padding.Ą: for a cell at y 0 with Ą 30 and a lane spanning 10 to 200, the
   * result spans 30 to 200. A cell that is last at every level has its bottom cut to cell bottom -
   * padding.ā.
   */
  private static Rectangle2D getLaneRectangle(final LA lane, final boolean header, final boolean rowsStyle) {
    Rectangle2D.Double laneRect = lane.getBoundingBox();

    final I actualCell = TableNodePainter.getTableNode(lane);
    final Rectangle2D.Double actualCellRect = actualCell.getBoundingBox();
    final S padding = actualCell.getTable().getInsets();


    if (header) {
      final I.L headerCell = TableNodePainter.getRow(lane);
      if (isFirstColumn(headerCell)) {
        final double headerEnd = actualCellRect.getY() + padding.Ą;
        laneRect = new Rectangle2D.Double(laneRect.getX(), headerEnd, laneRect.getWidth(),
            laneRect.getMaxY() - headerEnd);
      }
      if (isLastColumn(headerCell)) {
        final double lastHeaderStart = actualCellRect.getMaxY() - padding.ā;
        laneRect = new Rectangle2D.Double(laneRect.getX(), laneRect.getY(), laneRect.getWidth(),
            lastHeaderStart - laneRect.getY());
      }

      // In columns style with nested top-level cells, the first column is pushed further down past
      // the deepest stacked row header height; setFrame here only touches the rectangle built
      // above, because isFirstColumn already held.
      if (!rowsStyle && isFirstColumn(headerCell) && TableNodePainter.getTable(lane).ā(0).Ă() > 0) {
        final double firstLeafHeaderStart = TableNodePainter.getTableNode(lane).getY() + TableNodePainter.getTable(lane).getInsets().Ą + getMaxRowHeight(lane);
        laneRect.setFrame(laneRect.getX(), firstLeafHeaderStart, laneRect.getWidth(), laneRect.getMaxY()
            - firstLeafHeaderStart);
      }
      if (x.Č == 0) {
        return laneRect;
      }
    }

    final I.K rowHeader = TableNodePainter.getColumn(lane);
    // Same trimming along the horizontal axis for the I.K cell, using insets ă and Ă.
    if (isFirstRow(rowHeader)) {
      final double headerEnd = actualCellRect.getMinX() + padding.ă;
      laneRect = new Rectangle2D.Double(headerEnd, laneRect.getY(), laneRect.getMaxX() - headerEnd,
          laneRect.getHeight());
    }
    if (isLastRow(rowHeader)) {
      final double lastHeaderStart = actualCellRect.getMaxX() - padding.Ă;
      laneRect = new Rectangle2D.Double(laneRect.getX(), laneRect.getY(), lastHeaderStart - laneRect.getX(),
          laneRect.getHeight());
    }

    // In rows style with nested first rows, the first row starts after the largest stacked column
    // header width.
    if (rowsStyle && isFirstRow(rowHeader) && TableNodePainter.getTable(lane).ą(0).Đ() > 0) {
      final double firstLeafHeaderStart = TableNodePainter.getTableNode(lane).getX() + TableNodePainter.getTable(lane).getInsets().ă + getMaxColumnWidth(lane);
      laneRect.setFrame(firstLeafHeaderStart, laneRect.getY(), laneRect.getMaxX() - firstLeafHeaderStart, laneRect
          .getHeight());
    }
    return laneRect;
  }

  /**
   * For each top-level cell, sums insets ă down the chain of first children and returns the
   * largest sum; e.g. chains 20 + 15 and 30 give 35. With no top-level cells it returns 0.
   */
  private static double getMaxColumnWidth(final LA lane) {
    double maxCellHeight = 0;
    final I.C_2 root = TableNodePainter.getTable(lane);
    for (int i = 0; i < root.Ă(); i++) {
      I.L column = TableNodePainter.getTable(lane).ā(i);
      double cellHeight = column.getInsets().ă;
      if (x.Č != 0) {
        return cellHeight;
      }
      while (column.Ă() > 0) {
        column = column.ā(0);
        cellHeight += column.getInsets().ă;
      }
      if (cellHeight > maxCellHeight) {
        maxCellHeight = cellHeight;
      }
    }
    return maxCellHeight;
  }

  /**
   * Same as getMaxColumnWidth but for the I.K cells, their Đ()/ą(i) children and insets Ą.
   */
  private static double getMaxRowHeight(final LA lane) {
    double maxCellHeight = 0;
    final I.C_2 root = TableNodePainter.getTable(lane);
    for (int i = 0; i < root.Đ(); i++) {
      I.K row = TableNodePainter.getTable(lane).ą(i);
      double cellHeight = row.getInsets().Ą;
      if (x.Č != 0) {
        return cellHeight;
      }
      while (row.Đ() > 0) {
        row = row.ą(0);
        cellHeight += row.getInsets().Ą;
      }
      if (cellHeight > maxCellHeight) {
        maxCellHeight = cellHeight;
      }
    }
    return maxCellHeight;
  }

  /**
   * True only when the cell and every I.L ancestor has Ć() equal to its parent's Ă() - 1, that is,
   * it sits last at each level; the walk stops at the first parent that is not an I.L.
   */
  private static boolean isLastColumn(I.L headerCell) {
    if (headerCell.Ć() < headerCell.getParent().Ă() - 1) {
      return false;
    }
    while (headerCell.getParent() instanceof I.L) {
      headerCell = (I.L) headerCell.getParent();
      if (headerCell.Ć() < headerCell.getParent().Ă() - 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * True only when the cell and every I.L ancestor has index Ć() of 0.
   */
  private static boolean isFirstColumn(I.L headerCell) {
    if (headerCell.Ć() > 0) {
      return false;
    }
    while (headerCell.getParent() instanceof I.L) {
      headerCell = (I.L) headerCell.getParent();
      if (headerCell.Ć() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Row counterpart of isLastColumn, using Ě() and Đ() over I.K parents.
   */
  private static boolean isLastRow(I.K headerCell) {
    if (headerCell.Ě() < headerCell.getParent().Đ() - 1) {
      return false;
    }
    while (headerCell.getParent() instanceof I.K) {
      headerCell = (I.K) headerCell.getParent();
      if (headerCell.Ě() < headerCell.getParent().Đ() - 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Row counterpart of isFirstColumn: index Ě() must be 0 at every I.K level.
   */
  private static boolean isFirstRow(I.K headerCell) {
    if (headerCell.Ě() > 0) {
      return false;
    }
    while (headerCell.getParent() instanceof I.K) {
      headerCell = (I.K) headerCell.getParent();
      if (headerCell.Ě() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Counts the leaf columns in depth-first order and returns the index of the given header, or -1 if it is not found
   */
  private static int indexOfColumnLeaf(final I.L header, final Collection subCell, final int[] color) {
    for (final Iterator i = subCell.iterator(); i.hasNext(); ) {
      final I.L column = (I.L) i.next();
      final List coll = column.ā();
      final boolean isLeaf = coll.isEmpty();
      if (x.Č != 0) {
        return isLeaf ? 1 : 0;
      }
      if (isLeaf) {
        color[0]++;
        if (column.equals(header)) {
          return color[0];
        }
      }
      else {
        // The recursion shares the same counter, so numbering continues across branches: for
        // columns A[a1, a2] and B, the leaves a1, a2 and B get 0, 1 and 2.
        final int index = indexOfColumnLeaf(header, coll, color);
        if (index > -1) {
          return index;
        }
      }
      if (x.Č != 0) {
        break;
      }
    }
    return -1;
  }

  /**
   * Counts the leaf rows in depth-first order and returns the index of the given header, or -1 if it is not found
   */
  private static int indexOfRowLeaf(final I.K header, final Collection subCell, final int[] color) {
    for (final Iterator i = subCell.iterator(); i.hasNext(); ) {
      final I.K row = (I.K) i.next();
      final List coll = row.Ē();
      final boolean isLeaf = coll.isEmpty();
      if (x.Č != 0) {
        return isLeaf ? 1 : 0;
      }
      if (isLeaf) {
        color[0]++;
        if (row.equals(header)) {
          return color[0];
        }
      }
      else {
        final int index = indexOfRowLeaf(header, coll, color);
        if (index > -1) {
          return index;
        }
      }
      if (x.Č != 0) {
        break;
      }
    }
    return -1;
  }
}
