/*
 * Draws the ad hoc tilde as one open cubic curve from (-0.5, 0.1) to (0.5, -0.1), stroked 2 wide
 * with round ends for every node.
 */
package com.syvoto.yfiles.A.A;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import y.J.LA;

/**
 * The ad hoc marker: a tilde.
 */
class z extends ShapeIcon {

  /**
   * Creates the tilde as one wave across the unit square.
   */
  Shape createBorderShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-.5f, .1f);
    p.curveTo(-.25f, -.4f, .25f, .4f, .5f, -.1f);
    return p;
  }

  /**
   * Overridden to paint the tilde bolder.
   */
  protected Stroke getStroke(LA node, boolean paintSelected) {
    return new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  }
}
