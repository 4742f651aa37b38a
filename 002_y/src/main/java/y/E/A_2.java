package y.E;

/**
 * A point in the plane that can be read.
 */
public interface A_2 {
  /** Returns the x coordinate. */
  double Ă();

  /** Returns the y coordinate. */
  double ā();
}
