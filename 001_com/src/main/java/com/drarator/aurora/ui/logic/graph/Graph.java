package com.drarator.aurora.ui.logic.graph;

import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Graph base class.
 */
public abstract class Graph
{
    /**
     * Derived storage that subclasses fill, such as DirectedGraph.updateEdges.
     */
    protected final List<GraphEdge> _edges;
    
    public Graph()
    {
        _edges = new ArrayList<GraphEdge>();
    }
    
    /**
     * Returns a list of all nodes in this graph.
     */
    public abstract List<? extends GraphNode> getNodes();
    public int getNodeCount()
    {
        return this.getNodes().size();
    }
    
    /**
    * Returns a list of all edges in this graph.
    * @return List <GraphEdge>
    */
    public List<GraphEdge> getEdges()
    {
        return _edges;
    }
    public int getEdgeCount()
    {
        return _edges.size();
    }
    
    /**
     * Deep copies the current graph.
     * @return deep graph copy
     */
    public abstract Graph copy();

    /**
     * Computes the leftmost extent of the graph.
     * @param ruler ruler to use for computing node size
     * @return minimum x-positon of graph
     */
    public double getMinX(GraphNodeSizeRuler ruler)
    {
        // An empty graph returns Double.MAX_VALUE here, and the max methods return
        // -Double.MAX_VALUE.
        double minX = Double.MAX_VALUE;
        for (GraphNode node : getNodes())
        {
            // Node coordinates are centres, so half the width is subtracted to get the left edge.
            double x = node.getX() - ruler.getWidth(node)/2.0;
            if (x < minX)
                minX = x;
        }
        return minX;
    }
    
    /**
     * Computes the topmost extent of the graph.
     * @param ruler ruler to use for computing node size
     * @return minimum y-position of graph
     */
    public double getMinY(GraphNodeSizeRuler ruler)
    {
        double minY = Double.MAX_VALUE;
        for (GraphNode node : getNodes())
        {
            double y = node.getY() - ruler.getHeight(node)/2.0;
            if (y < minY)
                minY = y;
        }
        return minY;
    }
    
    /**
     * Computes the rightmost extent of the graph.
     * @param ruler ruler to use for computing node size
     * @return maximum x-position of graph
     */
    public double getMaxX(GraphNodeSizeRuler ruler)
    {
        double maxX = -Double.MAX_VALUE;
        for (GraphNode node : getNodes())
        {
            // Adds half the width, because node x is the centre.
            double x = node.getX() + ruler.getWidth(node)/2.0;
            if (x > maxX)
                maxX = x;
        }
        return maxX;
    }
    
    /**
     * Computes the bottommost extent of the graph.
     * @param ruler ruler to use for computing node size
     * @return maximum y-position of graph
     */
    public double getMaxY(GraphNodeSizeRuler ruler)
    {
        double maxY = -Double.MAX_VALUE;
        for (GraphNode node : getNodes())
        {
            double y = node.getY() + ruler.getHeight(node)/2.0;
            if (y > maxY)
                maxY = y;
        }
        return maxY;
    }
    
    /**
     * A node at (10,20) with size 4x6 gives bounds (8,17,4,6).
     */
    public Rectangle2D getBounds(GraphNodeSizeRuler ruler)
    {
        double minX = getMinX(ruler), minY = getMinY(ruler);
        double maxX = getMaxX(ruler), maxY = getMaxY(ruler);
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }
}
