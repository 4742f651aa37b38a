package com.syvoto.yfiles.layout;

/**
 * A layout algorithm that wraps another one, its core layout, and does work before and after it.
 */
public interface ILayoutStage extends ILayoutAlgorithm {

  /**
   * Returns the wrapped algorithm, or null.
   */
  ILayoutAlgorithm getCoreLayout();

  /**
   * Sets the wrapped algorithm.
   */
  void setCoreLayout(ILayoutAlgorithm coreLayout);
}
