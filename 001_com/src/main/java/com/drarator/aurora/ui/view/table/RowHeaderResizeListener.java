/*
 * When the component it listens to is resized, this gives the row header viewport a preferred
 * width equal to the row header table's current width. It then lays out the main table again and
 * revalidates the scroll pane so the header column and the table fit the new size.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

public class RowHeaderResizeListener extends ComponentAdapter {

    private final JScrollPane scrollPane;
    private final JTable mainTable;
    private final JTable rowHeaderTable;
    private final JViewport rowHeaderView;

    public RowHeaderResizeListener(final JScrollPane scrollPaneTable, final JViewport rowHeaderView,
            final JTable rowHeaderTable, final JTable mainTable) {
        this.scrollPane = scrollPaneTable;
        this.rowHeaderView = rowHeaderView;
        this.rowHeaderTable = rowHeaderTable;
        this.mainTable = mainTable;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        // Only the width changes; the height keeps the viewport's own preferred value.
        final Dimension d = rowHeaderView.getPreferredSize();
        d.width = rowHeaderTable.getWidth();
        rowHeaderView.setPreferredSize(d);
        mainTable.doLayout();
        scrollPane.revalidate();
    }
}
