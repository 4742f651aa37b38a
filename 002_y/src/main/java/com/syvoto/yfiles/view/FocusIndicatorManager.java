package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps track of the item of a canvas that has the keyboard focus. Styles read it to draw the
 * focused item differently; a change repaints the canvas.
 */
public class FocusIndicatorManager<T> {
  private final CanvasComponent canvas;
  private T focusedItem;
  private IEventListener.Delegate<ItemEventArgs<T>> focusedItemChanged;

  /**
   * Creates a manager for the given canvas with no focused item.
   */
  public FocusIndicatorManager(@Nonnull CanvasComponent canvas) {
    this.canvas = canvas;
  }

  /**
   * Gets the focused item, or null.
   */
  @Nullable
  public T getFocusedItem() {
    return focusedItem;
  }

  /**
   * Sets the focused item (null for none), notifies the listeners with the previous item and
   * repaints the canvas.
   */
  public void setFocusedItem(@Nullable T item) {
    // This compares identity, not equals. Setting the same instance again sends no event and
    // causes no repaint, but an equal, distinct item does.
    if (item == focusedItem) {
      return;
    }
    T oldItem = focusedItem;
    focusedItem = item;
    // A null delegate means no listener was added.
    if (focusedItemChanged != null) {
      // The arguments carry the previous item. getFocusedItem already returns the new one while
      // the listeners run.
      focusedItemChanged.onEvent(this, new ItemEventArgs<T>(oldItem));
    }
    // The canvas is repainted even when no listener is registered.
    canvas.repaint();
  }

  public void addFocusedItemChangedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener) {
    focusedItemChanged = AbstractDelegate.combine(focusedItemChanged, IEventListener.Delegate.create(listener));
  }

  public void removeFocusedItemChangedListener(@Nonnull IEventListener<ItemEventArgs<T>> listener) {
    // To take a listener off, pass the same listener that was added.
    focusedItemChanged = AbstractDelegate.remove(focusedItemChanged, IEventListener.Delegate.create(listener));
  }
}
