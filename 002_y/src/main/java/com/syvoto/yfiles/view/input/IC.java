package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.DC;
import com.syvoto.yfiles.graph.EC;
import com.syvoto.yfiles.graph.F;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.B_2;
import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.utils.E;
import com.syvoto.yfiles.utils.EA;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.V;
import com.syvoto.yfiles.utils.o;
import com.syvoto.yfiles.utils.v;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A special snapline provider that offers additional kinds of snap lines for labels.
 * It uses {@link  com.syvoto.yfiles.view.input.gD} to decide which kinds of snap lines are provided.
 * The following types of snap lines will be provided:
 * <ul>
 *   <li>The horizontal and vertical centerlines of a label</li>
 *   <li>Lines at the offsets of other node labels relative to the bounds of the label's node, and lines through
 *   the node's center</li>
 *   <li>Lines through the center of the port a port label belongs to</li>
 *   <li>Lines along the path of the edge an edge label belongs to, at the distances of other edge labels</li>
 * </ul>
 * @see gD
 */
public class IC implements  EB {
  /**
   * The class has no instance fields, so one instance can serve every caller.
   */
  @Nonnull
  public static final IC INSTANCE = new IC();

  /**
   * The same as {@link #INSTANCE}.
   */
  @Nonnull
  public static final IC Ċ = INSTANCE;

  // Small number.
  private static final double EPSILON = 1.0E-4;

  // a unit vector
  private static final double UNIT = 1;

  // scales to a unit vector
  private static final double UNIT_SCALE = 1 / UNIT;

  /**
   * TWO is the minimum spacing between accepted edge label distances. The start value -TWO * TWO =
   * -4 lies below every distance, since all of them are absolute values.
   */
  private static final double TWO = 2;

  // scale of the cross lines through the label center
  private static final int LINE_LENGTH = 10000;

  /**
   * This is both the radius for snapping to candidate points and the bonus for parallel
   * candidates.
   */
  private static final double SNAP_DISTANCE = 10;
  private static final double LABEL_SNAP_OFFSET = 10;

  // half the extent of the orthogonal snap lines
  private static final int SNAP_HALF_EXTENT = 1000;

  // snap values are rounded to multiples of 1 / ROUNDING_SCALE
  private static final int ROUNDING_SCALE = 1000;

  /**
   * Collects all snap lines within the context for the reference item, which is associated with this snap line
   * provider.
   * @param context The snap context to query.
   * @param canvasContext The canvas context.
   * @param labelBounds The reference item the snap line provider is bound to.
   */
  @Override
  public void collectSnapLines(@Nonnull final gD context,
                               @Nonnull final l canvasContext,
                               @Nonnull F labelBounds) {
    //Standard layout snap lines always.
    addLayoutSnapLines(context, canvasContext, labelBounds);
    //Standard snap lines.
    if (labelBounds.getOwner()instanceof EC && context.Ĺ()) {
      addEdgeLabelSnapLines(context, canvasContext, labelBounds);
    } else if (labelBounds.getOwner()instanceof INode && context.ĺ()) {
      addNodeSnapLines(context, canvasContext, labelBounds);
    } else if (labelBounds.getOwner()instanceof IPort && context.ķ()) {
      addCenterSnapLines(context, canvasContext, labelBounds);
    }
  }

  /**
   * Adds the default layout snap lines.
   * @param context The context instance.
   * @param canvasContext The canvas context.
   * @param labelBounds The label layout to query snap lines for.
   */
  protected void addLayoutSnapLines(@Nonnull final gD context, @Nonnull final l canvasContext, @Nonnull F labelBounds) {
    if (!context.ĸ()) {
      return;
    }
    final H layout = xA.ā(labelBounds);
    final PointD centerPoint = J.Ć(layout);
    final PointD size = J.ā(layout);
    // The tag is set only when size.x is exactly zero; otherwise both lines carry null.
    addCrossLine(context, centerPoint, computeNormal(size), size.x == 0 ? QD.HORIZONTAL : null);
    addCrossLine(context, centerPoint, size, size.x == 0 ? QD.VERTICAL : null);
  }

  // Adds a long line through the center position along the given vector.
  private static void addCrossLine(gD context, @Nonnull PointD centerPos, @Nonnull PointD snapVector, Object tag) {
    snapVector = PointD.ē(snapVector, LINE_LENGTH);
    SnapLine snapLine = new SnapLine(
      iA.ĭ,
      SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY,
      centerPos,
      PointD.Ċ(centerPos, snapVector),
      PointD.đ(centerPos, snapVector),
      tag,
      1.2);
    context.ā(snapLine);
  }

  /**
   * Retrieves the standard snap lines for a label at a node.
   * @param context The context instance.
   * @param canvasContext The manager for this service instance.
   * @param labelBounds The label layout to query snap lines for.
   */
  protected void addNodeSnapLines(@Nonnull final gD context,
                                  @Nonnull final l canvasContext,
                                  @Nonnull F labelBounds) {
    final INode node = labelBounds.getOwner()instanceof INode ? (INode) labelBounds.getOwner()  : null;
    if (node == null) {
      return;
    }

    //First get regular snap lines.
    for (SnapLine snapLine : OrthogonalSnapLines.getSnapLines(context, canvasContext, node, labelBounds)) {
      context.ā(snapLine);
    }
    // The regular lines above are added even when Į is false.
    if (!context.Į()) {
      return;
    }

    //Then the center as well.
    PointD center = b.ć(b.Ć(node.getLayout()));
    // Both centre lines span SNAP_HALF_EXTENT on each side of the node centre. Strength 1.1 lies
    // between the offset lines (1) and the cross lines (1.2).
    context.ā(OrthogonalSnapLines.createSnapLine(QD.HORIZONTAL,
      iA.ĭ,
      center,
      center.x - SNAP_HALF_EXTENT,
      center.x + SNAP_HALF_EXTENT,
      1.1,
      QD.HORIZONTAL));
    context.ā(OrthogonalSnapLines.createSnapLine(QD.VERTICAL,
      iA.ĭ,
      center,
      center.y - SNAP_HALF_EXTENT,
      center.y + SNAP_HALF_EXTENT,
      1.1,
      QD.VERTICAL));
  }

