package com.syvoto.yfiles.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * Default implemention of <code>java.util.List</code> and <code>ICollection</code> backed by a
 * linked list.
 */
@Deprecated
@Internal
public class GenericYList<T> implements UserObjectHolder, List<T>, ICollection<T> {

  /**
   * Returns the number of elements in this list.
   *
   * @return the number of elements in this list.
   */
  @Override
  public final int size() {
    // Kept in step with every insert and removal, so reading the size never walks the cells.
    return count;
  }

  /**
   * Copies the elements of this collection into an array, starting at a given array index.
   *
   * @param array The one-dimensional Array that is the destination of the elements copied from
   * this collection. The Array must have zero-based indexing.
   * @param i The zero-based index in array at which copying begins.
   */
  public final void copyTo(Object array, int i) {
    // Walks from the first cell, so the elements land in list order starting at i; the target
    // array must hold i + size() slots.
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      Array.set(array, i++, c.d);
    }
  }


  /**
   * attribute - number of elements in the collection.
   */
  private int count;

  /**
   * attribute - version of the collection.
   */
  private long version;

  // uses first listcell
  private GenericListCell<T> firstCell;
  // uses last listcell
  private GenericListCell<T> lastCell;

  /**
   * One shared instance is enough because the event only names the "Count" property and carries no
   * per-list data.
   */
  private static final PropertyChangedEventArgs countEventArgs =
      new PropertyChangedEventArgs("Count");

  /**
   * Creates a new instance of <code>GenericYList</code>.
   */
  public GenericYList() {
  }

  /**
   * Creates a new instance of <code>GenericYList</code> and initializes it
   * with the given objects.
   */
  public GenericYList(T[] list) {
    // Walking the array backwards while adding at the front keeps the array's order: {a, b, c}
    // adds c, then b, then a, giving a, b, c.
    for (int i = list.length - 1; i >= 0; i--) {
      addFirst(list[i]);
    }
  }

  /**
   * Creates a new instance of <code>GenericYList</code> and initializes it
   * with the given objects.
   */
  public GenericYList(Iterable<T> collection) {
    for (T o : collection) {
      add(o);
    }
  }

  /**
   * Inserts an element before the first element of the list.
   *
   * @param info the element to be inserted.
   * @return the internally used ListCell, which stores the element.
   */
  public final GenericListCell<T> addFirst(T info) {
    // The new cell becomes both first and last when the list is empty, otherwise it is linked in
    // ahead of the old first cell.
    GenericListCell<T> cell = createCell(info);

    if (firstCell == null) {
      lastCell = cell;
      firstCell = cell;
    } else {
      firstCell.c = cell;
      cell.b = firstCell;
      firstCell = cell;
    }

    // Every structural change bumps version so that open enumerators fail on their next step
    // instead of walking relinked cells.
    count++;
    ++version;

    // The size change is reported before the collection change, and only when listeners are
    // registered.
    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, countEventArgs);
    }

    if (collectionChangedHandler != null) {
      // A front insert is always reported at index 0.
      collectionChangedHandler.onEvent(this,
            new CollectionChangedEventArgs(CollectionChangeAction.ADD, info, 0));
    }

    return cell;
  }

  /**
   * Returns the ListCell at the given position. The ListCell contains Object and NextCell.
   * The returned ListCell may be used in the removeCell method to optimize the removal operation.
   *
   * @param index the index of the list element to find
   *
   * @return the cell that is used to locate the specified object in the list.
   * @see com.syvoto.yfiles.utils.GenericYList#removeCell(GenericListCell)
   */
  public final GenericListCell<T> getCell(int index) {
    // Walks index steps from the first cell without a bounds check, so the caller must pass 0 <=
    // index < size().
    int i = 0;
    GenericListCell<T> p = firstCell;
    while (i < index) {
      p = p.b;
      i++;
    }
    return p;
  }

  /**
   * Inserts an element after the last element of the list.
   *
   * @param info the element to be inserted.
   * @return the internally used ListCell, which stores the element.
   */
  public final GenericListCell<T> addLast(T info) {
    GenericListCell<T> cell = createCell(info);
    if (lastCell == null) {
      lastCell = cell;
      firstCell = cell;
    } else {
      lastCell.b = cell;
      cell.c = lastCell;
      lastCell = cell;
    }

    count++;
    ++version;

    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, countEventArgs);
    }

    if (collectionChangedHandler != null) {
      // After the increment, count - 1 is the index of the new tail: adding to a list of 3 reports
      // index 3.
      collectionChangedHandler.onEvent(this,
        new CollectionChangedEventArgs(CollectionChangeAction.ADD, info, count - 1));
    }

    return cell;
  }

  /**
   * inserts a new ListCell into the list after the last element of the list.
   *
   * @param cell The cell to be inserted.
   */
  public final void addLastCell(GenericListCell<T> cell) {
    // Both links are cleared first, so a cell taken from another list carries no stale neighbours
    // into this one.
    cell.c = null;
    cell.b = null;
    if (lastCell == null) {
      lastCell = cell;
      firstCell = cell;
    } else {
      lastCell.b = cell;
      cell.c = lastCell;
      lastCell = cell;
    }

    count++;
    ++version;

    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, countEventArgs);
    }

    if (collectionChangedHandler != null) {
      collectionChangedHandler.onEvent(this,
        new CollectionChangedEventArgs(CollectionChangeAction.ADD, cell.d, count - 1));
    }
  }

  /**
   * inserts a new ListCell into the list before the first element of the list.
   *
   * @param cell The cell to be inserted.
   */
  public final void addFirstCell(GenericListCell<T> cell) {
    cell.c = null;
    cell.b = null;
    if (firstCell == null) {
      lastCell = cell;
      firstCell = cell;
    } else {
      firstCell.c = cell;
      cell.b = firstCell;
      firstCell = cell;
    }

    count++;
    ++version;

    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, countEventArgs);
    }

    if (collectionChangedHandler != null) {
      collectionChangedHandler.onEvent(this,
            new CollectionChangedEventArgs(CollectionChangeAction.ADD, cell.d, 0));
    }
  }

  /**
   * Adds an element as last element of the list.
   *
   * @param info the element to be inserted.
   */
  @Override
  public final boolean add(T info) {
    // Reports true whenever the stored value is the same reference as the one passed, which is
    // always the case for a fresh cell.
    return addLast(info).getValue() == info;
  }

  /**
   * Inserts an element in front of the given cell.
   *
   * @param info the element to be inserted.
   * @param before the cell in front of which the new element is inserted. Can be null, in which
   * case the new element is appended to the list.
   */
  public final GenericListCell<T> insertBefore(T info, GenericListCell<T> before) {
    // The first-cell check comes before the null check, so on an empty list a null before goes to
    // addFirst, which has the same effect as appending.
    if (before == firstCell) {
      return addFirst(info);
    }
    if (before == null) {
      return addLast(info);
    }

    GenericListCell<T> newCell = createCell(info);

    // Reaching this point means before is a cell in the middle or at the end, so it has a cell
    // ahead of it to link to.
    insertCellBefore(newCell, before);
    return newCell;
  }

  /**
   * Inserts a cell before a given cell.
   *
   * @param cell the cell to be inserted.
   * @param before the cell in front of which the cell should be inserted.
   */
  public final void insertCellBefore(GenericListCell<T> cell, GenericListCell<T> before) {
    if (before == null) {
      addLastCell(cell);
    } else if (before == firstCell) {
      addFirstCell(cell);
    } else {
      if (lastCell == null) {
        cell.c = null;
        cell.b = null;
        lastCell = cell;
        firstCell = cell;
      } else {
        // The four link updates splice the cell in between before and the cell ahead of it. The
        // cell ahead of it is always present here because before is not the first cell.
        GenericListCell<T> previous = before.c;

        before.c = cell;
        cell.b = before;
        previous.b = cell;
        cell.c = previous;
      }

      count++;
      ++version;

      if (propertyChangedHandler != null) {
        propertyChangedHandler.onEvent(this, countEventArgs);
      }

      if (collectionChangedHandler != null) {
        collectionChangedHandler.onEvent(this,
          new CollectionChangedEventArgs(CollectionChangeAction.ADD, cell.d, getIndex(cell)));
      }
    }
  }

  /**
   * Inserts a cell after a given cell.
   *
   * @param cell the cell to be inserted.
   * @param after the cell behind which the cell should be inserted.
   */
  public final void insertCellAfter(GenericListCell<T> cell, GenericListCell<T> after) {
    if (after == null) {
      addFirstCell(cell);
    } else if (after == lastCell) {
      addLastCell(cell);
    } else {
      if (firstCell == null) {
        cell.c = null;
        cell.b = null;
        lastCell = cell;
        firstCell = cell;
      } else {
        // Here after is neither null nor the last cell, so a following cell exists to link back to
        // the new cell.
        GenericListCell<T> next = after.b;
        after.b = cell;
        cell.b = next;
        next.c = cell;
        cell.c = after;
      }

      count++;
      ++version;

      if (propertyChangedHandler != null) {
        propertyChangedHandler.onEvent(this, countEventArgs);
      }

      if (collectionChangedHandler != null) {
        collectionChangedHandler.onEvent(this,
          new CollectionChangedEventArgs(CollectionChangeAction.ADD, cell.d, getIndex(cell)));
      }
    }
  }

  /**
   * Inserts an element behind another, given element in the list.
   *
   * @param info the object to be inserted.
   * @param after the object that is already in the list, used as reference where to insert the new
   * object. Can be null, in which case the new object will be inserted at the beginning of the
   * list.
   */
  public final GenericListCell<T> insertAfter(T info, GenericListCell<T> after) {
    // The last-cell check comes first, so on an empty list a null after goes to addLast, which has
    // the same effect as inserting at the front.
    if (after == lastCell) {
      return addLast(info);
    }
    if (after == null) {
      return addFirst(info);
    }

    GenericListCell<T> newCell = createCell(info);

    insertCellAfter(newCell, after);
    return newCell;
  }

  /**
   * Returns <code>true</code> if this list is empty, else <code>false</code>.
   * @return whether this list is empty
   */
  @Override
  public final boolean isEmpty() {
    return count == 0;
  }

  /**
   * Removes all entries in this list.
   */
  @Override
  public final void clear() {
    firstCell = null;
    lastCell = null;
    // The links are dropped even when the count is already 0, but no events fire for an already
    // empty list.
    if (count == 0) {
      return;
    }
    count = 0;

    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, countEventArgs);
    }

    if (collectionChangedHandler != null) {
      collectionChangedHandler.onEvent(this,
        new CollectionChangedEventArgs(CollectionChangeAction.RESET));
    }
  }

  /**
   * Returns first element of this list.
   * @return the first element
   */
  public final T getFirst() {
    // Requires a non-empty list.
    return firstCell.d;
  }

  /**
   * Reads the value before unlinking the first cell, so callers get the removed element. Together
   * with push, this treats the front of the list as the top of a stack.
   */
  public final T pop() {
    final T info = getFirst();
    removeCell(firstCell);
    return info;
  }

  public final GenericListCell<T> push(T info) {
    return addFirst(info);
  }

  public final T peek() {
    return getFirst();
  }

  /**
   * Returns last element of this list.
   * @return the last element
   */
  public final T getLast() {
    return lastCell.d;
  }

  public final T popLast() {
    // Removes from the tail and returns the removed value; requires a non-empty list.
    return removeCell(lastCell);
  }

  /**
   * Returns the element at the given index, or default if index is out of range.
   */
  @Override
  public final T get(int index) {
    // Out-of-range indices, including negative ones, return the type's default value instead of
    // throwing.
    int i = 0;
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      if (index == i) {
        return c.d;
      }
      i++;
    }
    return DefaultValue.of();
  }

  /**
   * Replaces the element at the specified position in the list with the specified element.
   *
   * @param index the index of element to replace
   * @param element the element to be stored at the specified position
   *
   * @return the element previously at the specified position
   */
  @Override
  public final T set(int index, T element) {
    // Checked up front so the walk below always finds the cell. Only a collection REPLACE event is
    // raised, because the size does not change.
    if (index < 0 || index >= count) {
      throw new IndexOutOfBoundsException();
    }

    int i = 0;
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      if (index == i) {
        T old = c.d;
        c.d = element;

        if (collectionChangedHandler != null) {
          collectionChangedHandler.onEvent(this,
            new CollectionChangedEventArgs(CollectionChangeAction.REPLACE, element, old, i));
        }
        return old;
      }
      i++;
    }
    return null;
  }


  /**
   * Returns the first internally used ListCell of this list.
   */
  public final GenericListCell<T> getFirstCell() {
    return firstCell;
  }


  /**
   * Returns the last internally used ListCell of this list.
   */
  public final GenericListCell<T> getLastCell() {
    return lastCell;
  }


  /**
   * Removes the given cell and value from the list.
   *
   * @param c the cell to be removed.
   * @return the object that was stored with the cell c
   */
  public final T removeCell ( GenericListCell < T > c ) {
    // The index is looked up only for a middle cell and only when someone is listening. An end
    // cell's index follows from its position without a walk.
    int index = -1;
    if (collectionChangedHandler != null && c != firstCell && c != lastCell) {
      index = getIndex(c);
    }

    if (c != firstCell) {
      // Bypasses c in both directions. The cell's own links and value are left as they are, so c.d
      // can still be returned below.
      c.c.b = c.b;
    } else {
      firstCell = c.b;
      index = 0;
    }

    if (c != lastCell) {
      c.b.c = c.c;
    } else {
      lastCell = c.c;
      // Computed before the decrement, so for the last cell this is its old index. A sole cell
      // ends with index count - 1 = 0.
      index = count - 1;
    }

    count--;
    ++version;

    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, countEventArgs);
    }

    if (collectionChangedHandler != null) {
      collectionChangedHandler.onEvent(this,
            new CollectionChangedEventArgs(CollectionChangeAction.REMOVE, c.d, index));
    }
    return c.d;
  }


  /**
   * Finds the internally used ListCell for the object info in the list. If item is not found in
   * the collection, null is returned.
   *
   * @param info the object to locate
   *
   * @return the cell that stores the given info object
   */
  public final GenericListCell<T> findCell(T info) {
    GenericListCell<T> c = firstCell;
    while (c != null) {
      // Matches by reference first, then by equals on the argument, so a null argument matches
      // only a null element.
      if (c.d == info || (info != null && info.equals(c.d))) {
        return c;
      }
      c = c.b;
    }
    return null;
  }

  /**
   * Returns the index of the cell or -1 if it is not part of this list.
   * @return the index of the cell, or -1
   */
  public final int getIndex(GenericListCell<T> cell) {
    int index = 0;
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      if (c == cell) {
        return index;
      }
      index++;
    }
    return -1;
  }


  /**
   * Returns the index of the given object in this list.
   * @see com.syvoto.yfiles.utils.GenericYList#get(int)
   */
  @Override
  public final int indexOf(Object obj) {
    int index = 0;
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      if (c.d == obj || (obj != null && obj.equals(c.d))) {
        return index;
      }
      index++;
    }
    return -1;
  }


  /**
   * Returns the last index of the given object in this list. This is the higher number when
   * the object occurs multiple times.
   * @see com.syvoto.yfiles.utils.GenericYList#get(int)
   */
  @Override
  public int lastIndexOf(Object obj) {
    // Counts down from count and returns index - 1, so a match at the last cell of a 4-element
    // list returns 3.
    int index = count;
    for (GenericListCell<T> c = lastCell; c != null; c = c.c) {
      if (c.d == obj || (obj != null && obj.equals(c.d))) {
        return index - 1;
      }
      index--;
    }
    return -1;
  }

  @Override
  public ListIterator<T> listIterator() {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public ListIterator<T> listIterator(int index) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    throw new UnsupportedOperationException("Not implemented");
  }


  /**
   * Inserts the specified object at the specified position in this list.
   *
   * @param index the index of position where to insert the object
   * @param element the object to be added
   */
  @Override
  public final void add(int index, T element) {
    // On an empty list any index appends, as does index == size(). Otherwise the element is
    // inserted in front of the cell now at index.
    if (size() == 0 || index == size()) {
      add(element);
    } else {
      GenericListCell<T> before = getCell(index);
      if (before != null) {
        insertBefore(element, before);
      } else {
        // Only reached if getCell yields null before the walk runs past the end.
        throw new IllegalStateException("No entry at " + index);
      }
    }
  }


  /**
   * Returns an array containing all of the elements in this list in list order.
   * @return an Object[] of all elements in the List
   */
  @Override
  public final T[] toArray() {
    // The backing array is an Object[] cast to T[], so callers that need a typed T[] at run time
    // must use toArray(E[]).
    Object[] oa = new Object[count];
    int i = 0;
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      oa[i++] = c.d;
    }
    return (T[]) oa;
  }


  /**
   * Creates a <code>GenericListCell&lt;T&gt;</code> holding the given element.
   *
   * @param info the element to be inserted.
   * @return a <code>GenericListCell&lt;T&gt;</code> containing the given
   * <code>info</code>.
   */
  private GenericListCell<T> createCell(T info) {
    return new GenericListCell<T>(info);
  }

  public final Object getUserObject() {
    return userObject;
  }

  public final void setUserObject(Object value) {
    userObject = value;
  }

  private Object userObject;

  @Override
  public final boolean remove(Object info) {
    // The unchecked cast is harmless because findCell only compares by reference and equals.
    GenericListCell<T> c = findCell((T) info);
    if (c != null) {
      removeCell(c);
      return true;
    }
    return false;
  }

  @Override
  public final T remove(int index) {
    // Relies on getCell, so the index must be in range.
    return removeCell(getCell(index));
  }

  @Override
  public final IEnumerator<T> enumerator() {
    // The enumerator captures the current version and start cell. Any later add, insert or remove
    // makes it throw.
    return new CellEnumerator<T>(this, version, firstCell);
  }

  @Override
  public final boolean contains(Object item) {
    GenericListCell<T> c = firstCell;
    while (c != null) {
      if (c.d == item || item != null && item.equals(c.d)) {
        return true;
      }
      c = c.b;
    }
    return false;
  }


  /**
   * Copies the elements of this collection into an array, starting at a given array index.
   *
   * @param array The one-dimensional Array that is the destination of the elements copied from
   * this collection. The Array must have zero-based indexing.
   * @param i The zero-based index in array at which copying begins.
   */
  public final void copyTo(T[] array, int i) {
    for (GenericListCell<T> c = firstCell; c != null; c = c.b) {
      Array.set(array, i++, c.d);
    }
  }

  /**
   * Listeners notified when the collection changes.
   */
  private IEventListener.Delegate<CollectionChangedEventArgs> collectionChangedHandler;

  /**
   * Adds a listener that is notified when the collection changes.
   */
  @Override
  public final void addCollectionChangedListener(@Nonnull IEventListener<CollectionChangedEventArgs> listener ) {
    // Delegates are combined immutably, so a handler invocation already under way keeps the set of
    // listeners it started with.
    collectionChangedHandler = AbstractDelegate.combine(collectionChangedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified when the collection changes.
   */
  @Override
  public final void removeCollectionChangedListener(@Nonnull IEventListener<CollectionChangedEventArgs> listener) {
    collectionChangedHandler = AbstractDelegate.remove(collectionChangedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Listeners notified when a property of the collection changes.
   */
  private IEventListener.Delegate<PropertyChangedEventArgs> propertyChangedHandler;

  /**
   * Adds a listener that is notified when a property of the collection changes.
   */
  public final void addPropertyChangedListener(@Nonnull IEventListener<PropertyChangedEventArgs> listener ) {
    propertyChangedHandler = AbstractDelegate.combine(propertyChangedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Removes a listener that is notified when a property of the collection changes.
   */
  public final void removePropertyChangedListener(@Nonnull IEventListener<PropertyChangedEventArgs> listener ) {
    propertyChangedHandler = AbstractDelegate.remove(propertyChangedHandler, IEventListener.Delegate.create(listener));
  }

  // ICollection implementation

  @Override
  public final boolean containsAll(Collection<?> c) {
    return CollectionExtensions.containsAll(this, c);
  }

  @Override
  public final boolean removeAll(Collection<?> c) {
    return CollectionExtensions.removeAll(this, c);
  }

  @Override
  public final boolean retainAll(Collection<?> c) {
    return CollectionExtensions.retainAll(this, c);
  }

  @Override
  public final boolean addAll(Collection<? extends T> c) {
    return CollectionExtensions.addAll(this, c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> c) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public final <E> E[] toArray(E[] a) {
    // Uses the known size so the helper can size or fill the given array in a single pass.
    return CollectionExtensions.toArray(this.enumerator(), this.size(), a);
  }

  @Override
  public Iterator<T> iterator() {
    // Iterator support comes from wrapping the version-checked enumerator, so the iterator also
    // fails after a structural change.
    return Bridge.wrapEnumerator(enumerator());
  }

  @Override
  public Stream<T> parallelStream() {
    return ICollection.super.parallelStream();
  }

  @Override
  public Stream<T> stream() {
    Stream.Builder<T> streamBuilder = Stream.builder();
    // Builds the stream eagerly from a snapshot of the current cells, so later changes to the list
    // are not reflected.
    for (GenericListCell<T> cell = getFirstCell(); cell != null; cell = cell.getNext()) {
      streamBuilder.add(cell.getValue());
    }
    return streamBuilder.build();
  }

  /**
   * Enumerates cells from a fixed start cell and refuses to continue once the list's version
   * differs from the one captured at creation.
   */
  private static class CellEnumerator<T> implements IEnumerator<T>, Iterator<T> {

    private final GenericListCell<T> startCell;
    private final long expectedVersion;

    private GenericYList<T> list;
    private GenericListCell<T> currentCell;
    /**
     * True if MoveNext wasn't called yet.
     */
    private boolean notStarted;


    public CellEnumerator(GenericYList<T> list, long version, GenericListCell<T> first) {
      this.list = list;
      // Positioned on the first cell but flagged as not started, so the first moveNext only
      // reports whether that cell exists.
      this.currentCell = first;
      this.startCell = first;
      this.expectedVersion = version;
      this.notStarted = true;
    }

    @Override
    public final void reset() {
      // Returns to the captured start cell, which may no longer be the list's first cell, although
      // the version check guards any later use.
      this.currentCell = this.startCell;
      this.notStarted = true;
    }

    @Override
    public final T current() {
      if (list.version != expectedVersion)
        throw wrapModification(new ConcurrentModificationException("The list has been modified."));
      if (notStarted) {
        throw new IllegalStateException("The enumerator has not been initialized. Call MoveNext(), first.");
      }

      return currentCell.getValue();
    }

    @Override
    public final boolean moveNext() {
      if (list.version != expectedVersion)
        throw wrapModification(new ConcurrentModificationException("The list has been modified."));

      if (notStarted) {
        notStarted = false;
        // An empty list yields false here and leaves currentCell null.
        return currentCell != null;
      } else {
        currentCell = currentCell.getNext();
        return currentCell != null;
      }
    }

    @Override
    public final void dispose() {
      // Dropping the list makes any later version check fail with a NullPointerException.
      list = null;
    }

    public final Object currentObject() {
      // Skips both the version check and the started check that current() performs.
      return currentCell.d;
    }

    private boolean peeked = false;
    private boolean peekResult;

    @Override
    public T next() {
      // hasNext and next share a single moveNext result, so calling hasNext repeatedly does not
      // advance past elements.
      if (!peeked) {
        peeked = true;
        peekResult = moveNext();
      }
      if (peekResult) {
        // The peek is cleared before current() runs, so the next call to hasNext or next advances
        // again.
        peeked = false;
        return current();
      } else {
        throw new NoSuchElementException();
      }
    }

    @Override
    public boolean hasNext() {
      if (!peeked) {
        peeked = true;
        peekResult = moveNext();
      }
      return peekResult;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    private static ConcurrentModificationException wrapModification(ConcurrentModificationException e) {
      return e;
    }

  }

}
