/*
 * Routes dummy-node creation for each long edge so that, when the graph is a MetaDigraph, the
 * dummies go into the subgraph that holds that edge instead of the top-level graph. For any other
 * graph the sparse properizer's behaviour is kept unchanged.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.Layering;
import com.drarator.aurora.ui.logic.graph.newlayout.MetaDigraph;
import com.drarator.aurora.ui.logic.graph.newlayout.NewEdge;

/** A sparse properizer that, for a MetaDigraph, places the dummy nodes of an edge
 * in the subgraph that contains that edge
 */
public class SparseProperizerWithSections extends SparseProperizer {


    @Override
    protected void createDummyNodesForEdge(NewEdge<ArrangeableNode> originalEdge,
                                           Digraph<ArrangeableNode> graph, Layering<ArrangeableNode> layering,
                                           int[] vertCount) {

        Digraph<ArrangeableNode> graphForDummyNode = graph;

        // A plain digraph keeps graph itself as the target; only a MetaDigraph can name the
        // narrower subgraph that owns the edge.
        if (graph instanceof MetaDigraph) {
            MetaDigraph<ArrangeableNode> metagraph = (MetaDigraph<ArrangeableNode>) graph;
            graphForDummyNode = metagraph.getGraphContainingEdge(originalEdge);
        }

        super.createDummyNodesForEdge(originalEdge, graphForDummyNode, layering, vertCount);
    }
}
