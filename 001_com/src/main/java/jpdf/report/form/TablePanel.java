package jpdf.report.form;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;

import javax.swing.JComponent;

import jpdf.report.form.painter.DrawPainter;
import jpdf.report.form.painter.Painter;

/**
 * Lays out fixed-size columns and rows. Components, background fills, outlines and grid lines are
 * all placed from the same cumulative sums of COL_SIZES and ROW_SIZES, so they line up with each
 * other.
 */
public class TablePanel extends FixedFormPanel {
   /**
    * All geometry is offset one pixel right and down from the panel origin. Every bounds method
    * and grid painter starts its sums here, and getTotalRequiredWidth/Height add it back, so these
    * values must stay in step.
    */
   private static final int START_X = 1;
   private static final int START_Y = 1;

   /**
    * Inclusive cell range: COL_1..COL_2 and ROW_1..ROW_2 both include their end indices.
    */
   private static class TableRange {
      private final int COL_1;
      private final int ROW_1;
      private final int COL_2;
      private final int ROW_2;

      /**
       * Anchors the range at column 0, row 0.
       */
      private TableRange(final int theCol_2, final int theRow_2) {
         this(0, 0, theCol_2, theRow_2);
      }

      private TableRange(final int theCol_1, final int theRow_1,
            final int theCol_2, final int theRow_2) {
         super();
         this.COL_1 = theCol_1;
         this.ROW_1 = theRow_1;
         this.COL_2 = theCol_2;
         this.ROW_2 = theRow_2;
      }
   }

   /**
    * Paints one set of grid lines. Sizes are read from the panel at paint time, not captured when
    * the painter is made.
    */
   private interface GridPainter {
      void paintGrid(Graphics2D the2DGraphics, TablePanel theTablePanel);
   }

   /**
    * Shared line-drawing logic. The subclasses differ only in which line directions they enable
    * and whether the closing line is drawn.
    */
   private static abstract class AbstractGridPainter implements GridPainter {
      public final TableRange GRID_RANGE;
      public final Stroke GRID_STROKE;
      public final Color GRID_COLOR;
      public final boolean PAINT_HORIZONTALS;
      public final boolean PAINT_VERTICALS;
      /**
       * When true, one extra line is drawn after the last column or row in range. This closes the
       * range on its right or bottom edge. Without it only the leading edge of each column or row
       * is drawn.
       */
      public final boolean PAINT_FOLLOWING_LINE;

      private AbstractGridPainter(final Color theColor, final Stroke theStroke,
            final int theCol_1, final int theRow_1, final int theCol_2,
            final int theRow_2, final boolean isToPaintHorizontalLines,
            final boolean isToPaintVerticalLines,
            final boolean isFollowingLinePainted) {
         super();
         this.GRID_COLOR = theColor;
         this.GRID_STROKE = theStroke;
         this.GRID_RANGE = new TableRange(theCol_1, theRow_1, theCol_2, theRow_2);
         this.PAINT_HORIZONTALS = isToPaintHorizontalLines;
         this.PAINT_VERTICALS = isToPaintVerticalLines;
         this.PAINT_FOLLOWING_LINE = isFollowingLinePainted;
      }

