/*
 * Maps nodes to values in a hash map, filled through the package-private setter and read back by
 * node.
 */
package y.G.C;

import java.util.HashMap;

/**
 * Hash based data of the nodes.
 */
class U implements y.A.L {
  private final HashMap values = new HashMap();

  public Object Ą(Object key) {
    return values.get(key);
  }

  public int ā(Object key) {
    return ((Integer) values.get(key)).intValue();
  }

  public double ă(Object key) {
    return ((Double) values.get(key)).doubleValue();
  }

  public boolean Ă(Object key) {
    return ((Boolean) values.get(key)).booleanValue();
  }

  /**
   * A second value for the same node replaces the first.
   */
  void ā(y.A.V node, Object value) {
    values.put(node, value);
  }
}
