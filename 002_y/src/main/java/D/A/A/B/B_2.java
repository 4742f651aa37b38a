/*
 * Static helpers for flowchart node placement that read per-node data (PA) and per-edge data (nA)
 * from the layering information l. They give in-layer positions, the original edges behind layered
 * ones, partition grid columns, port sides, and the edges kept with a node's data. The comparator
 * C_2 and the left and right tests both rest on position, where a node without data counts as -1;
 * such a node sorts before, and lies left of, every node that has data.
 */
package D.A.A.B;

import java.util.Collection;
import java.util.Iterator;

import y.A.E;
import y.A.J;
import y.A.L;
import y.A.P;
import y.A.V;
import y.G.Q.A.PA;
import y.G.Q.A.l;
import y.G.Q.A.nA;

/**
 * Helpers of the node placement of the flowchart layout that read the layering information of the
 * nodes and edges of a layered graph ({@link l}).
 */
final class B_2 {
  private B_2() {
  }

  /**
   * Orders the in-edges (or out-edges) of a node by the position within its layer of the node at
   * their other end.
   */
  static final class C_2 implements y.A.G {
    /**
     * Chooses which end is compared: the source for in-edges, the target for out-edges.
     */
    private final boolean in;
    private final l info;

    /** Creates the order of in-edges (in is true) or of out-edges. */
    C_2(final boolean in, final l info) {
      this.in = in;
      this.info = info;
    }

    public int compare(final Object first, final Object second) {
      final V a = in ? ((J) first).source() : ((J) first).target();
      final V b = in ? ((J) second).source() : ((J) second).target();
      // Edges whose other ends share a position compare as equal.
      return Integer.compare(position(a, info), position(b, info));
    }
  }

  /** Returns the position of the node within its layer, or -1 if it has no layering information. */
  private static int position(final V node, final l info) {
    final PA data = info.ā(node);
    // A position of -1 puts nodes without data before position 0.
    return data == null ? -1 : data.ą();
  }

  /** Returns the edge of the original graph the given edge of the layered graph stands for. */
  static J ă(final J edge, final l info) {
    final nA data = info.ā(edge);
    final J original = data == null ? null : data.ć();
    // Falls back to the edge itself when it has no data or no original edge, so a non-null edge
    // never gives null.
    return original != null ? original : edge;
  }

  /**
   * Returns the index of the column of the partition grid ({@link y.G.B.A_2}) whose cell holds the
   * node (for a node standing for another one, the cell of that one), or -1 if the node has no
   * cell.
   */
  static int ā(final V node, final l info) {
    // Without a partition cell map on the graph, no node has a column.
    final L cells = node.getGraph().Ă(y.G.B.A_2.Ą);
    if (cells == null) {
      return -1;
    }
    final PA data = info.ā(node);
    // A node that stands for another one takes that node's cell.
    final V original = data != null && data.č() != null ? data.č() : node;
    final Object cell = cells.Ą(original);
    // A cell without a column also gives -1.
    if (cell instanceof y.G.B.E && ((y.G.B.E) cell).ā() != null) {
      return ((y.G.B.E) cell).ā().getIndex();
    }
    return -1;
  }

  /** Returns whether the port constraint fixes the end point of the edge (a strong constraint). */
  static boolean ā(final y.G.w constraint) {
    // Null means no constraint, which never counts as strong.
    return constraint != null && constraint.isStrong();
  }

  /**
   * Returns whether one of the port candidates lies on the side of the given type: 0 the east
   * (right) side, 1 the west (left) side.
   */
  static boolean ā(final Collection candidates, final byte type) {
    if (candidates == null) {
      return false;
    }
    // Any type other than 1, not only 0, is tested against direction 4; a null collection holds no
    // candidate.
    final int side = type == 1 ? 8 : 4;
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      final Object candidate = it.next();
      if (candidate instanceof y.G.Q_2 && ((y.G.Q_2) candidate).getDirection() == side) {
        return true;
      }
    }
    return false;
  }

  /** Returns the edges stored with the nodes of the graph (such as edges within one layer). */
  static y.A.A_2 ā(final E graph, final l info) {
    final y.A.A_2 result = new y.A.A_2();
    final V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      // Only edges kept with their own source node are collected, each once, from that node; an
      // edge kept only with its target is left out.
      result.addAll(Ă(nodes[i], true, info));
    }
    return result;
  }

  /**
   * Returns the edges stored with the node that start at it (outgoing is true) or end at it.
   */
  static y.A.A_2 Ă(final V node, final boolean outgoing, final l info) {
    final y.A.A_2 result = new y.A.A_2();
    final PA data = info.ā(node);
    if (data == null) {
      return result;
    }
    // Walks the list that starts at Ď and keeps only entries that are edges touching the node at
    // the requested end.
    for (P cell = data.Ď(); cell != null; cell = cell.getNext()) {
      final Object value = cell.getInfo();
      if (value instanceof J) {
        final J edge = (J) value;
        if (outgoing ? edge.source() == node : edge.target() == node) {
          result.add(edge);
        }
      }
    }
    return result;
  }

  /** Returns whether the other node lies right of the node (at a larger position in its layer). */
  static boolean Ă(final V node, final V other, final l info) {
    // With equal positions neither test holds; a node without data, at -1, lies left of every
    // placed node.
    return position(other, info) > position(node, info);
  }

  /** Returns whether the other node lies left of the node (at a smaller position in its layer). */
  static boolean ā(final V node, final V other, final l info) {
    return position(other, info) < position(node, info);
  }
}
