package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.W;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link ISelectionModel}: it names the members of the selection model the
 * way the obfuscated callers use them.
 * @param <T> The type of the items.
 */
public interface kA<T> extends ISelectionModel<T> {
  /**
   * Same as {@link #isSelected(Object)}.
   */
  default boolean Ċ(@Nonnull T item) {
    return isSelected(item);
  }

  /**
   * Same as {@link #setSelected(Object, boolean)}.
   */
  default void ā(@Nonnull T item, boolean selected) {
    setSelected(item, selected);
  }

  /**
   * Same as {@link #clear()}.
   */
  default void Ѽ() {
    clear();
  }

  /**
   * Adds a listener that is called when an item is selected or deselected.
   */
  default void ą(@Nonnull W<GA<T>> listener) {
    // Each call creates a new wrapper; removing it later relies on wrapper equality, not on
    // identity.
    addItemSelectionChangedListener(kA.ā(listener));
  }

  /**
   * Removes a listener added with {@link #ą(W)}; a listener equal to it (same target and method
   * id) is removed as well.
   */
  default void Ć(@Nonnull W<GA<T>> listener) {
    removeItemSelectionChangedListener(kA.ā(listener));
  }

  /**
   * Wraps the listener as a listener of the readable event. Two wrappers are equal when the
   * listeners they wrap are equal, so a wrapper made anew removes the one added before.
   */
  static <T> IEventListener<ItemSelectionChangedEventArgs<T>> ā(@Nonnull W<GA<T>> listener) {
    // The target and the delegate become the identity of the wrapper. That is why a wrapper made
    // anew in Ć matches the one added in ą.
    final W.A_2<GA<T>> delegate = W.A_2.ā(listener);
    return new IEventListener.Delegate<ItemSelectionChangedEventArgs<T>>(delegate.getTarget(), delegate,
        (source, args) -> delegate.ā(source, args));
  }
}
