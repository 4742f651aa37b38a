/*
 * Edits a table cell with a combo box whose choices are rebuilt each time editing starts, from a
 * list that a subclass supplies for that row and column. The combo box is emptied, refilled from
 * getUpdatedItems, and then set to the item that getSelectedItem derives from the cell's value.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public abstract class DynamicComboBoxCellEditor extends DefaultCellEditor {
    private static final long serialVersionUID = -7560582059471135994L;
    /**
     * Table this editor serves; kept for subclasses and not read here.
     */
    protected JTable _clientTable;

    public DynamicComboBoxCellEditor(JTable clientTable, JComboBox comboBox) {
        super(comboBox);
        _clientTable = clientTable;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // Clearing first keeps choices from an earlier cell out of this one.
        comboBox.removeAllItems();
        List<?> items = getUpdatedItems(row, column);
        if (items != null) {
            for (Object item : items) {
                comboBox.addItem(item);
            }
        }

        // A null cell value leaves whatever selection the refill produced.
        if (value != null) {
            comboBox.setSelectedItem(getSelectedItem(value));
        }

        return comboBox;
    }

    /**
     * @return May return null
     */
    protected abstract List<?> getUpdatedItems(int row, int column);

    /**
     * Subclasses can override this to map a stored value to the matching list item; by default it
     * returns the value unchanged.
     */
    protected Object getSelectedItem(Object value) {
        return value;
    }
}
