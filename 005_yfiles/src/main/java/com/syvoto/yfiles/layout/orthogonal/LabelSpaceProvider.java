package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Tells which regions next to a node are taken, so that edge labels are placed elsewhere.
 */
interface LabelSpaceProvider {
  /**
   * Returns the taken regions next to the node.
   */
  YList getOccupiedRegions(LayoutGraph graph, Node node);
}
