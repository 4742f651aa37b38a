package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The geometric shape of a rendered item, e.g. to crop edges at a node's outline.
 */
public interface IShapeGeometry {
  /**
   * Gets the point where the line from <code>inner</code> to <code>outer</code> leaves the shape, or
   * null if it does not.
   */
  @Nullable
  PointD getIntersection(@Nonnull PointD inner, @Nonnull PointD outer);

  /**
   * Whether the point lies inside the shape.
   */
  boolean isInside(@Nonnull PointD location);

  /**
   * Gets the outline of the shape, or null if it has none.
   */
  @Nullable
  GeneralPath getOutline();
}
