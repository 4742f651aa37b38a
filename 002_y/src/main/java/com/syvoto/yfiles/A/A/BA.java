/*
 * Builds the loop marker path: an open arc plus a two-stroke arrow head at the arc's start.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * The standard loop marker: an almost closed circular arrow.
 */
class BA extends ShapeIcon {

  /**
   * Creates the circle, open at the lower left where the arrow head sits.
   */
  Shape createBorderShape() {
    GeneralPath p = new GeneralPath(new Arc2D.Float(-.4f, -.4f, .8f, .8f, 235, -290, Arc2D.OPEN));
    // The head at the start of the arc, at an angle of 235 degrees.
    final float hx = (float) (.4 * Math.cos(Math.toRadians(235)));
    // The sine is negated because Arc2D angles run counterclockwise on screen while y points down.
    // Here hx is about -0.23 and hy about 0.33.
    final float hy = (float) (-.4 * Math.sin(Math.toRadians(235)));
    p.moveTo(hx - .2f, hy);
    p.lineTo(hx, hy);
    p.lineTo(hx, hy + .2f);
    return p;
  }
}
