package y.E;

import java.util.HashMap;

/**
 * Factory methods for node maps, edge maps and general maps. The maps themselves come from
 * {@link DataMaps}: the hash based ones are backed by a new HashMap each, the array based ones
 * read and write the given array at the node or edge index.
 */
public class g {
  private g() {
  }

  /** Creates a node map backed by a new HashMap. */
  public static y.A.K ă() {
    // Each call passes its own new HashMap.
    return DataMaps.nodeMap(new HashMap());
  }

  /** Creates an edge map backed by a new HashMap. */
  public static y.A.M Ă() {
    return DataMaps.edgeMap(new HashMap());
  }

  /** Creates an edge map backed by the given map, which is used in place. */
  public static y.A.M Ă(java.util.Map map) {
    // The caller's map is handed on as it is; no copy is made here.
    return DataMaps.edgeMap(map);
  }

  /** Creates a node map backed by the given map, which is used in place. */
  public static y.A.K ă(java.util.Map map) {
    return DataMaps.nodeMap(map);
  }

  /** Creates a map for arbitrary keys backed by a new HashMap. */
  public static y.A.O ā() {
    // Unlike the node and edge variants, this one leaves the backing map to DataMaps.createMap.
    return DataMaps.createMap();
  }

  /** Creates a node map over the given array, indexed by node index. */
  public static y.A.K ā(int[] values) {
    // The array overloads differ only in element type; the caller's array is handed on, not copied
    // here.
    return DataMaps.nodeMap(values);
  }

  /** Creates a node map over the given array, indexed by node index. */
  public static y.A.K ā(double[] values) {
    return DataMaps.nodeMap(values);
  }

  /** Creates a node map over the given array, indexed by node index. */
  public static y.A.K ā(Object[] values) {
    return DataMaps.nodeMap(values);
  }

  /** Creates a node map over the given array, indexed by node index. */
  public static y.A.K Ă(boolean[] values) {
    return DataMaps.nodeMap(values);
  }

  /** Creates an edge map over the given array, indexed by edge index. */
  public static y.A.M Ă(int[] values) {
    return DataMaps.edgeMap(values);
  }

  /** Creates an edge map over the given array, indexed by edge index. */
  public static y.A.M Ă(double[] values) {
    return DataMaps.edgeMap(values);
  }

  /** Creates an edge map over the given array, indexed by edge index. */
  public static y.A.M Ă(Object[] values) {
    return DataMaps.edgeMap(values);
  }

  /** Creates an edge map over the given array, indexed by edge index. */
  public static y.A.M ā(boolean[] values) {
    return DataMaps.edgeMap(values);
  }
}
