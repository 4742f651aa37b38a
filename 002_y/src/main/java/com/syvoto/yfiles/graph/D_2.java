package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;

import javax.annotation.Nonnull;

/**
 * Static helpers for tables ({@link com.syvoto.yfiles.graph.o}).
 */
@com.syvoto.yfiles.utils.Internal
public final class D_2 {

  private D_2() {
  }

  /**
   * Returns the insets of the table plus, on each side, the largest sum of stripe insets along a path
   * of nested stripes: rows add their left and right insets, columns their top and bottom insets.
   * @param table the table
   * @return the accumulated insets
   */
  @Nonnull
  public static InsetsD ą(@Nonnull final o table) {
    final InsetsD insets = table.ভ();
    // The root row and column contribute no insets of their own; only the stripes nested below
    // them add up.
    final double[] leftRight = measureRows(table.প(), true);
    final double[] topBottom = measureColumns(table.থ(), true);
    return InsetsD.ć(leftRight[0] + insets.left, topBottom[0] + insets.top,
        leftRight[1] + insets.right, topBottom[1] + insets.bottom);
  }

  // The largest {left, right} inset sums below the row, including its own insets unless it is the root.
  private static double[] measureRows(final wB row, final boolean root) {
    double start = 0;
    double end = 0;
    for (final wB child : row.ә()) {
      final double[] childInsets = measureRows(child, false);
      // Each side takes its maximum separately, so the start and end sums may come from different
      // child paths.
      start = Math.max(start, childInsets[0]);
      end = Math.max(end, childInsets[1]);
    }
    // Example: children with left sums 3 and 5 give 5, and an own left inset of 2 makes 7. A root
    // without children gives {0, 0}.
    if (!root) {
      start += row.ӂ().left;
      end += row.ӂ().right;
    }
    return new double[]{start, end};
  }

  // The largest {top, bottom} inset sums below the column, including its own insets unless it is the
  // root.
  private static double[] measureColumns(final H column, final boolean root) {
    double start = 0;
    double end = 0;
    for (final H child : column.Ӗ()) {
      final double[] childInsets = measureColumns(child, false);
      start = Math.max(start, childInsets[0]);
      end = Math.max(end, childInsets[1]);
    }
    if (!root) {
      start += column.ӂ().top;
      end += column.ӂ().bottom;
    }
    return new double[]{start, end};
  }
}
