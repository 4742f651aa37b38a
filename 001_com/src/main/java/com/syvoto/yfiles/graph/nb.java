package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A lookup for the items of one type. Requests for such an item are answered by
 * {@link #lookup(Object, Class, ILookup, ILookup)}, which gets the item's own lookup and the rest of
 * the chain; requests for other items go on to the next link of the chain. As an {@link ILookup} it
 * answers for its current item ({@link #kbe}).
 * @param <T> The type of the items.
 */
abstract class nb<T> extends AbstractContextLookupChainLink implements ILookup {
  private final Class<T> itemType;

  /**
   * The current item, or null.
   */
  T kbe;

  /**
   * Creates a lookup for items of <code>itemType</code> with <code>item</code> as the current item.
   */
  protected nb(@Nonnull Class<T> itemType, @Nullable T item) {
    this.itemType = itemType;
    this.kbe = item;
  }

  /**
   * Sets the current item.
   */
  protected final void d(@Nullable T item) {
    kbe = item;
  }

  /**
   * Answers a request for <code>item</code>.
   * @param item The item.
   * @param type The requested type.
   * @param memento The item's own lookup.
   * @param general The rest of the chain, for requests not answered here.
   */
  protected abstract Object lookup(T item, Class type, ILookup memento, ILookup general);

  @Nullable
  @Override
  public Object lookup(@Nonnull Object item, @Nonnull Class type) {
    // Items not of the handled type pass through to the rest of the chain unchanged.
    if (!itemType.isInstance(item)) {
      return super.lookup(item, type);
    }
    final T t = itemType.cast(item);
    // Items that are no ILookup get the empty lookup, so the abstract method never receives null
    // for it.
    ILookup memento = item instanceof ILookup ? (ILookup) item : ILookup.EMPTY;
    // Forwards to the chain behind this link for the same item, so a request from the handler
    // cannot loop back into it.
    ILookup general = new ILookup() {
      @Override
      @SuppressWarnings("unchecked")
      public <TLookup> TLookup lookup(@Nonnull Class<TLookup> request) {
        return (TLookup) next(t, request);
      }
    };
    return lookup(t, type, memento, general);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // With no current item, every request yields null.
    return kbe != null ? (TLookup) lookup((Object) kbe, type) : null;
  }

  /**
   * Gives the anonymous lookup above access to the superclass lookup of this link.
   */
  private Object next(Object item, Class type) {
    return super.lookup(item, type);
  }
}
