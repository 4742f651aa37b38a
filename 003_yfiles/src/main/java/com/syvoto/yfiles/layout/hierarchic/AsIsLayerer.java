package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Assigns the layers from the current drawing: each node covers a vertical interval (its height,
 * scaled by the {@link #getNodeScalingFactor() scaling factor}, kept between the minimum and
 * maximum node size and widened by the {@link #getNodeHalo() halo}), and nodes whose intervals
 * overlap, directly or through other nodes, share a layer. Edges that point upwards are
 * reversed.
 */
public class AsIsLayerer implements ILayerer {

  private double minimumNodeSize = 0;
  private double maximumNodeSize = Double.MAX_VALUE;
  private double nodeHalo = 0;
  private double nodeScalingFactor = 1;

  public AsIsLayerer() {
  }

  /** Returns the height below which the interval of a node is not shrunk. */
  public double getMinimumNodeSize() {
    return minimumNodeSize;
  }

  /** Sets the height below which the interval of a node is not shrunk. */
  public void setMinimumNodeSize(double minimumNodeSize) {
    // Negative sizes are clamped to 0.
    this.minimumNodeSize = Math.max(0, minimumNodeSize);
  }

  /** Returns the height above which the interval of a node is cut (around its center). */
  public double getMaximumNodeSize() {
    return maximumNodeSize;
  }

  /** Sets the height above which the interval of a node is cut (around its center). */
  public void setMaximumNodeSize(double maximumNodeSize) {
    this.maximumNodeSize = Math.max(0, maximumNodeSize);
  }

  /** Returns the space added above and below the interval of each node. */
  public double getNodeHalo() {
    return nodeHalo;
  }

  /** Sets the space added above and below the interval of each node. */
  public void setNodeHalo(double nodeHalo) {
    // Not clamped, so a negative halo narrows each interval.
    this.nodeHalo = nodeHalo;
  }

  /** Returns the factor the node heights are scaled by. */
  public double getNodeScalingFactor() {
    return nodeScalingFactor;
  }

  /** Sets the factor the node heights are scaled by. */
  public void setNodeScalingFactor(double nodeScalingFactor) {
    this.nodeScalingFactor = Math.max(0, nodeScalingFactor);
  }

  @Override
  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    Node[] nodes = graph.getNodeArray();
    if (nodes.length == 0) {
      return;
    }
    // Indexed by node.index(), one slot per node of the graph.
    final double[] top = new double[graph.nodeCount()];
    final double[] bottom = new double[graph.nodeCount()];
    for (Node node : nodes) {
      double height = graph.getHeight(node) * nodeScalingFactor;
      // The maximum is applied last, so it wins when it is below the minimum. Example: height 10,
      // factor 2, minimum 5, maximum 15 gives 15.
      height = Math.min(maximumNodeSize, Math.max(minimumNodeSize, height));
      double centerY = graph.getCenterY(node);
      top[node.index()] = centerY - 0.5 * height - nodeHalo;
      bottom[node.index()] = centerY + 0.5 * height + nodeHalo;
    }
    // The sweep needs the nodes in order of their upper ends.
    Arrays.sort(nodes, new Comparator<Node>() {
      @Override
      public int compare(Node n1, Node n2) {
        return Double.compare(top[n1.index()], top[n2.index()]);
      }
    });

    // sweep from top to bottom: a node that starts above the lowest bottom of the current layer
    // joins it, otherwise it starts the next layer
    int[] layerOf = new int[graph.nodeCount()];
    // New layers are appended after any layers already present.
    int first = layers.size();
    ILayer current = layers.insert(LayerType.NORMAL, first);
    double currentBottom = bottom[nodes[0].index()];
    int layerIndex = 0;
    for (Node node : nodes) {
      // The size check keeps the first layer from being left empty, for example for a first node
      // of height 0 without halo. Intervals that only touch start a new layer.
      if (top[node.index()] >= currentBottom && current.getList().size() > 0) {
        layerIndex++;
        current = layers.insert(LayerType.NORMAL, first + layerIndex);
        currentBottom = bottom[node.index()];
      } else {
        // Chained overlaps share a layer: intervals 0–10, 5–20 and 15–30 all end up in one layer.
        currentBottom = Math.max(currentBottom, bottom[node.index()]);
      }
      current.add(node);
      layerOf[node.index()] = layerIndex;
    }

    // Reversals are collected first and applied afterwards, so the graph's edge cursor is not
    // walked while edges change.
    EdgeList upward = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Edges within one layer keep their direction.
      if (layerOf[edge.source().index()] > layerOf[edge.target().index()]) {
        upward.add(edge);
      }
    }
    for (IEdgeCursor ec = upward.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
  }
}
