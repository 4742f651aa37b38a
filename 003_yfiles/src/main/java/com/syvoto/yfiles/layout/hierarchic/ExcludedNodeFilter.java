package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Restricts the node orders the sequencers may produce: some nodes keep their place, and some
 * pairs of nodes must not be exchanged. It is registered for the graph under
 * {@link HierarchicLayoutCore#EXCLUDED_NODE_FILTER_DPKEY}.
 */
interface ExcludedNodeFilter {

  /**
   * Reads the data the filter needs; paired with {@link #dispose}.
   */
  void prepare(LayoutGraph graph, ILayoutDataProvider layoutData, boolean incremental);

  /**
   * Releases what {@link #prepare} created.
   */
  void dispose(LayoutGraph graph, ILayoutDataProvider layoutData, boolean incremental);

  /**
   * Whether the node keeps its place and must not be moved by a sequencer.
   */
  boolean isExcluded(LayoutGraph graph, Node node);

  /**
   * Whether the first node must not be moved past the second one.
   */
  boolean isExcluded(LayoutGraph graph, Node node, Node other);

  /**
   * Whether the two neighbouring nodes must not be exchanged.
   */
  boolean preventsExchange(LayoutGraph graph, Node node1, Node node2);

  /**
   * Whether the lower node must not be moved before the upper node.
   */
  boolean excludes(LayoutGraph graph, Node lowerNode, Node upperNode);

  /**
   * Computes, for each node (by node index), the range of positions it may take in its layer.
   */
  void computeRanges(LayoutGraph graph, int[] nearest, int[] layer);

  /**
   * Restores the fixed positions in the given layers and writes the positions (by node index).
   * @return whether an order was changed
   */
  boolean applyToLayers(LayoutGraph graph, YList[] layers, int[] positions, boolean incremental);

  /**
   * Returns a comparator that orders the nodes of a layer as the filter demands.
   */
  Comparator createLayerComparator(Graph graph, YList[] layers, int[] positions, boolean stable);
}
