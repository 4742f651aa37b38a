/*
 * Keeps a list of edges next to the dummy nodes inherited from EdgeStore, so that both can be
 * hidden from a graph and restored to it together. unhideEdges undoes hideEdges, visiting the two
 * groups in the reverse order.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

class EdgeCollection extends EdgeStore {
  protected EdgeList edges;

  public EdgeCollection() {
    edges = new EdgeList();
  }

  public void clearEdges() {
    edges.clear();
  }

  public void addEdge(Edge e) {
    edges.add(e);
  }

  public void removeEdge(Edge e) {
    edges.remove(e);
  }

  public void hideEdges(Graph g) {
    for (IEdgeCursor ec = edges.edges(); ec.ok();ec.next())
      g.hide(ec.edge());
    // Each element of the inherited dummyNodes collection is cast to DummyNode, so any other
    // element type throws ClassCastException.
    for (ICursor free = this.dummyNodes.cursor(); free.ok();free.next())
      g.hide(((DummyNode) free.current()).getEdge());
  }

  public void unhideEdges(Graph g) {
    for (ICursor free = this.dummyNodes.cursor(); free.ok();free.next())
      g.unhide(((DummyNode) free.current()).getEdge());
    for (IEdgeCursor ec = edges.edges(); ec.ok();ec.next())
      g.unhide(ec.edge());
  }

  @Override
  public String toString() {
    return edges.toString();
  }

}
