/*
 * Computes where an edge label sits on the edge's clipped path and lists the candidate placements
 * a labeler can choose from. getLabelPlacement turns a SliderParameter (segment index, fraction,
 * mirrored flag) into an oriented box. It places copies of the box at both end points of the
 * chosen segment and interpolates their anchors. getLabelCandidates walks every segment and emits
 * start, end and in-between candidates whose parameters feed back into getLabelPlacement, while
 * createModelParameter runs the other way, from given bounds to a parameter. Segment end points
 * near a node go through placeAlongNodeSide and computeAnchor, all others through positionAtPoint,
 * and every method reads the shared mode, distance, angle, rotation and flipping fields on each
 * call.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;

/**
 * An edge label layout model that places labels on or beside an edge segment,
 * at a fractional position between the end points of that segment.
 */
public class SliderEdgeLabelLayoutModel implements IEdgeLabelLayoutModel {
  /**
   * Initial value of the distance field; the locals named labelOffset in the placement methods
   * shadow this constant.
   */
  private static final double labelOffset = 5.0d;

  /**
   * Two path points closer than this count as one point in the degenerate-path checks, and
   * getLabelCandidates also uses it as the length of a synthetic segment replacing a zero-length
   * one.
   */
  private static final double epsilon = 1.0E-4;
  /**
   * Length of the synthetic segment that getLabelPlacement builds when the chosen segment has zero
   * length.
   */
  private static final double tinyOffset = 1.0E-6;
  /**
   * Side codes produced by getLabelSide and getLabelSideAlternate and branched on in computeAnchor
   * and placeAlongNodeSide.
   */
  private static final byte SIDE_BOTTOM = 0, SIDE_RIGHT = 1, SIDE_LEFT = 2, SIDE_TOP = 3;

  /**
   * Gap between label and edge in the non-center modes; getLabelPlacement negates it for mirrored
   * parameters, and SIDE mode negates it for the opposite-side candidates.
   */
  private double distance = labelOffset;

  /**
   * When true, positionAtPoint picks the side from the offset sign alone; when false, it also
   * weighs the angle of the segment normal against the horizontal.
   */
  private boolean distanceRelativeToEdge = true;

  /**
   * Specifies whether labels should be rotated so they align with their edge segment.
   */
  private boolean autoRotationEnabled = true;

  /**
   * Specifies whether label boxes should be flipped automatically.
   */
  private boolean autoFlippingEnabled = false;
  /**
   * With auto-rotation the box angle is the segment angle minus this value, normalized; without it
   * the box angle is 2π minus this value.
   */
  private double angle = 0.0;
  /**
   * Holds SliderMode.value() as a byte, compared against the CENTER and SIDE values throughout.
   */
  private byte mode;

  /**
   * Creates an instance of SliderEdgeLabelLayoutModel for the specified slider mode.
   *
   * @param mode the slider mode specifying the side of the label
   */
  public SliderEdgeLabelLayoutModel( @Nonnull
                                     SliderMode mode ) {
    this.mode = ( byte ) ( mode.value() );
  }

  /**
   * Gets the model's slider mode.
   * The slider mode determines where the label is placed.
   *
   * @return the slider mode specifying alignment and orientation of the labels
   */
  @Nonnull
  public SliderMode getMode() {
    return SliderMode.fromOrdinal( this.mode );
  }

  /**
   * Gets whether the distance is relative to the edge or the node's side.
   *
   * @return whether the value returned by {@link #getDistance()} is relative to the edge
   */
  public boolean isDistanceRelativeToEdge() {
    return distanceRelativeToEdge;
  }

  /**
   * Sets the value returned by {@link #isDistanceRelativeToEdge()}.
   *
   * @param distanceRelativeToEdge flag indicating whether the {@link #getDistance()} method should relate to the edge or
   * the node side
   */
  public void setDistanceRelativeToEdge( boolean distanceRelativeToEdge ) {
    this.distanceRelativeToEdge = distanceRelativeToEdge;
  }

  /**
   * Get distance of labels to the edge or node border.
   *
   * @return the distance
   */
  public double getDistance() {
    return distance;
  }

  /**
   * Sets the value returned by {@link #getDistance()}.
   *
   * @param newDistance the new distance
   */
  public void setDistance( double newDistance ) {
    this.distance = newDistance;
  }

  /**
   * Gets whether the labels should be automatically rotated to align with their edge segment.
   *
   * @return whether the automatic label rotation is enabled.
   */
  public boolean isAutoRotationEnabled() {
    return autoRotationEnabled;
  }

  /**
   * Sets the value returned by {@link #isAutoRotationEnabled()}.
   *
   * @param autoRotationEnabled whether the labels should be rotated to align with the edge segment
   */
  public void setAutoRotationEnabled( boolean autoRotationEnabled ) {
    this.autoRotationEnabled = autoRotationEnabled;
  }

  /**
   * Gets whether the label boxes should be flipped automatically.
   *
   * @return whether auto-flipping is enabled or not
   */
  public boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  /**
   * Sets the value returned by {@link #isAutoFlippingEnabled()}.
   *
   * @param autoFlippingEnabled whether auto-flipping should be enabled
   */
  public void setAutoFlippingEnabled( boolean autoFlippingEnabled ) {
    this.autoFlippingEnabled = autoFlippingEnabled;
  }

  /**
   * Gets the angle by which the labels are rotated.
   *
   * @return the angle of the label rotation
   */
  public double getAngle() {
    return angle;
  }

  /**
   * Sets the value returned by {@link #getAngle()}.
   *
   * @param angle the new angle of rotation
   */
  public void setAngle( double angle ) {
    this.angle = angle;
  }

