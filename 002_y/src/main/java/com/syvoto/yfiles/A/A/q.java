/*
 * Builds the multiple event pentagon as one closed path through five computed corners.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The symbol of multiple events: a regular pentagon standing on its base.
 */
class q extends ShapeIcon {

  /**
   * Creates the pentagon with its corners on the circle of radius 0.5, one corner at the top.
   */
  Shape createShape() {
    final int CORNERS = 5;
    GeneralPath p = new GeneralPath();
    for (int i = 0; i < CORNERS; ++i) {
      // Corners 72 degrees apart, starting straight up (negative y).
      final double angle = -Math.PI / 2 + 2 * Math.PI * i / CORNERS;
      // For i = 1 the angle is -90 + 72 = -18 degrees, giving x ≈ 0.476 and y ≈ -0.155. The radius
      // of 0.5 keeps every corner inside the unit square.
      final float x = (float) (.5 * Math.cos(angle));
      final float y = (float) (.5 * Math.sin(angle));
      if (i == 0) {
        p.moveTo(x, y);
      } else {
        p.lineTo(x, y);
      }
    }
    p.closePath();
    return p;
  }
}
