package y.G;

/**
 * A layout algorithm that works on an {@link mA}. Also holds the keys under which layout code
 * looks up commonly shared data providers of a graph.
 */
public interface y_2 {
  /** Key of the data provider that gives each node an identifying object. */
  Object Ą = "y.G.y_2.NODE_ID";

  /** Key of the data provider that gives each node its layer. */
  Object ą = "y.G.y_2.NODE_LAYER";

  /** Key of the data provider that marks the selected edges. */
  Object Ă = "y.G.y_2.SELECTED_EDGES";

  /** Key of the data provider that marks the selected nodes. */
  Object ă = "y.G.y_2.SELECTED_NODES";

  /** Returns whether this algorithm can lay out the given graph. */
  boolean ā(mA graph);

  /** Lays out the given graph. */
  void Ă(mA graph);
}
