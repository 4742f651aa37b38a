package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Turns an {@link ILayerer} into a layerer that writes the layer of each node into a node map, the
 * counterpart of {@link LayererWrapper}: edges that point upwards afterwards are reversed and
 * reported. The layerer runs without layout data.
 */
final class h implements RankingPolicyHolder {

  private final ILayerer layerer;

  h(ILayerer layerer) {
    this.layerer = layerer;
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layerIds, EdgeList reversedEdges) {
    final Edge[] edges = graph.getEdgeArray();
    // Sources are recorded before the layerer runs, because it may reverse edges itself.
    final Node[] sources = new Node[edges.length];
    for (int i = 0; i < edges.length; i++) {
      sources[i] = edges[i].source();
    }
    // Neither the layers nor the layerer get layout data.
    final ILayers layers = new HierarchicLayoutCore.LayersImpl(null);
    layerer.assignLayers(graph, layers, null);
    for (int i = 0; i < layers.size(); i++) {
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        // The index of the layer becomes the node's layer id.
        layerIds.setInt(nc.node(), i);
      }
    }
    // an edge counts as reversed if it is turned against its original direction at the end; edges
    // that point upwards are turned, too
    for (int i = 0; i < edges.length; i++) {
      final Edge edge = edges[i];
      // Edges that the layerer removed from the graph are skipped.
      if (!graph.contains(edge)) {
        continue;
      }
      boolean turned = edge.source() != sources[i];
      if (layerIds.getInt(edge.source()) > layerIds.getInt(edge.target())) {
        graph.reverseEdge(edge);
        // Example: if the layerer reversed an edge and it now points upwards, it is reversed back,
        // ends in its original direction and is not reported.
        turned = !turned;
      }
      if (turned) {
        reversedEdges.add(edge);
      }
    }
    // Returns the number of layers.
    return layers.size();
  }
}
