package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.tree.DefaultNodePlacer;
import com.syvoto.yfiles.layout.tree.TreeLayout;

/**
 * Lays out a tree substructure top to bottom in layers: the children of each node lie side by side below it.
 */
class OrientedSubstructureLayout extends SubstructureLayout {
  OrientedSubstructureLayout(NodeList nodes, LayoutGraph graph, double minimumNodeDistance, double componentDistance,
                             boolean useBoundingBox) {
    super(nodes, graph, minimumNodeDistance, componentDistance, useBoundingBox);
  }

  @Override
  public void layoutNodes() {
    // Siblings are spaced by the minimum node distance and layers by the component distance. A new
    // placer and tree layout are built on every call, so no settings carry over between
    // substructures.
    final DefaultNodePlacer placer = new DefaultNodePlacer();
    placer.setHorizontalDistance(minimumNodeDistance);
    placer.setVerticalDistance(componentDistance);
    final TreeLayout treeLayout = new TreeLayout();
    treeLayout.setDefaultNodePlacer(placer);
    SubstructureHelper.applyLayoutToNodes(graph, nodes, treeLayout);
  }
}
