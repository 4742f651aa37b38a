package y.F;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;
import y.E.Z;
import y.E.g;

/**
 * Rebalances a hierarchy of groups so that the number of children of each group
 * lies between a minimum and a maximum degree. Groups with too many children are
 * split into new subgroups; for groups with too few children, pairs of child groups
 * are dissolved into their parent.
 */
class UniformClustering implements D_2 {
  /** strategy that pairs child groups by their degree only. */
  static final byte KIND_NONE = 0;
  /** strategy that also uses the edges shared between groups to choose the pairs. */
  static final byte KIND_ONE = 1;
  /** determines which strategy to use. */
  private byte kind;
  /** the minimum degree of the uniform clustering. This is the lower limit. */
  private int minDegree;
  /** the maximum degree of the uniform clustering. This is the upper limit. */
  private int maxDegree;
  /** the mode taken from the state; mode 2 also compares the node data of the groups. */
  private byte mode = 0;
  /** whether fixed or not. Fixed disables the sorting and the group based strategy. */
  private boolean fixed;
  /** the time limit in milliseconds. */
  private long timeLimit = Long.MAX_VALUE;
  /** the time in milliseconds of starting the algorithm. */
  private long startTime;
  /** the wrapped clustering that runs first. */
  private D_2 core;
  /** the state of the last clustering call. */
  private v state;
  /** the node data registered at the graph under the key N.ą. */
  private L auxMap;

  /**
   * Creates an instance that runs the given clustering first.
   */
  UniformClustering(D_2 core) {
    this.core = core;
  }

  /**
   * Creates an instance with the given degree limits and strategy.
   */
  UniformClustering(int minDegree, int maxDegree, byte kind) {
    this.minDegree = minDegree;
    this.maxDegree = maxDegree;
    this.kind = kind;
  }

  /**
   * Returns the time limit for the clustering.
   * @return the time limit in milliseconds.
   */
  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Specifies a time limit for the clustering.
   * @param timeLimit the time limit in milliseconds.
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  public byte getKind() {
    return kind;
  }

  public void setKind(byte kind) {
    this.kind = kind;
  }

  public int getMinDegree() {
    return minDegree;
  }

  public void setMinDegree(int minDegree) {
    this.minDegree = minDegree;
  }

  public int getMaxDegree() {
    return maxDegree;
  }

