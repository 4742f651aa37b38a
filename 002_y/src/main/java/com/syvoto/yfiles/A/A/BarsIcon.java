package com.syvoto.yfiles.A.A;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import y.J.LA;

class BarsIcon extends ShapeIcon {

  /**
   * Creates a shape made of three horizontal bars.
   */
  Shape createShape() {
    // Three bars of height 0.2 at y -0.5, -0.1 and 0.3 with 0.2 gaps, together spanning the unit
    // square.
    Area a = new Area(new Rectangle2D.Float(-.5f, -.5f, 1, .2f));
    a.add(new Area(new Rectangle2D.Float(-.5f, -.1f, 1, .2f)));
    a.add(new Area(new Rectangle2D.Float(-.5f, .3f, 1, .2f)));
    return a;
  }

  /**
   * Overridden to always fill and stroke the bars with the line paint.
   */
  protected boolean hasDoubleBorder(LA node) {
    return true;
  }

  /**
   * Overridden to return a stroke with fixed width.
   */
  protected Stroke getStroke(LA node, boolean paintSelected) {
    // Width 1 with miter joins keeps the bar corners square at any node setting.
    return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  }

  /**
   * Returns transparent color and thus prevents the node's fill color from being used.
   */
  protected Color getFillColor(LA node, boolean paintSelected) {
    // Alpha 0 makes any fill with this color invisible.
    return new Color(0, 0, 0, 0);
  }

  /**
   * Returns transparent color and thus prevents the node's fill color from being used.
   */
  protected Paint getPaint(LA node, boolean paintSelected) {
    return getFillColor(node, paintSelected);
  }
}
