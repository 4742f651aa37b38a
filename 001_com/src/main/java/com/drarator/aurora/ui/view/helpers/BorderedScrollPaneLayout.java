package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;

/**
 * The layout of a {@link BorderedScrollPane}: the usual scroll pane layout, plus a row footer on
 * the right of the viewport (between it and the vertical scroll bar) and a column footer below the
 * viewport (above the horizontal scroll bar). The space of the footers is taken from the viewport;
 * the headers are shortened to match it.
 */
public class BorderedScrollPaneLayout extends ScrollPaneLayout implements BorderedScrollPaneConstants
{
    private static final long serialVersionUID = 1L;

    protected JViewport _rowFooter;
    protected JViewport _columnFooter;

    @Override
    public void syncWithScrollPane(JScrollPane sp)
    {
        // Footers are taken only from a BorderedScrollPane; with any other pane they keep their
        // previous values.
        super.syncWithScrollPane(sp);
        if (sp instanceof BorderedScrollPane)
        {
            _rowFooter = ((BorderedScrollPane) sp).getRowFooter();
            _columnFooter = ((BorderedScrollPane) sp).getColumnFooter();
        }
    }

    @Override
    public void addLayoutComponent(String s, Component c)
    {
        if (ROW_FOOTER.equals(s))
        {
            // addSingletonComponent drops any footer already in this place. A component that is
            // not a JViewport fails the cast.
            _rowFooter = (JViewport) addSingletonComponent(_rowFooter, c);
        }
        else if (COLUMN_FOOTER.equals(s))
        {
            _columnFooter = (JViewport) addSingletonComponent(_columnFooter, c);
        }
        else
        {
            super.addLayoutComponent(s, c);
        }
    }

    @Override
    public void removeLayoutComponent(Component c)
    {
        // Footers are handled here because the base layout does not track them.
        if (c == _rowFooter)
        {
            _rowFooter = null;
        }
        else if (c == _columnFooter)
        {
            _columnFooter = null;
        }
        else
        {
            super.removeLayoutComponent(c);
        }
    }

    public JViewport getRowFooter()
    {
        return _rowFooter;
    }

    public JViewport getColumnFooter()
    {
        return _columnFooter;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension size = super.preferredLayoutSize(parent);
        if (isShown(_rowFooter))
        {
            // Footers add their preferred size, so the viewport keeps its own preferred room.
            size.width += _rowFooter.getPreferredSize().width;
        }
        if (isShown(_columnFooter))
        {
            size.height += _columnFooter.getPreferredSize().height;
        }
        return size;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        Dimension size = super.minimumLayoutSize(parent);
        if (isShown(_rowFooter))
        {
            size.width += _rowFooter.getMinimumSize().width;
        }
        if (isShown(_columnFooter))
        {
            size.height += _columnFooter.getMinimumSize().height;
        }
        return size;
    }

    /**
     * Lays the pane out as usual, then cuts the footers' room off the viewport's right and bottom
     * edges and places the footers there.
     */
    @Override
    public void layoutContainer(Container parent)
    {
        super.layoutContainer(parent);
        // Without a viewport there is nothing to cut the footers from.
        if (viewport == null)
        {
            return;
        }
        Rectangle viewBounds = viewport.getBounds();

        // A footer gets its preferred size, but never more than the viewport has and never less
        // than 0. Example: viewport 300 wide, footer 50 gives viewport 250 and footer at x + 250.
        int rowFooterWidth = isShown(_rowFooter)
                ? Math.min(_rowFooter.getPreferredSize().width, Math.max(0, viewBounds.width)) : 0;
        int colFooterHeight = isShown(_columnFooter)
                ? Math.min(_columnFooter.getPreferredSize().height, Math.max(0, viewBounds.height)) : 0;

        viewBounds.width -= rowFooterWidth;
        viewBounds.height -= colFooterHeight;
        viewport.setBounds(viewBounds);

        // Hidden footers are placed too, with width or height 0.
        if (_rowFooter != null)
        {
            _rowFooter.setBounds(viewBounds.x + viewBounds.width, viewBounds.y, rowFooterWidth, viewBounds.height);
        }
        if (_columnFooter != null)
        {
            _columnFooter.setBounds(viewBounds.x, viewBounds.y + viewBounds.height, viewBounds.width, colFooterHeight);
        }

        // keep the headers aligned with the shrunken viewport
        if (colHead != null && colHead.isVisible() && rowFooterWidth > 0)
        {
            Rectangle b = colHead.getBounds();
            // The column header is cut to the shortened viewport, so it does not reach over the
            // row footer and its columns stay above the content.
            colHead.setBounds(b.x, b.y, viewBounds.width, b.height);
        }
        if (rowHead != null && rowHead.isVisible() && colFooterHeight > 0)
        {
            Rectangle b = rowHead.getBounds();
            rowHead.setBounds(b.x, b.y, b.width, viewBounds.height);
        }
    }

    private static boolean isShown(Component c)
    {
        return c != null && c.isVisible();
    }
}
