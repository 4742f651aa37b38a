package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A key for a property whose values are of a known type, with the value a missing property has.
 * Keys are compared by identity.
 * @param <T> The type of the values.
 */
public final class TypedKey<T>
{
  /**
   * A raw Class lets a key for a generic type such as Map<String, String> give Map.class; nothing
   * checks it against T.
   */
  private final Class keyType;
  private final String name;
  private final T defaultValue;

  /**
   * Creates a key.
   * @param keyType The type of the values.
   * @param name A name that identifies the key in messages.
   * @param defaultValue The value of a missing property.
   */
  public TypedKey(@Nonnull Class keyType, @Nonnull String name, @Nullable T defaultValue)
  {
    this.keyType = keyType;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  /**
   * Gets the type of the values.
   */
  @Nonnull
  public Class getKeyType()
  {
    return keyType;
  }

  /**
   * Gets the name of the key.
   */
  @Nonnull
  public String getName()
  {
    return name;
  }

  /**
   * Gets the value of a missing property.
   */
  @Nullable
  public T getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * The name is used only for display. Without equals or hashCode overrides, two keys with the
   * same name remain different keys.
   */
  @Override
  public String toString()
  {
    return name;
  }
}
