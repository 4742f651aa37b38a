package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface which is queried for an item if a specific look-up result for a feature is requested.
 * Every one is an {@link LA}, its obfuscated form.
 */
public interface IContextLookup extends LA {
    /**
   * Queries the current context with the given type for a context-specific feature.
   * @param item The item to query this context for.
   * @param type The type of the query (also the type of the result).
   * @return an instance of the given type that is associated with the given item, or null.
   */
  @Nullable
  Object lookup(@Nonnull Object item, @Nonnull Class type);

  /**
   * Same as {@link #lookup(Object, Class)}.
   */
  @Override
  @Nullable
  default Object Ă(@Nonnull Object item, @Nonnull Class type) {
    return lookup(item, type);
  }

  /**
   * Safe lookup for the passed class.
   * @param type The type of the query (also the type of the result).
   * @param item The item to query this context for.
   * @return lookup result on this context.
   */
  default <TType> TType safeLookup(Class<TType> type, Object item) {
    // The checking and failure behaviour is that of LookupExtensions.safeLookup, with this context
    // as the source.
    return LookupExtensions.safeLookup(type, this, item);
  }

  /**
   * A shared instance made once when the interface is initialised, for use wherever a context is
   * required but no lookup is wanted.
   */
  IContextLookup EMPTY_CONTEXT_LOOKUP = ContextLookups.createEmptyLookup();

   static <TType> TType lookup(Class<TType> type, Object item, IContextLookup context) {
    return ContextLookups.lookup(type, item, context);
  }

  /**
   * The default is returned by lookupOrDefault when the context yields no result.
   */
  static <TType> TType lookup(Class<TType> type, Object item, IContextLookup context, TType defaultValue) {
    return ContextLookups.lookupOrDefault(type, item, context, defaultValue);
  }}
