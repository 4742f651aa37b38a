package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.TC;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link StripeSubregion}: a part of a table stripe that was hit, e.g. its
 * header or one of its borders.
 */
public class vC {
  private final TC stripe;
  private final ZA subregionType;
  /**
   * Unlike the stripe and the subregion type, this is not final: the table node may be set after
   * construction and may stay null until then.
   */
  private INode targetTableNode;

  /**
   * Creates the subregion <code>subregionType</code> of <code>stripe</code>, in the table of
   * <code>targetTableNode</code>.
   */
  public vC(@Nonnull TC stripe, @Nonnull ZA subregionType, @Nullable INode targetTableNode) {
    // The stripe and the type are kept as given for the life of the subregion.
    this.stripe = stripe;
    this.subregionType = subregionType;
    this.targetTableNode = targetTableNode;
  }

  /**
   * Gets the stripe.
   */
  @Nonnull
  public final TC ă() {
    return stripe;
  }

  /**
   * Gets which part of the stripe this is.
   */
  @Nonnull
  public final ZA Ă() {
    return subregionType;
  }

  /**
   * Gets the node of the table the stripe belongs to.
   */
  @Nullable
  public final INode ā() {
    return targetTableNode;
  }

  /**
   * Sets the node of the table the stripe belongs to.
   */
  public final void ā(@Nullable INode value) {
    targetTableNode = value;
  }
}
