package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Turns a cycle of nodes around its center so that the start of the node sequence lies at the initial angle.
 * <p>
 * If the nodes belong to several clusters, the middle of the cluster that starts the sequence is turned to the
 * initial angle; otherwise the first node of the sequence is.
 * </p>
 */
class e implements ILayoutAlgorithm {
  private final double initialAngle;
  private final NodeList sequence;
  private final IDataProvider clusters;

  /**
   * @param initialAngle the angle in radians at which the sequence starts
   * @param nodes the nodes in the order of the cycle
   * @param clusters the cluster id of each node
   */
  e(double initialAngle, INodeCursor nodes, IDataProvider clusters) {
    this.initialAngle = initialAngle;
    // The sequence is fixed when this stage is created, in the order the cursor gives.
    this.sequence = new NodeList(nodes);
    this.clusters = clusters;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // Nothing to turn; this also keeps the averages below from dividing by zero.
    if (sequence.isEmpty()) {
      return;
    }
    Node[] nodes = sequence.toNodeArray();
    // the center of the cycle
    double cx = 0;
    double cy = 0;
    for (Node node : nodes) {
      cx += graph.getCenterX(node);
      cy += graph.getCenterY(node);
    }
    // The center is the mean of the sequence nodes' centers.
    cx /= nodes.length;
    cy /= nodes.length;

    // the nodes of the cluster that starts the sequence
    int end = 1;
    int firstCluster = clusters.getInt(nodes[0]);
    while (end < nodes.length && clusters.getInt(nodes[end]) == firstCluster) {
      end++;
    }
    double reference;
    // One cluster for the whole cycle, or a first cluster of a single node: the first node is the
    // reference.
    if (end == nodes.length || end == 1) {
      reference = angleOf(graph, nodes[0], cx, cy);
    } else {
      double first = angleOf(graph, nodes[0], cx, cy);
      double last = angleOf(graph, nodes[end - 1], cx, cy);
      // the middle of the arc from the first to the last node of the cluster, in the direction of the sequence
      double second = angleOf(graph, nodes[1], cx, cy);
      // Whether angles grow along the sequence, judged by the step from the first to the second
      // node.
      boolean ascending = CircularLayout.normalizeAngle(second - first) <= Math.PI;
      // Example: first 0, last 3π/2, ascending gives span 3π/2 and reference 3π/4; descending with
      // last -π/2 gives span -π/2 and reference -π/4.
      double span = ascending ? CircularLayout.normalizeAngle(last - first) : -CircularLayout.normalizeAngle(first - last);
      reference = first + span * 0.5;
    }
    double rotation = initialAngle - reference;
    double cos = Math.cos(rotation);
    double sin = Math.sin(rotation);
    // Every node of the graph turns about the sequence center, not only the nodes of the sequence.
    for (Node node : graph.getNodeArray()) {
      double dx = graph.getCenterX(node) - cx;
      double dy = graph.getCenterY(node) - cy;
      graph.setCenter(node, cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
    }
  }

  /**
   * Angle from the center in radians, between -π and π as atan2 returns it.
   */
  private static double angleOf(LayoutGraph graph, Node node, double cx, double cy) {
    return Math.atan2(graph.getCenterY(node) - cy, graph.getCenterX(node) - cx);
  }
}
