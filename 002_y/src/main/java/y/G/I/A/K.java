/*
 * Holds node and edge data in two hash maps keyed by graph element. This class only reads the
 * maps; a subclass fills them. Looking up an element that has no data returns null.
 */
package y.G.I.A;

import java.util.HashMap;

import y.A.J;
import y.A.V;
import y.G.mA;

/**
 * The data of the nodes and edges of a run of the force directed layout.
 */
public class K {
  final mA graph;
  final HashMap nodeData = new HashMap();
  final HashMap edgeData = new HashMap();

  K(mA graph) {
    this.graph = graph;
  }

  /** Returns the data of the given node. */
  public H ā(V node) {
    return (H) nodeData.get(node);
  }

  /** Returns the data of the given edge. */
  public w ā(J edge) {
    return (w) edgeData.get(edge);
  }

  /** Returns the graph. */
  public mA getGraph() {
    return graph;
  }
}
