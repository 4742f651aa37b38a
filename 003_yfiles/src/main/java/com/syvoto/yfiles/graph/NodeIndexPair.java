/*
 * Immutable pair of an int index and an INode that works as a value key: equality and the hash
 * cover both fields, and the node may be null.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IStruct;

/**
 * Helper struct to store node and index together
 */
final class NodeIndexPair implements IStruct {
  final int index;
  final INode node;

  /**
   * Defaults to index 0 with no node.
   */
  public NodeIndexPair() {
    index = 0;
    node = null;
  }

  public NodeIndexPair(int index, INode node) {
    this.index = index;
    this.node = node;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof NodeIndexPair)) return false;

    final NodeIndexPair that = (NodeIndexPair) other;
    // Nodes match when both are null or when equals agrees, so (2, null) equals (2, null).
    return (this.index == that.index) && ((this.node == that.node) ||
        (this.node != null && this.node.equals(that.node)));
  }

  @Override
  public int hashCode() {
    // Combines the fields with multiplier 31 and lets a null node count as 0, so (3, null) hashes
    // to 93.
    int result = 0;
    result = 31*result + index;
    result = 31*result + (node != null ? node.hashCode() : 0);
    return result;
  }

  @Override
  public NodeIndexPair clone() {
    try {
      // Shallow copy: the clone shares the same INode instance.
      return (NodeIndexPair) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

}
