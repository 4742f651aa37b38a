package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The common part of the serializer contexts for reading and writing: lookups are answered by the
 * wrapped GraphML context, and the serializer of a type is the one its GraphML annotation names, as
 * described by the {@link PropertyRegistry} of that context.
 */
abstract class ValueSerializerContextBase implements IValueSerializerContext
{
  private final ILookup context;

  ValueSerializerContextBase(@Nonnull ILookup context) {
    this.context = context;
  }

  @Override
  @Nullable
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // This context is its own serializer context, so nested lookups find the same serializers.
    if (type == IValueSerializerContext.class) {
      return type.cast(this);
    }
    // Every other type is answered by the wrapped context.
    return context.lookup(type);
  }

  @Override
  @Nullable
  public ValueSerializer getValueSerializerFor(@Nonnull Class type) {
    PropertyRegistry registry = context.lookup(PropertyRegistry.class);
    // Without a PropertyRegistry in the wrapped context there is no serializer; no registry is
    // created here.
    return registry != null ? registry.getTypeDescriptor(type).getValueSerializer() : null;
  }
}
