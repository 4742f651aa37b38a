package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.IContextLookupChainLink;
import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;

/**
 * Builds lookups for the helper items of the style renderers.
 */
final class wA {

  private wA() {
  }

  /**
   * Returns a lookup that asks <code>link</code> first and falls back to <code>base</code>; the
   * base lookup is the item the link is asked for.
   * @param base the lookup that answers what the link leaves open
   * @param link the link that is asked first
   */
  @Nonnull
  static ILookup ā(@Nonnull final ILookup base, @Nonnull final IContextLookupChainLink link) {
    // The fallback ignores the item it is given and always asks base.
    link.setNext(new IContextLookup() {
      @Override
      public Object lookup(@Nonnull Object item, @Nonnull Class type) {
        return base.lookup(type);
      }
    });
    return new ILookup() {
      @Override
      @SuppressWarnings("unchecked")
      public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
        // base itself is passed as the item, so the link answers for the object that base stands
        // in front of.
        return (TLookup) link.lookup(base, type);
      }
    };
  }
}
