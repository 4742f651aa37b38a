package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds obstacles formed by the labels of the edges that keep their paths, and stores the crossing
 * cost factors of these labels in the cells under
 * {@link PartitionCellKeys#EDGE_LABEL_CROSSING_COST_FACTORS_KEY}, where the
 * {@link EdgeLabelCrossingExtension} reads them. Works like {@link NodeLabelObstacles} does for the
 * node labels.
 */
class EdgeLabelObstacles extends GraphPartitionExtensionAdapter {

  /** A margin around each edge label. */
  private static final double margin = 3.0;

  /**
   * Set anew by each preparePartition and read again by onCellFinalized, so cells of a partition
   * made with edge labels not considered get no factor list.
   */
  private boolean edgeLabelConsiderationEnabled;

  public void preparePartition(final PathSearchConfiguration configuration, final GraphPartition partition) {
    super.preparePartition(configuration, partition);

    final EdgeRouter router = configuration.getEdgeRouter();
    edgeLabelConsiderationEnabled = router.isEdgeLabelConsiderationEnabled();
    if (!edgeLabelConsiderationEnabled) {
      return;
    }

    final LayoutGraph graph = configuration.getGraph();
    final IDataProvider labelCrossingPenaltyFactorsProvider =
        graph.getDataProvider(EdgeRouter.LABEL_CROSSING_PENALTY_FACTOR_DPKEY);
    // the labels that were ignored before the router marked labels for its own placement
    IDataProvider ignoredLabelsDp = graph.getDataProvider(e.lb);
    // The standard ignored-labels provider is read only when the first one is absent; the two are
    // never combined.
    if (ignoredLabelsDp == null) {
      ignoredLabelsDp = graph.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);
    }

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // the labels of routed edges move with their edges, only those of the other edges stay
      if (router.isAffected(edge, graph)) {
        continue;
      }
      final IEdgeLabelLayout[] labels = graph.getLabelLayout(edge);
      // An edge without a label array adds no obstacles.
      if (labels == null) {
        continue;
      }
      for (final IEdgeLabelLayout ll : labels) {
        if (ignoredLabelsDp != null && ignoredLabelsDp.getBool(ll)) {
          continue;
        }
        final YRectangle box = LabelGeometry.getLabelBounds(ll, graph.getEdgeLayout(edge),
            graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), margin);
        // Without the provider every label counts with factor 1.
        final double crossingPenaltyFactor = labelCrossingPenaltyFactorsProvider != null
            ? labelCrossingPenaltyFactorsProvider.getDouble(ll) : 1;
        partition.createObstacle(box, new EdgeLabelData(ll, crossingPenaltyFactor));
      }
    }
  }

  /**
   * Returns the box of the edge label as its model places it for the current layouts of the edge
   * and its end nodes, so the box follows the current edge path.
   */
  static YOrientedRectangle getLabelBox(final IEdgeLabelLayout ll, final IEdgeLayout edgeLayout,
                                        final INodeLayout sourceLayout, final INodeLayout targetLayout) {
    // The label keeps its current size; only its place is computed anew by its model from the
    // stored parameter.
    return ll.getLabelModel().getLabelPlacement(ll.getOrientedBox().getSize(), edgeLayout, sourceLayout,
        targetLayout, ll.getModelParameter());
  }

  public void onCellFinalized(final PartitionCell cell) {
    if (!edgeLabelConsiderationEnabled) {
      return;
    }
    List<Double> labelCrossingPenaltyFactors = new ArrayList<Double>();
    // One factor per edge label obstacle covering the cell, in obstacle order; two labels with
    // equal factors still give two entries.
    for (Obstacle obstacle : getGraphPartition().getObstacles(cell)) {
      if (obstacle.getData() instanceof EdgeLabelData) {
        labelCrossingPenaltyFactors.add(((EdgeLabelData) obstacle.getData()).crossingPenaltyFactor);
      }
    }
    // Cells without edge labels get no entry, so readers must allow the key to be missing.
    if (!labelCrossingPenaltyFactors.isEmpty()) {
      cell.putData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY, labelCrossingPenaltyFactors);
    }
  }

  /**
   * The data of an obstacle formed by an edge label.
   */
  static class EdgeLabelData {
    final IEdgeLabelLayout layout;
    final double crossingPenaltyFactor;

    EdgeLabelData(final IEdgeLabelLayout layout, final double crossingPenaltyFactor) {
      this.layout = layout;
      this.crossingPenaltyFactor = crossingPenaltyFactor;
    }

    /**
     * Returns the layout of the edge label that forms the obstacle.
     */
    IEdgeLabelLayout getLabelLayout() {
      return layout;
    }
  }
}
