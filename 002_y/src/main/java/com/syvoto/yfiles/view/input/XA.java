package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.Y;
import com.syvoto.yfiles.utils.GA;

import javax.annotation.Nonnull;

/**
 * Finds the bends of an edge at a location or in a rectangle.
 */
public interface XA {
  /**
   * Gets the bend hit at <code>location</code>, the nearest if several are, or null.
   */
  Y ā(l context, @Nonnull PointD location);

  /**
   * Gets the bends in <code>rectangle</code>.
   */
  GA<Y> ā(l context, @Nonnull RectD rectangle);
}
