package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods for common <code>IDataMap</code> operations.
 * 
 */
public final class Maps {

  /**
   * This is a utility class with static members only, so it has no instances.
   */
  private Maps() {
  }

  /**
   * Creates a new, empty HashMap.
   * @return An empty {@link HashMap}.
   */
  @Nonnull
  public static final <K, V> Map<K, V> createHashMap() {
    // The cast selects the Collection overload, and passing null there yields an empty map.
    return createHashMap((Collection<Map.Entry<K, V>>) null);
  }

  /**
   * Creates a new HashMap that will contain the given mappings.
   * @param initialMappings Mappings that the map will initially be populated with, may be <code>null</code>.
   * @return A {@link HashMap} populated with the given initialMappings.
   */
  @Nonnull
  public static final <K, V> Map<K, V> createHashMap(@Nullable Collection<Map.Entry<K,V>> initialMappings) {
    final HashMap<K, V> res = new HashMap<>();
    if (initialMappings != null) {
      for (Map.Entry<K, V> mapping : initialMappings) {
        // HashMap.put keeps the last value for a duplicate key. A null entry in the collection
        // throws a NullPointerException at getKey().
        res.put(mapping.getKey(),mapping.getValue());
      }
    }
    return res;
  }
  
  
  @Nonnull
  public static final <T> Collection<T> createHashSet() {
    // The cast selects the Iterable overload, and passing null there yields an empty set.
    return createHashSet((Iterable<T>) null);
  }



  /**
   * Creates a new HashSet that will contain the given initial elements.
   * @param initialValues Values that the set will initially be populated with, may be <code>null</code>.
   * @return A {@link HashSet} populated with the given initialValues.
   */
  @Nonnull
  public static final <T> Collection<T> createHashSet(@Nullable Iterable<T> initialValues) {
    // A Collection goes straight to the HashSet copy constructor, which sizes the set from it. Any
    // other Iterable is added one element at a time. In both cases duplicates collapse to one
    // element.
    if (initialValues instanceof Collection) {
      return new HashSet<T>((Collection<T>) initialValues);
    }
    final HashSet<T> res = new HashSet<>();
    if (initialValues != null) {
      initialValues.forEach(res::add);
    }
    return res;
  }

  /**
   * Creates a <code>INodeMap</code> backed by an array which will return the double values from
   * a supplied array with the respective <code>node.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return INodeMap 
   */
  @Nonnull
  public static final INodeMap createIndexNodeMap(@Nonnull double[] map) {
    return new NodeArrayMap(map, null, null, null);
  }
  
  /**
   * Creates a <code>INodeMap</code> backed by an array which will return the int values from
   * a supplied array with the respective <code>node.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return INodeMap 
   */
  @Nonnull
  public static final INodeMap createIndexNodeMap(@Nonnull int[] map) {
    return new NodeArrayMap(null, map, null, null);
  }
  
  /**
   * Creates a <code>INodeMap</code> backed by an array which will return the boolean values from
   * a supplied array with the respective <code>node.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return INodeMap 
   */
  @Nonnull
  public static final INodeMap createIndexNodeMap(@Nonnull boolean[] map) {
    return new NodeArrayMap(null, null, map, null);
  }
  
  /**
   * Creates a <code>INodeMap</code> backed by an array which will return the object values from
   * a supplied array with the respective <code>node.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return INodeMap 
   */
  @Nonnull
  public static final INodeMap createIndexNodeMap(@Nonnull Object[] map) {
    return new NodeArrayMap(null, null, null, map);
  }
  
 /**
  * Creates a <code>INodeMap</code> backed by potentially multiple arrays, one for each of the types
  * <code>double, int, boolean, Object</code>, which will return the values from the array of the
  * requested type with the respective <code>node.index()</code> as position in the array. Accessing
  * a type whose array is <code>null</code> throws an <code>UnsupportedOperationException</code>.
  * @param doubleMap whose double values will be returned
  * @param intMap whose int values will be returned
  * @param booleanMap whose boolean values will be returned
  * @param objectMap whose object values will be returned
  * @return INodeMap
  */
  @Nonnull
  public static final INodeMap createIndexNodeMap(@Nonnull double[] doubleMap,
                                            @Nonnull int[] intMap,
                                            @Nonnull boolean[] booleanMap,
                                            @Nonnull Object[] objectMap) {
    return new NodeArrayMap(doubleMap, intMap, booleanMap, objectMap);
  }
  
