package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.styles.IStripeStyle;

import javax.annotation.Nonnull;

/**
 * The settings new stripes (rows or columns of a table) get: size, minimum size, insets, the
 * defaults of their labels and their style.
 */
public interface tB {
  @Nonnull
  InsetsD getInsets();

  void setInsets(@Nonnull InsetsD value);

  double getSize();

  void setSize(double value);

  /**
   * This is a lower bound for a stripe's size, kept apart from the size a new stripe starts with.
   */
  double getMinimumSize();

  void setMinimumSize(double value);

  @Nonnull
  ILabelDefaults getLabels();

  void setLabels(@Nonnull ILabelDefaults value);

  @Nonnull
  IStripeStyle getStyle();

  void setStyle(@Nonnull IStripeStyle value);

  /**
   * Whether all new stripes share the style instance; otherwise each gets a copy.
   */
  boolean isStyleInstanceSharingEnabled();

  void setStyleInstanceSharingEnabled(boolean value);

  /**
   * Returns the style for a new stripe: the style itself if it is shared, otherwise a copy.
   */
  @Nonnull
  IStripeStyle getStyleInstance();
}
