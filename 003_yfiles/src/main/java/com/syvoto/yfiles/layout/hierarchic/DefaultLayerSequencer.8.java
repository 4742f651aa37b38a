package com.syvoto.yfiles.layout.hierarchic;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.YList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders the nodes inside each layer by sweeping layer by layer and sorting on a barycenter or
 * median weight taken from the adjacent layer.
 */
public class DefaultLayerSequencer implements ISequencer {
  private boolean active = true;
  private boolean finalizeOnly = false;
  private Comparator<Object> nodeComparator;
  private byte weightHeuristic = (byte) WeightHeuristic.BARYCENTER.value();
  private float[] nodeWeights;
  private float[] nodeWeights2;
  private int[] nodeDegrees;
  private int[] edgeLayerIndices;
  private byte[] edgeFlags;
  private byte[] backwardDirections;
  private int[] inEdgeWeights;
  private int[] outEdgeWeights;
  private Comparator<Object> layerComparator;
  private Comparator<Object> edgeOrderComparator;
  private Comparator<Object> crossingOrderComparator;
  private Comparator<Object> currentLayerComparator;
  private int[] nodeLayerIndex;
  int[] layerIndices;
  int[] laneCapacities;
  private ExcludedNodeFilter compactor;
  private CrossingEvaluator auxiliaryHelper;
  private GroupNodeFilter constraintData;
  private CrossingCounter crossingMinimizer;
  private GroupingSupport grouping;
  private int currentResult;
  private static final int FLAG_LAYER_CHANGED = 4;

  void sweepFromAbove(YList[] lists, int layer, int[] positions,
                               ILayoutDataProvider ldp, final SimpleMap dpKeyCache) {
    // Requires layer >= 1, since the weights come from the layer above.
    YList previousLayer = lists[layer - 1];
    YList currentLayer = lists[layer];
    int previousCount = previousLayer.size();
    int currentCount = currentLayer.size();

    float maxWeight = 1.0f;

    for (ListCell cell = currentLayer.firstCell(); cell != null; cell = cell.succ()) {
      Node v = (Node)cell.getInfo();
      int index = v.index();

      switch (WeightHeuristic.fromOrdinal(weightHeuristic)){
        case BARYCENTER:
          nodeWeights[index] = calculateBarycenter(v, currentCount,
                                                   false, previousCount, positions);
          break;
        case MEDIAN:
          nodeWeights[index] = calculateMedian(v, currentCount, false, previousCount, positions);
      }

      // Tie-breaker that is small next to real weight differences, so nodes with equal weights
      // keep their current order. With previousCount 10 and position 5 it adds 5 / 2000 = 0.0025.
      nodeWeights[index] += (float)positions[index] / (previousCount * 200);

      if(layerIndices !=  null) {
        int layerIndex = layerIndices[index];
        if(layerIndex < 0) {
          nodeWeights[index] = 2 * nodeWeights[index] * (laneCapacities[layer] + 1);
        } else {
          // Each step of layerIndex adds 2 * (previousCount + 1), so nodes with a higher index
          // sort after lower ones while weights stay below that step. With previousCount 4 it adds
          // 10 for index 0 and 20 for index 1.
          nodeWeights[index] += (layerIndex + 1) * (2 * (previousCount + 1));
        }
      }

      // maxWeight starts at 1, so the scaling below never divides by less than 1.
      if(maxWeight < nodeWeights[index]) {
        maxWeight = nodeWeights[index];
      }
    }

    // scale the weights by the largest one before applying degree and offset
    if(compactor !=  null) {
      for (ListCell c = currentLayer.firstCell(); c != null; c = c.succ()) {
        int index = ((Node)c.getInfo()).index();
        // With weight 6, maxWeight 12, degree 3 and offset 2 the result is 0.5 * 3 + 2 = 3.5.
        nodeWeights[index] = (nodeWeights[index] / maxWeight) * nodeDegrees[index] + edgeLayerIndices
            [index];
      }
    }

    if(grouping.isActive()) {
      grouping.orderLayer(currentLayer, layer, nodeWeights, positions,
                                                 true, dpKeyCache);
    } else {
      sortLayer(currentLayer, positions, nodeComparator);
    }

    // This sweep passes 1 and sweepFromBelow passes 2, so the two directions are marked apart.
    crossingMinimizer.markLayer(layer, 1, true);
    if(auxiliaryHelper != null) {
      auxiliaryHelper.processLayer(currentLayer, positions, ldp);
    }
    if(constraintData != null) {
      constraintData.adjustLayer(currentLayer, positions, layer);
    }

    if(!active) {
      return;
    }

    // With grouping active, the edge order below is only updated when finalizeOnly is set.
    if(grouping.isActive()) {
      if(!finalizeOnly) {
        return;
      }
    }

    // Edges of the sorted layer are ordered first, then the layer order is updated, then the
    // previous layer's edges.
    sortCellEdges(currentLayer, currentLayerComparator, null);
    updateLayerOrder(currentLayer, true, false, positions);
    sortCellEdges(previousLayer, (Comparator)null, edgeOrderComparator);
  }