  public void setMaxDegree(int maxDegree) {
    this.maxDegree = maxDegree;
  }

  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  public boolean isFixed() {
    return fixed;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  public boolean ā(v state) {
    return core == null || core.ā(state);
  }

  public boolean ā(E graph, K clusterMap, v state) {
    boolean dfixed = Q.ć;
    boolean performed;
    if (core != null) {
      performed = core.ā(graph, clusterMap, state);
      // When Q.ć is set, the result of the wrapped clustering is ignored and rebalancing proceeds
      // regardless.
      if (dfixed) {  performed = true; }
    } else {
      performed = true;
    }
    // Rebalancing only runs when the limits constrain anything: a minimum above 1, or a maximum
    // below the node count. The method still returns true when it skips.
    if (performed && (state.getMinNodeLimit() > 1 || state.getNodeLimit() < graph.Ć())) {
      this.state = state;
      setMinDegree(state.getMinNodeLimit());
      setMaxDegree(state.getNodeLimit());
      setMode(state.getAggregationPolicy());
      setFixed(state.getNodeTypePolicy() == 1);
      long timeLimit = state.getTimeLimit();
      setTimeLimit(timeLimit);
      // Time limits under one second, or graphs with more than 5000 nodes and more than 5000
      // edges, get KIND_NONE, because KIND_ONE first assigns every edge to chains of groups. Q.ć
      // overrides this and forces KIND_ONE.
      if (timeLimit < 1000 ||
          graph.Ć() > 5000 && graph.Ċ() > 5000) {
        setKind(KIND_NONE);
        if (dfixed) { setKind(KIND_ONE); }
      } else {
        setKind(KIND_ONE);
      }
      clusterGraph(graph, clusterMap);
    }
    return true;
  }

  @Override
  public String toString() {
    return "UniformClustering{" +
        "core=" + core +
        '}';
  }

  /**
   * Checks if the computation is in the time limit
   */
  private boolean withinTimeLimit() {
    // Once a state is set, its own check decides the limit, and timeLimit and startTime are not
    // consulted.
    if (state != null) {
      return state.Ċ();
    } else if (timeLimit == Long.MAX_VALUE) {
      return true;
    }
    return System.currentTimeMillis() - startTime < timeLimit;
  }

  /**
   * Compute clusters of the graph.
   */
  void clusterGraph(E graph, K labelMap) {
    startTime = System.currentTimeMillis();
    auxMap = graph.Ă(N.ą);
    Context cu = new Context(graph, labelMap, mode);
    E data = cu.copy;
    boolean restart = false;
    // Reversed limits are swapped so the rest of the method can assume min <= max. They are
    // swapped back at the end so the fields keep the caller's values.
    if (minDegree > maxDegree) {
      restart = true;
      swapLimits();
    }
    // No work is done for fewer than 3 nodes, for unbounded limits (0 to Integer.MAX_VALUE), or
    // when every non-leaf already has a degree within the limits. The context is still disposed so
    // its maps are released.
    if (data.Ć() < 3 || !withinTimeLimit() || minDegree == 0 && maxDegree == Integer.MAX_VALUE || !hasOutsideDegree(data)) {
      cu.dispose();
    } else {
      K p = g.ă();
      // nodes are visited in descending order of the values z computes from the root
      GraphLayers.ā(data, new W(cu.getCurrent()), p);
      W depthSortedList = new W(data.Ď());
      depthSortedList.sort(new ValueComparator(p));
      K node2group = data.ē();
      // The edge-sharing groups are built only for KIND_ONE and are used only by the pair search
      // in processNodes. Both temporary maps are disposed right after the groups are collected.
      if (kind == KIND_ONE && !fixed && withinTimeLimit()) {
        K mapping = data.ē();
        M edges4node = graph.ġ();
        assignEdges(graph, cu, mapping, edges4node);
        collectLabeled(data, node2group, mapping, edges4node);
        data.ā(mapping);
        graph.ā(edges4node);
      }
      L nodes4node = graph.Ă(N.Ē);
      HashSet processed = new HashSet();
      for (F it = depthSortedList.Ƙ(); it.ă() && withinTimeLimit(); it.Ă()) {
        V n = it.ĉ();
        // Nodes created by splitNode, and nodes already merged or moved, are skipped so each node
        // is handled once per run.
        if (processed.contains(n)) {
          continue;
        }
        // Leaves (out-degree 0) are never treated as too small. Only flagged children with at most
        // maxDegree children count as partners, and merging is attempted only if at least two
        // exist.
        if (n.outDegree() > 0 && n.outDegree() < minDegree) {
          W rentnerListe = new W(n.successors());
          W potentialPartners = new W();
          for (F partners = rentnerListe.Ƙ(); partners.ă(); partners.Ă()) {
            V potentialPartner = partners.ĉ();
            if (potentialPartner.outDegree() > maxDegree) {
              continue;
            }
            if (cu.isFlagged(potentialPartner) && !isLabeled(n, cu, nodes4node)) {
              potentialPartners.add(potentialPartner);
            }
          }
          if (potentialPartners.size() >= 2) {
            processNodes(data, potentialPartners, cu, node2group, processed);
          }
          // A node with too few children is never also split, because its degree is below
          // minDegree <= maxDegree.
          continue;
        }
        if (n.outDegree() > maxDegree) {
          splitNode(data, n, cu, nodes4node, processed);
        }
      }
      // node2group is disposed before pruneChains, since later steps no longer use the groups.
      data.ā(node2group);
      pruneChains(data, cu);
      // Writes the result back: the info of each original node gets as its parent the info of its
      // copy's parent in the rebalanced copy.
      for (F it = graph.Ď(); it.ă(); it.Ă()) {
        V n = it.ĉ();
        PA ci = (PA) labelMap.Ą(n);
        if (ci != null) {
          V parent = cu.parentOf(cu.copyOf(n));
          if (parent != null) {
            ci.setParent(cu.infoOf(parent));
          }
        }
      }
      cu.dispose();
    }
    if (restart) {
      swapLimits();
    }
  }

  /**
   * For every node with assigned edges, collects the other nodes that share one of these edges
   * and counts how often each of them does.
   * @param graph      the graph copy
   * @param node2group receives the group of each node
   * @param node2edges maps each node to its assigned edges
   * @param edges2node maps each edge to the nodes it is assigned to
   */
  private void collectLabeled(E graph, K node2group, L node2edges,
                                     L edges2node) {
    // Each node's Group lists every other node that shares at least one assigned edge with it.
    // count holds how many shared edges, so a node sharing 3 edges gets count 3 and appears once
    // in members.
    for (F it = graph.Ď(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      A_2 col = (A_2) node2edges.Ą(v);
      if (col != null) {
        Group who = new Group(v);
        HashSet already = new HashSet();
        for (X iter = col.ƕ(); iter.ă(); iter.Ă()) {
          for (F sharing = ((W) edges2node.Ą(iter.ċ())).Ƙ(); sharing.ă(); sharing.Ă()) {
            V nach = sharing.ĉ();
            if (!v.equals(nach)) {
              if (already.add(nach)) {
                who.members.add(nach);
              }
              who.count.ā(nach, who.count.ā(nach) + 1);
            }
          }
        }
        node2group.ā(v, who);
      }
    }
  }

  /**
   * Removes the listed nodes with fewer than two children; a single child is attached to the parent.
   */
  private void pruneChains(E graph,
                                  Context cu) {
    // The iterator advances only at the end of the body. Removing n from the graph does not touch
    // cu.nodes, so the iteration stays valid.
    for (F it = cu.nodes.Ƙ(); it.ă();) {
      V n = it.ĉ();
      if (n.outDegree() < 2) {
        boolean treatnow = true;
        // In mode 2, a node is only removed if its other object is unset or matches the parent's,
        // so differently labelled levels are kept.
        if (mode == 2) {
          V pre = cu.parentOf(n);
          Object o1 = pre == null ? null : cu.getOther(pre);
          if (o1 != null) {
            Object o2 = cu.getOther(n);
            treatnow = o2 == null || o1.equals(o2);
          }
        }
        if (treatnow) {
          if (n.outDegree() == 1) {
            V successor = n.successors().ĉ();
            V pre = cu.parentOf(n);
            if (pre != null) {
              // The edge to the single child is re-pointed to the parent before n is deleted, so
              // the child is not lost with n.
              graph.Ă(n.getEdgeTo(successor), pre, successor);
              copyPayload(successor, pre, cu);
              if (mode == 2) {
                // The parent inherits n's other object only if it has none of its own.
                if (cu.getOther(pre) == null && cu.getOther(n) != null) {
                  cu.setOther(pre, cu.getOther(n));
                }
              }
            }
          }
          graph.ă(n);
        }
      }
      it.Ă();
    }
  }

  /**
   * Splits the children of a node into new subgroups.
   * @param graph       the graph copy
   * @param node        the node whose children are split
   * @param cu          the context concerning the current graph
   * @param node2labels the marked original nodes, may be null
   * @param processed   the nodes already processed
   */
  private void splitNode(E graph, V node,
                                Context cu,
                                L node2labels,
                                HashSet processed) {
    int number = cu.degree(node);
    // Worked example with min 2 and max 6: levels starts at 4. For 20 children, 20/4 = 5 lies
    // within the limits, so there are 4 groups of 5. For 50 children, 50/4 = 12 > 6 makes levels
    // 6, and 50/6 = 8 gives howmuch 8. Since 8 >= 6, levels becomes 5 and howmuch becomes 5.
    int levels = (int) (0.5 * (maxDegree + minDegree));
    int modu = number / levels;
    if (modu < minDegree || modu > maxDegree) {
      levels = modu < minDegree ? minDegree : maxDegree;
    }
    int howmuch = Math.max(number / levels, minDegree);
    if (number / levels >= maxDegree) {
      levels = Math.max(levels - 1, 1);
      howmuch = Math.max(maxDegree - 1, 1);
    }
    V lastNode = null;
    int labelCounter = 0;
    PA o = cu.infoOf(node);
    A_2 edges;
    // Children whose original node is marked but whose copy is not flagged stay directly under the
    // node and are not redistributed.
    if (node2labels != null) {
      edges = new A_2();
      for (X edge = node.outEdges(); edge.ă();) {
        J edge1 = edge.ċ();
        V nach = edge1.target();
        if (!cu.isFlagged(nach) && isLabeled(nach, cu, node2labels)) {
          edge.Ă();
          continue;
        }
        edges.add(edge1);
        edge.Ă();
      }
    } else {
      edges = new A_2(node.outEdges());
    }
    W newyListNodes = new W();
    W waiting = new W();
    V reco = null;
    for (X iter = edges.ƕ(); iter.ă();) {
      J edge = iter.ċ();
      V nach = edge.target();
      // A new group node is started every howmuch children, so every group holds at most howmuch
      // children.
      if (lastNode == null || labelCounter % howmuch == 0) {
        lastNode = graph.ć();
        // Only the first howmuch * levels children get groups directly under node. In the 50-child
        // example that is 25. Later groups hang below reco, one level deeper, so node's degree
        // stays at levels plus any children left in place.
        if (labelCounter < howmuch * levels) {
          graph.ā(node, lastNode);
          cu.putInfo(lastNode, new PA(o, true));
          newyListNodes.add(lastNode);
          if (labelCounter == 0) {
            reco = lastNode;
          }
        } else {
          // reco falls back to the first new group, or to the waiting groups when none is left, so
          // overflow groups always have a parent.
          if (reco == null) {
            if (newyListNodes.size() > 0) {
              reco = newyListNodes.ƙ();
            } else {
              newyListNodes.addAll(waiting);
              waiting = new W();
              reco = newyListNodes.ƙ();
            }
          }
          waiting.add(lastNode);
          o = cu.infoOf(reco);
          graph.ā(reco, lastNode);
          cu.putInfo(lastNode, new PA(o, true));
        }
        cu.nodes.add(lastNode);
        processed.add(lastNode);
      }
      // The child's edge is removed from node and recreated from the current group, and the
      // child's info is reparented accordingly.
      graph.Ĉ(edge);
      graph.ā(lastNode, nach);
      copyPayload(nach, lastNode, cu);
      if (mode == 2 && auxMap != null && !cu.isFlagged(nach)) {
        Object s = cu.getObject(nach);
        if (s != null) {
          cu.setOther(lastNode, s);
        }
      }
      if (labelCounter >= howmuch * levels) {
        // Once reco reaches maxDegree children, later overflow groups go to the next new group.
        if (reco.outDegree() == maxDegree && !reco.equals(lastNode) &&
            newyListNodes.size() > 0) {
          reco = newyListNodes.ƙ();
        } else if (newyListNodes.size() == 0) {
          newyListNodes = waiting;
        }
      }
      processed.add(nach);
      labelCounter++;
      iter.Ă();
    }
    // Mode 2 only: node's other object is reset to the object of its first unflagged child, or
    // cleared if there is none, because its children changed.
    if (mode == 2 && auxMap != null) {
      Object apple = cu.getOther(node);
      if (apple != null) {
        cu.setOther(node, null);
        for (F gagaNuts = node.successors();
             gagaNuts.ă(); ) {
          V name = gagaNuts.ĉ();
          if (!cu.isFlagged(name)) {
            Object child = cu.getObject(name);
            if (child != null) {
              cu.setOther(node, child);
              break;
            }
          }
          gagaNuts.Ă();
        }
      }
    }
  }

  /**
   * Merges pairs of the given nodes into their parent until a merge fails or fewer than two are left.
   * @param graph         the graph copy
   * @param nodes         the given list of nodes
   * @param cu            the context of the graph copy
   * @param group2grp     the group of each node
   * @param processed     the nodes already processed
   */
  private void processNodes(E graph, W nodes,
                                   Context cu, K group2grp,
                                   HashSet processed) {
    // The list is sorted ascending by out-degree so the smallest candidates come first. In fixed
    // mode the given order is kept.
    if (nodes.size() > 2 && !fixed) {
      nodes.sort(new OutDegreeComparator());
    }
    boolean done = false;
    boolean tryAllCombinations = fixed ||
                                 kind != KIND_ONE ||
                                 !withinTimeLimit();
    // Stops when a merge attempt fails, signalled by true, or when fewer than two nodes remain.
    while (!done && nodes.size() > 1) {
      if (nodes.size() == 2) {
        done = mergePair(graph,
            nodes.Ɨ(),
            nodes.Ɩ(), nodes, cu, processed);
        continue;
      }
      if (tryAllCombinations) {
        done = tryPairs(graph, nodes, cu, processed);
        continue;
      }
      if (kind != KIND_ONE) {
        continue;
      }
      // If the smallest node is itself below minDegree, it is paired by group score. Otherwise the
      // pair sharing the most edges is chosen.
      V dar = nodes.Ɨ().outDegree() < minDegree ?
              nodes.Ɨ() : null;
      if (dar != null) {
        done = tryWithCandidates(graph,
            dar, nodes, group2grp, cu, processed);
      } else {
        Group[] answers = new Group[nodes.size()];
        int counter = 0;
        for (F iter = nodes.Ƙ();
             iter.ă(); ) {
          answers[counter] = (Group) group2grp.Ą(iter.ĉ());
          iter.Ă();
          counter++;
        }
        W nodesToProcess = pickPair(answers, cu,
            new HashSet(nodes));
        // An empty result means no pair fits, which ends the loop.
        done = (nodesToProcess.size() == 0 ||
                                    mergePair(graph,
                        nodesToProcess.Ɨ(), nodesToProcess.Ɩ(), nodes, cu, processed));
      }
      // Once the time limit passes, the cheaper first-fit search takes over.
      tryAllCombinations = !withinTimeLimit();
    }
  }

  /*
  * swaps the min degree with the max degree (for convenience)
  */
  private void swapLimits() {
    int swap = minDegree;
    minDegree = maxDegree;
    maxDegree = swap;
  }

  ////////////////////////////////////////////////////////////////////////////////////
  //       inner class for internal purposes
  ////////////////////////////////////////////////////////////////////////////////////

  /**
   * Helper class to store a node, the nodes sharing edges with it and how often they do.
   */
  private static class Group {
    private V node;
    private W members;
    private K count;

    public Group(V v) {
      node = v;
      members = new W();
      count = g.ă();
    }
  }

  /* checks whether the original node of the given copy node is marked.
 * @param node the copy node to check upon
 * @param cu   the working environment
 * @param nodes4node the marked original nodes
 * @return true, if the node is marked.
 */
  private boolean isLabeled(V node,
                                   Context cu,
                                   L nodes4node) {
    if (nodes4node == null) {
      return false;
    }
    node = cu.originalOf(node);
    // Copy nodes with no original, such as the root or created groups, are never marked.
    return node != null &&
           nodes4node.Ă(node);
  }

  /*
  * checks for at least one node in the graph whose non-zero out-degree lies outside the limits
  */
  private boolean hasOutsideDegree(E data) {
    for (F it = data.Ď(); it.ă();) {
      V v = it.ĉ();
      int out = v.outDegree();
      // Leaves are ignored, because a degree of zero is not counted as below the minimum.
      if (out != 0 &&
          (out > maxDegree || out < minDegree)) {
        return true;
      }
      it.Ă();
    }
    return false;
  }

  /**
   * Makes the info of node <code>to</code> the parent of the info of node <code>from</code>.
   */
  private void copyPayload(V from, V to,
                                  Context cu) {
    PA objectFrom = cu.infoOf(from);
    if (objectFrom != null) {
      PA objectTarget = cu.infoOf(to);
      objectFrom.setParent(objectTarget);
    }
  }

  /**
   * Picks the group node and member that share the most edges and can be merged.
   * @param groups     the groups of the candidate nodes
   * @param data       the context of the graph copy
   * @param candidates the candidate nodes
   * @return the two chosen nodes, or an empty list if none can be found.
   */
  private W pickPair(Group[] groups,
                                                Context data,
                                                HashSet candidates) {
    W nodesToProcess = new W();
    V draussen1 = null, draussen2 = null;
    int counti = Integer.MIN_VALUE;
    for (int k = 0; k < groups.length; k++) {
      Group gi = groups[k];
      if (gi == null) {
        continue;
      }
      V rivalToSee = gi.node;
      for (F f = gi.members.Ƙ(); (f.ă());) {
        V specialNode = f.ĉ();
        if (candidates.contains(specialNode)) {
          // The strict comparison means that, on equal counts, the earliest group and member found
          // are kept.
          int countj = gi.count.ā(specialNode);
          if (counti < countj &&
              canPair(rivalToSee, specialNode, data)) {
            counti = Math.max(counti, countj);
            draussen1 = rivalToSee;
            draussen2 = specialNode;
          }
        }
        f.Ă();
      }
    }
    if (draussen1 != null && draussen2 != null) {
      nodesToProcess.add(draussen1);
      nodesToProcess.add(draussen2);
    }
    return nodesToProcess;
  }

  /**
   * Checks whether the parent of the first node stays within the maximum degree after
   * merging both nodes into it.
   * @param a  the first node
   * @param b  the second node
   * @param cu the graph copy
   * @return true, if the merging is valid
   */
  private boolean canPair(V a, V b,
                                        Context cu) {
    V on = cu.parentOf(a);
    // After a merge the parent loses a and b (minus 2) and gains both nodes' children. For a=2,
    // b=3 and parent=5 that gives 2+3+3 = 8, which must not exceed maxDegree. The parent is taken
    // from a only, so both nodes are expected to share it.
    return cu.degree(a) +
           cu.degree(b) +
           (cu.degree(on) - 2) <=
           maxDegree && sameLabel(a, b, cu);
  }

  /**
   * Checks the two nodes concerning their labels
   */
  private boolean sameLabel(V a, V b,
                                           Context cu) {
    if (mode != 2 || auxMap == null) {
      return true;
    }
    Object sig = cu.getObject(a);
    Object scat = cu.getOther(a);
    // A node with only one of object or other uses that one. A node whose object and other differ
    // cannot be paired.
    if (sig == null || scat == null) {
      sig = sig == null ? scat : sig;
    } else {
      if (!scat.equals(sig)) {
        return false;
      }
    }
    Object sig2 = cu.getObject(b);
    Object scat2 = cu.getOther(b);
    if (sig2 == null || scat2 == null) {
      sig2 = sig2 == null ? scat2 : sig2;
    } else {
      if (!scat2.equals(sig2)) {
        return false;
      }
    }
    if (sig == null && sig2 == null) {
      return true;
    } else if (sig != null && sig2 != null) {
      if (!sig.equals(sig2)) {
        return false;
      }
    }
    // If the common parent has an other object, at least one node's label must equal it.
    Object sig3 = cu.getOther(cu.parentOf(a));
    if (sig3 != null) {
      if (sig != null && sig.equals(sig3) ||
          sig2 != null && sig2.equals(sig3)) {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Pairs the first node of the list with the last node, then with the ones before it, and merges the first pair that fits.
   * @param graph     the graph copy
   * @param nodes     the ordered list of nodes
   * @param cu        the work environment
   * @param processed the nodes already processed
   * @return false, if a pair was merged.
   */
  private boolean tryPairs(E graph, W nodes, Context cu,
                                  HashSet processed) {
    V[] array = nodes.ƚ();
    V connectionNode = cu.parentOf(array[0]);
    // i stays 0 while k walks down, so the first node is tried with the last, then the
    // second-to-last, and so on. Only the first fitting pair is merged.
    for (int i = 0, k = array.length - 1; i < k; k--) {
      V recommendation = array[i];
      V gemini = array[k];
      int degree = ((cu.degree(recommendation) +
                     cu.degree(gemini)) +
                    (cu.degree(connectionNode) - 2));
      if (degree > maxDegree) {
        continue;
      }
      return mergePair(graph, recommendation, gemini,
          nodes, cu, processed);
    }
    // true means nothing could be merged, which ends the caller's loop.
    return true;
  }

  /**
   * Puts <code>first</code> in front of the list, orders the rest by score and tries to merge a pair.
   * @param graph        the graph copy
   * @param first        the node to put first
   * @param nodes        the list of nodes
   * @param node2labels  the group of each node
   * @param cu           the graph copy to do the joining of nodes
   * @param processed    the nodes already processed
   * @return false, if a pair was merged.
   */
  private boolean tryWithCandidates(E graph, V first, W nodes,
                                           K node2labels, Context cu,
                                           HashSet processed) {
    K customizedScore = g.ă();
    for (F f = nodes.Ƙ(); f.ă();) {
      V k = f.ĉ();
      Group gr = (Group) node2labels.Ą(k);
      if (gr != null) {
        customizedScore.ā(k, gr.count.ā(k));
      }
      f.Ă();
    }
    // first is moved to the front, and the rest are ordered by descending shared-edge count with
    // themselves, as stored in their group.
    nodes.sort(new PreferFirstComparator(first, customizedScore));
    boolean merge = tryPairs(graph, nodes, cu, processed);
    return merge;
  }

  /**
   * Merges the two given nodes into their parent and removes them.
   * @param graph        the graph copy
   * @param a            the first node
   * @param b            the second node
   * @param nodes        the list of nodes
   * @param cu           the work environment
   * @param processed    the nodes already processed
   * @return true, if the nodes cannot be merged.
   */
  private boolean mergePair(E graph, V a, V b,
                                   W nodes, Context cu,
                                   HashSet processed) {
    // true reports failure. Nothing is changed in that case.
    if (!canPair(a, b, cu)) {
      return true;
    }
    // a and b are collapsed before being deleted, so their children move to the parent first.
    collapseNode(graph, a, cu);
    collapseNode(graph, b, cu);
    nodes.remove(a);
    nodes.remove(b);
    processed.add(a);
    processed.add(b);
    graph.ă(a);
    graph.ă(b);
    return false;
  }

  /*
  * assigns each edge of the graph to the nodes on the chains from the parents of its end nodes up to their common node
  */
  private static void assignEdges(E graph,
                                        Context cu,
                                        K node2edges,
                                        M edges2node) {
    E data = cu.copy;
    K node2buffer =
        data.ē();
    F it;
    it = data.Ď();
    while (it.ă()) {
      V n = it.ĉ();
      if (node2edges.Ą(n) == null) {
        node2edges.ā(n, new A_2());
        node2buffer.ā(n, new HashSet());
      }
      it.Ă();
    }
    X iter = graph.ą();
    while (iter.ă()) {
      edges2node.ā(iter.ċ(), new W());
      iter.Ă();
    }
    iter = graph.ą();
    while (iter.ă()) {
      J ke = iter.ċ();
      V v1 = cu.copyOf(ke.source());
      V vi = cu.copyOf(ke.target());
      V p1 = cu.parentOf(v1);
      V pn = cu.parentOf(vi);
      // Edges whose end copies have no parent are not assigned.
      if (p1 == null || pn == null) {
        iter.Ă();
        continue;
      }
      V branch = cu.commonNeighbor(p1, pn);
      W tokenMerger = cu.neighborsOf(p1);
      // The edge is assigned to each node on the chain from an end's parent up to, but excluding,
      // the common node. When both parents coincide, it is assigned once.
      assignEdge(ke,
          tokenMerger, branch, node2edges, node2buffer, edges2node);
      if (!p1.equals(pn)) {
        tokenMerger = cu.neighborsOf(pn);
        assignEdge(ke, tokenMerger, branch,
            node2edges, node2buffer, edges2node);
      }
      iter.Ă();
    }
    data.ā(node2buffer);
  }

  /**
   * Assigns the edge to all nodes of the chain before the given end node.
   * @param ke          the edge to be assigned
   * @param pathNodes   the chain of nodes
   * @param a           the end node, which is excluded from the processing
   * @param node2edges  the map from node to its assigned edges
   * @param l2n         the map from node to the set of edges already assigned to it
   * @param edges2node  the map from edge to all the nodes to which it is assigned
   */
  private static void assignEdge(J ke,
                                       W pathNodes,
                                       V a, K node2edges,
                                       K l2n,
                                       M edges2node) {
    for (F f = pathNodes.Ƙ(); f.ă();
        ) {
      V node = f.ĉ();
      if (node.equals(a)) {
        break;
      }
      // The buffer set keeps an edge from being added twice to the same node's list. edges2node
      // still records the node on every call.
      if (((HashSet) l2n.Ą(node)).add(ke)) {
        A_2 coll = (A_2) node2edges.Ą(node);
        coll.add(ke);
      }
      ((W) edges2node.Ą(ke)).add(node);
      f.Ă();
    }
  }

  /**
   * Moves the children of the given node to its predecessor and updates the data of the predecessor.
   * @param graph      the graph which must be edited.
   * @param toCollapse the node to collapse
   * @param cu         the context consisting of information about the current computation
   */
  private void collapseNode(E graph, V toCollapse,
                                   Context cu) {
    V pre = cu.parentOf(toCollapse);
    // The edges are copied first because re-pointing them changes toCollapse's edge list.
    for (X iter = new A_2(
        toCollapse.outEdges()).ƕ();
         iter.ă(); ) {
      J e = iter.ċ();
      V v2 = e.target();
      graph.Ă(e, pre, v2);
      copyPayload(v2, pre, cu);
      iter.Ă();
    }
    // The parent's other object is recomputed from its new children. The last unflagged child with
    // an object wins.
    cu.setOther(pre, null);
    for (F s = pre.successors(); s.ă();) {
      V which = s.ĉ();
      if (!cu.isFlagged(which)) {
        Object cluster = cu.getObject(which);
        if (cluster != null) {
          cu.setOther(pre, cluster);
        }
      }
      s.Ă();
    }
    // Only nodes whose info is flagged are in cu.nodes, so only those are removed from it.
    boolean dispose = cu.infoOf(toCollapse).ą;
    if (dispose) {
      cu.nodes.remove(toCollapse);
    }
  }
  ////////////////////////////////////////////////////////////////////////////////////
  //       inner classes concerning the uniform clustering
  ////////////////////////////////////////////////////////////////////////////////////

  private static class ValueComparator implements Comparator {
    private final K values;

    ValueComparator(K values) {
      this.values = values;
    }

    public int compare(Object o1, Object o2) {
      // Negated, so larger values sort first.
      return -Z.ā(values.ā(o1), values.ā(o2));
    }
  }

  static class PreferFirstComparator implements Comparator {
    private V toFirst;
    private K values;

    public PreferFirstComparator(V who, K values) {
      toFirst = who;
      this.values = values;
    }

    public int compare(Object first, Object next) {
      V n1 = (V) first;
      V n2 = (V) next;
      // toFirst always sorts first. Other nodes are ordered by descending value.
      if (n1.equals(toFirst)) {
        return -1;
      } else if (n2.equals(toFirst)) {
        return 1;
      } else {
        return -Z.ā(values.ā(n1), values.ā(n2));
      }
    }
  }

  private static class OutDegreeComparator implements Comparator {
    public int compare(Object first, Object next) {
      // Ascending out-degree.
      return Z.ā(((V) first).outDegree(), ((V) next).outDegree());
    }
  }

  /**
   * Helper class holding the working copy of the hierarchy and the maps between it and the original graph.
   */
  private class Context {
    private final E copy;
    private final W nodes;
    private final K origToCopy;
    private final K copyToOrig;
    private final K origInfo;
    private final K copyInfo;
    private final HashMap infoToCopy;
    private final K chains;
    private final byte mode;
    private final K objects;
    private final K others;
    private final K flagged;
    private final E original;
    private V current;

    /**
     * Create a new instance of Context, which initialises the graph copy.
     */
    Context(E graph, L labelMap, byte mode) {
      original = graph;
      origToCopy = graph.ē();
      origInfo = graph.ē();
      copy = new E();
      copyToOrig = copy.ē();
      nodes = new W();
      copyInfo = copy.ē();
      infoToCopy = new HashMap();
      chains = copy.ē();
      this.mode = mode;
      objects = copy.ē();
      others = copy.ē();
      flagged = copy.ē();
      build(graph, labelMap);
    }

    /*
    * builds up the structures according to the given graph and the labelled nodes.
    */
    private void build(E graph, L labels) {
      if (graph.Ć() == 0) {
        return;
      }
      V root = copy.ć();
      PA ashore = new PA(null, true);
      copyInfo.ā(root, ashore);
      flagged.ā(root, true);
      nodes.add(root);
      for (F it = graph.Ď(); it.ă(); it.Ă()) {
        V v = it.ĉ();
        PA j = (PA) labels.Ą(v);
        origInfo.ā(v, j);
        V objectClone;
        objectClone = copy.ć();
        origToCopy.ā(v, objectClone);
        copyToOrig.ā(objectClone, v);
        // Only nodes whose info has ą set become candidate groups, and they are flagged.
        if (j != null && j.ą) {
          nodes.add(objectClone);
          flagged.ā(objectClone, true);
        }
        infoToCopy.put(j, objectClone);
        copyInfo.ā(objectClone, j);
      }
      HashSet treated = new HashSet();
      for (F it = graph.Ď(); it.ă(); it.Ă()) {
        V v = it.ĉ();
        PA j = (PA) labels.Ą(v);
        // Nodes sharing the same info object are attached once. The first node's copy represents
        // that info.
        if (!treated.add(j)) {
          continue;
        }
        V cv = (V) origToCopy.Ą(v);
        if (j == null) {
          copy.ā(root, cv);
          continue;
        }
        PA parent = j.getParent();
        if (parent == null) {
          copy.ā(root, cv);
          continue;
        }
        V r;
        while (parent != null) {
          // Climbing stops at the first already-built ancestor, and the chain is attached there.
          if (!treated.add(parent)) {
            r = (V) infoToCopy.get(parent);
            copy.ā(r, cv);
            break;
          }
          r = (V) infoToCopy.get(parent);
          V rest = r;
          // Ancestor infos with no node of their own get a new copy node, which is registered so
          // later chains reuse it.
          if (r == null || !copy.Ċ(r)) {
            rest = copy.ć();
            if (parent.ą) {
              nodes.add(rest);
              flagged.ā(rest, true);
            }
            infoToCopy.put(parent, rest);
            copyInfo.ā(rest, parent);
          }
          copy.ā(rest, cv);
          cv = rest;
          parent = parent.getParent();
          if (parent == null) {
            copy.ā(root, cv);
            break;
          }
        }
      }
      // A root with a single child adds no level, so it is removed and that child becomes the
      // root.
      int rootDegree = root.outDegree();
      if (rootDegree == 1) {
        V x1 = root;
        root = root.firstOutEdge().target();
        copy.ă(x1);
        nodes.remove(x1);
      }
      this.current = root;
      for (F iterator = copy.Ď();
           iterator.ă(); ) {
        V s1 = iterator.ĉ();
        // Chains are built after the root is pruned, so each chain ends at the final root.
        chains.ā(s1, chainFrom(s1));
        iterator.Ă();
      }
      // Mode 2: each copy node gets its original's aux data. Each visited node then gets, as its
      // other object, the object of its first non-attached child.
      if (mode == 2 && UniformClustering.this.auxMap != null) {
        W stockList = new W(root);
        W visitedNodes = new W();
        while (!stockList.isEmpty()) {
          V next = stockList.ƙ();
          visitedNodes.đ(next);
          for (X iterateHier = next.outEdges(); iterateHier.ă(); iterateHier.Ă()) {
            V child = iterateHier.ċ().target();
            stockList.đ(child);
            V visit = (V) copyToOrig.Ą(child);
            if (visit != null) {
              Object is =
                  UniformClustering.this.auxMap.Ą(visit);
              setObject(child, is);
            }
          }
        }
        for (F forte = visitedNodes.Ƙ();
             forte.ă(); forte.Ă()) {
          V next = forte.ĉ();
          for (X iterateHier = next.outEdges();
               iterateHier.ă(); iterateHier.Ă()) {
            V child = iterateHier.ċ().target();
            boolean attached = ((PA) copyInfo.Ą(child)).ą;
            if (attached) {
              continue;
            }
            Object objectAtFirst =
                objects.Ą(child);
            if (objectAtFirst != null) {
              setOther(next,
                  objectAtFirst);
              break;
            }
          }
        }
      }
    }

    /**
     * Returns the out-degree of the node.
     */
    int degree(V node) {
      return node.outDegree();
    }

    /**
     * Returns the object to node within the graph copy.
     */
    public Object getObject(V v) {
      return objects.Ą(v);
    }

    /**
     * Puts the object with the given node in the Map within the graph copy.
     */
    public void setObject(V v, Object o) {
      objects.ā(v, o);
    }

    /**
     * Returns the other object to node within the graph copy.
     */
    public Object getOther(V v) {
      return others.Ą(v);
    }

    /**
     * Puts the other object with the given node in the Map within the graph copy.
     */
    public void setOther(V v, Object o) {
      others.ā(v, o);
    }

    /**
     * Returns the current node.
     */
    public V getCurrent() {
      return current;
    }

    /**
     * Returns whether the node in the copy is flagged.
     */
    public boolean isFlagged(V v) {
      return flagged.Ă(v);
    }

    /**
     * Returns the first node that the chains of nodes a and b have in common.
     */
    private V commonNeighbor(V a, V b) {
      V next = null;
      final W aS = neighborsOf(a);
      final W bS = neighborsOf(b);
      // A chain of length 1 is the root alone, which is then the common node.
      if (aS.size() == 1) {
        next = aS.Ɨ();
      } else if (bS.size() == 1) {
        next = bS.Ɨ();
      } else {
        HashSet inB = new HashSet(bS);
        for (F it = aS.Ƙ();
             it.ă(); ) {
          V candidate = it.ĉ();
          if (inB.contains(candidate)) {
            next = candidate;
            break;
          }
          it.Ă();
        }
      }
      return next;
    }

    /**
     * Returns the chain of the node up to the root.
     */
    W neighborsOf(V node) {
      return (W) chains.Ą(node);
    }

    /**
     * Computes and returns the list of the node and all its predecessors
     * upwards
     */
    private W chainFrom(V node) {
      W newFirst = new W();
      newFirst.add(node);
      V next = parentOf(node);
      while (next != null) {
        newFirst.add(next);
        next = parentOf(next);
      }
      return newFirst;
    }

    /**
     * Returns the predecessor of the given node of the graph copy.
     */
    V parentOf(V node) {
      // The copy is a tree, so the first in-edge is the only one. The root yields null.
      J first = node.firstInEdge();
      try {
        return first != null ? first.opposite(node) : null;
      } catch (IllegalStateException x) {
        throw x;
      }
    }

    /**
     * Returns the original node to the given node.
     */
    private V originalOf(V node) {
      return (V) copyToOrig.Ą(node);
    }

    /**
     * Returns the copy node of the original one.
     */
    private V copyOf(V node) {
      V v = (V) origToCopy.Ą(node);
      try {
        if (v == null) {
          throw new IllegalStateException();
        } else return v;
      } catch (IllegalStateException x) {
        throw x;
      }
    }

    /**
     * Returns the PA of the given node.
     */
    PA infoOf(V copy) {
      return (PA) Context.this.copyInfo.Ą(copy);
    }

    /**
     * Puts a new PA in Map.
     */
    void putInfo(V node, PA j) {
      Context.this.copyInfo.ā(node, j);
      // The flag always mirrors the ą field of the stored info.
      flagged.ā(node, j.ą);
    }

    /**
     * Disposes all information associated with the context.
     */
    public void dispose() {
      original.ā(origToCopy);
      original.ā(origInfo);
      copy.ā(copyToOrig);
      copy.ā(copyInfo);
      copy.ā(chains);
      copy.ā(objects);
      copy.ā(others);
      copy.ā(flagged);
    }
  }
}
