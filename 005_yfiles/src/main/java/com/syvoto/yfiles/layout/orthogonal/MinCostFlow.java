/*
 * Computes a minimum-cost flow on a Graph from integer lower and upper edge capacities, edge costs
 * and node supplies, writes each edge's flow to an edge map and optional node potentials to a node
 * map, and returns the total cost. solve loads the inputs through initialize, temporarily links
 * the first node to every other node with a pair of opposite high-cost edges, and reverses
 * negative-cost edges. It then runs capacity-scaling phases in which findShortestPath, a Dijkstra
 * search over reduced costs using DistanceHeap, routes excess to deficit nodes. The distance,
 * potential and flow arrays are shared fields used by solve, findShortestPath and
 * checkFeasibility, and the graph is edited during solve before being restored.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.NetworkFlows;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Timer;

/**
 * Min-cost flow solver based on capacity scaling and successive shortest paths.
 */
class MinCostFlow {
  /**
   * Set by initialize; solve adds helper edges, reverses edges and removes the helpers again on
   * this graph.
   */
  private Graph graph;
  private int[] lowerCapacity;
  private int[] upperCapacity;
  private int[] cost;
  /**
   * Supply per node index: positive values must be sent out, negative values must be received.
   */
  private int[] supply;
  private int[] distance;
  /**
   * Node potentials kept across all findShortestPath calls of one solve; the reduced cost of an
   * edge is its cost plus potential of its source minus potential of its target.
   */
  private int[] potential;
  private int[] flow;
  private int edgeCount;
  private int nodeCount;
  /**
   * One plus the sum of all positive supplies; replaces infinite upper capacities, because no edge
   * can usefully carry more than that.
   */
  private int supplyBound;

  private Statistics statistics = new Statistics();

  private boolean computePotentials = false;
  private boolean strictChecks = true;

