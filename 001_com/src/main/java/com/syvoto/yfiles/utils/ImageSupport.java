package com.syvoto.yfiles.utils;

import com.syvoto.yfiles.geometry.IRectangle;

import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Helpers for images and paints.
 */
public final class ImageSupport
{
  /**
   * Holds only static helpers and is never instantiated.
   */
  private ImageSupport() {
  }

  /**
   * Creates an image of the given size, with an alpha channel if <code>transparent</code> is set.
   */
  public static BufferedImage createBufferedImage(int width, int height, boolean transparent) {
    // BufferedImage rejects sizes below 1, so they are raised to 1; for example, 0 by 5 becomes 1
    // by 5.
    return new BufferedImage(Math.max(1, width), Math.max(1, height),
        transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
  }

  /**
   * Blurs the image in place with a Gaussian kernel of the given standard deviation and size (in
   * pixels). The blur is applied as two passes, horizontal and vertical.
   */
  public static void gaussianBlur(BufferedImage image, double sigma, int size) {
    // With fewer than 2 taps there is nothing to blur, and a sigma of 0 would divide by zero, so
    // in either case the image is left unchanged.
    if (size < 2 || sigma <= 0) {
      return;
    }
    float[] weights = new float[size];
    // For size 5 the center is 2.0. For size 4 it is 1.5, between two taps, which keeps the kernel
    // symmetric.
    double center = (size - 1) / 2.0;
    double sum = 0;
    for (int i = 0; i < size; i++) {
      double d = i - center;
      weights[i] = (float) Math.exp(-(d * d) / (2 * sigma * sigma));
      sum += weights[i];
    }
    // Normalizing the weights to sum to 1 keeps the overall brightness unchanged.
    for (int i = 0; i < size; i++) {
      weights[i] /= sum;
    }
    // EDGE_NO_OP copies the edge pixels, where the kernel does not fit, unblurred.
    ConvolveOp horizontal = new ConvolveOp(new Kernel(size, 1, weights), ConvolveOp.EDGE_NO_OP, null);
    ConvolveOp vertical = new ConvolveOp(new Kernel(1, size, weights), ConvolveOp.EDGE_NO_OP, null);
    // ConvolveOp cannot filter an image into itself, so each pass makes a new image and the final
    // result is copied back into the input.
    BufferedImage pass = horizontal.filter(image, null);
    BufferedImage result = vertical.filter(pass, null);
    image.getRaster().setRect(result.getRaster());
  }

  /**
   * Maps a gradient given in the unit square onto the given rectangle.
   */
  public static MultipleGradientPaint getTransformedGradient(MultipleGradientPaint paint, IRectangle bounds) {
    return getTransformedGradient(paint, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Maps a gradient given in the unit square onto the rectangle at (<code>x</code>, <code>y</code>)
   * with the given size. Gradients of other kinds than linear and radial, and empty rectangles, leave
   * the gradient unchanged.
   */
  public static MultipleGradientPaint getTransformedGradient(MultipleGradientPaint paint, double x, double y, double width, double height) {
    if (width == 0 || height == 0) {
      // A degenerate rectangle would give a transform that cannot be inverted.
      return paint;
    }
    // The gradient's own transform applies first, then the scaling, then the move. For example,
    // with x 10, y 20, width 100 and height 50, the unit point (1, 1) lands on (110, 70).
    AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
    transform.scale(width, height);
    transform.concatenate(paint.getTransform());
    if (paint instanceof LinearGradientPaint) {
      LinearGradientPaint linear = (LinearGradientPaint) paint;
      return new LinearGradientPaint(linear.getStartPoint(), linear.getEndPoint(), linear.getFractions(), linear.getColors(),
          linear.getCycleMethod(), linear.getColorSpace(), transform);
    } else if (paint instanceof RadialGradientPaint) {
      RadialGradientPaint radial = (RadialGradientPaint) paint;
      return new RadialGradientPaint(radial.getCenterPoint(), radial.getRadius(), radial.getFocusPoint(), radial.getFractions(),
          radial.getColors(), radial.getCycleMethod(), radial.getColorSpace(), transform);
    }
    return paint;
  }
}
