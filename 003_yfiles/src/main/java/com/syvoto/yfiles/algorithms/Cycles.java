package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;

/**
 * Algorithms for the directed cycles of a graph.
 */
public final class Cycles {

  private Cycles() {
  }

  /**
   * Marks (with <code>true</code>) edges whose reversal makes the graph acyclic, trying to keep
   * the total cost of the marked edges small. The nodes are ordered greedily: sinks go to the end,
   * sources to the front, otherwise the node whose outgoing edges outweigh its incoming edges the
   * most goes to the front; the edges that point backwards in this order are marked. Self-loops
   * are not marked.
   * @param costs the cost of each edge (<code>getDouble</code>); <code>null</code> for cost 1
   */
  public static void findCycleEdges(Graph graph, IEdgeMap cycleEdges, IDataProvider costs) {
    // Each edge is counted once at its source and once at its target. Self-loops add nothing, so
    // they never keep a node from being a sink or a source.
    int n = graph.nodeCount();
    // Summed cost of the edges between a node and the nodes not yet removed; remove() keeps these
    // up to date.
    double[] outWeight = new double[n];
    double[] inWeight = new double[n];
    boolean[] removed = new boolean[n];
    int[] position = new int[n];
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      if (!e.isSelfLoop()) {
        double c = cost(e, costs);
        outWeight[e.source().index()] += c;
        inWeight[e.target().index()] += c;
      }
    }
    // Removed nodes take positions from both ends, front counting up from 0 and back down from n -
    // 1. All positions are distinct and lie in 0 to n - 1.
    int front = 0;
    int back = n - 1;
    int left = n;
    while (left > 0) {
      // Repeats until no sink or source is left, because removing one can turn its neighbours into
      // sinks or sources.
      boolean progress = true;
      while (progress) {
        progress = false;
        for (Node v = graph.firstNode(); v != null; v = v.gNext) {
          int i = v.index();
          if (removed[i]) {
            continue;
          }
          // A node with no remaining edges at all is treated as a sink and goes to the back.
          if (outWeight[i] == 0) {
            position[i] = back--;
          } else if (inWeight[i] == 0) {
            position[i] = front++;
          } else {
            continue;
          }
          remove(v, removed, outWeight, inWeight, costs);
          left--;
          progress = true;
        }
      }
      if (left == 0) {
        break;
      }
      // Every node left now has both incoming and outgoing weight. The strict comparison gives
      // ties to the node that comes first in the graph.
      Node best = null;
      double bestDelta = Double.NEGATIVE_INFINITY;
      for (Node v = graph.firstNode(); v != null; v = v.gNext) {
        int i = v.index();
        if (!removed[i] && outWeight[i] - inWeight[i] > bestDelta) {
          bestDelta = outWeight[i] - inWeight[i];
          best = v;
        }
      }
      // left > 0 guarantees a candidate. Example: out 3, in 1 (delta 2) is chosen over out 2, in 1
      // (delta 1).
      position[best.index()] = front++;
      remove(best, removed, outWeight, inWeight, costs);
      left--;
    }
    // Every edge is overwritten, unmarked ones with false. Reversing the edges whose source sits
    // after its target leaves only forward edges, so no cycle remains.
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      cycleEdges.setBool(e, !e.isSelfLoop() && position[e.source().index()] > position[e.target().index()]);
    }
  }

  private static double cost(Edge e, IDataProvider costs) {
    // The floor of 1.0E-6 keeps every cost positive, so an edge with cost 0 or less still counts
    // towards its end nodes' weights.
    return costs == null ? 1.0 : Math.max(costs.getDouble(e), 1.0E-6);
  }

  /**
   * Only edges to nodes still present are subtracted; edges to removed nodes were subtracted when
   * those nodes went. Parallel edges are subtracted one by one.
   */
  private static void remove(Node v, boolean[] removed, double[] outWeight, double[] inWeight, IDataProvider costs) {
    removed[v.index()] = true;
    for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      if (!e.isSelfLoop() && !removed[e.target().index()]) {
        inWeight[e.target().index()] -= cost(e, costs);
      }
    }
    for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
      if (!e.isSelfLoop() && !removed[e.source().index()]) {
        outWeight[e.source().index()] -= cost(e, costs);
      }
    }
  }

  /**
   * Marks (with <code>true</code>) the back edges of a depth first search over the outgoing
   * edges; reversing them makes the graph acyclic. Self-loops are marked too.
   */
  public static void findCycleEdgesDFS(Graph graph, IEdgeMap cycleEdges) {
    int n = graph.nodeCount();
    // 0: not visited, 1: on the stack, 2: finished
    int[] state = new int[n];
    // Every edge is reset first, because the search below only ever sets true.
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      cycleEdges.setBool(e, false);
    }
    // Each frame is {node, next outgoing edge}; an explicit stack avoids deep recursion on long
    // paths.
    ArrayDeque<Object[]> stack = new ArrayDeque<Object[]>();
    for (Node root = graph.firstNode(); root != null; root = root.gNext) {
      if (state[root.index()] != 0) {
        continue;
      }
      state[root.index()] = 1;
      stack.push(new Object[]{root, root.firstOutEdge()});
      while (!stack.isEmpty()) {
        Object[] frame = stack.peek();
        Edge e = (Edge) frame[1];
        if (e == null) {
          state[((Node) frame[0]).index()] = 2;
          stack.pop();
          continue;
        }
        // The frame is advanced before w is pushed, so that when w finishes the search resumes at
        // v's next edge.
        frame[1] = e.nextOutEdge();
        Node w = e.target();
        // A target still on the stack closes a cycle on the current path. Edges to finished nodes
        // are left false.
        if (state[w.index()] == 1) {
          cycleEdges.setBool(e, true);
        } else if (state[w.index()] == 0) {
          state[w.index()] = 1;
          stack.push(new Object[]{w, w.firstOutEdge()});
        }
      }
    }
  }

  /**
   * Returns the edges of a cycle of the graph (directed, or ignoring edge directions), in the order
   * of the cycle, or an empty list if there is none.
   */
  public static EdgeList findCycle(Graph graph, boolean directed) {
    int n = graph.nodeCount();
    int[] state = new int[n];
    Edge[] parentEdge = new Edge[n];
    ArrayDeque<Object[]> stack = new ArrayDeque<Object[]>();
    for (Node root = graph.firstNode(); root != null; root = root.gNext) {
      if (state[root.index()] != 0) {
        continue;
      }
      state[root.index()] = 1;
      stack.push(new Object[]{root, directed ? root.getOutEdgeCursor() : root.getEdgeCursor()});
      while (!stack.isEmpty()) {
        Object[] frame = stack.peek();
        Node v = (Node) frame[0];
        IEdgeCursor ec = (IEdgeCursor) frame[1];
        if (!ec.ok()) {
          state[v.index()] = 2;
          stack.pop();
          continue;
        }
        Edge e = ec.edge();
        ec.next();
        // Skips only the very tree edge to the parent, so a parallel edge to the parent still
        // yields a cycle of two edges.
        if (!directed && e == parentEdge[v.index()]) {
          continue;
        }
        Node w = e.opposite(v);
        if (state[w.index()] == 1) {
          // close the cycle: e and the tree edges from w down to v
          EdgeList cycle = new EdgeList();
          cycle.addFirst(e);
          // Walks the tree edges up from v to w, adding at the front. Example: tree path w, a, v
          // and closing edge e give (w,a), (a,v), e. A self-loop has w == v and yields a one-edge
          // cycle.
          for (Node u = v; u != w; u = parentEdge[u.index()].opposite(u)) {
            cycle.addFirst(parentEdge[u.index()]);
          }
          return cycle;
        } else if (state[w.index()] == 0) {
          state[w.index()] = 1;
          parentEdge[w.index()] = e;
          stack.push(new Object[]{w, directed ? w.getOutEdgeCursor() : w.getEdgeCursor()});
        }
      }
    }
    return new EdgeList();
  }
}
