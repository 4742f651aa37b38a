package com.syvoto.yfiles.layout;

/**
 * A profit model that rates all candidates alike except for their custom profit: a labeling using
 * it only avoids overlaps, unless the candidates carry a custom profit.
 */
public class SimpleProfitModel implements IProfitModel {

  public SimpleProfitModel() {
  }

  public double getProfit(LabelCandidate candidate) {
    // The custom profit passes through unchanged, so candidates without one all rate the same.
    return candidate.getCustomProfit();
  }
}
