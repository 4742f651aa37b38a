package y.G.G.F;

/**
 * Control flag of this package; its code behaves normally while the flag is false.
 */
public final class A_2 {
  /**
   * The class has no instances; only its static members are used.
   */
  private A_2() {
  }

  /**
   * Data provider key for the nodes that are marked: the labels of edges at such nodes are not
   * moved.
   */
  public static final Object ĉ = "y.G.G.F.A_2.MARKED_NODES";

  /** The control flag; false is the normal path. */
  public static boolean Ą;
}
