/*
 * Supplies the expanded sub-process marker: a unit square as the main shape and one horizontal
 * stroke from x = -0.3 to 0.3 as the border shape.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * The marker of an expanded sub-process: a square with a minus sign.
 */
class k extends ShapeIcon {

  /**
   * Creates the square.
   */
  Shape createShape() {
    return new Rectangle2D.Float(-.5f, -.5f, 1, 1);
  }

  /**
   * Creates the minus sign, leaving a margin of 0.2 to the square.
   */
  Shape createBorderShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-.3f, 0);
    p.lineTo(.3f, 0);
    return p;
  }
}
