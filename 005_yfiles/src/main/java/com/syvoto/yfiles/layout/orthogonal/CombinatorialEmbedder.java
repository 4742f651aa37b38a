package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes a combinatorial embedding of the graph of a {@link PlanarInformation}, with crossings
 * where the graph is not planar. A planar subgraph is embedded first; every edge left out is then
 * inserted along a shortest path through the faces (the fewest edges crossed). Each crossed edge is
 * split by a crossing node, the left-out edge is hidden and represented by the chain of new edges
 * through the crossing nodes, so that the edge recovery of the planar information restores it.
 * At the end the faces are computed and the largest face becomes the outer face.
 */
class CombinatorialEmbedder {
  private PlanarInformation planarInfo;
  private long maximumDuration = Long.MAX_VALUE;

  public void setPlanarInformation(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  /**
   * Sets the time (milliseconds) the search for the planar subgraph may take; edges not tested in
   * time are inserted with crossings.
   */
  public void setMaximumDuration(long duration) {
    this.maximumDuration = duration;
  }

  /**
   * Embeds the graph of the planar information.
   */
  public void embed() {
    PlanarityTestCore core = new PlanarityTestCore();
    long start = System.currentTimeMillis();
    // The cap at Long.MAX_VALUE keeps start + maximumDuration from overflowing to a negative
    // deadline. With the default of Long.MAX_VALUE the search has no deadline at all.
    core.setDeadline(maximumDuration >= Long.MAX_VALUE - start ? Long.MAX_VALUE : start + maximumDuration);
    core.embedPlanarSubgraph(planarInfo);
    // The left-out edges are copied into a list of their own before the loop, and the loop
    // iterates only that copy; each insertion then subdivides edges and creates chain edges.
    EdgeList left = new EdgeList(core.getNonEmbeddedEdges().edges());
    for (IEdgeCursor ec = left.edges(); ec.ok(); ec.next()) {
      insertEdge(ec.edge());
    }
    // Faces are computed here as well, so they are set up even when no edge was left out.
    planarInfo.calcFaces();
    Face outer = null;
    for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      Face face = fc.face();
      // The strict comparison keeps the first of several faces of equal size.
      if (outer == null || face.size() > outer.size()) {
        outer = face;
      }
    }
    // Without faces, for example in an empty graph, no outer face is set.
    if (outer != null) {
      planarInfo.setOuterFace(outer);
    }
  }

  /**
   * Returns the number of edges a new edge from <code>s</code> to <code>t</code> has to cross in
   * the current embedding, whose faces must be up to date; 0 if the nodes share a face or are not
   * connected through faces.
   */
  int countCrossings(Node s, Node t) {
    // The search below is a breadth first search through the dual graph, so the depth of a face is
    // the number of edges crossed to reach it. A result of 0 stands both for a shared face and for
    // ends not connected through faces.
    Map startDart = facesAt(s);
    Map targetDart = facesAt(t);
    if (startDart.isEmpty() || targetDart.isEmpty()) {
      return 0;
    }
    Map previous = new HashMap();
    List queue = new ArrayList(startDart.keySet());
    Map depth = new HashMap();
    for (int i = 0; i < queue.size(); i++) {
      previous.put(queue.get(i), null);
      depth.put(queue.get(i), Integer.valueOf(0));
    }
    for (int q = 0; q < queue.size(); q++) {
      Face f = (Face) queue.get(q);
      int d = ((Integer) depth.get(f)).intValue();
      if (targetDart.containsKey(f)) {
        return d;
      }
      for (IEdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
        // A dart without a reverse has no face on its other side, so it cannot be crossed.
        Edge reverse = planarInfo.getReverse(ec.edge());
        Face g = reverse != null ? planarInfo.faceOf(reverse) : null;
        // previous doubles as the visited set; since the search is breadth first, the first visit
        // of a face is along a shortest way.
        if (g != null && !previous.containsKey(g)) {
          previous.put(g, f);
          depth.put(g, Integer.valueOf(d + 1));
          queue.add(g);
        }
      }
    }
    return 0;
  }

