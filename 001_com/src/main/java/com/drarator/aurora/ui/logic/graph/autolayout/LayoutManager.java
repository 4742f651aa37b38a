package com.drarator.aurora.ui.logic.graph.autolayout;

import com.drarator.aurora.ui.logic.graph.Graph;

/**
 * A graph layout algorithm: assigns locations to the nodes of a graph.
 */
public interface LayoutManager
{
    void layoutGraph(Graph graph);

    /**
     * Listeners added here are told through layoutChanged when a layout moves nodes.
     */
    void addLayoutListener(LayoutListener listener);

    void removeLayoutListener(LayoutListener listener);
}
