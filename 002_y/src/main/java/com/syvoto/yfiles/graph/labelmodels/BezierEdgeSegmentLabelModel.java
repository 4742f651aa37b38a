package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.geometry.a;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.markup.common.BezierEdgeSegmentLabelModelParameterExtension;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.x;

import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * A label model for placing labels on bezier paths.
 * <p>
 * Labels are placed at a ratio on the segment of the edge path that is determined by the
 * {@link BezierEdgeSegmentLabelModel.Parameter}, optionally at a distance from the path. If {@link #isAutoRotation() is set} to true,
 * the label will be rotated corresponding to the tangent of the path in the given parameter.
 * </p>
 */
@GraphML(name = "BezierEdgeSegmentLabelModel")
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class BezierEdgeSegmentLabelModel implements ILabelModel, B_2 {
  /**
   * Two-point paths with endpoints closer than this are treated as having no length.
   */
  private static final double EPSILON = 0.0001;

  private boolean autoRotation;
  private double angle;
  private boolean autoSnapping;

  /**
   * Used for every parameter with a negative segment index.
   */
  private final FreeEdgeLabelModel freeEdgeLabelModel = new FreeEdgeLabelModel();

  /**
   * Creates a new instance of the {@link BezierEdgeSegmentLabelModel} class.
   */
  public BezierEdgeSegmentLabelModel() {
    setAngle(0);
    setAutoRotation(true);
    setAutoSnapping(false);
  }

  /**
   * Automatically rotates the label so that it is placed parallel to the bezier path.
   * <p>
   * The specified angle is applied in addition to the direction of the path. It is 0 by default.
   * </p>
   * @return true if the label rotation is calculated automatically
   * @see #setAngle(double)
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoRotationEnabled")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final boolean isAutoRotation () {
    return autoRotation;
  }

  /**
   * Automatically rotates the label so that it is placed parallel to the bezier path.
   * <p>
   * The specified angle is applied in addition to the direction of the path. It is 0 by default.
   * </p>
   * @param value true if the label rotation is calculated automatically
   * @see #setAngle(double)
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoRotationEnabled")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setAutoRotation (boolean value) {
    autoRotation = value;
  }

  /**
   * The rotation angle of the label.
   * <p>
   * The angle is relative to the direction of the bezier path in case
   * {@link #isAutoRotation auto rotate} is true or the fixed angle of the label in case
   * {@link #isAutoRotation auto rotate} is false.
   * </p>
   * @return the rotation angle
   * @see #isAutoRotation() 
   */
  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final double getAngle () {
    return angle;
  }

  /**
   * The rotation angle of the label.
   * <p>
   * The angle is relative to the direction of the bezier path in case
   * {@link #isAutoRotation auto rotate} is true or the fixed angle of the label in case
   * {@link #isAutoRotation auto rotate} is false.
   * </p>
   * @param value the rotation angle
   * @see #isAutoRotation() 
   */
  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setAngle (double value) {
    angle = value;
  }

  /**
   * Determines whether labels snap to the edge path.
   * <p>
   * If enabled, a label with a distance of 0 is placed on the edge, otherwise it is placed
   * beside the edge.
   * </p>
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoSnapping")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final boolean isAutoSnapping () {
    return autoSnapping;
  }

  /**
   * Determines whether labels snap to the edge path.
   * <p>
   * If enabled, a label with a distance of 0 is placed on the edge, otherwise it is placed
   * beside the edge.
   * </p>
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoSnapping")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final void setAutoSnapping (boolean value) {
    autoSnapping = value;
  }

  /**
   * Looks up an implementation of the specified type.
   * <p>
   * Returns this instance if the requested type is {@link B_2}.
   * </p>
   * @param type the type that the requested implementation must be compatible with.
   * @return An implementation of the specified type or <b>null</b> if no such implementation
   * exists.
   */
  @Override
  public final <TLookup> TLookup lookup (Class<TLookup> type) {
    // Only B_2 is resolved; every other type yields null.
    return (TLookup)(type == B_2.class ? this : null);
  }

  /**
   * Returns the layout of the label for the given layout parameter.
   * @param label the label to calculate the layout for
   * @param layoutParameter the parameter that places the label.
   * This value should be provided by {@link BezierEdgeSegmentLabelModel#createDefaultParameter()} or
   * {@link BezierEdgeSegmentLabelModel#ā(com.syvoto.yfiles.graph.ILabel,ILabelModel,com.syvoto.yfiles.geometry.H)}.
   * @return a new {@link com.syvoto.yfiles.geometry.H} instance that represents the label layout
   */
  @Override
  public final com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(final com.syvoto.yfiles.graph.ILabel label, final ILabelModelParameter layoutParameter) {
    Parameter parameter = layoutParameter instanceof Parameter ? (Parameter) layoutParameter : null;

    if (parameter == null) {
      // Parameters of other models are rejected because only Parameter carries segment, ratio and
      // side.
      throw ExceptionHelper.createIllegalArgumentException("This model cannot work with foreign parameters", "layoutParameter");
    }

    IEdge edge = (IEdge) label.getOwner();
    IListEnumerable threePoints = xA.ā(edge);
    // A path needs at least two points, and two coincident points (closer than EPSILON) do not
    // count as a path. This test must stay in line with the one in the parameter search, or the
    // segment -1 parameters it creates would be placed differently.
    if (threePoints.size() >= 2 && !(threePoints.size() == 2 && com.syvoto.yfiles.geometry.L.ā((V)threePoints.getItem(0), (V)threePoints.getItem(threePoints.size() - 1)) < EPSILON)) {
      S gp = (S) edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath();
      if (parameter.getSegmentIndex() < 0) {
        // no segment: place freely, rotated like the beginning or end of the path
        double autoRotation = -getAngle();
        if (isAutoRotation()) {
          // Below a ratio of 0.5 the angle follows the start of the first segment, otherwise the
          // end of the last segment.
          a locationOnPath = parameter.getSegmentRatio() < 0.5
                  ? gp.Đ(this.clampIndex(0, gp), 0)
                  : gp.Đ(this.clampIndex(gp.ଡ() - 1, gp), 1);
          if (locationOnPath != null) {
            autoRotation = -EdgeSegmentLabelModel.ė(locationOnPath.ऑ(), getAngle());
          }
        }
        return freeEdgeLabelModel.getGeometry(label, freeEdgeLabelModel.Ą(parameter.getSegmentRatio(),
                parameter.getDistance(), autoRotation));
      } else {
        int pathIndex;
        final SizeD preferredSize = label.getPreferredSize();
        switch (parameter.getPlaceAlongEdge()) {
          case AT_TARGET:
            // Maps a target-counted index to a path index. With 4 segments, index 0 from the
            // target becomes path index 3, and index 5 is clamped to 0.
            pathIndex = this.clampIndex(this.countSegments(gp) - 1 - parameter.getSegmentIndex(), gp);
            break;
          case AT_SOURCE: default:
            pathIndex = this.clampIndex(parameter.getSegmentIndex(), gp);
            break;
        }
        a segmentPwt = gp.Đ(pathIndex, parameter.getSegmentRatio());
        if (segmentPwt != null) {
          Q result = new Q(0, 0, preferredSize.width, preferredSize.height, 0.0, 0.0);
          result.Ĭ(this.getAngle());
          PointD position = segmentPwt.ऐ();
          PointD unitVector = segmentPwt.ऑ().getNormalized();

          if (isAutoRotation()) {
              result.Ĭ(EdgeSegmentLabelModel.ė(unitVector, getAngle()));
          }
          if (isAutoSnapping()) {
            // A distance of exactly 0 places the label on the edge. Any other value, including
            // negative ones, uses the right side.
            EdgeSides side = parameter.getDistance() == 0 ? EdgeSides.ON_EDGE : EdgeSides.RIGHT_OF_EDGE;

            EdgeSegmentLabelModel.A_2 posParam = new EdgeSegmentLabelModel.A_2(
                new EdgeSegmentLabelModel.F(
                    position, PointD.đ(position, unitVector)),
                    parameter.getSegmentRatio(),
                    parameter.getDistance(),
                    0d,
                    side,
                    this.getAngle(),
                    this.isAutoRotation(),
                    false,
                    false,
                    label);

            EdgeSegmentLabelModel.ā(result, position, posParam);
          } else {
            // move the label perpendicular to the path by the distance
            com.syvoto.yfiles.geometry.J.ă(result, PointD.đ(position, PointD.ē(new PointD(- unitVector.y, unitVector.x), parameter.getDistance())));
          }
          return result;
        }
        // Returned when no location was found on the segment; the label keeps its preferred size
        // at the origin.
        return new Q(0, 0, preferredSize.width, preferredSize.height, 0.0, -1);
      }
    } else {
      // the path is not long enough
      Q result = new Q(0, 0, label.getPreferredSize().width, label.getPreferredSize().height, 0.0,-1);
      result.Ĭ(this.getAngle());
      // Fewer than two points fall back to the source port, while two coincident points use the
      // first point.
      if (threePoints.size() < 2) {
        // align with the bounds of the source port
        RectD res = com.syvoto.yfiles.geometry.J.Ą(result);
        RectD src = EdgeSegmentLabelModel.ġ(edge.getSourcePort());
        // Offsets the label by half its own size from the corner of the source port bounds.
        com.syvoto.yfiles.geometry.J.ă(result, (new PointD(src.x + res.width*0.5, src.y + res.height*0.5)));
      } else {
        // put onto the one point there is
        com.syvoto.yfiles.geometry.J.ă(result, com.syvoto.yfiles.geometry.L.ā((V)threePoints.getItem(0)));
      }

      return result;
    }
  }

  /**
   * Clamps to the range 0 to segments - 1. The negative check comes first, so a path with no
   * counted segments returns 0 for a negative index and -1 for any other index.
   */
  private int clampIndex(int pathIndex, S gp) {
    if (pathIndex < 0) return 0;
    int segments = this.countSegments(gp);
    return pathIndex >= segments ? segments - 1 : pathIndex;
  }

  // counts the line, cubic and close segments of the path
  static final int countSegments(@Nonnull S gp) {
    int segments = 0;
    for(final S.A_2 segIter = gp.ଥ(); segIter.Ċ();) {
      switch(segIter.Ĉ()) {
        case MOVE_TO:
        case QUAD_TO:
          break;
        case LINE_TO:
        case CLOSE:
        case CUBIC_TO:
          segments ++;
          break;
      }
    }
    return segments;
  }
  /**
   * Create a default {@link BezierEdgeSegmentLabelModel.Parameter} which can be passed to {@link #getGeometry(com.syvoto.yfiles.graph.ILabel,com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter)}.
   * @return a default parameter, placed in the middle of the first segment counted from the source (AT_SOURCE)
   */
  @Override
  public final ILabelModelParameter createDefaultParameter() {
    // Segment 0 at ratio 0.5 with no distance, counted from the source.
    return new BezierEdgeSegmentLabelModel.Parameter(this, 0, 0.5d, 0, PlaceAlongEdge.AT_SOURCE);
  }

  /**
   * Creates a new parameter that places the label on the specified segment of the path, counted from the source.
   * @param segmentIndex the index of the segment, counted from the source.
   * @param segmentRatio the ratio in the specified segment (0 meaning at the source and 1 meaning at the target) where
   * to place the label.
   * @return a new instance of {@link BezierEdgeSegmentLabelModel.Parameter} that places the label at the specified position.
   */
  @Nonnull
  public final ILabelModelParameter Ă(int segmentIndex, double segmentRatio) {
    return Ă(segmentIndex, segmentRatio, 0);
  }

  /**
   * Creates a new parameter that places the label on the specified segment of the path, counted from the source.
   * <p>
   * The label will be placed in the middle of the segment.
   * </p>
   * @return a new instance of {@link BezierEdgeSegmentLabelModel.Parameter} that places the label at the specified position.
   */
  @Nonnull
  public final ILabelModelParameter ģ(int segmentIndex) {
    return Ă(segmentIndex, 0.5, 0);
  }

  /**
   * Creates a new parameter that places the label on the specified segment of the path, counted from the source,
   * and keeps a distance to the edge segment.
   * @param segmentIndex the index of the segment, counted from the source.
   * @param segmentRatio the ratio in the specified segment (0 meaning at the source and 1 meaning at the target) where to place
   * the label.
   * @param distance the distance that the label will be moved perpendicular to the path. If the distance is positive, the
   * label will be placed right of the path, when seen from a direction along the path, otherwise it is placed left of the
   * path.
   * @return a new instance of {@link BezierEdgeSegmentLabelModel.Parameter} that places the label at the specified position.
   */
  @Nonnull
  public final ILabelModelParameter Ă(int segmentIndex, double segmentRatio, double distance) {
    return new Parameter(this, segmentIndex, segmentRatio, distance, PlaceAlongEdge.AT_SOURCE);
  }

  /**
   * Creates a new parameter that places the label on the specified segment of the path, counted from the target.
   * @param segmentIndex the index of the segment, counted from the target.
   * @param segmentRatio the ratio in the specified segment (0 meaning at the target and 1 meaning at the source) where
   * to place the label.
   * @return a new instance of {@link BezierEdgeSegmentLabelModel.Parameter} that places the label at the specified position.
   */
  @Nonnull
  public final ILabelModelParameter ă(int segmentIndex, double segmentRatio) {
    // Goes through the variant with distance so that the ratio is inverted in one place only.
    return ā(segmentIndex, segmentRatio, 0);
  }

  /**
   * Creates a new parameter that places the label on the specified segment of the path, counted from the target.
   * <p>
   * The label will be placed in the middle of the segment.
   * </p>
   * @return a new instance of {@link BezierEdgeSegmentLabelModel.Parameter} that places the label at the specified position.
   */
  @Nonnull
  public final ILabelModelParameter Ģ(int segmentIndex) {
    return ā(segmentIndex, 0.5d, 0);
  }

  /**
   * Creates a new parameter that places the label on the specified segment of the path, counted from the target,
   * and keeps a distance to the edge segment.
   * @param segmentIndex the index of the segment, counted from the target.
   * @param segmentRatio the ratio in the specified segment (0 meaning at the target and 1 meaning at the source) where
   * to place the label.
   * @param distance the distance that the label will be moved perpendicular to the path. If the distance is positive, the
   * label will be placed right of the path, when seen from a direction along the path, otherwise it is placed left of the
   * path.
   * @return a new instance of {@link BezierEdgeSegmentLabelModel.Parameter} that places the label at the specified position.
   */
  @Nonnull
  public final ILabelModelParameter ā(int segmentIndex, double segmentRatio, double distance) {
    // The ratio is stored in path direction even for target-counted parameters, so a ratio of 0.25
    // from the target is kept as 0.75; the serialization step reverses this conversion.
    return new Parameter(this, segmentIndex, 1.0 - segmentRatio, distance, PlaceAlongEdge.AT_TARGET);
  }

  /**
   * Creates a parameter on the given segment counted from the source; the same as
   * {@link #Ă(int, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter createParameterFromSource(int segmentIndex, double segmentRatio, double distance) {
    return Ă(segmentIndex, segmentRatio, distance);
  }

  /**
   * Creates a parameter on the given segment counted from the target; the same as
   * {@link #ā(int, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter createParameterFromTarget(int segmentIndex, double segmentRatio, double distance) {
    return ā(segmentIndex, segmentRatio, distance);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ILookup getContext(com.syvoto.yfiles.graph.ILabel label, ILabelModelParameter layoutParameter) {
    return ILookup.EMPTY;
  }

  /**
   * Retrieves a parameter that may be used with this model for the given label and layout.
   * @param label the label that the model parameter will be used with.
   * @param model the model.
   * @param layout the layout of the label for which the model parameter will be used.
   * @return a model parameter that may be used with this model for the given parameters.
   * @throws IllegalArgumentException if the label is no edge label or the model is no {@link BezierEdgeSegmentLabelModel}.
   */
  @Override
  public final ILabelModelParameter ā(com.syvoto.yfiles.graph.ILabel label, ILabelModel model, com.syvoto.yfiles.geometry.H layout) {
    if (!(label.getOwner() instanceof IEdge)) {
      throw new IllegalArgumentException("BezierEdgeSegmentLabelModel.FindBestParameter() can only handle edge labels.");
    }

    if (!(model instanceof BezierEdgeSegmentLabelModel)) {
      throw new IllegalArgumentException("BezierEdgeSegmentLabelModel.FindBestParameter() requires a BezierEdgeSegmentLabelModel.");
    }

    IEdge e = (IEdge) label.getOwner();
    IListEnumerable twoPoints = xA.ā(e);
    // A path too short to search yields segment -1, which getGeometry places with the free model.
    if (twoPoints.size() < 2 || (twoPoints.size() == 2 && com.syvoto.yfiles.geometry.L.ā((V)twoPoints.getItem(0), (V)twoPoints.getItem(twoPoints.size() - 1)) < EPSILON)) {
      return new Parameter(this, -1, 0, 0, PlaceAlongEdge.AT_SOURCE);
    }

    S gp = (S) e.getStyle().getRenderer().getPathGeometry(e, e.getStyle()).getPath();
    int segmentCount = countSegments(gp);

    // find the path location closest to the label center
    double minDist = Double.POSITIVE_INFINITY;
    int minIndex = -1;
    double minRatio = Double.POSITIVE_INFINITY;
    // minOffset and minRatio are read only when minIndex was set, and in that case they were
    // assigned as well.
    double minOffset = Double.NaN;
    int minSide = 0;

    int index = 0;
    S.A_2 segs = gp.ଥ();
    PointD labelPoint = com.syvoto.yfiles.geometry.J.Ć(layout);
    PointD[] corners = EdgeSegmentLabelModel.ċ(layout);
    while (segs.Ċ()) {
      com.syvoto.yfiles.geometry.A_2 segmentType = segs.Ĉ();
      // quadratic and move segments are skipped
      if( segmentType == com.syvoto.yfiles.geometry.A_2.QUAD_TO )
        continue;
      if( segmentType == com.syvoto.yfiles.geometry.A_2.MOVE_TO )
        continue;
      // find the nearest location on that segment
      Double ratio = gp.ā(labelPoint, index);
      if (ratio != null) {
        a representative = gp.Đ(index, ratio);
        if (representative != null) {
          PointD location = representative.ऐ();
          PointD hand = PointD.đ(representative.ऐ(), representative.ऑ());
          // Squared lengths are enough for comparing. The root is taken only where the offset
          // itself is needed.
          double currentDist = PointD.Ċ(location, labelPoint).getSquaredVectorLength();

          if (isAutoSnapping()) {
            // the tangent crosses the label if its corners lie on different sides
            boolean test = false;
            // Only equality of sides matters here, so the argument order does not affect the test.
            int side = sideOf(location, hand, corners[0]);
            for (int i = 1; i < corners.length; ++i) {
              if (side != sideOf(location, hand, corners[i])) {
                test = true;
                break;
              }
            }

            // minSide keeps its earlier value here. This has no effect, because the offset of 0
            // makes the stored distance 0 whatever the side.
            if (test) {
              // the label crosses the path, so it gets no offset
              if (currentDist < minDist) {
                minDist = currentDist;
                minIndex = index;
                minRatio = ratio;
                minOffset = 0;
              }
            } else if (currentDist < minDist)  {
              // the offset is computed from the label corners relative to the tangent
              minDist = currentDist;
              minIndex = index;
              minRatio = ratio;
              minOffset = x.Ć(com.syvoto.yfiles.utils.Q.ā(corners), new Function<PointD, Double>() {
                @Override
                public Double apply(PointD pointD) {
                  return pointD.ĉ(location, hand);
                }
              });
              minSide = sideOf(hand, location, labelPoint);
            }
          }
          else if( currentDist < minDist ) {
            minDist = currentDist;
            minIndex = index;
            minRatio = ratio;
            // Without snapping, the offset is the straight distance from the path location to the
            // label center.
            minOffset = Math.sqrt(minDist);
            minSide = sideOf(hand, location, labelPoint);
          }
        }
      }
      // note: the index is increased even when there was no solution
      index++;
    }


    if(minIndex != -1) {
      // Locations in the later half of the path are stored counted from the target. With 5
      // segments (5 - 2) / 2 is 1, so indices 2 to 4 count from the target. minRatio is already
      // measured along the path, which is how target parameters store their ratio, so it is not
      // inverted.
      if( minIndex > (segmentCount - 2)/2 ) {
        double distance = minSide * minOffset;
        return new Parameter(
                this, segmentCount - 1 - minIndex, minRatio, distance, PlaceAlongEdge.AT_TARGET);
      } else {
        double distance = minSide * minOffset;
        return new Parameter(
                this, minIndex, minRatio, distance, PlaceAlongEdge.AT_SOURCE);
      }
    }

    final com.syvoto.yfiles.utils.L sourceRatio = new com.syvoto.yfiles.utils.L();
    final com.syvoto.yfiles.utils.L sourceOffset = new com.syvoto.yfiles.utils.L();
    // Reached when no segment produced a location. The label is then projected onto the straight
    // line from source to target, and segment -1 sends getGeometry to the free model.
    computeProjection(e, labelPoint, sourceRatio, sourceOffset);
    return new Parameter(
            this, -1, sourceRatio.ā, sourceOffset.ā, PlaceAlongEdge.AT_SOURCE);
  }

  static final void computeProjection(IEdge edge, @Nonnull PointD labelPos, com.syvoto.yfiles.utils.L sourceRatio, com.syvoto.yfiles.utils.L sourceOffset) {
    double sourceDx, sourceDy;
    PointD sourceLocation = xA.Ă(edge.getSourcePort());
    PointD targetLocation = xA.Ă(edge.getTargetPort());
    sourceDx = targetLocation.x - sourceLocation.x; sourceDy = targetLocation.y - sourceLocation.y;

    // avoid a zero direction vector
    if (sourceDx == 0 && sourceDy == 0) {
      sourceDx = 1;
    }
    PointD sourceProjection = labelPos.č(sourceLocation, new PointD(sourceDx, sourceDy));
    double sourceProjectionPosX, sourceProjectionPosY;
    sourceProjectionPosX = sourceProjection.x; sourceProjectionPosY = sourceProjection.y;

    double ret;
    // Dividing by the component of larger magnitude keeps the divisor nonzero once the zero vector
    // is replaced. For a direction (10, 0) and a projection 5 to the right of the source, the
    // ratio is 0.5.
    if (Math.abs(sourceDx) > Math.abs(sourceDy)) {
      ret = (sourceProjectionPosX - sourceLocation.x) / sourceDx;
    } else {
      ret = (sourceProjectionPosY - sourceLocation.y) / sourceDy;
    }
    sourceRatio.ā = ret;
    double offx = labelPos.x - sourceProjectionPosX;
    double offy = labelPos.y - sourceProjectionPosY;
    // The sign comes from the cross product of the direction and the offset, and the magnitude
    // from the distance between label and projection.
    sourceOffset.ā =  Math.signum(sourceDx * offy - offx * sourceDy) * PointD.Ċ(sourceProjection, labelPos).getVectorLength();
  }

  /**
   * Returns the sign of the cross product of (line - default_) and (point - default_): 1 or -1 for
   * the two sides and 0 on the line. For line (1,0), default_ (0,0) and point (0,1) it returns 1.
   * Swapping the first two arguments flips the sign.
   */
  private static int sideOf(@Nonnull PointD line, @Nonnull PointD default_, @Nonnull PointD point) {
    return (int) Math.signum((line.x - default_.x) * (point.y - default_.y) - (line.y - default_.y) * (point.x - default_.x));
  }

  /**
   * Encapsulates the model parameter that determines the placement of the labels.
   */
  static final class Parameter implements ILabelModelParameter, IMarkupExtensionConverter, Cloneable {
    private final BezierEdgeSegmentLabelModel model;
    private final int segmentIndex;
    private final double segmentRatio;
    private final double distance;
    private PlaceAlongEdge placeAlongEdge = null;

    public Parameter(@Nonnull BezierEdgeSegmentLabelModel model, int segmentIndex, double segmentRatio, double distance, @Nonnull PlaceAlongEdge placeAlongEdge) {
      this.distance = distance;
      this.model = model;
      this.segmentIndex = segmentIndex;
      this.segmentRatio = segmentRatio;
      // Every constructor call sets the placement; the null field initializer is overwritten here.
      this.setPlaceAlongEdge(placeAlongEdge);
    }

    /**
     * Determines whether the segment index is counted from the source or from the target.
     * @see BezierEdgeSegmentLabelModel#Ă(int,double)
     * @see BezierEdgeSegmentLabelModel#ă(int,double)
     * @see #getSegmentIndex()
     */
    @Nonnull
    public final PlaceAlongEdge getPlaceAlongEdge () {
      return placeAlongEdge;
    }

    private void setPlaceAlongEdge (@Nonnull PlaceAlongEdge value) {
      placeAlongEdge = value;
    }

    @Override
    public final Parameter clone() {
      try {
        // The copy is shallow, so the clone shares the model; all other fields are values.
        return (BezierEdgeSegmentLabelModel.Parameter) super.clone();
      } catch(CloneNotSupportedException e) {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }

    /**
     * Returns the model for which this parameter is valid.
     * @return the model for which this parameter is valid
     */
    @Override
    public final ILabelModel getModel() {
      return model;
    }

    /**
     * Returns the index of the segment in which the label is supposed to be placed, counted
     * as determined by {@link #getPlaceAlongEdge()}.
     * @return the segmentIndex
     * @see #getPlaceAlongEdge()
     * @see BezierEdgeSegmentLabelModel#Ă(int,double)
     * @see BezierEdgeSegmentLabelModel#ă(int,double)
     */
    public final int getSegmentIndex() { return segmentIndex; }

    /**
     * Retrieves the ratio in the segment to place the label at.
     * @return the ratio in the segment.
     */
    public final double getSegmentRatio() {
      return segmentRatio;
    }

    /**
     * Returns the distance of the label from the path.
     * <p>
     * If the distance is positive, the label will be placed right of the path, when seen from a
     * direction along the path, otherwise it is placed left side of the path.
     * </p>
     * @return the distance of the label from the path
     */
    public final double getDistance() {
      return distance;
    }

    @Override
    public final boolean supports(com.syvoto.yfiles.graph.ILabel label) {
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public final boolean canConvert(IWriteContext rb, Object owner) {
      // Parameters are always written, whatever the owner.
      return true;
    }

    @Override
    public final com.syvoto.yfiles.graphml.MarkupExtension convert(IWriteContext rb, Object owner) {
      // This undoes the inversion made when creating target-counted parameters, so a stored 0.75
      // is written as 0.25, the value originally given counted from the target.
      final double segmentRatio = (this.getPlaceAlongEdge() == PlaceAlongEdge.AT_TARGET) ?
              1d - this.getSegmentRatio() : this.getSegmentRatio();
      BezierEdgeSegmentLabelModelParameterExtension px = new BezierEdgeSegmentLabelModelParameterExtension();
      px.setModel(this.ā());
      px.setDistance(this.getDistance());
      px.setSegmentRatio(segmentRatio);
      px.setSegmentIndex(this.getSegmentIndex());
      px.setPlaceAlongEdge(this.getPlaceAlongEdge());
      return px;
    }
  }
}
