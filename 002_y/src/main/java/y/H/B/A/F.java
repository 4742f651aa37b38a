package y.H.B.A;

/**
 * The order in which the writers of GraphML data keys write their data, when more than one writer
 * writes data for the same element.
 */
public final class F {
  /** The normal order: writers of this precedence write in the order they were registered. */
  public static final F Ć = new F("default");

  private final String name;

  /**
   * The constructor is private, so only the constants declared here exist, and they can be
   * compared by identity.
   */
  private F(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
