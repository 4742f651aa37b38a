package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;

/**
 * Depth first search over a graph. Subclasses react to the steps of the search by overriding the
 * hook methods; they do nothing by default.
 */
public class Dfs {
  private boolean directed;
  /**
   * Defaults to true, matching the no-argument constructor.
   */
  private boolean lookFurther = true;
  private boolean cancelled;

  /**
   * Creates a search that ignores edge directions and visits all nodes.
   */
  public Dfs() {
  }

  /**
   * With <code>true</code>, the search follows only outgoing edges.
   */
  public void setDirectedMode(boolean directed) {
    this.directed = directed;
  }

  /**
   * With <code>true</code> (the default), the search continues at unvisited nodes once all nodes
   * reachable from the start node are visited.
   */
  public void setLookFurtherMode(boolean lookFurther) {
    this.lookFurther = lookFurther;
  }

  /**
   * Stops the running search; the hooks are not called any more.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * Starts the search at the first node of the graph.
   */
  public void start(Graph graph) {
    start(graph, graph.firstNode());
  }

  /**
   * Starts the search at the given node.
   */
  public void start(Graph graph, Node start) {
    // A cancel from an earlier run is forgotten. A null start node gives no search and no hook
    // calls.
    cancelled = false;
    if (start == null) {
      return;
    }
    // 0 marks an unvisited node. counters[0] counts first visits and counters[1] completions; both
    // carry on across the searches at further nodes.
    int[] dfsNumber = new int[graph.nodeCount()];
    int[] counters = {0, 0};
    search(start, dfsNumber, counters);
    if (lookFurther) {
      for (Node v = graph.firstNode(); v != null && !cancelled; v = v.gNext) {
        if (dfsNumber[v.index()] == 0) {
          lookFurther(v);
          search(v, dfsNumber, counters);
        }
      }
    }
  }

  private void search(Node root, int[] dfsNumber, int[] counters) {
    ArrayDeque<Object[]> stack = new ArrayDeque<Object[]>();
    dfsNumber[root.index()] = ++counters[0];
    preVisit(root, counters[0]);
    // The third slot holds the tree edge by which the node was reached, null for a start node.
    stack.push(new Object[]{root, directed ? root.getOutEdgeCursor() : root.getEdgeCursor(), null});
    while (!stack.isEmpty() && !cancelled) {
      Object[] frame = stack.peek();
      Node v = (Node) frame[0];
      IEdgeCursor ec = (IEdgeCursor) frame[1];
      if (ec.ok()) {
        Edge e = ec.edge();
        ec.next();
        // Only that one edge is skipped, so a parallel edge back to the parent is still traversed.
        // In directed mode the edge is incoming and never shows up in the cursor.
        if (e == frame[2]) {
          // the tree edge v was reached by is not traversed back
          continue;
        }
        Node w = e.opposite(v);
        // Non-tree edges also reach preTraverse, with false; their end nodes are not visited
        // again.
        boolean treeEdge = dfsNumber[w.index()] == 0;
        preTraverse(e, w, treeEdge);
        if (treeEdge) {
          dfsNumber[w.index()] = ++counters[0];
          preVisit(w, counters[0]);
          stack.push(new Object[]{w, directed ? w.getOutEdgeCursor() : w.getEdgeCursor(), e});
        }
      } else {
        stack.pop();
        // postVisit of a node comes before postTraverse of the tree edge into it.
        postVisit(v, dfsNumber[v.index()], ++counters[1]);
        Edge parentEdge = (Edge) frame[2];
        if (parentEdge != null) {
          postTraverse(parentEdge, v);
        }
      }
    }
  }

  /**
   * Called when a node is visited for the first time.
   * @param dfsNumber the number of the node in the order of first visits, starting with 1
   */
  protected void preVisit(Node node, int dfsNumber) {
  }

  /**
   * Called when all edges of a node have been handled.
   * @param compNumber the number of the node in the order of completion, starting with 1
   */
  protected void postVisit(Node node, int dfsNumber, int compNumber) {
  }

  /**
   * Called before an edge is traversed towards <code>w</code>; <code>isTreeEdge</code> tells
   * whether <code>w</code> is reached for the first time.
   */
  protected void preTraverse(Edge e, Node w, boolean isTreeEdge) {
  }

  /**
   * Called when the search returns over the tree edge <code>e</code> from <code>w</code>, the node
   * reached by it.
   */
  protected void postTraverse(Edge e, Node w) {
  }

  /**
   * Called before the search continues at the unvisited node <code>v</code> (in look further mode).
   */
  protected void lookFurther(Node v) {
  }
}
