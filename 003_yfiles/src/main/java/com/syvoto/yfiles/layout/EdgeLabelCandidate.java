package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * A possible placement of an edge label.
 */
public class EdgeLabelCandidate extends LabelCandidate {

  /**
   * Creates a candidate for the edge label; <code>internal</code> tells whether it lies on the
   * edge.
   */
  public EdgeLabelCandidate(YOrientedRectangle box, Object modelParameter, IEdgeLabelLayout owner, boolean internal) {
    super(box, modelParameter, owner, internal);
  }

  /**
   * The constructor accepts only an IEdgeLabelLayout as owner and passes it on, which this
   * narrowing cast relies on.
   */
  @Override
  public IEdgeLabelLayout getOwner() {
    return (IEdgeLabelLayout) super.getOwner();
  }
}
