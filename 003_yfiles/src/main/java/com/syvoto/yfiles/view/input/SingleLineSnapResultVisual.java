/*
 * Draws a snap result as a line between the visible ends of its snap line, plus a cross at the
 * snapped point if there is one.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;

/**
 * Shows a snap result as its snap line, with a cross at the point snapped to.
 */
class SingleLineSnapResultVisual extends SnapResultVisual {
  @Override
  public void updateValues(@Nonnull IRenderContext context, @Nonnull SnapResult snapResult) {
    // Clearing first means a result without a snap line shows nothing, rather than the previous
    // drawing.
    getShapes().clear();
    SnapLine line = getSnapLine(snapResult);
    if (line == null) {
      return;
    }
    PointD[] ends = getVisibleEnds(context, line);
    getShapes().add(createLine(toIntermediatePoint(context, ends[0].x, ends[0].y), toIntermediatePoint(context, ends[1].x, ends[1].y)));
    // The line is drawn even without a snap point; only the cross depends on it.
    PointD snapPoint = getSnapPoint(snapResult);
    if (snapPoint != null) {
      getShapes().add(createXCross(toIntermediatePoint(context, snapPoint.x, snapPoint.y), getShapeSize()));
    }
  }
}
