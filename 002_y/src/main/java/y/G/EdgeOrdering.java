package y.G;

import java.util.Iterator;

/**
 * Walks a series-parallel decomposition ({@link DecompositionNode}) depth first, the children of
 * a node before the node itself. Subclasses override {@link #visit(DecompositionNode)} to work on
 * each node and call the inherited method to walk on.
 */
public class EdgeOrdering {

  /**
   * Visits the children of the given node, in their order, and returns the node.
   */
  protected DecompositionNode visit(DecompositionNode n) {
    // The children are visited before the node returns, which gives post order. Recursion depth
    // equals the depth of the decomposition.
    for (Iterator it = n.getChildren().iterator(); it.hasNext();) {
      visit((DecompositionNode) it.next());
    }
    // The node passed in is always returned.
    return n;
  }
}
