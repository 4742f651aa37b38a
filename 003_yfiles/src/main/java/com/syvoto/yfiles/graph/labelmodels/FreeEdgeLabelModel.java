package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.FreeEdgeLabelModelParameterExtension;

import javax.annotation.Nonnull;

/**
 * A label model for edge labels that places a label anywhere relative to its edge: a parameter
 * holds a ratio along the edge path, a distance to the left of the path (negative values to the
 * right) and the angle (radians, clockwise) of the label, whose center is put at that point.
 */
public class FreeEdgeLabelModel implements ILabelModel, ILabelModelParameterFinder {
  /**
   * The shared instance.
   */
  @Nonnull
  public static final FreeEdgeLabelModel INSTANCE = new FreeEdgeLabelModel();

  /**
   * False by default, so angles are measured from the x axis.
   */
  private boolean relativeAngle;

  public FreeEdgeLabelModel() {
  }

  /**
   * Gets whether the angle of a parameter is measured from the direction of the segment the label
   * is placed at, so that the label turns with the edge; otherwise it is measured from the x axis.
   */
  public boolean isRelativeAngleEnabled() {
    return relativeAngle;
  }

  /**
   * Sets whether the angle of a parameter is measured from the direction of the segment the label
   * is placed at.
   */
  public void setRelativeAngleEnabled(boolean relativeAngle) {
    this.relativeAngle = relativeAngle;
  }

  /**
   * Creates a parameter for the point at <code>ratio</code> of the path, <code>distance</code> to the
   * left of it, with the given angle.
   */
  @Nonnull
  public ILabelModelParameter createEdgeAnchored(double ratio, double distance, double angle) {
    return new FreeEdgeParameter(this, ratio, distance, angle);
  }

