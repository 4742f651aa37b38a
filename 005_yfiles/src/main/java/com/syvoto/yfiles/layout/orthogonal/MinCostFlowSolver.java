package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Solves the integer min-cost-flow problem which is formulated as follows: <p/>
 *
 * <pre>
 *     min sum(cost(e)*flow(e): e in E)
 *
 *     s.t.
 *        forall e in E: capac(e)>=flow(e)>=0
 * </pre>
 * <p/>
 * The flow is pushed from a source to a target node along successive shortest paths.
 */
class MinCostFlowSolver implements FlowSolver
{

  protected AugmentingChain[] chains;
  private Graph graph;
  private int[] capacities;
  private int[] edgeCosts;
  private int[] nodeDistances;
  private int[] nodePotentials;
  private int[] edgeFlows;
  private int edgeCount;
  private int nodeCount;
  // the heap used for SSP
  private NodeHeap heap;
  // nodes visited by the last shortest path search
  private ArrayList visitedNodes;
  private Edge[] sourceEdges;
  private Edge[] targetEdges;
  // storage for residual capacities
  private int[] remainingCapacities;
  // storage for predecessor paths
  Object[] predecessors;
  // flow to be pushed
  int remainingFlow;
  // source and target node initialized in computeFlow method
  Node sourceNode;
  Node targetNode;
  IEdgeMap costMap;
  HeapEntry[] heapEntries;
  private AbortHandler abortHandler;
  private static final int CHECK_INTERVAL = 50;

  // implementation of FlowSolver interface
  @Override
  public int solve(Graph _graph, Node _source, Node _target, IEdgeMap _cost, IEdgeMap _flow,
                   int _supply, ArrayList _chains, ArrayList _list, IEdgeMap _chainSources,
                   IEdgeMap _chainTargets)
  {
    try {
      return computeFlow(
          _graph,
          _source,
          _target,
          _cost,
          _flow,
          _supply,
          _chains,
          _list,
          _chainSources,
          _chainTargets);
    }
    catch (UnknownPredecessorException upe) {
      FlowSolver fallback = new FallbackSolver();
      return fallback.solve(_graph, _source, _target, _cost, _flow, _supply, _chains, _list,
                            _chainSources, _chainTargets);
    }
  }

