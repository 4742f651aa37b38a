package y.G.C;

/**
 * Control flag of this package; its code behaves normally while the flag is false.
 */
public final class Flags {
  /**
   * Private: the class only holds a static flag. Being static and not volatile, the flag is shared
   * by all users, with no visibility guarantee across threads.
   */
  private Flags() {
  }

  /** The control flag; false is the normal path. */
  public static boolean flag;
}
