/*
 * Builds the parallel marker as one Area union of three equal vertical bars and inherits all its
 * painting from BarsIcon.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * The parallel multiple instance marker: three vertical bars, painted like the horizontal bars of
 * the sequential marker {@link BarsIcon}.
 */
class t extends BarsIcon {

  /**
   * Creates a shape made of three vertical bars.
   */
  Shape createShape() {
    // Three bars of width 0.2 at x -0.5, -0.1 and 0.3 with 0.2 gaps, together spanning the unit
    // square.
    Area a = new Area(new Rectangle2D.Float(-.5f, -.5f, .2f, 1));
    a.add(new Area(new Rectangle2D.Float(-.1f, -.5f, .2f, 1)));
    a.add(new Area(new Rectangle2D.Float(.3f, -.5f, .2f, 1)));
    // The bars do not touch, so the Area keeps them as separate subpaths.
    return a;
  }
}
