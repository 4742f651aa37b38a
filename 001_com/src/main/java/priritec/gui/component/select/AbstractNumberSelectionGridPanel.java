package priritec.gui.component.select;

import java.awt.Dimension;
import java.awt.event.MouseListener;

/**
 * AbstractNumberSelectionGridPanel implements a grid of cells, where only one
 * cell can be selected.  Each cell is labeled to represent an integer value,
 * starting with the specified starting value and sequentially increasing across
 * each row.
 *
 */

public abstract class AbstractNumberSelectionGridPanel
   extends AbstractSelectionGridPanel {

   //+==========================================================================
   //
   //                          INSTANCE VARIABLES
   //
   //+==========================================================================

   /**
    * The cell value assigned to the first cell in the grid.
    */
   protected final int FIRST_CELL_VALUE;

   //+==========================================================================
   //
   //                         INNER CLASS DEFINITIONS
   //
   //+==========================================================================

   /**
    * NumberSelectionCell identifies a number selection cell within a grid.
    *
    */

   protected class NumberSelectionCell
      extends AbstractSelectionGridPanel.SelectionCell {

      //+=======================================================================
      //
      //                           CLASS METHODS
      //
      //+=======================================================================

      /**
       * Create a new NumberSelectionCell.
       * @param theSelectionListener - an optional event listener for processing
       *                               cell selections. (possibly null)
       * @param theCellValue - the integer value to assign to this cell.
       */

      protected NumberSelectionCell (MouseListener theSelectionListener,
                                     int           theCellValue) {
         // The value is stored only as the label text, so getCellValue parses it back; the text
         // must stay a plain decimal integer or the parse fails.
         super(theSelectionListener, Integer.toString(theCellValue));
      }

      /**
       * Return the integer value assigned to this cell.
       */

      protected int getCellValue () {
         // Throws NumberFormatException if the text was replaced with anything that is not a
         // decimal integer, such as an empty EmptySelectionCell label.
         return Integer.parseInt(getText());
      }
   }

   //+==========================================================================
   //
   //                            INSTANCE METHODS
   //
   //+==========================================================================

   /**
    * Create a new AbstractNumberSelectionGridPanel of number labeled selection
    * cells, initially arranged in a single column.  Cells are kept a specified
    * square size with the specified gap between each cell.
    *
    * @param theFirstCellValue - the cell value for the first cell in the grid.
    * @param theCellSize - the height and width of each cell in pixels.
    * @param theCellGap - the vertical and horizontal gap between cells.
    * @param isWithCellBorders - controls whether a border is displayed for each
    *                            cell component.
    */

   public AbstractNumberSelectionGridPanel (int     theFirstCellValue,
                                            int     theCellSize,
                                            int     theCellGap,
                                            boolean isWithCellBorders) {
      // Starts with one column; the real layout is chosen later through setArrangement or
      // setDimensions.
      super(1, theCellSize, theCellGap, isWithCellBorders);
      this.FIRST_CELL_VALUE = theFirstCellValue;
   }

   //-----------------------------------------------------------------------
   // getFirstCellValue
   //-----------------------------------------------------------------------

   /**
    * Return the first cell value in the grid.
    * @return int
    */

   public int getFirstCellValue () {
      return FIRST_CELL_VALUE;
   }

   //-----------------------------------------------------------------------
   // getLastCellValue
   //-----------------------------------------------------------------------

   /**
    * Return the last cell value in the grid.
    * @return int
    */

   public int getLastCellValue () {
   	// Value cells are numbered consecutively, so with a first value of 1 and 31 value cells the
   	// last value is 31. With no value cells the result is one less than the first value, which
   	// makes every range check fail.
   	return FIRST_CELL_VALUE + getValueCellCount() - 1;
   }

   /**
    * Return the Y coordinate of the row in which the specified cell value is
    * located.
    * @param theCellValue - the cell for which the Y coordinate is requested.
    *                       The cell value must be within the range of cell
    *                       values for this selection grid.
    * @return int - the Y coordinate of the cell row.
    * @throws IllegalArgumentException - if the specified cell value is an
    *                                    invalid value for this selection grid.
    */

   public int getValueCellY (int theCellValue) {
      if ((theCellValue >= getFirstCellValue()) &&
          (theCellValue <= getLastCellValue())
         ) {
         // Empty prefix cells shift the component index, so the row is computed from the component
         // index and not from the value alone.
         return getRowY(getRowIndex(getCellIndex(theCellValue)));
      } else {
         String theMsg = "Invalid Selection Grid Cell Value: "
                       + theCellValue;
         throw new IllegalArgumentException(theMsg);
      }
   }

   /**
    * Programmatically select the cell representing the specified cell value.
    * Values outside the range of this grid are ignored.
    * @param theCellValue - the cell value to be selected.  It must be a cell
    *                       value found within this number selection grid.
    * @param isObserverInformed - Controls whether or not the custom selection
    *                             observer is informed of this cell selection.
    *                             Subclasses may ignore this parameter if the
    *                             selection observer is always informed upon
    *                             selection.
    */

   public void selectCellValue (int     theCellValue,
                                boolean isObserverInformed
                               ) {
      int theCellIndex    = 0;

      // Out-of-range values are silently ignored here, unlike getValueCellY, which throws.
      if ((theCellValue >= FIRST_CELL_VALUE) &&
          (theCellValue <= getLastCellValue())
         ) {
         // For example, a first value of 1 with 3 prefix cells puts value 5 at component index 5 -
         // 1 + 3 = 7.
         theCellIndex = theCellValue - FIRST_CELL_VALUE
                      + getPrefixEmptyCellCount();
         // The cast holds only while every component after the prefix cells is a
         // NumberSelectionCell.
         selectCell( (NumberSelectionCell)getComponents()[theCellIndex],
                     isObserverInformed);
      }
   }

   /**
    * Reinitializes the selection grid arrangement, in terms of the total
    * requested cell count and the number of cells in a row.
    *
    * @param theCellCount - the total number of cells to be presented.
    * @param theColCount - the number of columns of cells to be presented.
    */

   public abstract void setArrangement(int theCellCount, int theColCount);

   /**
    * Reinitializes the selection grid dimensions, in terms of the requested
    * number of cell rows and columns, by requesting an arrangement of
    * rows * columns cells.
    *
    * @param theRowCount - the number of rows of cells to be presented.
    * @param theColCount - the number of columns of cells to be presented.
    */

   public void setDimensions(int theRowCount, int theColCount) {
      // The cell count is rows times columns, so 5 rows of 7 columns ask for 35 cells; a large
      // product can overflow int.
      setArrangement(theRowCount * theColCount, theColCount);
   }

   /**
    * Reinitializes the selection grid dimensions, in terms of the requested
    * number of cell rows and columns.
    *
    * @param theDimensions - contains the number of rows (height) and
    *                        columns (width) of cells to be presented.
    */

   public void setDimensions(Dimension theDimensions) {
      // Dimension width is read as the column count and height as the row count.
      setDimensions(theDimensions.height, theDimensions.width);
   }

   //-----------------------------------------------------------------------
   // getCellIndex
   //-----------------------------------------------------------------------

   /**
    * Return the component index for the cell with the specified value.
    * @param theCellValue - int - the cell value for which a cell index is
    *                       requested.  This value should be a cell value
    *                       contained in this selection grid.
    */

   protected int getCellIndex (int theCellValue) {
      // The index is not range checked; a value outside the grid gives an index that names a
      // prefix cell or lies past the end.
      return theCellValue - FIRST_CELL_VALUE + getPrefixEmptyCellCount();
   }

   /**
    * Inform the custom selection observer (if any) that a cell selection has
    * been made with the specified cell value.
    * @param theCellValue - the cell value that was selected.  It should
    *                       be a cell value contained in this selection grid.
    */

   protected abstract void informSelectionObserver(int theCellValue);

   /**
    * Display the specified selection cell as selected.
    * @param theCell - the cell to be selected.  May be null.
    * @param isObserverInformed - Controls whether or not the custom selection
    *                             observer is informed of this cell selection.
    *                             Subclasses may ignore this parameter if the
    *                             selection observer is always informed upon
    *                             selection.
    */

   protected void selectCell(SelectionCell theCell,
                                      boolean       isObserverInformed) {
      int theCellValue = 0;

      if (theCell != null) {
         // The cast is made before any state changes, so a cell that is not a NumberSelectionCell
         // throws before the old selection is cleared.
         theCellValue = ((NumberSelectionCell)theCell).getCellValue();
         // All other cells are cleared first, so at most one cell is selected after this call.
         resetAllSelections();
         theCell.setSelected(true);
         repaint();
         if (isObserverInformed == true) {
            // The observer is told only after the display has been updated, so it sees the new
            // selection.
            informSelectionObserver(theCellValue);
         }
      }
   }

   /**
    * Widen the cells when the number of digits of the last cell value changes.
    */

   protected void updateCellWidth (int theOldLastCellValue,
                                   int theNewLastCellValue
                                  ) {
   	// Only the number of decimal digits matters; a minus sign on a negative value counts as one
   	// more character.
   	int theOldValueLength = Integer.toString(theOldLastCellValue).length();
      int theNewValueLength = Integer.toString(theNewLastCellValue).length();

      // The width changes only when the digit count changes, so 99 to 100 widens the cells while
      // 10 to 99 leaves them alone.
      if (theNewValueLength != theOldValueLength) {
         if (theNewValueLength <= 2) {
            setCellWidth(18);
         } else {
         	// Each digit beyond two adds 4 pixels, so three digits give 22 and four digits give
         	// 26.
         	setCellWidth(18 + ((theNewValueLength - 2) * 4));
         }
      }
   }
}
