package com.drarator.aurora.ui.logic.graph;

/**
 * Graph node base class: a user object and a location (the centre of the node). Layout
 * algorithms keep their working data for the node in {@link #ds}.
 */
public abstract class GraphNode
{
    /** Working data of the algorithm currently processing the node. */
    public Object ds;

    /**
     * x and y are the centre of the node and start at 0 until set.
     */
    private Object _userObject;
    private double _x;
    private double _y;

    public GraphNode(Object userObj)
    {
        _userObject = userObj;
    }

    public Object getUserObject()
    {
        return _userObject;
    }

    public void setUserObject(Object userObject)
    {
        _userObject = userObject;
    }

    public double getX()
    {
        return _x;
    }

    public void setX(double x)
    {
        _x = x;
    }

    public double getY()
    {
        return _y;
    }

    public void setY(double y)
    {
        _y = y;
    }

    public void setLocation(double x, double y)
    {
        _x = x;
        _y = y;
    }

    /**
     * All nodes connected to this one by an edge.
     */
    public abstract java.util.Vector<? extends GraphNode> getNeighbors();

    @Override
    public String toString()
    {
        // A null user object prints as "null".
        return String.valueOf(_userObject);
    }
}
