package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Collection;
import java.util.Collections;

/**
 * Is told by a {@link PlanarInformation} when edges are subdivided or merged and when faces are
 * split or merged, so that data attached to the old elements can be moved to the new ones.
 */
public interface SubdivisionHandler {
  /**
   * Called after the edge <code>e</code> was replaced by the chain <code>newEdges</code>.
   */
  default void onEdgeSubdivided(Edge e, Edge[] newEdges) {
    // Overriding this method bypasses onEdgeSplit for subdivisions.
    onEdgeSplit(e, newEdges);
  }

  /**
   * Called by the default {@link #onEdgeSubdivided(Edge, Edge[])}; does nothing unless overridden.
   */
  default void onEdgeSplit(Edge e, Edge[] split) {
  }

  /**
   * Called after the chain <code>oldEdges</code> was replaced by the single edge
   * <code>newEdge</code>.
   */
  default void onEdgesMerged(Edge[] oldEdges, Edge newEdge) {
    // Overriding this method bypasses mergeLabelLists.
    mergeLabelLists(oldEdges, newEdge);
  }

  /**
   * Called by the default {@link #onEdgesMerged(Edge[], Edge)}; does nothing unless overridden.
   */
  default void mergeLabelLists(Edge[] oldEdges, Edge e) {
  }

  /**
   * Called after inserting <code>newEdge</code> split the faces <code>oldFaces</code> into
   * <code>newFaces</code>.
   */
  default void onFaceSplit(Edge newEdge, Face[] oldFaces, Face[] newFaces) {
    // Overriding this method bypasses onEdgeAdded and afterFacesChanged for face splits.
    onEdgeAdded(newEdge, oldFaces, newFaces);
  }

  /**
   * Called by the default {@link #onFaceSplit(Edge, Face[], Face[])}.
   */
  default void onEdgeAdded(Edge addedEdge, Face[] oldFaces, Face[] newFaces) {
    // The argument order is swapped: the new faces are passed as added faces and the old ones as
    // removed faces.
    afterFacesChanged(addedEdge, newFaces, oldFaces);
  }

  /**
   * Called after removing <code>oldEdge</code> merged the faces <code>oldFaces</code> into
   * <code>newFaces</code>.
   */
  default void onFaceMerged(Edge oldEdge, Face[] oldFaces, Face[] newFaces) {
    // Overriding this method bypasses onEdgeRemoved and afterFacesChanged for face merges.
    onEdgeRemoved(oldEdge, oldFaces, newFaces);
  }

  /**
   * Called by the default {@link #onFaceMerged(Edge, Face[], Face[])}.
   */
  default void onEdgeRemoved(Edge removedEdge, Face[] oldFaces, Face[] newFaces) {
    // Here too the new faces go in as added faces and the old ones as removed faces.
    // beforeFacesChanged is never called by these defaults.
    afterFacesChanged(removedEdge, newFaces, oldFaces);
  }

  /**
   * Called before the faces around <code>e</code> change; does nothing unless overridden.
   */
  default void beforeFacesChanged(Edge e, Face[] addedFaces, Face[] removedFaces) {
  }

  /**
   * Called by the default face notifications; does nothing unless overridden.
   */
  default void afterFacesChanged(Edge e, Face[] addedFaces, Face[] removedFaces) {
  }

  // The steps below are run by the orthogonal layout on a handler that is given to it as its
  // subdivision handler. A handler that only listens to the notifications above has made no
  // subdivisions and holds no blocks, so by default they find nothing to do.

  /**
   * Replaces each block of subdivision edges by faces of its own; does nothing for a handler
   * without blocks.
   */
  default void splitBlocks(LayoutGraph graph) {
  }

  /**
   * Undoes {@link #splitBlocks(LayoutGraph)}; does nothing for a handler without blocks.
   */
  default void unsplitBlocks(LayoutGraph graph) {
  }

  /**
   * Sets the descriptor for edges that have none of their own; a handler that makes no
   * subdivisions does not need it.
   */
  default void setDefaultDescriptor(EdgeLayoutDescriptor descriptor) {
  }

  /**
   * Returns the subdivisions this handler made; none by default.
   */
  default Collection<?> getSubdivisions() {
    // The default list is empty and cannot be added to, so a handler that collects subdivisions
    // must override this method.
    return Collections.emptyList();
  }

  /**
   * Inserts the subdivisions of this handler into the routed shape; does nothing for a handler
   * without subdivisions.
   */
  default void reinsert(LayoutGraph graph, QuasiOrthogonalShape shape, PlanarInformation planarInformation,
      EdgeLabelPlacer labelPlacer, boolean normalize) {
  }

  /**
   * Sets the label placer that places labels on the subdivisions; not needed without subdivisions.
   */
  default void setLabelPlacer(EdgeLabelPlacer labelPlacer) {
  }

  /**
   * Removes the subdivisions of this handler from the routed graph; does nothing without
   * subdivisions.
   */
  default void undoSubdivision(LayoutGraph graph) {
  }

  /**
   * Restores the edges of the subdivisions of this handler; does nothing without subdivisions.
   */
  default void restore(LayoutGraph graph, EdgeLayoutDescriptor defaultDescriptor) {
  }
}
