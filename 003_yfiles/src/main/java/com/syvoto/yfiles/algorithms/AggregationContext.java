package com.syvoto.yfiles.algorithms;

/**
 * The settings of a node aggregation run: the node type handling, the aggregation policy, the sizes of the
 * aggregations and the time limit.
 */
class AggregationContext
{
  private final byte nodeTypePolicy;
  private final byte aggregationPolicy;
  private final int minNodeLimit;
  /**
   * The node limit is not final: setNodeLimit lowers it, and getMaximumClusterSize and
   * getNodeLimit then both report the new value.
   */
  private int nodeLimit;
  private final boolean directMode;
  private final boolean innerNodesAllowed;
  private final long timeLimit;
  private final long startTime;

  /**
   * Creates the settings; the time limit starts running now.
   * @param nodeTypePolicy a value of {@link NodeTypeHandlingPolicy}
   * @param aggregationPolicy a value of {@link AggregationPolicy}
   * @param minimumClusterSize the smallest number of children of an aggregation
   * @param maximumClusterSize the largest number of children of an aggregation
   * @param directMode whether the algorithms use the sizes as they are
   * @param innerNodesAllowed whether a node may stand for an aggregation that has children
   * @param timeLimit the time limit in milliseconds; <code>Long.MAX_VALUE</code> for none
   */
  AggregationContext(byte nodeTypePolicy, byte aggregationPolicy, int minimumClusterSize, int maximumClusterSize,
      boolean directMode, boolean innerNodesAllowed, long timeLimit) {
    this.nodeTypePolicy = nodeTypePolicy;
    this.aggregationPolicy = aggregationPolicy;
    this.minNodeLimit = minimumClusterSize;
    this.nodeLimit = maximumClusterSize;
    this.directMode = directMode;
    this.innerNodesAllowed = innerNodesAllowed;
    this.timeLimit = timeLimit;
    // The time limit counts from when the settings were created, not from when the first algorithm
    // started.
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Returns the value of the {@link NodeTypeHandlingPolicy}.
   */
  byte getNodeTypePolicy() {
    return nodeTypePolicy;
  }

  /**
   * Returns the value of the {@link AggregationPolicy}.
   */
  byte getAggregationPolicy() {
    return aggregationPolicy;
  }

  /**
   * Returns the smallest number of children of an aggregation.
   */
  int getMinimumClusterSize() {
    return minNodeLimit;
  }

  /**
   * Returns the largest number of children of an aggregation, i.e. the current node limit.
   */
  int getMaximumClusterSize() {
    return nodeLimit;
  }

  /**
   * Returns the largest number of children of an aggregation; algorithms may lower it for their core.
   */
  int getNodeLimit() {
    return nodeLimit;
  }

  void setNodeLimit(int nodeLimit) {
    // Nothing else in this class changes.
    this.nodeLimit = nodeLimit;
  }

  /**
   * Returns the smallest node limit.
   */
  int getMinNodeLimit() {
    return minNodeLimit;
  }

  /**
   * Returns whether the algorithms use the node limit as it is instead of adapting it.
   */
  boolean isDirectMode() {
    return directMode;
  }

  /**
   * Returns whether a node may stand for an aggregation that has children, i.e. nodes are not only leaves of the
   * hierarchy.
   */
  boolean isInnerNodesAllowed() {
    return innerNodesAllowed;
  }

  /**
   * Returns the time limit in milliseconds.
   */
  long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Returns whether the time limit has not been reached yet.
   */
  boolean hasTimeLeft() {
    // Long.MAX_VALUE means no limit. The elapsed time is compared instead of startTime +
    // timeLimit, which would overflow for large limits. For example, a 500 ms limit runs out 500
    // ms after creation.
    return timeLimit == Long.MAX_VALUE || System.currentTimeMillis() - startTime < timeLimit;
  }
}
