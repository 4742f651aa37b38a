/*
 * Holds the fixed settings of one bus routing run, set once in the constructor and only read
 * afterwards: which edges are selected, whether and on which grid they are routed, the two minimum
 * distances and the crossing cost. The nested grid type pairs an origin with a spacing, and the
 * settings hand out both the grid and its spacing. The static key is a plain string constant, so
 * any code that registers or looks up the descriptor provider has to use this exact object.
 */
package y.G.C;

/**
 * The settings of the bus routing that the label placer of the buses ({@link DescriptorLayouter})
 * works with: the key of the bus descriptors ({@link G}) of the edges, the key of the edges to
 * route, the grid, the minimum distances and the cost of a crossing.
 */
class BA {
  /**
   * The key of the data provider that gives each edge its bus descriptor ({@link G}).
   */
  static final Object Ấ = "y.G.C.BA.EDGE_DESCRIPTOR_DPKEY";

  private final Object selectionKey;
  private final boolean gridEnabled;
  private final A_2 grid;
  private final double minimumNodeDistance;
  private final double minimumEdgeDistance;
  private final double crossingCost;

  /**
   * Creates the settings: <code>selectionKey</code> names the data provider that marks the edges
   * to route, the grid is used only if <code>gridEnabled</code> is set.
   */
  BA(Object selectionKey, boolean gridEnabled, A_2 grid, double minimumNodeDistance,
      double minimumEdgeDistance, double crossingCost) {
    this.selectionKey = selectionKey;
    this.gridEnabled = gridEnabled;
    this.grid = grid;
    this.minimumNodeDistance = minimumNodeDistance;
    this.minimumEdgeDistance = minimumEdgeDistance;
    this.crossingCost = crossingCost;
  }

  /**
   * Whether the edges are routed on the grid.
   */
  boolean isGridEnabled() {
    return gridEnabled;
  }

  /**
   * The spacing of the grid.
   */
  double ي() {
    // Reads the spacing straight from the grid, so the grid has to be non-null whenever this is
    // called, even when the grid is switched off.
    return grid.spacing;
  }

  /**
   * The grid.
   */
  A_2 getGrid() {
    return grid;
  }

  /**
   * The key of the data provider that marks the edges to route.
   */
  Object getSelectionKey() {
    return selectionKey;
  }

  /**
   * Whether the edge is to be routed: a missing selection provider selects every edge.
   */
  boolean Ċ(y.A.J edge, y.A.L selection) {
    // The selection provider is passed in, not stored; this class keeps only its key. With a null
    // provider every edge counts as selected, otherwise the provider's answer decides.
    return selection == null || selection.Ă(edge);
  }

  /**
   * The minimum distance between an edge and a node.
   */
  double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  /**
   * The cost of a crossing of two edges.
   */
  double getCrossingCost() {
    return crossingCost;
  }

  /**
   * The minimum distance between two edges.
   */
  double getMinimumEdgeDistance() {
    return minimumEdgeDistance;
  }

  /**
   * A grid of lines that lie <code>spacing</code> apart and run through the origin.
   */
  static final class A_2 {
    private final y.I.O origin;
    private final double spacing;

    A_2(y.I.O origin, double spacing) {
      this.origin = origin;
      this.spacing = spacing;
    }

    /**
     * The origin of the grid.
     */
    y.I.O getOrigin() {
      return origin;
    }
  }
}
