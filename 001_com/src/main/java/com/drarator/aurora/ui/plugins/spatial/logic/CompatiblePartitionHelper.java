package com.drarator.aurora.ui.plugins.spatial.logic;

/**
 * Implementations split compatible tasks of the given plot into partitions.
 */
public interface CompatiblePartitionHelper {
    /**
     * Partition all compatible tasks.
     * 
     * @param plot points to the plot.
     */
    void partitionCompatibleTasks(SpatialPlotLogic plot);
}
