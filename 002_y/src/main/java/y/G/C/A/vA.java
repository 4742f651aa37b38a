/*
 * Keeps, for both ends of one edge, the port candidates as specified and a second list of those
 * still available. Both are loaded either from an EdgeLayout or from the state h. The available
 * lists are then narrowed by filters: the direction of the first or last move between cells,
 * whether a fixed candidate lies on the border being crossed, and cost order among fixed
 * candidates. Candidate locations come from the end node's center in the state's graph. So the
 * edge and the state set by either ā(...) loader must be in place before any location test runs.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The port candidates of both ends of an edge layout: the ones specified for the edge and the ones
 * still available while the edge is routed. The available lists start as copies of the specified
 * ones.
 */
class vA {
  /**
   * The lists are only ever cleared and refilled, never replaced. So lists handed out by
   * Ă(boolean) and ā(boolean) always show the current contents.
   */
  private final List specifiedSourceCandidates = new ArrayList();
  private final List specifiedTargetCandidates = new ArrayList();
  private final List sourceCandidates = new ArrayList();
  private final List targetCandidates = new ArrayList();
  private y.A.J edge;
  /**
   * Read only by the location method ā(y.G.Q_2, boolean), through its graph.
   */
  private h state;

  /**
   * Creates the candidates of the given edge layout from its forward (source) and backward
   * (target) candidates.
   */
  vA(EdgeLayout owner) {
    ā(owner);
  }

  /**
   * Creates the candidates of the edge from the port candidates the state holds for its ends.
   */
  vA(h state, y.A.J edge) {
    ā(state, edge);
  }

  /**
   * Reads the candidates of the given edge layout again; the available lists are reset to the
   * specified ones.
   */
  void ā(EdgeLayout owner) {
    this.edge = owner.getEdge();
    this.state = owner.getContext();
    reset(owner.getForward(), owner.getBackward());
  }

  /**
   * Reads the candidates the state holds for the ends of the edge again; the available lists are
   * reset to the specified ones.
   */
  void ā(h state, y.A.J edge) {
    this.edge = edge;
    this.state = state;
    reset(state.ă(edge, true), state.ă(edge, false));
  }

  /**
   * The specified lists are filled first and the available ones are copied from them. So the
   * available lists never share the argument collections, and they start equal to the specified
   * ones.
   */
  private void reset(Collection source, Collection target) {
    fill(specifiedSourceCandidates, source);
    fill(specifiedTargetCandidates, target);
    fill(sourceCandidates, specifiedSourceCandidates);
    fill(targetCandidates, specifiedTargetCandidates);
  }

  private static void fill(List list, Collection values) {
    list.clear();
    // A null collection leaves the list empty.
    if (values != null) {
      list.addAll(values);
    }
  }

  /**
   * Returns the specified candidates of the source end (<code>true</code>) or target end.
   */
  List Ă(boolean source) {
    return source ? specifiedSourceCandidates : specifiedTargetCandidates;
  }

  /**
   * Returns the candidates still available at the source end (<code>true</code>) or target end.
   */
  List ā(boolean source) {
    return source ? sourceCandidates : targetCandidates;
  }

