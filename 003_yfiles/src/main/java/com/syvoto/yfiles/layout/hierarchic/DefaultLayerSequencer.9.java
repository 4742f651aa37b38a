package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Dfs;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import java.util.Comparator;

// Sequences the nodes within the layers: weight computation for node placement, order index
// bookkeeping, and the comparators and depth-first layer mover used while ordering.
public class DefaultLayerSequencer implements ISequencer {
  // node weights used by ordering methods
  private float[] nodeWeights;

  // buffer for the nodes of one layer while it is reordered or sorted
  private Node[] nodeBuffer;

  private YList workList;

  private byte[] edgeFlags;
  private byte[] backwardDirections;

  private int[] inEdgeWeights;
  private int[] outEdgeWeights;

  private Comparator<Object> comparator;
  private Comparator<Object> alternativeComparator;

  // the nodes of each layer
  private YList[] layers;

  private int[] nodeLayerIndex;

  // order index of each node within its layer
  private int[] layerCounts;

  private static final int BIT_FLAG_TWO = 2;
  private static final int BIT_FLAG_FOUR = 4;
  private static final byte BIT_FLAG_ONE = 1;

  // calculates the weight of node as the average position of its neighbors (successors if npred is set, else
  // predecessors); positions of other layers are scaled by (scaledLayerCount - 1) / (layerCount - 1)
  private float computeWeight(Node node, int layerCount, boolean npred, int scaledLayerCount, int[] positions) {
    // A neighbor with a negative nodeLayerIndex is not averaged by its own position; the position
    // at the far end of one of its other edges is used instead, scaled like an unconnected node.
    final boolean abort = NodeDataType.shouldAbort();
    float weight = 0f;
    int length;
    if (npred) {
      length = node.outDegree();
    } else {
      length = node.inDegree();
    }
    if (length == 0) {
      // node stands without connection
      weight = ((float) ((scaledLayerCount - 1) * positions[node.index()]) / (layerCount - 1));
      if (!abort) {
        return weight;
      }
    }
    if (npred) {
      for (Edge e = node.firstOutEdge(); null != e; e = e.nextOutEdge()) {
        int indexOfTarget = e.target().index();
        if (abort) {
          return weight / length;
        }
        // The target must have another in-edge besides e, else dummyDummyEdge stays null and the
        // next line throws a NullPointerException.
        if (nodeLayerIndex[indexOfTarget] < 0) {
          Edge dummyDummyEdge = null;
          if (e.nextInEdge() != null) {
            dummyDummyEdge = e.nextInEdge();
          } else {
            dummyDummyEdge = e.prevInEdge();
          }
          weight += ((float) ((scaledLayerCount - 1) * positions[dummyDummyEdge.source().index()]) / (layerCount - 1));
          if (edgeFlags != null) {
            // A flag of -1 or 1 shifts the weight by 0.3 and each unit of edge weight by 0.01;
            // flag 1 with inEdgeWeights 5 adds 0.3 - 0.05 = 0.25. Other flag values add nothing.
            switch (edgeFlags[dummyDummyEdge.index()]) {
              case -1:
                weight -= 0.3f;
                break;
              case 1:
                weight += 0.3f;
                if (abort) {
                  weight -= 0.3f;
                }
                break;
            }
            weight -= 0.01f * (float) inEdgeWeights[dummyDummyEdge.index()];
          }
          if (!abort) {
            continue;
          }
        }
        weight += positions[indexOfTarget];
        if (backwardDirections != null) {
          switch (backwardDirections[e.index()]) {
            case -1:
              weight -= 0.3f;
              break;
            case 1:
              weight += 0.3f;
              if (abort) {
                weight -= 0.3f;
              }
              break;
          }
          weight += 0.01f * (float) outEdgeWeights[e.index()];
        }
        if (abort) {
          break;
        }
      }
      // position is average of successors' positions
      if (!abort) {
        // The divisor counts every out-edge, including those resolved through a negative-layer
        // neighbor.
        return weight / length;
      }
    }
    for (Edge e = node.firstInEdge(); null != e; e = e.nextInEdge()) {
      int indexOfSource = e.source().index();
      if (abort) {
        return weight;
      }
      if (nodeLayerIndex[indexOfSource] < 0) {
        Edge dummyDummyEdge = null;
        // Mirrors the successor case: the source must have another out-edge, else dummyDummyEdge
        // stays null.
        if (e.nextOutEdge() != null) {
          dummyDummyEdge = e.nextOutEdge();
        } else {
          dummyDummyEdge = e.prevOutEdge();
        }
        weight += ((float) ((scaledLayerCount - 1) * positions[dummyDummyEdge.target().index()]) / (layerCount - 1));
        if (backwardDirections != null) {
          switch (backwardDirections[dummyDummyEdge.index()]) {
            case -1:
              weight -= 0.3f;
              break;
            case 1:
              weight += 0.3f;
              if (abort) {
                weight -= 0.3f;
              }
              break;
          }
          // Here the edge weight is subtracted, while for a direct predecessor it is added.
          weight -= 0.01f * (float) outEdgeWeights[dummyDummyEdge.index()];
        }
        if (!abort) {
          continue;
        }
      }
      weight += positions[indexOfSource];
      if (edgeFlags != null) {
        switch (edgeFlags[e.index()]) {
          case -1:
            weight -= 0.3f;
            break;
          case 1:
            weight += 0.3f;
            if (abort) {
              weight -= 0.3f;
            }
            break;
        }
        weight += 0.01f * (float) inEdgeWeights[e.index()];
      }
      if (abort) {
        break;
      }
    }
    // position is average of predecessors' positions
    return weight / length;
  }

