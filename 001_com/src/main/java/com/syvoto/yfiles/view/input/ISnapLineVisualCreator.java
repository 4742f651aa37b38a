package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.IVisualCreator;

/**
 * Creates the visual of a snap line candidate.
 */
interface ISnapLineVisualCreator extends IVisualCreator {
  /**
   * Gets the candidate to show.
   */
  SnapLineCandidate getSnapContext();

  /**
   * Sets the candidate to show.
   */
  void setSnapContext(SnapLineCandidate value);
}
