package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

import y.J.gA;

/**
 * Moves an editor of a nested graph hierarchy to another graph of the hierarchy, for example
 * to the inner graph of a folder node.
 */
public interface J {
  /**
   * Makes the editor show the given graph of its hierarchy.
   */
  void ā(@NotNull gA graph);
}
