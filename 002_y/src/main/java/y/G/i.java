package y.G;

import java.util.ArrayList;
import java.util.List;

import y.A.V;

/**
 * Lets the core lay out only a part of the graph: the nodes the data provider registered under
 * {@link y_2#ă} marks. The other nodes and their edges are hidden while the core runs and keep
 * their geometry. Without such a data provider the core gets the whole graph.
 */
public class i extends XA {

  public i() {
  }

  public i(final y_2 core) {
    super(core);
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    final y.A.L selected = graph.Ă(y_2.ă);
    // Without the data provider, the whole graph is laid out.
    if (selected == null) {
      Ɓ(graph);
      return;
    }
    final List hiddenNodes = new ArrayList();
    // A snapshot of all edges is taken before hiding. Hiding a node also hides its edges, and
    // re-showing the node does not bring them back.
    final y.A.J[] edges = graph.Đ();
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      if (!selected.Ă(nc.ĉ())) {
        hiddenNodes.add(nc.ĉ());
      }
    }
    for (int k = 0; k < hiddenNodes.size(); k++) {
      graph.Ć((V) hiddenNodes.get(k));
    }
    try {
      Ɓ(graph);
    } finally {
      for (int k = 0; k < hiddenNodes.size(); k++) {
        graph.ć((V) hiddenNodes.get(k));
      }
      // Shows again every edge for which ă is false, so the hidden nodes get their edges back.
      for (int k = 0; k < edges.length; k++) {
        if (!graph.ă(edges[k])) {
          graph.ā(edges[k]);
        }
      }
    }
  }
}