  /**
   * Creates a <code>IEdgeMap</code> backed by an array which will return the double values from
   * a supplied array with the respective <code>Edge.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return IEdgeMap 
   */
  @Nonnull
  public static final IEdgeMap createIndexEdgeMap(@Nonnull double[] map) {
    return new EdgeArrayMap(map, null, null, null);
  }
  
  /**
   * Creates a <code>IEdgeMap</code> backed by an array which will return the int values from
   * a supplied array with the respective <code>Edge.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return IEdgeMap 
   */
  @Nonnull
  public static final IEdgeMap createIndexEdgeMap(@Nonnull int[] map) {
    return new EdgeArrayMap(null, map, null, null);
  }
  
  /**
   * Creates a <code>IEdgeMap</code> backed by an array which will return the boolean values from
   * a supplied array with the respective <code>Edge.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return IEdgeMap 
   */
  @Nonnull
  public static final IEdgeMap createIndexEdgeMap(@Nonnull boolean[] map) {
    return new EdgeArrayMap(null, null, map, null);
  }
  
  /**
   * Creates a <code>IEdgeMap</code> backed by an array which will return the object values from
   * a supplied array with the respective <code>Edge.index()</code> as position in the array. 
   * @param map whose values will be returned
   * @return IEdgeMap 
   */
  @Nonnull
  public static final IEdgeMap createIndexEdgeMap(@Nonnull Object[] map) {
    return new EdgeArrayMap(null, null, null, map);
  }
  
 /**
  * Creates a <code>IEdgeMap</code> backed by potentially multiple arrays, one for each of the types
  * <code>double, int, boolean, Object</code>, which will return the values from the array of the
  * requested type with the respective <code>Edge.index()</code> as position in the array. Accessing
  * a type whose array is <code>null</code> throws an <code>UnsupportedOperationException</code>.
  * @param doubleMap whose double values will be returned
  * @param intMap whose int values will be returned
  * @param booleanMap whose boolean values will be returned
  * @param objectMap whose object values will be returned
  * @return IEdgeMap
  */
  @Nonnull
  public static final IEdgeMap createIndexEdgeMap(@Nonnull double[] doubleMap,
                                            @Nonnull int[] intMap,
                                            @Nonnull boolean[] booleanMap,
                                            @Nonnull Object[] objectMap) {
    return new EdgeArrayMap(doubleMap, intMap, booleanMap, objectMap);
  }
  
  /**
   * Creates a new hash map based implementation of <code>INodeMap</code>.
   * @return INodeMap
   */
  @Nonnull
  public static final INodeMap createHashedNodeMap() {
    // The hashed node and edge factories return the same class, which implements both INodeMap and
    // IEdgeMap.
    return new WritableHashedMap(new SimpleMap());
  }

  /**
   * Creates a {@link INodeMap} from a {@link Map} collection of {@link Node nodes}.
   * @param map For storage of the values for the nodes.
   * @return {@link INodeMap} An adapter that allows to use the supplied {@link Map} as a {@link INodeMap}.
   **/
  @Nonnull
  public static final INodeMap createNodeMap(@Nonnull Map<Object, Object> map) {
    // The supplied map becomes the storage itself, so the caller keeps shared access to it.
    return new WritableMapAdapter(map);
  }
  
  /**
   * Creates a new hash map based implementation of <code>IEdgeMap</code>.
   * @return IEdgeMap
   */
  @Nonnull
  public static final IEdgeMap createHashedEdgeMap() {
    return new WritableHashedMap(new SimpleMap());
  }
  
  /**
   * Creates a {@link IEdgeMap} from a {@link Map} collection of {@link Edge edges}.
   * @param map For storage of the values for the edges.
   * @return {@link IEdgeMap} An adapter that allows to use the supplied {@link Map} as a {@link IEdgeMap}.
   **/
  @Nonnull
  public static final IEdgeMap createEdgeMap(@Nonnull Map<Object, Object> map) {
    return new WritableMapAdapter(map);
  }

