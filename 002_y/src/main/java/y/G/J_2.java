package y.G;

/**
 * The layout of a label that belongs to an edge.
 */
public interface J_2 {
  /** Returns the box of this label, which may be rotated. */
  y.I.N getOrientedBox();
}
