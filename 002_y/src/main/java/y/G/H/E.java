package y.G.H;

/**
 * A step that makes the graph of a planar information ({@link F}) planar: it hides the edges that
 * would cross and embeds the rest.
 */
public interface E {
  /** Planarizes the graph of the given planar information. */
  void ā(F info);

  /** Returns the edges that were hidden to make the graph planar. */
  y.A.A_2 Ă();

  /** Returns the first node of the node order used for the planarization. */
  y.A.V ą();

  /** Returns the last node of the node order used for the planarization. */
  y.A.V ă();
}
