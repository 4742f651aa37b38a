package y.F;

/**
 * A depth first traversal of a graph.
 */
public class DfsTraversal {
  /**
   * Only created for undirected traversals; every read and write of it is guarded by the directed
   * flag, and it is given back to the graph in traverse's finally block.
   */
  private y.A.M visitedEdges;

  //depth first counter
  private int dfsCounter;

  //post order counter
  private int postCounter;

  /**
   * When true, traverse restarts from every node still unvisited after the first tree, so the
   * whole graph is covered as a forest.
   */
  private boolean visitAll;

  private boolean directed;

  /**
   * while we traverse a graph, we keep a stack to remember the neighbors that
   * have not been visited yet. Data from the nodes/edges that are on the stack
   * go here.
   */
  static final class DfsStack {
    /**
     * Index of the top level; -1 means empty, so the stack holds top + 1 entries.
     */
    int top = -1;

    //the edge iteration state of the node at each level
    byte[] states;

    //for each depth we remember the neighbor edge that hasn't been seen yet
    y.A.J[] edges;

    //we remember how many dfs steps have been taken before this node has been
    // visited.
    int[] numbers;

    //remember the current node at this level
    y.A.V[] nodes;

    /**
     * Constructs this dfs stack.
     * @param initialSize the initial capacity of the stack; it grows on demand
     */
    DfsStack(int initialSize) {
      // The four arrays are parallel: entry i of each describes the node at depth i and must
      // always have the same length.
      numbers = new int[initialSize];
      edges = new y.A.J[initialSize];
      states = new byte[initialSize];
      nodes = new y.A.V[initialSize];
    }

    final boolean isEmpty() {
      return top < 0;
    }

    final void pop() {
      --top;
    }

    final y.A.V topNode() {
      return nodes[top];
    }

    final y.A.J topEdge() {
      return edges[top];
    }

    final byte topState() {
      return states[top];
    }

    final int topNumber() {
      return numbers[top];
    }

    final int push(y.A.V node, y.A.J edge, byte state, int dfsCounter) {
      //we have to copy data if we don't have enough space
      top++;
      // Capacity is doubled from top + 1 on overflow; with initial size 4, pushing the fifth entry
      // (top 4) grows every array to 10.
      if (top == nodes.length) {  //too small
        int newlen = 2 * (top + 1);

        //realloc nodes
        y.A.V[] nbuf = new y.A.V[newlen];
        System.arraycopy(nodes, 0, nbuf, 0, nodes.length);
        nodes = nbuf;

        //realloc edges
        y.A.J[] ebuf = new y.A.J[newlen];
        System.arraycopy(edges, 0, ebuf, 0, edges.length);
        edges = ebuf;

        //realloc dfs numbers
        int[] dbuf = new int[newlen];
        System.arraycopy(numbers, 0, dbuf, 0, numbers.length);
        numbers = dbuf;

        //realloc state
        byte[] sbuf = new byte[newlen];
        System.arraycopy(states, 0, sbuf, 0, states.length);
        states = sbuf;
      }
      //put data on next level
      nodes[top] = node;
      edges[top] = edge;
      states[top] = state;
      numbers[top] = dfsCounter;
      // Returns the discovery number unchanged, so a caller can push and use the number in one
      // expression.
      return dfsCounter;
    }

    /**
     * Overwrites only the edge cursor and iteration state of the top level; node and discovery
     * number stay fixed once pushed.
     */
    final void setTop(y.A.J edge, byte state) {
      edges[top] = edge;
      states[top] = state;
    }
  }

  /**
   * One-element array so nextEdge can update the iteration state through its parameter while also
   * returning the edge.
   */
  private final byte[] edgeState = new byte[1];
  protected y.A.K nodeMarks;
  /**
   * UNVISITED is null because a freshly created node map reads null for nodes never marked.
   */
  protected static final Object UNVISITED = null;
  protected static final Object VISITED = new Object();
  protected static final Object FINISHED = new Object();

  private boolean stopped;

  /**
   * Creates a new dfs traversal that traverses undirected graphs and visits
   * all nodes/edges.
   */
  public DfsTraversal() {
    directed = false;
    visitAll = true;
    stopped = false;
  }

  /**
   * sets the directed flag
   * @param directed true iff only successor edges should be relaxed
   */
  public void setDirected(boolean directed) {
    this.directed = directed;
  }

