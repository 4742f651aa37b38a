/*
 * Pairs a label's oriented box with its preferred placement and exposes the bounding rectangle of
 * the box as position and size. Every getter recomputes the bounds from the box, so the values
 * always follow the box's current position, and moving the label also goes through the box.
 */
package y.G;

import y.I.M;
import y.I.N;

/**
 * The layout of a label used while labels are arranged: the label's oriented box together with
 * the placement the label prefers ({@link A_2}). Position and size refer to the smallest
 * unrotated rectangle that holds the box.
 */
public class S_2 {
  private final N box;
  private final A_2 descriptor;

  /** Creates a label layout for the given box and preferred placement. */
  public S_2(final N box, final A_2 descriptor) {
    this.box = box;
    this.descriptor = descriptor;
  }

  /** Returns the oriented box of the label. */
  public N getBox() {
    return box;
  }

  /** Returns the placement the label prefers. */
  public A_2 getDescriptor() {
    return descriptor;
  }

  /** Returns the x coordinate of the upper left corner of the bounds. */
  public double ĥ() {
    return bounds().ǁ();
  }

  /** Returns the y coordinate of the upper left corner of the bounds. */
  public double ĩ() {
    return bounds().ǂ();
  }

  /** Returns the width of the bounds. */
  public double ģ() {
    return bounds().ƿ();
  }

  /** Returns the height of the bounds. */
  public double Ħ() {
    return bounds().ǀ();
  }

  private M bounds() {
    return box.ā();
  }

  /** Moves the label so that the upper left corner of its bounds is at the given point. */
  public void Ą(final double x, final double y) {
    final M b = bounds();
    // The offset from the current bounds corner to the target is passed to the box: bounds at (5,
    // 8) and target (20, 10) give (15, 2).
    box.ą(x - b.ǁ(), y - b.ǂ());
  }
}
