package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.L;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.IPathGeometry;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.legacy.markup.ui.RotatedSliderLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.T;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An edge label model that places a label on a segment of the edge path, at a ratio along that
 * segment, and at a distance from it. With auto rotation the label is turned along the segment
 * (kept readable from left to right); the angle is added to that orientation.
 * <p>
 * A positive distance places the label on the right side of the edge direction when the distance
 * is relative to the edge, otherwise below the path point; a negative one on the other side.
 * </p>
 */
@T(ā = false, Ă = true, ă = false)
public class RotatedSliderEdgeLabelModel implements ILabelModel, L, com.syvoto.yfiles.graph.labelmodels.B_2 {
  /**
   * Zero in the normal flow of the loops of the legacy label models; when set they stop after
   * their first step.
   */
  public static boolean 丏;

  private double distance;
  private double angle;
  private boolean relativeDistanceEnabled;
  private boolean autoRotationEnabled;

  /**
   * Creates a model with distance and angle 0, with the distance relative to the edge and with auto
   * rotation.
   */
  public RotatedSliderEdgeLabelModel() {
    // These defaults match the DefaultValue annotations of the properties; changing one means
    // changing the other.
    this(0, 0, true, true);
  }

  /**
   * Creates a model with the given properties.
   */
  public RotatedSliderEdgeLabelModel(double distance, double angle, boolean relativeDistanceEnabled, boolean autoRotationEnabled) {
    this.distance = distance;
    this.angle = angle;
    this.relativeDistanceEnabled = relativeDistanceEnabled;
    this.autoRotationEnabled = autoRotationEnabled;
  }