  @Override
  public Object getDefaultParameter() {
    // Index 0, fraction 0, not mirrored, so the label sits at the start of the first segment.
    return new SliderParameter( 0, 0.0d, false );
  }

  @Override
  public YOrientedRectangle getLabelPlacement( YDimension labelSize, IEdgeLayout e, INodeLayout s,
                                               INodeLayout t, Object modelParameter ) {

    // A null parameter falls back to the default; any non-null parameter that is not a
    // SliderParameter makes this cast throw ClassCastException.
    SliderParameter context = ( modelParameter != null ? ( SliderParameter ) modelParameter : ( SliderParameter ) getDefaultParameter() );
    int slot = context.getIndex();
    double position = context.getFraction();
    final boolean mirrored = context.isMirrored();

    // The box starts at the origin with the label's size; only its angle and anchor are changed
    // afterwards.
    YOrientedRectangle bounds = new YOrientedRectangle( new YPoint( 0, 0 ), labelSize );
    bounds.setAngle( 2 * Math.PI - angle );

    YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds( e, s, t, 0 );
    // Degenerate path: fewer than two points, or exactly two points within epsilon of each other.
    if (path.length() < 2 || path.length() == 2 && YPoint.distance(path.getFirst(), path.getLast()) < epsilon) {
      if (path.length() >= 2) {
        bounds.setCenter(path.getFirst());
      } else {
        YRectangle box = bounds.getBoundingBox();
        // No usable point, so the box's bounding box is placed with its top-left corner at the
        // source node's top-left corner.
        bounds.setCenter(s.getX() + box.getWidth() * 0.5, s.getY() + box.getHeight() * 0.5);
      }
      if (autoFlippingEnabled) {
        LayoutGraphUtilities.autoFlipBox(bounds);
      }
      return bounds;
    }

    final int sliderSlot;
    // negative slots count from the end of the path
    if (slot < 0) {
      sliderSlot = Math.max(0, path.length() - 1 + slot);
    } else {
      sliderSlot = Math.min(path.length() - 2, slot);
    }
    LineSegment line = path.getLineSegment(sliderSlot);

    // A null segment uses the same fallback as a path without points.
    if (line == null) {
      YRectangle box = bounds.getBoundingBox();
      bounds.setCenter(s.getX() + box.getWidth() * 0.5, s.getY() + box.getHeight() * 0.5);
      if (autoFlippingEnabled) {
        LayoutGraphUtilities.autoFlipBox(bounds);
      }
      return bounds;
    }

    YPoint startPoint = line.getFirstEndPoint();
    YPoint endPoint = line.getSecondEndPoint();
    if (line.length() == 0.0d) {
      // zero-length segment: derive a direction from the node centers and edge ports
      double dx = (s.getX() + s.getWidth() * 0.5) + e.getSourcePoint().x - ((t.getX() + t.getWidth() * 0.5) + e.getTargetPoint().x);
      double dy = (s.getY() + s.getHeight() * 0.5) + e.getSourcePoint().y - ((t.getY() + t.getHeight() * 0.5) + e.getTargetPoint().y);
      // Both sums coincide, so a horizontal direction is used instead.
      if (dx == 0.0d && dy == 0.0d) {
        endPoint = new YPoint(startPoint.x + tinyOffset, startPoint.y);
      } else {
        double len = Math.sqrt(dx * dx + dy * dy);
        endPoint = new YPoint(startPoint.x + tinyOffset * dx / len, startPoint.y + tinyOffset * dy / len);
      }
      line = new LineSegment(startPoint, endPoint);
    }
    if (autoRotationEnabled) {
      // The segment's angle against the positive x axis, minus the model angle, normalized into
      // the range 0 to 2π.
      double lineAngle = YVector.angle(line.toYVector(), HORIZONTAL_DIRECTION);
      bounds.setAngle(normalizeAngle(lineAngle - angle));
    }

    final double labelOffset;
    // Center mode keeps the label on the edge; otherwise the mirrored flag flips the label to the
    // other side of the segment.
    if (mode == ((byte) SliderMode.CENTER.value()))
      labelOffset = 0;
    else
      labelOffset = mirrored ? -distance : distance;

    YOrientedRectangle lowerBox = new YOrientedRectangle(bounds);
    // Only the first segment, and only when its start point lies inside the source node grown by 5
    // units on each side, uses the node-side placement.
    if (sliderSlot == 0 && isPointNearNode(s, startPoint, 5.0d)) {
      placeAtFirstEnd(lowerBox, line, s, labelOffset);
    } else {
      positionAtPoint(lowerBox, line, startPoint, labelOffset);
    }

    YOrientedRectangle upperBox = new YOrientedRectangle(bounds);
    // Any slot at or past the last segment index counts as the last segment, so the target-side
    // placement is used when its end point is near the target node.
    if (sliderSlot >= path.length() - 2 && isPointNearNode(t, endPoint, 5.0d)) {
      placeAtSecondEnd(upperBox, line, t, labelOffset);
    } else {
      positionAtPoint(upperBox, line, endPoint, labelOffset);
    }
    // Linear interpolation between the two end boxes. Fraction 0 gives the lower anchor and 1 the
    // upper anchor; 0.25 gives 75% lower plus 25% upper. The fraction is not clamped, so values
    // outside 0 to 1 move beyond the end boxes.
    YPoint anchor = new YPoint(lowerBox.getAnchorX() * (1.0d - position) + upperBox.getAnchorX() * position,
                               lowerBox.getAnchorY() * (1.0d - position) + upperBox.getAnchorY() * position);

    bounds.setAnchor(anchor);
    if (autoFlippingEnabled) {
      LayoutGraphUtilities.autoFlipBox(bounds);
    }
    return bounds;
  }

