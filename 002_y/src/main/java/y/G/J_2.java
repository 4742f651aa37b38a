package y.G;

/**
 * The layout of a label that belongs to an edge.
 */
public interface J_2 {
  /** Returns the box of this label, which may be rotated. */
  y.I.N getOrientedBox();

  /** Returns the model that places this label. */
  d getLabelModel();

  /** Returns the parameter that names the place of this label in its model. */
  Object getModelParameter();

  /** Sets the parameter that names the place of this label in its model. */
  void setModelParameter(Object parameter);

  /**
   * Returns the placement this label prefers. A label that keeps no preference of its own allows
   * any place along the edge and any side (see {@link A_2#A_2()}).
   */
  default A_2 getPreferredPlacementDescriptor() {
    // A new descriptor is returned on every call, so changing one does not affect later calls.
    return new A_2();
  }
}
