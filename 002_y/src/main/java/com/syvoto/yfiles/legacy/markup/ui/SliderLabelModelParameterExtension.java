package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.T;

/**
 * Serialization support for {@link com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel} parameters (and the model itself.)
 * @see com.syvoto.yfiles.legacy.drawing.SliderEdgeLabelModel
 */
@T(ā = false, Ă = true, ă = true)
public final class SliderLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  /**
   * FROM_SOURCE matches the "FromSource" default on the location accessors, so a missing attribute
   * reads back as measured from the source.
   */
  private SliderParameterLocation location = SliderParameterLocation.FROM_SOURCE;
  private int segmentIndex;
  /**
   * A ratio of 0.5 matches the declared serialization default of the ratio accessors.
   */
  private double segmentRatio = 0.5;

  /**
   * Creates a new instance.
   */
  public SliderLabelModelParameterExtension() {
  }

  /**
   * Creates a new instance with the given parameters.
   * @param location the end of the edge the parameter is measured from
   * @param segmentIndex index of the edge segment this parameter refers to
   * @param segmentRatio the specified parameter is between 0 and 1 in the edge segment interval
   */
  public SliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio) {
    // The location is stored as given; a null location makes provideValue fail when it tests the
    // flag.
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
  }

  /**
   * Creates a new instance with the given parameters.
   * @param location the end of the edge the parameter is measured from
   * @param segmentIndex index of the edge segment this parameter refers to
   * @param segmentRatio the specified parameter is between 0 and 1 in the edge segment interval
   * @param model decorated model
   */
  public SliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio, ILabelModel model) {
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
    this.model = model;
  }

  /**
   * Gets the decorated model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the decorated model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  /**
   * Gets location parameters.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = SliderParameterLocation.class, stringValue = "FromSource")
  public final SliderParameterLocation getLocation() {
    return location;
  }

  /**
   * Sets location parameters.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = SliderParameterLocation.class, stringValue = "FromSource")
  public final void setLocation(SliderParameterLocation location) {
    this.location = location;
  }

  /**
   * Gets the index of the edge segment this parameter refers to.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  /**
   * Sets the index of the edge segment this parameter refers to.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  /**
   * Gets the edge segment ratio.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  /**
   * Sets the edge segment ratio.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setSegmentRatio(double segmentRatio) {
    this.segmentRatio = segmentRatio;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Object provideValue(ILookup context) {
    // Only a SliderEdgeLabelModel decorated model is used; any other model type, or null, falls
    // back to a fresh default SliderEdgeLabelModel.
    SliderEdgeLabelModel base = this.model instanceof SliderEdgeLabelModel ? (SliderEdgeLabelModel) this.model : null;
    if (base == null) {
      base = new SliderEdgeLabelModel();
    }

    // Only the FROM_SOURCE flag is checked; any location without it is measured from the target
    // end.
    if (SliderParameterLocation.FROM_SOURCE.equals(location.Ą(SliderParameterLocation.FROM_SOURCE))) {
      return base.Ď(segmentIndex, segmentRatio);
    } else {
      return base.ď(segmentIndex, segmentRatio);
    }
  }
}
