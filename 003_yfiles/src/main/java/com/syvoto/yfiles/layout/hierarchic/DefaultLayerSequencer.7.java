package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Dfs;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.LayoutGraph;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

/**
 * Rearranges the nodes within the layers to reduce edge crossings.
 */
@SuppressWarnings("unchecked")
public class DefaultLayerSequencer implements ISequencer
  {

  private int iterationLimit = 50;
  private boolean randomizationRoundsSet = false;
  private boolean active = true;
  private boolean finalizeOnly = false;
  private long deadlineMillis = Long.MAX_VALUE;

  // graph entities
  private byte[] edgeFlags;
  private byte[] backwardDirections;

  private LayoutGraph layoutGraph;
  private ILayoutDataProvider dataProvider;
  private YList[] layers;
  private int[] layerCounts;

  int[] layerIndices; // Lane index of each node, used for swim lanes
  int[] laneCapacities;
  Comparator<Object> fallbackComparator;
  private ExcludedNodeFilter compactor;
  private CrossingEvaluator auxiliaryHelper;
  private CrossingCounter crossingMinimizer;
  private GroupingSupport grouping;
  private AbortHandler abortHandler;

  private int bestLayerIndex = -1;
  private int currentLayer;

  private int currentResult;

  private long startTimeMillis;

  private static final int RANDOM_MODE = 4;
  private static final byte ITERATION_FLAG = 3;
  private static final byte FORWARD = 1;

  /**
   * Moves each visited node to the end of its layer.
   */
  private static final class DfsLayerMover extends Dfs {
    private final ListCell[] cells;
    private final int[] layerNumbers;
    private final DefaultLayerSequencer sequencer;

    public DfsLayerMover(DefaultLayerSequencer sequencer, ListCell[] cells, int[] layerNumbers) {
      this.sequencer = sequencer;
      this.cells = cells;
      this.layerNumbers = layerNumbers;
    }

    @Override
    protected void preVisit(Node node, int dfsNumber) {
      ListCell cell = cells[node.index()];
      // A negative value means the node was in no layer, so it is left where it is.
      int layer = layerNumbers[node.index()] - 1;
      if (layer >= 0) {
        YList list = sequencer.layers[layer];
        // Moving each visited cell to the end leaves every layer in the order the search first
        // reached its nodes.
        list.removeCell(cell);
        list.addLastCell(cell);
      }
    }
  }

  private int getIterationLimit() {
    // Without explicitly set rounds, a deadline under 10000 ms caps the rounds at 14.
    if (randomizationRoundsSet || deadlineMillis >= 10000) {
      return iterationLimit;
    } else {
      // a tight time limit allows only a few rounds
      return 14;
    }
  }

  private int getPassCount() {
    // More than 3000 edges or a deadline under 100 ms disables extra passes.
    if (layoutGraph.edgeCount() > 3000 || deadlineMillis < 100) {
      return 0;
    } else if (layoutGraph.edgeCount() > 300 || deadlineMillis < 10000) {
      return 4;
    } else {
      return 8;
    }
  }

  private boolean hasTimeLeft() {
    long currentHOD = System.currentTimeMillis() - startTimeMillis;
    // The default deadline Long.MAX_VALUE means only the abort handler can end the work.
    return currentHOD <= deadlineMillis && !abortHandler.check();
  }

  /**
   * Sorts all nodes in each layer according to the direction of their incident edges.
   *
   * @param theGraph The graph
   * @param theLayers the layering of the graph's nodes
   * @param layerIndices an array with one entry per node of the graph
   */
  private void orderNodesByEdgeDirection(LayoutGraph theGraph, YList[] theLayers, int[] layerIndices) {
    boolean halted = NodeDataType.isHalted();

    int[] numberOfDirectedEdges = new int[layerIndices.length];
    for (INodeCursor cursor = theGraph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();

      /*
       * 1: only edges with direction 1, -1: only edges with direction -1, 0: mixed or none
       */
      int edgeDirection = 0;
      IEdgeCursor ec = node.getEdgeCursor();
      while (ec.ok() && !halted && edgeDirection > -3) {
        Edge e = ec.edge();

        // The flag is read from this node's side: edgeFlags when the node is the source,
        // backwardDirections when it is the target.
        byte flags = e.source() == node
                ? edgeFlags[e.index()]
                : backwardDirections[e.index()];
        if (flags == -1) {
          // An edge pointing the other way after a 1 sets -3, which ends the scan because the node
          // is mixed. Example: flags 1 then -1 give 1, then -3, and the node is stored as 0.
          edgeDirection = (edgeDirection == 1 ? -3 : -1);
        } else if (flags == 1) {
          edgeDirection = (edgeDirection == -1 ? -3 : 1);
        }
        ec.next();
      }
      // Both -3 (mixed) and -2 collapse to 0, so the stored values are only -1, 0 or 1.
      numberOfDirectedEdges[node.index()] = edgeDirection < -1 ? 0 : edgeDirection;
    }
    sortAllLayers(new NodeIndexComparator(numberOfDirectedEdges));
  }

  private static final class NodeIndexComparator implements Comparator<Object> {
    private final int[] indices;

    public NodeIndexComparator(int[] indices) {
      this.indices = indices;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      Node u = (Node) o1;
      Node v = (Node) o2;
      // Compares v before u, so values sort in descending order: nodes with 1 come first, then 0,
      // then -1.
      return Comparators.compare(indices[v.index()], indices[u.index()]);
    }
  }

  boolean assignSwimlanes(Graph rankedGraph, YList[] theLayers, ILayoutDataProvider theDataProvider) {
    // Compute swimlane membership
    boolean halted = NodeDataType.isHalted();
    int[] computedLaneIndices = new int[rankedGraph.nodeCount()];
    int numberOfLanes = -1;
    int lanesCount = 0;
    for (int i = 0; !halted && i < computedLaneIndices.length; i++) {
      computedLaneIndices[i] = -1;
    }

    for (int j = 0; !halted && j < theLayers.length; j++) {
      YList layer = theLayers[j];
      for (ListCell currentCell = layer.firstCell(); !halted && currentCell != null; currentCell = currentCell.succ()) {
        Node theNode = (Node) currentCell.getInfo();
        SwimlaneDescriptor sd = theDataProvider.getNodeData(theNode).getSwimLaneDescriptor();
        if ((!halted) && (sd != null)) {
          lanesCount++;
          int laneIndex = sd.getComputedLaneIndex();
          computedLaneIndices[theNode.index()] = laneIndex;
          numberOfLanes = Math.max(numberOfLanes, laneIndex);
        }
      }
    }

    // Lanes are applied only if some node has a descriptor and the highest lane index is above 0.
    // Nodes without a descriptor keep -1.
    if (lanesCount > 0 && numberOfLanes > 0) {
      layerIndices = computedLaneIndices;
      laneCapacities = new int[theLayers.length];
      for (int i = 0; !halted && i < laneCapacities.length; i++) {
        // Each layer gets the highest lane index, not a count of lanes.
        laneCapacities[i] = numberOfLanes;
      }

      if (grouping != null && grouping.isActive()) {
        grouping.applySwimlanes(theLayers, layerIndices, laneCapacities);
      }

      return true;
    } else {
      layerIndices = null;
      laneCapacities = null;
      return false;
    }
  }

  /**
   * Orders the nodes of each layer by a depth first search over the graph.
   * @param theGraph the graph to order
   */
  void orderLayers(Graph theGraph, YRandom random) {
    boolean halted = NodeDataType.isHalted();

    // get a start node for the search
    Node dfsStartNode = null;
    ListCell[] cells = new ListCell[theGraph.nodeCount()];
    int[] indices = new int[theGraph.nodeCount()];

    for (int i = 0; !halted && i < layers.length; i++) {
      YList layer = layers[i];
      if (dfsStartNode == null) {
        dfsStartNode = (Node) layer.first();
      }

      for (ListCell cell = layer.firstCell(); cell != null && !halted; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        cells[node.index()] = cell;
        // Layer numbers are stored one-based so that 0 marks a node in no layer. DfsLayerMover
        // subtracts 1 and skips such nodes.
        indices[node.index()] = i + 1;
      }
    }

    if (random != null) {
      // use the random number generator to start from a random node
      int toPassBy = random.nextInt(theGraph.nodeCount());
      for (INodeCursor nc = theGraph.getNodeCursor(); !halted && nc.ok(); nc.next()) {
        Node n = nc.node();
        if (toPassBy == 0) {
          dfsStartNode = n;
          break;
        }
        toPassBy--;
      }

      shuffleNodeKeys(theGraph, random);

      // initialize layerCounts with 0's instead of re-allocating
      Arrays.fill(layerCounts, 0);
    }

    Comparator<Object> inComparator = crossingMinimizer.createComparator(new EdgeOrdering.ByteSideOrderZeroNeutral(edgeFlags), false, random);

    EdgeOrdering.ByteSideOrderZeroNeutral outComparator = new EdgeOrdering.ByteSideOrderZeroNeutral(backwardDirections);
    // Edges are sorted before the search so that neighbours are visited in comparator order.
    theGraph.sortEdges(outComparator, inComparator);
    Dfs dfs = new DfsLayerMover(this, cells, indices);

    // Undirected traversal also follows incoming edges. Look-further mode continues from unvisited
    // nodes, so disconnected parts are ordered too.
    dfs.setDirectedMode(false);
    dfs.setLookFurtherMode(true);
    dfs.start(theGraph, dfsStartNode);
    if (compactor != null) {
      Comparator oldPA = compactor.createLayerComparator(theGraph, layers, layerCounts, true);
      sortAllLayers(oldPA);
    } else if (fallbackComparator != null) {
      sortAllLayers(fallbackComparator);
    } else {
      assignOrderIndices();
    }

    for (int i = 0; i < layers.length; ++i) {
      crossingMinimizer.updateLayer(i, 0, false);
    }
  }

  /**
   * Calculates the new order for all the layers of the graph.
   */
  private PermutationResult computeBestOrdering(YRandom random, ILayoutDataProvider dp) {
    boolean halted = NodeDataType.isHalted();

    PermutationResult bestSolution = new PermutationResult();
    PermutationResult currentSolution = null;
    boolean newOrderingFound = false;
    int[] bestCounts = new int[layerCounts.length];

    // A value of 4 picks a random start mode 0 to 3, a value of 0 or more fixes the mode, and -1
    // picks mode 0 or 1 at random.
    int initialRandomDirection = bestLayerIndex == 4
                                 ? random.nextInt(4)
                                 : bestLayerIndex >= 0
                                   ? bestLayerIndex
                                   : random.nextInt(2);

    int randomDirection = initialRandomDirection;
    if (abortHandler.check()) {
      return bestSolution;
    }

    int failedSiftRuns = 0;
    int worseSiftRuns = 0;
    // Stops after 2 worse runs or 6 equal runs, or when the best result cannot improve further.
    while (worseSiftRuns < 2 && !halted && failedSiftRuns < 6 && bestSolution.canImprove()) {
      currentSolution = buildSequence(randomDirection, random, dp);
      // keep an improved solution, otherwise count worse and equal results separately
      if (currentSolution.isBetterThan(bestSolution)) {
        bestSolution = currentSolution;
        newOrderingFound = true;
        // Snapshot of the per-layer counts for the best run, since later runs overwrite
        // layerCounts.
        copyArray(layerCounts, bestCounts);
      } else if (bestSolution.isBetterThan(currentSolution)) {
        worseSiftRuns++;
      } else {
        failedSiftRuns++;
      }

      // Modes 0 and 1 alternate between the upper and lower half. After modes 2 or 3, a random 0
      // or 1 is chosen.
      randomDirection = (randomDirection > 1) ?
              random.nextInt(2) : (randomDirection + 1) % 2;
    }
    // newOrderingFound implies at least one run, so currentSolution is non-null here. The layers
    // hold the last run's order, so they are restored only if that run was worse.
    if (newOrderingFound && bestSolution.isBetterThan(currentSolution)) {
      // restore the best ordering found
      rebuildOrder(bestCounts);
    }
    return bestSolution;
  }

  /**
   * Sorts the incoming and outgoing edges of all the nodes in the given list according to the given comparators.
   * @param layer the graph's nodes to sort edges of
   * @param inComparator the comparator to order incoming edges
   * @param outComparator the comparator to order outgoing edges
   */
  private void sortCellEdges(YList layer, Comparator<Object> inComparator, Comparator<Object> outComparator) {
    boolean running = NodeDataType.isRunning();
    if ((inComparator != null) || (outComparator != null)) {
      for (ListCell cell = layer.firstCell(); cell != null; cell = cell.succ()) {
        Node n = (Node) cell.getInfo();
        if (inComparator != null) {
          n.sortInEdges(inComparator);
        }
        if (outComparator != null) {
          n.sortOutEdges(outComparator);
        }
        if (!running) {
          break;
        }
      }
    }
  }

  /**
   * Sorts the edges in the given graph.
   */
  private void sortGraphEdges(Graph graph, Comparator<Object> rankComparator, Comparator<Object> crossCountComparator) {
    if ((rankComparator != null) || (crossCountComparator != null)) {
      graph.sortEdges(rankComparator, crossCountComparator);
    }
  }

  /**
   * Sweeps the layers up and down, starting at a layer chosen by the specified mode.
   */
  private PermutationResult buildSequence(int mode, Random random, ILayoutDataProvider dp) {
    boolean running = NodeDataType.isRunning();
    int startLayer = 0;

    if (mode == 0) {
      // With 10 layers, mode 0 starts in 0..4 and mode 1 in (10+0..9)/2 = 5..9. Modes not listed
      // start at layer 0.
      startLayer = random.nextInt(layers.length) / 2;
    } else if (mode == 1) {
      startLayer = (layers.length + random.nextInt(layers.length)) / 2;
    } else if (mode == 20) {
      startLayer = random.nextInt(layers.length);
    } else if (mode == 2) {
      startLayer = currentLayer;
    }

    grouping.initSweep(startLayer);

    crossingMinimizer.updateLayer(startLayer, ITERATION_FLAG, false);

    SimpleMap nodeMap = new SimpleMap();
    // sweep towards the first layer
    for (int i = startLayer - 1; i >= 0; i--) {
      sweepFromBelow(layers, i, layerCounts, dp, nodeMap);
      // Stopping here still runs the downward sweep.
      if (!running) {
        break;
      }
    }

    // sweep towards the last layer
    for (int i = startLayer + 1; i < layers.length; i++) {
      sweepFromAbove(layers, i, layerCounts, dp, nodeMap);
      // Stopping here skips the final direction selection.
      if (!running) {
        return createResult();
      }
    }

    // The best direction is chosen only without active grouping, unless finalizeOnly is set.
    if (active && (!grouping.isActive() || finalizeOnly)) {
      selectBestDirection(layerCounts);
    }

    return createResult();
  }

  private PermutationResult createResult() {
    double crossingCost = totalCrossingCost(dataProvider);
    // Without a crossing counter the result reports 0 crossings.
    int crossings = crossingMinimizer != null ? crossingMinimizer.getCrossingCount() : 0;
    return new PermutationResult(crossingCost, crossings);
  }

}
