package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.Compactible;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerticalCoordinateAssigner
{
    private final static Logger LOGGER = LoggerFactory.getLogger(VerticalCoordinateAssigner.class);

    public void assignCoordinates(Digraph<ArrangeableNode> graph, CompactionGraph compactor)
    {
        // Positions are computed on the compaction graph, so only nodes that also belong to it get
        // a new position before they are copied.
        topologicalOrdering(compactor, 0);

        for (ArrangeableNode node : graph.getNodes())
        {
            // The vertical coordinate is the row number, not a pixel value.
            node.setY(node.getPosition());
        }
    }

    /**
     * Performs a topological ordering.
     * <p>
     * Each node is placed one position after its furthest predecessor; clusters are not considered.
     *
     * @param graph The graph to perform the ordering on.
     * @param firstPosition The position of the first row.
     */
    protected void topologicalOrdering(CompactionGraph graph, int firstPosition)
    {
        Queue<Compactible> queue = new LinkedList<>();
        Set<Compactible> visited = new HashSet<>();

        Iterables.addAll(queue, graph.getSourceNodes());

        while (!queue.isEmpty())
        {
            Compactible node = queue.poll();

            if (visited.contains(node))
            {
                continue;
            }

            visited.add(node);


            // get the maximum layer of a predecessor
            int maxPredecessorLayer = firstPosition;
            for (Compactible predecessor : graph.getPredecessors(node, false))
            {
                // Places each node one row after its furthest predecessor. Example: predecessors
                // at rows 0 and 3 put this node at row 4.
                maxPredecessorLayer = Math.max(maxPredecessorLayer, predecessor.getPosition() + 1);
            }

            // assign this node to one row lower than that
            // TODO: When implementing CLUSTERS, make sure that they'll be layered somewhat together
            node.setPosition(maxPredecessorLayer);

            // enqueue all nodes whose predecessors have all been visited
            for (Compactible succ : graph.getSuccessors(node, false))
            {
                // Queues a successor only when all of its parents are placed; a self-loop does not
                // block it.
                if (graph.allParentsVisited(succ, visited, false))
                {
                    queue.add(succ);
                }
            }
        }

        // Nodes on a cycle, or reachable only from one, are never placed and keep their old
        // position.
        Set<Compactible> subtract = Sets.difference(Sets.newHashSet(graph.getNodes()),
            visited);

        if (!subtract.isEmpty())
        {
            LOGGER.warn("Left nodes unvisited: {}", subtract);
        }
    }
}
