/*
 * Draws a plus sign of two crossing lines spanning the bounds, stroked three units wide.
 */
package com.syvoto.yfiles.A.A;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import y.J.LA;

class Plus extends ShapeIcon {

  /**
   * Creates a plus shape
   */
  Shape createShape() {
    // An open path of two line segments; filling it covers no area, so only the stroke shows.
    GeneralPath p = new GeneralPath();
    p.moveTo(0, -.5f);
    p.lineTo(0, .5f);
    p.moveTo(-.5f, 0);
    p.lineTo(.5f, 0);
    return p;
  }

  /**
   * Overridden to paint bolder
   */
  protected Stroke getStroke(LA node, boolean paintSelected) {
    final float width = 3.0f;
    // Butt caps make the strokes end exactly at the bounds edges instead of extending past them.
    return new BasicStroke(width, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_ROUND);
  }
}
