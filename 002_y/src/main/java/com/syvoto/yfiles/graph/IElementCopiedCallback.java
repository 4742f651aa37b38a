package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Is told about each item that {@link GraphCopier} copies.
 */
public interface IElementCopiedCallback {
  /**
   * Called after the given original item was copied to the given item.
   */
  void onElementCopied(@Nonnull IModelItem original, @Nonnull IModelItem copy);
}
