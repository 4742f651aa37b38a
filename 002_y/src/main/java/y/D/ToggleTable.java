/*
 * A JTable over a cA model with a fixed three-column layout: toggle, names and values. Rows for
 * which the model's ā(row) is true get one renderer component painted across the names and values
 * columns after normal painting, and selection on them lands in column 0, otherwise in column 2.
 * ColumnResizer follows the mouse near the names/values divider, switches the cursor and resizes
 * both columns, and its resize-cursor flag also blocks selection changes and is cleared by key
 * input. Mouse clicks in column 0 and the Left/Right keys change an entry's expanded state through
 * Đ, while Enter and Tab move the selection, using static Action objects shared by every table.
 */
package y.D;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** An editable table that represents
 * collapsible name/value entries. */
final class ToggleTable extends JTable
   {
    /**
     * Keys that link the InputMap entries to the ActionMap entries in installKeyboardActions.
     */
    protected static final String COLLAPSE_KEY = "collapse";
    protected static final String CYCLE_DOWN_KEY = "cycleDown";
    protected static final String CYCLE_UP_KEY = "cycleUp";
    protected static final String EXPAND_KEY = "expand";
    /**
     * Width in pixels of the grab zone just left of the names/values divider.
     */
    private static final int HANDLE_WIDTH = 6;

    /**
     * Created on first use by the matching accessor below, then shared by every ToggleTable.
     */
    protected static Action collapseAction;
    protected static Action expandAction;
    protected static Action cycleDownAction;
    protected static Action cycleUpAction;
    /**
     * Assigned only after the JTable constructor returns; any override that runs during that
     * constructor sees null, which is why changeSelection and processKeyEvent check it.
     */
    private final ColumnResizer resizer;


    /** Initializes a new <code>ToggleTable</code> instance with <code>model</code>.
     * The new instance is set up with a single selection behaviour.
     * The column widths can be adjusted by the user by dragging the divider between the
     * <code>Names</code> column and the <code>Values</code> column. */
    public ToggleTable (final cA model)
    {
	// Because a column model is passed in, JTable does not rebuild columns from the table model,
	// so the three fixed columns survive fireTableStructureChanged.
	super (model, new FixedColumnModel ());

	setColumnSelectionAllowed (false);
	setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
	setAutoResizeMode (AUTO_RESIZE_LAST_COLUMN);
	// With no header the only way to resize columns is ColumnResizer's divider drag.
	setTableHeader (null);
	setShowGrid (true);
	setFocusCycleRoot (true);
	setSurrendersFocusOnKeystroke (true);
	// Tells JTable to stop the current edit when focus leaves the table.
	putClientProperty ("terminateEditOnFocusLost", Boolean.TRUE);


	// Both listeners receive every press: the resizer handles presses on the divider, the click
	// handler handles presses in column 0.
	resizer = new ColumnResizer (this);
	addMouseListener (resizer);
	addMouseMotionListener (resizer);
	addMouseListener (new ToggleClickHandler (this));
    }

    private static Action collapseAction ()
    {
	if (collapseAction == null)
	    collapseAction = new SetExpandedAction (false);
	return collapseAction;
    }

    /**
     * Moves the selection down and wraps from the last row to the first.
     */
    private static Action cycleDownAction ()
    {
	if (cycleDownAction == null)
	    cycleDownAction = new CycleRowAction (false, true);
	return cycleDownAction;
    }

    private static Action expandAction ()
    {
	if (expandAction == null)
	    expandAction = new SetExpandedAction (true);
	return expandAction;
    }

    /**
     * Moves the selection up and wraps from the first row to the last.
     */
    private static Action cycleUpAction ()
    {
	if (cycleUpAction == null)
	    cycleUpAction = new CycleRowAction (true, true);
	return cycleUpAction;
    }

    public JToolTip createToolTip ()
    {
	// The uA tooltip is bound to this table so it follows the table's tooltip text and position.
	final JToolTip tip = new uA ();
	tip.setComponent (this);
	return tip;
    }

    /** Overridden to repaint the cell being edited. */
    public Component prepareEditor(final TableCellEditor tableCellEditor, final int row, final int column)
    {
	final Component editor = super.prepareEditor (tableCellEditor, row, column);

	// getCellRect with false excludes the grid spacing, so only the cell area is repainted.
	repaint (getCellRect (row, column, false));

	return editor;
    }

    /** Overridden to paint the row components after the table was painted. */
    protected void paintComponent (final Graphics g)
    {
	super.paintComponent (g);

	// Painting last puts the spanning components on top of the ordinary names and values cells of
	// those rows.
	paintRowComponents (g);
    }

    /** Paints the row components on the table. */
    private void paintRowComponents (final Graphics g)
    {
	final cA model = (cA) getModel ();

	for (int rowIndex = 0, size = getRowCount (); rowIndex < size; rowIndex++)
	    {
		if (model.ā (rowIndex))
		    {
			/* Determine the rectangle of the names and values column
			 * that belong to the same row */
			final Rectangle rowComponentsRectangle = getCellRect (rowIndex, 1, false);
			{
			    // The union spans both columns, gap included: column 1 at x=20 width 100 and
			    // column 2 at x=121 width 200 give x=20, width 301.
			    rowComponentsRectangle.add (getCellRect (rowIndex, 2, false));
			}

			// Rows outside the current clip are skipped, so partial repaints only redraw the
			// spanning rows they touch.
			if (g.hitClip (rowComponentsRectangle.x, rowComponentsRectangle.y,
				       rowComponentsRectangle.width, rowComponentsRectangle.height))
			    {
				/* Paint the component in the new context */
				final TableCellRenderer renderer = getCellRenderer (rowIndex, 1);
				// Column 1's renderer and value are used for the whole span; the selected flag is
				// true only for the selected row, and focus is always passed as false.
				final Component rendererComponent = renderer.getTableCellRendererComponent
				    (this, getValueAt (rowIndex, 1), (getSelectedRow () == rowIndex), false, rowIndex, 1);

				paintComponentAt (g, rendererComponent, rowComponentsRectangle);
			    }
		    }
	    }

    }

    /** Paints <code>c</code> within the area <code>r</code>. */
    private void paintComponentAt (final Graphics g, final Component c,
				   final Rectangle r)
    {
	// The renderer component's own bounds are saved and put back, so this painting leaves its
	// state as it found it.
	final Rectangle originalBounds = c.getBounds ();

	c.setBounds (r);
	// Translating lets the component paint from its own origin inside r; the reverse translate
	// restores the Graphics for later painting.
	g.translate (r.x, r.y);
	c.paint (g);
	g.translate (-r.x, -r.y);
	c.setBounds (originalBounds);
    }

    /** Overridden to disallow the selection of rows different than the editing row. */
    public void changeSelection (final int row, final int column, final boolean toggle, final boolean extend)
    {
	// A press while the resize cursor shows starts a divider drag instead of changing the row, and
	// while a cell is edited only the editing row may be selected.
	if ((resizer != null && resizer.isResizeCursor ()) || (isEditing () && getEditingRow () != row))
	    return;
	
	/* Ensure that only column 0 or 2 gets selected */
	final cA model = (cA) getModel ();
	// The requested column is ignored: a click on the names cell of an ordinary row selects column
	// 2, and on a row where ā(row) is true it selects column 0.
	super.changeSelection (row, (model.ā (row) ? 0 : 2), toggle, extend);
    }

    /** Overridden to cancel a pending ColumnResizer cursor on key input. */
    protected void processKeyEvent (final KeyEvent e)
    {
	// Any key press leaves resize mode, so the next mouse press selects normally.
	if (resizer != null && resizer.isResizeCursor ())
	    resizer.setResizeCursor (false);
	super.processKeyEvent (e);
    }

    public void updateUI ()
    {
	super.updateUI ();
	// Runs on every look-and-feel change, including the one JTable's constructor triggers, so
	// these bindings are laid over whatever the new UI installed.
	installKeyboardActions ();
    }

    protected void installKeyboardActions ()
    {
	{
	    final InputMap im = getInputMap ();

	    // These go into the focused-component map and replace the table's default Left, Right,
	    // Enter, Tab and Shift+Tab bindings.
	    im.put (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, 0), COLLAPSE_KEY);
	    im.put (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, 0), EXPAND_KEY);
	    im.put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), CYCLE_DOWN_KEY);
	    im.put (KeyStroke.getKeyStroke (KeyEvent.VK_TAB, 0), CYCLE_DOWN_KEY);
	    im.put (KeyStroke.getKeyStroke (KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), CYCLE_UP_KEY);
	}

	{
	    final ActionMap am = getActionMap ();

	    // The same Action objects go into every table's ActionMap; each finds its table through
	    // the event source.
	    am.put (COLLAPSE_KEY, collapseAction ());
	    am.put (EXPAND_KEY, expandAction ());
	    am.put (CYCLE_DOWN_KEY, cycleDownAction ());
	    am.put (CYCLE_UP_KEY, cycleUpAction ());
	}
    }


    /**
     * A drag runs in four steps: mouseMoved sets resizeCursor while the pointer is in the grab
     * zone, mousePressed records a press there when nothing is being edited, mouseDragged stores
     * dragX and moves the divider, and mouseReleased ends the press.
     */
    final static class ColumnResizer extends MouseAdapter implements MouseMotionListener
    {
	final TableColumn toggleColumn;
	final TableColumn namesColumn;
	final TableColumn valuesColumn;
	private boolean resizeCursor;
	private boolean pressed;
	private int dragX;
	private long pressTime;

	private final ToggleTable table;

	/** Resizes and moves the divider between the first (the "Names" column)
	 * and the second table column (the "Values" column) */
	public ColumnResizer (final ToggleTable toggleTable)
	{
	    super ();

	    this.table = toggleTable;
	    // Fetched once; FixedColumnModel always returns the same column objects, so these
	    // references stay valid.
	    this.toggleColumn = toggleTable.getColumnModel ().getColumn (0);
	    this.namesColumn = toggleTable.getColumnModel ().getColumn (1);
	    this.valuesColumn = toggleTable.getColumnModel ().getColumn (2);

	    this.resizeCursor = false;
	    this.pressed = false;
	    // -1 means no drag position yet; moveDivider then only repaints.
	    this.dragX = -1;
	}


	/** Reset the cursor change indicator. */
	public void mouseExited (final MouseEvent e)
	{
	    // During a press the resize cursor stays even when the pointer leaves the table.
	    if (!isPressed ())
		setResizeCursor (false);
	}

	/** Starts dragging the divider. */
	public void mousePressed (final MouseEvent e)
	{
	    if (isResizeCursor () && isOverDivider (e))
		{
		    if (!table.isEditing ())
			{
			    press ();
			    return;
			}
		    /* If a cell is being edited, cancel the resize operation */
		    setResizeCursor (false);
		}
	}

	/** Resets the cursor change indicator. */
	public void mouseReleased (final MouseEvent e)
	{
	    if (isPressed ())
		{
		    release ();
		    setResizeCursor (false);
		}
	}

	/** Resizes the divider between the first table column (the "Names" column)
	 * and the second table column (the "Values" column). */
	public void mouseDragged (final MouseEvent e)
	{
	    // Proceeds when either flag is set, so a drag that begins while the resize cursor shows
	    // moves the divider even without a recorded press.
	    if (!isResizeCursor () && !isPressed ())
		return;

	    final int dividerX = e.getPoint ().x;
	    // With table width 500, toggle width 20 and both minimum widths 15: namesMinX is 35 and
	    // valuesMinX is 465, so the divider may only fall between x=35 and x=465.
	    final int namesMinX = toggleColumn.getWidth () + namesColumn.getMinWidth ();
	    // Maximum widths are capped at 100000 because TableColumn's default maximum is
	    // Integer.MAX_VALUE, and adding the toggle width to that would overflow.
	    final int valuesMaxX = table.getWidth () - (Math.min (100000, valuesColumn.getMaxWidth ()) + toggleColumn.getWidth ());
	    final int namesMaxX = toggleColumn.getWidth () + Math.min (100000, namesColumn.getMaxWidth ());
	    final int valuesMinX = table.getWidth () - (valuesColumn.getMinWidth () + toggleColumn.getWidth ());

	    /* x coordinate must be between the column divider minimum and maximum */
	    if (dividerX < namesMinX || dividerX < valuesMaxX || dividerX > namesMaxX || dividerX > valuesMinX)
		return;

	    // Kept so that a short press can reapply the same position in release.
	    this.dragX = dividerX;
	    moveDivider ();
	}

	/** Updates the cursor change indicator. */
	public void mouseMoved (final MouseEvent e)
	{
	    // The resize cursor shows only when nothing is being edited and the pointer is in the grab
	    // zone.
	    setResizeCursor (!table.isEditing () && isOverDivider (e));
	}

	public boolean isResizeCursor ()
	{
	    return resizeCursor;
	}

	public void setResizeCursor (final boolean resizeCursor)
	{
	    // setCursor is only called when the flag actually changes.
	    if (this.resizeCursor != resizeCursor)
		{
		    this.resizeCursor = resizeCursor;
		    if (this.resizeCursor)
			table.setCursor (Cursor.getPredefinedCursor (Cursor.E_RESIZE_CURSOR));
		    else
			table.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
	}

	public boolean isPressed ()
	{
	    return pressed;
	}

	/**
	 * Clears the press and the cursor but keeps dragX.
	 */
	public void reset ()
	{
	    this.pressed = false;
	    setResizeCursor (false);
	    table.repaint ();
	}

	private void press ()
	{
	    pressed = true;
	    pressTime = System.currentTimeMillis ();
	}

	private void release ()
	{
	    pressed = false;

	    /* A short press only moves the divider */
	    if (System.currentTimeMillis () - pressTime < 400)
		{
		    moveDivider ();
		}
	    else
		{
		    reset ();
		}
	}

	private boolean isOverDivider (final MouseEvent e)
	{
	    return isOverDivider (e.getPoint ().x);
	}

	private boolean isOverDivider (final int x)
	{
	    // With toggle width 20 and names width 100 the divider is at 120, and only x from 115 to
	    // 119 counts as over it.
	    final int dividerX = toggleColumn.getWidth () + namesColumn.getWidth ();
	    return (x > (dividerX - HANDLE_WIDTH) && x < dividerX);
	}

	private void moveDivider ()
	{
	    // Covers the initial -1 and positions beyond the table, for which only a repaint happens.
	    if (dragX < 0 || dragX > table.getWidth ())
		{
		    table.repaint ();
		}
	    else
		{
		    // dragX 200, toggle width 20, table width 500 give a names width of 180 and a values
		    // width of 300; setting the preferred widths too keeps later table layouts from
		    // reverting them.
		    final int namesWidth = dragX - toggleColumn.getWidth ();
		    final int valuesWidth = table.getWidth () - dragX;

		    // All four updates happen while holding the AWT tree lock, so code synchronized on
		    // that lock never sees half-updated widths.
		    synchronized (table.getTreeLock ())
			{
			    namesColumn.setWidth (namesWidth);
			    namesColumn.setPreferredWidth (namesWidth);
			    valuesColumn.setWidth (valuesWidth);
			    valuesColumn.setPreferredWidth (valuesWidth);
			}
		    table.repaint ();
		}
	}
    }

    /**
     * Handles presses in the toggle column; presses elsewhere are left to the table.
     */
    final static class ToggleClickHandler extends MouseAdapter
       {
	final TableColumn toggleColumn;
	final cA model;
	final ListSelectionModel selectionModel;
	private final ToggleTable table;

	public ToggleClickHandler (final ToggleTable toggleTable)
	{
	    super ();
	    this.table = toggleTable;
	    this.toggleColumn = toggleTable.getColumnModel ().getColumn (0);
	    this.model = (cA)toggleTable.getModel ();
	    this.selectionModel = toggleTable.getSelectionModel ();
	}

	public void mousePressed (final MouseEvent event)
	{
	    if (0 == table.columnAtPoint (event.getPoint ()))
		{
		    final int row = table.rowAtPoint (event.getPoint ());
		    // The column-0 value is an EA; only when Ć() is true is it cast to e and its state
		    // flipped through Đ.
		    final EA entry = (EA) model.getValueAt (row, 0);
		    if (entry.Ć ())
			{
			    final e groupEntry = (e) entry;
			    groupEntry.Đ (!groupEntry.ž ());
			    // A structure change makes JTable clear the selection, so the pressed row is
			    // selected again right after.
			    model.fireTableStructureChanged ();
			    selectionModel.setSelectionInterval (row, row);
			}
		}

	}
       }

    /**
     * Moves the selection one row up or down; wrap decides whether stepping past either end jumps
     * to the other end or does nothing.
     */
    final static class CycleRowAction extends AbstractAction
       {
	final boolean up;
	final boolean wrap;

	public CycleRowAction (final boolean up)
	{
	    this (up, false);
	}

	public CycleRowAction (final boolean up, final boolean wrap)
	{
	    this.up = up;
	    this.wrap = wrap;
	}

	public void actionPerformed (final ActionEvent e)
	{
	    final Object source = e.getSource ();
	    if (source instanceof ToggleTable)
		cycle ((ToggleTable) source);
	}

	private void cycle (final ToggleTable table)
	{
	    final cA model = (cA) table.getModel ();

	    final int selectedRow = table.getSelectedRow ();

	    if (up)
		{
		    // With no selection (-1), going up gives -2, which wraps to the last row; going down
		    // from -1 selects row 0. With 5 rows and row 4 selected, going down wraps to 0.
		    int rowIndex = selectedRow - 1;
		    if (rowIndex < 0)
			{
			    if (wrap)
				rowIndex = (model.getRowCount () - 1);
			    else
				return;
			}
		    // Goes through the table's changeSelection, so the move is refused while another row
		    // is being edited or the resize cursor shows.
		    table.changeSelection (rowIndex, (model.ā (rowIndex) ? 0 : 2), false, false);
		}
	    else
		{
		    int rowIndex = selectedRow + 1;
		    if (rowIndex > (model.getRowCount () - 1))
			{
			    if (wrap)
				rowIndex = 0;
			    else
				return;
			}
		    table.changeSelection (rowIndex, (model.ā (rowIndex) ? 0 : 2), false, false);
		}
	}
       }

    final static class SetExpandedAction extends AbstractAction
       {
	final boolean expand;

	public SetExpandedAction (final boolean expand)
	{
	    this.expand = expand;
	}

	public void actionPerformed (final ActionEvent e)
	{
	    if (e.getSource () instanceof ToggleTable)
		setExpanded ((ToggleTable) e.getSource ());
	}

	private void setExpanded (final ToggleTable table)
	{
	    final int selectedRow = table.getSelectedRow ();
	    // With no selected row the key does nothing.
	    if (selectedRow < 0)
		return;

	    final EA entry = (EA) table.getValueAt (selectedRow, 0);
	    if (entry.Ć ())
		{
		    final e groupEntry = (e)entry;
		    // Only a real change fires an event: Right on an entry whose ž() is already true does
		    // nothing.
		    if (groupEntry.ž () != expand)
			{
			    groupEntry.Đ (expand);
			    ((cA)table.getModel ()).fireTableStructureChanged ();
			    // Re-selects the row that the structure change cleared.
			    table.getSelectionModel ().setSelectionInterval (selectedRow, selectedRow);
			}
		}
	}

       }

    /**
     * A column model with exactly three columns that never change: mutators are ignored or throw,
     * and listeners are not stored, so no column event is ever sent.
     */
    final static class FixedColumnModel implements TableColumnModel
       {
	final TableColumn toggleColumn;
	final TableColumn namesColumn;
	final TableColumn valuesColumn;

	static final Object TOGGLE_ID = "toggle";
	static final Object NAMES_ID = "names";
	static final Object VALUES_ID = "values";
	ListSelectionModel selectionModel;

	/** Initializes a new FixedColumnModel instance. */
	public FixedColumnModel ()
	{
	    super ();

	    // Model indexes 0, 1 and 2 link each column to the table model column of the same number.
	    toggleColumn = new TableColumn (0);
	    toggleColumn.setIdentifier (TOGGLE_ID);

	    namesColumn = new TableColumn (1);
	    namesColumn.setIdentifier (NAMES_ID);

	    valuesColumn = new TableColumn (2);
	    valuesColumn.setIdentifier (VALUES_ID);

	    selectionModel = new DefaultListSelectionModel ();
	}


	public int getColumnCount ()
	{
	    return 3;
	}

	public int getColumnMargin ()
	{
	    // The margin is fixed at 1; setColumnMargin ignores its argument.
	    return 1;
	}

	public int getSelectedColumnCount ()
	{
	    // Column selection is never reported, matching setColumnSelectionAllowed(false) on the
	    // table.
	    return 0;
	}

	public int getTotalColumnWidth ()
	{
	    return toggleColumn.getWidth () + namesColumn.getWidth () + valuesColumn.getWidth ();
	}

	public boolean getColumnSelectionAllowed ()
	{
	    return false;
	}


	public void setColumnMargin (final int columnMargin)
	{
	}

	public void moveColumn (final int columnIndex, final int newIndex)
	{
	}

	public void setColumnSelectionAllowed (final boolean columnSelectionAllowed)
	{
	}

	public int[] getSelectedColumns ()
	{
	    return new int[0];
	}

	/**
	 * Identifiers are compared with equals; any other identifier throws IllegalArgumentException.
	 */
	public int getColumnIndex (final Object identifier)
	{
	    if (TOGGLE_ID.equals (identifier))
		return 0;
	    if (NAMES_ID.equals (identifier))
		return 1;
	    if (VALUES_ID.equals (identifier))
		return 2;
	    throw new IllegalArgumentException ("Invalid column identifier: " + identifier);
	}


	/**
	 * With widths 20, 100 and 300: x=10 gives 0, x=119 gives 1, x=120 gives 2, x=420 gives -1.
	 */
	public int getColumnIndexAtX (final int x)
	{
	    if (x < 0)
		return -1;
	    if (x < toggleColumn.getWidth ())
		return 0;
	    if (x < (toggleColumn.getWidth () + namesColumn.getWidth ()))
		return 1;
	    if (x < (toggleColumn.getWidth () + namesColumn.getWidth () + valuesColumn.getWidth ()))
		return 2;
	    return -1;
	}

	/**
	 * Each call returns a new enumeration in fixed order; past the third column nextElement
	 * returns null instead of throwing.
	 */
	public Enumeration getColumns ()
	{
	    return new Enumeration ()
	    {
		int index = 0;

		public boolean hasMoreElements ()
		{
		    return index < 3;
		}
		public Object nextElement ()
		{
		    final Object result;
		    switch (index)
			{
			case 0:
			    index += 1;
			    result = toggleColumn;
			    break;
			case 1:
			    index += 1;
			    result = namesColumn;
			    break;
			case 2:
			    index += 1;
			    result = valuesColumn;
			    break;
			default:
			    result = null;
			    break;
			}

		    return result;
		}
	    };
	}

	public ListSelectionModel getSelectionModel ()
	{
	    return selectionModel;
	}

	/**
	 * The selection model created in the constructor can never be replaced.
	 */
	public void setSelectionModel (final ListSelectionModel newModel)
	{
	}

	/**
	 * Listeners are dropped, so the table hears of no column changes from this model;
	 * ColumnResizer repaints after each resize.
	 */
	public void addColumnModelListener (final TableColumnModelListener columnModelListener)
	{
	}

	public void removeColumnModelListener (final TableColumnModelListener columnModelListener)
	{
	}


	/**
	 * Any index other than 0, 1 or 2 throws IllegalArgumentException.
	 */
	public TableColumn getColumn (final int index)
	{
	    final TableColumn result;
	    switch (index)
		{
		case 0:
		    result = toggleColumn;
		    break;
		case 1:
		    result = namesColumn;
		    break;
		case 2:
		    result = valuesColumn;
		    break;
		default:
		    throw new IllegalArgumentException ("Invalid column index: " + index);
		}

	    return result;
	}



	/**
	 * The column set is fixed, so adding or removing columns throws.
	 */
	public void addColumn (final TableColumn columnModelListener)
	{
	    throw new UnsupportedOperationException ();
	}

	public void removeColumn (final TableColumn columnModelListener)
	{
	    throw new UnsupportedOperationException ();
	}

    }
   }
