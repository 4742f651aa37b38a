package y.G;

/**
 * Descriptive names of the keys under which layout code looks up data providers of a graph.
 */
public final class GraphKeys {
  /**
   * The class has no instances. Each key is the same object as its O_2 counterpart, so either
   * finds the same provider.
   */
  private GraphKeys() {
  }

  /** Key of the data provider that gives each edge the constraint of its source port. */
  public static final Object SOURCE_PORT_DPKEY = O_2.ㄔ;

  /** Key of the data provider that gives each edge the constraint of its target port. */
  public static final Object TARGET_PORT_DPKEY = O_2.ㄕ;
}
