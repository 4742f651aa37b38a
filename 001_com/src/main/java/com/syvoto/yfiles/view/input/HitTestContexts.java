package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the contexts that are passed to hit testers.
 */
final class HitTestContexts {
  private HitTestContexts() {
  }

  /**
   * Creates a context for hit tests made by <code>mode</code>: canvas, zoom and hit test radius come
   * from <code>parentContext</code>, lookups are answered by <code>lookup</code> first.
   */
  @Nonnull
  static IInputModeContext createContext(@Nonnull IInputMode mode, @Nullable IInputModeContext parentContext, @Nullable ILookup lookup) {
    // The lookup is typed as ILookup, so the ILookup overload of create is chosen. A null lookup
    // leaves only the parent context to answer lookups.
    return IInputModeContext.create(mode, parentContext, lookup);
  }
}
