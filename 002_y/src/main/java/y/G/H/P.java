package y.G.H;

import java.util.ListIterator;

import y.A.A_2;
import y.A.J;
import y.A.V;
import y.A.X;

/**
 * A face of a planar embedding: the cyclic sequence of directed edges that bound it. Each edge of
 * the sequence ends at the node where the next one starts.
 */
public class P {
  /**
   * The edges are kept in traversal order, and their cyclic order closes the face: the last edge
   * leads back to the first.
   */
  private final A_2 edges = new A_2();
  private int index;

  P(int index) {
    this.index = index;
  }

  /** Returns the position of this face in the face list of its planar information. */
  int index() {
    return index;
  }

  void setIndex(int index) {
    this.index = index;
  }

  /** Returns a cursor over the bounding edges, in the order they are traversed. */
  public X ā() {
    return edges.ƕ();
  }

  /** Returns the number of bounding edges. */
  int size() {
    return edges.size();
  }

  boolean contains(J edge) {
    return edges.contains(edge);
  }

  boolean contains(V node) {
    for (X ec = edges.ƕ(); ec.ă(); ec.Ă()) {
      // A node counts as on the face if it is the source of a bounding edge. Each edge ends where
      // the next one starts, so every corner node is the source of one of them.
      if (ec.ċ().source() == node) {
        return true;
      }
    }
    return false;
  }

  void add(J edge) {
    edges.add(edge);
  }

  void clear() {
    edges.clear();
  }

  void removeEdge(J edge) {
    edges.remove(edge);
  }

  /** Returns the edge before the given one in this face, cyclically, or null if it is no edge of the face. */
  J previous(J edge) {
    J prev = null;
    for (X ec = edges.ƕ(); ec.ă(); ec.Ă()) {
      if (ec.ċ() == edge) {
        // The first edge has no predecessor in the list, so the last edge stands in for it and
        // closes the cycle. If an edge occurs twice, its first occurrence decides.
        return prev != null ? prev : (J) edges.get(edges.size() - 1);
      }
      prev = ec.ċ();
    }
    return null;
  }

  /**
   * Replaces the bounding edge <code>oldEdge</code> by the edges <code>first</code> and
   * <code>second</code> that run in its place one after the other; a null <code>second</code>
   * replaces it by <code>first</code> alone.
   */
  public void Ă(J oldEdge, J first, J second) {
    for (ListIterator it = edges.listIterator(); it.hasNext();) {
      if (it.next() == oldEdge) {
        // Only the first occurrence is replaced. The iterator's add inserts right after the
        // element just set, so second follows first in the traversal.
        it.set(first);
        if (second != null) {
          it.add(second);
        }
        return;
      }
    }
  }

  public String toString() {
    return "Face " + index + " " + edges;
  }
}
