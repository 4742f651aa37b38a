package priritec.gui.component.select;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import priritec.gui.plaf.PlafPainter;
import priritec.gui.utility.KeyboardActionUtility;

/**
 * AbstractSelectionGridPanel implements a grid of cells, where only one of
 * the cells can be selected at a time.  These cells typically represent
 * string or numeric values for subclass children of this abstract class.
 *
 */

public abstract class AbstractSelectionGridPanel
   extends JPanel {

   //+==========================================================================
   //
   //                          INSTANCE CONSTANTS
   //
   //+==========================================================================

   /**
    * Selection mode indicating that no cell selection is allowed.
    */

   public static final int SELECT_NO_CELL = 0;

   /**
    * Selection mode indicating that only a single cell can be selected at
    * any time.
    */

   public static final int SELECT_SINGLE_CELL = 1;

   /**
    * Selection mode indicating that a range of cells can be selected at any
    * time, with all selected cells needing to be adjacent to one another.
    */

   public static final int SELECT_SINGLE_RANGE = 2;

   /**
    * This value is used internally to indicate that a cell value reference
    * is not being provided by the caller of a method.  It makes it easier
    * internally to distinguish between this case and cases where
    * the caller wants to reference the zero cell value.
    */
   protected static final int NO_VALUE = -9999;

   /**
    * The default width of each selection cell (individual JLabel cells).
    */
   protected static final int DEFAULT_CELL_WIDTH = 18;

   /**
    * The default height of each selection cell (individual JLabel cells).
    */
   protected static final int DEFAULT_CELL_HEIGHT = 18;

   //+==========================================================================
   //
   //                          INSTANCE VARIABLES
   //
   //+==========================================================================

   //-----------------------------------------------------------------------
   // Selection Cell appearance and behavior constants.
   //-----------------------------------------------------------------------

   /**
    * The Border used to mark the current flyover cell.
    */

   protected final Border CELL_FLYOVER_BORDER = createFlyoverCellBorder();

   /**
    * The Border used to border all cells.
    */

   protected final Border CELL_BORDER;

   /**
    * The preferred visual size of each cell.
    */

   protected final Dimension CELL_SIZE;

   /**
    * The color used to color each cell without selection or mouse flyovers.
    */

   protected final Color CELL_FOREGROUND;

   /**
    * The Border used to border the currently selected cell.
    */

   protected final Border SELECTED_CELL_BORDER;

   /**
    * The color used to color the background of each selected cell.
    */

   protected final Color SELECTED_CELL_BACKGROUND;

   /**
    * The color used to color the foreground of each selected cell.
    */

   protected final Color SELECTED_CELL_FOREGROUND;

   //-----------------------------------------------------------------------
   // Display configuration parameters.
   //-----------------------------------------------------------------------

   /**
    * The count of empty cells that precede the first selection cells in
    * this panel.
    */

   private int prefixEmptyCellCount = 0;

   /**
    * Controls whether the flyover cell can wrap back to the first cell
    * after passing the last cell, etc.
    */

   private boolean flyoverWrappedAtEnd = false;

   /**
    * Controls whether a focus rectangle is drawn when ever this panel has the
    * focus owner.
    */

   private boolean focusPainted = true;

   //+==========================================================================
   //
   //                         INNER CLASS DEFINITIONS
   //
   //+==========================================================================

   /**
    * FlyoverRightAction changes the mouse or keyboard flyover cell to the
    * next cell to the right of the current flyover cell.
    *
    */

   protected class FlyoverRightAction
      extends AbstractAction {

      /**
       * Bound to the Left key by addKeyboardActions through its Right counterpart; this one moves
       * the flyover one cell right.
       */
      public void actionPerformed(ActionEvent theEvent) {
         flyoverRight();
      }
   }

   /**
    * FlyoverLeftAction changes the mouse or keyboard flyover cell to the
    * next cell to the left of the current flyover cell.
    *
    */

   protected class FlyoverLeftAction
      extends AbstractAction {

      /**
       * Moves the flyover one cell to the left.
       */
      public void actionPerformed(ActionEvent theEvent) {
         flyoverLeft();
      }
   }

   /**
    * FlyoverDownAction changes the mouse or keyboard flyover cell to the
    * next row down from the current flyover cell.
    *
    */

   protected class FlyoverDownAction
      extends AbstractAction {

      /**
       * Moves the flyover one whole row down.
       */
      public void actionPerformed(ActionEvent theEvent) {
         flyoverDown();
      }
   }

   /**
    * FlyoverUpAction changes the mouse or keyboard flyover cell to the
    * next row up from the current flyover cell.
    *
    */

   protected class FlyoverUpAction
      extends AbstractAction {

      /**
       * Moves the flyover one whole row up.
       */
      public void actionPerformed(ActionEvent theEvent) {
         flyoverUp();
      }
   }

   /**
    * SelectFlyoverAction selects the current flyover cell.
    *
    */

   protected class SelectFlyoverAction
      extends AbstractAction {

      /**
       * The observer is always informed for keyboard selection.
       */
      public void actionPerformed(ActionEvent theEvent) {
         selectFlyoverCell(true);
      }
   }

   /**
    * CellSelectionMouseListener monitors mouse enters, exits, and release
    * events that occur on the SelectionCell components that facilitate cell
    * selection and flyover display management.
    *
    */

   protected class CellSelectionMouseListener
   	 extends MouseAdapter {

   	/**
       * When the mouse enters the selection region of a SelectionCell,
       * clear the flyover status on any existing flyover cells and enable
       * the entered cell for flyover mode.
       */

      public void mouseEntered(MouseEvent theEvent) {
      	// The source is always a SelectionCell, because this listener is only ever installed on
      	// cells.
      	SelectionCell theEnteredCell = (SelectionCell)theEvent.getSource();
      	// Clearing first keeps at most one flyover cell when keyboard and mouse flyovers would
      	// otherwise both show.
      	flyoverClear();
         theEnteredCell.setFlyover(true);
      }

      /**
       * When the mouse exits the selection region of a SelectionCell,
       * clear the flyover status on the exited cell, unless this panel
       * owns the focus.
       */

      public void mouseExited(MouseEvent theEvent) {
      	SelectionCell theExitedCell = (SelectionCell)theEvent.getSource();
         // While the panel owns the focus, the flyover stays so that keyboard navigation can
         // continue from it.
         if (isFocusOwner() == false) {
      	   theExitedCell.setFlyover(false);
         }
      }

      /**
       * When the mouse button is released for a SelectionCell, change the
       * selected cell.  The selected cell is the current flyover cell if
       * there is one, which can be different than the cell on which the
       * mouse button was pushed.
       */

      public void mouseReleased(MouseEvent theEvent) {
         SelectionCell theReleasedCell = null;
         // The flyover cell, when there is one, wins over the cell that was pressed, so dragging
         // to another cell and releasing there selects that cell.
         int           theFlyoverCellIndex = getFlyoverCellIndex();

         if (theFlyoverCellIndex >= 0) {
            theReleasedCell = (SelectionCell)getComponent(theFlyoverCellIndex);
         } else {
            // If no flyover exists, the event source is selected instead.
            theReleasedCell = (SelectionCell)theEvent.getSource();
         }
         selectCell(theReleasedCell, true);
      }

   }

   /**
    * AbstractSelectionGridPanel.SelectionCell is a graphical component
    * associated with a single value selection.
    *
    */

   protected class SelectionCell
      extends JLabel {

      //+=======================================================================
      //
      //                           CLASS METHODS
      //
      //+=======================================================================

      /**
       * Create an empty SelectionCell without text or selection listener.
       */

      protected SelectionCell () {
         // Nothing else is initialized here; border and listener setup happen only in the other
         // constructor.
         super();
      }

      /**
       * Creates and initializes a new SelectionCell.
       * @param theSelectionListener - an optional mouse event listener for
       *                               cell selections. (possibly null)
       * @param theCellValueString - the string text to show in the cell.
       */

      protected SelectionCell (MouseListener theSelectionListener,
                               String    theCellValueString) {
         super(theCellValueString, SwingConstants.CENTER);
         // Without a listener the cell still displays but never reacts to the mouse.
         initializeContents(theSelectionListener, theCellValueString);
      }

      //-----------------------------------------------------------------------
      // isFlyover
      //-----------------------------------------------------------------------

      /**
       * Return true if this cell is currently the flyover cell, based on its
       * current border type.
       * @return boolean
       */

      public boolean isFlyover () {
         // This is a reference comparison, so a cell counts as a flyover only while it holds that
         // exact border object.
         if (this.getBorder() == CELL_FLYOVER_BORDER) {
            return true;
         }
         return false;
      }

      //-----------------------------------------------------------------------
      // isSelected
      //-----------------------------------------------------------------------

      /**
       * Return true if this cell is currently selected, based on its
       * opaque status
       * @return boolean
       */

      public boolean isSelected () {
         // Selection is encoded as opacity: only selected cells paint their black background.
         return this.isOpaque();
      }

      //-----------------------------------------------------------------------
      // setFlyover
      //-----------------------------------------------------------------------

      /**
       * Initializes the flyover state of this SelectionCell.
       * @param isFlyover - true - this element should display as a flyover;
       *                    false - this element should display as an unselected
       *                            element.
       */

      public void setFlyover (boolean isFlyover) {
         // Turning the flyover off always restores the plain border, even on a selected cell,
         // which then loses its selected border but stays opaque.
         this.setBorder( isFlyover ? CELL_FLYOVER_BORDER : CELL_BORDER);
      }

      //-----------------------------------------------------------------------
      // setSelected
      //-----------------------------------------------------------------------

      /**
       * Initializes the selection state of this SelectionCell.
       * @param isSelected - true - this element should display as selected;
       *                     false - this element should display as unselected.
       */

      public void setSelected (boolean isSelected) {
         if (isSelected) {
            // The selected border replaces any flyover border, so a selected cell no longer
            // reports isFlyover.
            this.setForeground(SELECTED_CELL_FOREGROUND);
            this.setBorder(SELECTED_CELL_BORDER);
         } else {
            this.setForeground(CELL_FOREGROUND);
            this.setBorder(CELL_BORDER);
         }
         // The opaque flag is the selection state that isSelected reads back.
         this.setOpaque(isSelected);
      }

      public String toString () {
         return this.getClass().getName() + " [" + this.getText() + "]";
      }

      //+=======================================================================
      //
      //                           INSTANCE METHODS
      //
      //+=======================================================================

      //-----------------------------------------------------------------------
      // initializeContents
      //-----------------------------------------------------------------------

      /**
       * Initialize the background color, border, and size used in
       * this Selection Cell.  Also install the specified mouse listener for
       * this component.
       * @param theSelectionListener - an optional mouse event listener for
       *                               cell selections. (possibly null)
       * @param theCellValueString - the string text to show in the cell.
       */

      private void initializeContents (MouseListener theSelectionListener,
                                       String    theCellValueString) {
         // The background is set to the selected color up front; it shows only when setSelected
         // makes the cell opaque.
         this.setBackground( SELECTED_CELL_BACKGROUND );
         this.setBorder(CELL_BORDER);
         this.setPreferredSize(CELL_SIZE);
         // New cells start unselected.
         this.setOpaque(false);

         if (theSelectionListener != null) {
            this.addMouseListener(theSelectionListener);
         }
      }
   }

   /**
    * AbstractSelectionGridPanel.EmptySelectionCell is a blank placeholder
    * cell used to prefix the value cells of the grid.
    *
    */

   protected class EmptySelectionCell
      extends SelectionCell {

      /**
       * Create a blank SelectionCell.
       */

      protected EmptySelectionCell () {
         super();
         // Placeholder cells get no border and no listener, but share the CELL_SIZE instance so
         // they follow width changes.
         this.setPreferredSize(CELL_SIZE);
         this.setOpaque(false);
      }
   }

   /**
   * UnselectAllButton is a button that unselects any current
   * cell selection.
   *
   */


   private class UnselectAllButton
      extends JButton
   	implements ActionListener {

   	//+==========================================================================
      //
      //                            INSTANCE METHODS
      //
      //+==========================================================================

      private UnselectAllButton (String theText, Dimension theSize) {
         super(theText);
         if (theSize != null) {
         	this.setPreferredSize(theSize);
         }
         // The button listens to itself, so each click unselects all cells with the observer
         // informed.
         this.addActionListener(this);
      }

      public void actionPerformed (ActionEvent theEvent) {
         unselectAllCells(true);
      }
   }

   //+==========================================================================
   //
   //                            INSTANCE METHODS
   //
   //+==========================================================================

   /**
    * Create a new AbstractSelectionGridPanel of selection cells.  Each cell is
    * a square that is 18 pixels high by 18 pixels wide, with a gap of 3
    * pixels between cells.  Borders are kept around each cell.
    *
    * @param theColCount - the desired number of columns in the panel grid.
    */

   public AbstractSelectionGridPanel (int theColCount) {
      // The default cell gap is 3 pixels and cells have borders.
      this(theColCount,
           new Dimension(DEFAULT_CELL_WIDTH, DEFAULT_CELL_HEIGHT),
           3,
           true);
   }

   /**
    * Create a new AbstractSelectionGridPanel of selection cells.  Cells
    * are kept a specified height and width with the specified gap between
    * each cell.  Borders are kept around each cell.
    *
    * @param theColCount - the desired number of columns in the panel grid.
    * @param theCellSize - the height and width of each cell in pixels.
    * @param theCellGap - the vertical and horizontal gap between cells.
    */

   public AbstractSelectionGridPanel (int       theColCount,
                                      Dimension theCellSize,
                                      int       theCellGap) {
      this(theColCount, theCellSize, theCellGap, true);
   }

   /**
    * Create a new AbstractSelectionGridPanel of selection cells.  Cells
    * are kept a specified square size with the specified gap between
    * each cell.  Borders are optionally kept around each cell.
    *
    * @param theColCount - the desired number of columns in the panel grid.
    * @param theCellSize - the height and width of each cell in pixels.
    * @param theCellGap - the vertical and horizontal gap between cells.
    * @param isWithCellBorders - controls whether a border is displayed for each
    *                            cell component.
    */

   public AbstractSelectionGridPanel (int     theColCount,
                                      int     theCellSize,
                                      int     theCellGap,
                                      boolean isWithCellBorders) {
      this(theColCount, new Dimension(theCellSize, theCellSize),
           theCellGap, isWithCellBorders);
   }

   /**
    * Create a new AbstractSelectionGridPanel of selection cells.  Cells are
    * kept a specified height and width with the specified gap between each
    * cell.  Borders are optionally kept around each cell.
    *
    * @param theColCount - the desired number of columns in the panel grid.
    * @param theCellSize - the height and width of each cell in pixels.
    * @param theCellGap - the vertical and horizontal gap between cells.
    * @param isWithCellBorders - controls whether a border is displayed for each
    *                            cell component.
    */

   public AbstractSelectionGridPanel (int       theColCount,
                                      Dimension theCellSize,
                                      int       theCellGap,
                                      boolean   isWithCellBorders) {
      // Zero rows lets GridLayout add rows as needed to hold every cell within the fixed column
      // count.
      super( new GridLayout(0, theColCount, theCellGap, theCellGap) );

      // This Dimension instance is shared by every cell and changed in place by setCellWidth.
      this.CELL_SIZE = theCellSize;

      //-----------------------------------------------------------------------
      // Initialize constants for cell appearance.
      //-----------------------------------------------------------------------

      this.CELL_FOREGROUND           = PlafPainter.CONTROL_TEXT_COLOR;
      // Black and white are fixed here, independent of the look and feel.
      this.SELECTED_CELL_BACKGROUND  = Color.BLACK;
      this.SELECTED_CELL_FOREGROUND  = Color.WHITE;

      if (isWithCellBorders == true) {
         // The selected border uses the selected foreground color, so it is white.
         this.CELL_BORDER             = createCellBorder(CELL_FOREGROUND);
         this.SELECTED_CELL_BORDER    = createSelectedCellBorder(SELECTED_CELL_FOREGROUND);
      } else {
         // A null border leaves the cells unbordered, and then setFlyover(false) can no longer be
         // told apart from other cells with a null border.
         this.CELL_BORDER             = null;
         this.SELECTED_CELL_BORDER    = null;
      }

      // The panel starts unfocusable; makeKeyboardTraversable enables focus later.
      initializeContents();
   }

   /**
    * Create a JButton that can be used to unselect any current cell
    * cell selections.  If a size is not specified, the size of this button
    * must be set separately for it to be physically displayed on the UI.
    * @param theText - the text label displayed for the button.
    * @param theSize - the desired preferred size of the new button.
    *                  If null is specified, the button size must be set
    *                  separately.
    * @return JButton - the generated Clear All button.
    */

   public JButton createUnselectAllButton (String    theText,
                                           Dimension theSize) {
      return new UnselectAllButton(theText, theSize);
   }

   //-----------------------------------------------------------------------
   // flyoverClear
   //-----------------------------------------------------------------------

   /**
    * Clear any existing flyover cell.
    */

   public void flyoverClear () {
      // Returns -1 when no flyover cell exists, and then nothing is cleared.
      int theCellIndex = getFlyoverCellIndex();
      if (theCellIndex >= 0) {
         ((SelectionCell)getComponent(theCellIndex)).setFlyover(false);
      }
   }

   //-----------------------------------------------------------------------
   // flyoverDown
   //-----------------------------------------------------------------------

   /**
    * Set the flyover to the next cell in that exists below the current
    * flyover cell.  If there is no flyover cell, the currently selected cell
    * is used as the starting point.
    */

   public void flyoverDown () {
      // Moving down one row is a jump of one column count, so with 7 columns index 3 goes to 10.
      flyoverDelta( getColumnCount() );
   }

   //-----------------------------------------------------------------------
   // flyoverLeft
   //-----------------------------------------------------------------------

   /**
    * Set the flyover to the next cell to the left of the current flyover cell.
    * If there is no flyover cell, the currently selected cell is used as the
    * starting point.
    */

   public void flyoverLeft () {
      // Moving left past the first cell of a row continues at the last cell of the row above.
      flyoverDelta(-1);
   }

   //-----------------------------------------------------------------------
   // flyoverRight
   //-----------------------------------------------------------------------

   /**
    * Set the flyover to the next cell to the right of the current flyover cell.
    * If there is no flyover cell, the currently selected cell is used as the
    * starting point.
    */

   public void flyoverRight () {
      flyoverDelta(1);
   }

   //-----------------------------------------------------------------------
   // flyoverUp
   //-----------------------------------------------------------------------

   /**
    * Set the flyover to the next cell that exists above the current flyover
    * cell.  If there is no flyover cell, the currently selected cell is used
    * as the starting point.
    */

   public void flyoverUp () {
      // Moving up one row is a jump of minus one column count.
      flyoverDelta(-getColumnCount() );
   }

   //-----------------------------------------------------------------------
   // getColumnCount
   //-----------------------------------------------------------------------

   /**
    * Return the number of columns in this selection grid.
    * @return int
    */

   public int getColumnCount () {
      // Assumes the layout is still the GridLayout installed by the constructor; any other layout
      // causes a ClassCastException.
      return ((GridLayout)this.getLayout()).getColumns();
   }

   //-----------------------------------------------------------------------
   // getPrefixEmptyCellCount
   //-----------------------------------------------------------------------

   /**
    * Return the number of empty cell prefixes on this panel.
    * @return int
    */

   public int getPrefixEmptyCellCount () {
   	return prefixEmptyCellCount;
   }

   //-----------------------------------------------------------------------
   // getRowCount
   //-----------------------------------------------------------------------

   /**
    * Return the number of rows in this selection grid.
    * @return int
    */

   public int getRowCount () {
   	int theColCount       = getColumnCount();
      int theComponentCount = getComponentCount();
      // A zero column count would cause division by zero here.
      boolean isFullGrid    = ((theComponentCount % theColCount) == 0);

      // Rounds up: 31 components in 7 columns give 4 full rows plus 1 partial row, so 5.
      return (theComponentCount / theColCount) + (isFullGrid ? 0 : 1);
   }

   //-----------------------------------------------------------------------
   // getRowHeight
   //-----------------------------------------------------------------------

   /**
    * Return the height, in pixels, of each row in this grid, including: the
    * height of the cell components, and the vertical gap between the cell rows.
    * @return int
    */

   public int getRowHeight () {
      // Without this guard, getComponent(0) would throw on an empty grid.
      if (getComponentCount() == 0) {
      	return 0;
      }
      // Uses the first cell's laid-out height, which is 0 until the panel has been laid out.
      return getComponent(0).getHeight() + ((GridLayout)this.getLayout()).getVgap();
   }

   //-----------------------------------------------------------------------
   // getRowIndex
   //-----------------------------------------------------------------------

   /**
    * Return the row index (0 through rowCount - 1) in which the cell with
    * the specified cell index lies.  If the specified cell index does not
    * exist in this grid, an IllegalArgumentException is thrown.
    *
    * @param theCellIndex - the component index of the cell whose row location
    *                       is requested.
    * @return int - the row index for the specified cell index.
    * @throws IllegalArgumentException - whenever the specified cell index does
    *                                    not refer to a component cell contained
    *                                    in this selection grid.
    */

   public int getRowIndex (int theCellIndex) {
      int theColCount = getColumnCount();

      // The index counts prefix cells, so 0 may refer to an empty placeholder.
      if ((theCellIndex >= 0) && (theCellIndex < getComponentCount())) {
         return theCellIndex / theColCount;
      } else {
         String theMsg = "Invalid Selection Grid Cell Index: "
                       + theCellIndex;
         throw new IllegalArgumentException(theMsg);
      }
   }

   //-----------------------------------------------------------------------
   // getRowY
   //-----------------------------------------------------------------------
   /**
    * Return the Y coordinate of the row with the specified row index.  If a
    * row with the specified row index does not exist in this grid, an
    * IllegalArgumentException is thrown.
    *
    * @param theRowIndex - the row index for which the Y coordinate is requested.
    *                      If the row index is an invalid value for this
    *                      selection grid, an IllegalArgumentException is thrown.
    * @return int - the Y coordinate of the cell row.
    * @throws IllegalArgumentException - if the specified row index is an
    *                                    invalid value for this selection grid.
    */

   public int getRowY (int theRowIndex) {
      if ((theRowIndex >= 0) && (theRowIndex < getRowCount())) {
         // Adds the first cell's Y position, so any offset from insets is included. For example,
         // with a height of 18, a gap of 3 and Y equal to 2, row 2 lies at 21 * 2 + 2 = 44.
         return getRowHeight() * theRowIndex + getComponent(0).getY();
      } else {
         String theMsg = "Invalid Selection Grid Row Index: "
                       + theRowIndex;
         throw new IllegalArgumentException(theMsg);
      }
   }

   //-----------------------------------------------------------------------
   // getValueCellCount
   //-----------------------------------------------------------------------

   /**
    * Return the number of value cells on this panel, excluding prefixed
    * cell elements.
    * @return int
    */

   public int getValueCellCount () {
      // Prefix cells are subtracted, so only numbered or value cells are counted.
      return getComponentCount() - getPrefixEmptyCellCount();
   }

   //-----------------------------------------------------------------------
   // isFlyoverWrappedAtEnd
   //-----------------------------------------------------------------------

   /**
    * Return true if a flyover cell can wrap back to the first cell after passing
    * the last cell while navigating with the keyboard.  Otherwise,
    * return false when a flyover cell cannot wrap from final cell back to the
    * first cell.
    * @return boolean
    */

   public boolean isFlyoverWrappedAtEnd () {
      return this.flyoverWrappedAtEnd;
   }

   //-----------------------------------------------------------------------
   // isFocusPainted
   //-----------------------------------------------------------------------

   /**
    * Return the status of the flag controlling whether a focus rectangle is
    * drawn around this component when ever this panel has the focus owner.
    */

   public boolean isFocusPainted () {
   	return this.focusPainted;
   }

   //-----------------------------------------------------------------------
   // isMatchingArrangement
   //-----------------------------------------------------------------------

   /**
    * Return true if the specified value cell count and column count exactly
    * match the current selection grid's arrangement, assuming no prefix
    * empty cells.
    * @param theValueCellCount - the number of value cells to present within
    *                            this selection grid.
    * @param theColCount - the desired number of columns in the selection grid.
    * @return boolean - true - the requested and current grid arrangements
    *                          match exactly.
    *                  false - the requested and current grid arrangements
    *                          differ in some way.
    */

   public boolean isMatchingArrangement (int theValueCellCount, int theColCount) {
      return isMatchingArrangement(theValueCellCount, theColCount, 0);
   }

   //-----------------------------------------------------------------------
   // isMatchingArrangement
   //-----------------------------------------------------------------------

   /**
    * Return true if the specified value cell count, column count and empty
    * cell count exactly match the current selection grid's arrangement.
    * This means that the same total cell count must be used, the same number
    * of prefix empty cells must be present, and the specified column count
    * must match the number of columns in the current selection grid.
    * @param theValueCellCount - the number of cells to present in this grid.
    * @param theColCount - the desired number of columns in the selection grid.
    * @param theEmptyCellCount - the total number of empty cells that prefix
    *                            the value selection cells.
    * @return boolean - true - the requested and current grid arrangements
    *                          match exactly.
    *                  false - the requested and current grid arrangements
    *                          differ in some way.
    */

   public boolean isMatchingArrangement (int theValueCellCount,
                                         int theColCount,
                                         int theEmptyCellCount) {
      if (theEmptyCellCount != getPrefixEmptyCellCount()) {
         return false;
      }

      if (theColCount != ((GridLayout)this.getLayout()).getColumns() ) {
         return false;
      }

      // The requested count is compared to the total component count, so the prefix cells are
      // added back in.
      theValueCellCount += theEmptyCellCount;

      if (theValueCellCount == getComponentCount()) {
         return true;
      }
      return false;
   }

   /**
    * Return true if the specified number of rows and columns exactly match
    * the number of rows and columns for the current state of this grid.
    * If they match, then the new and current arrangements are considered to
    * to be the same.  If they do not match, then they are considered to be
    * different.
    * @param theRowCount - the number of rows requested for this grid.
    * @param theColCount - the number of columns requested for this grid.
    * @return boolean - true - the requested and current grid dimensions
    *                          match exactly.
    *                  false - the requested and current grid dimensions
    *                          differ in some way.
    */

   public boolean isMatchingDimensions (int theRowCount, int theColCount) {
   	int theLayoutColCount      = ((GridLayout)this.getLayout()).getColumns();
      int theCellCount           = 0;
      int theLayoutRowCount     = 0;

      if (theLayoutColCount != theColCount) {
      	return false;
      }

      theCellCount = getComponentCount();

      if (theCellCount > 0) {
      	// Float division stands in for ceiling division: with 31 cells in 7 columns it gives 30 /
      	// 7 = 4, plus 1, so 5 rows. An empty grid has 0 rows.
      	theLayoutRowCount = (int)(((float)(theCellCount - 1)) / theLayoutColCount) + 1;
      }

      if (theLayoutRowCount == theRowCount) {
      	return true;
      }
      return false;
   }

   /**
    * Make this selection grid panel keyboard traversable.
    */

   public void makeKeyboardTraversable () {
      // The key bindings are registered on this panel itself, and focus traversal keys stay
      // enabled so Tab can still leave the grid.
      this.addKeyboardActions(this);
      // This goes through the override below, which also enables focus events.
      this.setFocusable(true);
      this.setRequestFocusEnabled(true);
      this.setFocusTraversalKeysEnabled(true);
   }

   //-----------------------------------------------------------------------
   // paint
   //-----------------------------------------------------------------------

   public void paint (Graphics theGraphics) {
   	// The focus rectangle is painted after the children so that it draws on top of the cells.
   	super.paint(theGraphics);

      if (this.isFocusOwner() && isFocusPainted()) {
         PlafPainter plaf = PlafPainter.getPlafPainter();
         plaf.paintFocusRectangle(theGraphics, this);
      }
   }

   //-----------------------------------------------------------------------
   // selectFlyoverCell
   //-----------------------------------------------------------------------

   /**
    * Make the current flyover cell the selected cell.
    * @param isObserverInformed - true - inform the custom selection observer
    *                                    as directed by its own implementation.
    *                                    This might occur with every
    *                                    selection change, or only on
    *                                    specific selection change operations.
    *                             false - only change GUI state.  Do not inform
    *                                     the selection observer of any change.
    */

   public void selectFlyoverCell (boolean isObserverInformed) {
   	int theCellIndex = getFlyoverCellIndex();

      // Does nothing when there is no flyover cell.
      if (theCellIndex >= 0) {
         selectCell((SelectionCell)getComponent(theCellIndex), isObserverInformed);
      }
   }

   //-----------------------------------------------------------------------
   // setCellWidth
   //-----------------------------------------------------------------------

   public void setCellWidth (int theWidth) {
      Component[] theComponentList = getComponents();
      // The shared Dimension is changed in place, which also changes the size of cells created
      // later. The loop below re-applies it so each cell's preferred size is invalidated.
      this.CELL_SIZE.width = theWidth;

      for (int ii = 0; ii < theComponentList.length; ++ii) {
         ((SelectionCell)theComponentList[ii]).setPreferredSize(CELL_SIZE);
      }
   }

   //-----------------------------------------------------------------------
   // setFlyoverWrappedAtEnd
   //-----------------------------------------------------------------------

   /**
    * Specify whether a flyover cell can wrap back to the first cell after
    * passing the last cell while navigating cells with the
    * keyboard.  Setting this value to true allows simple continuous navigation
    * through the selection grid.  Setting this value to false disallows
    * wrapping from the last cell back to the first cell.
    * @param isWrapped - true - wrap from last cell to the first cell.
    */

   public void setFlyoverWrappedAtEnd (boolean isWrapped) {
      this.flyoverWrappedAtEnd = isWrapped;
   }

   //-----------------------------------------------------------------------
   // setFocusable
   //-----------------------------------------------------------------------

   /**
    * Override setFocusable to manage the use of focus event callbacks (to
    * start or stop focus events, depending on the isFocusable flag).
    * @param isFocusable
    */

   public void setFocusable(boolean isFocusable) {
   	super.setFocusable(isFocusable);

      if (isFocusable) {
      	// Focus events must be enabled for processFocusEvent to run and clear the flyover when
      	// focus is lost.
      	enableEvents(AWTEvent.FOCUS_EVENT_MASK);
      } else {
      	disableEvents(AWTEvent.FOCUS_EVENT_MASK);
      }
   }

   //-----------------------------------------------------------------------
   // setFocusPainted
   //-----------------------------------------------------------------------

   /**
    * Specify whether a focus rectangle is drawn around this component when
    * ever this panel has the focus.
    */

   public void setFocusPainted (boolean isPainted) {
   	this.focusPainted = isPainted;
   }

   //-----------------------------------------------------------------------
   // setForeground
   //-----------------------------------------------------------------------

   public void setForeground (Color theColor) {
      Component[] theComponentList = getComponents();
      // The panel's own color is set first; prefix cells are skipped because they show no text.
      super.setForeground(theColor);
      // The new color stays on unselected cells only until the next setSelected call restores
      // CELL_FOREGROUND.
      for (int ii = getPrefixEmptyCellCount(); ii < theComponentList.length; ++ii) {
         ((SelectionCell)theComponentList[ii]).setForeground(theColor);
      }
   }

   //-----------------------------------------------------------------------
   // setPrefixEmptyCellCount
   //-----------------------------------------------------------------------

   /**
    * Set the new number of empty cell prefixes for this selection grid.
    * Prefixed empty cells can be used to center grid cells for correct
    * alignment of grid rows with row headers or other components.
    *
    * @param theNewEmptyCellCount - the new empty cell count.
    */

   public void setPrefixEmptyCellCount (int theNewEmptyCellCount) {
      // Prefix cells always sit at the front, so removing index 0 repeatedly removes only
      // placeholders, as long as the count is accurate.
      if (prefixEmptyCellCount > theNewEmptyCellCount) {
         for (int ii = 0; ii < prefixEmptyCellCount - theNewEmptyCellCount; ++ii) {
            remove(0);
         }
      } else {
         for (int ii = prefixEmptyCellCount; ii < theNewEmptyCellCount; ++ii) {
            // Inserting at index 0 pushes the value cells back; a negative new count removes every
            // prefix cell and then records the negative value.
            this.add(new EmptySelectionCell(), 0);
         }
      }
      prefixEmptyCellCount = theNewEmptyCellCount;
      // Only invalidates; the caller must revalidate for the layout to take effect.
      invalidate();
   }

   /**
    * Programmatically Unselect any currently selected cell on this grid.
    * @param isObserverInformed - Controls whether or not the custom selection
    *                             observer is informed of this cell selection.
    *                             Subclasses may ignore this parameter if the
    *                             selection observer is always informed upon
    *                             selection or unselection.
    */

   abstract public void unselectAllCells (boolean isObserverInformed);

   //+==========================================================================
   //
   //                PROTECTED AND PRIVATE INSTANCE METHODS
   //
   //+==========================================================================

   /**
    * Add the specified component to this selection grid panel, if it is a valid
    * selection cell component.
    * @param theComponent - the component to be added to this selection grid.
    * @param theConstraints - the object specifying the constraints.
    * @param theIndex - the index of this component.
    * @throws IllegalArgumentException - thrown if an invalid component is
    *                                    specified.
    */

   protected void addImpl(Component theComponent, Object theConstraints, int theIndex) {
      String theMsg = null;

      // Every component must be a SelectionCell, because the many casts over getComponents rely on
      // it; any other add throws here.
      if ((theComponent instanceof SelectionCell) == false) {
         theMsg = "Only Selection Cells can be added to a Selection Grid Panel.\n"
                + "  Invalid Component: " + theComponent;
         throw new IllegalArgumentException(theMsg);
      }

      super.addImpl(theComponent, theConstraints, theIndex);
   }

   protected void addKeyboardActions (JComponent theTargetComponent) {
      AbstractAction theAction = null;

      theAction = new FlyoverLeftAction();
      KeyboardActionUtility.addFocusedKeyboardAction(theTargetComponent, "flyoverLeft", KeyEvent.VK_LEFT, theAction);

      theAction = new FlyoverRightAction();
      KeyboardActionUtility.addFocusedKeyboardAction(theTargetComponent, "flyoverRight", KeyEvent.VK_RIGHT, theAction);

      theAction = new FlyoverUpAction();
      KeyboardActionUtility.addFocusedKeyboardAction(theTargetComponent, "flyoverUp", KeyEvent.VK_UP, theAction);

      theAction = new FlyoverDownAction();
      KeyboardActionUtility.addFocusedKeyboardAction(theTargetComponent, "flyoverDown", KeyEvent.VK_DOWN, theAction);

      theAction = new SelectFlyoverAction();
      // Enter selects the current flyover cell and informs the observer.
      KeyboardActionUtility.addFocusedKeyboardAction(theTargetComponent, "selectFlyover", KeyEvent.VK_ENTER, theAction);
   }

   protected Border createCellBorder (Color theCellForeground) {
      return BorderFactory.createLineBorder(theCellForeground);
   }

   protected Border createFlyoverCellBorder () {
      // The flyover border is always red, whatever the look and feel.
      return BorderFactory.createLineBorder(Color.RED);
   }

   protected Border createSelectedCellBorder (Color theSelectedCellForeground) {
      return BorderFactory.createLineBorder(theSelectedCellForeground);
   }

   /**
    * Return the component index of the currently selected cell, excluding
    * prefixed empty cells.
    * @return int - the component index of the selected cell.
    *               -1 - no cell is selected
    */

   protected int getSelectedCellIndex () {
   	SelectionCell theCell       = null;
      Component[]   theComponentList = getComponents();
      int           theSelectedIndex = -1;

      // Prefix cells are skipped, but the returned index still counts them.
      for (int ii = getPrefixEmptyCellCount(); ii < theComponentList.length; ++ii) {
         theCell = (SelectionCell)theComponentList[ii];
         if (theCell.isSelected() == true) {
            theSelectedIndex = ii;
            break;
         }
      }
      return theSelectedIndex;
   }

   /**
    * For components for which focus events are enabled, ensure that no flyover
    * cell is left showing flyover highlighting when this component loses
    * focus.
    * @param theEvent
    */

   protected void processFocusEvent(FocusEvent theEvent) {
   	boolean isFocusLost = (theEvent.getID() == FocusEvent.FOCUS_LOST);
   	// The temporary flag is read before the superclass handles the event.
   	boolean isTemporary = theEvent.isTemporary();

   	super.processFocusEvent(theEvent);

      // A temporary focus loss, such as when a popup opens, keeps the flyover so that it survives
      // a quick return.
      if (isFocusLost && (isTemporary == false)) {
        flyoverClear();
      }
      // The repaint runs on every focus event so the focus rectangle in paint appears or
      // disappears.
      this.repaint();
   }

   /**
    * Unselect all cells in this selection grid.
    */

   protected void resetAllSelections () {
      Component[] theComponentList = getComponents();

      // Prefix cells are skipped so they are never made opaque or bordered.
      for (int ii = getPrefixEmptyCellCount(); ii < theComponentList.length; ++ii) {
         ((SelectionCell)theComponentList[ii]).setSelected(false);
      }
   }

   /**
    * Display the specified selection cell as selected.
    * @param theCell - the cell to be selected.  May be null.
    * @param isObserverInformed - Controls whether or not the custom selection
    *                             observer is informed of this cell selection.
    *                             Subclasses may ignore this parameter if the
    *                             selection observer is always informed upon
    *                             selection.
    */

   abstract protected void selectCell(SelectionCell theCell,
                                      boolean       isObserverInformed);

   //-----------------------------------------------------------------------
   // flyoverDelta
   //-----------------------------------------------------------------------

   /**
    * Establish a flyover cell at the location indicated by adding theIndexDelta
    * to the cell index for either the current flyover cell or the current
    * selected cell.  If theIndexDelta is positive, the flyover cell will be
    * updated to the specified cell location (going right or down).  If
    * theIndexDelta is negative, then the flyover cell will be updated to the
    * specified location to the left or up.  If a cell would be set to a flyover
    * cell that is before the first cell or after the last cell, then that flyover
    * instruction is ignored, unless flyover wrapping is enabled.
    * @param theIndexDelta - the relative delta to apply to the current flyover
    *                        cell index.
    */

   private void flyoverDelta (int theIndexDelta) {
   	int theBaseCellIndex = getFlyoverCellIndex();

      if (theBaseCellIndex < 0) {
         // With neither a flyover nor a selection the base is -1, so a move right lands on index
         // 0, which is rejected when there are prefix cells.
         theBaseCellIndex = getSelectedCellIndex();
      }
      // The move is pure index arithmetic; crossing a row edge is allowed, and range checks happen
      // in setFlyoverCell.
      setFlyoverCell(theBaseCellIndex + theIndexDelta);
   }

   /**
    * Return the component index of the currently displayed flyover cell, excluding
    * prefixed empty cells.
    * @return int - the component index of the flyover cell.
    *               -1 - no cell is used for flyover, or no component cell is
    *                    flagged as a flyover.
    */

   private int getFlyoverCellIndex () {
   	SelectionCell theCell       = null;
      Component[]   theComponentList = getComponents();
      int           theIndex = -1;

      // Scanning stops at the first match, so only one flyover is reported even if several are
      // marked.
      for (int ii = getPrefixEmptyCellCount(); ii < theComponentList.length; ++ii) {
         theCell = (SelectionCell)theComponentList[ii];
         if (theCell.isFlyover() == true) {
            theIndex = ii;
            break;
         }
      }
      return theIndex;
   }

   /**
    * Initialize this selection grid panel for display.
    */

   private void initializeContents () {
      setFocusable(false);
   }

   /**
    * Call flyoverClear, and then set a new flyover cell for the specified cell
    * index.  Unless flyover wrapping is enabled, this index is ignored and no
    * flyover updates performed if
    * - the cell index precedes the first cell index, or
    * - the cell index exceeds the last cell index.
    * With wrapping enabled, such indexes wrap to the last or first cell.
    * @param theCellIndex - the cell index to display as a flyover cell.
    */

   private void setFlyoverCell (int theCellIndex) {
   	SelectionCell theCell = null;
   	int theComponentCount = getComponentCount();
      int thePrefixEmptyCellCount = getPrefixEmptyCellCount();

      // Without wrapping, an out-of-range move leaves the current flyover untouched, because the
      // check comes before flyoverClear.
      if (isFlyoverWrappedAtEnd() == false) {
      	if (theCellIndex < thePrefixEmptyCellCount) {
      		return;
         } else if (theCellIndex >= theComponentCount) {
         	return;
         }
      }
      flyoverClear();
      // Wrapping jumps to the far end instead of using the remainder, so moving up from the first
      // row lands on the last cell and not in the same column.
      if (theCellIndex < thePrefixEmptyCellCount) {
      	theCellIndex = theComponentCount - 1;
      } else if (theCellIndex >= theComponentCount) {
         // Moving past the end wraps to the first value cell, which follows the prefix cells.
         theCellIndex = thePrefixEmptyCellCount;
      }

      theCell = (SelectionCell)getComponent(theCellIndex);
      theCell.setFlyover(true);
   }
}
