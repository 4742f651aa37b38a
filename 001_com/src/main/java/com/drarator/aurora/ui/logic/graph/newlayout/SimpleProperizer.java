/*
 * Makes a layered graph proper: every edge that skips layers is replaced by a chain of new dummy
 * nodes, one per skipped layer, each added to both the graph and the layering. Edges between
 * adjacent layers are left as they are.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Lists;

import java.util.List;

public class SimpleProperizer
    implements Properizer
{

    @Override
    public void properize(Digraph<ArrangeableNode> graph, Layering<ArrangeableNode> layering)
    {
        // get all the edges of the original graph
        Iterable<NewEdge<ArrangeableNode>> edges = graph.getEdges();

        // The graph's edges are copied so the edges removed and added below do not change the list
        // being looped over.
        List<NewEdge<ArrangeableNode>> originalEdges = Lists.newArrayList(edges);

        ArrangeableNode predecessor, successor;
        int predLayer, succLayer;
        int postPredLayer;

        int dummyCount = 1;
        for (NewEdge<ArrangeableNode> originalEdge : originalEdges)
        {
            predecessor = originalEdge.getFirst();
            successor = originalEdge.getSecond();

            predLayer = predecessor.getLayer();
            succLayer = successor.getLayer();

            // Every edge must point to a later layer; this is checked only when assertions are
            // enabled.
            assert predLayer < succLayer;

            postPredLayer = predLayer + 1;

            // if they're not adjacent
            if (postPredLayer < succLayer)
            {
                // remove the original edge
                graph.removeEdge(originalEdge);

                // insert dummy nodes and connect
                ArrangeableNode previous = predecessor;
                // Example: predecessor on layer 2, successor on layer 5 gives dummies d1 on 3 and
                // d2 on 4, linked predecessor→d1→d2→successor.
                for (int layer = postPredLayer; layer < succLayer; ++layer)
                {
                    ArrangeableNode dummy = new ArrangeableNode("d" + (dummyCount++));
                    // set dummy attributes
                    dummy.setType(ArrangeableNode.Type.R);
                    dummy.setLayer(layer);

                    // insert and connect
                    graph.addNode(dummy);
                    graph.addEdge(previous, dummy);
                    layering.add(dummy.getLayer(), dummy);

                    // update loop
                    previous = dummy;
                }
                // connect to the last
                graph.addEdge(previous, successor);
            }
        }
    }

}
