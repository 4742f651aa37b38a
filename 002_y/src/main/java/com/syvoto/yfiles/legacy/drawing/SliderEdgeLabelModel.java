package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.E;
import com.syvoto.yfiles.graph.styles.IPathGeometry;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.legacy.markup.ui.SliderLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.GA;

import java.util.ArrayList;

/**
 * An {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel} that places labels on a segment of an edge
 * at a given ratio. The label can be put on either side of the edge based on the
 * {@link #getDistance() distance} specified by this model.
 * <br/><br/>
 * The orientation of the label is given by the {@link #getAngle() angle} specified by this model.
 */
@com.syvoto.yfiles.utils.T(ā=false, Ă=true, ă=false)
public class SliderEdgeLabelModel implements com.syvoto.yfiles.graph.labelmodels.ILabelModel, com.syvoto.yfiles.graph.labelmodels.L {

  /** Holds the sine of the angle */
  private double sinAngle;
  /** Holds the negated cosine of the angle */
  private double negCosAngle;
  private double distance;

  private boolean relativeDistance = true;

  /**
   * Creates a new instance of {@link com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel} with
   * 0 distance, 0 angle and relative distance
   */
  public SliderEdgeLabelModel() {
    this(0, 0, true);
  }


  /**
   * Creates a new instance of {@link com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel} with
   * the given distance, angle and distance mode
   * @param distance The distance between the label and the edge
   * @param angle The angle of the orientation of the label
   * @param relativeDistance whether the distance calculation should consider the orientation of the
   * edge.
   */
  public SliderEdgeLabelModel(double distance, double angle, boolean relativeDistance) {
    this.distance = distance;
    setAngle(angle);
    this.relativeDistance = relativeDistance;
  }

