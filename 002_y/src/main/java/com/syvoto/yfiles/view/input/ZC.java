package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.FA;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.TC;
import com.syvoto.yfiles.graph.o;
import com.syvoto.yfiles.graph.styles.TableRenderingOrder;
import com.syvoto.yfiles.utils.GA;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The obfuscated stripe hit test of a table node (see {@link StripeHitTester}): it finds the
 * stripes of a table, and the parts of them, that a location hits. The stripes painted last are
 * reported first.
 */
public class ZC {
  private final o table;
  private final TableRenderingOrder renderingOrder;

  /**
   * Creates the hit test for <code>table</code>, whose stripes are painted in
   * <code>renderingOrder</code>.
   */
  public ZC(@Nonnull o table, @Nonnull TableRenderingOrder renderingOrder) {
    this.table = table;
    this.renderingOrder = renderingOrder;
  }

  /**
   * Gets the parts of the stripes that <code>location</code> hits within the hit test radius of
   * <code>context</code>, for the table shown by <code>tableNode</code>.
   */
  @Nonnull
  public GA<vC> ā(@Nonnull l context, @Nonnull PointD location, @Nonnull INode tableNode) {
    // One tolerance serves both the bounds test and the distance to each border.
    double radius = context.ض();
    List<vC> hits = new ArrayList<>();
    // Rows are painted over the columns when the columns come first, so they are hit first.
    if (renderingOrder == TableRenderingOrder.COLUMNS_FIRST) {
      addHits(hits, FA.č(table.প()), true, location, tableNode, radius);
      addHits(hits, FA.č(table.থ()), false, location, tableNode, radius);
    } else {
      addHits(hits, FA.č(table.থ()), false, location, tableNode, radius);
      addHits(hits, FA.č(table.প()), true, location, tableNode, radius);
    }
    return GA.ā(hits);
  }

  private static void addHits(List<vC> hits, Iterable<TC> stripes, boolean isRow, PointD location, INode tableNode, double radius) {
    for (TC stripe : stripes) {
      RectD bounds = FA.ā(stripe, tableNode);
      // This is the tolerant test, so a location just outside the stripe can still hit one of its
      // borders.
      if (!bounds.contains(location, radius)) {
        continue;
      }
      // A row's borders are its top and bottom, a column's its left and right side.
      double position = isRow ? location.y : location.x;
      double start = isRow ? bounds.getMinY() : bounds.getMinX();
      double end = isRow ? bounds.getMaxY() : bounds.getMaxX();
      // Both borders can be hit at once when the stripe is at most twice the radius thick; e.g.
      // with radius 3 and a row from y 10 to 15, y 12 hits both.
      if (Math.abs(position - start) <= radius) {
        hits.add(new vC(stripe, ZA.Ė, tableNode));
      }
      if (Math.abs(position - end) <= radius) {
        hits.add(new vC(stripe, ZA.Ĝ, tableNode));
      }
      // Body and header need the location inside the bounds themselves, without the radius.
      if (bounds.contains(location)) {
        // The header is the inset at the leading side across the stripe: left of a row, top of a
        // column.
        InsetsD insets = FA.Ĉ(stripe);
        boolean inHeader = isRow
            ? location.x < bounds.getMinX() + insets.left
            : location.y < bounds.getMinY() + insets.top;
        if (inHeader) {
          hits.add(new vC(stripe, ZA.ė, tableNode));
        }
        // Within one stripe, hits are added as near border, far border, header, then body.
        hits.add(new vC(stripe, ZA.ĝ, tableNode));
      }
    }
  }
}