  /**
   * Assigns a new order index to every node.
   * <p/>
   * In the layerCounts array the nodes within each layer are enumerated from left to right. Nodes with a lesser
   * order index will thus always appear before the nodes with a higher order index.
   * </p>
   */
  private void assignOrderIndices() {
    boolean abort = NodeDataType.shouldAbort();

    // Indices restart at 0 in every layer, so a value is only comparable with nodes of the same
    // layer.
    for (int i = 0; i < layers.length; i++) {
      int count = 0;
      for (ListCell cell = layers[i].firstCell(); null != cell; cell = cell.succ()) {
        final Node node = (Node) cell.getInfo();
        layerCounts[node.index()] = count++;
        if (abort) {
          return;
        }
      }
      if (abort) {
        return;
      }
    }
  }


  /**
   * dst must hold at least src.length entries.
   */
  private void copyArray(int[] src, int[] dst) {
    System.arraycopy(src, 0, dst, 0, src.length);
  }


  /**
   * Rebuilds the order of all nodes in all layers to reflect the
   * state as stored in the given permutation array.
   * @param newOrderIndices the optimum ordering of nodes, given as a permutation.
   */
  private void rebuildOrder(int[] newOrderIndices) {
    // layerCounts is overwritten first so that reorderLayer reads the new indices for every layer.
    copyArray(newOrderIndices, layerCounts);
    final boolean proceed = NodeDataType.shouldProceed();
    for (int j = 0; j < layers.length; ++j) {
      reorderLayer(layers[j], layerCounts);
      if (!proceed) {
        return;
      }
    }
  }

  /**
   * Reorders the nodes in the specified layer.
   * @param layer the layer to reorder
   * @param indices the optimum ordering of nodes in the <code>layer</code>, given as a permutation.
   */
  private void reorderLayer(YList layer, int[] indices) {
    final boolean abort = NodeDataType.shouldAbort();
    // Two passes are needed: writing into the cells during the first pass would overwrite nodes
    // not yet read. indices must map the layer's nodes onto 0..size-1 without gaps or duplicates,
    // and nodeBuffer must be at least as long as the largest layer.
    for (ListCell cell = layer.firstCell(); null != cell; cell = cell.succ()) {
      final Node node = (Node) cell.getInfo();
      nodeBuffer[indices[node.index()]] = node;
      if (abort) {
        break;
      }
    }
    int i = 0;
    for (ListCell cell = layer.firstCell(); null != cell; cell = cell.succ(), ++i) {
      cell.setInfo(nodeBuffer[i]);
      if (abort) {
        break;
      }
    }
  }

  /**
   * Sorts all layers according to the specified comparator.
   * This method will also update the {@link #layerCounts} array to reflect the new node order.
   * @see #assignOrderIndices()
   * @param nodeComparator the comparator that specifies the order of the layers.
   */
  private void sortAllLayers(Comparator<Object> nodeComparator) {
    final boolean proceed = NodeDataType.shouldProceed();
    for (int i = 0; i < layers.length; i++) {
      sortLayer(layers[i], layerCounts, nodeComparator);
      if (!proceed) {
        return;
      }
    }
  }

  /**
   * Sorts one layer according to the specified comparator.
   * This method will also update the given array to reflect the new node order.
   * @see #assignOrderIndices()
   * @param layer the layer to sort
   * @param indices an array that will contain the new order of the nodes in the layer.
   * @param nodeComparator the comparator that specifies the order of the nodes in the layer.
   */
  private void sortLayer(YList layer, int[] indices, Comparator<Object> nodeComparator) {
    int i = 0;
    final boolean proceed = NodeDataType.shouldProceed();
    sorting:
    {
      for (ListCell cell = layer.firstCell(); null != cell; ) {
        final Node n = (Node) cell.getInfo();
        nodeBuffer[i] = n;
        cell = cell.succ();
        ++i;
        if (!proceed) {
          break sorting;
        }
      }

      // Only the first layer.size() entries are sorted; nodeBuffer may hold stale nodes beyond
      // that from a longer layer.
      Comparators.sort(nodeBuffer, 0, layer.size(), nodeComparator);
      i = 0;
    }
    for (ListCell cell = layer.firstCell(); null != cell; cell = cell.succ(), ++i) {
      final Node n = nodeBuffer[i];
      cell.setInfo(n);
      // The position written here is the node's new order index within its layer, numbered from 0
      // as in assignOrderIndices.
      indices[n.index()] = i;
      if (!proceed) {
        break;
      }
    }
  }

