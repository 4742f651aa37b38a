package y.A;

/**
 * Read access to values associated with keys (nodes, edges or any other object).
 */
public interface L {
  /** Returns the object value for the given key. */
  Object Ą(Object key);

  /** Returns the int value for the given key. */
  int ā(Object key);

  /** Returns the double value for the given key. */
  double ă(Object key);

  /** Returns the boolean value for the given key. */
  boolean Ă(Object key);
}
