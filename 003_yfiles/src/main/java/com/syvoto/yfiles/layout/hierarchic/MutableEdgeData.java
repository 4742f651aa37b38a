package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Edge layout data that the layout may change while it works.
 */
interface MutableEdgeData extends IEdgeData {

  /**
   * Marks the edge as pointing against (or along) its original direction.
   */
  void setReversed(boolean reversed);

  /**
   * Returns data like this one but with the given port constraint at the source (or target) end.
   */
  IEdgeData withPortConstraint(boolean source, PortConstraint constraint);
}
