package y.E;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A plain key to value store backed by a HashMap, so keys are compared by equals and hashCode.
 */
public class q {
  private final Map map = new HashMap();

  /** Creates an empty store. */
  public q() {
  }

  /** Returns the value stored for the key, or null. */
  public Object ă(Object key) {
    return map.get(key);
  }

  /** Returns whether a value is stored for the key. */
  public boolean ā(Object key) {
    // This tells a key stored with a null value apart from an absent key; ă returns null for both.
    return map.containsKey(key);
  }

  /** Stores the value for the key, replacing any earlier value. */
  public void ā(Object key, Object value) {
    map.put(key, value);
  }

  /** Removes all entries. */
  public void Ă() {
    map.clear();
  }

  /** Returns an iterator over the entries (Map.Entry) of this store. */
  public Iterator ā() {
    // Iterator.remove on this iterator removes the entry from the store.
    return map.entrySet().iterator();
  }
}