      /**
       * 
       * @see TablePanel#GRID_PAINTER_LIST
       * @see TablePanel.GridPainter#paintGrid(java.awt.Graphics2D, TablePanel)
       */
      @Override
      public void paintGrid(final Graphics2D the2DGraphics,
            final TablePanel theTablePanel) {
         // Coordinates are pixel positions, all offset by START_X/START_Y.
         int theSum = 0;
         int theLineStartX = TablePanel.START_X;
         int theLineStartY = TablePanel.START_Y;
         int theLineEndX = 0;
         int theLineEndY = 0;

         // A null colour or stroke means the panel default is read at paint time. A later
         // setGridLineColor or setGridLineStroke therefore still affects painters created earlier.
         if (this.GRID_COLOR == null) {
            the2DGraphics.setColor(theTablePanel.getGridLineColor());
         } else {
            the2DGraphics.setColor(this.GRID_COLOR);
         }

         if (this.GRID_STROKE == null) {
            the2DGraphics.setStroke(theTablePanel.getGridLineStroke());
         } else {
            the2DGraphics.setStroke(this.GRID_STROKE);
         }

         // Start of the range is START plus the sizes of all columns before COL_1. With COL_SIZES
         // {10,20,30} and COL_1 = 1, theLineStartX = 1 + 10 = 11.
         for (int ii = 0; ii < this.GRID_RANGE.COL_1; ii++) {
            theLineStartX += theTablePanel.COL_SIZES[ii];
         }

         for (int ii = 0; ii < this.GRID_RANGE.ROW_1; ii++) {
            theLineStartY += theTablePanel.ROW_SIZES[ii];
         }

         // Range extent is the inclusive sum of COL_1..COL_2. For the example above with COL_2 = 2
         // this is 20 + 30 = 50, which becomes an absolute end of 61 below.
         for (int ii = this.GRID_RANGE.COL_1; ii <= this.GRID_RANGE.COL_2; ii++) {
            theLineEndX += theTablePanel.COL_SIZES[ii];
         }

         for (int ii = this.GRID_RANGE.ROW_1; ii <= this.GRID_RANGE.ROW_2; ii++) {
            theLineEndY += theTablePanel.ROW_SIZES[ii];
         }

         // Converts the extents into absolute end coordinates. This must come after both the start
         // and the extent loops.
         theLineEndX += theLineStartX;
         theLineEndY += theLineStartY;

         if (this.PAINT_VERTICALS) {
            // Walks from column 0 so theSum reaches each column's left edge. Lines are drawn only
            // once the range starts. With {10,20,30} and range 1..2, lines fall at x = 11 and 31.
            theSum = TablePanel.START_X;

            for (int ii = 0; ii <= this.GRID_RANGE.COL_2; ii++) {
               if (ii >= this.GRID_RANGE.COL_1) {
                  the2DGraphics.drawLine(theSum, theLineStartY, theSum,
                        theLineEndY);
               }

               theSum += theTablePanel.COL_SIZES[ii];
            }

            // After the loop theSum is the right edge of COL_2 (61 in the example), so this closes
            // the range.
            if (this.PAINT_FOLLOWING_LINE) {
               the2DGraphics.drawLine(theSum, theLineStartY, theSum, theLineEndY);
            }
         }

         if (this.PAINT_HORIZONTALS) {
            // Same walk for rows: one line on the top edge of each row from ROW_1 to ROW_2,
            // spanning the column extent.
            theSum = TablePanel.START_Y;

            for (int ii = 0; ii <= this.GRID_RANGE.ROW_2; ii++) {
               if (ii >= this.GRID_RANGE.ROW_1) {
                  the2DGraphics.drawLine(theLineStartX, theSum, theLineEndX,
                        theSum);
               }

               theSum += theTablePanel.ROW_SIZES[ii];
            }

            // theSum is now the bottom edge of ROW_2.
            if (this.PAINT_FOLLOWING_LINE) {
               the2DGraphics.drawLine(theLineStartX, theSum, theLineEndX, theSum);
            }
         }
      }
   }

   /**
    * Draws both directions and always closes the range, producing a full boxed grid.
    */
   private static class RangeGridPainter extends AbstractGridPainter {
      private RangeGridPainter(final int theCol_1, final int theRow_1,
            final int theCol_2, final int theRow_2) {
         super(null, null, theCol_1, theRow_1, theCol_2, theRow_2, true, true,
               true);
      }

      private RangeGridPainter(final Color theColor, final Stroke theStroke,
            final int theCol_1, final int theRow_1, final int theCol_2,
            final int theRow_2) {
         super(theColor, theStroke, theCol_1, theRow_1, theCol_2, theRow_2,
               true, true, true);
      }
   }

   /**
    * Draws horizontal lines only. The closing bottom line is drawn only when requested.
    */
   private static class HorizontalRangeGridPainter extends AbstractGridPainter {
      private HorizontalRangeGridPainter(final int theCol_1,
            final int theRow_1, final int theCol_2, final int theRow_2,
            final boolean isFollowingLinePainted) {
         super(null, null, theCol_1, theRow_1, theCol_2, theRow_2, true, false,
               isFollowingLinePainted);
      }

      private HorizontalRangeGridPainter(final Color theColor,
            final Stroke theStroke, final int theCol_1, final int theRow_1,
            final int theCol_2, final int theRow_2,
            final boolean isFollowingLinePainted) {
         super(theColor, theStroke, theCol_1, theRow_1, theCol_2, theRow_2,
               true, false, isFollowingLinePainted);
      }
   }

   /**
    * Draws vertical lines only. The closing right line is drawn only when requested.
    */
   private static class VerticalRangeGridPainter extends AbstractGridPainter {
      private VerticalRangeGridPainter(final int theCol_1, final int theRow_1,
            final int theCol_2, final int theRow_2,
            final boolean isFollowingLinePainted) {
         super(null, null, theCol_1, theRow_1, theCol_2, theRow_2, false, true,
               isFollowingLinePainted);
      }

      private VerticalRangeGridPainter(final Color theColor,
            final Stroke theStroke, final int theCol_1, final int theRow_1,
            final int theCol_2, final int theRow_2,
            final boolean isFollowingLinePainted) {
         super(theColor, theStroke, theCol_1, theRow_1, theCol_2, theRow_2,
               false, true, isFollowingLinePainted);
      }
   }

   /**
    * Holds GridPainter instances. It starts with a default full-table painter, which the first
    * explicit grid range replaces; see addGridPainter.
    */
   private final ArrayList GRID_PAINTER_LIST = new ArrayList(5);
   /**
    * Holds Painter instances drawn after all grid painters, so outlines appear on top of grid
    * lines.
    */
   private final ArrayList OUTLINE_PAINTER_LIST = new ArrayList(5);

