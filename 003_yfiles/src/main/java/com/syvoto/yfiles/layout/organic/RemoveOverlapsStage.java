package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes the overlaps of the nodes, so that they keep a minimum distance: nodes whose centers
 * coincide are first moved apart a little in random directions (taken from the given random
 * source, so the result is repeatable), then a {@link ShuffleLayout} shuffles the nodes apart.
 */
class RemoveOverlapsStage implements ILayoutAlgorithm {
  private final YRandom random;
  private final double minimumDistance;

  RemoveOverlapsStage(YRandom random, double minimumDistance) {
    this.random = random;
    this.minimumDistance = minimumDistance;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    final Set<YPoint> centers = new HashSet<YPoint>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      // add returns false while an equal center is already recorded. In that case the node is
      // nudged and checked again, so every node ends with a center unlike all earlier ones.
      while (!centers.add(graph.getCenter(node))) {
        final double angle = random.nextDouble(0, 2 * Math.PI);
        // (cos a, sin a) has length 1, so each nudge moves the center exactly one unit. For
        // example, a = π/2 adds 1 to y.
        graph.setCenter(node, graph.getCenterX(node) + Math.cos(angle), graph.getCenterY(node) + Math.sin(angle));
      }
    }
    // Runs only after the loop, so no two nodes share a center when the shuffle starts.
    final ShuffleLayout shuffle = new ShuffleLayout();
    shuffle.setMinimumNodeDistance(minimumDistance);
    shuffle.applyLayout(graph);
  }
}
