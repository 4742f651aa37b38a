/*
 * Places the nodes of a substructure copy in columns keyed by edge label. ā(layout, graphDP,
 * proxyDP) must run first so that the proxy layout is stored. ā(layoutDP) then maps each copy to
 * the label of its node's first labelled edge and buckets the copies by label in first-seen order.
 * Each column is as wide as its widest node, and the columns are laid left to right centred on x
 * 0, each filled from y 0 downward.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import y.G.mA;

/**
 * A stage that groups the nodes of a substructure by the labels of their edges to the rest of the
 * graph, given by the provider the copied graph holds under {@link #Ğ}: the nodes of a group are
 * stacked in one column, the columns stand side by side, and at least the minimum distance is kept
 * between node boxes. Nodes without a labelled edge form one group of their own.
 */
class o extends i {
  /**
   * Key under which the copied graph holds the labels of the edges that link the substructure
   * with the rest of the graph.
   */
  static final Object Ğ = "y.G.I.B.o.EDGE_LABELS";

  private double distance;
  private ProxyNodeLayout layout;

  /**
   * Sets the minimum distance between node boxes.
   */
  void setDistance(final double distance) {
    this.distance = distance;
  }

  /**
   * Stores the layout before delegating, because ā(layoutDP) reads its graph to find the labels.
   */
  void ā(final ProxyNodeLayout layout, final mA graphDP, final mA proxyDP) {
    this.layout = layout;
    super.ā(layout, graphDP, proxyDP);
  }

  protected void ā(final mA layoutDP) {
    final y.A.L labels = layoutDP.Ă(Ğ);
    final Map copyLabels = new HashMap();
    // Without the label provider or a stored layout the map stays empty, so every copy lands in
    // the one column keyed by null.
    if (labels != null && layout != null) {
      for (y.A.F nit = layout.graph.Ƙ(); nit.ă(); nit.Ă()) {
        final y.A.V node = nit.ĉ();
        for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
          final Object label = labels.Ą(eit.ċ());
          // Only the first labelled edge of a node counts, and nodes for which ā gives no copy are
          // skipped.
          if (label != null && ā(node) != null) {
            copyLabels.put(ā(node), label);
            break;
          }
        }
      }
    }

    // Insertion order fixes the column order, and the map accepts the null key that collects the
    // unlabelled copies.
    final Map columns = new LinkedHashMap();
    for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă()) {
      final y.A.V copy = nit.ĉ();
      final Object label = copyLabels.get(copy);
      List column = (List) columns.get(label);
      if (column == null) {
        column = new ArrayList();
        columns.put(label, column);
      }
      column.add(copy);
    }

    final List widths = new ArrayList();
    // Starting at minus the distance leaves one gap fewer than columns: widths 20 and 30 with
    // distance 10 give -10 + 30 + 40 = 60.
    double total = -distance;
    for (Iterator it = columns.values().iterator(); it.hasNext();) {
      double width = 0.0D;
      for (Iterator nit = ((List) it.next()).iterator(); nit.hasNext();) {
        width = Math.max(width, layoutDP.Ē((y.A.V) nit.next()));
      }
      widths.add(new Double(width));
      total += width + distance;
    }

    // Half the total to the left centres the row on x 0: with total 60 the first column starts at
    // -30 and its centres lie at -20; the second starts at 0 with centres at 15.
    double x = -total * 0.5D;
    int c = 0;
    for (Iterator it = columns.values().iterator(); it.hasNext(); c++) {
      final double width = ((Double) widths.get(c)).doubleValue();
      double top = 0.0D;
      for (Iterator nit = ((List) it.next()).iterator(); nit.hasNext();) {
        final y.A.V node = (y.A.V) nit.next();
        final double h = layoutDP.ę(node);
        layoutDP.Ą(node, x + width * 0.5D, top + h * 0.5D);
        // Heights 20 and 30 with distance 10 put the centres at 10 and 45.
        top += h + distance;
      }
      x += width + distance;
    }
  }
}
