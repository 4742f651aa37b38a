package y.G.G.B;

/**
 * A step of the orthogonal layout that shortens the edges of a shape by adding minimum distances
 * between the slots of the two axes.
 */
public interface C_2 {
  /**
   * Compacts the shape; the slot maps hold the slots of the two axes.
   */
  void ā(y.G.G.C.P shape, K dirX, K dirY);
}
