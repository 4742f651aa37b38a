/*
 * Ranks the nodes with the network simplex method: each node gets an integer potential, every edge
 * must span at least its length, and the sum of weight times span is minimised. prepare loads
 * weights and lengths (1 by default), sets the start potentials, marks a spanning tree, orients it
 * away from the root into child lists, numbers it in postorder and computes a cut value for each
 * tree edge. compute then repeats pivots until no tree edge has a negative cut value:
 * pickCandidate chooses the leaving tree edge, bestReplacement chooses the entering non-tree edge,
 * and exchange swaps them, renumbers the affected subtree and moves its potentials so the entering
 * edge becomes tight. Cut values are plain ints, or (high, low) int pairs when the summed weights
 * overflow an int. At the end, normalize shifts the lowest potential to 0 and compute writes the
 * potentials into rankMap.
 */
package y.F;

import java.util.ArrayList;

/**
 * Network simplex solver that assigns integer ranks to the nodes of a graph so that every edge keeps
 * its minimum length and the weighted sum of edge spans is minimal.
 */
class F {

  /**
   * Set by compute before prepare runs; every other method reads it.
   */
  private y.A.E graph;
  /**
   * Weight of each edge by edge index; 1 for every edge when no weight map is given.
   */
  private int[] edgeWeight;
  /**
   * Minimum span of each edge by edge index; 1 for every edge when no length map is given.
   */
  private int[] edgeLength;
  /**
   * Current rank of each node by node index. After each renumber pass, the tree edges hold exactly
   * their length: target minus source potential equals the edge length.
   */
  private int[] nodePotential;
  /**
   * Root of the spanning tree: the given root, or else the first node returned by graph.Ď().
   */
  private y.A.V rootNode;
  // postorder number of each node in the spanning tree
  private int[] dfsIndex;
  // smallest postorder number in the subtree of each node
  private int[] dfsLow;
  /**
   * Tree edge joining each node to its parent; it is not set for the root.
   */
  private y.A.J[] parentEdge;
  /**
   * Tree depth of each node, with the root at 0; joinPaths uses it to climb two nodes up to their
   * common ancestor.
   */
  private int[] nodeDepth;
  /**
   * Per node, the forward arcs of its tree edges to its children; each arc's pivot holds the
   * child's node index.
   */
  private ArcList[] childLists;
  /**
   * Arc in treeArcs at which the next pickCandidate scan resumes; null means the scan starts at
   * the head of the list.
   */
  private Arc candidateCursor;
  /**
   * Tree membership flag per edge index; exchange clears it for the leaving edge and sets it for
   * the entering edge.
   */
  private boolean[] treeEdge;
  /**
   * Backward arcs of all tree edges, in the order pickCandidate scans them.
   */
  private ArcList treeArcs;
  // cut values of the tree edges; the low word when cutValueHigh is in use
  private int[] cutValue;
  // high word of the cut values, only allocated when the summed weights overflow an int
  private int[] cutValueHigh;
  private int nodeCount;
  private int edgeCount;
  /**
   * Orientation of each edge relative to the current cycle, written by joinPaths and exchange;
   * only the entries of path edges and of the entering edge are read.
   */
  private boolean[] edgeReversed;
  /**
   * Visit counter per node: renumber treats an even count as a first visit and an odd count as a
   * finishing visit. Each pass adds 2, so the count is even again between calls.
   */
  private int[] nodeVisits;
  /**
   * Shared scratch stack of 2 * nodeCount ints: renumber pushes node indices, and bestReplacement
   * pushes (edge, node) pairs.
   */
  private int[] stack;
  /**
   * Potential shift that renumber hands from a parent down to each child.
   */
  private int[] nodeShift;
  /**
   * Source node index of each edge, copied from edgeList in prepare so the hot loops avoid method
   * calls.
   */
  private int[] edgeSource;
  private int[] edgeTarget;
  /**
   * The code treats position i as the edge whose index is i: edgeSource and edgeTarget are filled
   * by position, and bestReplacement maps an edge index back through this array.
   */
  private y.A.J[] edgeList;
  /**
   * Cycle path built by joinPaths and consumed by exchange: first the from-side edges going up,
   * then the to-side edges going down.
   */
  private ArrayList pathEdges;
  /**
   * Scratch list of to-side edges, collected bottom-up and then appended to the path in reverse.
   */
  private ArrayList pathTail;
  /**
   * One arc per edge, used in the child lists. Each Arc has a single pair of links, so an edge
   * needs a second arc to also sit in treeArcs.
   */
  private Arc[] forwardArcs;
  /**
   * One arc per edge, used in treeArcs.
   */
  private Arc[] backwardArcs;
  /**
   * Indices of the edges incident to each node, built from node.edges().
   */
  private int[][] nodeEdges;
  /**
   * Scratch pair: the best cut value found by pickCandidate, and the sum produced by the pair
   * arithmetic in exchange.
   */
  private Pair pairA;
  /**
   * A full scan of the tree arcs happens on every searchLimit-th call of pickCandidate.
   */
  private static int searchLimit = 100;
  /**
   * Factor applied to the best cut value found; the result becomes the early-stop threshold in
   * pairB.
   */
  private static double scale = 0.7D;
  /**
   * Scales how many pivots pass between two reads of the clock when a time limit is set.
   */
  private static float budget = 30000.0F;
  /**
   * Number of pickCandidate calls left before the next full scan.
   */
  private int searchCounter = 0;
  /**
   * Threshold saved from the last pick. A partial scan stops once it finds an improving cut value
   * below this.
   */
  private Pair pairB;

  /**
   * Computes ranks with no preset tree, the default root, fresh start ranks and no time limit.
   */
  public int compute(y.A.E graph, y.A.K rankMap, y.A.L weightMap, y.A.L lengthMap) {
    return this.compute(graph, rankMap, weightMap, lengthMap, (y.A.L) null, (y.A.V) null, false, Long.MAX_VALUE);
  }

  /**
   * Same as the four-argument form, but pivoting stops once maxTime milliseconds have passed.
   */
  public int compute(y.A.E graph, y.A.K rankMap, y.A.L weightMap, y.A.L lengthMap, long maxTime) {
    return this.compute(graph, rankMap, weightMap, lengthMap, (y.A.L) null, (y.A.V) null, false, maxTime);
  }

