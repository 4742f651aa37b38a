package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.MultiConsumer5;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.EdgeSegmentLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.view.ICanvasContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * A label model for edge labels that places a label on a segment of the edge path: a parameter
 * names the segment (counted from the source, from the target, or the middle one), the ratio
 * along that segment and the side of the edge. The model's distance, offset, angle and auto
 * rotation apply to all of its parameters.
 */
public class EdgeSegmentLabelModel implements ILabelModel, ILabelModelParameterProvider, ILabelModelParameterFinder {
  /**
   * A plain static field of the obfuscated code that some callers read; 0 keeps their normal path.
   */
  public static int controlFlag;

  /**
   * A plain static array of the obfuscated code that some callers read; being non-null keeps their
   * normal path.
   */
  private static String[] flags = new String[0];

  /**
   * Candidate positions per segment: its start, its middle and its end.
   */
  private static final double[] CANDIDATE_RATIOS = {0.0, 0.5, 1.0};

  private double distance;
  private double offset;
  private double angle;
  /**
   * Labels follow their segment unless this is turned off; distance, offset and angle start at 0.
   */
  private boolean autoRotationEnabled = true;
  @Nonnull
  private EdgeSides sideOfEdge = EdgeSides.ON_EDGE;

  /**
   * Creates a model that puts labels on the edge, rotated with the segment.
   */
  public EdgeSegmentLabelModel() {
  }

  /**
   * Creates a model with the given distance to the edge, offset along it, angle, auto rotation and
   * sides of the edge.
   */
  public EdgeSegmentLabelModel(double distance, double offset, double angle, boolean autoRotationEnabled,
                               @Nonnull EdgeSides sideOfEdge) {
    this.distance = distance;
    this.offset = offset;
    this.angle = angle;
    this.autoRotationEnabled = autoRotationEnabled;
    // Goes through the setter so a null side is rejected here as well.
    setSideOfEdge(sideOfEdge);
  }

  /**
   * Returns the static array of the obfuscated code, see {@link #flags}.
   */
  public static String[] getFlags() {
    return flags;
  }

  //region properties

  /**
   * Gets the distance between a label beside the edge and the edge.
   */
  public double getDistance() {
    return distance;
  }

  public void setDistance(double value) {
    this.distance = value;
  }

  /**
   * Gets the shift of the label along the segment direction.
   */
  public double getOffset() {
    return offset;
  }

  public void setOffset(double value) {
    this.offset = value;
  }

  /**
   * Gets the angle (radians, clockwise) by which labels are rotated, in addition to the segment
   * direction if auto rotation is enabled.
   */
  public double getAngle() {
    return angle;
  }

  public void setAngle(double value) {
    this.angle = value;
  }

  /**
   * Whether labels are turned to follow the direction of their segment.
   */
  public boolean isAutoRotationEnabled() {
    return autoRotationEnabled;
  }

  public void setAutoRotationEnabled(boolean value) {
    this.autoRotationEnabled = value;
  }

  /**
   * Gets the sides of the edge the model offers positions on; several sides can be combined.
   */
  @Nonnull
  public EdgeSides getSideOfEdge() {
    return sideOfEdge;
  }

  public void setSideOfEdge(@Nonnull EdgeSides value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.sideOfEdge = value;
  }

  //endregion

  //region parameters

  /**
   * Creates a parameter for the segment with the given index counted from the source, at the given
   * ratio of that segment (0 at its source end).
   */
  @Nonnull
  public ILabelModelParameter createParameterFromSource(int segmentIndex, double segmentRatio, @Nonnull EdgeSides sideOfEdge) {
    // The side is reduced to one, in the order on, left, right, above, below: LEFT_OF_EDGE
    // combined with RIGHT_OF_EDGE gives LEFT_OF_EDGE.
    return new B_2(this, segmentIndex, segmentRatio, toSingleSide(sideOfEdge), PlaceAlongEdge.AT_SOURCE);
  }

  /**
   * Creates a parameter for the segment with the given index counted from the target, at the given
   * ratio of that segment (0 at its target end).
   */
  @Nonnull
  public ILabelModelParameter createParameterFromTarget(int segmentIndex, double segmentRatio, @Nonnull EdgeSides sideOfEdge) {
    return new B_2(this, segmentIndex, segmentRatio, toSingleSide(sideOfEdge), PlaceAlongEdge.AT_TARGET);
  }

  /**
   * Creates a parameter for the middle segment of the edge, at the given ratio of that segment.
   */
  @Nonnull
  public ILabelModelParameter createParameterFromCenter(double segmentRatio, @Nonnull EdgeSides sideOfEdge) {
    // The index is not used for this end: getGeometry always takes the middle segment.
    return new B_2(this, 0, segmentRatio, toSingleSide(sideOfEdge), PlaceAlongEdge.AT_CENTER);
  }

