package y.H.B.B;

import java.util.HashMap;

/**
 * The creation properties of the item being read: values by key that the readers of its
 * attributes and data store and that its creation may use (for example whether a node is a group
 * node). A read offers them as a service of the context.
 */
public class O extends HashMap {
  /** Returns whether the property of the given key is set to {@link Boolean#TRUE}. */
  public boolean ā(final String key) {
    // Only Boolean.TRUE counts; a missing key, null or the string "true" all give false.
    return Boolean.TRUE.equals(get(key));
  }
}