  /**
   * Lets the caller supply the tree edges, the root, and whether rankMap already holds start
   * ranks.
   */
  public int compute(y.A.E graph, y.A.K rankMap, y.A.L weightMap, y.A.L lengthMap, y.A.L treeEdgeMap, y.A.V root, boolean useGivenRanks) {
    return this.compute(graph, rankMap, weightMap, lengthMap, treeEdgeMap, root, useGivenRanks, Long.MAX_VALUE);
  }

  public int compute(y.A.E graph, y.A.K rankMap, y.A.L weightMap, y.A.L lengthMap, y.A.L treeEdgeMap, y.A.V root, boolean useGivenRanks, long maxTime) {
    boolean guard = Q.ć;
    // prepare uses Ć() as the node count. No nodes yields 0 ranks; a single node gets rank 0 and
    // one rank is used.
    if (graph.Ć() < 1) {
      return 0;
    }
    if (graph.Ć() == 1) {
      rankMap.ā(graph.ĕ(), 0);
      return 1;
    }
    long startTime = System.currentTimeMillis();
    pause(startTime);
    Q monitor = Q.ą(graph);
    this.graph = graph;
    this.prepare(rankMap, weightMap, lengthMap, useGivenRanks, root, treeEdgeMap, maxTime, startTime);
    // number of pivots between two looks at the clock
    int checkInterval;
    // With no time limit the clock is never read. With a limit of at most 100 ms it is read before
    // every pivot. Otherwise it is read every 1 + min(10000, 100 * budget / nodeCount) pivots:
    // 1000 nodes give 1 + 3000 = 3001, while 100 nodes hit the cap and give 10001.
    if (maxTime == Long.MAX_VALUE && !guard) {
      checkInterval = Integer.MAX_VALUE;
    } else if (maxTime <= 100L && !guard) {
      checkInterval = 1;
    } else {
      checkInterval = 1 + Math.min(10000, (int) (100.0F * budget / this.nodeCount));
    }

    // countdown starts at 0, so the clock is checked before the first pivot as well.
    int countdown = 0;
    while (!monitor.ą()) {
      if (countdown-- < 1) {
        if (System.currentTimeMillis() - startTime >= maxTime) {
          break;
        }

        countdown = checkInterval;
      }

      // null means no tree edge has a negative cut value, so the current ranking cannot be
      // improved by a pivot.
      y.A.J leaving = this.pickCandidate();
      if (leaving == null) {
        break;
      }

      // bestReplacement must run before exchange, because it reads the postorder numbering that
      // exchange then rewrites.
      this.exchange(leaving, this.bestReplacement(leaving));
      if (guard) {
        break;
      }
    }

    // The potentials reach rankMap only after normalize has shifted them.
    int rankCount = this.normalize();
    y.A.F nodes = graph.Ď();
    while (nodes.ă()) {
      rankMap.ā(nodes.ĉ(), this.nodePotential[nodes.ĉ().index()]);
      nodes.Ă();
      if (guard) {
        break;
      }
    }

    return rankCount;
  }

