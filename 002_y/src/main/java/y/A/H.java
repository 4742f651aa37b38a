package y.A;

/**
 * Write access to values associated with keys (nodes, edges or any other object).
 */
public interface H {
  /** Stores an object value for the given key. */
  void ā(Object key, Object value);

  /** Stores an int value for the given key. */
  void ā(Object key, int value);

  /** Stores a double value for the given key. */
  void ā(Object key, double value);

  /** Stores a boolean value for the given key. */
  void ā(Object key, boolean value);
}
