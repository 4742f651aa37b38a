/*
 * Holds an edge end point as an offset from its owner node; the offset can be replaced later,
 * while the owner is fixed for the life of the port.
 */
package com.syvoto.yfiles.server.graphml.folding.markup;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * An edge end point of a view state: its offset relative to the node that owns it.
 */
public class Port {
  private YPoint offset;
  /**
   * Typed as Object, so any owner is accepted, and the constructor checks neither argument for
   * null.
   */
  private final Object owner;

  /**
   * Creates a port with the given offset at the given owner.
   */
  public Port(YPoint offset, Object owner) {
    this.offset = offset;
    this.owner = owner;
  }

  /**
   * Returns the offset relative to the owner.
   */
  public YPoint getOffset() {
    return offset;
  }

  /**
   * Sets the offset relative to the owner.
   */
  public void setOffset(YPoint offset) {
    this.offset = offset;
  }

  /**
   * Returns the owner of the port.
   */
  public Object getOwner() {
    return owner;
  }
}
