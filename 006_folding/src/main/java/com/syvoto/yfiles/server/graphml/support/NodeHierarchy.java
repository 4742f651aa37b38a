package com.syvoto.yfiles.server.graphml.support;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.GroupingKeys;

/**
 * Answers questions about the group hierarchy of a graph. The hierarchy is given by the data
 * providers of the graph registered under {@link GroupingKeys#GROUP_DPKEY} (which nodes are group
 * nodes), {@link GroupingKeys#NODE_ID_DPKEY} (the id of each node; the node itself if there is no
 * such provider) and {@link GroupingKeys#PARENT_NODE_ID_DPKEY} (the id of the parent group of each
 * node; <code>null</code> for top level nodes). Only the nodes currently in the graph are
 * considered.
 */
public final class NodeHierarchy {

  private NodeHierarchy() {
  }

  /**
   * Tells whether the node is a group node.
   */
  public static boolean isGroupNode(Node node) {
    Graph graph = node.getGraph();
    // A node without a graph, or a graph without a group provider, counts as no group.
    IDataProvider groups = graph != null ? graph.getDataProvider(GroupingKeys.GROUP_DPKEY) : null;
    return groups != null && groups.getBool(node);
  }

  /**
   * Returns the group node that contains the node, or <code>null</code> for a top level node.
   */
  public static Node getParent(Node node) {
    Graph graph = node.getGraph();
    if (graph == null) {
      return null;
    }
    IDataProvider parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    Object parentId = parentIds != null ? parentIds.get(node) : null;
    if (parentId == null) {
      return null;
    }
    // This scans all nodes on each call, and the first node whose id matches wins.
    // getTopLevelNodes is therefore quadratic.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (parentId.equals(idOf(graph, nc.node()))) {
        return nc.node();
      }
    }
    return null;
  }

  /**
   * Returns the nodes directly contained in the group node (empty for other nodes).
   */
  public static NodeList getChildren(Node node) {
    NodeList children = new NodeList();
    Graph graph = node.getGraph();
    if (graph == null) {
      return children;
    }
    IDataProvider parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    if (parentIds == null) {
      return children;
    }
    Object id = idOf(graph, node);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Object parentId = parentIds.get(nc.node());
      // A node that names itself as parent is not listed as its own child.
      if (parentId != null && parentId.equals(id) && nc.node() != node) {
        children.add(nc.node());
      }
    }
    return children;
  }

  /**
   * Returns the nodes of the graph that are not contained in a group node of the graph.
   */
  public static NodeList getTopLevelNodes(Graph graph) {
    NodeList result = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      // A node whose parent id matches no node in the graph counts as top level.
      if (getParent(nc.node()) == null) {
        result.add(nc.node());
      }
    }
    return result;
  }

  private static Object idOf(Graph graph, Node node) {
    IDataProvider ids = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    Object id = ids != null ? ids.get(node) : null;
    // Without an id the node itself serves as its id, so parent ids must then be node objects.
    return id != null ? id : node;
  }
}
