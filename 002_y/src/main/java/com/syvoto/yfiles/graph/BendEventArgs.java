package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for bend events that need to tell the edge the bend belonged to and its position
 * there, e.g. when the bend was removed.
 */
public class BendEventArgs extends ItemEventArgs<IBend> {
  private final IEdge owner;
  private final int index;

  /**
   * Creates the arguments.
   * @param bend The bend.
   * @param owner The edge the bend belonged to.
   * @param index The index the bend had in the bends of that edge.
   */
  public BendEventArgs(IBend bend, IEdge owner, int index) {
    super(bend);
    this.owner = owner;
    // The index is the position the bend had at the time of the event. For a removed bend it need
    // not match the current bends of the owner.
    this.index = index;
  }

  /**
   * Gets the edge the bend belonged to.
   */
  public IEdge getOwner() {
    return owner;
  }

  /**
   * Gets the index the bend had in the bends of its edge.
   */
  public int getIndex() {
    return index;
  }
}
