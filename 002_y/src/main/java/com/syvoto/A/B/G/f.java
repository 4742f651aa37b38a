package com.syvoto.A.B.G;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Handles files of one type that hold entries of the configuration tree, such as palettes.
 */
public interface f {
  /**
   * Returns the type of the files handled.
   */
  @NotNull
  com.syvoto.A.K.K ā();

  /**
   * Returns the name of the entry that the given file holds.
   */
  @NotNull
  String ā(@NotNull File file);

  /**
   * Stores the content of the given file for the given entry of the configuration tree.
   */
  void ā(@NotNull com.syvoto.A.X.X entry, @NotNull File file);
}
