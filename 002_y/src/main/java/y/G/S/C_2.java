/*
 * Runs the layout bottom-up over the group hierarchy. Ă() builds a grouping view N, and
 * layoutGroup recurses into every child group before laying out the group's own children and then
 * sizing the group node around them. layoutContent hides all nodes except the current children and
 * runs the chosen layouter. It then shifts the content of each child group by the distance its
 * group node moved, and hands edges that cross the children's boundary to ZA. The grouping view is
 * released in a finally block, even when a layouter throws.
 */
package y.G.S;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.J;
import y.A.L;
import y.A.V;
import y.A.W;
import y.A.X;
import y.G.XA;
import y.G.ZA;
import y.G.mA;
import y.G.y_2;

/**
 * Lays out a grouped graph from the inside out: the content of each group node is laid out on its
 * own (with the layout algorithm registered for the group under {@link #ℕ}, or the core
 * algorithm), then the group node gets the bounds of its content computed by the group bounds
 * calculator ({@link G}), and then it takes part in the layout of its parent as a normal node;
 * its content moves along with it. Edges between the content and the outside are reset to
 * straight lines between the node centers.
 */
public class C_2 extends XA {
  /**
   * Key of the data provider that gives a group node the layout algorithm ({@link y_2}) for its
   * content; groups without one use the core algorithm.
   */
  public static final Object ℕ = "y.G.S.C_2.GROUP_NODE_LAYOUTER";

  /** Key of the data provider that gives each edge the id of the group of its source end. */
  public static final Object Ω = "y.G.S.C_2.SOURCE_SPLIT_ID";

  /** Key of the data provider that gives each edge the id of the group of its target end. */
  public static final Object Ⅲ = "y.G.S.C_2.TARGET_SPLIT_ID";

  /** A layout algorithm that keeps the content of a group as it is, so only its bounds change. */
  public static final y_2 ₫ = new y_2() {
    public boolean ā(mA graph) {
      return true;
    }

    public void Ă(mA graph) {
      // the positions stay as they are
    }
  };

  private G calculator = new K();
  private boolean emptyGroupsConsidered = true;
  private boolean fromSketch;

  public C_2() {
  }

  public C_2(y_2 core) {
    super(core);
  }

  /** Sets the calculator of the bounds of a group node around its content. */
  public void setCalculator(G calculator) {
    this.calculator = calculator;
  }

  /**
   * Sets whether group nodes without content get their bounds from the calculator too; otherwise
   * they keep their size.
   */
  public void setEmptyGroupsConsidered(boolean considered) {
    this.emptyGroupsConsidered = considered;
  }

