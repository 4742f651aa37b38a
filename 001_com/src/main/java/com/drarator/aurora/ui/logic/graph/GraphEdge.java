package com.drarator.aurora.ui.logic.graph;

/**
 * An edge between two nodes, directed from node1 to node2 or undirected. Edges are equal when
 * they join the same nodes the same way (undirected edges in either order).
 */
public class GraphEdge
{
    private final GraphNode _node1;
    private final GraphNode _node2;
    private final boolean _directed;

    /**
     * An undirected edge.
     */
    public GraphEdge(GraphNode node1, GraphNode node2)
    {
        this(node1, node2, false);
    }

    public GraphEdge(GraphNode node1, GraphNode node2, boolean directed)
    {
        _node1 = node1;
        _node2 = node2;
        _directed = directed;
    }

    public GraphNode getNode1()
    {
        return _node1;
    }

    public GraphNode getNode2()
    {
        return _node2;
    }

    public boolean isDirected()
    {
        return _directed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof GraphEdge))
            return false;
        GraphEdge other = (GraphEdge)o;
        if (_directed != other._directed)
            return false;
        // Identical nodes in identical order match for directed and undirected edges alike.
        if (_node1 == other._node1 && _node2 == other._node2)
            return true;
        // Only undirected edges also match with the nodes swapped: a -- b equals b -- a, but a ->
        // b does not equal b -> a.
        return !_directed && _node1 == other._node2 && _node2 == other._node1;
    }

    @Override
    public int hashCode()
    {
        // equals compares nodes by identity, so the hash uses identity hashes too.
        int h1 = System.identityHashCode(_node1);
        int h2 = System.identityHashCode(_node2);
        // XOR does not depend on order, so equal undirected edges get equal hashes; directed
        // hashes do depend on order.
        return _directed ? 31 * h1 + h2 : h1 ^ h2;
    }

    @Override
    public String toString()
    {
        return _node1 + (_directed ? " -> " : " -- ") + _node2;
    }
}
