/*
 * Keeps the children of a canvas object group in a doubly linked list, drawing nothing itself. The
 * group holds the ends in first and last, and each child holds its neighbours in previous and next
 * and its owner in group. addChild and addGroup create a child and append it. The insert methods
 * overwrite the child's links without unlinking it, so a child already in a list must be unlinked
 * first.
 */
package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * A group of canvas objects of a {@link CanvasComponent}. It draws nothing itself.
 */
class CanvasObjectGroup extends CanvasObject implements ICanvasObjectGroup {
  private CanvasObject first;
  private CanvasObject last;

  CanvasObjectGroup() {
    super(null, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE);
  }

  @Override
  public ICanvasObject getFirst() {
    return first;
  }

  @Override
  public ICanvasObject getLast() {
    return last;
  }

  @Override
  @Nonnull
  public ICanvasObject addChild(Object userObject, @Nonnull ICanvasObjectDescriptor descriptor) {
    CanvasObject child = new CanvasObject(userObject, descriptor);
    append(child);
    return child;
  }

  @Override
  @Nonnull
  public ICanvasObjectGroup addGroup() {
    CanvasObjectGroup child = new CanvasObjectGroup();
    append(child);
    return child;
  }

  /**
   * If the list is empty, the child becomes both first and last; otherwise it is linked behind the
   * old last.
   */
  void append(CanvasObject child) {
    child.group = this;
    child.previous = last;
    child.next = null;
    if (last != null) {
      last.next = child;
    } else {
      first = child;
    }
    last = child;
  }

  void prepend(CanvasObject child) {
    child.group = this;
    child.next = first;
    child.previous = null;
    if (first != null) {
      first.previous = child;
    } else {
      last = child;
    }
    first = child;
  }

  /**
   * The reference must already be a child of this group; if it was first, the child becomes the
   * new first.
   */
  void insertBefore(CanvasObject child, CanvasObject reference) {
    child.group = this;
    child.next = reference;
    child.previous = reference.previous;
    if (reference.previous != null) {
      reference.previous.next = child;
    } else {
      first = child;
    }
    reference.previous = child;
  }

  void insertAfter(CanvasObject child, CanvasObject reference) {
    child.group = this;
    child.previous = reference;
    child.next = reference.next;
    if (reference.next != null) {
      reference.next.previous = child;
    } else {
      last = child;
    }
    reference.next = child;
  }

  /**
   * Unlinking the only child sets both first and last to null; the child's links are cleared so it
   * can be inserted again.
   */
  void unlink(CanvasObject child) {
    if (child.previous != null) {
      child.previous.next = child.next;
    } else {
      first = child.next;
    }
    if (child.next != null) {
      child.next.previous = child.previous;
    } else {
      last = child.previous;
    }
    child.group = null;
    child.previous = null;
    child.next = null;
  }
}
