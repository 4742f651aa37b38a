package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IPortOwner}: an item that owns ports, as the obfuscated code refers
 * to it. Every {@link IPortOwner} is one.
 */
public interface Q extends PA {
  /**
   * Gets the ports of this owner.
   */
  @Nonnull
  IListEnumerable<IPort> getPorts();

  /**
   * Gets the ports of this owner; the same as {@link #getPorts()}.
   */
  @Nonnull
  default IListEnumerable<IPort> ұ() {
    // Only forwards, so an implementation that overrides getPorts changes what this returns too.
    return getPorts();
  }
}
