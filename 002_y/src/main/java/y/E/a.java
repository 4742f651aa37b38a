package y.E;

import java.util.Collection;
import java.util.Iterator;

import y.A.E;
import y.A.J;
import y.A.V;
import y.A.b;

/**
 * Takes nodes and edges out of a graph for a while and puts them back later. Hiding a node hides
 * its edges as well. Everything hidden is remembered in hiding order, so it can be put back in
 * reverse order, which lets every edge find both of its end nodes present again.
 */
public class a {
  private final E graph;
  private final b hiddenNodes = new b();
  private final b hiddenEdges = new b();

  /** Creates a hider for the given graph. */
  public a(E graph) {
    this.graph = graph;
  }

  /** Hides the given edge. */
  public void ă(J e) {
    // Only when the check on the graph passes is the edge taken out and recorded; otherwise the
    // call does nothing, so an edge is not recorded twice through this path.
    if (graph.ă(e)) {
      graph.ĉ(e);
      hiddenEdges.ĕ(e);
    }
  }

  /** Hides the given node together with its edges. */
  public void Ă(V v) {
    // A node that fails the check is left alone, and so are its edges.
    if (!graph.Ċ(v)) {
      return;
    }
    // Each pass asks the node for its first out edge again instead of keeping a cursor, so the
    // loop ends only once the node reports no out edge left.
    for (J e = v.firstOutEdge(); e != null; e = v.firstOutEdge()) {
      ă(e);
    }
    for (J e = v.firstInEdge(); e != null; e = v.firstInEdge()) {
      ă(e);
    }
    // The edges are hidden before their node, so they are recorded earlier in the hiding order
    // than the node itself.
    graph.Ć(v);
    hiddenNodes.ĕ(v);
  }

  /** Hides the nodes or edges of the given collection. */
  public void ā(Collection elements) {
    for (Iterator it = elements.iterator(); it.hasNext();) {
      hide(it.next());
    }
  }

  /** Hides the nodes or edges of the given collection, like {@link #ā(Collection)}. */
  public void Ă(Collection elements) {
    ā(elements);
  }

  /** Hides the remaining nodes or edges of the given cursor. */
  public void ā(y.A.I elements) {
    for (; elements.ă(); elements.Ă()) {
      hide(elements.Ą());
    }
  }

  private void hide(Object element) {
    if (element instanceof V) {
      Ă((V) element);
    } else if (element instanceof J) {
      ă((J) element);
    }
  }

  /** Hides all nodes and edges of the graph. */
  public void Ć() {
    // Both arrays are taken before any hiding starts, so the loops walk fixed lists while elements
    // leave the graph.
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      ă(edges[i]);
    }
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      Ă(nodes[i]);
    }
  }

  /** Hides the self-loops of the graph. */
  public void Č() {
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      if (edges[i].source() == edges[i].target()) {
        ă(edges[i]);
      }
    }
  }

  /**
   * Puts the given hidden node back. With <code>withEdges</code> its hidden edges whose other
   * end is present come back too.
   */
  public void ā(V v, boolean withEdges) {
    // A node that is not among the hidden nodes is not added again, but with withEdges its hidden
    // edges are still looked at.
    if (hiddenNodes.remove(v)) {
      graph.ć(v);
    }
    if (withEdges) {
      // Iterator.remove drops an edge from the hidden edges during the walk; edges that do not
      // touch v, or whose other end is absent, stay hidden.
      for (Iterator it = hiddenEdges.iterator(); it.hasNext();) {
        J e = (J) it.next();
        if ((e.source() == v || e.target() == v) && graph.Ċ(e.source()) && graph.Ċ(e.target())) {
          it.remove();
          graph.ā(e);
        }
      }
    }
  }

  /** Puts the nodes of the given collection back, each with its hidden edges if asked to. */
  public void ā(Collection nodes, boolean withEdges) {
    for (Iterator it = nodes.iterator(); it.hasNext();) {
      ā((V) it.next(), withEdges);
    }
  }

  /** Puts the given hidden edge back; its end nodes must be present. */
  public void ā(J e) {
    if (hiddenEdges.remove(e)) {
      graph.ā(e);
    }
  }

  /** Puts back the hidden edges whose end nodes are both present. */
  public void ą() {
    for (Iterator it = hiddenEdges.iterator(); it.hasNext();) {
      J e = (J) it.next();
      if (graph.Ċ(e.source()) && graph.Ċ(e.target())) {
        it.remove();
        graph.ā(e);
      }
    }
  }

  /** Returns a cursor over the nodes that are hidden now. */
  public y.A.F ă() {
    return new y.A.W(hiddenNodes).Ƙ();
  }

  /** Returns a cursor over the edges that are hidden now. */
  public y.A.X ĉ() {
    return new y.A.A_2(hiddenEdges).ƕ();
  }

  /** Puts back everything hidden, like {@link #Ċ()}. */
  public void Ą() {
    Ċ();
  }

  /** Puts back everything hidden, like {@link #Ċ()}, so a new pass starts from the whole graph. */
  public void ć() {
    Ċ();
  }

  /** Puts back everything hidden: first the nodes, then the edges. */
  public void Ċ() {
    // All nodes come back before any edge, so ą then finds both ends present for every edge whose
    // nodes were hidden here.
    while (!hiddenNodes.isEmpty()) {
      graph.ć((V) hiddenNodes.Ɗ());
    }
    ą();
  }
}