  /**
   * The order of steps matters here. Weights, lengths and potentials must exist before the tree is
   * built. rootNode, parentEdge, the arcs and the child lists must exist before markTreeArcs.
   * Endpoints, incidence arrays and the stack must exist before rebuildLevels and the pivots.
   */
  private void prepare(y.A.K rankMap, y.A.L weightMap, y.A.L lengthMap, boolean useGivenRanks, y.A.V root, y.A.L treeEdgeMap, long maxTime, long startTime) {
    boolean guard = Q.ć;
    this.nodeCount = this.graph.Ć();
    this.edgeCount = this.graph.Ċ();
    this.edgeWeight = new int[this.edgeCount];
    allocateLengths:
    {
      weights:
      {
        // Reads each edge's weight from weightMap, stored by edge index.
        if (weightMap != null) {
          y.A.X edges = this.graph.ą();
          while (edges.ă()) {
            y.A.J edge = edges.ċ();
            this.edgeWeight[edge.index()] = weightMap.ā(edge);
            edges.Ă();
            if (guard) {
              break allocateLengths;
            }
          }

          if (!guard) {
            break weights;
          }
        }

        // With no weight map, every edge weighs 1.
        for (int i = 0; i < this.edgeWeight.length; i++) {
          this.edgeWeight[i] = 1;
          if (guard) {
            break allocateLengths;
          }
        }
      }

      this.edgeLength = new int[this.edgeCount];
    }

    allocatePotentials:
    {
      lengths:
      {
        // Reads each edge's minimum length from lengthMap.
        if (lengthMap != null) {
          y.A.X edges = this.graph.ą();
          while (edges.ă()) {
            y.A.J edge = edges.ċ();
            this.edgeLength[edge.index()] = lengthMap.ā(edge);
            edges.Ă();
            if (guard) {
              break allocatePotentials;
            }
          }

          if (!guard) {
            break lengths;
          }
        }

        // With no length map, every edge has length 1; edgeWeight.length equals edgeCount here.
        for (int i = 0; i < this.edgeWeight.length; i++) {
          this.edgeLength[i] = 1;
          if (guard) {
            break allocatePotentials;
          }
        }
      }

      this.nodePotential = new int[this.nodeCount];
    }

    ranks:
    {
      // When given ranks are used, the potentials are taken from rankMap unchanged. Otherwise
      // propagate computes them from the lengths.
      if (useGivenRanks) {
        y.A.F nodes = this.graph.Ď();
        while (nodes.ă()) {
          y.A.V node = nodes.ĉ();
          this.nodePotential[node.index()] = rankMap.ā(node);
          nodes.Ă();
          if (guard) {
            break ranks;
          }
        }

        if (guard) {
          this.propagate();
        }
      } else {
        this.propagate();
      }

      this.dfsIndex = new int[this.nodeCount];
      this.dfsLow = new int[this.nodeCount];
      this.nodeDepth = new int[this.nodeCount];
      this.parentEdge = new y.A.J[this.nodeCount];
      this.cutValue = new int[this.edgeCount];
    }

    // The overflow test runs once. If the summed weights leave the int range, every cut value is
    // carried as a (cutValueHigh, cutValue) pair from here on.
    this.cutValueHigh = this.weightSumOverflows() ? new int[this.edgeCount] : null;
    this.treeArcs = new ArcList();
    if (root == null) {
      this.rootNode = this.graph.Ď().ĉ();
      if (guard) {
        this.rootNode = root;
      }
    } else {
      this.rootNode = root;
    }

    // Each edge gets two arcs, so it can be linked in a child list and in treeArcs at the same
    // time.
    this.forwardArcs = new Arc[this.edgeCount];
    this.backwardArcs = new Arc[this.edgeCount];
    arcs:
    {
      y.A.X edges = this.graph.ą();
      while (edges.ă()) {
        y.A.J edge = edges.ċ();
        int index = edge.index();
        this.forwardArcs[index] = new Arc(index, edge);
        this.backwardArcs[index] = new Arc(index, edge);
        edges.Ă();
        if (guard) {
          break arcs;
        }
      }

      this.childLists = new ArcList[this.nodeCount];
    }

    children:
    {
      for (int i = 0; i < this.childLists.length; i++) {
        this.childLists[i] = new ArcList();
        if (guard) {
          break children;
        }
      }

      this.treeEdge = new boolean[this.edgeCount];
    }

    int marked;
    tree:
    {
      // Edges for which treeEdgeMap.Ă returns true become tree edges. Their potentials are not
      // adjusted here, because rebuildLevels passes no attached node, so renumber shifts nothing.
      if (treeEdgeMap != null) {
        y.A.X edges = this.graph.ą();
        do {
          if (!edges.ă()) {
            break;
          }

          y.A.J edge = edges.ċ();
          marked = treeEdgeMap.Ă(edge) ? 1 : 0;
          if (guard) {
            break tree;
          }

          if (marked != 0) {
            this.treeEdge[edge.index()] = true;
          }

          edges.Ă();
        } while (!guard);
      } else {
        // Without a tree map, the tree is grown from the root using tight edges only.
        this.buildTightTree(maxTime);
      }

      // Orientation needs treeEdge flags, rootNode and parentEdge, so it must follow the tree
      // marking.
      this.markTreeArcs();
      this.candidateCursor = this.treeArcs.first;
      this.edgeReversed = new boolean[this.edgeCount];
      this.nodeVisits = new int[this.nodeCount];
      this.nodeShift = new int[this.nodeCount];
      this.edgeSource = new int[this.edgeCount];
      this.edgeTarget = new int[this.edgeCount];
      this.edgeList = this.graph.Đ();
      // marked is reused as the starting position of the endpoint loop, so the loop starts at 0.
      marked = 0;
    }

    endpoints:
    {
      for (int i = marked; i < this.edgeCount; i++) {
        y.A.J edge = this.edgeList[i];
        this.edgeSource[i] = edge.source().index();
        this.edgeTarget[i] = edge.target().index();
        if (guard) {
          break endpoints;
        }
      }

      this.pathEdges = new ArrayList(this.nodeCount);
      this.pathTail = new ArrayList(this.nodeCount);
      // Two slots per node, because bestReplacement pushes an edge index together with each node.
      this.stack = new int[2 * this.nodeCount];
      this.nodeEdges = new int[this.nodeCount][];
    }

    incidence:
    {
      // Each incidence array has node.degree() entries, filled in the order node.edges() returns
      // them.
      y.A.F nodes = this.graph.Ď();
      while (nodes.ă()) {
        y.A.V node = nodes.ĉ();
        int index = node.index();
        this.nodeEdges[index] = new int[node.degree()];
        int position = 0;
        if (guard) {
          break incidence;
        }

        y.A.X edges = node.edges();
        while (true) {
          if (edges.ă()) {
            this.nodeEdges[index][position] = edges.ċ().index();
            position++;
            edges.Ă();
            if (guard) {
              break;
            }

            continue;
          }

          nodes.Ă();
          break;
        }

        if (guard) {
          break;
        }
      }

      this.pairA = new Pair();
      this.pairB = new Pair();
      // A zero counter makes the first pickCandidate call a full scan.
      this.searchCounter = 0;
    }

    // Cut values are computed only if time remains, that is maxTime minus (now minus startTime) is
    // positive, and Q.ą(graph).ą() is false.
    if (maxTime - System.currentTimeMillis() + startTime > 0L && !Q.ą(this.graph).ą()) {
      this.rebuildLevels();
    }
  }

  // true if the running sum of the edge weights leaves the int range
  private boolean weightSumOverflows() {
    boolean guard = Q.ć;
    int sum = 0;
    for (int i = 0; i < this.edgeWeight.length; i++) {
      sum += this.edgeWeight[i];
      if (guard) {
        return (sum & 1) != 0;
      }

      if (sum < 0) {
        return true;
      }
    }

    return false;
  }

  // longest-path ranking along the node order of H
  private void propagate() {
    boolean guard = Q.ć;
    y.A.F nodes = TopologicalSort.sortedNodes(this.graph).Ƙ();
    nodeLoop:
    while (true) {
      // pending first tells whether nodes remain; inside the edge loop it is reused for the
      // candidate potential of the edge's target.
      int pending = nodes.ă() ? 1 : 0;
      while (pending != 0) {
        y.A.V node = nodes.ĉ();
        int potential = this.nodePotential[node.index()];
        y.A.X edges = node.outEdges();
        while (true) {
          if (edges.ă()) {
            y.A.J edge = edges.ċ();
            pending = potential + this.edgeLength[edge.index()];
            if (guard) {
              break;
            }

            // A potential is only ever raised. A target therefore ends at the largest source
            // potential plus length over its in-edges that were handled before it.
            if (pending > this.nodePotential[edge.target().index()]) {
              this.nodePotential[edge.target().index()] = potential + this.edgeLength[edge.index()];
            }

            edges.Ă();
            continue;
          }

          nodes.Ă();
          if (guard) {
            return;
          }

          continue nodeLoop;
        }
      }

      return;
    }
  }

