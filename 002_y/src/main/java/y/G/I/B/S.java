/*
 * Places the copied nodes row by row: each row's height is the largest diagonal in it, and x moves
 * by half the previous diagonal, plus the spacing, plus half the current diagonal, with the
 * direction reversed each row.
 */
package y.G.I.B;

import y.G.mA;

/**
 * A stage that arranges the nodes on a grid of about as many columns as rows. The rows are filled
 * alternately from left to right and from right to left, so that the nodes keep the order of the
 * substructure along a winding line. Every node takes the room of its diagonal, so the grid stays
 * free of overlaps when it is turned later.
 */
class S extends i {
  /** The distance between neighbouring nodes and between the rows. */
  private double spacing;

  /**
   * Sets the distance between neighbouring nodes and between the rows.
   */
  void setSpacing(final double spacing) {
    this.spacing = spacing;
  }

  protected void ā(final mA layoutDP) {
    final y.A.V[] nodes = new y.A.W(layoutDP.Ď()).ƚ();
    if (nodes.length == 0) {
      return;
    }
    // Example: 10 nodes give 4 columns and 3 rows, the last row holding 2 nodes.
    final int columns = (int) Math.ceil(Math.sqrt(nodes.length));
    final int rows = (int) Math.ceil((double) nodes.length / columns);
    final double[] diagonals = new double[nodes.length];
    final double[] heights = new double[rows];
    for (int k = 0; k < nodes.length; k++) {
      diagonals[k] = f.ā(layoutDP, nodes[k]);
      // k / columns is the row of node k, so each row's height ends up as its largest diagonal.
      heights[k / columns] = Math.max(heights[k / columns], diagonals[k]);
    }

    // The first node's center sits half its diagonal right of 0; a new row keeps the x of the
    // previous row's last node, so it starts right below where that row ended.
    double cx = diagonals[0] * 0.5D;
    double cy = 0.0D;
    boolean forward = true;
    int k = 0;
    for (int r = 0; r < rows; r++) {
      // Each row moves down by half its height to its center line, then by half its height plus
      // the spacing to the top of the next row.
      cy += heights[r] * 0.5D;
      double previous = 0.0D;
      for (int c = 0; c < columns && k < nodes.length; c++, k++) {
        if (c > 0) {
          // E.g. diagonals 30 and 50 with spacing 10 put the centers 15 + 10 + 25 = 50 apart.
          final double step = 0.5D * previous + spacing + 0.5D * diagonals[k];
          cx += forward ? step : -step;
        }
        layoutDP.Ą(nodes[k], cx, cy);
        previous = diagonals[k];
      }
      cy += heights[r] * 0.5D + spacing;
      forward = !forward;
    }
  }
}
