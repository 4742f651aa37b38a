package com.drarator.boeing.analysis.multiship;

import com.drarator.boeing.analysis.multirun.MultirunListener;

/**
 * Interface for receiving status updates from a Multiship object
 */
public interface MultishipListener extends MultirunListener {
  /**
   * Indicates when an optimization cycle is about to start.
   */
  public void beginOptimization();

  /**
   * Indicates when an optimization cycle finishes.
   */
  public void completeOptimization();

  /**
   * Indicates when a multiship run begins.
   */
  public void beginMultiship();

  /**
   * Indicates when a multiship run completes.
   */
  public void completeMultiship();
}