  /**
   * Returns a parameter for the middle of the middle segment, on the first of the model's sides.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // Takes the first single side of the model's sides, in toSingleSide's order.
    return createParameterFromCenter(0.5, sideOfEdge);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // A parameter of another type is laid out like the default parameter. Distance, offset, angle
    // and rotation come from the model that made the parameter, not necessarily this one.
    B_2 p = parameter instanceof B_2 ? (B_2) parameter
        : (B_2) createDefaultParameter();
    // Labels whose owner is not an edge get an empty rectangle.
    if (!(label.getOwner() instanceof IEdge)) {
      return IOrientedRectangle.EMPTY;
    }
    IEdge edge = (IEdge) label.getOwner();
    PointD[] points = getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    if (points.length < 2) {
      // no path: the label is centered on the source port
      OrientedRectangle layout = new OrientedRectangle(0, 0, label.getPreferredSize().width, label.getPreferredSize().height, 0, -1);
      OrientedRectangleExtensions.setCenter(layout, getPortBounds(edge.getSourcePort()).getCenter());
      return layout;
    }
    int segmentCount = points.length - 1;
    int index;
    double ratio = p.ratio;
    if (p.placeAlongEdge == PlaceAlongEdge.AT_TARGET) {
      // Counted from the target both ways: with 4 points (3 segments), index 0 at ratio 0.25
      // becomes segment 2 at ratio 0.75.
      index = segmentCount - 1 - p.segmentIndex;
      ratio = 1 - ratio;
    } else if (p.placeAlongEdge == PlaceAlongEdge.AT_CENTER) {
      // The middle segment, the lower of two: 3 segments give 1, and 4 segments also give 1.
      index = (segmentCount - 1) / 2;
    } else {
      index = p.segmentIndex;
    }
    // Out-of-range indices are clamped (5 on 3 segments gives 2, -1 gives 0); the ratio is not, so
    // it can lie beyond the segment ends.
    index = Math.max(0, Math.min(segmentCount - 1, index));
    PathSegment segment = getPathSegment(points, index);
    // The last segment is the one ending at the last point, index points.length - 2.
    return calculateGeometry(new SegmentParameter(segment, ratio, p.model.distance, p.model.offset, p.side, p.model.angle,
        p.model.autoRotationEnabled, index == 0, index >= points.length - 2, label));
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // The model is its own provider and finder; every other type yields null.
    if (type == ILabelModelParameterProvider.class || type == ILabelModelParameterFinder.class) {
      return (TLookup) this;
    }
    return null;
  }

  /**
   * Returns parameters at the start, the middle and the end of each segment, on each of the sides of
   * <code>model</code> (an EdgeSegmentLabelModel).
   */
  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // The given model's settings are used when it is an EdgeSegmentLabelModel, otherwise this
    // model's.
    final EdgeSegmentLabelModel segmentModel = model instanceof EdgeSegmentLabelModel ? (EdgeSegmentLabelModel) model : this;
    ParameterFactory factory = new ParameterFactory() {
      @Override
      public ILabelModelParameter create(int segment, double segmentRatio, double pathRatio, EdgeSides sides, PlaceAlongEdge placeAlongEdge) {
        // Every candidate is counted from the source; the path ratio and the end passed in are not
        // used.
        return segmentModel.createParameterFromSource(segment, segmentRatio, sides);
      }
    };
    // Three candidates per segment and side: 2 segments with left and right sides give 12
    // parameters.
    return Bridge.wrapIterable(createParameters(segmentModel.distance, segmentModel.offset, segmentModel.sideOfEdge,
        segmentModel.angle, segmentModel.autoRotationEnabled, factory, label, model));
  }

  /**
   * Returns the parameter of <code>model</code> that comes closest to <code>layout</code>, or the
   * model's default parameter. Each segment is measured with
   * {@link #Ă(PointD, PointD[], int, PointD, PointD, com.syvoto.yfiles.utils.L, com.syvoto.yfiles.utils.L)}
   * and the one with the least depth is taken; on it, the label center is projected and kept so far
   * from the segment ends that the length the label takes up along the segment
   * ({@link #Ă(PointD, PointD, PointD, double, double)}) fits, where it does. The side is the one the
   * center lies on, or on the edge when the center lies within half the label height of it. The
   * segment is counted from the end of the edge that is nearer to the label.
   */
  @Override
  @Nonnull
  public ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout) {
    // As in getParameters, the given model's settings win when it is an EdgeSegmentLabelModel.
    final EdgeSegmentLabelModel segmentModel = model instanceof EdgeSegmentLabelModel ? (EdgeSegmentLabelModel) model : this;
    if (!(label.getOwner() instanceof IEdge)) {
      return segmentModel.createDefaultParameter();
    }
    IEdge edge = (IEdge) label.getOwner();
    PointD[] points = getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    if (points.length < 2) {
      return segmentModel.createDefaultParameter();
    }
    PointD center = layout.getCenter();
    // Holders that the measuring method fills with the signed distance from the segment's line and
    // the distance from the segment.
    com.syvoto.yfiles.utils.L upDepth = new com.syvoto.yfiles.utils.L();
    com.syvoto.yfiles.utils.L down = new com.syvoto.yfiles.utils.L();
    int bestIndex = -1;
    double bestDown = Double.POSITIVE_INFINITY;
    double bestUp = 0;
    // The earliest segment wins ties, so a center exactly on a bend goes to the segment before it.
    for (int i = 0; i < points.length - 1; i++) {
      PointD direction = getPathSegment(points, i).getDirection();
      // Left normal in y-down coordinates: direction (1, 0) gives (0, -1). A zero-length segment
      // gives (0, 0).
      PointD normal = new PointD(direction.getY(), -direction.getX());
      segmentModel.Ă(center, points, i, direction, normal, upDepth, down);
      if (down.ā < bestDown) {
        bestDown = down.ā;
        bestUp = upDepth.ā;
        bestIndex = i;
      }
    }
    // Reached only if no distance is below infinity, as with NaN or infinite coordinates.
    if (bestIndex < 0) {
      return segmentModel.createDefaultParameter();
    }
    PathSegment segment = getPathSegment(points, bestIndex);
    PointD direction = segment.getDirection();
    // the offset moves labels along the segment, so it is taken back before projecting
    double t = Math.max(0, Math.min(1, segment.project(new PointD(center.getX() - direction.getX() * segmentModel.offset,
        center.getY() - direction.getY() * segmentModel.offset))));
    // The length the label takes up along the segment: width 40 reading along a 100 long segment
    // takes 40, reading across it takes 0.
    double extent = segmentModel.Ă(segment.getPoint(t), direction, Ņ(new PointD(layout.getUpX(), layout.getUpY())),
        segment.getLength(), layout.getWidth());
    // A zero-length segment keeps the projected ratio.
    if (segment.getLength() > 0) {
      double half = 0.5 * extent / segment.getLength();
      // Keeps the label within the segment: length 100 and extent 40 give half 0.2, so t 0.1
      // becomes 0.2 and 0.95 becomes 0.8; a label at least as long as the segment is centered at
      // 0.5.
      t = half >= 0.5 ? 0.5 : Math.max(half, Math.min(1 - half, t));
    }
    // The side comes from the signed distance of the original center from the chosen segment's
    // line.
    EdgeSides side = segmentModel.sideFor(bestUp, layout.getHeight(), segment, t, bestIndex, points.length, label, center);

    // Path length in total and before the chosen segment, to find which end is nearer.
    double total = 0;
    double before = 0;
    for (int i = 0; i < points.length - 1; i++) {
      double length = points[i].distanceTo(points[i + 1]);
      if (i < bestIndex) {
        before += length;
      }
      total += length;
    }
    // Past half the path length the parameter is counted from the target, with index and ratio
    // mirrored so getGeometry finds the same point: 4 points, segment 2 at 0.3 becomes target
    // segment 0 at 0.7. Exactly half stays with the source.
    if (before + t * segment.getLength() > 0.5 * total) {
      return new B_2(segmentModel, points.length - 2 - bestIndex, 1 - t, side, PlaceAlongEdge.AT_TARGET);
    }
    return new B_2(segmentModel, bestIndex, t, side, PlaceAlongEdge.AT_SOURCE);
  }

  /**
   * Returns the side of this model for a label whose center lies <code>up</code> to the left of the
   * segment: on the edge within half the label height, otherwise left or right of it. If this model
   * has not that side, the one of its sides whose label center comes nearest to the given center.
   */
  private EdgeSides sideFor(double up, double height, PathSegment segment, double t, int index, int pointCount,
                            ILabel label, PointD center) {
    // Within half the label height of the line counts as on the edge, otherwise the sign picks the
    // side: height 20 with up 8 gives ON_EDGE, 15 gives LEFT_OF_EDGE, -15 gives RIGHT_OF_EDGE.
    // Above and below are never wanted here and only come from the nearest-side search.
    EdgeSides wanted = Math.abs(up) <= 0.5 * height ? EdgeSides.ON_EDGE
        : up > 0 ? EdgeSides.LEFT_OF_EDGE : EdgeSides.RIGHT_OF_EDGE;
    List<EdgeSides> sides = singleSides(sideOfEdge);
    if (sides.contains(wanted)) {
      return wanted;
    }
    // singleSides never returns an empty list, so a first entry exists.
    EdgeSides best = sides.get(0);
    double bestDistance = Double.POSITIVE_INFINITY;
    for (EdgeSides side : sides) {
      // Uses this model's distance, offset, angle and rotation.
      IOrientedRectangle geometry = calculateGeometry(new SegmentParameter(segment, t, distance, offset, side, angle,
          autoRotationEnabled, index == 0, index >= pointCount - 2, label));
      double d = geometry.getCenter().distanceTo(center);
      // Strict comparison: on ties the earlier side in on, left, right, above, below order stays.
      if (d < bestDistance) {
        bestDistance = d;
        best = side;
      }
    }
    return best;
  }

  /**
   * Measures how well the segment from <code>points[index]</code> to <code>points[index + 1]</code>,
   * of the given unit direction and left normal, suits a label centered at <code>endpoint</code>:
   * <code>upDepth</code> gets the signed distance of the point from the segment's line along the
   * normal, <code>down</code> the distance of the point from the segment. The segment with the least
   * <code>down</code> is chosen.
   */
  void Ă(@Nonnull PointD endpoint, PointD[] points, int index, @Nonnull PointD direction, @Nonnull PointD normal,
         com.syvoto.yfiles.utils.L upDepth, com.syvoto.yfiles.utils.L down) {
    PointD start = points[index];
    double dx = endpoint.getX() - start.getX();
    double dy = endpoint.getY() - start.getY();
    // Clamped to the segment, so down is the distance to the segment while upDepth stays the
    // distance to its infinite line: from (0,0) to (10,0), point (15,3) gives along 10, down about
    // 5.83, upDepth -3. With direction (0,0), down is the distance to the start.
    double along = Math.max(0, Math.min(start.distanceTo(points[index + 1]), dx * direction.getX() + dy * direction.getY()));
    upDepth.ā = dx * normal.getX() + dy * normal.getY();
    down.ā = Math.hypot(dx - direction.getX() * along, dy - direction.getY() * along);
  }

  /**
   * Returns the length that a label, <code>labelSize</code> long in its reading direction
   * <code>curve</code>, takes up along a segment of the given direction and length when placed at
   * <code>pos</code>: its length projected onto the segment, at most the segment length.
   */
  double Ă(@Nonnull PointD pos, @Nonnull PointD direction, @Nonnull PointD curve, double pathLength, double labelSize) {
    // Width 40 reading at 60 degrees to the segment takes 20; the result is capped at the segment
    // length.
    double projected = Math.abs(direction.getX() * curve.getX() + direction.getY() * curve.getY()) * labelSize;
    return Math.min(projected, pathLength);
  }

  /**
   * Returns the reading direction of a label with the given up vector: the up vector turned a
   * quarter clockwise.
   */
  @Nonnull
  public static PointD Ņ(@Nonnull PointD up) {
    // Up (0,-1) gives (1,0); up (1,0) gives (0,1).
    return new PointD(-up.getY(), up.getX());
  }

  /**
   * Looks for the segment of the label's edge that is nearest to the center of
   * <code>layout</code>, with this model's settings. <code>skipped</code> gets each segment before
   * that one, in path order; then <code>found</code> gets the segment, the (unclamped) ratio of the
   * projected center on it, the best single side, the segment index and the number of path
   * points.
   * @return false if the label is no edge label or the edge has no segment
   */
  public boolean findPosition(@Nonnull ILabel label, @Nonnull IOrientedRectangle layout,
                              @Nonnull MultiConsumer5<PathSegment, Double, EdgeSides, Integer, Integer> found,
                              @Nonnull Consumer<PathSegment> skipped) {
    if (!(label.getOwner() instanceof IEdge)) {
      return false;
    }
    IEdge edge = (IEdge) label.getOwner();
    PointD[] points = getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    if (points.length < 2) {
      return false;
    }
    PointD center = layout.getCenter();
    int bestIndex = -1;
    double bestT = 0;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (int i = 0; i < points.length - 1; i++) {
      PathSegment segment = getPathSegment(points, i);
      // The raw ratio is kept for the consumer; only the distance uses the clamped point.
      double t = segment.project(center);
      double distanceToSegment = segment.getPoint(Math.max(0, Math.min(1, t))).distanceTo(center);
      // Strict comparison: the earliest of equally near segments is kept.
      if (distanceToSegment < bestDistance) {
        bestDistance = distanceToSegment;
        bestIndex = i;
        bestT = t;
      }
    }
    PathSegment bestSegment = getPathSegment(points, bestIndex);
    double clampedT = Math.max(0, Math.min(1, bestT));
    // the side whose label position is nearest to the wanted center
    EdgeSides bestSide = toSingleSide(sideOfEdge);
    double bestSideDistance = Double.POSITIVE_INFINITY;
    for (EdgeSides side : singleSides(sideOfEdge)) {
      // Sides are compared with offset 0, so the model's offset does not sway the choice; each
      // single side of the model is tried.
      IOrientedRectangle geometry = calculateGeometry(new SegmentParameter(bestSegment, clampedT, distance, 0, side, angle,
          autoRotationEnabled, bestIndex == 0, bestIndex >= points.length - 2, label));
      double sideDistance = geometry.getCenter().distanceTo(center);
      if (sideDistance < bestSideDistance) {
        bestSideDistance = sideDistance;
        bestSide = side;
      }
    }
    // All skipped calls come before the single found call, in path order.
    for (int i = 0; i < bestIndex; i++) {
      skipped.accept(getPathSegment(points, i));
    }
    // Hands over the unclamped ratio, which can lie below 0 or above 1.
    found.accept(bestSegment, bestT, bestSide, bestIndex, points.length);
    return true;
  }

  //endregion

  //region shared segment logic

  /**
   * Creates the parameters at the start, the middle and the end of each segment of the label's
   * edge, on each single side contained in <code>sides</code>. The factory gets the segment index,
   * the ratio on the segment, the ratio of that point along the whole path, the side and
   * {@link PlaceAlongEdge#AT_SOURCE}.
   */
  @Nonnull
  public static List<ILabelModelParameter> createParameters(double distance, double offset, @Nonnull EdgeSides sides, double angle,
                                                            boolean autoRotation, @Nonnull ParameterFactory factory,
                                                            @Nonnull ILabel label, @Nonnull ILabelModel model) {
    List<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    // Labels not owned by an edge get no candidates; so does a path of fewer than two points, as
    // the loops then do not run.
    if (!(label.getOwner() instanceof IEdge)) {
      return result;
    }
    IEdge edge = (IEdge) label.getOwner();
    PointD[] points = getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    double totalLength = 0;
    for (int i = 0; i < points.length - 1; i++) {
      totalLength += points[i].distanceTo(points[i + 1]);
    }
    double base = 0;
    for (int i = 0; i < points.length - 1; i++) {
      PathSegment segment = getPathSegment(points, i);
      for (double ratio : CANDIDATE_RATIOS) {
        // The point's ratio along the whole path: segments 30 and 70 long give 0.65 for the middle
        // of the second. A path of zero length uses the segment ratio.
        double pathRatio = totalLength > 0 ? (base + segment.getLength() * ratio) / totalLength : ratio;
        for (EdgeSides side : singleSides(sides)) {
          // Ordered by segment, then ratio, then side. A bend yields candidates both as the end of
          // one segment and as the start of the next.
          result.add(factory.create(i, ratio, pathRatio, side, PlaceAlongEdge.AT_SOURCE));
        }
      }
      base += segment.getLength();
    }
    return result;
  }

  /**
   * Reduces combined sides to one: the first of on, left, right, above and below that is
   * contained; on the edge if none is.
   */
  @Nonnull
  public static EdgeSides toSingleSide(@Nonnull EdgeSides sides) {
    List<EdgeSides> single = singleSides(sides);
    return single.isEmpty() ? EdgeSides.ON_EDGE : single.get(0);
  }

  private static List<EdgeSides> singleSides(EdgeSides sides) {
    List<EdgeSides> result = new ArrayList<EdgeSides>();
    EdgeSides[] all = {EdgeSides.ON_EDGE, EdgeSides.LEFT_OF_EDGE, EdgeSides.RIGHT_OF_EDGE, EdgeSides.ABOVE_EDGE, EdgeSides.BELOW_EDGE};
    for (EdgeSides side : all) {
      // Sides are bit flags; this fixed order decides which one toSingleSide and the default
      // parameter take.
      if ((sides.value() & side.value()) != 0) {
        result.add(side);
      }
    }
    // A value with none of these bits counts as on the edge.
    if (result.isEmpty()) {
      result.add(EdgeSides.ON_EDGE);
    }
    return result;
  }

  /**
   * Returns the end points of the path's segments (curves are represented by their end points).
   */
  @Nonnull
  public static PointD[] getPathPoints(@Nonnull GeneralPath path) {
    List<PointD> points = new ArrayList<PointD>();
    GeneralPath.PathCursor cursor = path.createCursor();
    double[] coords = new double[6];
    while (cursor.moveNext()) {
      // A close step adds no point, so the closing segment back to the start is not part of the
      // result.
      if (cursor.getCurrent(coords) != PathType.CLOSE) {
        points.add(cursor.getCurrentEndPoint());
      }
    }
    return points.toArray(new PointD[points.size()]);
  }

  /**
   * Returns the bounds of the port's visualization, or an empty rectangle at its location if it
   * shows nothing.
   */
  @Nonnull
  public static RectD getPortBounds(@Nonnull IPort port) {
    IPortStyle style = port.getStyle();
    // No style, or bounds that are null or empty, give a zero-size rectangle at the port location,
    // whose center is that location.
    RectD bounds = style != null ? style.getRenderer().getBoundsProvider(port, style).getBounds(ICanvasContext.DEFAULT) : RectD.EMPTY;
    if (bounds == null || bounds.isEmpty()) {
      PointD location = port.getLocation();
      return new RectD(location.getX(), location.getY(), 0, 0);
    }
    return bounds;
  }

  /**
   * Maps a ratio along the whole path to a segment and the ratio on that segment.
   */
  @Nonnull
  public static SegmentPosition getSegmentPosition(@Nonnull PointD[] points, double ratio) {
    double totalLength = 0;
    for (int i = 0; i < points.length - 1; i++) {
      totalLength += points[i].distanceTo(points[i + 1]);
    }
    // At least 0, even for a path of one or no points.
    int lastSegment = Math.max(0, points.length - 2);
    if (totalLength <= 0) {
      // A path with no length maps every ratio onto segment 0, unchanged.
      return new SegmentPosition(0, ratio);
    }
    double position = ratio * totalLength;
    if (position < 0) {
      // before the path: extends the first segment
      double length = points[0].distanceTo(points[1]);
      // Before the start the first segment is extended: total 100, first segment 40, ratio -0.1
      // gives ratio -0.25.
      return new SegmentPosition(0, length > 0 ? position / length : 0);
    }
    double base = 0;
    for (int i = 0; i <= lastSegment; i++) {
      double length = points[i].distanceTo(points[i + 1]);
      // A point on a bend goes to the earlier segment; past the end the last segment is extended:
      // segments 40 and 60, ratio 0.5 gives segment 1 at 10/60, ratio 1.2 gives segment 1 at
      // 80/60.
      if (position <= base + length || i == lastSegment) {
        return new SegmentPosition(i, length > 0 ? (position - base) / length : 0);
      }
      base += length;
    }
    return new SegmentPosition(lastSegment, 1);
  }

  /**
   * Returns the segment from point <code>index</code> to point <code>index + 1</code>.
   */
  @Nonnull
  public static PathSegment getPathSegment(@Nonnull PointD[] points, int index) {
    // The index must lie between 0 and points.length - 2.
    return new PathSegment(points[index], points[index + 1]);
  }

  /**
   * Computes the label's layout for the given segment position.
   */
  @Nonnull
  public static IOrientedRectangle calculateGeometry(@Nonnull SegmentParameter p) {
    double width = p.label.getPreferredSize().width;
    double height = p.label.getPreferredSize().height;
    PointD direction = p.segment.getDirection();
    double upX;
    double upY;
    // Without auto rotation, or on a zero-length segment, the label starts unrotated.
    if (p.autoRotation && (direction.getX() != 0 || direction.getY() != 0)) {
      // perpendicular to the segment, turned so that the text is never upside down
      upX = direction.getY();
      upY = -direction.getX();
      // Direction (-1,0) gives up (0,1), which is flipped to (0,-1).
      if (direction.getX() < 0) {
        upX = -upX;
        upY = -upY;
      }
    } else {
      upX = 0;
      upY = -1;
    }
    double cos = Math.cos(p.angle);
    double sin = Math.sin(p.angle);
    // Rotates the up vector by the angle, clockwise on screen with y growing downwards: up (0,-1)
    // and a quarter turn give (1,0).
    double rotatedUpX = upX * cos - upY * sin;
    double rotatedUpY = upX * sin + upY * cos;
    upX = rotatedUpX;
    upY = rotatedUpY;
    // Reading direction, the up vector turned a quarter clockwise: up (0,-1) gives (1,0).
    double rightX = -upY;
    double rightY = upX;

    // The ratio is not clamped, so values outside 0 to 1 place the label beyond the segment ends.
    PointD center = getCenter(p, p.segment.getPoint(p.ratio), width, height, upX, upY);
    // The anchor lies half a width against the reading direction and half a height against the up
    // vector from the center: center (50,50), width 40, height 20, up (0,-1) give anchor (30,60).
    double anchorX = center.getX() - rightX * width * 0.5 - upX * height * 0.5;
    double anchorY = center.getY() - rightY * width * 0.5 - upY * height * 0.5;
    return new OrientedRectangle(anchorX, anchorY, width, height, upX, upY);
  }

  /**
   * Moves <code>layout</code>, keeping its size and orientation, so that it is placed at
   * <code>point</code> on the side, at the distance and offset of the given parameter.
   */
  public static void ā(@Nonnull IMutableOrientedRectangle layout, @Nonnull PointD point, @Nonnull SegmentParameter p) {
    // Uses the given rectangle's size and up vector, not the label's preferred size.
    OrientedRectangleExtensions.setCenter(layout,
        getCenter(p, point, layout.getWidth(), layout.getHeight(), layout.getUpX(), layout.getUpY()));
  }

  /**
   * Lays a label out with the given parameter at its segment position: <code>upDir</code> takes the
   * up vector of the label's layout, and <code>centre</code> is moved so that its center is the
   * label's center.
   */
  public static void ā(@Nonnull IMutableOrientedRectangle upDir, @Nonnull IMutableOrientedRectangle centre,
                       @Nonnull SegmentParameter p) {
    // Only the up vector and the center are taken from the computed layout; both rectangles keep
    // their sizes.
    IOrientedRectangle geometry = calculateGeometry(p);
    upDir.setUpVector(geometry.getUpX(), geometry.getUpY());
    OrientedRectangleExtensions.setCenter(centre, geometry.getCenter());
  }

  /**
   * Returns the center of a label of the given size and up vector that is placed at
   * <code>point</code> on the segment of the parameter.
   */
  @Nonnull
  private static PointD getCenter(@Nonnull SegmentParameter p, @Nonnull PointD point, double width, double height,
                                  double upX, double upY) {
    PointD direction = p.segment.getDirection();
    double rightX = -upY;
    double rightY = upX;
    // The offset moves along the segment; a zero-length segment has direction (0,0) and takes no
    // offset.
    double centerX = point.getX() + direction.getX() * p.offset;
    double centerY = point.getY() + direction.getY() * p.offset;
    double normalX = 0;
    double normalY = 0;
    // ON_EDGE, and any value equal to none of these four sides, leave the normal at (0,0), so the
    // label stays centered on the edge.
    if (EdgeSides.LEFT_OF_EDGE.equals(p.sides)) {
      normalX = direction.getY();
      normalY = -direction.getX();
    } else if (EdgeSides.RIGHT_OF_EDGE.equals(p.sides)) {
      normalX = -direction.getY();
      normalY = direction.getX();
    } else if (EdgeSides.ABOVE_EDGE.equals(p.sides)) {
      // Above and below ignore the segment direction and move straight up or down the screen.
      normalY = -1;
    } else if (EdgeSides.BELOW_EDGE.equals(p.sides)) {
      normalY = 1;
    }
    if (normalX != 0 || normalY != 0) {
      // the label's half extent towards the side, plus the distance
      double extent = Math.abs((rightX * normalX + rightY * normalY) * width * 0.5)
          + Math.abs((upX * normalX + upY * normalY) * height * 0.5);
      // a negative distance puts the label as far to the opposite side
      double shift = p.distance < 0 ? p.distance - extent : p.distance + extent;
      // An unrotated 40 by 20 label left of a rightward segment has extent 10, so distance 5 moves
      // the center 15 up; distance -5 moves it 15 down.
      centerX += normalX * shift;
      centerY += normalY * shift;
    }
    return new PointD(centerX, centerY);
  }

  /**
   * Returns the rotation angle of a label whose up vector is perpendicular to
   * <code>direction</code>, turned so that the text is never upside down, plus <code>angle</code>.
   */
  public static double ė(@Nonnull PointD direction, double angle) {
    double dx = direction.getX();
    double dy = direction.getY();
    // Flipped for a leftward direction, so the result without the angle lies from -π/2 to π/2:
    // direction (-0.6, 0.8) gives atan2(-0.8, 0.6), about -0.93.
    if (dx < 0) {
      dx = -dx;
      dy = -dy;
    }
    return Math.atan2(dy, dx) + angle;
  }

  /**
   * Same as {@link #getPathPoints(GeneralPath)}.
   */
  @Nonnull
  public static PointD[] Ć(@Nonnull GeneralPath path) {
    return getPathPoints(path);
  }

  /**
   * Same as {@link #getPortBounds(IPort)}.
   */
  @Nonnull
  public static RectD ġ(@Nonnull IPort port) {
    return getPortBounds(port);
  }

  /**
   * Returns the four corners of the rectangle: the anchor, the anchor moved by the height along
   * the up vector, that point moved by the width to the right and the anchor moved by the width to
   * the right.
   */
  @Nonnull
  public static PointD[] ċ(@Nonnull H layout) {
    double w = layout.getWidth();
    double h = layout.getHeight();
    double ux = layout.getUpX();
    double uy = layout.getUpY();
    PointD anchor = new PointD(layout.getAnchorX(), layout.getAnchorY());
    // Anchor (30,60), width 40, height 20, up (0,-1) give the corners (30,60), (30,40), (70,40),
    // (70,60).
    PointD top = new PointD(anchor.getX() + h * ux, anchor.getY() + h * uy);
    return new PointD[] {anchor, top, new PointD(top.getX() - w * uy, top.getY() + w * ux),
        new PointD(anchor.getX() - w * uy, anchor.getY() + w * ux)};
  }

  //endregion

  //region nested types

  /**
   * Creates the parameters of a model for candidate positions.
   */
  public interface ParameterFactory {
    /**
     * Creates a parameter for a position on segment <code>segment</code> at
     * <code>segmentRatio</code>; <code>distance</code> is the ratio of that point along the whole
     * path.
     */
    ILabelModelParameter create(int segment, double segmentRatio, double distance, EdgeSides sides, PlaceAlongEdge placeAlongEdge);
  }

  /**
   * A segment of an edge path, from a start to an end point.
   */
  public static class PathSegment {
    private final PointD start;
    private final PointD end;
    private final double length;

    public PathSegment(@Nonnull PointD start, @Nonnull PointD end) {
      this.start = start;
      this.end = end;
      // The length is computed once; the end points are kept as given.
      this.length = start.distanceTo(end);
    }

    @Nonnull
    public PointD getStart() {
      return start;
    }

    @Nonnull
    public PointD getEnd() {
      return end;
    }

    public double getLength() {
      return length;
    }

    /**
     * The unit vector from start to end; (0, 0) for a segment of length 0.
     */
    @Nonnull
    public PointD getDirection() {
      if (length <= 0) {
        // A zero-length segment has no direction; callers get (0,0) rather than a division by
        // zero.
        return PointD.ORIGIN;
      }
      return new PointD((end.getX() - start.getX()) / length, (end.getY() - start.getY()) / length);
    }

    /**
     * The point at the given ratio (0 at the start, 1 at the end; other values extend the
     * segment).
     */
    @Nonnull
    public PointD getPoint(double ratio) {
      return new PointD(start.getX() + (end.getX() - start.getX()) * ratio, start.getY() + (end.getY() - start.getY()) * ratio);
    }

    /**
     * The ratio of the projection of the point onto the segment's line.
     */
    public double project(@Nonnull PointD point) {
      if (length <= 0) {
        // On a zero-length segment every point projects to its start.
        return 0;
      }
      double dx = end.getX() - start.getX();
      double dy = end.getY() - start.getY();
      // Not clamped: from (0,0) to (10,0), point (15,3) gives 1.5.
      return ((point.getX() - start.getX()) * dx + (point.getY() - start.getY()) * dy) / (length * length);
    }
  }

  /**
   * A segment index with a ratio on that segment.
   */
  public static final class SegmentPosition {
    private final int segmentIndex;
    private final double segmentRatio;

    public SegmentPosition(int segmentIndex, double segmentRatio) {
      this.segmentIndex = segmentIndex;
      this.segmentRatio = segmentRatio;
    }

    public int getSegmentIndex() {
      return segmentIndex;
    }

    public double getSegmentRatio() {
      return segmentRatio;
    }
  }

  /**
   * Everything {@link #calculateGeometry(SegmentParameter)} needs for one label position.
   */
  public static class SegmentParameter {
    final PathSegment segment;
    final double ratio;
    final double distance;
    final double offset;
    final EdgeSides sides;
    final double angle;
    final boolean autoRotation;
    final boolean firstSegment;
    final boolean lastSegment;
    final ILabel label;

    public SegmentParameter(@Nonnull PathSegment segment, double ratio, double distance, double offset, @Nonnull EdgeSides sides,
                            double angle, boolean autoRotation, boolean firstSegment, boolean lastSegment, @Nonnull ILabel label) {
      this.segment = segment;
      this.ratio = ratio;
      this.distance = distance;
      this.offset = offset;
      this.sides = sides;
      this.angle = angle;
      this.autoRotation = autoRotation;
      this.firstSegment = firstSegment;
      this.lastSegment = lastSegment;
      this.label = label;
    }
  }

  /**
   * A segment of an edge path, as the obfuscated code names {@link PathSegment}.
   */
  public static final class F extends PathSegment {
    public F(@Nonnull PointD start, @Nonnull PointD end) {
      super(start, end);
    }
  }

  /**
   * A label position on a segment, as the obfuscated code names {@link SegmentParameter}.
   */
  public static final class A_2 extends SegmentParameter {
    public A_2(@Nonnull PathSegment segment, double ratio, double distance, double offset, @Nonnull EdgeSides sides,
               double angle, boolean autoRotation, boolean firstSegment, boolean lastSegment, @Nonnull ILabel label) {
      super(segment, ratio, distance, offset, sides, angle, autoRotation, firstSegment, lastSegment, label);
    }
  }

  /**
   * A parameter of the model: a segment counted from the source, from the target or the middle
   * segment, the ratio on that segment and the single side of the edge.
   */
  public static final class B_2 implements ILabelModelParameter, IMarkupExtensionConverter, Cloneable {
    /**
     * Settings are read from this model whenever the label is laid out, so later changes to the
     * model move every label that uses this parameter.
     */
    final EdgeSegmentLabelModel model;
    final int segmentIndex;
    final double ratio;
    final EdgeSides side;
    final PlaceAlongEdge placeAlongEdge;

    /**
     * The factory methods and the finder always pass a single side.
     */
    public B_2(EdgeSegmentLabelModel model, int segmentIndex, double ratio, EdgeSides side, PlaceAlongEdge placeAlongEdge) {
      this.model = model;
      this.segmentIndex = segmentIndex;
      this.ratio = ratio;
      this.side = side;
      this.placeAlongEdge = placeAlongEdge;
    }

    /**
     * Returns the end of the edge the segment index is counted from.
     */
    @Nonnull
    public PlaceAlongEdge ଅ() {
      return placeAlongEdge;
    }

    /**
     * Returns the index of the segment, counted from the end given by {@link #ଅ()}.
     */
    public int ઽ() {
      return segmentIndex;
    }

    /**
     * Returns the ratio on the segment, 0 at the end the index is counted from.
     */
    public double ૠ() {
      return ratio;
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
    public B_2 clone() {
      // immutable instance
      return this;
    }

    @Override
    public boolean canConvert(@Nonnull IWriteContext context, @Nonnull Object value) {
      return true;
    }

    @Override
    public MarkupExtension convert(@Nonnull IWriteContext context, @Nonnull Object value) {
      // Writes the stored index and ratio as they are, unclamped, together with the end they are
      // counted from.
      return new EdgeSegmentLabelModelParameterExtension(side, placeAlongEdge, segmentIndex, ratio, model);
    }
  }

  //endregion

  /**
   * Same as {@link #createParameterFromCenter(double, EdgeSides)}.
   */
  @Nonnull
  public final ILabelModelParameter Ă(double segmentRatio, @Nonnull EdgeSides sideOfEdge) {
    return createParameterFromCenter(segmentRatio, sideOfEdge);
  }

  /**
   * Same as {@link #createParameterFromSource(int, double, EdgeSides)}.
   */
  @Nonnull
  public final ILabelModelParameter Ă(int segmentIndex, double segmentRatio, @Nonnull EdgeSides sideOfEdge) {
    return createParameterFromSource(segmentIndex, segmentRatio, sideOfEdge);
  }

  /**
   * Same as {@link #createParameterFromTarget(int, double, EdgeSides)}.
   */
  @Nonnull
  public final ILabelModelParameter ā(int segmentIndex, double segmentRatio, @Nonnull EdgeSides sideOfEdge) {
    return createParameterFromTarget(segmentIndex, segmentRatio, sideOfEdge);
  }
}
