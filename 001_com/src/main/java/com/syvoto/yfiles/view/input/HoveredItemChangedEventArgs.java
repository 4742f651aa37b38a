package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nullable;

/**
 * Event arguments for the change of the item the mouse hovers over.
 */
public class HoveredItemChangedEventArgs implements IEventArgs {
  /**
   * Both fields are final, so every listener of one event sees the same pair. An unchanged item is
   * not rejected here.
   */
  private final IModelItem item;
  private final IModelItem oldItem;

  /**
   * Creates the arguments for a change from <code>oldItem</code> to <code>item</code>; either may be
   * null for no item.
   */
  public HoveredItemChangedEventArgs(@Nullable IModelItem item, @Nullable IModelItem oldItem) {
    this.item = item;
    this.oldItem = oldItem;
  }

  /**
   * Gets the item the mouse hovers over now, or null.
   */
  @Nullable
  public final IModelItem getItem() {
    return item;
  }

  /**
   * Gets the item the mouse hovered over before, or null.
   */
  @Nullable
  public final IModelItem getOldItem() {
    return oldItem;
  }
}
