package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

import javax.annotation.Nonnull;

/**
 * Decides how the segments of an edge are kept orthogonal while it is edited, and cleans the edge up
 * afterwards. Edges offer it in their lookup.
 */
public interface IOrthogonalEdgeHelper {
  /**
   * Gets the orientation of the segment at <code>segmentIndex</code> of <code>edge</code>.
   */
  @Nonnull
  SegmentOrientation getSegmentOrientation(@Nonnull IInputModeContext context, @Nonnull IEdge edge, int segmentIndex);

  /**
   * Whether the end of <code>edge</code> that <code>moveEnd</code> selects (source or target) may move
   * along when its adjacent segment moves.
   */
  boolean shouldMoveEndImplicitly(@Nonnull IInputModeContext context, @Nonnull IEdge edge, boolean moveEnd);

  /**
   * Whether <code>edge</code> is edited so that its segments stay orthogonal.
   */
  boolean shouldEditOrthogonally(@Nonnull IInputModeContext context, @Nonnull IEdge edge);

  /**
   * Removes what the edit left over, e.g. bends that no longer bend the edge.
   */
  void cleanUpEdge(@Nonnull IInputModeContext context, @Nonnull IGraph graph, @Nonnull IEdge edge);
}
