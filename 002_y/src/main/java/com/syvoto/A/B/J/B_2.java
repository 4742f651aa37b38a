package com.syvoto.A.B.J;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.U;
import y.J.gA;

/**
 * An editor that shows a graph document in a view.
 */
public interface B_2<T extends G> extends com.syvoto.A.T.B.B_2<T> {
  /**
   * Returns the view that shows the graph.
   */
  @NotNull
  U getView();

  /**
   * Returns the graph shown.
   */
  @NotNull
  gA ŭ();

  /**
   * Returns the hierarchy of the graph shown, or <code>null</code> if the graph has none.
   */
  @Nullable
  y.J.A.A_2 getEditMode();

  /**
   * Sets the values of the entries of a graph, for example the text of a node in a tree of the
   * graph's elements.
   */
  interface I {
    /**
     * Sets the value of the given entry.
     */
    void ā(@NotNull Object item, @Nullable Object value);
  }
}
