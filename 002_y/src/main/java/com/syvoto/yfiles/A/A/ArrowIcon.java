package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import y.J.LA;

class ArrowIcon extends ShapeIcon {

  private static final float HALF = .5f;
  private static final float SHAFT_X = .1f;
  private static final float HALF_HEIGHT = .5f;
  private static final float TIP_X = .5f;
  private static final float SHAFT_HALF = .166f;
  private static final float CENTER = .0f;

  final boolean inverted;

  ArrowIcon(boolean inverted) {
    this.inverted = inverted;
  }

  /**
   * Overridden to adjust the super class' heuristic used to determine whether
   * to paint the arrow using "double-borderd" style.
   */
  protected boolean hasDoubleBorder(LA node) {
    // XOR flips the inherited decision for inverted arrows and keeps it otherwise.
    return inverted ^ super.hasDoubleBorder(node);
  }

  /**
   * Creates an arrow pointing one way or another.
   */
  Shape createShape() {
    // Shaft from x -0.5 to 0.1 with half-height 0.166, then a head widening to full height and
    // meeting at x 0.5, pointing right.
    GeneralPath p = new GeneralPath();
    p.moveTo(SHAFT_X, -HALF_HEIGHT);
    p.lineTo(SHAFT_X, -SHAFT_HALF);
    p.lineTo(-HALF, -SHAFT_HALF);
    p.lineTo(-HALF, SHAFT_HALF);
    p.lineTo(SHAFT_X, SHAFT_HALF);
    p.lineTo(SHAFT_X, HALF_HEIGHT);
    p.lineTo(TIP_X, CENTER);
    p.closePath();
    return p;
  }
}
