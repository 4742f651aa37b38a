package y.G;

/**
 * The layout of a label that belongs to a node.
 */
public interface x {
  /** Returns the box of this label, which may be rotated. */
  y.I.N getOrientedBox();
}
