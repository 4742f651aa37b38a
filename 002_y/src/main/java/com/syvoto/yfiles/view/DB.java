package com.syvoto.yfiles.view;

import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link CanvasObjectManager}: it names the members of the manager of the
 * canvas objects of items the way the obfuscated subclasses use and override them.
 * @param <T> The type of the items represented by the canvas objects.
 */
public abstract class DB<T> extends CanvasObjectManager<T> {
  /**
   * Same as {@link #getCanvas()}.
   */
  @Nullable
  public final CanvasComponent Ą() {
    return getCanvas();
  }

  /**
   * Same as {@link #isEnabled()}.
   */
  public final boolean ă() {
    return isEnabled();
  }

  /**
   * Same as {@link #getCanvasObject(Object)}: gets the canvas object of the item, creating it if
   * this instance is enabled.
   */
  @Nullable
  protected final __ Ă(T item) {
    return getCanvasObject(item);
  }

  /**
   * Same as {@link #removeCanvasObject(Object)}.
   */
  protected final void ā(T item) {
    removeCanvasObject(item);
  }

  /**
   * Final, so subclasses react to enabling only by implementing ā().
   */
  @Override
  protected final void onEnable() {
    ā();
  }

  /**
   * Final; disabling is handled only through Ă().
   */
  @Override
  protected final void onDisable() {
    Ă();
  }

  /**
   * Final; the factory for an item comes only from Ą(item).
   */
  @Override
  @Nullable
  protected final e getFactory(T item) {
    return Ą(item);
  }

  /**
   * Final; the group for an item comes only from ą(item).
   */
  @Override
  @Nullable
  protected final GB getDescriptor(T item) {
    return ą(item);
  }

  /**
   * Is called when this instance gets enabled.
   */
  protected abstract void ā();

  /**
   * Is called when this instance gets disabled.
   */
  protected abstract void Ă();

  /**
   * Returns the {@link e} that installs the canvas object of the item.
   */
  @Nullable
  protected abstract e Ą(T item);

  /**
   * Returns the {@link GB} the canvas object of the item is added to.
   */
  @Nullable
  protected abstract GB ą(T item);
}
