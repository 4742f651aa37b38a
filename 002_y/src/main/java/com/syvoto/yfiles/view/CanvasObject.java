package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * The canvas object of a {@link CanvasComponent}: an element of a doubly linked list of siblings.
 * It also keeps the visual last created for it.
 */
class CanvasObject implements ICanvasObject {
  private Object userObject;
  private final ICanvasObjectDescriptor descriptor;
  private boolean visible = true;
  private boolean dirty = true;
  CanvasObjectGroup group;
  CanvasObject previous;
  CanvasObject next;
  /**
   * The visual last created for this object, or null.
   */
  IVisual visual;

  CanvasObject(Object userObject, @Nonnull ICanvasObjectDescriptor descriptor) {
    this.userObject = userObject;
    this.descriptor = descriptor;
  }

  @Override
  public Object getUserObject() {
    return userObject;
  }

  @Override
  public void setUserObject(Object userObject) {
    this.userObject = userObject;
    this.dirty = true;
  }

  @Override
  public ICanvasObjectDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  @Override
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  @Override
  public ICanvasObjectGroup getGroup() {
    return group;
  }

  @Override
  public void setGroup(@Nonnull ICanvasObjectGroup newGroup) {
    if (!(newGroup instanceof CanvasObjectGroup)) {
      throw new IllegalArgumentException("The group does not belong to a canvas.");
    }
    if (group != null) {
      group.unlink(this);
    }
    ((CanvasObjectGroup) newGroup).append(this);
  }

  @Override
  public ICanvasObject getNext() {
    return next;
  }

  @Override
  public ICanvasObject getPrevious() {
    return previous;
  }

  @Override
  public ICanvasObject toFront() {
    if (group != null) {
      CanvasObjectGroup g = group;
      g.unlink(this);
      g.append(this);
    }
    return this;
  }

  @Override
  public ICanvasObject toBack() {
    if (group != null) {
      CanvasObjectGroup g = group;
      g.unlink(this);
      g.prepend(this);
    }
    return this;
  }

  @Override
  public void remove() {
    if (group != null) {
      group.unlink(this);
    }
  }
}
