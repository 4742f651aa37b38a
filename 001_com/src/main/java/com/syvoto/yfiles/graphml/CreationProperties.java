package com.syvoto.yfiles.graphml;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The values read for a graph element before it is created (e.g. under the keys
 * "CreationProperties.Layout", "CreationProperties.Style", "CreationProperties.Tag" or
 * "CreationProperties.Labels"), which the element factory uses when it creates the element. It is
 * put into the lookup of the parse context.
 */
public class CreationProperties
{
  /**
   * Keys are matched by equals. A stored null reads the same as a missing key.
   */
  private final Map<Object, Object> values = new HashMap<Object, Object>();

  /**
   * Gets the value stored under the given key, or null if there is none.
   */
  @Nullable
  public Object getValue(@Nonnull Object key)
  {
    return values.get(key);
  }

  /**
   * Stores a value under the given key, replacing an earlier value.
   */
  public void setValue(@Nonnull Object key, @Nullable Object value)
  {
    // Null is stored as a value, not removed, so a later getValue returns null either way.
    values.put(key, value);
  }
}
