package y.G;

/**
 * The layout of a label that belongs to a node.
 */
public interface x {
  /** Returns the box of this label, which may be rotated. */
  y.I.N getOrientedBox();

  /** Returns the model that places this label. */
  k getLabelModel();

  /** Returns the parameter that names the place of this label in its model. */
  Object getModelParameter();

  /** Returns the unrotated box of this label. */
  y.I.M getBox();
}
