package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.view.DashStyle;
import com.syvoto.yfiles.view.Pen;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.vA;

/**
 * Converts the line types of realizers to pens of styles.
 */
final class Z {
  private Z() {
  }

  /**
   * Returns a new pen without paint that draws like the given line type: same width, caps, joins,
   * miter limit and dashes. Dash lengths of pens are multiples of the thickness, so those of the
   * line type are divided by its width. A null line type gives a solid pen of width 1.
   */
  @NotNull
  static Pen Ă(@Nullable vA lineType) {
    // A null line type needs no further reads and gives the plain pen width 1, with default caps,
    // joins and no dashes.
    if (lineType == null) {
      return new Pen(null, 1.0);
    }
    final double width = lineType.getLineWidth();
    final Pen pen = new Pen(null, width);
    pen.setEndCap(lineType.getEndCap());
    pen.setLineJoin(lineType.getLineJoin());
    pen.setMiterLimit(lineType.getMiterLimit());
    final float[] dashes = lineType.getDashArray();
    if (dashes != null && dashes.length > 0) {
      // A zero or negative width would make the division fail or flip signs, so unit 1 is used
      // then. Example: width 2 and dashes {6, 4} give {3, 2}.
      final double unit = width > 0 ? width : 1.0;
      final double[] scaled = new double[dashes.length];
      for (int i = 0; i < dashes.length; i++) {
        scaled[i] = dashes[i] / unit;
      }
      // The phase is in the same units as the dashes, so it is divided by the same unit.
      pen.setDashStyle(new DashStyle(scaled, lineType.getDashPhase() / unit));
    }
    return pen;
  }
}