  /**
   * Indicates whether all nodes should be visited or only those that are lying
   * on the current tree.
   * @param visitAll true iff all nodes should be visited.
   */
  public void setVisitAll(boolean visitAll) {
    this.visitAll = visitAll;
  }

  /**
   * Traverses the given graph starting at the node returned by
   * <code>graph.ĕ()</code>. Does nothing for an empty graph.
   */
  public void traverse(y.A.E graph) {
    // Returns early on an empty graph, so no node maps are created or released.
    if (graph.Ć() == 0) {
      return;
    }
    traverse(graph, graph.ĕ());
  }

  /**
   * Traverses the given graph starting at the given node.
   */
  public void traverse(y.A.E graph, y.A.V startNode) {
    // A null start node is a no-op; no maps are created in that case.
    if (startNode == null) {
      return;
    }

    //we use this to mark the nodes: unmarked means UNVISITED, otherwise the
    // node is marked VISITED or FINISHED.
    nodeMarks = graph.ē();

    //in the undirected case we remember all edges that have been traversed
    // the first time we walked over them, so that they are not taken again
    // from the other end.
    if (!directed) {
      visitedEdges = graph.ġ();
    }

    //reset counters
    dfsCounter = 0;
    postCounter = 0;
    stopped = false;

    //initial stack size; the stack grows on demand
    int initialSize = Math.min(60, graph.Ĝ() + 3);

    //we use our own local stack instead of recursion.
    DfsStack stack = new DfsStack(initialSize);
    // The finally block releases the maps even if a callback throws or calls stop.
    try {
      dfs(stack, startNode);

      if (visitAll) {
        //choose all unvisited nodes in the node order of the graph as start
        // nodes... until all nodes have been visited.
        boolean b = Q.ć;
        for (y.A.F it = graph.Ď(); it.ă() && !stopped; it.Ă()) {
          y.A.V current = it.ĉ();
          // Nodes reached from earlier start nodes are already marked and are skipped, so each
          // node begins at most one tree.
          if (nodeMarks.Ą(current) == UNVISITED) {
            nodeStarted(current);
            dfs(stack, current);
          }
          if (b) {
            break;
          }
        }
      }
    } finally {
      //free resources...
      graph.ā(nodeMarks);
      nodeMarks = null;
      if (!directed) {
        graph.ā(visitedEdges);
        visitedEdges = null;
      }
    }
  }

  /**
   * Yields the next edge of node after edge, or null once none remain. State 0 is not started, 1
   * is out edges only (directed), 2 is out edges followed by in edges, 3 is in edges. In the
   * undirected case a node with no out edges goes straight to state 3.
   */
  private final y.A.J nextEdge(y.A.V node, y.A.J edge, byte[] state) {
    switch (state[0]) {
      case 0: //0 means we have not started the neighborhood of this node yet.
        if (directed) {
          state[0] = 1; //successors only
          return node.firstOutEdge();
        }
        y.A.J e = node.firstOutEdge();
        if (e == null) {
          state[0] = 3;
          return node.firstInEdge();
        } else {
          state[0] = 2; //successors
          return e;
        }
      case 1: //successors without neighbors from other direction
        return edge.nextOutEdge();
      case 2: //successors with neighbors from other direction
        e = edge.nextOutEdge();
        if (e == null) {
          e = node.firstInEdge();
          state[0] = 3; //predecessors
        }
        return e;
      case 3: // only neighbors from other direction
        return edge.nextInEdge();
    }
    // Reached only for a state outside 0 to 3, which this class never stores.
    throw new InternalError();
  }

