package y.E;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A growable array of objects with index access.
 */
public class M {
  private final List items;

  /** Creates an empty array. */
  public M() {
    items = new ArrayList();
  }

  /** Creates an empty array with room for the given number of elements. */
  public M(int capacity) {
    items = new ArrayList(capacity);
  }

  /** Returns the number of elements. */
  public int ă() {
    return items.size();
  }

  /** Creates an array holding the elements of the collection, in its order. */
  public M(Collection c) {
    items = new ArrayList(c);
  }

  /** Returns whether the array holds no element. */
  public boolean Ą() {
    return items.isEmpty();
  }

  /** Removes all elements. */
  public void Ă() {
    items.clear();
  }

  /** Appends the element. */
  public void Ą(Object o) {
    items.add(o);
  }

  /** Inserts the element at the given position. */
  public void ā(int index, Object o) {
    // The index may range from 0 to the size; outside that range ArrayList throws
    // IndexOutOfBoundsException.
    items.add(index, o);
  }

  /** Removes the element at the given position and returns it. */
  public Object ā(int index) {
    // The int parameter selects ArrayList.remove(int), which removes by position, not by value.
    return items.remove(index);
  }

  /** Returns whether the array holds the given element. */
  public boolean ă(Object o) {
    return items.contains(o);
  }

  /** Returns the element at the given position. */
  public Object Ă(int index) {
    return items.get(index);
  }

  /** Appends all elements of the other array. */
  public void ā(M other) {
    // Passing this array itself doubles its contents, because ArrayList.addAll copies the source
    // first.
    items.addAll(other.items);
  }

  /** Sorts the elements with the given comparator; the sort is stable. */
  public void ā(Comparator c) {
    // Collections.sort is a stable merge sort, so equal elements keep their order.
    Collections.sort(items, c);
  }

  public String toString() {
    return items.toString();
  }
}
