package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of a {@link ValueSerializer}, which implements it: converts values of some
 * type to and from a string, so that they can be written as XML attribute values.
 */
public interface YA
{
  /**
   * Whether <code>value</code> can be converted to a string.
   */
  boolean canConvertToString(@Nullable Object value, @Nonnull IValueSerializerContext context);

  /**
   * Converts <code>value</code> to a string.
   */
  @Nonnull
  String convertToString(@Nullable Object value, @Nonnull IValueSerializerContext context);

  /**
   * Whether <code>value</code> can be converted back to an object.
   */
  boolean canConvertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context);

  /**
   * Converts <code>value</code> back to an object.
   * @throws IllegalArgumentException if the string cannot be converted.
   */
  @Nullable
  Object convertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context);
}
