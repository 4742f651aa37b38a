package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for stripe events that need to tell where the stripe was, e.g. when it was
 * removed or moved: its former parent stripe and its former table.
 */
public class StripeEventArgs extends ItemEventArgs<IStripe> {
  private final IStripe parentStripe;
  private final ITable table;

  /**
   * Creates the arguments.
   * @param stripe The stripe.
   * @param parentStripe The parent the stripe had.
   * @param table The table the stripe belonged to.
   */
  public StripeEventArgs(IStripe stripe, IStripe parentStripe, ITable table) {
    super(stripe);
    // For a top-level stripe removed by Table.remove, this is the table's root row or root column,
    // not null.
    this.parentStripe = parentStripe;
    this.table = table;
  }

  /**
   * Gets the parent the stripe had.
   */
  public IStripe getParentStripe() {
    return parentStripe;
  }

  /**
   * Gets the table the stripe belonged to.
   */
  public ITable getTable() {
    return table;
  }
}
