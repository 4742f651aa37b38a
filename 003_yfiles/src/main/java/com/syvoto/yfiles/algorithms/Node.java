package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * A node of a {@link Graph}. It knows its incoming and outgoing edges, which are kept in two
 * ordered lists, and its position (index) in the node list of its graph.
 */
public class Node extends GraphObject {
  // the graph the node belongs to, null while the node is removed or hidden
  Graph graph;
  // position in the node list of the graph
  int index;
  // links of the node list of the graph
  Node gPrev;
  Node gNext;

  Edge firstOut;
  Edge lastOut;
  Edge firstIn;
  Edge lastIn;
  int outDegree;
  int inDegree;

  /**
   * Creates a new node and appends it to the node list of the given graph.
   */
  protected Node(Graph graph) {
    graph.appendNode(this);
  }

  /**
   * Returns the graph the node belongs to, or <code>null</code> if it is not part of a graph.
   */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Returns the position of the node in the node list of its graph. The indices of the nodes of a
   * graph are 0 to <code>nodeCount() - 1</code>.
   */
  public final int index() {
    return index;
  }

  /**
   * Returns the number of edges at this node; a self-loop counts twice.
   */
  public final int degree() {
    // A self-loop adds to both inDegree and outDegree.
    return inDegree + outDegree;
  }

  /**
   * Returns the number of incoming edges.
   */
  public final int inDegree() {
    return inDegree;
  }

  /**
   * Returns the number of outgoing edges.
   */
  public final int outDegree() {
    return outDegree;
  }

  /**
   * Returns the first outgoing edge, or <code>null</code>.
   */
  public final Edge firstOutEdge() {
    return firstOut;
  }

  /**
   * Returns the last outgoing edge, or <code>null</code>.
   */
  public final Edge lastOutEdge() {
    return lastOut;
  }

  /**
   * Returns the first incoming edge, or <code>null</code>.
   */
  public final Edge firstInEdge() {
    return firstIn;
  }

  /**
   * Returns the last incoming edge, or <code>null</code>.
   */
  public final Edge lastInEdge() {
    return lastIn;
  }