  /**
   * Adds snap lines through the center of the port a label belongs to.
   * @param context The context instance.
   * @param canvasContext The manager for this service instance.
   * @param labelBounds The label layout to query snap lines for.
   */
  protected void addCenterSnapLines(@Nonnull final gD context,
                                    @Nonnull final l canvasContext,
                                    @Nonnull F labelBounds) {
    final IPort port = labelBounds.getOwner()instanceof IPort ? (IPort) labelBounds.getOwner()  : null;
    if (port == null) {
      return;
    }

    if (!context.ı()) {
      return;
    }

    PointD portCenter = xA.Ă(port);
    // These are the same pair as the node centre lines, placed around portCenter.
    context.ā(OrthogonalSnapLines.createSnapLine(QD.HORIZONTAL,
      iA.ĭ,
      portCenter,
      portCenter.x - SNAP_HALF_EXTENT,
      portCenter.x + SNAP_HALF_EXTENT,
      1.1,
      QD.HORIZONTAL));
    context.ā(OrthogonalSnapLines.createSnapLine(QD.VERTICAL,
      iA.ĭ,
      portCenter,
      portCenter.y - SNAP_HALF_EXTENT,
      portCenter.y + SNAP_HALF_EXTENT,
      1.1,
      QD.VERTICAL));
  }

  /**
   * Adds the snap line candidates along the edge an edge label belongs to.
   * @param context The context instance.
   * @param canvasContext The manager for this service instance.
   * @param labelBounds The label layout to query snap lines for.
   */
  protected void addEdgeLabelSnapLines(@Nonnull final gD context,
                                       @Nonnull final l canvasContext,
                                       @Nonnull F labelBounds) {
    final EC edge = labelBounds.getOwner()instanceof EC ? (EC) labelBounds.getOwner()  : null;
    if (edge == null) {
      return;
    }

    // Add the candidates at the distances collected from the labels.
    for (VD candidateSnapLine : LabelCandidates.getCandidates(context, canvasContext, labelBounds)) {
      context.ā(candidateSnapLine);
    }
  }

  /**
   * Adds the snap lines for an edge label at the given distance from the edge.
   * @param context The context instance.
   * @param canvasContext The manager for this service instance.
   * @param labelBounds The label layout to query snap lines for.
   * @param offset The distance from the edge; negative values add nothing.
   */
  protected void addEdgeLabelSnapLinesAt(@Nonnull final gD context,
                                         @Nonnull final l canvasContext,
                                         @Nonnull F labelBounds,
                                         double offset) {
    final EC edge = labelBounds.getOwner()instanceof EC ? (EC) labelBounds.getOwner()  : null;
    // A negative offset adds nothing, and zero yields one candidate per segment.
    if (edge == null || offset < 0) {
      return;
    }

    // Add the candidates at the given distance.
    for (VD candidateSnapLine : LabelCandidates.getCandidatesAt(context, labelBounds, offset)) {
      context.ā(candidateSnapLine);
    }
  }

  /**
   * Collects all snap results within the context for the reference item, which is associated with this snap
   * line provider.
   * @param context The snap context to query.
   * @param hitTest The hit-test instance to add results to - if any.
   * @param proposedBounds The layout of the label to query snap results for.
   * @param labelBounds The original layout of the label to query snap results for.
   */
  @Override
  public void collectSnapResults(final gD context,
                                 @Nonnull final U hitTest,
                                 @Nonnull H proposedBounds,
                                 @Nonnull F labelBounds) {
    //Generic part: Iterate active snap-lines and find an intersection.

    RectD dynamicRect = J.Ą(proposedBounds);
    PointD labelCenter = J.Ć(proposedBounds);
    for (SnapLine sl : context.Ķ()) {

      // Orthogonal lines are checked first, then VD. Every other line is treated as an infinite
      // line through its points.
      OrthogonalSnapLine orthoSnapLine = (sl instanceof OrthogonalSnapLine) ? (OrthogonalSnapLine)sl : null;
      if (orthoSnapLine != null) {
        jA.ā(hitTest, orthoSnapLine, dynamicRect, labelBounds);
      } else {
        VD edge = sl instanceof VD ? (VD)sl : null;
        if (edge != null) {
          addEdgeLabelSnapResult(hitTest, edge, proposedBounds, labelBounds);
        } else {
          addLineSnapResult(hitTest, sl, labelCenter, labelBounds);
        }
      }
    }
  }

  /**
   * Adds a result for the specified infinite snap line.
   * @param hitTest The hit-test instance to add results to - if any.
   * @param snapLine The snap-line to query an snap result for.
   * @param labelCenter The center of the label.
   * @param labelBounds The label layout to query a snap result for.
   */
  private static void addLineSnapResult(@Nonnull U hitTest,
                                        @Nonnull SnapLine snapLine,
                                        @Nonnull PointD labelCenter,
                                        @Nonnull F labelBounds) {
    PointD point = snapLine.ā();
    PointD otherPoint = PointD.Ċ(snapLine.Ă(), point);
    PointD closestPoint = labelCenter.č(point, otherPoint);
    double distance = labelCenter.ĺ(closestPoint);
    //Check if we have to create a label hit
    if (distance <= hitTest.ĭ()) {
      PointD vector = PointD.Ċ(closestPoint, labelCenter);
      hitTest.ā(new pD(
        1, vector, snapLine.ć(), snapLine, closestPoint, labelBounds,
        aC.Ĺ));
    }
  }