  @Override
  public YList getLabelCandidates( IEdgeLabelLayout label, IEdgeLayout sourceEdge, INodeLayout sourceNode,
                                   INodeLayout targetNode ) {
    // Result list of EdgeLabelCandidate objects, filled segment by segment in path order.
    YList result = new YList();
    YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds( sourceEdge, sourceNode, targetNode, 0 );
    YPoint[] points = path.toArray();
    boolean centeredPlacement = mode == ( ( byte ) ( SliderMode.CENTER.value() ) );
    if (points.length < 2 || points.length == 2 && YPoint.distance(points[0], points[1]) < epsilon) {
      YOrientedRectangle b = new YOrientedRectangle(label.getOrientedBox());
      if (points.length < 2) {
        // Without path points the box sits just above the source node's top edge, left-aligned
        // with the node.
        b.setCenter(sourceNode.getX() + b.getWidth() * 0.5, sourceNode.getY() - b.getHeight() * 0.5);
      } else {
        b.setCenter(points[0].x, points[0].y);
      }
      // A degenerate path yields exactly one candidate carrying the default parameter.
      EdgeLabelCandidate ve = new EdgeLabelCandidate(b, getDefaultParameter(), label, centeredPlacement);
      result.add(ve);
      return result;
    }
    for (int i = 0; i < points.length - 1; i++) {
      YPoint sp = points[i];
      YPoint tp = points[i + 1];
      // A zero-length segment is replaced by one of length epsilon, pointing as in
      // getLabelPlacement.
      if (sp.equals(tp)) {
        // zero-length segment: derive a direction from the node centers and edge ports
        double dx = (sourceNode.getX() + sourceNode.getWidth() * 0.5) + sourceEdge.getSourcePoint().x - ((targetNode.getX() + targetNode.getWidth() * 0.5) + sourceEdge.getTargetPoint().x);
        double dy = (sourceNode.getY() + sourceNode.getHeight() * 0.5) + sourceEdge.getSourcePoint().y - ((targetNode.getY() + targetNode.getHeight() * 0.5) + sourceEdge.getTargetPoint().y);
        if (dx == 0.0d && dy == 0.0d) {
          tp = new YPoint(sp.x + epsilon, sp.y);
        } else {
          double len = Math.sqrt(dx * dx + dy * dy);
          tp = new YPoint(sp.x + epsilon * dx / len, sp.y + epsilon * dy / len);
        }
      }
      LineSegment line = new LineSegment(sp, tp);
      // Matches the box angle getLabelPlacement uses, so a candidate's box agrees with the
      // placement rebuilt from its parameter.
      double lineAngle = 2 * Math.PI - angle;
      if (autoRotationEnabled) {
        lineAngle = normalizeAngle(YVector.angle(line.toYVector(), HORIZONTAL_DIRECTION) - angle);
      }
      // segments in the second half of the path get negative indices counted from the end
      int index = (i > (points.length - 2) / 2 ? i + 1 - points.length : i);
      double labelOffset;
      // Non-mirrored candidates always use the positive distance; the mirrored ones in SIDE mode
      // are built separately below.
      if (mode == ((byte) SliderMode.CENTER.value()))
        labelOffset = 0;
      else
        labelOffset = distance;

      YOrientedRectangle startBox = new YOrientedRectangle(label.getOrientedBox());
      startBox.setAngle(lineAngle);
      // Same near-node test and 5-unit tolerance as getLabelPlacement, so the candidate box
      // matches the box rebuilt for fraction 0.
      if (i == 0 && isPointNearNode(sourceNode, sp, 5.0d)) {
        placeAtFirstEnd(startBox, line, sourceNode, labelOffset);
      } else {
        positionAtPoint(startBox, line, sp, labelOffset);
      }
      // Fraction 0 marks the segment start; the end candidate below uses fraction 1.
      SliderParameter vm = new SliderParameter(index, 0.0d, false);
      EdgeLabelCandidate ve = new EdgeLabelCandidate(startBox, vm, label, centeredPlacement);
      result.add(ve);

      YOrientedRectangle endBox = new YOrientedRectangle(label.getOrientedBox());
      endBox.setAngle(lineAngle);
      if (i == points.length - 2 && isPointNearNode(targetNode, tp, 5.0d)) {
        placeAtSecondEnd(endBox, line, targetNode, labelOffset);
      } else {
        positionAtPoint(endBox, line, tp, labelOffset);
      }
      vm = new SliderParameter(index, 1.0d, false);
      ve = new EdgeLabelCandidate(endBox, vm, label, centeredPlacement);
      result.add(ve);

      // Fills the space between the start and end boxes with evenly stepped candidates along the
      // segment.
      addSliderCandidates(result, label, startBox, endBox, line, i, false);

      // in side mode, also add the candidates on the opposite side of the edge
      if (mode == ((byte)SliderMode.SIDE.value())) {
        // Built like the start box but with -distance, so it lands on the other side of the
        // segment; these candidates are created with the centered flag false.
        YOrientedRectangle mirroredStartBox = new YOrientedRectangle(label.getOrientedBox());
        mirroredStartBox.setAngle(lineAngle);
        if (i == 0 && isPointNearNode(sourceNode, sp, 5.0d)) {
          placeAtFirstEnd(mirroredStartBox, line, sourceNode, -distance);
        } else {
          positionAtPoint(mirroredStartBox, line, sp, -distance);
        }
        SliderParameter vm1 = new SliderParameter(index, 0.0d, true);
        EdgeLabelCandidate ve1 = new EdgeLabelCandidate(mirroredStartBox, vm1, label, false);
        result.add(ve1);

        YOrientedRectangle mirroredEndBox = new YOrientedRectangle(label.getOrientedBox());
        mirroredEndBox.setAngle(lineAngle);
        if (i == points.length - 2 && isPointNearNode(targetNode, tp, 5.0d)) {
          placeAtSecondEnd(mirroredEndBox, line, targetNode, -distance);
        } else {
          positionAtPoint(mirroredEndBox, line, tp, -distance);
        }
        SliderParameter vm2 = new SliderParameter(index, 1.0d, true);
        EdgeLabelCandidate ve2 = new EdgeLabelCandidate(mirroredEndBox, vm2, label, false);
        result.add(ve2);

        // The mirrored fill-in candidates receive the possibly negative index, while the call
        // above receives i.
        addSliderCandidates(result, label, mirroredStartBox, mirroredEndBox, line, index, true);
      }
    }
    return result;
  }

