package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * The arguments of the copy events of {@link K}, as the obfuscated graph code refers to them: the
 * original item and its copy.
 */
public class vA<T> extends ItemCopiedEventArgs<T> {
  public vA(@Nonnull T original, @Nonnull T copy) {
    // This only passes both items on; this class adds no state of its own.
    super(original, copy);
  }
}
