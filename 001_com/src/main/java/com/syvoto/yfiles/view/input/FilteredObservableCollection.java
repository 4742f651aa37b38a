/*
 * Keeps a live, filtered copy of an observable source collection. The constructor copies every
 * source item the predicate accepts into a local list and subscribes to the source's added,
 * changed and removed events. Those events pass through createInnerListener to the private
 * handlers, which update the local list and re-raise the event to this collection's own listeners
 * only for items that pass the filter or are already members. Writes (add, remove, clear) go to
 * the source, while reads (size, contains, enumeration, streams) use the local list. refilter and
 * updateMembership recheck membership after the predicate's outcome changes, and dispose
 * unsubscribes and drops both references.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IDisposable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;

import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

class FilteredObservableCollection<T> implements IObservableCollection<T>, IDisposable, ICollection<T> {
  private IObservableCollection<T> source;
  /**
   * Local list of accepted items, in the order they were accepted; it is null after dispose, so
   * reads through it then throw NullPointerException.
   */
  private ArrayList<T> items;
  private final Predicate<T> filter;

  static <T> IEventListener.Delegate<ItemEventArgs<T>> createInnerListener(
          final FilteredObservableCollection<T> collection,
          final MethodId method){
    // Wraps one shared handler in a delegate keyed by this collection and method id; the id picks
    // which private handler receives the event by reference comparison, and any id other than the
    // three constants throws IllegalArgumentException.
    return new IEventListener.Delegate<>(collection, method, new IEventListener<ItemEventArgs<T>>() {
      @Override
      public void onEvent(Object source, ItemEventArgs<T> itemEventArgs) {
        if(method == itemRemovedMethodId) {
          collection.onInnerItemRemoved(source, itemEventArgs);
          return;
        }
        if(method == itemChangedMethodId) {
          collection.onInnerItemChanged(source, itemEventArgs);
          return;
        }
        if(method == itemAddedMethodId) {
          collection.onInnerItemAdded(source, itemEventArgs);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId itemAddedMethodId = MethodId.create( "com.syvoto.yfiles.view.input.FilteredObservableCollection#inner_ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>" );

  static final MethodId itemChangedMethodId = MethodId.create( "com.syvoto.yfiles.view.input.FilteredObservableCollection#inner_ItemChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>" );

  static final MethodId itemRemovedMethodId = MethodId.create( "com.syvoto.yfiles.view.input.FilteredObservableCollection#inner_ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>" );


  public FilteredObservableCollection(IObservableCollection<T> source, Predicate<T> filter)
  {
    boolean compatibilityEnabled = MultiplexingInputMode.isCompatibilityMode();
    this.source = source;
    this.filter = filter;
    items = new ArrayList<T>();

    for (T item : source) {
      // With compatibility mode on and a non-empty source, the constructor returns on the first
      // item, leaving the list empty and registering no source listeners.
      if (compatibilityEnabled) return;
      if (filter.test(item)) {
        items.add(item);
      }
    }
    //Also append own listeners
    source.addItemAddedListener(createInnerListener(this, itemAddedMethodId));
    source.addItemChangedListener(createInnerListener(this, itemChangedMethodId));
    source.addItemRemovedListener(createInnerListener(this, itemRemovedMethodId));
  }

  private void onInnerItemRemoved(Object sender, ItemEventArgs<T> args)
  {
    // Checking membership first means removals of items the filter never accepted raise no event
    // of their own.
    if (contains(args.getItem())) {
      items.remove(args.getItem());
      onItemRemoved(args);
    }
  }

  protected void onItemRemoved(@Nonnull ItemEventArgs<T> args) {
    raiseItemRemoved(args);
  }

  protected void raiseItemRemoved(ItemEventArgs<T> args) {
  if (itemRemovedDelegate != null) {
    itemRemovedDelegate.onEvent(this, args);
  }
}

  private void onInnerItemChanged(Object sender, ItemEventArgs<T> args)
  {
    // Changes are forwarded only for current members and the filter is not retested, so an item
    // whose change makes it fail the filter stays in the list until refilter or updateMembership
    // runs.
    if (contains(args.getItem())) {
      raiseItemChanged(args);
    }
  }

  protected void raiseItemChanged(ItemEventArgs<T> args) {
    if (itemChangedDelegate != null) {
      itemChangedDelegate.onEvent(this, args);
    }
  }

  private void onInnerItemAdded(Object sender, ItemEventArgs<T> args)
  {
    // Goes through accepts and testItem, so a subclass overriding testItem changes which added
    // items are taken in.
    if (accepts(args.getItem())) {
      items.add(args.getItem());
      onItemAdded(args);
    }
  }

  boolean accepts(T item) {
    return testItem(item); }

  protected void onItemAdded(@Nonnull ItemEventArgs<T> args) {
    raiseItemAdded(args);
  }

  protected void raiseItemAdded(ItemEventArgs<T> args) {
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, args);
    }
  }

  /**
   * Null while no listener is registered; combine and remove rebuild it, and the raise methods
   * check for null before calling it.
   */
  private IEventListener.Delegate<ItemEventArgs<T>> itemAddedDelegate;

  @Override
  public final void addItemAddedListener(IEventListener<ItemEventArgs<T>> value) {
    itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, IEventListener.Delegate.create(value));
  }

  @Override
  public final void removeItemAddedListener(IEventListener<ItemEventArgs<T>> value) {
    itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<ItemEventArgs<T>> itemRemovedDelegate;

  @Override
  public final void addItemRemovedListener(IEventListener<ItemEventArgs<T>> value) {
    itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, IEventListener.Delegate.create(value));
  }

  @Override
  public final void removeItemRemovedListener(IEventListener<ItemEventArgs<T>> value) {
    itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<ItemEventArgs<T>> itemChangedDelegate;

  @Override
  public final void addItemChangedListener(IEventListener<ItemEventArgs<T>> value) {
    itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, IEventListener.Delegate.create(value));
  }

  @Override
  public final void removeItemChangedListener(
      IEventListener<ItemEventArgs<T>> value) {
    itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, IEventListener.Delegate.create(value));
  }

  @Override
  public boolean add(T item) {
    // Only forwards to the source; the item appears here later through the item-added event if the
    // filter accepts it.
    return source.add(item);
  }

  @Override
  public  void clear() {
    source.clear();
  }

  @Override
  public boolean contains(Object item) {
    // Answers from the local list, not the source, so an item that is in the source but fails the
    // filter gives false.
    return items.contains(item);
  }

  protected boolean testItem(T item) {
    return filter.test(item);
  }

  public void refilter()
  {
    // Snapshot of the current members, so removals inside the loop do not disturb the values read
    // by index.
    T[] orig = (T[])new Object[items.size()];
    boolean strictMode = MultiplexingInputMode.isStrictMode();
    CollectionExtensions.copyTo(items, orig, 0);
    // the items to check for newly accepted ones
    IObservableCollection<T> candidates = source;
    // In strict mode members are tested from the last index down, so removing index i leaves lower
    // indices valid: for [a, b, c] with b failing, i=2 keeps c, i=1 removes b giving [a, c], and
    // i=0 keeps a.
    for (int i = orig.length - 1; i >= 0; --i) {
      if (!strictMode) {
        candidates = this;
        break;
      }
      if (!testItem(orig[i])) {
        items.remove(i);
        notifyItemRemoved(new ItemEventArgs<>(orig[i]));
      }
    }
    // The candidates are then scanned for accepted items not yet members; each is appended at the
    // end and announced with an added event.
    for (T item : candidates) {
      if (testItem(item) && !contains(item)) {
        items.add(item);
        notifyItemAdded(new ItemEventArgs<>(item));
      }
      if (!strictMode) break;
    }
  }

  protected void notifyItemRemoved(@Nonnull ItemEventArgs<T> args) {
    raiseItemRemoved(args);
  }

  protected void notifyItemAdded(@Nonnull ItemEventArgs<T> args) {
    raiseItemAdded(args);
  }

  public void updateMembership(T item)
  {
    boolean accepts = testItem(item);
    // Events fire only when the filter result differs from current membership; for example, an
    // accepted item already in the list returns here with no change.
    if (accepts == contains(item)) return;

    ItemEventArgs<T> args = new ItemEventArgs<>(item);
    applyMembership(item, accepts, args);
  }

  private void applyMembership(T item, boolean accepts, ItemEventArgs<T> args) {
    boolean strictMode = MultiplexingInputMode.isStrictMode();
    if (accepts) {
      items.add(item);
      notifyItemAdded(args);
      if (strictMode) {
        return;
      }
    }

    // Reached for items the filter now rejects, which the check in updateMembership makes current
    // members.
    items.remove(item);
    notifyItemRemoved(args);
  }

  public final void copyItemsTo(T[] array, int arrayIndex) {
    CollectionExtensions.copyTo(items, array, arrayIndex);
  }

  @Override
  public boolean remove(Object item) {
    return source.remove(item);
  }

  @Override
  public final int size() {
    return items.size();
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(items);
  }

  @Override
  public void dispose()
  {
    if (source != null) {
      // Removes the three listeners by building delegates from the same collection and method ids
      // used in the constructor.
      source.removeItemAddedListener(createInnerListener(this, itemAddedMethodId));
      source.removeItemRemovedListener(createInnerListener(this, itemRemovedMethodId));
      source.removeItemChangedListener(createInnerListener(this, itemChangedMethodId));

      // A second dispose is a no-op because source is null; afterwards size, contains, enumeration
      // and the streams throw NullPointerException since items is null.
      items = null;
      source = null;
    }
  }

  @Override
  public Stream<T> parallelStream() {
    return items.parallelStream();
  }

  @Override
  public Stream<T> stream() {
    return items.stream();
  }
}
