package y.I;

/**
 * A geometric object that can tell its bounding box.
 */
public interface F {
  /** Returns the smallest rectangle that holds this object. */
  M ā();
}
