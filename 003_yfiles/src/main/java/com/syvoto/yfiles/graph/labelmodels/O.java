package com.syvoto.yfiles.graph.labelmodels;

/**
 * Describes how well a label position suits automatic labeling, as the serialization code names it;
 * {@link ILabelCandidateDescriptor} extends it.
 */
public interface O {
  /**
   * Whether a label at this position lies outside of its owner.
   */
  boolean isExternal();

  /**
   * The weight of the position; candidates with a higher profit are preferred.
   */
  double getProfit();
}