  /**
   * Creates a new hash map based implementation of <code>IDataMap</code>.
   * @return IDataMap
   */
  @Nonnull
  public static final IDataMap createHashedDataMap() {
    // The new HashMap is referenced only by the returned adapter, so that adapter is its only
    // owner.
    return createDataMap(new HashMap<>());
  }

  /**
   * Creates a {@link IDataMap} from a {@link Map} collection.
   * @param map For storage of the values.
   * @return {@link IDataMap} An adapter that allows to use the supplied {@link Map} as a {@link IDataMap}.
   **/
  @Nonnull
  public static final IDataMap createDataMap(@Nonnull Map<Object, Object> map) {
    return new WritableMapAdapter(map);
  }


  /**
   * A <code>INodeMap</code> and <code>IEdgeMap</code> implementation that resets its values by
   * increasing an int <code>version</code> and comparing this version when
   * a value is read.
   */
  @Internal
  @Deprecated
  public static final class HighPerformanceDoubleMap implements INodeMap, IEdgeMap {
    private final IDataProvider provider;
    private final IDataAcceptor acceptor;
    private double defaultDouble;
    private int version;
    private Double defaultValue;
    /**
     * One holder is kept per key in the backing storage. Later writes change its fields in place
     * instead of storing a new holder.
     */
    static final class VersionedDoubleValue {
      public int version;
      public double value;
    }

    public HighPerformanceDoubleMap(final IDataMap map, double defaultDouble) {
      this(map, map, defaultDouble);
    }

    public HighPerformanceDoubleMap(final IDataProvider provider,
            final IDataAcceptor acceptor, double defaultDouble) {
      this.provider = provider;
      this.acceptor = acceptor;

      // The version field starts at 0, so this first reset makes it 1 before any holder exists.
      resetAll(defaultDouble);
    }

    /**
     * Delete or replace all currently stored values for all objects.
     * 
     * @param defaultDouble the value returned for objects without a current value
     */
    public final void resetAll(final double defaultDouble) {
      this.defaultDouble = defaultDouble;
      // The default is boxed once here, so get returns one shared Double for every unset or stale
      // key.
      defaultValue = defaultDouble;

      // Resetting costs the same however many keys are stored, because no holder is visited. Each
      // holder whose version no longer matches reads as the default. For example, setDouble(a, 5)
      // at version 1 stores {1, 5}; resetAll(0) raises version to 2, and getDouble(a) then sees 1
      // != 2 and returns 0.
      version++;
    }

    @Override
    public final Object get(final Object obj) {
      // The backing storage must hold either nothing or a VersionedDoubleValue for each key. Any
      // other stored value makes this cast throw a ClassCastException.
      final VersionedDoubleValue vdv = (VersionedDoubleValue) provider.get(obj);
      // The (Object) cast makes this conditional reference-typed, so defaultValue is returned as
      // the same boxed instance. Without it, mixing Double and double would unbox defaultValue and
      // box the result again on every read.
      return vdv == null || vdv.version != version ? defaultValue : (Object) vdv.value;
    }

    @Override
    public final void set(final Object obj, final Object newValue) {
      // Any Number is accepted and converted with doubleValue(). A non-Number throws a
      // ClassCastException and null throws a NullPointerException.
      setDouble(obj, ((Number) newValue).doubleValue());
    }

    @Override
    public final boolean getBool(final Object obj) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final double getDouble(final Object obj) {
      VersionedDoubleValue vdv = (VersionedDoubleValue) provider.get(obj);
      return vdv == null || vdv.version != version ? defaultDouble : vdv.value;
    }

    @Override
    public final int getInt(final Object obj) {
      // Math.rint rounds half to even, so 2.5 gives 2 and 3.5 gives 4. The int cast then clamps
      // values outside the int range to Integer.MIN_VALUE or Integer.MAX_VALUE, and turns NaN into
      // 0.
      return (int) Math.rint(getDouble(obj));
    }

    @Override
    public final void setBool(final Object obj, final boolean newValue) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void setDouble(final Object obj, final double newValue) {
      // An existing holder is reused and updated in place, even a stale one from an earlier
      // version. Only a key with no holder gets a new one, and that holder goes through the
      // acceptor. Reads go through the provider, so they only see it if the acceptor writes into
      // storage the provider reads.
      final VersionedDoubleValue vdv = (VersionedDoubleValue) provider.get(obj);
      if (vdv == null) {
        VersionedDoubleValue createdValue = new VersionedDoubleValue();
        createdValue.value = newValue;
        createdValue.version = version;

        acceptor.set(obj, createdValue);
        return;
      }
      vdv.value = newValue;
      vdv.version = version;
    }

