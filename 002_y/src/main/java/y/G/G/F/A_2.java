package y.G.G.F;

/**
 * Control flag of this package; its code behaves normally while the flag is false.
 */
public final class A_2 {
  private A_2() {
  }

  /** The control flag; false is the normal path. */
  public static boolean Ą;
}
