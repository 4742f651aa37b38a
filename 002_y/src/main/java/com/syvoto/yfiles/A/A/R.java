package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * The marker of a collapsed sub-process: a square with a plus sign.
 */
class R extends ShapeIcon {

  /**
   * Creates the square.
   */
  Shape createShape() {
    return new Rectangle2D.Float(-.5f, -.5f, 1, 1);
  }

  /**
   * Creates the plus sign, leaving a margin of 0.2 to the square.
   */
  Shape createBorderShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, -.3f);
    p.lineTo(0, .3f);
    p.moveTo(-.3f, 0);
    p.lineTo(.3f, 0);
    return p;
  }
}
