package y.G.I.B;

import java.util.ArrayList;
import java.util.List;

import y.G.mA;

/**
 * A filter that replaces simple cycles by proxy nodes. A cycle is a biconnected component of at
 * least four edges whose nodes all have two edges in it, share one group, may move, and which has
 * at most two edges leaving it. Its edges must be all undirected or all directed the same way
 * round.
 */
class O extends m {
  /** Least number of edges of a cycle. */
  private static final int MIN_SIZE = 4;

  /** Number of cycle edges at each cycle node. */
  private static final int DEGREE = 2;

  O(final y.G.I.E dataHolder, final y.A.K membership) {
    super(dataHolder, membership);
    // Replaces the inherited minimum size with the least cycle length.
    Ď = MIN_SIZE;
  }

  List Ă(final mA graph) {
    final y.G.S.N groups = new y.G.S.N(graph);
    final y.E.a groupHider = new y.E.a(graph);
    // Group nodes are never part of a cycle.
    final y.A.W groupNodes = new y.A.W();
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      if (groups.Ă(nit.ĉ())) {
        groupNodes.add(nit.ĉ());
      }
    }
    // Hidden before the components are computed, so group nodes and their edges take no part in
    // them; they are shown again before returning.
    groupHider.ā(groupNodes);

    final List cycles = new ArrayList();
    final y.A.A_2[] components = y.F.U.Ą(graph);
    final y.A.K outDegree = graph.ē();
    final y.A.K inDegree = graph.ē();
    final y.A.K inCycle = graph.ē();
    final y.A.L directedness = graph.Ă(y.G.I.E.व);

    for (int i = 0; i < components.length; i++) {
      final y.A.A_2 component = components[i];
      // A component is a list of edges, so this counts edges.
      if (component.size() < Ď) {
        continue;
      }
      final y.A.W nodes = new y.A.W();
      int degreeSum = 0;
      int directedCount = 0;
      final y.A.V parent = groups.ă(((y.A.J) component.get(0)).source());
      boolean isCycle = true;
      for (y.A.X eit = component.ƕ(); eit.ă() && isCycle; eit.Ă()) {
        final y.A.J edge = eit.ċ();
        // Without directedness data every edge counts as undirected.
        if (directedness != null && directedness.ă(edge) != 0.0D) {
          directedCount++;
        }
        final y.A.V source = edge.source();
        // Both counters are still zero only the first time a node shows up in this component, so
        // every node is added and checked once.
        if (outDegree.ā(source) + inDegree.ā(source) == 0) {
          nodes.add(source);
          // Uses the degree in the whole graph, so edges leaving the component are counted too.
          degreeSum += source.degree();
          // A node that is already in an accepted cycle, e.g. a cut node shared with an earlier
          // component, rules this component out.
          if (groups.ă(source) != parent || !Ă(source) || inCycle.Ă(source)) {
            isCycle = false;
          }
        }
        outDegree.ā(source, outDegree.ā(source) + 1);
        final y.A.V target = edge.target();
        if (outDegree.ā(target) + inDegree.ā(target) == 0) {
          nodes.add(target);
          degreeSum += target.degree();
          if (groups.ă(target) != parent || !Ă(target) || inCycle.Ă(target)) {
            isCycle = false;
          }
        }
        inDegree.ā(target, inDegree.ā(target) + 1);
      }

      // A simple cycle of n edges has exactly n nodes.
      if (isCycle && nodes.size() == component.size()
          && hasCycleDegrees(nodes, outDegree, inDegree, directedCount > 0)
          && degreeSum - DEGREE * nodes.size() <= DEGREE
          && (directedCount == 0 || directedCount == component.size())) {
        cycles.add(new ProxyBendLayout(nodes, graph, ċ));
        for (y.A.F nit = nodes.Ƙ(); nit.ă(); nit.Ă()) {
          inCycle.ā(nit.ĉ(), true);
        }
      }
      // The counters are reset for the next component, which may share a cut node.
      for (y.A.F nit = nodes.Ƙ(); nit.ă(); nit.Ă()) {
        outDegree.ā(nit.ĉ(), 0);
        inDegree.ā(nit.ĉ(), 0);
      }
    }

    // The maps are freed before the group nodes are shown again.
    graph.ā(outDegree);
    graph.ā(inDegree);
    graph.ā(inCycle);
    groupHider.Ċ();
    groups.Ă();
    return cycles;
  }

  /**
   * Returns whether every node has two cycle edges, or, for directed cycles, exactly one outgoing
   * and one incoming cycle edge.
   */
  private static boolean hasCycleDegrees(final y.A.W nodes, final y.A.K outDegree,
                                         final y.A.K inDegree, final boolean directed) {
    for (y.A.F nit = nodes.Ƙ(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      if (directed) {
        // One outgoing and one incoming edge per node means all edges run the same way round.
        if (outDegree.ā(node) != 1 || inDegree.ā(node) != 1) {
          return false;
        }
      } else if (outDegree.ā(node) + inDegree.ā(node) != DEGREE) {
        return false;
      }
    }
    return true;
  }
}