  /**
   * Works from the start box (partner) and end box (partnerBox) of one segment. It measures how
   * far apart they are along the sides of the start box, derives an odd number of steps, and adds
   * one candidate per step, each with fraction = distance from the start anchor / distance between
   * the two anchors.
   */
  private void addSliderCandidates( YList labelCandidates, IEdgeLabelLayout layout,
                                    YOrientedRectangle partner,
                                    YOrientedRectangle partnerBox,
                                    LineSegment line, int pathIndex,
                                    boolean mirrored ) {
    YDimension size = layout.getOrientedBox().getSize();
    // A zero width or height would make the side lengths zero and the divisions below meaningless,
    // so no candidates are added.
    if (size.getHeight() == 0.0d || size.getWidth() == 0.0d)
      return;

    //helper for computing slider move candidates
    YPoint[] corners = YOrientedRectangle.calcPoints(partner);
    // The start-box corner closest to the segment's line; side1 and side2 are the two box edges
    // meeting at that corner.
    int nearestCorner = indexOfNearestPoint(corners, line);
    YPoint p2 = nearestCorner > 0 ? corners[nearestCorner - 1] : corners[3];
    LineSegment side1 = new LineSegment(corners[nearestCorner], p2);
    YPoint p3 = nearestCorner < 3 ? corners[nearestCorner + 1] : corners[0];
    LineSegment side2 = new LineSegment(corners[nearestCorner], p3);

    YPoint[] partnerCorners = YOrientedRectangle.calcPoints(partnerBox);
    // Distance, measured along side1, from that corner to the matching corner of the end box.
    YPoint side1Projection = intersectPerpendicular(partnerCorners[nearestCorner], side1, corners[nearestCorner]);
    double side1Distance = YPoint.distance(corners[nearestCorner], side1Projection);
    // How many more boxes of side2's length fit after the first one. Example: side1Distance 100
    // and side2 length 20 give floor(80 / 20) = 4.
    int c1 = (int) Math.floor((side1Distance - side2.length()) / side2.length());
    YPoint side2Projection = intersectPerpendicular(partnerCorners[nearestCorner], side2, corners[nearestCorner]);
    double side2Distance = YPoint.distance(corners[nearestCorner], side2Projection);
    int c2 = (int) Math.floor((side2Distance - side1.length()) / side1.length());

    double distance;
    LineSegment shortSide;
    LineSegment longSide;
    int candidateCount;
    // The side allowing more boxes wins; on a tie side1 is used.
    if (c1 >= c2) {
      distance = side1Distance;
      shortSide = side1;
      longSide = side2;
      candidateCount = c1;
    } else {
      distance = side2Distance;
      shortSide = side2;
      longSide = side1;
      candidateCount = c2;
    }
    // Even positive counts are raised by one, for example 4 becomes 5.
    if (candidateCount > 0 && (candidateCount % 2 == 0))
      ++candidateCount;

    // divStep + longSide.length() equals distance / (candidateCount + 1). Example: distance 100
    // and 5 candidates give a step of 100 / 6 ≈ 16.67.
    double divStep = (distance - (double) (candidateCount + 1) * longSide.length()) / (double)(candidateCount + 1);

    YVector lineDirection = line.toYVector();
    lineDirection.norm();
    YVector divDirection = longSide.toYVector();
    divDirection.norm();

    divDirection.scale(divStep + longSide.length());
    // One step from the start anchor along longSide, then carried along shortSide onto the line
    // through the start anchor parallel to the segment, which gives the step measured along the
    // segment.
    YPoint lastSliderCenter = YVector.add(partner.getAnchor(), divDirection);
    YPoint intersectionPoint = intersectLines(lastSliderCenter, shortSide, partner.getAnchor(), line);

    // When the two lines give no intersection, the unprojected point is used.
    if (intersectionPoint == null) {
      intersectionPoint = lastSliderCenter;
    }
    // lineDirection becomes the per-candidate step vector along the segment.
    lineDirection.scale(YPoint.distance(partner.getAnchor(), intersectionPoint));
    YPoint basePoint = partner.getAnchor();
    double distancePartners = YPoint.distance(partner.getAnchor(), partnerBox.getAnchor());
    boolean centered = (mode == ((byte) SliderMode.CENTER.value()));
    if (candidateCount > 0) {
      // Each box is one step further than the previous one, starting one step past the start
      // anchor.
      for (int i = 0; i < candidateCount; ++i) {
        YOrientedRectangle box = new YOrientedRectangle(partner);
        YPoint lastCenter = YVector.add(basePoint, lineDirection);
        double distance1 = YPoint.distance(partner.getAnchor(), lastCenter);
        box.setAnchor(lastCenter);
        SliderParameter vm = new SliderParameter(pathIndex, distance1 / distancePartners, mirrored);
        EdgeLabelCandidate ve = new EdgeLabelCandidate(box, vm, layout, centered);
        labelCandidates.add(ve);
        basePoint = lastCenter;
      }
    } else {
      // When no steps fit, a single candidate sits midway between the two box centers at fraction
      // 0.5.
      YOrientedRectangle box = new YOrientedRectangle(partner);
      box.setCenter(YPoint.midPoint(partnerBox.getCenter(), partner.getCenter()));
      SliderParameter vm = new SliderParameter(pathIndex, 0.5d, mirrored);
      EdgeLabelCandidate ve = new EdgeLabelCandidate(box, vm, layout, centered);
      labelCandidates.add(ve);
    }
  }

