package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.OA;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of the {@link AbstractValueSerializer}: writes a geometric value as its
 * numbers, separated by commas, and reads it back from such a list.
 * @param <T> the type of the values
 */
public abstract class R<T> extends AbstractValueSerializer<T> {
  /**
   * Creates a converter for values of the given type.
   */
  protected R(@Nonnull Class<T> valueType) {
    super(valueType);
  }

  /**
   * Returns the numbers that describe the value, in the order {@link #create(Double...)} reads
   * them.
   */
  protected abstract double[] toDoubleArray(@Nonnull T value);

  @Override
  protected final double[] getValues(@Nonnull T value) {
    return toDoubleArray(value);
  }

  /**
   * Reads a value from its numbers, separated by commas or white space.
   * @param locale unused, the numbers are read in a locale independent form
   * @throws IllegalArgumentException if a token is not a number or the count does not fit
   */
  @Nonnull
  public T parse(String text, Locale locale, OA context) {
    return convertFromString(text, locale, context);
  }

  /**
   * Whether the value is of the type of this converter.
   */
  public boolean canConvertToString(Object value, OA context) {
    return super.canConvertToString(value, context);
  }
}
