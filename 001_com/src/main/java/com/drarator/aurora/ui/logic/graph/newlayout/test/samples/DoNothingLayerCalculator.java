/*
 * calculateLayers returns without touching the graph, so layers already set on nodes, as
 * BrandesGraph sets them, are not changed by this step.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.LayerCalculator;

/**
 * Placeholder implementation for tests. Does nothing.
 */
class DoNothingLayerCalculator extends LayerCalculator {
    @Override
    protected void calculateLayers(Digraph<ArrangeableNode> graph) {
    }
}
