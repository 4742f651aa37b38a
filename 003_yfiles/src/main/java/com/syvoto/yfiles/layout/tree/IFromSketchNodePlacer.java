package com.syvoto.yfiles.layout.tree;

import java.util.Comparator;

/**
 * A node placer that can keep the order of the children as given by the current drawing.
 */
public interface IFromSketchNodePlacer extends INodePlacer {

  /**
   * Returns a comparator for the outgoing edges of a node that sorts them like the current positions
   * of their targets.
   */
  Comparator<Object> createFromSketchComparator();
}
