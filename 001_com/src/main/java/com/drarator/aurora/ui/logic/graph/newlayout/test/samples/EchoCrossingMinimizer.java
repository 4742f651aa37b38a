/*
 * Stands in for crossing minimization by handing back a fixed CompactionGraph, such as one built
 * by BrandesGraph, so that later layout steps can be tested on a known ordering.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.Layering;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;

/**
 * Placeholder implementation for tests. Returns a stored {@link CompactionGraph}.
 */
class EchoCrossingMinimizer implements CrossingMinimizer {
    private final CompactionGraph _compactionGraph;

    public EchoCrossingMinimizer(CompactionGraph compactionGraph) {
        _compactionGraph = compactionGraph;
    }

    /**
     * Ignores both arguments and returns the same instance on every call, so changes a caller
     * makes to it show up in later results.
     */
    @Override
    public CompactionGraph minimizeCrossings(Digraph<ArrangeableNode> graph, Layering<ArrangeableNode> layering) {
        return _compactionGraph;
    }
}
