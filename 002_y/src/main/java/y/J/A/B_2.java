package y.J.A;

import java.awt.geom.Rectangle2D;

/**
 * The auto bounds of a group node realizer ({@code LA#getAutoBoundsFeature()}): while it is
 * enabled the group keeps its bounds around its contents.
 */
public interface B_2 {
  /** Tells whether the group adjusts its bounds to its contents. */
  boolean isAutoBoundsEnabled();

  /** Switches the adjustment of the bounds to the contents on or off. */
  void setAutoBoundsEnabled(boolean enabled);

  /** Returns the smallest bounds that still enclose the contents of the group. */
  Rectangle2D getMinimalAutoBounds();

  /**
   * Sets the extra space the group keeps around its minimal auto bounds, for example to keep its
   * earlier size when its contents shrink.
   */
  void setAutoBoundsInsets(y.I.S insets);

  /** Returns the extra space the group keeps around its minimal auto bounds. */
  y.I.S getAutoBoundsInsets();
}
