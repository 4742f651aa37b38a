package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IEnumerator;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list. Elements are stored in {@link ListCell}s which stay valid while the element
 * is in the list, so cells can be used as handles for removal and insertion in constant time.
 */
public class YList implements List<Object>, ICollection<Object> {

  // guard flags read by algorithms before their main loops; they are set (non-null) for normal
  // operation
  private static int[] controlState = new int[0];
  private static int[] checkFlags = new int[0];

  private ListCell firstCell;
  private ListCell lastCell;
  private int count;
  // changed by every structural modification, checked by iterators
  private int version;

  /**
   * Creates an empty list.
   */
  public YList() {
  }

  /**
   * Creates a list that holds the elements of the given collection in iteration order.
   */
  public YList(Collection<?> collection) {
    for (Object o : collection) {
      addLast(o);
    }
  }

  /**
   * Creates a list that holds the elements of the cursor; the cursor is moved to its first element
   * before, like other consumers of cursors do.
   */
  public YList(ICursor cursor) {
    // Moves the cursor to its start. addAll(ICursor), by contrast, starts at the cursor's current
    // position.
    for (cursor.toFirst(); cursor.ok(); cursor.next()) {
      addLast(cursor.current());
    }
  }

  /**
   * Creates a list that holds the elements the iterator returns.
   */
  public YList(Iterator<?> iterator) {
    while (iterator.hasNext()) {
      addLast(iterator.next());
    }
  }

  /**
   * Creates a list that holds the elements of the given array in array order.
   */
  public YList(Object[] elements) {
    for (Object o : elements) {
      addLast(o);
    }
  }

  /**
   * Creates a list that holds the elements the cursor passes for which the predicate is
   * <code>true</code>.
   */
  public YList(ICursor cursor, IDataProvider predicate) {
    for (cursor.toFirst(); cursor.ok(); cursor.next()) {
      Object o = cursor.current();
      if (predicate.getBool(o)) {
        addLast(o);
      }
    }
  }

  /**
   * Returns the control state flags that algorithms read before their main loops.
   */
  public static int[] getControlState() {
    return controlState;
  }

  /**
   * Returns the check flags that algorithms read before their main loops.
   */
  public static int[] getCheckFlags() {
    return checkFlags;
  }

  // ---- cell handling ------------------------------------------------------------------------

  /**
   * Creates a new cell for the given element; subclasses may create specialized cells.
   */
  ListCell createCell(Object info) {
    return new ListCell(info);
  }

  /**
   * Inserts the element before the first element of the list.
   * @return the cell that holds the element
   */
  public ListCell addFirst(Object info) {
    ListCell cell = createCell(info);
    addFirstCell(cell);
    return cell;
  }

  /**
   * Appends the element after the last element of the list.
   * @return the cell that holds the element
   */
  public ListCell addLast(Object info) {
    ListCell cell = createCell(info);
    addLastCell(cell);
    return cell;
  }

  /**
   * Links a cell that belongs to no list in as the new first cell.
   */
  public void addFirstCell(ListCell cell) {
    // The cell's old links are overwritten. A cell that is still linked into a list would leave
    // that list inconsistent.
    cell.pred = null;
    cell.succ = firstCell;
    if (firstCell == null) {
      lastCell = cell;
    } else {
      firstCell.pred = cell;
    }
    firstCell = cell;
    count++;
    version++;
  }

  /**
   * Links a cell that belongs to no list in as the new last cell.
   */
  public void addLastCell(ListCell cell) {
    // Same precondition as addFirstCell: the cell must not be in any list.
    cell.succ = null;
    cell.pred = lastCell;
    if (lastCell == null) {
      firstCell = cell;
    } else {
      lastCell.succ = cell;
    }
    lastCell = cell;
    count++;
    version++;
  }

  /**
   * Inserts the element before the given cell of this list, or at the end if the cell is
   * <code>null</code>.
   * @return the cell that holds the element
   */
  public ListCell insertBefore(Object info, ListCell refCell) {
    ListCell cell = createCell(info);
    insertCellBefore(cell, refCell);
    return cell;
  }

  /**
   * Inserts the element after the given cell of this list, or at the front if the cell is
   * <code>null</code>.
   * @return the cell that holds the element
   */
  public ListCell insertAfter(Object info, ListCell refCell) {
    ListCell cell = createCell(info);
    insertCellAfter(cell, refCell);
    return cell;
  }

