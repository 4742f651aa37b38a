package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;

import javax.annotation.Nonnull;

/**
 * An item of a table, a row or a column, as {@link TableHelper} names it. Every {@link IStripe} is
 * one.
 */
public interface TableItem {
  /**
   * Gets the insets of the item.
   */
  @Nonnull
  InsetsD getInsets();

  /**
   * Gets the insets of the item; the same as {@link #getInsets()}.
   */
  @Nonnull
  default InsetsD getPadding() {
    // Both names read the same insets, so an implementation that overrides only getInsets keeps
    // them in step.
    return getInsets();
  }
}
