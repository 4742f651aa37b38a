package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Tells which boxes a node and its labels occupy.
 */
interface LabelBoxProvider {
  /**
   * Returns the boxes (<code>YRectangle</code>s) the node occupies.
   */
  YList getNodeBoxes(LayoutGraph graph, Node node);
}
