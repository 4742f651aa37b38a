package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;

/**
 * Tells a {@link ClassicOrganicLayout} that lays out a subset of the nodes which nodes take part: the affected nodes
 * marked by the provider of {@link ClassicOrganicLayout#AFFECTED_NODES_DPKEY}, and for the scopes that lay out
 * mainly the subset also the partially affected nodes, i.e. the other neighbors of affected nodes.
 */
class TreeGroupHelper
{
  private final LayoutGraph graph;
  private final ClassicOrganicLayout layout;
  /**
   * Both sets are replaced rather than cleared in prepare and restore.
   */
  private HashSet<Node> affected = new HashSet<>();
  private HashSet<Node> partiallyAffected = new HashSet<>();

  TreeGroupHelper(LayoutGraph graph, ClassicOrganicLayout layout) {
    this.graph = graph;
    this.layout = layout;
  }

  /**
   * Collects the affected and the partially affected nodes of the graph for the given {@link Scope} value.
   */
  void prepare(LayoutGraph graph, byte scope) {
    // Uses the graph parameter, not the field set by the constructor.
    affected = new HashSet<>();
    partiallyAffected = new HashSet<>();
    final IDataProvider dp = graph.getDataProvider(ClassicOrganicLayout.AFFECTED_NODES_DPKEY);
    // Without the provider nothing is affected, both sets stay empty, and the scope value is not
    // checked.
    if (dp == null) {
      return;
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (dp.getBool(nc.node())) {
        affected.add(nc.node());
      }
    }
    // Throws IllegalArgumentException for a scope byte outside 0 to 3.
    final Scope s = Scope.fromOrdinal(scope);
    // For ALL and SUBSET, partiallyAffected stays empty.
    if (s == Scope.MAINLY_SUBSET || s == Scope.MAINLY_SUBSET_GEOMETRIC) {
      for (Node v : affected) {
        for (INodeCursor nc = v.getNeighborCursor(); nc.ok(); nc.next()) {
          // Affected neighbors are excluded, so the two sets never overlap.
          if (!affected.contains(nc.node())) {
            partiallyAffected.add(nc.node());
          }
        }
      }
    }
  }

  /**
   * Releases the collected nodes.
   */
  void restore(LayoutGraph graph) {
    affected = new HashSet<>();
    partiallyAffected = new HashSet<>();
  }

  /**
   * Returns whether the node is affected, i.e. laid out freely.
   */
  boolean isAffected(Node node) {
    return affected.contains(node);
  }

  /**
   * Returns whether the node is not affected but a neighbor of an affected node, so that it may move a little.
   */
  boolean isPartiallyAffected(Node node) {
    return partiallyAffected.contains(node);
  }

  /**
   * Returns the number of distinct neighbors of the node.
   */
  int getDegree(Node node) {
    // The set drops repeats from parallel edges and self-loops are skipped. For example, two edges
    // to u plus a self-loop give 1.
    final HashSet<Node> neighbors = new HashSet<>();
    for (INodeCursor nc = node.getNeighborCursor(); nc.ok(); nc.next()) {
      if (nc.node() != node) {
        neighbors.add(nc.node());
      }
    }
    return neighbors.size();
  }
}
