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
  private final List specifiedSourceCandidates = new ArrayList();
  private final List specifiedTargetCandidates = new ArrayList();
  private final List sourceCandidates = new ArrayList();
  private final List targetCandidates = new ArrayList();
  private y.A.J edge;
  private h state;

  /**
   * Creates the candidates of the given edge layout from its forward (source) and backward
   * (target) candidates.
   */
  vA(O owner) {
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
  void ā(O owner) {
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

  private void reset(Collection source, Collection target) {
    fill(specifiedSourceCandidates, source);
    fill(specifiedTargetCandidates, target);
    fill(sourceCandidates, specifiedSourceCandidates);
    fill(targetCandidates, specifiedTargetCandidates);
  }

  private static void fill(List list, Collection values) {
    list.clear();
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
   * Returns the absolute location of the candidate at the source end (<code>true</code>) or
   * target end: the center of the end node moved by the candidate's offsets.
   */
  y.I.O ā(y.G.Q_2 candidate, boolean source) {
    final y.G.mA graph = state.getGraph();
    final y.A.V node = source ? edge.source() : edge.target();
    return new y.I.O(graph.Ĕ(node) + candidate.Ă(), graph.Đ(node) + candidate.ą());
  }
}
