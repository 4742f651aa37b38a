/*
 * Answers label questions for the current edge of a KA context and collects what the group routing
 * reports about that edge. Label counts come from the list each cell stores under T.Ă, and a
 * missing list counts as zero. ā(List) compares label owners, found through the configuration's
 * graph, with the edge's source and target. The remaining members store the routing's findings:
 * cell lists keep their first-insertion order and skip duplicates, while the item sets rely on
 * equals and hashCode.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The node labels that the current edge of a routing context meets in the cells of the
 * partition. The label layouts of a cell are stored in the cell under {@link T#Ă}.
 * <p>
 * It also keeps what the group routing ({@link GroupRouter}) finds out for the current edge:
 * whether its search ended, the cells where the two sides of the search meet, the cells of the
 * groups on the cheapest paths and the order value of each group, the cells of the frontier with
 * the largest weights of their items, and the items (nodes and labels) of these cells.
 */
class P {
  private final KA context;
  private boolean searchEnded;
  private e sourceCell;
  private e targetCell;
  private final List frontierCells = new ArrayList();
  private final List groupCells = new ArrayList();
  /**
   * Maps a group id to its order value; setting an id again replaces the earlier value.
   */
  private final Map groupOrder = new HashMap();
  /**
   * The three weights start at 0 and change only through their setters.
   */
  private double constraintWeight;
  private double separationWeight;
  private double labelWeight;
  private final Set pathItems = new HashSet();
  private final Set frontierItems = new HashSet();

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
    final y.A.J edge = context.getCurrentEdge();
    // An empty list gives false rather than the vacuous true the loop below would give.
    if (labels == null || labels.isEmpty() || edge == null) {
      return false;
    }
    final y.G.mA graph = context.getConfiguration().getGraph();
    for (Iterator it = labels.iterator(); it.hasNext();) {
      final Object next = it.next();
      // Any item that is not a y.G.x label ends the check with false.
      if (!(next instanceof y.G.x)) {
        return false;
      }
      final y.A.V owner = graph.ā((y.G.x) next);
      // Example: for an edge from n1 to n2, labels owned by n1 and n2 pass, and a single label of
      // n3 makes the result false.
      if (owner != edge.source() && owner != edge.target()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Records whether the search of the group routing ended without a route to follow.
   */
  void setSearchEnded(final boolean searchEnded) {
    this.searchEnded = searchEnded;
  }

  /**
   * The first cell of the frontier on the source side of the search.
   */
  e getSourceCell() {
    return sourceCell;
  }

  void setSourceCell(final e cell) {
    this.sourceCell = cell;
  }

  /**
   * The first cell the search takes on the target side.
   */
  e getTargetCell() {
    return targetCell;
  }

  void setTargetCell(final e cell) {
    this.targetCell = cell;
  }

  /**
   * Adds a cell of the frontier of the search.
   */
  void Ą(final e cell) {
    // contains is a linear scan, so adding n cells costs quadratic time in total, but the order of
    // first insertion is kept.
    if (!frontierCells.contains(cell)) {
      frontierCells.add(cell);
    }
  }

  /**
   * Adds a cell of a group on a cheapest path between the two sides.
   */
  void ą(final e cell) {
    if (!groupCells.contains(cell)) {
      groupCells.add(cell);
    }
  }

  /**
   * Sets the order value of the group with the given id.
   */
  void ā(final Object group, final int order) {
    groupOrder.put(group, new Integer(order));
  }

  /**
   * The largest constraint weight of the frontier cells.
   */
  double getConstraintWeight() {
    return constraintWeight;
  }

  void setConstraintWeight(final double weight) {
    this.constraintWeight = weight;
  }

  /**
   * The largest separation weight of the frontier cells.
   */
  double getSeparationWeight() {
    return separationWeight;
  }

  void setSeparationWeight(final double weight) {
    this.separationWeight = weight;
  }

  /**
   * The largest label weight of the frontier cells.
   */
  double getLabelWeight() {
    return labelWeight;
  }

  void setLabelWeight(final double weight) {
    this.labelWeight = weight;
  }

  /**
   * Adds an item (node or label) of a group cell on a cheapest path.
   */
  void ā(final Object item) {
    // Sets ignore repeated items, so the same node or label met in several cells is stored once.
    pathItems.add(item);
  }

  /**
   * Adds an item (node or label) of a frontier cell.
   */
  void ă(final Object item) {
    frontierItems.add(item);
  }
}
