/*
 * Supplies an exporter with a JTable's column count, names, row count and cell values. Each value
 * is the text the cell's renderer would show on screen, not the raw model value, so formatted
 * numbers and labels export as the user sees them.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

public class TableExporter extends AbstractTableExporter<JTable> {

    @Override
    protected int getColumnCount(JTable tableModel) {
        return tableModel.getColumnCount();
    }

    @Override
    protected String getColumnName(JTable tableModel, int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    protected int getRowCount(JTable tableModel) {
        return tableModel.getRowCount();
    }

    @Override
    protected Object getValueAt(JTable tableModel, int row, int col) {
        Object val = tableModel.getValueAt(row, col);
        TableCellRenderer renderer = tableModel.getCellRenderer(row, col);
        // The cell is rendered unselected and unfocused, so selection styling does not change the
        // text that is read back.
        Component component = renderer.getTableCellRendererComponent(tableModel, val, false, false, row, col);
        if (component instanceof JLabel) {
            return ((JLabel)component).getText();
        } else if (component instanceof JTextComponent) {
            return ((JTextComponent)component).getText();
        } else if (component instanceof JToggleButton) {
            // A check box or other toggle renderer exports as "true" or "false".
            return Boolean.toString(((JToggleButton)component).isSelected());
        }
        // Any other renderer component falls back to the model value, which may be null.
        return val;
    }
}
