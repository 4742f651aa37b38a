package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Collection;

/**
 * Takes the bridges of the graph (edges whose removal disconnects it) out before the orthogonal
 * core runs and puts them back into the routed shape afterwards.
 */
interface BridgeHandler {
  /**
   * Hides the parts found by {@link #extract(LayoutGraph)} for a step that must not see them.
   */
  void hideComponents();

  /**
   * Shows the parts hidden by {@link #hideComponents()} again.
   */
  void restoreComponents();

  /**
   * Finds the bridges of the graph and removes them from it.
   */
  void extract(LayoutGraph graph);

  /**
   * Returns the bridges found so far; empty or <code>null</code> if there are none.
   */
  Collection<?> getBridges();

  /**
   * Returns the nodes at the extracted bridges.
   */
  Collection<?> getBridgeNodes();

  /**
   * Inserts the extracted bridges into the routed shape.
   */
  void reinsert(QuasiOrthogonalShape shape, PlanarInformation planarInformation);

  /**
   * Finishes the layout of the bridges after the core layout is done.
   */
  void finishLayout();
}
