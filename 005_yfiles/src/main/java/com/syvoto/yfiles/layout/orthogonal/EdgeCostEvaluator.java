package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

import java.util.HashSet;
import java.util.Set;

/**
 * Evaluates and performs the insertion of hidden edges into the embedding of a
 * {@link PlanarInformation}: the cost of an edge is the number of edges it has to cross on a
 * shortest way through the faces, and recording an edge inserts it along such a way, with a
 * crossing node on every crossed edge. Only edges whose both end nodes are in the graph are
 * considered, and every edge is recorded at most once.
 */
class EdgeCostEvaluator {
  private final PlanarInformation planarInfo;
  private final CombinatorialEmbedder inserter = new CombinatorialEmbedder();
  private final Set recorded = new HashSet();
  private long deadline = Long.MAX_VALUE;

  EdgeCostEvaluator(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    inserter.setPlanarInformation(planarInfo);
  }

  /**
   * Sets the time (milliseconds) that cost evaluations may take from now on; after it, every
   * edge costs 0.
   */
  public void setBudget(long budget) {
    long now = System.currentTimeMillis();
    // A budget of 0 or less sets the deadline to now, so later calls cost 0 once the clock has
    // moved past it. The cap keeps now + budget from overflowing.
    deadline = budget <= 0 ? now : (budget >= Long.MAX_VALUE - now ? Long.MAX_VALUE : now + budget);
  }

  /**
   * Returns the number of crossings needed to insert the given edges into the current embedding.
   */
  public int cost(EdgeList edges) {
    // The comparison is strict, so calls within the deadline's millisecond still evaluate.
    if (System.currentTimeMillis() > deadline) {
      return 0;
    }
    int sum = 0;
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (isInsertable(e)) {
        // countCrossings needs faces that are up to date, which insertEdge leaves behind. It also
        // yields 0 for ends not connected through faces.
        sum += inserter.countCrossings(e.source(), e.target());
      }
    }
    return sum;
  }

  /**
   * Inserts the given edges into the embedding, each along a way with the fewest crossings.
   */
  public void record(EdgeList edges) {
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (isInsertable(e)) {
        // The edge is recorded before it is inserted, so an edge listed twice is inserted once.
        recorded.add(e);
        inserter.insertEdge(e);
      }
    }
  }

  private boolean isInsertable(Edge e) {
    Graph graph = planarInfo.getGraph();
    // Only hidden edges count, and only those whose ends are both in the graph.
    return !recorded.contains(e) && !graph.contains(e)
        && graph.contains(e.source()) && graph.contains(e.target());
  }
}
