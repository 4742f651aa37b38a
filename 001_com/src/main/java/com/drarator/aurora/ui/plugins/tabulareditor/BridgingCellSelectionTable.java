/*
 * Makes a cell-selection table that works as one half of a left/right pair, so one selection
 * gesture can cover both tables. A drag started in one table is handed to the other when the
 * pointer crosses into it: a fake release ends the drag here, a fake press starts it there, and
 * later drag events are forwarded. Shift-click extends the column selection across the boundary
 * between the tables. Both tables share one AtomicBoolean, set while events are being forwarded,
 * so forwarded events are not bridged back. setBridgingOtherTable must be called before any mouse
 * event arrives, because both mouse handlers read the shared flag without a null check.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.view.table.CellSelectionTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class BridgingCellSelectionTable extends CellSelectionTable
{
    private static final long serialVersionUID = -6868031086709150259L;

    /**
     * Tells which visible edge faces the other table; shift-click selection runs to that edge.
     */
    public enum Side {LEFT, RIGHT};

    private final Side _side;
    private JTable _otherTable;
    /**
     * The press that began a drag in this table. While it is null, drag motion is not bridged.
     */
    private MouseEvent _dragStart = null;
    /**
     * True once the drag has been handed to the other table by a fake press, so later drags are
     * forwarded instead of pressed again.
     */
    private boolean _inOtherTable = false;
    private AtomicBoolean _syncing; // True iff either this or _otherTable is in the middle of syncing events with the other.

    public BridgingCellSelectionTable(Side side) { _side = side; }

    public BridgingCellSelectionTable(TableModel tableModel, Side side)
    {
        super(tableModel);
        _side = side;
    }

    /**
     * Sets the other table that is to have its column selection and mouse drags synced.
     */
    public void setBridgingOtherTable(JTable otherTable, AtomicBoolean sharedSyncingMutex)
    {
        _otherTable = otherTable;
        _syncing = sharedSyncingMutex;
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        if (e.isControlDown())
        {
            // Letter key codes equal the upper-case ASCII letter, so after the cast they compare
            // directly with 'A' and the others. With Ctrl held, only these four letters reach the
            // superclass.
            char keyCode = (char)e.getKeyCode();
            switch (keyCode)
            {
            case 'A': case 'C': case 'X': case 'V':
                System.out.println("Passing " + keyCode + " on to be handled");
                break;
            default:
                return false; // ignore any other control key combinations.
            }
        }
        if (e.isAltDown())
            return false; // ignore any key combinations involving the alt key.

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    @Override
    protected void processMouseEvent(MouseEvent me)
    {
        // Presses and releases that arrive while the flag is set come from forwarding, so they
        // leave the drag tracking untouched.
        if (!_syncing.get())
        {
            if (me.getID() == MouseEvent.MOUSE_PRESSED) // started dragging in this table
            {
                _dragStart = me;
                _inOtherTable = false;
                boolean ctrlDown = (me.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0;
                boolean shiftDown = (me.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0;
                if (shiftDown)
                {
                    // Shift-click works only when the other table already has a column selection
                    // to anchor on.
                    if (!_otherTable.getColumnModel().getSelectionModel().isSelectionEmpty())
                    {
                        int otherSelectedRow = _otherTable.getSelectionModel().getAnchorSelectionIndex();
                        int otherSelectedCol = _otherTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();

                        Rectangle myVisibleRect = getVisibleRect();
                        Rectangle otherVisibleRect = _otherTable.getVisibleRect();

                        int clickedRow = this.rowAtPoint(me.getPoint());
                        int clickedCol = this.columnAtPoint(me.getPoint());

                        // Example for the LEFT table: visible columns 3 to 8 and a click on column
                        // 5 select 5 to 8 here. With the other table's anchor at column 4 and its
                        // first visible column at 2, that table selects 2 to 4. The 5 pixel inset
                        // keeps each probe point inside the edge column.
                        if (_side == Side.LEFT)
                        {
                            int myRightCol = this.columnAtPoint(new Point(myVisibleRect.x + myVisibleRect.width - 5, me.getY()));
                            setColumnSelectionInterval(myRightCol, clickedCol);

                            int otherLeftCol = _otherTable.columnAtPoint(new Point(otherVisibleRect.x + 5, me.getY()));
                            _otherTable.setColumnSelectionInterval(otherSelectedCol, otherLeftCol);
                        }
                        else
                        {
                            int myLeftCol = columnAtPoint(new Point(myVisibleRect.x + 5, me.getY()));
                            setColumnSelectionInterval(myLeftCol, clickedCol);

                            int otherRightCol = _otherTable.columnAtPoint(new Point(otherVisibleRect.x + otherVisibleRect.width - 5, me.getY()));
                            _otherTable.setColumnSelectionInterval(otherSelectedCol, otherRightCol);
                        }
                        // Rows run from the other table's anchor row to the clicked row, in
                        // whichever order they come.
                        setRowSelectionInterval(otherSelectedRow, clickedRow);
                    }
                }
                else if (!ctrlDown && SwingUtilities.isLeftMouseButton(me))
                {
                    // A plain left click starts a new selection, so the other table's columns are
                    // cleared.
                    _otherTable.getColumnModel().getSelectionModel().clearSelection();
                }
            }
            else if (me.getID() == MouseEvent.MOUSE_RELEASED)
            {
                _dragStart = null;
                _inOtherTable = false;
            }
        }
        // The superclass always receives the event, so normal selection still happens.
        super.processMouseEvent(me);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent me)
    {
        // Plain moves, drags not started here, and events arriving during forwarding pass through
        // unbridged.
        if (_syncing.get() || _dragStart == null || me.getID() != MouseEvent.MOUSE_DRAGGED)
        {
            if (!me.isConsumed())
                super.processMouseMotionEvent(me);
            return; // only do something while dragging (i.e. started drag here)
        }

        // While set, the fake release below reaches processMouseEvent with syncing true, so
        // _dragStart survives it.
        _syncing.set(true);

        if (isOverOtherTable(me))
        {
            me.consume();
            MouseEvent convertedDragStart = SwingUtilities.convertMouseEvent(this, _dragStart, _otherTable);
            MouseEvent convertedDragEvent = SwingUtilities.convertMouseEvent(this, me, _otherTable);

            if (!_inOtherTable)
            {
                // dispatch fake 'release' event to this table
                MouseEvent fakeReleaseEvent = new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), me.getModifiers(), me.getX(), me.getY(), me.getXOnScreen(), me.getYOnScreen(), 0, false, me.getButton());
                this.dispatchEvent(fakeReleaseEvent);
                // dispatch fake 'press' event to other table
                MouseEvent fakePressEvent = new MouseEvent(_otherTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), me.getModifiers(), convertedDragEvent.getX(), convertedDragStart.getY(), me.getXOnScreen(), convertedDragStart.getYOnScreen(), 1, me.isPopupTrigger(), me.getButton());
                _otherTable.dispatchEvent(fakePressEvent);

                _inOtherTable = true;
            }
            //(start real drag event in other table)
            _otherTable.dispatchEvent(convertedDragEvent);
        }
        else if (isOverThisTable(me))
        {
            // Back over this table, the other table's column selection is dropped. The next
            // crossing then sends a new fake press.
            if (_inOtherTable)
            {
                _otherTable.getColumnModel().getSelectionModel().clearSelection();
                _inOtherTable = false;
            }
        }
        else // not over either
        {
            // Past both tables, a drag already handed over keeps extending the other table's
            // selection.
            if (_inOtherTable)
            {
                me.consume();
                MouseEvent convertedDragEvent = SwingUtilities.convertMouseEvent(this, me, _otherTable);
                _otherTable.dispatchEvent(convertedDragEvent);
            }
        }
        _syncing.set(false);

        // Forwarded events are consumed, so this table does not also extend its own selection with
        // them.
        if (!me.isConsumed())
            super.processMouseMotionEvent(me);
    }

    private boolean isOverThisTable(MouseEvent me) { return isOverTable(me, this); }
    private boolean isOverOtherTable(MouseEvent me) { return isOverTable(me, _otherTable); }

    private boolean isOverTable(MouseEvent me, JComponent table)
    {
        // Compares against the screen bounds of the enclosing viewport, so only the visible area
        // counts. Each table must therefore sit inside a JViewport that is showing on screen.
        JViewport otherViewport = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, table);
        Rectangle screenRect = new Rectangle(otherViewport.getLocationOnScreen(), otherViewport.getSize());
        return screenRect.contains(me.getXOnScreen(), me.getYOnScreen());
    }
}