  private static IllegalArgumentException passThrough(IllegalArgumentException e) {
    return e;
  }

  /**
   * Compares the nodes according to the position stored in the array, in descending order.
   */
  private static final class NodeIndexComparator implements Comparator<Object> {
    private final int[] indices;

    /**
     * Creates a <code>NodeIndexComparator</code>.
     */
    public NodeIndexComparator(int[] indices) {
      this.indices = indices;
    }

    /**
     * Compares two nodes according to the position stored, higher positions first.
     */
    @Override
    public final int compare(Object o1, Object o2) {
      int i1 = this.indices[((Node) o1).index()];
      int i2 = this.indices[((Node) o2).index()];
      // Arguments are swapped to get descending order: indices 3 and 7 sort the node with 7 first.
      return Comparators.compare(i2, i1);
    }
  }


  /**
   * Compares the weights calculated for the nodes.
   */
  private final static class NodeCoordinateComparator implements Comparator<Object> {
    final float[] coordinates;

    /**
     * Creates a <code>NodeCoordinateComparator</code>.
     */
    NodeCoordinateComparator(float[] coordinates) {
      this.coordinates = coordinates;
    }

    /**
     * Compares two nodes according to their weight.
     */
    @Override
    public final int compare(Object o1, Object o2) {
      // Ties keep their relative order only if Comparators.sort is stable.
      return Comparators.compare(coordinates[((Node) o1).index()], coordinates[((Node) o2).index()]);
    }
  }

  /**
   * Compares the targets of the edges.
   * The nodes are compared according to the weight fields. This comparator
   * should be used to compare target nodes of out-edges.
   */
  private final static class TargetKeyComparator implements Comparator<Object> {
    private final DefaultLayerSequencer sequencer;

    /**
     * Creates a <code>TargetKeyComparator</code>.
     */
    public TargetKeyComparator(DefaultLayerSequencer sequencer) {
      this.sequencer = sequencer;
    }

    /**
     * Compares the targets of two edges according to their weights.
     */
    @Override
    public final int compare(Object o1, Object o2) {
      // The float weights are truncated to int, so weights 2.1 and 2.9 compare equal and only the
      // integer part decides.
      int i1 = (int) this.sequencer.nodeWeights[((Edge) o1).target().index()];
      int
          i2 = (int) this.sequencer.nodeWeights[((Edge) o2).
          target().index()];
      return Comparators.compare(i1, i2);
    }
  }


  /**
   * Used to move connected nodes to the preceding level.
   */
  private final static class DfsLayerMover extends Dfs {
    private final ListCell[] cells;
    private final int[] layerIndices;
    private final DefaultLayerSequencer sequencer;

    public DfsLayerMover(DefaultLayerSequencer sequencer, ListCell[] cells, int[] layer_indices) {
      this.sequencer = sequencer;
      this.cells = cells;
      this.layerIndices = layer_indices;
    }

    @Override
    protected void preVisit(Node v, int parentIdx) {
      // The cell is removed from and appended to layers[layerIndices - 1], so it must already be
      // in that list. Nodes thus end up at the end of that layer in visit order.
      ListCell cell = cells[v.index()];
      int layer = layerIndices[v.index()] - 1;
      // A layer index of 0 or less yields no preceding layer and leaves the node where it is.
      if (layer >= 0) {
        YList list = sequencer.layers[layer];
        list.removeCell(cell);
        list.addLastCell(cell);
      }
    }
  }

  /**
   * Compares the sources of the edges.
   * The nodes are compared according to the weight fields. This comparator
   * should be used to compare source nodes of in-edges.
   */
  private final static class SourceKeyComparator implements Comparator<Object> {
    private final DefaultLayerSequencer sequencer;

    /**
     * Creates a <code>SourceKeyComparator</code>.
     */
    public SourceKeyComparator(DefaultLayerSequencer sequencer2) {
      sequencer = sequencer2;
    }

    /**
     * Compares the sources of two edges according to their weights.
     */
    @Override
    public final int compare(Object o1, Object o2) {
      // As in TargetKeyComparator, weights are truncated to int before comparing.
      int i1 = (int) sequencer.nodeWeights[((Edge) o1).source().index()];
      int i2 = (int) sequencer.nodeWeights[((Edge) o2).source().index()];
      return Comparators.compare(i1, i2);
    }
  }


}
