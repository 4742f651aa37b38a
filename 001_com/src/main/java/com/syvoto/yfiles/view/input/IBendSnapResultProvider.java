package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;

import javax.annotation.Nonnull;

/**
 * Adds the snap results for a bend that is being moved. Bends offer it in their lookup.
 */
public interface IBendSnapResultProvider {
  /**
   * Adds the snap results for moving <code>forBend</code> to <code>location</code> to
   * <code>args</code>.
   */
  void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, @Nonnull PointD location, IBend forBend);
}
