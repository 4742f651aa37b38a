package com.drarator.aurora.ui.logic.graph.autolayout;

import com.drarator.aurora.ui.logic.graph.Graph;

/**
 * Told when a layout has moved the nodes of a graph.
 */
public interface LayoutListener
{
    /**
     * Called with the graph whose node locations have changed.
     */
    void layoutChanged(Graph graph);
}
