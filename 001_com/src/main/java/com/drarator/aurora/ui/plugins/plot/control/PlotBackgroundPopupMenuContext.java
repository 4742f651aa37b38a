/*
 * Holds the plot display and the point at which a background context menu opens, as public final
 * fields for the menu to read.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.awt.Point;

public class PlotBackgroundPopupMenuContext implements PopupMenuContext
{
    public final PlotDisplay _display;
    public final Point _point;

    public PlotBackgroundPopupMenuContext(PlotDisplay display, Point point)
    {
        _display= display;
        _point= point;
    }
}
