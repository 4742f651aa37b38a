package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * A possible placement of a node label.
 */
public class NodeLabelCandidate extends LabelCandidate {

  /**
   * Creates a candidate for the node label; <code>internal</code> tells whether it lies inside the
   * node.
   */
  public NodeLabelCandidate(YOrientedRectangle box, Object modelParameter, INodeLabelLayout owner, boolean internal) {
    super(box, modelParameter, owner, internal);
  }

  @Override
  public INodeLabelLayout getOwner() {
    // The constructor only takes an INodeLabelLayout owner, which is what lets this cast narrow
    // the type.
    return (INodeLabelLayout) super.getOwner();
  }
}
