/*
 * Builds the signal event triangle as a closed path spanning the unit square: apex at (0, -0.5),
 * base along y = 0.5.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The symbol of signal events: a triangle pointing up.
 */
class j extends ShapeIcon {

  /**
   * Creates the triangle filling the unit square, its tip at the top center.
   */
  Shape createShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, -.5f);
    p.lineTo(.5f, .5f);
    p.lineTo(-.5f, .5f);
    p.closePath();
    return p;
  }
}