  /**
   * Returns the parameter that centers the label on the middle of the edge path.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createEdgeAnchored(0.5, 0, 0);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    if (!(parameter instanceof FreeEdgeParameter) || !(label.getOwner() instanceof IEdge)) {
      return IOrientedRectangle.EMPTY;
    }
    FreeEdgeParameter p = (FreeEdgeParameter) parameter;
    IEdge edge = (IEdge) label.getOwner();
    // Uses the path as the edge's style renders it, not just the bends.
    PointD[] points = EdgeSegmentLabelModel.getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    // The up vector (sin a, -cos a) is (0, -1) for a = 0 and (1, 0) for a = π/2. That is a
    // clockwise turn in view coordinates with y down.
    OrientedRectangle layout = new OrientedRectangle(0, 0, label.getPreferredSize().width, label.getPreferredSize().height,
        Math.sin(p.angle), -Math.cos(p.angle));
    // A path without a segment centers the label on the source port's bounds, ignoring ratio and
    // distance.
    if (points.length < 2) {
      OrientedRectangleExtensions.setCenter(layout, EdgeSegmentLabelModel.getPortBounds(edge.getSourcePort()).getCenter());
      return layout;
    }
    EdgeSegmentLabelModel.SegmentPosition position = EdgeSegmentLabelModel.getSegmentPosition(points, p.ratio);
    EdgeSegmentLabelModel.PathSegment segment = EdgeSegmentLabelModel.getPathSegment(points, position.getSegmentIndex());
    PointD point = segment.getPoint(position.getSegmentRatio());
    // For direction (1, 0), a distance of 10 puts the center at y - 10, above the path.
    PointD direction = segment.getDirection();
    if (relativeAngle) {
      // Adds the segment's angle. A segment pointing down, (0, 1), adds π/2, so angle 0 gives up
      // vector (1, 0).
      double angle = p.angle + Math.atan2(direction.getY(), direction.getX());
      layout.setUpVector(Math.sin(angle), -Math.cos(angle));
    }
    // left of the direction, in view coordinates with y down
    OrientedRectangleExtensions.setCenter(layout, new PointD(point.getX() + direction.getY() * p.distance,
        point.getY() - direction.getX() * p.distance));
    return layout;
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type == ILabelModelParameterFinder.class ? (TLookup) this : null;
  }

  /**
   * Returns the parameter whose point is the projection of the center of <code>layout</code> onto
   * the nearest segment, with the distance to it and the angle of <code>layout</code>.
   */
  @Override
  @Nonnull
  public ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout) {
    FreeEdgeLabelModel edgeModel = model instanceof FreeEdgeLabelModel ? (FreeEdgeLabelModel) model : this;
    if (!(label.getOwner() instanceof IEdge)) {
      return edgeModel.createDefaultParameter();
    }
    IEdge edge = (IEdge) label.getOwner();
    PointD[] points = EdgeSegmentLabelModel.getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    // Inverse of the up vector formula. Up (0, -1) gives 0 and up (1, 0) gives π/2.
    double angle = Math.atan2(layout.getUpX(), -layout.getUpY());
    if (points.length < 2) {
      // Keeps the label's angle even without segments.
      return edgeModel.createEdgeAnchored(0.5, 0, angle);
    }
    PointD center = layout.getCenter();
    double total = 0;
    for (int i = 0; i < points.length - 1; i++) {
      total += points[i].distanceTo(points[i + 1]);
    }
    double base = 0;
    double bestBase = 0;
    double bestDistance = Double.POSITIVE_INFINITY;
    EdgeSegmentLabelModel.PathSegment best = null;
    double bestT = 0;
    for (int i = 0; i < points.length - 1; i++) {
      EdgeSegmentLabelModel.PathSegment segment = EdgeSegmentLabelModel.getPathSegment(points, i);
      // Clamping keeps the foot on the segment, so points past an end snap to that end.
      double t = Math.max(0, Math.min(1, segment.project(center)));
      double d = segment.getPoint(t).distanceTo(center);
      // Strict comparison: on a tie the earlier segment wins.
      if (d < bestDistance) {
        bestDistance = d;
        best = segment;
        bestT = t;
        bestBase = base;
      }
      base += segment.getLength();
    }
    PointD foot = best.getPoint(bestT);
    PointD direction = best.getDirection();
    // signed distance: positive on the left of the direction
    double distance = (center.getX() - foot.getX()) * direction.getY() - (center.getY() - foot.getY()) * direction.getX();
    // Example: segments 10 and 30 long, foot at t = 0.5 on the second, gives (10 + 15) / 40 =
    // 0.625. A path of zero length gives 0.5.
    double ratio = total > 0 ? (bestBase + best.getLength() * bestT) / total : 0.5;
    if (edgeModel.relativeAngle) {
      // Undoes the addition in getGeometry, so the same layout is reproduced.
      angle -= Math.atan2(direction.getY(), direction.getX());
    }
    return edgeModel.createEdgeAnchored(ratio, distance, angle);
  }

  private static final class FreeEdgeParameter implements ILabelModelParameter, IMarkupExtensionConverter {
    private final FreeEdgeLabelModel model;
    final double ratio;
    final double distance;
    final double angle;

    FreeEdgeParameter(FreeEdgeLabelModel model, double ratio, double distance, double angle) {
      this.model = model;
      this.ratio = ratio;
      this.distance = distance;
      this.angle = angle;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public FreeEdgeParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public boolean canConvert(@Nonnull IWriteContext context, @Nonnull Object value) {
      return true;
    }

    @Override
    public MarkupExtension convert(@Nonnull IWriteContext context, @Nonnull Object value) {
      // The shared instance is written as null. Any other model is written along with its
      // relative-angle setting.
      return new FreeEdgeLabelModelParameterExtension(ratio, distance, angle, model == INSTANCE ? null : model);
    }
  }

  /**
   * Same as {@link #createEdgeAnchored(double, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter Ą(double ratio, double distance, double angle) {
    return createEdgeAnchored(ratio, distance, angle);
  }
}
