package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Orders the outgoing edges of a node like the current positions of their targets: by the x of
 * the target's center, and by its y where the x is equal.
 */
public class DefaultChildComparator implements Comparator<Object> {

  @Override
  public int compare(Object o1, Object o2) {
    // Both arguments must be edges, or the casts throw ClassCastException. The graph of the first
    // edge is used to position both targets.
    final Edge e1 = (Edge) o1;
    final Edge e2 = (Edge) o2;
    final LayoutGraph graph = (LayoutGraph) e1.getGraph();
    final int byX = Double.compare(graph.getCenterX(e1.target()), graph.getCenterX(e2.target()));
    if (byX != 0) {
      return byX;
    }
    // Targets with equal x and equal y compare as 0.
    return Double.compare(graph.getCenterY(e1.target()), graph.getCenterY(e2.target()));
  }
}
