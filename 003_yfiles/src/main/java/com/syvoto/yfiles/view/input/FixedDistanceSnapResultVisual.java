package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;

/**
 * Shows a snap result that keeps a fixed distance to a line: an arrow from the line to the point
 * snapped to.
 */
class FixedDistanceSnapResultVisual extends SnapResultVisual {
  @Override
  public void updateValues(@Nonnull IRenderContext context, @Nonnull SnapResult snapResult) {
    getShapes().clear();
    SnapLine line = getSnapLine(snapResult);
    PointD snapPoint = getSnapPoint(snapResult);
    // Both the line and the point are needed; without either nothing is drawn.
    if (line == null || snapPoint == null) {
      return;
    }
    // The arrow runs along the axis that is not fixed by the line, from the line's coordinate to
    // the snapped point.
    PointD coordinates = line.getCoordinates();
    // A point sharing a coordinate with the line's coordinates gets an arrow from those
    // coordinates. Otherwise a vertical line fixes x and any other line fixes y. Example: a
    // vertical line at (10, 0) and a point (40, 25) give an arrow from (10, 25) to (40, 25).
    PointD fixed = coordinates.x == snapPoint.x || coordinates.y == snapPoint.y
        ? coordinates
        : (line instanceof OrthogonalSnapLine && ((OrthogonalSnapLine) line).getOrientation() == SnapLineOrientation.VERTICAL
            ? new PointD(coordinates.x, snapPoint.y)
            : new PointD(snapPoint.x, coordinates.y));
    getShapes().add(createArrow(toIntermediatePoint(context, fixed.x, fixed.y), toIntermediatePoint(context, snapPoint.x, snapPoint.y), getShapeSize()));
  }
}