  private static boolean isPointNearNode( INodeLayout node, YPoint point, double eps ) {
    // Strict comparisons against the node rectangle grown by eps on every side, so a point exactly
    // on the grown border does not count.
    return node.getX() - eps < point.x &&
           node.getX() + node.getWidth() + eps > point.x &&
           node.getY() - eps < point.y &&
           node.getY() + node.getHeight() + eps > point.y;
  }

  @Override
  public Object createModelParameter( YOrientedRectangle labelBounds, IEdgeLayout edge,
                                      INodeLayout source, INodeLayout target ) {
    // Bounds for which this check returns true are rejected with IllegalArgumentException.
    if (LayoutGraphUtilities.b(labelBounds)) {
      throw new IllegalArgumentException("Invalid label bounds: " + labelBounds);
    }
    // A temporary label carrying the given bounds, so getLabelCandidates sizes and orients its
    // candidates like those bounds.
    DefaultEdgeLabelLayout label = new DefaultEdgeLabelLayout();
    label.setOrientedBox(labelBounds);
    YList list = getLabelCandidates(label, edge, source, target);
    if (list.isEmpty()) {
      return getDefaultParameter();
    }
    // The candidate this call picks from the list and the bounds' center supplies the parameter; a
    // null result falls back to the default.
    LabelCandidate candidate = f.b(list, labelBounds.getCenter());
    if (candidate != null) {
      return candidate.getModelParameter();
    }
    return getDefaultParameter();
  }

  /**
   * Reference direction, the positive x axis, for every angle this model measures.
   */
  private static final YVector HORIZONTAL_DIRECTION = new YVector(1.0d, 0.0d);

  /**
   * Adds 2π once to negative input, then subtracts 2π while the value exceeds 2π. Example: -0.5
   * becomes about 5.78, and exactly 2π is kept as 2π.
   */
  private static double normalizeAngle( double angle ) {
    if (angle < 0.0) {
      angle += 2 * Math.PI;
    }
    while (angle > 2 * Math.PI) {
      angle -= 2 * Math.PI;
    }
    return angle;
  }

  private static byte getLabelSide( LineSegment line ) {
    // Maps the segment angle to a side in quarter-turn ranges centered on the axes. Example: π/2
    // gives SIDE_BOTTOM and π gives SIDE_LEFT. Angles below π/4 or from 7π/4 up give SIDE_TOP.
    double angle = YVector.angle(line.toYVector(), HORIZONTAL_DIRECTION);
    if (angle >= Math.PI / 4d && angle < 3d * Math.PI / 4d) {
      return SIDE_BOTTOM;
    }
    if (angle >= 3d * Math.PI / 4d && angle < 5d * Math.PI / 4d) {
      return SIDE_LEFT;
    }
    if (angle >= 5d * Math.PI / 4d && angle < 7d * Math.PI / 4d) {
      return SIDE_RIGHT;
    }
    return SIDE_TOP;
  }

  // alternative side, used when the side from getLabelSide places the label badly
  private static byte getLabelSideAlternate( LineSegment line ) {
    // Each range of getLabelSide is split at its middle. Example: π/3 gives SIDE_TOP and 2π/3
    // gives SIDE_LEFT. The last branch covers angles below π/4, which give SIDE_BOTTOM, and angles
    // from 7π/4, which give SIDE_RIGHT.
    double angle = YVector.angle(line.toYVector(), HORIZONTAL_DIRECTION);
    if (angle >= Math.PI / 4d && angle < 3d * Math.PI / 4d) {
      return ((angle <= Math.PI / 2.0) ? SIDE_TOP : SIDE_LEFT);
    }
    if (angle >= 3d * Math.PI / 4d && angle < 5d * Math.PI / 4d) {
      return ((angle <= Math.PI) ? SIDE_BOTTOM : SIDE_RIGHT);
    }
    if (angle >= 5d * Math.PI / 4d && angle < 7d * Math.PI / 4d) {
      return ((angle <= 3.0 * Math.PI / 2.0) ? SIDE_LEFT : SIDE_TOP);
    }
    return ((angle <= Math.PI) ? SIDE_BOTTOM : SIDE_RIGHT);
  }

