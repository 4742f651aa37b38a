package y.G.H;

import java.util.HashMap;
import java.util.Map;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.orthogonal.PlanarityTest;

/**
 * Tests graphs for planarity: the test runs on a copy of the graph's structure, so the graph
 * itself is not changed.
 */
public class G {

  public G() {
  }

  /**
   * Returns whether the graph can be drawn in the plane without edge crossings.
   */
  public boolean ā(final y.A.E graph) {
    final Graph copy = new Graph();
    final Map nodes = new HashMap();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      // Maps each node to its copy, so that each copied edge joins the right copied nodes; the
      // input graph is only read.
      nodes.put(it.ĉ(), copy.createNode());
    }
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final y.A.J e = it.ċ();
      copy.createEdge((Node) nodes.get(e.source()), (Node) nodes.get(e.target()));
    }
    return new PlanarityTest().isPlanar(copy);
  }
}
