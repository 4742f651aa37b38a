package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ObservableCollection;
import com.syvoto.yfiles.utils.GenericListCell;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * The default implementation of the ISelectionModel interface that may be directly used or
 * subclassed to add additional functionality.
 */
public class DefaultSelectionModel<T> implements ISelectionModel<T>, IEnumerable<T> {
  private final IObservableCollection<T> selection;
  private Predicate<T> domainFilter;
  private IEventListener.Delegate<ItemSelectionChangedEventArgs<T>> itemSelectionChanged;

  /**
   * Creates a new instance of this selection model.
   */
  public DefaultSelectionModel() {
    // Default domain predicate rejects everything, so setting a filter before use matters;
    // setSelected itself does not consult it.
    domainFilter = new Predicate<T>() {
      public boolean test(T item) {
        return false;
      }
    };
    selection = new ObservableCollection<T>(new DefaultSelectionModel.SelectionStore());
  }

  /**
   * The function that determines whether a certain object is actually part of the domain set
   * of this selection model.
   * <p>
   * By default, the predicate rejects every item.
   * </p>
   */
  public final Predicate<T> getIsInDomain() {
    return domainFilter;
  }

  /**
   * The function that determines whether a certain object is actually part of the domain set
   * of this selection model.
   * <p>
   * When a non-null predicate is set, all currently selected items that are not part of the
   * domain are deselected.
   * </p>
   */
  public final void setIsInDomain(final Predicate<T> value) {
    // A null filter is stored as is and leaves the selection untouched.
    this.domainFilter = value;
    if (this.domainFilter != null) {
      // Items are collected first because deselecting while iterating would modify the collection
      // being iterated.
      ArrayList<T> toRemove = new ArrayList<T>();
      boolean inDomain = false;
      for (Iterator<T> iterator = getSelection().iterator(); iterator.hasNext(); ) {
        T item = iterator.next();
        inDomain = domainFilter.test(item);
        if (!inDomain) {
          toRemove.add(item);
        }
      }
      for (Iterator<T> iterator = toRemove.iterator(); iterator.hasNext(); ) {
        setSelected(iterator.next(), false);
      }
    }
  }

  /**
   * Handler for item removal events.
   * <p>
   * Removes the item of the event from the selection if it is currently selected.
   * </p>
   */
  public final void itemRemovedFromDomainHandler(Object sender, ItemEventArgs<T> evt) {
    removeDomainItem(evt.getItem());
  }

  /**
   * Removes the specified item from the selection if it is currently selected.
   * @param item Item to remove.
   */
  public void removeDomainItem(final T item) {
    if (isSelected(item)) {
      setSelected(item, false);
    }
  }

  /**
   * Returns the observable set of currently selected items.
   * <p>
   * The items appear in the order in which they were selected.
   * </p>
   * @return this {@link DefaultSelectionModel#getSelection()}
   */
  public final IObservableCollection<T> getSelection() {
    return selection;
  }

  public boolean isSelected(final T item) {
    return selection.contains(item);
  }

  public void setSelected(final T item, final boolean value) {
    if (value) {
      // Re-selecting an already selected item fires no event.
      if (selection.contains(item))
        return;
      selection.add(item);
      onItemSelectionChanged(item, true);
    } else {
      // An event fires only when something was actually removed.
      if (selection.remove(item)) {
        onItemSelectionChanged(item, false);
      }
    }
  }

  protected void onItemSelectionChanged(T item, boolean newValue) {
    if (itemSelectionChanged != null) {
      itemSelectionChanged.onEvent(this, new ItemSelectionChangedEventArgs<>(item, newValue));
    }
  }

  public int getCount() {
    return selection.size();
  }

  public void clear() {
    // Copies the selection before deselecting so each removal raises its own event without
    // disturbing iteration.
    Object[] array = new Object[selection.size()];
    CollectionExtensions.copyTo(selection, array, 0);
          T[] templateCopy = (T[])array;
    for (T item : templateCopy) {
      setSelected(item, false);
    }
  }

  public final IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(selection);
  }

  public final void addItemSelectionChangedListener(IEventListener<ItemSelectionChangedEventArgs<T>> listener) {
    itemSelectionChanged = AbstractDelegate.combine(itemSelectionChanged, IEventListener.Delegate.create(listener));
  }

  public final void removeItemSelectionChangedListener(IEventListener<ItemSelectionChangedEventArgs<T>> listener) {
    itemSelectionChanged = AbstractDelegate.remove(itemSelectionChanged, IEventListener.Delegate.create(listener));
  }

  /**
   * A linked list keeps selection order while the map gives constant-time lookup and removal by
   * item; both must always hold the same items.
   */
  private static class SelectionStore<T> implements ICollection<T> {
    private final GenericYList<T> orderedItems;
    private final HashMap<T,GenericListCell<T>> cellsByItem;

    SelectionStore() {
      orderedItems = new GenericYList<T>();
      cellsByItem = new HashMap<T,GenericListCell<T>>();
    }

    public final IEnumerator<T> enumerator() {
      return CollectionExtensions.getEnumerator(orderedItems);
    }

    public final boolean add(T item) {
      // Duplicates are ignored, so each item appears once in the order first added.
      if (!cellsByItem.containsKey(item)) {
        GenericListCell<T> cell = new GenericListCell<T>(item);
        orderedItems.addLastCell(cell);
        cellsByItem.put(item, cell);
        return true;
      } else {
        return false;
      }
    }

    public final void clear() {
      cellsByItem.clear();
      orderedItems.clear();
    }

    public final boolean contains(Object item) {
            return cellsByItem.containsKey(item);
    }

    public final void copyTo(T[] array, int arrayIndex) {
            CollectionExtensions.copyTo(orderedItems, array, arrayIndex);
    }

    /**
     * Removal unlinks the stored cell directly instead of scanning the list.
     */
    public boolean remove(Object item) {
        if (cellsByItem.containsKey(item)) {
          GenericListCell<T> cell = cellsByItem.get(item);
          //noinspection SuspiciousMethodCalls
          orderedItems.removeCell(cell);
            cellsByItem.remove(item);
            return true;
        }
        return false;
    }

    public final int size() {
        return orderedItems.size();
    }

  }
}
