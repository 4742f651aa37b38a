package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link ObservableCollection}: a collection that tells {@link W} listeners
 * about added and removed items.
 * @param <T> The type of the items.
 */
public class SA<T> extends ObservableCollection<T>
{
  private W.A_2<UA<T>> addedListeners;
  private W.A_2<UA<T>> removedListeners;

  /**
   * Creates an empty collection.
   */
  public SA() {
    super();
  }

  /**
   * Adds a listener that is told about each added item.
   */
  public final void ĉ(W<UA<T>> listener) {
    addedListeners = XA.ā(addedListeners, W.A_2.ā(listener));
  }

  /**
   * Adds a listener that is told about each removed item.
   */
  public final void ć(W<UA<T>> listener) {
    removedListeners = XA.ā(removedListeners, W.A_2.ā(listener));
  }

  @Override
  protected void onItemAdded(T item) {
    // super runs first, so this class's listeners are told only after the base class has handled
    // the item.
    super.onItemAdded(item);
    // The field stays null until a listener is added, so no argument object is created when nobody
    // listens.
    if (addedListeners != null) {
      addedListeners.ā(this, new UA<T>(item));
    }
  }

  @Override
  protected void onItemRemoved(T item) {
    super.onItemRemoved(item);
    if (removedListeners != null) {
      removedListeners.ā(this, new UA<T>(item));
    }
  }
}