    @Override
    public final void setInt(final Object obj, final int newValue) {
      // An int widens to double exactly, so getInt returns the same value afterwards.
      setDouble(obj, newValue);
    }
  }

  /**
   * A <code>INodeMap</code> and <code>IEdgeMap</code> implementation that resets its values by
   * increasing an int <code>version</code>, and comparing this version when
   * a value is read.
   */
  @Internal
  @Deprecated
  public static final class HighPerformanceIntMap implements INodeMap, IEdgeMap {
    private final IDataProvider provider;
    private final IDataAcceptor acceptor;
    private int defaultInt;
    private int version;
    private Integer defaultValue;
    static final class VersionedIntValue {
      public int version;
      public int value;
    }

    public HighPerformanceIntMap(final IDataMap map, final int defaultInt) {
      this(map, map, defaultInt);
    }

    public HighPerformanceIntMap(final IDataProvider provider, final IDataAcceptor acceptor, final int defaultInt) {
      this.provider = provider;
      this.acceptor = acceptor;

      resetAll(defaultInt);
    }

    /**
     * Delete or replace all currently stored values for all objects.
     * 
     * @param defaultInt the value returned for objects without a current value
     */
    public final void resetAll(final int defaultInt) {
      this.defaultInt = defaultInt;
      defaultValue = defaultInt;

      version++;
    }

    @Override
    public final Object get(final Object obj) {
      VersionedIntValue vdv = (VersionedIntValue) provider.get(obj);
      return vdv == null || vdv.version != version ? defaultValue : (Object) vdv.value;
    }

    @Override
    public final void set(final Object obj, final Object newValue) {
      // intValue() truncates toward zero, so 2.9 is stored as 2 and -2.9 as -2.
      setInt(obj, ((Number) newValue).intValue());
    }

    /**
     * @exception UnsupportedOperationException 
     */
    @Override
    public final boolean getBool(final Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getDouble(final Object obj) {
      // Every int widens to double exactly, so no precision is lost here.
      return (double) getInt(obj);
    }

    @Override
    public final int getInt(final Object obj) {
      final VersionedIntValue vdv = (VersionedIntValue) provider.get(obj);
      return vdv == null || vdv.version != version ? defaultInt : vdv.value;
    }

    /**
     * @exception UnsupportedOperationException 
     */
    @Override
    public final void setBool(final Object obj, final boolean newValue) {
      throw new UnsupportedOperationException();
    }

    /**
     * @exception UnsupportedOperationException 
     */
    @Override
    public final void setDouble(final Object obj, final double newValue) {
      // Unlike HighPerformanceDoubleMap, this map rejects double writes rather than rounding them.
      // Int values can still be read as double.
      throw new UnsupportedOperationException();
    }

    @Override
    public final void setInt(final Object obj, final int newValue) {
      final VersionedIntValue vdv = (VersionedIntValue) provider.get(obj);
      if (vdv == null) {
        VersionedIntValue createdValue = new VersionedIntValue();
        createdValue.value = newValue;
        createdValue.version = version;

        acceptor.set(obj, createdValue);
        return;
      }
      vdv.value = newValue;
      vdv.version = version;
    }
  }

  /**
   * A boolean map whose values can all be reset at once: each value is stored with a version, and
   * values of an older version read as the current default.
   */
  @Internal
  @Deprecated
  public static final class HighPerformanceBoolMap implements INodeMap, IEdgeMap {
    private final IDataProvider provider;
    private final IDataAcceptor acceptor;
    private boolean defaultBool;
    private int version;
    static final class VersionedBoolValue {
      public int version;
      public boolean value;
    }

    public HighPerformanceBoolMap(final IDataMap map, final boolean defaultBool) {
      this(map, map, defaultBool);
    }

    public HighPerformanceBoolMap(final IDataProvider provider, final IDataAcceptor acceptor, final boolean defaultBool) {
      this.provider = provider;
      this.acceptor = acceptor;

      resetAll(defaultBool);
    }

