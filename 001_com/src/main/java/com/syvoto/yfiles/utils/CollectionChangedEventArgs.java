package com.syvoto.yfiles.utils;

/**
 * Event arguments that describe a change of a collection.
 */
public class CollectionChangedEventArgs implements IEventArgs
{
  private final CollectionChangeAction action;
  private final Object item;
  private final Object oldItem;
  private final int index;

  /**
   * Describes a change that concerns the collection as a whole.
   */
  public CollectionChangedEventArgs(CollectionChangeAction action) {
    // A reset carries no items and uses -1 as its index.
    this(action, null, null, -1);
  }

  /**
   * Describes the addition or removal of an item at the given index.
   */
  public CollectionChangedEventArgs(CollectionChangeAction action, Object item, int index) {
    // oldItem stays null for additions and removals.
    this(action, item, null, index);
  }

  /**
   * Describes the replacement of <code>oldItem</code> by <code>item</code> at the given index.
   */
  public CollectionChangedEventArgs(CollectionChangeAction action, Object item, Object oldItem, int index) {
    // No check that the arguments fit the action. Callers must pass null items and index -1 where
    // these do not apply.
    this.action = action;
    this.item = item;
    this.oldItem = oldItem;
    this.index = index;
  }

  /**
   * Gets the kind of change.
   */
  public CollectionChangeAction getAction() {
    return action;
  }

  /**
   * Gets the item that was added, removed, or put in place of another; null for a reset.
   */
  public Object getItem() {
    return item;
  }

  /**
   * Gets the item that was replaced; null for other changes.
   */
  public Object getOldItem() {
    return oldItem;
  }

  /**
   * Gets the index of the change; -1 for a reset.
   */
  public int getIndex() {
    return index;
  }
}
