package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * A model item that can own {@link IPort ports}, i.e. a node or an edge.
 */
public interface IPortOwner extends IModelItem, Q {
  /**
   * Gets the ports that this item owns.
   */
  @Nonnull
  IListEnumerable<IPort> getPorts();
}
