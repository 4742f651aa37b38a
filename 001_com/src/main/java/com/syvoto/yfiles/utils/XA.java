package com.syvoto.yfiles.utils;

/**
 * Combines and removes multicast delegates, e.g. the {@link W.A_2} listener chains of events.
 */
@Internal
public final class XA
{
  private XA() {
  }

  /**
   * Appends <code>second</code> to <code>first</code>.
   * @return the combined delegate; store it back into the field. Either argument may be null.
   */
  public static <D extends AbstractDelegate<D, H>, H> D ā(D first, D second) {
    // The result holds the chain; callers must assign it back to their field.
    return AbstractDelegate.combine(first, second);
  }

  /**
   * Removes the last occurrence of <code>value</code> from <code>source</code>.
   * @return the remaining delegate, or null if nothing remains; store it back into the field.
   */
  public static <D extends AbstractDelegate<D, H>, H> D ą(D source, D value) {
    // A null result means no listener remains, so the field becomes null.
    return AbstractDelegate.remove(source, value);
  }
}
