/*
 * Moves orphan nodes, those with no edges and no cluster, to the top of the layering in
 * fixed-height blocks and shifts every other node down below them. Layers change both on the nodes
 * and in the returned layering.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

/**
 * puts nodes without edges and without cluster into the first layers
 */
public class OrphanReorganizer implements LayeringManipulator {

  @Override
  public Layering<ArrangeableNode> manipulateLayering(Digraph<ArrangeableNode> graph,
      Layering<ArrangeableNode> layering) {
    List<ArrangeableNode> orphans = new ArrayList<ArrangeableNode>();
    List<ArrangeableNode> nonOrphans = new ArrayList<ArrangeableNode>();
    int maxNonOrphanLayerHeight = 10;
    for (int layer = 0; layer < layering.getLayerCount(); layer++) {
      int newLayerHeight = 0;
      for (ArrangeableNode node : layering.getLayer(layer)) {
        if (Iterables.isEmpty(graph.getEdges(node)) && node.getAssociatedCluster() == null) {
          orphans.add(node);
        } else {
          nonOrphans.add(node);
          newLayerHeight++;
        }
      }
      maxNonOrphanLayerHeight = Math.max(newLayerHeight, maxNonOrphanLayerHeight);
    }

    Layering<ArrangeableNode> newLayering = new Layering<ArrangeableNode>();
    for (int i = 0; i < orphans.size(); i++) {
      ArrangeableNode orphan = orphans.get(i);
      // Each orphan layer holds as many nodes as the tallest non-orphan layer, but at least 10.
      // Example: 25 orphans and a tallest layer of 4 fill layers 0, 1 and 2 with 10, 10 and 5
      // nodes.
      int layer = i / maxNonOrphanLayerHeight;
      orphan.setLayer(layer);
      newLayering.add(layer, orphan);
    }

    int shift = newLayering.getLayerCount();
    for (ArrangeableNode nonOrphan : nonOrphans) {
      int layer = nonOrphan.getLayer() + shift;
      nonOrphan.setLayer(layer);
      newLayering.add(layer, nonOrphan);
    }

    return newLayering;
  }
}
