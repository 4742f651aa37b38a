/*
 * Turns a node into the caption shown in the palette. It looks the node's name up in the resources
 * the node hands out, and falls back to the bare name.
 */
package com.syvoto.A.Q;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The captions of the palette: the text shown for a section or an entry.
 */
final class T {

  private T() {
  }

  /**
   * Returns the caption of the given node: the text of its resources under its name, if it has
   * resources, else its name; an empty text for no node.
   */
  @NotNull
  static String ā(@Nullable com.syvoto.A.X.X node) {
    // With no node the result is an empty caption rather than null, so callers can show it as it
    // is.
    if (node == null) {
      return "";
    }
    final com.syvoto.A.I_2 resources = node.ā(com.syvoto.A.I_2.class);
    return resources != null ? resources.ā(node.getName()) : node.getName();
  }
}