  /**
   * Gets the orientation of the label in radians.
   */
  @DefaultValue(doubleValue=0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final double getAngle() {
    // atan2 normalizes the result into (-π, π], so setAngle(3π/2) reads back as -π/2.
    return Math.atan2(sinAngle, -negCosAngle);
  }

  /**
   * Sets the orientation of the label in radians.
   */
  @DefaultValue(doubleValue=0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final void setAngle(double value) {
    sinAngle = Math.sin(value);
    // The angle is kept as sine and negated cosine because getGeometry passes exactly these two
    // values to the box orientation.
    negCosAngle = -Math.cos(value);
  }

  /**
   * Determines if the distance calculation should be performed relative to the orientation of the
   * edge segment that is selected by the specified
   * {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter}.
   */
  @DefaultValue(booleanValue=true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="EdgeRelativeDistance")
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final boolean isRelativeDistanceEnabled() {
    return relativeDistance;
  }

  @DefaultValue(booleanValue=true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="EdgeRelativeDistance")
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final void setRelativeDistanceEnabled(boolean value) {
    relativeDistance = value;
  }

  public com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    // The 10 by 10 size is replaced by the preferred size before layout.
    Q finalBox = new Q(0.0, 0.0, 10.0, 10.0);

    // A non-edge owner makes this cast throw. A null owner gives the -1 by -1 box below, the same
    // result layout produces when no segment is found.
    IEdge edge = (IEdge) label.getOwner();

    if (edge == null) {
      finalBox.ĥ(-1);
      finalBox.Ĥ(-1);
      return finalBox;
    }

    SliderParameter sliderParameter = (SliderParameter) parameter;

    SizeD size = label.getPreferredSize();

    // set the preferred size and the orientation
    finalBox.ĥ(size.width);
    finalBox.Ĥ(size.height);
    // The orientation must be set before layout, since placeLabel derives its axes from the box
    // orientation.
    finalBox.Ď(sinAngle, negCosAngle);

    sliderParameter.layout(this, edge, finalBox);

    return finalBox;
  }

  @DefaultValue(doubleValue=0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final double getDistance() {
    return distance;
  }

  @DefaultValue(doubleValue=0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final void setDistance(double distance) {
    this.distance = distance;
  }


  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter createDefaultParameter() {
    // This is the midpoint of the first segment.
    return new SliderParameter(this, 0, 0.5);
  }

  public ILookup getContext(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * Creates a new parameter.
   * @param segment The integer  index of the edge segment starting at 0
   * @param ratio The ratio (0..1) of the position within the selected segment.
   */
  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter Ď(int segment, double ratio) {
    return new SliderParameter(this, segment, ratio);
  }

  /**
   * Creates a new parameter to place the label on a segment counting from the target of the edge.
   * @param segment The index of the edge segment counting from the target, starting at 0
   * @param ratio The ratio (0..1) of the position within the selected segment, measured from its target end.
   */
  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ď(int segment, double ratio) {
    // Target-relative positions are encoded as negative indices, so segment 0 at ratio 0.25
    // becomes index -1 at ratio 0.75. layout resolves negative indices from the end, and the
    // markup extension decodes them.
    return new SliderParameter(this, -1 - segment, 1 - ratio);
  }

  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == com.syvoto.yfiles.graph.labelmodels.L.class) {
      return (TLookup)this;
    } else if (type == com.syvoto.yfiles.graph.labelmodels.B_2.class) {
      return (TLookup)E.ㅯ;
    } else {
      return null;
    }
  }

  /**
   * Collects the candidate parameters for the given label.
   * @param item The visual item
   * @param layoutModel The layout model
   * @return The parameters.
   */
  public GA<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> getParameters(ILabel item, com.syvoto.yfiles.graph.labelmodels.ILabelModel layoutModel) {
    ArrayList<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> parameters = new ArrayList<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter>();

    SliderEdgeLabelModel model = (SliderEdgeLabelModel) layoutModel;

    // The owner must be an edge, or the cast throws. Without a renderer the result is empty.
    IPathGeometry r = getEdgeRenderer((IEdge) item.getOwner());
    if (r != null) {

      // three parameters per segment: at its start, its middle and its end
      int segments = r.getSegmentCount();

      // There are three candidates per segment, at ratios 0, 0.5 and 1, all with non-negative
      // indices. Three segments give 9 parameters.
      for (int i = 0; i < segments; i++) {
        parameters.add(model.Ď(i, 0));
        parameters.add(model.Ď(i, 0.5));
        parameters.add(model.Ď(i, 1));
      }

    }

    return com.syvoto.yfiles.utils.Q.Ă(parameters);
  }

  static final IPathGeometry getEdgeRenderer(IEdge edge) {
    IEdgeStyle style = edge.getStyle();
    return style.getRenderer().getPathGeometry(edge, style);
  }

  static final void placeLabel(
          Q layoutBox,
          boolean relative,
          double distance,
          double sourceX,
          double sourceY,
          double ratio,
          double targetX,
          double targetY) {
    // position holds the y value and position_3 the x value. Both are mutable holders updated by
    // placeOnSide.
    com.syvoto.yfiles.utils.L position = new com.syvoto.yfiles.utils.L(sourceY);
    com.syvoto.yfiles.utils.L position_3 = new com.syvoto.yfiles.utils.L(sourceX);

    // The last two arguments are used as a direction vector, not a point. A zero vector is
    // replaced by (1, 0), so the classification below always has a direction to work with.
    if (targetX == 0 && targetY == 0) {
      targetX = 1;
    }

    // The sign is flipped only when relative mode is off and the direction has a negative x
    // component.
    if (!relative && targetX < 0) {
      distance = -distance;
    }

    double x = position_3.ā;
    double y = position.ā;
    double negDirX = targetX;
    double negDirY = targetY;


    // The label axes come from the box orientation set in getGeometry. The parallel axis is the
    // perpendicular one rotated by 90 degrees.
    double AlignedPerpX = -layoutBox.ۂ();
    double AlignedPerpY = layoutBox.ڻ();

    double AlignedParallelX = -AlignedPerpY;
    double AlignedParallelY = AlignedPerpX;

    // transform the point and the direction into the coordinate system of the label
    position_3.ā = x * AlignedPerpX + y * AlignedPerpY;
    position.ā = x * AlignedParallelX + y * AlignedParallelY;

    targetX = negDirX * AlignedPerpX + negDirY * AlignedPerpY;
    targetY = negDirX * AlignedParallelX + negDirY * AlignedParallelY;

    double layoutBoxWidth = layoutBox.ڛ();
    double layoutBoxHeight = layoutBox.ڜ();

    boolean lat;
    if (distance != 0.0d) {
      // The distance is relative to the segment to which the label is bound. So
      // we check how the segment is positioned: mostly along one axis, the
      // other, or a mix.
      double adx = Math.abs(targetX);
      double ady = Math.abs(targetY);

      // One component more than twice the other decides the case. (5, 2) counts as along x, while
      // (3, 2) is mixed and falls through to the sign checks.
      if (adx > 2 * ady) {
        lat = true;
      } else {
        if (ady > 2 * adx) {
          lat = false;
        } else {
          if (targetX * targetY > 0) {
            lat = distance > 0;
          } else {
            lat = distance < 0;
          }

          // In the mixed case the choice flips once the ratio is past the segment middle.
          if (ratio > 0.5) {
            lat = !lat;
          }

        }
      }
    } else {
      // the distance is zero so just use the direction to determine the orientation
      lat = Math.abs(targetX) > Math.abs(targetY);
    }

    // The lat branch reuses placeOnSide with width and height swapped, the direction rotated to
    // (-y, x) and the holders swapped. The temporary negation of position is undone afterward.
    if (lat) {
      position.ā = -position.ā;
      placeOnSide(distance, layoutBoxHeight, layoutBoxWidth, ratio, -targetY, targetX, position, position_3);
      position.ā = -position.ā;
    }
    else {
      placeOnSide(distance, layoutBoxWidth, layoutBoxHeight, ratio, targetX, targetY, position_3, position);
    }

    // adjust the final layout
    // - move label back by half its width and half its height.
    position_3.ā -= layoutBoxWidth * 0.5;
    position.ā += layoutBoxHeight * 0.5;
    layoutBox.ī(position_3.ā * AlignedPerpX + position.ā * AlignedParallelX);
    layoutBox.Ī(position_3.ā * AlignedPerpY + position.ā * AlignedParallelY);
  }

  // shifts both coordinates depending on the direction, the ratio and the side given by the sign of the distance
  private static void placeOnSide(double distance, double sideLengthA, double sideLengthB,
                                  double ratio, double negDirX, double negDirY,
                                  com.syvoto.yfiles.utils.L position, com.syvoto.yfiles.utils.L position_3) {
    final double otherRatio = 1 - ratio;

    // With zero distance there is no push by half a side plus the distance; only the ratio-based
    // shifts apply.
    if (distance == 0.0d) {
      if (negDirY > 0.0d) {
        position_3.ā += sideLengthB * (otherRatio - 0.5);
        position.ā += (otherRatio - 0.5) * sideLengthB * negDirX / negDirY;
      } else {
        position_3.ā += sideLengthB * (ratio - 0.5);
        position.ā += (ratio - 0.5) * sideLengthB * negDirX / negDirY;
      }
    } else if (negDirY > 0.0d) {
      // This shifts along side B by (otherRatio - 0.5) * B. With B = 20 and ratio 0.25 that is +5.
      position_3.ā += sideLengthB * (otherRatio - 0.5);
      double tmp = sideLengthB * negDirX / negDirY;
      if (distance > 0.0d) {
        if (negDirX > 0.0d) {
          position.ā += otherRatio * tmp;
        } else {
          position.ā += -ratio * tmp;
        }
        // This pushes outward by half of side A plus the distance.
        position.ā += sideLengthA * 0.5 + distance;
      } else {
        if (negDirX > 0.0d) {
          position.ā += -ratio * tmp;
        } else {
          position.ā += otherRatio * tmp;
        }
        // With a negative distance this moves by -(A/2 + |distance|). For example, A = 10 and
        // distance -3 give -8.
        position.ā -= sideLengthA * 0.5 - distance;
      }
    } else if (negDirY < 0.0d) {
      position_3.ā += sideLengthB * (ratio - 0.5);
      double tmp = sideLengthB * negDirX / negDirY;

      if (distance > 0.0d) {
        if (negDirX > 0.0d) {
          position.ā += ratio * tmp;
        } else {
          position.ā += -otherRatio * tmp;
        }
        position.ā -= sideLengthA * 0.5 + distance;
      } else {
        if (negDirX > 0.0d) {
          position.ā += -otherRatio * tmp;
        } else {
          position.ā += ratio * tmp;
        }
        position.ā += sideLengthA * 0.5 - distance;
      }
    }
  }

  static class SliderParameter implements com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter, IMarkupExtensionConverter, Cloneable {

    private final SliderEdgeLabelModel model;
    public final int index;
    public final double ratio;

    public SliderParameter(SliderEdgeLabelModel model, int index, double ratio) {
      this.model = model;
      this.index = index;
      this.ratio = ratio;
    }

    public final void layout(SliderEdgeLabelModel model, IEdge edge, Q layoutBox) {
      IPathGeometry r = SliderEdgeLabelModel.getEdgeRenderer(edge);
      if (r != null) {

        int segments = r.getSegmentCount();

        // With 3 segments, index 5 becomes 2, index -1 counts from the end to 2, and index -5
        // becomes -2 and then 0.
        int clampIndex = index;
        if (clampIndex >= segments) {
          clampIndex = segments - 1;
        }

        if (clampIndex < 0) {
          clampIndex = segments + clampIndex;
        }

        if (clampIndex < 0) {
          clampIndex = 0;
        } else if (clampIndex >= segments) {
          clampIndex = segments - 1;
        }

        // A null segment falls through to the -1 by -1 size.
        Tangent segment = r.getTangent(clampIndex, ratio);

        if (segment != null) {
          PointD start = segment.ऐ();
          PointD end = segment.ऑ();

          // Distance and relative mode come from the model argument, not the field. getGeometry
          // passes itself as that argument.
          placeLabel(layoutBox, model.relativeDistance, model.distance, start.x,
                  start.y, ratio, end.x, end.y);
          return;
        }
      }

      layoutBox.ĥ(-1);
      layoutBox.Ĥ(-1);
    }

    // the owning model
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModel ā() {
      return model;
    }

    // applicable to labels owned by an edge
    public final boolean ā(ILabel item) {
      return item.getOwner() instanceof IEdge;
    }

    @Override
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModel getModel() {
      return ā();
    }

    @Override
    public final boolean supports(ILabel label) {
      return ā(label);
    }

    public final SliderParameter clone() {
      try {
        return (SliderParameter)super.clone();
      } catch (CloneNotSupportedException cce) {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }

    // always serializable
    public final boolean canConvert(IWriteContext context, Object source) {
      return true;
    }

    // creates the GraphML markup extension
    public final com.syvoto.yfiles.graphml.MarkupExtension convert(IWriteContext ctx, Object source) {
      // This is the inverse of ď: index -1 and ratio 0.75 are written as FROM_TARGET segment 0 at
      // ratio 0.25.
      if (index < 0) {
        return new SliderLabelModelParameterExtension(SliderParameterLocation.FROM_TARGET, -1 - index, 1 - ratio, model);
      } else {
        return new SliderLabelModelParameterExtension(SliderParameterLocation.FROM_SOURCE, index, ratio, model);
      }
    }
  }
}
