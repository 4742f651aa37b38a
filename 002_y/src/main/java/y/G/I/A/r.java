package y.G.I.A;

/**
 * A stage of the force directed layout that works on the node and edge data of a run, see the
 * methods of {@link z} that add stages.
 */
public interface r {
  /**
   * Runs the stage.
   *
   * @param context the running controller
   * @param data the node and edge data of the run
   */
  void ā(IA context, s data);
}
