/*
 * Collects the center, radius and stop list of a radial gradient from markup and turns them into a
 * paint through GradientStop.radialGradient. The center and radius are fields that start at 0. The
 * stops are a final list that the parser fills through getStops.
 */
package com.syvoto.yfiles.graphml.extensions.javafx;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graphml.extensions.shared.GradientStop;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Markup extension for a radial color gradient around a center, with its
 * {@link GradientStop stops} as content.
 */
@GraphML(contentProperty = "Stops")
@XamlHelper
public final class RadialGradientExtension extends MarkupExtension {
  private double centerX;
  private double centerY;
  /**
   * This starts at 0, and any value of 0 or less makes radialGradient return the color of the
   * first stop and no gradient.
   */
  private double radius;
  private final List<GradientStop> stops = new ArrayList<>();

  @XamlHelper
  public RadialGradientExtension() {
  }

  @XamlHelper
  public final double getCenterX() {
    return centerX;
  }

  @XamlHelper
  public final void setCenterX(double value) {
    this.centerX = value;
  }

  @XamlHelper
  public final double getCenterY() {
    return centerY;
  }

  @XamlHelper
  public final void setCenterY(double value) {
    this.centerY = value;
  }

  @XamlHelper
  public final double getRadius() {
    return radius;
  }

  @XamlHelper
  public final void setRadius(double value) {
    this.radius = value;
  }

  /**
   * Gets the stops of the gradient.
   */
  @Nonnull
  @XamlHelper
  public final List<GradientStop> getStops() {
    return stops;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The radius is passed as a double and narrowed to float inside radialGradient; stop offsets
    // outside 0 to 1 are clamped there, so -0.2 becomes 0.
    return GradientStop.radialGradient(centerX, centerY, radius, stops);
  }
}
