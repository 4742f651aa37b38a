package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.styles.IStripeStyle;

import javax.annotation.Nonnull;

/**
 * A stripe of an {@link ITable}: a row or a column. Stripes can be nested, carry labels and are
 * rendered by a style.
 */
public interface IStripe extends ILabelOwner, TableItem {
  /**
   * Gets the style that renders this stripe.
   */
  @Nonnull
  IStripeStyle getStyle();

  /**
   * Gets the size of the stripe: the height of a row, the width of a column.
   */
  double getSize();

  /**
   * Gets the smallest size the stripe can have.
   */
  double getMinimumSize();

  /**
   * Gets the insets of the stripe, which keep its content away from its border.
   */
  @Nonnull
  InsetsD getInsets();

  /**
   * Gets the table the stripe belongs to.
   */
  ITable getTable();

  /**
   * Gets the layout of the stripe, relative to the table's layout.
   */
  @Nonnull
  IRectangle getLayout();
}
