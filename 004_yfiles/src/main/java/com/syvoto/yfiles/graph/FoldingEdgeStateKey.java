/*
 * Immutable value key pairing an int index with a FoldingEdgeStateId, usable as a hash key: two
 * keys are equal when their indexes match and their ids are equal or both null. The hash combines
 * the same two parts, so equal keys always hash alike.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IStruct;

/**
 * An internal key structure made of an index and a {@link FoldingEdgeStateId}.
 */
final class FoldingEdgeStateKey implements IStruct {
  final int index;
  final FoldingEdgeStateId stateId;

  public FoldingEdgeStateKey() {
    this.index = 0;
    this.stateId = null;
  }

  public FoldingEdgeStateKey(int index, FoldingEdgeStateId stateId) {
    this.index = index;
    this.stateId = stateId;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }

    if (!(other instanceof FoldingEdgeStateKey)) {
      return false;
    }

    FoldingEdgeStateKey otherAsIService = (FoldingEdgeStateKey) other;
    return this.index == otherAsIService.index
        && (this.stateId == otherAsIService.stateId
        || this.stateId != null && this.stateId.equals(otherAsIService.stateId));
  }

  @Override
  public int hashCode() {
    // Example: index 2 with a null id hashes to 2 * 31 + 0 = 62.
    return index * 31 + (stateId != null ? stateId.hashCode() : 0);
  }

  @Override
  public FoldingEdgeStateKey clone() {
    try {
      // If the class is not Cloneable, the checked exception surfaces as an InternalError.
      return (FoldingEdgeStateKey) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
