package y.G.C;

import java.util.HashSet;

import y.G.mA;

/**
 * The label placer ({@link EdgeLabelPlacer}) as its subclasses here see it: the settings are set
 * on the fields below by {@link #ā(mA, y.G.y_2, y.A.L)} and handed to the placer before it runs.
 * <ul>
 * <li>{@link #Ĉ}: node labels are ignored; {@link #đ}: edge labels are ignored;</li>
 * <li>{@link #Ă}: the slanted end segments of all edges are rerouted; {@link #ċ}: labels may
 * move instead of their segments;</li>
 * <li>{@link #ę}: no edge is routed, the routes are only checked;</li>
 * <li>{@link #ė}: the grid spacing (0 for no grid); {@link #ě}: the origin of the grid.</li>
 * </ul>
 */
abstract class g extends EdgeLabelPlacer {
  protected boolean Ă;
  protected boolean Ĉ;
  protected boolean ċ;
  protected boolean đ;
  protected boolean ę;
  protected double ė;
  protected y.I.O ě;

  /**
   * Sets the fields of the settings and tells whether the placer applies to the graph.
   */
  protected abstract boolean ā(mA graph, y.G.y_2 layout, y.A.L affectedEdges);

  /**
   * The margin kept around the nodes.
   */
  protected abstract double Ă();

  /**
   * Runs after the conflicts of the edges have been found.
   */
  protected abstract void ă(mA graph);

  /**
   * Whether the two edges belong together.
   */
  protected abstract boolean Ă(y.A.J edge1, y.A.J edge2);

  /**
   * Creates the settings of the given edge.
   */
  protected abstract b ā(y.A.L affectedEdges, y.A.J edge);

  protected boolean isApplicable(mA graph, y.G.y_2 layout, y.A.L affectedEdges) {
    // The subclass hook runs first, so the fields it sets are copied below on every run.
    final boolean applicable = ā(graph, layout, affectedEdges);
    ignoreNodeLabels = Ĉ;
    ignoreEdgeLabels = đ;
    routeAllEdges = Ă;
    allowLabelMove = ċ;
    skipRouting = ę;
    // 0 means no grid.
    gridSpacing = ė;
    // A null origin leaves the placer's current origin in place.
    if (ě != null) {
      origin = ě;
    }
    return applicable;
  }

  protected double getNodeMargin() {
    return Ă();
  }

  protected void postProcess(mA graph) {
    ă(graph);
  }

  protected boolean isRelated(y.A.J edge1, y.A.J edge2) {
    return Ă(edge1, edge2);
  }

  protected b createInfo(y.A.L affectedEdges, y.A.J edge) {
    return ā(affectedEdges, edge);
  }

  /**
   * Checks the routes of the selected edges with the given settings ({@link #placeLabels}); returns
   * the provider that marks the selected edges whose routes have conflicts, or null if the check
   * does not apply.
   */
  y.A.L Ă(mA graph, BA configuration, y.A.L selectedEdges) {
    // The configuration argument is not used here, and null is handed to placeLabels as its second
    // argument.
    return placeLabels(graph, null, selectedEdges);
  }

  /**
   * Releases what the last run kept ({@link #cleanup}).
   */
  public void ā(mA graph) {
    cleanup(graph);
  }

  /**
   * The settings of the given edge during a run.
   */
  protected b ą(y.A.J edge) {
    return getInfo(edge);
  }

  /**
   * See {@link #resolveDependencies}.
   */
  protected HashSet ā(mA graph, y.A.A_2 primaryEdges, y.A.A_2 secondaryEdges) {
    return resolveDependencies(graph, primaryEdges, secondaryEdges);
  }
}
