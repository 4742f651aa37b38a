package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.graph.AC;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.markup.common.SmartEdgeLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.input.EB;
import com.syvoto.yfiles.view.input.IC;

import javax.annotation.Nonnull;

/**
 * An edge label model that places labels at a distance from a specific edge segment and at a ratio along it.
 * The segment index is counted either from the source or from the target of the edge.
 *
 * @see SmartEdgeLabelModelParameterExtension
 */
@GraphML(name = "SmartEdgeLabelModel")
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public class SmartEdgeLabelModel implements ILabelModel, B_2
{
  private static final double EPSILON = 1.0e-4;
  private static final double DEFAULT_MINIMUM_DISTANCE = 3;

  private final SmartEdgeModelParameter defaultParameter;
  private final SegmentFinder segmentFinder;

  private final SmartEdgeSegmentModel segmentModel =
      new SmartEdgeSegmentModel(0, 0, true,
          EdgeSides.ON_EDGE.ć(EdgeSides.LEFT_OF_EDGE)
                           .ć(EdgeSides.RIGHT_OF_EDGE));

  public SmartEdgeLabelModel()
  {
    // The default places the label on the edge at the middle of the first segment.
    defaultParameter = new SmartEdgeModelParameter(this, 0, 0, 0.5);
    segmentFinder = new SegmentFinder(DEFAULT_MINIMUM_DISTANCE);
  }


  /**
   * Gets whether or not to adjust the label's angle for better readability.
   * @return true, if the label's angle is changed to be upward, otherwise the angle is constant.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoRotation")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isAutoRotationEnabled() {
    return segmentModel.isAutoRotationEnabled();
  }

  /**
   * Sets whether or not to adjust the label's angle for better readability.
   * @param value true, if the label's angle is changed to be upward, otherwise the angle is constant.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoRotation")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setAutoRotationEnabled(boolean value) {
    segmentModel.setAutoRotationEnabled(value);
  }

  /**
   * Gets the label's angle at which the label is drawn in addition to the rotation caused by the alignment of the label.
   * @return the angle to rotate the label to.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public double getAngle() {
    return segmentModel.getAngle();
  }

  /**
   * Sets the label's angle at which the label is drawn in addition to the rotation caused by the alignment of the label.
   * @param angle the angle to rotate the label by.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public void setAngle(double angle) {
    segmentModel.setAngle(angle);
  }

  @Override
  public final com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(ILabel y, ILabelModelParameter parameter) {
    // Parameters of other types fall back to the shared default parameter: index 0, distance 0,
    // ratio 0.5.
    SmartEdgeModelParameter p = parameter instanceof SmartEdgeModelParameter
        ? (SmartEdgeModelParameter) parameter
        : (SmartEdgeModelParameter) createDefaultParameter();
    // forward to segment model
    segmentModel.setDistance(p.getDistance());
    final boolean inverse = p.getIndex() < 0;
    // A negative index means the segment is counted from the target, encoded as -1-k. For example,
    // -1 decodes to segment 0 from the target and -3 to segment 2.
    final int index = inverse ? -p.getIndex() - 1 : p.getIndex();
    final PlaceAlongEdge param = inverse ? PlaceAlongEdge.AT_TARGET : PlaceAlongEdge.AT_SOURCE;

    // A zero distance puts the label on the edge. Any other value uses RIGHT_OF_EDGE, and the
    // signed distance given to the segment model decides the actual offset.
    EdgeSides sides = p.getDistance() == 0 ? EdgeSides.ON_EDGE : EdgeSides.RIGHT_OF_EDGE;
    final ILabelModelParameter segParam = new EdgeSegmentLabelModel.B_2(segmentModel, index, p.getRatio(), sides, param);
    return segmentModel.getGeometry(y, segParam);
  }

  /**
   * Creates a parameter instance that determines the label's placement.
   * <p>
   * The output of {@link SmartEdgeLabelModel#getGeometry} is dependent on the specified parameter.
   * </p>
   * @param segmentCount the segment count to round forward/backward for the index normalization.
   * @param index the index of the edge segment to place the label at.
   * @param distance how far should the label be from the edge.
   * @param ratio how much should the label be displayed alongside the edge.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  final ILabelModelParameter createParameter(int segmentCount, int index, double distance, double ratio)
  {
    // The cutoff is the middle segment, (segmentCount-2)/2 in integer division. With 5 segments
    // the cutoff is 1, so indices 2 and above take the first branch. With 4 segments the cutoff is
    // also 1, so index 1 takes the first branch only when the ratio is above 0.5, and an exact 0.5
    // stays in the second branch.
    if(index > (segmentCount - 2)/2 ||
       ((segmentCount % 2 == 0) && index == (segmentCount - 2)/2 && ratio > 0.5)) {
      return createFromTarget(segmentCount - 1 - index, distance, ratio);
    }
    return createFromSource(index, distance, ratio);
  }

  /**
   * Creates a parameter that places the label's anchor alongside the index'th edge segment.
   * @param index the index of the edge segment to place the label at.
   * @param distance how far should the label be from the edge.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  public final ILabelModelParameter createFromSource(int index, double distance) {
    return createFromSource(index, distance, 0.5);
  }

  /**
   * Creates a parameter that places the label's anchor alongside the index'th edge segment.
   * @param index the index of the edge segment to place the label at.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  public final ILabelModelParameter createFromSource(int index) {
    return createFromSource(index, 0.0, 0.5);
  }

  /**
   * Creates a parameter that places the label's anchor alongside the index'th edge segment.
   * @param index the index of the edge segment to place the label at.
   * @param distance how far should the label be from the edge.
   * @param ratio how much should the label be displayed alongside the edge.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  public final ILabelModelParameter createFromSource(int index, double distance, double ratio) {
    return new SmartEdgeModelParameter(this, index, distance, ratio);
  }

  /**
   * Creates a parameter that places the label's anchor alongside the index'th edge segment, counted from the target.
   * @param index the index of the edge segment to place the label at.
   * @param distance how far should the label be from the edge.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  public final ILabelModelParameter createFromTarget(int index, double distance) {
    return createFromTarget(index, distance, 0.5);
  }

  /**
   * Creates a parameter that places the label's anchor alongside the index'th edge segment, counted from the target.
   * @param index the index of the edge segment to place the label at.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  public final ILabelModelParameter createFromTarget(int index) {
    return createFromTarget(index, 0.0, 0.5);
  }

  /**
   * Creates a parameter that places the label's anchor alongside the index'th edge segment, counted from the target.
   * @param index the index of the edge segment to place the label at.
   * @param distance how far should the label be from the edge.
   * @param ratio how much should the label be displayed alongside the edge.
   * @return A new parameter providing the specified settings.
   */
  @Nonnull
  public final ILabelModelParameter createFromTarget(int index, double distance, double ratio) {
    // Target-relative parameters are stored with index -1-index and ratio 1-ratio. For example,
    // index 0 with ratio 0.25 is stored as index -1 with ratio 0.75. getGeometry and the GraphML
    // writer both undo this encoding.
    return new SmartEdgeModelParameter(this, -1 - index, distance, 1 - ratio);
  }

  /**
   * Creates a parameter at the given segment counted from the source; the same as
   * {@link #createFromSource(int, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter createParameterFromSource(int index, double distance, double ratio) {
    return createFromSource(index, distance, ratio);
  }

  /**
   * Creates a parameter at the given segment counted from the target; the same as
   * {@link #createFromTarget(int, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter createParameterFromTarget(int index, double distance, double ratio) {
    return createFromTarget(index, distance, ratio);
  }

  /**
   * {@link #createFromSource(int, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter Ą(int index, double distance, double ratio) {
    return createFromSource(index, distance, ratio);
  }

  /**
   * {@link #createFromTarget(int, double, double)}.
   */
  @Nonnull
  public final ILabelModelParameter ă(int index, double distance, double ratio) {
    return createFromTarget(index, distance, ratio);
  }

  /**
   * Returns the default parameter of this model.
   * @return The default parameter.
   */
  @Override
  public final ILabelModelParameter createDefaultParameter() {
    return defaultParameter;
  }

  /**
   * Calculates the correct context for the given label and parameter.
   *
   * @param y label for which to calculate the context.
   * @param parameter the parameter.
   * @return the context.
   */
  @Override
  public final ILookup getContext(ILabel y, ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // Only the listed lookup types are answered. Every other type yields null.
    if (type == B_2.class) {
      return (TLookup) this;
    }

    if (type == EB.class) {
      return (TLookup) IC.Ċ;
    }

    return null;
  }

  @Deprecated
  @Internal
  public final void layoutAlongSegment(
          double distance,
          @Nonnull PointD cur,
          @Nonnull PointD next,
          boolean right_aligned,
          boolean lo,
          ILabel y,
          Q upDir,
          Q centre) {
    // Forward to the EdgeSegmentLabelModel
    EdgeSides sides = distance > 0 ? EdgeSides.RIGHT_OF_EDGE : (distance < 0 ? EdgeSides.LEFT_OF_EDGE : EdgeSides.ON_EDGE);

    EdgeSegmentLabelModel.F segment = new EdgeSegmentLabelModel.F(cur, next);
    EdgeSegmentLabelModel.A_2 parameter =
            new EdgeSegmentLabelModel.A_2(segment, 0.0, Math.abs(distance), 0.0, sides, getAngle(), isAutoRotationEnabled(), right_aligned, lo, y);
    EdgeSegmentLabelModel.ā(upDir, centre, parameter);
  }

  /**
   * {@link #layoutAlongSegment(double, PointD, PointD, boolean, boolean, ILabel, Q, Q)} for a label
   * in its obfuscated form.
   */
  public final void ā(double distance, @Nonnull PointD cur, @Nonnull PointD next, boolean right_aligned, boolean lo,
                      com.syvoto.yfiles.graph.F y, Q upDir, Q centre) {
    layoutAlongSegment(distance, cur, next, right_aligned, lo, (ILabel) y, upDir, centre);
  }


  @Override
  public final ILabelModelParameter ā(ILabel label, ILabelModel model, H layout) {
    if (!(label.getOwner() instanceof IEdge)) {
      throw new IllegalArgumentException("SmartEdgeLabelModel.findBestParameter() can only handle edge labels.");
    }
    if (!(model instanceof SmartEdgeLabelModel)) {
      throw new IllegalArgumentException(
          "SmartEdgeLabelModel.findBestParameter() requires a SmartEdgeLabelModel.");
    }

    BestSegment best = segmentFinder.findBestSegment(label, layout);
    // The forced index must be set before delegating, so that the segment model only considers the
    // segment picked by segmentFinder. It is reset to -1 afterwards so that later getGeometry
    // calls see every segment again.
    segmentModel.setDistance(computeDistance(best, layout));
    segmentModel.setForcedIndex(best.getIndex());
    EdgeSegmentLabelModel.B_2 segParameter = (EdgeSegmentLabelModel.B_2) segmentModel.ā(label, segmentModel, layout);
    segmentModel.setForcedIndex(-1);

    // The segment model reports target-relative placement through its parameter, so the index is
    // re-encoded as -1-k to fit this model's convention.
    boolean inverse = segParameter.ଅ() == PlaceAlongEdge.AT_TARGET;

    int index = inverse ? -1 - segParameter.ઽ() : segParameter.ઽ();
    return new SmartEdgeModelParameter(this, index, segmentModel.getDistance(), segParameter.ૠ());
  }

  private static double computeDistance(BestSegment best, H label) {
    Q box = new Q(label);
    // The box is rotated to the segment's direction first, so the measured height is taken
    // perpendicular to the segment.
    box.Ĭ(EdgeSegmentLabelModel.ė(best.getDirection(), box.ۊ()));
    double too_much = 0.5 * J.Ą(box).height;
    // too_much is half the height of the label box after rotating it along the segment direction.
    // A distance within half of that snaps the label onto the edge. For example, with a height of
    // 20, too_much is 10, so any |distance| up to 5 gives 0.
    if (Math.abs(best.getDistance()) <= 0.5 * too_much) {
      return 0;
    }

    // Past the snap range, half the height is subtracted and the result is floored at 1e-3 while
    // keeping its sign. For example, with a height of 20, -14 gives -4 and -8 gives -0.001.
    return Math.max(Math.abs(best.getDistance()) - too_much, 1e-3) * Math.signum(best.getDistance());
  }

  public final double getDistance(@Nonnull ILabelModelParameter parameter) {
    SmartEdgeModelParameter p = parameter instanceof SmartEdgeModelParameter ? (SmartEdgeModelParameter) parameter : null;
    if(p == null) {
      throw new IllegalArgumentException("SmartEdgeLabelModel can't handle " + parameter);
    }
    return p.getDistance();
  }

  /**
   * {@link #getDistance(ILabelModelParameter)}.
   */
  public final double ą(@Nonnull ILabelModelParameter parameter) {
    return getDistance(parameter);
  }

  private static final class SmartEdgeModelParameter implements ILabelModelParameter, IMarkupExtensionConverter, Cloneable
  {
    private final SmartEdgeLabelModel model;
    private final double distance;
    private final double ratio;
    private final int index;

    public SmartEdgeModelParameter(SmartEdgeLabelModel model, int index, double distance, double ratio)
    {
      this.distance = distance;
      this.model = model;
      this.ratio = ratio;
      this.index = index;
    }

    public final double getDistance()
    {
      return distance;
    }

    @Override
    public final ILabelModel getModel()
    {
      return model;
    }

    public final double getRatio()
    {
      return ratio;
    }

    public final int getIndex()
    {
      return index;
    }

    @Override
    public final SmartEdgeModelParameter clone()
    {
      try
      {
        // A shallow copy is sufficient because every field is final and holds either a primitive
        // or the shared model.
        return (SmartEdgeModelParameter) super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }

    @Override
    public final boolean supports(ILabel label)
    {
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public String toString()
    {
      return "SmartEdgeModelParameter (No.:"+getIndex()+", Dist:"+getDistance()+", Ratio:"+ratio+")";
    }


    @Override
    public final boolean canConvert(IWriteContext writeContext, Object item)
    {
      return true;
    }


    @Override
    public final com.syvoto.yfiles.graphml.MarkupExtension convert(IWriteContext writeContext, Object item)
    {
      // This writes the decoded form, -1-index and 1-ratio, so the serialized values match the
      // arguments that were passed to createFromTarget.
      if (getIndex() < 0)
        return new SmartEdgeLabelModelParameterExtension(SliderParameterLocation.FROM_TARGET, -1 - getIndex(), getDistance(), 1 - ratio, model);
      return new SmartEdgeLabelModelParameterExtension(SliderParameterLocation.FROM_SOURCE, getIndex(), getDistance(), ratio, model);
    }
  }

  private static final class SmartEdgeSegmentModel extends EdgeSegmentLabelModel
  {
    private int forcedIndex;

    public SmartEdgeSegmentModel(double distance, double angle, boolean autoRotation,
                                 @Nonnull EdgeSides edgeSideAnchor)
    {
      super(distance, 0, angle, autoRotation, edgeSideAnchor);
      setForcedIndex(-1);
    }

    public final int getForcedIndex()
    {
      return forcedIndex;
    }

    public final void setForcedIndex(int index)
    {
      forcedIndex = index;
    }

    @Override
    void Ă(@Nonnull PointD endpoint, PointD[] points,
                                    int index, @Nonnull PointD direction,
                                    @Nonnull PointD normal, com.syvoto.yfiles.utils.L upDepth,
                                    com.syvoto.yfiles.utils.L down)
    {
      // While an index is forced, every other segment has its depth outputs set to infinity and
      // zero instead of being computed.
      if (getForcedIndex() < 0 || index == getForcedIndex())
      {
        super.Ă(endpoint, points, index, direction,
                                              normal, upDepth, down);
      }
      else
      {
        down.ā = Double.POSITIVE_INFINITY;
        upDepth.ā = 0.0;
      }
    }

    @Override
    double Ă(@Nonnull PointD pos, @Nonnull PointD direction,
                                    @Nonnull PointD curve, double pathLength,
                                    double labelSize)
    {
      // use the default computation only if no segment index is forced
      if (getForcedIndex() < 0)
        return super.Ă(pos, direction, curve, pathLength, labelSize);
      // With a forced segment, the label size is returned unchanged instead of the default
      // computation.
      return labelSize;
    }

  }

  private static final class BestSegment
  {
    private int index;
    private double distance;
    private double ratio;
    private PointD direction = new PointD();

    public final int getIndex()
    {
      return index;
    }

    public final void setIndex(int index)
    {
      this.index = index;
    }

    public final double getDistance()
    {
      return distance;
    }

    public final void setDistance(double distance)
    {
      this.distance = distance;
    }

    public final double getRatio()
    {
      return ratio;
    }

    public final void setRatio(double ratio)
    {
      this.ratio = ratio;
    }

    @Nonnull
    public final PointD getDirection()
    {
      return direction;
    }

    public final void setDirection(@Nonnull PointD value)
    {
      direction = value;
    }
  }

  private static final class SegmentFinder
  {
    private final double minimumDistance;

    public SegmentFinder(double minDistance)
    {
      // Negative minimum distances are clamped to 0, so the parallel bonus can never penalize a
      // segment.
      minimumDistance = Math.max(0, minDistance);
    }

    public final BestSegment findBestSegment(ILabel label, H layout)
    {
      AC lab_owner = label.getOwner();
      IEdge edge = lab_owner instanceof IEdge ? (IEdge) lab_owner : null;

      // direction of the label layout
      PointD labelDirection = EdgeSegmentLabelModel.Ņ(J.ā(layout));

      // coordinates of edge
      PointD[] coords = EdgeSegmentLabelModel.Ć(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());

      // Edges with fewer than two points, or with two nearly coincident points, have no usable
      // segment. They get segment 0, distance 0 and a horizontal direction.
      if (coords.length < 2 || coords.length == 2 && coords[0].ĺ(coords[1]) < EPSILON) {
        BestSegment best = new BestSegment();
        best.setIndex(0);
        best.setRatio(0.0);
        best.setDistance(0.0);
        best.setDirection(new PointD(1, 0));
        return best;
      }

      // get position of label layout
      PointD anchorPix = J.Ć(layout);

      // the best result ever found
      double miniDist = Double.MAX_VALUE;
      double ratio = Double.MAX_VALUE;
      int miniIndex = 0;
      double miniz = 0;

      // test every segment
      double distance;
      double factor;
      double mi;
      for (int i = 0; i < coords.length - 1; i++) {
        PointD p1 = coords[i];
        PointD p2 = coords[i + 1];

        // if two points are equal, we can't calculate a distance to the segment
        if (p1.Ē(p2, EPSILON)) {
          // Coincident endpoints give no line to measure against. The large distance keeps such a
          // segment from winning unless no other segment exists.
          distance = 1.0e5;
          factor = anchorPix.ĺ(p1);
          mi = 0;
        } else {
          PointD normal = PointD.Ċ(p2, p1);

          // foot of the perpendicular from the anchor to the segment's line
          PointD perpendic = anchorPix.č(p1, normal);

          // For a parameter along the segment, 0 is the start point and 1 is the end point. Values
          // outside 0..1 mean the foot of the perpendicular lies beyond the segment.
          double mi0 = getParameterOnSegment(perpendic, p1, normal);
          mi = mi0;

          // the distance
          if (mi < 0) {
            distance = anchorPix.ĺ(p1);
            factor = anchorPix.ĺ(perpendic);
            // Beyond the start, mi becomes the negative length by which the foot lies before p1.
            mi *= normal.getVectorLength();
          } else if (mi > 1) {
            distance = anchorPix.ĺ(p2);
            factor = anchorPix.ĺ(perpendic);
            // Beyond the end, mi becomes the length by which the foot overshoots p2. For example,
            // a parameter of 1.5 on a segment of length 40 gives 20.
            mi = (mi - 1) * normal.getVectorLength();
          } else {
            distance = anchorPix.ĺ(perpendic);
            factor = distance;
          }

          // sign the distance by the side of the segment the anchor lies on
          if (factor < 1.0E-4) {
            factor = 0;
          } else {
            factor *= getOrientation(p1, p2, anchorPix);
          }
        }

        // same distance as the previous best segment, which the anchor lies beyond the end of,
        // while it lies before the start of this one
        if ((Math.abs(distance - miniDist) < 1.0E-4)
            && (miniIndex == (i - 1)) && (miniz > 1) && (mi < 0)) {
          double overlap = isParallel(labelDirection, PointD.Ċ(p2, p1).getNormalized())
              ? -mi - minimumDistance : -mi;
          if (overlap < miniz) {
            miniDist = distance;
            ratio = factor;
            miniIndex = i;
            miniz = mi;
          }
          continue;
        }

        // remember best segment, preferring segments parallel to the label
        double rating = isParallel(labelDirection, PointD.Ċ(p2, p1).getNormalized())
            ? distance - minimumDistance : distance;

        // The comparison is strict, so on an exact tie the earlier segment is kept.
        if (rating < miniDist) {
          miniDist = distance;
          ratio = factor;
          miniIndex = i;
          miniz = mi;
        }
      }

      BestSegment best = new BestSegment();
      best.setIndex(miniIndex);
      // The signed side distance goes into the distance field, and the overshoot value miniz goes
      // into the ratio field.
      best.setDistance(ratio);
      best.setRatio(miniz);
      // The direction is unnormalized, running from the chosen segment's start to its end.
      best.setDirection(PointD.Ċ(coords[miniIndex + 1], coords[miniIndex]));
      return best;
    }

    /**
     * Gets the parameter for the point that is near to the line.<br/>
     *
     * @param point   The tested point.
     * @param segmentStart The start of the segment.
     * @param tangent   The direction of the segment.
     *
     * @return The parameter of nearest point
     *         on the line through "segmentStart" that is perpendicular through point.
     */
    private static double getParameterOnSegment(@Nonnull PointD point, @Nonnull PointD segmentStart, @Nonnull PointD tangent)
    {
      final double dx = tangent.x;
      final double dy = tangent.y;
      // A zero tangent has no line to project onto, so 0 is returned.
      if (dx == 0 && dy == 0) {
        return 0;
      }

      double dxPo = point.x - segmentStart.x;
      double dyPo = point.y - segmentStart.y;
      // divide by the larger component of the tangent
      if (Math.abs(dy) > Math.abs(dx)) {
        return dyPo / dy;
      }
      return Math.abs(dx) > 0.0 ? dxPo/dx : (dxPo/dx+dyPo/dy) / 2;
    }

    /**
     * Tests on which side of the segment, which is defined by the two first points, the third point lies.
     *
     * @param seg0  The segment start.
     * @param seg1  The segment end.
     * @param test  The point to test for the left/right property.
     * @return 1 or -1 depending on the side of the segment the third point lies on,
     *         0 if it lies on the segment's line.
     */
    private static int getOrientation(@Nonnull PointD seg0, @Nonnull PointD seg1, @Nonnull PointD test)
    {
      return orientation(seg0.x, seg0.y, seg1.x,seg1.y, test.x, test.y);
    }
    private static  int orientation (double p0x, double p0y, double p1x, double p1y, double p2x, double p2y) {
      final double dy1 = p1y - p0y;
      final double dy2 = p2y - p0y;
      final double dx1 = p1x - p0x;
      final double dx2 = p2x - p0x;
      final double cross = dx2*dy1-dx1*dy2;
      // The result is 1 when the cross product is negative, -1 when it is positive, and 0 when the
      // point lies on the line. This sign becomes the side of the computed distance.
      return cross<0 ? 1 : cross > 0 ? -1 : 0;
    }

    private static boolean isParallel(@Nonnull PointD p0, @Nonnull PointD p1) {
      // Both same and opposite directions count as parallel, within EPSILON on unit vectors.
      return p0.Ē(p1, EPSILON)
          || p0.Ē(PointD.Ļ(p1), EPSILON);

    }
  }
}
