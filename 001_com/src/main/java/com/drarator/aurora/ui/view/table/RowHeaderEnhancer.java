/*
 * Attaches a row header beside a scrolled table. The JList form sizes each header cell to the
 * table's row height and styles it like the column header. Both forms put the header in the scroll
 * pane's row header viewport and copy that viewport's vertical position onto the pane's vertical
 * scroll bar whenever it changes.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;

public class RowHeaderEnhancer {
    public static void enhanceTable(JTable table, JList rowHeader, JScrollPane tableScrollPane) {
        // Matching the table's row height keeps each header cell level with its row; the height is
        // read once, here.
        rowHeader.setFixedCellHeight(table.getRowHeight());

        rowHeader.setCellRenderer(new RowHeaderRenderer(table));

        enhanceTable(rowHeader, tableScrollPane);
    }

    public static void enhanceTable(final Component rowHeader, final JScrollPane tableScrollPane) {
        tableScrollPane.setRowHeaderView(rowHeader);

        // Each change of the row header viewport moves the main scroll bar to the viewport's y
        // position, so scrolling the header scrolls the table too; nothing happens while the
        // header has no width.
        tableScrollPane.getRowHeader().addChangeListener(new ChangeListener() {
            // Keep the scrolling of the row table and main table in sync.

            @Override
            public void stateChanged(ChangeEvent e) {
                // Sync the scroll pane scrollbar with the row header
                if (rowHeader.getWidth() > 0) {
                    JViewport viewport = (JViewport) e.getSource();
                    tableScrollPane.getVerticalScrollBar().setValue(viewport.getViewPosition().y);
                }
            }
        });
    }

    /*
     * This class renders a value in row header with proper border.
     */
    public static class RowHeaderRenderer extends JLabel implements ListCellRenderer {
        private static final long serialVersionUID = 1L;
        /**
         * The table's grid color, used for the cell borders.
         */
        private Color _gridColor;

        public RowHeaderRenderer(JTable table) {
            // Colors and font come from the table's column header so the row headers match it.
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
            _gridColor = table.getGridColor();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            String text = value != null ? value.toString() : ""; // Write out row header
            setText(text);

            // Only the first cell draws a top line; every other cell sits under the bottom line of
            // the cell above, so no line is drawn twice.
            int top = index == 0 ? 1 : 0;
            Border outer = BorderFactory.createMatteBorder(top, 1, 1, 1, _gridColor);
            // Adds 8 pixels of padding on each side of the text.
            Border inner = BorderFactory.createEmptyBorder(0, 8, 0, 8);
            setBorder(BorderFactory.createCompoundBorder(outer, inner));

            return this;
        }
    }
}
