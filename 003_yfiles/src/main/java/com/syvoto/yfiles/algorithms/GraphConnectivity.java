package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;

/**
 * Algorithms for the connectivity of graphs. Edge directions are ignored unless stated otherwise.
 */
public final class GraphConnectivity {

  private GraphConnectivity() {
  }

  /**
   * Returns the connected components of the graph.
   */
  public static NodeList[] connectedComponents(Graph graph) {
    INodeMap compNum = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    int count = connectedComponents(graph, compNum);
    NodeList[] result = new NodeList[count];
    for (int i = 0; i < count; i++) {
      result[i] = new NodeList();
    }
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      result[compNum.getInt(v)].add(v);
    }
    return result;
  }

  /**
   * Stores the index of the connected component of each node (0 to count - 1, in the order of the
   * first nodes of the components) in <code>compNum</code> and returns the number of components.
   */
  public static int connectedComponents(Graph graph, INodeMap compNum) {
    // Node indices must be dense (0 to nodeCount - 1). A node is marked when pushed, not when
    // popped, so it enters the stack at most once.
    boolean[] visited = new boolean[graph.nodeCount()];
    int count = 0;
    ArrayDeque<Node> stack = new ArrayDeque<Node>();
    for (Node start = graph.firstNode(); start != null; start = start.gNext) {
      if (visited[start.index()]) {
        continue;
      }
      visited[start.index()] = true;
      stack.push(start);
      while (!stack.isEmpty()) {
        Node v = stack.pop();
        // count only grows after a whole component is drained. Components are therefore numbered
        // in the order their first node appears in the graph.
        compNum.setInt(v, count);
        for (Edge e = v.firstOut; e != null; e = e.nextOut) {
          visitNode(e.target, visited, stack);
        }
        for (Edge e = v.firstIn; e != null; e = e.nextIn) {
          visitNode(e.source, visited, stack);
        }
      }
      count++;
    }
    return count;
  }

  private static void visitNode(Node w, boolean[] visited, ArrayDeque<Node> stack) {
    if (!visited[w.index()]) {
      visited[w.index()] = true;
      stack.push(w);
    }
  }

  /**
   * Tells whether the graph is connected; an empty graph is connected.
   */
  public static boolean isConnected(Graph graph) {
    // Without this check, firstNode() would be null in the call below.
    if (graph.nodeCount() == 0) {
      return true;
    }
    boolean[] reached = new boolean[graph.nodeCount()];
    reachable(graph, graph.firstNode(), false, reached, null);
    for (boolean r : reached) {
      if (!r) {
        return false;
      }
    }
    return true;
  }

  /**
   * Connects the components of the graph by new edges from the first node of the first component
   * to the first node of each other component.
   * @return the new edges
   */
  public static EdgeList makeConnected(Graph graph) {
    EdgeList added = new EdgeList();
    NodeList[] components = connectedComponents(graph);
    // Adds one edge fewer than there are components; none for 0 or 1. Example: 3 components give 2
    // new edges, both from the first component's first node.
    for (int i = 1; i < components.length; i++) {
      added.add(graph.createEdge(components[0].firstNode(), components[i].firstNode()));
    }
    return added;
  }

  /**
   * Marks in <code>reached</code> (indexed by node index) the nodes that can be reached from
   * <code>start</code>, following edge directions if <code>directed</code>. Edges whose entry in
   * <code>forbiddenEdges</code> (indexed by edge index, may be <code>null</code>) is set are not
   * used.
   */
  public static void reachable(Graph graph, Node start, boolean directed, boolean[] reached, boolean[] forbiddenEdges) {
    ArrayDeque<Node> stack = new ArrayDeque<Node>();
    // reached is not cleared here. Entries already set count as visited, so traversal never passes
    // through those nodes.
    reached[start.index()] = true;
    stack.push(start);
    while (!stack.isEmpty()) {
      Node v = stack.pop();
      for (Edge e = v.firstOut; e != null; e = e.nextOut) {
        if (forbiddenEdges == null || !forbiddenEdges[e.index()]) {
          visitNode(e.target, reached, stack);
        }
      }
      if (!directed) {
        for (Edge e = v.firstIn; e != null; e = e.nextIn) {
          if (forbiddenEdges == null || !forbiddenEdges[e.index()]) {
            visitNode(e.source, reached, stack);
          }
        }
      }
    }
  }

  /**
   * Same as {@link #reachable(Graph, Node, boolean, boolean[], boolean[])} with the last two
   * arguments in the order forbidden edges, reached nodes.
   */
  public static void b(Graph graph, Node start, boolean directed, boolean[] forbiddenEdges, boolean[] reached) {
    // Swaps the last two arguments and delegates.
    reachable(graph, start, directed, reached, forbiddenEdges);
  }

  /**
   * Returns the biconnected components of the graph as lists of their edges. Self-loops belong to
   * no component.
   */
  public static EdgeList[] biconnectedComponents(Graph graph) {
    IEdgeMap compNum = Maps.createIndexEdgeMap(new int[graph.edgeCount()]);
    INodeMap isCutVertex = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
    int count = biconnectedComponents(graph, compNum, isCutVertex);
    return toEdgeListArray(graph, compNum, count);
  }

  /**
   * Stores the index of the biconnected component of each edge in <code>compNum</code> (-1 for
   * self-loops) and marks the cut vertices in <code>isCutVertex</code>.
   * @return the number of biconnected components
   */
  public static int biconnectedComponents(Graph graph, IEdgeMap compNum, INodeMap isCutVertex) {
    int n = graph.nodeCount();
    // A dfsNum of 0 means unvisited. counter is pre-incremented, so visited nodes get 1 or more.
    int[] dfsNum = new int[n];
    int[] low = new int[n];
    int counter = 0;
    int count = 0;
    ArrayDeque<Edge> edgeStack = new ArrayDeque<Edge>();
    // iterative depth first search: a frame is a node with the cursor over its edges and the edge
    // it was reached by
    ArrayDeque<Object[]> frames = new ArrayDeque<Object[]>();
    for (Node v = graph.firstNode(); v != null; v = v.gNext) {
      isCutVertex.setBool(v, false);
    }
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      compNum.setInt(e, -1);
    }
    for (Node root = graph.firstNode(); root != null; root = root.gNext) {
      if (dfsNum[root.index()] != 0) {
        continue;
      }
      dfsNum[root.index()] = low[root.index()] = ++counter;
      int rootChildren = 0;
      frames.push(new Object[]{root, root.getEdgeCursor(), null});
      while (!frames.isEmpty()) {
        Object[] frame = frames.peek();
        Node v = (Node) frame[0];
        IEdgeCursor ec = (IEdgeCursor) frame[1];
        Edge parentEdge = (Edge) frame[2];
        if (ec.ok()) {
          Edge e = ec.edge();
          ec.next();
          // The parent edge is skipped by identity, not by endpoint. A parallel edge back to the
          // parent therefore counts as a back edge. Skipped self-loops keep component -1.
          if (e == parentEdge || e.isSelfLoop()) {
            continue;
          }
          Node w = e.opposite(v);
          if (dfsNum[w.index()] == 0) {
            edgeStack.push(e);
            dfsNum[w.index()] = low[w.index()] = ++counter;
            if (v == root) {
              rootChildren++;
            }
            frames.push(new Object[]{w, w.getEdgeCursor(), e});
          } else if (dfsNum[w.index()] < dfsNum[v.index()]) {
            // back edge to an ancestor
            edgeStack.push(e);
            // Taken only from the descendant end. Seen from the ancestor, the same edge has the
            // larger dfsNum and is ignored, so each back edge is stacked once.
            low[v.index()] = Math.min(low[v.index()], dfsNum[w.index()]);
          }
        } else {
          frames.pop();
          if (parentEdge != null) {
            Node u = parentEdge.opposite(v);
            // The child's low is propagated before the test, so the parent's low reflects the
            // whole finished subtree.
            low[u.index()] = Math.min(low[u.index()], low[v.index()]);
            if (low[v.index()] >= dfsNum[u.index()]) {
              // u separates the component that contains parentEdge
              if (u != root) {
                isCutVertex.setBool(u, true);
              }
              Edge f;
              // Pops down to and including parentEdge. Edges below it on the stack belong to
              // components still open higher in the tree.
              do {
                f = edgeStack.pop();
                compNum.setInt(f, count);
              } while (f != parentEdge);
              count++;
            }
          }
        }
      }
      if (rootChildren > 1) {
        isCutVertex.setBool(root, true);
      }
    }
    return count;
  }

  /**
   * Collects the edges by the component indices stored in <code>compNum</code> (edges with a
   * negative index are left out).
   */
  public static EdgeList[] toEdgeListArray(Graph graph, IEdgeMap compNum, int count) {
    // count must exceed every non-negative index in compNum, or the add below goes out of bounds.
    EdgeList[] result = new EdgeList[count];
    for (int i = 0; i < count; i++) {
      result[i] = new EdgeList();
    }
    for (Edge e = graph.firstEdge(); e != null; e = e.gNext) {
      int c = compNum.getInt(e);
      if (c >= 0) {
        result[c].add(e);
      }
    }
    return result;
  }
}
