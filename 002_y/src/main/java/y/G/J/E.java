package y.G.J;

/**
 * Control flag of the label placement classes; they behave normally while it is 0.
 */
public final class E {
  /**
   * Holder of the flag only; never instantiated.
   */
  private E() {
  }

  /** The control flag; 0 is the normal path. */
  public static int ჳ;
}