  /**
   * Outside center mode, the box is first pushed far along the segment normal, then pulled back
   * until its nearest corner is |offset| from the segment's line. Example: offset 5 on a 30×10 box
   * pushes it 45 units; if the nearest corner is then 40 away, it moves back 35.
   */
  private void positionAtPoint( YOrientedRectangle labelBounds, LineSegment line, YPoint anchor, double offset ) {
    if ((byte) SliderMode.CENTER.value() == (byte) getMode().value()) {
      labelBounds.setCenter(anchor.x, anchor.y);
      return;
    }
    // Unit normal of the segment; the branches below choose which way it points.
    YVector direction = YVector.orthoNormal(line.toYVector());
    if (distanceRelativeToEdge) {
      // Uses the sign of zero too, so an offset of -0.0 still flips the normal.
      if (isNegative(offset)) {
        direction = new YVector(-direction.getX(), -direction.getY());
      }
    } else {
      double angle = YVector.angle(HORIZONTAL_DIRECTION, direction);
      // An angle of exactly 2π is treated as 0, so it falls into the range below π.
      if (angle == 2 * Math.PI) //check for valid range
      {
        angle = 0.0;
      }
      // The normal is flipped when its angle is at least π with a negative offset, or below π with
      // a positive offset.
      if ((angle >= Math.PI && isNegative(offset))
              || (angle < Math.PI && isPositive(offset))) {
        direction = new YVector(-direction.getX(), -direction.getY());
      }
    }

    // |offset| + width + height is large enough that the box does not overlap the line, whatever
    // its rotation.
    direction.scale(Math.abs(offset) + labelBounds.getWidth() + labelBounds.getHeight());
    YPoint basePoint = YVector.add(anchor, direction);
    labelBounds.setCenter(basePoint.x, basePoint.y);
    YPoint[] boxPoints = YOrientedRectangle.calcPoints(labelBounds);
    // d is the smallest corner distance to the segment's infinite line, as measured by
    // distanceToSegment.
    double d = Double.MAX_VALUE;
    for (YPoint boxPoint : boxPoints) {
      double pointDistance = distanceToSegment(line, boxPoint);
      d = Math.min(d, pointDistance);
    }
    direction = new YVector(-direction.getX(), -direction.getY()); //negate, since we want to get closer
    direction.norm();
    // Moving by d - |offset| toward the line leaves the nearest corner exactly |offset| from it.
    direction.scale(d - Math.abs(offset));

    basePoint = YVector.add(basePoint, direction);
    labelBounds.setCenter(basePoint.x, basePoint.y);
  }

  private void placeAtSecondEnd( YOrientedRectangle labelBounds, LineSegment line, INodeLayout node,
                                 double labelOffset ) {
    // The segment is passed reversed, so node_anchor is the end at the target node and the
    // placement runs back along the segment.
    placeAlongNodeSide(labelBounds, line.getSecondEndPoint(), line.getFirstEndPoint(), node, false, labelOffset);
  }

  private void placeAtFirstEnd( YOrientedRectangle labelBounds, LineSegment line, INodeLayout node, double labelOffset ) {
    placeAlongNodeSide(labelBounds, line.getFirstEndPoint(), line.getSecondEndPoint(), node, true, labelOffset);
  }


  /**
   * Places the box at the end of the segment that touches the node, on the side given by
   * getLabelSide. It may retry with the alternate side, depending on the value od1 from the call
   * below and on where the remote point lies.
   */
  private void placeAlongNodeSide( YOrientedRectangle labelBounds, YPoint node_anchor,
                                   YPoint remote_point, INodeLayout node,
                                   boolean atSource, double labelOffset ) {
    // Node rectangle used for the switch test and passed to the b.b calls below.
    YRectangle nodeBox = new YRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight());
    LineSegment line = new LineSegment(node_anchor, remote_point);

    byte side = getLabelSide(line);

    // computeAnchor works on a copy, so labelBounds changes only through the setAnchor calls here.
    YPoint anchor = computeAnchor(side, line, labelBounds, node, atSource, labelOffset);
    labelBounds.setAnchor(anchor);

    double od1 = b.b(nodeBox, labelBounds);
    YRectangle bb1 = labelBounds.getBoundingBox();

    //see if we need to switch sides
    boolean switchSides = (Math.abs(node_anchor.x - remote_point.x) > epsilon) &&
                  (Math.abs(node_anchor.y - remote_point.y) > epsilon) &&
                  ((od1 < 2.5) || (od1 > 6.0)) &&
                  ((side == SIDE_BOTTOM || side == SIDE_RIGHT) ?
                   (remote_point.x < nodeBox.getX() - 5.0d - bb1.width * 0.5d ||
                    remote_point.x > nodeBox.getX() + nodeBox.getWidth() + 5.0d + bb1.width * 0.5d) :
                   ((side == SIDE_LEFT || side == SIDE_TOP) ?
                    (remote_point.y < nodeBox.getY() - 5.0d - bb1.height * 0.5d ||
                     remote_point.y > nodeBox.getY() + nodeBox.getHeight() + 5.0d + bb1.height * 0.5d) : false));


