package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.IVisualCreator;

/**
 * Creates the visual of a snap line result.
 */
interface ISnapResultVisualCreator extends IVisualCreator {
  /**
   * Gets the result to show.
   */
  SnapLineResult2 getSnapResult();

  /**
   * Sets the result to show.
   */
  void setSnapResult(SnapLineResult2 value);
}
