package y.D;

/**
 * Attribute keys understood by the editors of double option items.
 */
public final class j {
  /**
   * The class is never instantiated; it only gathers attribute keys.
   */
  private j() {
  }

  /** Attribute key of the smallest value a double item accepts. */
  public static final String Ƒ = sA.MIN_VALUE_KEY;
}