  private final void dfs(DfsStack stack, y.A.V startNode) {
    boolean b = Q.ć;
    y.A.V currentNode;
    y.A.J currentEdge, nextEdge;
    // The state must be reset to 0 before the first nextEdge call, or the start node would resume
    // a stale iteration.
    edgeState[0] = 0;
    currentNode = startNode;
    nodeMarks.ā(currentNode, VISITED);
    nodeDiscovered(currentNode, ++dfsCounter);
    currentEdge = nextEdge(currentNode, null, edgeState);
    stack.push(currentNode, currentEdge, edgeState[0], dfsCounter);

    while (!stack.isEmpty() && !stopped) {
      currentEdge = stack.topEdge();
      edgeState[0] = stack.topState();

      y.A.V currentNeighbor;

      do {
        //all neighbors visited ==> return.
        if (currentEdge == null) {
          // The post order number is assigned before the node is marked FINISHED and popped, so
          // the callback still sees the node on the stack.
          nodeFinished(currentNode, stack.topNumber(), ++postCounter);
          nodeMarks.ā(currentNode, FINISHED);

          //... finally pop this state.
          stack.pop();
          break;
        }
        boolean tmp = false;
        if (!directed) {
          // In the undirected case every edge is seen from both ends; the mark stops it from being
          // traversed a second time from its other end.
          tmp = visitedEdges.Ă(currentEdge);
        }

        if (directed || !tmp) {
          //we haven't seen this edge before ==> relax via edge
          if (!directed) {
            //mark this edge as visited from the current direction
            visitedEdges.ā(currentEdge, true);
            currentNeighbor = currentEdge.opposite(currentNode);
            if (b) {
              currentNeighbor = currentEdge.target();
            }
          } else {
            currentNeighbor = currentEdge.target();
          }

          // An unvisited neighbor becomes a tree edge and is descended into at once; otherwise
          // only the edge cursor of the current node moves on.
          if (nodeMarks.Ą(currentNeighbor) == UNVISITED) {
            //element in tree seen for first time
            edgeTraversed(currentEdge, currentNeighbor, true);

            //note that we have visited this node
            nodeMarks.ā(currentNeighbor, VISITED);

            //go down that tree branch
            currentNode = currentNeighbor;
            nodeDiscovered(currentNode, ++dfsCounter);
            // The new level starts at state 0 so its edge iteration starts from the first edge.
            edgeState[0] = 0;
            nextEdge = nextEdge(currentNode, null, edgeState);

            //remember the state of the branch we took
            stack.push(currentNode, nextEdge, edgeState[0], dfsCounter);
            if (b) {
              edgeTraversed(currentEdge, currentNeighbor, false);
              nextEdge = nextEdge(currentNode, currentEdge, edgeState);
              stack.setTop(nextEdge, edgeState[0]);
            }
            if (b) {
              break;
            }
          } else {
            //node already seen (back edge or non-tree edge)
            edgeTraversed(currentEdge, currentNeighbor, false);
            nextEdge = nextEdge(currentNode, currentEdge, edgeState);
            stack.setTop(nextEdge, edgeState[0]);
          }
        } else {
          //this edge has been traversed from the other direction, proceed
          // from the same node and relax the next edge
          nextEdge = nextEdge(currentNode, currentEdge, edgeState);
          stack.setTop(nextEdge, edgeState[0]);
        }
        if (b) {
          break;
        }
        //restore our environment on the stack and continue our run.
        currentNode = stack.topNode();
        currentEdge = stack.topEdge();
        edgeState[0] = stack.topState();
      } while (!b);

      //back at the parent: finish the tree edge and advance to its next edge
      if (!stack.isEmpty()) {
        currentEdge = stack.topEdge();
        edgeFinished(currentEdge, currentNode);
        currentNode = stack.topNode();
        edgeState[0] = stack.topState();
        nextEdge = nextEdge(currentNode, currentEdge, edgeState);
        stack.setTop(nextEdge, edgeState[0]);
      }
      if (b) {
        return;
      }
    }
  }

  /**
   * Called from the dfs algorithm upon discovering <code>node</code>.
   */
  protected void nodeDiscovered(y.A.V node, int discoveryIndex) {
  }

  /**
   * Called from the dfs algorithm upon finishing <code>node</code>.
   */
  protected void nodeFinished(y.A.V node, int discoveryIndex, int finishingIndex) {
  }

  /**
   * Called from the dfs algorithm when exploring/traversing the edge <code>
   * e</code> to get to <code>x</code> from the current node. inTree is
   * false iff x has already been marked visited before <code>e</code> is
   * traversed, thereby indicating that <code>e</code> is a back or cross
   * edge.
   */
  protected void edgeTraversed(y.A.J e, y.A.V x, boolean inTree) {
  }

  protected void edgeFinished(y.A.J e, y.A.V x) {
  }

  protected void nodeStarted(y.A.V startNode) {
  }

  /**
   * if this method is called this traversal will stop. A traversal can be
   * stopped from any of the call back methods.
   */
  protected void stop() {
    // Checked only between loop steps, so the callback that calls it finishes first and the
    // current traversal then exits.
    stopped = true;
  }
}
