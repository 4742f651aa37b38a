package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Planarity test and planar embedding by path addition. Self-loops and parallel edges are left
 * aside first; the remaining simple graph is split into its biconnected blocks, and every block is
 * embedded by adding one path after the other into a face that can take it, starting from a cycle.
 * A fragment (a part of the block not embedded yet) that fits into no face proves the graph
 * non-planar. The rotations of the blocks are joined at the cut vertices, and the parallel edges and
 * self-loops are put next to their twins.
 * <p>
 * The embedding is written into a {@link PlanarInformation}: every edge gets a reverse edge and the
 * out edges of every node are sorted in the cyclic order of the embedding.
 */
class PlanarityTestCore {
  private EdgeList nonEmbeddedEdges = new EdgeList();

  /**
   * Point in time (milliseconds) after which embedPlanarSubgraph stops testing edges; the edges not
   * tested by then are left out. <code>Long.MAX_VALUE</code> means no limit.
   */
  private long deadline = Long.MAX_VALUE;

  /**
   * Sets the point in time (milliseconds, as given by System.currentTimeMillis) after which
   * embedPlanarSubgraph leaves the remaining edges out without testing them.
   */
  public void setDeadline(long deadline) {
    this.deadline = deadline;
  }

  /**
   * Checks whether the given graph is planar. The graph is not changed.
   */
  public boolean isPlanar(Graph graph) {
    // A null information object makes computeRotation only test: it creates no reverse edges, and
    // a planar graph yields an empty, non-null map.
    return computeRotation(graph, null) != null;
  }

  /**
   * Computes a planar embedding of the graph of the given information object.
   * @return true if the graph is planar and the embedding was written; false otherwise, in which
   * case the graph is left unchanged.
   */
  public boolean embed(PlanarInformation pi) {
    // Reset first, so that a failed embedding does not report the edges of an earlier call.
    nonEmbeddedEdges = new EdgeList();
    Map rotation = computeRotation(pi.getGraph(), pi);
    if (rotation == null) {
      return false;
    }
    applyRotation(pi, rotation);
    return true;
  }

  /**
   * Returns the edges that were left out by the last embedding.
   */
  public EdgeList getNonEmbeddedEdges() {
    return nonEmbeddedEdges;
  }

  /**
   * Embeds a planar subgraph of the graph of the given information object. The edges are taken one
   * by one; an edge that would make the graph non-planar is hidden and listed as non-embedded, as
   * is every edge not tested before the deadline.
   * @return true if all edges could be embedded.
   */
  public boolean embedPlanarSubgraph(PlanarInformation pi) {
    Graph graph = pi.getGraph();
    EdgeList removed = new EdgeList();
    // A planar graph skips the search. This call has then already created its reverse edges, and
    // the call below finds them present.
    if (computeRotation(graph, pi) == null) {
      Edge[] edges = graph.getEdgeArray();
      Set seen = new HashSet();
      for (int i = 0; i < edges.length; i++) {
        seen.add(edges[i]);
      }
      // hide everything, then bring the edges back one by one as long as the graph stays planar
      List order = new ArrayList();
      for (int i = 0; i < edges.length; i++) {
        Edge reverse = pi.getReverse(edges[i]);
        // Of an edge and its reverse, only the one with the lower index is kept. Each pair is
        // therefore tried once and unhidden together.
        if (reverse != null && seen.contains(reverse) && reverse.index() < edges[i].index()) {
          continue;
        }
        order.add(edges[i]);
      }
      for (int i = 0; i < edges.length; i++) {
        graph.hide(edges[i]);
      }
      for (int i = 0; i < order.size(); i++) {
        Edge edge = (Edge) order.get(i);
        Edge reverse = pi.getReverse(edge);
        boolean withReverse = reverse != null && seen.contains(reverse) && reverse != edge;
        // Past the deadline, every remaining edge is listed without being unhidden, so it and its
        // reverse stay hidden.
        if (System.currentTimeMillis() > deadline) {
          removed.add(edge);
          continue;
        }
        graph.unhide(edge);
        if (withReverse) {
          graph.unhide(reverse);
        }
        // Tested without the information object, so that a trial creates no reverse edges.
        if (computeRotation(graph, null) == null) {
          if (withReverse) {
            graph.hide(reverse);
          }
          graph.hide(edge);
          removed.add(edge);
        }
      }
    }
    // Only edges that passed a test stay visible, so this call does not return null here.
    Map rotation = computeRotation(graph, pi);
    applyRotation(pi, rotation);
    nonEmbeddedEdges = removed;
    // Only the kept edge of each pair is listed; its reverse is hidden but not listed.
    return removed.isEmpty();
  }

