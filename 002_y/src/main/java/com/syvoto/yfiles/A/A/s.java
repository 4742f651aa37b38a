/*
 * Builds the escalation arrow as a closed four-point path: tip at the top, base corners at x =
 * ±0.4 on the bottom edge, and the notch at the center.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The symbol of escalation events: an arrow head pointing up with a notch in its base.
 */
class s extends ShapeIcon {

  /**
   * Creates the arrow head: the tip at the top center, the base corners at the bottom and the
   * notch halfway up.
   */
  Shape createShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, -.5f);
    p.lineTo(.4f, .5f);
    p.lineTo(0, 0);
    p.lineTo(-.4f, .5f);
    p.closePath();
    return p;
  }
}
