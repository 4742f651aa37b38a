package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of the serializers that write a geometric value as its numbers, separated by commas
 * (for example <code>10,20</code> for a point), and read it back from such a list. Numbers are
 * written and read in a locale independent form; commas and white space separate them.
 * @param <T> the type of the values
 */
public abstract class AbstractValueSerializer<T> extends ValueSerializer {
  private final Class<T> valueType;

  /**
   * Creates a serializer for values of the given type.
   */
  protected AbstractValueSerializer(@Nonnull Class<T> valueType) {
    this.valueType = valueType;
  }

  /**
   * Returns the numbers that describe the value, in the order {@link #create(Double...)} reads
   * them.
   */
  protected abstract double[] getValues(@Nonnull T value);

  /**
   * Creates the value from its numbers.
   * @throws IllegalArgumentException if the count of numbers does not fit
   */
  @Nonnull
  protected abstract T create(Double... values);

  /**
   * Writes the numbers of the value, separated by commas.
   * @param culture unused, the numbers are written in a locale independent form
   */
  public String convertToString(@Nonnull T value, Locale culture, IValueSerializerContext context) {
    StringBuilder sb = new StringBuilder();
    for (double d : getValues(value)) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      // whole numbers without the trailing ".0"
      if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
        // Example: 20000000.0 is written as 20000000 instead of Double.toString's 2.0E7, and -0.0
        // becomes 0. From 1e15 on, Double.toString is used.
        sb.append((long) d);
      } else {
        // Fractions, NaN and infinities use Double.toString, which Double.valueOf reads back.
        sb.append(d);
      }
    }
    return sb.toString();
  }

  /**
   * Reads a value from its numbers, separated by commas or white space.
   * @param culture unused, the numbers are read in a locale independent form
   * @throws IllegalArgumentException if a token is not a number or the count does not fit
   */
  @Nonnull
  T convertFromString(String s, Locale culture, IValueSerializerContext context) {
    if (s == null) {
      throw ExceptionHelper.createIllegalArgumentException("No value given", "s");
    }
    List<Double> values = new ArrayList<>();
    // One split pattern covers both forms, so "10, 20" and "10 20" both give 10 and 20.
    for (String token : s.trim().split("[,\\s]+")) {
      // A leading separator, or an empty string, yields one empty token.
      if (token.isEmpty()) {
        continue;
      }
      try {
        // Double.valueOf also accepts forms such as NaN, Infinity or a trailing d.
        values.add(Double.valueOf(token));
      } catch (NumberFormatException e) {
        throw ExceptionHelper.createIllegalArgumentException("Not a number: " + token, "s");
      }
    }
    // No numbers reach create as an empty array, and create checks the count.
    return create(values.toArray(new Double[0]));
  }

  @Override
  public boolean canConvertToString(@Nullable Object value, @Nonnull IValueSerializerContext context) {
    return valueType.isInstance(value);
  }

  @Nonnull
  @Override
  public String convertToString(@Nullable Object value, @Nonnull IValueSerializerContext context) {
    if (!valueType.isInstance(value)) {
      throw new IllegalArgumentException("Unable to convert " + value + " to string value");
    }
    return convertToString(valueType.cast(value), Locale.ROOT, context);
  }

  @Override
  public boolean canConvertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context) {
    try {
      // A full parse, create included, decides the answer. Any IllegalArgumentException means
      // false.
      convertFromString(value, Locale.ROOT, context);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  @Nullable
  @Override
  public Object convertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context) {
    return convertFromString(value, Locale.ROOT, context);
  }
}
