package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.legacy.drawing.RotatingEdgeLabelModel;
import com.syvoto.yfiles.utils.T;

/**
 * Markup extension that will provide the equivalent of a rotating edge label model parameter.
 */
@T(ā = false, Ă = true, ă = true)
public class RotatingEdgeLabelModelParameterExtension extends MarkupExtension {
  private double ratio;
  private ILabelModel model;

  public RotatingEdgeLabelModelParameterExtension() {
    // Matches the serialized default of 0.5 for the ratio.
    ratio = 0.5;
  }

  public RotatingEdgeLabelModelParameterExtension(final double relativeDistance, final ILabelModel underlyingModel) {
    this.ratio = relativeDistance;
    this.model = underlyingModel;
  }

  /**
   * Gets the position of the label relative to the edge.
   * @see #setRatio(double)
   */
  @DefaultValue(doubleValue = 0.5d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getRatio() {
    return ratio;
  }

  /**
   * Sets the position of the label relative to the edge.
   */
  @DefaultValue(doubleValue = 0.5d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setRatio(double value) {
    ratio = value;
  }

  /**
   * Gets the label model if specified.
   * This is usually the label model that was used for creating the parameters that should be adapted.
   *
   * @see #setModel(ILabelModel)
   * @see #provideValue(ILookup)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the underlying rotating edge label model.
   * @param value Specifies the underlying rotating edge label model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(ILabelModel value) {
    model = value;
  }

  /**
   * Provides a rotating edge label model parameter using this extension's properties.
   * This method is commonly not used by the markup user but called
   * by the markup parser and writer.
   */
  @Override
  public Object provideValue(final ILookup serviceProvider) {
    // When the model is null or not a RotatingEdgeLabelModel a default RotatingEdgeLabelModel is used.
    RotatingEdgeLabelModel underlyingModel = model instanceof RotatingEdgeLabelModel ? (RotatingEdgeLabelModel) model : new RotatingEdgeLabelModel();
    return underlyingModel.Ŀ(getRatio());
  }
}
