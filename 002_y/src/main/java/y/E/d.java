package y.E;

/**
 * A point in the plane that can be written.
 */
public interface d {
  /** Sets the x coordinate. */
  void Ă(double x);

  /** Sets the y coordinate. */
  void ā(double y);
}
