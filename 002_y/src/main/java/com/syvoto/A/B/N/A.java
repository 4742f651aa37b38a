/*
 * A layout module (j). When it runs, it takes the nodes from graph.ř() or, if that cursor is
 * empty, from graph.Ď(). Each node's realizer is sized to its largest label width and largest
 * label height plus BORDER on every side, keeping its center. The public ā can also be called for
 * a single node outside doLayout.
 */
package com.syvoto.A.B.N;

import A.A.A.A.A_2;

import y.B.j;
import y.J.LA;
import y.J.aB;
import y.J.gA;

/**
 * Module that fits nodes to their labels: each node gets the size of the largest of its labels
 * plus a border on every side, and keeps its center. Run on a graph, it fits the selected nodes,
 * or all nodes if none is selected. It is registered as
 * <code>/yFiles/modules/graph/com.syvoto.A.B.N.A</code>.
 */
public class A extends j implements A_2 {
  /** The space between a label and the border of its node, on every side. */
  private static final double BORDER = 5;

  public A() {
    super("FIT_NODE_TO_LABEL");
  }

  protected void doLayout() {
    final gA graph = Č();
    y.A.F nodes = graph.ř();
    // An empty first cursor makes the module work on graph.Ď() instead.
    if (!nodes.ă()) {
      nodes = graph.Ď();
    }
    for (; nodes.ă(); nodes.Ă()) {
      ā(graph, nodes.ĉ());
    }
  }

  /**
   * Fits the given node to its labels; a node without labels keeps its size.
   */
  public void ā(final gA graph, final y.A.V node) {
    final LA realizer = graph.Ģ(node);
    double width = 0;
    double height = 0;
    for (int i = 0; i < realizer.labelCount(); i++) {
      final aB label = realizer.getLabel(i);
      // Width and height are maximised separately, so they can come from different labels.
      // Example: labels of 30x10 and 20x15 give 30x15, and the node becomes 40x25.
      width = Math.max(width, label.getWidth());
      height = Math.max(height, label.getHeight());
    }
    // If every label has zero or negative width or height, the node is left as it is.
    if (realizer.labelCount() == 0 || width <= 0 || height <= 0) {
      return;
    }
    final double centerX = realizer.getCenterX();
    final double centerY = realizer.getCenterY();
    realizer.setSize(width + 2 * BORDER, height + 2 * BORDER);
    // The center saved before setSize is restored afterwards, so the node ends up centered where
    // it was, whatever point setSize keeps fixed.
    realizer.setCenter(centerX, centerY);
  }
}
