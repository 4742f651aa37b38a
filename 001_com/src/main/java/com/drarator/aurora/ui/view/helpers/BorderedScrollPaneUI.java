package com.drarator.aurora.ui.view.helpers;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * A custom UI to enable scrolling the row and column footers. The main
 * difference between this and the default scroll pane UI is that the implementation
 * of <code>syncScrollPaneWithViewport</code> is altered to scroll the footers
 * accordingly.
 */
public class BorderedScrollPaneUI extends BasicScrollPaneUI
{
    public static ComponentUI createUI(JComponent x)
    {
        return new BorderedScrollPaneUI();
    }
    
    /**
     * After the standard sync, footers follow the main view along a single axis only.
     */
    @Override
    protected void syncScrollPaneWithViewport()
    {
        super.syncScrollPaneWithViewport();
        if (scrollpane instanceof BorderedScrollPane)
        {
            BorderedScrollPane bsp = (BorderedScrollPane) scrollpane;
            JViewport rowFoot = bsp.getRowFooter();
            JViewport colFoot = bsp.getColumnFooter();
            JViewport viewport = bsp.getViewport();
            if (viewport != null)
            {
                if (rowFoot != null)
                {
                    // The row footer copies only the vertical position, keeping its own horizontal
                    // offset.
                    Point p = rowFoot.getViewPosition();
                    p.y = viewport.getViewPosition().y;
                    rowFoot.setViewPosition(p);
                }
                if (colFoot != null)
                {
                    // The column footer copies only the horizontal position, keeping its own
                    // vertical offset.
                    Point p = colFoot.getViewPosition();
                    p.x = viewport.getViewPosition().x;
                    colFoot.setViewPosition(p);
                }
            }
        }
    }
    
}