  /**
   * The heap, the per-node heap entries and visitedIndices are all sized by the node count of the
   * graph passed to solve.
   */
  private DistanceHeap queue;
  private HeapNode[] nodeEntries;
  private int[] visitedIndices;
  private int visitedCount;

public MinCostFlow() {
}

public String getStatistics() {
    return statistics.toString();
}

public void setComputePotentials(boolean c) {
    computePotentials = c;
}

/**
 * Requires a graph with at least one node, since firstNode supplies the hub and nodeCount is a
 * divisor; lCap may be null, meaning all-zero lower bounds, and a null potentialMap is skipped.
 * The return value is the sum of final flow times the caller's cost over the caller's edges.
 */
public int solve(Graph g, IDataProvider lCap, IDataProvider uCap, IDataProvider cst, IDataProvider sup, IEdgeMap flowMap, INodeMap potentialMap) {
    statistics.reset();
    initialize(g, lCap, uCap, cst, sup);

    // Connect the first node of the graph with every other node by a pair
    // of edges in both directions. These edges form a spanning tree,
    // which functions as start solution and that allows for fast path
    // search during augmentation.
    // We calculate the maximum absolute edge cost; multiplied by the node
    // count it is used for setting the weights of the added edges greater
    // than that of any shortest path.
    // Additionally find the maximum edge capacity, which is needed for
    // the scaling algorithm.
    int sumOfWeights = 0;
    // Maximum upper capacity, later raised to the largest absolute supply; it sets the first
    // scaling step.
    int maxCapacity = 0;
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      int eIdx = ec.edge().index();
      int absCost = Math.abs(cost[eIdx]);
      if (absCost > sumOfWeights) {
          sumOfWeights = absCost;
      }
      if (upperCapacity[eIdx] > maxCapacity) {
          maxCapacity = upperCapacity[eIdx];
      }
      ec.next();
    }
    // Keeps sumOfWeights times nodeCount within int range; e.g. maximum absolute cost 7 and 4
    // nodes give helper edges a cost of 28.
    if (Integer.MAX_VALUE / nodeCount < sumOfWeights) {
        throw new RuntimeException("Internal error: maxPathCost overflow!");
    }
    sumOfWeights *= nodeCount;
    // Holds the 2·(nodeCount−1) helper edges so they can be told apart and removed at the end.
    EdgeList tree = new EdgeList();
    Node source = graph.firstNode();
    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok()) {
      Node n = nc.node();
      if (n != source) {
        tree.add(graph.createEdge(n, source));
        tree.add(graph.createEdge(source, n));
      }
      nc.next();
    }
    // Re-read because the helper edges were added; the flow and working arrays must cover their
    // indices too.
    edgeCount = graph.edgeCount();
    potential = new int[nodeCount];
    flow = new int[edgeCount];
    // working arrays for the modified graph
    int[] excess = new int[nodeCount];
    Edge[] pred = new Edge[nodeCount];
    int[] residualCapacity = new int[edgeCount];
    int[] altCost = new int[edgeCount];
    int[] altCapacity = new int[edgeCount];
    nc = graph.getNodeCursor();
    while (nc.ok()) {
      int n = nc.node().index();
      int s = supply[n];
      int abs = Math.abs(s);
      if (abs > maxCapacity) {
        maxCapacity = abs;
      }
      excess[n] = s;
      nc.next();
    }
    // Helper edges get unlimited capacity and the large cost, so any excess can always be routed,
    // but only when no real path exists.
    ec = tree.edges();
    while (ec.ok()) {
        int e = ec.edge().index();
        residualCapacity[e] = Integer.MAX_VALUE;
        altCost[e] = sumOfWeights;
        altCapacity[e] = Integer.MAX_VALUE;
        ec.next();
    }
    // Compute an initial solution,
    // i.e. change flow according to cheap edges or lower bounds.
    // Edges with negative cost are saturated and temporarily reversed,
    // so that the modified graph has non-negative cost only.
    EdgeList edgesToReverse = new EdgeList();
    // Only the seed for the doubling loop that picks the first scaling step.
    int maxFlowValue = 1;
    ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      int eIdx = edge.index();
      int source_id = edge.source().index();
      int target_id = edge.target().index();
      // A maximal residual capacity marks a helper edge, whose values are already set.
      if (residualCapacity[eIdx] == Integer.MAX_VALUE) {
        ec.next();
        continue;
      }
      int ccc = cost[eIdx];
      // Residual capacity is upper minus lower, because the lower bound is sent up front via the
      // excess changes below.
      residualCapacity[eIdx] = upperCapacity[eIdx];
      altCost[eIdx] = ccc;
      // add lowerBound flow on edge e:
      int lcd = lowerCapacity[eIdx];
      if (lcd != 0) {
        // change flow
        excess[source_id] -= lcd;
        excess[target_id] += lcd;
        residualCapacity[eIdx] -= lcd;
      }
      altCapacity[eIdx] = residualCapacity[eIdx];
      // A negative-cost edge is pushed to full residual capacity and then reversed with positive
      // cost; e.g. u→v with residual 5 and cost −3 moves 5 units of excess from u to v and becomes
      // v→u with cost 3, where flow now means undoing that push.
      if (altCost[eIdx] < 0) {
        edgesToReverse.add(edge);
        excess[source_id] -= residualCapacity[eIdx];
        excess[target_id] += residualCapacity[eIdx];
        altCost[eIdx] *= -1;
        graph.reverseEdge(edge);
      }
      ec.next();
    }
    // Start scaling with the smallest power of two above the capacity bound:
    int capacityAdjust = (maxCapacity * edgeCount) / (nodeCount * nodeCount);
    int gamma = maxFlowValue;
    while (gamma <= capacityAdjust) {
      gamma *= 2;
    }
    // Primal-Dual Augmenting Loop:
    for (int j = gamma; j > 0; j = (j == 1 ? 0 : j / 2)) {
      statistics.scalings++;
      ec = graph.getEdgeCursor();
      while (ec.ok()) {
        Edge edge = ec.edge();
        int eIdx = edge.index();
        int sauID = edge.source().index();
        int tarID = edge.target().index();
        // Flow plus altCapacity always equals residualCapacity on each edge; arcs usable at step j
        // with negative reduced cost are saturated, and those with positive reduced cost are
        // emptied, so the Dijkstra search below sees no negative reduced cost on them.
        int redCost = altCost[eIdx] + potential[sauID] - potential[tarID];
        int rC = altCapacity[eIdx];
        if (rC >= j && redCost < 0) {
          excess[tarID] += altCapacity[eIdx];
          excess[sauID] -= altCapacity[eIdx];
          flow[eIdx] = residualCapacity[eIdx];
          altCapacity[eIdx] = 0;
        }
        else if (flow[eIdx] >= j && redCost > 0) {
          excess[sauID] += flow[eIdx];
          excess[tarID] -= flow[eIdx];
          flow[eIdx] = 0;
          altCapacity[eIdx] = residualCapacity[eIdx];
        }
        ec.next();
      }
      // while still excess nodes:
      for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node sn = nc.node();
        int snID = sn.index();
        // A node keeps augmenting while it holds at least j excess; a null result means no node
        // with a deficit of j is reachable this phase.
        while (excess[snID] >= j) {
          statistics.augmentations++;
          Node t = findShortestPath(sn, j, altCost, altCapacity, flow, excess, pred);
          if (t == null) {
            break;
          }
          int nID = t.index();
          // The amount sent is the source excess, cut to the path bottleneck and to the target
          // deficit; e.g. excess 7, path capacities 5 and 9 and target excess −3 give 3.
          int dgamma = excess[snID];
          // bottleneck capacity along the path from t back to sn
          for (Node left = t; left != sn; ) {
            Edge aEdge = pred[left.index()];
            int curCapacity;
            if (left == aEdge.target()) {
              curCapacity = altCapacity[aEdge.index()];
              left = aEdge.source();
            }
            else {
              curCapacity = flow[aEdge.index()];
              left = aEdge.target();
            }
            if (curCapacity < dgamma) {
              dgamma = curCapacity;
            }
          }
          if (dgamma > -excess[nID])
          {
            dgamma = -excess[nID];
          }
          // Same walk again, now moving dgamma along forward edges and cancelling it on backward
          // ones, which keeps flow plus altCapacity constant.
          for (Node left = t; left != sn; ) {
            Edge aEdge = pred[left.index()];
            int aID = aEdge.index();
            if (left == aEdge.target()) {
              flow[aID] += dgamma;
              altCapacity[aID] -= dgamma;
              left = aEdge.source();
            }
            else {
              flow[aID] -= dgamma;
              altCapacity[aID] += dgamma;
              left = aEdge.target();
            }
          }
          excess[snID] -= dgamma;
          excess[nID] += dgamma;
        }
      }
    }
    // determine flow feasibility
    boolean feaciblity = true;
    // Reversed edges are turned back and their flow converted; e.g. residual 5 with 2 units sent
    // back on the reversed edge leaves 3 on the original.
    ec = edgesToReverse.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      int eIndex = edge.index();
      flow[eIndex] = residualCapacity[eIndex] - flow[eIndex];
      graph.reverseEdge(edge);
      ec.next();
    }

    // Flow left on any helper edge means the supplies could not be balanced through the real edges
    // alone.
    ec = tree.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      if ((flow[edge.index()]) != 0) {
          feaciblity = false;
      }
      ec.next();
    }
    for (ec = tree.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }
    if (!feaciblity) {
      throw new RuntimeException("Internal error: no feasible flow found!");
    }
    // calculate value of minCost solution
    // and compute potentials
    int totalMinCost = 0;
    ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      int eIdx = edge.index();
      // The lower bound sent up front is added back before the cost is summed with the caller's
      // costs.
      flow[eIdx] = flow[eIdx] + lowerCapacity[eIdx];
      totalMinCost += flow[eIdx] * cost[eIdx];
      flowMap.setInt(edge, flow[eIdx]);
      ec.next();
    }
    // Potentials are shifted so the smallest becomes 0; e.g. −4, 1, 3 become 0, 5, 7.
    int minPotential = Integer.MAX_VALUE;
    for (int i = 0; i < nodeCount; i++) {
        if (potential[i] < minPotential) {
            minPotential = potential[i];
        }
    }
    if (potentialMap != null) {
        nc = graph.getNodeCursor();
        while (nc.ok()) {
            Node n = nc.node();
            potentialMap.setInt(n, potential[n.index()] - minPotential);
            nc.next();
        }
    }
    // Runs a Bellman-Ford check from each node not yet reached by an earlier check, and fails if
    // the final residual network still contains a negative-cost cycle.
    if (computePotentials) {
        int[] visited = new int[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            if (visited[i] == 0) {
                if (!checkFeasibility(i, visited)) {
                    throw new RuntimeException("Internal error: negative cost cycle found!");
                }
            }
        }
    }
    statistics.recordElapsed();
    return totalMinCost;
}

