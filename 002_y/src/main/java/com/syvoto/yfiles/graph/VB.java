package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link PortKind}: the kind of port an end of a folding edge state uses, as
 * the obfuscated code refers to it.
 */
public enum VB {
  MASTER_PORT,
  DUMMY_NODE_PORT,
  DUMMY_EDGE_PORT;

  /**
   * Returns the constant of the same name as the given port kind.
   */
  @Nonnull
  static VB ā(@Nonnull PortKind kind) {
    // This maps by name, so each PortKind constant needs a constant of the same name here, or
    // valueOf throws IllegalArgumentException.
    return valueOf(kind.name());
  }
}