   /**
    * The arrays are kept as given, not copied. The totals below are summed once, here.
    */
   private final int[] COL_SIZES;
   private final int[] ROW_SIZES;
   private final int TOTAL_WIDTH;
   private final int TOTAL_HEIGHT;

   private Stroke gridLineStroke = new BasicStroke(1.0f);
   private Color gridLineColor = Color.BLACK;
   /**
    * False until the first explicit grid range is added. It tells addGridPainter to drop the
    * default painter.
    */
   private boolean gridPainterAdded = false;

   /**
    * 
    * @param theColSizes
    *           Array of Column Sizes
    * @param theRowSizes
    *           Array of Row Sizes
    */
   public TablePanel(final int[] theColSizes, final int[] theRowSizes) {
      super();
      this.COL_SIZES = theColSizes;
      this.ROW_SIZES = theRowSizes;
      this.TOTAL_WIDTH = computeTotal(this.COL_SIZES);
      this.TOTAL_HEIGHT = computeTotal(this.ROW_SIZES);
      // By default the whole table gets a full grid, with closing lines on the right and bottom
      // edges.
      this.GRID_PAINTER_LIST.add(new RangeGridPainter(0, 0,
            this.COL_SIZES.length - 1, this.ROW_SIZES.length - 1));
   }

   /**
    * Adds a grid range starting at column index 0, row index 0
    * <br>Default Color:BLACK Default Stroke:BasicStroke(1.0f)
    * 
    * @param theCol_2
    * @param theRow_2
    */
   public void addGridRange(final int theCol_2, final int theRow_2) {
      addGridRange(0, 0, theCol_2, theRow_2);
   }

   /**
    * Adds a range of grid lines
    * <br>Default Color:BLACK Default Stroke:BasicStroke(1.0f)
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    */
   public void addGridRange(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2) {
      validateRangeIndices(theCol_1, theRow_1, theCol_2, theRow_2);
      addGridPainter(new RangeGridPainter(theCol_1, theRow_1, theCol_2,
            theRow_2));
   }

   /**
    * Adds a range of grid lines
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @param theGridColor
    * @param theGridStroke
    */
   public void addGridRange(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2, final Color theGridColor,
         final Stroke theGridStroke) {
      validateRangeIndices(theCol_1, theRow_1, theCol_2, theRow_2);
      addGridPainter(new RangeGridPainter(theGridColor, theGridStroke, theCol_1,
            theRow_1, theCol_2, theRow_2));
   }

   /**
    *        
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @see TablePanel#addGridRange(int, int, int, int)
    */
   public void addGridRangeHorizontal(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2) {
      // Passing a row index at or beyond the row count is allowed here. It is clamped to the last
      // row and turns on the closing line, so the table's bottom border is included. With 4 rows,
      // theRow_2 = 4 draws the tops of rows ..3 plus the bottom edge of row 3.
      boolean isFollowingLinePainted = false;
      int usedRow_2 = theRow_2;

      if (usedRow_2 >= this.ROW_SIZES.length) {
         usedRow_2 = this.ROW_SIZES.length - 1;
         isFollowingLinePainted = true;
      }

      // Validation runs on the clamped value, so an over-range end row never throws here. Other
      // indices are still checked.
      validateRangeIndices(theCol_1, theRow_1, theCol_2, usedRow_2);
      addGridPainter(new HorizontalRangeGridPainter(theCol_1, theRow_1,
            theCol_2, usedRow_2, isFollowingLinePainted));
   }

   /**
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @param theGridColor
    *           Default is the Grid Line Color
    * @param theGridStroke
    *           Default is the Grid Line Stroke
    * @see TablePanel#addGridRangeHorizontal(int, int, int, int)
    * @see TablePanel#getGridLineColor()
    * @see TablePanel#getGridLineStroke()
    * @see TablePanel#addGridRange(int, int, int, int)
    */
   public void addGridRangeHorizontal(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2, final Color theGridColor,
         final Stroke theGridStroke) {
      // Same clamping rule as the four-argument overload: any end row at or past the row count
      // means the last row plus its bottom line.
      boolean isFollowingLinePainted = false;
      int usedRow_2 = theRow_2;

      if (usedRow_2 >= this.ROW_SIZES.length) {
         usedRow_2 = this.ROW_SIZES.length - 1;
         isFollowingLinePainted = true;
      }

      validateRangeIndices(theCol_1, theRow_1, theCol_2, usedRow_2);
      addGridPainter(new HorizontalRangeGridPainter(theGridColor, theGridStroke,
            theCol_1, theRow_1, theCol_2, usedRow_2, isFollowingLinePainted));
   }

   /**
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @see TablePanel#addGridRange(int, int, int, int)
    * @see TablePanel#addGridRangeHorizontal(int, int, int, int)
    * @see TablePanel#addGridRangeHorizontal(int, int, int, int, Color, Stroke)
    */
   public void addGridRangeVertical(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2) {
      boolean isFollowingLinePainted = false;
      int usedCol_2 = theCol_2;

      // An end column at or beyond the column count is clamped to the last column and adds the
      // table's right border line.
      if (usedCol_2 >= this.COL_SIZES.length) {
         usedCol_2 = this.COL_SIZES.length - 1;
         isFollowingLinePainted = true;
      }

      validateRangeIndices(theCol_1, theRow_1, usedCol_2, theRow_2);
      addGridPainter(new VerticalRangeGridPainter(theCol_1, theRow_1, usedCol_2,
            theRow_2, isFollowingLinePainted));
   }

