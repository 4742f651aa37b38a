package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;

/**
 * The rule that gives the edge following an edge on the border of its face, by which faces are
 * walked and built.
 */
interface qd {
  /**
   * Returns the edge that follows <code>e</code> on the border of its face.
   */
  Edge b(Edge e);
}
