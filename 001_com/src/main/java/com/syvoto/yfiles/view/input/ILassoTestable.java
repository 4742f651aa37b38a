package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;

import javax.annotation.Nonnull;

/**
 * Tells whether something lies inside a lasso selection path.
 */
public interface ILassoTestable {
  /**
   * Whether the object is inside the given closed path (in world coordinates).
   */
  boolean isInPath(@Nonnull IInputModeContext context, @Nonnull GeneralPath path);

  /**
   * Creates a testable that is inside when the given oriented rectangle is.
   */
  @Nonnull
  static ILassoTestable fromOrientedRectangle(@Nonnull IOrientedRectangle rectangle) {
    // A static factory on the interface, so callers need not know LassoTestables, which does the
    // actual work.
    return LassoTestables.createOrientedRectangleTestable(rectangle);
  }
}
