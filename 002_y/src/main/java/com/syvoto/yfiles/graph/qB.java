package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link SimpleBend}: a bend that belongs to no graph.
 */
public class qB extends SimpleBend {
  /**
   * Creates a bend of the given edge at the given location; the point instance is used as it is.
   */
  public qB(@Nullable IEdge owner, @Nonnull IPoint location) {
    super(owner, location);
  }

  /**
   * Creates a bend of the given edge at the current location of the given point; later changes of
   * the point do not move the bend.
   */
  public qB(@Nullable IEdge owner, @Nonnull com.syvoto.yfiles.geometry.V location) {
    // The conversion is done inline because the super call must be the first statement; the bend
    // then never follows the given V.
    super(owner, com.syvoto.yfiles.geometry.L.ā(location));
  }
}