  /**
   * Whether the given border blocks the path at the source end (<code>true</code>) or target end:
   * fixed candidates are still available there and none of them lies on the border. No border
   * blocks nothing.
   */
  boolean ā(i border, boolean source) {
    if (border == null) {
      return false;
    }
    // Only fixed candidates still available count, and with none, nothing is blocked.
    final List fixed = Ă(ā(source));
    if (fixed.isEmpty()) {
      return false;
    }
    for (int k = 0; k < fixed.size(); k++) {
      final y.I.O location = ā((y.G.Q_2) fixed.get(k), source);
      // Uses location.Ă() for a vertical border and location.ā() otherwise, tested inclusively
      // against the border's range. One hit is enough to let the path through.
      if (border.getRange().Ă(border.isVertical() ? location.Ă() : location.ā())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the cost of the candidate.
   */
  double ā(y.G.Q_2 candidate) {
    return candidate.getCost();
  }

  /**
   * Returns the candidates still available at the source end (<code>true</code>) or target end
   * that suit the move of the path from cell <code>from</code> into the neighbouring cell
   * <code>to</code> through the given border: see {@link #ā(List, e, e, boolean)}; a fixed
   * candidate has to lie on the border as well.
   */
  List ā(e from, e to, i border, boolean source) {
    // Filters by direction first and then by border. Candidates that are not fixed pass the border
    // step unchecked.
    final List suited = ā(ā(source), from, to, source);
    if (border == null) {
      return suited;
    }
    final List result = new ArrayList(suited.size());
    for (int k = 0; k < suited.size(); k++) {
      final y.G.Q_2 candidate = (y.G.Q_2) suited.get(k);
      if (candidate.isFixed()) {
        final y.I.O location = ā(candidate, source);
        if (!border.getRange().Ă(border.isVertical() ? location.Ă() : location.ā())) {
          continue;
        }
      }
      result.add(candidate);
    }
    return result;
  }

  /**
   * Returns the given candidates whose directions suit the move of the path from cell
   * <code>from</code> into the neighbouring cell <code>to</code>: at the source end the path leaves
   * the node in the direction of the move, at the target end it enters the node against it.
   */
  List ā(List candidates, e from, e to, boolean source) {
    // The move direction is taken from cell from to cell to. At the target end the reversed
    // direction from Ć() is used instead.
    final y.G.YA move = DA.ā(new a(from), to);
    // Example: a move Ă at the source end gives bit 4, and only candidates whose ā(int) accepts 4
    // are kept.
    final int side = sideBits(source ? move : move.Ć());
    final List result = new ArrayList(candidates.size());
    for (int k = 0; k < candidates.size(); k++) {
      final y.G.Q_2 candidate = (y.G.Q_2) candidates.get(k);
      if (candidate.ā(side)) {
        result.add(candidate);
      }
    }
    return result;
  }

  /**
   * Returns the candidates still available at the source end (<code>true</code>) or target end
   * that suit the first (last) move of the given path; all of them if the path has no move.
   */
  List Ă(QA path, boolean source) {
    // With fewer than two elements there is no move, so every available candidate is returned as a
    // copy that the caller may change.
    final int count = path.Ă();
    if (count < 2) {
      return new ArrayList(ā(source));
    }
    // The source end looks at the first two elements and the target end at the last two. Example:
    // with count 4 the target end uses elements 2 and 3.
    final e from = source ? path.ā(0).getCell() : path.ā(count - 2).getCell();
    final e to = source ? path.ā(1).getCell() : path.ā(count - 1).getCell();
    // The border passed on is the one DA.ā(e, e) gives for the two cells.
    return ā(from, to, DA.ā(from, to), source);
  }

  /**
   * Makes the given candidates the ones still available at the source end (<code>true</code>) or
   * target end, for the given path.
   */
  void ā(QA path, List candidates, boolean source) {
    // Copies into the existing list, so lists returned earlier by ā(boolean) see the new contents.
    fill(source ? sourceCandidates : targetCandidates, candidates);
  }

  /**
   * Returns the fixed candidates of the given list, which name an exact end point, cheapest first;
   * candidates of the same cost keep their order.
   */
  List Ă(List candidates) {
    // Only candidates with isFixed() true are kept.
    final List result = new ArrayList(candidates.size());
    for (int k = 0; k < candidates.size(); k++) {
      final y.G.Q_2 candidate = (y.G.Q_2) candidates.get(k);
      if (candidate.isFixed()) {
        result.add(candidate);
      }
    }
    java.util.Collections.sort(result, new java.util.Comparator() {
      public int compare(Object first, Object second) {
        return Double.compare(((y.G.Q_2) first).getCost(), ((y.G.Q_2) second).getCost());
      }
    });
    return result;
  }

  /**
   * The direction bits of port candidates (1 north, 2 south, 4 east, 8 west) for a direction of
   * {@link DA#ā(a, e)}.
   */
  private static int sideBits(y.G.YA direction) {
    // Any other direction, ă or one not listed, maps to 1.
    if (direction == y.G.YA.Ă) {
      return 4;
    } else if (direction == y.G.YA.Ą) {
      return 8;
    } else if (direction == y.G.YA.ā) {
      return 2;
    }
    return 1;
  }

  /**
   * Returns the absolute location of the candidate at the source end (<code>true</code>) or
   * target end: the center of the end node moved by the candidate's offsets.
   */
  y.I.O ā(y.G.Q_2 candidate, boolean source) {
    // Needs the state and edge set by one of the ā(...) loaders. Both constructors call one, so
    // they are set.
    final y.G.mA graph = state.getGraph();
    final y.A.V node = source ? edge.source() : edge.target();
    return new y.I.O(graph.Ĕ(node) + candidate.Ă(), graph.Đ(node) + candidate.ą());
  }
}
