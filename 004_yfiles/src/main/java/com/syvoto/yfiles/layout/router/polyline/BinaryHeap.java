package com.syvoto.yfiles.layout.router.polyline;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A binary min-heap of cells, each holding a key and a data object; the keys are ordered by the
 * comparator given at creation. The cell handles let callers remove a cell or change its key.
 */
class BinaryHeap {
  private final Comparator<Object> comparator;
  private Cell[] cells;
  private int size;

  /**
   * An entry of the heap.
   */
  static final class Cell {
    private Object key;
    private final Object data;
    /**
     * This is -1 while the cell is not in the heap. The removal and key update methods check it,
     * together with cells[pos] == cell, so a stale handle is ignored.
     */
    private int position = -1;

    private Cell(Object key, Object data) {
      this.key = key;
      this.data = data;
    }

    public Object getKey() {
      return key;
    }

    public Object getData() {
      return data;
    }
  }

  BinaryHeap(int capacity, Comparator<Object> comparator) {
    this.comparator = comparator;
    // The array has at least one slot so that doubling in b(Object, Object) always grows it. A
    // capacity of 0 would double to 0.
    this.cells = new Cell[Math.max(1, capacity)];
  }

  /**
   * Tells whether the heap is empty.
   */
  boolean f() {
    return size == 0;
  }

  /**
   * Inserts a cell with the key and the data and returns it.
   */
  Cell b(Object key, Object data) {
    if (size == cells.length) {
      cells = Arrays.copyOf(cells, cells.length * 2);
    }
    Cell cell = new Cell(key, data);
    cell.position = size;
    cells[size++] = cell;
    up(cell.position);
    return cell;
  }

  /**
   * Returns the cell with the smallest key, or <code>null</code> if the heap is empty.
   */
  Cell d() {
    return size > 0 ? cells[0] : null;
  }

  /**
   * Removes the cell from the heap; a cell that is not in the heap is ignored.
   */
  void b(Cell cell) {
    int pos = cell.position;
    if (pos < 0 || pos >= size || cells[pos] != cell) {
      return;
    }
    // The last cell fills the hole. It may be smaller or larger than its new neighbours, so it is
    // sifted both up and down.
    Cell last = cells[--size];
    cells[size] = null;
    cell.position = -1;
    if (last != cell) {
      cells[pos] = last;
      last.position = pos;
      up(pos);
      // down starts from last.position, not pos, because up may already have moved the cell.
      down(last.position);
    }
  }

  /**
   * Gives the cell a new key (or reorders it after the values its key stands for changed).
   */
  void b(Cell cell, Object key) {
    if (cell == null) {
      return;
    }
    // The key is stored even when the cell is no longer in the heap; only the reordering is
    // skipped then.
    cell.key = key;
    int pos = cell.position;
    if (pos < 0 || pos >= size || cells[pos] != cell) {
      return;
    }
    // The new key may be smaller or larger than the old one, so both directions run. down reads
    // cell.position because up may have moved the cell.
    up(pos);
    down(cell.position);
  }

  private boolean less(int i, int j) {
    return comparator.compare(cells[i].key, cells[j].key) < 0;
  }

  private void swap(int i, int j) {
    Cell c = cells[i];
    cells[i] = cells[j];
    cells[j] = c;
    cells[i].position = i;
    cells[j].position = j;
  }

  private void up(int pos) {
    while (pos > 0) {
      // The children of i sit at 2i+1 and 2i+2, so positions 5 and 6 both have parent 2.
      int parent = (pos - 1) / 2;
      // The comparison is strict, so a cell stops at a parent with an equal key.
      if (!less(pos, parent)) {
        break;
      }
      swap(pos, parent);
      pos = parent;
    }
  }

  private void down(int pos) {
    while (true) {
      int left = 2 * pos + 1;
      if (left >= size) {
        break;
      }
      // When both children have equal keys, the left one is taken.
      int smallest = left + 1 < size && less(left + 1, left) ? left + 1 : left;
      if (!less(smallest, pos)) {
        break;
      }
      swap(pos, smallest);
      pos = smallest;
    }
  }
}
