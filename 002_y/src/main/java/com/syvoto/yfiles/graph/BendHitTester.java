/*
 * Hit-tests the bends of one edge, either returning the single bend closest to a point within a
 * limit derived from the context's ض() value, or collecting every bend that passes the rectangle's
 * ď test. Both methods walk the edge's bend collection afresh on each call, so no state is held
 * besides the edge.
 */
package com.syvoto.yfiles.graph;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

final class BendHitTester implements com.syvoto.yfiles.view.input.XA {

  private final IEdge edge;

  public BendHitTester(IEdge edge) {
    this.edge = edge;
  }

  @Override
  public final IBend ā(com.syvoto.yfiles.view.input.l context, @Nonnull com.syvoto.yfiles.geometry.PointD location) {

    IBend result = null;
    double minSquaredDist = Double.MAX_VALUE;
    double hitDiameter = context.ض();
    // The limit applies to squared distances, so ض() = d gives a limit of 1.5·d²; with d = 4 the
    // limit is 24, and a bend counts only if it lies closer than about 4.9 units.
    double threshold = hitDiameter * (hitDiameter * 1.5);

    for (final IBend bend : this.edge.getBends()) {
      final double dx = bend.getLocation().ڊ() - location.x;
      final double dy = bend.getLocation().ڈ() - location.y;

      final double squaredDist = dx * dx + dy * dy;
      // Strict comparisons mean a bend exactly at the limit misses, and among equally close bends
      // the first one iterated wins; with no bends, or none in range, the result stays null.
      if (squaredDist < threshold && squaredDist < minSquaredDist) {
        minSquaredDist = squaredDist;
        result = bend;
      }
    }
    return result;
  }

  @Override
  public final com.syvoto.yfiles.utils.GA<Y> ā(com.syvoto.yfiles.view.input.l context, @Nonnull com.syvoto.yfiles.geometry.RectD rectangle) {
    List<IBend> result = null;
    for (final IBend bend : this.edge.getBends()) {
      if (rectangle
          .ď(com.syvoto.yfiles.geometry.L.ā(bend.getLocation()), context.ض())) {
        // The list is created only on the first hit and sized to the bend count, so a miss
        // allocates nothing and returns the shared EMPTY value.
        if (result == null) {
          result = new ArrayList<>(this.edge.getBends().size());
        }
        result.add(bend);
      }
    }

    if (result != null) {
      return com.syvoto.yfiles.utils.Q.Ă(result);
    }
    return com.syvoto.yfiles.utils.GA.EMPTY;
  }
}
