package y.H.B.A;

/**
 * Describes the nesting of a graph while it is written: which nodes are groups, which nodes a
 * group holds, in which graph an inner graph lies, and which nodes the ends of an edge are
 * attached to. Each method gets the context of the write.
 */
public interface e {
  /** Returns whether the node holds no other nodes. */
  boolean ă(E context, y.A.V node);

  /** Returns the nodes held by the given node. */
  y.A.W Ą(E context, y.A.V node);

  /** Returns the node that stands for the top level of the graph, or null. */
  y.A.V ā(E context);

  /** Returns the node that holds the given node, or null at the top level. */
  y.A.V Ă(E context, y.A.V node);

  /** Returns the innermost node that holds both given nodes, or null at the top level. */
  y.A.V ā(E context, y.A.V first, y.A.V second);

  /** Returns the edges to write as part of the given graph. */
  y.A.A_2 ā(E context, y.A.E graph);

  /** Returns the graph that holds the nodes inside the given node. */
  y.A.E ā(E context, y.A.V node);

  /** Returns the node the source end of the edge is attached to. */
  y.A.V ā(E context, y.A.J edge);

  /** Returns the node the target end of the edge is attached to. */
  y.A.V Ă(E context, y.A.J edge);
}
