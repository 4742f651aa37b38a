/*
 * Factory methods that build key-value stores for graph nodes, edges and arbitrary keys, plus
 * plain HashMap and HashSet helpers. Three kinds of store back them. MapDataMap wraps a
 * java.util.Map. NodeArrayMap and EdgeArrayMap read and write caller-supplied arrays at the
 * position given by each element's index(). The versioned maps keep stamped entry objects inside
 * another provider and acceptor, so that all their values can be reset to a default at once. The
 * typed accessors (getInt, getDouble, getBool and their setters) behave differently per kind: some
 * convert between types, some fall back to 0 or false, and some throw
 * UnsupportedOperationException.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A utility class which provides means to create instances of various implementation
 * of {@link com.syvoto.yfiles.algorithms.IDataMap}, {@link com.syvoto.yfiles.algorithms.INodeMap} and {@link com.syvoto.yfiles.algorithms.IEdgeMap}.
 * In particular direct access to the data is implemented by array based maps.
 * {@link com.syvoto.yfiles.algorithms.IDataMap}s are based on {@link Map}.
 */
public final class Maps {

  /**
   * To prevent instantiations
   */
  private Maps() {}


  /**
   * Creates a map based on a {@link HashMap}
   *
   * @return the newly created map
   */
  public static <K, V> Map<K, V> createHashMap() {
    // Passing null takes the branch that skips copying, so the result starts empty.
    return createHashMap(null);
  }


  /**
   * Creates a map based on a {@link HashMap}  with initial data
   * 
   * @param init the initial data
   * @return the newly created map
   */
  public static <K, V> Map<K, V> createHashMap(Collection<Map.Entry<K, V>> init) {
    Map<K, V> map = new HashMap<>();

    // A null collection yields an empty map. Entries are put in iteration order, so if two entries
    // share a key, the later value overwrites the earlier one.
    if (init != null) {
      for (Map.Entry<K, V> entry : init) {
        map.put(entry.getKey(), entry.getValue());
      }
    }
    return map;
  }

  /**
   * Creates a Collection backed by a {@link HashSet}
   *
   * @return the newly created set
   */
  public static <T> Collection<T> createHashSet() {
    // The cast fixes the argument's type to the Iterable overload, whose null check then returns
    // an empty set.
    return createHashSet((Iterable<T>) null);
  }

  /**
   * Creates a Collection backed by a {@link HashSet} with initial data
   * 
   * @param init the initial data
   * @return the newly created set
   */
  public static <T> Collection<T> createHashSet(final Iterable<T> init) {
    // A Collection is copied in one step by the HashSet constructor; any other Iterable is added
    // element by element below. Either way duplicates collapse, so [a, a, b] gives a set of size
    // 2.
    if (init instanceof Collection<?>) {
      return new HashSet<T>((Collection<T>) init);
    }
    Collection<T> set = new HashSet<T>();
    if (init != null) {
      init.forEach(set::add);
    }
    return set;
  }

  //----------- node maps -----------

