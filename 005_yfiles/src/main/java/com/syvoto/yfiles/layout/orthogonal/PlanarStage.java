package com.syvoto.yfiles.layout.orthogonal;

/**
 * A stage of the orthogonal layout that builds a planar graph from the planar information it is
 * given and then works on it.
 * <p>
 * Several operations have two names; an implementation overrides one name of each pair and the
 * other leads to it.
 */
interface PlanarStage {
  /**
   * Sets the planar information the stage starts from.
   */
  default void setup(PlanarInformation input) {
    // Each default calls its partner, so an implementation has to override at least one method of
    // every pair. With neither overridden, a call recurses until a StackOverflowError. This holds
    // for all four pairs in this interface.
    setInput(input);
  }

  /**
   * Same as {@link #setup(PlanarInformation)}.
   */
  default void setInput(PlanarInformation input) {
    setup(input);
  }

  /**
   * Builds the planar graph.
   */
  default void buildFaces() {
    buildPlanarGraph();
  }

  /**
   * Same as {@link #buildFaces()}.
   */
  default void buildPlanarGraph() {
    buildFaces();
  }

  /**
   * Runs the stage on the planar graph.
   */
  default void route() {
    applyLayout();
  }

  /**
   * Same as {@link #route()}.
   */
  default void applyLayout() {
    route();
  }

  /**
   * Sets the size, in grid units, of the nodes.
   */
  default void setIndex(int index) {
    setNodeSize(index);
  }

  /**
   * Same as {@link #setIndex(int)}.
   */
  default void setNodeSize(int nodeSize) {
    setIndex(nodeSize);
  }

  /**
   * Returns the planar information of the result.
   */
  PlanarInformation getPlanarInformation();
}
