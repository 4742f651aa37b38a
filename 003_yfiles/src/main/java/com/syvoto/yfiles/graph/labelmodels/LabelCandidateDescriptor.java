package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;

/**
 * A label candidate descriptor with settable properties.
 */
public class LabelCandidateDescriptor implements ILabelCandidateDescriptor {
  private boolean external;
  /**
   * A new descriptor is internal (external is false) with a profit of 1. The shared internal
   * lookup depends on these defaults.
   */
  private double profit = 1;

  /**
   * A lookup that answers queries for {@link ILabelCandidateDescriptor} with a descriptor of an
   * internal position; label models return it as the context of their own parameters.
   */
  public static final ILookup INTERNAL_DESCRIPTOR_LOOKUP = new DescriptorLookup(new LabelCandidateDescriptor());

  /**
   * The same lookup as {@link #INTERNAL_DESCRIPTOR_LOOKUP}, under the name some callers use.
   */
  public static final ILookup c = INTERNAL_DESCRIPTOR_LOOKUP;

  /**
   * Creates an internal descriptor with a profit of 1.
   */
  public LabelCandidateDescriptor() {
  }

  @Override
  public boolean isExternal() {
    return external;
  }

  public void setExternal(boolean external) {
    this.external = external;
  }

  @Override
  public double getProfit() {
    return profit;
  }

  public void setProfit(double profit) {
    this.profit = profit;
  }

  /**
   * Answers only an exact ILabelCandidateDescriptor.class query, always with the same descriptor
   * instance. Any other type, including a subtype, gets null.
   */
  private static final class DescriptorLookup implements ILookup {
    private final ILabelCandidateDescriptor descriptor;

    DescriptorLookup(ILabelCandidateDescriptor descriptor) {
      this.descriptor = descriptor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return type == ILabelCandidateDescriptor.class ? (TLookup) descriptor : null;
    }
  }
}
