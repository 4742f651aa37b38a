package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * An {@link IGraphPartitionExtension} that adds no obstacles and ignores the cell events;
 * subclasses override the methods they need.
 */
public abstract class GraphPartitionExtensionAdapter implements IGraphPartitionExtension {
  private GraphPartition graphPartition;

  /**
   * Keeps the partition for {@link #getGraphPartition()}; adds no obstacles of its own.
   */
  @Override
  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    // Subclasses overriding this must call super, or getGraphPartition returns null.
    this.graphPartition = partition;
  }

  /**
   * Returns the partition given to {@link #preparePartition}, or <code>null</code> before that and
   * after {@link #cleanUp()}.
   */
  protected GraphPartition getGraphPartition() {
    return graphPartition;
  }

  @Override
  public void onCellCreated(PartitionCell cell) {
    // no data kept per cell
  }

  @Override
  public void onCellSubdivided(PartitionCell cell, List<Object> newCells) {
    // no data kept per cell
  }

  @Override
  public void onCellFinalized(PartitionCell cell) {
    // no data kept per cell
  }

  /**
   * Calls {@link #cleanup()}.
   */
  @Override
  public void cleanUp() {
    // cleanup runs before the partition is dropped, so a subclass can still reach it there.
    cleanup();
    graphPartition = null;
  }

  /**
   * Releases the data of the extension; called by {@link #cleanUp()}.
   */
  public void cleanup() {
    // no data kept
  }
}
