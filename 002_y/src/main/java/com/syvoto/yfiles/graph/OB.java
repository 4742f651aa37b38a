package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link FoldingEdgeStateId}: the id of a folding edge state, as the
 * obfuscated code refers to it. It equals every {@link FoldingEdgeStateId} of the same values.
 */
public class OB extends FoldingEdgeStateId {
  /**
   * Creates the id of the state the given master edge has when its ends are at the given master
   * nodes, each collapsed or not.
   */
  public OB(@Nonnull IEdge masterEdge, @Nullable INode currentMasterSource, boolean sourceCollapsed,
      @Nullable INode currentMasterTarget, boolean targetCollapsed) {
    // Passes all five values through unchanged; equality with the base id depends only on these
    // values.
    super(masterEdge, currentMasterSource, sourceCollapsed, currentMasterTarget, targetCollapsed);
  }

  /**
   * Creates an id with the values of the given id.
   */
  OB(@Nonnull FoldingEdgeStateId id) {
    // Copies the five values out of the given id, so the new instance matches that id under equals
    // while being a distinct object.
    this(id.getMasterEdge(), id.getCurrentMasterSource(), id.isSourceCollapsed(), id.getCurrentMasterTarget(),
        id.isTargetCollapsed());
  }

  /**
   * Gets the master edge.
   */
  @Nonnull
  public final IEdge Ă() {
    // These accessors only forward to the inherited getters and add no state of their own.
    return getMasterEdge();
  }

  /**
   * Gets the master node the source end is currently at.
   */
  @Nullable
  public final INode ą() {
    return getCurrentMasterSource();
  }

  /**
   * Gets the master node the target end is currently at.
   */
  @Nullable
  public final INode Ą() {
    return getCurrentMasterTarget();
  }

  /**
   * Returns whether the source end is at a collapsed node.
   */
  public final boolean ā() {
    return isSourceCollapsed();
  }

  /**
   * Returns whether the target end is at a collapsed node.
   */
  public final boolean ă() {
    return isTargetCollapsed();
  }
}
