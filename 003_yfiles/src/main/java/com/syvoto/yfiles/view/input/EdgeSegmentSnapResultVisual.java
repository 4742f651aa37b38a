package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;

/**
 * Shows a snap result on an edge segment: the segment, and a cross with a line to the point
 * snapped to.
 */
class EdgeSegmentSnapResultVisual extends SnapResultVisual {
  @Override
  public void updateValues(@Nonnull IRenderContext context, @Nonnull SnapResult snapResult) {
    // Old shapes are cleared first, so a result without a snap line shows nothing.
    getShapes().clear();
    SnapLine line = getSnapLine(snapResult);
    if (line == null) {
      return;
    }
    PointD[] ends = getVisibleEnds(context, line);
    // The ends are converted before the distances below are measured, so the nearer end is chosen
    // in converted coordinates.
    PointD from = toIntermediatePoint(context, ends[0].x, ends[0].y);
    PointD to = toIntermediatePoint(context, ends[1].x, ends[1].y);
    getShapes().add(createLine(from, to));
    PointD snapPoint = getSnapPoint(snapResult);
    // Without a snap point only the segment is drawn.
    if (snapPoint != null) {
      PointD point = toIntermediatePoint(context, snapPoint.x, snapPoint.y);
      getShapes().add(createCross(point, getShapeSize()));
      // The nearer segment end is connected to the point, so a point beyond the segment shows how
      // it lines up with it.
      PointD nearer = from.distanceTo(point) <= to.distanceTo(point) ? from : to;
      getShapes().add(createLine(nearer, point));
    }
  }
}