  /**
   * Returns an outgoing edge to the given node, or <code>null</code> if there is none.
   */
  public Edge getEdgeTo(Node target) {
    // The search is linear in the out-degree. With parallel edges, the first one in list order is
    // returned.
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e.target == target) {
        return e;
      }
    }
    return null;
  }

  /**
   * Returns an incoming edge from the given node, or <code>null</code> if there is none.
   */
  public Edge getEdgeFrom(Node source) {
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      if (e.source == source) {
        return e;
      }
    }
    return null;
  }

  /**
   * Returns an edge between this node and the given node in either direction, or
   * <code>null</code>.
   */
  public Edge getEdge(Node opposite) {
    Edge e = getEdgeTo(opposite);
    // An outgoing edge is preferred over an incoming one.
    return e != null ? e : getEdgeFrom(opposite);
  }

  /**
   * Returns a cursor over all edges at this node: first the outgoing, then the incoming ones.
   */
  public IEdgeCursor getEdgeCursor() {
    return new AdjacencyCursor(this, AdjacencyCursor.ALL, null);
  }

  /**
   * Returns a cursor over the outgoing edges.
   */
  public IEdgeCursor getOutEdgeCursor() {
    return new AdjacencyCursor(this, AdjacencyCursor.OUT, null);
  }

  /**
   * Returns a cursor over the outgoing edges that starts at the given outgoing edge and visits
   * each outgoing edge once, going on cyclically. For <code>null</code> it starts at the first
   * outgoing edge.
   */
  public IEdgeCursor getOutEdgeCursor(Edge startEdge) {
    // The start edge is expected to be an outgoing edge of this node, because the cursor follows
    // its out-links and counts steps against this node's out-degree.
    return new AdjacencyCursor(this, AdjacencyCursor.OUT, startEdge);
  }

  /**
   * Returns a cursor over the incoming edges.
   */
  public IEdgeCursor getInEdgeCursor() {
    return new AdjacencyCursor(this, AdjacencyCursor.IN, null);
  }

  /**
   * Returns a cursor over the incoming edges that starts at the given incoming edge and visits
   * each incoming edge once, going on cyclically. For <code>null</code> it starts at the first
   * incoming edge.
   */
  public IEdgeCursor getInEdgeCursor(Edge startEdge) {
    return new AdjacencyCursor(this, AdjacencyCursor.IN, startEdge);
  }

  /**
   * Returns a cursor over the targets of the outgoing edges.
   */
  public INodeCursor getSuccessorCursor() {
    return new NeighborCursor(this, new AdjacencyCursor(this, AdjacencyCursor.OUT, null));
  }

  /**
   * Returns a cursor over the sources of the incoming edges.
   */
  public INodeCursor getPredecessorCursor() {
    return new NeighborCursor(this, new AdjacencyCursor(this, AdjacencyCursor.IN, null));
  }

  /**
   * Returns a cursor over the opposite nodes of all edges at this node, in the order of
   * {@link #getEdgeCursor()}.
   */
  public INodeCursor getNeighborCursor() {
    return new NeighborCursor(this, new AdjacencyCursor(this, AdjacencyCursor.ALL, null));
  }

  /**
   * Sorts the outgoing edges with the given comparator.
   */
  public void sortOutEdges(Comparator c) {
    // With fewer than two edges there is nothing to reorder, and an empty array has no edges[0].
    if (outDegree < 2) {
      return;
    }
    Edge[] edges = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      edges[i++] = e;
    }
    // Only this node's out-list is relinked; the in-lists of the edges are left as they are.
    Comparators.sort(edges, c);
    firstOut = edges[0];
    lastOut = edges[edges.length - 1];
    for (i = 0; i < edges.length; i++) {
      edges[i].prevOut = i > 0 ? edges[i - 1] : null;
      edges[i].nextOut = i + 1 < edges.length ? edges[i + 1] : null;
    }
  }

  /**
   * Sorts the incoming edges with the given comparator.
   */
  public void sortInEdges(Comparator c) {
    if (inDegree < 2) {
      return;
    }
    Edge[] edges = new Edge[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      edges[i++] = e;
    }
    Comparators.sort(edges, c);
    firstIn = edges[0];
    lastIn = edges[edges.length - 1];
    for (i = 0; i < edges.length; i++) {
      edges[i].prevIn = i > 0 ? edges[i - 1] : null;
      edges[i].nextIn = i + 1 < edges.length ? edges[i + 1] : null;
    }
  }

  @Override
  public String toString() {
    return "#" + index;
  }

  // ---- adjacency list maintenance, used by Graph ---------------------------------------------

  final void linkOut(Edge e, Edge ref, GraphElementInsertion pos) {
    // A null ref appends the edge at the end and ignores pos.
    if (ref == null) {
      e.nextOut = null;
      e.prevOut = lastOut;
      if (lastOut == null) {
        firstOut = e;
      } else {
        lastOut.nextOut = e;
      }
      lastOut = e;
    } else if (pos == GraphElementInsertion.BEFORE) {
      // ref must be in this node's out-list, or the wrong list gets relinked.
      e.nextOut = ref;
      e.prevOut = ref.prevOut;
      if (ref.prevOut == null) {
        firstOut = e;
      } else {
        ref.prevOut.nextOut = e;
      }
      ref.prevOut = e;
    } else {
      e.prevOut = ref;
      e.nextOut = ref.nextOut;
      if (ref.nextOut == null) {
        lastOut = e;
      } else {
        ref.nextOut.prevOut = e;
      }
      ref.nextOut = e;
    }
    // The degree counts are kept here; the cursor sizes and degree() read them.
    outDegree++;
  }

  final void linkIn(Edge e, Edge ref, GraphElementInsertion pos) {
    if (ref == null) {
      e.nextIn = null;
      e.prevIn = lastIn;
      if (lastIn == null) {
        firstIn = e;
      } else {
        lastIn.nextIn = e;
      }
      lastIn = e;
    } else if (pos == GraphElementInsertion.BEFORE) {
      e.nextIn = ref;
      e.prevIn = ref.prevIn;
      if (ref.prevIn == null) {
        firstIn = e;
      } else {
        ref.prevIn.nextIn = e;
      }
      ref.prevIn = e;
    } else {
      e.prevIn = ref;
      e.nextIn = ref.nextIn;
      if (ref.nextIn == null) {
        lastIn = e;
      } else {
        ref.nextIn.prevIn = e;
      }
      ref.nextIn = e;
    }
    inDegree++;
  }

  // the links of the edge stay, so a cursor standing on it can still move on
  final void unlinkOut(Edge e) {
    // e must currently be in this out-list.
    if (e.prevOut == null) {
      firstOut = e.nextOut;
    } else {
      e.prevOut.nextOut = e.nextOut;
    }
    if (e.nextOut == null) {
      lastOut = e.prevOut;
    } else {
      e.nextOut.prevOut = e.prevOut;
    }
    outDegree--;
  }

  final void unlinkIn(Edge e) {
    if (e.prevIn == null) {
      firstIn = e.nextIn;
    } else {
      e.prevIn.nextIn = e.nextIn;
    }
    if (e.nextIn == null) {
      lastIn = e.prevIn;
    } else {
      e.nextIn.prevIn = e.prevIn;
    }
    inDegree--;
  }

  /**
   * Cursor over the outgoing, the incoming or all edges of a node. For a start edge it walks
   * cyclically from that edge and visits every edge once.
   */
  static final class AdjacencyCursor implements IEdgeCursor {
    static final int OUT = 0;
    static final int IN = 1;
    static final int ALL = 2;

    private final Node node;
    private final int mode;
    private final Edge start;
    // the current edge and whether it was reached through the in-list (only for ALL)
    private Edge current;
    private boolean inPart;
    // number of steps from the start, for cyclic walks
    private int steps;

    AdjacencyCursor(Node node, int mode, Edge start) {
      this.node = node;
      this.mode = mode;
      this.start = start;
      toFirst();
    }

    /**
     * In ALL mode the walk starts in the out-list.
     */
    private Edge first() {
      return mode == IN ? node.firstIn : node.firstOut;
    }

    @Override
    public boolean ok() {
      return current != null;
    }

    @Override
    public void next() {
      if (current == null) {
        return;
      }
      // Steps are counted so a walk from a start edge can end after one full round.
      steps++;
      if (start != null) {
        // Example: with out-degree 3 and start e2, the cursor visits e2, e3 and e1, then reports
        // not ok.
        if (steps >= size()) {
          current = null;
          return;
        }
        Edge n = mode == IN ? current.nextIn : current.nextOut;
        // At the end of the list the walk wraps to the first edge.
        current = n != null ? n : first();
        return;
      }
      if (mode == OUT) {
        current = current.nextOut;
      } else if (mode == IN) {
        current = current.nextIn;
      } else if (!inPart) {
        // In ALL mode the walk continues from the last out-edge to the first in-edge, so a
        // self-loop is visited twice.
        current = current.nextOut;
        if (current == null) {
          inPart = true;
          current = node.firstIn;
        }
      } else {
        current = current.nextIn;
      }
    }

    @Override
    public void prev() {
      if (current == null) {
        return;
      }
      steps--;
      if (start != null) {
        // Stepping back from the start edge ends the cursor.
        if (steps < 0) {
          current = null;
          return;
        }
        Edge p = mode == IN ? current.prevIn : current.prevOut;
        current = p != null ? p : (mode == IN ? node.lastIn : node.lastOut);
        return;
      }
      if (mode == OUT) {
        current = current.prevOut;
      } else if (mode == IN) {
        current = current.prevIn;
      } else if (inPart) {
        current = current.prevIn;
        if (current == null) {
          inPart = false;
          current = node.lastOut;
        }
      } else {
        current = current.prevOut;
      }
    }

    @Override
    public Object current() {
      return current;
    }

    @Override
    public Edge edge() {
      return current;
    }

    @Override
    public int size() {
      // The size does not depend on the position; in ALL mode a self-loop counts twice.
      return mode == OUT ? node.outDegree : (mode == IN ? node.inDegree : node.outDegree + node.inDegree);
    }

    @Override
    public void toFirst() {
      steps = 0;
      if (start != null) {
        current = start;
      } else if (mode == ALL) {
        current = node.firstOut;
        // A node without outgoing edges starts directly in the in-part.
        inPart = current == null;
        if (inPart) {
          current = node.firstIn;
        }
      } else {
        current = first();
      }
    }

    @Override
    public void toLast() {
      if (start != null) {
        // The last element of a cyclic walk is the edge before the start edge. Setting steps to
        // size() - 1 makes the next call to next() end the walk.
        steps = size() - 1;
        Edge p = mode == IN ? start.prevIn : start.prevOut;
        current = p != null ? p : (mode == IN ? node.lastIn : node.lastOut);
      } else if (mode == ALL) {
        // The last edge in ALL mode is the last in-edge, or else the last out-edge.
        current = node.lastIn;
        inPart = current != null;
        if (!inPart) {
          current = node.lastOut;
        }
      } else {
        current = mode == IN ? node.lastIn : node.lastOut;
      }
    }

    @Override
    public void cyclicNext() {
      // After a full round next() gives null, and toFirst() returns to the start edge or the first
      // edge.
      next();
      if (current == null) {
        toFirst();
      }
    }

    @Override
    public void cyclicPrev() {
      prev();
      if (current == null) {
        toLast();
      }
    }
  }

  /**
   * Cursor over the opposite nodes of the edges an edge cursor visits.
   */
  static final class NeighborCursor implements INodeCursor {
    private final Node node;
    private final IEdgeCursor edges;

    NeighborCursor(Node node, IEdgeCursor edges) {
      this.node = node;
      this.edges = edges;
    }

    @Override
    public boolean ok() {
      return edges.ok();
    }

    @Override
    public void next() {
      edges.next();
    }

    @Override
    public void prev() {
      edges.prev();
    }

    @Override
    public Object current() {
      return node();
    }

    @Override
    public Node node() {
      return edges.edge().opposite(node);
    }

    @Override
    public int size() {
      return edges.size();
    }

    @Override
    public void toFirst() {
      edges.toFirst();
    }

    @Override
    public void toLast() {
      edges.toLast();
    }

    @Override
    public void cyclicNext() {
      edges.cyclicNext();
    }

    @Override
    public void cyclicPrev() {
      edges.cyclicPrev();
    }
  }
}
