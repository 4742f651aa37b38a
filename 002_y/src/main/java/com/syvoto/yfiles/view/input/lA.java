package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Lets an item react to clicks on a part of it, e.g. the icon of a group node.
 */
public interface lA {
  /**
   * Gets the hit testable that tells which locations the item reacts to.
   */
  IHitTestable getShadow();

  /**
   * Called when the item was clicked at <code>location</code>, a location its hit testable accepts.
   */
  void ā(IInputModeContext context, @Nonnull PointD location);
}
