/*
 * Wraps a Collection and raises added, removed and changed events through three delegate fields as
 * items go through add, remove and clear. Each listener method replaces the matching field with
 * the delegate that AbstractDelegate returns, and a null field means no event is raised. Only
 * changes made through this object are reported, so edits made directly on the wrapped collection
 * go unannounced. clear takes items out one at a time so that each removal raises its own event.
 */
package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

public class ObservableCollection<T> implements IObservableCollection<T>, ICollection<T> {
  private final Collection<T> items;

  private IEventListener.Delegate<ItemEventArgs<T>> addedDelegate;
  private IEventListener.Delegate<ItemEventArgs<T>> removedDelegate;
  private IEventListener.Delegate<ItemEventArgs<T>> changedDelegate;

  @Override
  public boolean add(T t) {
    boolean retVal = this.items.add(t);
    // The event fires after the backing add, so a listener already finds the item in getItems().
    this.onItemAdded(t);
    return retVal;
  }

  @Override
  public void clear() {
    // Removing from the end avoids shifting the remaining elements. For [a, b, c], the removed
    // events arrive for c, then b, then a.
    if (this.items instanceof ArrayList) {
      for (int i = ((ArrayList)this.items).size() - 1; i >= 0; --i) {
        T item = ((ArrayList<T>)this.items).get(i);
        ((ArrayList<T>)this.items).remove(i);
        this.onItemRemoved(item);
      }
      return;
    }
    if (this.items instanceof LinkedList) {
      while (((LinkedList) this.items).size() > 0) {
        // remove(Object) drops the first equal element, which is the head just read, so events
        // arrive from front to back.
        T item = ((LinkedList<T>)this.items).getFirst();
        ((LinkedList<T>)this.items).remove(item);
        this.onItemRemoved(item);
      }
      return;
    }
    if (this.items instanceof GenericYList) {
      while (((GenericYList) this.items).size() > 0) {
        // Cells are removed by handle rather than by value, and each cell's value is reported
        // after its removal.
        final GenericListCell cell = ((GenericYList)this.items).getFirstCell();
        ((GenericYList)this.items).removeCell(cell);
        this.onItemRemoved((T)cell.getValue());
      }
      return;
    }
    {
      // A snapshot is taken because removing from items while iterating over it would break the
      // iteration. Each snapshot entry is then removed and reported in its original order.
      T[] toDel = (T[]) new Object[items.size()];
      CollectionExtensions.copyTo(items,toDel,0);

      for (int i = 0; i < toDel.length; i++) {
        final T cell = toDel[i];
        this.items.remove(cell);
        this.onItemRemoved(cell);
      }
    }
  }

  @Override
  public boolean contains(Object o) {
    return items.contains(o);
  }

  public final void copyTo(T[] target, int startIndex) {
    CollectionExtensions.copyTo(this.items, target, startIndex);
  }

  @Override
  public boolean remove(Object o) {
    final boolean b = items.remove(o);
    // Nothing is reported when the item was not present.
    if (b) {
      this.onItemRemoved( (T)o );
    }
    return b;
  }

  @Override
  public final int size() {
    return items.size();
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(this.items);
  }

  public ObservableCollection() {
    this(new ArrayList<>());
  }

  /**
   * Creates a new observable collection from an existing items list.
   * Note that the caller must not change the items list, all changes have to be done using the add/remove
   * methods of this collection.
   */
  public ObservableCollection(@Nonnull Collection<T> items) {
    this.items = items;
  }

  /**
   * Returns the list of items. Use add, remove and clear to change list contents and notify listeners.
   */
  @Nonnull
  public final Collection<T> getItems() {
    return items;
  }

  /**
   * Notifies the changed listeners if the given item is contained in this collection.
   */
  public final void publishItemChanged(T item) {
    // An item that is not in the collection raises no event.
    if (this.items.contains(item)) {
      this.onItemChanged(item);
    }
  }

  /**
   * Raises the changed event.
   */
  protected void onItemChanged(T item) {
    if (this.changedDelegate != null) {
      this.changedDelegate.onEvent(this, new ItemEventArgs<T>( item));
    }
  }

  /**
   * Raises the removed event.
   */
  protected void onItemRemoved(T item) {
    if (this.removedDelegate != null) {
      this.removedDelegate.onEvent(this, new ItemEventArgs<T>( item));
    }
  }

  /**
   * Raises the added event.
   */
  protected void onItemAdded(T item) {
    if (this.addedDelegate != null) {
      this.addedDelegate.onEvent(this, new ItemEventArgs<T>( item));
    }
  }

  @Override
  public final void addItemAddedListener(IEventListener<ItemEventArgs<T>> eventHandler) {
    // Each registration wraps the handler in a new delegate and merges it into the existing chain
    // held in the field.
    this.addedDelegate = AbstractDelegate.combine(this.addedDelegate, IEventListener.Delegate.create(eventHandler));
  }

  @Override
  public final void removeItemAddedListener(IEventListener<ItemEventArgs<T>> eventHandler) {
    this.addedDelegate = AbstractDelegate.remove(this.addedDelegate, IEventListener.Delegate.create(eventHandler));
  }

  @Override
  public final void addItemRemovedListener(IEventListener<ItemEventArgs<T>> eventHandler) {
    this.removedDelegate = AbstractDelegate.combine(this.removedDelegate, IEventListener.Delegate.create(eventHandler));
  }

  @Override
  public final void removeItemRemovedListener(IEventListener<ItemEventArgs<T>> eventHandler) {
    this.removedDelegate = AbstractDelegate.remove(this.removedDelegate, IEventListener.Delegate.create(eventHandler));
  }

  @Override
  public final void addItemChangedListener(IEventListener<ItemEventArgs<T>> eventHandler) {
    this.changedDelegate = AbstractDelegate.combine(this.changedDelegate, IEventListener.Delegate.create(eventHandler));
  }

  @Override
  public final void removeItemChangedListener(IEventListener<ItemEventArgs<T>> eventHandler) {
    this.changedDelegate = AbstractDelegate.remove(this.changedDelegate, IEventListener.Delegate.create(eventHandler));
  }

  @Override
  public String toString() {
    return "DefaultObservableCollection[" + this.items + "]";
  }

  @Override
  public Stream<T> stream() {
    // Streams read the wrapped collection directly and raise no events.
    return items.stream();
  }

  @Override
  public Stream<T> parallelStream() {
    return items.parallelStream();
  }
}
