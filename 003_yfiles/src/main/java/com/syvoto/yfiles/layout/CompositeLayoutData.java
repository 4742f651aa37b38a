package com.syvoto.yfiles.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Layout data that applies several layout data in the given order.
 */
public class CompositeLayoutData extends LayoutData {

  private final List<LayoutData> items = new ArrayList<LayoutData>();

  /**
   * Creates layout data that applies the given layout data in this order.
   */
  public CompositeLayoutData(@Nonnull LayoutData... items) {
    // Null entries are kept here and skipped when applied.
    this.items.addAll(Arrays.asList(items));
  }

  @Override
  protected void apply(@Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull CopiedLayoutGraph copy) {
    // Applied in the order given to the constructor, all to the same copy.
    for (LayoutData data : items) {
      if (data != null) {
        data.apply(adapter, algorithm, copy);
      }
    }
  }
}