  // sets up data structures and contains main loop computing the min cost flow
  protected int computeFlow(Graph _graph, Node _source, Node _target, IEdgeMap _cost,
                            IEdgeMap _flow,
                            int _supply, ArrayList _chains, ArrayList chainGroups,
                            IEdgeMap _chainSources,
                            IEdgeMap _chainTargets)
  {
    this.remainingFlow = _supply;
    this.sourceNode = _source;
    this.targetNode = _target;
    // save size in member variable
    edgeCount = _graph.edgeCount();
    nodeCount = _graph.nodeCount();
    // save graph in member variable
    this.graph = _graph;
    capacities = new int[edgeCount];
    edgeCosts = new int[edgeCount];
    nodeDistances = new int[nodeCount];
    nodePotentials = new int[nodeCount];
    edgeFlows = new int[edgeCount];
    predecessors = new Object[nodeCount];
    remainingCapacities = new int[edgeCount];
    sourceEdges = new Edge[edgeCount];
    targetEdges = new Edge[edgeCount];
    costMap = _cost;
    chains = new AugmentingChain[edgeCount];
    visitedNodes = new ArrayList(_graph.nodeCount());
    heap = new NodeHeap(nodeCount);
    abortHandler = AbortHandler.getFromGraph(graph);

    // populate capacities
    for (int i = 0; i < _chains.size(); ++i) {
      AugmentingChain chain = (AugmentingChain)_chains.get(i);
      IEdgeCursor ec = chain.edges();
      // save chain in edge-indexed array
      for (; ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int index = e.index();
        chains[e.index()] = chain;
        capacities[index] = chain.getCapacity();
        // Edges in no chain keep the default capacity 0 and never carry flow.
        if (capacities[index] < 0)
          throw new InvalidGraphStructureException("found negative capacity");
      }
    }
    // populate incident chain edge dictionaries
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // sourceEdges takes the _chainTargets entry and targetEdges takes the _chainSources entry.
      // The clearing and cost walks depend on this pairing.
      sourceEdges[e.index()] = (Edge)_chainTargets.get(e);
      targetEdges[e.index()] = (Edge)_chainSources.get(e);
    }
    heapEntries = new HeapEntry[nodeCount];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Heap entries are created once per node and reused by every shortest path search.
      heapEntries[n.index()] = new HeapEntry(n, n.index());
    }

    // Each round re-solves from zero flow on the current capacities. Capacities are only ever
    // zeroed between rounds, never restored. The result is written out only after a round with no
    // chain whose two end edges both carry flow 1.
    while (true) {
      {
        int totalCost = computeTotalCost();
        int capacity;
        // number of chains whose both end edges are saturated
        int multiCount = 0;

        for (Iterator it = chainGroups.iterator(); it.hasNext(); ) {
          ArrayList abstractSource = (ArrayList)it.next();
          capacity = 0;
          // sums of the costs along the source side and the target side of the saturated chains
          int negCost = 0;
          int posCost = 0;
          for (int i = 0; i < abstractSource.size(); ++i) {
            AugmentingChain chain = (AugmentingChain)abstractSource.get(i);
            // Only chains whose two end edges both carry exactly one unit take part.
            if ((edgeFlows[chain.ends[0].index()] != 1)
                || (edgeFlows[chain.ends[1].index()]) != 1)
              continue;

            multiCount++;
            Edge current = targetEdges[chain.ends[0].index()];
            int curSourceSum = 0;
            // The walk follows targetEdges while flow is 1 and also adds the cost of the first
            // edge whose flow is not 1. It relies on reaching such an edge.
            for (; ; current = targetEdges[current.index()]) {
              if (edgeFlows[current.index()] == 1) {
                curSourceSum += costMap.getInt(chains[current.index()].getCounterpart(current));
              } else {
                curSourceSum += costMap.getInt(chains[current.index()].getCounterpart(current));
                break;
              }
            }

            current = targetEdges[chain.ends[1].index()];
            int curTargetSum = 0;
            for (; ; current = targetEdges[current.index()]) {
              if (edgeFlows[current.index()] == 1) {
                curTargetSum += costMap.getInt(chains[current.index()].getCounterpart(current));
              } else {
                curTargetSum += costMap.getInt(chains[current.index()].getCounterpart(current));
                break;
              }
            }
            // Above the 400 threshold, the side walked from ends[0] is cleared when the ends[1]
            // side sums lower. Otherwise the ends[1] side is cleared.
            if (curTargetSum > 400 || curSourceSum > 400) {
              if (curTargetSum < curSourceSum) {
                clearLeftChain(chain);
              } else {
                clearRightChain(chain);
              }
              capacity++;
            }

            posCost += curTargetSum;
            negCost += curSourceSum;
          }
          // If no chain in the group crossed the threshold, every doubly saturated chain in it is
          // cleared on one side, chosen by the group's summed costs.
          if (capacity == 0) {
            for (int i = 0; i < abstractSource.size(); ++i) {
              AugmentingChain chain = (AugmentingChain)abstractSource.get(i);
              if ((edgeFlows[chain.ends[0].index()] != 1)
                  || (edgeFlows[chain.ends[1].index()]) != 1)
                continue;
              if (posCost < negCost) {
                clearLeftChain(chain);
              } else {
                clearRightChain(chain);
              }
            }
          }
        }
        if (multiCount > 0)
          continue;
        IEdgeCursor ec;
        for (ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          _flow.setInt(e, edgeFlows[e.index()]);
        }
        return totalCost;
      }
    }
  }

  // removes the capacity of the saturated edges following both end edges of the chain
  protected void clearChain(AugmentingChain chain)
  {
    Edge current = chain.ends[0];
    while (true) {
      if (edgeFlows[current.index()] == 1) {
        capacities[chains[current.index()].getCounterpart(current).index()] = 0;
        current = targetEdges[current.index()];
      } else {
        current = targetEdges[chain.ends[1].index()];
        break;
      }
    }
    // Continues from ends[1] and zeroes counterparts until the flow is not 1.
    while (edgeFlows[current.index()] == 1) {
      capacities[chains[current.index()].getCounterpart(current).index()] = 0;
      current = targetEdges[current.index()];
    }
  }

  // removes the capacity of the saturated edges around the first end edge of the chain
  protected void clearLeftChain(AugmentingChain chain)
  {
    Edge current = chain.ends[0];
    while (true) {
      if (edgeFlows[current.index()] == 1) {
        capacities[chains[current.index()].getCounterpart(current).index()] = 0;
        current = targetEdges[current.index()];
      } else {
        current = sourceEdges[chain.ends[0].index()];
        break;
      }
    }
    // Walks through sourceEdges while the counterpart edge carries flow 1, zeroing each
    // counterpart's capacity.
    while (edgeFlows[chains[current.index()].getCounterpart(current).index()] == 1) {
      capacities[chains[current.index()].getCounterpart(current).index()] = 0;
      current = sourceEdges[current.index()];
    }
  }

  // removes the capacity of the saturated edges around the second end edge of the chain
  protected void clearRightChain(AugmentingChain chain)
  {
    Edge current = chain.ends[1];
    while (true) {
      if (edgeFlows[current.index()] == 1) {
        capacities[chains[current.index()].getCounterpart(current).index()] = 0;
        current = targetEdges[current.index()];
      } else {
        current = sourceEdges[chain.ends[1].index()];
        break;
      }
    }
    // Same backward walk as in clearLeftChain, starting at ends[1].
    while (edgeFlows[chains[current.index()].getCounterpart(current).index()] == 1) {
      capacities[chains[current.index()].getCounterpart(current).index()] = 0;
      current = sourceEdges[current.index()];
    }
  }

  // computes a min cost flow by successive shortest paths and returns its total cost
  protected int computeTotalCost()
  {
    int remainingDemand = this.remainingFlow;
    // populate cost map
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Costs and capacities are copied afresh each call, so capacities zeroed by the clearing
      // methods take effect here.
      edgeCosts[e.index()] = costMap.getInt(e);
      // remember existing capacities of residual graph
      remainingCapacities[e.index()] = capacities[e.index()];
      // reset flow to zero
      edgeFlows[e.index()] = 0;
    }
    // reset potentials to zero
    for (int i = 0; i < nodeCount; ++i) {
      // Zero potentials are valid for the first search only if no edge cost is negative.
      nodePotentials[i] = 0;
    }

    // main loop as long as remainingDemand is positive
    while (remainingDemand >= 1) {
      // compute shortest path
      computeShortestPaths(sourceNode, targetNode, edgeCosts, remainingCapacities, edgeFlows,
                           predecessors);

      // push maximal amount of flow through path
      int flowBound = remainingDemand;
      // start at target node and march along path back to source node
      Node next = targetNode;
      Node current = next;
      Node source = sourceNode;
      while (true) {
        if (next == source)
          break;

        // get predecessor edge to next node
        Object o = predecessors[next.index()];
        Edge e;
        if (o instanceof Edge) {
          e = (Edge)o;
        } else {
          // A null predecessor means the search never reached this node, for example when the
          // target is cut off. The exception makes solve hand the problem to FallbackSolver.
          throw new UnknownPredecessorException();
        }
        int i = e.index();
        int c;
        // Arriving at the edge's target means the path used it forward, so the bound is its
        // residual capacity. Otherwise it was used backward, and the bound is its current flow.
        if (next == e.target()) {
          // following reversed forward edge
          c = remainingCapacities[i];
          next = e.source();
        } else
        // following reversed backward edge
        {
          c = edgeFlows[i];
          next = e.target();
        }
        if (c < flowBound) {
          flowBound = c;
        }
      }

      // start at target node and march along path back to source node
      next = targetNode;
      current = next;
      source = sourceNode;
      while (next != sourceNode) {
        int i = next.index();
        Edge e = (Edge)predecessors[i];
        int j = e.index();
        // walk reversed forward edge
        current = next;
        source = e.target();
        // The same forward/backward test as above decides whether flow is added or taken back.
        if (current == source) {
          edgeFlows[j] += flowBound;
          remainingCapacities[j] -= flowBound;
          next = e.source();
        } else
        // gone reverse backward edge
        {
          edgeFlows[j] -= flowBound;
          remainingCapacities[j] += flowBound;
          next = e.target();
        }
      }

      // remaining demand has to be decremented
      remainingDemand -= flowBound;
    }

    // calculate total cost
    int s = 0;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int i = e.index();
      // Cost is counted only on edges with positive flow, in int arithmetic.
      s += edgeFlows[i] * edgeCosts[i];
    }
    return s;
  }

  // computing shortest paths using Dijkstra's algorithm
  private void computeShortestPaths(Node _source, Node _target, int[] _edgeCosts,
                                    int[] _remainingCapacities, int[] _edgeFlows, Object[] _predecessors)
  {
    // cleanup heap
    heap.clear();
    // init distance array
    // reset visited nodes
    for (int i = 0; i < nodeCount; ++i) {
      // Integer.MAX_VALUE marks "unreached". The sum is only formed from settled, finite
      // distances.
      nodeDistances[i] = Integer.MAX_VALUE;
      _predecessors[i] = null;
    }
    visitedNodes.clear();
    // init source node
    nodeDistances[_source.index()] = 0;
    heap.insert(0, heapEntries[_source.index()]);
    // dijkstra loop
    Edge e;
    int count = CHECK_INTERVAL;
    while (!heap.isEmpty()) {
      // The abort handler is consulted on the 51st heap removal and then every 51 removals.
      if (count-- == 0) {
        abortHandler.check();
        count = CHECK_INTERVAL;
      }

      HeapEntry c = heap.peekMin();
      heap.remove(c);
      Node n = c.node;
      int i = c.index;
      visitedNodes.add(n);
      // The search stops once the target is settled. Only nodes settled by then are in
      // visitedNodes, and only they get new potentials.
      if (_target == n)
        break;

      // init current node distance and potential
      int I = nodeDistances[i];
      int curPot = nodePotentials[i];
      int curPath = I + curPot;
      Node opp;
      Node node;
      for (e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        // Only edges with at least one unit of residual capacity are relaxed. This keeps every
        // bottleneck on a found path at 1 or more, so each augmentation lowers remainingDemand.
        if (_remainingCapacities[e.index()] < 1)
          continue;

        node = e.target();
        int l = node.index();
        // get distance
        int k = curPath - nodePotentials[l] + _edgeCosts[e.index()];
        if (k < nodeDistances[l]) {
          // Integer.MAX_VALUE marks a node not yet in the heap, so it is inserted instead of
          // having its key decreased.
          if (nodeDistances[l] == Integer.MAX_VALUE) {
            heap.insert(k, heapEntries[l]);
          } else {
            heap.decreaseKey(heapEntries[l], k);
          }
          nodeDistances[l] = k;
          _predecessors[l] = e;
        }
      }
      for (e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
        if (_edgeFlows[e.index()] < 1)
          continue;

        opp = e.source();
        int l = opp.index();
        // get distance
        int k = curPath - nodePotentials[l] - _edgeCosts[e.index()];
        if (k < nodeDistances[l]) {
          if (nodeDistances[l] == Integer.MAX_VALUE) {
            heap.insert(k, heapEntries[l]);
          } else {
            heap.decreaseKey(heapEntries[l], k);
          }
          nodeDistances[l] = k;
          _predecessors[l] = e;
        }
      }
    }
    // adjust potentials
    // take the distance of the target node...
    int targetDistance = nodeDistances[_target.index()];
    // A zero target distance leaves every potential unchanged, so the update is skipped.
    if (targetDistance == 0)
      return;

    int targetPotential = targetDistance;
    // adjust potentials by adding each node's relative distance to the target
    // distance... (if it has been visited)
    for (int i = 0; i < visitedNodes.size(); ++i) {
      Node n = (Node)visitedNodes.get(i);
      int l = n.index();
      // Each visited node moves by its distance minus the target distance. Example: target
      // distance 10, node distance 4, potential 0 gives new potential -6. Nodes never removed from
      // the heap keep their potential.
      nodePotentials[l] = nodePotentials[l] + (nodeDistances[l] - targetPotential);
    }
  }

  private static UnknownPredecessorException propagate(UnknownPredecessorException ex)
  {
    return ex;
  }

  static class UnknownPredecessorException extends RuntimeException
  {
    UnknownPredecessorException()
    {
      super("Unknown predecessor type !");
    }
  }
}
