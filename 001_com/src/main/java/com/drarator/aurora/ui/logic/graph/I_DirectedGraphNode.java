package com.drarator.aurora.ui.logic.graph;

import java.util.List;

/**
 * A node of a directed graph as seen by the graph algorithms: its user object (which algorithms
 * may replace temporarily with their own data) and its children.
 */
public interface I_DirectedGraphNode
{
    Object getUserObject();

    void setUserObject(Object userObject);

    /**
     * The nodes this node has edges to.
     */
    List<? extends I_DirectedGraphNode> getChildren();

    /**
     * Whether this node has an edge to the given node.
     */
    boolean hasChild(I_DirectedGraphNode node);
}
