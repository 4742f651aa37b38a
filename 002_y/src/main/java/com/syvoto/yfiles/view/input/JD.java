package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Tells whether an item lies in a marquee selection box.
 */
public interface JD {
  /**
   * A marquee testable that is never in the box.
   */
  JD Ő = (context, box) -> false;

  /**
   * Whether the item lies in or intersects <code>box</code>, given in world coordinates.
   */
  boolean isInBox(l context, @Nonnull RectD box);
}
