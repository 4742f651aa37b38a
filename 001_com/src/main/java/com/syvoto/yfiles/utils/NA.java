package com.syvoto.yfiles.utils;

import com.syvoto.yfiles.geometry.IRectangle;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.image.BufferedImage;

/**
 * Image, gradient and color helpers for painting.
 */
@Internal
public final class NA
{
  private NA() {
  }

  /**
   * Creates an image of the given size, with an alpha channel if <code>transparent</code> is set.
   */
  public static BufferedImage ā(int width, int height, boolean transparent) {
    return ImageSupport.createBufferedImage(width, height, transparent);
  }

  /**
   * Maps a gradient given in the unit square onto the given rectangle.
   */
  public static MultipleGradientPaint ā(MultipleGradientPaint paint, IRectangle bounds) {
    return ImageSupport.getTransformedGradient(paint, bounds);
  }

  /**
   * Maps a gradient given in the unit square onto the rectangle at (<code>x</code>, <code>y</code>)
   * with the given size.
   */
  public static MultipleGradientPaint ā(MultipleGradientPaint paint, double x, double y, double width, double height) {
    return ImageSupport.getTransformedGradient(paint, x, y, width, height);
  }

  /**
   * Mixes two colors: <code>ratio</code> of <code>first</code> and <code>1 - ratio</code> of
   * <code>second</code>, channel by channel including alpha. A ratio of <code>1</code> gives
   * <code>first</code>, <code>0</code> gives <code>second</code>.
   */
  public static Color ā(Color first, Color second, double ratio) {
    // Clamping to 0 to 1 keeps every mixed channel within 0 to 255, which Color requires.
    double r = Math.max(0, Math.min(1, ratio));
    return new Color(
        mix(first.getRed(), second.getRed(), r),
        mix(first.getGreen(), second.getGreen(), r),
        mix(first.getBlue(), second.getBlue(), r),
        mix(first.getAlpha(), second.getAlpha(), r));
  }

  private static int mix(int a, int b, double ratio) {
    // For example, a = 200, b = 100 and ratio 0.25 give 200 * 0.25 + 100 * 0.75 = 125.
    return (int) Math.round(a * ratio + b * (1 - ratio));
  }
}
