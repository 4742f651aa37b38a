package com.syvoto.yfiles.utils;

import javax.annotation.Nonnull;

/**
 * A collection that tells listeners about added, removed and changed items.
 * @param <T> The type of the items.
 */
public interface IObservableCollection<T> extends ICollection<T>
{
  /**
   * Adds a listener that is called after an item was added.
   */
  void addItemAddedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener);

  /**
   * Removes a listener added with {@link #addItemAddedListener(IEventListener)}.
   */
  void removeItemAddedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener);

  /**
   * Adds a listener that is called after an item was removed.
   */
  void addItemRemovedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener);

  /**
   * Removes a listener added with {@link #addItemRemovedListener(IEventListener)}.
   */
  void removeItemRemovedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener);

  /**
   * Adds a listener that is called when an item of the collection changed.
   */
  void addItemChangedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener);

  /**
   * Removes a listener added with {@link #addItemChangedListener(IEventListener)}.
   */
  void removeItemChangedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener);

  /**
   * Creates a read-only view of both collections as one: it holds the items of <code>first</code>
   * and then those of <code>second</code>, and passes on their events.
   */
  @Nonnull
  static <T, R extends T, S extends T> IObservableCollection<T> concat(@Nonnull Class<R> itemType1, @Nonnull Class<S> itemType2,
      @Nonnull IObservableCollection<R> first, @Nonnull IObservableCollection<S> second) {
    // R and S are erased at runtime, so the classes carry the item types. Both need only extend T,
    // so collections of different item types can be viewed as one of their common supertype.
    return new CompositeObservableCollection<T, R, S>(itemType1, itemType2, first, second);
  }
}
