package y.E;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A growable array of objects with index access.
 */
public class M {
  private final List items = new ArrayList();

  /** Creates an empty array. */
  public M() {
  }

  /** Returns the number of elements. */
  public int ă() {
    return items.size();
  }

  /** Appends the element. */
  public void Ą(Object o) {
    items.add(o);
  }

  /** Returns the element at the given position. */
  public Object Ă(int index) {
    return items.get(index);
  }

  /** Appends all elements of the other array. */
  public void ā(M other) {
    items.addAll(other.items);
  }

  /** Sorts the elements with the given comparator; the sort is stable. */
  public void ā(Comparator c) {
    Collections.sort(items, c);
  }

  public String toString() {
    return items.toString();
  }
}
