/*
 * Presents two observable collections of subtypes R and S as one read-only collection of T. Its
 * size is the sum of both, and its streams yield the first collection's items before the second's.
 * The constructor subscribes six delegates, one for each inner collection and event kind, and tags
 * each with a MethodId. Each delegate's dispatch picks the matching private handler, which
 * re-raises the event to this collection's own listeners with this object as sender. Adding or
 * removing single items throws, clear empties both inner collections, and dispose unsubscribes
 * from them.
 */
package com.syvoto.yfiles.utils;

import com.syvoto.yfiles.algorithms.GraphObject;

import java.util.stream.Stream;

import javax.annotation.Nonnull;

/**
 * An observable collection that contains the union of items in other observable collections.
 *
 * <p>
 * Value changes of the inner collections are propagated by the outer collection.
 * </p>
 */
class CompositeObservableCollection<T, R extends T, S extends T> implements IDisposable, IObservableCollection<T>, ICollection<T> {
  /**
   * Runtime classes of R and S, kept because generic types are erased; only contains reads them,
   * to decide which inner collection an object may belong to.
   */
  private final Class<R> itemClass1;
  private final Class<S> itemClass2;
  /**
   * The source collections themselves, not copies: size, clear, contains, enumeration and the
   * streams all read or change them directly.
   */
  private final IObservableCollection<R> collection1;
  private final IObservableCollection<S> collection2;

  // MethodId definitions
  static final MethodId COLLECTION1_ITEM_ADDED = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection1ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<R>");
  /**
   * Each of these ids tags one subscribed delegate, and the listener factories compare them by
   * reference to choose a handler, so an id outside this set reaching a dispatch throws
   * IllegalArgumentException.
   */
  static final MethodId COLLECTION2_ITEM_ADDED = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection2ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<S>");
  static final MethodId COLLECTION1_ITEM_REMOVED = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection1ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<R>");
  static final MethodId COLLECTION2_ITEM_REMOVED = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection2ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<S>");
  static final MethodId COLLECTION1_ITEM_CHANGED = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection1ItemChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<R>");
  static final MethodId COLLECTION2_ITEM_CHANGED = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection2ItemChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<S>");
  /**
   * Listener chains of this collection, null until a first listener is added; each handler skips
   * raising when its chain is null.
   */
  private IEventListener.Delegate<ItemEventArgs<T>> itemAddedDelegate;
  private IEventListener.Delegate<ItemEventArgs<T>> itemRemovedDelegate;
  private IEventListener.Delegate<ItemEventArgs<T>> itemChangedDelegate;

  /**
   * Creates a new composite collection from the given collections.
   *
   * @param collection1 the first observable collection.
   * @param collection2 the second observable collection.
   * @param itemClass1 the runtime class of R.
   * @param itemClass2 the runtime class of S.
   */
  public CompositeObservableCollection(Class<R> itemClass1, Class<S> itemClass2, IObservableCollection<R> collection1, IObservableCollection<S> collection2) {
    int counter = AbstractDelegate.getCounter();
    this.itemClass1 = itemClass1;
    this.itemClass2 = itemClass2;
    try {
      this.collection1 = collection1;
      this.collection2 = collection2;
      // Every subscription gets its own delegate built from this instance and a distinct id, so
      // each of the six inner events comes back through a factory to exactly one private handler.
      collection1.addItemAddedListener(CompositeObservableCollection.<T,R,S> createCollection1Listener(this, COLLECTION1_ITEM_ADDED));
      collection2.addItemAddedListener(CompositeObservableCollection.<T,R,S> createCollection2Listener(this, COLLECTION2_ITEM_ADDED));

      collection1.addItemRemovedListener(CompositeObservableCollection.<T,R,S> createCollection1Listener(this, COLLECTION1_ITEM_REMOVED));
      collection2.addItemRemovedListener(CompositeObservableCollection.<T,R,S> createCollection2Listener(this, COLLECTION2_ITEM_REMOVED));

      collection1.addItemChangedListener(CompositeObservableCollection.<T,R,S> createCollection1Listener(this, COLLECTION1_ITEM_CHANGED));
      collection2.addItemChangedListener(CompositeObservableCollection.<T,R,S> createCollection2Listener(this, COLLECTION2_ITEM_CHANGED));
      if (!GraphObject.isStateFlagSet()) {
        AbstractDelegate.setCounter(counter+1);
      }
    } catch (UnsupportedOperationException e) {
        throw wrapException(e);
    }
  }

