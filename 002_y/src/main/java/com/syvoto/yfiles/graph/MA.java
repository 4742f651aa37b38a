package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IFoldingView}: a folding view, as the obfuscated code refers to it.
 * Every {@link IFoldingView} is one; the obfuscated operations are the view's own operations under
 * other names.
 */
public interface MA {
  /**
   * Gets the manager that created this view.
   */
  @Nonnull
  FoldingManager getManager();

  /**
   * Gets the item of the master graph that the given item of the view stands for.
   */
  @Nullable
  <T extends IModelItem> T getMasterItem(@Nullable T item);

  /**
   * Determines whether the given node is shown expanded.
   */
  boolean isExpanded(@Nonnull INode node);

  /**
   * Collapses the given group node.
   */
  void collapse(@Nonnull INode node);

  /**
   * Gets the graph of this view. The view is itself the graph it shows.
   */
  @Nonnull
  default nB ਐ() {
    // The cast holds only for implementations that are also nB; any other MA throws a
    // ClassCastException here.
    return (nB) this;
  }

  /**
   * Gets the manager that created this view, in its obfuscated form.
   */
  @Nonnull
  default T ਓ() {
    // Every call goes through T.ā again; the result is not cached here.
    return T.ā(getManager());
  }

  /**
   * Gets the master node the given view node stands for.
   */
  @Nullable
  default INode Ď(@Nullable INode item) {
    // This delegates with the type fixed to INode; a null item or an unmapped item can give null.
    return getMasterItem(item);
  }

  /**
   * Gets the master port the given view port stands for.
   */
  @Nullable
  default IPort Č(@Nullable IPort port) {
    // This works the same as Ď, for ports.
    return getMasterItem(port);
  }

  /**
   * Determines whether the given node is shown expanded.
   */
  default boolean ĳ(@Nonnull INode node) {
    return isExpanded(node);
  }

  /**
   * Collapses the given group node.
   */
  default void ĵ(@Nonnull INode node) {
    collapse(node);
  }
}