  /**
   * Adds a result for the specified edge label snap line.
   * @param hitTest The hit-test instance to add results to - if any.
   * @param labelCandidate The snap-line to query an snap result for.
   * @param proposedBounds The layout of the label to query snap results for.
   * @param labelBounds The original layout of the label to query snap results for.
   */
  private static void addEdgeLabelSnapResult(
    @Nonnull U hitTest,
    @Nonnull VD labelCandidate,
    @Nonnull H proposedBounds,
    @Nonnull F labelBounds) {
    PointD dynamicVector = new PointD(-proposedBounds.ۂ(), proposedBounds.ڻ());
    PointD labelCenter = J.Ć(proposedBounds);
    PointD start = labelCandidate.ā();
    PointD end = labelCandidate.Ă();
    double factor = computeRatio(labelCenter, start, end);
    if (Double.isNaN(factor)) {
      //start and end coincide, so there is no line to snap to.
      return;
    }

    PointD closestPoint = interpolate(factor, start, end);
    double distance = labelCenter.ĺ(closestPoint);

    // Only candidates whose projected point is within hitTest.ĭ() of the label centre produce a
    // result.
    if (distance > hitTest.ĭ()) {
      //We don't add.
      return;
    }

    // Any of the five candidate points within SNAP_DISTANCE replaces closestPoint. Otherwise
    // closestPoint is returned unchanged.
    PointD snappedClosestPoint = findClosestEndpoint(SNAP_DISTANCE, labelCandidate, closestPoint);
    // factor < 0 or factor > 1 means the projection lies before start or beyond end of the
    // candidate.
    if (PointD.ċ(snappedClosestPoint, closestPoint) && (factor < 0 || (factor > 1))) {
      //In order to not lock the label to some node it may cross we limit the snapping a bit.
      return;
    }

    closestPoint = snappedClosestPoint;
    // This is computed from the possibly snapped point, not from the raw projection.
    PointD preferredNormal = PointD.Ċ(closestPoint, labelCenter);

    //Labels that are parallel to the candidate get a stronger snap.
    double offset = (isParallel(dynamicVector, labelCandidate.č())
      ? SNAP_DISTANCE
      : 0) + hitTest.ĭ()
      - distance;

    SmartEdgeLabelModel smartModel = labelBounds.getLayoutParameter()
        .ā() instanceof SmartEdgeLabelModel
      ? (SmartEdgeLabelModel)labelBounds.getLayoutParameter().ā()
      : null;
    if (smartModel != null) {
      PointD labelStartPoint = labelCandidate.Ċ();
      PointD labelEndPoint = labelCandidate.Č();

      //closest point is the offset on the label candidate
      factor = computeRatioOnAxis(labelStartPoint, labelEndPoint, closestPoint);
      // closestPoint may already have been moved onto one of the candidate's points. The ratio is
      // measured against labelCandidate.Ċ() and .Č(), and values outside [0, 1] are turned into
      // signed distances by clampRatio.
      factor = clampRatio(closestPoint.x, closestPoint.y, labelStartPoint, labelEndPoint, factor);
      int labelCandidateIndex = labelCandidate.ċ();
      int labelCandidateCount = labelCandidate.Đ();
      // With n = labelCandidateCount and i = labelCandidateIndex, atSource is true when n is
      // negative or i > (n - 2) / 2 in integer division. For an even n it is also true when i ==
      // (n - 2) / 2 and factor > 0.5. Example n = 4: i = 2 or 3 is true, i = 1 only when factor >
      // 0.5, and i = 0 is false.
      boolean atSource = labelCandidateCount < 0
        || (labelCandidateIndex > (labelCandidateCount - 2) / 2)
        || ((labelCandidateCount % 2 == 0)
        && (labelCandidateIndex == (labelCandidateCount - 2) / 2)
        && factor > .5);
      //create a parameter at the position found above.
      ILabelModelParameter parameter = atSource
        ? smartModel.Ą(labelCandidateIndex, labelCandidate.Ĉ(), factor)
        : smartModel.ă(
        labelCandidateCount - labelCandidateIndex - 1,
        labelCandidate.Ĉ(),
        1 - factor);
      hitTest.ā(new aB(
        parameter,
        offset,
        preferredNormal,
        null,
        labelCandidate,
        closestPoint,
        labelBounds));
    } else {
      //not a smart model we have to generate some parameter value we might recognize later.
      B_2 finder
        = labelBounds.lookup(B_2.class);
      if (finder != null) {
        Q testModelParam = new Q(proposedBounds);
        J.Ă(testModelParam, computeNormal(labelCandidate.č().getNormalized()));
        J.ă(testModelParam, closestPoint);
        ILabelModelParameter parameter
          = finder.ā(labelBounds, labelBounds.getLayoutParameter().getModel(), testModelParam);
        hitTest.ā(new aB(
          parameter,
          offset,
          preferredNormal,
          null,
          labelCandidate,
          closestPoint,
          labelBounds));
      } else {
        // Add a fallback label hit, which might not be able to do the same label selection
        // mechanism, but at least it snaps the label to the label candidate.
        hitTest.ā(new pD(
          offset, preferredNormal, null, labelCandidate, closestPoint, labelBounds, aC.Ĺ));
      }
    }
  }

  /**
   * A ratio inside [0, 1] is returned unchanged. A ratio below 0 becomes minus the distance from
   * (xp, yp) to start, and a ratio above 1 becomes the distance to end. The result is kept
   * strictly outside [0, 1], so it still reads as before or beyond the segment. Example: 5 units
   * before start gives -5, 0.5 beyond end gives 1.0000001.
   */
  private static double clampRatio(double xp, double yp, @Nonnull PointD start, @Nonnull PointD end, double param) {

    if (param < 0) {
      double svx = start.x - xp;
      double svy = start.y - yp;
      double sl = Math.sqrt(svx * svx + svy * svy);
      param = Math.min(-sl, -1e-7);
    }

    if (param > 1) {
      double svx = end.x - xp;
      double svy = end.y - yp;
      double sl = Math.sqrt(svx * svx + svy * svy);
      param = Math.max(sl, 1.0000001);
    }

    return param;
  }

  //implementation

  /**
   * Finds the point of the snap line that is closest to the given point and within the given snap distance, if any.
   * @param snapDistance The maximum distance.
   * @param labelCandidate The snap line whose points are checked.
   * @param point The point to snap.
   * @return A point of the snap line, or the given point if no point is close by.
   */
  @Nonnull
  private static PointD findClosestEndpoint(double snapDistance, @Nonnull VD labelCandidate, @Nonnull PointD point) {

    //We check if we can perhaps snap to the upper or lower end.
    double range = (snapDistance * snapDistance);
    // Distances are compared squared against range, which is 100 for a snap distance of 10. Strict
    // < keeps the earlier array entry on ties.
    PointD[] points = new PointD[] {
      labelCandidate.ā(),
      labelCandidate.Ċ(),
      labelCandidate.ă(),
      labelCandidate.Č(),
      labelCandidate.Ă()};
    PointD closest = point;
    double distance = Double.MAX_VALUE;
    for (PointD candidate : points) {
      PointD delta = PointD.Ċ(candidate, point);
      double sl = delta.getSquaredVectorLength();
      if (sl < distance && sl <= range) {
        closest = candidate;
        distance = sl;
      }
    }
    return closest;
  }

  /**
   * Computes a scalar factor such that <b>o</b> + (<b>se</b> - <b>o</b>)*factor is the point on the line through
   * <b>o</b> and <b>se</b> closest to <b>p</b>.
   */
  private static double computeRatio(@Nonnull PointD p, @Nonnull PointD o, @Nonnull PointD se) {
    // This projects p onto the line through o and se, and values outside [0, 1] lie beyond the
    // ends. Example: o = (0, 0), se = (10, 0), p = (15, 3) gives 1.5. When o equals se the result
    // is NaN.
    double vx2 = p.x - o.x;
    double vy2 = p.y - o.y;
    double vx1 = se.x - o.x;
    double vy1 = se.y - o.y;

    double l2len = vx1 * vx1 + vy1 * vy1;
    return (l2len > 0)
      ? (((vx1 * vx2) + (vy1 * vy2)) / l2len)
      : Double.NaN;
    //both points are equal, there is no deterministic solution
  }

