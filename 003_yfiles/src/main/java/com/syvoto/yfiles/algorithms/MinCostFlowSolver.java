package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class solves the following generalized MinCostFlow-problem.
 * <p>
 * Given a directed graph with edge costs c(v, w), arc lower bounds l(v, w),
 * arc upper bounds u(v, w) and node supplies b(v).
 * Find node potentials p(i) for i in G.nodes(),
 * and flow-values f(v, w) for (v, w) in G.edges()
 * which minimize the sum over all arcs (v, w) of f(v, w) * c(v, w), such that
 * l(v, w) <= f(v, w) <= u(v, w) and sum over all edges of f(v, w) -
 * sum over all edges of f(w, v) = b(v) holds.
 * <p>
 * The algorithm used is a capacity scaling successive shortest path algorithm.
 * The code uses node-potentials to speed up the Dijkstra path searches.
 */
class MinCostFlowSolver {

  private Graph graph;
  private int[] lowerBounds;
  private int[] upperBounds;
  private int[] costs;
  private int[] supplies;
  private int[] distances;
  private int[] potentials;
  private int[] flows;
  private int edgeCount;
  private int nodeCount;
  private int unboundedCapacity;
  private Statistics statistics = new Statistics();
  private boolean checkFlow = false;
  private INodePriorityQueue priorityQueue;
  private boolean useDefaultQueue = true;


  public MinCostFlowSolver() {
  }


  public String getStatistics() {
    return statistics.toString();
  }


  public void setCheckFlow(boolean checkFlow) {
    this.checkFlow = checkFlow;
  }

  public void setPriorityQueue(INodePriorityQueue priorityQueue) {
    useDefaultQueue = false;
    this.priorityQueue = priorityQueue;
  }

  public int solve(@Nonnull Graph g,
                   @Nullable IDataProvider lCaps, @Nonnull IDataProvider uCaps,
                   @Nonnull IDataProvider edgeCosts,
                   @Nonnull IDataProvider nodeSupplies, @Nonnull IEdgeMap result,
                   @Nullable INodeMap potentialResult) {
    // initialize everything & reset statistics
    statistics.reset();
    initialize(g, lCaps, uCaps, edgeCosts, nodeSupplies);

    // its enough to choose as maxPathCost the maximum cost any edge in the original graph
    // may have
    final IEdgeCursor edges = this.graph.getEdgeCursor();
    int testPathCost = 0;
    int maxPathCost = 0;
    int maxCapacity = 0;
    while (edges.ok()) {
      final int i = edges.edge().index();
      testPathCost = Math.abs(costs[i]);
      if (testPathCost > maxPathCost) {
        maxPathCost = testPathCost;
      }
      if (upperBounds[i] > maxCapacity) {
        maxCapacity = upperBounds[i];
      }
      edges.next();
    }

    // maxPathCost * nodeCount must fit in an int, because it becomes the cost of every artificial
    // edge.
    if (Integer.MAX_VALUE / nodeCount < maxPathCost) {
      throw new RuntimeException("MinCostFlow Error: maxPathCost overflow!");
    }

    // so bad paths are longer than good ones
    testPathCost = maxPathCost * nodeCount;

    // connect every node with the first node by artificial edges in both directions
    final EdgeList artificialEdges = new EdgeList();
    // The first node is the hub for artificial edges in both directions, so every supply can
    // always reach every demand. The graph is changed here; the same edges are removed before
    // returning or throwing.
    final Node artRoot = this.graph.firstNode();
    Node node;
    INodeCursor nodes = this.graph.getNodeCursor();
    while (nodes.ok()) {
      node = nodes.node();
      if (node != artRoot) {
        artificialEdges.add(this.graph.createEdge(node, artRoot));
        artificialEdges.add(this.graph.createEdge(artRoot, node));
      }
      nodes.next();
    }
    edgeCount = this.graph.edgeCount();
    potentials = new int[nodeCount];
    flows = new int[edgeCount];

    // these buffers will be allocated once and reused for each path search
    final int[] excess = new int[nodeCount];
    final Edge[] fromEdge = new Edge[nodeCount];
    final int[] tmpCap = new int[edgeCount];
    final int[] tmpCost = new int[edgeCount];
    final int[] residualCap = new int[edgeCount];

    nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      final int i = nodes.node().index();

      // Supplies also raise maxCapacity, which sets the starting scale.
      final int b = Math.abs(supplies[i]);
      if (b > maxCapacity) {
        maxCapacity = b;
      }

      excess[i] = supplies[i];
      nodes.next();
    }

