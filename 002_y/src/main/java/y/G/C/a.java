/*
 * Runs Ɓ, then walks every edge once and clears the bend points of each edge the scope selects;
 * edges outside the scope keep their routes. Both data providers are looked up once per run.
 */
package y.G.C;

import y.G.T_2;
import y.G.mA;

/**
 * Routes edges as straight lines: all bends of a routed edge are removed, its ports stay where
 * they are. The core layout, if there is one, runs first. The scope decides which edges are
 * routed: 0 all edges, 1 the edges marked by the data provider registered under the affected
 * edges key, 2 the edges at the nodes marked by the data provider registered under the affected
 * nodes key. Without such a data provider no edge counts as marked.
 */
public class a extends y.G.XA {
  private byte scope = 0;
  private Object affectedEdgesKey = y.G.y_2.Ă;
  private Object affectedNodesKey = y.G.y_2.ă;

  public a() {
  }

  /**
   * Sets the scope: 0 all edges, 1 affected edges, 2 edges at affected nodes.
   */
  public void Ļ(byte scope) {
    // Only 0 to 2 are accepted; a value such as 3 throws IllegalArgumentException and the old
    // scope stays.
    if (scope < 0 || scope > 2) {
      throw new IllegalArgumentException("Not a valid scope: " + scope);
    }
    this.scope = scope;
  }

  /**
   * Returns the key of the data provider that marks the affected nodes.
   */
  public Object getAffectedNodesKey() {
    return affectedNodesKey;
  }

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    Ɓ(graph);
    final y.A.L edges = graph.Ă(affectedEdgesKey);
    final y.A.L nodes = graph.Ă(affectedNodesKey);
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final y.A.J e = ec.ċ();
      final boolean route;
      if (scope == 1) {
        route = edges != null && edges.Ă(e);
      } else if (scope == 2) {
        // An edge counts if either end node is marked; an edge between two marked nodes is still
        // visited only once.
        route = nodes != null && (nodes.Ă(e.source()) || nodes.Ă(e.target()));
      } else {
        route = true;
      }
      if (route) {
        final T_2 layout = graph.Ē(e);
        // Clearing the layout's points leaves the edge with only its two ports, so it becomes one
        // straight segment.
        layout.clearPoints();
      }
    }
  }
}
