package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import static com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode.Partition.HEAD;
import static com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode.Partition.TAIL;

import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode.Partition;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.NewEdge;
import com.drarator.aurora.ui.logic.graph.newlayout.NewGraphException;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleDigraph;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleLayerCalculator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This calculator layers a graph using the simplex method as described by Gansner/Koutsofios etc.
 * <p>
 * Since we are modeling slack lengths, this layerer will require extra nodes in the layout to
 * represent long edges. This added complexity helps us to calculate more accurate layouts.
 *
 */
@Deprecated
public class GansnerLayerCalculator extends SimpleLayerCalculator
{
    /**
     * Starts from the layering computed by the superclass, then shifts layers by exchanging
     * spanning-tree edges until no tree edge has a negative cut value.
     */
    @Override
    protected void calculateLayers(Digraph<ArrangeableNode> graph)
    {
        super.calculateLayers(graph);

        // now optimize the layout using the simplex method

        // find the initial node
        ArrangeableNode sourceNode = get_source_node(graph);

        Digraph<ArrangeableNode> spanningTree = feasible_tree(graph, sourceNode);

        // loop until no negative cutvalues are found
        Iterator<NewEdge<ArrangeableNode>> iterator = null;
        // Counts consecutive edges seen without a negative cut value; reaching the edge count
        // means a full pass found none.
        int notFoundCount = 0;
        while (notFoundCount < graph.getEdgeCount())
        {
            // Wraps around to a fresh iterator, since find_edge_and_exchange changes cut values
            // and a later edge may turn negative again.
            if (iterator == null  ||  ! iterator.hasNext()) iterator = graph.getEdges().iterator();
            // The loop only runs when the graph has at least one edge, so next() always has an
            // element.
            NewEdge<ArrangeableNode> edge = iterator.next();
            if (edge._cutValue != null && edge._cutValue < 0)
            {
                notFoundCount = 0;
                find_edge_and_exchange(graph, spanningTree, edge);
            }
            else notFoundCount++;
        }
    }

    /**
     * getOnlyElement throws unless there is exactly one source node, so the graph must have a
     * single root.
     */
    private ArrangeableNode get_source_node(Digraph<ArrangeableNode> graph)
    {
        Iterable<ArrangeableNode> sourceNodes = graph.getSourceNodes();
        return Iterables.getOnlyElement(sourceNodes);
    }

    /**
     * Finds a new edge to go into the spanning tree and removes the given {@code edge} from it
     *
     * @param graph - the full layout graph
     * @param spanningTree - the spanning tree to modify
     * @param edge - the edge to be removed from the tree and replaced with some other edge
     */
    private void find_edge_and_exchange
    (
            Digraph<ArrangeableNode> graph,
            Digraph<ArrangeableNode> spanningTree,
            NewEdge<ArrangeableNode> edge
    )
    {
        // Partition is set while the edge is still in the tree; it ignores the cut edge by
        // identity, so removing it afterwards gives the same split.
        partition(graph, spanningTree, edge);
        spanningTree.removeEdge(edge);
        // A non-tree edge has no cut value, so the removed edge must not keep its old one.
        edge._cutValue = null;
        // given a set of nodes, e, that are head nodes from partitioning the tree with the edge removed,
        // and a disjoint set, f, that are tail nodes from the removed edge:
        NewEdge<ArrangeableNode> bestEdge = null;
        int bestDelta = Integer.MAX_VALUE;
        for (NewEdge<ArrangeableNode> candidateEdge : graph.getEdges())
        {
            // find the edge w/ minimum delta length between e and f that is not in the tree
            ArrangeableNode pred = candidateEdge.getFirst();
            ArrangeableNode succ = candidateEdge.getSecond();
            // Only edges from the HEAD set to the TAIL set can reconnect the two halves in the
            // required direction.
            if (pred.getPartition() == HEAD  &&  succ.getPartition() == TAIL  &&
                    ! spanningTree.hasEdge(candidateEdge))
            {
                // Example: pred on layer 2 and succ on layer 5 give delta 3; the smallest delta
                // needs the least shifting.
                int delta = succ.getLayer() - pred.getLayer();
                if (delta < bestDelta)
                {
                    bestDelta = delta;
                    bestEdge = candidateEdge;
                }
            }
        }
        // this should never happen, as the graph should always be composed of cycles and
        // therefore we should filter out at least the cyclic edge.
        assert bestEdge != null;
        if (bestEdge == null) throw new NewGraphException(
                "find_edge_to_exchange failed to find a replacement edge, " +
                "which should be impossible based on our assumptions");
        spanningTree.addEdge(bestEdge);

        // now update the cut values
        // NB: need to adjust Gansner's algorithm a bit, since we are actually modeling segment length
        int length = bestEdge.getSecond().getLayer() - bestEdge.getFirst().getLayer();
        // Layers model segment length, so an edge spanning one layer is tight; length 3 leaves
        // slack 2.
        int slack = length - 1;
        assert slack >= 0;
        // Shifting every HEAD node by the slack makes the new tree edge tight while the TAIL set
        // stays put.
        for (ArrangeableNode node : graph.getNodes())
        {
            // add this difference to all nodes in the nodeset of the node w/ greater layer assignment
            if (node.getPartition() == HEAD)
            {
                node.setLayer(node.getLayer() + slack);
            }
        }

        // Every cut value is recomputed, costing one partition pass per tree edge.
        init_cutvalues_naive(graph, spanningTree);
    }

