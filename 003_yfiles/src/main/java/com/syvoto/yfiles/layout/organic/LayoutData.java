package com.syvoto.yfiles.layout.organic;

import java.util.List;

/**
 * Data of the organic layout for some items of the graph, for example extra forces of a group of nodes. It is
 * configured with its items, the settings and the context of a run, and applied to the steps of the run.
 */
interface LayoutData {
  /**
   * Sets the items the data is about.
   */
  void setItems(List<Object> items);

  /**
   * Sets the settings of the run.
   */
  void setConfig(LayoutSettings config);

  /**
   * Sets the context of the run.
   */
  void setContext(LayoutContext context);

  /**
   * Drops the state of an earlier run.
   */
  void reset();

  /**
   * Applies the data to the given step of the run.
   */
  void apply(LayoutStep step);
}
