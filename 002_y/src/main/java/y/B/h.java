/*
 * Colors the nodes from the options, then finds the generations with a topological pass and places
 * each one as a horizontal row centered on x = 0, the rows stacked downward with fixed gaps. The
 * order within a row is derived from positions already given to the row above, so the rows must be
 * placed top to bottom; the position map carries indices within a row, not coordinates.
 */
package y.B;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.A.X;
import y.D.sA;
import y.J.LA;
import y.J.gA;

/**
 * Layout module for family trees, as read from GEDCOM files: the kind of each node (FAMILY, MALE or
 * FEMALE) is given by the data of the graph under {@link #FAMILY_TYPE_KEY}, and edges lead from the
 * parents to their family and from the family to its children. The nodes are filled with the color
 * set for their kind, then placed in rows by generation: each node one row below the lowest of its
 * parents (or families), top down, each row ordered by the mean position of the nodes above it.
 * Edges become straight.
 */
public class h extends g {
  /** The key of the data that gives the kind of each node. */
  public static final String FAMILY_TYPE_KEY = "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE";

  protected static final String MALE_COLOR = "MALE_COLOR";
  protected static final String FEMALE_COLOR = "FEMALE_COLOR";
  protected static final String FAMILY_COLOR = "FAMILY_COLOR";

  /**
   * The vertical gap between one row and the next; NODE_DISTANCE is the gap between neighbours in
   * a row.
   */
  private static final double ROW_DISTANCE = 60.0;
  private static final double NODE_DISTANCE = 30.0;

  public h() {
    super("FAMILY_TREE");
  }

  protected sA createSpecification() {
    final sA settings = new sA(ċ());
    settings.ā(MALE_COLOR, new Color(0xCC, 0xCC, 0xFF), true);
    settings.ā(FEMALE_COLOR, new Color(0xFF, 0xCC, 0xCC), true);
    settings.ā(FAMILY_COLOR, Color.BLACK, true);
    return __.ā(settings);
  }

  protected void doLayout() {
    final gA graph = Č();
    final sA settings = ă();
    // Without this data no node is recolored, but the rows are still computed and placed.
    final y.A.L types = graph.Ă(FAMILY_TYPE_KEY);
    final V[] nodes = graph.ğ();
    if (types != null) {
      for (int i = 0; i < nodes.length; i++) {
        final Object type = types.Ą(nodes[i]);
        final Object color = "MALE".equals(type) ? settings.đ(MALE_COLOR)
            : "FEMALE".equals(type) ? settings.đ(FEMALE_COLOR)
            : "FAMILY".equals(type) ? settings.đ(FAMILY_COLOR) : null;
        // Kinds other than the three, and option values that are not colors, leave the fill color
        // of the node unchanged.
        if (color instanceof Color) {
          graph.Ģ(nodes[i]).setFillColor((Color) color);
        }
      }
    }
    final List rows = generations(nodes);
    double top = 0;
    final Map position = new HashMap();
    for (int r = 0; r < rows.size(); r++) {
      final List row = (List) rows.get(r);
      // Each row follows the mean position of the nodes above it, so families stay below their
      // parents and children below their family.
      final Map mean = new HashMap();
      for (int i = 0; i < row.size(); i++) {
        final V v = (V) row.get(i);
        double sum = 0;
        int count = 0;
        for (X in = v.inEdges(); in.ă(); in.Ă()) {
          // A predecessor that is not placed yet has no position and is left out of the mean.
          final Double p = (Double) position.get(in.ċ().source());
          if (p != null) {
            sum += p.doubleValue();
            count++;
          }
        }
        // The mean is of row indices: parents at indices 0 and 3 give 1.5. A node with no placed
        // predecessor uses its own index in the unsorted row, so it keeps its place among the
        // others.
        mean.put(v, Double.valueOf(count > 0 ? sum / count : i));
      }
      // Collections.sort is stable, so nodes with equal means keep their order.
      Collections.sort(row, new Comparator() {
        public int compare(final Object a, final Object b) {
          return Double.compare(((Double) mean.get(a)).doubleValue(), ((Double) mean.get(b)).doubleValue());
        }
      });
      double height = 0;
      double width = 0;
      for (int i = 0; i < row.size(); i++) {
        final LA r2 = graph.Ģ((V) row.get(i));
        height = Math.max(height, r2.getHeight());
        // Example: widths 40 and 60 give 40 + 30 + 60 = 130, so x starts at -65, the first center
        // lies at -45 and the second at 35.
        width += r2.getWidth() + (i > 0 ? NODE_DISTANCE : 0);
      }
      double x = -width / 2;
      for (int i = 0; i < row.size(); i++) {
        final V v = (V) row.get(i);
        final LA realizer = graph.Ģ(v);
        realizer.setCenter(x + realizer.getWidth() / 2, top + height / 2);
        // The index after sorting is what the means of the next row are taken from.
        position.put(v, Double.valueOf(i));
        x += realizer.getWidth() + NODE_DISTANCE;
      }
      top += height + ROW_DISTANCE;
    }
    final J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      graph.Ē(edges[i]).clearPoints();
    }
    if (graph.Ń() != null) {
      graph.Ő();
    }
  }

  /**
   * Returns the nodes by generation: a node without incoming edges is in row 0, any other one row
   * below the lowest of its predecessors. Nodes on cycles go into one row below all others.
   */
  private static List generations(final V[] nodes) {
    final Map remaining = new HashMap();
    final Map row = new HashMap();
    final LinkedList ready = new LinkedList();
    for (int i = 0; i < nodes.length; i++) {
      // Counts the in-edges not yet seen; a node becomes ready only when this reaches zero, so a
      // node on a cycle, or below one, never does.
      remaining.put(nodes[i], Integer.valueOf(nodes[i].inDegree()));
      if (nodes[i].inDegree() == 0) {
        ready.add(nodes[i]);
        row.put(nodes[i], Integer.valueOf(0));
      }
    }
    int rows = 0;
    while (!ready.isEmpty()) {
      final V v = (V) ready.removeFirst();
      final int r = ((Integer) row.get(v)).intValue();
      rows = Math.max(rows, r + 1);
      for (X out = v.outEdges(); out.ă(); out.Ă()) {
        final V w = out.ċ().target();
        final Integer before = (Integer) row.get(w);
        // Keeps the largest row offered, so a node lies one row below its lowest predecessor:
        // parents in rows 0 and 1 put their family in row 2.
        if (before == null || before.intValue() < r + 1) {
          row.put(w, Integer.valueOf(r + 1));
        }
        final int left = ((Integer) remaining.get(w)).intValue() - 1;
        remaining.put(w, Integer.valueOf(left));
        if (left == 0) {
          ready.add(w);
        }
      }
    }
    final List result = new ArrayList();
    for (int i = 0; i <= rows; i++) {
      result.add(new ArrayList());
    }
    for (int i = 0; i < nodes.length; i++) {
      // Nodes whose count never reached zero were never released and go to the extra list at index
      // rows.
      final Integer r = ((Integer) remaining.get(nodes[i])).intValue() == 0 ? (Integer) row.get(nodes[i]) : null;
      ((List) result.get(r != null ? r.intValue() : rows)).add(nodes[i]);
    }
    // The extra list is dropped when there are no such nodes; with no nodes at all this leaves an
    // empty result, and doLayout places nothing.
    if (((List) result.get(rows)).isEmpty()) {
      result.remove(rows);
    }
    return result;
  }
}
