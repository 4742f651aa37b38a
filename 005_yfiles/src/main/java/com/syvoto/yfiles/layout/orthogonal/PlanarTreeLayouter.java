package com.syvoto.yfiles.layout.orthogonal;

/**
 * A tree layouter of the orthogonal layout that keeps information about the trees it laid out,
 * which the edge label placer reads.
 */
interface PlanarTreeLayouter {
  /**
   * Returns the information about the trees.
   */
  Object getTreeInfo();
}