  /**
   * Only one axis is used, x when its span is at least EPSILON, otherwise y. p is therefore
   * assumed to lie on the line. Example: o = (0, 0), se = (10, 5), p = (4, 2) gives 0.4.
   */
  private static double computeRatioOnAxis(@Nonnull PointD o, @Nonnull PointD se, @Nonnull PointD p) {
    if (Math.abs(se.x - o.x) >= EPSILON) {
      return (p.x - o.x) / (se.x - o.x);
    } else if (Math.abs(se.y - o.y) >= EPSILON) {
      return (p.y - o.y) / (se.y - o.y);
    } else {
      // both points are equal, any distance from center is the same
      return 0;
    }
  }

  /**
   * Interpolates along a line between two points.
   * @param t The interpolation coefficient.
   * @param start A point.
   * @param end Another point.
   * @return <c>(1-t) * <see paramref="start"/> + t * <see
   * paramref="end"/></c>.
   */
  @Nonnull
  private static PointD interpolate(double t, @Nonnull PointD start, @Nonnull PointD end) {
    // t = 0 yields start and t = 1 yields end; other values extrapolate. Example: t = 1.5 between
    // (0, 0) and (10, 0) gives (15, 0).
    double len = 1 - t;
    return new PointD(len * start.x + t * end.x, len * start.y + t * end.y);
  }

  /**
   * Checks if two vectors are parallel.
   * @param vector A first vector.
   * @param candidateVector A second vector.
   * @return <see langword="true"/> if the vectors are (almost) parallel, <see langword="false"/> otherwise.
   */
  private static boolean isParallel(@Nonnull PointD vector, @Nonnull PointD candidateVector) {
    return vector.Ē(candidateVector, EPSILON)
      || vector.Ē(PointD.Ļ(candidateVector), EPSILON);
  }

  /**
   * Computes a normal vector to the specified one.
   * @param vector A vector.
   * @return A vector that is normal to <see paramref="vector"/>.
   */
  @Nonnull
  private static PointD computeNormal(@Nonnull final PointD vector) {
    // This rotates by a quarter turn. Example: (3, 4) gives (-4, 3).
    return new PointD(-vector.y, vector.x);
  }

  private static class LabelCandidates {
    private static final SmartEdgeLabelModel DEFAULT_MODEL = new SmartEdgeLabelModel();

    private final static class LabelCandidate {
      @Nonnull
      private PointD start = new PointD();
      @Nonnull
      private PointD end = new PointD();
      private double length;
      @Nonnull
      private PointD direction = new PointD();
      @Nonnull
      private PointD normal = new PointD();
      private PointD startLimit;
      private PointD endLimit;

      @Nonnull
      public static LabelCandidate create(@Nonnull PointD start, @Nonnull PointD end) {
        double vectorLength = start.ĺ(end);
        // Start and end coincide, so normalizing would divide by zero. A fixed direction (1, 0)
        // and normal (0, 1) are used, and length 0 makes later checks skip the segment.
        if (vectorLength < EPSILON) {
          return new LabelCandidate(start, end, 0, new PointD(UNIT, 0), new PointD(0, UNIT));
        }
        //The normal is computed from the direction.
        return new LabelCandidate(start, end, vectorLength, interpolatePoint(start, end));
      }

      private LabelCandidate(@Nonnull PointD start, @Nonnull PointD end, double length, @Nonnull PointD direction) {
        this(start, end, length, direction, computeNormal(direction));
      }

      public LabelCandidate(@Nonnull PointD start, @Nonnull PointD end, double length, @Nonnull PointD direction, @Nonnull PointD normal) {
        setStart(start);
        setEnd(end);
        setLength(length);
        setDirection(direction);
        setNormal(normal);
      }

      @Nonnull
      public final PointD getStart() {
        return start;
      }

      private void setStart(@Nonnull PointD value) {
        start = value;
      }

      @Nonnull
      public final PointD getEnd() {
        return end;
      }

      private void setEnd(@Nonnull PointD value) {
        end = value;
      }

      public final double getLength() {
        return length;
      }

      private void setLength(double value) {
        length = value;
      }

      @Nonnull
      public final PointD getDirection() {
        return direction;
      }

      private void setDirection(@Nonnull PointD value) {
        direction = value;
      }

      @Nonnull
      public final PointD getNormal() {
        return normal;
      }

      private void setNormal(@Nonnull PointD value) {
        normal = value;
      }

      @Nullable
      public final PointD getStartLimit() {
        return startLimit;
      }

      public final void setStartLimit(@Nullable PointD value) {
        startLimit = value;
      }

      @Nullable
      public final PointD getEndLimit() {
        return endLimit;
      }

      public final void setEndLimit(@Nullable PointD value) {
        endLimit = value;
      }
    }

    /**
     * Gets the candidates.
     * @param context The snap context.
     * @param canvasContext The canvas context.
     * @param labelBounds The label to find candidates for.
     * @return A list of possible snap candidates for the given combination.
     */
    @Nonnull
    public static Iterable<VD> getCandidates(
      gD context, l canvasContext, F labelBounds) {
      Iterable<Double> parameters = collectParameters(context, canvasContext, labelBounds);
      return createCandidates(context, parameters, labelBounds);
    }

    /**
     * Gets the candidates for a single distance.
     * @param context The snap context.
     * @param labelBounds The label to find candidates for.
     * @param offset The distance from the edge.
     * @return A list of possible snap candidates for the given distance.
     */
    public static Iterable<VD> getCandidatesAt(gD context, F labelBounds, double offset) {
      // A single non-negative distance always passes the spacing filter in createCandidatesFor.
      return createCandidates(context, new o(Double.valueOf(offset)), labelBounds);
    }

