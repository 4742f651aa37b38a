package y.F;

import java.util.ArrayList;
import java.util.List;

import y.A.E;
import y.A.K;
import y.A.V;
import y.A.W;

/**
 * Labels the nodes of a graph with the clusters found by label propagation
 * ({@link LabelPropagation}): nodes with the same label form one cluster.
 */
final class X {
  private X() {
  }

  /**
   * Labels the nodes of the graph, storing the label of each node (0 to count - 1) in the map, and
   * returns the number of labels.
   */
  static int ā(final E graph, final K nodeToLabel) {
    return LabelPropagation.labels(graph, null, nodeToLabel);
  }

  /** Returns the nodes of the graph that get the given label. */
  static W ā(final E graph, final int label) {
    // The array is filled through its map view and read by node index, so it needs one slot per
    // node.
    final int[] labels = new int[graph.Ć()];
    ā(graph, y.E.g.ā(labels));
    final List result = new ArrayList();
    final V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      // A label outside 0 to count - 1 matches no node and gives an empty list.
      if (labels[nodes[i].index()] == label) {
        result.add(nodes[i]);
      }
    }
    return new W(result);
  }
}
