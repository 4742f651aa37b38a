package y.G;

/**
 * Keys of the data providers that describe how edges are grouped and where they may attach to
 * their nodes.
 */
public class O_2 {
  /**
   * The class only holds keys, so it is never instantiated.
   */
  private O_2() {
  }

  /** Key of the data provider that gives each edge a group id at its source. */
  public static final Object ㄐ = "y.G.O_2.SOURCE_GROUP_ID";

  /** Key of the data provider that gives each edge a group id at its target. */
  public static final Object ㄓ = "y.G.O_2.TARGET_GROUP_ID";

  /** Key of the data provider that gives each edge a port group id at its source. */
  public static final Object ㄑ = "y.G.O_2.SOURCE_PORT_GROUP_ID";

  /** Key of the data provider that gives each edge a port group id at its target. */
  public static final Object ㄒ = "y.G.O_2.TARGET_PORT_GROUP_ID";

  /** Key of the data provider that gives each edge its port constraint at the source. */
  public static final Object ㄔ = "y.G.O_2.SOURCE_PORT_CONSTRAINT";

  /** Key of the data provider that gives each edge its port constraint at the target. */
  public static final Object ㄕ = "y.G.O_2.TARGET_PORT_CONSTRAINT";
}