    /**
     * @param graph - the graph to be laid out
     * @param sourceNode - the root of the spanning tree
     * @return a spanning tree of the given graph with this root
     */
    private Digraph<ArrangeableNode> feasible_tree(Digraph<ArrangeableNode> graph, ArrangeableNode sourceNode)
    {
        // Now we are given a !connected graph and we need to calc the tight-tree.
        // We will use the greedy approach described by Gansner, i.e. find a node
        // adjacent to the tight-tree, and add it, and all incident edges.
        Digraph<ArrangeableNode> spanningTree = new SimpleDigraph<ArrangeableNode>();
        // The tree grows from the source node and ends only when every graph node is in it.
        spanningTree.addNode(sourceNode);
        while (spanningTree.getNodeCount() < graph.getNodeCount()) // more efficient way to check that we have spanned the graph?
        {
        	NewEdge<ArrangeableNode> bestEdge = null;
        	int bestDelta = Integer.MAX_VALUE;
            // Scans every tree node's edges on each round, so each round costs time proportional
            // to the edges touched.
            for (ArrangeableNode node : spanningTree.getNodes())
            {
                for (NewEdge<ArrangeableNode> edge : graph.getEdges(node))
                {
                    // if the other node is also in the tree, then we already know this entire edge
                    // is also in the tree
                    ArrangeableNode other = edge.getOther(node);
                    // Edges with both ends in the tree cannot extend it, so only edges to an
                    // outside node are candidates.
                    if ( ! spanningTree.hasNode(other))
                    {
                        // must find incident node w/ min delta L between nodes
                        int delta = Math.abs(node.getLayer() - other.getLayer());
                        if (delta < bestDelta)
                        {
                        	// detected a tighter edge
                        	bestDelta = delta;
                        	bestEdge = edge;
                        }
                    }
                }
            }
            // OK, now we can tighten the tree
            assert bestEdge != null;
            // not sure how this should ever happen
            // looks like we throw this exception when graph is disconnected
            if (bestEdge == null) throw new NewGraphException(
                    "feasible_tree failed to find a new edge to add to the spanning tree, " +
                    "which should be impossible");
            // now update the layering of the nodes
            // NB: need to adjust Gansner's algorithm a bit, since we are actually modeling segment length
            int length = bestEdge.getSecond().getLayer() - bestEdge.getFirst().getLayer();
            // Example: a new edge from layer 1 to layer 4 has length 3 and slack 2.
            int slack = length - 1;
            assert slack >= 0;
            // If the tree holds the edge's second node, the tree moves up by the slack instead of
            // down, which closes the gap from the other side.
            if (spanningTree.hasNode(bestEdge.getSecond()))
            {
                // second node of the edge is an element of the spanning tree, so make the slack negative
                // since the spanning tree is stuck at the low layers of the total relative to the new edge
                slack = -slack;
            }
            // Only tree nodes move, so edges already tight inside the tree stay tight.
            for (ArrangeableNode node : spanningTree.getNodes())
            {
                node.setLayer(node.getLayer()+slack);
            }
            // now can therefore add the best node and edge
            spanningTree.addNode(bestEdge.getFirst());
            spanningTree.addNode(bestEdge.getSecond());
            spanningTree.addEdge(bestEdge);
        }

        // initialize the cut-values
        init_cutvalues_naive(graph, spanningTree);

        return spanningTree;
    }