  /**
   * Creates a direct associated node map based on a double array.
   *
   * @param values the data
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createIndexNodeMap(@Nonnull double[] values) {
    // The array is kept by reference, not copied, so values written through the map land in the
    // caller's array and vice versa. Only the double accessors work on this map; the int, boolean
    // and Object ones find a null array and throw UnsupportedOperationException. The array must be
    // longer than every node index used, or the access throws ArrayIndexOutOfBoundsException,
    // which is not translated.
    return new NodeArrayMap(values, null, null, null);
  }

  /**
   * Creates a direct associated node map based on an int array.
   *
   * @param values the data
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createIndexNodeMap(@Nonnull int[] values) {
    return new NodeArrayMap(null, values, null, null);
  }

  /**
   * Creates a direct associated node map based on a boolean array.
   *
   * @param values the data
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createIndexNodeMap(@Nonnull boolean[] values) {
    return new NodeArrayMap(null, null, values, null);
  }

  /**
   * Creates a direct associated node map based on an Object array.
   *
   * @param values the data
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createIndexNodeMap(@Nonnull Object[] values) {
    return new NodeArrayMap(null, null, null, values);
  }

   /**
   * Creates a direct associated node map based on double, int, boolean and Object arrays.
   *
   * @param doubleValues the double data
   * @param intValues the int data
   * @param boolValues the bool data
   * @param objectValues the object data
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createIndexNodeMap(@Nonnull double[] doubleValues, @Nonnull int[] intValues,
                                            @Nonnull boolean[] boolValues, @Nonnull Object[] objectValues) {
    // Each typed accessor reads only its own array, so after setInt(n, 3) a getDouble(n) still
    // returns whatever doubleValues holds at n's index; the four channels never convert into one
    // another.
    return new NodeArrayMap(doubleValues, intValues, boolValues, objectValues);
  }

  /**
   * Creates a HashMap based INodeMap.
   *
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createHashedNodeMap() {
    // The HashMap is keyed by the node object itself rather than by its index, so there is no
    // length bound and no type check; a key never set reads as null, 0 or false.
    return new MapDataMap(new HashMap<Object, Object>());
  }

  /**
   * Creates a Map based INodeMap.
   *
   * @param map initial data
   * @return the newly created node map
   */
  @Nonnull
  public static INodeMap createNodeMap(@Nonnull Map<Object,Object> map) {
    // The given map becomes the live storage, so entries already in it are visible through the
    // node map and later writes show up in the caller's map.
    return new MapDataMap(map);
  }

  //----------- edge maps -----------

  /**
   * Creates a direct associated edge map based on a double array.
   *
   * @param values the data
   * @return the newly created edge map
   */
  @Nonnull
  public static IEdgeMap createIndexEdgeMap(@Nonnull double[] values) {
    // Same contract as the node variant, but positions come from Edge.index() and errors name
    // Edge.
    return new EdgeArrayMap(values, null, null, null);
  }

  /**
   * Creates a direct associated edge map based on a int array.
   *
   * @param values the data
   * @return the newly created edge map
   */
  @Nonnull
  public static IEdgeMap createIndexEdgeMap(@Nonnull int[] values) {
    return new EdgeArrayMap(null, values, null, null);
  }

  /**
   * Creates a direct associated edge map based on a boolean array.
   *
   * @param values the data
   * @return the newly created edge map
   */
  @Nonnull
  public static IEdgeMap createIndexEdgeMap(@Nonnull boolean[] values) {
    return new EdgeArrayMap(null, null, values, null);
  }

  /**
   * Creates a direct associated edge map based on a Object array.
   *
   * @param values the data
   * @return the newly created edge map
   */
  @Nonnull
  public static IEdgeMap createIndexEdgeMap(@Nonnull Object[] values) {
    return new EdgeArrayMap(null, null, null, values);
  }

  /**
   * Creates a direct associated edge map based on double, int, boolean and Object arrays.
   *
   * @param doubleValues the double data
   * @param intValues the int data
   * @param boolValues the bool data
   * @param objectValues the object data
   * @return the newly created edge map
  */
  @Nonnull
  public static IEdgeMap createIndexEdgeMap(@Nonnull double[] doubleValues, @Nonnull int[] intValues,
                                            @Nonnull boolean[] boolValues, @Nonnull Object[] objectValues) {
    // As with the node variant, the four arrays are independent channels addressed by the same
    // edge index.
    return new EdgeArrayMap(doubleValues, intValues, boolValues, objectValues);
  }

  /**
   * Creates a HashMap based IEdgeMap.
   *
   * @return the newly created edge map
   */
  @Nonnull
  public static IEdgeMap createHashedEdgeMap() {
    // The returned object is the same class as the hashed node and data maps, so it also satisfies
    // INodeMap and IDataMap.
    return new MapDataMap(new HashMap<Object, Object>());
  }

