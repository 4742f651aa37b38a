package com.drarator.aurora.ui.logic.graph.autolayout;

import com.drarator.aurora.ui.logic.graph.GraphNode;

/**
 * Every node is a square of the same size, kept the same distance apart.
 */
public class DefaultGraphNodeSizeRuler implements GraphNodeSizeRuler
{
    /**
     * Used for both the width and the height of every node.
     */
    public static final double DEFAULT_SIZE = 20.0;
    /**
     * The gap between the borders of any two nodes.
     */
    public static final double DEFAULT_DISTANCE = 10.0;

    @Override
    public double getWidth(GraphNode node)
    {
        return DEFAULT_SIZE;
    }

    @Override
    public double getHeight(GraphNode node)
    {
        return DEFAULT_SIZE;
    }

    @Override
    public double getMinimumDistance(GraphNode node1, GraphNode node2)
    {
        return DEFAULT_DISTANCE;
    }
}