  // marks a spanning tree made of tight edges only, found by depth-first search from the root
  private void buildTightTree(long maxTime) {
    boolean guard = Q.ć;
    (new PotentialSolver()).solve(this.graph, this.nodePotential, this.edgeLength, maxTime);
    // Depth-first search with an explicit stack. Each node keeps its own edge cursor, so it
    // resumes its scan when it becomes the top of the stack again.
    ArrayList pending = new ArrayList();
    pending.add(this.rootNode);
    boolean[] visited = new boolean[this.nodeCount];
    y.A.X[] cursors = new y.A.X[this.nodeCount];
    y.A.F nodes = this.graph.Ď();
    while (nodes.ă()) {
      cursors[nodes.ĉ().index()] = nodes.ĉ().edges();
      nodes.Ă();
      if (guard) {
        return;
      }
    }

    search:
    while (true) {
      boolean empty = pending.isEmpty();
      while (!empty) {
        y.A.V node = (y.A.V) pending.get(pending.size() - 1);
        visited[node.index()] = true;
        y.A.X edges = cursors[node.index()];
        while (true) {
          descend:
          {
            if (edges.ă()) {
              y.A.J edge = edges.ċ();
              y.A.V other = edge.opposite(node);
              empty = visited[other.index()];
              if (guard) {
                break;
              }

              // An edge is tight when target potential minus source potential equals its length.
              // For example, potentials 2 and 3 with length 1 give 3 - 2 - 1 = 0.
              if (!empty && this.nodePotential[edge.target().index()] - this.nodePotential[edge.source().index()] - this.edgeLength[edge.index()] == 0) {
                this.treeEdge[edge.index()] = true;
                pending.add(other);
                if (!guard) {
                  break descend;
                }
              }

              edges.Ă();
              if (!guard) {
                continue;
              }
            }
          }

          // The top is popped only when it is still this node, which means its cursor ran out
          // without pushing a new node.
          if (pending.get(pending.size() - 1) == node) {
            pending.remove(pending.size() - 1);
          }

          if (guard) {
            return;
          }

          continue search;
        }
      }

      break;
    }
  }

  // orients the marked tree edges away from the root and fills the child lists
  private void markTreeArcs() {
    boolean guard = Q.ć;
    ArrayList pending = new ArrayList();
    pending.add(this.rootNode);
    boolean[] visited = new boolean[this.nodeCount];
    y.A.X[] cursors = new y.A.X[this.nodeCount];
    y.A.F nodes = this.graph.Ď();
    while (nodes.ă()) {
      cursors[nodes.ĉ().index()] = nodes.ĉ().edges();
      nodes.Ă();
      if (guard) {
        return;
      }
    }

    search:
    while (true) {
      boolean empty = pending.isEmpty();
      while (!empty) {
        y.A.V node = (y.A.V) pending.get(pending.size() - 1);
        visited[node.index()] = true;
        y.A.X edges = cursors[node.index()];
        while (true) {
          descend:
          {
            if (edges.ă()) {
              y.A.J edge = edges.ċ();
              y.A.V other = edge.opposite(node);
              empty = visited[other.index()];
              if (guard) {
                break;
              }

              if (!empty && this.treeEdge[edge.index()]) {
                // The forward arc goes into the parent's child list with the child as pivot, and
                // parentEdge records the link upward. The backward arc joins treeArcs so
                // pickCandidate can scan the edge.
                Arc arc = this.forwardArcs[edge.index()];
                arc.pivot = other.index();
                this.childLists[node.index()].append(arc);
                this.parentEdge[other.index()] = edge;
                this.treeArcs.append(this.backwardArcs[edge.index()]);
                pending.add(other);
                if (!guard) {
                  break descend;
                }
              }

              edges.Ă();
              if (!guard) {
                continue;
              }
            }
          }

          if (pending.get(pending.size() - 1) == node) {
            pending.remove(pending.size() - 1);
          }

          if (guard) {
            return;
          }

          continue search;
        }
      }

      break;
    }
  }

  /**
   * Sums weight times the excess of span over length. Edges whose span is below their length add
   * nothing.
   */
  private double totalCost() {
    boolean guard = Q.ć;
    int[] sources = this.edgeSource;
    int[] targets = this.edgeTarget;
    int[] potential = this.nodePotential;
    int[] lengths = this.edgeLength;
    int[] weights = this.edgeWeight;
    double total = 0.0D;
    for (int i = 0; i < this.edgeCount; i++) {
      int source = sources[i];
      double span = potential[targets[i]] - potential[source];
      if (guard) {
        return span;
      }

      if (span >= lengths[i]) {
        total += (span - lengths[i]) * weights[i];
      }
    }

    return total;
  }

  // numbers the whole tree and computes all cut values from the leaves upwards
  private void rebuildLevels() {
    boolean guard = Q.ć;
    this.relabel(this.rootNode, (y.A.V) null, 1, 0);
    int count = this.graph.Ć();
    y.E.A.C_2 queue = new y.E.A.C_2(this.graph, count + 1);
    y.A.F nodes = this.graph.Ď();
    while (nodes.ă()) {
      y.A.V node = nodes.ĉ();
      // computeCutValue reads the cut values of a node's child edges, so every node must be
      // handled after its children. The key count minus depth is smaller for deeper nodes.
      queue.ā(node, count - this.nodeDepth[node.index()]);
      nodes.Ă();
      if (guard) {
        return;
      }
    }

    while (!queue.Ą()) {
      this.computeCutValue(queue.ă());
      if (guard) {
        return;
      }
    }

    queue.ą();
  }