/**
 * Creates a temporary edge map, passes it to solve together with the given providers, and disposes
 * it afterwards so no map stays on the graph; returns solve's cost.
 */
public int solveWithTempNodeMap(Graph g, IDataProvider lCap, IDataProvider uCap, IDataProvider cst, IEdgeMap fMap, INodeMap pMap) {
    // the fresh edge map serves as all-zero lower capacities
    IEdgeMap sMap = g.createEdgeMap();
    int solution = solve(g, sMap, lCap, uCap, cst, fMap, pMap);
    g.disposeEdgeMap(sMap);
    return solution;
}

/**
 * Takes a flow value from NetworkFlows, builds a temporary node map holding that value at src and
 * its negation at tar, hands it on to solveWithTempNodeMap, and disposes the map.
 */
public int solveMaxFlow(Graph g, Node src, Node tar, IDataProvider lCap, IDataProvider uCap, IEdgeMap fMap, INodeMap pMap) {
    int maxFlow = NetworkFlows.calcMaxFlow(g, src, tar, lCap, fMap);
    INodeMap supMap = g.createNodeMap();
    supMap.setInt(src, maxFlow);
    supMap.setInt(tar, -maxFlow);
    int result = solveWithTempNodeMap(g, lCap, uCap, supMap, fMap, pMap);
    g.disposeNodeMap(supMap);
    return result;
}

