/*
 * Supplies the terminate event symbol as a unit circle centered on the origin, and answers true
 * from hasDoubleBorder whatever the node is.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import y.J.LA;

/**
 * The symbol of terminate events: a filled circle.
 */
class C_2 extends ShapeIcon {

  /**
   * Creates the circle.
   */
  Shape createShape() {
    return new Ellipse2D.Float(-.5f, -.5f, 1, 1);
  }

  /**
   * Overridden to always fill the circle with the line paint.
   */
  protected boolean hasDoubleBorder(LA node) {
    return true;
  }
}
