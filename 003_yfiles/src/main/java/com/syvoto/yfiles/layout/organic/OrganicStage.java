package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * A filter of the organic layout whose substructures are laid out by {@link SubstructureLayout}s: the substructures
 * are searched per partition of the graph (given by the partition keys, if any) among the nodes that may move.
 */
abstract class OrganicStage extends SubstructureHelper.AbstractFilter {
  /**
   * The layout this stage belongs to.
   */
  protected final OrganicLayout layout;

  /**
   * The partition of each node, or <code>null</code> if the graph forms one partition.
   */
  protected final INodeMap partitionKeys;

  /**
   * The minimum number of nodes of a tree substructure.
   */
  protected int treeSubstructureSize;

  OrganicStage(OrganicLayout layout, INodeMap partitionKeys) {
    super(layout);
    this.layout = layout;
    this.partitionKeys = partitionKeys;
  }

  /**
   * Final, so subclasses supply their substructures only through createLayouters.
   */
  @Override
  final List<Object> createSubstructures(LayoutGraph graph) {
    return createLayouters(graph);
  }

  /**
   * Returns the {@link SubstructureLayout}s of the substructures found in the graph.
   */
  abstract List<Object> createLayouters(LayoutGraph graph);

  /**
   * Returns whether an edge between the given nodes may belong to a substructure: it is no self-loop and connects
   * nodes of the same partition.
   */
  boolean acceptsEdge(Node source, Node target) {
    if (source == target) {
      return false;
    }
    // Without partition keys, every edge that is not a self-loop qualifies.
    if (partitionKeys == null) {
      return true;
    }
    final Object sourceKey = partitionKeys.get(source);
    final Object targetKey = partitionKeys.get(target);
    // Keys are compared with equals, so distinct but equal key objects match. Two null keys count
    // as the same partition, and a null key never matches a non-null one.
    return sourceKey == null ? targetKey == null : sourceKey.equals(targetKey);
  }

  /**
   * Returns whether the node may belong to a substructure: it is not fixed.
   */
  boolean isIncluded(Node node) {
    return !isFixed(node);
  }
}