    /**
     * Collects the parameters we need to examine.
     * @param context The context instance.
     * @param canvasContext The context for this service instance.
     * @param labelBounds The label to collect the parameters for.
     * @return A collection containing all absolute {@link SmartEdgeLabelModel}
     * parameters that are relevant to examine.
     */
    private static Iterable<Double> collectParameters(gD context,
                                                      l canvasContext, F labelBounds) {
      // The set removes duplicate distances before sorting.
      HashSet<Double> parameters = new HashSet<>();

      //Collect parameters from other labels.
      nB graph = xA.Ă(canvasContext);
      if (graph != null && context.į()) {
        int labelCount = 0;
        for (F label : graph.ӯ()) {
          if (label.getOwner()instanceof EC) {
            //Limit the number of examined labels.
            if (labelCount > 100) {
              break;
            }
            labelCount++;
            parameters.add(getParameter(label));
          }
        }
      }
      // The edge's own labels take precedence, and Ĳ is consulted only when ļ is false.
      if (context.ļ()) {
        //Collect the parameters of the edge's own labels.
        EC edge = labelBounds.getOwner()instanceof EC ? (EC) labelBounds.getOwner()  : null;
        if (edge != null) {
          for (F label : edge.getLabels()) {
            parameters.add(getParameter(label));
          }
        }
      } else if (context.Ĳ()) {
        //Collect the parameter of the label itself.
        parameters.add(getParameter(labelBounds));
      }

      //Add the zero offset.
      if (context.İ()) {
        // 0.001 is not zero, so it runs through the spacing branch. It yields lines at +0.001 and
        // -0.001 next to the zero ones and raises the spacing floor to 2.001.
        parameters.add(0.0d);
        parameters.add(0.001d);
      }

      return parameters;
    }

    /**
     * Creates the snap line candidates for the given parameters.
     * @param context The snap context.
     * @param parameters The distances to create candidates for.
     * @param labelBounds The label to create candidates for.
     */
    private static Iterable<VD> createCandidates(gD context,
                                                 Iterable<Double> parameters, F labelBounds) {

      // A null parameter collection yields no candidates.
      if (parameters == null) {
        return GA.EMPTY;
      }

      CandidateContext candidateContext = new CandidateContext();
      candidateContext.setContext(context);
      candidateContext.setEdge(labelBounds.getOwner()instanceof EC ? (EC) labelBounds.getOwner()  : null);
      // The model is null for other label models, and layoutCandidates then falls back to
      // DEFAULT_MODEL.
      candidateContext.setModel(labelBounds.getLayoutParameter().ā() instanceof SmartEdgeLabelModel
        ? (SmartEdgeLabelModel)labelBounds.getLayoutParameter().ā()
        : null);

      //wrap the underlying label to protect the users content
      DC wrapper = new DC(labelBounds.getOwner(), "", DEFAULT_MODEL.createDefaultParameter());
      wrapper.ă(labelBounds.getLayoutParameter());
      wrapper.ā(labelBounds.getOwner());
      wrapper.Ċ(labelBounds.getPreferredSize());
      wrapper.ă(labelBounds.getStyle());
      wrapper.Ă(labelBounds.getText());
      return createCandidatesFor(candidateContext, parameters, wrapper);
    }

    private final static class CandidateContext {
      private gD context;
      private EC edge;
      private SmartEdgeLabelModel model;
      @Nonnull
      private RectD sourceBounds;
      @Nonnull
      private RectD targetBounds;

      public CandidateContext() {
        sourceBounds = new RectD();
        targetBounds = new RectD();
      }

      public final gD getContext() {
        return context;
      }

      public final void setContext(gD value) {
        context = value;
      }

      public final EC getEdge() {
        return edge;
      }

      public final void setEdge(EC value) {
        edge = value;
      }

      public final SmartEdgeLabelModel getModel() {
        return model;
      }

      public final void setModel(SmartEdgeLabelModel value) {
        model = value;
      }

      @Nonnull
      public final RectD getSourceBounds() {
        return sourceBounds;
      }

      public final void setSourceBounds(@Nonnull RectD value) {
        sourceBounds = value;
      }

      @Nonnull
      public final RectD getTargetBounds() {
        return targetBounds;
      }

      public final void setTargetBounds(@Nonnull RectD value) {
        targetBounds = value;
      }

      private int count;

      public final int getCount() {
        return count;
      }

      public final void setCount(int value) {
        count = value;
      }
    }

    // Stores the count in the context and returns it.
    private static int storeCount(CandidateContext context, int count) {
      context.setCount(count);
      return count;
    }

    private static Iterable<VD> createCandidatesFor(CandidateContext context,
                                                    Iterable<Double> parameters, F labelBounds) {
      EC edge = context.getEdge();
      LabelCandidate[] segments = createSegments(edge);
      // The count is stored before the empty check, so the context reflects 0 segments too.
      final int segmentCount = storeCount(context, segments.length);
      context.setSourceBounds(getBoundsOf(edge.getSourcePort()));
      context.setTargetBounds(getBoundsOf(edge.getTargetPort()));

      if (segmentCount == 0) {
        return IListEnumerable.EMPTY;
      }

      ArrayList<VD> candidates = new ArrayList<>();
      ArrayList<Double> sortedParams = E.ā(parameters);
      // The sort is ascending, which the spacing check relies on.
      Collections.sort(sortedParams);
      double currentParam = -TWO * TWO;

      for (Double p : sortedParams) {

        // Zero gives one candidate per segment instead of a +p/-p pair. It does not update
        // currentParam, so 0.001 is still accepted afterwards.
        if (p == 0) {
          //preprocess this case, since it's always the same.
          LabelCandidate[] candidate = layoutCandidates(context, labelBounds, segments, 0d);
          // Zero-distance layouts shorter than EPSILON are skipped.
          for (int htsC = 0; htsC < segmentCount; htsC++) {
            if (candidate[htsC] == null || candidate[htsC].getLength() < EPSILON) {
              continue;
            }
            candidates.add(createCandidate(context, candidate[htsC], 0, htsC));
          }
          continue;
        }
        //Skip parameters that are very similar.
        if (p < currentParam + TWO) {
          continue;
        }
        LabelCandidate[] htCandPos = layoutCandidates(context, labelBounds, segments, p);
        LabelCandidate[] htCandNeg = layoutCandidates(context, labelBounds, segments, -p);
        // Both arrays have one slot per segment, and a null slot or a too short layout adds
        // nothing.
        for (int a = 0; a < htCandPos.length; a++) {
          if (htCandPos[a] != null && htCandPos[a].getLength() > EPSILON) {
            candidates.add(createCandidate(context, htCandPos[a], p, a));
          }
          if (htCandNeg[a] != null && htCandNeg[a].getLength() > EPSILON) {
            candidates.add(createCandidate(context, htCandNeg[a], -p, a));
          }
        }
        currentParam = p;
      }

      return candidates;
    }