  /**
   * Forwards an addition in the second collection: the item is rewrapped as ItemEventArgs<T> and
   * raised with this composite, not the inner collection, as sender, so listeners never see the
   * inner sender.
   */
  private void onCollection2ItemAdded(Object sender, ItemEventArgs<S> e) {
    try {
    if(itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<T>(e.getItem()));
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  /**
   * Builds a delegate for the first collection; the anonymous listener captures the owner and the
   * id and, on each event, calls the handler matching that id. For example, an event arriving
   * through the delegate made with COLLECTION1_ITEM_REMOVED reaches onCollection1ItemRemoved. Any
   * other id throws IllegalArgumentException, which wrapIllegalArgument hands back unchanged to be
   * rethrown.
   */
  static <T,R extends T, S extends T> IEventListener.Delegate<ItemEventArgs<R>> createCollection1Listener(final CompositeObservableCollection<T,R,S> me, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<R>>(me, methodId, new IEventListener<ItemEventArgs<R>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<R> args) {
        try {
        if (methodId == COLLECTION1_ITEM_CHANGED) {
          me.onCollection1ItemChanged(sender, args);
        } else if (methodId == COLLECTION1_ITEM_REMOVED) {
          me.onCollection1ItemRemoved(sender, args);
        } else if (methodId == COLLECTION1_ITEM_ADDED) {
          me.onCollection1ItemAdded(sender, args);
        } else {
          throw new IllegalArgumentException();
        }
        }
        catch(IllegalArgumentException ex) {throw wrapIllegalArgument(ex);}
      }
      
      private IllegalArgumentException wrapIllegalArgument(IllegalArgumentException ex) {
        return ex;
      }
    });
  }

  /**
   * Same forwarding as for the second collection, for added items of type R; nothing happens while
   * no added-listener is registered.
   */
  private void onCollection1ItemAdded(Object sender, ItemEventArgs<R> e) {
    try {
    if(itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<T>(e.getItem()));
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  /**
   * Mirror of createCollection1Listener for the second collection, typed on S and checked against
   * the COLLECTION2 ids only.
   */
  static <T,R extends T, S extends T> IEventListener.Delegate<ItemEventArgs<S>> createCollection2Listener(final CompositeObservableCollection<T,R,S> me, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<S>>(me, methodId, new IEventListener<ItemEventArgs<S>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<S> args) {
        try {
        if (methodId == COLLECTION2_ITEM_CHANGED) {
          me.onCollection2ItemChanged(sender, args);
        } else if (methodId == COLLECTION2_ITEM_REMOVED) {
          me.onCollection2ItemRemoved(sender, args);
        } else if (methodId == COLLECTION2_ITEM_ADDED) {
          me.onCollection2ItemAdded(sender, args);
        } else {
          throw new IllegalArgumentException();
        }
        }
        catch(IllegalArgumentException ex) {throw wrapIllegalArgument2(ex);}
      }
      
      private IllegalArgumentException wrapIllegalArgument2(IllegalArgumentException ex) {
        return ex;
      }
    });
  };