  /**
   * Links a cell that belongs to no list in before the given cell (at the end for
   * <code>null</code>).
   */
  public void insertCellBefore(ListCell cell, ListCell refCell) {
    if (refCell == null) {
      addLastCell(cell);
    } else if (refCell == firstCell) {
      addFirstCell(cell);
    } else {
      cell.succ = refCell;
      cell.pred = refCell.pred;
      refCell.pred.succ = cell;
      refCell.pred = cell;
      count++;
      version++;
    }
  }

  /**
   * Links a cell that belongs to no list in after the given cell (at the front for
   * <code>null</code>).
   */
  public void insertCellAfter(ListCell cell, ListCell refCell) {
    if (refCell == null) {
      addFirstCell(cell);
    } else if (refCell == lastCell) {
      addLastCell(cell);
    } else {
      cell.pred = refCell;
      cell.succ = refCell.succ;
      refCell.succ.pred = cell;
      refCell.succ = cell;
      count++;
      version++;
    }
  }

  /**
   * Unlinks the given cell of this list and returns its element. The cell keeps its links, so a
   * cursor that stands on it can still move on.
   */
  public Object removeCell(ListCell cell) {
    // The cell is not checked for membership. A cell of another list would corrupt both lists and
    // the count.
    if (cell.pred == null) {
      firstCell = cell.succ;
    } else {
      cell.pred.succ = cell.succ;
    }
    if (cell.succ == null) {
      lastCell = cell.pred;
    } else {
      cell.succ.pred = cell.pred;
    }
    // The cell's own pred and succ are kept on purpose. removeAll, retainAll and cursors rely on
    // cell.succ after removal.
    count--;
    version++;
    return cell.info;
  }

  /**
   * Returns the first cell, or <code>null</code> for an empty list.
   */
  public final ListCell firstCell() {
    return firstCell;
  }

  /**
   * Returns the last cell, or <code>null</code> for an empty list.
   */
  public final ListCell lastCell() {
    return lastCell;
  }

  /**
   * Returns the cell following the given one, or <code>null</code> after the last cell.
   */
  public final ListCell succCell(ListCell cell) {
    return cell.succ;
  }

  /**
   * Returns the cell preceding the given one, or <code>null</code> before the first cell.
   */
  public final ListCell predCell(ListCell cell) {
    return cell.pred;
  }

  /**
   * Returns the cell following the given one; the first cell follows the last one.
   */
  public final ListCell cyclicSucc(ListCell cell) {
    return cell.succ != null ? cell.succ : firstCell;
  }

  /**
   * Returns the cell preceding the given one; the last cell precedes the first one.
   */
  public final ListCell cyclicPred(ListCell cell) {
    return cell.pred != null ? cell.pred : lastCell;
  }

