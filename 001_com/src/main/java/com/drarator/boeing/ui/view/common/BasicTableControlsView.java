package com.drarator.boeing.ui.view.common;

import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.util.Provider;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

/**
 * Toolbar with buttons for adding/deleting/moving rows on a JTable. The JTable
 * is assumed to be backed by a TableModel which extends AbstractTableModel.
 * 
 * Construct this class with a JTable, a list of rowobjects (presumably the
 * actual row objects used by the table's model), and a callback object.
 * 
 * See the comments preceding the Helper.createNewInstance method for an
 * explanation of behaviour when the user clicks "make new row."
 */
public class BasicTableControlsView<T>
{
    /**
     * Callback object
     */
    static public interface Helper<T>
    {
        /**
         * When the user clicks the button to add a row, a new row object should
         * be created and added to the backing list. The new object shall be
         * inserted so that the selection moves down to it (ie the object is
         * added one past the previously-selected row. The table will
         * auto-select the newly-added row.
         * 
         * If the table is being displayed with an empty selection, the new
         * object shall be added at the end of the backing list, and the table
         * shall auto-select that new row.
         * 
         */
        public T createNewInstance();

        /**
         * If this method returns non-null, then the column with the specified
         * index shall automatically be switched into edit mode after a new row
         * is added and selected. Else, the newly-selected row will not be
         * automatically edited.
         * 
         * @return Index of column to auto-edit, or null if no column shall be
         *         auto-edited.
         */
        public Integer getColumnToEditAfterAddRow();
    }

    /**
     * All four actions read the selection from this table and cast its model to
     * AbstractTableModel, so the model must extend that class or every button throws
     * ClassCastException.
     */
    private JTable _table;
    /**
     * Fetched again on every click rather than cached, so the backing list can be swapped between
     * actions; the list must be mutable, since the actions insert and remove by index.
     */
    private Provider<List<T>> _rowObjectsProvider;
    private Helper<T> _helper;

    private String _addRowToolTipText;
    private String _deleteSelectedRowToolTipText;
    private String _moveSelectedRowUpToolTipText;
    private String _moveSelectedRowDownToolTipText;
    
    public BasicTableControlsView(JTable table, 
                             Provider<List<T>> rowObjectsProvider, 
                             Helper<T> helper)
    {
        _table = table;
        _rowObjectsProvider = rowObjectsProvider;
        _helper = helper;
    }
    
    public BasicTableControlsView(JTable table, 
            final List<T> rowObjectList, 
            Helper<T> helper)
    {
        // The list passed here is kept by reference, so the caller's list is the one the buttons
        // edit.
        this(table,
            new Provider<List<T>>(){
                @Override
                public List<T> get()
                {
                    return rowObjectList;
                }
            },
            helper);
    }
    
    public void setAddRowToolTipText(String s)
    {
        _addRowToolTipText = s;
    }

    public void setDeleteSelectedRowToolTipText(String s)
    {
        _deleteSelectedRowToolTipText = s;
    }

    public void setMoveSelectedRowUpToolTipText(String s)
    {
        _moveSelectedRowUpToolTipText = s;
    }

    public void setMoveSelectedRowDownToolTipText(String s)
    {
        _moveSelectedRowDownToolTipText = s;
    }

