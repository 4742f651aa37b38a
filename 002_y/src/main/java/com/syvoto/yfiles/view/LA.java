package com.syvoto.yfiles.view;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The dispose callbacks that visual creators registered for the visuals of one canvas object of a
 * {@link CanvasObjectTree}. The tree calls them when it releases a visual.
 */
final class LA implements $A, JB {
  /**
   * Visuals are told apart by reference, not by equals.
   */
  private final Map<IVisual, IDisposeVisualCallback> callbacks = new IdentityHashMap<>();

  /**
   * Registers the callback that is called when the visual is released.
   */
  void setDisposeCallback(@Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback) {
    callbacks.put(visual, callback);
  }

  /**
   * Releases the visual through its callback. With <code>forHardCache</code> the callback may hand
   * back a visual to keep: that one is returned and keeps the callback, so that it can be disposed
   * of later.
   * @return the visual to keep, or null.
   */
  @Nullable
  IVisual ā(@Nonnull IRenderContext context, @Nullable IVisual visual, boolean forHardCache) {
    // The callback is removed before it is called, so it runs at most once for this visual. A null
    // visual, or one with no callback, gives null.
    IDisposeVisualCallback callback = visual != null ? callbacks.remove(visual) : null;
    if (callback == null) {
      return null;
    }
    // The visual is disposed for good only when it is not meant for the hard cache.
    IVisual kept = callback.dispose(context, visual, !forHardCache);
    if (forHardCache && kept != null) {
      // The kept visual keeps the same callback, so that ā(context, visual) can dispose of it
      // later.
      callbacks.put(kept, callback);
      return kept;
    }
    return null;
  }

  /**
   * Disposes of a visual that was kept, for good.
   */
  void ā(@Nonnull IRenderContext context, @Nonnull IVisual visual) {
    IDisposeVisualCallback callback = callbacks.remove(visual);
    if (callback != null) {
      callback.dispose(context, visual, true);
    }
  }

  /**
   * Is called when a kept visual is taken into use again: its callbacks are dropped, the creator
   * registers them anew while it updates the visual.
   */
  void Ă() {
    // This drops every callback of this store, not only those of the kept visual.
    callbacks.clear();
  }

  /**
   * Whether no callback is registered.
   */
  boolean ā() {
    return callbacks.isEmpty();
  }
}