  void sweepFromBelow(YList[] lists, int layer, int[] positions,
                               ILayoutDataProvider ldp, final SimpleMap dpKeyCache) {
    // Requires layer < lists.length - 1, since the weights come from the layer below.
    YList nextLayer = lists[layer + 1];
    YList currentLayer = lists[layer];
    int nextCount = nextLayer.size();
    int currentCount = currentLayer.size();

    float maxWeight = 1.0f;

    for (ListCell cell = currentLayer.firstCell(); cell != null; cell = cell.succ()) {
      Node v = (Node)cell.getInfo();
      int index = v.index();
      switch (WeightHeuristic.fromOrdinal(weightHeuristic)) {
        case BARYCENTER:
          nodeWeights[index] = calculateBarycenter(v, currentCount, true, nextCount, positions);
          break;
        case MEDIAN:
          nodeWeights[index] = calculateMedian(v, currentCount, true, nextCount, positions);
      }

      nodeWeights[index] += (float)positions[index] / (nextCount * 200);

      if(layerIndices !=  null) {
        int layerIndex = layerIndices[index];
        if(layerIndex < 0) {
          nodeWeights[index] = 2 * nodeWeights[index] * (laneCapacities[layer] + 1);
        } else {
          nodeWeights[index] += (layerIndex + 1) * (2 * (nextCount + 1));
        }
      }

      if(maxWeight < nodeWeights[index]) {
        maxWeight = nodeWeights[index];
      }
    }

    // scale the weights by the largest one before applying degree and offset
    if(compactor != null) {
      for (ListCell c = currentLayer.firstCell(); c != null; c = c.succ()) {
        int index = ((Node)c.getInfo()).index();
        nodeWeights[index] = (nodeWeights[index] / maxWeight) *
                       nodeDegrees[index] + edgeLayerIndices[index];
      }
    }

    if(grouping.isActive()) {
      grouping.orderLayer(currentLayer, layer, nodeWeights, positions,
                                                 false, dpKeyCache);
    } else {
      sortLayer(currentLayer, positions, nodeComparator);
    }

    crossingMinimizer.markLayer(layer, 2, true);
    if(auxiliaryHelper != null) {
      auxiliaryHelper.processLayer(currentLayer, positions, ldp);
    }

    if(constraintData != null) {
      constraintData.adjustLayer(currentLayer, positions, layer);
    }

    if(!active) {
      return;
    }

    if(grouping.isActive()) {
      if(!finalizeOnly) {
        return;
      }
    }

    sortCellEdges(currentLayer, (Comparator)null, crossingOrderComparator);
    updateLayerOrder(currentLayer, false, true, positions);
    sortCellEdges(nextLayer, layerComparator, null);
  }

