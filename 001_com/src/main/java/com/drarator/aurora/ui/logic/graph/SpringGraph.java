package com.drarator.aurora.ui.logic.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An undirected graph of spring nodes, laid out by simulating springs along the edges.
 */
public class SpringGraph extends Graph
{
    private final List<SpringGraphNode> _nodes = new ArrayList<SpringGraphNode>();

    @Override
    public List<SpringGraphNode> getNodes()
    {
        return _nodes;
    }

    public void addNode(SpringGraphNode node)
    {
        _nodes.add(node);
    }

    /**
     * Connects the two nodes; call updateEdges afterwards for getEdges to include the edge.
     */
    public void addEdge(SpringGraphNode node1, SpringGraphNode node2)
    {
        // addNeighbor links both nodes to each other, so one call joins the pair both ways.
        node1.addNeighbor(node2);
    }

    /**
     * Rebuilds the edge list from the nodes' neighbours, one edge per connected pair.
     */
    public void updateEdges()
    {
        // The list is rebuilt from scratch, so edges whose link is gone do not stay.
        getEdges().clear();
        for (int i = 0; i < _nodes.size(); i++)
        {
            SpringGraphNode node = _nodes.get(i);
            for (SpringGraphNode neighbor : node.getNeighbors())
            {
                // Only the earlier node of a pair adds the edge, so each pair gives one edge; a
                // neighbour not in this graph has index -1 and gives none.
                if (_nodes.indexOf(neighbor) > i)
                    getEdges().add(new GraphEdge(node, neighbor, false));
            }
        }
    }

    /**
     * The connected components, each as a graph of its own sharing the node objects.
     */
    public List<SpringGraph> getSubgraphs()
    {
        List<SpringGraph> subgraphs = new ArrayList<SpringGraph>();
        Set<SpringGraphNode> visited = new HashSet<SpringGraphNode>();
        for (SpringGraphNode start : _nodes)
        {
            // A node reached from an earlier start already belongs to an earlier component.
            if (!visited.add(start))
                continue;
            SpringGraph subgraph = new SpringGraph();
            List<SpringGraphNode> pending = new ArrayList<SpringGraphNode>();
            pending.add(start);
            while (!pending.isEmpty())
            {
                // Taking from the end makes the walk depth-first; the order does not change which
                // nodes a component gets.
                SpringGraphNode node = pending.remove(pending.size() - 1);
                subgraph.addNode(node);
                for (SpringGraphNode neighbor : node.getNeighbors())
                {
                    // Marking a node when it is queued keeps it from being queued twice.
                    if (visited.add(neighbor))
                        pending.add(neighbor);
                }
            }
            // Edges are built only after all nodes of the component are added, since updateEdges
            // skips neighbours not yet in the list.
            subgraph.updateEdges();
            subgraphs.add(subgraph);
        }
        return subgraphs;
    }

    /**
     * Copies the nodes (user object and location) and their edges.
     */
    @Override
    public Graph copy()
    {
        SpringGraph copy = new SpringGraph();
        // Maps each original node to its copy so the edges can be rebuilt between the copies.
        java.util.Map<SpringGraphNode, SpringGraphNode> nodeMap = new java.util.HashMap<SpringGraphNode, SpringGraphNode>();
        for (SpringGraphNode node : _nodes)
        {
            // The copy starts with zero velocity; only user object and location are carried over.
            SpringGraphNode newNode = new SpringGraphNode();
            newNode.setUserObject(node.getUserObject());
            newNode.setLocation(node.getX(), node.getY());
            nodeMap.put(node, newNode);
            copy.addNode(newNode);
        }
        for (SpringGraphNode node : _nodes)
        {
            for (SpringGraphNode neighbor : node.getNeighbors())
            {
                SpringGraphNode other = nodeMap.get(neighbor);
                // A neighbour outside this graph has no copy, and its edge is left out.
                if (other != null)
                    copy.addEdge(nodeMap.get(node), other);
            }
        }
        copy.updateEdges();
        return copy;
    }
}
