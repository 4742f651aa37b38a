/*
 * Collects the two end points and the stop list of a linear gradient from markup and turns them
 * into a paint. The four coordinates are plain fields that start at 0. The stops are a list the
 * parser fills through getStops. When the value is asked for, provideValue hands all of them to
 * GradientStop.linearGradient.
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
 * Markup extension for a linear color gradient from a start point to an end point, with its
 * {@link GradientStop stops} as content.
 */
@GraphML(contentProperty = "Stops")
@XamlHelper
public final class LinearGradientExtension extends MarkupExtension {
  private double startX;
  private double startY;
  private double endX;
  private double endY;
  /**
   * This list is final and getStops returns it as is, so markup content adds stops to this very
   * list; it is never replaced.
   */
  private final List<GradientStop> stops = new ArrayList<>();

  @XamlHelper
  public LinearGradientExtension() {
  }

  @XamlHelper
  public final double getStartX() {
    return startX;
  }

  @XamlHelper
  public final void setStartX(double value) {
    this.startX = value;
  }

  @XamlHelper
  public final double getStartY() {
    return startY;
  }

  @XamlHelper
  public final void setStartY(double value) {
    this.startY = value;
  }

  @XamlHelper
  public final double getEndX() {
    return endX;
  }

  @XamlHelper
  public final void setEndX(double value) {
    this.endX = value;
  }

  @XamlHelper
  public final double getEndY() {
    return endY;
  }

  @XamlHelper
  public final void setEndY(double value) {
    this.endY = value;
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
    // If neither point is set, start and end are both (0, 0), so linearGradient returns the first
    // stop's color and no gradient; stops at offsets 0.5, 0 and 0.5 are first sorted and
    // deduplicated to 0 and 0.5.
    return GradientStop.linearGradient(startX, startY, endX, endY, stops);
  }
}
