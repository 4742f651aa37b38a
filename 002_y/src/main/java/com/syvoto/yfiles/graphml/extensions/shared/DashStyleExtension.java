package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.DashStyle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link DashStyle}: the dash and gap lengths (in multiples of the pen
 * thickness) and the offset of the pattern.
 */
@XamlHelper
public final class DashStyleExtension extends MarkupExtension {
  /**
   * There is no setter for this list. Markup fills it through the live list that getDashes
   * returns. An empty list gives a style with no lengths.
   */
  private final List<Double> dashes = new ArrayList<>();
  private double offset;

  @XamlHelper
  public DashStyleExtension() {
  }

  /**
   * Gets the alternating dash and gap lengths.
   */
  @Nonnull
  @XamlHelper
  public final List<Double> getDashes() {
    return dashes;
  }

  /**
   * Gets the offset at which the pattern starts.
   */
  @XamlHelper
  public final double getOffset() {
    return offset;
  }

  @XamlHelper
  public final void setOffset(double value) {
    this.offset = value;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The lengths are copied into a new array on each call, so later changes to the list do not
    // reach a style already returned. A null entry fails here when it is unboxed.
    double[] lengths = new double[dashes.size()];
    for (int i = 0; i < lengths.length; i++) {
      lengths[i] = dashes.get(i);
    }
    return new DashStyle(lengths, offset);
  }
}
