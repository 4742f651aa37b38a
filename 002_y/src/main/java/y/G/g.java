package y.G;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import y.A.J;
import y.A.L;
import y.A.V;
import y.I.N;
import y.I.O;

/**
 * A copy of a layout graph on which a layout can be computed without touching the original. It
 * holds copies of the original nodes and edges with copies of their geometry and label layouts.
 * Data providers that the copy does not hold itself are taken from the original graph, with the
 * copied nodes and edges standing for their originals. {@link #Į()} writes the geometry of the
 * copy back to the original graph.
 */
public class g extends mA {
  private final mA original;
  /**
   * One map serves both nodes and edges. č and Ď tell them apart by the type of the copy.
   */
  private final Map originalToCopy = new HashMap();
  private final Map copyToOriginal = new HashMap();
  private final Map nodeLayouts = new HashMap();
  private final Map edgeLayouts = new HashMap();
  private final Map nodeLabels = new HashMap();
  private final Map edgeLabels = new HashMap();
  /**
   * An identity map, because labels are looked up as the very objects handed out, not by equals.
   */
  private final Map labelOwners = new IdentityHashMap();

  /** Creates a copy of the nodes, edges, geometry and label layouts of the given graph. */
  public g(final mA original) {
    this.original = original;
    for (y.A.F it = original.Ď(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      final V copy = ć();
      originalToCopy.put(v, copy);
      copyToOriginal.put(copy, v);
      final GA box = original.Ę(v);
      // The node box goes into a new N_2, so layout on the copy does not move the original node.
      final N_2 boxCopy = new N_2();
      boxCopy.setLocation(box.getX(), box.getY());
      boxCopy.setSize(box.getWidth(), box.getHeight());
      nodeLayouts.put(copy, boxCopy);
      final x[] labels = original.ė(v);
      final x[] labelCopies = new x[labels.length];
      for (int i = 0; i < labels.length; i++) {
        final dA label = new dA();
        label.ă(labels[i].getOrientedBox());
        label.setLabelModel(labels[i].getLabelModel());
        label.setModelParameter(labels[i].getModelParameter());
        labelCopies[i] = label;
        labelOwners.put(label, copy);
      }
      nodeLabels.put(copy, labelCopies);
    }
    // Edges are copied after all nodes, since each edge copy needs both end-node copies already in
    // originalToCopy.
    for (y.A.X it = original.ą(); it.ă(); it.Ă()) {
      final J e = it.ċ();
      final J copy = ā((V) originalToCopy.get(e.source()), (V) originalToCopy.get(e.target()));
      originalToCopy.put(e, copy);
      copyToOriginal.put(copy, e);
      edgeLayouts.put(copy, new MA(original.Ē(e)));
      final J_2[] labels = original.Ď(e);
      final J_2[] labelCopies = new J_2[labels.length];
      for (int i = 0; i < labels.length; i++) {
        final EdgeLabelCopy label = new EdgeLabelCopy(labels[i]);
        labelCopies[i] = label;
        labelOwners.put(label, copy);
      }
      edgeLabels.put(copy, labelCopies);
    }
  }

  /** An edge label layout copied from another one. */
  private static final class EdgeLabelCopy implements J_2 {
    private final N box;
    private final d model;
    private Object parameter;
    private final A_2 descriptor;

    EdgeLabelCopy(final J_2 label) {
      this.box = new N(label.getOrientedBox());
      this.model = label.getLabelModel();
      this.parameter = label.getModelParameter();
      this.descriptor = label.getPreferredPlacementDescriptor();
    }

    public N getOrientedBox() {
      return box;
    }

    public d getLabelModel() {
      return model;
    }

    public Object getModelParameter() {
      return parameter;
    }

    public void setModelParameter(final Object parameter) {
      this.parameter = parameter;
    }

    public A_2 getPreferredPlacementDescriptor() {
      return descriptor;
    }
  }

  /** Returns the copy of the given node of the original graph, or null. */
  public V č(final Object originalNode) {
    final Object copy = originalToCopy.get(originalNode);
    // The type check also yields null for a key that maps to an edge copy, and for unknown keys.
    return copy instanceof V ? (V) copy : null;
  }

  /** Returns the copy of the given edge of the original graph, or null. */
  public J Ď(final Object originalEdge) {
    final Object copy = originalToCopy.get(originalEdge);
    return copy instanceof J ? (J) copy : null;
  }

  /** Returns the box of the node; a node created on the copy gets an empty box at the origin. */
  public GA Ę(final V node) {
    GA box = (GA) nodeLayouts.get(node);
    // Only nodes of this graph get a fresh box. A node of another graph yields null.
    if (box == null && node.getGraph() == this) {
      box = new N_2();
      nodeLayouts.put(node, box);
    }
    return box;
  }

  /** Returns the path of the edge; an edge created on the copy gets a straight path. */
  public T_2 Ē(final J edge) {
    T_2 path = (T_2) edgeLayouts.get(edge);
    if (path == null && edge.getGraph() == this) {
      path = new MA();
      edgeLayouts.put(edge, path);
    }
    return path;
  }

  public x[] ė(final V node) {
    final x[] labels = (x[]) nodeLabels.get(node);
    // Unknown nodes get an empty array, never null.
    return labels != null ? labels : new x[0];
  }

  public J_2[] Ď(final J edge) {
    final J_2[] labels = (J_2[]) edgeLabels.get(edge);
    return labels != null ? labels : new J_2[0];
  }

  public V ā(final x label) {
    return (V) labelOwners.get(label);
  }

  public J ā(final J_2 label) {
    return (J) labelOwners.get(label);
  }

  /**
   * Returns the data provider registered on the copy under the key; without one, the provider of
   * the original graph is used, asked for the originals of the copied nodes and edges.
   */
  public L Ă(final Object key) {
    final L own = super.Ă(key);
    if (own != null) {
      return own;
    }
    // The original graph must be a y.A.E, or this cast throws.
    final L provider = ((y.A.E) original).Ă(key);
    if (provider == null) {
      return null;
    }
    return new L() {
      private Object map(final Object item) {
        final Object o = copyToOriginal.get(item);
        // Items without an original, such as ones created on the copy, are passed on as they are.
        return o != null ? o : item;
      }

      public Object Ą(final Object item) {
        return provider.Ą(map(item));
      }

      public int ā(final Object item) {
        return provider.ā(map(item));
      }

      public double ă(final Object item) {
        return provider.ă(map(item));
      }

      public boolean Ă(final Object item) {
        return provider.Ă(map(item));
      }
    };
  }

  /**
   * Writes the node boxes and edge paths of the copy back to the original graph. Nodes and edges
   * removed from the copy leave their originals unchanged.
   */
  public void Į() {
    // Entries are written back in no fixed order; each one is independent of the others.
    for (Iterator it = copyToOriginal.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      if (entry.getKey() instanceof V) {
        final V copy = (V) entry.getKey();
        // A copy that was removed from this graph is skipped, so its original keeps its geometry.
        if (copy.getGraph() != this) {
          continue;
        }
        final GA box = Ę(copy);
        final GA target = original.Ę((V) entry.getValue());
        target.setSize(box.getWidth(), box.getHeight());
        target.setLocation(box.getX(), box.getY());
      } else {
        final J copy = (J) entry.getKey();
        if (copy.getGraph() != this) {
          continue;
        }
        final T_2 path = Ē(copy);
        final T_2 target = original.Ē((J) entry.getValue());
        // Old control points are cleared first, so none of them survive next to the copied ones.
        target.clearPoints();
        for (int i = 0; i < path.pointCount(); i++) {
          final O p = path.getPoint(i);
          target.addPoint(p.x, p.y);
        }
        target.setSourcePoint(path.getSourcePoint());
        target.setTargetPoint(path.getTargetPoint());
      }
    }
  }
}
