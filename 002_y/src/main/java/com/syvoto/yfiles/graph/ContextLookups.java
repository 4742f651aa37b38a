package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for {@link IContextLookup} instances.
 */
final class ContextLookups {
  private ContextLookups() {
  }

  /**
   * Creates a context lookup that answers every query with null.
   */
  @Nonnull
  static IContextLookup createEmptyLookup() {
    // This ignores both the item and the type.
    return new IContextLookup() {
      @Override
      public Object lookup(@Nonnull Object item, @Nonnull Class type) {
        return null;
      }
    };
  }

  /**
   * Queries the given context for the given type on behalf of the given item; a missing context
   * yields null.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  static <TType> TType lookup(@Nonnull Class<TType> type, Object item, @Nullable IContextLookup context) {
    if(context == null) {
      return null;
    }
    Object result = context.lookup(item, type);
    // A result of another type counts as no result, so the caller gets null instead of a
    // ClassCastException.
    return type.isInstance(result) ? (TType)result : null;
  }

  /**
   * Like {@link #lookup(Class, Object, IContextLookup)}, but yields the given default value when the
   * context has no result.
   */
  static <TType> TType lookupOrDefault(@Nonnull Class<TType> type, Object item, @Nullable IContextLookup context, TType defaultValue) {
    TType result = lookup(type, item, context);
    // A null result and a result of the wrong type both give the default.
    return result != null ? result : defaultValue;
  }
}