    /**
     * Delete or replace all currently stored values for all objects.
     *
     * @param defaultBool the value returned for objects without a current value
     */
    public final void resetAll(final boolean defaultBool) {
      this.defaultBool = defaultBool;

      version++;
    }

    @Override
    public final Object get(final Object obj) {
      return Boolean.valueOf(getBool(obj));
    }

    @Override
    public final void set(final Object obj, final Object newValue) {
      setBool(obj, ((Boolean) newValue).booleanValue());
    }

    @Override
    public final boolean getBool(final Object obj) {
      final VersionedBoolValue vbv = (VersionedBoolValue) provider.get(obj);
      return vbv == null || vbv.version != version ? defaultBool : vbv.value;
    }

    @Override
    public final double getDouble(final Object obj) {
      // booleans read as numbers give 1 for true and 0 for false
      return getBool(obj) ? 1.0 : 0.0;
    }

    @Override
    public final int getInt(final Object obj) {
      return getBool(obj) ? 1 : 0;
    }

    @Override
    public final void setBool(final Object obj, final boolean newValue) {
      final VersionedBoolValue vbv = (VersionedBoolValue) provider.get(obj);
      if (vbv == null) {
        VersionedBoolValue createdValue = new VersionedBoolValue();
        createdValue.value = newValue;
        createdValue.version = version;

        acceptor.set(obj, createdValue);
        return;
      }
      vbv.value = newValue;
      vbv.version = version;
    }

    @Override
    public final void setDouble(final Object obj, final double newValue) {
      setBool(obj, newValue != 0.0);
    }

    @Override
    public final void setInt(final Object obj, final int newValue) {
      setBool(obj, newValue != 0);
    }
  }

  /**
   * This map is like the versioned number maps but stores any object, and a stale value is dropped
   * when it is read. Only get and set, plus the boxing setters, work; the typed getters always
   * throw.
   */
  private static final class VersionedObjectMap implements INodeMap, IEdgeMap {
    private final IDataProvider provider;
    private final IDataAcceptor acceptor;
    private Object defaultValue;
    private int version;
    
    static final class VersionedObjectValue {
      public int version;
      public Object value;
    }

    /**
     * Create a new VersionedObjectMap that uses the given map for storage.
     * @param map to use for storage and supplying/accepting objects 
     */
    public VersionedObjectMap(final IDataMap map, final Object defaultValue) {
      this(map, map, defaultValue);
    }

    /**
     * Create a new VersionedObjectMap with support for the IDataProvider and IDataAcceptor interface.
     * 
     * @param provider supplies the stored values
     * @param acceptor stores newly created values
     */
    public VersionedObjectMap(final IDataProvider provider, final IDataAcceptor acceptor, final Object defaultValue) {
      this.provider = provider;
      this.acceptor = acceptor;

      resetAll(defaultValue);
    }

    /**
     * Delete or replace all currently stored values for all objects.
     * 
     * @param defaultValue the value returned for objects without a current value
     */
    public final void resetAll(final Object defaultValue) {
      // Old values are not cleared here. Each stays referenced by its holder until that key is
      // next read or set, and get releases it then.
      this.defaultValue = defaultValue;

      version++;
    }

