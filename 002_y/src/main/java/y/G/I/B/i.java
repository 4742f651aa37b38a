/*
 * Runs a layout on a separate copy of a substructure. ā(layout) clears the copy map, copies the
 * nodes with their size and center and the inner edges into a fresh RA, runs the subclass layout
 * on it, and then writes each copy's center back to its original in the context graph. The copy
 * map is instance state shared by these steps, so a stage can work on only one substructure at a
 * time.
 */
package y.G.I.B;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import y.G.RA;
import y.G.mA;

/**
 * A stage that lays out the nodes of one substructure on their own: the nodes and the edges
 * between them are copied into a separate graph, the stage runs on the copy, and the node centers
 * are copied back.
 */
abstract class i {
  /** Order of the nodes in the copy, or null to keep the order of the substructure. */
  private Comparator order;

  /** Maps the nodes of the substructure to their copies. */
  private final HashMap copies = new HashMap();

  /**
   * Sets the order of the nodes in the copied graph; null keeps the order of the substructure.
   */
  void setOrder(final Comparator order) {
    this.order = order;
  }

  /**
   * Returns the order of the nodes in the copied graph, or null.
   */
  Comparator getOrder() {
    return order;
  }

  /**
   * Returns a comparator that orders the nodes of the given substructure by the position of
   * their centers, from left to right and then from top to bottom.
   */
  static Comparator Ă(final ProxyNodeLayout layout) {
    final mA graph = layout.context;
    return new Comparator() {
      public int compare(final Object o1, final Object o2) {
        final y.A.V n1 = (y.A.V) o1;
        final y.A.V n2 = (y.A.V) o2;
        final int byX = Double.compare(graph.Ĕ(n1), graph.Ĕ(n2));
        // Ties in x are broken by y; nodes with equal centers compare equal and keep their
        // relative order, since Arrays.sort is stable for objects.
        return byX != 0 ? byX : Double.compare(graph.Đ(n1), graph.Đ(n2));
      }
    };
  }

  /**
   * Lays out the nodes of the given substructure in a copy and moves the nodes to the resulting
   * centers.
   */
  void ā(final ProxyNodeLayout layout) {
    final mA graphDP = layout.context;
    final RA proxyDP = new RA();
    // Cleared before copying so that copies from a previous substructure cannot be picked up.
    copies.clear();
    ā(layout, graphDP, proxyDP);
    // The subclass works on the copy only; the context graph does not change until the write back.
    ā((mA) proxyDP);
    ā(layout, (mA) proxyDP);
  }

  /**
   * Moves the nodes of the given substructure to the centers of their copies in
   * <code>proxyDP</code>.
   */
  void ā(final ProxyNodeLayout layout, final mA proxyDP) {
    for (y.A.F nit = layout.graph.Ƙ(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      final y.A.V copy = ā(node);
      if (copy != null) {
        // Only the center is written back; sizes set on the copy are not carried over.
        layout.context.Ă(node, proxyDP.đ(copy));
      }
    }
  }

  /**
   * Copies the nodes of the given substructure, with their size and center, and the edges between
   * them from <code>graphDP</code> into <code>proxyDP</code>.
   */
  void ā(final ProxyNodeLayout layout, final mA graphDP, final mA proxyDP) {
    // The copy is built in this order, which the stages take as the node order; e.g. the left to
    // right comparator keeps a row in its horizontal order.
    final y.A.V[] nodes = layout.graph.ƚ();
    if (order != null) {
      Arrays.sort(nodes, order);
    }
    for (int k = 0; k < nodes.length; k++) {
      final y.A.V copy = proxyDP.ć();
      proxyDP.ā(copy, graphDP.Ē(nodes[k]), graphDP.ę(nodes[k]));
      proxyDP.Ă(copy, graphDP.đ(nodes[k]));
      copies.put(nodes[k], copy);
    }
    // Only outgoing edges are walked, so each edge between two nodes of the substructure is
    // copied once.
    for (int k = 0; k < nodes.length; k++) {
      for (y.A.X eit = nodes[k].outEdges(); eit.ă(); eit.Ă()) {
        // Edges to nodes outside the substructure have no copied target and are dropped.
        final y.A.V target = (y.A.V) copies.get(eit.ċ().target());
        if (target != null) {
          proxyDP.ā((y.A.V) copies.get(nodes[k]), target);
        }
      }
    }
  }

  /**
   * Returns the copy of the given node of the substructure, or null if it has none.
   */
  y.A.V ā(final y.A.V node) {
    return (y.A.V) copies.get(node);
  }

  /**
   * Lays out the copied graph.
   */
  protected abstract void ā(mA layoutDP);
}
