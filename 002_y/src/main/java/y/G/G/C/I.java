package y.G.G.C;

/**
 * A step of the orthogonal layout that gives the edges of a shape their bends: it is given the
 * shape, then run.
 */
public interface I {
  /**
   * Sets the shape the step works on.
   */
  void ā(P shape);

  /**
   * Runs the step on the shape.
   */
  void ċ();
}
