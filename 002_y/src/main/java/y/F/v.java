/*
 * Holds the fixed parameters of one aggregation run plus a clock started in the constructor. Ċ
 * therefore measures time from the creation of the settings, not from the start of the run.
 * nodeLimit is the only value that can change after creation.
 */
package y.F;

/**
 * The settings of a node aggregation run: the node type handling, the aggregation policy, the
 * sizes of the aggregations and the time limit, which starts running when the settings are
 * created.
 */
class v
{
  private final byte nodeTypePolicy;
  private final byte aggregationPolicy;
  private final int minNodeLimit;
  private int nodeLimit;
  private final boolean directMode;
  private final long timeLimit;
  private final long startTime;

  /**
   * Creates the settings.
   * @param nodeTypePolicy how node types are handled
   * @param aggregationPolicy how aggregations are formed
   * @param minNodeLimit the smallest number of children of an aggregation
   * @param nodeLimit the largest number of children of an aggregation
   * @param directMode whether the steps use the sizes as they are
   * @param timeLimit the time limit in milliseconds; <code>Long.MAX_VALUE</code> for none
   */
  v( byte nodeTypePolicy, byte aggregationPolicy, int minNodeLimit, int nodeLimit, boolean directMode, long timeLimit )
  {
    this.nodeTypePolicy = nodeTypePolicy;
    this.aggregationPolicy = aggregationPolicy;
    this.minNodeLimit = minNodeLimit;
    this.nodeLimit = nodeLimit;
    this.directMode = directMode;
    this.timeLimit = timeLimit;
    // Create the settings right before the run starts, or the time spent in between counts against
    // the limit.
    this.startTime = System.currentTimeMillis();
  }

  /** Returns how node types are handled. */
  byte getNodeTypePolicy()
  {
    return nodeTypePolicy;
  }

  /** Returns how aggregations are formed. */
  byte getAggregationPolicy()
  {
    return aggregationPolicy;
  }

  /** Returns the largest number of children of an aggregation. */
  int getNodeLimit()
  {
    return nodeLimit;
  }

  /** Changes the largest number of children of an aggregation; steps may lower it for their core. */
  void setNodeLimit( int nodeLimit )
  {
    this.nodeLimit = nodeLimit;
  }

  /** Returns the smallest number of children of an aggregation. */
  int getMinNodeLimit()
  {
    return minNodeLimit;
  }

  /** Returns whether the steps use the sizes as they are instead of adapting them. */
  boolean isDirectMode()
  {
    return directMode;
  }

  /** Returns the time limit in milliseconds. */
  long getTimeLimit()
  {
    return timeLimit;
  }

  /** Returns whether the time limit has not been reached yet. */
  boolean Ċ()
  {
    // Long.MAX_VALUE means no limit and is answered without reading the clock; with a limit of
    // 500, the result is true up to 499 ms after creation and false from 500 on.
    return timeLimit == Long.MAX_VALUE || System.currentTimeMillis() - startTime < timeLimit;
  }
}
