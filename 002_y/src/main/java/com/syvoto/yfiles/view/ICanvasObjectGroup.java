package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.r;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A canvas object that contains other canvas objects. Enumerating the group yields its direct
 * children in painting order. It is also the obfuscated group ({@link GB}), so that input modes of
 * either form can add their objects to it.
 */
public interface ICanvasObjectGroup extends ICanvasObject, GB {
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
  default r<__> enumerator() {
    // The enumeration yields the direct children of this group, not their descendants.
    return r.ā(new CanvasObjectEnumerator(this));
  }

  @Override
  default int size() {
    // No count is cached: each call walks the whole chain, so it takes time linear in the number
    // of children.
    int count = 0;
    for (ICanvasObject child = getFirst(); child != null; child = child.getNext()) {
      count++;
    }
    return count;
  }

  @Override
  default __ getItem(int i) {
    ICanvasObject child = getFirst();
    // Walks from the first child, which takes time linear in i. With 3 children, i = 3 runs off
    // the end, leaving child null.
    for (int index = 0; child != null && index < i; index++) {
      child = child.getNext();
    }
    // With a negative i the loop never runs, so the index test is what rejects it. The message
    // calls size, which walks the chain once more.
    if (i < 0 || child == null) {
      throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size());
    }
    return child;
  }

  @Override
  default __ Й() {
    return getFirst();
  }

  @Override
  default __ Л() {
    return getLast();
  }

  /**
   * Adds a child at the end of this group, rendered by the obfuscated descriptor (by
   * {@link s#ņ} if it is null).
   */
  @Override
  default __ ā(Object userObject, s descriptor) {
    // A null descriptor is replaced by s.ņ before it is wrapped, so addChild always receives a
    // descriptor.
    return addChild(userObject, new eA.DescriptorAdapter(descriptor != null ? descriptor : s.ņ));
  }

  @Override
  default GB К() {
    // The new group is added at the end of this group, like addGroup.
    return addGroup();
  }
}
