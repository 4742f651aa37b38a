package y.G;

import java.util.HashMap;
import java.util.Map;

import y.A.J;
import y.A.V;

/**
 * A layout graph that keeps the geometry of its nodes and edges itself: every node gets a box
 * (empty, at the origin) and every edge a straight path when they are first asked for. Nodes and
 * edges of this graph carry no labels.
 */
public class RA extends mA {
  private static final x[] NO_NODE_LABELS = new x[0];
  private static final J_2[] NO_EDGE_LABELS = new J_2[0];

  private final Map nodeLayouts = new HashMap();
  private final Map edgeLayouts = new HashMap();

  /** Creates an empty graph. */
  public RA() {
  }

  public GA Ę(final V node) {
    GA box = (GA) nodeLayouts.get(node);
    if (box == null) {
      box = new N_2();
      nodeLayouts.put(node, box);
    }
    return box;
  }

  public T_2 Ē(final J edge) {
    T_2 path = (T_2) edgeLayouts.get(edge);
    if (path == null) {
      path = new MA();
      edgeLayouts.put(edge, path);
    }
    return path;
  }

  public x[] ė(final V node) {
    return NO_NODE_LABELS;
  }

  public J_2[] Ď(final J edge) {
    return NO_EDGE_LABELS;
  }

  /** Returns null: nodes of this graph carry no labels. */
  public V ā(final x label) {
    return null;
  }

  /** Returns null: edges of this graph carry no labels. */
  public J ā(final J_2 label) {
    return null;
  }
}
