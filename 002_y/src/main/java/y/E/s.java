package y.E;

import java.util.ArrayDeque;

/**
 * A queue of objects that can also take elements at its front.
 */
public class s {
  private final ArrayDeque items;

  /** Creates an empty queue for about the given number of elements. */
  public s(int capacity) {
    // A zero or negative capacity is raised to 1.
    items = new ArrayDeque(Math.max(1, capacity));
  }

  /** Appends the element at the end. Null elements are allowed. */
  public void Ă(Object o) {
    // ArrayDeque rejects null, so null is stored as the NULL marker and turned back into null on
    // the way out.
    items.addLast(o == null ? NULL : o);
  }

  /** Puts the element at the front. Null elements are allowed. */
  public void ā(Object o) {
    items.addFirst(o == null ? NULL : o);
  }

  /** Removes and returns the element at the front. */
  public Object ā() {
    // removeFirst throws NoSuchElementException when the queue is empty.
    Object o = items.removeFirst();
    return o == NULL ? null : o;
  }

  /** Removes and returns the element at the end. */
  public Object ą() {
    Object o = items.removeLast();
    return o == NULL ? null : o;
  }

  /** Returns the element at the end without removing it. */
  public Object ă() {
    // On an empty queue this returns null, the same as for a stored null at the end.
    Object o = items.peekLast();
    return o == NULL ? null : o;
  }

  /** Returns the number of elements. */
  public int Ć() {
    return items.size();
  }

  /** Removes all elements. */
  public void Ă() {
    items.clear();
  }

  /** Returns whether the queue is empty. */
  public boolean ć() {
    return items.isEmpty();
  }

  /** Stands for null elements, which the underlying deque does not hold. */
  private static final Object NULL = new Object();
}
