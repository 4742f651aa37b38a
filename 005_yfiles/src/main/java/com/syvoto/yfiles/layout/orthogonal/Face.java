package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * A face of a planar embedding: the cyclic sequence of directed edges that bound it. Each edge of
 * the sequence ends at the node where the next one starts.
 */
public class Face {
  private final EdgeList edges;
  /**
   * Not final: setIndex renumbers the face when the face list changes.
   */
  private int index;

  Face(int index) {
    this.index = index;
    this.edges = new EdgeList();
  }

  /**
   * Returns the position of this face in the face list of its planar information.
   */
  public int index() {
    return index;
  }

  void setIndex(int index) {
    this.index = index;
  }

  /**
   * Returns a cursor over the bounding edges, in the order they are traversed.
   */
  public IEdgeCursor edges() {
    return edges.edges();
  }

  /**
   * Returns the number of bounding edges.
   */
  public int size() {
    return edges.size();
  }

  /**
   * Tells whether the edge bounds this face.
   */
  public boolean contains(Edge edge) {
    return edges.contains(edge);
  }

  /**
   * Tells whether the node lies on the border of this face.
   */
  public boolean contains(Node node) {
    // Checking the sources is enough: the edges form a closed sequence, so every node on the
    // border starts one of them.
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if (ec.edge().source() == node) {
        return true;
      }
    }
    return false;
  }

  void add(Edge edge) {
    // Appended at the end; edges must be added in traversal order to keep the sequence closed.
    edges.add(edge);
  }

  void clear() {
    edges.clear();
  }

  /**
   * Replaces the bounding edge <code>oldEdge</code> by the two edges <code>first</code> and
   * <code>second</code> that run in its place one after the other; a <code>null</code>
   * <code>second</code> replaces it by <code>first</code> alone.
   */
  public void replaceEdge(Edge oldEdge, Edge first, Edge second) {
    int pos = edges.indexOf(oldEdge);
    if (pos < 0) {
      // An edge that does not bound this face leaves it unchanged.
      return;
    }
    edges.set(pos, first);
    if (second != null) {
      // Inserted right after first, so the sequence keeps running through the replaced part in
      // order.
      edges.add(pos + 1, second);
    }
  }

  void removeEdge(Edge edge) {
    edges.remove(edge);
  }

  @Override
  public String toString() {
    return "Face " + index + " " + edges;
  }
}