   /**
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @param theGridColor
    *           Default is the Grid Line Color
    * @param theGridStroke
    *           Default is the Grid Line Stroke
    * @see TablePanel#addGridRange(int, int, int, int)
    * @see TablePanel#addGridRangeVertical(int, int, int, int)
    */
   public void addGridRangeVertical(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2, final Color theGridColor,
         final Stroke theGridStroke) {
      boolean isFollowingLinePainted = false;
      int usedCol_2 = theCol_2;

      // Same clamping rule as the four-argument vertical overload.
      if (usedCol_2 >= this.COL_SIZES.length) {
         usedCol_2 = this.COL_SIZES.length - 1;
         isFollowingLinePainted = true;
      }

      validateRangeIndices(theCol_1, theRow_1, usedCol_2, theRow_2);
      addGridPainter(new VerticalRangeGridPainter(theGridColor, theGridStroke,
            theCol_1, theRow_1, usedCol_2, theRow_2, isFollowingLinePainted));
   }

   /**
    * Adds a component in the given cell
    * 
    * @param theComponent
    * @param theCol
    *           Column Index
    * @param theRow
    *           Row Index
    */
   public void addInCell(final JComponent theComponent, final int theCol,
         final int theRow) {
      add(theComponent, getBoundsCell(theCol, theRow));
   }

   /**
    * Adds a component in the given cell
    * 
    * @param theComponent
    * @param theCol
    *           Column Index
    * @param theRow
    *           Row Index
    * @param theInsets
    *           Insets
    */
   public void addInCell(final JComponent theComponent, final int theCol,
         final int theRow, final Insets theInsets) {
      addInCell(theComponent, theCol, theRow, theInsets.top, theInsets.left,
            theInsets.bottom, theInsets.right);
   }

   /**
    * Adds a component in the given cell
    * 
    * @param theComponent
    * @param theCol
    *           Column Index
    * @param theRow
    *           Row Index
    * @param theTopInset
    * @param theLeftInset
    * @param theBottomInset
    * @param theRightInset
    */
   public void addInCell(final JComponent theComponent, final int theCol,
         final int theRow, final int theTopInset, final int theLeftInset,
         final int theBottomInset, final int theRightInset) {
      // Insets shrink the cell box. A cell at x = 11, width 20, with left 2 and right 3, gives x =
      // 13 and width 15.
      final Rectangle theBounds = getBoundsCell(theCol, theRow);

      theBounds.x += theLeftInset;
      theBounds.y += theTopInset;
      // Width loses both the left and right insets, because x has already been moved by the left
      // one.
      theBounds.width -= (theLeftInset + theRightInset);
      theBounds.height -= (theTopInset + theBottomInset);

      add(theComponent, theBounds);
   }

   /**
    * Adds a component in a column
    * 
    * @param theComponent
    * @param theCol
    *           Column Index
    * @see TablePanel#addInCell(JComponent, int, int)
    */
   public void addInCol(final JComponent theComponent, final int theCol) {
      add(theComponent, getBoundsCol(theCol));
   }

   /**
    * Adds a component in a column
    * 
    * @param theComponent
    * @param theCol
    *           Column Index
    * @param theInsets
    *           Insets
    * @see TablePanel#addInCol(JComponent, int)
    * @see TablePanel#addInCol(JComponent, int, int, int, int, int)
    */
   public void addInCol(final JComponent theComponent, final int theCol,
         final Insets theInsets) {
      addInCol(theComponent, theCol, theInsets.top, theInsets.left,
            theInsets.bottom, theInsets.right);
   }

   /**
    * Adds a component in a column
    * 
    * @param theComponent
    * @param theCol
    *           Column Index
    * @param theTopInset
    * @param theLeftInset
    * @param theBottomInset
    * @param theRightInset
    * @see TablePanel#addInCell(JComponent, int, int, Insets)
    * @see TablePanel#addInCell(JComponent, int, int, int, int, int, int)
    */
   public void addInCol(final JComponent theComponent, final int theCol,
         final int theTopInset, final int theLeftInset,
         final int theBottomInset, final int theRightInset) {
      // Same inset arithmetic as addInCell, applied to the full-height column box.
      final Rectangle theBounds = getBoundsCol(theCol);

      theBounds.x += theLeftInset;
      theBounds.y += theTopInset;
      theBounds.width -= (theLeftInset + theRightInset);
      theBounds.height -= (theTopInset + theBottomInset);

      add(theComponent, theBounds);
   }

