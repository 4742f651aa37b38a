package com.drarator.aurora.ui.logic.graph.autolayout;

import com.drarator.aurora.ui.logic.graph.GraphNode;

/**
 * Tells a layout how large nodes are and how far apart neighbouring nodes must stay.
 */
public interface GraphNodeSizeRuler
{
    /**
     * Sizes are measured around the node's location, which is its centre.
     */
    double getWidth(GraphNode node);

    double getHeight(GraphNode node);

    /**
     * The least distance between the borders of two neighbouring nodes.
     */
    double getMinimumDistance(GraphNode node1, GraphNode node2);
}