/**
 * Copies all inputs into arrays indexed by node and edge index and rejects negative capacities and
 * lower bounds above upper bounds.
 */
private void initialize(Graph g, IDataProvider lCap, IDataProvider uCap, IDataProvider cst, IDataProvider sup) {
    graph = g;
    edgeCount = graph.edgeCount();
    nodeCount = graph.nodeCount();

    lowerCapacity = new int[edgeCount];
    upperCapacity = new int[edgeCount];
    cost = new int[edgeCount];

    supply = new int[nodeCount];
    distance = new int[nodeCount];
    queue = new DistanceHeap(nodeCount);
    nodeEntries = new HeapNode[nodeCount];
    visitedIndices = new int[nodeCount];

    // E.g. supplies 3, −1 and 2 give a bound of 1 + 3 + 2 = 6.
    supplyBound = 1;
    INodeCursor nodeCursor = graph.getNodeCursor();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      int nodeIndex = node.index();
      nodeEntries[nodeIndex] = new HeapNode(node, nodeIndex);
      supply[nodeIndex] = sup.getInt(node);
      if (supply[nodeIndex] > 0) {
        supplyBound += supply[nodeIndex];
      }
      nodeCursor.next();
    }

    // Nodes are read first, so supplyBound is complete before any infinite upper capacity is
    // replaced by it.
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      int edgeIndex = edge.index();
      cost[edgeIndex] = cst.getInt(edge);
      if (lCap != null) {
        lowerCapacity[edgeIndex] = lCap.getInt(edge);
      }
      upperCapacity[edgeIndex] = uCap.getInt(edge);
      if (lowerCapacity[edgeIndex] < 0 || upperCapacity[edgeIndex] < 0) {
        throw new InvalidGraphStructureException("found negative capacity");
      }
      if (lowerCapacity[edgeIndex] > upperCapacity[edgeIndex]) {
        throw new InvalidGraphStructureException("found lCap > uCap");
      }
      if (upperCapacity[edgeIndex] == Integer.MAX_VALUE) {
        upperCapacity[edgeIndex] = supplyBound;
        // Since lower ≤ upper was already checked, an infinite lower bound can only occur together
        // with an infinite upper bound.
        if (lowerCapacity[edgeIndex] == Integer.MAX_VALUE) {
          throw new InvalidGraphStructureException("found infinite lCap");
        }
      }
      ec.next();
    }
}

/**
 * Dijkstra search from sn over forward edges with altCapacity of at least dgamma and backward
 * edges with flow of at least dgamma, using reduced costs; it stops at the first settled node
 * whose excess is at most −dgamma, fills pred for the path, and returns null if none is reachable.
 */
