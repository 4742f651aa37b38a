package com.syvoto.yfiles.layout.orthogonal;

/**
 * A stage of the orthogonal layout that works on a planar graph: it is given the planar
 * information and a shape descriptor, runs, and hands back the planar information of its result.
 * <p>
 * Several operations have two or three names; an implementation overrides one name of each group
 * and the others lead to it.
 */
interface OrthogonalLayoutStage {
  /**
   * Sets the planar information the stage works on.
   */
  default void setPlanarInformation(PlanarInformation planarInformation) {
    setPlanarInfo(planarInformation);
  }

  /**
   * Same as {@link #setPlanarInformation(PlanarInformation)}.
   */
  default void setPlanarInfo(PlanarInformation planarInformation) {
    setPlanarInformation(planarInformation);
  }

  /**
   * Returns the planar information of the result of the stage.
   */
  default PlanarInformation getPlanarInformation() {
    return getResultInfo();
  }

  /**
   * Same as {@link #getPlanarInformation()}.
   */
  default PlanarInformation getResultInfo() {
    return getPlanarInformation();
  }

  /**
   * Sets the descriptor of the node shapes.
   */
  default void setExternalHandler(ShapeDescriptor descriptor) {
    setListener(descriptor);
  }

  /**
   * Same as {@link #setExternalHandler(ShapeDescriptor)}.
   */
  default void setListener(ShapeDescriptor descriptor) {
    setShape(descriptor);
  }

  /**
   * Same as {@link #setExternalHandler(ShapeDescriptor)}.
   */
  default void setShape(ShapeDescriptor descriptor) {
    setExternalHandler(descriptor);
  }

  /**
   * Sets the size, in grid units, kept around the nodes.
   */
  default void setRadius(int radius) {
    setMargin(radius);
  }

  /**
   * Same as {@link #setRadius(int)}.
   */
  default void setMargin(int margin) {
    setNodeSize(margin);
  }

  /**
   * Same as {@link #setRadius(int)}.
   */
  default void setNodeSize(int size) {
    setRadius(size);
  }

  /**
   * Runs the stage.
   */
  default void apply() {
    buildPlanarGraph();
  }

  /**
   * Same as {@link #apply()}.
   */
  default void buildPlanarGraph() {
    planarize();
  }

  /**
   * Same as {@link #apply()}.
   */
  default void planarize() {
    apply();
  }

  /**
   * Transfers the result of the stage back to the original graph and releases what the stage
   * attached to it.
   */
  default void applyLayout() {
    dispose();
  }

  /**
   * Same as {@link #applyLayout()}.
   */
  default void dispose() {
    applyLayout();
  }
}
