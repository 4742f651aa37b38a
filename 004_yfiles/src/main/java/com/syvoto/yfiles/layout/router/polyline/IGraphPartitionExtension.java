package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * Takes part in building the {@link GraphPartition}: it adds obstacles before the area is
 * partitioned and is told about the cells as they are created, subdivided and finished.
 */
public interface IGraphPartitionExtension {
  /**
   * Called before the area is partitioned; the extension may add obstacles to the partition.
   */
  void preparePartition(PathSearchConfiguration configuration, GraphPartition partition);

  /**
   * Called when a cell was created.
   */
  void onCellCreated(PartitionCell cell);

  /**
   * Called when a cell was replaced by the given smaller cells.
   */
  void onCellSubdivided(PartitionCell cell, List<Object> newCells);

  /**
   * Called when a cell will not be subdivided any more.
   */
  void onCellFinalized(PartitionCell cell);

  /**
   * Releases the data of the extension.
   */
  void cleanUp();
}
