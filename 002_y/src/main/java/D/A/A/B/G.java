package D.A.A.B;

import y.A.J;
import y.A.V;

/**
 * The tests of node and edge kinds ({@link EdgeTypes}) that the side assignment and the node
 * placement of the flowchart layout ask.
 */
final class G {
  private G() {
  }

  /** Returns whether the node is a join (kinds 3, 11 and 8), which is not placed freely. */
  static boolean ā(final y.A.E graph, final V node) {
    // Each test only forwards to EdgeTypes, so the kinds named here are decided there.
    return EdgeTypes.isJoinNode(graph, node);
  }

  /** Returns whether the edge is of kind 5: such edges spanning layers leave and enter at the sides. */
  static boolean ă(final y.A.E graph, final J edge) {
    return EdgeTypes.isEdgeKind5(graph, edge);
  }

  /** Returns whether the node is of kind 2, whose ends of edges of kind 5 get a side. */
  static boolean ą(final y.A.E graph, final V node) {
    return EdgeTypes.isNodeKind2(graph, node);
  }
}
