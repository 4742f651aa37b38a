package D.A.A.B;

import y.A.L;
import y.A.V;

/**
 * The kinds of nodes in the flow of a flowchart, as the layering reads them: 0 a plain step,
 * 1 a node where flows merge, 2 a node where the flow branches.
 */
final class C_2 {
  /** Key of the data that gives the kind of each node in the flow. */
  static final Object ᄛ = "D.A.A.B.C_2.FLOW_NODE_TYPE_DPKEY";

  private C_2() {
  }

  /** Returns whether the node merges or branches the flow (a kind other than 0). */
  static boolean ā(final y.A.E graph, final V node) {
    final L types = graph.Ă(ᄛ);
    // Without type data on the graph, every node counts as a plain step.
    return types != null && types.ā(node) != 0;
  }
}
