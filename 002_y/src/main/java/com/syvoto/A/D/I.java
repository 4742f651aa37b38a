/*
 * Holds one attribute's definition together with the values of the items that have one. The values
 * are kept in a WeakHashMap, so an item that is no longer referenced elsewhere loses its entry.
 * Instances are created by B_2, which passes itself as owner. Each setter stores first and then
 * reports through the owner's fire with change type 2.
 */
package com.syvoto.A.D;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A custom attribute of the items of one kind (graphs, nodes or edges): a name, a value type, an
 * optional default and the values of the items that have one. Items that are no longer used drop
 * out. Create attributes through {@link B_2}.
 */
public class I<S> {
  private final B_2<S> owner;
  private final String name;
  private final Class<?> type;
  private Object defaultValue;
  /**
   * WeakHashMap finds keys with equals; a value that refers back to its item keeps that entry from
   * dropping out.
   */
  private final Map<Object, Object> values = new WeakHashMap<Object, Object>();

  I(@NotNull B_2<S> owner, @NonNls @NotNull String name, @NotNull Class<?> type, @Nullable Object defaultValue) {
    this.owner = owner;
    this.name = name;
    this.type = type;
    this.defaultValue = defaultValue;
  }

  /**
   * Returns the name.
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the kind of the items that carry this attribute.
   */
  @NotNull
  public Class<S> Ă() {
    return owner.getSubject();
  }

  /**
   * Returns the type of the values.
   */
  @NotNull
  public Class<?> getType() {
    return type;
  }

  /**
   * Returns the default value, or <code>null</code>.
   */
  @Nullable
  public Object getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets the default value.
   */
  public void ā(@Nullable Object defaultValue) {
    this.defaultValue = defaultValue;
    // Fires even when the new default equals the old one.
    owner.fire((byte) 2, this);
  }

  /**
   * Returns the value of the item, or <code>null</code> if it has none.
   */
  @Nullable
  public synchronized Object Ă(@NotNull S item) {
    // Never falls back to the default: an item with no stored value yields null.
    return values.get(item);
  }

  /**
   * Sets the value of the item; <code>null</code> removes it.
   *
   * @throws IllegalArgumentException if the value is not of the attribute's type
   */
  public void ā(@NotNull Object item, @Nullable Object value) {
    // isInstance lets subtypes pass, so an Integer is accepted for a Number attribute.
    if (value != null && !type.isInstance(value)) {
      throw new IllegalArgumentException(value + " is no " + type.getName());
    }
    synchronized (this) {
      // Removing instead of storing null keeps nulls out of the map, so null from Ă always means
      // no value.
      if (value == null) {
        values.remove(item);
      } else {
        values.put(item, value);
      }
    }
    // Fires even if the value is unchanged or there was nothing to remove.
    owner.fire((byte) 2, this);
  }

  @Override
  public String toString() {
    return name;
  }
}