  /**
   * With backward set, out-edges toward the next layer are read, otherwise in-edges. nodeWeights2
   * must hold at least as many entries as the node has edges on that side.
   */
  private float calculateMedian(Node node, int currentCount, boolean backward, int prevCount,
                                int[] positions) {
    int len = 0;

    if(backward) {
      Edge edge = node.firstOutEdge();
      while(edge != null) {
        Node other = edge.target();
        int otherIndex = other.index();
        int otherLayer = nodeLayerIndex[otherIndex];
        if(otherLayer < 0) {
          // neighbour without layer index: use the source of one of its other incoming edges
          Edge inEdge = edge.nextInEdge() != null ? edge.nextInEdge() : edge.prevInEdge();
          // Requires the neighbour to have a second incoming edge, or inEdge is null.
          float pos = positions[inEdge.source().index()];
          if(edgeFlags != null){
            int edgeIndex = inEdge.index();

            switch(edgeFlags[edgeIndex]){
              case -1:
                // The flag moves the position by 0.3 to one side, and the edge weight moves it by
                // 0.01 per unit.
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos -= inEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        } else {
          float pos = positions[otherIndex];
          if(backwardDirections != null){
            int edgeIndex = edge.index();

            switch(backwardDirections[edgeIndex]) {
              case -1:
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos += outEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        }
        edge = edge.nextOutEdge();
        len++;
      }
    } else {
      Edge edge = node.firstInEdge();
      while(edge != null) {
        Node other = edge.source();
        int otherIndex = other.index();
        int otherLayer = nodeLayerIndex[otherIndex];
        if(otherLayer < 0) {
          // neighbour without layer index: use the target of one of its other outgoing edges
          Edge outEdge = edge.nextOutEdge() != null ? edge.nextOutEdge() : edge.prevOutEdge();
          float pos = positions[outEdge.target().index()];
          if(backwardDirections != null){
            int edgeIndex = outEdge.index();

            switch (backwardDirections[edgeIndex]) {
              case -1:
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos -= outEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        } else {
          float pos = positions[otherIndex];
          if(edgeFlags != null){
            int edgeIndex = edge.index();

            switch (edgeFlags[edgeIndex]) {
              case -1:
                pos -= 0.3f;
                break;
              case 1:
                pos += 0.3f;
                break;
              default:
                break;
            }

            pos += inEdgeWeights[edgeIndex] * 0.01f;
          }

          nodeWeights2[len] = pos;
        }
        edge = edge.nextInEdge();
        len++;
      }
    }

    // Without neighbours the node's own position is scaled into the adjacent layer's range. With
    // prevCount 5, currentCount 3 and position 2 the result is 4 * 2 / 2 = 4.
    if(len == 0) {
      return (float)((prevCount - 1) * positions[node.index()]) / (currentCount - 1);
    }
    // Only the first len entries are sorted; later ones belong to earlier calls.
    Arrays.sort(nodeWeights2, 0, len);
    // For even len, m is the upper of the two middle indices.
    int m = len >> 1;

    if((len % 2) == 1) {
      return nodeWeights2[m];
    } else {
      if(len == 2) {
        return (nodeWeights2[0] + nodeWeights2[1]) * 0.5f;
      } else {
        // weighted median: lean towards the side whose values lie closer together
        float left = nodeWeights2[m - 1] - nodeWeights2[0];
        float right =  nodeWeights2[len - 1] - nodeWeights2[m];
        // Both spreads zero would give 0 / 0, so the plain average is used.
        if(left == 0f && right == 0f) {
          return (nodeWeights2[m - 1] + nodeWeights2[m]) * 0.5f;
        }
        // For values 0, 1, 2, 10: left 1, right 8, result (1 * 8 + 2 * 1) / 9 ≈ 1.11, close to the
        // tighter left side.
        return (nodeWeights2[m - 1] * right + nodeWeights2[m] * left) / (left + right);
      }
    }
  }
}
