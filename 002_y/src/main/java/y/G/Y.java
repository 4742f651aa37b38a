package y.G;

/**
 * Adds, removes and creates the labels of a layout graph, so that layout algorithms can change
 * the labels of a graph whose storage they do not know. Created labels are not yet added.
 */
public interface Y {
  /** Returns the graph whose labels this helper changes. */
  mA ā();

  /** Adds the node label to the node. */
  void ā(y.A.V node, x label);

  /** Removes the node label from the node. */
  void Ă(y.A.V node, x label);

  /** Creates a node label of the size of the given box, with the default node label model. */
  x ā(y.A.V node, y.I.N box);

  /** Creates a node label of the size of the given box, placed by the given model. */
  x ā(y.A.V node, y.I.N box, k model);

  /** Adds the edge label to the edge. */
  void ā(y.A.J edge, J_2 label);

  /** Removes the edge label from the edge. */
  void Ă(y.A.J edge, J_2 label);

  /** Creates an edge label of the size of the given box, with the default edge label model. */
  J_2 ā(y.A.J edge, y.I.N box);

  /**
   * Creates an edge label of the size of the given box, placed by the given model, with the given
   * preferred placement (null leaves it unset).
   */
  J_2 ā(y.A.J edge, y.I.N box, d model, A_2 placement);
}
