package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.OA;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.YA;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A serializer context that wraps another one and adds serializers for some types: the serializer
 * of a type with a registered factory (or whose nearest superclass has one) is made by that
 * factory, all other lookups are answered by the wrapped context.
 */
class XmlTypeRegistry implements OA {
  private final OA context;
  private final Map<Class<?>, SerializerFactory> factories = new HashMap<Class<?>, SerializerFactory>();

  XmlTypeRegistry(@NotNull OA context) {
    this.context = context;
  }

  /**
   * Registers the factory that makes the serializer of the values of the given type; a later
   * registration for the same type replaces the earlier.
   */
  void addSerializerFactory(@NotNull Class<?> type, @NotNull SerializerFactory factory) {
    factories.put(type, factory);
  }

  @Override
  @Nullable
  public <TLookup> TLookup lookup(@NotNull Class<TLookup> type) {
    // Asking for this registry's own type returns this wrapper, not the wrapped context.
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    return context.lookup(type);
  }

  @Override
  @Nullable
  public ValueSerializer getValueSerializerFor(@NotNull Class type) {
    // The inherited serializer is fetched first so a factory can build on it, and it is fetched
    // even when a factory applies.
    final ValueSerializer inherited = context.getValueSerializerFor(type);
    // Only superclasses are searched, never interfaces, and the nearest class with a factory wins.
    // Example: a factory for Number serves Integer unless Integer has its own.
    for (Class<?> t = type; t != null; t = t.getSuperclass()) {
      final SerializerFactory factory = factories.get(t);
      if (factory != null) {
        final YA serializer = factory.createSerializer(inherited);
        // A null from the factory is returned as null; the inherited serializer is not used in its
        // place.
        if (serializer == null || serializer instanceof ValueSerializer) {
          return (ValueSerializer) serializer;
        }
        // Any other serializer is wrapped, so this method always returns a ValueSerializer or
        // null.
        return new Adapter(serializer);
      }
    }
    return inherited;
  }

  /**
   * Gives a serializer that is not a {@link ValueSerializer} the form of one.
   */
  private static final class Adapter extends ValueSerializer {
    private final YA serializer;

    Adapter(@NotNull YA serializer) {
      this.serializer = serializer;
    }

    @Override
    public boolean canConvertToString(@Nullable Object value, @NotNull IValueSerializerContext context) {
      return serializer.canConvertToString(value, context);
    }

    @Override
    public String convertToString(@Nullable Object value, @NotNull IValueSerializerContext context) {
      return serializer.convertToString(value, context);
    }

    @Override
    public boolean canConvertFromString(@NotNull String value, @NotNull IValueSerializerContext context) {
      return serializer.canConvertFromString(value, context);
    }

    @Override
    public Object convertFromString(@NotNull String value, @NotNull IValueSerializerContext context) {
      return serializer.convertFromString(value, context);
    }
  }
}
