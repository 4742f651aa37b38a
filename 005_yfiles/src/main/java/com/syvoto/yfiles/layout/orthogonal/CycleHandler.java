package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Collection;

/**
 * Takes cycles that hang at a single node out of the graph before the orthogonal core runs and
 * puts them back into the routed shape afterwards.
 */
interface CycleHandler {
  /**
   * Hides the cycles found by {@link #extract(LayoutGraph)} for a step that must not see them.
   */
  void hideComponents();

  /**
   * Shows the cycles hidden by {@link #hideComponents()} again.
   */
  void restoreComponents();

  /**
   * Finds the cycles of the graph and removes them from it.
   */
  void extract(LayoutGraph graph);

  /**
   * Returns the cycles found so far; empty or <code>null</code> if there are none.
   */
  Collection<?> getCycles();

  /**
   * Returns the nodes that belong to the extracted cycles.
   */
  Collection<?> getCycleNodes();

  /**
   * Inserts the extracted cycles into the routed shape.
   */
  void reinsert(QuasiOrthogonalShape shape, PlanarInformation planarInformation);

  /**
   * Places the nodes and edges of the cycles after the core layout is done.
   */
  void finishLayout(LayoutGraph graph);
}
