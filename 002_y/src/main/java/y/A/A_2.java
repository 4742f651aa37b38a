package y.A;

import java.util.Collection;
import java.util.Iterator;

/**
 * A list of edges.
 */
public class A_2 extends b {
  /** Creates an empty edge list. */
  public A_2() {
  }

  /** Creates a list holding the single given edge. */
  public A_2(J e) {
    ĕ(e);
  }

  /** Creates a list holding the remaining edges of the given cursor. */
  public A_2(X c) {
    super(c);
  }

  /** Creates a list holding the given edges in order. */
  public A_2(J[] edges) {
    super(edges);
  }

  /** Creates a list holding the edges of the given collection. */
  public A_2(Collection c) {
    super(c);
  }

  /** Creates a list holding the remaining edges of the given iterator. */
  public A_2(Iterator it) {
    super(it);
  }

  /** Returns a cursor over the edges of this list. */
  public X ƕ() {
    return new EdgeListCursor();
  }

  /** Returns the first edge. */
  public J Ɣ() {
    return (J) Ƌ();
  }

  /** Returns the last edge. */
  public J Ɠ() {
    return (J) ƍ();
  }

  /** Removes and returns the first edge. */
  public J ƒ() {
    return (J) Ƈ();
  }

  /** Returns the edges of this list as an array. */
  public J[] Ƒ() {
    // The array is sized from size() before the copy, so the list must not change while its cells
    // are copied.
    J[] result = new J[size()];
    int i = 0;
    // The cells are walked from first by next, so the array keeps the list order.
    for (P c = first; c != null; c = c.next) {
      result[i++] = (J) c.info;
    }
    return result;
  }

  /**
   * An edge cursor over the cells of this list.
   */
  class EdgeListCursor extends ListCursor implements X {
    public J ċ() {
      return (J) Ą();
    }

    public void Ċ() {
      Ă();
      if (current == null) {
        ą();
      }
    }
  }
}
