package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Changes the graph before the organic layout runs and undoes the changes afterwards.
 */
interface GraphPreparer
{
  /**
   * Prepares the graph; called before the information about the graph is created.
   */
  void prepare(LayoutGraph graph);

  /**
   * Undoes the changes of {@link #prepare(LayoutGraph)}; called after the layout was written to the graph.
   */
  void restore(LayoutGraph graph);
}
