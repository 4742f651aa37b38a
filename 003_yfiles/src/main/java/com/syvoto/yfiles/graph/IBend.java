package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Refines {@link IModelItem} to represent a bend.
 * <p>
 * Bends consist of a location in world coordinate system.
 * </p>
 */
public interface IBend extends IModelItem, Y {
  /**
   * Gets the owner of the bend.
   */
  @Nullable
  IEdge getOwner();

  /**
   * Gets the location of the bend in world coordinates.
   */
  @Nonnull
  IPoint getLocation();

  /**
   * Gets the index of this bend in the {@link IEdge#getBends()} collection of its owner.
   */
  default int getIndex() {
    // The index is computed on each call, not stored on the bend.
    return GraphExtensions.getIndex(this);
  }
}