    @Nonnull
    private static RectD getBoundsOf(@Nonnull IPort port) {
      INode node = port.getOwner()instanceof INode ? (INode) port.getOwner()  : null;
      if (node != null) {
        return b.Ć(node.getLayout());
      } else {
        //Fake a 1x1 unit boundary
        PointD portLocation = xA.Ă(port);
        // This is a 1 x 1 rectangle centred on the location. Example: (10, 20) gives (9.5, 19.5,
        // 1, 1).
        return new RectD(
          portLocation.x - .5,
          portLocation.y - .5,
          1,
          1);
      }
    }

    @Nonnull
    private static VD createCandidate(@Nonnull CandidateContext context, @Nonnull LabelCandidate candidate, double p, int position) {
      double er = context.getContext().ĳ();

      //Try to extend the center line to the limits of the candidate, if available
      PointD cs = candidate.getStart();
      PointD ce = candidate.getEnd();
      PointD iStart;
      PointD htStart;
      // Without a start limit, both start points are the segment start. A limit at or after the
      // start (axis ratio >= 0) becomes both points. A limit before the start keeps htStart at cs
      // and keeps the limit as iStart only while it lies less than er before the start. Example:
      // length 50 and ratio -0.1 is 5 units; with er = 8 the limit is kept.
      if (candidate.getStartLimit() == null) {
        iStart = cs;
        htStart = cs;
      } else {
        iStart = candidate.getStartLimit();
        double minB = computeRatioOnAxis(cs, ce, iStart);
        if (minB >= 0) {
          htStart = iStart;
        } else {
          htStart = cs;
          if ((-minB *candidate.getLength()) < er)
          {
            iStart = candidate.getStartLimit();
          }
          else
          {
            iStart = PointD.đ(cs, PointD.ē(candidate.getDirection(), er));
          }
        }
      }

      PointD iEnd;
      PointD htEnd;
      // This mirrors the start side: a limit up to ratio 1 is used directly, and one beyond the
      // end is kept as iEnd only while (ratio - 1) * length < er.
      if (candidate.getEndLimit() == null)
      {
        iEnd = ce;
        htEnd = ce;
      }
      else
      {
        iEnd = candidate.getEndLimit();
        double minB = computeRatioOnAxis(cs, ce, iEnd);
        if (minB <= 1)
        {
          htEnd = iEnd;
        }
        else
        {
          htEnd = ce;
          if (((minB - 1) * candidate.getLength()) < er)
          {
            iEnd = candidate.getEndLimit();
          }
          else
          {
            iEnd = PointD.đ(ce, PointD.ē(candidate.getDirection(), er));
          }
        }
      }

      VD snapLine = new VD(context.getEdge(), iStart, iEnd, cs, ce, p, position, null, 1.0);
      snapLine.ă(htStart);
      snapLine.ć(htEnd);
      // context.getCount() is the segment count that storeCount stored before this call.
      snapLine.Ă(context.getCount());
      return snapLine;
    }

    private static LabelCandidate[] layoutCandidates(
      CandidateContext context, F label, LabelCandidate[] centerLines, double p) {
      // An empty input is returned as it is.
      if (centerLines.length < 1) {
        return centerLines;
      }

      //Invalid by default
      Q modelParamHost = new Q(0, 0, 0, 0, 0, -1);
      Q modelParamEnd = new Q(0, 0, 0, 0, 0, -1);
      SmartEdgeLabelModel model = context.getModel();
      if (model == null) {
        model = DEFAULT_MODEL;
      }
      LabelCandidate[] labelLayouts = new LabelCandidate[centerLines.length];
      LabelCandidate prevLayout = null;
      for (int i = 0; i < centerLines.length; i++) {
        LabelCandidate candidate = centerLines[i];
        // Segments that LabelCandidate.create made degenerate (length 0) are skipped here. Their
        // slot stays null, and callers check for null.
        if (candidate.getStart().ĺ(candidate.getEnd()) <= EPSILON) {
          continue; //nothing to layout, would be degenerated
        }

        model.ā(
          p,
          candidate.getStart(),
          candidate.getEnd(),
          i == 0,
          i == (centerLines.length - 1),
          label,
          modelParamHost,
          modelParamEnd);

        PointD dummyOrigin = J.Ć(modelParamHost);
        PointD dummyTarget = J.Ć(modelParamEnd);

        double l = dummyOrigin.ĺ(dummyTarget);
        //shouldn't happen, the model but might do sth. stupid with the parameter (null)
        if (l <= EPSILON) {
          continue; //nothing to layout, would be degenerated
        }

        //create a dummy
        labelLayouts[i] = new LabelCandidate(
          dummyOrigin,
          dummyTarget,
          l,
          candidate.getDirection(),
          candidate.getNormal());
        // prevLayout advances only past segments that produced a layout. A skipped segment
        // therefore does not break the chain between its neighbours.
        LabelCandidate previous = prevLayout;
        prevLayout = labelLayouts[i];
        //we try to extend the fringe to the line segment
        if (Math.abs(p) == 0 || previous == null) {
          continue;
        }

        PointD preEnd = previous.getStartLimit() != null
          ? previous.getStartLimit()
          : previous.getStart();
        double relP
          = com.syvoto.yfiles.geometry.F.ā(preEnd, previous.getEnd(), dummyOrigin, dummyTarget);
        // An infinite result or one above 1 leaves both layouts without limits.
        if (Double.isInfinite(relP) || relP > 1) {
          //no cutoff
          continue;
        }

        PointD cutPoint = PointD.đ(dummyOrigin, PointD.ē(PointD.Ċ(dummyTarget, dummyOrigin), relP));
        PointD newDir = interpolatePoint(preEnd, cutPoint);
        if (previous.getDirection().Ē(newDir, EPSILON)) {
          //the cut point lies ahead along the previous segment
          previous.setEndLimit(cutPoint);
          labelLayouts[i].setStartLimit(cutPoint);
        }
      }
      return labelLayouts;
    }

    @Nonnull
    private static PointD interpolatePoint(@Nonnull PointD start, @Nonnull PointD end) {
      return PointD.Ċ(end, start).getNormalized();
    }

    private static double getParameter(@Nonnull F label) {
      SmartEdgeLabelModel model = (label.getLayoutParameter() != null) && label.getLayoutParameter().ā() instanceof SmartEdgeLabelModel
        ? (SmartEdgeLabelModel)label.getLayoutParameter().ā()
        : null;
      // Only the absolute value is kept, because createCandidatesFor adds candidates at both +p
      // and -p. Labels without a SmartEdgeLabelModel or without a layout parameter count as
      // distance 0.
      return (model != null) ? Math.abs(model.ą(label.getLayoutParameter())) : 0;
    }

