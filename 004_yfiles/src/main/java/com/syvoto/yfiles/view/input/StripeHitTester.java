package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Finds the parts of the stripes of a table that lie at a location: borders, headers and bodies.
 * Table nodes offer it in their lookup.
 */
public class StripeHitTester {
  private final ITable table;

  /**
   * Creates a hit tester for the stripes of <code>table</code>.
   */
  public StripeHitTester(@Nonnull ITable table) {
    this.table = table;
  }

  /**
   * Gets the parts of the stripes at <code>location</code>, for the table shown by
   * <code>tableNode</code>. For each stripe hit, its borders come first, then its header, then its
   * body; rows come before columns.
   */
  @Nonnull
  public IEnumerable<StripeSubregion> enumerateHits(@Nonnull IInputModeContext context, @Nonnull PointD location, @Nonnull INode tableNode) {
    // The radius is a tolerance: a location up to this far outside a stripe still hits its
    // borders, but never its header or body.
    double radius = context.getHitTestRadius();
    List<StripeSubregion> hits = new ArrayList<>();
    // Every row is tested before any column, which gives the documented order of the result.
    for (IRow row : StripeExtensions.getDescendants(table.getRootRow())) {
      addHits(hits, row, true, location, tableNode, radius);
    }
    for (IColumn column : StripeExtensions.getDescendants(table.getRootColumn())) {
      addHits(hits, column, false, location, tableNode, radius);
    }
    return IEnumerable.create(hits);
  }

  private static void addHits(List<StripeSubregion> hits, IStripe stripe, boolean isRow, PointD location, INode tableNode, double radius) {
    RectD bounds = StripeExtensions.getAbsoluteBounds(stripe, tableNode);
    // The bounds grown by the radius are tested, so border hits just outside the stripe are found.
    if (!bounds.contains(location, radius)) {
      return;
    }
    // A row's borders are its top and bottom, a column's its left and right side.
    double position = isRow ? location.y : location.x;
    double start = isRow ? bounds.getMinY() : bounds.getMinX();
    double end = isRow ? bounds.getMaxY() : bounds.getMaxX();
    // Both borders can be hit at once when the stripe is thin: with radius 3 and a row 5 high, a
    // point 2.5 below its top is near both.
    if (Math.abs(position - start) <= radius) {
      hits.add(new StripeSubregion(stripe, StripeSubregionTypes.NEAR_BORDER, tableNode));
    }
    if (Math.abs(position - end) <= radius) {
      hits.add(new StripeSubregion(stripe, StripeSubregionTypes.FAR_BORDER, tableNode));
    }
    // Header and body count only without tolerance.
    if (bounds.contains(location)) {
      // The header is the inset at the leading side across the stripe: left of a row, top of a
      // column.
      InsetsD insets = StripeExtensions.getActualInsets(stripe);
      // The test is strict, so a point exactly at the inset's edge is body only; with a zero inset
      // there is never a header hit.
      boolean inHeader = isRow
          ? location.x < bounds.getMinX() + insets.left
          : location.y < bounds.getMinY() + insets.top;
      if (inHeader) {
        hits.add(new StripeSubregion(stripe, StripeSubregionTypes.HEADER, tableNode));
      }
      // The body is added even when the header was hit, so a header hit always comes with a body
      // hit.
      hits.add(new StripeSubregion(stripe, StripeSubregionTypes.STRIPE, tableNode));
    }
  }
}