  /**
   * Returns the cell at the given position.
   */
  public final ListCell getCell(int index) {
    if (index < 0 || index >= count) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
    }
    ListCell c;
    // Walks from the nearer end. Example: with count 10, index 7 starts at the last cell and takes
    // 2 steps.
    if (index <= count / 2) {
      c = firstCell;
      for (int i = 0; i < index; i++) {
        c = c.succ;
      }
    } else {
      c = lastCell;
      for (int i = count - 1; i > index; i--) {
        c = c.pred;
      }
    }
    return c;
  }

  /**
   * Returns the first cell that holds an element equal to the given one, or <code>null</code>.
   */
  public final ListCell findCell(Object info) {
    for (ListCell c = firstCell; c != null; c = c.succ) {
      // Identity is tested first, which also matches a null element against null.
      if (c.info == info || info != null && info.equals(c.info)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Returns the element of the given cell.
   */
  public final Object getInfo(ListCell cell) {
    return cell.info;
  }

  /**
   * Replaces the element of the given cell.
   */
  public final void setInfo(ListCell cell, Object info) {
    // Not a structural change: version stays, and open iterators remain valid.
    cell.info = info;
  }

  // ---- element access -----------------------------------------------------------------------

  @Override
  public final int size() {
    return count;
  }

  @Override
  public final boolean isEmpty() {
    return count == 0;
  }

  /**
   * Returns the first element.
   * @throws NoSuchElementException if the list is empty
   */
  public Object first() {
    if (firstCell == null) {
      throw new NoSuchElementException("The list is empty.");
    }
    return firstCell.info;
  }

  /**
   * Returns the last element.
   * @throws NoSuchElementException if the list is empty
   */
  public Object last() {
    if (lastCell == null) {
      throw new NoSuchElementException("The list is empty.");
    }
    return lastCell.info;
  }

  /**
   * Same as {@link #first()}.
   */
  public Object peek() {
    return first();
  }

  /**
   * Same as {@link #first()}.
   */
  public Object getFirst() {
    return first();
  }

  /**
   * Same as {@link #last()}.
   */
  public Object getLast() {
    return last();
  }

  /**
   * Inserts the element at the front (stack behaviour).
   */
  public ListCell push(Object info) {
    return addFirst(info);
  }

  /**
   * Removes the first element and returns it.
   */
  public Object pop() {
    if (firstCell == null) {
      throw new NoSuchElementException("The list is empty.");
    }
    return removeCell(firstCell);
  }

  /**
   * Removes the last element and returns it.
   */
  public Object popLast() {
    if (lastCell == null) {
      throw new NoSuchElementException("The list is empty.");
    }
    return removeCell(lastCell);
  }

  /**
   * Returns the element at the given position.
   */
  public final Object elementAt(int index) {
    return getCell(index).info;
  }

  @Override
  public final Object get(int index) {
    return getCell(index).info;
  }

  @Override
  public final Object set(int index, Object element) {
    // Replacing an element does not bump version, so iterators are not invalidated.
    ListCell c = getCell(index);
    Object old = c.info;
    c.info = element;
    return old;
  }

  @Override
  public boolean add(Object o) {
    addLast(o);
    return true;
  }

  @Override
  public void add(int index, Object element) {
    insert(index, element);
  }

  /**
   * Inserts the element so that it gets the given position; position <code>size()</code> appends.
   * @return the cell that holds the element
   */
  public ListCell insert(int index, Object element) {
    // getCell(count) would throw, so the end position is handled separately.
    if (index == count) {
      return addLast(element);
    }
    return insertBefore(element, getCell(index));
  }

  /**
   * Removes the element at the given position and returns it.
   */
  public Object removeAt(int index) {
    return removeCell(getCell(index));
  }

  /**
   * Removes the element the cursor points to and returns it. The cursor must be a cursor of this
   * list; it keeps its position, so moving it on continues with the neighbours of the removed
   * element.
   */
  public Object removeAt(ICursor cursor) {
    // Throws ClassCastException for a cursor that is not a ListCursor.
    return removeCell(((ListCursor) cursor).cell);
  }

  @Override
  public Object remove(int index) {
    return removeCell(getCell(index));
  }

  @Override
  public boolean remove(Object o) {
    ListCell c = findCell(o);
    if (c != null) {
      removeCell(c);
      return true;
    }
    return false;
  }

  @Override
  public boolean contains(Object o) {
    return findCell(o) != null;
  }

  @Override
  public int indexOf(Object o) {
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.succ, i++) {
      if (c.info == o || o != null && o.equals(c.info)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object o) {
    int i = count - 1;
    for (ListCell c = lastCell; c != null; c = c.pred, i--) {
      if (c.info == o || o != null && o.equals(c.info)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void clear() {
    // Cells are dropped without unlinking. Cells still held elsewhere keep their links to each
    // other.
    firstCell = null;
    lastCell = null;
    count = 0;
    version++;
  }

  @Override
  public boolean addAll(Collection<?> c) {
    boolean changed = false;
    for (Object o : c) {
      addLast(o);
      changed = true;
    }
    return changed;
  }

  /**
   * Appends the elements the cursor passes from its current position on.
   */
  public boolean addAll(ICursor cursor) {
    boolean changed = false;
    for (; cursor.ok(); cursor.next()) {
      addLast(cursor.current());
      changed = true;
    }
    return changed;
  }

  @Override
  public boolean addAll(int index, Collection<?> c) {
    // Inserting every element before the same cell keeps c's order. Example: [a, d] with addAll(1,
    // [b, c]) gives [a, b, c, d].
    ListCell ref = index == count ? null : getCell(index);
    for (Object o : c) {
      insertBefore(o, ref);
    }
    return !c.isEmpty();
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    for (Object o : c) {
      if (!contains(o)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean changed = false;
    // The loop continues through a removed cell's succ, which removeCell leaves intact.
    for (ListCell cell = firstCell; cell != null; cell = cell.succ) {
      if (c.contains(cell.info)) {
        removeCell(cell);
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    boolean changed = false;
    for (ListCell cell = firstCell; cell != null; cell = cell.succ) {
      if (!c.contains(cell.info)) {
        removeCell(cell);
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Moves all elements of the given list to the end of this list. The given list is empty
   * afterwards and the moved cells stay valid as cells of this list.
   */
  public void splice(YList list) {
    // Splicing a list into itself would link its last cell to its own first cell and then clear
    // the list, so it is refused.
    if (list == this || list.firstCell == null) {
      return;
    }
    if (lastCell == null) {
      firstCell = list.firstCell;
    } else {
      lastCell.succ = list.firstCell;
      list.firstCell.pred = lastCell;
    }
    lastCell = list.lastCell;
    count += list.count;
    version++;
    // Only the other list's fields are reset. The cells now belong to this list.
    list.clear();
  }

  /**
   * Reverses the order of the elements.
   */
  public void reverse() {
    // Swaps pred and succ in every cell, then swaps the ends.
    ListCell c = firstCell;
    while (c != null) {
      ListCell next = c.succ;
      c.succ = c.pred;
      c.pred = next;
      c = next;
    }
    ListCell tmp = firstCell;
    firstCell = lastCell;
    lastCell = tmp;
    version++;
  }

  /**
   * Sorts the elements by their natural order.
   */
  public void sort() {
    sort(null);
  }

  /**
   * Sorts the elements with the given comparator (by natural order for <code>null</code>). The
   * sort is stable. The cells keep their elements; only their order changes.
   */
  @Override
  public void sort(Comparator c) {
    // Also guards the access to cells[0] below when the list is empty.
    if (count < 2) {
      return;
    }
    ListCell[] cells = new ListCell[count];
    int i = 0;
    for (ListCell cell = firstCell; cell != null; cell = cell.succ) {
      cells[i++] = cell;
    }
    final Comparator cmp = c;
    Comparators.sort(cells, new CellComparator(cmp));
    // Relinks the cells in sorted order. Every cell keeps its element, so cells held as handles
    // stay valid.
    firstCell = cells[0];
    firstCell.pred = null;
    for (i = 1; i < cells.length; i++) {
      cells[i - 1].succ = cells[i];
      cells[i].pred = cells[i - 1];
    }
    lastCell = cells[cells.length - 1];
    lastCell.succ = null;
    version++;
  }

  /**
   * Compares cells by their elements; implements the partial order marker, so that sorting
   * works with comparators that only define a partial order.
   */
  private static final class CellComparator implements Comparator<Object>, Comparators.IPartialOrder {
    private final Comparator comparator;

    CellComparator(Comparator comparator) {
      this.comparator = comparator;
    }

    @Override
    public int compare(Object o1, Object o2) {
      Object a = ((ListCell) o1).info;
      Object b = ((ListCell) o2).info;
      if (comparator == null) {
        // With no comparator, the elements must be Comparable, or a ClassCastException is thrown.
        return ((Comparable) a).compareTo(b);
      }
      return comparator.compare(a, b);
    }
  }

  @Override
  public Object[] toArray() {
    Object[] result = new Object[count];
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.succ) {
      result[i++] = c.info;
    }
    return result;
  }

  @Override
  public <T> T[] toArray(T[] a) {
    if (a.length < count) {
      a = (T[]) Array.newInstance(a.getClass().getComponentType(), count);
    }
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.succ) {
      a[i++] = (T) c.info;
    }
    // As the List contract requires, a larger array gets null right after the last element.
    if (a.length > count) {
      a[count] = null;
    }
    return a;
  }

  // ---- cursors and iterators ----------------------------------------------------------------

  /**
   * Returns a cursor over the elements, standing on the first element.
   */
  public ICursor cursor() {
    return new ListCursor(this);
  }

  @Override
  public Iterator<Object> iterator() {
    return new ListItr(this, firstCell, 0);
  }

  @Override
  public ListIterator<Object> listIterator() {
    return new ListItr(this, firstCell, 0);
  }

  @Override
  public ListIterator<Object> listIterator(int index) {
    // A null next cell means the iterator stands after the last element.
    return new ListItr(this, index == count ? null : getCell(index), index);
  }

  @Override
  public IEnumerator<Object> enumerator() {
    return new IEnumerator<Object>() {
      private Iterator<Object> it = iterator();
      private Object current;

      @Override
      public Object current() {
        // null before the first moveNext and after reset.
        return current;
      }

      @Override
      public boolean moveNext() {
        if (it.hasNext()) {
          current = it.next();
          return true;
        }
        return false;
      }

      @Override
      public void reset() {
        it = iterator();
        current = null;
      }
    };
  }

  /**
   * Returns a new list holding the elements from <code>fromIndex</code> (inclusive) to
   * <code>toIndex</code> (exclusive); it is a copy, not a view.
   */
  @Override
  public List<Object> subList(int fromIndex, int toIndex) {
    YList result = new YList();
    if (fromIndex < toIndex) {
      ListCell c = getCell(fromIndex);
      for (int i = fromIndex; i < toIndex; i++, c = c.succ) {
        result.addLast(c.info);
      }
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[");
    for (ListCell c = firstCell; c != null; c = c.succ) {
      sb.append(c.info);
      if (c.succ != null) {
        sb.append(", ");
      }
    }
    return sb.append(']').toString();
  }

  /**
   * A cursor over the cells of a list. It stays on a removed cell, whose links still lead back into
   * the list.
   */
  static class ListCursor implements ICursor {
    final YList list;
    ListCell cell;

    ListCursor(YList list) {
      this.list = list;
      this.cell = list.firstCell;
    }

    @Override
    public boolean ok() {
      return cell != null;
    }

    @Override
    public void next() {
      if (cell != null) {
        cell = cell.succ;
      }
    }

    @Override
    public void prev() {
      if (cell != null) {
        cell = cell.pred;
      }
    }

    @Override
    public Object current() {
      return cell.info;
    }

    @Override
    public int size() {
      return list.count;
    }

    @Override
    public void toFirst() {
      cell = list.firstCell;
    }

    @Override
    public void toLast() {
      cell = list.lastCell;
    }

    public void cyclicNext() {
      // From an off-list position, or from the last cell, it wraps to the first cell.
      cell = cell == null || cell.succ == null ? list.firstCell : cell.succ;
    }

    public void cyclicPrev() {
      cell = cell == null || cell.pred == null ? list.lastCell : cell.pred;
    }
  }

  /**
   * List iterator over the cells; fails on structural changes not made through itself.
   */
  private static final class ListItr implements ListIterator<Object> {
    private final YList list;
    private ListCell next;
    private ListCell lastReturned;
    private int nextIndex;
    private int expectedVersion;

    ListItr(YList list, ListCell next, int index) {
      this.list = list;
      this.next = next;
      this.nextIndex = index;
      this.expectedVersion = list.version;
    }

    private void check() {
      if (list.version != expectedVersion) {
        throw new ConcurrentModificationException("The list has been modified.");
      }
    }

    @Override
    public boolean hasNext() {
      // Based on the index rather than on next, so it reflects the count at the time of the call.
      return nextIndex < list.count;
    }

    @Override
    public Object next() {
      check();
      if (next == null) {
        throw new NoSuchElementException();
      }
      lastReturned = next;
      next = next.succ;
      nextIndex++;
      return lastReturned.info;
    }

    @Override
    public boolean hasPrevious() {
      return nextIndex > 0;
    }

    @Override
    public Object previous() {
      check();
      if (nextIndex == 0) {
        throw new NoSuchElementException();
      }
      // A null next means the iterator stands at the end, so stepping back lands on the last cell.
      next = next == null ? list.lastCell : next.pred;
      lastReturned = next;
      nextIndex--;
      return lastReturned.info;
    }

    @Override
    public int nextIndex() {
      return nextIndex;
    }

    @Override
    public int previousIndex() {
      return nextIndex - 1;
    }

    @Override
    public void remove() {
      check();
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      // After previous(), next and lastReturned are the same cell, so next moves on. After next(),
      // the removed cell lay before the cursor, so the index drops by one.
      if (next == lastReturned) {
        next = lastReturned.succ;
      } else {
        nextIndex--;
      }
      list.removeCell(lastReturned);
      lastReturned = null;
      // The iterator's own change is accepted; only changes made elsewhere fail.
      expectedVersion = list.version;
    }

    @Override
    public void set(Object o) {
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      lastReturned.info = o;
    }

    @Override
    public void add(Object o) {
      check();
      // Inserts before next, or appends when next is null, so a following next() still returns the
      // same element.
      list.insertBefore(o, next);
      lastReturned = null;
      nextIndex++;
      expectedVersion = list.version;
    }
  }
}
