package y.G;

/**
 * Keys of the data providers that describe which labels a labeling algorithm works on.
 */
public class h {
  private h() {
  }

  /** Key of the data provider that tells, per edge label, whether it is to be placed. */
  public static final Object Ŕ = "y.G.h.SELECTED_EDGE_LABELS";

  /** Key of the data provider that tells, per node label, whether it is to be placed. */
  public static final Object ŕ = "y.G.h.SELECTED_NODE_LABELS";

  /** Key of the data provider that marks the labels in focus, which are placed first. */
  public static final Object œ = "y.G.h.FOCUSED_LABELS";
}
