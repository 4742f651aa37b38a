package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A canvas object that contains other canvas objects. Enumerating the group yields its direct
 * children in painting order.
 */
public interface ICanvasObjectGroup extends ICanvasObject, IEnumerable<ICanvasObject> {
  /**
   * Gets the first child, which is painted first, or null.
   */
  @Nullable
  ICanvasObject getFirst();

  /**
   * Gets the last child, which is painted last, or null.
   */
  @Nullable
  ICanvasObject getLast();

  /**
   * Adds a child at the end of this group.
   * @param userObject The object to render.
   * @param descriptor The descriptor that renders it.
   * @return the new canvas object.
   */
  @Nonnull
  ICanvasObject addChild(@Nullable Object userObject, @Nonnull ICanvasObjectDescriptor descriptor);

  /**
   * Adds an empty group at the end of this group.
   */
  @Nonnull
  ICanvasObjectGroup addGroup();

  @Override
  default IEnumerator<ICanvasObject> enumerator() {
    return new CanvasObjectEnumerator(this);
  }
}
