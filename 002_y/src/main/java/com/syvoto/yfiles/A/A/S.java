/*
 * Builds the error event flash as a single closed six-point path inside the unit square around the
 * origin, so it can be filled as one area.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The symbol of error events: a flash running from the lower left to the upper right corner.
 */
class S extends ShapeIcon {

  /**
   * Creates the flash as one closed zigzag.
   */
  Shape createShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-.5f, .5f);
    p.lineTo(-.2f, -.4f);
    p.lineTo(.15f, .1f);
    p.lineTo(.5f, -.5f);
    p.lineTo(.2f, .4f);
    p.lineTo(-.15f, -.1f);
    p.closePath();
    return p;
  }
}
