package com.syvoto.A.J;

import com.syvoto.A.a.O;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items being edited, and the edit around changes to them: changes made between
 * {@link #ą()} and {@link #ă()} form one edit.
 */
public interface M {
  /**
   * Returns the context of each selected item.
   */
  @NotNull
  List<O> ā();

  /**
   * Returns the context of the selection as a whole, for example the graph it belongs to.
   */
  @NotNull
  O Ą();

  /**
   * Returns the category of the selected items, or <code>null</code> if they belong to no single
   * category.
   */
  @Nullable
  H Ă();

  /**
   * Starts an edit.
   */
  void ą();

  /**
   * Ends the edit started last.
   */
  void ă();

  /**
   * Tells that the items were changed outside an edit, so that views and undo state are updated.
   */
  void Ć();
}
