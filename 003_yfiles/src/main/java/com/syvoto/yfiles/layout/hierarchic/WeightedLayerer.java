package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.layout.LayoutGraph;

import javax.annotation.Nonnull;

/**
 * Layers a graph so that the weighted sum of the edge lengths is small. Cycles are broken by
 * reversing a set of edges with a small total weight; the weights are read from
 * {@link ConstraintIncrementalLayerer#ADDITIONAL_EDGE_WEIGHT_DPKEY}, every edge weighs 1 without
 * such a provider and negative weights count as 0.
 */
public class WeightedLayerer implements RankingPolicyHolder, ILayerer {

  public WeightedLayerer() {
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layerIds, EdgeList reversedEdges) {
    // An empty graph gets zero layers and no reversed edges.
    if (graph.isEmpty()) {
      return 0;
    }
    final IDataProvider provider = graph.getDataProvider(ConstraintIncrementalLayerer.ADDITIONAL_EDGE_WEIGHT_DPKEY);
    // The edge array is taken once, so both loops below see every edge of the graph as it is at
    // this point.
    final Edge[] edges = graph.getEdgeArray();
    final IDataProvider weights = new DataProviderAdapter() {
      @Override
      public int getInt(Object edge) {
        // Negative weights count as 0, and every edge weighs 1 without a provider. getDouble gives
        // the same whole number.
        return provider != null ? Math.max(0, provider.getInt(edge)) : 1;
      }

      @Override
      public double getDouble(Object edge) {
        return getInt(edge);
      }
    };
    // break the cycles by reversing cheap edges
    final IEdgeMap cycleEdges = graph.createEdgeMap();
    Cycles.findCycleEdges(graph, cycleEdges, weights);
    for (Edge e : edges) {
      if (cycleEdges.getBool(e)) {
        // Reversed edges are reported so the caller can turn them back.
        graph.reverseEdge(e);
        reversedEdges.add(e);
      }
    }
    graph.disposeEdgeMap(cycleEdges);

    // self-loops are left out of the rank assignment, they span no layers
    final EdgeList selfLoops = new EdgeList();
    for (Edge e : edges) {
      if (e.isSelfLoop()) {
        // A self-loop cannot lie between two different layers, so it is hidden during the rank
        // assignment.
        graph.hide(e);
        selfLoops.add(e);
      }
    }
    try {
      return RankAssignments.simplex(graph, layerIds, weights, null);
    } finally {
      // The finally block unhides the loops even if the rank assignment throws; they are unhidden
      // in the reverse order of hiding.
      for (int i = selfLoops.size() - 1; i >= 0; i--) {
        graph.unhide((Edge) selfLoops.get(i));
      }
    }
  }

  /**
   * Assigns each node of the given graph to a layer.
   */
  @Override
  public void assignLayers(@Nonnull LayoutGraph graph, @Nonnull ILayers layers, @Nonnull ILayoutDataProvider ldp) {
    // The wrapper runs this map-based layerer through the ILayers interface.
    LayererWrapper wrapper = new LayererWrapper(this);
    wrapper.assignLayers(graph, layers, ldp);
  }
}
