/*
 * Spaces the copied nodes evenly along the x axis, stepping length/(n − 1) from −length/2.
 */
package y.G.I.B;

import y.G.mA;

/**
 * A stage that puts the nodes of a chain on a straight horizontal line of the given length, in
 * the order of the copied graph and evenly spaced, centered at the origin.
 */
class U extends i {
  private double length;

  /**
   * Sets the length of the line.
   */
  void setLength(final double length) {
    this.length = length;
  }

  protected void ā(final mA layoutDP) {
    final int count = layoutDP.Ć();
    if (count == 0) {
      return;
    }
    // A single node sits at the origin; e.g. 3 nodes on length 160 go to −80, 0 and 80.
    final double step = count > 1 ? length / (count - 1) : 0.0D;
    double x = count > 1 ? -length * 0.5D : 0.0D;
    for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă()) {
      layoutDP.Ą(nit.ĉ(), x, 0.0D);
      x += step;
    }
  }
}
