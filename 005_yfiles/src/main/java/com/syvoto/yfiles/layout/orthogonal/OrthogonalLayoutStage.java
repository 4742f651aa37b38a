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
    // The members of each group call each other in a cycle; an implementation must override at
    // least one member of every group it is used through, otherwise the call goes round the cycle
    // until the stack overflows.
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
    // getPlanarInformation, getResultInfo and getResultPlanarInformation form one such cycle.
    return getResultInfo();
  }

  /**
   * Same as {@link #getPlanarInformation()}.
   */
  default PlanarInformation getResultInfo() {
    return getResultPlanarInformation();
  }

  /**
   * Same as {@link #getPlanarInformation()}.
   */
  default PlanarInformation getResultPlanarInformation() {
    return getPlanarInformation();
  }

  /**
   * Sets the descriptor of the node shapes.
   */
  default void setExternalHandler(ShapeDescriptor descriptor) {
    // setExternalHandler, setListener, setShape and setPostProcessor form one cycle.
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
    setPostProcessor(descriptor);
  }

  /**
   * Same as {@link #setExternalHandler(ShapeDescriptor)}.
   */
  default void setPostProcessor(ShapeDescriptor descriptor) {
    setExternalHandler(descriptor);
  }

  /**
   * Same as {@link #setExternalHandler(ShapeDescriptor)}, as the orthogonal layout hands over its
   * subdivision handler; a handler that describes no node shapes leaves the stage without one.
   */
  default void setSubdivisionHandler(SubdivisionHandler handler) {
    // A handler that is no ShapeDescriptor is passed on as null.
    setExternalHandler(handler instanceof ShapeDescriptor ? (ShapeDescriptor) handler : null);
  }

  /**
   * Sets the size, in grid units, kept around the nodes.
   */
  default void setRadius(int radius) {
    // setRadius, setMargin, setNodeSize, setVariant and setGridSpacing form one cycle.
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
    setVariant(size);
  }

  /**
   * Same as {@link #setRadius(int)}.
   */
  default void setVariant(int variant) {
    setGridSpacing(variant);
  }

  /**
   * Same as {@link #setRadius(int)}; the orthogonal layout hands its grid spacing here.
   */
  default void setGridSpacing(int gridSpacing) {
    setRadius(gridSpacing);
  }

  /**
   * Runs the stage.
   */
  default void apply() {
    // apply, buildPlanarGraph, planarize, split and subdivide form one cycle.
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
    split();
  }

  /**
   * Same as {@link #apply()}.
   */
  default void split() {
    subdivide();
  }

  /**
   * Same as {@link #apply()}.
   */
  default void subdivide() {
    apply();
  }

  /**
   * Transfers the result of the stage back to the original graph and releases what the stage
   * attached to it.
   */
  default void applyLayout() {
    // applyLayout, dispose, recoverLayout and restore form one cycle.
    dispose();
  }

  /**
   * Same as {@link #applyLayout()}.
   */
  default void dispose() {
    recoverLayout();
  }

  /**
   * Same as {@link #applyLayout()}.
   */
  default void recoverLayout() {
    restore();
  }

  /**
   * Same as {@link #applyLayout()}.
   */
  default void restore() {
    applyLayout();
  }
}