    if (switchSides) {
      byte alternateSide = getLabelSideAlternate(line);
      YPoint alternateAnchor = computeAnchor(alternateSide, line, labelBounds, node, atSource, labelOffset);
      labelBounds.setAnchor(alternateAnchor);
      double od2 = b.b(nodeBox, labelBounds);
      // The alternate anchor is kept unless od2 is below 2.5, or od2 exceeds an od1 that was
      // itself above 2.5.
      if ((od2 < 2.5d) || (od2 > od1 && od1 > 2.5)) {
        labelBounds.setAnchor(anchor);
      }
    }
  }

  /**
   * Returns the anchor for the box on the given side without changing the caller's box. Here side1
   * is true at the source end. The box gets a first x and y from the node and the segment bounds,
   * is then slid along one axis onto the segment's line, and is then shifted by the label offset.
   */
  private YPoint computeAnchor( byte side, LineSegment line,
                                YOrientedRectangle labelBounds_, INodeLayout node,
                                boolean side1, double labelOffset ) {
    boolean compactPlacement = (byte) SliderMode.CENTER.value() == (byte) getMode().value();

    YOrientedRectangle labelBounds = new YOrientedRectangle(labelBounds_);
    YPoint p1 = line.getFirstEndPoint();
    YPoint p2 = line.getSecondEndPoint();
    double angle = YVector.angle(line.toYVector(), HORIZONTAL_DIRECTION);
    boolean upper = false;
    double labelY = 0;
    double labelX = 0;
    YRectangle bounds = labelBounds.getBoundingBox();
    // For the bottom side the first y is the larger of node top - 5 - half the box height and
    // p2.y. Example: node top 100 and box height 10 give 90, which becomes 150 if p2.y is 150.
    if (side == SIDE_BOTTOM) {
      if (distanceRelativeToEdge) {
        upper = (side1 && isNegative(labelOffset)) ||
                (!side1 && isPositive(labelOffset));
      } else {
        upper = (isPositive(labelOffset) && angle <= Math.PI / 2) ||
                (isNegative(labelOffset) && angle > Math.PI / 2);
      }
      double minY = node.getY() - 5.0d - bounds.getHeight() * 0.5d;
      if (minY < p2.y) {
        minY = p2.y;
      }
      labelX = upper ? (Math.min(p1.x, p2.x) - bounds.width) :
               (Math.max(p1.x, p2.x) + bounds.width);
      labelY = minY;
    } else if (side == SIDE_RIGHT) {
      if (distanceRelativeToEdge) {
        upper = (side1 && isPositive(labelOffset)) ||
                (!side1 && isNegative(labelOffset));
      } else {
        upper = (isPositive(labelOffset) && angle <= Math.PI * 1.5) ||
                (isNegative(labelOffset) && angle > Math.PI * 1.5);
      }
      // For the right side the first y is the smaller of node bottom + 5 + half the box height and
      // p2.y.
      double minY = node.getY() + node.getHeight() + 5.0d + bounds.getHeight() * 0.5d;
      if (minY > p2.y) {
        minY = p2.y;
      }
      labelX = upper ? (Math.min(p1.x, p2.x) - bounds.width) :
               (Math.max(p1.x, p2.x) + bounds.width);
      labelY = minY;
    } else if (side == SIDE_LEFT) {
      if (distanceRelativeToEdge) {
        upper = (side1 && isNegative(labelOffset)) ||
                (!side1 && isPositive(labelOffset));
      } else {
        upper = isNegative(labelOffset);
      }
      // For the left side the first x is the larger of node left - 5 - half the box width and
      // p2.x.
      double minX = node.getX() - 5.0d - bounds.getWidth() * 0.5d;
      if (minX < p2.x) {
        minX = p2.x;
      }
      labelX = minX;
      labelY = upper ? (Math.max(p1.y, p2.y) + bounds.height) :
               (Math.min(p1.y, p2.y) - bounds.height);
    } else if (side == SIDE_TOP) {
      if (distanceRelativeToEdge) {
        upper = (side1 && isPositive(labelOffset)) ||
                (!side1 && isNegative(labelOffset));
      } else {
        upper = isNegative(labelOffset);
      }
      // For the top side the first x is the smaller of node right + 5 + half the box width and
      // p2.x.
      double maxX = node.getX() + node.getWidth() + 5.0d + bounds.getWidth() * 0.5d;
      if (maxX > p2.x) {
        maxX = p2.x;
      }
      labelX = maxX;
      labelY = upper ? (Math.max(p1.y, p2.y) + bounds.height) :
               (Math.min(p1.y, p2.y) - bounds.height);
    }
    double offsetX;
    double offsetY;
    YPoint offsetPoint;

    if (side == SIDE_BOTTOM || side == SIDE_RIGHT) {
      labelBounds.setCenter(labelX, labelY);
      // In center mode the box center goes onto the line; otherwise the corner nearest the
      // segment's line does.
      offsetPoint = compactPlacement ? labelBounds.getCenter() : getNearestPoint(YOrientedRectangle.calcPoints(labelBounds), line);
      // intersectOffsetRay meets the segment's line with a horizontal ray through offsetPoint; the
      // x difference slides that point onto the line.
      offsetX = intersectOffsetRay(line, offsetPoint, 1d, 0d).x - offsetPoint.x;
      labelBounds.moveBy(offsetX, 0.0d);
      if (!compactPlacement) {
        // Horizontal shift that yields a perpendicular gap of |labelOffset|. Example: a segment at
        // 30° to the x axis and an offset of 5 give 5 / sin 30° = 10.
        offsetX = getOffsetAlongVector(line, new YVector(1.0d, 0.0d), Math.abs(labelOffset));
        if ((side == SIDE_BOTTOM && upper) || (side == SIDE_RIGHT && !upper)) {
          offsetX = -(offsetX);
        }
        labelBounds.moveBy(offsetX, 0.0d);
      }
    } else if (side == SIDE_LEFT || side == SIDE_TOP) {
      labelBounds.setCenter(labelX, labelY);
      // Same as the bottom/right branch, but the box slides vertically onto the line.
      offsetPoint = compactPlacement ? labelBounds.getCenter() : getNearestPoint(YOrientedRectangle.calcPoints(labelBounds), line);
      offsetY = intersectOffsetRay(line, offsetPoint, 0.0d, 1d).y - offsetPoint.y;
      labelBounds.moveBy(0.0d, offsetY);

      if (!compactPlacement) {
        offsetY = getOffsetAlongVector(line, new YVector(0, 1), Math.abs(labelOffset));
        if ((side == SIDE_LEFT && upper) || (side == SIDE_TOP && !upper)) {
          offsetY = -(offsetY);
        }
        labelBounds.moveBy(0.0d, offsetY);
      }
    }
    // if the label ended up closer to the remote end point, place it at the middle of the segment instead
    if (YPoint.distance(labelBounds.getCenter(), p1) > YPoint.distance(labelBounds.getCenter(), p2)) {
      YPoint avgP = new YPoint((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
      if (side1) {
        positionAtPoint(labelBounds, line, avgP, labelOffset);
      } else {
        positionAtPoint(labelBounds, new LineSegment(line.getSecondEndPoint(), line.getFirstEndPoint()), avgP, labelOffset);
      }
    }
    return labelBounds.getAnchor();
  }

  /**
   * Tests whether the value is positive, treating positive zero as positive.
   *
   * @param value the value for which to test
   * @return true iff value is greater than zero or positive zero
   */
  private static boolean isPositive( double value ) {
    // Only a zero needs the extra test: 1 / 0.0 is positive infinity and 1 / -0.0 is negative
    // infinity. NaN passes neither test.
    return value > 0.0d || (value == 0.0d && NumberExtensions.isPositiveInfinity(1.0d / value));
  }

  /**
   * Tests whether the value is negative, treating negative zero as negative.
   *
   * @param value the value for which to test
   * @return true iff value is less than zero or negative zero
   */
  private static boolean isNegative( double value ) {
    return value < 0.0d || (value == 0.0d && NumberExtensions.isNegativeInfinity(1.0d / value));
  }

  private static double getOffsetAlongVector( LineSegment line, YVector direction, double value ) {
    // Angles above π/2 are folded back, so the sine is taken of the acute angle between the
    // segment and the direction. Example: 150° becomes 30°, giving value / 0.5.
    double lineAngle = YVector.angle(line.toYVector(), direction);
    if (lineAngle == Math.PI * 0.5d) {
      return value;
    } else {
      if (lineAngle > Math.PI * 0.5d) {
        lineAngle = Math.PI - lineAngle; //normalize angle
      }
      return value / Math.sin(lineAngle);
    }
  }

  private static YPoint getNearestPoint( YPoint[] candidates, LineSegment line ) {
    return candidates[indexOfNearestPoint(candidates, line)];
  }

  private static int indexOfNearestPoint( YPoint[] candidates, LineSegment line ) {
    // Returns the first index with the strictly smallest distance, so ties keep the earlier
    // corner; an empty array leaves -1.
    int index = -1;
    double dist = Double.MAX_VALUE;
    for (int i = 0; i < candidates.length; ++i) {
      double d = distanceToSegment(line, candidates[i]);
      if (d < dist) {
        index = i;
        dist = d;
      }
    }
    return index;
  }

  /**
   * The distance is measured to the infinite line through the end points, not clamped at the ends.
   * It uses |AP|² - (AP·AB)² / |AB|². Example: A(0,0), B(10,0) and P(20,3) give 400 + 9 - 400 = 9,
   * so 3. Negative results from rounding are clamped to 0.
   */
  private static double distanceToSegment( LineSegment line, YPoint p ) {
    double ax = line.getFirstEndPoint().x;
    double ay = line.getFirstEndPoint().y;
    double bx = line.getSecondEndPoint().x;
    double by = line.getSecondEndPoint().y;
    double rx = p.x;
    double ry = p.y;
    double rt = ((rx - ax) * (bx - ax) + (ry - ay) * (by - ay));
    rt = rt * rt / ((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
    double r2 = (rx - ax) * (rx - ax) + (ry - ay) * (ry - ay) - rt;
    if (r2 < 0.0) {
      r2 = 0.0;
    }
    return Math.sqrt(r2);
  }

  /**
   * Intersects the line through point parallel to the segment with the line through anchor
   * perpendicular to it. In addSliderCandidates this yields the offset between two corners
   * measured along one box side.
   */
  private static YPoint intersectPerpendicular( YPoint point, LineSegment line, YPoint anchor ) {
    return Geom.calcIntersection(point.getX(), point.getY(),
                                 point.getX() + (line.getSecondEndPoint().getX() - line.getFirstEndPoint().getX()),
                                 point.getY() + (line.getSecondEndPoint().getY() - line.getFirstEndPoint().getY()),
                                 anchor.getX(), anchor.getY(),
                                 anchor.getX() + (-(line.getSecondEndPoint().getY() - line.getFirstEndPoint().getY())),
                                 anchor.getY() + (line.getSecondEndPoint().getX() - line.getFirstEndPoint().getX()));
  }

  /**
   * Intersects the line through corner1 in line1's direction with the line through corner2 in
   * line2's direction.
   */
  private static YPoint intersectLines( YPoint corner1, LineSegment line1, YPoint corner2, LineSegment line2 ) {
    return Geom.calcIntersection(corner1.getX(), corner1.getY(),
                                 corner1.getX() + (line1.getSecondEndPoint().getX() - line1.getFirstEndPoint().getX()),
                                 corner1.getY() + (line1.getSecondEndPoint().getY() - line1.getFirstEndPoint().getY()),
                                 corner2.getX(), corner2.getY(),
                                 corner2.getX() + (line2.getSecondEndPoint().getX() - line2.getFirstEndPoint().getX()),
                                 corner2.getY() + (line2.getSecondEndPoint().getY() - line2.getFirstEndPoint().getY()));
  }

  /**
   * Intersects the segment's line with the line through point in direction (xd, yd): (1, 0) is
   * horizontal and (0, 1) is vertical.
   */
  private static YPoint intersectOffsetRay( LineSegment line, YPoint point, double xd, double yd ) {
    return Geom.calcIntersection(line.getSecondEndPoint().getX(), line.getSecondEndPoint().getY(),
                                 line.getFirstEndPoint().getX(), line.getFirstEndPoint().getY(),
                                 point.getX(), point.getY(),
                                 point.getX() + xd, point.getY() + yd);
  }

  /**
   * Immutable placement parameter. index is a segment number, and negative values count from the
   * path end; fraction runs from 0 at the segment start to 1 at its end. mirrored flips the label
   * offset to the other side in getLabelPlacement.
   */
  static class SliderParameter {
    private final int index;
    private final double fraction;
    private final boolean mirrored;

    public SliderParameter( int index, double fraction, boolean mirrored ) {
      this.index = index;
      this.fraction = fraction;
      this.mirrored = mirrored;
    }

    public int getIndex() {
      return index;
    }

    public double getFraction() {
      return fraction;
    }

    public boolean isMirrored() {
      return mirrored;
    }
  }
}
