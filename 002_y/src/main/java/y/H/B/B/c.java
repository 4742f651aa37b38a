package y.H.B.B;

import y.A.V;

/**
 * Creates the nodes and edges of the graph being read, one for each node and edge element.
 */
public interface c {
  /** Creates the node for the node element being read. */
  V ā(C_2 context);

  /**
   * Creates the edge for the edge element being read, from the source node to the target node,
   * each end attached as described.
   */
  y.A.J ā(C_2 context, V source, y.H.B.I sourceEnd, V target, y.H.B.I targetEnd);

  /** Returns where the end of the edge being read is attached at the given node. */
  y.H.B.I ā(C_2 context, V node);
}
