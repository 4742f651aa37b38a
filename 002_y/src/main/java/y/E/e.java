/*
 * Keeps objects in a doubly linked list sorted by a comparator or by natural order, and hands out
 * cells that callers keep as positions. Every insert ends in insertAfter and every removal in
 * unlink; only these two update first, last, size and the links. Searches walk linearly from first
 * or last, so each operation costs time in proportion to the length. Elements that compare equal
 * keep their insertion order.
 */
package y.E;

import java.util.Comparator;

/**
 * A sequence of objects kept sorted by a comparator (or by their natural order). The elements sit
 * in cells ({@link A_2}) that stay valid while the sequence changes, so a cell found once can be
 * used as a position to walk from, to insert next to, or to remove.
 */
public class e {
  /** A cell of the sequence, holding one element. */
  public static final class A_2 {
    /**
     * Fixed at creation; changing an element's sort key while it is in the sequence would break
     * the order the searches depend on.
     */
    private final Object element;
    private A_2 next;
    private A_2 previous;

    private A_2(final Object element) {
      this.element = element;
    }

    /** Returns the element of this cell. */
    public Object getElement() {
      return element;
    }

    /** Returns the following cell, or null for the last one. */
    public A_2 getNext() {
      return next;
    }

    /** Returns the preceding cell, or null for the first one. */
    public A_2 getPrevious() {
      return previous;
    }
  }

  /**
   * Null selects natural order, in which case every element must implement Comparable or compare
   * throws ClassCastException.
   */
  private final Comparator comparator;
  private A_2 first;
  private A_2 last;
  private int size;

  /** Creates an empty sequence ordered by the natural order of its elements. */
  public e() {
    this(null);
  }

  /** Creates an empty sequence ordered by the given comparator. */
  public e(final Comparator comparator) {
    this.comparator = comparator;
  }

  private int compare(final Object a, final Object b) {
    return comparator != null ? comparator.compare(a, b) : ((Comparable) a).compareTo(b);
  }

  /** Returns the number of elements. */
  public int getSize() {
    return size;
  }

  /** Returns the first cell, or null when the sequence is empty. */
  public A_2 getFirst() {
    return first;
  }

  /** Adds the element behind all elements that are not greater, and returns its cell. */
  public A_2 ă(final Object element) {
    // Walks back from the last cell past every greater element, so an equal element goes behind
    // the existing ones; for 1,3,3,5, adding 3 stops at the second 3 and inserts before 5.
    A_2 cell = last;
    while (cell != null && compare(cell.element, element) > 0) {
      cell = cell.previous;
    }
    return insertAfter(cell, element);
  }

  /** Removes the cell from the sequence. */
  public void ă(final A_2 cell) {
    unlink(cell);
  }

  /** Returns the cell of the last element that is less than the key, or null if there is none. */
  public A_2 Ą(final Object key) {
    A_2 cell = first;
    A_2 result = null;
    // Stops at the first element not less than the key; for 1,3,5 and key 4 the cell of 3 is
    // returned, and for key 1 null.
    while (cell != null && compare(cell.element, key) < 0) {
      result = cell;
      cell = cell.next;
    }
    return result;
  }

  /** Returns the cell of the first element that is greater than the key, or null if there is none. */
  public A_2 Ă(final Object key) {
    A_2 cell = first;
    // Equal elements are skipped, so for 1,3,3,5 and key 3 the cell of 5 is returned.
    while (cell != null && compare(cell.element, key) <= 0) {
      cell = cell.next;
    }
    return cell;
  }

  /**
   * Inserts the element right behind the given cell and returns its cell. When that place would
   * break the order, the element is added at its sorted place instead.
   */
  public A_2 Ă(final A_2 position, final Object element) {
    // The element fits right behind position only if it is not less than position and not greater
    // than its successor; a null position always takes the sorted path.
    if (position != null && compare(position.element, element) <= 0
        && (position.next == null || compare(element, position.next.element) <= 0)) {
      return insertAfter(position, element);
    }
    return ă(element);
  }

  /**
   * Inserts the element right before the given cell and returns its cell. When that place would
   * break the order, the element is added at its sorted place instead.
   */
  public A_2 ā(final A_2 position, final Object element) {
    if (position != null && compare(element, position.element) <= 0
        && (position.previous == null || compare(position.previous.element, element) <= 0)) {
      // insertAfter with a null previous puts the element at the front, which covers a position
      // that is the first cell.
      return insertAfter(position.previous, element);
    }
    // The fallback places the element behind all equal ones, which need not be next to position.
    return ă(element);
  }

  /** Removes the cells from the first given cell up to and including the second. */
  public void ā(final A_2 from, final A_2 to) {
    A_2 cell = from;
    // If to is never reached, removal runs on to the end of the sequence; following is read first
    // because unlink clears the links of cell.
    while (cell != null) {
      final A_2 following = cell.next;
      unlink(cell);
      if (cell == to) {
        break;
      }
      cell = following;
    }
  }

  private A_2 insertAfter(final A_2 previous, final Object element) {
    final A_2 cell = new A_2(element);
    cell.previous = previous;
    // A null previous means the new cell becomes the head and takes over the old first as its
    // next.
    cell.next = previous == null ? first : previous.next;
    if (cell.next != null) {
      cell.next.previous = cell;
    } else {
      last = cell;
    }
    if (previous != null) {
      previous.next = cell;
    } else {
      first = cell;
    }
    size++;
    return cell;
  }

  private void unlink(final A_2 cell) {
    if (cell.previous != null) {
      cell.previous.next = cell.next;
    } else if (first == cell) {
      first = cell.next;
    } else {
      return;
    }
    if (cell.next != null) {
      cell.next.previous = cell.previous;
    } else {
      last = cell.previous;
    }
    // Clearing the links marks the cell as removed for the check above.
    cell.next = null;
    cell.previous = null;
    size--;
  }
}
