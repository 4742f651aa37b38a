package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.legacy.drawing.SideSliderEdgeLabelModel;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.T;

/**
 * @see SideSliderEdgeLabelModel
 */
@T(ā = false, Ă = true, ă = true)
public final class SideSliderLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  /**
   * The default location combines LEFT with FROM_SOURCE, so a parameter read without an explicit
   * location sits on the left side, measured from the source.
   */
  private SliderParameterLocation location = SliderParameterLocation.LEFT.ć(SliderParameterLocation.FROM_SOURCE);
  private int segmentIndex;
  /**
   * A ratio of 0.5 matches the serialization default declared on the ratio accessors, so the
   * middle of the segment is never written out.
   */
  private double segmentRatio = 0.5;

  /**
   * Creates a new instance.
   */
  public SideSliderLabelModelParameterExtension() {
  }

  /**
   * Creates a new instance with the given parameters.
   * @param location the side and the end of the edge the parameter is measured from
   * @param segmentIndex index of the edge segment this parameter refers to
   * @param segmentRatio the specified parameter is between 0 and 1 in the edge segment interval
   */
  public SideSliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio) {
    // The location is stored as given; a null location makes provideValue fail when it tests the
    // flags.
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
  }

  /**
   * Creates a new instance with the given parameters.
   * @param location the side and the end of the edge the parameter is measured from
   * @param segmentIndex index of the edge segment this parameter refers to
   * @param segmentRatio the specified parameter is between 0 and 1 in the edge segment interval
   * @param model decorated model
   */
  public SideSliderLabelModelParameterExtension(SliderParameterLocation location, int segmentIndex, double segmentRatio, ILabelModel model) {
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
  public final SliderParameterLocation getLocation() {
    return location;
  }

  /**
   * Sets location parameters.
   */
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
    // Only a SideSliderEdgeLabelModel decorated model is used; any other model type, or null, is
    // ignored and a fresh default SideSliderEdgeLabelModel creates the parameter instead.
    SideSliderEdgeLabelModel base = this.model instanceof SideSliderEdgeLabelModel ? (SideSliderEdgeLabelModel) this.model : null;
    if (base == null) {
      base = new SideSliderEdgeLabelModel();
    }
    // The location combines a side flag and an end flag, so each flag is tested by masking with it
    // and comparing the result to that flag.
    boolean fromSource = SliderParameterLocation.FROM_SOURCE.equals(location.Ą(SliderParameterLocation.FROM_SOURCE));
    boolean left = SliderParameterLocation.LEFT.equals(location.Ą(SliderParameterLocation.LEFT));

    // The two flags pick one of four factory methods; segmentIndex and segmentRatio pass through
    // unchanged and unchecked in every branch.
    if (fromSource) {
      if (left) {
        return base.č(segmentIndex, segmentRatio);
      } else {
        return base.ċ(segmentIndex, segmentRatio);
      }
    } else {
      if (left) {
        return base.Ċ(segmentIndex, segmentRatio);
      } else {
        return base.Č(segmentIndex, segmentRatio);
      }
    }
  }
}
