/*
 * Draws the cancel event cross as two open strokes along the unit square's diagonals, with a fixed
 * stroke 3 wide.
 */
package com.syvoto.yfiles.A.A;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import y.J.LA;

/**
 * The symbol of cancel events: a diagonal cross.
 */
class g extends ShapeIcon {

  /**
   * Creates the cross: two strokes from corner to corner of the unit square.
   */
  Shape createShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-.5f, -.5f);
    p.lineTo(.5f, .5f);
    p.moveTo(.5f, -.5f);
    p.lineTo(-.5f, .5f);
    return p;
  }

  /**
   * Overridden to paint bolder, like {@link Plus}.
   */
  protected Stroke getStroke(LA node, boolean paintSelected) {
    // A new stroke is made on each call, ignoring both node and selection, so the width stays 3
    // whether the node is selected or not.
    return new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
  }
}
