package com.syvoto.yfiles.layout;

/**
 * Rates label candidates: the higher the profit, the more a labeling algorithm prefers the
 * candidate.
 */
public interface IProfitModel {

  /**
   * Returns the profit of the candidate, usually between 0 and 1.
   */
  double getProfit(LabelCandidate candidate);
}
