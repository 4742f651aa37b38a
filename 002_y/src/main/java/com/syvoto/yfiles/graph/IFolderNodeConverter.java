package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Prepares the state of a master group node before the node is shown collapsed in a view.
 *
 * @see FoldingManager#setFolderNodeConverter(IFolderNodeConverter)
 */
public interface IFolderNodeConverter {
  /**
   * Called when the given master group node is going to be shown as a folder node in the given
   * view for the first time.
   */
  void initializeFolderNodeState(@Nonnull FolderNodeState state, @Nonnull IFoldingView foldingView, @Nonnull INode masterNode);

  /**
   * Called each time the given master group node is shown as a folder node in the given view.
   */
  void updateFolderNodeState(@Nonnull FolderNodeState state, @Nonnull IFoldingView foldingView, @Nonnull INode masterNode);
}
