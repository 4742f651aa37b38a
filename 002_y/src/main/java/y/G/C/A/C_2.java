package y.G.C.A;

/**
 * An extension of the graph partition: it is set up when the partition is built and released when
 * the partition is cleared.
 */
public interface C_2 {
  /**
   * Sets up the extension for the given routing context and partition.
   */
  void ā(L context, RoutingStage partition);

  /**
   * Releases everything the extension keeps.
   */
  void Č();
}
