/*
 * Meta-graph form of the orphan reorganizer: orphans are gathered per section, and each section's
 * orphans are packed from layer 0 upward. The orphan blocks of all sections therefore share the
 * top layers, and every non-orphan moves down below the deepest block. Any other graph is handed
 * to the plain reorganizer.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OrphanReorganizerWithSections implements LayeringManipulator {

  private final OrphanReorganizer _normalOrganizer = new OrphanReorganizer();

  @Override
  public Layering<ArrangeableNode> manipulateLayering(Digraph<ArrangeableNode> graph,
      Layering<ArrangeableNode> layering) {
    if (graph instanceof MetaDigraph)
      return mainpulateLayeringWithSections((MetaDigraph<ArrangeableNode>) graph, layering);
    else {
      return _normalOrganizer.manipulateLayering(graph, layering);
    }
  }

  private Layering<ArrangeableNode> mainpulateLayeringWithSections(MetaDigraph<ArrangeableNode> graph,
      Layering<ArrangeableNode> layering) {
    Multimap<Digraph<ArrangeableNode>, ArrangeableNode> orphans = ArrayListMultimap.create();
    List<ArrangeableNode> nonOrphans = Lists.newArrayList();
    Map<Digraph<ArrangeableNode>, Integer> orphanHeight = Maps.newHashMap();

    for (Digraph<ArrangeableNode> subgraph : graph.getSubgraphs()) {

      // The passed layering is not read here; layers come from the number stored on each node of
      // the section.
      Layering<ArrangeableNode> sublayering = new Layering<ArrangeableNode>();
      for (ArrangeableNode node : subgraph.getNodes()) {
        sublayering.add(node.getLayer(), node);
      }

      orphanHeight.put(subgraph, 10);

      for (int layer = 0; layer < sublayering.getLayerCount(); layer++) {
        int nonOrphanLayerHeight = 0;
        for (ArrangeableNode node : sublayering.getLayer(layer)) {
          // Orphan status is checked against the edges of the whole meta graph, so a node with
          // only a cross-section edge stays a non-orphan; clusters are not checked here.
          if (Iterables.isEmpty(graph.getEdges(node))) {
            orphans.put(subgraph, node);
          } else {
            nonOrphans.add(node);
            nonOrphanLayerHeight++;
          }
        }
        orphanHeight.put(subgraph, Math.max(orphanHeight.get(subgraph), nonOrphanLayerHeight));
      }
    }

    Layering<ArrangeableNode> newLayering = new Layering<ArrangeableNode>();
    for (Map.Entry<Digraph<ArrangeableNode>, Collection<ArrangeableNode>> entry : orphans.asMap().entrySet()) {
      Digraph<ArrangeableNode> subgraph = entry.getKey();
      int orphanIdx = 0;
      int maxOrphanHeight = orphanHeight.get(subgraph);
      for (ArrangeableNode orphan : entry.getValue()) {
        // Block height is set per section and is at least 10. Example: a section with 12 orphans
        // uses layers 0 and 1, another with 3 uses layer 0, and the non-orphans then start below
        // both blocks.
        int layer = orphanIdx / maxOrphanHeight;
        orphanIdx++;
        orphan.setLayer(layer);
        newLayering.add(layer, orphan);
      }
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
