/*
 * Builds the compensation event symbol from the same two-triangle coordinates as PA: the left tip
 * at (-0.5, 0) and the right triangle's tip at the center.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The symbol of compensation events: two triangles side by side, pointing left.
 */
class v extends ShapeIcon {

  /**
   * Creates the two triangles, each half as wide as the unit square.
   */
  Shape createShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-.5f, 0);
    p.lineTo(0, -.5f);
    p.lineTo(0, .5f);
    p.closePath();
    p.moveTo(0, 0);
    p.lineTo(.5f, -.5f);
    p.lineTo(.5f, .5f);
    p.closePath();
    return p;
  }
}
