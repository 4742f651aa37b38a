package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link IContextLookup} that is one link of a lookup chain. A link answers the queries it
 * knows and passes all others on to the next link.
 */
public interface IContextLookupChainLink extends IContextLookup, mA {
  /**
   * Sets the lookup that queries are passed on to.
   */
  void setNext(@Nullable IContextLookup next);

  /**
   * Creates a link that answers queries for the given type with the given instance and passes
   * all other queries on.
   */
  @Nonnull
  static <T> IContextLookupChainLink createAddingLookupChainLink(@Nonnull final Class<T> type, @Nullable final T instance) {
    return new AbstractContextLookupChainLink() {
      @Override
      public Object lookup(@Nonnull Object item, @Nonnull Class request) {
        // Identity comparison: a request for a subtype or supertype of type does not match and is
        // not answered here.
        if(request == type) {
          // A null instance is returned as the answer, so such a link hides whatever later links
          // would give for type.
          return instance;
        }
        return super.lookup(item, request);
      }
    };
  }
}
