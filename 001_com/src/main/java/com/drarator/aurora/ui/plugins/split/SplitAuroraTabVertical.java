/*
 * Makes the vertical variant of the split plot tab: it passes 1 to SplitPlotTab, does not default
 * to linked axes, and labels its two panes with the left and right pane icons.
 */
package com.drarator.aurora.ui.plugins.split;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.SplitPlotTab;

import javax.swing.Icon;

public class SplitAuroraTabVertical extends SplitPlotTab
{
    private static final long serialVersionUID = 1930112155424797472L;
    public static final PluginMetadata METADATA = PluginMetadata.create("title", "Split Display (Vertical)");

    public SplitAuroraTabVertical()
    {
        super(1);
    }

    @Override
    protected boolean defaultToLinkedAxesIfPossible()
    {
        return false;
    }

    @Override
    protected Icon getTopPaneIcon()
    {
        // The top pane takes the left-pane icon and the bottom pane the right-pane icon, so the
        // two panes are shown as left and right.
        return PlotGuiUtil.LEFT_PANE_ICON;
    }

    @Override
    protected Icon getBottomPaneIcon()
    {
        return PlotGuiUtil.RIGHT_PANE_ICON;
    }
}
