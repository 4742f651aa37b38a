package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;

/**
 * Shows a snap result that lies in the middle between two items or keeps equal distances: arrows
 * from both ends of the snap line to the point snapped to.
 */
class InBetweenSnapResultVisual extends SnapResultVisual {
  @Override
  public void updateValues(@Nonnull IRenderContext context, @Nonnull SnapResult snapResult) {
    // Cleared first, so that a result without snap line or snap point leaves no stale arrows
    // behind.
    getShapes().clear();
    SnapLine line = getSnapLine(snapResult);
    PointD snapPoint = getSnapPoint(snapResult);
    if (line == null || snapPoint == null) {
      return;
    }
    // Only the first two ends are used, so this must return at least two points.
    PointD[] ends = getVisibleEnds(context, line);
    PointD center = toIntermediatePoint(context, snapPoint.x, snapPoint.y);
    // Both arrows point inward, from a visible end of the line toward the snapped point.
    getShapes().add(createArrow(toIntermediatePoint(context, ends[0].x, ends[0].y), center, getShapeSize()));
    getShapes().add(createArrow(toIntermediatePoint(context, ends[1].x, ends[1].y), center, getShapeSize()));
  }
}