    private static LabelCandidate[] createSegments(@Nonnull EC edge) {
      PointD[] points = EdgeSegmentLabelModel.Ć(edge.getStyle().getRenderer().ā(edge, edge.getStyle()).Ʃ());
      // n points give n - 1 segments. With no points the array is empty instead of having size -1,
      // and a single point also gives none.
      LabelCandidate[] segments = points.length == 0 ? new LabelCandidate[0] : new LabelCandidate[points.length - 1];
      for (int a = 0; a < segments.length; a++) {
        segments[a] = LabelCandidate.create(points[a], points[a + 1]);
      }
      return segments;
    }
  }

  private static class OrthogonalSnapLines {
    /**
     * All relevant horizontal anchors.
     */
    private static final iA[] HORIZONTAL_ANCHORS = {
      iA.Ħ, iA.ĭ, iA.Ĭ};

    /**
     * All relevant vertical anchors.
     */
    private static final iA[] VERTICAL_ANCHORS = {
      iA.Ĥ, iA.ĭ, iA.ĩ};



    /**
     * Creates a standardized orthogonal snap line.
     * @param direction The (horizontal/vertical) direction of this snap line.
     * @param anchor The anchor and also direction of the segment.
     * @param point The point to create the segment around.
     * @param min The minimum value.
     * @param max The maximum value.
     * @param strength The strength of the snap line.
     * @param tag The user-defined tag to associate with the snap line.
     * @return A snapline with the given properties.
     */
    public static OrthogonalSnapLine createSnapLine(
      @Nonnull QD direction,
      @Nonnull iA anchor,
      @Nonnull PointD point,
      double min,
      double max,
      double strength,
      Object tag) {
      return new OrthogonalSnapLine(
        direction,
        anchor,
        SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
        point,
        min,
        max,
        tag,
        strength);
    }

    /**
     * Retrieves the snap lines for a label at a node.
     * @param context The context instance.
     * @param canvasContext The manager for this service instance.
     * @param node The node to query the snap lines for
     * @param labelBounds The label to find the snap lines for.
     * @return A collection of all possible orthogonal snap lines for this node.
     */
    public static Iterable<SnapLine> getSnapLines(
      gD context, l canvasContext, @Nonnull INode node, @Nonnull F labelBounds) {
      Collection<SnapValue>[] snapValues = collectSnapValues(context, canvasContext, node, labelBounds);
      // collectSnapValues always returns two collections, so this returns early only if that
      // changes.
      if ((snapValues == null) || (snapValues.length != 2)) {
        return v.EMPTY;
      }
      ArrayList<SnapLine> foundLines = new ArrayList<>();
      RectD bounds = b.Ć(node.getLayout());
      // The x offsets in snapValues[0] create VERTICAL lines and the y offsets in snapValues[1]
      // create HORIZONTAL lines. This matches how addSnapLinesAt places their points.
      addSnapLines(foundLines, bounds, QD.VERTICAL, snapValues[0]);
      addSnapLines(foundLines, bounds, QD.HORIZONTAL, snapValues[1]);
      return foundLines;
    }

    /**
     * Creates multiple snap lines from the specified collection.
     * @param lines A collection that contains all available snap lines for a specific direction.
     * @param nodeBounds The actual bounds of the node.
     * @param direction The direction of the snap bounds to create the lines for.
     * @param snapValues The parameters to create snap lines for.
     */
    private static void addSnapLines(
      Collection<SnapLine> lines,
      @Nonnull RectD nodeBounds,
      @Nonnull QD direction,
      Collection<SnapValue> snapValues) {
      if ((snapValues == null) || (snapValues.size() == 0)) {
        return;
      }

      ArrayList<SnapValue> sortedValues = E.ā(snapValues);
      // The first accepted value must be at least 2 above minus half the node extent, and later
      // ones at least 2 above the last accepted. Example: width 40 starts at -20, so values below
      // -18 are dropped; {0, 1.5, 3} keeps 0 and 3.
      double lastOffset = -0.5 * (direction == QD.HORIZONTAL
        ? nodeBounds.height
        : nodeBounds.width);
      // Sorting is ascending by value, which the spacing check below relies on.
      Collections.sort(sortedValues, new Comparator<SnapValue>()
        {
          @Override
          public int compare(SnapValue o1,SnapValue o2){
            double svx = o1.getValue();
            double svy = o2.getValue();

            return ((svx < svy) ? -1 : ((svx > svy) ? 1 : 0));
          }
      });
      for (SnapValue snapValue : sortedValues) {
        if (snapValue.getValue() < (lastOffset + 2)) {
          //Skip values that are too close to the previous one.
          continue;
        }

        lastOffset = snapValue.getValue();
        addSnapLinesAt(lines, direction, nodeBounds, snapValue.getValue(), snapValue.isNegative());
      }
    }

