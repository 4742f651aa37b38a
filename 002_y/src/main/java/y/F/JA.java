/*
 * Collects nodes and edges so they can be detached from a graph and later re-attached together.
 * removeFrom passes edges to the graph before nodes, while addTo passes nodes before edges, so
 * every edge's endpoints are present when the edge comes back. visitIncident walks the stored
 * edges.
 */
package y.F;

class JA {

  y.A.W nodes = new y.A.W();
  y.A.A_2 edges = new y.A.A_2();

  y.A.V node;


  void setNode(y.A.V node) {
    this.node = node;
  }


  y.A.V getNode() {
    return node;
  }


  void addNode(y.A.V n) {
    nodes.ĕ(n);
  }


  void addEdge(y.A.J e) {
    edges.ĕ(e);
  }


  void removeFrom(y.A.E graph) {
    boolean c = Q.ć;
    for (y.A.X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
      graph.ĉ(eit.ċ());
      if (c) break;
    }
    for (y.A.F nit = nodes.Ƙ(); nit.ă(); nit.Ă()) {
      graph.Ć(nit.ĉ());
      if (c) return;
    }
  }


  void addTo(y.A.E graph) {
    boolean c = Q.ć;
    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă()) {
      graph.ć(it.ĉ());
      if (c) break;
    }
    for (y.A.X it = edges.ƕ(); it.ă(); it.Ă()) {
      graph.ā(it.ċ());
      if (c) return;
    }
  }


  /**
   * True when there is exactly one more edge than node, for example 2 nodes and 3 edges.
   */
  boolean isComplete() {
    return nodes.size() + 1 == edges.size();
  }


  /**
   * Calls the visitor for each stored edge where matching.Ă is true for its source or its target.
   */
  void visitIncident(y.A.K matching, y.A.M visitor) {
    boolean c = Q.ć;
    for (y.A.X eit = edges.ƕ(); eit.ă(); eit.Ă()) {
      y.A.J e = eit.ċ();
      if (matching.Ă(e.source()) || matching.Ă(e.target())) {
        visitor.ā(e, this);
      }
      if (c) return;
    }
  }


  y.A.X getEdges() {
    return edges.ƕ();
  }
}
