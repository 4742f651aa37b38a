package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbstractDpKey;

import javax.annotation.Nullable;

/**
 * An {@link ItemCollection} that can name the key under which it is registered for the layout;
 * without one, the key of the layout data is used.
 */
public class DpKeyItemCollection<TItem> extends ItemCollection<TItem> {

  /**
   * Null means the key of the layout data is used.
   */
  @Nullable
  private AbstractDpKey<Boolean> dpKey;

  /**
   * A new collection has no key of its own.
   */
  public DpKeyItemCollection() {
  }

  /** Returns the key under which the collection is registered, or null for the default key. */
  @Nullable
  public final AbstractDpKey<Boolean> getDpKey() {
    return dpKey;
  }

  /** Sets the key under which the collection is registered; null for the default key. */
  public final void setDpKey(@Nullable AbstractDpKey<Boolean> dpKey) {
    this.dpKey = dpKey;
  }
}
