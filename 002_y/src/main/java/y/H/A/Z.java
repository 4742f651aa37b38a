/*
 * Holds the state shared by one output pass: a mutable edge list that each writer appends to, and
 * a helper that turns a node into a colon-joined path id by walking up the nesting.
 */
package y.H.A;

import java.util.ArrayList;
import java.util.List;

import y.J.gA;

/**
 * What the writers of one output share: the edges written so far, and the path ids of nodes.
 */
public class Z {
  private final List edges = new ArrayList();

  /** Returns the edges written so far ({@link C_2}s); writers add theirs. */
  public List getEdges() {
    return edges;
  }

  /**
   * Returns the path id of the node: the ids of the folder nodes whose nested graphs lead from the
   * root graph down to the node's graph, then the node's own id, joined by ":" (for example
   * "3:7:12").
   */
  public String ā(final gA graph, final y.A.V node, final y.J.A.A_2 hierarchy) {
    final StringBuffer path = new StringBuffer(Integer.toString(node.index()));
    if (hierarchy != null) {
      // Each step prepends ':' and then the anchor index, so the outermost anchor ends up first.
      // With a null hierarchy the id is just the node's index, for example "12".
      for (y.A.V anchor = hierarchy.ć(node.getGraph()); anchor != null;
           anchor = hierarchy.ć(anchor.getGraph())) {
        path.insert(0, ':').insert(0, anchor.index());
      }
    }
    return path.toString();
  }
}
