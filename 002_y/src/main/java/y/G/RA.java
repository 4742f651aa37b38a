package y.G;

import java.util.HashMap;
import java.util.Map;

import y.A.J;
import y.A.V;

/**
 * A layout graph that keeps the geometry of its nodes and edges itself: every node gets a box
 * (empty, at the origin) and every edge a straight path when they are first asked for. Nodes of
 * this graph carry no labels; edges carry the labels given to {@link #ā(J, J_2[])}.
 */
public class RA extends mA {
  private static final x[] NO_NODE_LABELS = new x[0];
  private static final J_2[] NO_EDGE_LABELS = new J_2[0];

  private final Map nodeLayouts = new HashMap();
  private final Map edgeLayouts = new HashMap();
  private final Map edgeLabels = new HashMap();
  private final Map labelOwners = new HashMap();

  /** Creates an empty graph. */
  public RA() {
  }

  public GA Ę(final V node) {
    GA box = (GA) nodeLayouts.get(node);
    if (box == null) {
      // The box is created on first request and kept, so later calls return the same object and
      // changes to it persist.
      box = new N_2();
      nodeLayouts.put(node, box);
    }
    return box;
  }

  public T_2 Ē(final J edge) {
    T_2 path = (T_2) edgeLayouts.get(edge);
    if (path == null) {
      // The path is created once and kept, like the node boxes.
      path = new MA();
      edgeLayouts.put(edge, path);
    }
    return path;
  }

  public x[] ė(final V node) {
    return NO_NODE_LABELS;
  }

  public J_2[] Ď(final J edge) {
    final J_2[] labels = (J_2[]) edgeLabels.get(edge);
    // Edges without labels share one empty array.
    return labels != null ? labels : NO_EDGE_LABELS;
  }

  /** Gives the edge the given labels, replacing the ones it had. */
  public void ā(final J edge, final J_2[] labels) {
    // Old labels lose their owner before the new ones are registered, so a label passed again
    // keeps this edge as its owner.
    final J_2[] old = (J_2[]) edgeLabels.remove(edge);
    if (old != null) {
      for (int i = 0; i < old.length; i++) {
        labelOwners.remove(old[i]);
      }
    }
    // Passing null removes all labels of the edge.
    if (labels != null) {
      edgeLabels.put(edge, labels);
      for (int i = 0; i < labels.length; i++) {
        labelOwners.put(labels[i], edge);
      }
    }
  }

  /** Returns null: nodes of this graph carry no labels. */
  public V ā(final x label) {
    return null;
  }

  /** Returns the edge the label was given to, or null. */
  public J ā(final J_2 label) {
    return (J) labelOwners.get(label);
  }
}
