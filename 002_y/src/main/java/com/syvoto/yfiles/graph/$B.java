package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link SimpleEdge}: an edge that belongs to no graph.
 */
public class $B extends SimpleEdge {
  /**
   * Creates an edge between the given ports.
   */
  public $B(@Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    super(sourcePort, targetPort);
  }

  /**
   * Sets the bends.
   */
  public final void ć(@Nonnull IListEnumerable<IBend> bends) {
    // Makes setBends reachable under this short name.
    setBends(bends);
  }
}
