package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Callback interface that controls what elements are handled by
 * the clipboard and how the copied versions are created.
 */
public interface IClipboardHelper {
  /**
   * Determines whether the given item should be copied.
   * 
   * @param context
   *           the clipboard context
   * @param item
   *           the item to be considered
   * @return {@code true} if and only if the item should be copied, {@code false} otherwise.
   */
  boolean shouldCopy(@Nullable IGraphClipboardContext context, @Nonnull IModelItem item);

  /**
   * Called when the given original item is copied.
   * 
   * @param context
   *           the clipboard context
   * @param original
   *           the original element to be copied
   * @return data associated with the copied item
   */
  @Nullable
  Object copy(@Nullable IGraphClipboardContext context, @Nonnull IModelItem original);

  /**
   * Determines whether the given item should be cut.
   * 
   * @param context
   *           the clipboard context
   * @param item
   *           the item to be considered
   * @return {@code true} if and only if the item should be cut, {@code false} otherwise.
   */
  boolean shouldCut(@Nullable IGraphClipboardContext context, @Nonnull IModelItem item);

  /**
   * Called when the given original item is cut.
   * 
   * @param context
   *           the clipboard context
   * @param original
   *           the original element to be cut
   * @return data associated with the cut item
   */
  @Nullable
  Object cut(@Nullable IGraphClipboardContext context, @Nonnull IModelItem original);

  /**
   * Determines whether the given item should be pasted.
   * 
   * @param context
   *           the clipboard context
   * @param originalOldValue
   *           the item to be considered
   * @param lookupResult
   *           the data associated with the item
   * @return {@code true} if and only if the item should be
   *         pasted, {@code false} otherwise.
   */
  boolean shouldPaste(@Nullable IGraphClipboardContext context, @Nonnull IModelItem originalOldValue, @Nullable Object lookupResult);

  /**
   * Called when the given item is pasted.
   * 
   * @param context
   *           the clipboard context
   * @param originalOldValue
   *           the pasted item
   * @param lookupResult
   *           the data associated with the item
   */
  void paste(@Nullable IGraphClipboardContext context, @Nonnull IModelItem originalOldValue, @Nullable Object lookupResult);
}
