package y.H.B.C;

/**
 * Control flag of the serializers of this package; they behave normally while it is false.
 */
public final class F {
  /**
   * No instances; the flag is only reached statically.
   */
  private F() {
  }

  /** The control flag; false is the normal path. */
  public static boolean Ĉ;
}
