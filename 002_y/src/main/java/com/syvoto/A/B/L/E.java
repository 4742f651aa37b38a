package com.syvoto.A.B.L;

import org.jetbrains.annotations.NotNull;

import y.A.J;
import y.J.AA;
import y.J.gA;

/**
 * Utility methods for the orthogonal edge editing of the view modes.
 */
public final class E {

  private E() {
  }

  /**
   * Tells whether the given edge can be edited orthogonally, that is whether it is drawn as a
   * polyline through its bends. Edges drawn as curves (arcs, splines, bezier curves) keep their
   * free bends, and so do edges that are no longer in a graph with realizers.
   *
   * @param edge the edge in question.
   * @return <code>true</code> if the edge is drawn as a polyline.
   */
  public static boolean Ć(@NotNull final J edge) {
    final y.A.E graph = edge.getGraph();
    // A null graph, or one that is not a gA, fails this test, so such an edge is never edited
    // orthogonally.
    if (!(graph instanceof gA)) {
      return false;
    }
    // Any realizer other than an AA, including none, gives false.
    return ((gA) graph).ę(edge) instanceof AA;
  }
}
