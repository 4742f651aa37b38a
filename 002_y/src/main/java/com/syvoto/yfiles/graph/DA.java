package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The undo support of a graph as the obfuscated code refers to it; it works through the methods of
 * {@link IUndoSupport}.
 */
public interface DA extends IUndoSupport {
  /**
   * Adds the given unit; see {@link #addUnit(IUndoUnit)}.
   */
  default void ā(@Nonnull IUndoUnit unit) {
    // The default only forwards, so overriding addUnit also changes this method.
    addUnit(unit);
  }

  /**
   * Opens a compound edit; see {@link #beginEdit(String, String)}.
   */
  @Nonnull
  default GC ā(@Nonnull String undoName, @Nonnull String redoName) {
    return GC.ā(beginEdit(undoName, redoName));
  }

  /**
   * Opens a compound edit for the given items; see
   * {@link #beginEdit(String, String, Iterable, IMementoSupportProvider)}.
   */
  @Nonnull
  default <T> GC ā(@Nonnull String undoName, @Nonnull String redoName, @Nonnull Iterable<T> items,
      @Nullable n<T> provider) {
    // A null provider is passed on unchanged. The compound edit from beginEdit is what GC.ā wraps.
    return GC.ā(beginEdit(undoName, redoName, items, provider));
  }
}
