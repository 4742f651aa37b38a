package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Maps {@link IModelItem model items} to identifiers for use by the clipboard and vice versa.
 *
 * @see IClipboardHelper
 */
public interface IClipboardIdProvider {
  /**
   * Gets an identifier for the given item that can be used
   * with {@link #getItem(IGraphClipboardContext, Object) getItem()} afterwards.
   * 
   * @param context
   *           the current clipboard context
   * @param item
   *           the item to get the id for
   * @return an identifier for the item
   */
  @Nonnull
  Object getId(@Nonnull IGraphClipboardContext context, @Nonnull IModelItem item);

  /**
   * Finds the model item for an identifier returned by
   * {@link #getId(IGraphClipboardContext, IModelItem) getId()} before.
   * 
   * @param context
   *           the current clipboard context
   * @param id
   *           the id of the item to get
   * @return the item found or {@code null} if it is not found
   */
  @Nullable
  IModelItem getItem(@Nonnull IGraphClipboardContext context, @Nonnull Object id);
}
