package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts values of some type to and from a string, so that they can be written as XML attribute
 * values. The base class converts nothing; subclasses override the pairs of methods for the
 * directions they support.
 */
public abstract class ValueSerializer implements YA
{
  /**
   * Whether <code>value</code> can be converted to a string. The base class answers false.
   */
  public boolean canConvertToString(@Nullable Object value, @Nonnull IValueSerializerContext context)
  {
    // False by default, so a subclass that only reads strings does not claim it can also write
    // them.
    return false;
  }

  /**
   * Converts <code>value</code> to a string. The base class uses the value's own string form.
   */
  @Nonnull
  public String convertToString(@Nullable Object value, @Nonnull IValueSerializerContext context)
  {
    // Meant to be used only after canConvertToString answers true. A null value becomes the text
    // "null".
    return String.valueOf(value);
  }

  /**
   * Whether <code>value</code> can be converted back to an object. The base class answers false.
   */
  public boolean canConvertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context)
  {
    return false;
  }

  /**
   * Converts <code>value</code> back to an object. Call it only if
   * {@link #canConvertFromString(String, IValueSerializerContext)} answers true; the base class
   * converts nothing and rejects every value.
   * @throws IllegalArgumentException if the string cannot be converted.
   */
  @Nullable
  public Object convertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context)
  {
    // The message names the actual subclass and the rejected string.
    throw new IllegalArgumentException(getClass().getName() + " cannot convert \"" + value + "\" from a string.");
  }

  /**
   * Gets the serializer for values of the given type from the context: the context itself if it is
   * an {@link IValueSerializerContext}, otherwise the one it provides through its lookup.
   * @return the serializer, or null if there is none.
   */
  @Nullable
  public static ValueSerializer getSerializerFor(@Nonnull Class type, @Nonnull ILookup context)
  {
    // A context that is itself a serializer context is used directly, without another lookup, so a
    // context that also answers lookups with itself does not resolve twice.
    IValueSerializerContext serializerContext = context instanceof IValueSerializerContext
        ? (IValueSerializerContext) context
        : context.lookup(IValueSerializerContext.class);
    // Without a serializer context the result is null, not an exception.
    return serializerContext != null ? serializerContext.getValueSerializerFor(type) : null;
  }
}
