package com.syvoto.yfiles.graphml;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts the named instances of a type to and from their names. The named instances are the
 * values of the public static properties (<code>getX()</code>, named <code>X</code>) and public
 * static final fields of an owner class whose type is the value type, e.g. the predefined pens.
 * @param <T> The type of the values.
 */
class MapValueSerializer<T> extends ValueSerializer {
  private final Class<T> valueType;
  private final Class<?> ownerType;
  /**
   * Null until the first lookup; afterwards it is built once and never changed.
   */
  private Map<String, T> instancesByName;

  /**
   * Creates a serializer for the named instances of <code>valueType</code> that
   * <code>ownerType</code> provides.
   */
  MapValueSerializer(@Nonnull Class<T> valueType, @Nonnull Class<?> ownerType) {
    this.valueType = valueType;
    this.ownerType = ownerType;
  }

  /**
   * Collects the named instances on first use.
   */
  private synchronized Map<String, T> getInstancesByName() {
    // Synchronized so that concurrent first uses build the map only once. An owner with no
    // matching members yields an empty map, not null, so it is not rebuilt.
    if (instancesByName == null) {
      // Keeps insertion order: properties first, then fields. When a field has the name of a
      // property, its value replaces the property's value but the entry keeps its place.
      Map<String, T> instances = new LinkedHashMap<String, T>();
      for (PropertyInfo property : MemberScanner.getProperties(ownerType, MemberFilterFlags.PUBLIC.or(MemberFilterFlags.STATIC))) {
        Method getter = property.getGetter();
        // A getter whose declared return type is a subtype of the value type counts too.
        if (valueType.isAssignableFrom(getter.getReturnType())) {
          try {
            // The getter is static, so it is invoked without an instance.
            instances.put(property.getName(), valueType.cast(getter.invoke(null)));
          } catch (IllegalAccessException | InvocationTargetException e) {
            // an instance that cannot be read has no name
          }
        }
      }
      for (Field field : MemberScanner.getFields(ownerType, MemberFilterFlags.PUBLIC.or(MemberFilterFlags.STATIC))) {
        if (Modifier.isFinal(field.getModifiers()) && valueType.isAssignableFrom(field.getType())) {
          try {
            instances.put(field.getName(), valueType.cast(field.get(null)));
          } catch (IllegalAccessException e) {
            // an instance that cannot be read has no name
          }
        }
      }
      instancesByName = instances;
    }
    return instancesByName;
  }

  @Nullable
  private String nameOf(@Nullable Object value) {
    if (value != null) {
      // This is a linear search by equals. When several names share an equal value, the first in
      // insertion order wins, so a property's name beats a field's.
      for (Map.Entry<String, T> entry : getInstancesByName().entrySet()) {
        if (value.equals(entry.getValue())) {
          return entry.getKey();
        }
      }
    }
    return null;
  }

  /**
   * Whether the value is (equal to) one of the named instances.
   */
  @Override
  public boolean canConvertToString(@Nullable Object value, @Nonnull IValueSerializerContext context) {
    return nameOf(value) != null;
  }

  /**
   * Gets the name of the named instance the value equals.
   */
  @Nonnull
  @Override
  public String convertToString(@Nullable Object value, @Nonnull IValueSerializerContext context) {
    String name = nameOf(value);
    if (name == null) {
      // A null value also lands here, because nameOf never matches null.
      throw new IllegalArgumentException("No named " + valueType.getSimpleName() + " for " + value);
    }
    return name;
  }

  /**
   * Whether the string is the name of a named instance.
   */
  @Override
  public boolean canConvertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context) {
    return getInstancesByName().containsKey(value);
  }

  /**
   * Gets the named instance with the given name.
   */
  @Nullable
  @Override
  public Object convertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context) {
    T instance = getInstancesByName().get(value);
    if (instance == null) {
      throw new IllegalArgumentException("No " + valueType.getSimpleName() + " named " + value);
    }
    return instance;
  }
}
