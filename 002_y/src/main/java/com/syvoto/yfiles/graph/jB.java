package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IPort}: a port, as the obfuscated code refers to it. Every
 * {@link IPort} is one.
 */
public interface jB extends PA {
  /**
   * Gets the item that owns this port.
   */
  @Nonnull
  IPortOwner getOwner();

  /**
   * Gets the labels of this port.
   */
  @Nonnull
  IListEnumerable<ILabel> getLabels();

  /**
   * Gets the parameter that places this port; the same as the location parameter of an
   * {@link IPort}.
   */
  @Nonnull
  com.syvoto.yfiles.graph.portlocationmodels.D_2 Ҳ();
}
