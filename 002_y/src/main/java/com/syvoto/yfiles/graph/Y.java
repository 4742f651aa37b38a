package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.V;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IBend}: a bend of an edge, as the obfuscated code refers to it.
 * Every {@link IBend} is one.
 */
public interface Y extends PA {
  /**
   * Gets the edge this bend belongs to.
   */
  @Nullable
  IEdge getOwner();

  /**
   * Gets the location of this bend.
   */
  @Nonnull
  IPoint getLocation();

  /**
   * Gets the location of this bend; the same as {@link #getLocation()}.
   */
  @Nonnull
  default V Ҭ() {
    // Returns the very object getLocation gives, so both names see the same changes.
    return getLocation();
  }
}
