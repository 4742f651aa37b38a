/*
 * Shows the options of a TimelineConfiguration as a one-column table without a header, and shows
 * in bold the options selected for inclusion. addElement and removeElements change the inclusion
 * set and never the list of rows. setValue edits a clone of the given configuration and redraws
 * the table. getValue returns that working copy.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TimelineConfigurationWidget extends TabularEditorWidget {
    TimelineConfiguration _configuration;

    public TimelineConfigurationWidget() {
        super("Timeline Option");
    }

    @Override
    protected JTable initTable() {
        // The table model reads _configuration for every row count and cell, so it is created
        // here, before the table, with four empty options as placeholders.
        _configuration = new TimelineConfiguration();
        String[] tempOptions = new String[]{"", "", "", ""};
        _configuration.initOptions(Arrays.asList(tempOptions));

        JTable table = new JTable(new MyTableModel());

        // Don't show table headings.
        table.setTableHeader(null);

        // Every cell uses the bold-when-included renderer, because the model's values are plain
        // option strings.
        table.setDefaultRenderer(Object.class, new MyTableCellRenderer());
        // Listen for popup triggers on the table.
        table.addMouseListener(new TableControl());

        return table;
    }

    @Override
    protected List<String> getColumnNames() {
        return Arrays.asList("Possible Option(s)");
    }

    @Override
    public String getElementAt(int row) {
        // Rows are indexes into getOrderedOptions, the same list the table model shows.
        return _configuration.getOrderedOptions().get(row);
    }

    @Override
    public void addElement() {
        // Every highlighted row is marked as included. Rows that are already included are passed
        // to the configuration again.
        for (int row : _table.getSelectedRows()) {
            String option = getElementAt(row);
            _configuration.addSelectedOption(option);
        }
    }

    @Override
    public void removeElements(List<? extends Object> els) {
        for (Object option : els) {
            // Each element is cast to String, so els must hold option strings.
            _configuration.removeSelectedOption((String) option);
        }
    }

    @Override
    public Object getValue() throws Exception {
        // Returns the widget's working configuration itself, not a copy.
        return _configuration;
    }

    @Override
    public void setValue(Object value) {
        // Edits apply to a clone, so the caller's configuration is untouched until it reads
        // getValue. The model then reloads all rows.
        _configuration = ((TimelineConfiguration) value).clone();
        ((MyTableModel) _table.getModel()).fireTableDataChanged();
    }

    /**
     * Table Model
     */
    protected class MyTableModel extends TabularEditorWidget.TabularWidgetTableModel {
        protected MyTableModel() {
            super();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableModel#isCellEditable(int,int)
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Cells are read-only. Inclusion changes only through addElement and removeElements.
            return false;
        }

        @Override
        protected void doSetValueAt(Object aValue, int rowIndex, int columnIndex)
                throws ParseException {
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            return _configuration.getOrderedOptions().size();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return _configuration.getOrderedOptions().get(rowIndex);
        }
    }

    private class MyTableCellRenderer extends DefaultTableCellRenderer {
        public MyTableCellRenderer() {
            super();
        }

        /**
         * Render options selected for inclusion in bold.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            JLabel component = (JLabel) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            // Highlight selected options.
            if (_configuration.isSelectedForInclusion((String) value)) {
                // The bold font is applied to the renderer label that super returned, and that
                // same label is returned below as this.
                Font font = component.getFont().deriveFont(Font.BOLD);
                component.setFont(font);
            }

            return this;
        }
    }

    /**
     * Listens for popup triggers on the table.
     */
    protected class TableControl extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // Both press and release are checked, because the platform decides which of them is
            // the popup trigger.
            if (e.isPopupTrigger()) {
                maybeShowPopupMenu(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                maybeShowPopupMenu(e);
            }
        }

        private void maybeShowPopupMenu(MouseEvent e) {
            JTable table = (JTable) e.getSource();
            Point pt = e.getPoint();
            table.rowAtPoint(pt);
            table.columnAtPoint(pt);
        }
    }


}
