package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * Holds a table in a scroll pane's viewport and lets it follow the viewport's size: in each
 * enabled direction the table is stretched to fill the viewport when the viewport is larger, and
 * scrolls when it is smaller. The table's header is shown as the scroll pane's column header.
 */
public class ResizableTableAdapter extends JPanel implements Scrollable {
    private static final long serialVersionUID = 1L;

    private final JTable _table;
    private final boolean _fitWidth;
    private final boolean _fitHeight;

    /**
     * @param table the table shown
     * @param fitWidth whether the table is stretched to the viewport's width
     * @param fitHeight whether the table is stretched to the viewport's height
     */
    public ResizableTableAdapter(JTable table, boolean fitWidth, boolean fitHeight) {
        super(new BorderLayout());
        _table = table;
        _fitWidth = fitWidth;
        _fitHeight = fitHeight;
        add(_table, BorderLayout.CENTER);
        setBackground(_table.getBackground());
    }

    public JTable getTable() {
        return _table;
    }

    /**
     * The table is not the viewport's view itself, so it cannot put its header into the scroll
     * pane: this is done here once the adapter is inside one.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        Container parent = getParent();
        // Only when the adapter is directly the view of a scroll pane's viewport; anywhere else
        // the header is not shown.
        if (parent instanceof JViewport && parent.getParent() instanceof JScrollPane) {
            JScrollPane scrollPane = (JScrollPane) parent.getParent();
            if (_table.getTableHeader() != null) {
                scrollPane.setColumnHeaderView(_table.getTableHeader());
            }
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Scroll sizes come from the table, so scrolling moves by the table's rows and blocks, not
        // by pixels of the panel.
        return _table.getPreferredScrollableViewportSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return _table.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return _table.getScrollableBlockIncrement(visibleRect, orientation, direction);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // True only while the viewport is wider than the preferred width: the viewport then sets
        // the width and the table stretches. Example: preferred 400, viewport 600 gives 600 wide;
        // viewport 300 keeps 400 and scrolls.
        return _fitWidth && getParent() instanceof JViewport
                && getParent().getWidth() > getPreferredSize().width;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // The same rule for height: stretched while the viewport is taller, scrolled while it is
        // shorter.
        return _fitHeight && getParent() instanceof JViewport
                && getParent().getHeight() > getPreferredSize().height;
    }
}
