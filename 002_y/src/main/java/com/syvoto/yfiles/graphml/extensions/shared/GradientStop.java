package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stop of a color gradient in markup: the color at a relative offset (0 to 1) along the gradient.
 */
@XamlHelper
public final class GradientStop {
  private double offset;
  /**
   * Black, so a stop built with the no-argument constructor still has a non-null color.
   */
  private Color color = Color.BLACK;

  @XamlHelper
  public GradientStop() {
  }

  @XamlHelper
  public GradientStop(double offset, @Nonnull Color color) {
    this.offset = offset;
    this.color = color;
  }

  /**
   * Gets the relative offset of this stop along the gradient, from 0 to 1.
   */
  @XamlHelper
  public final double getOffset() {
    return offset;
  }

  @XamlHelper
  public final void setOffset(double value) {
    this.offset = value;
  }

  /**
   * Gets the color at this stop.
   */
  @Nonnull
  @XamlHelper
  public final Color getColor() {
    return color;
  }

  @XamlHelper
  public final void setColor(@Nonnull Color value) {
    this.color = value;
  }

  /**
   * Creates a linear gradient between the two points from the stops. Without stops the result is
   * transparent; with a single usable stop, or equal points, it is the color of the first stop.
   */
  @Nonnull
  public static Paint linearGradient(double startX, double startY, double endX, double endY, @Nullable List<GradientStop> stops) {
    List<GradientStop> usable = usableStops(stops);
    if (usable.isEmpty()) {
      // Fully transparent, because there is no stop to take a color from.
      return new Color(0, 0, 0, 0);
    }
    // LinearGradientPaint rejects equal start and end points and needs at least two fractions.
    // Those cases fall back to the plain color of the first stop.
    if (usable.size() < 2 || (startX == endX && startY == endY)) {
      return usable.get(0).getColor();
    }
    return new LinearGradientPaint(new Point2D.Double(startX, startY), new Point2D.Double(endX, endY), fractions(usable), colors(usable));
  }

  /**
   * Creates a radial gradient around the center from the stops. Without stops the result is
   * transparent; with a single usable stop, or a radius that is not positive, it is the color of the
   * first stop.
   */
  @Nonnull
  public static Paint radialGradient(double centerX, double centerY, double radius, @Nullable List<GradientStop> stops) {
    List<GradientStop> usable = usableStops(stops);
    if (usable.isEmpty()) {
      return new Color(0, 0, 0, 0);
    }
    // RadialGradientPaint needs a positive radius and at least two fractions, so otherwise the
    // first color is used alone. The radius is narrowed to float because that constructor takes a
    // float.
    if (usable.size() < 2 || radius <= 0) {
      return usable.get(0).getColor();
    }
    return new RadialGradientPaint(new Point2D.Double(centerX, centerY), (float) radius, fractions(usable), colors(usable));
  }

  /**
   * The stops ordered by offset, clamped to 0 to 1, keeping only the first stop of equal offsets
   * (the gradient paints need strictly increasing offsets).
   */
  private static List<GradientStop> usableStops(@Nullable List<GradientStop> stops) {
    List<GradientStop> sorted = new ArrayList<>();
    if (stops != null) {
      for (GradientStop stop : stops) {
        if (stop != null) {
          // Each stop is copied with its offset clamped to 0..1, so the caller's stops are never
          // changed. For example, -0.2 becomes 0 and 1.5 becomes 1. Null stops are skipped.
          sorted.add(new GradientStop(Math.max(0, Math.min(1, stop.getOffset())), stop.getColor()));
        }
      }
    }
    // List.sort is stable, so among stops with equal offsets the first one in input order stays
    // first. That is the one kept below.
    sorted.sort(Comparator.comparingDouble(GradientStop::getOffset));
    List<GradientStop> usable = new ArrayList<>();
    for (GradientStop stop : sorted) {
      // Only strictly increasing offsets are kept. From 0, 0.5, 0.5, 1 the second 0.5 is dropped.
      // Clamping can also create duplicates: 1.2 and 1.0 both become 1, and only the earlier one
      // survives.
      if (usable.isEmpty() || stop.getOffset() > usable.get(usable.size() - 1).getOffset()) {
        usable.add(stop);
      }
    }
    return usable;
  }

  private static float[] fractions(List<GradientStop> stops) {
    float[] result = new float[stops.size()];
    for (int i = 0; i < result.length; i++) {
      // Narrowed to float, the precision the gradient paints take.
      result[i] = (float) stops.get(i).getOffset();
    }
    return result;
  }

  private static Color[] colors(List<GradientStop> stops) {
    Color[] result = new Color[stops.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = stops.get(i).getColor();
    }
    return result;
  }
}
