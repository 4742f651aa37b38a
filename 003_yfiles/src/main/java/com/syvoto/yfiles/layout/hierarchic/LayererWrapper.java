package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Turns a layerer that writes layer indices into a node map into an {@link ILayerer}: the layers
 * are created and filled from the indices, and the edges the layerer reversed are turned back.
 */
final class LayererWrapper implements ILayerer {

  private final RankingPolicyHolder layerer;

  LayererWrapper(RankingPolicyHolder layerer) {
    this.layerer = layerer;
  }

  /** Returns the wrapped layerer. */
  RankingPolicyHolder i() {
    return layerer;
  }

  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    INodeMap layerIds = graph.createNodeMap();
    EdgeList reversed = new EdgeList();
    try {
      // The layerer only records which edges it reversed; they are turned here, before the nodes
      // go into the layers.
      int count = layerer.assignNodeLayer(graph, layerIds, reversed);
      for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
      }
      // New layers go after any existing ones, so the layerer's indices, counted from 0, are
      // offset by the current size.
      int first = layers.size();
      for (int i = 0; i < count; i++) {
        layers.insert(LayerType.NORMAL, first + i);
      }
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        // Every index must be below count, or getLayer is asked for a layer that was never
        // inserted.
        layers.getLayer(first + layerIds.getInt(nc.node())).add(nc.node());
      }
    } finally {
      // The node map is released even when the layerer throws.
      graph.disposeNodeMap(layerIds);
    }
  }
}
