package com.syvoto.yfiles.graph.labelmodels;

/**
 * Describes how well a label position suits automatic labeling: whether the label lies outside of
 * its owner, and the weight of the position.
 */
public interface ILabelCandidateDescriptor extends O {
  /**
   * Whether a label at this position lies outside of its owner.
   */
  boolean isExternal();

  /**
   * The weight of the position; candidates with a higher profit are preferred.
   */
  double getProfit();
}
