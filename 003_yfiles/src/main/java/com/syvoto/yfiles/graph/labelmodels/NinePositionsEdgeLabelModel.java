/*
 * Places edge labels at nine positions by turning each one into an edge segment placement for the
 * EdgeSegmentLabelModel helpers. The path points come from the path geometry of the edge style's
 * renderer. The position's row picks the side (above, on, below), and its column picks a segment,
 * a ratio on it and an offset along it. Source positions use the first segment at ratio 0, target
 * positions the last segment at ratio 1, and center positions whatever getSegmentPosition yields
 * for 0.5. The model's distance is both the side gap and, plus half the label width, the offset
 * from an end. The static parameters belong to a private shared model whose setDistance throws.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for edge labels with nine positions: near the source, in the middle or near the
 * target of the edge path, each above, on or below the edge. Labels are not rotated.
 */
public class NinePositionsEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * The positions along and beside the edge.
   */
  public enum Position {
    SOURCE_ABOVE,
    CENTER_ABOVE,
    TARGET_ABOVE,
    SOURCE_CENTERED,
    CENTER_CENTERED,
    TARGET_CENTERED,
    SOURCE_BELOW,
    CENTER_BELOW,
    TARGET_BELOW
  }

  /**
   * Must be declared before the constants below because static fields initialize in textual order;
   * a null SHARED would make createParameter throw.
   */
  private static final NinePositionsEdgeLabelModel SHARED = new SharedNinePositionsEdgeLabelModel();

  @Nonnull
  public static final ILabelModelParameter SOURCE_ABOVE = SHARED.createParameter(Position.SOURCE_ABOVE);
  @Nonnull
  public static final ILabelModelParameter CENTER_ABOVE = SHARED.createParameter(Position.CENTER_ABOVE);
  @Nonnull
  public static final ILabelModelParameter TARGET_ABOVE = SHARED.createParameter(Position.TARGET_ABOVE);
  @Nonnull
  public static final ILabelModelParameter SOURCE_CENTERED = SHARED.createParameter(Position.SOURCE_CENTERED);
  @Nonnull
  public static final ILabelModelParameter CENTER_CENTERED = SHARED.createParameter(Position.CENTER_CENTERED);
  @Nonnull
  public static final ILabelModelParameter TARGET_CENTERED = SHARED.createParameter(Position.TARGET_CENTERED);
  @Nonnull
  public static final ILabelModelParameter SOURCE_BELOW = SHARED.createParameter(Position.SOURCE_BELOW);
  @Nonnull
  public static final ILabelModelParameter CENTER_BELOW = SHARED.createParameter(Position.CENTER_BELOW);
  @Nonnull
  public static final ILabelModelParameter TARGET_BELOW = SHARED.createParameter(Position.TARGET_BELOW);

  /**
   * Default of 10, used both beside the edge and along it near the ends.
   */
  private double distance = 10;

  public NinePositionsEdgeLabelModel() {
  }

  /**
   * Gets the distance between a label above or below the edge and the edge, and between a label
   * near an end and that end.
   */
  public double getDistance() {
    return distance;
  }

  public void setDistance(double value) {
    this.distance = value;
  }

  /**
   * Creates a parameter of this model for the given position.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull Position position) {
    if (position == null) {
      // Explicit check because the @Nonnull annotation is not enforced at runtime.
      throw ExceptionHelper.createArgumentNullException("position");
    }
    return new NinePositionsParameter(this, position);
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER_CENTERED);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Foreign parameter types and labels not owned by an edge get the EMPTY rectangle.
    if (!(parameter instanceof NinePositionsParameter) || !(label.getOwner() instanceof IEdge)) {
      return IOrientedRectangle.EMPTY;
    }
    NinePositionsParameter p = (NinePositionsParameter) parameter;
    IEdge edge = (IEdge) label.getOwner();
    // The path is taken from the style's renderer, so it follows the edge as drawn, bends
    // included.
    PointD[] points = EdgeSegmentLabelModel.getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    // With fewer than two points there is no segment; every position then yields the same
    // unrotated box centered on the source port's bounds.
    if (points.length < 2) {
      OrientedRectangle layout = new OrientedRectangle(0, 0, label.getPreferredSize().width, label.getPreferredSize().height, 0, -1);
      OrientedRectangleExtensions.setCenter(layout, EdgeSegmentLabelModel.getPortBounds(edge.getSourcePort()).getCenter());
      return layout;
    }
    // The side depends only on the row of the position: ABOVE, BELOW, or on the edge for the
    // CENTERED row.
    EdgeSides side;
    switch (p.position) {
      case SOURCE_ABOVE:
      case CENTER_ABOVE:
      case TARGET_ABOVE:
        side = EdgeSides.ABOVE_EDGE;
        break;
      case SOURCE_BELOW:
      case CENTER_BELOW:
      case TARGET_BELOW:
        side = EdgeSides.BELOW_EDGE;
        break;
      default:
        side = EdgeSides.ON_EDGE;
        break;
    }
    int index;
    double ratio;
    double offset;
    // labels near an end keep the distance from that end, measured to their nearer border
    double alongEnd = p.model.distance + label.getPreferredSize().width * 0.5;
    switch (p.position) {
      case SOURCE_ABOVE:
      case SOURCE_CENTERED:
      case SOURCE_BELOW:
        index = 0;
        ratio = 0;
        // Example: distance 10 and label width 40 give alongEnd 30; source positions pass +30 at
        // ratio 0 of the first segment.
        offset = alongEnd;
        break;
      case TARGET_ABOVE:
      case TARGET_CENTERED:
      case TARGET_BELOW:
        // n points form n-1 segments, so the last one has index n-2: for 4 points, index 2. Target
        // positions use ratio 1 and the negated offset, -30 in the example above.
        index = points.length - 2;
        ratio = 1;
        offset = -alongEnd;
        break;
      default:
        // Only the middle column takes the segment and ratio from the path; it adds no offset
        // along the edge.
        EdgeSegmentLabelModel.SegmentPosition middle = EdgeSegmentLabelModel.getSegmentPosition(points, 0.5);
        index = middle.getSegmentIndex();
        ratio = middle.getSegmentRatio();
        offset = 0;
        break;
    }
    // The flags tell whether this segment is the first and the last; for a two-point path both are
    // true, since its single segment is both.
    EdgeSegmentLabelModel.PathSegment segment = EdgeSegmentLabelModel.getPathSegment(points, index);
    return EdgeSegmentLabelModel.calculateGeometry(new EdgeSegmentLabelModel.SegmentParameter(segment, ratio, p.model.distance, offset,
        side, 0, false, index == 0, index >= points.length - 2, label));
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // No candidate descriptor is given for any parameter of this model.
    return ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // Falls back to this model when the given one is of another type, then creates nine new
    // parameters in enum order.
    NinePositionsEdgeLabelModel nineModel = model instanceof NinePositionsEdgeLabelModel ? (NinePositionsEdgeLabelModel) model : this;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    for (Position position : Position.values()) {
      list.add(nineModel.createParameter(position));
    }
    return Bridge.wrapIterable(list);
  }

  /**
   * Bound to one model and one position; both fields are final, so clone can return the instance
   * itself.
   */
  private static final class NinePositionsParameter implements ILabelModelParameter {
    final NinePositionsEdgeLabelModel model;
    final Position position;

    NinePositionsParameter(NinePositionsEdgeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      // Accepts any edge-owned label; paths with fewer than two points are handled in geometry.
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public NinePositionsParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }
  }

  // Model shared by the static parameters; its distance cannot be changed
  private static final class SharedNinePositionsEdgeLabelModel extends NinePositionsEdgeLabelModel {
    @Override
    public void setDistance(double value) {
      // Keeps the distance of the static constants fixed at the default of 10.
      throw new IllegalStateException("Cannot change the distance of the shared static instance.");
    }
  }

  /**
   * Same as {@link #createParameter(Position)}.
   */
  @Nonnull
  public final ILabelModelParameter ā(@Nonnull Position position) {
    return createParameter(position);
  }
}
