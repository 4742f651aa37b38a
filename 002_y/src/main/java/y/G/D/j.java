package y.G.D;

/**
 * Records of edges whose end nodes may change while a layout runs.
 */
final class j {
  /**
   * The class only holds the nested record and is never instantiated.
   */
  private j() {
  }

  /**
   * The end nodes an edge had when it was recorded, and the bends kept at each end (relative to
   * the end node, or null) once an end has moved to another node.
   */
  static final class A_2 {
    /** The source node the edge had. */
    final y.A.V ā;

    /** The target node the edge had. */
    final y.A.V Ă;

    /** The bends kept at the source end, or null. */
    y.A.b ă;

    /** The bends kept at the target end, or null. */
    y.A.b Ą;

    /**
     * The kept bends start as null. Only the end nodes are fixed when the record is made.
     */
    A_2(y.A.V source, y.A.V target) {
      this.ā = source;
      this.Ă = target;
    }
  }
}
