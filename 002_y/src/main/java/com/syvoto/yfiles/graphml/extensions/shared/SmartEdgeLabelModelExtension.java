package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link SmartEdgeLabelModel}: the properties read from the markup start
 * with the values of a new model, and {@link #provideValue(ILookup)} gives a new model with them.
 */
@XamlHelper
public final class SmartEdgeLabelModelExtension extends MarkupExtension {
  /**
   * The markup setters write into this model, so every property starts with the value of a new
   * SmartEdgeLabelModel.
   */
  private final SmartEdgeLabelModel values = new SmartEdgeLabelModel();

  @XamlHelper
  public SmartEdgeLabelModelExtension() {
  }

  @XamlHelper
  public final boolean isAutoRotationEnabled() {
    return values.isAutoRotationEnabled();
  }

  @XamlHelper
  public final void setAutoRotationEnabled(boolean value) {
    values.setAutoRotationEnabled(value);
  }

  @XamlHelper
  public final double getAngle() {
    return values.getAngle();
  }

  @XamlHelper
  public final void setAngle(double value) {
    values.setAngle(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // A new model is built on each call, so later setter calls never change a model that was
    // already given out.
    SmartEdgeLabelModel result = new SmartEdgeLabelModel();
    result.setAutoRotationEnabled(values.isAutoRotationEnabled());
    result.setAngle(values.getAngle());
    return result;
  }
}