  // cut value of the tree edge leading to the given node, using the cut values of its child edges
  private void computeCutValue(y.A.V node) {
    boolean guard = Q.ć;
    if (node == this.rootNode) {
      return;
    }

    y.A.J parent = this.parentEdge[node.index()];
    int low = this.edgeWeight[parent.index()];
    int high = 0;
    Pair pair = new Pair();
    store:
    {
      wide:
      {
        if (this.cutValueHigh == null) {
          y.A.X edges = node.edges();
          while (edges.ă()) {
            y.A.J edge = edges.ċ();
            int index = edge.index();
            if (guard) {
              break store;
            }

            next:
            {
              // A child tree edge contributes its own cut value. If it continues the parent's
              // direction (for example v->c under u->v), it adds cut minus weight; otherwise it
              // adds weight minus cut.
              if (this.treeEdge[index]) {
                if (edge == parent) {
                  break next;
                }

                if (this.isCrossing(edge, parent)) {
                  low += this.cutValue[index] - this.edgeWeight[index];
                  if (!guard) {
                    break next;
                  }
                }

                low += this.edgeWeight[index] - this.cutValue[index];
                if (!guard) {
                  break next;
                }
              }

              if (this.isCrossing(parent, edge)) {
                low -= this.edgeWeight[index];
                if (guard) {
                  low += this.edgeWeight[index];
                }
              } else {
                low += this.edgeWeight[index];
              }
            }

            edges.Ă();
            if (guard) {
              break;
            }
          }

          if (!guard) {
            break wide;
          }
        }

        // Wide mode computes the same sums on (high, low) pairs, so sums past the int range keep
        // their carry.
        y.A.X edges = node.edges();
        while (edges.ă()) {
          y.A.J edge = edges.ċ();
          int index = edge.index();
          if (guard) {
            break store;
          }

          next:
          {
            if (this.treeEdge[index]) {
              if (edge == parent) {
                break next;
              }

              if (this.isCrossing(edge, parent)) {
                subPairs(this.cutValueHigh[index], this.cutValue[index], 0, this.edgeWeight[index], pair);
                addPairs(high, low, pair.hi, pair.lo, pair);
                if (guard) {
                  subPairs(0, this.edgeWeight[index], this.cutValueHigh[index], this.cutValue[index], pair);
                  addPairs(high, low, pair.hi, pair.lo, pair);
                }
              } else {
                subPairs(0, this.edgeWeight[index], this.cutValueHigh[index], this.cutValue[index], pair);
                addPairs(high, low, pair.hi, pair.lo, pair);
              }

              high = pair.hi;
              low = pair.lo;
              if (!guard) {
                break next;
              }
            }

            if (this.isCrossing(edge, parent)) {
              subPairs(high, low, 0, this.edgeWeight[index], pair);
              if (guard) {
                addPairs(high, low, 0, this.edgeWeight[index], pair);
              }
            } else {
              addPairs(high, low, 0, this.edgeWeight[index], pair);
            }

            high = pair.hi;
            low = pair.lo;
          }

          edges.Ă();
          if (guard) {
            break;
          }
        }
      }

      // The low word is always stored; the high word only exists in wide mode.
      this.cutValue[parent.index()] = low;
    }

    if (this.cutValueHigh != null) {
      this.cutValueHigh[parent.index()] = high;
    }
  }

  // true if one edge ends where the other one starts
  private boolean isCrossing(y.A.J first, y.A.J second) {
    return first.source() == second.target() || first.target() == second.source();
  }

  private void relabel(y.A.V root, y.A.V attached, int counter, int depth) {
    this.renumber(root, attached, counter, depth);
  }

  // iterative depth-first walk below root: shifts the potentials so that the parent edge of
  // attached becomes tight and refreshes postorder numbers, subtree bounds and depths
  private void renumber(y.A.V root, y.A.V attached, int counter, int depth) {
    boolean guard = Q.ć;
    int top = 0;
    int attachedIndex = attached == null ? -1 : attached.index();
    int rootIndex = root.index();
    int[] stack = this.stack;
    stack[0] = rootIndex;
    int[] shift = this.nodeShift;
    shift[rootIndex] = 0;
    int[] lengths = this.edgeLength;
    ArcList[] children = this.childLists;
    int[] potential = this.nodePotential;
    y.A.J[] parents = this.parentEdge;
    int[] visits = this.nodeVisits;
    int[] low = this.dfsLow;
    int[] depths = this.nodeDepth;
    int[] post = this.dfsIndex;
    int[] sources = this.edgeSource;
    int[] targets = this.edgeTarget;
    int next = counter;
    while (top >= 0) {
      int node = stack[top];
      visit:
      {
        if (visits[node] % 2 == 0) {
          int delta = shift[node];
          visits[node]++;
          low[node] = next;
          depths[node] = depth;
          // The shift at the attached node makes its parent edge tight, and its descendants
          // inherit the same shift. For example, edge s->t with length 2, attached t, p[s] = 5 and
          // p[t] = 9 gives delta = 2 + 5 - 9 = -2, so p[t] becomes 7. Nodes above the attached
          // node keep shift 0.
          if (node == attachedIndex) {
            int edge = parents[attachedIndex].index();
            int source = sources[edge];
            int target = targets[edge];
            delta = source == attachedIndex ? -lengths[edge] - potential[source] + potential[target] : lengths[edge] + potential[source] - potential[target];
          }

          potential[node] += delta;
          depth++;
          Arc arc = children[node].first;
          while (arc != null) {
            int child = arc.pivot;
            shift[child] = delta;
            top++;
            stack[top] = child;
            arc = arc.next;
            if (guard) {
              break visit;
            }
          }

          if (!guard) {
            break visit;
          }
        }

        visits[node]++;
        post[node] = next++;
        top--;
        depth--;
      }

      if (guard) {
        break;
      }
    }
  }

  /**
   * True when the node stays connected to the root after the tree edge is removed.
   */
  private boolean onRootSide(y.A.J edge, y.A.V node) {
    return !this.separates(edge, node, this.rootNode);
  }

  private boolean separates(y.A.J edge, y.A.V first, y.A.V second) {
    return this.separates(edge.target().index(), edge.source().index(), first.index(), second.index());
  }

  // true if exactly one of the two nodes lies in the subtree below the tree edge between the first two
  private boolean separates(int end, int otherEnd, int first, int second) {
    int upper;
    int lower;
    if (this.dfsIndex[end] > this.dfsIndex[otherEnd]) {
      upper = this.dfsIndex[otherEnd];
      lower = this.dfsLow[otherEnd];
      if (Q.ć) {
        upper = this.dfsIndex[end];
        lower = this.dfsLow[end];
      }
    } else {
      upper = this.dfsIndex[end];
      lower = this.dfsLow[end];
    }

    int firstPost = this.dfsIndex[first];
    int secondPost = this.dfsIndex[second];
    if (lower <= firstPost && lower <= secondPost && upper >= firstPost && upper >= secondPost
        || (lower > firstPost || upper < firstPost) && (lower > secondPost || upper < secondPost)) {
      return false;
    }

    return true;
  }

