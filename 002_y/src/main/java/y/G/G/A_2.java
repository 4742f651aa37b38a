package y.G.G;

/**
 * Keys of the data that the orthogonal layout steps share through the graph.
 */
public final class A_2 {
  /**
   * The class holds only keys and is never instantiated.
   */
  private A_2() {
  }

  /**
   * Key of the edge map that gives each edge its segment settings ({@link D_2}).
   */
  public static final Object չ = "y.G.G.A_2.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
}
