package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IStripe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A part of a table stripe found by a hit test: the stripe, which part of it, and the node of the
 * table.
 */
public class StripeSubregion {
  /**
   * Stripe and type never change after creation; only the table node can be reassigned, and it may
   * be null.
   */
  private final IStripe stripe;
  private final StripeSubregionTypes subregionType;
  private INode targetTableNode;

  /**
   * Creates the subregion <code>subregionType</code> of <code>stripe</code> in the table of
   * <code>targetTableNode</code>.
   */
  public StripeSubregion(@Nonnull IStripe stripe, @Nonnull StripeSubregionTypes subregionType, @Nullable INode targetTableNode) {
    // The annotations are not checked here, so a null passes straight through to the getters.
    this.stripe = stripe;
    this.subregionType = subregionType;
    this.targetTableNode = targetTableNode;
  }

  /**
   * Gets the stripe.
   */
  @Nonnull
  public final IStripe getStripe() {
    return stripe;
  }

  /**
   * Gets the part of the stripe.
   */
  @Nonnull
  public final StripeSubregionTypes getSubregionType() {
    return subregionType;
  }

  /**
   * Gets the node of the table the stripe belongs to.
   */
  @Nullable
  public final INode getTargetTableNode() {
    return targetTableNode;
  }

  /**
   * Sets the node of the table the stripe belongs to.
   */
  public final void setTargetTableNode(@Nullable INode value) {
    targetTableNode = value;
  }
}
