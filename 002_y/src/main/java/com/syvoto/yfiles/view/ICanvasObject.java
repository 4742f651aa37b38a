package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entry in the scene graph of a {@link CanvasComponent}: it binds a user object to the
 * {@link ICanvasObjectDescriptor descriptor} that knows how to render and test it. Canvas objects
 * are ordered within their {@link ICanvasObjectGroup group}; later ones are painted on top.
 */
public interface ICanvasObject extends __ {
  /**
   * Gets the object that is rendered.
   */
  @Nullable
  Object getUserObject();

  /**
   * Replaces the object that is rendered; the canvas object becomes dirty.
   */
  void setUserObject(@Nullable Object userObject);

  /**
   * Gets the descriptor that renders the user object.
   */
  @Nonnull
  ICanvasObjectDescriptor getDescriptor();

  /**
   * Whether the object is shown.
   */
  boolean isVisible();

  /**
   * Shows or hides the object.
   */
  void setVisible(boolean visible);

  /**
   * Whether the visual of the object must be brought up to date on the next rendering.
   */
  boolean isDirty();

  /**
   * Marks whether the visual of the object must be brought up to date on the next rendering.
   */
  void setDirty(boolean dirty);

  /**
   * Gets the group the object belongs to, or null for a root group or a removed object.
   */
  @Nullable
  ICanvasObjectGroup getGroup();

  /**
   * Moves the object to the end of the given group.
   */
  void setGroup(@Nonnull ICanvasObjectGroup group);

  /**
   * Gets the object after this one in its group, or null.
   */
  @Nullable
  ICanvasObject getNext();

  /**
   * Gets the object before this one in its group, or null.
   */
  @Nullable
  ICanvasObject getPrevious();

  /**
   * Moves the object to the front of its group, so that it is painted last.
   * @return this object.
   */
  @Nonnull
  ICanvasObject toFront();

  /**
   * Moves the object to the back of its group, so that it is painted first.
   * @return this object.
   */
  @Nonnull
  ICanvasObject toBack();

  /**
   * Removes the object from its group.
   */
  void remove();

  /**
   * The defaults below forward each short-named member to its named counterpart. Implementors only
   * supply the named methods, and both forms stay consistent.
   */
  @Override
  default boolean Г() {
    return isDirty();
  }

  @Override
  default void ē(boolean dirty) {
    setDirty(dirty);
  }

  @Override
  default Object З() {
    return getUserObject();
  }

  @Override
  default void Ĉ(Object userObject) {
    setUserObject(userObject);
  }

  @Override
  default GB Ќ() {
    // An ICanvasObjectGroup is also a GB, so the group is returned as it is.
    return getGroup();
  }

  @Override
  default boolean Ў() {
    return isVisible();
  }

  @Override
  default void Ē(boolean visible) {
    setVisible(visible);
  }

  @Override
  default __ Ж() {
    // Next and previous are ICanvasObject instances and thus also __, so the neighbors are
    // returned as they are.
    return getNext();
  }

  @Override
  default __ А() {
    return getPrevious();
  }

  @Override
  default __ Е() {
    // Е maps to toBack and Џ maps to toFront. Swapping them would invert every stacking change
    // made through the short names.
    return toBack();
  }

  @Override
  default __ Џ() {
    return toFront();
  }

  @Override
  default void И() {
    // Removing through the short name removes the object from its group, just like remove.
    remove();
  }
}
