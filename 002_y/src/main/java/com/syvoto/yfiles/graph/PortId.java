package com.syvoto.yfiles.graph;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Identifies the source or target port of a folding edge state.
 */
final class PortId {
  private final boolean source;
  private final FoldingEdgeStateId edgeId;

  PortId(boolean source, @Nonnull FoldingEdgeStateId edgeId) {
    this.source = source;
    this.edgeId = edgeId;
  }

  /**
   * Gets whether this is the source port of the edge.
   */
  final boolean isSource() {
    return source;
  }

  /**
   * Gets the id of the folding edge state the port belongs to.
   */
  @Nonnull
  final FoldingEdgeStateId getEdgeId() {
    return edgeId;
  }

  @Override
  public boolean equals(Object o) {
    // The class is final, so this instanceof check keeps equals symmetric.
    if(!(o instanceof PortId)) {
      return false;
    }
    PortId other = (PortId)o;
    // Ids match when they are for the same end and their edge ids are equal, so ids built from an
    // OB and from a base id of the same values coincide.
    return other.source == source && Objects.equals(other.edgeId, edgeId);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the two fields equals compares.
    return Objects.hash(source, edgeId);
  }
}
