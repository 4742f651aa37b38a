package com.syvoto.yfiles.utils;

import javax.annotation.Nonnull;

/**
 * A collection that carries a user object and reports changes of its content.
 */
public interface UserObjectHolder
{
  /**
   * Gets the user object.
   */
  Object getUserObject();

  /**
   * Sets the user object.
   */
  void setUserObject(Object value);

  /**
   * Adds a listener that is notified when the collection changes.
   */
  void addCollectionChangedListener(@Nonnull IEventListener<CollectionChangedEventArgs> listener);

  /**
   * Removes a listener added with {@link #addCollectionChangedListener(IEventListener)}.
   */
  void removeCollectionChangedListener(@Nonnull IEventListener<CollectionChangedEventArgs> listener);
}
