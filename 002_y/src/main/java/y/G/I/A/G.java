package y.G.I.A;

/**
 * A vector in three dimensions, read-only.
 */
public interface G {
  /** Returns the x component. */
  double ā();

  /** Returns the y component. */
  double Ą();

  /** Returns the z component. */
  double ă();
}
