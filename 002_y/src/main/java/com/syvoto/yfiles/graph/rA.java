package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.V;

import javax.annotation.Nonnull;

/**
 * The description of a bend that is not an item of a graph: a location and a tag, as they are
 * written for a bend.
 */
public interface rA {
  /**
   * Gets the location of the bend.
   */
  @Nonnull
  V ă();

  /**
   * Gets the tag of the bend.
   */
  Object ą();
}
