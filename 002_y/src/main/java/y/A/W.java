package y.A;

import java.util.Collection;
import java.util.Iterator;

/**
 * A list of nodes.
 */
public class W extends b {
  /** Creates an empty node list. */
  public W() {
  }

  /** Creates a list holding the single given node. */
  public W(V v) {
    ĕ(v);
  }

  /** Creates a list holding the remaining nodes of the given cursor. */
  public W(F c) {
    super(c);
  }

  /** Creates a list holding those remaining nodes of the given cursor for which the predicate is true. */
  public W(F c, L predicate) {
    // Starts from the cursor's current position without resetting it, and leaves the cursor past
    // its end. The predicate is read as the boolean value stored for each node.
    for (; c.ă(); c.Ă()) {
      if (predicate.Ă(c.ĉ())) {
        ĕ(c.ĉ());
      }
    }
  }

  /** Creates a list holding the given nodes in order. */
  public W(V[] nodes) {
    super(nodes);
  }

  /** Creates a list holding the nodes of the given collection. */
  public W(Collection c) {
    super(c);
  }

  /** Creates a list holding the remaining nodes of the given iterator. */
  public W(Iterator it) {
    super(it);
  }

  /** Returns a cursor over the nodes of this list. */
  public F Ƙ() {
    return new NodeListCursor();
  }

  /** Returns the first node. */
  public V Ɨ() {
    return (V) Ƌ();
  }

  /** Returns the last node. */
  public V Ɩ() {
    return (V) ƍ();
  }

  /** Removes and returns the first node. */
  public V ƙ() {
    return (V) Ƈ();
  }

  /** Returns the nodes of this list as an array. */
  public V[] ƚ() {
    // The array is filled in list order; the casts fail if the list holds anything but nodes.
    V[] result = new V[size()];
    int i = 0;
    for (P c = first; c != null; c = c.next) {
      result[i++] = (V) c.info;
    }
    return result;
  }

  /**
   * A node cursor over the cells of this list.
   */
  class NodeListCursor extends ListCursor implements F {
    public V ĉ() {
      return (V) Ą();
    }
  }
}
