package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The nesting of the nodes of a grouped graph, read from the data providers of
 * {@link GroupingKeys}. The virtual root of the hierarchy is represented by <code>null</code>: it is
 * the parent of the top level nodes.
 */
public class GroupingSupport {

  private Graph graph;
  private Map<Node, Node> parents = new HashMap<Node, Node>();
  private Map<Node, List<Node>> children = new HashMap<Node, List<Node>>();
  private Map<Node, Boolean> groups = new HashMap<Node, Boolean>();
  /**
   * Fixed at construction. Data providers registered later do not change it.
   */
  private final boolean active;

  /**
   * Reads the hierarchy of the graph. A graph without the grouping data providers is treated as
   * flat: all nodes are top level nodes.
   */
  public GroupingSupport(Graph graph) {
    this.graph = graph;
    this.active = isGrouped(graph);
    // These providers may be null when the graph is not grouped. They are only read inside the
    // active branches.
    IDataProvider idDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider parentIdDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    // A duplicate id leaves the later node in the map, so children that name this id end up under
    // that node.
    Map<Object, Node> nodesById = new HashMap<Object, Node>();
    if (active) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        Object id = idDp.get(node);
        // A node with a null id cannot be named as a parent.
        if (id != null) {
          nodesById.put(id, node);
        }
        // Only nodes flagged true are stored, so the map holds exactly the group nodes.
        if (groupDp.getBool(node)) {
          groups.put(node, Boolean.TRUE);
        }
      }
    }
    // The root gets a list up front, so it has one even when every node is nested.
    children.put(null, new ArrayList<Node>());
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Node parent = null;
      if (active) {
        Object parentId = parentIdDp.get(node);
        // A parent id that names no node makes the node a top level node.
        parent = parentId != null ? nodesById.get(parentId) : null;
        // A node that names itself as parent is made a top level node.
        if (parent == node) {
          parent = null;
        }
      }
      parents.put(node, parent);
      // HashMap accepts the null key, which stands for the root.
      List<Node> list = children.get(parent);
      if (list == null) {
        list = new ArrayList<Node>();
        children.put(parent, list);
      }
      list.add(node);
    }
  }

  /**
   * Whether the graph provides the grouping information (ids, parent ids and group flags).
   */
  public static boolean isGrouped(Graph graph) {
    return graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null;
  }

  /**
   * Whether the graph has no group nodes and no nested nodes (or no grouping information at all).
   */
  public static boolean isFlat(Graph graph) {
    if (!isGrouped(graph)) {
      return true;
    }
    IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    IDataProvider parentIdDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (groupDp.getBool(nc.node()) || parentIdDp.get(nc.node()) != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the graph whose hierarchy this instance describes.
   */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Whether the graph had grouping information when this instance was created.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Returns the virtual root of the hierarchy, which is <code>null</code>.
   */
  public Node getRoot() {
    return null;
  }

  /**
   * Whether the node is marked as group node.
   */
  public boolean isGroupNode(Node node) {
    return groups.containsKey(node);
  }

  /**
   * Returns the group node that directly contains the node; <code>null</code> for top level nodes.
   */
  public Node getParent(Node node) {
    return parents.get(node);
  }

  /**
   * Whether the node (or the root for <code>null</code>) directly contains other nodes.
   */
  public boolean hasChildren(Node node) {
    List<Node> list = children.get(node);
    return list != null && !list.isEmpty();
  }

  /**
   * Returns the nodes directly contained in the group node; for <code>null</code>, the top level
   * nodes.
   */
  public NodeList getChildren(Node node) {
    NodeList result = new NodeList();
    List<Node> list = children.get(node);
    if (list != null) {
      for (Node child : list) {
        // Nodes the graph no longer contains are left out. The hierarchy itself is read once and
        // is not updated.
        if (graph.contains(child)) {
          result.add(child);
        }
      }
    }
    return result;
  }

  /**
   * Returns all nodes contained in the group node at any depth, parents before their children.
   */
  public NodeList getDescendants(Node node) {
    NodeList result = new NodeList();
    List<Node> queue = new ArrayList<Node>();
    queue.add(node);
    // The queue grows during the loop, so the walk is breadth first. With C in B in A,
    // getDescendants(A) gives [B, C].
    for (int i = 0; i < queue.size(); i++) {
      List<Node> list = children.get(queue.get(i));
      if (list != null) {
        for (Node child : list) {
          // A node no longer in the graph is skipped together with everything below it.
          if (graph.contains(child)) {
            result.add(child);
            queue.add(child);
          }
        }
      }
    }
    return result;
  }

  /**
   * Whether the node lies inside the ancestor at any depth. Every node is a descendant of the root
   * (<code>null</code>); no node is its own descendant.
   */
  public boolean isDescendant(Node node, Node ancestor) {
    Node parent = getParent(node);
    while (parent != null) {
      if (parent == ancestor) {
        return true;
      }
      parent = getParent(parent);
    }
    // A null ancestor never matches inside the loop, so the root is decided here. isDescendant(n,
    // n) is false because the walk starts at the parent.
    return ancestor == null && node != null;
  }

  /**
   * Returns the deepest group that contains both nodes; <code>null</code> for the root.
   */
  public Node getNearestCommonAncestor(Node node1, Node node2) {
    // The walk starts at the parent of node1, so node1 itself is never returned, even when node2
    // lies inside it.
    for (Node candidate = getParent(node1); candidate != null; candidate = getParent(candidate)) {
      if (isDescendant(node2, candidate)) {
        return candidate;
      }
    }
    return null;
  }

  /**
   * Returns the node on the path from the node up to the group that is a direct child of the group;
   * <code>null</code> if the node does not lie inside the group.
   */
  public Node getRepresentative(Node node, Node group) {
    Node current = node;
    while (current != null) {
      Node parent = getParent(current);
      // With a null group this returns the top level ancestor: with C in B in A, it gives A for C.
      if (parent == group) {
        return current;
      }
      current = parent;
    }
    return null;
  }

  /**
   * Returns the top level node that contains the node (or the node itself if it is top level).
   */
  public Node getRepresentative(Node node) {
    return getRepresentative(node, null);
  }

  /**
   * Whether neither end of the edge is a group node.
   */
  public boolean isNormalEdge(Edge edge) {
    return !isGroupNode(edge.source()) && !isGroupNode(edge.target());
  }

  /**
   * Returns the edges that end inside the group node (at any depth) and start outside it.
   */
  public EdgeList getEdgesGoingIn(Node group) {
    return crossingEdges(group, true);
  }

  /**
   * Returns the edges that start inside the group node (at any depth) and end outside it.
   */
  public EdgeList getEdgesGoingOut(Node group) {
    return crossingEdges(group, false);
  }

  private EdgeList crossingEdges(Node group, boolean in) {
    EdgeList result = new EdgeList();
    // Edges at the group node itself are not checked, because the group is not among its
    // descendants.
    for (INodeCursor nc = getDescendants(group).nodes(); nc.ok(); nc.next()) {
      IEdgeCursor ec = in ? nc.node().getInEdgeCursor() : nc.node().getOutEdgeCursor();
      for (; ec.ok(); ec.next()) {
        Node other = ec.edge().opposite(nc.node());
        // Edges between the group node and its own content do not count as crossing.
        if (other != group && !isDescendant(other, group)) {
          result.add(ec.edge());
        }
      }
    }
    return result;
  }

  /**
   * Releases the hierarchy data; the instance must not be used afterwards.
   */
  public void dispose() {
    // Afterwards the queries answer as for an empty hierarchy instead of throwing; graph and
    // active are kept.
    parents = new HashMap<Node, Node>();
    children = new HashMap<Node, List<Node>>();
    groups = new HashMap<Node, Boolean>();
  }
}
