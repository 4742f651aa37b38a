package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.Q;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.E;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.legacy.markup.ui.SideSliderLabelModelParameterExtension;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.GA;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel} that places labels on either side of an edge.
 * Similar to {@link com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel} but the side of the edge
 * depends on the parameter: a forward model is used for the left side and a backward model with
 * negated distance for the right side.
 */
@com.syvoto.yfiles.utils.T(ā=false, Ă=true, ă=false)
public class SideSliderEdgeLabelModel implements com.syvoto.yfiles.graph.labelmodels.ILabelModel, com.syvoto.yfiles.graph.labelmodels.L {

  /**
   * Both models start with the same magnitude. The backward one holds the negated distance, so its
   * labels land on the opposite side. Before any call to setDistance, getDistance reports 1 - 0.01
   * = 0.99.
   */
  private final SliderEdgeLabelModel forward = new SliderEdgeLabelModel(1, 0, true);
  private final SliderEdgeLabelModel backward = new SliderEdgeLabelModel(-1, 0, true);

  /**
   * Gets the distance between the label and the fixture edge.
   * @return The label distance.
   */
  @DefaultValue(doubleValue=1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final double getDistance() {
    // the underlying models keep a small extra offset of 0.01
    return forward.getDistance() - 0.01;
  }

  /**
   * Sets the non-negative distance value between the label and the edge.
   * This method sets the distances value for both forward and backward label placements
   * which are used to distinguish between left and right at both edge ends.
   * @param value The distance.
   */
  @DefaultValue(doubleValue=1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final void setDistance(double value) {
    // The sign of the stored distance selects the side, so only magnitudes are accepted here.
    if (value < 0) {
      throw new IllegalArgumentException("Value must be non-negative!");
    }

    // the underlying models keep a small extra offset of 0.01
    forward.setDistance(value + 0.01);
    // The 0.01 keeps both stored distances non-zero, because slider placement ignores the side
    // when the distance is exactly 0. A value of 0 therefore stores +0.01 and -0.01, and a value
    // of 5 stores 5.01 and -5.01.
    backward.setDistance(-(value + 0.01));
  }

  // when set, relative distance calculation is performed.
  @DefaultValue(booleanValue=true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="EdgeRelativePosition")
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final boolean isRelativePositionEnabled() {
    // Only the forward model is read. The setter always updates both models, so they stay equal.
    return forward.isRelativeDistanceEnabled();
  }

  // when set, relative distance calculation is performed.
  @DefaultValue(booleanValue=true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="EdgeRelativePosition")
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final void setRelativePositionEnabled(boolean value) {
    forward.setRelativeDistanceEnabled(value);
    backward.setRelativeDistanceEnabled(value);
  }

  /**
   * Gets the angle of the label.
   * @see com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel#getAngle()
   */
  @DefaultValue(doubleValue=0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final double getAngle() {
    return forward.getAngle();
  }

  /**
   * Sets the angle of the label for both sides.
   * @see com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel#setAngle(double)
   */
  @DefaultValue(doubleValue=0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(ā=false, Ă=true)
  public final void setAngle(double value) {
    forward.setAngle(value);
    backward.setAngle(value);
  }

  public com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    // Geometry comes from the model that created the wrapped parameter: forward for left and
    // backward for right. The side therefore follows from which factory method was used. Any other
    // parameter type gets an empty Q.
    SideParameter sideParameter = parameter instanceof SideParameter ? (SideParameter) parameter: null;
    if (sideParameter != null) {
      return sideParameter.parameter.ā().getGeometry(label, sideParameter.parameter);
    }

    return new Q();
  }

  public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter createDefaultParameter() {
    // This uses the forward model's default, the first segment at ratio 0.5, on the left counting
    // from the source.
    return new SideParameter(
            this,
            SliderParameterLocation.FROM_SOURCE.ć(SliderParameterLocation.LEFT),
            forward.createDefaultParameter());
  }

  public ILookup getContext(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * Creates a parameter for a location on a left side of the edge at the given position.
   * @param segment An integer value specifying on which segment of the edge (counting from 0) the
   * label should be placed, i.e. the preceding bend point's number.
   * @param ratio A value between 0 and 1 specifying where the label should be placed between the
   * two path points. 0 represents the beginning of the segment and 1 its end.
   */
  public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter č(int segment, double ratio) {
    // Left-side parameters always wrap a forward-model parameter, and right-side ones a
    // backward-model parameter.
    return new SideParameter(
        this,
        SliderParameterLocation.LEFT.ć(SliderParameterLocation.FROM_SOURCE),
        forward.Ď(segment, ratio));
  }

  /** Creates a parameter for a location on a right side of the edge at the given position.
   * @param segment An integer value specifying on which segment of the edge (counting from 0) the
   * label should be placed, i.e. the preceding bend point's number.
   * @param ratio A value between 0 and 1 specifying where the label should be placed between the
   * two path points. 0 represents the beginning of the segment and 1 its end.
   */
  public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ċ(int segment, double ratio) {
    return new SideParameter(
        this,
        SliderParameterLocation.FROM_SOURCE.ć(SliderParameterLocation.RIGHT),
        backward.Ď(segment, ratio));
  }

  /**
   * Creates a parameter for a location on a left side of the edge at the given position counting segments from
   * the target.
   * @param segment An integer value specifying on which segment of the edge (counting from the target, starting
   *                with 0) the label should be placed.
   * @param ratio A value between 0 and 1 specifying where the label should be placed within the segment,
   *              measured from the target end.
   */
  public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter Ċ(int segment, double ratio) {
    // The forward model stores target-relative positions as index -1 - segment and ratio 1 -
    // ratio. For example, segment 0 at 0.25 becomes index -1 at 0.75.
    return new SideParameter(
        this,
        SliderParameterLocation.FROM_TARGET.ć(SliderParameterLocation.LEFT),
        forward.ď(segment, ratio));
  }

  /**
   * Creates a parameter for a location on a right side of the edge at the given position counting segments
   * from the target.
   * @param segment An integer value specifying on which segment of the edge (counting from the target, starting
   *                with 0) the label should be placed.
   * @param ratio A value between 0 and 1 specifying where the label should be placed within the segment,
   *              measured from the target end.
   */
  public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter Č(int segment, double ratio) {
    return new SideParameter(
        this,
        SliderParameterLocation.FROM_TARGET.ć(SliderParameterLocation.RIGHT),
        backward.ď(segment, ratio));
  }

  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Returning this exposes getParameters for candidate placement. Every other type yields null.
    if (type == com.syvoto.yfiles.graph.labelmodels.L.class) {
      return (TLookup)this;
    } else if (type == com.syvoto.yfiles.graph.labelmodels.B_2.class) {
      return (TLookup)E.ㅯ;
    } else {
      return null;
    }
  }

  /**
   * Collects the parameters of both sides.
   * @param item The visual item
   * @param layoutModel The layout model
   * @return The parameters.
   */
  public final GA<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> getParameters(ILabel item, com.syvoto.yfiles.graph.labelmodels.ILabelModel layoutModel) {
    ArrayList<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> parameters = new ArrayList<>();

    // layoutModel must be a SideSliderEdgeLabelModel, otherwise the cast throws. Its inner models
    // produce the candidates, but each one is wrapped with this instance as owner.
    SideSliderEdgeLabelModel model = (SideSliderEdgeLabelModel) layoutModel;

    // forward parameters
    Iterator<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> iter = model.forward.getParameters(item, model.forward).iterator();

    while (iter.hasNext()) {

      com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter = iter.next();

      // The forward model only produces indices from 0 upward, so every candidate here gets
      // FROM_SOURCE. The FROM_TARGET branch would apply only to negative indices.
      SliderParameterLocation location = SliderParameterLocation.LEFT
              .ć(((SliderEdgeLabelModel.SliderParameter) parameter).index >= 0
                      ? SliderParameterLocation.FROM_SOURCE : SliderParameterLocation.FROM_TARGET);

      // wrap the parameter together with its side and end
      parameters.add(new SideParameter(this, location, parameter));
    }

    // backward parameters
    iter = model.backward.getParameters(item, model.backward).iterator();

    while (iter.hasNext()) {
      com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter = iter.next();

      SliderParameterLocation location = SliderParameterLocation.RIGHT
              .ć(((SliderEdgeLabelModel.SliderParameter) parameter).index >= 0
                      ? SliderParameterLocation.FROM_SOURCE : SliderParameterLocation.FROM_TARGET);

      // wrap the parameter together with its side and end
      parameters.add(new SideParameter(this, location, parameter));
    }

    // Left candidates come first, then right ones, three per segment on each side, so an edge with
    // 2 segments yields 12 parameters.
    return com.syvoto.yfiles.utils.Q.Ă(parameters);
  }

  // the parameter class used for this LabelModel - will collaborate with the
  // SliderEdgeLabelModel
  static class SideParameter implements com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter, IMarkupExtensionConverter {

    private final com.syvoto.yfiles.graph.labelmodels.ILabelModel model;
    private final SliderParameterLocation location;
    /**
     * This must be a SliderEdgeLabelModel.SliderParameter, because getParameters and the markup
     * extension cast it.
     */
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter;

    public SideParameter(SideSliderEdgeLabelModel model, SliderParameterLocation location, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
      this.model = model;
      this.location = location;
      this.parameter = parameter;
    }

    // the owning model
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModel ā() {
      return model;
    }

    // applicability is decided by the wrapped parameter
    public final boolean ā(ILabel item) {
      return parameter.supports(item);
    }

    @Override
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModel getModel() {
      return ā();
    }

    @Override
    public final boolean supports(ILabel label) {
      return ā(label);
    }

    public final SideParameter clone() {
      // Returns the same instance. All fields are final.
      return this;
    }

    // always serializable
    public final boolean canConvert(IWriteContext context, Object source) {
      return true;
    }

    // creates the GraphML markup extension
    public final com.syvoto.yfiles.graphml.MarkupExtension convert(IWriteContext ctx, Object source) {
      SliderEdgeLabelModel.SliderParameter p = (SliderEdgeLabelModel.SliderParameter) parameter;
      // the markup has a combined location field
      if (SliderParameterLocation.FROM_TARGET.equals(location.Ą(SliderParameterLocation.FROM_TARGET))) {
        return new SideSliderLabelModelParameterExtension(location, -1 - p.index, 1 - p.ratio, model);
      } else {
        return new SideSliderLabelModelParameterExtension(location, p.index, p.ratio, model);
      }
    }
  }
}
