package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * Adds the parts around a node that its component must keep free, its labels and its halo, to the borders of the
 * component.
 */
class NodeBoundsCalculator {
  private final Node node;
  private final LayoutGraph graph;

  /**
   * Creates the calculator for a node.
   * @param node the node
   * @param graph the graph of the node
   * @param nodeData the data the layout keeps for the nodes; dummy nodes that stand for edges have no labels of
   *        their own
   * @param edgeData the data the layout keeps for the edges
   */
  NodeBoundsCalculator(Node node, LayoutGraph graph, INodeMap nodeData, IEdgeMap edgeData) {
    // Only the node and the graph are kept. The node and edge data are not stored.
    this.node = node;
    this.graph = graph;
  }

  /**
   * Includes the boxes of the labels of the node.
   */
  void addNodeLabels(ComponentBorders borders) {
    for (INodeLabelLayout label : graph.getNodeLabelLayout(node)) {
      // A rotated label reserves its axis-parallel bounding box, which can be larger than the
      // label itself.
      borders.includeRectangle(label.getOrientedBox().getBoundingBox());
    }
  }

  /**
   * Includes the box of the node enlarged by its halo.
   */
  void addNodeHalo(ComponentBorders borders) {
    // The halo box contains the node's own box, so this also includes the node.
    borders.includeRectangle(NodeHalo.getHaloBox(graph, node));
  }
}
