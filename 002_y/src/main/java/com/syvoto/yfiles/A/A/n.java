/*
 * Supplies the envelope symbol: a unit square body with a V-shaped flap as the border shape. The
 * inverted flag flips the superclass's hasDoubleBorder answer.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import y.J.LA;

/**
 * The envelope symbol of message events and message tasks.
 */
class n extends ShapeIcon {

  final boolean inverted;

  n(boolean inverted) {
    this.inverted = inverted;
  }

  /**
   * Overridden to paint an inverted (filled) envelope for the opposite cases of the super class.
   */
  protected boolean hasDoubleBorder(LA node) {
    // Exclusive or: when inverted is false, the super answer passes through unchanged; when it is
    // true, true becomes false and false becomes true.
    return inverted ^ super.hasDoubleBorder(node);
  }

  /**
   * Creates the body of the envelope, filling the unit square.
   */
  Shape createShape() {
    return new Rectangle2D.Float(-.5f, -.5f, 1, 1);
  }

  /**
   * Creates the flap: two lines from the upper corners meeting at the center.
   */
  Shape createBorderShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-.5f, -.5f);
    p.lineTo(0, 0);
    p.lineTo(.5f, -.5f);
    return p;
  }
}