   /**
    * Adds component in the given range.
    * 
    * @param theComponent
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @see TablePanel#addInRow(JComponent, int, int, int, int, int)
    * @see TablePanel#addInRow(JComponent, int)
    * @see TablePanel#addInRow(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, int, int, int,
    *      int)
    */
   public void addInRange(final JComponent theComponent, final int theCol_1,
         final int theRow_1, final int theCol_2, final int theRow_2) {
      add(theComponent,
            getBoundsRange(theCol_1, theRow_1, theCol_2, theRow_2));
   }

   /**
    * 
    * @param theComponent
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @param theInsets
    *           Insets
    * @see TablePanel#addInRow(JComponent, int)
    * @see TablePanel#addInRow(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, int, int, int,
    *      int)
    */
   public void addInRange(final JComponent theComponent, final int theCol_1,
         final int theRow_1, final int theCol_2, final int theRow_2,
         final Insets theInsets) {
      addInRange(theComponent, theCol_1, theRow_1, theCol_2, theRow_2,
            theInsets.top, theInsets.left, theInsets.bottom, theInsets.right);
   }

   /**
    * 
    * @param theComponent
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @param theTopInset
    * @param theLeftInset
    * @param theBottomInset
    * @param theRightInset
    * @see TablePanel#addInRow(JComponent, int)
    * @see TablePanel#addInRow(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, int, int, int,
    *      int)
    */
   public void addInRange(final JComponent theComponent, final int theCol_1,
         final int theRow_1, final int theCol_2, final int theRow_2,
         final int theTopInset, final int theLeftInset,
         final int theBottomInset, final int theRightInset) {
      // Same inset arithmetic, applied to the combined box of the range.
      final Rectangle theBounds = getBoundsRange(theCol_1, theRow_1, theCol_2,
            theRow_2);

      theBounds.x += theLeftInset;
      theBounds.y += theTopInset;
      theBounds.width -= (theLeftInset + theRightInset);
      theBounds.height -= (theTopInset + theBottomInset);

      add(theComponent, theBounds);
   }

   /**
    * Adds component in a row.
    * 
    * @param theComponent
    * @param theRow
    *           Row Index
    * @see TablePanel#addInRow(JComponent, int, int, int, int, int)
    * @see TablePanel#addInRow(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, int, int, int,
    *      int)
    * @see TablePanel#addInCol(JComponent, int)
    * @see TablePanel#addInCol(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInCol(JComponent, int, int, int, int, int)
    * @see TablePanel#addInCell(JComponent, int, int)
    * @see TablePanel#addInCell(JComponent, int, int, java.awt.Insets)
    * @see TablePanel#addInCell(JComponent, int, int, int, int, int, int)
    */
   public void addInRow(final JComponent theComponent, final int theRow) {
      add(theComponent, getBoundsRow(theRow));
   }

   /**
    * Adds component in a row.
    * 
    * @param theComponent
    * @param theRow
    *           Row Index
    * @param theInsets
    *           Insets
    * @see TablePanel#addInRow(JComponent, int, int, int, int, int)
    * @see TablePanel#addInRow(JComponent, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, int, int, int,
    *      int)
    * @see TablePanel#addInCol(JComponent, int)
    * @see TablePanel#addInCol(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInCol(JComponent, int, int, int, int, int)
    * @see TablePanel#addInCell(JComponent, int, int)
    * @see TablePanel#addInCell(JComponent, int, int, java.awt.Insets)
    * @see TablePanel#addInCell(JComponent, int, int, int, int, int, int)
    */
   public void addInRow(final JComponent theComponent, final int theRow,
         final Insets theInsets) {
      addInRow(theComponent, theRow, theInsets.top, theInsets.left,
            theInsets.bottom, theInsets.right);
   }

   /**
    * Adds component in a row.
    * 
    * @param theComponent
    * @param theRow
    *           Row Index
    * @param theTopInset
    * @param theLeftInset
    * @param theBottomInset
    * @param theRightInset
    * @see TablePanel#addInRow(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInRow(JComponent, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, java.awt.Insets)
    * @see TablePanel#addInRange(JComponent, int, int, int, int, int, int, int,
    *      int)
    * @see TablePanel#addInCol(JComponent, int)
    * @see TablePanel#addInCol(JComponent, int, java.awt.Insets)
    * @see TablePanel#addInCol(JComponent, int, int, int, int, int)
    * @see TablePanel#addInCell(JComponent, int, int)
    * @see TablePanel#addInCell(JComponent, int, int, java.awt.Insets)
    * @see TablePanel#addInCell(JComponent, int, int, int, int, int, int)
    */
   public void addInRow(final JComponent theComponent, final int theRow,
         final int theTopInset, final int theLeftInset,
         final int theBottomInset, final int theRightInset) {
      // Same inset arithmetic, applied to the full-width row box.
      final Rectangle theBounds = getBoundsRow(theRow);

      theBounds.x += theLeftInset;
      theBounds.y += theTopInset;
      theBounds.width -= (theLeftInset + theRightInset);
      theBounds.height -= (theTopInset + theBottomInset);

      add(theComponent, theBounds);
   }

