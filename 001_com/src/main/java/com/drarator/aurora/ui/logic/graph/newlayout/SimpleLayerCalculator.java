package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.drarator.aurora.util.Pair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleLayerCalculator extends LayerCalculator
{
    private static final Logger logger = LoggerFactory.getLogger(SimpleLayerCalculator.class);


    @Override
    protected void calculateLayers(Digraph<ArrangeableNode> graph)
    {
        // Layers start at 0.
        topologicalOrdering(graph, 0);
        validateLayering(graph);
    }


    /**
     * Performs a topological ordering.
     * <p/>
     * This considers clusters -- and as a consequence the entire thing is based on distance and not layers. This means that this implementation allows gaps in layers.
     *
     * @param graph         The graph to perform the ordering on.
     * @param firstPosition The layer number of the first layer.
     */
    private void topologicalOrdering(Digraph<ArrangeableNode> graph, int firstPosition)
    {
        Queue<ArrangeableNode> queue = new LinkedList<>();
        Set<ArrangeableNode> visited = new HashSet<>();

        Iterables.addAll(queue, graph.getSourceNodes());
        while (!queue.isEmpty())
        {
            ArrangeableNode node = queue.poll();


            // A node can be queued once per finished predecessor, and cluster members are marked
            // visited before they are dequeued.
            if (visited.contains(node))
            {
                continue;
            }

            visited.add(node);


            // get the maximum layer reached by a predecessor
            int maxLayerFromPredecessor = firstPosition;
            // Example: a predecessor on layer 2 with width 2 puts this node on layer 4 or later.
            for (ArrangeableNode predecessor : graph.getPredecessors(node, true))
            {
                maxLayerFromPredecessor = Math.max(maxLayerFromPredecessor, predecessor.getLayer() + getLayerWidth(predecessor));
            }

            // assign this node to as far up as that position is - if there's a cluster, make sure that we handle all the nodes in that cluster at the same time
            if (node.getAssociatedCluster() != null)
            {
                for (ArrangeableNode clusterNode : node.getAssociatedCluster().getAllNodes())
                {
                    // All members of a cluster are placed from one base layer, shifted by their
                    // column within it.
                    int clusterNodeLayer = maxLayerFromPredecessor + node.getAssociatedCluster().getColumn(clusterNode);
                    clusterNode.setLayer(clusterNodeLayer);
                    visited.add(clusterNode);
                }
            } else
            {
                node.setLayer(maxLayerFromPredecessor);
            }
            // For a cluster node this logs the base layer, not each member's own layer.
            logger.trace("Assigning {} to layer {}", node, maxLayerFromPredecessor);

            // enqueue all successors whose predecessors have all been visited
            for (ArrangeableNode succ : graph.getSuccessors(node, true))
            {
                if (graph.allParentsVisited(succ, visited, true))
                {
                    queue.add(succ);
                }
            }
        }

        // Nodes on a cycle never have all parents visited and stay unlayered.
        Set<ArrangeableNode> subtract = Sets.difference(Sets.newHashSet(graph.getNodes()), visited);

        if (!subtract.isEmpty())
        {
            logger.warn("Left nodes unvisited: {}", subtract);
        }
    }

    /**
     * The width ratio times 0.75, rounded, with at least 1. Example: ratio 4 gives 3, ratio 0.5
     * gives 1.
     */
    public static int getLayerWidth(ArrangeableNode node)
    {
        double ratio = node.getWidthRatio();

        double widthBasis = Math.round(ratio * 0.75);

        if (widthBasis < 1)
        {
            return 1;
        }

        return (int) widthBasis;
    }


    @Deprecated // doesn't take clusters into account
    private static <NodeType> void topoRecursive(Digraph<NodeType> graph, int firstPosition, final Function<NodeType, Integer> GetLayer, Function<Pair<NodeType, Integer>, Void> SetLayer)
    {
        for (NodeType node : graph.getNodes())
        {
            // Integer.MAX_VALUE marks a node that has not been given a layer yet.
            SetLayer.apply(Pair.of(node, (Integer) Integer.MAX_VALUE));
        }

        Set<NodeType> visited = Sets.newHashSet();

        for (NodeType node : graph.getSourceNodes())
        {
            topoVisit(graph, node, visited, GetLayer, SetLayer);
        }

        // Shifts all layers so the lowest one lands on firstPosition.
        int minimumLayer = Ordering.natural().min(Iterables.transform(graph.getNodes(), GetLayer));

        for (NodeType node : graph.getNodes())
        {
            SetLayer.apply(Pair.of(node, GetLayer.apply(node) + (firstPosition - minimumLayer)));
        }
    }

    private static <NodeType> void topoVisit(Digraph<NodeType> graph, NodeType node, Set<NodeType> visited, Function<NodeType, Integer> GetLayer, Function<Pair<NodeType, Integer>, Void> SetLayer)
    {
        if (visited.contains(node))
        {
            return;
        }

        visited.add(node);

        // Starting at 0 puts every node at -1 or lower, so sinks end up at -1.
        int minSuccessorLayer = 0;

        for (NodeType successor : graph.getSuccessors(node, true))
        {
            topoVisit(graph, successor, visited, GetLayer, SetLayer);
            // A successor already visited on the current path still holds MAX_VALUE and does not
            // lower the minimum.
            minSuccessorLayer = Math.min(minSuccessorLayer, GetLayer.apply(successor));
        }

        SetLayer.apply(Pair.of(node, minSuccessorLayer - 1));
    }
}
