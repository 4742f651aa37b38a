package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link StripeEventArgs}: the data of an event about a stripe, with the
 * stripe's parent and the table, as the obfuscated code refers to it.
 */
public class dB extends ItemEventArgs<TC> {
  @Nullable
  private final TC parentStripe;
  @Nullable
  private final o table;

  /**
   * Creates the event data for the given stripe, its parent stripe and its table.
   */
  public dB(TC stripe, @Nullable TC parentStripe, @Nullable o table) {
    // The stripe goes to the base item. Parent and table may be null and are returned by the
    // getters unchanged.
    super(stripe);
    this.parentStripe = parentStripe;
    this.table = table;
  }

  /**
   * Gets the parent stripe of the stripe.
   */
  @Nullable
  public TC getParentStripe() {
    return parentStripe;
  }

  /**
   * Gets the table of the stripe.
   */
  @Nullable
  public o getTable() {
    return table;
  }
}
