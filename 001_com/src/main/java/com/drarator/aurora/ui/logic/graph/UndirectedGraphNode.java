package com.drarator.aurora.ui.logic.graph;

import java.util.Vector;

/**
 * A node in an undirected graph; an edge makes both nodes neighbours of each other.
 */
public class UndirectedGraphNode extends GraphNode
{
    private final Vector<UndirectedGraphNode> _neighbors = new Vector<UndirectedGraphNode>();

    public UndirectedGraphNode()
    {
        this(null);
    }

    public UndirectedGraphNode(Object userObj)
    {
        super(userObj);
    }

    @Override
    public Vector<? extends UndirectedGraphNode> getNeighbors()
    {
        // The node's own list is returned, not a copy.
        return _neighbors;
    }

    /**
     * Adds the edge to the other node on both sides; an existing edge is not added twice.
     */
    public void addNeighbor(UndirectedGraphNode other)
    {
        // A null node or a link to itself is ignored.
        if (other == null || other == this)
            return;
        // Each side is checked separately, so calling again for an existing edge adds nothing.
        if (!_neighbors.contains(other))
            _neighbors.add(other);
        if (!other._neighbors.contains(this))
            other._neighbors.add(this);
    }

    public boolean hasNeighbor(UndirectedGraphNode other)
    {
        return _neighbors.contains(other);
    }
}