    private static void addSnapLinesAt(
      @Nonnull Collection<SnapLine> lines, @Nonnull QD direction, @Nonnull RectD nodeBounds, double offset, boolean offsetNegative) {
      double centerPositon = direction == QD.HORIZONTAL
        ? nodeBounds.x + 0.5 * nodeBounds.width
        : nodeBounds.y + 0.5 * nodeBounds.height;
      double min = centerPositon - SNAP_HALF_EXTENT;
      double max = centerPositon + SNAP_HALF_EXTENT;
      if (direction == QD.HORIZONTAL) {
        // A non-zero offset adds one line on each side, and the negative flag swaps the two
        // anchors. Zero adds one line per anchor on each side, six in all.
        if (Math.abs(offset) >= EPSILON) {
          //A non-zero offset only gets the two offset lines.
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            offsetNegative
              ? iA.Ħ
              : iA.Ĭ,
            new PointD(centerPositon, nodeBounds.ۓ() - offset),
            min,
            max,
            1,
            direction));
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            offsetNegative
              ? iA.Ĭ
              : iA.Ħ,
            new PointD(centerPositon, nodeBounds.ڲ() + offset),
            min,
            max,
            1,
            direction));
          return;
        }

        for (iA anchor : HORIZONTAL_ANCHORS) {
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            anchor,
            new PointD(centerPositon, nodeBounds.ۓ() - offset),
            min,
            max,
            1,
            direction));
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            anchor,
            new PointD(centerPositon, nodeBounds.ڲ() + offset),
            min,
            max,
            1,
            direction));
        }
      } else {
        if (Math.abs(offset) >= EPSILON) {
          //A non-zero offset only gets the two offset lines.
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            offsetNegative
              ? iA.Ĥ
              : iA.ĩ,
            new PointD(nodeBounds.ے() - offset, centerPositon),
            min,
            max,
            1,
            direction));
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            offsetNegative
              ? iA.ĩ
              : iA.Ĥ,
            new PointD(nodeBounds.ڵ() + offset, centerPositon),
            min,
            max,
            1,
            direction));
          return;
        }
        for (iA anchor : VERTICAL_ANCHORS) {
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            anchor,
            new PointD(nodeBounds.ے() - offset, centerPositon),
            min,
            max,
            1,
            direction));
          lines.add(OrthogonalSnapLines.createSnapLine(
            direction,
            anchor,
            new PointD(nodeBounds.ڵ() + offset, centerPositon),
            min,
            max,
            1,
            direction));
        }
      }
    }

    /**
     * Collects the snap values for a label at the given node.
     * @param context The context instance.
     * @param canvasContext The context for this service instance.
     * @param node The node the label is anchored at.
     * @param labelBounds The bounds of the label to find snap lines for.
     * @return An array with two collections resembling the label snap parameters from the specified node and label.
     */
    @SuppressWarnings("unchecked")
    private static Collection<SnapValue>[] collectSnapValues(gD context,
                                                             l canvasContext, INode node, F labelBounds) {
      EA horLines
        = new EA();
      EA verLines
        = new EA();

      // get the node info
      RectD dst = b.Ć(node.getLayout());
      double hsx = 0.5 * dst.width;
      double hxy = 0.5 * dst.height;
      PointD dstCenter = b.ć(dst);

      //Take the labels of other nodes into account.
      nB graph = xA.Ă(canvasContext);
      if (graph != null && context.ĵ()) {
        int labelCount = 0;
        for (INode otherNode : graph.Ө()) {
          RectD srcBounds = b.Ć(otherNode.getLayout());

          double nhsx = 0.5 * srcBounds.width;
          double nhsy = 0.5 * srcBounds.height;
          PointD srcCenter = b.ć(srcBounds);
          for (F label : otherNode.getLabels()) {
            // After more than 100 labels (at most 101) this ends only the label loop. The node
            // loop keeps running but adds nothing more.
            if (labelCount > 100) {
              break;
            }
            labelCount++;
            H layout = xA.ā(label);
            RectD srcR = J.Ą(layout);
            PointD sp = b.ć(srcR);
            // The offset is the label centre's distance from its node centre minus half the node
            // extent. SnapValue then subtracts or adds half the label's own extent.
            horLines.add(new SnapValue(
              Math.abs(sp.x - srcCenter.x) - nhsx,
              srcR.width));
            verLines.add(new SnapValue(
              Math.abs(sp.y - srcCenter.y) - nhsy,
              srcR.height));
          }
        }
      }
      // The node's own labels take precedence, and Ĳ is consulted only when Ĵ is false.
      if (context.Ĵ()) {
        //Collect the offsets of the node's own labels.
        for (F srcLabel : node.getLabels()) {
          H layout = xA.ā(srcLabel);
          RectD srcR = J.Ą(layout);
          PointD sp = b.ć(srcR);
          horLines.add(new SnapValue(
            Math.abs(sp.x - dstCenter.x) - hsx,
            srcR.width));
          verLines.add(new SnapValue(
            Math.abs(sp.y - dstCenter.y) - hxy,
            srcR.height));
        }
      } else if (context.Ĳ()) {
        //Collect the offset of the label itself.
        H layout = xA.ā(labelBounds);
        RectD srcR = J.Ą(layout);
        PointD sp = b.ć(srcR);
        horLines.add(new SnapValue(
          Math.abs(sp.x - dstCenter.x) - hsx,
          srcR.width));
        verLines.add(new SnapValue(
          Math.abs(sp.y - dstCenter.y) - hxy,
          srcR.height));
      }

      // Value zero makes addSnapLinesAt add all anchor variants on both sides.
      if (context.Į()) {
        //Add the label itself at zero offset.
        H layout = xA.ā(labelBounds);
        RectD srcR = J.Ą(layout);
        horLines.add(new SnapValue(0, srcR.width));
        verLines.add(new SnapValue(0, srcR.height));
      }
      return new Collection[] {horLines,verLines};
    }

    /**
     * Container class for the snap values that are relevant for orthogonal anchoring.
     */
    private final static class SnapValue {
      /**
       * The rounded offset value.
       */
      private double value;
      /**
       * Whether the value is negative.
       */
      private boolean negative;

      /**
       * The value of the margin between or offset of the centers.
       * @param relative The relative distance.
       * @param length The length of the extent of the opposite edge.
       */
      public SnapValue(double relative, double length) {
        // Offsets below EPSILON count as exactly zero and never as negative. This sends them to
        // the six-line branch of addSnapLinesAt.
        if (Math.abs(relative) < EPSILON) {
          this.setNegative(false);
          this.setValue(0);
          return;
        }

        // For a positive relative offset, half the label length is subtracted; for a negative one
        // it is added. The result is rounded to 0.001. Example: node width 100, label centre 70
        // from node centre, label width 30 gives 70 - 50 - 15 = 5. A label centre at 30 gives 30 -
        // 50 + 15 = -5.
        this.setNegative(relative < 0);
        //Round to avoid tiny differences between otherwise equal values.
        this.setValue(Math.round((isNegative()
            ? relative + length * .5d
            : relative - length * .5d) * ROUNDING_SCALE)
          / (double) ROUNDING_SCALE);
      }

      public final double getValue() {
        return value;
      }

      private void setValue(double value) {
        this.value = value;
      }

      /**
       * A boolean value whether the label is on the negative or the positive end of the axis.
       * @return <see langword="true"/> if this label is positioned on the negative side of the axis, <see
       * langword="false"/> otherwise.
       */
      public final boolean isNegative() {
        return negative;
      }

      private void setNegative(boolean value) {
        negative = value;
      }

      /**
       * Tests if this instance and another instance of the {@link SnapValue} are considered equal.
       * @param obj Another instance of {@link SnapValue} to compare with this one.
       * @return Whether both instances have the same value.
       */
      @Override
      public boolean equals(Object obj) {
        // Equality and the hash use only the value, so two instances that differ only in negative
        // are equal. The value comes from a long divided by 1000, so it is never -0.0.
        return ((null != obj)
          && ((this == obj)
          || ((obj.getClass() == this.getClass())
          && (Double.compare(this.getValue(), ((SnapValue)obj).getValue()) == 0))));
      }

      @Override
      public int hashCode() {
        return V.ă(getValue());
      }
    }
  }
}
