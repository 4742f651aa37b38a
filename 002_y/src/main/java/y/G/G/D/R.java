package y.G.G.D;

import java.util.ArrayList;
import java.util.Iterator;

import y.A.J;
import y.G.J_2;
import y.G.S_2;
import y.G.mA;

/**
 * Keeps the edge labels ({@link S_2}) of the edges of an orthogonal representation while the
 * representation changes: when an edge is split, its labels go to the pieces (labels placed at the
 * source to the first piece, labels placed at the target to the last piece, the others to the middle
 * piece); when edges are joined, their labels go to the joined edge.
 */
public class R implements y.G.H.c {
  /** The key under which the node map {@link #ť} is registered at the graph. */
  public static final Object ś = "y.G.G.D.R.SPLIT_NODES";

  /** The labels of each edge, as ArrayLists of {@link S_2}. */
  protected y.A.M ŕ;

  /** The representation whose edges are watched. */
  protected y.G.H.F Ř;

  /** The graph of the representation. */
  protected mA Œ;

  /** For each node that split an edge, the edge it split. */
  protected y.A.K ť;

  /** The label model of the first labeled edge, or null. */
  protected y.G.d Ś;

  /** All labels met. */
  protected final ArrayList Ť = new ArrayList();

  /** The lowest label index to use. */
  protected int ő;

  /** The number of labels met, as computed by {@link #Ī()}. */
  protected int Ŕ;

  /**
   * Creates an instance that keeps its own map of labels.
   */
  public R() {
  }

  /**
   * Starts watching the representation: the labels of every edge are read from
   * <code>labels</code> (arrays or lists of {@link S_2}) and kept from now on.
   */
  public void ā(final y.G.H.F router, final y.A.L labels, final int bottomSR) {
    Ř = router;
    ő = bottomSR;
    Œ = (mA) router.getGraph();
    if (ŕ == null) {
      ŕ = Œ.ġ();
    }
    ť = Œ.ē();
    Ś = null;
    Ť.clear();
    Œ.ā(ś, ť);
    for (y.A.X edges = Œ.ą(); edges.ă(); edges.Ă()) {
      final J edge = edges.ċ();
      final ArrayList list = toList(labels != null ? labels.Ą(edge) : null);
      if (!list.isEmpty()) {
        ŕ.ā(edge, list);
        Ť.addAll(list);
        if (Ś == null) {
          final J_2[] edgeLabels = Œ.Ĉ((Object) edge);
          if (edgeLabels != null && edgeLabels.length > 0) {
            Ś = edgeLabels[0].getLabelModel();
          }
        }
      }
    }
    router.Ă(this);
    Ŕ = Ī();
  }

  private static ArrayList toList(final Object value) {
    final ArrayList list = new ArrayList();
    if (value instanceof Object[]) {
      final Object[] array = (Object[]) value;
      for (int i = 0; i < array.length; i++) {
        list.add(array[i]);
      }
    } else if (value instanceof java.util.Collection) {
      list.addAll((java.util.Collection) value);
    }
    return list;
  }

  /**
   * Returns the number of labels met.
   */
  public int Ī() {
    return Ť.size();
  }

  /**
   * Gives the labels of the split edge to the pieces, and notes the new nodes in {@link #ť}.
   */
  public void ā(final J edge, final J[] newEdges) {
    for (int i = 0; i < newEdges.length - 1; i++) {
      ť.ā(newEdges[i].target(), edge);
    }
    final ArrayList labels = (ArrayList) ŕ.Ą(edge);
    if (labels == null || labels.isEmpty() || newEdges.length == 0) {
      return;
    }
    final ArrayList head = new ArrayList();
    final ArrayList middle = new ArrayList();
    final ArrayList tail = new ArrayList();
    for (Iterator it = labels.iterator(); it.hasNext();) {
      final S_2 label = (S_2) it.next();
      final byte place = label.getDescriptor().getPlacementAlongEdge();
      if (place == 1) {
        head.add(label);
      } else if (place == 2) {
        tail.add(label);
      } else {
        middle.add(label);
      }
    }
    final J first = newEdges[0];
    final J last = newEdges[newEdges.length - 1];
    final J center = newEdges[(newEdges.length + 1) / 2 - 1];
    add(first, head);
    add(center, middle);
    add(last, tail);
  }

  /**
   * Gives the labels of the joined edges to the new edge.
   */
  public void ā(final J[] oldEdges, final J edge) {
    for (int i = 0; i < oldEdges.length; i++) {
      final ArrayList labels = (ArrayList) ŕ.Ą(oldEdges[i]);
      if (labels != null) {
        add(edge, labels);
      }
    }
  }

  /**
   * Labels belong to edges, not to faces; an inserted edge starts without labels.
   */
  public void ā(final J edge, final y.G.H.P[] oldFaces, final y.G.H.P[] newFaces) {
    ŕ.ā(edge, null);
  }

  /**
   * Labels belong to edges, not to faces; the labels of a removed edge are dropped.
   */
  public void Ă(final J edge, final y.G.H.P[] oldFaces, final y.G.H.P[] newFaces) {
    final ArrayList labels = (ArrayList) ŕ.Ą(edge);
    if (labels != null) {
      Ť.removeAll(labels);
      ŕ.ā(edge, null);
    }
  }

  private void add(final J edge, final ArrayList labels) {
    if (labels.isEmpty()) {
      return;
    }
    ArrayList list = (ArrayList) ŕ.Ą(edge);
    if (list == null) {
      list = new ArrayList();
      ŕ.ā(edge, list);
    }
    list.addAll(labels);
  }
}
