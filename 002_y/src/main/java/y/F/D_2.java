package y.F;

/**
 * A step of the node aggregation: builds or changes the hierarchy of aggregations of the nodes of
 * a graph.
 */
interface D_2
{
  /** Returns whether the step can work with the given settings. */
  boolean ā( v context );

  /**
   * Builds or changes the aggregation hierarchy of the graph; <code>aggregations</code> maps each
   * node to its aggregation and is updated. Returns false if the step failed, in which case the
   * map may be partly changed.
   */
  boolean ā( y.A.E graph, y.A.K aggregations, v context );
}
