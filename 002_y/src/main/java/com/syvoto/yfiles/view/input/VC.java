package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Tells whether a point in world coordinates hits an item.
 */
public interface VC {
  /**
   * A hit testable that is never hit.
   */
  VC Ő = (context, location) -> false;

  /**
   * A hit testable that is hit everywhere.
   */
  VC ő = (context, location) -> true;

  /**
   * Whether <code>location</code> hits the item, within the hit test radius of <code>context</code>.
   */
  boolean isHit(l context, @Nonnull PointD location);
}