    // initialize residual capacities and costs for artificial edges
    IEdgeCursor arc = artificialEdges.edges();
    while (arc.ok()) {
      final int edgeIdx = arc.edge().index();
      tmpCap[edgeIdx] = Integer.MAX_VALUE;
      // Artificial edges cost maxPathCost * nodeCount, more than any simple path of original
      // edges. Example: 4 nodes with max |cost| 7 gives 28, so they are used only when nothing
      // else works.
      tmpCost[edgeIdx] = testPathCost;
      residualCap[edgeIdx] = Integer.MAX_VALUE;
      arc.next();
    }

    // initialization of algorithm
    final EdgeList neg_cost_edges = new EdgeList();
    Edge e;
    int edgeIdx;
    int src;
    int trg;

    IEdgeCursor edgeCursor = this.graph.getEdgeCursor();
    while (edgeCursor.ok()) {
      e = edgeCursor.edge();
      edgeIdx = e.index();
      src = e.source().index();
      trg = e.target().index();

      // artificial edges are already initialized
      if (tmpCap[edgeIdx] != Integer.MAX_VALUE) {
        tmpCap[edgeIdx] = upperBounds[edgeIdx];
        tmpCost[edgeIdx] = costs[edgeIdx];

        // Send the lower bound up front: the source loses it, the target gains it, and the
        // remaining capacity becomes u - l. Example: l=2, u=5 leaves capacity 3. The bound is
        // added back to the flow after scaling.
        if (lowerBounds[edgeIdx] != 0) { // handle lowerBounds != 0 !!!
          excess[src] -= lowerBounds[edgeIdx];
          excess[trg] += lowerBounds[edgeIdx];
          tmpCap[edgeIdx] -= lowerBounds[edgeIdx];
        }

        residualCap[edgeIdx] = tmpCap[edgeIdx];
        // A negative-cost edge starts fully used and is reversed with positive cost, so every cost
        // the path search sees is non-negative. Flow on the reversed edge stands for undoing part
        // of that saturation.
        if (tmpCost[edgeIdx] < 0) {
          // saturate edges with negative costs and reverse them
          neg_cost_edges.add(e);
          excess[src] -= tmpCap[edgeIdx];
          excess[trg] += tmpCap[edgeIdx];
          tmpCost[edgeIdx] = -tmpCost[edgeIdx];
          this.graph.reverseEdge(e);
        }
      }
      edgeCursor.next();
    }

    int delta = 1;
    // Start delta at the smallest power of two above maxCapacity * edgeCount / (nodeCount *
    // nodeCount), using integer division. Example: maxCapacity 10, 12 edges, 3 nodes gives 120 / 9
    // = 13, so delta ends at 16. If the quotient is 0, delta stays 1 and only one phase runs.
    final int maxCap = maxCapacity * edgeCount / (nodeCount * nodeCount);
    while (maxCap >= delta) {
      delta *= 2;
    }

    Node root;
    int rootIdx;
    Node pathEnd;
    Node pivot;
    int pathBottleneckCap;
    int pred;
    int pivotIdx;
    boolean clean_supply = true;
    int cost = 0;
    final AbortHandler abortHandler = AbortHandler.getFromGraph(g);

