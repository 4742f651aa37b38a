package priritec.gui.component.select;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import priritec.system.manage.BasicResourceManager;

/**
 * The <code>NumberRangeSelectionGridPanel</code> class is derived from the
 * <code>AbstractNumberSelectionGridPanel</code> and adds capabilities to
 * select value ranges instead of just individual cell values.
 */
public class NumberRangeSelectionGridPanel
        extends AbstractNumberSelectionGridPanel {

    // constants
    /**
     * The text color used for an anchor cell.
     */
    private final Color ANCHOR_CELL_TEXT_COLOR = Color.WHITE;

    /**
     * The border style for an anchor cell.
     */
    private final Border ANCHOR_CELL_BORDER =
            new LineBorder(ANCHOR_CELL_TEXT_COLOR);

    /**
     * The mouse listener for cell-click events.
     */
    private final MouseListener SELECTION_MOUSE_LISTENER;

    // members - references
    /**
     * The <code>SelectAllButton</code> instance associated with this grid panel
     * for causing a selection of all the cells.
     */
    private SelectAllButton selectAllButton = null;

    /**
     * The <code>SelectionObserver</code> object to be informed when selections
     * have been made.
     */
    private SelectionObserver selectionObserver = null;

    // members - non-references
    /**
     * The maximum number of values allowed to be selected.
     */
    private int maxSelectedCellCount = -1;

    /**
     * The value of anchor cell for starting a selection block; -9999 if there
     * is no anchor.
     */
    private int selectionAnchorCellValue = -9999;

    /**
     * Creates a <code>NumberRangeSelectionGridPanel</code> starting at the
     * value 1 with a cell size of 18 and a cell gap of 3.
     *
     * @param theSelectionObserver the observer to be informed when a cell
     *                             selection has been made.
     * @param theSelectionMode     the code indicating the number of cells to be
     *                             selected at a time; valid values include zero
     *                             for no selection, 1 for single cell
     *                             selection, and 2 for range selection.
     */
    public NumberRangeSelectionGridPanel(
            SelectionObserver theSelectionObserver, int theSelectionMode) {
        this(theSelectionObserver, theSelectionMode, 1,
                18, 3, true);
    }

    /**
     * Creates a <code>NumberRangeSelectionGridPanel</code> with a cell size of
     * 18 and a cell gap of 3.
     *
     * @param theSelectionObserver  the observer to be informed when a cell
     *                              selection has been made.
     * @param theSelectionMode      the code indicating the number of cells to
     *                              be selected at a time; valid values include
     *                              zero for no selection, 1 for single cell
     *                              selection, and 2 for range selection.
     * @param theFirstValueToSelect the first value to use to create selection
     *                              cells.
     */
    public NumberRangeSelectionGridPanel(
            SelectionObserver theSelectionObserver, int theSelectionMode,
            int theFirstValueToSelect) {
        this(theSelectionObserver, theSelectionMode, theFirstValueToSelect,
                18, 3, true);
    }

    /**
     * Creates a <code>NumberRangeSelectionGridPanel</code> with the given
     * dimensions.
     *
     * @param theSelectionObserver  the observer to be informed when a cell
     *                              selection has been made.
     * @param theSelectionMode      the code indicating the number of cells to
     *                              be selected at a time; valid values include
     *                              zero for no selection, 1 for single cell
     *                              selection, and 2 for range selection.
     * @param theRowCount           the number of rows.
     * @param theColCount           the number of columns.
     * @param theFirstValueToSelect the first value to use to create selection
     *                              cells.
     */
    public NumberRangeSelectionGridPanel(
            SelectionObserver theSelectionObserver, int theSelectionMode,
            int theRowCount, int theColCount, int theFirstValueToSelect) {
        this(theSelectionObserver, theSelectionMode, theFirstValueToSelect,
                18, 3, true);
        // Dimensions are applied after the full constructor has built the listener and cells; the
        // cell count derives from rows times columns.
        setDimensions(theRowCount, theColCount);
    }

    /**
     * Creates a <code>NumberRangeSelectionGridPanel</code>.
     *
     * @param theSelectionObserver  the observer to be informed when a cell
     *                              selection has been made.
     * @param theSelectionMode      the code indicating the number of cells to
     *                              be selected at a time; valid values include
     *                              zero for no selection, 1 for single cell
     *                              selection, and 2 for range selection.
     * @param theFirstValueToSelect the first value to use to create selection
     *                              cells.
     * @param theCellSize           the size of a cell.
     * @param theCellGap            the gap between cells.
     * @param isWithCellBorders     the flag indicating whether the cells have
     *                              borders or not.
     */
    public NumberRangeSelectionGridPanel(
            SelectionObserver theSelectionObserver, int theSelectionMode,
            int theFirstValueToSelect, int theCellSize, int theCellGap,
            boolean isWithCellBorders) {
        super(theFirstValueToSelect, theCellSize, theCellGap,
                isWithCellBorders);

        // create the appropriate cell mouse listener
        if (theSelectionMode == 1) {
            SELECTION_MOUSE_LISTENER = new CellSelectionMouseListener();
        } else if (theSelectionMode == 2) {
            SELECTION_MOUSE_LISTENER = new RangeSelectionMouseListener();
        } else {
            SELECTION_MOUSE_LISTENER = null;
        }

        setSelectionObserver(theSelectionObserver);

        // This runs after the listener field is set, because the Esc key listener is only attached
        // in range mode.
        initializeContents();
    }

    /**
     * Ensures that the <code>PageUp</code>, <code>PageDown</code>,
     * <code>Home</code>, and <code>End</code> actions are bound to this
     * component.
     *
     * @param theKeyMapCondition the condition defining when these actions take
     *                           place.
     */
    public void addPageKeyActions(int theKeyMapCondition) {
        // Each binding only takes effect under the given focus condition, for example when the
        // panel itself has focus.
        InputMap theInputMap = getInputMap(theKeyMapCondition);
        ActionMap theActionMap = getActionMap();
        String theActionName = null;

        theActionName = "pageDown";
        theInputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                theActionName);
        theActionMap.put(theActionName, new ForwardAction());

        theActionName = "pageUp";
        theInputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                theActionName);
        theActionMap.put(theActionName, new BackwardAction());

        theActionName = "pageFirst";
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
                theActionName);
        theActionMap.put(theActionName, new FirstAction());

        theActionName = "pageLast";
        theInputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), theActionName);
        theActionMap.put(theActionName, new LastAction());
    }

    /**
     * Creates a <code>SelectAllButton</code>, sets the text, sets the size, if
     * provided, and returns the button.
     *
     * @param theText the text to apply to the button.
     * @param theSize the size to apply to the button; if <code>null</code>,
     *                the default button size is used.
     *
     * @return The created <code>SelectAllButton</code> instance.
     */
    public JButton createSelectAllButton(String theText, Dimension theSize) {
        selectAllButton =
                new SelectAllButton(theText, theText, theSize, true);
        return selectAllButton;
    }

    /**
     * Creates a <code>SelectAllButton</code>, sets the text, sets the size, if
     * provided, and returns the button.
     *
     * @param theAllText      the button label used when all cells are being
     *                        selected.
     * @param theFirstMaxText the button label used when not all cells can be
     *                        selected.
     * @param theSize         the size to apply to the button; if
     *                        <code>null</code>, the default button size is
     *                        used.
     *
     * @return The created <code>SelectAllButton</code> instance.
     */
    public JButton createSelectAllButton(String theAllText,
                                         String theFirstMaxText,
                                         Dimension theSize) {
        selectAllButton = new SelectAllButton(theAllText, theFirstMaxText,
                theSize, true);
        updateSelectAllButtonLabel();
        return selectAllButton;
    }

    /**
     * Retrieves the maximum number of cells allowed to be selected.
     *
     * @return The maximum number of cells allowed to be selected.  If zero (0)
     * or less, then no limit is assumed.
     */
    public int getMaxSelectedCellCount() {
        return maxSelectedCellCount;
    }

    /**
     * Retrieves an array containing the first selected cell value and the last
     * selected cell value.
     *
     * @return An array containing the first selected cell value and the last
     * selected cell value; <code>null</code> if no cells are currently
     * selected.
     */
    public int[] getSelectedCellValueRange() {
        Component[] theComponentList = getComponents();
        boolean isSelected = false;
        int[] theRange = new int[2];
        int ii;
        int thePrefixEmptyCellCount = getPrefixEmptyCellCount();

        // Only the lowest and highest selected cells are reported, so the result looks contiguous
        // even if the cells between them are not all selected.
        for (ii = thePrefixEmptyCellCount; ii < theComponentList.length; ii++) {
            if (((NumberRangeSelectionCell) theComponentList[ii])
                    .isSelected()) {
                isSelected = true;
                // Cell values follow component order: the first cell after the prefix empty cells
                // holds FIRST_CELL_VALUE, and each later cell is one higher.
                theRange[0] = FIRST_CELL_VALUE + ii - thePrefixEmptyCellCount;
                break;
            }
        }

        // check for end of range
        if (isSelected) {
            // The backward scan goes down to index zero rather than stopping at the prefix count;
            // it finds the last selected cell from the end of the list.
            for (ii = theComponentList.length - 1; ii >= 0; ii--) {
                if (((NumberRangeSelectionCell) theComponentList[ii])
                        .isSelected()) {
                    theRange[1] =
                            FIRST_CELL_VALUE + ii - thePrefixEmptyCellCount;
                    break;
                }
            }
        }

        return (isSelected ? theRange : null);
    }

    /**
     * Retrieves the observer to be notified when a selection has been made.
     *
     * @return The observer to be notified when a selection has been made.
     */
    public SelectionObserver getSelectionObserver() {
        return selectionObserver;
    }

    /**
     * Selects all cells.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectAllCells(boolean isObserverInformed) {
        SelectionObserver theSelectionObserver = null;
        Component[] theComponentList = getComponents();
        int theMaxSelectedCellCount = getMaxSelectedCellCount();
        int theSelectionCount = getValueCellCount();
        int theStartIndex = 0;
        int theStopIndex = 0;
        int ii = 0;

        if (theSelectionCount > 0) {
            // With a positive maximum that is smaller than the cell count, only the first max
            // cells get selected; clearing first drops any selection that lies beyond them.
            if ((theMaxSelectedCellCount > 0) &&
                    (theSelectionCount > theMaxSelectedCellCount)) {
                resetAllSelections();
                theSelectionCount = theMaxSelectedCellCount;
            }

            // select first portion of list or all of list
            theStartIndex = getPrefixEmptyCellCount();
            // Example: 2 prefix empty cells and a max of 5 select indices 2 to 6, which are values
            // FIRST_CELL_VALUE to FIRST_CELL_VALUE + 4.
            theStopIndex = theStartIndex + theSelectionCount;
            for (ii = theStartIndex; ii < theStopIndex; ii++) {
                ((NumberRangeSelectionCell) theComponentList[ii])
                        .setSelected(true);
            }

            // Select-all always anchors on the first value, so a later shift-click extends from
            // the start of the list.
            setSelectionAnchorCellValue(FIRST_CELL_VALUE);

            repaint();

            // inform selection notifiee
            if (isObserverInformed) {
                theSelectionObserver = getSelectionObserver();
                if (theSelectionObserver != null) {
                    theSelectionObserver.selectedValueRange(FIRST_CELL_VALUE,
                            FIRST_CELL_VALUE + theSelectionCount - 1);
                }
            }
        }
    }

    /**
     * Selects or unselects all cells.
     *
     * @param isToSelect         <code>true</code> if all cells should be
     *                           selected; <code>false</code> if all cells
     *                           should be unselected.
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be notified or not.
     */
    public void selectAllCells(boolean isToSelect, boolean isObserverInformed) {
        // select or unselect all cells
        if (isToSelect) {
            selectAllCells(isObserverInformed);
        } else {
            unselectAllCells(isObserverInformed);
        }
    }

    /**
     * Moves the selection group (as identified by the selected cell value
     * range) to the very first value of the entire cell list.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectCellGroupFirst(boolean isObserverInformed) {
        int[] theSelectedValueRange = getSelectedCellValueRange();
        int theSelectedCellCountLessOne = 0;

        // This beeps when nothing is selected or the selection already begins at the first value.
        // The observer is always informed here whatever the flag says.
        if ((theSelectedValueRange != null) &&
                (theSelectedValueRange[0] > FIRST_CELL_VALUE)) {
            theSelectedCellCountLessOne =
                    theSelectedValueRange[1] - theSelectedValueRange[0];
            // The group keeps its size: a selection of 5..7 becomes
            // FIRST_CELL_VALUE..FIRST_CELL_VALUE + 2.
            selectCellRange(FIRST_CELL_VALUE,
                    FIRST_CELL_VALUE + theSelectedCellCountLessOne, true);
        } else {
            // alert the user of reaching the end
            BasicResourceManager.beep();
        }
    }

    /**
     * Moves the selection group (as identified by the selected cell value
     * range) to the very last value of the entire cell list.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectCellGroupLast(boolean isObserverInformed) {
        int[] theSelectedValueRange = getSelectedCellValueRange();
        int theLastCellValue = getLastCellValue();
        int theSelectedCellCountLessOne = 0;

        // This beeps when nothing is selected or the selection already ends at the last value.
        if ((theSelectedValueRange != null) &&
                (theSelectedValueRange[1] < theLastCellValue)) {
            theSelectedCellCountLessOne =
                    theSelectedValueRange[1] - theSelectedValueRange[0];
            selectCellRange(theLastCellValue - theSelectedCellCountLessOne,
                    theLastCellValue, true);
        } else {
            // alert the user of reaching the end
            BasicResourceManager.beep();
        }
    }

    /**
     * Moves the selection group (as identified by the selected cell value
     * range) forward by the same number of cells as the group encompasses.  If
     * the movement would go past the last cell, then the selection group is
     * cut off at the last cell.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectCellGroupNext(boolean isObserverInformed) {
        int[] theSelectedValueRange = getSelectedCellValueRange();
        int theLastCellValue = getLastCellValue();
        int theSelectedCellCount = 0;
        if ((theSelectedValueRange != null) &&
                (theSelectedValueRange[1] < theLastCellValue)) {
            // Example with last value 10: a selection of 6..8 has a count of 3, so it moves to
            // 9..11 and is clipped to 9..10, which shrinks the group.
            theSelectedCellCount =
                    theSelectedValueRange[1] - theSelectedValueRange[0] + 1;
            theSelectedValueRange[0] += theSelectedCellCount;
            // The start is clamped too, but since the guard requires the old stop to be below the
            // last value, the shifted start never passes it.
            if (theSelectedValueRange[0] > theLastCellValue) {
                theSelectedValueRange[0] = theLastCellValue;
            }
            theSelectedValueRange[1] += theSelectedCellCount;
            if (theSelectedValueRange[1] > theLastCellValue) {
                theSelectedValueRange[1] = theLastCellValue;
            }
            selectCellRange(theSelectedValueRange[0],
                    theSelectedValueRange[1], true);
        } else {
            // alert the user of reaching the end
            BasicResourceManager.beep();
        }
    }

    /**
     * Moves the selection group (as identified by the selected cell value
     * range) backward by the same number of cells as the group encompasses.  If
     * the movement would go past the first cell, then the selection group is
     * cut off at the first cell.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectCellGroupPrevious(boolean isObserverInformed) {
        int[] theSelectedValueRange = getSelectedCellValueRange();
        int theSelectedCellCount = 0;
        if ((theSelectedValueRange != null) &&
                (theSelectedValueRange[0] > FIRST_CELL_VALUE)) {
            // Example with first value 1: a selection of 3..5 moves to 0..2 and is clipped to
            // 1..2, so the group shrinks at the start of the list.
            theSelectedCellCount =
                    theSelectedValueRange[1] - theSelectedValueRange[0] + 1;
            theSelectedValueRange[0] -= theSelectedCellCount;
            if (theSelectedValueRange[0] < FIRST_CELL_VALUE) {
                theSelectedValueRange[0] = FIRST_CELL_VALUE;
            }
            theSelectedValueRange[1] -= theSelectedCellCount;
            if (theSelectedValueRange[1] < FIRST_CELL_VALUE) {
                theSelectedValueRange[1] = FIRST_CELL_VALUE;
            }
            selectCellRange(theSelectedValueRange[0],
                    theSelectedValueRange[1], true);
        } else {
            // alert the user of reaching the end
            BasicResourceManager.beep();
        }
    }

    /**
     * Selects the range of cells with the cell having the given values.
     *
     * @param theStartCellValue  the value of cell that starts the range.
     * @param theStopCellValue   the value of the cell that stops the range.
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectCellRange(int theStartCellValue, int theStopCellValue,
                                boolean isObserverInformed) {
        SelectionObserver theSelectionObserver = null;
        Component[] theComponentList = getComponents();
        boolean isFlipped = false;
        int theMaxSelectedCellCount = getMaxSelectedCellCount();
        // This last value counts only the value cells, so prefix empty cells do not raise it.
        int theLastCellValue = getLastCellValue();
        int theSelectionAnchorCellValue = getSelectionAnchorCellValue();

        // supporting variables
        int theTempValue = 0;
        int theStartIndex = 0;
        int theStopIndex = 0;
        int ii;

        int theSelectCellCount = 0;

        // make sure that the smaller number is listed first
        if (theStartCellValue > theStopCellValue) {
            theTempValue = theStartCellValue;
            theStartCellValue = theStopCellValue;
            theStopCellValue = theTempValue;
            isFlipped = true;
        }

        // ensure that the range intersects the cell list
        if ((theStartCellValue > theLastCellValue) ||
                (theStopCellValue < FIRST_CELL_VALUE)) {
            // invalid range; nothing to do
            return;
        }

        // adjust the range to fit the list
        if (theStartCellValue < FIRST_CELL_VALUE) {
            theStartCellValue = FIRST_CELL_VALUE;
        }
        if (theStopCellValue > theLastCellValue) {
            theStopCellValue = theLastCellValue;
        }

        // ensure selection count is allowed
        theSelectCellCount = theStopCellValue - theStartCellValue + 1;
        if ((theMaxSelectedCellCount > 0) &&
                (theSelectCellCount > theMaxSelectedCellCount)) {
            if (isFlipped) {
                theStartCellValue +=
                        theSelectCellCount - theMaxSelectedCellCount;
            } else {
                // A forward request keeps its start and trims the far end: with max 3, a request
                // of 2..9 becomes 2..4.
                theStopCellValue =
                        theStartCellValue + theMaxSelectedCellCount - 1;
            }
        }

        // get the bounding indices
        theStartIndex =
                (theStartCellValue - FIRST_CELL_VALUE) +
                        getPrefixEmptyCellCount();
        // Start and stop are already clamped to the value range, so the stop index always lies
        // inside the component list; the prefix empty cells only shift the start index.
        theStopIndex =
                theStartIndex + (theStopCellValue - theStartCellValue);

        // reset all cells
        resetAllSelections();

        // select the required range
        for (ii = theStartIndex; ii <= theStopIndex; ii++) {
            ((NumberRangeSelectionCell) theComponentList[ii]).setSelected(true);
        }

        // update component states
        // keep the current anchor if it bounds the new range
        if ((theStartCellValue != theSelectionAnchorCellValue) &&
                (theStopCellValue != theSelectionAnchorCellValue)) {
            // Otherwise the low end becomes the anchor, which means a later shift-click extends
            // from the smallest selected value.
            setSelectionAnchorCellValue(theStartCellValue);
        }
        repaint();

        // inform selection notifiee
        if (isObserverInformed) {
            theSelectionObserver = getSelectionObserver();
            if (theSelectionObserver != null) {
                theSelectionObserver.selectedValueRange(theStartCellValue,
                        theStopCellValue);
            }
        }
    }

    /**
     * Selects all the cells in the first row.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    public void selectFirstRowCells(boolean isObserverInformed) {
        int theColCount =
                ((GridLayout) getLayout()).getColumns();
        // The prefix empty cells fill part of the first grid row, so fewer values fit there.
        // Example: 7 columns, 3 prefix cells and first value 1 select 1..4.
        int theLastCellValue =
                FIRST_CELL_VALUE + theColCount - 1 - getPrefixEmptyCellCount();

        // do the selection
        selectCellRange(FIRST_CELL_VALUE, theLastCellValue, isObserverInformed);
    }

    /**
     * Sets the arrangement of component cells to the given cell count
     * and column count.
     *
     * @param theNewCellCount The total number of cells.
     * @param theColCount     The number of columns in a row.
     */
    @Override
    public void setArrangement(int theNewCellCount, int theColCount) {
        GridLayout theLayout = (GridLayout) getLayout();
        int theComponentCount = getComponentCount();
        int theCurrentCellCount = getValueCellCount();
        int theAnchorCellIndex = 0;
        int theDelta = 0;
        int thePrefixEmptyCellCount = getPrefixEmptyCellCount();
        int theOldLastCellValue = getLastCellValue();
        int ii;

        // A column count of zero or less is forced to 1, so a GridLayout with no rows set still
        // has a valid column count.
        theLayout.setColumns((theColCount > 0 ? theColCount : 1));

        // adjust the cell count
        if (theCurrentCellCount > theNewCellCount) {
            // remove extra cells
            theDelta = theCurrentCellCount - theNewCellCount;
            // Extra cells are removed from the end, so the remaining cells keep their values and
            // the selection among them stays in place.
            for (ii = 0; ii < theDelta; ii++) {
                remove(theComponentCount - (ii + 1));
            }

            // ensure that the anchor is still valid
            theAnchorCellIndex =
                    (getSelectionAnchorCellValue() -
                            thePrefixEmptyCellCount) + FIRST_CELL_VALUE;
            theComponentCount -= theDelta;
            // An anchor that pointed into the removed cells is dropped. The reset looks up the old
            // index, which is still below the reduced count once the layout has shrunk, so it does
            // not run into a removed component.
            if (getCellIndex(getSelectionAnchorCellValue()) >=
                    theComponentCount) {
                setSelectionAnchorCellValue(-9999);
            }
        } else {
            // add the additional cells needed
            theDelta = theNewCellCount - theCurrentCellCount;
            for (ii = 1; ii <= theDelta; ii++) {
                // New cells go on the end and continue the numbering from the old last value, so
                // values stay consecutive.
                add(new NumberRangeSelectionCell(SELECTION_MOUSE_LISTENER,
                        theOldLastCellValue + ii));
            }
        }

        // Cell widths are updated from the old and new last values, since more digits may need
        // wider cells.
        updateCellWidth(theOldLastCellValue, getLastCellValue());
        updateSelectAllButtonLabel();
        invalidate();
    }

    /**
     * Sets the flag indicating the maximum number of cells to be selected at
     * one time.  If zero (0) or less, then there is no limit on the number of
     * values to be selected.
     *
     * @param theCount The maximum number of values to be selected.
     */
    public void setMaxSelectedCellCount(int theCount) {
        maxSelectedCellCount = theCount;
        updateSelectAllButtonLabel();
    }

    /**
     * Sets the <code>SelectionObserver</code> to be notified when a selection
     * has been made.
     *
     * @param theSelectionObserver The observer to be notified when a selection
     *                             has been made; may be null.
     */
    public void setSelectionObserver(
            SelectionObserver theSelectionObserver) {
        selectionObserver = theSelectionObserver;
    }

    /**
     * Clears all selections.
     *
     * @param isObserverInformed the flag indicating whether the selection
     *                           observer should be informed or not.
     */
    @Override
    public void unselectAllCells(boolean isObserverInformed) {
        SelectionObserver theSelectionObserver = null;
        Component[] theComponentList = null;
        int ii;

        // With no value cells this does nothing and informs no observer.
        if (getValueCellCount() > 0) {
            theComponentList = getComponents();
            for (ii = getPrefixEmptyCellCount(); ii < theComponentList.length;
                 ii++) {
                ((NumberRangeSelectionCell) theComponentList[ii])
                        .setSelected(false);
            }

            // Clearing the anchor means the next shift-click has no anchor to extend from.
            setSelectionAnchorCellValue(-9999);

            repaint();

            // inform selection notifiee
            if (isObserverInformed) {
                theSelectionObserver = getSelectionObserver();
                if (theSelectionObserver != null) {
                    theSelectionObserver.unselectedAllValues(FIRST_CELL_VALUE,
                            getLastCellValue());
                }
            }
        }
    }

    /**
     * Updates the text of the <code>SelectAllButton</code> instance associated
     * with this panel.
     *
     * @param theAllText      the button label used when all cells are being
     *                        selected.
     * @param theFirstMaxText the button label used when not all cells can be
     *                        selected.
     */
    public void updateSelectAllButtonText(String theAllText,
                                          String theFirstMaxText) {
        // This assumes a select-all button was created first; before that the button reference is
        // null.
        getSelectAllButton().updateText(theAllText, theFirstMaxText);
        updateSelectAllButtonLabel();
    }

    //
    // AbstractNumberSelectionGridPanel methods
    //

    /**
     * Informs the attached <code>SelectionObserver</code> that a particular
     * value has been selected.
     *
     * @param theSelectedValue the number value that has been selected.
     */
    @Override
    protected void informSelectionObserver(int theSelectedValue) {
        SelectionObserver theSelectionObserver = getSelectionObserver();

        if (theSelectionObserver != null) {
            theSelectionObserver.selectedValue(theSelectedValue);
        }
    }

    /**
     * Sets the cell having the given value to the selected state.
     *
     * @param theCell            the cell to select mark as selected.
     * @param isObserverInformed the flag indicating whether the observer
     *                           should be notified of the new selected values.
     */
    @Override
    protected void selectCell(
            AbstractSelectionGridPanel.SelectionCell theCell,
            boolean isObserverInformed) {
        int theCellValue = 0;
        if (theCell != null) {
            // get cell value
            theCellValue = ((NumberRangeSelectionCell) theCell).getCellValue();

            // A plain click clears everything else and makes this cell both the only selection and
            // the new anchor.
            resetAllSelections();
            theCell.setSelected(true);
            setSelectionAnchorCellValue(theCellValue);
            repaint();

            if (isObserverInformed) {
                informSelectionObserver(theCellValue);
            }
        }
    }

    //
    // private methods
    //

    /**
     * Retrieves the button that selects all cells.
     *
     * @return The <code>SelectAllButton</code> instance.
     */
    private SelectAllButton getSelectAllButton() {
        return selectAllButton;
    }

    /**
     * Retrieves the value of the anchor cell for starting a selection block..
     *
     * @return The value of the anchor cell for starting a selection block.
     */
    private int getSelectionAnchorCellValue() {
        return selectionAnchorCellValue;
    }

    /**
     * Performs class specific initialization.
     */
    private void initializeContents() {
        setFocusable(true);
        setFocusPainted(false);

        // associate keyboard events
        if (SELECTION_MOUSE_LISTENER instanceof RangeSelectionMouseListener) {
            addKeyListener(new CancelGestureKeyListener(
                    (RangeSelectionMouseListener) SELECTION_MOUSE_LISTENER));
        }
    }

    /**
     * Sets the anchor cell to the cell having the given value.
     *
     * @param theCellValue the value of the cell to mark as an anchor cell.
     */
    private void setSelectionAnchorCellValue(int theCellValue) {
        NumberRangeSelectionCell theAnchorCell = null;
        int theAnchorCellIndex = 0;
        // -9999 marks the absence of an anchor. The old anchor is only unmarked when its index
        // still falls inside the component list, because cells may have been removed.
        if (selectionAnchorCellValue != -9999) {
            // unselect old anchor cell
            theAnchorCellIndex = getCellIndex(selectionAnchorCellValue);
            if (theAnchorCellIndex < getComponentCount()) {
                theAnchorCell =
                        (NumberRangeSelectionCell) getComponent(theAnchorCellIndex);
                theAnchorCell.markAsSelectionAnchor(false);
            }
        }

        // update the flag
        selectionAnchorCellValue = theCellValue;

        // select the new cell
        if (selectionAnchorCellValue != -9999) {
            // The new anchor value is not range-checked here; callers pass values that fall inside
            // the list.
            theAnchorCell =
                    (NumberRangeSelectionCell) getComponent(getCellIndex(theCellValue));
            theAnchorCell.markAsSelectionAnchor(true);
        }
    }

    /**
     * Updates the label of the <code>SelectAllButton</code> instance associated
     * with this grid panel.
     */
    private void updateSelectAllButtonLabel() {
        SelectAllButton theSelectAllButton = getSelectAllButton();
        int theSelectionMaximum = 0;

        if (theSelectAllButton != null) {
            theSelectionMaximum = getMaxSelectedCellCount();
            // The label switches to the first-max text only when the component count, prefix cells
            // included, is greater than the maximum.
            if ((theSelectionMaximum > 0) &&
                    (getComponentCount() > theSelectionMaximum)) {
                theSelectAllButton.setTextFirstMax();
            } else {
                theSelectAllButton.setTextAll();
            }
        }
    }

    //
    // inner classes
    //

    /**
     * The <code>SelectAllButton</code> class implements a button class that
     * instructs a cell panel to select all cells.
     */
    private class SelectAllButton
            extends JButton
            implements ActionListener {
        // members - non-references
        /**
         * The text to show when all cells can be selected.
         */
        private String allText;

        /**
         * The text to show when not all cells can be selected.
         */
        private String firstMaxText;

        /**
         * Create the button and add the listener, then optionally set the
         * preferred size of the button.
         *
         * @param theAllText                 the button text used when all
         *                                   cells can be selected.
         * @param theFirstMaxText            the button text used when only the
         *                                   maximum number of cells can be
         *                                   selected.
         * @param theSize                    The sizes of the button; if null,
         *                                   nothing changes.
         * @param isToLabelWithAllText       the flag indicating whether the
         *                                   button should be labeled initially
         *                                   with the "all" text or not.
         */
        private SelectAllButton(String theAllText, String theFirstMaxText,
                                Dimension theSize,
                                boolean isToLabelWithAllText) {
            // The initial label depends on the flag, but both texts are stored, so later calls can
            // switch between them.
            super(isToLabelWithAllText ? theAllText : theFirstMaxText);
            updateText(theAllText, theFirstMaxText);
            if (theSize != null) {
                setPreferredSize(theSize);
            }
            addActionListener(this);
        }

        /**
         * Implements the <code>ActionListener.actionPerformed</code> method to
         * select all cells based on the given event.
         *
         * @param theEvent The event that occurred.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            // A click selects all cells, or only the first max when a limit is set, and informs
            // the observer.
            selectAllCells(true);
        }

        /**
         * Updates the text of this button to indicate that a full selection is
         * currently in effect.
         */
        private void setTextAll() {
            setText(allText);
        }

        /**
         * Updates the text of this button to indicate that a partial (first
         * max) selection is currently in effect.
         */
        private void setTextFirstMax() {
            setText(firstMaxText);
        }

        /**
         * Updates the text of the button for all cells selected and for the
         * maximum number of cells selected.
         *
         * @param theAllText      the button label used when all cells are being
         *                        selected.
         * @param theFirstMaxText the button label used when not all cells can be
         *                        selected.
         */
        private void updateText(String theAllText, String theFirstMaxText) {
            allText = theAllText;
            firstMaxText = theFirstMaxText;
        }
    }

    /**
     * The <code>RangeSelectionMouseListener</code> class reacts to mouse
     * clicks, drags, and releases to select a range of cells from an original
     * cell to a target cell.
     */
    private class RangeSelectionMouseListener
            extends MouseAdapter {
        // members - non-references
        /**
         * The value of the cell last entered while dragging.
         */
        private int enteredCellValue = -9999;

        /**
         * The flag indicating if the mouse gesture has been cancelled.
         */
        private boolean gestureCancelled = false;

        /**
         * The value of the cell under the mouse key pointer.
         */
        private int pressedCellValue = -9999;

        /**
         * The selected cell value range before the gesture, for use when
         * canceling a gesture.
         */
        private int[] priorSelectedCellValueRange = null;

        /**
         * Implements the <code>MouseListener.mouseEntered</code> method to
         * indicate that the cell associated with the event is under selection
         * (via keypress and drag) or is the target of a potential selection.
         *
         * @param theEvent The event that occurred.
         */
        @Override
        public void mouseEntered(MouseEvent theEvent) {
            NumberRangeSelectionCell theEnteredCell =
                    (NumberRangeSelectionCell) theEvent.getSource();
            int theEnteredCellValue = theEnteredCell.getCellValue();
            boolean isMouseButtonDown = false;

            // ignore the event if canceled
            if (gestureCancelled) {
                return;
            }

            // check if the mouse key was pressed on some cell
            isMouseButtonDown =
                    ((theEvent.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) ==
                            MouseEvent.BUTTON1_DOWN_MASK);

            // A drag only counts after a press on a cell of this grid with button 1 held, and the
            // observer is told only on release.
            if (pressedCellValue != -9999) {
                // limit the range of this gesture
                if (isMouseButtonDown) {
                    selectCellRange(pressedCellValue, theEnteredCellValue,
                            false);
                    enteredCellValue = theEnteredCellValue;
                }
            } else {
                // mouse has not been pressed
                // check for flyover
                if (!isMouseButtonDown) {
                    flyoverClear();
                    theEnteredCell.setBorder(CELL_FLYOVER_BORDER);
                }
            }
        }

        /**
         * Implements the <code>MouseListener.mouseExited</code> method to
         * indicate that the cell associated with the event is no longer under
         * selection or target from a potential selection.
         *
         * @param theEvent The event that occurred.
         */
        @Override
        public void mouseExited(MouseEvent theEvent) {
            NumberRangeSelectionCell theExitedCell =
                    (NumberRangeSelectionCell) theEvent.getSource();

            // check if the cell has been selected
            if (theExitedCell.isSelected()) {
                theExitedCell.setBorder(
                        theExitedCell.isSelectionAnchor()
                                ? ANCHOR_CELL_BORDER
                                : SELECTED_CELL_BORDER);
            } else {
                theExitedCell.setBorder(CELL_BORDER);
            }
        }

        /**
         * Implements the <code>MouseListener.mousePressed</code> method to
         * indicate that the cell associated with the event should be set as and
         * stored as the start of a range selection of cells.
         *
         * @param theEvent The event that occurred.
         */
        @Override
        public void mousePressed(MouseEvent theEvent) {
            NumberRangeSelectionCell thePressedCell =
                    (NumberRangeSelectionCell) theEvent.getSource();
            int thePressedCellValue = thePressedCell.getCellValue();

            // set focus to this component
            requestFocus();

            // retrieve the range for a case of canceling
            priorSelectedCellValueRange = getSelectedCellValueRange();

            // check if shift pressed
            if (theEvent.isShiftDown()) {
                // start selecting a range
                selectCellRange(getSelectionAnchorCellValue(),
                        thePressedCellValue, false);
            } else {
                // reset selection
                selectCell(thePressedCell, false);
            }

            // store the cell
            pressedCellValue = thePressedCellValue;
            enteredCellValue = -9999;
        }

        /**
         * Implements the <code>MouseListener.mouseReleased</code> method to
         * complete the selection gesture, informing the selection observer.
         *
         * @param theEvent The event that occurred.
         */
        @Override
        public void mouseReleased(MouseEvent theEvent) {
            NumberRangeSelectionCell theReleaseCell =
                    (NumberRangeSelectionCell) theEvent.getSource();
            int theReleaseCellValue = theReleaseCell.getCellValue();

            // complete the gesture if not canceled
            if ((pressedCellValue != -9999) && !gestureCancelled) {
                // A drag reports the range from the pressed cell to the last cell entered, not to
                // the cell under the release.
                if (enteredCellValue != -9999) {
                    // select the completed gesture
                    selectCellRange(pressedCellValue, enteredCellValue, true);
                } else {
                    // no other cell was entered while dragging
                    // check for begin or end range
                    if (theEvent.isShiftDown()) {
                        selectCellRange(getSelectionAnchorCellValue(),
                                theReleaseCellValue, true);
                    } else {
                        selectCell(theReleaseCell, true);
                    }
                }
            }

            // reset values
            pressedCellValue = -9999;
            enteredCellValue = -9999;
            priorSelectedCellValueRange = null;
            gestureCancelled = false;
        }

        /**
         * Cancels the current mouse gesture.
         */
        private void cancelGesture() {
            // Esc only has an effect while a press is active; it restores the earlier selection
            // without informing the observer.
            if (pressedCellValue != -9999) {
                // check if anything was selected previously
                if (priorSelectedCellValueRange == null) {
                    unselectAllCells(false);
                } else {
                    selectCellRange(priorSelectedCellValueRange[0],
                            priorSelectedCellValueRange[1], false);
                }
                gestureCancelled = true;
            }
        }
    }

    /**
     * The <code>NumberRangeSelectionCell</code> class is a cell that displays
     * a value.  It has selected states designed for the selection of multiple
     * cells.
     */
    protected class NumberRangeSelectionCell
            extends NumberSelectionCell {
        // members - non-references
        /**
         * Flag indicating that this cell is the anchor cell when manipulating
         * selections.
         */
        private boolean selectionAnchor = false;

        /**
         * Creates a <code>NumberRangeSelectionCell</code> instance associated
         * with the given value and with the given mouse listener.
         *
         * @param theSelectionListener the mouse listener associated with the cell.
         * @param theCellValue         the value associated with this cell.
         */
        protected NumberRangeSelectionCell(MouseListener theSelectionListener,
                                           int theCellValue) {
            super(theSelectionListener, theCellValue);
        }

        /**
         * Sets whether this cell should be marked as in a state of flyover.
         *
         * @param isFlyover the flag indicating whether the cell should be set in
         *                  flyover or not.
         */
        @Override
        public void setFlyover(boolean isFlyover) {
            if (isFlyover) {
                setBorder(CELL_FLYOVER_BORDER);
            } else {
                // When flyover ends, a selected cell that is not the anchor gets the plain border
                // until mouseExited or a reselect sets the border again.
                setBorder(isSelectionAnchor() ? ANCHOR_CELL_BORDER : CELL_BORDER);
            }
        }

        /**
         * Retrieves the flag indicating whether this cell is the anchor cell when
         * manipulating selections or not.
         *
         * @return The flag indicating whether this cell is the anchor cell when
         * manipulating selections or not.
         */
        private boolean isSelectionAnchor() {
            return selectionAnchor;
        }

        /**
         * Sets the flag indicating whether this cell is the anchor cell when
         * manipulating selections or not, and updates its appearance.
         *
         * @param isAnchor The flag indicating whether this cell is the anchor cell
         *                 when manipulating selections or not.
         */
        private void markAsSelectionAnchor(boolean isAnchor) {
            // update flag
            selectionAnchor = isAnchor;

            // The anchor look takes precedence over the selected look, so the anchor stands out
            // inside a selected range.
            if (isAnchor) {
                setBorder(ANCHOR_CELL_BORDER);
                setForeground(ANCHOR_CELL_TEXT_COLOR);
            } else if (isSelected()) {
                setBorder(SELECTED_CELL_BORDER);
                setForeground(SELECTED_CELL_FOREGROUND);
            } else {
                setBorder(CELL_BORDER);
                setForeground(CELL_FOREGROUND);
            }
        }
    }


    /**
     * The <code>CancelGestureKeyListener</code> class is a key listener that
     * waits for the "Esc" key to cancel the current gesture.
     */
    private static class CancelGestureKeyListener
            extends KeyAdapter {
        // members - references
        /**
         * The mouse listener whose gesture gets cancelled.
         */
        private final RangeSelectionMouseListener GESTURE_LISTENER;

        /**
         * Creates a <code>CancelGestureKeyListener</code> instance.
         *
         * @param theGestureListener the mouse listener whose gesture gets
         *                           cancelled.
         */
        private CancelGestureKeyListener(
                RangeSelectionMouseListener theGestureListener) {
            GESTURE_LISTENER = theGestureListener;
        }

        /**
         * Implements the <code>KeyListener.keyPressed</code> method to cancel
         * the current gesture when "Esc" is pressed.
         *
         * @param theEvent the event to handle.
         */
        @Override
        public void keyPressed(KeyEvent theEvent) {
            if (theEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                GESTURE_LISTENER.cancelGesture();
            }
        }
    }

    /**
     * The <code>SelectionObserver</code> interface specifies the methods by
     * which a model or frame can be informed of cell selection changes.
     */
    public interface SelectionObserver {
        /**
         * Informs this observer that an individual value has been selected.
         *
         * @param theValue the value that has been individually selected.
         */
        void selectedValue(int theValue);

        /**
         * Informs this observer that a range of values have been selected.
         *
         * @param theStartValue the starting value of the range.
         * @param theStopValue  the stopping value of the range.
         */
        void selectedValueRange(int theStartValue, int theStopValue);

        /**
         * Informs this observer that all values have been unselected.
         *
         * @param theFirstCellValue the first cell that was unselected.
         * @param theLastCellValue  the last cell to be unselected.
         */
        void unselectedAllValues(int theFirstCellValue, int theLastCellValue);
    }

    /**
     * Provides support for a keyboard event that moves the selection group
     * forward.
     */
    private class ForwardAction
            extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            selectCellGroupNext(true);
        }
    }

    /**
     * Provides support for a keyboard event that moves the selection group
     * backward.
     */
    private class BackwardAction
            extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            selectCellGroupPrevious(true);
        }
    }

    /**
     * Provides support for a keyboard event that moves the selection group to
     * the first cell.
     */
    private class FirstAction
            extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            selectCellGroupFirst(true);
        }
    }

    /**
     * Provides support for a keyboard event that moves the selection group to
     * the last cell.
     */
    private class LastAction
            extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            selectCellGroupLast(true);
        }
    }
}
