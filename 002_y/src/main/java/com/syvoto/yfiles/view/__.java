package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link ICanvasObject}: an item in the tree of objects a canvas renders. It
 * holds a user object and the descriptor ({@link s}) that renders it, and belongs to a group
 * ({@link GB}) in which it has a place in the rendering order.
 */
public interface __ {
  /**
   * Tells whether the item must be rendered anew.
   */
  boolean Г();

  /**
   * Marks the item as one that must, or need not, be rendered anew.
   */
  void ē(boolean dirty);

  /**
   * Gets the descriptor that renders the user object.
   */
  @Nonnull
  s В();

  /**
   * Sets the descriptor that renders the user object.
   */
  void ā(@Nonnull s descriptor);

  /**
   * Gets the next item in the group, the one rendered after this one, or null if this is the last.
   */
  @Nullable
  __ Ж();

  /**
   * Gets the previous item in the group, the one rendered before this one, or null if this is the
   * first.
   */
  @Nullable
  __ А();

  /**
   * Gets the user object.
   */
  @Nullable
  Object З();

  /**
   * Sets the user object.
   */
  void Ĉ(@Nullable Object userObject);

  /**
   * Gets the group this item belongs to, or null if it has been removed.
   */
  @Nullable
  GB Ќ();

  /**
   * Moves this item into another group, as its first item.
   */
  void ā(@Nonnull GB group);

  /**
   * Tells whether the item is rendered.
   */
  boolean Ў();

  /**
   * Sets whether the item is rendered.
   */
  void Ē(boolean visible);

  /**
   * Moves this item right before <code>reference</code>, into the reference's group.
   * @return this item
   */
  @Nonnull
  __ ā(@Nonnull __ reference);

  /**
   * Moves this item right after <code>reference</code>, into the reference's group.
   * @return this item
   */
  @Nonnull
  __ Ă(@Nonnull __ reference);

  /**
   * Moves this item one place up, towards the end of its group.
   * @return this item
   */
  @Nonnull
  __ Б();

  /**
   * Moves this item one place down, towards the start of its group.
   * @return this item
   */
  @Nonnull
  __ Д();

  /**
   * Moves this item to the start of its group.
   * @return this item
   */
  @Nonnull
  __ Е();

  /**
   * Moves this item to the end of its group.
   * @return this item
   */
  @Nonnull
  __ Џ();

  /**
   * Removes this item from its tree.
   */
  void И();
}