    @Override
    public final Object get(final Object obj) {
      final VersionedObjectValue vov = (VersionedObjectValue) provider.get(obj);
      // A key with no holder at all reads as the default and leaves the storage untouched.
      if (vov == null) {
        return defaultValue;
      }
      if (vov.version != version) {
        // a value from an earlier version is released and counts as unset
        vov.value = null;
        return defaultValue;
      }
      return vov.value;
    }

    
    /**
     * If <code>set</code> is called and the <code>provider</code> returns a non-null 
     * value, which was not set yet in this version and has yet to be cleared (version differs), 
     * that value's internal reference will be replaced with the <code>newValue</code> object 
     * without deleting it first.
     * 
     * @param obj the key
     * @param newValue the value to store
     */
    @Override
    public final void set(final Object obj, final Object newValue) {
      final VersionedObjectValue vov = (VersionedObjectValue) provider.get(obj);
      if (vov == null) {
        VersionedObjectValue createdValue = new VersionedObjectValue();
        createdValue.value = newValue;
        createdValue.version = version;

        acceptor.set(obj, createdValue);
        return;
      }
      vov.value = newValue;
      vov.version = version;
    }
    /**
     * @exception UnsupportedOperationException 
     */
    @Override
    public final boolean getBool(final Object obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * @exception UnsupportedOperationException 
     */
    @Override
    public final double getDouble(final Object obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * @exception UnsupportedOperationException 
     */
    @Override
    public final int getInt(final Object obj) {
        throw new UnsupportedOperationException();
    }


    /**
     * The primitive setters store the boxed value as an object. getBool, getDouble and getInt
     * always throw, so these values can only be read back through get.
     */
    @Override
    public final void setBool(final Object obj, final boolean newValue) {
        set(obj, newValue);
    }

    @Override
    public final void setDouble(final Object obj, final double newValue) {
        set(obj, newValue);
    }

    @Override
    public final void setInt(final Object obj, final int newValue) {
        set(obj, newValue);
    }
    
  }
  
  /**
   * All four setters go through map.add, so primitive values are stored boxed. The typed getters
   * inherited from HashedMapProvider then convert them.
   */
  static class WritableHashedMap extends HashedMapProvider implements IDataMap, INodeMap, IEdgeMap {
    public WritableHashedMap(final SimpleMap map) {
      super(map);
    }

    @Override
    public void set(final Object node, final Object value) {
      map.add(node, value);
    }

    @Override
    public void setInt(final Object node, final int value) {
      map.add(node, value);
    }

    @Override
    public void setDouble(final Object node, final double value) {
      map.add(node, value);
    }

    @Override
    public void setBool(final Object node, final boolean value) {
      map.add(node, value);
    }
  }

  static class HashedMapProvider implements IDataProvider {
    SimpleMap map;

    HashedMapProvider(final SimpleMap map) {
      this.map = map;
    }
    @Override
    public Object get(final Object node) {
      return map.get(node);
    }

    @Override
    public int getInt(final Object node) {
      Object value = map.get(node);
      // A missing key or a value that is not a Number reads as 0. Other numbers are truncated by
      // intValue(), so 2.7 gives 2.
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(final Object node) {
      Object value = map.get(node);
      return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBool(final Object node) {
      // Only a stored Boolean.TRUE reads as true. A missing key or any other value reads as false.
      return Boolean.TRUE.equals(map.get(node));
    }
  }

  /**
   * The adapter writes straight into the supplied map, which it stores without copying. Changes
   * made through the adapter and through the map are visible to each other. Keys are not checked
   * for type, so one adapter can serve nodes, edges or any other keys.
   */
  static class WritableMapAdapter extends MapProvider implements IDataMap, INodeMap, IEdgeMap {

    WritableMapAdapter(final Map<Object, Object> map) {
      super(map);
    }

    @Override
    public void set(final Object node, final Object value) {
      map.put(node, value);
    }

    @Override
    public void setInt(final Object node, final int value) {
      // The primitive setters store boxed values. A value written with setDouble reads back
      // through getInt truncated, so 2.7 gives 2.
      map.put(node, value);
    }

    @Override
    public void setDouble(final Object node, final double value) {
      map.put(node, value);
    }

    @Override
    public void setBool(final Object node, final boolean value) {
      map.put(node, value);
    }
  }

  static class MapProvider implements IDataProvider {
    Map<Object, Object> map;

    MapProvider(final Map<Object, Object> map) {
      this.map = map;
    }
    
    @Override
    public Object get(final Object node) {
      return map.get(node);
    }

    @Override
    public int getInt(final Object node) {
      Object value = map.get(node);
      // A missing key or a value that is not a Number reads as 0. Other numbers are truncated by
      // intValue(), so 2.7 gives 2.
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(final Object node) {
      Object value = map.get(node);
      // A missing key or a value that is not a Number reads as 0.0.
      return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBool(final Object node) {
      // Only a stored Boolean.TRUE reads as true. A missing key or any other value reads as false.
      return Boolean.TRUE.equals(map.get(node));
    }
  }

  /**
   * The arrays are stored as given, not copied, so writes through this map and through the
   * caller's arrays are visible to each other. A key's position is its index(), so each array must
   * be at least as long as the largest index used.
   */
  private static final class EdgeArrayMap implements IEdgeMap {
    double[] doubleValues;
    int[] intValues;
    boolean[] boolValues;
    Object[] objectValues;
    
    EdgeArrayMap(double[] dMap, int[] iMap, boolean[] bMap, Object[] oMap) {
      this.doubleValues = dMap;
      this.intValues = iMap;
      this.boolValues = bMap;
      this.objectValues = oMap;
    }
    
    @Override
    public final Object get(final Object edge) {
      // Every failure is mapped to a more specific exception. A wrong key type becomes an
      // IllegalArgumentException. A NullPointerException is sorted by cause: a null key, an edge
      // whose getGraph() is null, or otherwise a null array for this type, which is reported as
      // unsupported. An index outside the array length is not caught and propagates as
      // ArrayIndexOutOfBoundsException.
      try {
        return objectValues[((Edge)edge).index()];
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Argument must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Argument is not in graph");
          }
          throw new UnsupportedOperationException("Cannot get Object from this type of Map!");
      }
    }
    
    @Override
    public final double getDouble(final Object edge) {
      try {
        return doubleValues[((Edge)edge).index()];
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Argument must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Argument is not in graph");
          }
          throw new UnsupportedOperationException("Cannot get double from this type of Map!");
      }
    }
    
    @Override
    public final int getInt(final Object edge) {
      try {
        return intValues[((Edge)edge).index()];
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Argument must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Argument is not in graph");
          }
          throw new UnsupportedOperationException("Cannot get int from this type of Map!");
      }
    }
    
    @Override
    public final boolean getBool(final Object edge) {
      try {
        return boolValues[((Edge)edge).index()];
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Argument must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Argument is not in graph");
          }
          throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");
      }
    }
    
    @Override
    public final void set(final Object edge, final Object value) {
      try {
          objectValues[((Edge)edge).index()] = value;
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Key must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Key must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Key is not in graph");
          }
          throw new UnsupportedOperationException("Cannot set Object in this type of Map!");
      }
    }
    
    @Override
    public final void setDouble(final Object edge, final double value) {
      try {
        doubleValues[((Edge)edge).index()] = value;
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Key must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Key must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Key is not in graph");
          }
          throw new UnsupportedOperationException("Cannot set double in this type of Map!");
      }
    }
    
