package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Constraints of the layer sequencer for group nodes that is registered with the graph under
 * {@link #GROUP_NODE_FILTER_DPKEY}: it decides which groups are kept together and adjusts the layer orders.
 * <p>
 * Without a registered filter the sequencer treats all groups alike.
 * </p>
 */
interface GroupNodeFilter
{
  /**
   * Key of the graph data provider that holds the filter.
   */
  GraphDpKey<GroupNodeFilter> GROUP_NODE_FILTER_DPKEY =
      new GraphDpKey<>(GroupNodeFilter.class, GroupNodeFilter.class, "GroupNodeFilterDpKey");

  /**
   * Returns the filter registered with the graph, or <code>null</code> if there is none.
   */
  static GroupNodeFilter fromGraph(LayoutGraph graph) {
    final IDataProvider dp = graph.getDataProvider(GROUP_NODE_FILTER_DPKEY);
    // A registered provider that yields null or an object of another type counts as no filter, so
    // callers need only a null check.
    final Object filter = dp != null ? dp.get(graph) : null;
    return filter instanceof GroupNodeFilter ? (GroupNodeFilter) filter : null;
  }

  /**
   * Returns whether the given label's edge runs against the flow of the layout, so that the label's preferred
   * source and target ends are swapped. The filter and the label may be <code>null</code>; the decision only
   * depends on the edge.
   */
  static boolean isPostDependency(ILayoutDataProvider layoutData, GroupNodeFilter filter, Edge edge,
      LabelLayoutData label) {
    // Missing edge data counts as not reversed, so edges without data keep their preferred label
    // ends.
    final IEdgeData edgeData = layoutData.getEdgeData(edge);
    return edgeData != null && edgeData.isReversed();
  }

  /**
   * Returns whether the nodes of the given group are kept together in the layers.
   */
  boolean accepts(Node groupNode);

  /**
   * Applies the constraints to the orders of all layers.
   */
  void applyToLayers(YList[] layers, int[] layerCounts);

  /**
   * Applies the constraints to the order of one layer.
   */
  void applyToLayer(YList layer, int[] layerCounts, int layerIndex);

  /**
   * Adjusts the order of a layer after it was sorted.
   */
  void adjustLayer(YList layer, int[] positions, int layerIndex);
}
