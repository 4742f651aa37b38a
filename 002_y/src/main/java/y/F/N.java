package y.F;

/**
 * Keys under which {@link UniformClustering} finds optional node data on the graph.
 */
final class N
{
  /**
   * Holds only key constants and is never instantiated.
   */
  private N()
  {
  }

  /**
   * Key of the data that gives every node an object; in mode 2 a group made of nodes takes over
   * the object of its first child.
   */
  static final Object ą = "y.F.N.NODE_OBJECT_DPKEY";

  /** Key of the data that marks the nodes which must not be merged with a partner. */
  static final Object Ē = "y.F.N.MARKED_NODES_DPKEY";
}
