/*
 * Holds a directed graph of nodes, each carrying a user object, a duration and a dummy flag,
 * joined by edges that carry their own user object and a positive flag. Nodes are created only
 * through addNode, which appends them to the graph's list, and edges only through addEdge, which
 * registers each edge on both of its endpoints so in-edge and out-edge lists stay in step. The
 * copy constructor rebuilds a given set of nodes and the edges among them, and getEdges gathers
 * the edges back from each node's out-edges.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.ui.logic.graph.I_DirectedGraph;
import com.drarator.aurora.ui.logic.graph.I_DirectedGraphNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyCycleGraph implements I_DirectedGraph {
    
    private final List<Node> _nodes = new ArrayList<>();
    
    public DependencyCycleGraph() {
        
    }
    
    public DependencyCycleGraph(Collection<Node> nodes) {
        
        // Maps each original node to its copy so edges can be re-pointed at the copies; Node does
        // not override equals or hashCode, so lookups go by object identity.
        Map<Node,Node> nodeCopyMap = new HashMap<>();
        
        // Copy the nodes
        for (Node node : nodes) {
            Node copy = addNode(node.getUserObject(), node.getDuration(), node.isDummy());
            nodeCopyMap.put(node, copy);
        }
        
        // Copy the edges (nodes must already be copied)
        for (Node node : nodes) {
            
            // Only out-edges are walked, so each edge is visited once, from its predecessor.
            for (Edge edge : node.getOutEdges()) {
                
                // Edges leading to or from a node outside the given collection are dropped; e.g.
                // copying only nodes A and B out of A->B->C keeps A->B and drops B->C.
                if (nodeCopyMap.containsKey(edge.getPredecessor()) && nodeCopyMap.containsKey(edge.getSuccessor())) {
                    Node predecessor = nodeCopyMap.get(edge.getPredecessor());
                    Node successor = nodeCopyMap.get(edge.getSuccessor());
                    addEdge(edge.getUserObject(), predecessor, successor, edge.isPositive());
                }
            }
        }
    }
    
    @Override
    public List<Node> getNodes() {
        // Read-only view, so nodes can only be added through addNode.
        return Collections.unmodifiableList(_nodes);
    }
    
    public List<Edge> getEdges() {
    	// Builds a fresh list on each call; since addEdge puts each edge in exactly one out-edge
    	// list, each edge appears once, grouped by predecessor in node insertion order.
    	List<Edge> edges = new ArrayList<>();
    	for (Node node : getNodes()) {
    		edges.addAll(node.getOutEdges());
    	}
    	return edges;
    }
    
    public Node addDummyNode(int duration) {
        // Dummy nodes have a null user object.
        return addNode(null, duration, true);
    }
    
    public Node addNode(Object userObject, int duration) {
        return addNode(userObject, duration, false);
    }
    
    public Node addNode(Object userObject, int duration, boolean dummy) {
        Node node = new Node(userObject, duration, dummy);
        _nodes.add(node);
        return node;
    }
    
    public Edge addEdge(Object userObject, Node predecessor, Node successor, boolean positive) {
        Edge edge = new Edge(userObject, predecessor, successor, positive);
        // The edge lists are private to Node and filled only here, which keeps a node's in-edges
        // and its neighbours' out-edges consistent; adding the same pair twice gives two separate
        // edges.
        predecessor._outEdges.add(edge);
        successor._inEdges.add(edge);
        return edge;
    }
    
    static class Node implements I_DirectedGraphNode {
        
        private final List<Edge> _inEdges = new ArrayList<>();
        
        private final List<Edge> _outEdges = new ArrayList<>();
        
        private Object _userObject;
        
        private final int _duration;
        
        private final boolean _dummy;
        
        public Node(Object userObject, int duration, boolean dummy) {
            _userObject = userObject;
            _duration = duration;
            _dummy = dummy;
        }
        
        public List<Edge> getInEdges() {
            return Collections.unmodifiableList(_inEdges);
        }
        
        public List<Edge> getOutEdges() {
            return Collections.unmodifiableList(_outEdges);
        }
        
        @Override
        public Object getUserObject() {
            return _userObject;
        }
        
        @Override
        public void setUserObject(Object object) {
            _userObject = object;
        }
        
        @Override
        public List<Node> getChildren() {
            
            // Derived from out-edges on each call, so a successor reached by two edges is listed
            // twice.
            List<Node> children = new ArrayList<>();
            for (Edge outEdge : getOutEdges()) {
                children.add(outEdge.getSuccessor());
            }
            return children;
        }
        
        @Override
        public boolean hasChild(I_DirectedGraphNode node) {
            // Linear scan over a freshly built child list.
            return getChildren().contains(node);
        }
        
        public int getDuration() {
            return _duration;
        }
        
        public boolean isDummy() {
        	return _dummy;
        }
        
        @Override
        public String toString() {
        	return String.format("Node:%s", _userObject);
        }
    }
    
    static class Edge {
        
        private final Node _predecessor;
        
        private final Node _successor;
        
        private final boolean _positive;
        
        private final Object _userObject;
        
        public Edge(Object userObject, Node predecessor, Node successor, boolean positive) {
            _userObject = userObject;
            _predecessor = predecessor;
            _successor = successor;
            _positive = positive;
        }
        
        public Object getUserObject() {
            return _userObject;
        }
        
        public Node getPredecessor() {
            return _predecessor;
        }
        
        public Node getSuccessor() {
            return _successor;
        }
        
        public boolean isPositive() {
            return _positive;
        }
        
        @Override
        public String toString() {
            // Shows both endpoints through Node.toString, e.g. "Node:a-Node:b".
            return String.format("%s-%s", _predecessor, _successor);
        }
    }
}
