package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GroupingSupport;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Decomposes a graph with series-parallel structures.
 * This class implements an algorithm to decide whether
 * a given finite, directed, acyclic graph is series-parallel and returns the
 * series-parallel decomposition if one exists.
 */
class SeriesParallelDecomposer {
  /**
   * Dynamic programming key for accessing data in a recorded series-parallel graph.
   * This key can be used to access the contents
   * of the nodes in the series-parallel graph that records the decomposition.
   * The mapped value of this key is
   * a {@link com.syvoto.yfiles.layout.seriesparallel.ReductionEdge} instance.
   */
  static final NodeDpKey<ReductionEdge> decompositionKey = new NodeDpKey<ReductionEdge>(
      ReductionEdge.class,
      SeriesParallelDecomposer.class,
      "SeriesParallelGraph", "DecompositionNodesDpKey");

  /**
   * Check if a given graph is series-parallel.
   * This is a pure check, that does not return any decomposition
   * information.
   * @param g the graph to check
   * @return true if the given graph is series-parallel. false otherwise
   */
  public static final boolean isSeriesParallel(Graph g) {
    // A null output graph means no decomposition is recorded; only the yes/no answer is needed.
    SeriesParallelDummyInserter inserter = new SeriesParallelDummyInserter(g, null);
    boolean result = decompose(g, null, inserter);
    // Any group entry/exit dummies inserted while checking are removed again, so the caller's
    // graph is left without them.
    inserter.removeAddedElements(g);
    inserter.reset();
    return result;
  }

  /**
   * Decompose a graph with series-parallel structures.
   * Decomposes a given finite, directed graph and returns the
   * series-parallel decomposition graph if the graph is series-parallel.
   * @param g the graph to check
   * @param out instance of a graph that will record the decomposition, or <code>null</code>. note that the
   * contents of this instance will be cleared during this method call
   * @param inserter inserter for dummy nodes if grouping is needed, may be <code>null</code>
   * @return true if the decomposition succeeded. false otherwise
   */
  public static final boolean decompose(Graph g, Graph out, SeriesParallelDummyInserter inserter) {
    boolean recordDecomp = out != null;
    if (recordDecomp) {
      out.clear();
      out.addDataProvider(decompositionKey, Maps.createHashedNodeMap());
    }
    Map<Object, Object> decompNodesMap = new HashMap<Object, Object>();
    // Without an inserter or without groups, the whole graph is reduced in one pass; otherwise
    // each group's content is reduced on its own.
    if ((inserter == null || GroupingSupport.isFlat(g))) {
      return reduce(g, out, decompNodesMap, recordDecomp);
    }
    return decomposeGrouped(g, out, recordDecomp, decompNodesMap, inserter);
  }

  private static boolean decomposeGrouped(Graph g, Graph out, boolean recordDecomp, Map<Object, Object> decompNodesMap, SeriesParallelDummyInserter inserter) {
    //reduce the content of each group separately
    GroupingSupport grouping = inserter.getGrouping();

    //collect the group nodes and the root, and insert group entry/exit dummies
    NodeList nodeStack = SeriesParallelDummyInserter.collectGroupNodes(grouping);
    // The root is appended after the group nodes, so the top-level content is reduced after the
    // contents of all collected groups.
    nodeStack.add(grouping.getRoot());
    inserter.insertDummies(g, grouping, nodeStack);

    LayoutGraphHider hider = new LayoutGraphHider(g);
    //hide all and only unhide the nodes of the current group
    hider.hideAll();
    for (INodeCursor nc = nodeStack.nodes(); nc.ok(); nc.next()) {
      Node group = nc.node();

      NodeList leaves = inserter.getLeafChildren(group, grouping);
      hider.unhideNodes(leaves, true);
      NodeList dummies = inserter.getDummyNodes(group);
      if (dummies != null) {
        hider.unhideNodes(dummies, true);
        // With exactly an entry and an exit dummy, their direct connecting edge is hidden, so it
        // is not part of this group's reduction.
        if (dummies.size() == 2) {
          hider.hide(dummies.firstNode().getEdgeTo(dummies.lastNode()));
        }
      }

      // A group with no leaves and no dummies leaves the graph empty, and there is nothing to
      // reduce.
      if (!g.isEmpty()) {
        //the actual work
        if (!reduce(g, out, decompNodesMap, recordDecomp)) {
          // The graph is unhidden before the early return, so the caller always gets the full
          // graph back.
          hider.unhideAll();
          if (recordDecomp) {
            out.clear();
          }
          return false;
        }
      }

      // The group's nodes are hidden again before the next group is unhidden.
      hider.hide(leaves);
      if (dummies != null) {
        hider.hide(dummies);
      }
    }
    hider.unhideAll();
    return true;
  }

