package y.D;

/**
 * Attribute keys understood by the editors of int option items.
 */
public final class eA {
  /**
   * The class is never instantiated; it only gathers attribute keys.
   */
  private eA() {
  }

  /** Attribute key of the smallest value an int item accepts. */
  public static final String ơ = IntOptionItem.MIN_VALUE_KEY;
}
