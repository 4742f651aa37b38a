package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link ICanvasObjectGroup}: a canvas object ({@link __}) that holds other
 * canvas objects, in rendering order.
 */
public interface GB extends __, GA<__>, IListEnumerable<__> {
  /**
   * Gets the first item of the group, the one rendered first, or null if the group is empty.
   */
  @Nullable
  __ Й();

  /**
   * Gets the last item of the group, the one rendered last, or null if the group is empty.
   */
  @Nullable
  __ Л();

  /**
   * Appends an item for the given user object, rendered by the given descriptor.
   * @return the new item
   */
  @Nonnull
  __ ā(@Nullable Object userObject, @Nullable s descriptor);

  /**
   * Appends a new, empty group.
   * @return the new group
   */
  @Nonnull
  GB К();
}