  /**
   * Creates a Map based IEdgeMap.
   *
   * @param map initial data
   * @return the newly created edge map
   */
  @Nonnull
  public static IEdgeMap createEdgeMap(@Nonnull Map<Object,Object> map) {
    return new MapDataMap(map);
  }

  //----------- data maps -----------

  /**
   * Creates a HashMap based IDataMap.
   *
   * @return the newly created data map
   */
  @Nonnull
  public static IDataMap createHashedDataMap() {
    // Delegates to createDataMap so that both data map factories produce the same wrapper.
    return createDataMap(new HashMap<Object, Object>());
  }

  /**
   * Creates a Map based IDataMap.
   *
   * @param map initial data
   * @return the newly created data map
   */
  @Nonnull
  public static IDataMap createDataMap(@Nonnull Map<Object,Object> map) {
    return new MapDataMap(map);
  }

  //************ Implementations *******************

  static class MapDataProvider implements IDataProvider {

    /**
     * Package-visible so that the writing subclass MapDataMap puts into the same map these getters
     * read.
     */
    Map<Object, Object> map;

    MapDataProvider(Map<Object, Object> map) {
      this.map = map;
    }

  public Object get(Object key) {
      return map.get(key);
    }

    public int getInt(Object key) {
      Object result = map.get(key);
      // Any Number is narrowed by intValue, so a stored Double 2.7 reads as 2; a missing key, a
      // null value or a non-numeric value such as a String all read as 0.
      return result instanceof Number ? ((Number) result).intValue() : 0;
    }

    public double getDouble(Object key) {
      Object result = map.get(key);
      // Missing and non-numeric values read as 0.0, and an Integer 3 reads as 3.0.
      return result instanceof Number ? ((Number) result).doubleValue() : 0;
    }

    public boolean getBool(Object key) {
      // Only a stored value equal to Boolean.TRUE counts as true; a missing key, null, the String
      // "true" or the number 1 all read as false.
      return Boolean.TRUE.equals(map.get(key));
    }
  }

  /**
   * Implements the data, node and edge map interfaces at once, so every hash-based factory above
   * can return the same class. Keys are not checked for type.
   */
  static class MapDataMap extends MapDataProvider implements IDataMap, INodeMap, IEdgeMap {

    MapDataMap(Map<Object, Object> map) {
      super(map);
    }

    public void set(Object key, Object value) {
      map.put(key, value);
    }

    public void setInt(Object key, int value) {
      // The value is boxed, so a later getDouble on the same key reads 3 back as 3.0 through the
      // Number branch of the getter.
      map.put(key, Integer.valueOf(value));
    }

    public void setDouble(Object key, double value) {
      map.put(key, Double.valueOf(value));
    }

    public void setBool(Object key, boolean value) {
      // Stores the shared Boolean constants, which getBool's equals check recognizes.
      map.put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }
  }

  /**
   * Array-backed node map. The constructor leaves unused arrays null, and every accessor turns the
   * resulting NullPointerException into UnsupportedOperationException. An accessor only works when
   * its array was given.
   */
  static final class NodeArrayMap implements INodeMap {

    double[] doubleValues;
    int[] intValues;
    boolean[] boolValues;
    Object[] objectValues;

    NodeArrayMap(double[] doubleValues, int[] intValues, boolean[] boolValues, Object[] objectValues) {
      this.doubleValues = doubleValues;
      this.intValues = intValues;
      this.boolValues = boolValues;
      this.objectValues = objectValues;
    }