  // collects the tree path between the two nodes, marks the edges running against it and
  // returns their nearest common ancestor
  private y.A.V joinPaths(y.A.V from, y.A.V to, ArrayList path, boolean[] reversed) {
    boolean guard = Q.ć;
    int fromIndex = from.index();
    int toIndex = to.index();
    this.pathTail.clear();
    y.A.J edge = null;
    boolean pending = false;
    climb:
    {
      while (this.nodeDepth[fromIndex] < this.nodeDepth[toIndex]) {
        y.A.J toEdge = this.parentEdge[toIndex];
        this.pathTail.add(toEdge);
        if (guard) {
          break climb;
        }

        reversed[toEdge.index()] = toEdge.target() != to;
        to = toEdge.opposite(to);
        toIndex = to.index();
      }

      while (this.nodeDepth[fromIndex] > this.nodeDepth[toIndex]) {
        edge = this.parentEdge[fromIndex];
        path.add(edge);
        if (guard) {
          pending = true;
          break climb;
        }

        reversed[edge.index()] = edge.source() != from;
        from = edge.opposite(from);
        fromIndex = from.index();
      }
    }

    int last;
    while (true) {
      if (pending) {
        reversed[edge.index()] = edge.source() != from;
        from = edge.opposite(from);
        fromIndex = from.index();
        y.A.J toEdge = this.parentEdge[toIndex];
        this.pathTail.add(toEdge);
        reversed[toEdge.index()] = toEdge.target() != to;
        to = toEdge.opposite(to);
        toIndex = to.index();
        if (!guard) {
          pending = false;
          continue;
        }
      } else if (from != to) {
        edge = this.parentEdge[fromIndex];
        last = path.add(edge) ? 1 : 0;
        if (!guard) {
          pending = true;
          continue;
        }

        break;
      }

      last = this.pathTail.size() - 1;
      break;
    }

    // The to-side edges were collected bottom-up, so adding them in reverse makes the path run
    // from the common ancestor down to to.
    for (int i = last; i >= 0; i--) {
      path.add(this.pathTail.get(i));
      if (guard) {
        break;
      }
    }

    return from;
  }

  // picks a tree edge with negative cut value, scanning the tree arcs round-robin
  private y.A.J pickCandidate() {
    boolean guard = Q.ć;
    boolean fullScan = false;
    if (this.searchCounter == 0) {
      this.searchCounter = searchLimit;
      fullScan = true;
    }

    --this.searchCounter;
    Pair best = this.pairA;
    best.hi = 0;
    best.lo = 0;
    y.A.J result = null;
    int[] cut = this.cutValue;
    int[] cutHigh = this.cutValueHigh;
    boolean narrow = cutHigh == null;
    Arc arc = this.candidateCursor;
    Arc chosen = null;
    int visited = 0;
    while (visited++ < this.nodeCount) {
      if (arc == null) {
        arc = this.treeArcs.first;
      }

      int index = arc.index;
      boolean better = false;
      test:
      {
        if (narrow) {
          // The best value starts at 0, so in narrow mode only a strictly negative cut value can
          // be chosen.
          if (cut[index] >= best.lo) {
            break test;
          }

          best.lo = cut[index];
          better = true;
          if (!guard) {
            break test;
          }
        }

        int lo = cut[index];
        int hi = cutHigh[index];
        // In wide mode, only pairs with a negative high word qualify, and they are compared by
        // high word first, then by low word.
        if (hi < 0 && (hi < best.hi || hi <= best.hi && lo < best.lo)) {
          best.hi = hi;
          best.lo = lo;
          better = true;
        }
      }

      if (better) {
        result = arc.edge;
        chosen = arc;
        // A partial scan stops at the first improvement below the threshold from the last pick.
        if (!fullScan && comparePairs(best, this.pairB, !narrow) < 0) {
          break;
        }
      }

      arc = arc.next;
      if (guard) {
        break;
      }
    }

    if (result != null) {
      if (narrow) {
        // The next threshold is the best value times scale. For example, a best cut value of -100
        // sets pairB.lo to -70.
        this.pairB.lo = (int) (best.lo * scale);
        if (guard) {
          this.pairB.hi = (int) (best.hi * scale);
        }
      } else {
        this.pairB.hi = (int) (best.hi * scale);
      }

      // The next scan starts right after the chosen arc, so the tree arcs are visited round-robin.
      this.candidateCursor = chosen.next;
      if (!guard) {
        return result;
      }
    }

    this.candidateCursor = arc;
    return result;
  }

  // non-tree edge of least slack that reconnects both parts of the tree once the leaving edge is removed
  private y.A.J bestReplacement(y.A.J leaving) {
    boolean guard = Q.ć;
    int best = -1;
    int minSlack = Integer.MAX_VALUE;
    int sourceIndex = leaving.source().index();
    int targetIndex = leaving.target().index();
    int[] post = this.dfsIndex;
    int[] low = this.dfsLow;
    int targetPost = post[targetIndex];
    int sourcePost = post[sourceIndex];
    int[] potential = this.nodePotential;
    int[] lengths = this.edgeLength;
    int[][] incidence = this.nodeEdges;
    int[] sources = this.edgeSource;
    int[] targets = this.edgeTarget;
    boolean[] tree = this.treeEdge;
    int sourceSpan = sourcePost - low[sourceIndex];
    int targetSpan = targetPost - low[targetIndex];
    int rootIndex = this.rootNode.index();
    int rootSpan = post[rootIndex] - low[rootIndex];
    int sourceSide;
    int targetSide;
    int subtreeHigh;
    int subtreeLow;
    split:
    {
      // The sizes come from postorder spans. For example, with 10 nodes the root spans 9; if the
      // child subtree spans 2, that side has 3 nodes and the other side has 9 - 2 = 7.
      if (sourcePost > targetPost) {
        sourceSide = rootSpan - targetSpan;
        targetSide = targetSpan + 1;
        subtreeHigh = targetPost;
        subtreeLow = low[targetIndex];
        if (!guard) {
          break split;
        }
      }

      sourceSide = sourceSpan + 1;
      targetSide = rootSpan - sourceSpan;
      subtreeHigh = sourcePost;
      subtreeLow = low[sourceIndex];
    }

    // walk the smaller part of the tree
    int start = sourceSide > targetSide ? targetIndex : sourceIndex;
    int leavingIndex = leaving.index();
    int[] stack = this.stack;
    // The start node is pushed with via edge -1, so none of its incident edges is skipped as the
    // edge it was reached by.
    stack[0] = -1;
    stack[1] = start;
    int top = 1;
    search:
    while (top >= 0) {
      int node = stack[top--];
      int via = stack[top--];
      int count = incidence[node].length;
      int offset = 1;
      scan:
      while (true) {
        int k = count - offset;
        while (true) {
          found:
          {
            if (k >= 0) {
              int edge = incidence[node][k];
              count = edge;
              offset = via;
              if (guard) {
                break;
              }

              check:
              {
                // The edge the node was reached by and the leaving edge are skipped, so the walk
                // neither turns back nor crosses into the other part.
                if (count != offset && edge != leavingIndex) {
                  // A tree edge is followed: it is pushed together with its far endpoint and is
                  // not tested as a candidate.
                  if (tree[edge]) {
                    top++;
                    stack[top] = edge;
                    int source = sources[edge];
                    if (source != node) {
                      top++;
                      stack[top] = source;
                      if (guard) {
                        top++;
                        stack[top] = targets[edge];
                      }
                    } else {
                      top++;
                      stack[top] = targets[edge];
                    }

                    if (!guard) {
                      break check;
                    }
                  }

                  int source = sources[edge];
                  int target = targets[edge];
                  int targetNodePost = post[target];
                  int sourceNodePost = post[source];
                  // This test compares the postorder numbers of the candidate's endpoints, and of
                  // the leaving edge's target, against the bounds of the split-off subtree.
                  if ((subtreeLow > targetNodePost || subtreeHigh < targetNodePost
                      || (subtreeLow > sourceNodePost || subtreeHigh < sourceNodePost) && (subtreeLow > targetPost || subtreeHigh < targetPost))
                      && (subtreeLow <= targetNodePost && subtreeHigh >= targetNodePost
                      || subtreeLow <= sourceNodePost && subtreeHigh >= sourceNodePost && subtreeLow <= targetPost && subtreeHigh >= targetPost)) {
                    int slack = potential[target] - potential[source] - lengths[edge];
                    if (slack < minSlack) {
                      minSlack = slack;
                      best = edge;
                      // Slack is never negative while every edge holds its length, so slack 0
                      // cannot be beaten and the search stops.
                      if (minSlack == 0) {
                        top = -1;
                        if (!guard) {
                          break found;
                        }
                      }
                    }
                  }
                }
              }

              k--;
              if (!guard) {
                continue;
              }
            }
          }

          if (guard) {
            break scan;
          }

          continue search;
        }
      }

      break;
    }

    return this.edgeList[best];
  }