    // scaling
    while (delta > 0) {
      ++statistics.scalings;
      // saturate all edges with negative reduced cost and a residual capacity of at least delta,
      // and empty all edges with positive reduced cost and a flow of at least delta
      edgeCursor = this.graph.getEdgeCursor();
      while (edgeCursor.ok()) {
        e = edgeCursor.edge();

        edgeIdx = e.index();
        src = e.source().index();
        trg = e.target().index();

        final int reducedCost = tmpCost[edgeIdx] + potentials[src] - potentials[trg];
        // Keeps every residual arc of at least delta at non-negative reduced cost. Arcs below
        // delta are ignored in this phase, and at delta 1 all arcs are covered.
        if ((residualCap[edgeIdx] >= delta) && (reducedCost < 0)) {
          excess[trg] += residualCap[edgeIdx];
          excess[src] -= residualCap[edgeIdx];
          flows[edgeIdx] = tmpCap[edgeIdx];
          residualCap[edgeIdx] = 0;
        }
        else if ((flows[edgeIdx] >= delta) && (reducedCost > 0)) {
          excess[src] += flows[edgeIdx];
          excess[trg] -= flows[edgeIdx];
          flows[edgeIdx] = 0;
          residualCap[edgeIdx] = tmpCap[edgeIdx];
        }
        edgeCursor.next();
      }

      nodes = this.graph.getNodeCursor();
      while (nodes.ok()) {
        root = nodes.node();
        rootIdx = root.index();
        augmentLoop:
        while (excess[rootIdx] >= delta) {
          try {
            abortHandler.check();
          } catch (RuntimeException ex) {
            restoreGraph(neg_cost_edges, artificialEdges);
            throw ex;
          }
          ++statistics.augmentations;
          pathEnd = searchAugmentingPath(root, delta, tmpCost, residualCap, flows,
                                         excess, fromEdge);

          // No deficit of at least delta is reachable at this scale; the leftover excess waits for
          // a smaller delta.
          if (pathEnd == null) {
            // no augmenting path found, continue with the next node
            break augmentLoop;
          }

          // find minimal residual capacity along the path which limits the augmenting flow
          pivot = pathEnd;
          // The bottleneck is capped by root excess, path-end deficit and each arc's residual
          // capacity or flow. All of these are at least delta, so each augmentation moves at least
          // delta.
          pathBottleneckCap = excess[rootIdx];

          findBottleneck:
          while (true) {
            final int fromIdx;
            if (pivot == root) {
              fromIdx = pathEnd.index();
              if (pathBottleneckCap > -excess[fromIdx]) {
                pathBottleneckCap = -excess[fromIdx];
              }
              break findBottleneck;
            }

            fromIdx = fromEdge[pivot.index()].index();

            // If the path reached pivot through the edge's target, the edge was used forward and
            // its residual capacity limits the flow. Otherwise it was used backward and its
            // current flow limits it.
            if (fromEdge[pivot.index()].target() == pivot) {
              pred = residualCap[fromIdx];
              pivot = fromEdge[pivot.index()].source();
            }
            else {
              pred = flows[fromIdx];
              pivot = fromEdge[pivot.index()].target();
            }
            if (pred < pathBottleneckCap) {
              pathBottleneckCap = pred;
            }
          }

          // now we have the bottleneck capacity and can augment the flow along the path
          pivot = pathEnd;
          augmentPath:
          while (true) {
            if (pivot != root) {
              pivotIdx = fromEdge[pivot.index()].index();

              if (fromEdge[pivot.index()].target() == pivot) {
                flows[pivotIdx] += pathBottleneckCap;
                residualCap[pivotIdx] -= pathBottleneckCap;
                pivot = fromEdge[pivot.index()].source();
              }
              else {
                flows[pivotIdx] -= pathBottleneckCap;
                residualCap[pivotIdx] += pathBottleneckCap;
                pivot = fromEdge[pivot.index()].target();
              }
            }
            else {
              break augmentPath;
            }
          }

          // finally we have to adjust excess[root] and excess[pathEnd]
          excess[rootIdx] -= pathBottleneckCap;
          excess[pathEnd.index()] += pathBottleneckCap;
        }
        nodes.next();
      }

      delta = delta / 2;
    }

    // edges reversed because of negative costs get their flow back in the original direction
    arc = neg_cost_edges.edges();
    while (arc.ok()) {
      e = arc.edge();
      edgeIdx = e.index();
      // Convert back to the original direction: original flow = capacity - reversed flow. Example:
      // capacity 4 with reversed flow 1 gives 3. Reversal must happen before the final loop reads
      // source and target.
      flows[edgeIdx] = tmpCap[edgeIdx] - flows[edgeIdx]; // residual edges have exchanged roles at
                                                         // creation!
      this.graph.reverseEdge(e);
      arc.next();
    }

    // a flow on an artificial edge means that the supplies cannot be satisfied
    clean_supply = true;
    arc = artificialEdges.edges();

    while (arc.ok()) {
      e = arc.edge();
      if (flows[e.index()] != 0) {
        clean_supply = false;
      }
      arc.next();
    }

    // remove the artificial edges again
    arc = artificialEdges.edges();
    while (arc.ok()) {
      this.graph.removeEdge(arc.edge());
      arc.next();
    }

    if (!clean_supply) {
      throw new RuntimeException("MinCostFlow Error: no feasible flow found!");
    }

