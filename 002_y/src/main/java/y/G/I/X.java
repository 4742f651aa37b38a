package y.G.I;

/**
 * Tells which nodes of a graph the edge label handling of this package looks at: the labels of an
 * edge get space and a place when one of its end nodes is selected.
 */
interface X {
  /** Returns whether the node is selected. */
  boolean Ă(y.A.V node);
}