  // replaces the leaving tree edge by the entering one and updates cut values, tree structure and potentials
  private void exchange(y.A.J leaving, y.A.J entering) {
    boolean guard = Q.ć;
    this.pathEdges.clear();
    int leavingIndex = leaving.index();
    int enteringIndex = entering.index();
    y.A.V source = entering.source();
    y.A.V target = entering.target();
    y.A.V walker;
    y.A.V apex;
    // walker is the endpoint of the entering edge that lies below the leaving edge. Its climb
    // toward the apex passes the leaving edge.
    if (this.onRootSide(leaving, target)) {
      walker = source;
      this.edgeReversed[enteringIndex] = true;
      apex = this.joinPaths(source, target, this.pathEdges, this.edgeReversed);
      if (guard) {
        walker = target;
        this.edgeReversed[enteringIndex] = false;
        apex = this.joinPaths(target, source, this.pathEdges, this.edgeReversed);
      }
    } else {
      walker = target;
      this.edgeReversed[enteringIndex] = false;
      apex = this.joinPaths(target, source, this.pathEdges, this.edgeReversed);
    }

    y.A.J previous = entering;
    boolean rehang = true;
    int cut = this.cutValue[leavingIndex];
    int cutHigh = this.cutValueHigh == null ? 0 : this.cutValueHigh[leavingIndex];
    boolean leavingReversed = this.edgeReversed[leavingIndex];
    int walkerIndex = walker.index();
    Pair pair = this.pairA;
    pair.hi = 0;
    pair.lo = 0;
    update:
    {
      boolean first;
      boolean second;
      negate:
      {
        wide:
        {
          if (this.cutValueHigh == null) {
            for (int i = 0; i < this.pathEdges.size(); i++) {
              y.A.J edge = (y.A.J) this.pathEdges.get(i);
              int index = edge.index();
              first = this.edgeReversed[index];
              second = leavingReversed;
              if (guard) {
                break negate;
              }

              // An edge oriented like the leaving edge around the cycle loses the leaving edge's
              // cut value; the others gain it. For example, with a leaving cut of -5, a
              // same-oriented edge goes up by 5.
              if (first == second) {
                this.cutValue[index] -= cut;
                if (guard) {
                  this.cutValue[index] += cut;
                }
              } else {
                this.cutValue[index] += cut;
              }

              // Until the leaving edge is reached, each path edge flips direction in the tree. Its
              // arc moves from the upper node's child list to the lower node's list, and the lower
              // node takes the previous edge as its parent. The leaving edge's arc is only
              // removed.
              if (rehang) {
                this.parentEdge[walkerIndex] = previous;
                int previousIndex = walkerIndex;
                walker = edge.opposite(walker);
                walkerIndex = walker.index();
                Arc arc = this.forwardArcs[index];
                this.childLists[walkerIndex].remove(arc);
                if (edge != leaving) {
                  this.childLists[previousIndex].append(arc);
                  arc.pivot = walkerIndex;
                  previous = edge;
                  if (guard) {
                    rehang = false;
                  }
                } else {
                  rehang = false;
                }
              }

              if (guard) {
                break;
              }
            }

            if (!guard) {
              break wide;
            }
          }

          for (int i = 0; i < this.pathEdges.size(); i++) {
            y.A.J edge = (y.A.J) this.pathEdges.get(i);
            int index = edge.index();
            first = this.edgeReversed[index];
            second = leavingReversed;
            if (guard) {
              break negate;
            }

            if (first == second) {
              subPairs(this.cutValueHigh[index], this.cutValue[index], cutHigh, cut, pair);
              if (guard) {
                addPairs(this.cutValueHigh[index], this.cutValue[index], cutHigh, cut, pair);
              }
            } else {
              addPairs(this.cutValueHigh[index], this.cutValue[index], cutHigh, cut, pair);
            }

            this.cutValueHigh[index] = pair.hi;
            this.cutValue[index] = pair.lo;
            if (rehang) {
              this.parentEdge[walkerIndex] = previous;
              int previousIndex = walkerIndex;
              walker = edge.opposite(walker);
              walkerIndex = walker.index();
              Arc arc = this.forwardArcs[index];
              this.childLists[walkerIndex].remove(arc);
              if (edge != leaving) {
                this.childLists[previousIndex].append(arc);
                arc.pivot = walkerIndex;
                previous = edge;
                if (guard) {
                  rehang = false;
                }
              } else {
                rehang = false;
              }
            }

            if (guard) {
              break;
            }
          }
        }

        if (this.cutValueHigh == null) {
          // The entering edge gets the negated leaving cut value if both run the same way around
          // the cycle, and the leaving cut value unchanged otherwise.
          this.cutValue[enteringIndex] = this.edgeReversed[leavingIndex] == this.edgeReversed[enteringIndex] ? -cut : cut;
          if (!guard) {
            break update;
          }
        }

        first = this.edgeReversed[leavingIndex];
        second = this.edgeReversed[enteringIndex];
      }

      if (first == second) {
        negPair(cutHigh, cut, pair);
        this.cutValueHigh[enteringIndex] = pair.hi;
        this.cutValue[enteringIndex] = pair.lo;
        if (guard) {
          this.cutValueHigh[enteringIndex] = cutHigh;
          this.cutValue[enteringIndex] = cut;
        }
      } else {
        this.cutValueHigh[enteringIndex] = cutHigh;
        this.cutValue[enteringIndex] = cut;
      }
    }

    this.treeEdge[leavingIndex] = false;
    this.treeEdge[enteringIndex] = true;
    this.treeArcs.remove(this.backwardArcs[leavingIndex]);
    this.treeArcs.append(this.backwardArcs[enteringIndex]);
    int apexIndex = apex.index();
    Arc arc = this.forwardArcs[enteringIndex];
    // The entering arc hangs under its root-side endpoint. The apex subtree is renumbered starting
    // from the apex's old dfsLow, since its size is unchanged. The other endpoint is passed as
    // attached, so its subtree shifts until the entering edge is tight.
    if (this.onRootSide(leaving, source)) {
      arc.pivot = target.index();
      this.childLists[source.index()].append(arc);
      this.relabel(apex, target, this.dfsLow[apexIndex], this.nodeDepth[apexIndex]);
      if (!guard) {
        return;
      }
    }

    arc.pivot = source.index();
    this.childLists[target.index()].append(arc);
    this.relabel(apex, source, this.dfsLow[apexIndex], this.nodeDepth[apexIndex]);
  }

