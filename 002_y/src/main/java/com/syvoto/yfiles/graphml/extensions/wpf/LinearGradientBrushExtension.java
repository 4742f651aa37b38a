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
 * Markup extension for a linear color gradient (a brush in this markup) from a start point to an
 * end point, with its {@link GradientStop stops} as content.
 */
@GraphML(contentProperty = "GradientStops")
@XamlHelper
public final class LinearGradientBrushExtension extends MarkupExtension {
  /**
   * Both points start at the origin, so unless the markup sets them the start and the end
   * coincide.
   */
  private PointD startPoint = PointD.ORIGIN;
  private PointD endPoint = PointD.ORIGIN;
  /**
   * Final and handed out by the getter: as the content property the markup adds the stops to this
   * list, and there is no setter.
   */
  private final List<GradientStop> gradientStops = new ArrayList<>();

  @XamlHelper
  public LinearGradientBrushExtension() {
  }

  @Nonnull
  @XamlHelper
  public final PointD getStartPoint() {
    return startPoint;
  }

  @XamlHelper
  public final void setStartPoint(@Nonnull PointD value) {
    this.startPoint = value;
  }

  @Nonnull
  @XamlHelper
  public final PointD getEndPoint() {
    return endPoint;
  }

  @XamlHelper
  public final void setEndPoint(@Nonnull PointD value) {
    this.endPoint = value;
  }

  /**
   * Gets the stops of the gradient.
   */
  @Nonnull
  @XamlHelper
  public final List<GradientStop> getGradientStops() {
    return gradientStops;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Only the coordinates and the stops are passed; empty stops or equal points are left to
    // GradientStop.linearGradient.
    return GradientStop.linearGradient(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), gradientStops);
  }
}
