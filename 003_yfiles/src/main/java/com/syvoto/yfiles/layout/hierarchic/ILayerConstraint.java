package com.syvoto.yfiles.layout.hierarchic;

/**
 * A constraint on the layers of nodes, with a priority for resolving conflicts between
 * constraints.
 */
public interface ILayerConstraint {

  /**
   * Returns the priority of the constraint.
   */
  int getPriority();

  /**
   * Sets the priority of the constraint.
   */
  void setPriority(int priority);
}