  // shifts the potentials so that the smallest one is 0 and returns the number of ranks used
  private int normalize() {
    boolean guard = Q.ć;
    int min = Integer.MAX_VALUE;
    int max = -Integer.MAX_VALUE;
    int i = 0;
    int result;
    int addend;
    while (true) {
      if (i < this.nodePotential.length) {
        int potential = this.nodePotential[i];
        result = potential;
        addend = min;
        if (guard) {
          break;
        }

        if (result < addend) {
          min = potential;
        }

        if (potential > max) {
          max = potential;
        }

        i++;
        continue;
      }

      if (min != 0) {
        shift:
        {
          for (int j = 0; j < this.nodePotential.length; j++) {
            this.nodePotential[j] -= min;
            if (guard) {
              break shift;
            }
          }

          max -= min;
        }
      }

      result = max;
      addend = 1;
      break;
    }

    return result + addend;
  }

  private static void pause(long time) {
  }

  // 64-bit arithmetic on (high, low) int pairs, result stored in target
  private static void addPairs(int highA, int lowA, int highB, int lowB, Pair target) {
    int sum = lowA + lowB;
    target.hi = highA + highB + ((lowA & lowB | (lowA | lowB) & ~sum) >>> 31);
    target.lo = sum;
  }

  /**
   * The borrow comes from the top bit of the same kind of expression on the low words. For
   * example, (0, 0) - (0, 1) leaves low -1 with borrow 1, giving (-1, -1).
   */
  private static void subPairs(int highA, int lowA, int highB, int lowB, Pair target) {
    int difference = lowA - lowB;
    target.hi = highA - highB - ((~lowA & lowB | ~(lowA ^ lowB) & difference) >>> 31);
    target.lo = difference;
  }

  /**
   * Two's complement negation across both words. A carry into the high word happens only when the
   * low word is 0: (1, 0) becomes (-1, 0), while (0, 1) becomes (-1, -1).
   */
  private static void negPair(int high, int low, Pair target) {
    int negated = ~low + 1;
    target.hi = ~high + ((~low & ~negated) >>> 31);
    target.lo = negated;
  }

  /**
   * Returns -1, 0 or 1. Narrow mode compares the low words only; wide mode compares the high words
   * first and falls back to the low words.
   */
  private static int comparePairs(Pair first, Pair second, boolean wide) {
    if (!wide) {
      if (first.lo < second.lo) {
        return -1;
      }

      if (first.lo > second.lo) {
        return 1;
      }
    } else if (first.hi < second.hi) {
      return -1;
    } else {
      if (first.hi > second.hi) {
        return 1;
      }

      if (first.lo < second.lo) {
        return -1;
      }

      if (first.lo > second.lo) {
        return 1;
      }
    }

    return 0;
  }

  /**
   * Holds a 64-bit quantity as a high int and a low int.
   */
  private static final class Pair {

    int hi;
    int lo;
  }

  /**
   * Intrusive doubly linked list of arcs. Because the links live in the Arc itself, an arc can sit
   * in only one list at a time.
   */
  static final class ArcList {

    public Arc first;
    public Arc last;

    public void append(Arc arc) {
      // The links are reset first, so links left over from an earlier list do not carry over.
      arc.prev = null;
      arc.next = null;
      if (this.last == null) {
        this.last = arc;
        this.first = arc;
        if (!Q.ć) {
          return;
        }
      }

      this.last.next = arc;
      arc.prev = this.last;
      this.last = arc;
    }

    /**
     * The arc must currently be in this list. Removing the only arc resets both first and last to
     * null. The removed arc's own links are left as they are until append resets them.
     */
    public void remove(Arc arc) {
      boolean guard = Q.ć;
      if (arc != this.first) {
        arc.prev.next = arc.next;
        if (guard) {
          this.first = arc.next;
        }
      } else {
        this.first = arc.next;
      }

      if (arc != this.last) {
        arc.next.prev = arc.prev;
        if (!guard) {
          return;
        }
      }

      this.last = arc.prev;
    }

    public void clear() {
      this.first = this.last = null;
    }
  }

  /**
   * Links one edge into an ArcList. index is the edge index; pivot is the child node index for
   * arcs in child lists.
   */
  static final class Arc {

    final int index;
    Arc next;
    Arc prev;
    final y.A.J edge;
    int pivot;

    Arc(int index, y.A.J edge) {
      this.index = index;
      this.edge = edge;
    }
  }
}
