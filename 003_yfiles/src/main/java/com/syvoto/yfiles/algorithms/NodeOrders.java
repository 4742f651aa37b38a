package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;

/**
 * Orders of the nodes of a graph.
 */
public final class NodeOrders {

  private NodeOrders() {
  }

  /**
   * Stores the position of each node in a topological order (every edge leads from a smaller to a
   * larger position) in <code>order</code>, indexed by node index.
   * @return <code>false</code> if the graph has a directed cycle; the nodes on or behind cycles
   * then get the positions after all others
   */
  public static boolean topological(Graph graph, int[] order) {
    // The array needs an entry for every node index from 0 to nodeCount() - 1.
    NodeList list = new NodeList();
    boolean acyclic = topological(graph, list);
    int i = 0;
    for (INodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
      order[nc.node().index()] = i++;
    }
    return acyclic;
  }

  /**
   * Returns the nodes in a topological order (every edge leads to a later node). For a graph with
   * directed cycles the nodes on or behind cycles follow in node order.
   */
  public static NodeList topological(Graph graph) {
    NodeList list = new NodeList();
    topological(graph, list);
    return list;
  }

  private static boolean topological(Graph graph, NodeList result) {
    int[] inDegree = new int[graph.nodeCount()];
    boolean[] placed = new boolean[graph.nodeCount()];
    ArrayDeque<Node> ready = new ArrayDeque<Node>();
    // Kahn's method: a node is placed once all its incoming edges come from placed nodes; ready
    // nodes leave in FIFO order, so initial ties follow graph order.
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      inDegree[v.index()] = v.inDegree();
      if (v.inDegree() == 0) {
        ready.add(v);
      }
    }
    while (!ready.isEmpty()) {
      Node v = ready.poll();
      placed[v.index()] = true;
      result.add(v);
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (--inDegree[e.target().index()] == 0) {
          ready.add(e.target());
        }
      }
    }
    // Checked before the leftovers are appended. With edges a→b, b→c and c→b only a is placed; b
    // and c follow in node order and false is returned. A self-loop alone keeps its node unplaced.
    boolean acyclic = result.size() == graph.nodeCount();
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      if (!placed[v.index()]) {
        result.add(v);
      }
    }
    return acyclic;
  }

  /**
   * Returns the nodes in the order in which a depth first search over the outgoing edges
   * completes them (each node after all nodes reachable from it that were not visited before).
   */
  public static NodeList dfsCompletion(Graph graph) {
    NodeList result = new NodeList();
    boolean[] visited = new boolean[graph.nodeCount()];
    // Each frame holds a node and its next outgoing edge to try; an explicit stack keeps long
    // paths from exhausting the call stack.
    ArrayDeque<Object[]> stack = new ArrayDeque<Object[]>();
    for (Node root = graph.firstNode(); root != null; root = root.gNext) {
      if (visited[root.index()]) {
        continue;
      }
      visited[root.index()] = true;
      stack.push(new Object[]{root, root.firstOutEdge()});
      while (!stack.isEmpty()) {
        Object[] frame = stack.peek();
        Edge e = (Edge) frame[1];
        if (e == null) {
          stack.pop();
          result.add(frame[0]);
        } else {
          // The frame advances before the child is pushed, so the node resumes at its next edge
          // once the child completes.
          frame[1] = e.nextOutEdge();
          Node w = e.target();
          if (!visited[w.index()]) {
            visited[w.index()] = true;
            stack.push(new Object[]{w, w.firstOutEdge()});
          }
        }
      }
    }
    return result;
  }

  /**
   * Stores the position of each node of the list in the map.
   */
  public static void toNodeMap(NodeList order, INodeMap map) {
    int i = 0;
    for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      map.setInt(nc.node(), i++);
    }
  }

  /**
   * Stores the array entry of each node (indexed by node index) in the map.
   */
  public static void toNodeMap(Graph graph, int[] order, INodeMap map) {
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      map.setInt(v, order[v.index()]);
    }
  }
}
