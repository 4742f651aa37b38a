package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of lookup chain links. Without an override, every query is passed on to the next
 * link; without a next link, the result is null.
 */
public abstract class AbstractContextLookupChainLink implements IContextLookupChainLink {
  private IContextLookup next;

  @Override
  public void setNext(@Nullable IContextLookup next) {
    // A null next link ends the chain at this link.
    this.next = next;
  }

  @Nullable
  @Override
  public Object lookup(@Nonnull Object item, @Nonnull Class type) {
    // Without a next link every type resolves to null, and no exception is thrown.
    return next != null ? next.lookup(item, type) : null;
  }
}
