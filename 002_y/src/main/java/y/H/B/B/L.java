package y.H.B.B;

/**
 * The order in which the readers of GraphML data keys are asked for their data, when more than one
 * reader handles the same element.
 */
public final class L {
  /** The normal order: readers of this precedence are asked in the order they were registered. */
  public static final L ā = new L("default");

  private final String name;

  /**
   * Private, so the constants are the only instances and precedences can be compared by identity.
   */
  private L(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
