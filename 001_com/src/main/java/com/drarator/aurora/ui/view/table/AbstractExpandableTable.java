/*
 * Builds a panel with a sorted JTable in a scroll pane above Add and Remove buttons, and leaves
 * subclasses to supply the table model and to add or remove rows in it. The constructor runs
 * initializeTable, which creates the model through createTableModel and wraps it in a TableSorter
 * that the JTable displays. It then calls the hooks for column setup and sizing. Each button
 * handler changes the model through addRowToModel or removeRowFromModel, then calls refreshModel,
 * which hands the model back to the sorter so its view-to-model mapping is rebuilt.
 */
package com.drarator.aurora.ui.view.table;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * AbstractExpandableTable - a table that is used to collect more input rows from the user.
 * 
 * User can add new rows and remove existing rows from this table.
 * 
 */
public abstract class AbstractExpandableTable extends JPanel {

    private static final long serialVersionUID = 66143285105818611L;

    protected AbstractTableModel _tableModel;
    protected TableSorter _tableSorter;
    protected JTable _table;
    protected JScrollPane _scroll;
    protected JButton _addButton;
    protected JButton _removeButton;

    /**
     * Create the panel.
     */
    public AbstractExpandableTable() {
        // Because this runs inside the constructor, subclass overrides of createTableModel,
        // setColumnProperties and updateTableSize execute before the subclass's own field
        // initializers and constructor body.
        initializeTable();
    }

    protected void initializeTable() {
        setLayout(new BorderLayout());

        // Make sure this is empty panel.
        removeAll();

        // Create the table model.
        _tableModel = createTableModel();
        // The JTable shows the sorter, not the model, so view row indexes must be translated
        // through the sorter before they are used on the model.
        _tableSorter = new TableSorter(_tableModel);
        _table = new JTable(_tableSorter);

        _table.setColumnSelectionAllowed(true);
        _tableSorter.setTableHeader(_table.getTableHeader());

        _table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _scroll = new JScrollPane(_table);
        add(_scroll, BorderLayout.CENTER);

        // Create the buttons panel.
        JPanel buttonPanel = constructButtonPanel();
        add(buttonPanel, BorderLayout.SOUTH);

        // Set the columns properties of the table.
        setColumnProperties();

        // Update the table size.
        updateTableSize();

    }

    protected abstract AbstractTableModel createTableModel();

    protected JPanel constructButtonPanel() {
        JPanel buttonPanel = new JPanel();

        _addButton = new JButton("Add");
        _addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Stop editing of the current cell.
                if (_table.getCellEditor() != null) {
                    // The pending edit is committed first, so the typed value is not lost or
                    // written to a shifted row once the rows change.
                    _table.getCellEditor().stopCellEditing();
                }

                // Add a new row to the model.
                int numRows = addRowToModel();

                refreshModel();

                // numRows is taken as the row count after the add, so model index numRows - 1 is
                // the new row; getModelToView maps it to where the sort placed it, e.g. with 5
                // rows and a sort that puts the new row first, model index 4 maps to view row 0.
                if (numRows > 0) {

                    // Scroll to the new row.
                    int rowIndex = _tableSorter.getModelToView()[numRows - 1];
                    _table.scrollRectToVisible(_table.getCellRect(rowIndex, 0, true));
                }

            }

        });
        _addButton.setFont(GuiUtil.SMALL_DEFAULT_FONT);
        buttonPanel.add(_addButton);

        _removeButton = new JButton("Remove");
        _removeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                int selectedRow = _table.getSelectedRow();
                // getSelectedRow returns -1 when nothing is selected, so the handler does nothing
                // in that case.
                if (selectedRow < 0 || selectedRow >= _table.getRowCount()) {
                    return;
                }
                // The selection is a view index and is converted to a model index before removal.
                removeRowFromModel(_tableSorter.modelIndex(_table.getSelectedRow()));

                _tableSorter.fireTableRowsDeleted(selectedRow, selectedRow);

                refreshModel();

                // Select previous row.
                int newSelectedRow = Math.max(0, selectedRow - 1);
                // The previous view row is selected, clamped at 0, so removing view row 3 selects
                // row 2 and removing row 0 selects the row that moved up into position 0.
                _table.getSelectionModel().setSelectionInterval(newSelectedRow, newSelectedRow);
            }
        });
        _removeButton.setFont(GuiUtil.SMALL_DEFAULT_FONT);
        buttonPanel.add(_removeButton);

        return buttonPanel;
    }

    protected void refreshModel() {
        _tableSorter.setTableModel(_tableModel);
    }

    protected abstract int addRowToModel();

    protected abstract void removeRowFromModel(int row);

    protected void setColumnProperties() {
    }

    protected void updateTableSize() {
        _scroll.setPreferredSize(new Dimension(100, 153));
    }

    public JTable getTable() {
        return _table;
    }

    public TableSorter getTableSorter() {
        return _tableSorter;
    }

    public AbstractTableModel getTableModel() {
        return _tableModel;
    }

    public JButton getAddButton() {
        return _addButton;
    }

    public JButton getRemoveButton() {
        return _removeButton;
    }
}