    @Override
    public final void setInt(final Object edge, final int value) {
      try {
          intValues[((Edge)edge).index()] = value;
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Key must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Key must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Key is not in graph");
          }
          throw new UnsupportedOperationException("Cannot set int in this type of Map!");
      }
    }
    
    @Override
    public final void setBool(final Object edge, final boolean value) {
      try {
          boolValues[((Edge)edge).index()] = value;
      } catch(ClassCastException cce) {
          throw new IllegalArgumentException("Key must be of type Edge.");
      } catch(NullPointerException npe) {
          if(edge == null) {
              throw new IllegalArgumentException("Key must be non-null.");
          }
          if((edge instanceof Edge) && ((Edge)edge).getGraph() == null) {
              throw new IllegalArgumentException("Key is not in graph");
          }
          throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");
      }
    }
    
  }

  
/**
 * Like EdgeArrayMap, this map keeps the caller's arrays without copying them and addresses them by
 * index(). Any array may be null, and accessing that type then throws an
 * UnsupportedOperationException.
 */
static final class NodeArrayMap implements INodeMap {
  double[] doubleValues;
  int[] intValues;
  boolean[] boolValues;
  Object[] objectValues;

  NodeArrayMap(double[] dMap, int[] iMap, boolean[] bMap, Object[] oMap) {
      this.doubleValues = dMap;
    this.intValues = iMap;
      this.boolValues = bMap;
      this.objectValues = oMap;
  }

  @Override
  public final Object get(final Object node) {
    // Failures are mapped the same way as in EdgeArrayMap. A wrong key type, a null key, or a node
    // whose getGraph() is null gives an IllegalArgumentException. Any other NullPointerException
    // means the array for this type is null. An index beyond the array length propagates
    // unchanged.
    try {
      return objectValues[((Node) node).index()];
    } catch (ClassCastException cce) {
            throw new IllegalArgumentException("Argument must be of type Node.");
    } catch(NullPointerException npe) {
        if(node == null) {
            throw new IllegalArgumentException("Argument must be non-null.");
        }
        if((node instanceof Node) && ((Node)node).getGraph() == null) {
            throw new IllegalArgumentException("Argument is not in graph");
        }
        throw new UnsupportedOperationException("Cannot get Object from this type of Map!");
    }
  }

