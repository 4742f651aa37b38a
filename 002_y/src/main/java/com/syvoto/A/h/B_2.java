package com.syvoto.A.h;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controls a tree that shows the items of an editor. How items are shown depends on the chosen
 * configuration; the configurations to choose from are the ones this controller iterates.
 */
public interface B_2<C extends com.syvoto.A.N.B_2> extends Iterable<C> {
  /**
   * Creates the tree.
   */
  @NotNull
  JTree Ĉ();

  /**
   * Releases a tree made by {@link #Ĉ()}.
   */
  void ā(JTree tree);

  /**
   * Returns the items shown.
   */
  @NotNull
  List<Object> Ă();

  /**
   * Returns the model of the tree, or null.
   */
  @Nullable
  TreeModel Ą();

  /**
   * Returns the text shown for an item.
   */
  @Nullable
  String ā(Object item);

  /**
   * Returns the selection model of the tree, or null.
   */
  @Nullable
  TreeSelectionModel ă();

  /**
   * Returns the mouse listener of the tree, or null.
   */
  @Nullable
  MouseListener ĉ();

  /**
   * Returns the transfer handler of the tree, or null.
   */
  @Nullable
  TransferHandler Ć();

  /**
   * Returns the cell renderer of the tree, or null.
   */
  @Nullable
  TreeCellRenderer ą();

  /**
   * Returns the current configuration.
   */
  @NotNull
  C ā();

  /**
   * Makes the given configuration the current one.
   */
  void ā(@NotNull C configuration);

  /**
   * Adds a listener for changes of the configurations.
   */
  void Ă(@NotNull com.syvoto.A.N.C_2<C> listener);

  /**
   * Removes a listener.
   */
  void ā(@NotNull com.syvoto.A.N.C_2<C> listener);
}
