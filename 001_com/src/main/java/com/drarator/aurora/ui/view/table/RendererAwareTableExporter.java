/*
 * Exports cell text as the table displays it. Each non-null value is passed through that cell's
 * renderer, and the text is read back from the label, text component or toggle button that is
 * returned. The value's string form is used for any other component, and null values export as an
 * empty string.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Uses the table's renderers to get cell values, so we can get these values in
 * "presentable" format
 */
public class RendererAwareTableExporter extends TableModelExporter {
    private JTable _table;

    public RendererAwareTableExporter(JTable table) {
        _table = table;
    }

    @Override
    public String getStringValueAt(TableModel tableModel, int row, int col) {
        Object val = super.getValueAt(tableModel, row, col);
        if (val == null) {
            return "";
        }

        TableCellRenderer renderer = _table.getCellRenderer(row, col);
        // Rendered as unselected and without focus, so selection state does not change the
        // exported text.
        Component component = renderer.getTableCellRendererComponent(_table, val, false, false, row, col);

        if (component instanceof JLabel) {
            return ((JLabel) component).getText();
        }
        if (component instanceof JTextComponent) {
            return ((JTextComponent) component).getText();
        }
        if (component instanceof JToggleButton) {
            // Check boxes and other toggle buttons export as true or false.
            return Boolean.toString(((JToggleButton) component).isSelected());
        }

        return String.valueOf(val);
    }
}
