package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.utils.Internal;

/**
 * Tests graphs for planarity and computes planar embeddings.
 */
@Deprecated()
@Internal()
public class PlanarityTest
{

  /**
   * Every call below is delegated to this one core instance. State from one embedding, such as the
   * non-embedded edges, stays there until the next call.
   */
  PlanarityTestCore tester = new PlanarityTestCore();

  /**
   * Checks whether the given graph is planar.
   * @param graph the graph to check for planarity.
   * @return true if the graph is planar; false otherwise.
   */
  public boolean isPlanar(Graph graph) {
    return tester.isPlanar(graph);
  }

  /**
   * Computes a planar embedding of the graph associated with the given information object.
   * @param pi the information object associated with the graph for which computes the planar embedding.
   * @return true if the embedding can be computed; false otherwise.
   */
  public boolean embed(final PlanarInformation pi) {
    return tester.embed(pi);
  }

  /**
   * Returns the non-embedded edges (the non-planar ones).
   * @return the {@link EdgeList} of non-embedded edges.
   */
  public EdgeList getNonEmbeddedEdges() {
    // This reflects the most recent embed or embedPlanarSubgraph call on the shared core.
    return tester.getNonEmbeddedEdges();
  }

  /**
   * Computes the embeddable planar subgraph of the graph specified
   * by the parameter <code>pi</code>.
   * @param pi the <code>PlanarInformation</code> instance associated with
   * the input graph.
   */
  public boolean embedPlanarSubgraph(final PlanarInformation pi) {
    // This returns the core's boolean result, even though no return value is documented above.
    return tester.embedPlanarSubgraph(pi);
  }
}
