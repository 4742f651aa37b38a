package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ExceptionHelper;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifies the state of a folding edge: the master edge together with the master nodes that
 * currently stand for its ends and whether these nodes are collapsed.
 */
public class FoldingEdgeStateId {
  private final IEdge masterEdge;
  private final INode currentMasterSource;
  private final boolean sourceCollapsed;
  private final INode currentMasterTarget;
  private final boolean targetCollapsed;

  /**
   * Creates an id for the given master edge whose ends are represented by the given master nodes.
   */
  public FoldingEdgeStateId(@Nonnull IEdge masterEdge, @Nullable INode currentMasterSource, boolean sourceCollapsed, @Nullable INode currentMasterTarget, boolean targetCollapsed) {
    // Only the master edge is required; either end node may be null.
    if(masterEdge == null) {
      throw ExceptionHelper.createArgumentNullException("masterEdge");
    }
    this.masterEdge = masterEdge;
    this.currentMasterSource = currentMasterSource;
    this.sourceCollapsed = sourceCollapsed;
    this.currentMasterTarget = currentMasterTarget;
    this.targetCollapsed = targetCollapsed;
  }

  /**
   * Gets the edge of the master graph.
   */
  @Nonnull
  public final IEdge getMasterEdge() {
    return masterEdge;
  }

  /**
   * Gets the master node that represents the source end in the view.
   */
  public final INode getCurrentMasterSource() {
    return currentMasterSource;
  }

  /**
   * Gets whether the source end is a collapsed group node.
   */
  public final boolean isSourceCollapsed() {
    return sourceCollapsed;
  }

  /**
   * Gets the master node that represents the target end in the view.
   */
  public final INode getCurrentMasterTarget() {
    return currentMasterTarget;
  }

  /**
   * Gets whether the target end is a collapsed group node.
   */
  public final boolean isTargetCollapsed() {
    return targetCollapsed;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(!(o instanceof FoldingEdgeStateId)) {
      return false;
    }
    FoldingEdgeStateId other = (FoldingEdgeStateId)o;
    // Edge and nodes compare by identity, so two ids are equal only for the same objects and the
    // same collapsed flags.
    return other.masterEdge == masterEdge && other.currentMasterSource == currentMasterSource && other.currentMasterTarget == currentMasterTarget && other.sourceCollapsed == sourceCollapsed && other.targetCollapsed == targetCollapsed;
  }

  @Override
  public int hashCode() {
    // The same five fields as equals, so equal ids hash alike and can serve as map keys.
    return Objects.hash(masterEdge, currentMasterSource, currentMasterTarget, sourceCollapsed, targetCollapsed);
  }

  @Override
  public String toString() {
    return "FoldingEdgeStateId{" + masterEdge + ", " + currentMasterSource + (sourceCollapsed ? " (collapsed)" : "") + " -> " + currentMasterTarget + (targetCollapsed ? " (collapsed)" : "") + "}";
  }
}
