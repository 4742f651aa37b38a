package y.E;

/**
 * A stack of objects backed by a growable array.
 */
public class K {
  private Object[] items;
  private int size;

  /** Creates an empty stack for about the given number of elements. */
  public K(int capacity) {
    // There is at least one slot, so doubling always gains room.
    items = new Object[Math.max(1, capacity)];
  }

  /** Pushes the element on top of the stack. Null elements are allowed. */
  public void ā(Object o) {
    if (size == items.length) {
      // Doubling keeps pushes at amortized constant time.
      Object[] grown = new Object[items.length * 2];
      System.arraycopy(items, 0, grown, 0, size);
      items = grown;
    }
    items[size++] = o;
  }

  /** Removes and returns the top element. */
  public Object Ć() {
    if (size == 0) {
      throw new java.util.EmptyStackException();
    }
    Object o = items[--size];
    // Clearing the slot drops the stack's reference to the popped element.
    items[size] = null;
    return o;
  }

  /** Returns the top element without removing it. */
  public Object ą() {
    if (size == 0) {
      throw new java.util.EmptyStackException();
    }
    return items[size - 1];
  }

  /** Returns whether the stack is empty. */
  public boolean Ă() {
    return size == 0;
  }
}