   /**
    * Outlines a cell using
    * <br> getGridLineColor()
    * <br> getGridLineStroke()
    * 
    * @param theCol
    * @param theRow
    */
   public void addOutlineCell(final int theCol, final int theRow) {
      // The default colour and stroke are captured now. Changing the panel defaults later does not
      // restyle this outline, unlike grid painters created with a null colour.
      addOutlineCell(theCol, theRow, getGridLineColor(), getGridLineStroke());
   }

   /**
    * 
    * @param theCol
    * @param theRow
    * @param theOutlineColor
    * @param theOutlineStroke
    * @see TablePanel#getGridLineColor()
    * @see TablePanel#getGridLineStroke()
    */
   public void addOutlineCell(final int theCol, final int theRow,
         final Color theOutlineColor, final Stroke theOutlineStroke) {
      // Bounds are computed now from the current sizes and stored in the painter.
      final Rectangle theBounds = getBoundsCell(theCol, theRow);

      this.OUTLINE_PAINTER_LIST.add(new DrawPainter(theOutlineColor,
            theOutlineStroke, theBounds));
   }

   /**
    * Outlines a column using
    * <br> getGridLineColor()
    * <br> getGridLineStroke()
    * 
    * @param theCol
    */
   public void addOutlineCol(final int theCol) {
      addOutlineCol(theCol, getGridLineColor(), getGridLineStroke());
   }

   /**
    * 
    * @param theCol
    * @param theOutlineColor
    * @param theOutlineStroke
    * @see TablePanel#getGridLineColor()
    * @see TablePanel#getGridLineStroke()
    */
   public void addOutlineCol(final int theCol, final Color theOutlineColor,
         final Stroke theOutlineStroke) {
      final Rectangle theBounds = getBoundsCol(theCol);
      this.OUTLINE_PAINTER_LIST.add(new DrawPainter(theOutlineColor,
            theOutlineStroke, theBounds));
   }

   /**
    * Outlines a range using
    * <br> getGridLineColor()
    * <br> getGridLineStroke()
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    */
   public void addOutlineRange(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2) {
      addOutlineRange(theCol_1, theRow_1, theCol_2, theRow_2,
            getGridLineColor(), getGridLineStroke());
   }

   /**
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @param theOutlineColor
    * @param theOutlineStroke
    * @see TablePanel#getGridLineColor()
    * @see TablePanel#getGridLineStroke()
    */
   public void addOutlineRange(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2, final Color theOutlineColor,
         final Stroke theOutlineStroke) {
      final Rectangle theBounds = getBoundsRange(theCol_1, theRow_1, theCol_2,
            theRow_2);
      this.OUTLINE_PAINTER_LIST.add(new DrawPainter(theOutlineColor,
            theOutlineStroke, theBounds));
   }

   /**
    * Outlines a row using
    * <br> getGridLineColor()
    * <br> getGridLineStroke()
    * 
    * @param theRow
    */
   public void addOutlineRow(final int theRow) {
      addOutlineRow(theRow, getGridLineColor(), getGridLineStroke());
   }

   /**
    * 
    * @param theRow
    * @param theOutlineColor
    * @param theOutlineStroke
    * @see TablePanel#getGridLineColor()
    * @see TablePanel#getGridLineStroke()
    */
   public void addOutlineRow(final int theRow, final Color theOutlineColor,
         final Stroke theOutlineStroke) {
      final Rectangle theBounds = getBoundsRow(theRow);
      this.OUTLINE_PAINTER_LIST.add(new DrawPainter(theOutlineColor,
            theOutlineStroke, theBounds));
   }

   /**
    * 
    * @param theOutlineColor
    * @param theOutlineStroke
    * @see TablePanel#addOutlineRange(int, int, int, int, Color, Stroke)
    */
   public void addOutlineTable(final Color theOutlineColor,
         final Stroke theOutlineStroke) {
      // Outlines the whole table as one range from (0,0) to the last column and row.
      addOutlineRange(0, 0, this.COL_SIZES.length - 1,
            this.ROW_SIZES.length - 1, theOutlineColor, theOutlineStroke);
   }

   /**
    * Sum of all sizes. An empty array gives 0.
    */
   public static int computeTotal(final int[] theSizes) {
      int theTotal = 0;

      for (int ii = 0; ii < theSizes.length; ii++) {
         theTotal += theSizes[ii];
      }

      return theTotal;
   }

   /**
    * 
    * @param theCol
    *           Column Index
    * @param theRow
    *           Row Index
    * @return bounds of a given cell.
    */
   public Rectangle getBoundsCell(final int theCol, final int theRow) {
      // Indices at or beyond the array length throw IllegalArgumentException before any array
      // access.
      validateRowIndex(theRow);
      validateColIndex(theCol);

      // The cell's position is START plus the sizes of all earlier columns and rows. With
      // COL_SIZES {10,20,30}, column 2 starts at x = 1 + 10 + 20 = 31.
      int theCellX = START_X;
      int theCellY = START_Y;
      final int theCellWidth = this.COL_SIZES[theCol];
      final int theCellHeight = this.ROW_SIZES[theRow];

      for (int ii = 0; ii < theCol; ii++) {
         theCellX += this.COL_SIZES[ii];
      }

      for (int ii = 0; ii < theRow; ii++) {
         theCellY += this.ROW_SIZES[ii];
      }

      return new Rectangle(theCellX, theCellY, theCellWidth, theCellHeight);
   }

