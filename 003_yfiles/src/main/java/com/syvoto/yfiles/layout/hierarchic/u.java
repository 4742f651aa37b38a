package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;

/**
 * The context of the label placement of a hierarchic layout run: the margin and the gap kept
 * around labels, the labels carried by the nodes, the port groups of the nodes and which edges
 * are splines. The label placements at the node borders and the orientation support of the run
 * are registered with the graph.
 */
class u implements LayoutContext {
  /**
   * Key of the provider that gives each node the list of the {@link ab} placements of the edge
   * labels at its borders.
   */
  static final NodeDpKey<Object> NODE_LABEL_PLACEMENTS_DPKEY =
      new NodeDpKey<Object>(Object.class, u.class, "NodeLabelPlacementsDpKey");

  /**
   * Key of the provider that gives the graph the {@link EdgeLabelOrientationSupport} of the run.
   */
  static final GraphDpKey<Object> LABEL_ORIENTATION_SUPPORT_DPKEY =
      new GraphDpKey<Object>(Object.class, u.class, "LabelOrientationSupportDpKey");

  private final double labelMargin;
  private final double labelGap;
  private final IDataProvider nodeLabels;
  private final IDataProvider portGroups;
  private final fc splineEdges;

  /**
   * @param labelMargin the margin kept on both sides of the labels
   * @param labelGap the gap kept between labels and other elements
   * @param nodeLabels gives each node the list of the {@link LabelLayoutData} it carries
   * @param portGroups gives each node the list of its port groups ({@link b})
   * @param splineEdges tells which edges are splines
   */
  u(double labelMargin, double labelGap, IDataProvider nodeLabels, IDataProvider portGroups, fc splineEdges) {
    // The two distances are stored as given; no range is checked, so negative values pass through.
    this.labelMargin = labelMargin;
    this.labelGap = labelGap;
    this.nodeLabels = nodeLabels;
    this.portGroups = portGroups;
    this.splineEdges = splineEdges;
  }

  /** Returns the margin kept on both sides of the labels. */
  double f() {
    return labelMargin;
  }

  /** Returns the gap kept between labels and other elements. */
  double b() {
    return labelGap;
  }

  /** Returns the provider of the label lists of the nodes. */
  IDataProvider e() {
    return nodeLabels;
  }

  /** Returns the port groups of the node, or <code>null</code>. */
  ArrayList c(Node node) {
    // Without a port group provider every node has none; the cast expects the provider to hold
    // ArrayLists and throws ClassCastException otherwise.
    return portGroups != null ? (ArrayList) portGroups.get(node) : null;
  }

  /** Returns which edges are splines. */
  fc c() {
    return splineEdges;
  }

  /**
   * Returns the placements of the edge labels at the borders of the node registered with the
   * graph, or <code>null</code>.
   */
  static ArrayList b(Node node, LayoutGraph graph) {
    // Read from the graph on each call, so the placements registered at call time are the ones
    // seen.
    final IDataProvider placements = graph.getDataProvider(NODE_LABEL_PLACEMENTS_DPKEY);
    return placements != null ? (ArrayList) placements.get(node) : null;
  }

  /**
   * Returns the orientation support registered with the graph, or <code>null</code>.
   */
  static EdgeLabelOrientationSupport f(LayoutGraph graph) {
    // The support is stored under the graph itself as key, not under a node.
    final IDataProvider support = graph.getDataProvider(LABEL_ORIENTATION_SUPPORT_DPKEY);
    final Object value = support != null ? support.get(graph) : null;
    // A value of any other type, or no provider at all, counts as no support rather than as an
    // error.
    return value instanceof EdgeLabelOrientationSupport ? (EdgeLabelOrientationSupport) value : null;
  }

  /**
   * Turns the placed label back from the layout direction, if the graph has an orientation
   * support.
   */
  void b(LayoutGraph graph, LabelLayoutData label) {
    // Looked up from the graph on each call, not kept in this context.
    final EdgeLabelOrientationSupport support = f(graph);
    if (support != null) {
      support.postProcessLabel(graph, label);
    }
  }

  /**
   * Checks that the label of the edge has a preferred placement descriptor, which the placement
   * of edge labels needs.
   *
   * @throws IllegalArgumentException if the descriptor is <code>null</code>
   */
  static void b(PreferredPlacementDescriptor descriptor, Edge edge, ILayoutDataProvider layoutData) {
    // The edge goes into the message so that the label without a descriptor can be found.
    if (descriptor == null) {
      throw new IllegalArgumentException("A label of edge " + edge + " has no preferred placement descriptor");
    }
  }
}
