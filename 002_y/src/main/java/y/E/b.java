package y.E;

/**
 * A number that can be read.
 */
public interface b {
  /** Returns the value. */
  double ą();
}