private Node findShortestPath(Node sn, int dgamma, int[] altCost, int[] altCapacity, int[] flow, int[] excess, Edge[] pred) {
    for (int i = 0; i < nodeCount; ++i) {
        distance[i] = Integer.MAX_VALUE;
    }
    Node target = null;
    Node tmp;
    int tar;
    int tmpID = sn.index();
    distance[tmpID] = 0;
    queue.clear();
    queue.insert(0, nodeEntries[tmpID]);
    visitedCount = 0;
    ConstructPotentials:
    while (!queue.isEmpty()) {
      statistics.extractMins++;
      HeapNode minEntry = queue.min();
      queue.remove(minEntry);
      tmp = minEntry.node;
      tmpID = minEntry.index;
      // Settled nodes are recorded in extraction order so only they get new potentials below.
      visitedIndices[visitedCount++] = tmpID;
      if (excess[tmpID] <= -dgamma) {
        target = tmp;
        break ConstructPotentials;
      }
      // Adding the node's potential here and subtracting the neighbour's makes newDist the path
      // length in reduced costs.
      int tmpPot = distance[tmpID] + potential[tmpID];
      int edgeID = 0;
      Edge edg = null;
      for (edg = tmp.firstOutEdge(); edg != null; edg = edg.nextOutEdge()) {
        edgeID = edg.index();
        if (altCapacity[edgeID] >= dgamma) {
          tar = edg.target().index();
          int newDist = tmpPot - potential[tar] + altCost[edgeID];
          if (newDist < distance[tar]) {
            if (distance[tar] == Integer.MAX_VALUE) {
              queue.insert(newDist, nodeEntries[tar]);
            }
            else {
              queue.update(nodeEntries[tar], newDist);
            }
            distance[tar] = newDist;
            pred[tar] = edg;
          }
        }
      }
      for (edg = tmp.firstInEdge(); edg != null; edg = edg.nextInEdge()) {
        edgeID = edg.index();
        if (flow[edgeID] >= dgamma) {
          tar = edg.source().index();
          // A backward edge is traversed against its direction, so its cost enters with opposite
          // sign.
          int newDist = tmpPot - potential[tar] - altCost[edgeID];
          if (newDist < distance[tar]) {
            if (distance[tar] == Integer.MAX_VALUE) {
              queue.insert(newDist, nodeEntries[tar]);
            }
            else {
              queue.update(nodeEntries[tar], newDist);
            }
            distance[tar] = newDist;
            pred[tar] = edg;
          }
        }
      }
    }
    // Each settled node's potential changes by its distance minus the target's distance; e.g.
    // target at 10 and a node at 4 lowers that node's potential by 6, which keeps reduced costs
    // non-negative for the next search.
    if (target != null) {
      int xy = distance[target.index()];
      for (int i = visitedCount - 1; i >= 0; i--) {
        int x = visitedIndices[i];
        potential[x] += distance[x] - xy;
      }
    }
    return target;
}

/**
 * Bellman-Ford from node i with the caller's costs over residual arcs: forward where flow is below
 * the upper capacity, backward with negated cost where flow is above the lower bound. After
 * nodeCount passes, any arc that can still be relaxed reveals a negative cycle and yields false;
 * visited marks reached nodes so solve skips them.
 */
private boolean checkFeasibility(int i, int[] visited) {
    boolean check_feasible = true;
    for (int j = 0; j < nodeCount; ++j) {
      distance[j] = Integer.MAX_VALUE;
    }
    distance[i] = 0;
    visited[i] = 1;
    for (int k = 0; k <= graph.nodeCount() - 1; k++) {
      IEdgeCursor ce;
      for (ce = graph.getEdgeCursor(); ce.ok(); ce.next()) {
        Edge e = ce.edge();
        int eIdx = e.index();
        int u = e.source().index();
        int v = e.target().index();
        if (flow[eIdx] < upperCapacity[eIdx] && distance[u] != Integer.MAX_VALUE) {
          int newDistance = distance[u] + cost[eIdx];
          if (distance[v] > newDistance) {
            distance[v] = newDistance;
            visited[v] = 1;
          }
        }
        if (flow[eIdx] > lowerCapacity[eIdx] && distance[v] != Integer.MAX_VALUE) {
          int newDistance = distance[v] - cost[eIdx];
          if (distance[u] > newDistance) {
            distance[u] = newDistance;
            visited[u] = 1;
          }
        }
      }
    }

    for (IEdgeCursor mc = graph.getEdgeCursor(); mc.ok() && check_feasible; mc.next()) {
      Edge me = mc.edge();
      int meIdx = me.index();
      int s = me.source().index();
      int t = me.target().index();
      if (distance[s] != Integer.MAX_VALUE && flow[meIdx] < upperCapacity[meIdx] && distance[t] > distance[s] + cost[meIdx]) {
        check_feasible = false;
      }
      if (distance[t] != Integer.MAX_VALUE && flow[meIdx] > lowerCapacity[meIdx] && distance[s] > distance[t] - cost[meIdx]) {
        check_feasible = false;
      }
    }
    return (check_feasible);
}