   /**
    * 
    * @param theCol
    *           Column Index
    * @return bounds of a given column.
    */
   public Rectangle getBoundsCol(final int theCol) {
      validateColIndex(theCol);

      int theColX = START_X;
      final int theColWidth = this.COL_SIZES[theCol];
      // A column spans the full table height, starting at START_Y.
      final int theColHeight = this.TOTAL_HEIGHT;

      for (int ii = 0; ii < theCol; ii++) {
         theColX += this.COL_SIZES[ii];
      }

      return new Rectangle(theColX, START_Y, theColWidth, theColHeight);
   }

   /**
    * 
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    * @return bounds of a given range.
    */
   public Rectangle getBoundsRange(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2) {
      validateRangeIndices(theCol_1, theRow_1, theCol_2, theRow_2);

      int theRangeX = START_X;
      int theRangeY = START_Y;
      // Starts with the first column's and row's size, then adds the rest through the end index.
      // Range 1..2 of {10,20,30} gives width 20 + 30 = 50 at x = 11.
      int theRangeWidth = this.COL_SIZES[theCol_1];
      int theRangeHeight = this.ROW_SIZES[theRow_1];

      for (int ii = 0; ii < theCol_1; ii++) {
         theRangeX += this.COL_SIZES[ii];
      }

      for (int ii = 0; ii < theRow_1; ii++) {
         theRangeY += this.ROW_SIZES[ii];
      }

      for (int ii = theCol_1 + 1; ii <= theCol_2; ii++) {
         theRangeWidth += this.COL_SIZES[ii];
      }

      for (int ii = theRow_1 + 1; ii <= theRow_2; ii++) {
         theRangeHeight += this.ROW_SIZES[ii];
      }

      return new Rectangle(theRangeX, theRangeY, theRangeWidth, theRangeHeight);
   }

   /**
    * 
    * @param theRow
    *           Row Index
    * @return bounds of a given row.
    */
   public Rectangle getBoundsRow(final int theRow) {
      validateRowIndex(theRow);

      int theRowY = START_Y;
      // A row spans the full table width, starting at START_X.
      final int theRowWidth = this.TOTAL_WIDTH;
      final int theRowHeight = this.ROW_SIZES[theRow];

      for (int ii = 0; ii < theRow; ii++) {
         theRowY += this.ROW_SIZES[ii];
      }

      return new Rectangle(START_X, theRowY, theRowWidth, theRowHeight);
   }

   /**
    * Returns the default grid line color
    * 
    * @return color
    */
   public Color getGridLineColor() {
      return this.gridLineColor;
   }

   /**
    * Returns the default grid line stroke
    * 
    * @return Line Stroke
    */
   public Stroke getGridLineStroke() {
      return this.gridLineStroke;
   }

   /**
    * 
    * @return The Total Height
    */
   public int getTotalRequiredHeight() {
      // Includes the one-pixel START offset and the closing line's own pixel, so the last grid
      // line fits inside the panel.
      return START_Y + this.TOTAL_HEIGHT + 1;
   }

   /**
    * 
    * @return The Total Width
    */
   public int getTotalRequiredWidth() {
      return START_X + this.TOTAL_WIDTH + 1;
   }

   /**
    * 
    * @param theGraphics
    *           Graphics
    * @see TablePanel#paintGrid(java.awt.Graphics2D)
    */
   @Override
   public void paint(final Graphics theGraphics) {
      // Children are painted first, so grid lines and outlines are drawn over them.
      super.paint(theGraphics);
      paintGrid((Graphics2D) theGraphics);
   }

   /**
    * Sets the background cell color
    * 
    * @param theColor
    * @param theCol
    *           Column Index
    * @param theRow
    *           Row Index
    */
   public void setBackgroundColorCell(final Color theColor, final int theCol,
         final int theRow) {
      // The fill is handed to addBackgroundFill with the bounds computed now.
      addBackgroundFill(theColor, getBoundsCell(theCol, theRow));
   }

   /**
    * Sets the background color
    * 
    * @param theColor
    * @param theCol
    *           Column Index
    */
   public void setBackgroundColorCol(final Color theColor, final int theCol) {
      addBackgroundFill(theColor, getBoundsCol(theCol));
   }

   /**
    * Sets the background Color for a given range
    * 
    * @param theColor
    * @param theCol_1
    *           Starting Column Index
    * @param theRow_1
    *           Starting Row Index
    * @param theCol_2
    *           Ending Column Index
    * @param theRow_2
    *           Ending Row Index
    */
   public void setBackgroundColorRange(final Color theColor,
         final int theCol_1, final int theRow_1, final int theCol_2,
         final int theRow_2) {
      final Rectangle theBounds = getBoundsRange(theCol_1, theRow_1, theCol_2,
            theRow_2);

      addBackgroundFill(theColor, theBounds);
   }

