/*
 * Immutable pair of bytes for an edge label's preferred placement along the edge and side of it,
 * read out of an A_2 descriptor and written back into a new one. Ą tells whether a descriptor
 * differs, and Ć builds a changed copy, so a caller can compare first and build a new descriptor
 * only on a difference.
 */
package com.syvoto.A.B.F;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.G.A_2;

/**
 * The preferred placement of an edge label as a property value: where along the edge and on which
 * side of it the label prefers to be, as the bits of {@link A_2} give them.
 */
public final class Q {
  private final byte placement;
  private final byte side;

  /**
   * Creates the value of a label without a preferred placement: anywhere, on any side.
   */
  public Q() {
    this(new A_2());
  }

  /**
   * Creates the value of the given descriptor.
   */
  public Q(@NotNull final A_2 descriptor) {
    this(descriptor.getPlacementAlongEdge(), descriptor.getSideOfEdge());
  }

  /**
   * The bytes are stored as given; no range check is made.
   */
  public Q(final byte placement, final byte side) {
    this.placement = placement;
    this.side = side;
  }

  /**
   * Returns the placement along the edge.
   */
  public byte getPlacement() {
    return placement;
  }

  /**
   * Returns the side of the edge.
   */
  public byte getSide() {
    return side;
  }

  /**
   * Returns whether this value differs from the given descriptor; a missing descriptor differs.
   */
  public boolean Ą(@Nullable final A_2 descriptor) {
    return descriptor == null || descriptor.getPlacementAlongEdge() != placement || descriptor.getSideOfEdge() != side;
  }

  /**
   * Returns a new descriptor like the given one, or like a default one if none is given, with the
   * placement and the side of this value.
   */
  @NotNull
  public A_2 Ć(@Nullable final A_2 descriptor) {
    // A new A_2 is always built, so ā and Ă are never called on the descriptor passed in.
    final A_2 result = descriptor != null ? new A_2(descriptor) : new A_2();
    result.ā(placement);
    result.Ă(side);
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof Q && ((Q) o).placement == placement && ((Q) o).side == side;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal values hash alike; placement 2 and side 1 give
    // 31 * 2 + 1 = 63.
    return 31 * placement + side;
  }

  @Override
  public String toString() {
    return placement + "/" + side;
  }
}