    // now we only set the flow on the given Edges and calculate minCost of flow

    cost = 0;
    final IEdgeCursor eC = this.graph.getEdgeCursor();
    int lowestPot = Integer.MAX_VALUE;
    while (eC.ok()) {
      e = eC.edge();
      edgeIdx = e.index();
      // Add back the lower bounds taken out at the start. The cost uses original costs, so
      // negative-cost edges count with their sign.
      flows[edgeIdx] += lowerBounds[edgeIdx]; // deal with nonzero lowerBounds: added flow is
                                              // counted again!
      cost += flows[edgeIdx] * costs[edgeIdx];
      result.setInt(e, flows[edgeIdx]);
      eC.next();
    }

    // get the lowest potential of the whole graph
    for (int i = 0; i < nodeCount; ++i) {
      if (potentials[i] < lowestPot) {
        lowestPot = potentials[i];
      }
    }

    if (potentialResult != null) {
      nodes = this.graph.getNodeCursor();
      while (nodes.ok()) {
        node = nodes.node();
        potentialResult.setInt(node, potentials[node.index()] - lowestPot);
        nodes.next();
      }
    }

    if (checkFlow) {
      final int[] reachedNodes = new int[nodeCount];
      for (int i = 0; i < nodeCount; ++i) {
        // Nodes already reached by an earlier search are skipped, since they were covered by it.
        if (!(reachedNodes[i] != 0 || checkNegativeCycleFrom(i, reachedNodes))) {
          throw new RuntimeException("MinCostFlow check Error: found negative cost cycle!");
        }
      }
    }
    statistics.recordTime();