   /**
    * Sets the background row color
    * 
    * @param theColor
    * @param theRow
    *           Row Index
    */
   public void setBackgroundColorRow(final Color theColor, final int theRow) {
      addBackgroundFill(theColor, getBoundsRow(theRow));
   }

   /**
    * Sets the default Grid Line Color
    * 
    * @param theColor
    * @see TablePanel#getGridLineColor()
    */
   public void setGridLineColor(final Color theColor) {
      this.gridLineColor = theColor;
   }

   /**
    * Sets the default Grid Line Stroke
    * 
    * @param theStroke
    * @see TablePanel#getGridLineStroke()
    */
   public void setGridLineStroke(final Stroke theStroke) {
      this.gridLineStroke = theStroke;
   }

   /**
    * The first explicit grid range removes the constructor's default full-table painter. Later
    * ranges are added alongside earlier ones. Clearing must happen before the add, or the new
    * painter would be removed too.
    */
   private void addGridPainter(final GridPainter theGridPainter) {
      if (!isGridPainterAdded()) {
         this.GRID_PAINTER_LIST.clear();
      }

      this.GRID_PAINTER_LIST.add(theGridPainter);
      setGridPainterAdded(true);
   }

   private boolean isGridPainterAdded() {
      return this.gridPainterAdded;
   }

   /**
    * Order matters: grid painters run first and outline painters second, so outlines sit on top.
    * The caller's colour and stroke are saved here and restored at the end, because each painter
    * changes them.
    */
   private void paintGrid(final Graphics2D the2DGraphics) {
      GridPainter theGridPainter = null;
      Painter theOutlinePainter = null;
      final Stroke theOriginalStroke = the2DGraphics.getStroke();
      final Color theOriginalColor = the2DGraphics.getColor();
      int theCount = 0;

      // This sets a baseline. Each grid painter still sets its own colour and stroke.
      the2DGraphics.setColor(getGridLineColor());
      the2DGraphics.setStroke(getGridLineStroke());

      theCount = this.GRID_PAINTER_LIST.size();

      for (int ii = 0; ii < theCount; ii++) {
         theGridPainter = (GridPainter) this.GRID_PAINTER_LIST.get(ii);
         theGridPainter.paintGrid(the2DGraphics, this);
      }

      theCount = this.OUTLINE_PAINTER_LIST.size();

      for (int ii = 0; ii < theCount; ii++) {
         theOutlinePainter = (Painter) this.OUTLINE_PAINTER_LIST.get(ii);
         theOutlinePainter.paint(the2DGraphics);
      }

      // Restores the caller's Graphics state, so the drawing done after paint() is not affected by
      // the grid style.
      the2DGraphics.setColor(theOriginalColor);
      the2DGraphics.setStroke(theOriginalStroke);
   }

   private void setGridPainterAdded(final boolean isAdded) {
      this.gridPainterAdded = isAdded;
   }

   /**
    * Rejects a column index at or beyond the column count, with a message giving the allowed
    * range.
    */
   private void validateColIndex(final int theCol) {
      String theMsg = null;

      if (theCol >= this.COL_SIZES.length) {
         theMsg = new StringBuilder("Invalid Column Index: ").append(theCol)
               .append("\nMust be between 0 and ").append(
                     this.COL_SIZES.length - 1).append(".").toString();

         throw new IllegalArgumentException(theMsg);
      }
   }

   /**
    * Both ends are checked individually first, then their order. Equal start and end indices are
    * allowed, giving a single column or row.
    */
   private void validateRangeIndices(final int theCol_1, final int theRow_1,
         final int theCol_2, final int theRow_2) {
      String theMsg = null;

      validateColIndex(theCol_1);
      validateColIndex(theCol_2);

      validateRowIndex(theRow_1);
      validateRowIndex(theRow_2);

      if (theCol_1 > theCol_2) {
         theMsg = new StringBuilder("Invalid Column Range -- FROM: ").append(
               theCol_1).append("  TO: ").append(theCol_2).toString();

         throw new IllegalArgumentException(theMsg);
      }

      if (theRow_1 > theRow_2) {
         theMsg = new StringBuilder("Invalid Row Range -- FROM: ").append(
               theRow_1).append("  TO: ").append(theRow_2).toString();

         throw new IllegalArgumentException(theMsg);
      }
   }

   /**
    * Rejects a row index at or beyond the row count, with a message giving the allowed range.
    */
   private void validateRowIndex(final int theRow) {
      String theMsg = null;

      if (theRow >= this.ROW_SIZES.length) {
         theMsg = new StringBuilder("Invalid Row Index: ").append(theRow)
               .append("\nMust be between 0 and ").append(
                     this.ROW_SIZES.length - 1).append(".").toString();

         throw new IllegalArgumentException(theMsg);
      }
   }
}