    public Object get(Object key) {
      try {
        // A non-Node key fails the cast and becomes IllegalArgumentException. A null key passes
        // the cast but fails on index(), as does a null objectValues array; both land in the
        // NullPointerException handler, which tells them apart.
        return objectValues[((Node) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        // The handler checks causes in order: first a null key, then a node whose getGraph() is
        // null. Only when neither applies does it blame the missing array for this value type.
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get Object from this type of Map!");
      }
    }

    public double getDouble(Object key) {
      try {
        return doubleValues[((Node) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get double from this type of Map!");
      }
    }

    public int getInt(Object key) {
      try {
        return intValues[((Node) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get int from this type of Map!");
      }
    }

    public boolean getBool(Object key) {
      try {
        return boolValues[((Node) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");
      }
    }

    public void set(Object key, Object value) {
      try {
        // The write goes straight into the array the factory received, so the caller sees it
        // without any copy.
        objectValues[((Node) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set Object in this type of Map!");
      }
    }

    public void setDouble(Object key, double value) {
      try {
        doubleValues[((Node) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set double in this type of Map!");
      }
    }

    public void setInt(Object key, int value) {
      try {
        intValues[((Node) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set int in this type of Map!");
      }
    }

    public void setBool(Object key, boolean value) {
      try {
        boolValues[((Node) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Node) {
          Node n = (Node) key;
          if (n.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");
      }
    }
  }

  /**
   * Edge counterpart of NodeArrayMap with the same error translation, using Edge.index() for
   * positions and Edge.getGraph() to detect an edge outside a graph.
   */
  static private final class EdgeArrayMap implements IEdgeMap {

    double[] doubleValues;
    int[] intValues;
    boolean[] boolValues;
    Object[] objectValues;

    EdgeArrayMap(double[] doubleValues, int[] intValues, boolean[] boolValues, Object[] objectValues) {
      this.doubleValues = doubleValues;
      this.intValues = intValues;
      this.boolValues = boolValues;
      this.objectValues = objectValues;
    }

    public Object get(Object key) {
      try {
        // As in the node map, a wrong key type gives IllegalArgumentException, while a null key
        // and a null objectValues array both arrive as NullPointerException and are separated in
        // the handler.
        return objectValues[((Edge) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get Object from this type of Map!");
      }
    }

    public double getDouble(Object key) {
      try {
        return doubleValues[((Edge) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get double from this type of Map!");
      }
    }

    public int getInt(Object key) {
      try {
        return intValues[((Edge) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get int from this type of Map!");
      }
    }

    public boolean getBool(Object key) {
      try {
        return boolValues[((Edge) key).index()];
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Argument is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");
      }
    }

    public void set(Object key, Object value) {
      try {
        objectValues[((Edge) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set Object in this type of Map!");
      }
    }

    public void setDouble(Object key, double value) {
      try {
        doubleValues[((Edge) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set double in this type of Map!");
      }
    }

    public void setInt(Object key, int value) {
      try {
        intValues[((Edge) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set int in this type of Map!");
      }
    }

    public void setBool(Object key, boolean value) {
      try {
        boolValues[((Edge) key).index()] = value;
      } catch (ClassCastException ce) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        } else if (key instanceof Edge) {
          Edge edge = (Edge) key;
          if (edge.getGraph() == null){
            throw new IllegalArgumentException("Key is not in graph");
          }
        }
        throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");
      }
    }
  }

  /**
   * Stores an ObjectMapEntry per key in a backing provider and acceptor, and stamps each entry
   * with the map's version. Raising the version makes every existing entry stale at once, so a
   * reset costs O(1) and no stored entry needs to be visited.
   */
  private static final class VersionedObjectMap implements INodeMap, IEdgeMap {

    /**
     * Mutable holder kept in the backing storage. Later sets update its fields in place instead of
     * storing a new object.
     */
    static final class ObjectMapEntry {
      public int version;
      public Object value;
    }

    /**
     * Starts at 0 and is raised to 1 by the constructor's reset, so the first entry written is
     * stamped 1.
     */
    private int version;
    private final IDataProvider provider;
    private final IDataAcceptor acceptor;
    private Object defaultValue;

    public VersionedObjectMap(IDataMap map, Object defaultValue) {
      // The same map serves as provider and acceptor, so entries written by set are found again by
      // get.
      this(map, map, defaultValue);
    }

    public VersionedObjectMap(IDataProvider provider, IDataAcceptor acceptor, Object defaultValue) {
      this.provider = provider;
      this.acceptor = acceptor;
      // Constructing goes through the reset, which records the default and raises the version.
      resetAll2(defaultValue);
    }

    public void resetAll2(Object defaultValue) {
      this.defaultValue = defaultValue;
      // Every entry stamped with an older version now reads as the default until it is set again.
      version++;
    }

    public Object get(Object key) {
      // The backing provider must hold only ObjectMapEntry values for these keys; anything else
      // fails this cast with ClassCastException.
      ObjectMapEntry entry = (ObjectMapEntry) provider.get(key);
      if (entry == null) {
        return defaultValue;
      }
      // A stale entry drops its value reference here but keeps its old version, so it keeps
      // reading as the default until set stamps it again.
      if (entry.version != version) {
        entry.value = null;
        return defaultValue;
      }
      return entry.value;
    }

    public void set(Object key, Object value) {
      // The acceptor is called only the first time a key is seen; after that the existing entry is
      // updated in place.
      ObjectMapEntry entry = (ObjectMapEntry) provider.get(key);
      if (entry == null) {
        entry = new ObjectMapEntry();
        entry.value = value;
        entry.version = version;
        acceptor.set(key, entry);
      } else {
        entry.value = value;
        entry.version = version;
      }
    }

    /**
     * The typed getters throw, although the typed setters below accept values.
     */
    public boolean getBool(Object key) {
      throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
      throw new UnsupportedOperationException();
    }

    public int getInt(Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * The primitive is boxed and stored as an ordinary Object value through set.
     */
    public void setBool(Object key, boolean value) {
      set(key, value);
    }

    public void setDouble(Object key, double value) {
      set(key, value);
    }

    public void setInt(Object key, int value) {
      set(key, value);
    }
  }

  /**
   * Internal map for int data.
   * @deprecated Intended for internal use only.
   */
  @Deprecated
  @Internal
  public static final class HighPerformanceIntMap implements INodeMap, IEdgeMap {

    /**
     * Per-key holder with a primitive int, so reads and writes of the value need no boxing.
     */
    static final class IntMapEntry {
      public int version;
      public int value;
    }

    /**
     * Same versioning scheme as VersionedObjectMap: after resetAll(0), an entry set to 5 under
     * version 1 reads as 0 under version 2 until setInt stamps it again.
     */
    private int version;
    private final IDataAcceptor acceptor;
    private final IDataProvider provider;
    private int defaultInt;
    /**
     * Boxed copy of defaultInt, made once per reset so that get can return it without boxing on
     * every miss.
     */
    private Integer defaultValue;

    public HighPerformanceIntMap(IDataMap map, int defaultInt) {
      this(map, map, defaultInt);
    }

    public HighPerformanceIntMap(IDataProvider provider, IDataAcceptor acceptor, int defaultInt) {
      this.provider = provider;
      this.acceptor = acceptor;
      resetAll(defaultInt);
    }

    public void resetAll(int defaultInt) {
      this.defaultInt = defaultInt;
      this.defaultValue = Integer.valueOf(defaultInt);
      // The version is raised after both defaults are stored, so a stale entry reads the new
      // default.
      ++version;
    }

    public Object get(Object key) {
      // Unlike VersionedObjectMap, a stale entry is left untouched here; setInt later overwrites
      // its value and version.
      IntMapEntry entry = (IntMapEntry) provider.get(key);
      if (entry == null) {
        return defaultValue;
      } else if (entry.version != this.version) {
        return defaultValue;
      } else {
        return Integer.valueOf(entry.value);
      }
    }

    public void set(Object key, Object value) {
      // The value must be a Number: null throws NullPointerException, another type throws
      // ClassCastException, and a Double 2.9 is stored as 2.
      setInt(key, ((Number) value).intValue());
    }

    public boolean getBool(Object key) {
      throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
      // Widens the int result, so the default or stored value 4 reads as 4.0.
      return getInt(key);
    }

    public int getInt(Object key) {
      // Same three-way choice as get, without boxing: no entry or a stale entry gives defaultInt,
      // a current entry gives its value.
      IntMapEntry entry = (IntMapEntry) provider.get(key);
      if (entry == null) {
        return defaultInt;
      } else if (entry.version != this.version) {
        return defaultInt;
      } else {
        return entry.value;
      }
    }

    public void setBool(Object key, boolean value) {
      throw new UnsupportedOperationException();
    }

    public void setDouble(Object key, double value) {
      throw new UnsupportedOperationException();
    }

    public void setInt(Object key, int value) {
      // A new entry is handed to the acceptor once; later writes mutate it, so the provider must
      // read the same storage the acceptor writes.
      IntMapEntry entry = (IntMapEntry) provider.get(key);
      if (entry == null) {
        entry = new IntMapEntry();
        entry.value = value;
        entry.version = this.version;
        acceptor.set(key, entry);
      } else {
        entry.value = value;
        entry.version = this.version;
      }
    }
  }

  /**
   * Internal map for double data.
   * @deprecated Intended for internal use only.
   */
  @Deprecated
  @Internal
  public static final class HighPerformanceDoubleMap implements INodeMap, IEdgeMap {

    /**
     * Per-key holder with a primitive double value and the version it was written under.
     */
    static final class DoubleMapEntry {
      public int version;
      public double value;
    }

    private int version;
    private final IDataProvider provider;
    private final IDataAcceptor acceptor;
    private double defaultDouble;
    /**
     * Boxed default built once per reset for get, which returns Objects.
     */
    private Double defaultValue;

    /**
     * The parameter named defaultInt is a double and goes through unchanged as the default double.
     */
    public HighPerformanceDoubleMap(IDataMap map, double defaultInt) {
      this(map, map, defaultInt);
    }

    public HighPerformanceDoubleMap(IDataProvider provider, IDataAcceptor acceptor, double defaultDouble) {
      this.provider = provider;
      this.acceptor = acceptor;
      resetAll(defaultDouble);
    }

    public void resetAll(double defaultDouble) {
      this.defaultDouble = defaultDouble;
      this.defaultValue = Double.valueOf(defaultDouble);
      // The new version makes every existing entry read as the new default.
      ++version;
    }

    public Object get(Object key) {
      DoubleMapEntry entry = (DoubleMapEntry) provider.get(key);
      if (entry == null) {
        return defaultValue;
      } else if (entry.version != this.version) {
        return defaultValue;
      } else {
        return Double.valueOf(entry.value);
      }
    }

    public void set(Object key, Object value){
      // Any Number is widened with doubleValue, so an Integer 3 is stored as 3.0. A null or
      // non-numeric value throws.
      setDouble(key, ((Number)value).doubleValue());
    }

    public boolean getBool(Object key) {
      throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
      DoubleMapEntry entry = (DoubleMapEntry) provider.get(key);
      if (entry == null) {
        return defaultDouble;
      } else if (entry.version != this.version) {
        return defaultDouble;
      } else {
        return entry.value;
      }
    }

    public int getInt(Object key) {
      // Math.rint rounds half to even before the cast, so 2.5 gives 2, 3.5 gives 4 and 2.6 gives
      // 3; values beyond the int range are clamped by the cast to Integer.MIN_VALUE or
      // Integer.MAX_VALUE.
      return (int)Math.rint(getDouble(key));
    }

    public void setBool(Object key, boolean value) {
      throw new UnsupportedOperationException();
    }

    /**
     * The acceptor is called only on the first write for a key; later writes reuse the entry and
     * restamp it with the current version.
     */
    public void setDouble(Object key, double value) {
      DoubleMapEntry entry = (DoubleMapEntry) provider.get(key);
      if (entry == null) {
        entry = new DoubleMapEntry();
        entry.value = value;
        entry.version = this.version;
        acceptor.set(key, entry);
      } else {
        entry.value = value;
        entry.version = this.version;
      }
    }

    public void setInt(Object key, int value) {
      // Ints are stored widened to double, and every int converts to double without loss, so
      // getInt returns the same number after the rint round trip.
      setDouble(key, (double)value);
    }
  }
}