  /**
   * Gets the distance of the label from the edge path.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final double getDistance() {
    return distance;
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final void setDistance(double value) {
    this.distance = value;
  }

  /**
   * Gets the angle (in radians) that is added to the orientation of the label.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final double getAngle() {
    return angle;
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final void setAngle(double value) {
    this.angle = value;
  }

  /**
   * Tells whether the distance is measured from the segment in the direction of its normal, or
   * vertically from the path point.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "DistanceRelativeToEdge")
  @T(ā = false, Ă = true)
  public final boolean isRelativeDistanceEnabled() {
    return relativeDistanceEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "DistanceRelativeToEdge")
  @T(ā = false, Ă = true)
  public final void setRelativeDistanceEnabled(boolean value) {
    this.relativeDistanceEnabled = value;
  }

  /**
   * Tells whether the label is turned along the segment it is placed on.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(ā = false, Ă = true)
  public final boolean isAutoRotationEnabled() {
    return autoRotationEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(ā = false, Ă = true)
  public final void setAutoRotationEnabled(boolean value) {
    this.autoRotationEnabled = value;
  }

  @Override
  public final <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Lookup finds only the model itself; any type it does not implement gives null.
    if (type.isInstance(this)) {
      return (TLookup) this;
    }
    return null;
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // The geometry is always sized by the label's preferred size.
    SizeD size = label.getPreferredSize();
    Q box = new Q(0.0, 0.0, size.width, size.height);
    Tangent tangent = null;
    if (label.getOwner() instanceof IEdge) {
      // The parameter has to come from the factories of this class; any other kind fails this
      // cast.
      tangent = ((Parameter) parameter).getTangent((IEdge) label.getOwner());
    }
    // The tangent is null when the owner is not an edge, or when the path has no geometry or no
    // segments.
    if (tangent == null) {
      // A width and height of -1 mark the geometry as invalid.
      box.setWidth(-1);
      box.setHeight(-1);
      return box;
    }
    PointD point = tangent.getPoint();
    double dirX = tangent.getVector().x;
    double dirY = tangent.getVector().y;
    double length = Math.sqrt(dirX * dirX + dirY * dirY);
    // A zero-length direction falls back to pointing right, so the label stays level and the side
    // direction points down.
    if (length > 0) {
      dirX /= length;
      dirY /= length;
    } else {
      dirX = 1;
      dirY = 0;
    }

    // The model's angle is always applied, and with auto rotation the segment's angle is added to
    // it.
    double labelAngle = angle;
    if (autoRotationEnabled) {
      // The text runs along the segment, turned by half a turn on leftward segments so that it is
      // not upside down.
      labelAngle += dirX < 0 ? Math.atan2(-dirY, -dirX) : Math.atan2(dirY, dirX);
    }
    // For example, a segment heading left along (-1, 0) gives atan2(0, 1) = 0, so with angle 0 the
    // text stays level and is not turned by pi.
    box.setAngle(labelAngle);

    // The side direction: the right-hand normal of the segment, or straight down.
    double sideX = relativeDistanceEnabled ? -dirY : 0;
    // An edge heading right along (1, 0) gives the side (0, 1), which is below the path since y
    // grows downward. This matches the non-relative case.
    double sideY = relativeDistanceEnabled ? dirX : 1;
    double offset = 0;
    if (distance != 0) {
      // The label keeps the distance with its border: half its extent in the side direction is
      // added to the distance.
      double upX = box.getUpX();
      double upY = box.getUpY();
      // For a label 40 wide and 20 high the half extent is 20 when its up vector is at a right
      // angle to the side direction, and 10 when the two are parallel.
      double halfExtent = Math.abs(size.width * 0.5 * (-upY * sideX + upX * sideY))
          + Math.abs(size.height * 0.5 * (upX * sideX + upY * sideY));
      // With a distance of 0 the half extent is not added; otherwise it moves the point away from
      // the path on the side the sign picks. With distance 5 and half extent 10 the offset is 15,
      // and with -5 it is -15.
      offset = distance > 0 ? distance + halfExtent : distance - halfExtent;
    }
    J.ă(box, new PointD(point.x + sideX * offset, point.y + sideY * offset));
    return box;
  }

  @Override
  @Nonnull
  public final ILabelModelParameter createDefaultParameter() {
    // The middle of the first segment from the source.
    return ĉ(0, 0.5);
  }

  @Override
  @Nonnull
  public final ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * Gives three candidates per segment of the edge path: at its start, its middle and its end.
   */
  @Override
  @Nonnull
  public final GA<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // Asked for another kind of model, this model uses its own settings.
    RotatedSliderEdgeLabelModel owner = model instanceof RotatedSliderEdgeLabelModel ? (RotatedSliderEdgeLabelModel) model : this;
    ArrayList<ILabelModelParameter> parameters = new ArrayList<>();
    // A label that does not belong to an edge, or a path without geometry, gives no candidates.
    IPathGeometry path = label.getOwner() instanceof IEdge ? getPathGeometry((IEdge) label.getOwner()) : null;
    if (path != null) {
      int segments = path.getSegmentCount();
      for (int i = 0; i < segments; i++) {
        // A path of 2 segments gives 6 candidates; the joint between the segments appears twice,
        // as the end of one and the start of the next.
        parameters.add(owner.ĉ(i, 0));
        parameters.add(owner.ĉ(i, 0.5));
        parameters.add(owner.ĉ(i, 1));
      }
    }
    return com.syvoto.yfiles.utils.Q.Ă(parameters);
  }

  /**
   * Finds the candidate whose geometry center lies closest to the center of the given bounds.
   */
  @Override
  @Nonnull
  public final ILabelModelParameter ā(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull H targetBounds) {
    RotatedSliderEdgeLabelModel owner = model instanceof RotatedSliderEdgeLabelModel ? (RotatedSliderEdgeLabelModel) model : this;
    PointD center = J.Ć(targetBounds);
    ILabelModelParameter best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (ILabelModelParameter candidate : owner.getParameters(label, owner)) {
      IOrientedRectangle geometry = owner.getGeometry(label, candidate);
      // Candidates marked invalid by a width of -1 are skipped.
      if (geometry.getWidth() < 0) {
        continue;
      }
      double d = J.Ć(geometry).distanceTo(center);
      // Only a strictly closer candidate wins, so among equally close ones the first is kept:
      // lower segments first, then start, middle and end.
      if (d < bestDistance) {
        bestDistance = d;
        best = candidate;
      }
    }
    // With no valid candidate the default parameter is given, which may itself have no valid
    // geometry.
    return best != null ? best : owner.createDefaultParameter();
  }

  /**
   * Creates a parameter on the segment with the given index counted from the source, at the given
   * ratio from the segment's start.
   */
  @Nonnull
  public final ILabelModelParameter ĉ(int segmentIndex, double ratio) {
    return new Parameter(this, segmentIndex, ratio, false);
  }

  /**
   * Creates a parameter on the segment with the given index counted from the target, at the given
   * ratio from the segment's end.
   */
  @Nonnull
  public final ILabelModelParameter Ĉ(int segmentIndex, double ratio) {
    // Ĉ(0, 0.25) stores segment -1 and ratio 0.75; on a path of 3 segments that is segment 2, at
    // 0.75 from its start.
    return new Parameter(this, -1 - segmentIndex, 1 - ratio, false);
  }

  /**
   * Creates a parameter at the given ratio of the whole edge path.
   */
  @Nonnull
  public final ILabelModelParameter Ľ(double ratio) {
    // The segment index is not used when the whole path is meant.
    return new Parameter(this, 0, ratio, true);
  }

  @Nullable
  static IPathGeometry getPathGeometry(@Nonnull IEdge edge) {
    IEdgeStyle style = edge.getStyle();
    return style.getRenderer().getPathGeometry(edge, style);
  }

  /**
   * A position on the edge path: a segment (negative indices count from the target end) and a ratio
   * on it, or a ratio of the whole path.
   */
  static final class Parameter implements ILabelModelParameter, IMarkupExtensionConverter {
    private final RotatedSliderEdgeLabelModel model;
    private final int segmentIndex;
    private final double ratio;
    private final boolean wholePath;

    Parameter(RotatedSliderEdgeLabelModel model, int segmentIndex, double ratio, boolean wholePath) {
      this.model = model;
      this.segmentIndex = segmentIndex;
      this.ratio = ratio;
      this.wholePath = wholePath;
    }

    @Nullable
    Tangent getTangent(@Nonnull IEdge edge) {
      IPathGeometry path = getPathGeometry(edge);
      if (path == null) {
        return null;
      }
      if (wholePath) {
        return path.getTangent(ratio);
      }
      int segments = path.getSegmentCount();
      // A path without segments gives no tangent, and so an invalid geometry.
      if (segments <= 0) {
        return null;
      }
      int index = segmentIndex < 0 ? segments + segmentIndex : segmentIndex;
      // Out-of-range indices are clamped: index 5 on a 3-segment path uses segment 2, and -5
      // becomes -2 and then segment 0.
      index = Math.max(0, Math.min(segments - 1, index));
      return path.getTangent(index, ratio);
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      // Any edge label is supported, whatever the number of its segments; a missing segment shows
      // up only as an invalid geometry.
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public Parameter clone() {
      // All fields are final, so the parameter is shared.
      return this;
    }

    @Override
    public boolean canConvert(IWriteContext context, Object value) {
      // Every parameter of this class can be written as a markup extension.
      return true;
    }

    @Override
    public com.syvoto.yfiles.graphml.MarkupExtension convert(IWriteContext context, Object value) {
      if (wholePath) {
        return new RotatedSliderLabelModelParameterExtension(SliderParameterLocation.fromOrdinal(0), 0, ratio, model);
      } else if (segmentIndex < 0) {
        // The mapping of Ĉ is reversed: a stored -1 and 0.75 are written as segment 0 from the
        // target at ratio 0.25.
        return new RotatedSliderLabelModelParameterExtension(SliderParameterLocation.FROM_TARGET, -1 - segmentIndex, 1 - ratio, model);
      }
      // The index and ratio are written as stored, the form ĉ takes them in.
      return new RotatedSliderLabelModelParameterExtension(SliderParameterLocation.FROM_SOURCE, segmentIndex, ratio, model);
    }
  }
}