  /**
   * Raises this collection's changed event for an item of the second collection, with this
   * composite as sender.
   */
  private void onCollection2ItemChanged(Object sender, ItemEventArgs<S> e) {
    try {
    if(itemChangedDelegate != null) {
      itemChangedDelegate.onEvent(this, new ItemEventArgs<T>(e.getItem()));
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  /**
   * Raises this collection's changed event for an item of the first collection, with this
   * composite as sender.
   */
  private void onCollection1ItemChanged(Object sender, ItemEventArgs<R> e) {
    try {
    if(itemChangedDelegate != null) {
      itemChangedDelegate.onEvent(this, new ItemEventArgs<T>(e.getItem()));
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  /**
   * Raises this collection's removed event for an item that left the second collection.
   */
  private void onCollection2ItemRemoved(Object sender, ItemEventArgs<S> e) {
    try {
    if(itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<T>(e.getItem()));
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  /**
   * Raises this collection's removed event for an item that left the first collection.
   */
  private void onCollection1ItemRemoved(Object sender, ItemEventArgs<R> e) {
    try {
    if(itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<T>(e.getItem()));
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  @Override
  public final void addItemAddedListener(@Nonnull IEventListener<ItemEventArgs<T>> itemAddedListener) {
    // Replaces the chain with the result of AbstractDelegate.combine; the remove methods below
    // wrap the listener in a fresh delegate and pass it to AbstractDelegate.remove.
    itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, IEventListener.Delegate.create(itemAddedListener));
  }

  @Override
  public final void removeItemAddedListener(@Nonnull IEventListener<ItemEventArgs<T>> itemAddedListener) {
    itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, IEventListener.Delegate.create(itemAddedListener));
  }

  @Override
  public final void addItemRemovedListener(@Nonnull IEventListener<ItemEventArgs<T>> itemRemovedListener) {
    itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, IEventListener.Delegate.create(itemRemovedListener));
  }

  @Override
  public final void removeItemRemovedListener(@Nonnull IEventListener<ItemEventArgs<T>> itemRemovedListener) {
    itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, IEventListener.Delegate.create(itemRemovedListener));
  }

  @Override
  public final void addItemChangedListener(@Nonnull IEventListener<ItemEventArgs<T>> itemChangedListener) {
    itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, IEventListener.Delegate.create(itemChangedListener));
  }

  @Override
  public final void removeItemChangedListener(@Nonnull IEventListener<ItemEventArgs<T>> itemChangedListener) {
    itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, IEventListener.Delegate.create(itemChangedListener));
  }

  @Override
  /**
   * Adding items to the collection is not supported.
   *
   * @param item the item to add
   * @throws UnsupportedOperationException always.
   */
  public final boolean add(T item) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void clear() {
    // Empties the source collections themselves, first collection1, then collection2.
    collection1.clear();
    collection2.clear();
  }

  @Override
  /**
   * Whether this collection contains the specified item.
   *
   * @param t The item to check.
   * @return True if the item is contained, false otherwise.
   */
  public final boolean contains(Object t) {
    try {
    // An object that is an R but missing from collection1 still falls through to the S check, so a
    // type fitting both classes is also looked up in collection2. An object matching neither
    // class, null included, gives false without touching either collection.
    if (itemClass1.isInstance(t) && collection1.contains(t)) {
      return true;
    } else if (itemClass2.isInstance(t)) {
      return collection2.contains(t);
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}

    return false;
  }

  /**
   * Copies the collections elements to the given array.
   *
   * @param array The array to copy the elements in.
   * @param index The start index to begin copying.
   * @throws IllegalArgumentException If the array starting at <code>index</code> becomes too small to contain
   * all items, an exception is thrown.
   */
  public final void copyTo(T[] array, int index) {
    int loopState = AbstractDelegate.getLoopState();
    try {
    // Rejects the copy before writing anything: with array length 5, index 2 and size 4, 5 < 6
    // throws, and no element is written.
    if (array.length < index + this.size()) {
      throw new IllegalArgumentException("Array too small!");
    }

    // Copies in this collection's enumeration order, advancing index once per item.
    for (T item : this) {
      array[index++] = item;
      if(loopState != 0)break;
    }
    }
    catch(UnsupportedOperationException ex) {throw wrapException(ex);}
  }

  /**
   * Removing items from the collection is not supported.
   *
   * @param t the item to remove.
   * @throws UnsupportedOperationException always.
   */
  @Override
  public final boolean remove(Object t) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final int size() {
    // Counts an item held by both inner collections twice, once for each.
    return collection1.size() + collection2.size();
  }

  @Override
  public final IEnumerator<T> enumerator() {
    // Enumerates the two inner collections joined through IEnumerable.concat, with collection1
    // passed first.
    return IEnumerable.concat(collection1, collection2).enumerator();
  }

  @Override
  public final void dispose() {
    // Passes new delegates carrying the same owner and MethodId as the six the constructor
    // subscribed, one for each collection and event kind.
    collection1.removeItemAddedListener((CompositeObservableCollection.<T,R,S> createCollection1Listener(this, COLLECTION1_ITEM_ADDED)));
    collection2.removeItemAddedListener((CompositeObservableCollection.<T,R,S> createCollection2Listener(this, COLLECTION2_ITEM_ADDED)));

    collection1.removeItemRemovedListener((CompositeObservableCollection.<T,R,S> createCollection1Listener(this, COLLECTION1_ITEM_REMOVED)));
    collection2.removeItemRemovedListener((CompositeObservableCollection.<T,R,S> createCollection2Listener(this, COLLECTION2_ITEM_REMOVED)));

    collection1.removeItemChangedListener((CompositeObservableCollection.<T,R,S> createCollection1Listener(this, COLLECTION1_ITEM_CHANGED)));
    collection2.removeItemChangedListener((CompositeObservableCollection.<T,R,S> createCollection2Listener(this, COLLECTION2_ITEM_CHANGED)));
  }

  @Override
  public Stream<T> stream() {
    // Stream.concat is lazy, so the inner streams are only read when this stream is consumed;
    // collection1's elements come first.
    return Stream.concat(collection1.stream(), collection2.stream());
  }

  @Override
  public Stream<T> parallelStream() {
    // Same joining for parallel streams; the result is parallel if either inner stream is.
    return Stream.concat(collection1.parallelStream(), collection2.parallelStream());
  }

  /**
   * Returns its argument unchanged, so every catch that calls it rethrows the original exception.
   */
  private static UnsupportedOperationException wrapException(UnsupportedOperationException ex) {
    return ex;
  }
}
