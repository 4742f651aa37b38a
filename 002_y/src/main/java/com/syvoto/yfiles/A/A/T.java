package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.J.LA;

/**
 * Renders a BPMN marker or icon of a node into a given box.
 */
interface T {
  /**
   * Paints for the given node into the given bounds. Implementations may change the bounds in
   * place before they hand them on.
   */
  void ā(LA node, Graphics2D context, Rectangle2D bounds);
}
