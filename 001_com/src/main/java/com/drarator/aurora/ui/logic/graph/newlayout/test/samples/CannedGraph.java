/*
 * Template for fixed test graphs. buildGraph makes a fresh SimpleDigraph, lets the subclass add
 * nodes and then edges, and returns it. The id map links string ids to node objects so that edges
 * can be looked up by id.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleDigraph;

import java.util.HashMap;
import java.util.Map;

public abstract class CannedGraph {

    /**
     * Kept across buildGraph calls, so a second call replaces each id's entry with a new node.
     */
    protected Map<String, ArrangeableNode> _nodeMap = new HashMap<String, ArrangeableNode>();

    public Digraph<ArrangeableNode> buildGraph() {
        Digraph<ArrangeableNode> graph = new SimpleDigraph<ArrangeableNode>();
        addNodes(graph);
        addEdges(graph);
        return graph;
    }

    protected abstract void addNodes(Digraph<ArrangeableNode> graph);

    protected abstract void addEdges(Digraph<ArrangeableNode> graph);

    protected ArrangeableNode addNode(Digraph<ArrangeableNode> graph, String id) {
        ArrangeableNode node = new ArrangeableNode(id);
        _nodeMap.put(id, node);
        graph.addNode(node);
        return node;
    }

    protected ArrangeableNode getNode(String id) {
        return _nodeMap.get(id);
    }

    /**
     * Joins each consecutive pair, so ids x, y, z give x to y and y to z. A single id adds
     * nothing, and an id not in the map reaches addEdge as null.
     */
    protected void addEdge(Digraph<ArrangeableNode> graph, String... names) {
        String previous = null;
        for (String name : names) {
            if (previous != null)
                graph.addEdge(getNode(previous), getNode(name));
            previous = name;
        }
    }

}
