/*
 * Builds the compensation marker as one path of two closed triangles. The left triangle's tip is
 * at (-0.5, 0); the right triangle's tip is at the center.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The compensation marker: two triangles pointing left, like a rewind sign.
 */
class PA extends ShapeIcon {

  /**
   * Creates the two triangles; each is half as wide as the unit square and as high as it.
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
