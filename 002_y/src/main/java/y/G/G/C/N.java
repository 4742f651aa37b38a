package y.G.G.C;

/**
 * A step of the orthogonal layout that prepares a shape: it is given the shape, then run.
 */
public interface N {
  /**
   * Sets the shape the step works on.
   */
  void Ă(P context);

  /**
   * Runs the step on the shape.
   */
  void ɤ();
}