  /**
   * Internal reduction procedure for a graph with series-parallel structures.
   */
  private static boolean reduce(Graph g, Graph out, Map<Object, Object> decompNodesMap, boolean recordDecomp) {
    int size = g.nodeCount();

    //step 1: topological order
    int[] topIndices = new int[size];
    // A cyclic graph has no topological order and fails here.
    if (!NodeOrders.topological(g, topIndices)) {
      // cyclic, not series-parallel
      return false;
    }
    //helper mapping of the topological order
    INodeMap topMap = Maps.createHashedNodeMap();
    NodeOrders.toNodeMap(g, topIndices, topMap);

    //find the unique source in the graph
    Node src = findSingleSource(g);
    // These arrays are indexed by topological index. target1 holds the predecessor that first
    // reached a node. target2 holds the node's current second target.
    Node[] target1 = new Node[topIndices.length];
    Node[] target2 = new Node[topIndices.length];
    // reduceDepths starts as each node's degree. Parallel reductions lower it, and a value of 2
    // marks a node that again has one incoming and one outgoing edge.
    int[] reduceDepths = new int[topIndices.length];
    if (src == null) {
      // if there is no unique source, it is not series-parallel
      if (recordDecomp) {
        out.clear();
      }
      return false;
    } else {
      //traverse the graph and calc the target arrays
      if (!traverseTree(src, target1, target2, reduceDepths, topMap)) {
        if (recordDecomp) {
          out.clear();
        }
        return false;
      }

      //candidates that can be reduced right away
      YList firstJoinStack = new YList();
      HashSet<Node> firstJoinQueued = new HashSet<Node>();
      //other candidates, bucketed by the topological distance of their two neighbors
      YList[] secondJoinDepthMap = new YList[topIndices.length];

      for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node aSrc = e.source();
        Node aTgt = e.target();
        int ti = getOrder(topMap, aSrc);

        //only nodes with a single incoming and a single outgoing edge are candidates
        if (aSrc.inDegree() == 1 && aSrc.outDegree() == 1) {
          // aSrc is the node that first reached aTgt, so it can be reduced without waiting.
          if (aSrc == target1[getOrder(topMap, aTgt)]) {
            //add as a first join candidate
            if (firstJoinQueued.add(aSrc)) {
              firstJoinStack.push(aSrc);
            }
          } else if (target2[ti] == aTgt) {
            //add as a second join candidate
            int dist = getOrder(topMap, target2[ti]) - getOrder(topMap, target1[ti]);
            if (secondJoinDepthMap[dist] == null) {
              secondJoinDepthMap[dist] = new YList();
            }
            secondJoinDepthMap[dist].push(aSrc);
          }
        }
      }

      int dPos = 0;
      int reduced = 0;
      // Each distance bucket is scanned at most once, because dPos only increases.
      while (!firstJoinStack.isEmpty() || dPos < size) {
        Node s = null;
        if (!firstJoinStack.isEmpty()) {
          s = (Node) firstJoinStack.pop();
        } else {
          //find the next applicable topology distance
          while (dPos < size) {
            if (secondJoinDepthMap[dPos] != null && !secondJoinDepthMap[dPos].isEmpty()) {
              //skip candidates that are already removed or whose distance has changed
              for (; !secondJoinDepthMap[dPos].isEmpty(); ) {
                Node sCand = (Node) secondJoinDepthMap[dPos].pop();
                // Bucket entries can be stale, since later reductions change the target arrays and
                // the same node may be pushed again. Only entries whose current distance still
                // matches the bucket are used.
                if (sCand.getGraph() != null) {
                  int ti = getOrder(topMap, sCand);
                  int distNow = getOrder(topMap, target2[ti]) - getOrder(topMap, target1[ti]);
                  if (distNow == dPos) {
                    s = sCand;
                    break;
                  }
                }
              }

              if (s != null) {
                break;
              }
            }
            dPos++;
          }
        }

        //no candidate left, the loop condition ends the reduction
        if (s == null) {
          // When no candidate is found, dPos has reached size, and the loop ends once the
          // first-join stack is also empty.
          continue;
        }

        int idx = getOrder(topMap, s);
        Node s1 = target1[idx],
            s2 = target2[idx];
        int s1Idx = getOrder(topMap, s1),
            s2Idx = getOrder(topMap, s2);

        // s1 and s2 are already joined through each other's target entries, so s forms a parallel
        // path between them.
        boolean doParallel = (s1 == target1[s2Idx] || s2 == target2[s1Idx]);
        if (!doParallel && s == target1[s2Idx]) {
          //series reduction: s1 becomes the target1 entry of s2
          target1[s2Idx] = s1;
          reduced++;
          if (recordDecomp) {
            addSeriesParallelNodes(out, s, s1, s2, false, decompNodesMap);
          }
        } else if (!doParallel && s != target1[s2Idx]) {
          // s can also be removed if s1 is the node that first reached its current second target.
          if (s1 == target1[getOrder(topMap, target2[s1Idx])]) {
            target2[s1Idx] = s2;
            reduced++;
            if (recordDecomp) {
              addSeriesParallelNodes(out, s, s1, s2, false, decompNodesMap);
            }
          } else {
            //s, s1 and s2 can not be reduced
            if (recordDecomp) {
              out.clear();
            }
            return false;
          }
        } else if (doParallel && s != target1[s2Idx]) {
          //parallel reduction: s1 and s2 lose one incident edge each
          reduceDepths[s1Idx]--;
          reduceDepths[s2Idx]--;
          reduced++;
          if (recordDecomp) {
            addSeriesParallelNodes(out, s, s1, s2, true, decompNodesMap);
          }
        } else if (doParallel && s == target1[s2Idx]) {
          if (recordDecomp) {
            out.clear();
          }
          return false;
        }

        //a reduction has been performed: s is replaced by s2 as second target of s1
        if (target2[s1Idx] == s) {
          target2[s1Idx] = s2;
        }

        //add the neighbors that may have become reducible to the candidates
        if (reduceDepths[s1Idx] == 2 && target1[s1Idx] != null && target2[s1Idx] != null) {
          if (s1 == target1[getOrder(topMap, target2[s1Idx])]) {
            if (firstJoinQueued.add(s1)) {
              firstJoinStack.push(s1);
            }
          } else //update the second join depths
          {
            int sjDepth = getOrder(topMap, target2[s1Idx]) - getOrder(topMap, target1[s1Idx]);
            if (secondJoinDepthMap[sjDepth] == null) {
              secondJoinDepthMap[sjDepth] = new YList();
            }
            secondJoinDepthMap[sjDepth].push(s1);
          }
        }

        if (reduceDepths[s2Idx] == 2 && target1[s2Idx] != null && target2[s2Idx] != null) {
          if (s2 == target1[getOrder(topMap, target2[s2Idx])]) {
            if (firstJoinQueued.add(s2)) {
              firstJoinStack.push(s2);
            }
          } else if (reduceDepths[s2Idx] == 2) {
            int sjDepth = getOrder(topMap, target2[s2Idx]) - getOrder(topMap, target1[s2Idx]);
            if (secondJoinDepthMap[sjDepth] == null) {
              secondJoinDepthMap[sjDepth] = new YList();
            }
            secondJoinDepthMap[sjDepth].push(s2);
          }
        }
      }

      // A complete reduction leaves only the source and the sink. The sink has the highest
      // topological index, and its target1 must then be the source.
      return isLastNodeOf(size - reduced, src, target1);
    }
  }

  private static boolean traverseTree(Node src, Node[] target1, Node[] target2, int[] reduceDepths, INodeMap topMap) {
    //breadth-first traversal starting at the source
    YList traversalQueue = new YList();
    traversalQueue.add(src);
    while (!traversalQueue.isEmpty()) {
      Node n = (Node) traversalQueue.pop();
      int idx = getOrder(topMap, n);

      // The depth is set when a node is dequeued and again when it is seen as a successor. Both
      // writes store the same degree.
      reduceDepths[idx] = n.degree();
      //visit the successors in topological order
      n.sortOutEdges(new TargetOrderComparator(topMap));

      for (INodeCursor succCursor = n.getSuccessorCursor(); succCursor.ok(); succCursor.next()) {
        Node next = succCursor.node();
        int succIdx = getOrder(topMap, next);

        reduceDepths[succIdx] = next.degree();
        if (target1[succIdx] == null) {
          //the first node that reaches a successor is remembered for it
          target1[succIdx] = n;
          traversalQueue.add(next);

          if (target2[idx] == null) {
            target2[idx] = next;
          }
        } else if (target2[idx] == null) {
          target2[idx] = next;
        } else if (n == target1[getOrder(topMap, target2[idx])]) {
          target2[idx] = next;
        } else {
          return false;
        }
      }
    }

    return true;
  }

  private static int getOrder(INodeMap topMap, Node n) {
    return topMap.getInt(n);
  }

  /**
   * Find a single source in the given graph.
   * This method finds a single source node if existing. Otherwise, <code>null</code> is
   * returned.
   * @param g the graph
   * @return the source, or <code>null</code> if no unique source exists
   */
  public static final Node findSingleSource(Graph g) {
    Node retval = null;
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.inDegree() == 0) {
        if (retval == null) {
          retval = n;
        } else {
          // A second node with no incoming edges means there is no unique source, so the search
          // stops.
          retval = null;
          break;
        }
      }
    }
    return retval;
  }

  private static boolean isLastNodeOf(int remaining, Node srcNode, Node[] target1) {
    return (remaining == 2) && target1[target1.length - 1].equals(srcNode);
  }

  /**
   * Records a series or parallel pair reduction in the decomposition graph.
   */
  private static void addSeriesParallelNodes(Graph decomp, Node source, Node t1, Node t2, boolean parallel, Map<Object, Object> decompNodesMap) {
    // The decomposition graph holds one node per recorded pair. Kind 0 is a plain pair of nodes,
    // kind 1 is a series step through a middle node, and kind 2 is a parallel combination.
    IDataMap idForNode = (IDataMap) decomp.getDataProvider(decompositionKey);

    Node canceler = null;
    // decompNodesMap maps each ordered pair to the newest decomposition node for it, so later
    // reductions build on earlier subtrees.
    NodePair canceledNodes = new NodePair(t1, t2);
    if (decompNodesMap.containsKey(canceledNodes)) {
      canceler = (Node) decompNodesMap.get(canceledNodes);
    } else if (t1.getEdgeTo(t2) != null) {
      //the explicit edge from t1 to t2 is recorded as well
      canceler = decomp.createNode();
      idForNode.set(canceler, new ReductionEdge((byte) 0, t1, t2));
    }

    Node opener = decomp.createNode();
    idForNode.set(opener, new ReductionEdge((byte) 1, t1, t2));
    // From here on, the pair (t1, t2) maps to the new series node, which the parallel branch below
    // relies on.
    decompNodesMap.put(canceledNodes, opener);

    Node pv;
    // The halves t1 to source and source to t2 reuse earlier subtrees when they exist. Otherwise
    // they become plain kind-0 nodes.
    NodePair firstPair = new NodePair(t1, source);
    if (!decompNodesMap.containsKey(firstPair)) {
      pv = decomp.createNode();
      idForNode.set(pv, new ReductionEdge((byte) 0, t1, source));
    } else {
      pv = (Node) decompNodesMap.get(firstPair);
    }

    Node sv;
    NodePair secondPair = new NodePair(source, t2);
    if (!decompNodesMap.containsKey(secondPair)) {
      sv = decomp.createNode();
      idForNode.set(sv, new ReductionEdge((byte) 0, source, t2));
    } else {
      sv = (Node) decompNodesMap.get(secondPair);
    }

    decomp.createEdge(opener, pv);
    decomp.createEdge(opener, sv);

    if (parallel) {
      // A new kind-2 node is created unless the previous node for this pair was already a parallel
      // node. In that case the new series node is appended as a further child of that parallel
      // node.
      if (!decompNodesMap.containsKey(canceledNodes) || ((ReductionEdge) idForNode.get(canceler)).getKind() != 2) {
        Node parallelNode = decomp.createNode();
        idForNode.set(parallelNode, new ReductionEdge((byte) 2, t1, t2));
        decompNodesMap.put(canceledNodes, parallelNode);

        decomp.createEdge(parallelNode, opener);
        decomp.createEdge(parallelNode, canceler);
        return;
      }

      // This is the series node stored above. The pair maps back to the existing parallel node,
      // which gains it as a child.
      Node previous = (Node) decompNodesMap.get(canceledNodes);
      decompNodesMap.put(canceledNodes, canceler);
      decomp.createEdge(canceler, previous);
    }
  }

  /**
   * Orders edges by the topological index of their target nodes, ascending.
   */
  private static final class TargetOrderComparator implements Comparator<Object> {
    public TargetOrderComparator(INodeMap topMap) {
      this.topMap = topMap;

    }

    private final INodeMap topMap;

    @Override
    public final int compare(Object x, Object y) {
      Node p = ((Edge) x).target();
      Node q = ((Edge) y).target();

      return Comparators.compare(topMap.getInt(p), topMap.getInt(q));
    }
  }

  /**
   * An ordered node pair used as a hash key. (a, b) and (b, a) are different keys.
   */
  private static class NodePair {
    public NodePair(Node source, Node target) {
      super();
      this.source = source;
      this.target = target;
    }

    private final Node source;
    private final Node target;

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || getClass() != obj.getClass())
        return false;

      NodePair nodePair = (NodePair) obj;

      if (source != null ? !source.equals(nodePair.source) : nodePair.source != null)
        return false;
      if (target != null ? !target.equals(nodePair.target) : nodePair.target != null)
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result;
      result = (source != null ? source.hashCode() : 0);
      result = 31 * result + (target != null ? target.hashCode() : 0);
      return result;
    }
  }
}
