package com.drarator.aurora.ui.logic.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A directed graph.
 */
public class DirectedGraph extends Graph implements I_DirectedGraph
{
    /**
     * Node order matters here: topologicalSort rewrites this list in place.
     */
    private final ArrayList<DirectedGraphNode> _nodes;
    
    /**
     * Creates an empty graph.
     */
    public DirectedGraph()
    {
        super();
        _nodes = new ArrayList<DirectedGraphNode>();
    }
    
    /**
     * Creates a graph with the specified nodes.
     * @param nodes
     */
    @SuppressWarnings("unchecked")
    public <NodeClass extends DirectedGraphNode> DirectedGraph(Collection<NodeClass> nodes)
    {
        super();
        // Copies the collection and rebuilds the edge list from the nodes' existing child links.
        _nodes = new ArrayList(nodes);
        updateEdges();
    }
    
    /**
     * Returns the live list, so changes by the caller affect the graph.
     */
    public List<DirectedGraphNode> getNodes()
    {
        return _nodes;
    }
    
    /**
     * Adds a new node to the graph.
     * 
     * @param node
     */
    public void addNode(DirectedGraphNode node)
    {
        // Edges from the node's links are not added to the edge list until updateEdges runs.
        _nodes.add(node);
    }
    
    /**
     * Adds a collection of nodes to the graph.
     * @param nodes nodes to add
     */
    public void addNodes(Collection<? extends DirectedGraphNode> nodes)
    {
        _nodes.addAll(nodes);
    }
    
    /**
     * Removes a specified node from the graph.
     * @param node
     */
    public void removeNode(DirectedGraphNode node)
    {
        // Unlinks the node from its neighbours first, so no other node keeps a reference to it.
        node.removeEdges();
        _nodes.remove(node);
    }
    
    /**
     * Adds a directed edge from <code>start</code> to <code>end</code>, updating the start node's
     * list of children as well as the end node's
     * list of parents. If either node is <code>null</code>, no edge is added.
     * 
     * @param start parent node
     * @param end child node
     */
    public static void addEdge(DirectedGraphNode start, DirectedGraphNode end)
    {
        if (start == null || end == null)
            return;
        // The same edge may be added more than once; use addEdgeExclusive to avoid duplicates.
        end.getParents().add(start);
        start.getChildren().add(end);
    }
    
    /**
     * Adds a directed edge from <code>start</code> to <code>end</code>, if an edge does not
     * already exist between the two. If either node is <code>null</code>, no edge is added.
     * 
     * @param start parent node
     * @param end child node
     */
    public static void addEdgeExclusive(DirectedGraphNode start, DirectedGraphNode end)
    {
        if (start == null || end == null)
            return;
        if (!end.getParents().contains(start))
            end.getParents().add(start);
        if (!start.getChildren().contains(end))
            start.getChildren().add(end);
    }
    
    /**
     * Removes a directed edge from <code>start</code> to <code>end</code>.
     * 
     * @param start parent node
     * @param end child node
     */
    public static void removeEdge(DirectedGraphNode start, DirectedGraphNode end)
    {
        start.getChildren().remove(end);
        end.getParents().remove(start);
    }
    
    /**
     * Rebuilds the edge list from each node's children; it must be called after link changes for
     * getEdges to match.
     */
    public void updateEdges()
    {
        getEdges().clear();
        for (DirectedGraphNode node : _nodes)
        {
            for (DirectedGraphNode child : node.getChildren())
            {
                getEdges().add(new GraphEdge(node, child, true));
            }
        }
    }
    
    public Graph copy()
    {
        DirectedGraph copy = new DirectedGraph();
        HashMap<DirectedGraphNode, DirectedGraphNode> nodeMap = new HashMap<DirectedGraphNode, DirectedGraphNode>();
        for (DirectedGraphNode node : _nodes)
        {
            // Node copies share the user object reference rather than duplicating it.
            DirectedGraphNode newNode = new DirectedGraphNode(node.getUserObject());
            newNode.setLocation(node.getX(), node.getY());
            newNode.setGroup(node.getGroup());
            nodeMap.put(node, newNode);
            copy.addNode(newNode);
        }
        // Edges are taken from _edges, so this graph's updateEdges must have run for the copy to
        // include current links.
        for (GraphEdge edge : _edges)
        {
            addEdge(nodeMap.get(edge.getNode1()), nodeMap.get(edge.getNode2()));
        }
        // Fills the copy's edge list from the links just created.
        copy.updateEdges();
        return copy;
    }
    
    /**
     * Orders the nodes so that each appears after all its ancestors, by visiting parents
     * depth-first before the node itself.
     */
    public void topologicalSort()
    {
        LinkedList<DirectedGraphNode> sortedNodes = new LinkedList<DirectedGraphNode>();
        HashSet<DirectedGraphNode> visited = new HashSet<DirectedGraphNode>();
        for (DirectedGraphNode node : _nodes)
            topologicalSortVisit(node, visited, sortedNodes);
        _nodes.clear();
        _nodes.addAll(sortedNodes);
    }
    
    private void topologicalSortVisit(DirectedGraphNode node, Set<DirectedGraphNode> visited, Collection<DirectedGraphNode> sortedNodes)
    {
        // The visited set also stops infinite recursion when the graph has cycles.
        if (visited.contains(node))
            return;
        visited.add(node);
        for (DirectedGraphNode parent : node.getParents())
            topologicalSortVisit(parent, visited, sortedNodes);
        sortedNodes.add(node);
    }

}
