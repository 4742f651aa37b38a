package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Adds rounded corners to the outline paths of the group node style. Each corner starts at the
 * current point of the path, which the caller has already moved to the start of the corner.
 */
final class W {
  // the distance of the control points of a cubic curve that approximates a quarter circle,
  // relative to the distance from an end of the curve to the corner point
  private static final double KAPPA = 0.5522847498307936;

  private W() {
  }

  /**
   * Adds a rounded corner at <code>(cornerX, cornerY)</code> that runs from
   * <code>(startX, startY)</code> to <code>(endX, endY)</code>. A corner with a
   * <code>radius</code> of 0 or less is added as two straight lines through the corner point.
   * @param path The path; its current point is the start of the corner.
   * @param radius The radius of the rounding.
   */
  static void ā(@Nonnull com.syvoto.yfiles.geometry.S path, double radius, double startX, double startY,
      double cornerX, double cornerY, double endX, double endY) {
    // A radius of 0 or less gives a sharp corner. A positive radius is used for nothing else,
    // since the curve runs exactly between the given start and end points.
    if (radius <= 0) {
      path.Ė(cornerX, cornerY);
      path.Ė(endX, endY);
      return;
    }
    // For example, start (0,0), corner (10,0) and end (10,10) give the control points (5.52,0) and
    // (10,4.48).
    path.ą(
        new PointD(startX + (cornerX - startX) * KAPPA, startY + (cornerY - startY) * KAPPA),
        new PointD(endX + (cornerX - endX) * KAPPA, endY + (cornerY - endY) * KAPPA),
        new PointD(endX, endY));
  }

  /**
   * Adds a quarter circle corner of an axis parallel outline from <code>(startX, startY)</code> to
   * <code>(endX, endY)</code>. The corner point is the one that keeps the y of the start when both
   * coordinates change in the same direction, otherwise the one that keeps its x; so the corners of
   * an outline that runs counter-clockwise on screen bulge outwards.
   * @param path The path; its current point is the start of the corner.
   */
  static void ā(@Nonnull com.syvoto.yfiles.geometry.S path, double startX, double startY, double endX, double endY) {
    double dx = endX - startX;
    double dy = endY - startY;
    // If either difference is 0 the product is 0 and the corner keeps the start's x. For example,
    // start (0,0) and end (10,10) give a product of 100 and a corner at (10,0).
    boolean keepY = dx * dy > 0;
    double cornerX = keepY ? endX : startX;
    double cornerY = keepY ? startY : endY;
    // The radius is the larger offset. A start equal to the end gives radius 0, so that corner
    // becomes straight lines.
    ā(path, Math.max(Math.abs(dx), Math.abs(dy)), startX, startY, cornerX, cornerY, endX, endY);
  }
}
