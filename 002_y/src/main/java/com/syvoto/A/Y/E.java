/*
 * Keeps settings in three maps by key, guarded by the instance lock: values that were set,
 * defaults, and the text of values that could not be converted. Reads prefer a set value over the
 * default. The typed read also falls back to a value given by the caller and skips stored objects
 * whose class does not match. Setting a value drops any kept text for that key. Ă() merges the
 * keys of values and defaults into a snapshot of entries.
 */
package com.syvoto.A.Y;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A store of settings: values by key, each with an optional default. Get the stores through
 * {@link F}.
 */
public class E {
  /**
   * LinkedHashMap keeps insertion order, which Ă() relies on to list entries in a stable order.
   */
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();
  private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
  private final Map<String, Raw> raws = new LinkedHashMap<String, Raw>();

  /**
   * Returns the entries of this store: every key with a value or a default, in the order they
   * were first set.
   */
  @NotNull
  public synchronized Collection<A_2> Ă() {
    // Default keys come first in the merged set, and a key already present keeps its first
    // position. A key with both a default and a value is therefore placed where its default was
    // set; keys that only have a value follow in their own order.
    final Set<String> keys = new LinkedHashSet<String>(defaults.keySet());
    keys.addAll(values.keySet());
    final List<A_2> entries = new ArrayList<A_2>(keys.size());
    for (String key : keys) {
      entries.add(new A_2(key, values.get(key), defaults.get(key)));
    }
    // The list and its entries are built fresh on each call, so later changes to the store do not
    // show in them.
    return entries;
  }

  /**
   * Sets the default of the given key, used while the key has no value.
   */
  public synchronized void Ă(@NonNls @NotNull String key, @NotNull Object defaultValue) {
    defaults.put(key, defaultValue);
  }

  /**
   * Sets the value of the given key.
   */
  public synchronized void ā(@NonNls @NotNull String key, @NotNull Object value) {
    values.put(key, value);
    // Any kept text for the key is discarded once a real value replaces it.
    raws.remove(key);
  }

  /**
   * Keeps the text of a value that could not be converted to its type, so that it is not lost.
   * Reading the key yields the default until a value is set.
   */
  public synchronized void ā(@NonNls @NotNull String key, @NotNull Class<?> type, @NotNull String text) {
    raws.put(key, new Raw(type, text));
  }

  /**
   * Returns the value of the given key: its value, else its default, else the given fallback. A
   * stored value of another type than the fallback counts as missing.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T ă(@NonNls @NotNull String key, @NotNull T fallback) {
    final Object value = values.get(key);
    // isInstance is false for null, so a missing value falls through to the default. The test uses
    // the fallback's runtime class: with a stored Integer 5 and fallback "x", the value is
    // skipped, and with no matching default the result is "x".
    if (fallback.getClass().isInstance(value)) {
      return (T) value;
    }
    final Object dflt = defaults.get(key);
    if (fallback.getClass().isInstance(dflt)) {
      return (T) dflt;
    }
    return fallback;
  }

  /**
   * Returns the value of the given key, else its default, else <code>null</code>.
   */
  @Nullable
  public synchronized Object ā(@NonNls @NotNull String key) {
    final Object value = values.get(key);
    // A missing value means the default is read. Unlike the typed read, no type check is made
    // here.
    return value != null ? value : defaults.get(key);
  }

  /**
   * One entry of a store.
   */
  public static final class A_2 {
    private final String key;
    private final Object value;
    private final Object dflt;

    A_2(String key, Object value, Object dflt) {
      this.key = key;
      this.value = value;
      this.dflt = dflt;
    }

    /**
     * Returns the key.
     */
    @NotNull
    public Object Ă() {
      return key;
    }

    /**
     * Returns the value; for a key that only has a default, the default.
     */
    @NotNull
    public Object ă() {
      // Entries built by Ă() always have a value or a default, so for them this is never null.
      return value != null ? value : dflt;
    }

    /**
     * Returns the default, or <code>null</code> if there is none.
     */
    @Nullable
    public Object getDflt() {
      return dflt;
    }
  }

  private static final class Raw {
    final Class<?> type;
    final String text;

    Raw(Class<?> type, String text) {
      this.type = type;
      this.text = text;
    }
  }
}
