package com.syvoto.yfiles.graph;

import java.util.Objects;

/**
 * Identifies a label of a folding edge state by its index.
 */
final class EdgeLabelId {
  /**
   * The index in the list of the owner.
   */
  final int index;
  /**
   * The owner.
   */
  final FoldingEdgeStateId edgeId;

  EdgeLabelId(int index, FoldingEdgeStateId edgeId) {
    this.index = index;
    this.edgeId = edgeId;
  }

  @Override
  public boolean equals(Object o) {
    if(!(o instanceof EdgeLabelId)) {
      return false;
    }
    EdgeLabelId other = (EdgeLabelId)o;
    // Equality depends only on index and owner id, so ids built separately for the same slot match
    // as map keys.
    return other.index == index && Objects.equals(other.edgeId, edgeId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(index, edgeId);
  }
}
