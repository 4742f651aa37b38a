/*
 * Draws a unit square and four horizontal dividing lines, both stretched into the icon bounds by
 * ShapeIcon.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

class GridIcon extends ShapeIcon {

  /**
   * Creates the square.
   */
  Shape createShape() {
    return new Rectangle2D.Double(-.5, -.5, 1, 1);
  }

  /**
   * Creates the dividing lines.
   */
  Shape createBorderShape() {
    float ay = -.406f, by = -.1876f, cy = .0775f, dy = .3566f;
    // The lines end at ±0.391, short of the square's ±0.5 sides, so they never touch its border.
    float ax = -.391f, bx = .391f;
    GeneralPath p = new GeneralPath();
    p.moveTo(ax, ay); p.lineTo(bx, ay);
    p.moveTo(ax, by); p.lineTo(bx, by);
    p.moveTo(ax, cy); p.lineTo(bx, cy);
    p.moveTo(ax, dy); p.lineTo(bx, dy);
    return p;
  }
}
