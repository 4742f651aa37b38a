/*
 * Builds node outlines as S objects, either shared instances in the unit square created once at
 * class load, or on demand for given bounds (x, y, w, h) and a cornerRadius. The bounded factories
 * funnel into three workers: trapezoidCore for shapes with slanted left or right sides, bevelRect
 * for shapes with cut corners, and roundedRectCore for rounded rectangles; polygon and
 * regularPolygon build from fixed coordinates. Each worker computes corner coordinates, optionally
 * insets them by cornerRadius, then hands the points to S in outline order: the first through ė,
 * the rest through Ė, ending with ପ. Static fields are set in textual order, and several read
 * fields declared above them.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.RectD;

final class I {
  /**
   * Private constructor: the class is used only through its static members.
   */
  private I() {}
  /**
   * Cutting 0.2929 of a unit side at each corner leaves a straight part of 1 - 2·0.2929 ≈ 0.4142
   * and a diagonal of 0.2929·√2 ≈ 0.4142, so all eight edges are equally long. Math.sqrt makes
   * this a runtime value, so it must stay declared above BEVEL or BEVEL would be built with 0.
   */
  private static final double CUT_RATIO = 1/(2+Math.sqrt(2));
  static final double SMALL_SIZE = 5;
  static final double LARGE_SIZE = 10;
  /**
   * Slant 0.5 moves both top corners to x = 0.5, so the top edge collapses and trapezoidCore
   * yields the triangle (0.5,0), (1,1), (0,1).
   */
  static final com.syvoto.yfiles.geometry.S TRAPEZOID_TOP =
      trapezoidTop(0,0,1,1,0);
  /**
   * Both bottom corners move to x = 0.5, giving the triangle (0,0), (1,0), (0.5,1).
   */
  static final com.syvoto.yfiles.geometry.S TRAPEZOID_BOTTOM =
      trapezoidBottom(0,0,1,1,0);
  /**
   * Ten points alternating between radius 0.5 and 0.3 around (0.5,0.5); with rotation 0 the first
   * point is (0.5,1).
   */
  static final com.syvoto.yfiles.geometry.S PENTAGON =
      regularPolygon(5, 0);
  /**
   * Rotation π turns PENTAGON half a turn about (0.5,0.5), so its first point is (0.5,0).
   */
  static final com.syvoto.yfiles.geometry.S PENTAGON_DOWN =
      regularPolygon(5, Math.PI);
  static final com.syvoto.yfiles.geometry.S HEXAGON =
      regularPolygon(6, 0);
  static final com.syvoto.yfiles.geometry.S OCTAGON =
      regularPolygon(8, 0);
  /**
   * Slant 0.2 with top-left and bottom-right clipped gives (0.2,0), (1,0), (0.8,1), (0,1).
   */
  static final com.syvoto.yfiles.geometry.S SLANTED_LEFT =
      slantedLeft(0,0,1,1,0);
  /**
   * Top-right and bottom-left clipped gives (0,0), (0.8,0), (1,1), (0.2,1).
   */
  static final com.syvoto.yfiles.geometry.S SLANTED_RIGHT =
      slantedRight(0,0,1,1,0);
  /**
   * Both bottom corners clipped gives (0,0), (1,0), (0.8,1), (0.2,1).
   */
  static final com.syvoto.yfiles.geometry.S SLANTED_BOTTOM =
      slantedBottom(0,0,1,1,0);
  /**
   * Both top corners clipped gives (0.2,0), (0.8,0), (1,1), (0,1).
   */
  static final com.syvoto.yfiles.geometry.S SLANTED_TOP =
      slantedTop(0,0,1,1,0);
  /**
   * Blank finals that the static block below assigns exactly once.
   */
  static final com.syvoto.yfiles.geometry.S TAG_RIGHT;
  static final com.syvoto.yfiles.geometry.S TAG_LEFT;
  static final com.syvoto.yfiles.geometry.S CURVED_TILE;
  static final com.syvoto.yfiles.geometry.S BEVEL =
      bevelShape(0,0,1,1,0);
  /**
   * A horizontal cut of 0.25 and a vertical cut of 0.5 make each side meet in one point: (0.25,0),
   * (0.75,0), (1,0.5), (0.75,1), (0.25,1), (0,0.5).
   */
  static final com.syvoto.yfiles.geometry.S WIDE_BEVEL =
      wideBevel(0,0,1,1,0);
  /**
   * The swapped ratios give (0.5,0), (1,0.25), (1,0.75), (0.5,1), (0,0.75), (0,0.25).
   */
  static final com.syvoto.yfiles.geometry.S TALL_BEVEL =
      tallBevel(0,0,1,1,0);
  /**
   * Cuts of 0.5 both ways collapse every edge, leaving four points: (0.5,0), (1,0.5), (0.5,1),
   * (0,0.5).
   */
  static final com.syvoto.yfiles.geometry.S HALF_BEVEL =
      halfBevel(0,0,1,1,0);
  /**
   * These three must stay below PENTAGON, PENTAGON_DOWN and HEXAGON, because a field read before
   * its initializer has run is still null.
   */
  static final com.syvoto.yfiles.geometry.S PENTAGON_PATH = GeneralPathNodeStyle.normalized(PENTAGON).getPath();
  static final com.syvoto.yfiles.geometry.S PENTAGON_DOWN_PATH = GeneralPathNodeStyle.normalized(PENTAGON_DOWN).getPath();
  static final com.syvoto.yfiles.geometry.S HEXAGON_PATH = GeneralPathNodeStyle.normalized(HEXAGON).getPath();

  static {
    // The local is reassigned to a fresh S before each shape, so the three constants never share
    // one instance.
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(6);
    // The tip is at (1,0.5) and the left side has a notch reaching in to (0.1,0.5).
    vertices.ė(0,0);
    vertices.Ė(0.9, 0);
    vertices.Ė(1,0.5);
    vertices.Ė(0.9, 1);
    vertices.Ė(0, 1);
    vertices.Ė(0.1, 0.5);
    vertices.ପ();
    TAG_RIGHT = vertices;
    // TAG_RIGHT mirrored by x → 1 - x, with the tip at (0,0.5) and the notch at (0.9,0.5).
    vertices = new com.syvoto.yfiles.geometry.S(6);
    vertices.ė(0.1, 0);
    vertices.Ė(1, 0);
    vertices.Ė(0.9, 0.5);
    vertices.Ė(1, 1);
    vertices.Ė(0.1, 1);
    vertices.Ė(0, 0.5);
    vertices.ପ();
    TAG_LEFT = vertices;
    vertices = new com.syvoto.yfiles.geometry.S(6);
    // The straight sides run at x = 0 and x = 1 from y = 0.2 to 0.8; the middle pairs passed to ċ,
    // (0.5,-0.2) and (0.5,1.2), lie 0.2 outside the unit square.
    vertices.ė(0, 0.2);
    vertices.ċ(0.5,-0.2,1,0.2);
    vertices.Ė(1, 0.8);
    vertices.ċ(0.5,1.2,0,0.8);
    vertices.ପ();
    CURVED_TILE = vertices;
  }

  /**
   * The outlines that {@link ShapeNodeStyleRenderer} draws through a {@link GeneralPathNodeStyle},
   * in the unit square. The star pairs come twice: normalized to their bounds for shapes that keep
   * their aspect ratio (the renderer then fits those bounds into the layout), and inscribed in the
   * circle of the unit square for shapes that fill the whole layout.
   */
  static final com.syvoto.yfiles.geometry.S ė = polygon(0, 0, 1, 0, 1, 1, 0, 1);
  /** Triangle pointing up. */
  static final com.syvoto.yfiles.geometry.S Ē = polygon(0.5, 0, 1, 1, 0, 1);
  /** Triangle pointing down. */
  static final com.syvoto.yfiles.geometry.S ă = polygon(0, 0, 1, 0, 0.5, 1);
  /** Parallelogram whose top is shifted to the right. */
  static final com.syvoto.yfiles.geometry.S Č = polygon(0.25, 0, 1, 0, 0.75, 1, 0, 1);
  /** Parallelogram whose top is shifted to the left. */
  static final com.syvoto.yfiles.geometry.S ĉ = polygon(0, 0, 0.75, 0, 1, 1, 0.25, 1);
  /** Trapezoid with the long side at the top. */
  static final com.syvoto.yfiles.geometry.S Ą = polygon(0, 0, 1, 0, 0.75, 1, 0.25, 1);
  /** Trapezoid with the long side at the bottom. */
  static final com.syvoto.yfiles.geometry.S ą = polygon(0.25, 0, 0.75, 0, 1, 1, 0, 1);
  /** Block arrow pointing right. */
  static final com.syvoto.yfiles.geometry.S č = polygon(0, 0, 0.7, 0, 1, 0.5, 0.7, 1, 0, 1);
  /** Block arrow pointing left. */
  static final com.syvoto.yfiles.geometry.S ā = polygon(0.3, 0, 1, 0, 1, 1, 0.3, 1, 0, 0.5);
  /** Five-pointed star with a tip at the bottom, inscribed in the circle of the unit square. */
  static final com.syvoto.yfiles.geometry.S Ċ = regularPolygon(5, 0);
  /** Five-pointed star with a tip at the bottom, normalized to its bounds. */
  static final com.syvoto.yfiles.geometry.S ĕ = GeneralPathNodeStyle.normalized(Ċ).getPath();
  /** Five-pointed star with a tip at the top, inscribed in the circle of the unit square. */
  static final com.syvoto.yfiles.geometry.S Ă = regularPolygon(5, Math.PI);
  /** Five-pointed star with a tip at the top, normalized to its bounds. */
  static final com.syvoto.yfiles.geometry.S Ĕ = GeneralPathNodeStyle.normalized(Ă).getPath();
  /** Six-pointed star, inscribed in the circle of the unit square. */
  static final com.syvoto.yfiles.geometry.S Ĉ = regularPolygon(6, 0);
  /** Six-pointed star, normalized to its bounds. */
  static final com.syvoto.yfiles.geometry.S ē = GeneralPathNodeStyle.normalized(Ĉ).getPath();
  /** Eight-pointed star. */
  static final com.syvoto.yfiles.geometry.S Ć = regularPolygon(8, 0);
  /** Hexagon with horizontal top and bottom sides. */
  static final com.syvoto.yfiles.geometry.S ď = polygon(0.25, 0, 0.75, 0, 1, 0.5, 0.75, 1, 0.25, 1, 0, 0.5);
  /** Hexagon with vertical left and right sides. */
  static final com.syvoto.yfiles.geometry.S Ď = polygon(0.5, 0, 1, 0.25, 1, 0.75, 0.5, 1, 0, 0.75, 0, 0.25);
  /** Octagon with equal sides. */
  static final com.syvoto.yfiles.geometry.S Ė = bevelShape(0, 0, 1, 1, 0);
  /** Diamond touching the middle of every side. */
  static final com.syvoto.yfiles.geometry.S đ = polygon(0.5, 0, 1, 0.5, 0.5, 1, 0, 0.5);

  /**
   * Builds the closed polygon through the given points, x and y alternating.
   */
  private static com.syvoto.yfiles.geometry.S polygon(double... coords) {
    // One point per coordinate pair, e.g. 8 values give 4 points; at least two values are
    // required, and a trailing unpaired value is skipped by the i + 1 < length test.
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(coords.length / 2);
    vertices.ė(coords[0], coords[1]);
    for (int i = 2; i + 1 < coords.length; i += 2) {
      vertices.Ė(coords[i], coords[i + 1]);
    }
    vertices.ପ();
    return vertices;
  }

  /**
   * Slant 0.5 on both bottom corners moves each half the width inward, so at cornerRadius 0 they
   * meet at the center and the result is a triangle with its tip at the bottom.
   */
  static final com.syvoto.yfiles.geometry.S trapezoidBottom(double x, double y, double w, double h, double cornerRadius) {
    return trapezoidCore(0.5, false, false, true, true, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S trapezoidTop(double x, double y, double w, double h, double cornerRadius) {
    return trapezoidCore(0.5, true, true, false, false, x, y, w, h, cornerRadius);
  }

  /**
   * Places 2·vertexCount points around (0.5,0.5): outer points on radius 0.5 and inner points on
   * radius 0.3, each inner one halfway in angle between two outer ones.
   */
  static final com.syvoto.yfiles.geometry.S regularPolygon(int vertexCount, double rotation) {
    double x = 0.5;
    double y = 0.5;
    double w = 0.5;
    double h = 0.5;
    double circumCircleRatio = 0.6;
    double innerCircleRatio = 0.3;
    double circumscribedRadius = 0.5;
    double bisectionRadius = innerCircleRatio;
    double outerPar = rotation;
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(2*vertexCount);
    for (int i = 0; i < vertexCount; i++) {
      // rotation
      double outer = outerPar + (i * 2 * Math.PI / vertexCount);
      // position on outer circle
      float x1 = (float) (x + circumscribedRadius * Math.sin(outer));
      // Using sin for x and cos for y puts angle 0 at the largest y, so rotation 0 starts at
      // (0.5,1); both values are rounded to float precision.
      float y1 = (float) (y + circumscribedRadius * Math.cos(outer));
      // first point is moveTo, then lineTo
      if (i == 0) {
        vertices.ė(x1, y1);
      } else {
        vertices.Ė(x1, y1);
      }

      // move on a circle with radius innerCircle that is centered in the center of the bounds
      double inner = outer + (Math.PI / vertexCount);
      // For vertexCount 5 the first inner point lies at angle π/5: (0.5 + 0.3·0.5878, 0.5 +
      // 0.3·0.8090) ≈ (0.6763, 0.7427).
      float x2 = (float) (x + bisectionRadius * Math.sin(inner));
      float y2 = (float) (y + bisectionRadius * Math.cos(inner));
      vertices.Ė(x2, y2);
    }
    vertices.ପ();
    return vertices;
  }

  static final com.syvoto.yfiles.geometry.S slantedLeft(double x, double y, double w, double h, double cornerRadius) {
    return trapezoidCore(0.2, true, false, true, false, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S slantedRight(double x, double y, double w, double h, double cornerRadius) {
    return trapezoidCore(0.2, false, true, false, true, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S slantedBottom(double x, double y, double w, double h, double cornerRadius) {
    return trapezoidCore(0.2, false, false, true, true, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S slantedTop(double x, double y, double w, double h, double cornerRadius) {
    return trapezoidCore(0.2, true, true, false, false, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S bevelShape(double x, double y, double w, double h, double cornerRadius) {
    return bevelRect(CUT_RATIO, CUT_RATIO, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S wideBevel(double x, double y, double w, double h, double cornerRadius) {
    return bevelRect(0.25, 0.5, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S tallBevel(double x, double y, double w, double h, double cornerRadius) {
    return bevelRect(0.5, 0.25, x, y, w, h, cornerRadius);
  }

  /**
   * The same absolute cut is taken on both axes: w = 40, h = 20 gives minDistance 10 and ratios
   * 0.25 and 0.5, so the corners are cut at 45° and the sides meet at y = 10.
   */
  static final com.syvoto.yfiles.geometry.S minBevel(double x, double y, double w, double h, double cornerRadius) {
    double minDistance = Math.min(w, h) * 0.5;
    return bevelRect(minDistance / w, minDistance / h, x, y, w, h, cornerRadius);
  }

  /**
   * Each flag says whether that corner is moved inward by slantRatio·w; unflagged corners keep the
   * bound's x.
   */
  private static com.syvoto.yfiles.geometry.S trapezoidCore(double slantRatio, boolean topLeftClipped, boolean topRightClipped,
                                                               boolean bottomRightClipped, boolean bottomLeftClipped,
                                                               double x, double y, double w, double h, double cornerRadius) {
    // start with coordinates of bounds
    double minX = x;
    double maxX = x + w;
    double leftXForSlantedTop = x + slantRatio * w;
    double rightXForSlantedTop = maxX - slantRatio * w;
    // Vertical rise per horizontal unit of a slanted side, e.g. 1 / (0.2·1) = 5 for the slanted
    // shapes in the unit square.
    double leanRatio = h / (slantRatio * w);
    double minY = y;
    double maxY = y + h;
    if (cornerRadius > 0) {
      // This is the horizontal distance from a corner where a horizontal edge meets a slanted side
      // to the center of a circle of radius cornerRadius touching both; for leanRatio 2 and
      // cornerRadius 0.1 it is 0.05·(1 + √5) ≈ 0.1618.
      double distXForRoundedCorner = cornerRadius / leanRatio * (1 + Math.sqrt(leanRatio * leanRatio + 1));

      minX += distXForRoundedCorner;
      minY += cornerRadius;
      maxX -= distXForRoundedCorner;
      maxY -= cornerRadius;
      // horizontal extent of the slanted sides after insetting
      double slantWidth = (maxY - minY) / leanRatio;
      leftXForSlantedTop = minX + slantWidth;
      rightXForSlantedTop = maxX - slantWidth;
    }


    double topLeft = topLeftClipped ? leftXForSlantedTop : minX;
    double topRight = topRightClipped ? rightXForSlantedTop : maxX;
    double bottomRight = bottomRightClipped ? rightXForSlantedTop : maxX;
    double bottomLeft = bottomLeftClipped ? leftXForSlantedTop : minX;

    // When the two corners of an edge meet or cross, that edge has no length and the outline
    // becomes a triangle or a line.
    boolean handlingTopOnly = topLeft >= topRight;
    boolean handlingBottomOnly = bottomLeft >= bottomRight;
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(4);
    // With both edges collapsed only two points remain: the top center and the bottom center.
    if (handlingTopOnly && handlingBottomOnly) {
      vertices.ė(0.5*(topLeft+topRight), minY);
      vertices.Ė(0.5*(bottomLeft+bottomRight), maxY);
    } else {
      if (handlingTopOnly) {
        // The apex is where the two slanted sides meet, sx·leanRatio above the base; for
        // TRAPEZOID_TOP sx = 0.5 and leanRatio = 2 put it at y = 0.
        double sx = (bottomRight - bottomLeft) * 0.5;
        vertices.ė(bottomLeft + sx, maxY - (sx * leanRatio));
        vertices.Ė(bottomRight, maxY);
        vertices.Ė(bottomLeft, maxY);
      } else if (handlingBottomOnly) {
        // The mirrored case: the apex lies sy below the top edge, halfway between its ends.
        double sx = (topRight - topLeft) * 0.5;
        double sy = sx * leanRatio;
        vertices.ė(topLeft, minY);
        vertices.Ė(topRight, minY);
        vertices.Ė(topLeft + sx, minY + sy);
      } else {
        vertices.ė(topLeft, minY);
        vertices.Ė(topRight, minY);
        vertices.Ė(bottomRight, maxY);
        vertices.Ė(bottomLeft, maxY);
      }
    }
    vertices.ପ();
    return vertices;
  }

  /**
   * slantRatioLeft is the fraction of the width cut off at each end of the top and bottom edges,
   * slantRatioTop the fraction of the height cut off at each end of the left and right sides.
   */
  static final com.syvoto.yfiles.geometry.S bevelRect(double slantRatioLeft, double slantRatioTop, double x,
                                                         double y, double w, double h,
                                                         double cornerRadius) {
    double minX = x;
    double maxX = x + w;
    double leftXForSlantedTop = x + slantRatioLeft * w;
    double rightXForSlantedTop = maxX - slantRatioLeft * w;
    double minY = y;
    double maxY = y + h;
    double topYForSlantedLeft = y + slantRatioTop * h;
    double bottomYForSlantedLeft = maxY - slantRatioTop * h;
    if (cornerRadius > 0) {
      // Slope of the top-left cut, negative because y grows as x falls toward the left side; for
      // BEVEL in the unit square it is -1.
      double s = -(slantRatioTop * h) / (slantRatioLeft * w);
      // Equals cornerRadius·(-s) / (1 + √(s² + 1)); for s = -1 that is cornerRadius / (1 + √2) ≈
      // 0.4142·cornerRadius, the shift of the top edge's ends.
      double distXForRoundedCorner = cornerRadius / (-(1 + Math.sqrt(s * s + 1)) / s);

      double middleX1 = leftXForSlantedTop + distXForRoundedCorner; // x of bisector of angle at top slope at rounded corner
      double middleX2 = x + 0.5*w;
      // If the shifted end passes the horizontal center, the top edge collapses to one point at
      // the center, and the overshoot times the negative slope moves minY further down along the
      // cut.
      if (middleX1 > middleX2) {
        double diff = (middleX2 - middleX1) * s;

        leftXForSlantedTop = middleX2;
        rightXForSlantedTop = middleX2;
        minY += cornerRadius + diff;
        maxY -= cornerRadius + diff;
      } else {
        leftXForSlantedTop += distXForRoundedCorner;
        rightXForSlantedTop -= distXForRoundedCorner;
        minY += cornerRadius;
        maxY -= cornerRadius;
      }

      double middleY1 = minY + (x + cornerRadius - leftXForSlantedTop) * s; // y of bisector of angle at left slope at rounded corner
      double middleY2 = y + 0.5*h;
      // Same test on the vertical axis: past the center, the sides collapse to one point at
      // middleY2 and minX and maxX move further in by the overshoot divided by the slope.
      if (middleY1 > middleY2) {
        double diff = (middleY2 - middleY1) / s;

        minX += cornerRadius + diff;
        maxX -= cornerRadius + diff;
        topYForSlantedLeft = middleY2;
        bottomYForSlantedLeft = middleY2;
      } else {
        minX += cornerRadius;
        maxX -= cornerRadius;
        topYForSlantedLeft = middleY1;
        // bottomYForSlantedLeft mirrors middleY1 about the vertical center, so the lower cuts
        // match the upper ones.
        bottomYForSlantedLeft = middleY2 + (middleY2 - middleY1);
      }
    }

    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(8);
    vertices.ė(leftXForSlantedTop, minY);
    // Each second point of an edge is added only while the edge still has length, so collapsed
    // edges add no duplicate points; HALF_BEVEL therefore ends with four points.
    if (leftXForSlantedTop < rightXForSlantedTop)
      vertices.Ė(rightXForSlantedTop, minY);
    vertices.Ė(maxX, topYForSlantedLeft);
    if (topYForSlantedLeft < bottomYForSlantedLeft)
      vertices.Ė(maxX, bottomYForSlantedLeft);
    vertices.Ė(rightXForSlantedTop, maxY);
    if (leftXForSlantedTop < rightXForSlantedTop) vertices.Ė(leftXForSlantedTop, maxY);
    vertices.Ė(minX, bottomYForSlantedLeft);
    if (topYForSlantedLeft < bottomYForSlantedLeft) vertices.Ė(minX, topYForSlantedLeft);
    vertices.ପ();
    return vertices;
  }

  static final com.syvoto.yfiles.geometry.S halfBevel(double x, double y, double w, double h, double cornerRadius) {
    return bevelRect(0.5, 0.5, x, y, w, h, cornerRadius);
  }

  /**
   * The ellipse that fits into the bounds shrunk by cornerRadius on every side.
   */
  static final com.syvoto.yfiles.geometry.S ellipse(double x, double y, double w, double h, double cornerRadius) {
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(5);
    vertices.Ă(new RectD(x + cornerRadius, y + cornerRadius, w - 2 * cornerRadius, h - 2 * cornerRadius), false);
    return vertices;
  }

  static final com.syvoto.yfiles.geometry.S pill(double x, double y, double w, double h, double cornerRadius) {
    // Half the smaller side, e.g. w = 60, h = 20 gives rx = 10.
    double rx = Math.min(w, h) * 0.5;
    return roundedRectCore(rx, x, y, w, h, cornerRadius);
  }

  static final com.syvoto.yfiles.geometry.S roundedRect(double rx, double x, double y, double w, double h, double cornerRadius) {
    return roundedRectCore(rx, x, y, w, h, cornerRadius);
  }

  /**
   * Shrinks the bounds by cornerRadius on every side and lowers rx by the same amount: pill with w
   * = 60, h = 20 and cornerRadius 2 yields the rectangle (x+2, y+2, 56, 16) with rx 8, while any
   * rx not above cornerRadius yields a plain rectanglePath.
   */
  static final com.syvoto.yfiles.geometry.S roundedRectCore(double rx, double x, double y, double w, double h, double cornerRadius) {
    double pathX = x + cornerRadius;
    double pathY = y + cornerRadius;
    double pathWidth = w - (2*cornerRadius);
    double pathHeight = h - (2*cornerRadius);
    rx -= cornerRadius;
    if (rx <= 0) return rectanglePath(pathX, pathY, pathWidth, pathHeight);
    else return com.syvoto.yfiles.geometry.S.ă(pathX, pathY, pathWidth, pathHeight, rx);
  }

  /**
   * Four corners in the order top-left, top-right, bottom-right, bottom-left.
   */
  private static com.syvoto.yfiles.geometry.S rectanglePath(double x, double y, double w, double h) {
    double minX = x;
    double maxX = x + w;
    double minY = y;
    double maxY = y + h;
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(4);
    vertices.ė(minX, minY);
    vertices.Ė(maxX, minY);
    vertices.Ė(maxX, maxY);
    vertices.Ė(minX, maxY);
    vertices.ପ();
    return vertices;
  }

  /**
   * Makes the same call on Ă as ellipse with the bounds shrunk by inset on every side, only with
   * capacity 16.
   */
  public static final com.syvoto.yfiles.geometry.S insetRect(double x, double y, double w, double h, double inset) {
    com.syvoto.yfiles.geometry.S vertices = new com.syvoto.yfiles.geometry.S(16);
    vertices.Ă(new RectD(x + inset, y + inset, w - 2 * inset, h - 2 * inset), false);
    return vertices;
  }
}