  /**
   * Sets whether the content of a group is processed in the order of its current position (top
   * to bottom, left to right) instead of the order of the graph.
   */
  public void setFromSketch(boolean fromSketch) {
    this.fromSketch = fromSketch;
  }

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    // Without the three grouping data providers, the graph goes unchanged to Ɓ from the
    // superclass.
    if (!N.ă(graph)) {
      Ɓ(graph);
      return;
    }
    N grouping = new N(graph);
    try {
      layoutGroup(graph, grouping, null);
    } finally {
      grouping.Ă();
    }
  }

  /**
   * group is null for the root; the root gets its content laid out but no bounds.
   */
  private void layoutGroup(final mA graph, N grouping, V group) {
    W children = grouping.Ć(group);
    List childList = new ArrayList();
    if (children != null) {
      childList.addAll(children);
    }
    if (fromSketch) {
      // Ties on the first coordinate fall back to the second, so nodes in one row get a defined
      // order.
      Collections.sort(childList, new Comparator() {
        public int compare(Object a, Object b) {
          int c = Double.compare(graph.ď((V) a), graph.ď((V) b));
          return c != 0 ? c : Double.compare(graph.Ė((V) a), graph.Ė((V) b));
        }
      });
    }
    for (Iterator it = childList.iterator(); it.hasNext();) {
      V child = (V) it.next();
      // Child groups are finished first, so when this group's content is laid out each child group
      // node already has its final size.
      if (grouping.Ă(child)) {
        layoutGroup(graph, grouping, child);
      }
    }
    // A group with no children skips the layout but is still sized when empty groups are
    // considered.
    if (!childList.isEmpty()) {
      layoutContent(graph, grouping, group, childList);
    }
    if (group != null && calculator != null && (!childList.isEmpty() || emptyGroupsConsidered)) {
      // The calculator receives only the direct children; nested content is still covered because
      // child group nodes already enclose their own content.
      Rectangle2D bounds = calculator.ā(graph, group, new W(childList));
      graph.ā(group, bounds.getWidth(), bounds.getHeight());
      graph.Ă(group, bounds.getX(), bounds.getY());
    }
  }

  // Lays out the children of the group with the other nodes hidden; the content of child groups
  // follows its group node.
  private void layoutContent(mA graph, N grouping, V group, List children) {
    // The core layouter from ҫ() is the default; a group's own entry replaces it only if the
    // provider value is a y_2. The root never looks at the provider.
    y_2 layouter = ҫ();
    if (group != null) {
      L layouters = graph.Ă(ℕ);
      if (layouters != null && layouters.Ą(group) instanceof y_2) {
        layouter = (y_2) layouters.Ą(group);
      }
    }
    // With no layouter at all the content stays where it is, and the content of child groups is
    // not moved either.
    if (layouter == null) {
      return;
    }
    Set childSet = new HashSet(children);
    // Child group positions are recorded before the layout so that the shift each one receives can
    // be replayed on its content afterwards.
    Map groupLocations = new HashMap();
    for (Iterator it = children.iterator(); it.hasNext();) {
      V child = (V) it.next();
      if (grouping.Ă(child)) {
        groupLocations.put(child, new double[]{graph.Ė(child), graph.ď(child)});
      }
    }
    // The edge array is taken before any node is hidden, so edges at hidden nodes are still
    // visited by the crossing check below.
    J[] allEdges = graph.Đ();
    y.E.a hider = new y.E.a(graph);
    try {
      V[] nodes = graph.ğ();
      for (int i = 0; i < nodes.length; i++) {
        // Nested content of child groups is hidden too, so the layouter sees only the direct
        // children and the edges among them.
        if (!childSet.contains(nodes[i])) {
          hider.Ă(nodes[i]);
        }
      }
      layouter.Ă(graph);
    } finally {
      // Hidden nodes are restored even when the layouter throws.
      hider.Ċ();
    }
    for (Iterator it = groupLocations.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      V child = (V) entry.getKey();
      double[] old = (double[]) entry.getValue();
      // Example: a child group recorded at (100, 50) and now at (130, 40) shifts all its nested
      // nodes, and the bends between them, by (30, -10).
      double dx = graph.Ė(child) - old[0];
      double dy = graph.ď(child) - old[1];
      if (dx != 0 || dy != 0) {
        moveContent(graph, grouping.Ĉ(child), dx, dy);
      }
    }
    // edges between the content and the outside no longer fit and are drawn straight
    for (int i = 0; i < allEdges.length; i++) {
      J edge = allEdges[i];
      // An edge crosses when exactly one end lies among the children, directly or nested inside a
      // child group at any depth.
      if (isInside(grouping, edge.source(), childSet) != isInside(grouping, edge.target(), childSet)) {
        ZA.ă(graph, edge);
      }
    }
  }

  // moves the given nodes and the bends of the edges between them
  private static void moveContent(mA graph, W nodes, double dx, double dy) {
    Set nodeSet = new HashSet(nodes);
    for (Iterator it = nodes.iterator(); it.hasNext();) {
      graph.ă((V) it.next(), dx, dy);
    }
    for (X edges = graph.ą(); edges.ă(); edges.Ă()) {
      J e = edges.ċ();
      // Only edges with both ends in the moved set get their bends shifted, so their shape inside
      // the group is kept.
      if (nodeSet.contains(e.source()) && nodeSet.contains(e.target())) {
        y.G.T_2 path = graph.Ē(e);
        for (int i = 0; i < path.pointCount(); i++) {
          y.I.O p = path.getPoint(i);
          path.setPoint(i, p.x + dx, p.y + dy);
        }
      }
    }
  }

  private static boolean isInside(N grouping, V node, Set children) {
    // Walks up the parents, so a node nested at any depth below a child counts as inside.
    for (V n = node; n != null; n = grouping.ă(n)) {
      if (children.contains(n)) {
        return true;
      }
    }
    return false;
  }
}
