package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;

/**
 * A planarization that also respects the upward directions of the edges given by an
 * {@link UpwardInformation}, like {@link UpwardAssignment}.
 */
interface se {
  /**
   * Sets the upward directions of the edges.
   */
  void b(UpwardInformation upwardInfo);

  /**
   * Sets the map that marks the edges that are preferred when the node order is chosen.
   */
  void b(IEdgeMap preferenceMap);

  /**
   * Planarizes the graph of the given planar information along the upward directions.
   */
  void b(PlanarInformation planarInfo);

  /**
   * Returns the edges that were added to the graph to connect its upward structure.
   */
  EdgeList e();

  /**
   * Returns the edges that point forward in the node order, or <code>null</code> if they were not
   * collected.
   */
  IEdgeCursor f();
}
