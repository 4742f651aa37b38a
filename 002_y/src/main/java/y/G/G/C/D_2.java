package y.G.G.C;

/**
 * Describes the shapes that the nodes get in a step of the orthogonal layout that splits nodes
 * ({@link F}): it is told about the subdivisions of the split graph, so that the data it keeps
 * follows the new edges and faces.
 */
public interface D_2 extends y.G.H.c {
  /**
   * Returns the weight kept for the edge; 0 if none is kept. The edge's data follows it onto the
   * pieces it is later replaced by.
   */
  int Ă(y.A.J edge);
}
