package com.syvoto.yfiles.graph;

import java.util.Objects;

/**
 * Identifies a label of the folder state of a master node by its index.
 */
final class FolderNodeRef {
  /**
   * The index in the list of the owner.
   */
  final int index;
  /**
   * The owner.
   */
  final INode node;

  FolderNodeRef(int index, INode node) {
    this.index = index;
    this.node = node;
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof check also makes equals(null) false.
    if(!(o instanceof FolderNodeRef)) {
      return false;
    }
    FolderNodeRef other = (FolderNodeRef)o;
    // The index compares by value and the node with equals; hashCode uses the same two fields, so
    // equal refs hash alike.
    return other.index == index && Objects.equals(other.node, node);
  }

  @Override
  public int hashCode() {
    return Objects.hash(index, node);
  }
}
