package y.H;

import java.util.HashMap;

/**
 * The link data of one graph element for an export: text values by key, such as the address the
 * element links to and the target frame of the link.
 */
public class I extends HashMap {
  /** Returns the value stored for the key, or null if there is none. */
  public String Ă(final String key) {
    final Object value = get(key);
    return value == null ? null : value.toString();
  }
}
