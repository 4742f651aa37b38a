package com.syvoto.yfiles.layout.orthogonal;

/**
 * A post router of the orthogonal layout that can route with no spacing between the nodes and
 * the edges next to them.
 */
interface ZeroSpacingRouter extends RouterStep {
  /**
   * Returns the spacing between nodes and edges; 0 means none.
   */
  int getSpacing();
}
