package com.syvoto.yfiles.algorithms;

import java.util.HashMap;

/**
 * The aggregation hierarchy of a graph as a tree: one node per {@link AggregationInfo} of the nodes and of their
 * ancestors, with edges from each aggregation to its children.
 */
class AggregationView
{
  private Graph graph = new Graph();
  private HashMap<AggregationInfo, Node> nodeOf = new HashMap<>();
  private HashMap<Node, AggregationInfo> infoOf = new HashMap<>();
  private HashMap<Node, Node> originalOf = new HashMap<>();

  /**
   * Creates the tree of the aggregations of the nodes of the given graph.
   * @param source the graph
   * @param aggregations maps the nodes of the graph to their {@link AggregationInfo}
   */
  AggregationView(Graph source, IDataProvider aggregations) {
    for (INodeCursor nc = source.getNodeCursor(); nc.ok(); nc.next()) {
      final AggregationInfo info = (AggregationInfo) aggregations.get(nc.node());
      if (info != null) {
        // Only nodes with an aggregation are recorded. Ancestor aggregations created on the way by
        // nodeFor map to no original node.
        originalOf.put(nodeFor(info), nc.node());
      }
    }
  }

  /**
   * Returns the single tree node for the aggregation. On first use it creates that node and,
   * recursively, the nodes of its ancestors. Lookups use the info object as the map key.
   */
  private Node nodeFor(AggregationInfo info) {
    Node v = nodeOf.get(info);
    if (v == null) {
      v = graph.createNode();
      nodeOf.put(info, v);
      infoOf.put(v, info);
      final AggregationInfo parent = info.getParentAggregation();
      if (parent != null) {
        // The parent's node exists before the edge is created, so every edge runs from parent to
        // child.
        graph.createEdge(nodeFor(parent), v);
      }
    }
    return v;
  }

  /**
   * Returns the tree.
   */
  Graph getGraph() {
    return graph;
  }

  /**
   * Returns the node of the tree that stands for the topmost aggregation, or <code>null</code> if the graph has
   * no aggregations. If there are several topmost aggregations, the first one found is returned.
   */
  Node getRoot() {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      // Edges only run from parent to child, so a node without incoming edges is a topmost
      // aggregation.
      if (nc.node().inDegree() == 0) {
        return nc.node();
      }
    }
    return null;
  }

  /**
   * Returns the aggregation a node of the tree stands for.
   */
  AggregationInfo getAggregationInfo(Node node) {
    return infoOf.get(node);
  }

  /**
   * Returns the children of a node of the tree.
   */
  NodeList getChildren(Node node) {
    final NodeList children = new NodeList();
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      children.add(ec.edge().target());
    }
    return children;
  }

  /**
   * Returns the node of the graph whose aggregation a node of the tree stands for, or <code>null</code> for an
   * aggregation that belongs to no node.
   */
  Node getOriginalNode(Node node) {
    return originalOf.get(node);
  }

  /**
   * Releases the tree.
   */
  void dispose() {
    // Fresh empty containers drop all references to the old tree. The view stays usable but is
    // empty.
    graph = new Graph();
    nodeOf = new HashMap<>();
    infoOf = new HashMap<>();
    originalOf = new HashMap<>();
  }
}
