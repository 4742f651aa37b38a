package y.E;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose keys are ordered pairs of objects: (a, b) and (b, a) are different keys.
 */
public class $A {
  private final Map values;

  /** Creates an empty map with room for about the given number of pairs. */
  public $A(int capacity) {
    // Sized so the given number of pairs fits under the default load factor of 0.75. For example,
    // 12 pairs give 17, and the result is never below 16.
    values = new HashMap(Math.max(16, capacity * 4 / 3 + 1));
  }

  /** Stores the value for the pair (first, second), replacing an earlier one. */
  public void ā(Object first, Object second, Object value) {
    values.put(o.ā(first, second), value);
  }

  /** Returns whether a value is stored for the pair (first, second). */
  public boolean Ă(Object first, Object second) {
    return values.containsKey(o.ā(first, second));
  }
}
