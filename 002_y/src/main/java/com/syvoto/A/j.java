package com.syvoto.A;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the application wide data maps for values that graph elements carry besides their
 * realizers, such as the description and the URL of a node or an edge. The maps are found by
 * name; an element that is no longer used drops out of them.
 */
public class j {
  /** The name of the map of element descriptions. */
  public static final @NonNls String Ă = "description";
  /** The name of the map of element URLs. */
  public static final @NonNls String Ą = "url";

  private final Map<String, y.A.O> maps = new HashMap<String, y.A.O>();
  /**
   * Kept apart from the named maps. The keys here are compared by equals and held strongly, so
   * each map lasts as long as this instance.
   */
  private final Map<Object, y.A.O> keyedMaps = new HashMap<Object, y.A.O>();

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static j Ă() {
    return com.syvoto.A.a.M.ĩ().ā(j.class);
  }

  /**
   * Returns the data map of the given name, creating an empty one on first use.
   */
  @NotNull
  public synchronized y.A.O Ą(@NonNls @NotNull String name) {
    y.A.O map = maps.get(name);
    if (map == null) {
      // Only the elements, the keys, are held weakly. The values stay strongly reachable until
      // their element is collected.
      map = y.E.DataMaps.createMap(new WeakHashMap());
      maps.put(name, map);
    }
    return map;
  }

  /**
   * Returns the data map of the given key, for example a property of the structure view, creating
   * an empty one on first use; a name gives the map of that name.
   */
  @NotNull
  public synchronized y.A.O Ą(@NotNull Object key) {
    // A string key goes to the named maps, so a name gives the same map through both methods.
    if (key instanceof String) {
      return Ą((String) key);
    }
    y.A.O map = keyedMaps.get(key);
    if (map == null) {
      map = y.E.DataMaps.createMap(new WeakHashMap());
      keyedMaps.put(key, map);
    }
    return map;
  }
}