/**
 * Counts scaling phases, augmentations and heap extractions, plus elapsed time, for getStatistics.
 */
private static class Statistics {
  private String elapsed;
  private Timer timer = new Timer();
  int scalings;
  int augmentations;
  int extractMins;
  Statistics() {
  }

  public void reset() {
    scalings = 0;
    augmentations = 0;
    extractMins = 0;
    elapsed = "0";
    timer.start();
    timer.reset();
  }

  public void recordElapsed() {
    elapsed = timer.toString();
  }

  @Override
  public String toString() {
    return "\nMinCostFlow-Statistics:\n   Time: " + elapsed + "\n   Scalings: "
       + scalings + "\n   Augmentations : " + augmentations + "\n   ExtractMins: " + extractMins;
  }
}

/**
 * Binary min-heap keyed by distance and stored from slot 1; each HeapNode keeps its slot in
 * position so update and remove need no search. Two spare slots hold the sentinels used by siftUp
 * and siftDown.
 */
static class DistanceHeap {
  // heap entries, the start position of the heap is 1
  private HeapNode[] entries;
  private int size;

  DistanceHeap(int size) {
    entries = new HeapNode[size + 2];
    this.size = 0;
  }

  public void insert(int dist, HeapNode entry) {
    size++;
    entry.distance = dist;
    entry.position = size;
    siftUp(size, entry);
  }

  public void clear() {
    for (int i = 1; i <= size; i++) {
      entries[i] = null;
    }
    size = 0;
  }

  /**
   * Slot 0 holds the entry itself as a sentinel, so the loop ends at the root without a bounds
   * test because an entry is never greater than itself.
   */
  public void siftUp(int position, HeapNode entry) {
    entries[0] = entry;
    int half_position = position / 2;
    HeapNode compare;
    while ((compare = entries[half_position]).distance > entry.distance) {
      entries[position] = compare;
      compare.position = position;
      position = half_position;
      half_position >>= 1;
    }
    entries[position] = entry;
    entry.position = position;
  }

  /**
   * Moves the entry down past its smaller child until neither child is smaller.
   */
  public void siftDown(int position, HeapNode entry) {
    int new_position = position << 1;
    entries[size + 1] = entries[size];
    HeapNode compare;
    while (new_position <= size) {
      compare = entries[new_position];

      if (new_position < size && entries[new_position + 1].distance < compare.distance) {
        compare = entries[++new_position];
      }
      if (entry.distance <= compare.distance) {
          break;
      }

      entries[position] = compare;
      compare.position = position;
      position = new_position;
      new_position <<= 1;
    }
    entries[position] = entry;
    entry.position = position;
  }

  /**
   * The last entry fills the removed slot and is sifted down or up depending on whether it is
   * larger or smaller than the removed one.
   */
  public void remove(HeapNode entry) {
    HeapNode last = entries[size];
    entries[size] = null;
    size--;
    if (entry != last) {
      if (last.distance > entry.distance) {
        siftDown(entry.position, last);
      }
      else {
          siftUp(entry.position, last);
      }
    }
  }

  /**
   * Only sifts up, so it supports decreasing keys only, which is how findShortestPath calls it.
   */
  public void update(HeapNode entry, int dist) {
    entry.distance = dist;
    siftUp(entry.position, entry);
  }

  public HeapNode min() {
    return entries[1];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }
}

/**
 * One entry per node, reused by every search; index is the node index and position is the entry's
 * current heap slot.
 */
static class HeapNode {
    int distance;
    Node node;
    int index;
    int position;

    HeapNode(Node n, int i) {
        node = n;
        index = i;
    }
}
}
