package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.ItemEventArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows items of type <code>T</code> in a canvas: each added item gets a canvas object in the
 * {@link #getCanvasGroup() canvas group}, rendered by the {@link #getDescriptor() descriptor}.
 * Items added while no group is set are kept and shown once a group is set.
 * @param <T> The type of the items.
 */
public class ItemModelManager<T> {
  private final Class<T> itemType;
  // the items in the order they were added, with their canvas objects (null while not shown)
  private final Map<T, ICanvasObject> canvasObjects = new HashMap<>();
  /**
   * Keeps the order of adding, so canvas objects are recreated in that order.
   */
  private final List<T> items = new ArrayList<>();
  /**
   * Canvas objects are matched by reference, not by equals.
   */
  private final Map<ICanvasObject, T> itemsByCanvasObject = new IdentityHashMap<>();
  private ICanvasObjectGroup canvasGroup;
  private ICanvasObjectDescriptor descriptor = ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE;

  /**
   * Creates a manager for items of type <code>type</code>.
   */
  public ItemModelManager(@Nonnull Class<T> type) {
    this.itemType = type;
  }

  /**
   * Gets the group the canvas objects of the items are added to, or null.
   */
  @Nullable
  public final ICanvasObjectGroup getCanvasGroup() {
    return canvasGroup;
  }

  /**
   * Sets the group the canvas objects of the items are added to; the items move to the new group.
   */
  public final void setCanvasGroup(@Nullable ICanvasObjectGroup group) {
    // Setting the same group again does nothing, so no canvas object is removed and added again.
    if (canvasGroup != group) {
      // The objects leave the old group before the switch. With a null group, createCanvasObjects
      // then leaves every entry null.
      removeCanvasObjects();
      canvasGroup = group;
      createCanvasObjects();
    }
  }

  /**
   * Gets the descriptor that renders the items.
   */
  @Nonnull
  public final ICanvasObjectDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Sets the descriptor that renders the items; the canvas objects are made again with it.
   */
  public final void setDescriptor(@Nonnull ICanvasObjectDescriptor value) {
    if (descriptor != value) {
      removeCanvasObjects();
      descriptor = value;
      createCanvasObjects();
    }
  }

  /**
   * Adds an item; an item that is already there is not added again.
   */
  public void addItem(@Nonnull T item) {
    // containsKey and not get, since an item that is not shown maps to null.
    if (canvasObjects.containsKey(item)) {
      return;
    }
    items.add(item);
    // Null marks an item as added but not shown, so presence checks work without a group.
    canvasObjects.put(item, null);
    createCanvasObject(item);
  }

  /**
   * Removes an item and its canvas object.
   */
  public void removeItem(@Nonnull T item) {
    if (!canvasObjects.containsKey(item)) {
      return;
    }
    ICanvasObject canvasObject = canvasObjects.remove(item);
    // The list removal is linear in the number of items.
    items.remove(item);
    if (canvasObject != null) {
      // The reverse entry goes first, so getItem no longer reports the removed item.
      itemsByCanvasObject.remove(canvasObject);
      canvasObject.remove();
    }
  }

  /**
   * Marks the canvas object of an item as changed, so that its visual is brought up to date.
   */
  public void update(@Nonnull T item) {
    ICanvasObject canvasObject = canvasObjects.get(item);
    if (canvasObject != null) {
      canvasObject.setDirty(true);
    }
  }

  /**
   * Gets the item shown by <code>canvasObject</code>, or null if it shows none of the items.
   */
  @Nullable
  public T getItem(@Nonnull ICanvasObject canvasObject) {
    return itemsByCanvasObject.get(canvasObject);
  }

  /**
   * Gets the canvas object that shows <code>item</code>, or null while it is not shown.
   */
  @Nullable
  public final ICanvasObject getCanvasObject(@Nonnull T item) {
    return canvasObjects.get(item);
  }

  /**
   * Adds all the given items.
   */
  protected final void addItems(@Nonnull Iterable<T> newItems) {
    for (T item : newItems) {
      addItem(item);
    }
  }

  /**
   * Removes all the given items.
   */
  protected final void removeItems(@Nonnull Iterable<T> oldItems) {
    // Copying first means that removing items can't change the sequence being iterated.
    List<T> copy = new ArrayList<>();
    for (T item : oldItems) {
      copy.add(item);
    }
    for (T item : copy) {
      removeItem(item);
    }
  }

  /**
   * Adds the item of an item-added event of the model.
   */
  void itemAddedHandler(Object source, @Nonnull ItemEventArgs<T> args) {
    addItem(args.getItem());
  }

  /**
   * Removes the item of an item-removed event of the model.
   */
  void itemRemovedHandler(Object source, @Nonnull ItemEventArgs<T> args) {
    removeItem(args.getItem());
  }

  private void createCanvasObject(T item) {
    if (canvasGroup != null) {
      ICanvasObject canvasObject = canvasGroup.addChild(item, descriptor);
      canvasObjects.put(item, canvasObject);
      itemsByCanvasObject.put(canvasObject, item);
    }
  }

  private void createCanvasObjects() {
    for (T item : items) {
      createCanvasObject(item);
    }
  }

  private void removeCanvasObjects() {
    for (T item : items) {
      // put with null keeps the item registered while handing back its old canvas object.
      ICanvasObject canvasObject = canvasObjects.put(item, null);
      if (canvasObject != null) {
        canvasObject.remove();
      }
    }
    // All canvas objects are gone, so the reverse map is emptied in one step.
    itemsByCanvasObject.clear();
  }
}
