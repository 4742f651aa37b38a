package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IEdge;

import javax.annotation.Nonnull;

/**
 * The context of a drag gesture that keeps edges orthogonal, as the obfuscated code finds it in
 * the lookup of an input mode context: the handles of the gesture register with it what they move.
 */
public interface G {
  /**
   * Whether edges are edited orthogonally at all.
   */
  boolean ą();

  /**
   * Whether the drag gesture is being initialized, so that handles may still register what they
   * move.
   */
  boolean ĉ();

  /**
   * Whether the edge is edited orthogonally in the given context.
   */
  boolean ā(l context, @Nonnull IEdge edge);

  /**
   * Registers an edge that is moved as a whole, so that its ends follow the gesture.
   */
  void ă(@Nonnull IEdge edge);

  /**
   * Gets the orientation of the segment with the given index of the edge: segment 0 starts at the
   * source port, segment i ends at bend i.
   */
  @Nonnull
  qD ā(@Nonnull IEdge edge, int segmentIndex);
}
