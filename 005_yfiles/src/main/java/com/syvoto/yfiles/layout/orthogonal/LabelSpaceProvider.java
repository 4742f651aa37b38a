package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Tells which regions next to a node are taken, so that edge labels are placed elsewhere. It is
 * the planar layout state of the label candidates: the orthogonal layout hands the same object to
 * an {@link EdgeLabelHandler} as its graph context and to the label placer as its space provider.
 */
abstract class LabelSpaceProvider extends PlanarLayoutState {
  LabelSpaceProvider(LayoutGraph graph, yf context) {
    // The graph and context go to the layout state, because the same object also serves an
    // EdgeLabelHandler as its graph context.
    super(graph, context);
  }

  /**
   * Returns the taken regions next to the node.
   */
  abstract YList getOccupiedRegions(LayoutGraph graph, Node node);
}
