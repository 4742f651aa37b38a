/*
 * Turns node labels into routing obstacles and later copies them into the cells they fall in.
 * preparePartition runs first: it reads the router's label settings, computes each label's box,
 * widens it by a margin and registers it with its crossing penalty factor as obstacle data.
 * onCellFinalized then collects the label obstacles of each finished cell and stores their layouts
 * and factors as cell data, so the flag set during preparation must already hold when cells are
 * finalized.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds obstacles formed by the node labels, maps them to partition cells,
 * and stores the layouts of the obstacles in the cells.
 */
class NodeLabelObstacles extends GraphPartitionExtensionAdapter {

  /** A margin around each node label. */
  private static final double margin = 3.0;

  /**
   * Set by preparePartition and read by onCellFinalized; while it is false, no label data is
   * written to any cell.
   */
  boolean nodeLabelConsiderationEnabled;

  public void preparePartition(final PathSearchConfiguration configuration, final GraphPartition partition) {
    final boolean stopped = PathSearchExtension.stopFlag;

    super.preparePartition(configuration, partition);

    nodeLabelConsiderationEnabled = configuration.getEdgeRouter().isNodeLabelConsiderationEnabled();
    if (!nodeLabelConsiderationEnabled) {
      // label consideration disabled, no need to add label obstacles
      return;
    }

    // When no provider is registered, every label gets a factor of 1.
    final IDataProvider labelCrossingPenaltyFactorsProvider =
        configuration.getGraph().getDataProvider(EdgeRouter.LABEL_CROSSING_PENALTY_FACTOR_DPKEY);
    final boolean ignoreInnerNodeLabelsEnabled = configuration.getEdgeRouter().isIgnoringInnerNodeLabelsEnabled();

    final LayoutGraph graph = configuration.getGraph();

    // get the mark for node labels which should be ignored
    IDataProvider ignoredLabelsDp = graph.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);

    // add obstacles formed by node labels and store the label layouts in the obstacles
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      INodeLayout nl = graph.getNodeLayout(node);
      for (final INodeLabelLayout ll : graph.getNodeLabelLayout(node)) {
        if(stopped) break;

        // consider only labels that should not be ignored
        if(ignoredLabelsDp == null || !ignoredLabelsDp.getBool(ll)) {
          YRectangle bb = labelBox(ll, nl);

          // With inner labels ignored, a label whose box lies wholly inside the node bounds (edges
          // touching count as inside) gets no obstacle; for a node spanning x 0 to 50, a label
          // spanning 10 to 40 whose y-range also fits is skipped.
          if (!ignoreInnerNodeLabelsEnabled || !(nl.getX() <= bb.x && nl.getX() + nl.getWidth() >= bb.getX() + bb.getWidth() &&
              nl.getY() <= bb.getY() && nl.getY() + nl.getHeight() >= bb.getY() + bb.getHeight())) {
            // The margin of 3 is added on every side, so a 20 by 10 box at (5, 5) becomes 26 by 16
            // at (2, 2).
            final YRectangle box = inflateBox(bb);
            final double crossingPenaltyFactor = labelCrossingPenaltyFactorsProvider != null
                ? labelCrossingPenaltyFactorsProvider.getDouble(ll) : 1;
            partition.createObstacle(box, new LabelObstacleData(ll, crossingPenaltyFactor));
          }
        }
      }

      if(stopped) break;
    }
  }

  /**
   * Asks the label's model where a label of its oriented box size sits for this node layout and
   * parameter, giving the label's current bounds.
   */
  private static YRectangle labelBox(final INodeLabelLayout ll, final INodeLayout nl) {
    YDimension dim = ll.getOrientedBox().getSize();
    return ll.getLabelModel().
        getLabelPlacement(dim, nl, ll.getModelParameter()).
        getBoundingBox();
  }

  private static YRectangle inflateBox(final YRectangle bb) {
    return new YRectangle(bb.getX() - margin, bb.getY() - margin,
        bb.getWidth() + 2 * margin, bb.getHeight() + 2 * margin);
  }

  public void onCellFinalized(final PartitionCell cell) {
    final boolean stopped = PathSearchExtension.stopFlag;
    if (nodeLabelConsiderationEnabled) {
      // store the label layouts as cell data
      int labelCount = 0;
      List<INodeLabelLayout> labels = new ArrayList<INodeLabelLayout>();
      List<Double> labelCrossingPenaltyFactors = new ArrayList<Double>();
      // Only obstacles whose data is LabelObstacleData are taken; the two lists grow together, so
      // index i of both refers to the same label.
      for(Obstacle obstacle : getGraphPartition().getObstacles(cell)) {
        if(stopped) break;
        if(obstacle.getData() instanceof LabelObstacleData) {
          ++labelCount;
          LabelObstacleData labelObstacleData = (LabelObstacleData) obstacle.getData();
          labels.add(labelObstacleData.layout);
          labelCrossingPenaltyFactors.add(labelObstacleData.crossingPenaltyFactor);
        }
      }
      // The keys are left unset for cells without labels rather than holding empty lists.
      if(labelCount > 0) {
        cell.putData(PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY, labels);
        cell.putData(PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY, labelCrossingPenaltyFactors);
      }
    }
  }

  /**
   * Pairs a label layout with its crossing penalty factor so both can be read back from the
   * obstacle.
   */
  static class LabelObstacleData {
    final INodeLabelLayout layout;
    final double crossingPenaltyFactor;

    LabelObstacleData(final INodeLabelLayout layout, final double crossingPenaltyFactor) {
      this.layout = layout;
      this.crossingPenaltyFactor = crossingPenaltyFactor;
    }

    /**
     * Returns the layout of the node label that forms the obstacle.
     */
    INodeLabelLayout getLabelLayout() {
      return layout;
    }
  }
}