  @Override
  public final double getDouble(final Object node) {
    try {
        return doubleValues[((Node)node).index()];
    } catch(ClassCastException cce) {
        throw new IllegalArgumentException("Argument must be of type Node.");
    } catch(NullPointerException npe) {
        if(node == null) {
            throw new IllegalArgumentException("Argument must be non-null.");
        }
        if((node instanceof Node) && ((Node)node).getGraph() == null) {
            throw new IllegalArgumentException("Argument is not in graph");
        }
        throw new UnsupportedOperationException("Cannot get double from this type of Map!");
    }
  }

  @Override
  public final int getInt(final Object node) {
	try {
	  return intValues[((Node)node).index()];
	} catch(ClassCastException cce) {
	    throw new IllegalArgumentException("Argument must be of type Node.");
	} catch(NullPointerException npe) {
	    if(node == null) {
	        throw new IllegalArgumentException("Argument must be non-null.");
	    }
	    if((node instanceof Node) && ((Node)node).getGraph() == null) {
	        throw new IllegalArgumentException("Argument is not in graph");
	    }
	    throw new UnsupportedOperationException("Cannot get int from this type of Map!");
	}
  }

  @Override
  public final boolean getBool(final Object node) {
  	try {
	  return boolValues[((Node)node).index()];
  	} catch(ClassCastException cce) {
  	    throw new IllegalArgumentException("Argument must be of type Node.");
  	} catch(NullPointerException npe) {
  	    if(node == null) {
  	        throw new IllegalArgumentException("Argument must be non-null.");
  	    }
  	    if((node instanceof Node) && ((Node)node).getGraph() == null) {
  	        throw new IllegalArgumentException("Argument is not in graph");
  	    }
  	    throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");
  	}

  }

  @Override
  public final void set(final Object node, final Object value) {
    try {
      objectValues[((Node)node).index()] = value;
    } catch(ClassCastException cce) {
        throw new IllegalArgumentException("Key must be of type Node.");
    } catch(NullPointerException npe) {
        if(node == null) {
            throw new IllegalArgumentException("Key must be non-null.");
        }
        if((node instanceof Node) && ((Node)node).getGraph() == null) {
            throw new IllegalArgumentException("Key is not in graph");
        }
        throw new UnsupportedOperationException("Cannot set Object in this type of Map!");
    }
  }

  @Override
  public final void setDouble(final Object node, final double value) {
    try {
      doubleValues[((Node)node).index()] = value;
    } catch(ClassCastException cce) {
        throw new IllegalArgumentException("Key must be of type Node.");
    } catch(NullPointerException npe) {
        if(node == null) {
            throw new IllegalArgumentException("Key must be non-null.");
        }
        if((node instanceof Node) && ((Node)node).getGraph() == null) {
            throw new IllegalArgumentException("Key is not in graph");
        }
        throw new UnsupportedOperationException("Cannot set double in this type of Map!");
    }
  }

  @Override
  public final void setInt(final Object node, final int value) {
    try {
            intValues[((Node)node).index()] = value;
    } catch(ClassCastException cce) {
        throw new IllegalArgumentException("Key must be of type Node.");
    } catch(NullPointerException npe) {
        if(node == null) {
            throw new IllegalArgumentException("Key must be non-null.");
        }
        if((node instanceof Node) && ((Node)node).getGraph() == null) {
            throw new IllegalArgumentException("Key is not in graph");
        }
        throw new UnsupportedOperationException("Cannot set int in this type of Map!");
    }
  }

  @Override
  public final void setBool(final Object node, final boolean value) {
    try {
        boolValues[((Node)node).index()] = value;
    } catch(ClassCastException cce) {
        throw new IllegalArgumentException("Key must be of type Node.");
    } catch(NullPointerException npe) {
        if(node == null) {
            throw new IllegalArgumentException("Key must be non-null.");
        }
        if((node instanceof Node) && ((Node)node).getGraph() == null) {
            throw new IllegalArgumentException("Key is not in graph");
        }
        throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");
    }
  }
  
}

}
