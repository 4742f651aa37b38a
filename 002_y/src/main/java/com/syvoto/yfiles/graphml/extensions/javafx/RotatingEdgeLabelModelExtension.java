/*
 * Gathers the distance, angle and relative-distance flag of a rotating edge label model from
 * markup and builds a model from them. The setters store into a scratch model held in values.
 * provideValue copies those three properties onto a fresh model, so every call returns a new
 * instance built from the values set so far.
 */
package com.syvoto.yfiles.graphml.extensions.javafx;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.legacy.drawing.RotatingEdgeLabelModel;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link RotatingEdgeLabelModel}: the properties read from the markup start
 * with the values of a new model, and {@link #provideValue(ILookup)} gives a new model with them.
 */
@XamlHelper
public final class RotatingEdgeLabelModelExtension extends MarkupExtension {
  /**
   * This model only holds the three properties and is never returned itself, so no result of
   * provideValue shares it.
   */
  private final RotatingEdgeLabelModel values = new RotatingEdgeLabelModel();

  @XamlHelper
  public RotatingEdgeLabelModelExtension() {
  }

  @XamlHelper
  public final double getDistance() {
    return values.getDistance();
  }

  @XamlHelper
  public final void setDistance(double value) {
    values.setDistance(value);
  }

  @XamlHelper
  public final double getAngle() {
    return values.getAngle();
  }

  @XamlHelper
  public final void setAngle(double value) {
    values.setAngle(value);
  }

  @XamlHelper
  public final boolean isRelativeDistanceEnabled() {
    return values.isRelativeDistanceEnabled();
  }

  @XamlHelper
  public final void setRelativeDistanceEnabled(boolean value) {
    values.setRelativeDistanceEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Only distance, angle and the relative-distance flag are copied; any other setting of the
    // result is that of a new model.
    RotatingEdgeLabelModel result = new RotatingEdgeLabelModel();
    result.setDistance(values.getDistance());
    result.setAngle(values.getAngle());
    result.setRelativeDistanceEnabled(values.isRelativeDistanceEnabled());
    return result;
  }
}