    /**
     * Clears the cut values and queues the leaves of the spanning tree; no cut values are computed.
     */
    private void init_cutvalues
    (
        Digraph<ArrangeableNode> graph,
        Digraph<ArrangeableNode> spanningTree
    )
    {
        // first clear the cut values
        for (NewEdge<ArrangeableNode> edge : graph.getEdges())
        {
            edge._cutValue = null;
        }

        // start from the nodes without successors in the spanning tree
        Queue<ArrangeableNode> queue = new LinkedList<ArrangeableNode>();
        for (ArrangeableNode node : spanningTree.getNodes())
        {
            if ( ! spanningTree.hasSuccessors(node))
            {
                queue.add(node);
            }
        }
        // Drains the queue without computing anything, so every edge's cut value is left null.
        while ( ! queue.isEmpty())
        {
            ArrangeableNode node = queue.poll();
        }
    }

    /**
     * Clears all cut values, so only tree edges end up with one and non-tree edges stay null.
     */
    private void init_cutvalues_naive
    (
        Digraph<ArrangeableNode> graph,
        Digraph<ArrangeableNode> spanningTree
    )
    {
        // first clear the cut values
        for (NewEdge<ArrangeableNode> edge : graph.getEdges())
        {
            edge._cutValue = null;
        }

        // for each edge in the spanning tree, calculate the cut value
        for (NewEdge<ArrangeableNode> edge : spanningTree.getEdges())
        {
            // calculate the cut value for tree edge e
            //1. parition the vertices into two disjoint sets, one containing v1, the other containing v2
            partition(graph, spanningTree, edge);
            //2. calc cut value
            edge._cutValue = calculate_cutvalue(graph);
        }
    }

    /**
     * Reads the partition set by the last partition call; it must run right after that call.
     */
    private int calculate_cutvalue(Digraph<ArrangeableNode> graph)
    {
    	int cutValue = 0;
    	for (NewEdge<ArrangeableNode> edge : graph.getEdges())
        {
    		// Example: two TAIL-to-HEAD edges and one HEAD-to-TAIL edge give a cut value of 1.
    		if (edge.getFirst().getPartition() == TAIL  &&  edge.getSecond().getPartition() == HEAD)
    		{
    			cutValue++;
    		}
    		else if (edge.getFirst().getPartition() == HEAD  &&  edge.getSecond().getPartition() == TAIL)
    		{
    			cutValue--;
    		}
        }
        return cutValue;
    }

    /**
     * Partitions the {@code graph} based on the given
     * {@link NewEdge Edge} in the spanning tree that was "cut".
     */
    private void partition
    (
        Digraph<ArrangeableNode> graph,
        Digraph<ArrangeableNode> spanningTree,
        NewEdge<ArrangeableNode> edge
    )
    {
        // clear partitions
        for (ArrangeableNode node : graph.getNodes())
        {
            // Clearing first matters because the traversal treats a non-null partition as already
            // visited.
            node.setPartition(null);
        }
        //TODO: do something about cyclic graphs

        partition(graph, spanningTree, edge.getFirst(), edge, TAIL);
        partition(graph, spanningTree, edge.getSecond(), edge, HEAD);
    }

    /** Partitions the connected nodes */
    private void partition
    (
        Digraph<ArrangeableNode> graph,
        Digraph<ArrangeableNode> spanningTree,
        ArrangeableNode root,
        NewEdge<ArrangeableNode> ignoreEdge,
        Partition whichPartition
    )
    {
        // Breadth-first walk over tree edges only, skipping the cut edge so the walk stays on one
        // side.
        Queue<ArrangeableNode> queue = new LinkedList<ArrangeableNode>();
        queue.add(root);
        while ( ! queue.isEmpty())
        {
            ArrangeableNode node = queue.poll();
            // if not yet traversed, traverse the node and enqueue adjacent nodes in the spanning tree
            if (node.getPartition() == null)
            {
                node.setPartition(whichPartition);
                // find the connecting edges in the spanning tree
                for (NewEdge<ArrangeableNode> edge : graph.getEdges(node))
                {
                    // if not the edge that we cut, then traverse the other end
                    if (edge != ignoreEdge  &&  spanningTree.hasEdge(edge))
                    {
                        ArrangeableNode other = edge.getOther(node);
                        queue.add(other);
                    }
                }
            }
        }
    }
}
