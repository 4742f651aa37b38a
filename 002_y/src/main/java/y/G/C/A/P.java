package y.G.C.A;

import java.util.Iterator;
import java.util.List;

/**
 * The node labels that the current edge of a routing context meets in the cells of the
 * partition. The label layouts of a cell are stored in the cell under {@link T#Ă}.
 */
class P {
  private final KA context;

  /**
   * Creates the label view of the given routing context.
   */
  P(final KA context) {
    this.context = context;
  }

  /**
   * Whether the cell holds any node label.
   */
  boolean Ĉ(final e cell) {
    return ā(cell) > 0;
  }

  /**
   * The number of node labels in the cell.
   */
  int ā(final e cell) {
    final List labels = (List) cell.ā(T.Ă);
    return labels != null ? labels.size() : 0;
  }

  /**
   * Whether all given node labels belong to the source or the target node of the current edge, so
   * that crossing them is expected; false for no labels or no current edge.
   */
  boolean ā(final List labels) {
    final y.A.J edge = context.Ą();
    if (labels == null || labels.isEmpty() || edge == null) {
      return false;
    }
    final y.G.mA graph = context.ā().ā();
    for (Iterator it = labels.iterator(); it.hasNext();) {
      final Object next = it.next();
      if (!(next instanceof y.G.x)) {
        return false;
      }
      final y.A.V owner = graph.ā((y.G.x) next);
      if (owner != edge.source() && owner != edge.target()) {
        return false;
      }
    }
    return true;
  }
}
