package y.G;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.I.O;

/**
 * A graph layout that stores the geometry given to it for each node and edge. Nodes and edges
 * without stored label layouts have none.
 */
public class xA implements X {
  private static final x[] NO_NODE_LABELS = new x[0];
  private static final J_2[] NO_EDGE_LABELS = new J_2[0];

  private final Map nodeLayouts = new HashMap();
  private final Map edgeLayouts = new HashMap();
  private final Map nodeLabels = new HashMap();
  private final Map edgeLabels = new HashMap();

  public xA() {
  }

  /** Stores the geometry of the node. */
  public void ā(final V node, final GA layout) {
    // Storing again for the same node replaces the earlier geometry.
    nodeLayouts.put(node, layout);
  }

  /** Stores the geometry of the edge. */
  public void ā(final J edge, final T_2 layout) {
    edgeLayouts.put(edge, layout);
  }

  public void setNodeLabels(final V node, final x[] labels) {
    // The array itself is stored, not a copy, so later changes to it show through ĉ.
    nodeLabels.put(node, labels);
  }

  public void setEdgeLabels(final J edge, final J_2[] labels) {
    edgeLabels.put(edge, labels);
  }

  public GA ć(final Object node) {
    // Null for a node whose geometry was never stored.
    return (GA) nodeLayouts.get(node);
  }

  public T_2 Ċ(final Object edge) {
    return (T_2) edgeLayouts.get(edge);
  }

  public x[] ĉ(final Object node) {
    final x[] labels = (x[]) nodeLabels.get(node);
    // Never null: nodes without stored labels get one shared empty array.
    return labels != null ? labels : NO_NODE_LABELS;
  }

  public J_2[] Ĉ(final Object edge) {
    final J_2[] labels = (J_2[]) edgeLabels.get(edge);
    return labels != null ? labels : NO_EDGE_LABELS;
  }

  /**
   * Returns the smallest rectangle holding all stored node boxes and the control points of all
   * stored edges; an empty layout gives an empty rectangle at the origin.
   */
  public Rectangle ĥ() {
    Rectangle2D bounds = null;
    for (Iterator it = nodeLayouts.values().iterator(); it.hasNext();) {
      final GA box = (GA) it.next();
      final Rectangle2D r = new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
      // The first box starts the bounds, and add grows them to cover each further box.
      if (bounds == null) {
        bounds = r;
      } else {
        bounds.add(r);
      }
    }
    for (Iterator it = edgeLayouts.values().iterator(); it.hasNext();) {
      final T_2 path = (T_2) it.next();
      for (int i = 0; i < path.pointCount(); i++) {
        final O p = path.getPoint(i);
        if (bounds == null) {
          // A lone point starts a zero-size rectangle, so edges without any stored node still get
          // bounds.
          bounds = new Rectangle2D.Double(p.x, p.y, 0, 0);
        } else {
          bounds.add(p.x, p.y);
        }
      }
    }
    // getBounds rounds outwards to whole numbers. Example: x from 0.5 to 2.5 gives x 0 and width
    // 3.
    return bounds == null ? new Rectangle() : bounds.getBounds();
  }
}
