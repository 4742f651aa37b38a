package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view of the master graph of a {@link FoldingManager} in which group nodes can be collapsed.
 * A collapsed group node is shown as a folder node without its contents; edges that cross its
 * border are shown as folding edges that end at the folder node.
 * <p>
 * Instances are created by {@link FoldingManager#createFoldingView()} and can be found through the
 * lookup of the view graph.
 * </p>
 */
public interface IFoldingView extends MA {
  /**
   * Gets the manager that created this view.
   */
  @Nonnull
  FoldingManager getManager();

  /**
   * Gets the item of the master graph that the given item of the view stands for. For a folder node
   * this is the collapsed master group node, for a folding edge the master edge it represents.
   * Returns null if the item is no item of this view.
   */
  @Nullable
  <T extends IModelItem> T getMasterItem(@Nullable T item);

  /**
   * Determines whether the given node is shown expanded. Only collapsed group nodes yield false.
   * The node may be a node of the view or of the master graph.
   */
  boolean isExpanded(@Nonnull INode node);

  /**
   * Expands the given group node of the view so that its contents are shown.
   */
  void expand(@Nonnull INode node);

  /**
   * Collapses the given group node of the view so that it is shown as a folder node.
   */
  void collapse(@Nonnull INode node);

  /**
   * Determines whether the view can no longer be used, because its local root was removed from
   * the master graph or the view was disposed.
   */
  boolean isInvalid();

  /**
   * Detaches this view from its manager and clears it.
   */
  void dispose();
}
