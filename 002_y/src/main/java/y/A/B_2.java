package y.A;

import java.util.Iterator;

/**
 * The view of a graph that layout code needs to look up registered data: the data providers by
 * key and the node objects.
 */
public interface B_2 {
  /** Returns the data provider registered under the given key, or null. */
  L Ă(Object key);

  /** Returns an iterator over the node objects. */
  Iterator Ă();
}
