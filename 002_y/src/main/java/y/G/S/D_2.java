package y.G.S;

/**
 * Keys of the data providers that describe how the nodes of a graph are grouped.
 */
public class D_2 {
  /**
   * This class only holds keys. A grouping is used only when the node id, parent id and group node
   * providers are all registered.
   */
  private D_2() {
  }

  /** Key of the data provider that gives each node its id; a node without one is its own id. */
  public static final Object ą = "y.G.S.D_2.NODE_ID";

  /** Key of the data provider that gives each node the id of its parent group node. */
  public static final Object Ă = "y.G.S.D_2.PARENT_NODE_ID";

  /** Key of the data provider that marks the group nodes. */
  public static final Object ā = "y.G.S.D_2.GROUP_NODE";

  /** Key of the data provider that gives each group node its minimum size. */
  public static final Object Ą = "y.G.S.D_2.MINIMUM_NODE_SIZE";

  /** Key of the data provider that gives each group node the insets around its content. */
  public static final Object ă = "y.G.S.D_2.GROUP_NODE_INSETS";
}
