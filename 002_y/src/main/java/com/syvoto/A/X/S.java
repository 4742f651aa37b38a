package com.syvoto.A.X;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a node of the configuration tree has no child of the asked name.
 */
public class S extends RuntimeException {
  public S(@NotNull String name) {
    // The message holds only the child's name, not the path of the node that was asked.
    super("no such node: " + name);
  }
}