    /**
     * Build a toolbar for the specified JTable.
     */
    public JToolBar buildToolBar()
    {
        // The tooltip setters must be called before this method, because each action copies its
        // tooltip text once, when it is constructed here.
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new AddRowAction());
        toolBar.add(new DeleteSelectedRowAction());
        toolBar.addSeparator();
        toolBar.add(new MoveSelectedRowUpAction());
        toolBar.add(new MoveSelectedRowDownAction());
        return toolBar;
    }

    private class AddRowAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private AddRowAction()
        {
            super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("plus"));
            putValue(SHORT_DESCRIPTION, _addRowToolTipText);
        }

        /**
         * The helper is asked for the new object before the selection is read, so a helper that
         * changes the selection affects where the row lands.
         */
        public void actionPerformed(ActionEvent e)
        {
            T newRowObj = _helper.createNewInstance();
            int selRow = _table.getSelectedRow();
            List<T> rowObjects = _rowObjectsProvider.get();
            if (selRow >= 0)
            {
                // With row 2 selected the new object goes to index 3; selected rows are used as
                // list indexes, which holds only while the table is neither sorted nor filtered.
                int index = selRow + 1; // Immediately "below" the selected row
                rowObjects.add(index, newRowObj);
            }
            else
            { // no row currently selected, go ahead and just tack it on
                // at the end
                rowObjects.add(newRowObj);
            }
            AbstractTableModel atm = (AbstractTableModel) _table.getModel();
            // A full data-changed event clears the table's selection, which is why the new row is
            // selected again below.
            atm.fireTableDataChanged();

            // Now that the new row has been added to the backing list,
            // make the new row the selected row and go into edit mode
            int newSelRow = rowObjects.indexOf(newRowObj);
            // indexOf finds the first equal element, so a new object equal to an earlier row
            // selects that earlier row instead.
            _table.setRowSelectionInterval(newSelRow, newSelRow);
            Integer columnToEdit = _helper.getColumnToEditAfterAddRow();
            if (columnToEdit != null)
            {
                _table.editCellAt(newSelRow, columnToEdit);
                // getEditorComponent is non-null only if editCellAt actually started editing; a
                // column that is not editable leaves it null here.
                _table.getEditorComponent().requestFocusInWindow();
            }
        }
    }

    private class DeleteSelectedRowAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private DeleteSelectedRowAction()
        {
            super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("minus"));
            putValue(SHORT_DESCRIPTION, _deleteSelectedRowToolTipText);
        }

        public void actionPerformed(ActionEvent e)
        {
            int selRow = _table.getSelectedRow();
            // With no selection (-1) deleting does nothing; afterwards the table has no selection.
            if (selRow >= 0)
            {
                List<T> rowObjects = _rowObjectsProvider.get();
                rowObjects.remove(selRow);
                AbstractTableModel atm = (AbstractTableModel) _table.getModel();
                atm.fireTableDataChanged();
            }
        }
    }

    private class MoveSelectedRowUpAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private MoveSelectedRowUpAction()
        {
            super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("up"));
            putValue(SHORT_DESCRIPTION, _moveSelectedRowUpToolTipText);
        }

        public void actionPerformed(ActionEvent e)
        {
            int selRow = _table.getSelectedRow();
            // Row 0 is already at the top, so only rows 1 and above can move up.
            if (selRow >= 1)
            { // row selected and not already at the top
                List<T> rowObjects = _rowObjectsProvider.get();
                T rowObj = rowObjects.remove(selRow);
                int newRow = selRow - 1;
                // Removing first and then inserting at selRow - 1 swaps the row with its upper
                // neighbour, e.g. row 3 becomes row 2.
                rowObjects.add(newRow, rowObj);
                AbstractTableModel atm = (AbstractTableModel) _table.getModel();
                atm.fireTableDataChanged();

                // Set the new row selected
                _table.setRowSelectionInterval(newRow, newRow);
            }
        }
    }

    private class MoveSelectedRowDownAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private MoveSelectedRowDownAction()
        {
            super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("down"));
            putValue(SHORT_DESCRIPTION, _moveSelectedRowDownToolTipText);
        }

        public void actionPerformed(ActionEvent e)
        {
            int selRow = _table.getSelectedRow();
            if (selRow >= 0)
            {
                // The bound comes from the table's row count, which must equal the list size for
                // the insert at selRow + 1 to stay in range.
                int lastRow = _table.getRowCount() - 1;
                if (selRow < lastRow)
                { // not already at the bottom
                    List<T> rowObjects = _rowObjectsProvider.get();
                    T rowObj = rowObjects.remove(selRow);
                    int newRow = selRow + 1;
                    // After the removal the list is one shorter, so inserting at selRow + 1 puts
                    // the row just after its former lower neighbour.
                    rowObjects.add(newRow, rowObj);
                    AbstractTableModel atm = (AbstractTableModel) _table.getModel();
                    atm.fireTableDataChanged();

                    // Set the new row selected
                    _table.setRowSelectionInterval(newRow, newRow);
                }
            }
        }
    }
}
