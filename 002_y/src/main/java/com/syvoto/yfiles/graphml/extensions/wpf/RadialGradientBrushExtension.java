/*
 * Reads the center, the radius and the stop list of a radial gradient from markup. provideValue
 * passes all of them to GradientStop.radialGradient, which builds the paint. Center and radius are
 * plain properties, while the stops arrive as element content.
 */
package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graphml.extensions.shared.GradientStop;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Markup extension for a radial color gradient (a brush in this markup) around a center, with its
 * {@link GradientStop stops} as content.
 */
@GraphML(contentProperty = "GradientStops")
@XamlHelper
public final class RadialGradientBrushExtension extends MarkupExtension {
  private PointD center = PointD.ORIGIN;
  private double radius;
  private final List<GradientStop> gradientStops = new ArrayList<>();

  @XamlHelper
  public RadialGradientBrushExtension() {
  }

  @Nonnull
  @XamlHelper
  public final PointD getCenter() {
    return center;
  }

  @XamlHelper
  public final void setCenter(@Nonnull PointD value) {
    this.center = value;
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
  public final List<GradientStop> getGradientStops() {
    // Returns the live list rather than a copy, because the stops given as content are added to
    // the list this getter returns.
    return gradientStops;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The center is split into coordinates. For example, center (10, 20) with radius 5 becomes
    // radialGradient(10, 20, 5, stops). If the markup sets nothing, the center is the origin and
    // the radius is 0.
    return GradientStop.radialGradient(center.getX(), center.getY(), radius, gradientStops);
  }
}