  private static void applyRotation(PlanarInformation pi, Map rotation) {
    // A dart's position is its index in its own node's list. Positions therefore compare only
    // within one node, which is all that sortOutEdges needs.
    final Map position = new HashMap();
    for (java.util.Iterator it = rotation.values().iterator(); it.hasNext(); ) {
      List darts = (List) it.next();
      for (int i = 0; i < darts.size(); i++) {
        position.put(darts.get(i), Integer.valueOf(i));
      }
    }
    Comparator byPosition = new Comparator() {
      public int compare(Object o1, Object o2) {
        Integer p1 = (Integer) position.get(o1);
        Integer p2 = (Integer) position.get(o2);
        int i1 = p1 != null ? p1.intValue() : Integer.MAX_VALUE;
        int i2 = p2 != null ? p2.intValue() : Integer.MAX_VALUE;
        return i1 < i2 ? -1 : (i1 > i2 ? 1 : 0);
      }
    };
    Graph graph = pi.getGraph();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      nc.node().sortOutEdges(byPosition);
    }
    // Faces are computed after the sort, since they follow from the cyclic out edge order.
    pi.calcFaces();
    Face outer = null;
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face face = fc.face();
      // The largest face becomes the outer face; on a tie, the first one found stays.
      if (outer == null || face.size() > outer.size()) {
        outer = face;
      }
    }
    if (outer != null) {
      pi.setOuterFace(outer);
    }
  }

  /**
   * Computes a planar rotation system. If <code>pi</code> is given, the missing reverse edges are
   * created in it and the result maps every node to the list of its out edges (the darts) in cyclic
   * order; without it, the graph is only tested and the result is an empty map.
   * @return the rotation, or null if the graph is not planar.
   */
  private Map computeRotation(Graph graph, PlanarInformation pi) {
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    Map nodeId = new HashMap();
    for (int i = 0; i < n; i++) {
      nodeId.put(nodes[i], Integer.valueOf(i));
    }

    // collect the undirected edges: an edge and its reverse count once
    Edge[] all = graph.getEdgeArray();
    Set present = new HashSet();
    for (int i = 0; i < all.length; i++) {
      present.add(all[i]);
    }
    List undirected = new ArrayList();
    for (int i = 0; i < all.length; i++) {
      Edge edge = all[i];
      if (pi != null) {
        Edge reverse = pi.getReverse(edge);
        if (reverse != null && reverse != edge && present.contains(reverse)
            && reverse.index() < edge.index()) {
          continue;
        }
      }
      undirected.add(edge);
    }

    // simple edges, parallel edges and self-loops
    List simpleU = new ArrayList();
    List simpleV = new ArrayList();
    List simpleEdge = new ArrayList();
    Map pairToSimple = new HashMap();
    Map parallels = new HashMap();
    List loops = new ArrayList();
    for (int i = 0; i < undirected.size(); i++) {
      Edge edge = (Edge) undirected.get(i);
      int s = ((Integer) nodeId.get(edge.source())).intValue();
      int t = ((Integer) nodeId.get(edge.target())).intValue();
      if (s == t) {
        loops.add(edge);
        continue;
      }
      // The key is the same for both directions and unique while both ids are below n. The long
      // product cannot overflow. Example: with n = 5, nodes 1 and 3 give 1 * 5 + 3 = 8.
      Long key = Long.valueOf((long) Math.min(s, t) * n + Math.max(s, t));
      Integer existing = (Integer) pairToSimple.get(key);
      // A parallel edge is grouped under the first edge between the same nodes. It takes no part
      // in the test, since it cannot change planarity.
      if (existing != null) {
        List list = (List) parallels.get(existing);
        if (list == null) {
          list = new ArrayList();
          parallels.put(existing, list);
        }
        list.add(edge);
        continue;
      }
      pairToSimple.put(key, Integer.valueOf(simpleEdge.size()));
      simpleU.add(Integer.valueOf(s));
      simpleV.add(Integer.valueOf(t));
      simpleEdge.add(edge);
    }
    int m = simpleEdge.size();
    int[] eu = new int[m];
    int[] ev = new int[m];
    List[] adj = new List[n];
    for (int i = 0; i < n; i++) {
      adj[i] = new ArrayList();
    }
    for (int i = 0; i < m; i++) {
      eu[i] = ((Integer) simpleU.get(i)).intValue();
      ev[i] = ((Integer) simpleV.get(i)).intValue();
      adj[eu[i]].add(Integer.valueOf(i));
      adj[ev[i]].add(Integer.valueOf(i));
    }

    // quick rejection by the edge bound of simple planar graphs
    if (n >= 3 && m > 3 * n - 6) {
      // Example: K5 has n = 5 and m = 10 > 3 * 5 - 6 = 9, so it is rejected without a search.
      return null;
    }

    // the cyclic neighbour orders of every node, one list per block
    List[] blockOrders = new List[n];
    for (int i = 0; i < n; i++) {
      blockOrders[i] = new ArrayList();
    }
    List blocks = biconnectedBlocks(n, eu, ev, adj);
    for (int b = 0; b < blocks.size(); b++) {
      int[] blockEdges = (int[]) blocks.get(b);
      // A single edge block is a bridge: each end gets an order holding only the other end.
      if (blockEdges.length == 1) {
        int e = blockEdges[0];
        List one = new ArrayList();
        one.add(Integer.valueOf(ev[e]));
        blockOrders[eu[e]].add(one);
        List other = new ArrayList();
        other.add(Integer.valueOf(eu[e]));
        blockOrders[ev[e]].add(other);
      } else if (!embedBlock(blockEdges, eu, ev, blockOrders)) {
        return null;
      }
    }

    // Reverse edges are created only below, after every block has been embedded, so a non-planar
    // graph returns null without any change.
    Map rotation = new HashMap();
    if (pi == null) {
      return rotation;
    }

    // create the reverse edges and turn the neighbour orders into dart orders
    for (int i = 0; i < undirected.size(); i++) {
      Edge edge = (Edge) undirected.get(i);
      if (pi.getReverse(edge) == null || !present.contains(pi.getReverse(edge))) {
        pi.createReverse(edge);
      }
    }
    Map simpleByPair = new HashMap();
    for (int i = 0; i < m; i++) {
      simpleByPair.put(Long.valueOf((long) Math.min(eu[i], ev[i]) * n + Math.max(eu[i], ev[i])),
          Integer.valueOf(i));
    }
    for (int v = 0; v < n; v++) {
      List darts = new ArrayList();
      for (int k = 0; k < blockOrders[v].size(); k++) {
        List order = (List) blockOrders[v].get(k);
        for (int j = 0; j < order.size(); j++) {
          int w = ((Integer) order.get(j)).intValue();
          Integer se = (Integer) simpleByPair.get(Long.valueOf((long) Math.min(v, w) * n + Math.max(v, w)));
          Edge edge = (Edge) simpleEdge.get(se.intValue());
          List twins = (List) parallels.get(se);
          boolean outgoing = eu[se.intValue()] == v;
          // At one end a bundle reads representative then twins; at the other end it reads the
          // reverse, so the parallel edges nest without crossing.
          if (outgoing) {
            // the representative first, then its twins in order
            darts.add(dart(pi, edge, nodes[v]));
            if (twins != null) {
              for (int t = 0; t < twins.size(); t++) {
                darts.add(dart(pi, (Edge) twins.get(t), nodes[v]));
              }
            }
          } else {
            // the twins in reverse order, then the representative
            if (twins != null) {
              for (int t = twins.size() - 1; t >= 0; t--) {
                darts.add(dart(pi, (Edge) twins.get(t), nodes[v]));
              }
            }
            darts.add(dart(pi, edge, nodes[v]));
          }
        }
      }
      rotation.put(nodes[v], darts);
    }
    // A loop and its reverse both leave the same node. Placed side by side at the end of its list,
    // the loop crosses no other edge.
    for (int i = 0; i < loops.size(); i++) {
      Edge loop = (Edge) loops.get(i);
      List darts = (List) rotation.get(loop.source());
      darts.add(loop);
      darts.add(pi.getReverse(loop));
    }
    return rotation;
  }

  /**
   * Returns the edge among <code>edge</code> and its reverse that leaves <code>node</code>.
   */
  private static Edge dart(PlanarInformation pi, Edge edge, Node node) {
    return edge.source() == node ? edge : pi.getReverse(edge);
  }

  /**
   * Splits the simple graph into its biconnected blocks, each given by its edge ids.
   */
  private static List biconnectedBlocks(int n, int[] eu, int[] ev, List[] adj) {
    List blocks = new ArrayList();
    // Iterative depth first search with an explicit node stack. A disc value of 0 marks an
    // unvisited node, so times start at 1.
    int[] disc = new int[n];
    int[] low = new int[n];
    int[] parentEdge = new int[n];
    int[] nextAdj = new int[n];
    int time = 0;
    // Every edge is pushed at most once, so the edge stack never needs more room than all the
    // edges.
    int[] edgeStack = new int[eu.length];
    int edgeTop = 0;
    int[] nodeStack = new int[n];
    for (int r = 0; r < n; r++) {
      if (disc[r] != 0) {
        continue;
      }
      int nodeTop = 0;
      nodeStack[nodeTop++] = r;
      disc[r] = low[r] = ++time;
      parentEdge[r] = -1;
      nextAdj[r] = 0;
      while (nodeTop > 0) {
        int v = nodeStack[nodeTop - 1];
        if (nextAdj[v] < adj[v].size()) {
          int e = ((Integer) adj[v].get(nextAdj[v]++)).intValue();
          if (e == parentEdge[v]) {
            continue;
          }
          int w = eu[e] == v ? ev[e] : eu[e];
          if (disc[w] == 0) {
            edgeStack[edgeTop++] = e;
            disc[w] = low[w] = ++time;
            parentEdge[w] = e;
            nextAdj[w] = 0;
            nodeStack[nodeTop++] = w;
          } else if (disc[w] < disc[v]) {
            edgeStack[edgeTop++] = e;
            low[v] = Math.min(low[v], disc[w]);
          }
        } else {
          nodeTop--;
          if (nodeTop > 0) {
            int p = nodeStack[nodeTop - 1];
            low[p] = Math.min(low[p], low[v]);
            // When no node below v reaches above p, the edges pushed since the tree edge p-v form
            // one block. Isolated nodes yield no block.
            if (low[v] >= disc[p]) {
              // p separates the block holding the tree edge to v
              List block = new ArrayList();
              int e;
              do {
                e = edgeStack[--edgeTop];
                block.add(Integer.valueOf(e));
              } while (e != parentEdge[v]);
              int[] ids = new int[block.size()];
              for (int i = 0; i < ids.length; i++) {
                ids[i] = ((Integer) block.get(i)).intValue();
              }
              blocks.add(ids);
            }
          }
        }
      }
    }
    return blocks;
  }

  /**
   * Embeds one biconnected block with at least two edges by path addition. On success, the cyclic
   * neighbour order of every block node is appended to <code>blockOrders</code>.
   * @return false if the block is not planar.
   */
  private static boolean embedBlock(int[] blockEdges, int[] eu, int[] ev, List[] blockOrders) {
    // local adjacency of the block
    Map adj = new HashMap();
    for (int i = 0; i < blockEdges.length; i++) {
      int e = blockEdges[i];
      neighbours(adj, eu[e]).add(Integer.valueOf(ev[e]));
      neighbours(adj, ev[e]).add(Integer.valueOf(eu[e]));
    }
    // inH and edgeInH hold the embedded nodes and edges; each face is the cyclic list of its
    // nodes.
    Set inH = new HashSet();
    Set edgeInH = new HashSet();
    List faces = new ArrayList();

    // start with a cycle, found by a depth first search from any node
    List cycle = findCycle(adj, eu[blockEdges[0]]);
    for (int i = 0; i < cycle.size(); i++) {
      Integer a = (Integer) cycle.get(i);
      Integer b = (Integer) cycle.get((i + 1) % cycle.size());
      inH.add(a);
      edgeInH.add(pairKey(a.intValue(), b.intValue()));
    }
    // A cycle bounds two faces, its two sides, given as the two walking directions.
    List reversed = new ArrayList(cycle);
    java.util.Collections.reverse(reversed);
    faces.add(cycle);
    faces.add(reversed);

    // A cycle of k nodes has k edges. The loop ends once every block edge is embedded.
    int embedded = cycle.size();
    while (embedded < blockEdges.length) {
      List fragments = fragments(adj, inH, edgeInH);
      // pick a fragment with the fewest admissible faces
      List bestFragment = null;
      List bestFaces = null;
      for (int f = 0; f < fragments.size(); f++) {
        Object[] fragment = (Object[]) fragments.get(f);
        Set attachments = (Set) fragment[1];
        List admissible = new ArrayList();
        for (int k = 0; k < faces.size(); k++) {
          List face = (List) faces.get(k);
          if (face.containsAll(attachments)) {
            admissible.add(Integer.valueOf(k));
          }
        }
        // A fragment with no face holding all its attachments cannot be embedded, so the block is
        // not planar.
        if (admissible.isEmpty()) {
          return false;
        }
        if (bestFaces == null || admissible.size() < bestFaces.size()) {
          bestFragment = java.util.Arrays.asList(fragment);
          bestFaces = admissible;
          // A single admissible face is forced, so the search stops at the first such fragment.
          if (admissible.size() == 1) {
            break;
          }
        }
      }
      List path = path(adj, inH, bestFragment);
      int faceIndex = ((Integer) bestFaces.get(0)).intValue();
      List face = (List) faces.get(faceIndex);
      Integer x = (Integer) path.get(0);
      Integer y = (Integer) path.get(path.size() - 1);
      // Both path ends are attachments, so they lie in the face. Example: face 0,1,2,3 and path
      // 0,4,2 give the faces 0,4,2,3 and 2,4,0,1.
      int i = face.indexOf(x);
      int j = face.indexOf(y);
      int size = face.size();
      List first = new ArrayList(path);
      for (int k = (j + 1) % size; k != i; k = (k + 1) % size) {
        first.add(face.get(k));
      }
      List second = new ArrayList(path);
      java.util.Collections.reverse(second);
      for (int k = (i + 1) % size; k != j; k = (k + 1) % size) {
        second.add(face.get(k));
      }
      faces.set(faceIndex, first);
      faces.add(second);
      for (int k = 0; k < path.size(); k++) {
        inH.add(path.get(k));
        if (k > 0) {
          edgeInH.add(pairKey(((Integer) path.get(k - 1)).intValue(), ((Integer) path.get(k)).intValue()));
        }
      }
      embedded += path.size() - 1;
    }

    // every face walk u, v, w means: at v, w follows u in the cyclic order
    Map successor = new HashMap();
    for (int k = 0; k < faces.size(); k++) {
      List face = (List) faces.get(k);
      int size = face.size();
      for (int p = 0; p < size; p++) {
        Object u = face.get((p + size - 1) % size);
        Object v = face.get(p);
        Object w = face.get((p + 1) % size);
        Map at = (Map) successor.get(v);
        if (at == null) {
          at = new HashMap();
          successor.put(v, at);
        }
        at.put(u, w);
      }
    }
    for (java.util.Iterator it = adj.keySet().iterator(); it.hasNext(); ) {
      Integer v = (Integer) it.next();
      Map at = (Map) successor.get(v);
      List order = new ArrayList();
      // The walk starts at any neighbour and follows the successors around v until it returns to
      // the start.
      Object start = ((List) adj.get(v)).get(0);
      Object current = start;
      do {
        order.add(current);
        current = at.get(current);
      } while (current != null && !current.equals(start));
      blockOrders[v.intValue()].add(order);
    }
    return true;
  }

  private static List neighbours(Map adj, int v) {
    Integer key = Integer.valueOf(v);
    List list = (List) adj.get(key);
    if (list == null) {
      list = new ArrayList();
      adj.put(key, list);
    }
    return list;
  }

  private static Long pairKey(int a, int b) {
    return Long.valueOf(((long) Math.min(a, b) << 32) | Math.max(a, b));
  }

  /**
   * Finds a cycle through the given node of a biconnected block.
   */
  private static List findCycle(Map adj, int start) {
    Map parent = new HashMap();
    Map depth = new HashMap();
    List stack = new ArrayList();
    Integer root = Integer.valueOf(start);
    stack.add(root);
    parent.put(root, null);
    depth.put(root, Integer.valueOf(0));
    Map nextIndex = new HashMap();
    while (!stack.isEmpty()) {
      Integer v = (Integer) stack.get(stack.size() - 1);
      int index = nextIndex.containsKey(v) ? ((Integer) nextIndex.get(v)).intValue() : 0;
      List nbrs = (List) adj.get(v);
      if (index >= nbrs.size()) {
        stack.remove(stack.size() - 1);
        continue;
      }
      nextIndex.put(v, Integer.valueOf(index + 1));
      Integer w = (Integer) nbrs.get(index);
      // A visited node at smaller depth that is not the parent is an ancestor, since an undirected
      // depth first search has no cross edges.
      if (!depth.containsKey(w)) {
        parent.put(w, v);
        depth.put(w, Integer.valueOf(((Integer) depth.get(v)).intValue() + 1));
        stack.add(w);
      } else if (!w.equals(parent.get(v))
          && ((Integer) depth.get(w)).intValue() < ((Integer) depth.get(v)).intValue()) {
        // back edge from v to its ancestor w closes a cycle
        List cycle = new ArrayList();
        Integer c = v;
        while (!c.equals(w)) {
          cycle.add(c);
          c = (Integer) parent.get(c);
        }
        cycle.add(w);
        return cycle;
      }
    }
    // Not reached for a biconnected block of at least two edges, which holds a cycle.
    throw new IllegalStateException("block without cycle");
  }

  /**
   * Returns the fragments of the block with respect to the embedded part H. Each fragment is an
   * array of its inner nodes (a set, empty for a single edge), its attachment nodes (a set) and, for
   * a single edge, the edge as a two element list.
   */
  private static List fragments(Map adj, Set inH, Set edgeInH) {
    List result = new ArrayList();
    for (java.util.Iterator it = adj.keySet().iterator(); it.hasNext(); ) {
      Integer v = (Integer) it.next();
      if (!inH.contains(v)) {
        continue;
      }
      List nbrs = (List) adj.get(v);
      for (int i = 0; i < nbrs.size(); i++) {
        Integer w = (Integer) nbrs.get(i);
        // A chord between two embedded nodes is its own fragment, taken once through v < w.
        if (inH.contains(w) && v.intValue() < w.intValue()
            && !edgeInH.contains(pairKey(v.intValue(), w.intValue()))) {
          Set attachments = new HashSet();
          attachments.add(v);
          attachments.add(w);
          List edge = new ArrayList();
          edge.add(v);
          edge.add(w);
          result.add(new Object[]{new HashSet(), attachments, edge});
        }
      }
    }
    // Each component of nodes outside H forms a fragment, with the embedded nodes it touches as
    // attachments.
    Set visited = new HashSet();
    for (java.util.Iterator it = adj.keySet().iterator(); it.hasNext(); ) {
      Integer v = (Integer) it.next();
      if (inH.contains(v) || visited.contains(v)) {
        continue;
      }
      Set inner = new HashSet();
      Set attachments = new HashSet();
      List queue = new ArrayList();
      queue.add(v);
      visited.add(v);
      for (int q = 0; q < queue.size(); q++) {
        Integer u = (Integer) queue.get(q);
        inner.add(u);
        List nbrs = (List) adj.get(u);
        for (int i = 0; i < nbrs.size(); i++) {
          Integer w = (Integer) nbrs.get(i);
          if (inH.contains(w)) {
            attachments.add(w);
          } else if (visited.add(w)) {
            queue.add(w);
          }
        }
      }
      result.add(new Object[]{inner, attachments, null});
    }
    return result;
  }

  /**
   * Returns a path through the fragment joining two different attachment nodes.
   */
  private static List path(Map adj, Set inH, List fragment) {
    if (fragment.get(2) != null) {
      return new ArrayList((List) fragment.get(2));
    }
    Set inner = (Set) fragment.get(0);
    Integer x = null;
    Integer start = null;
    for (java.util.Iterator it = inner.iterator(); it.hasNext() && x == null; ) {
      Integer u = (Integer) it.next();
      List nbrs = (List) adj.get(u);
      for (int i = 0; i < nbrs.size(); i++) {
        if (inH.contains(nbrs.get(i))) {
          x = (Integer) nbrs.get(i);
          start = u;
          break;
        }
      }
    }
    // The search expands only nodes outside H, so the path runs through the fragment.
    Map parent = new HashMap();
    List queue = new ArrayList();
    queue.add(start);
    parent.put(start, null);
    for (int q = 0; q < queue.size(); q++) {
      Integer u = (Integer) queue.get(q);
      List nbrs = (List) adj.get(u);
      for (int i = 0; i < nbrs.size(); i++) {
        Integer w = (Integer) nbrs.get(i);
        if (inH.contains(w)) {
          if (!w.equals(x)) {
            List path = new ArrayList();
            path.add(w);
            for (Integer c = u; c != null; c = (Integer) parent.get(c)) {
              path.add(c);
            }
            path.add(x);
            java.util.Collections.reverse(path);
            return path;
          }
        } else if (!parent.containsKey(w)) {
          parent.put(w, u);
          queue.add(w);
        }
      }
    }
    // In a biconnected block, every fragment has at least two attachments.
    throw new IllegalStateException("fragment with a single attachment");
  }
}
