package com.syvoto.yfiles.layout.orthogonal;

/**
 * A bend on a face boundary of a quasi-orthogonal shape, given by the chain it lies on.
 */
class Bend {
  private final ShapeChain chain;

  Bend(ShapeChain chain) {
    this.chain = chain;
  }

  /**
   * Returns the chain the bend lies on.
   */
  public ShapeChain getChain() {
    return chain;
  }

  /**
   * Requires the bend <code>to</code> to lie at least <code>distance</code> after the bend
   * <code>from</code> on the given side.
   */
  public static void connect(ShapeSide side, Bend from, Bend to, int distance) {
    // The constraint is placed between the bends' chains, so two bends on the same chains give the
    // same constraint.
    side.addConstraint(from.getChain(), to.getChain(), distance);
  }
}