  /**
   * Maps every face at the node to one out edge of the node on that face.
   */
  private Map facesAt(Node node) {
    Map result = new HashMap();
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Face f = planarInfo.faceOf(ec.edge());
      // Only the first out edge found on a face is kept, even if the node lies on that face more
      // than once.
      if (f != null && !result.containsKey(f)) {
        result.put(f, ec.edge());
      }
    }
    return result;
  }

  /**
   * Inserts the hidden edge into the current embedding along a shortest path through the faces.
   * Afterwards the faces are up to date again.
   */
  void insertEdge(Edge edge) {
    Graph graph = planarInfo.getGraph();
    Node s = edge.source();
    Node t = edge.target();
    // Faces are recomputed first, because the graph may have changed since the last insertion.
    planarInfo.calcFaces();

    // for every face at s, one out edge of s on that face: the new edge starts in front of it
    Map startDart = facesAt(s);
    Map targetDart = facesAt(t);

    Edge sOut = null;
    Edge tOut = null;
    List crossed = new ArrayList();
    if (startDart.isEmpty() || targetDart.isEmpty()) {
      // an end without edges: no face to choose, the edge starts or ends anywhere
      sOut = startDart.isEmpty() ? null : (Edge) startDart.values().iterator().next();
      tOut = targetDart.isEmpty() ? null : (Edge) targetDart.values().iterator().next();
    } else {
      // breadth first search through the dual graph, from all faces at s to a face at t
      Map crossedDart = new HashMap();
      Map previous = new HashMap();
      List queue = new ArrayList(startDart.keySet());
      for (int i = 0; i < queue.size(); i++) {
        previous.put(queue.get(i), null);
      }
      Face found = null;
      for (int q = 0; q < queue.size() && found == null; q++) {
        Face f = (Face) queue.get(q);
        if (targetDart.containsKey(f)) {
          found = f;
          break;
        }
        for (IEdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
          Edge d = ec.edge();
          Edge reverse = planarInfo.getReverse(d);
          Face g = reverse != null ? planarInfo.faceOf(reverse) : null;
          if (g != null && !previous.containsKey(g)) {
            previous.put(g, f);
            // This is the dart of f whose reverse lies on g, that is, the edge crossed to step
            // from f into g.
            crossedDart.put(g, d);
            queue.add(g);
          }
        }
      }
      if (found == null) {
        // s and t lie in different components: join them in any faces
        sOut = (Edge) startDart.values().iterator().next();
        tOut = (Edge) targetDart.values().iterator().next();
      } else {
        tOut = (Edge) targetDart.get(found);
        Face f = found;
        // The walk runs back from the found face to a start face; inserting at index 0 leaves
        // crossed ordered from s to t.
        while (previous.get(f) != null) {
          crossed.add(0, crossedDart.get(f));
          f = (Face) previous.get(f);
        }
        // f is now the start face of the way, so the new edge leaves s on that face.
        sOut = (Edge) startDart.get(f);
      }
    }

    // split the crossed edges; d runs from u to v and lies on the face before the crossing
    int k = crossed.size();
    // The chain nodes are s, one crossing node per crossed edge, then t. For example, with k = 2
    // there are 4 nodes and 3 chain edges.
    Node[] chainNodes = new Node[k + 2];
    Edge[] toU = new Edge[k];
    Edge[] toV = new Edge[k];
    chainNodes[0] = s;
    chainNodes[k + 1] = t;
    for (int i = 0; i < k; i++) {
      Edge d = (Edge) crossed.get(i);
      Node u = d.source();
      Node v = d.target();
      Node w = planarInfo.subdivideEdge(d);
      planarInfo.markAsCrossing(w);
      for (IEdgeCursor ec = w.getOutEdgeCursor(); ec.ok(); ec.next()) {
        // If u and v are the same node, the first out edge of w to it becomes toU and the next one
        // becomes toV.
        if (ec.edge().target() == u && toU[i] == null) {
          toU[i] = ec.edge();
        } else if (ec.edge().target() == v) {
          toV[i] = ec.edge();
        }
      }
      chainNodes[i + 1] = w;
    }

    // the chain that stands for the edge, with reverse edges
    EdgeList chain = new EdgeList();
    Edge[] forward = new Edge[k + 1];
    Edge[] backward = new Edge[k + 1];
    for (int i = 0; i <= k; i++) {
      // forward[i] runs from chainNodes[i] to chainNodes[i + 1], and backward[i] is its reverse.
      forward[i] = graph.createEdge(chainNodes[i], chainNodes[i + 1]);
      backward[i] = planarInfo.createReverse(forward[i]);
      chain.addLast(forward[i]);
    }
    planarInfo.updateEdgeRecoveryInfo(edge, chain, RecoveryKind.SPLIT);
    // the reverse edge is represented by the reverse chain, like the halves of a split edge
    Edge reverse = planarInfo.getReverse(edge);
    if (reverse == null) {
      reverse = planarInfo.createReverse(edge);
    }
    if (graph.contains(reverse)) {
      graph.hide(reverse);
    }
    EdgeList reverseChain = new EdgeList();
    // The reverse chain starts at t with backward[k] and ends at s with backward[0].
    for (int i = k; i >= 0; i--) {
      reverseChain.addLast(backward[i]);
    }
    planarInfo.updateEdgeRecoveryInfo(reverse, reverseChain, RecoveryKind.SPLIT);

    // place the new darts: at the ends in front of the chosen out edge, at a crossing node
    // alternating with the two halves of the crossed edge
    insertBefore(s, forward[0], sOut);
    // At t the out dart of the chain is backward[k], which runs from t to the last crossing node.
    insertBefore(t, backward[k], tOut);
    for (int i = 0; i < k; i++) {
      Node w = chainNodes[i + 1];
      // In the cyclic order at the crossing node, the chain darts alternate with the halves of the
      // crossed edge, so the chain passes across that edge instead of touching it.
      List order = new ArrayList(4);
      order.add(toU[i]);
      order.add(backward[i]);
      order.add(toV[i]);
      order.add(forward[i + 1]);
      sortByList(w, order);
    }
    // Faces are recomputed so that the next insertion or countCrossings sees the new embedding.
    planarInfo.calcFaces();
  }

  /**
   * Moves the out edge <code>dart</code> of the node directly in front of <code>successor</code> in
   * the cyclic order; without a successor the order is left as it is.
   */
  private static void insertBefore(Node node, Edge dart, Edge successor) {
    if (successor == null) {
      return;
    }
    List order = new ArrayList();
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge() != dart) {
        order.add(ec.edge());
      }
    }
    // successor must be an out edge of the node other than dart; otherwise indexOf returns -1 and
    // add throws.
    order.add(order.indexOf(successor), dart);
    sortByList(node, order);
  }

  private static void sortByList(Node node, List order) {
    final Map position = new HashMap();
    for (int i = 0; i < order.size(); i++) {
      position.put(order.get(i), Integer.valueOf(i));
    }
    node.sortOutEdges(new Comparator() {
      public int compare(Object o1, Object o2) {
        Integer p1 = (Integer) position.get(o1);
        Integer p2 = (Integer) position.get(o2);
        // Edges missing from the list sort after all listed ones.
        int i1 = p1 != null ? p1.intValue() : Integer.MAX_VALUE;
        int i2 = p2 != null ? p2.intValue() : Integer.MAX_VALUE;
        return i1 < i2 ? -1 : (i1 > i2 ? 1 : 0);
      }
    });
  }
}
