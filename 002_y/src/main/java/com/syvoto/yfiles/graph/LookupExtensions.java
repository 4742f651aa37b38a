package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for queries on {@link ILookup} and {@link IContextLookup}.
 */
public final class LookupExtensions {
  /**
   * False in the normal flow of the loops that read it; when set they stop after their first step.
   */
  public static boolean z;

  private LookupExtensions() {
  }

  /**
   * Queries <code>lookup</code> for the given type; a null lookup yields null.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <T> T lookup(@Nonnull Class<T> type, @Nullable ILookup lookup) {
    // The unchecked cast relies on the lookup returning an instance of the requested type.
    return lookup == null ? null : (T) lookup.lookup(type);
  }

  /**
   * Queries <code>lookup</code> for the given type and insists on a result.
   * @throws IllegalStateException if there is none.
   */
  @Nonnull
  public static <T> T safeLookup(@Nonnull Class<T> type, @Nonnull ILookup lookup) {
    // This is checked before the null-tolerant lookup, so a null lookup is reported as a missing
    // argument rather than as "no result".
    if (lookup == null) {
      throw ExceptionHelper.createArgumentNullException("lookup");
    }
    T result = lookup(type, lookup);
    if (result == null) {
      throw new IllegalStateException("Lookup for " + type.getName() + " yielded no result.");
    }
    return result;
  }

  /**
   * Queries <code>context</code> for the given type on behalf of <code>item</code> and insists on a
   * result.
   * @throws IllegalStateException if there is none.
   */
  @Nonnull
  @SuppressWarnings("unchecked")
  public static <T> T safeLookup(@Nonnull Class<T> type, @Nonnull IContextLookup context, @Nullable Object item) {
    if (context == null) {
      throw ExceptionHelper.createArgumentNullException("context");
    }
    // Unlike the ILookup variant, item may be null here; it is handed to the context as it is.
    T result = (T) context.lookup(item, type);
    if (result == null) {
      throw new IllegalStateException("Lookup for " + type.getName() + " yielded no result.");
    }
    return result;
  }
}
