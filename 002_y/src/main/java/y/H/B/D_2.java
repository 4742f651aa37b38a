package y.H.B;

/**
 * The kind of element a GraphML data key is declared for.
 */
public final class D_2 {
  /** Data of nodes. */
  public static final D_2 ă = new D_2("node");
  /** Data of edges. */
  public static final D_2 ā = new D_2("edge");
  /** Data of graphs. */
  public static final D_2 ć = new D_2("graph");

  private final String name;

  private D_2(String name) {
    this.name = name;
  }

  /** Returns the value of the <code>for</code> attribute of a key with this scope. */
  public String toString() {
    return name;
  }
}
