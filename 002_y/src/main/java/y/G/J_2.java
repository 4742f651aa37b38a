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
}
