package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A lookup chain link that asks the given {@link LA} first and passes requests it does not answer
 * on to the next link.
 */
public class KA extends AbstractContextLookupChainLink {
  private final LA handler;

  /**
   * Creates a link that answers requests through <code>handler</code>.
   */
  public KA(@Nonnull LA handler) {
    this.handler = handler;
  }

  @Nullable
  @Override
  public Object lookup(@Nonnull Object item, @Nonnull Class type) {
    // A null from the handler means the request was not answered, and it goes on to the next link.
    // The handler therefore cannot answer with null itself.
    final Object result = handler.Ă(item, type);
    return result != null ? result : super.lookup(item, type);
  }
}
