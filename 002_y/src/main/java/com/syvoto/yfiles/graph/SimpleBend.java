package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A bend that belongs to no graph: all its properties can be set directly.
 */
public class SimpleBend implements IBend {
  private final IEdge owner;
  /**
   * Kept as the given instance and never replaced, so changes to a mutable point show as bend
   * movement; the owner may be null.
   */
  private final IPoint location;
  /**
   * Null until setTag is called.
   */
  private Object tag;

  /**
   * Creates a bend of the given edge at the given location; the point instance is used as it is.
   */
  public SimpleBend(@Nullable IEdge owner, @Nonnull IPoint location) {
    this.owner = owner;
    this.location = location;
  }

  @Override
  public IEdge getOwner() {
    return owner;
  }

  @Override
  @Nonnull
  public IPoint getLocation() {
    return location;
  }

  @Override
  public Object getTag() {
    return tag;
  }

  @Override
  public void setTag(@Nullable Object tag) {
    this.tag = tag;
  }

  /**
   * Returns this bend for queries it is an instance of, otherwise null.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type.isInstance(this) ? (TLookup) this : null;
  }
}
