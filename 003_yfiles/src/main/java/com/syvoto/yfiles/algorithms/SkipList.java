package com.syvoto.yfiles.algorithms;

import java.util.Comparator;
import java.util.Random;

/**
 * A sorted list of elements, implemented as a skip list: finding the place of an element takes
 * logarithmic time on average. Elements are ordered by a comparator, or by their natural order.
 */
public class SkipList {
  /**
   * Each level takes about half the cells of the one below, so 32 levels cover very large lists.
   */
  private static final int MAX_LEVEL = 32;

  /**
   * A cell of the list, holding one element.
   */
  public static final class Cell {
    final Object info;
    final Cell[] next;
    Cell pred;

    Cell(Object info, int level) {
      this.info = info;
      this.next = new Cell[level];
    }

    /**
     * Returns the element of the cell.
     */
    public Object getInfo() {
      return info;
    }

    /**
     * Returns the following cell, or <code>null</code> after the last one.
     */
    public Cell succ() {
      return next[0];
    }

    /**
     * Returns the preceding cell, or <code>null</code> before the first one.
     */
    public Cell pred() {
      return pred;
    }
  }

  private final Comparator<Object> comparator;
  /**
   * The head reaches every level and holds no element. Searches start from it, and it is never
   * returned.
   */
  private final Cell head = new Cell(null, MAX_LEVEL);
  /**
   * The fixed seed gives the same cell levels for the same insertions on every run.
   */
  private final Random random = new Random(42);
  private int size;

  /**
   * Creates an empty list ordered by the natural order of its elements.
   */
  public SkipList() {
    this(null);
  }

  /**
   * Creates an empty list ordered by the comparator (natural order for <code>null</code>).
   */
  public SkipList(Comparator<Object> comparator) {
    this.comparator = comparator;
  }

  private int compare(Object a, Object b) {
    // Without a comparator the elements must be Comparable, or a ClassCastException is thrown.
    return comparator != null ? comparator.compare(a, b) : ((Comparable) a).compareTo(b);
  }

  /**
   * Returns the number of elements.
   */
  public int size() {
    return size;
  }

  /**
   * Returns the first cell, or <code>null</code> for an empty list.
   */
  public Cell firstCell() {
    return head.next[0];
  }

  /**
   * Returns the last cell whose element is not greater than the given one, or <code>null</code>
   * if all elements are greater.
   */
  public Cell findPredecessor(Object element) {
    Cell c = head;
    for (int i = MAX_LEVEL - 1; i >= 0; i--) {
      // Moving past equal elements makes insertCell place a new element after the equal ones
      // already in the list.
      while (c.next[i] != null && compare(c.next[i].info, element) <= 0) {
        c = c.next[i];
      }
    }
    return c == head ? null : c;
  }

  /**
   * Inserts the element at its place (after the elements that are not greater).
   * @return the new cell
   */
  public Cell insertCell(Object element) {
    Cell predecessor = findPredecessor(element);
    return insertAfter(predecessor, element);
  }

  /**
   * Inserts the element directly after the given cell (at the front for <code>null</code>); the
   * caller keeps the order intact.
   * @return the new cell
   */
  public Cell insertAfter(Cell cell, Object element) {
    Cell[] update = predecessors(cell == null ? head : cell);
    int level = 1;
    // Each further level has a chance of one half. Example: a cell reaches level 3 or higher with
    // a chance of 1/4.
    while (level < MAX_LEVEL && random.nextBoolean()) {
      level++;
    }
    Cell n = new Cell(element, level);
    for (int i = 0; i < level; i++) {
      n.next[i] = update[i].next[i];
      update[i].next[i] = n;
    }
    // pred links exist only on level 0. The first cell has null.
    n.pred = cell;
    if (n.next[0] != null) {
      n.next[0].pred = n;
    }
    size++;
    return n;
  }

  /**
   * Removes the cells from <code>from</code> to <code>to</code> (both included), which must be in
   * this order in the list.
   */
  public void clear(Cell from, Cell to) {
    Cell c = from;
    // If to does not follow from, the removal goes on to the end of the list.
    while (c != null) {
      Cell following = c.next[0];
      remove(c);
      if (c == to) {
        break;
      }
      c = following;
    }
  }

  /**
   * Removes the cell from the list.
   */
  public void remove(Cell cell) {
    Cell before = cell.pred != null ? cell.pred : head;
    Cell[] update = predecessors(before);
    for (int i = 0; i < cell.next.length; i++) {
      // The cell is unlinked only at the levels where the found predecessor still points to it.
      if (update[i].next[i] == cell) {
        update[i].next[i] = cell.next[i];
      }
    }
    if (cell.next[0] != null) {
      cell.next[0].pred = cell.pred;
    }
    size--;
  }

  // for each level, the last cell at or before the given one that reaches that level
  private Cell[] predecessors(Cell cell) {
    Cell[] update = new Cell[MAX_LEVEL];
    Cell c = cell;
    for (int i = 0; i < MAX_LEVEL; i++) {
      // Each level's cells are a subset of the level below, so the walk for level i goes on from
      // where level i - 1 stopped. It ends at head at the latest, since head has every level.
      while (c != head && c.next.length <= i) {
        c = c.pred != null ? c.pred : head;
      }
      update[i] = c;
    }
    return update;
  }
}