    return cost;
  }

  public int solveWithDefaultEdgeMap(@Nonnull Graph g,
                                     @Nonnull IDataProvider uCaps,
                                     @Nonnull IDataProvider edgeCosts,
                                     @Nonnull IDataProvider nodeSupplies,
                                     @Nonnull IEdgeMap result,
                                     @Nullable INodeMap potentialResult) {
    // lower bounds map with default zero values
    IEdgeMap lCaps = g.createEdgeMap();
    final int minCost = solve(g, lCaps, uCaps, edgeCosts, nodeSupplies, result, potentialResult);
    g.disposeEdgeMap(lCaps);
    return minCost;
  }

  public int solveBetweenNodes(@Nonnull Graph g, @Nonnull Node source, @Nonnull Node target,
                               @Nonnull IDataProvider capacities, @Nonnull IDataProvider edgeCosts,
                               @Nonnull IEdgeMap result,
                               @Nullable INodeMap potentialResult) {
    // solve maximum flow problem first
    int flow = new MaxFlowSolver().computeMaxFlow(g, source, target, capacities, result);

    // set node supplies source==flow and target==-flow
    final INodeMap supplyMap = g.createNodeMap();
    supplyMap.setInt(source, flow);
    supplyMap.setInt(target, -flow);

    // solve a generalized min cost flow problem
    final int minCost = solveWithDefaultEdgeMap(g, capacities, edgeCosts, supplyMap, result,
                                                potentialResult);
    g.disposeNodeMap(supplyMap); // clean-up
    return minCost;
  }

  private void restoreGraph(EdgeList reversed, EdgeList added) {
    for (IEdgeCursor c = reversed.edges(); c.ok(); c.next()) {
      graph.reverseEdge(c.edge());
    }
    for (IEdgeCursor c = added.edges(); c.ok(); c.next()) {
      graph.removeEdge(c.edge());
    }
  }

  /**
   * Internal method to prepare algorithm. (Get some graph specific data needed later.)
   */
  private void initialize(Graph g,
                          IDataProvider lCaps, IDataProvider uCaps, IDataProvider edgeCosts,
                          IDataProvider nodeSupplies) {
    Edge e;
    int eIdx;
    int nIdx;
    int totalSupply = 0;

    graph = g;
    edgeCount = graph.edgeCount();
    nodeCount = graph.nodeCount();
    lowerBounds = new int[edgeCount];
    upperBounds = new int[edgeCount];
    costs = new int[edgeCount];
    supplies = new int[nodeCount];
    distances = new int[nodeCount];
    // A fresh default queue is built for each solve; a queue set through setPriorityQueue is
    // reused as is.
    if (useDefaultQueue) {
      priorityQueue = new NodePriorityQueue(graph);
    }

    // A capacity of Integer.MAX_VALUE is replaced by 1 + sum of positive supplies, which exceeds
    // any flow that can be routed. Example: supplies 3, 5, -8 give 9.
    unboundedCapacity = 1;

    INodeCursor nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      final Node v = nodes.node();
      nIdx = v.index();
      supplies[nIdx] = nodeSupplies.getInt(v);
      totalSupply += supplies[nIdx];
      //calculate an upper bound for unbounded capacity
      if (supplies[nIdx] > 0) {
        unboundedCapacity += supplies[nIdx];
      }
      nodes.next();
    }
    if (totalSupply != 0) {
      throw new InvalidGraphStructureException("sum of supplies is not zero");
    }

    IEdgeCursor eC = graph.getEdgeCursor();
    while (eC.ok()) {
      e = eC.edge();
      eIdx = e.index();
      costs[eIdx] = edgeCosts.getInt(e);
      if (lCaps != null) {
        lowerBounds[eIdx] = lCaps.getInt(e);
      }
      upperBounds[eIdx] = uCaps.getInt(e);
      // Bounds must satisfy 0 <= l <= u, and an infinite upper bound needs a finite lower bound.
      if (lowerBounds[eIdx] < 0 || upperBounds[eIdx] < 0) {
        throw new InvalidGraphStructureException("found negative capacity");
      }
      if (lowerBounds[eIdx] > upperBounds[eIdx]) {
        throw new InvalidGraphStructureException("found lCap > uCap");
      }
      if (upperBounds[eIdx] == Integer.MAX_VALUE) {
        upperBounds[eIdx] = unboundedCapacity;
        if (lowerBounds[eIdx] == Integer.MAX_VALUE) {
          throw new InvalidGraphStructureException("found infinite lCap");
        }
      }
      eC.next();
    }

  }

  /**
   * Searches for cycles in the residual network with negative cost starting from node start.
   *
   * @return false on failure. If it returns false you can be sure that there exists a negative cost cycle starting at start!
   */
  private boolean checkNegativeCycleFrom(int start, int[] reachedNodes) {
    int pred;
    Edge e;
    int eIdx;
    int src;
    int trg;
    final int pivot = start;

    for (int i = 0; i < nodeCount; ++i) {
      distances[i] = Integer.MAX_VALUE;
    }
    distances[pivot] = 0;
    reachedNodes[pivot] = 1;
    // Bellman-Ford on the final residual network using original costs and bounds. Forward arcs
    // exist while flow < upper bound, backward arcs while flow > lower bound at negated cost.
    for (int iterations = 0; iterations <= graph.nodeCount() - 1; ++iterations) {
      IEdgeCursor eC = graph.getEdgeCursor();
      while (eC.ok()) {
        e = eC.edge();
        eIdx = e.index();
        src = e.source().index();
        trg = e.target().index();
        if (flows[eIdx] < upperBounds[eIdx]) {
          pred = distances[src];
          if (pred != Integer.MAX_VALUE) {
            if (distances[trg] > pred + costs[eIdx]) {
              distances[trg] = pred + costs[eIdx];
              reachedNodes[trg] = 1;
            }
          }
        }
        if (flows[eIdx] > lowerBounds[eIdx]) {
          pred = distances[trg];
          if (pred != Integer.MAX_VALUE) {
            if (distances[src] > pred - costs[eIdx]) {
              distances[src] = pred - costs[eIdx];
              reachedNodes[src] = 1;
            }
          }
        }
        eC.next();
      }
    }

    //now iterate over all edges again to check for negativ cost cycles
    IEdgeCursor eC = graph.getEdgeCursor();
    while (eC.ok()) {
      e = eC.edge();
      eIdx = e.index();
      src = e.source().index();
      trg = e.target().index();

      // If any arc can still shorten a distance after the passes, a negative cycle is reachable
      // from start.
      if ((distances[src] != Integer.MAX_VALUE) && (flows[eIdx] < upperBounds[eIdx])
          && (distances[trg] > distances[src] + costs[eIdx])) {
        return false;
      }
      if ((distances[trg] != Integer.MAX_VALUE) && (flows[eIdx] > lowerBounds[eIdx])
          && (distances[src] > distances[trg] - costs[eIdx])) {
        return false;
      }
      eC.next();
    }
    return true;
  }

  /**
   * Internal method to find (shortest) augmenting path with Dijkstra-SSP-algorithm. Returns the last (terminating) node of the path
   * or null if no such path exists. Hint: For determination of the augmenting path we search in the residual graph, so consider
   * edge e=(v, w) as deleted, if rCap[v, w] < delta.
   */
  private Node searchAugmentingPath(Node root, int delta, int[] tmpCosts,
                                    int[] residualCap,
                                    int[] flows, int[] excess, Edge[] fromEdge) {
    // Dijkstra on reduced costs, which the potentials keep non-negative. It stops at the first
    // extracted node with a deficit of at least delta.
    priorityQueue.clear();

    int alt;
    Edge e;
    Node w;
    Node actN;
    Node retNode = null;

    // reset the tentative distances
    for (int i = 0; i < nodeCount; ++i) {
      distances[i] = Integer.MAX_VALUE;
    }

    final ArrayList candidates = new ArrayList(200);
    distances[root.index()] = 0;
    priorityQueue.add(root, 0); // init

    dijkstra:
    while (!priorityQueue.isEmpty()) {
      ++statistics.extractMins;
      actN = priorityQueue.removeMin();
      int actNi = actN.index();
      // Only extracted nodes have final distances, so only they get new potentials.
      candidates.add(actN);

      if (excess[actNi] <= -delta) {
        // found a node with a deficit of at least delta, end Dijkstra
        retNode = actN;
        break dijkstra;
      }

      // now relax all edges of actN
      final int relaxPot = distances[actNi] + potentials[actNi];
      int trgNi;

      // relax all residual edges (actN, w) of actN, i.e. all edges in G with the same source
      e = actN.firstOutEdge();
      while (e != null) {
        final int i = e.index();
        if (residualCap[i] >= delta) {
          w = e.target();
          trgNi = w.index();
          // Reduced cost of the forward residual arc: distance + p(actN) + cost - p(w).
          alt = relaxPot + tmpCosts[i] - potentials[trgNi];
          if (alt < distances[trgNi]) {
            // MAX_VALUE marks a node not yet in the queue.
            if (distances[trgNi] == Integer.MAX_VALUE) {
              priorityQueue.add(w, alt);
            }
            else {
              priorityQueue.decreasePriority(w, alt);
            }
            distances[trgNi] = alt;
            fromEdge[trgNi] = e;
          }
        }
        e = e.nextOutEdge();
      }

      // relax all residual edges (w, actN) of actN, i.e. all reverse edges of G of actN with
      // positive flow.
      e = actN.firstInEdge();
      while (e != null) {
        final int ed = e.index();
        if (flows[ed] >= delta) {
          w = e.source();
          trgNi = w.index();

          // A backward arc undoes flow, so its cost is negated.
          alt = relaxPot - potentials[trgNi] - tmpCosts[ed];
          if (alt < distances[trgNi]) {

            if (distances[trgNi] == Integer.MAX_VALUE) {
              priorityQueue.add(w, alt);
            }
            else {
              priorityQueue.decreasePriority(w, alt);
            }
            distances[trgNi] = alt;
            fromEdge[trgNi] = e;
          }
        }
        e = e.nextInEdge();
      }
    }

    // if a path was found, update the potentials of all extracted nodes
    if (retNode != null) {
      final int nodenr = retNode.index();

      for (int i = 0; i < candidates.size(); ++i) {
        actN = (Node) candidates.get(i);
        final int actNi = actN.index();
        // Shift each extracted node's potential by its distance minus the distance of the path
        // end. Example: distance 3 with end distance 5 lowers the potential by 2. The end node
        // keeps its potential, and nodes never extracted are left alone.
        potentials[actNi] += distances[actNi] - distances[nodenr];
      }
    }
    return retNode;
  }

  private static class Statistics {
    private Timer timer = new Timer();
    private String timeText;

    int scalings;
    int augmentations;
    int extractMins;

    Statistics() {
    }

    public void reset() {
      scalings = 0;
      augmentations = 0;
      extractMins = 0;
      // Until recordTime runs, the reported time is "0".
      timeText = "0";
      timer.start();
      timer.reset();
    }

    public void recordTime() {
      this.timeText = timer.toString();
    }

    @Override
    public String toString() {
      return "\nMinCostFlow-Statistics:" + "\n   Time: " + timeText + "\n   Scalings: " + scalings + "\n   Augmentations : " + augmentations + "\n   ExtractMins: " + extractMins;
    }
  }
}
