package com.drarator.aurora.ui.logic.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A node in a directed graph.
 * 
 * <p>In addition to the basic functionality in {@link GraphNode}, this class adds support for
 * directed edges between nodes.</p>
 */
public class DirectedGraphNode extends GraphNode implements I_DirectedGraphNode
{
    /**
     * Parents and children are kept as two separate lists; DirectedGraph.addEdge updates both
     * sides of an edge.
     */
    private final List<DirectedGraphNode> _parents = new ArrayList<DirectedGraphNode>();
    private final List<DirectedGraphNode> _children = new ArrayList<DirectedGraphNode>();
    private int _group = 0;
    
    /**
     * Creates a new node with a <code>null</code> user object.
     */
    public DirectedGraphNode()
    {
        this(null);
    }
    
    /**
     * Creates a new node.
     * @param userObj
     */
    public DirectedGraphNode(Object userObj)
    {
        super(userObj);
    }

    /**
     * Returns a list of parents of this node.
     * @return List <DirectedGraphNode> parents
     */
    public List<DirectedGraphNode> getParents()
    {
        return _parents;
    }
    
    /**
     * Returns a list of children of this node.
     * @return children
     */
    public List<DirectedGraphNode> getChildren()
    {
        return _children;
    }
    
    /**
     * Adds a new child to this node.
     * @param child
     */
    public void addChild(DirectedGraphNode child)
    {
        // Only this side of the edge is updated; the child's parent list is left unchanged.
        _children.add(child);
    }
    
    /**
     * Returns <code>true</code> if the specified node is a child of this node.
     * @param node
     * @return <code>true</code> if <code>node</code> is a child
     */
    public boolean hasChild(I_DirectedGraphNode node)
    {
        return _children.contains(node);
    }
    
    /**
     * Returns <code>true</code> if the specified node is a parent of this node.
     * @param node
     * @return <code>true</code> if <code>node</code> is a parent
     */
    public boolean hasParent(DirectedGraphNode node)
    {
        return _parents.contains(node);
    }

    /**
     * Returns a vector of all nodes that are connected to this node (either by a parent or a child).
     */
    public Vector<DirectedGraphNode> getNeighbors()
    {
        // A node that is both a parent and a child appears twice in the result.
        Vector<DirectedGraphNode> neighbors = new Vector<DirectedGraphNode>();
        
        neighbors.addAll(_parents);
        neighbors.addAll(_children);
        
        return neighbors;
    }
    
    public int getGroup()
    {
        return _group;
    }
    
    public void setGroup(int group)
    {
        _group = group;
    }
    
    /**
     * Returns the child count as a double.
     */
    public double getNumChildren()
    {
        return _children.size();
    }

    /**
     * Returns true if this node has no children.
     */
    public boolean isLeaf()
    {
        return _children.isEmpty();
    }

    /**
     * Returns true if this node has no parents.
     */
    public boolean isRoot()
    {
        return _parents.isEmpty();
    }

    public void sortChildren(Comparator<DirectedGraphNode> comparator)
    {
        Collections.sort(_children, comparator);
    }

    /**
     * Removes all parent/child edges to this node.
     */
    public void removeEdges()
    {
        // Removes the back-links in the neighbours before clearing this node's own lists.
        for (DirectedGraphNode parent : _parents)
            parent.getChildren().remove(this);
        _parents.clear();
        for (DirectedGraphNode child : _children)
            child.getParents().remove(this);
        _children.clear();
    }
}
