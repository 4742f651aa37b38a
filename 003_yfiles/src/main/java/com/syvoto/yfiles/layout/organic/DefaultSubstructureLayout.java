package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.tree.AspectRatioNodePlacer;
import com.syvoto.yfiles.layout.tree.TreeLayout;

/**
 * Lays out a tree substructure compactly: the children of each node lie in rows below it, so that each block of
 * children is about as wide as high.
 */
class DefaultSubstructureLayout extends SubstructureLayout {
  DefaultSubstructureLayout(NodeList nodes, LayoutGraph graph, double minimumNodeDistance, double componentDistance,
                            boolean useBoundingBox) {
    super(nodes, graph, minimumNodeDistance, componentDistance, useBoundingBox);
  }

  @Override
  public void layoutNodes() {
    // Siblings and rows are separated by the same minimum node distance.
    final AspectRatioNodePlacer placer = new AspectRatioNodePlacer();
    placer.setHorizontalDistance(minimumNodeDistance);
    placer.setVerticalDistance(minimumNodeDistance);
    final TreeLayout treeLayout = new TreeLayout();
    treeLayout.setDefaultNodePlacer(placer);
    SubstructureHelper.applyLayoutToNodes(graph, nodes, treeLayout);
  }
}
