package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;

/**
 * Creates input mode contexts.
 */
final class InputModeContextHelper {
  private InputModeContextHelper() {
  }

  /**
   * Creates a context whose parent mode is <code>mode</code>; canvas, zoom, hit test radius and
   * lookups come from the context <code>mode</code> is installed in.
   */
  @Nonnull
  static IInputModeContext createContext(@Nonnull IInputMode mode) {
    // The null lookup adds no lookups of its own to those of the parent context.
    return IInputModeContext.create(mode, mode.getInputModeContext(), (ILookup) null);
  }
}
