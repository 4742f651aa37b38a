package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;

/**
 * A planarization that also respects the upward directions of the edges given by an
 * {@link UpwardInformation}.
 */
interface UpwardAssignment extends PlanarLayoutStage {
  /**
   * Sets the upward directions of the edges.
   */
  void setUpwardInformation(UpwardInformation upwardInfo);

  /**
   * Sets the map that marks the edges that are preferred when the node order is chosen.
   */
  void setPreferenceMap(IEdgeMap preferenceMap);

  /**
   * Returns the edges that were added to the graph to connect its upward structure.
   */
  EdgeList getVirtualEdges();

  /**
   * Returns the edges that point forward in the node order, or <code>null</code> if they were not collected.
   */
  IEdgeCursor getForwardEdgeCursor();
}
