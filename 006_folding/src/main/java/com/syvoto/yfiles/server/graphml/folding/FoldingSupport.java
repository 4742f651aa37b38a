package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.server.graphml.support.NodeHierarchy;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the folding state of a graph, which is kept in data providers of the graph: the
 * expansion state of the group nodes ("ExpansionState"), the local root ("LocalRoot") and the view
 * states of collapsed nodes ("NodeViewStates", keyed by node) and of edges to them
 * ("EdgeViewStates", keyed by edge). Missing view states are created by the graph if it is a
 * {@link ViewStateCreator}.
 */
final class FoldingSupport {
  static final String EXPANSION_STATE = "ExpansionState";
  static final String LOCAL_ROOT = "LocalRoot";
  static final String NODE_VIEW_STATES = "NodeViewStates";
  static final String EDGE_VIEW_STATES = "EdgeViewStates";

  private FoldingSupport() {
  }

  /**
   * Returns the local root, the group node whose content is laid out, or <code>null</code> for the
   * whole graph.
   */
  static Node getLocalRoot(Graph graph) {
    // The root is the first node, in cursor order, that the provider marks true. Finding it scans
    // all nodes on every call.
    IDataProvider dp = graph.getDataProvider(LOCAL_ROOT);
    if (dp != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (dp.getBool(nc.node())) {
          return nc.node();
        }
      }
    }
    return null;
  }

  /**
   * Sets the local root; <code>null</code> selects the whole graph.
   */
  static void setLocalRoot(Graph graph, Node node) {
    IDataProvider dp = graph.getDataProvider(LOCAL_ROOT);
    // Without an acceptor the call does nothing.
    if (dp instanceof IDataAcceptor) {
      // The old root is cleared first, so setting through this method leaves at most one node
      // marked.
      Node old = getLocalRoot(graph);
      if (old != null) {
        ((IDataAcceptor) dp).setBool(old, false);
      }
      if (node != null) {
        ((IDataAcceptor) dp).setBool(node, true);
      }
    }
  }

  /**
   * Tells whether the node is expanded; nodes are expanded unless the expansion state says
   * otherwise.
   */
  static boolean isExpanded(Graph graph, Node node) {
    IDataProvider dp = graph.getDataProvider(EXPANSION_STATE);
    // Without a provider every node counts as expanded.
    return dp == null || dp.getBool(node);
  }

  /**
   * Sets the expansion state of the node.
   */
  static void setExpanded(Graph graph, Node node, boolean expanded) {
    IDataProvider dp = graph.getDataProvider(EXPANSION_STATE);
    if (dp instanceof IDataAcceptor) {
      ((IDataAcceptor) dp).setBool(node, expanded);
    }
  }

  /**
   * Returns the view state of the collapsed node; a missing one is created if the graph is a
   * {@link ViewStateCreator}, otherwise <code>null</code> is returned.
   */
  static NodeViewState getNodeViewState(Graph graph, DummyNodeId id) {
    IDataProvider dp = graph.getDataProvider(NODE_VIEW_STATES);
    // Node view states are keyed by the node, not by the id. This fits DummyNodeId, whose ids are
    // equal for the same node.
    NodeViewState state = dp != null ? (NodeViewState) dp.get(id.getMasterNode()) : null;
    if (state == null && graph instanceof ViewStateCreator) {
      state = ((ViewStateCreator) graph).createNodeViewState(id);
      // The new state is stored, so the next call returns it. If the provider cannot store it,
      // each call creates a fresh state.
      setNodeViewState(graph, id, state);
    }
    return state;
  }

  /**
   * Stores the view state of the collapsed node.
   */
  static void setNodeViewState(Graph graph, DummyNodeId id, NodeViewState state) {
    IDataProvider dp = graph.getDataProvider(NODE_VIEW_STATES);
    if (dp instanceof IDataAcceptor) {
      ((IDataAcceptor) dp).set(id.getMasterNode(), state);
    }
  }

  /**
   * Returns the view state of the edge with the given id; a missing one is created if the graph is
   * a {@link ViewStateCreator}, otherwise <code>null</code> is returned.
   */
  static EdgeViewState getEdgeViewState(Graph graph, DummyEdgeId id) {
    if (id == null) {
      return null;
    }
    // Lookup passes false so that reading never installs an empty map.
    Map<DummyEdgeId, EdgeViewState> states = edgeStates(graph, id, false);
    EdgeViewState state = states != null ? states.get(id) : null;
    if (state == null && graph instanceof ViewStateCreator) {
      state = ((ViewStateCreator) graph).createEdgeViewState(id);
      setEdgeViewState(graph, id, state);
    }
    return state;
  }

  /**
   * Stores the view state of the edge with the given id.
   */
  static void setEdgeViewState(Graph graph, DummyEdgeId id, EdgeViewState state) {
    Map<DummyEdgeId, EdgeViewState> states = edgeStates(graph, id, true);
    if (states != null) {
      // If no map exists and none can be installed, the state is dropped.
      states.put(id, state);
    }
  }

  // the view states of an edge, one for each way its ends are remapped
  private static Map<DummyEdgeId, EdgeViewState> edgeStates(Graph graph, DummyEdgeId id, boolean create) {
    IDataProvider dp = graph.getDataProvider(EDGE_VIEW_STATES);
    if (dp == null) {
      return null;
    }
    // The provider must hold, for each edge, a Map from DummyEdgeId to EdgeViewState.
    Map<DummyEdgeId, EdgeViewState> states = (Map<DummyEdgeId, EdgeViewState>) dp.get(id.getMasterEdge());
    if (states == null && create && dp instanceof IDataAcceptor) {
      states = new HashMap<DummyEdgeId, EdgeViewState>();
      ((IDataAcceptor) dp).set(id.getMasterEdge(), states);
    }
    return states;
  }

  /**
   * Returns the node that owns the port at the source (or target) end of the dummy edge: the
   * visible node that replaces that end.
   */
  static Object getPortOwner(DummyEdgeId id, boolean source) {
    return source ? id.getSource() : id.getTarget();
  }

  /**
   * Makes the folding state consistent with the graph: a local root that is no longer a group node
   * of the graph is reset.
   */
  static void validateFoldingState(Graph graph) {
    Node root = getLocalRoot(graph);
    // A root that has lost its group status is cleared, so later layouts use the whole graph.
    if (root != null && !NodeHierarchy.isGroupNode(root)) {
      setLocalRoot(graph, null);
    }
  }
}
