package com.drarator.aurora.ui.logic.graph;

import java.util.Vector;

/**
 * A node of a spring layout: an undirected graph node that also has a velocity, which moves it
 * each step of the simulation.
 */
public class SpringGraphNode extends UndirectedGraphNode
{
    private double _velocityX;
    private double _velocityY;

    public SpringGraphNode()
    {
        // A spring node starts without a user object and with zero velocity.
        super(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Vector<SpringGraphNode> getNeighbors()
    {
        // Spring graphs only connect spring nodes.
        return (Vector<SpringGraphNode>)super.getNeighbors();
    }

    public void addNeighbor(SpringGraphNode other)
    {
        // Only spring nodes are accepted here, which the cast in getNeighbors relies on.
        super.addNeighbor(other);
    }

    public double getVelocityX()
    {
        return _velocityX;
    }

    public double getVelocityY()
    {
        return _velocityY;
    }

    public void setVelocity(double velocityX, double velocityY)
    {
        _velocityX = velocityX;
        _velocityY = velocityY;
    }

    /**
     * Moves the node by its velocity.
     */
    public void applyVelocity()
    {
        // One simulation step: at (10, 5) with velocity (2, -1) the node moves to (12, 4).
        setLocation(getX() + _velocityX, getY() + _velocityY);
    }
}
