package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.legacy.drawing.RotatedSideSliderEdgeLabelModel;
import com.syvoto.yfiles.markup.common.SliderParameterLocation;
import com.syvoto.yfiles.utils.T;

/**
 * A markup extension for creating a {@link ILabelModelParameter} from a {@link RotatedSideSliderEdgeLabelModel}.
 */
@XamlHelper
@T(ā = false, Ă = true, ă = true)
public final class RotatedSideSliderLabelModelParameterExtension extends MarkupExtension
{
  private int segmentIndex;
  private double segmentRatio;
  private ILabelModel model;
  private SliderParameterLocation location;

  @XamlHelper
  public RotatedSideSliderLabelModelParameterExtension() {
    // These defaults match the serialized defaults of FROM_SOURCE and 0.5 for the ratio; the index
    // defaults to 0.
    location = SliderParameterLocation.FROM_SOURCE;
    segmentRatio = 0.5;
  }

  @XamlHelper
  public RotatedSideSliderLabelModelParameterExtension(final SliderParameterLocation sliderParameter, final int index, final double ratio) {
    location = sliderParameter;
    this.segmentIndex = index;
    this.segmentRatio = ratio;
  }

  @XamlHelper
  public RotatedSideSliderLabelModelParameterExtension(final SliderParameterLocation sliderParameter, final int index, final double ratio, final ILabelModel underlyingModel) {
    location = sliderParameter;
    this.segmentIndex = index;
    this.segmentRatio = ratio;
    this.model = underlyingModel;
  }

  /**
   * Gets the label model if specified.
   * This is usually the label model that was used for creating the parameters that should be adapted.
   *
   * @see #setModel(ILabelModel)
   * @see #provideValue(ILookup)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @XamlHelper public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the underlying rotated side slider label model.
   * @param value Specifies the underlying rotated side slider label model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @XamlHelper public final void setModel(final ILabelModel value) {
    model = value;
  }

  /**
   * Specifies the {@link SliderParameterLocation location} relative to which characteristic properties (like
   * {@link #getSegmentIndex()}, {@link #getSegmentRatio()}) are applied
   */
  @XamlHelper @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = SliderParameterLocation.class, stringValue="FROM_SOURCE")
  public final SliderParameterLocation getLocation() {
    return location;
  }

  /**
   * Specifies the {@link SliderParameterLocation location} relative to which characteristic properties (like
   * {@link #getSegmentIndex()}, {@link #getSegmentRatio()}) should be applied
   */
  @XamlHelper @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = SliderParameterLocation.class, stringValue="FROM_SOURCE")
  public final void setLocation(final SliderParameterLocation value) {
    location = value;
  }

  /**
   * Gets the index of the edge's line segment the label will be placed upon.
   * @see #setLocation(SliderParameterLocation)
   */
  @XamlHelper @DefaultValue(intValue=0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getSegmentIndex() {
    return this.segmentIndex;
  }
  /**
   * Sets the index of the edge's line segment the label will be placed upon
   * @see #setLocation(SliderParameterLocation)
   */
  @XamlHelper @DefaultValue(intValue=0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setSegmentIndex(int value) {
    this.segmentIndex = value;
  }

  /**
   * Gets the ratio (position on the segment) the label will be placed upon.
   * @see #setLocation(SliderParameterLocation)
   */
  @XamlHelper @DefaultValue(doubleValue = 0.5d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getSegmentRatio() {
    return this.segmentRatio;
  }
  /**
   * Sets the ratio (position on the segment) the label will be placed upon
   * @see #setLocation(SliderParameterLocation)
   */
  @XamlHelper @DefaultValue(doubleValue = 0.5d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setSegmentRatio(double value) {
    this.segmentRatio = value;
  }

  /**
   * Provides a {@link ILabelModelParameter} using this extension's properties.
   * This method is commonly not used by the markup user but called
   * by the markup parser and writer.
   *
   */
  @XamlHelper
  @Override
  public Object provideValue(final ILookup serviceProvider) {
    // A model of another type, or none, is replaced by a fresh default model, so edits to the
    // given model are lost.
    RotatedSideSliderEdgeLabelModel underlyingModel = (model instanceof RotatedSideSliderEdgeLabelModel) ? (RotatedSideSliderEdgeLabelModel) model : new RotatedSideSliderEdgeLabelModel();
    // The side is RIGHT only when the location includes the RIGHT flag; any other location puts
    // the label on the opposite side.
    boolean distanceTowards = SliderParameterLocation.RIGHT.equals(location.Ą(SliderParameterLocation.RIGHT));
    // Without the FROM_SOURCE flag the index and ratio are measured from the target end.
    if (SliderParameterLocation.FROM_SOURCE.equals(location.Ą(SliderParameterLocation.FROM_SOURCE))) {
      return underlyingModel.ā(segmentIndex, segmentRatio, distanceTowards);
    } else {
      return underlyingModel.Ă(segmentIndex, segmentRatio, distanceTowards);
    }
  }
}
