/*
 * Builds a chain proxy whose stage lays out the copied nodes as a regular polygon or in two rows,
 * flipping the y side when the chain is mirrored; after the base build it sets the proxy edge
 * lengths.
 */
package y.G.I.B;

import y.G.mA;

/**
 * A chain laid out as a disk, its nodes on a circle, or as a rectangle, its nodes on two rows
 * running back and forth; in both the neighbouring nodes lie the preferred edge length apart. A
 * chain that runs parallel to another one between the same end nodes is mirrored.
 */
class X extends j {
  private final y.A.M lengths;
  private final boolean disk;

  X(final y.A.V source, final y.A.V target, final y.A.W chain, final mA context,
    final y.G.I.E config, final y.A.M lengths, final boolean disk, final boolean parallel) {
    super(source, target, chain, context, config);
    this.lengths = lengths;
    this.disk = disk;
    this.mirrored = parallel;
  }

  i createStage() {
    return new ShapeStage();
  }

  public void build(final y.E.a layout) {
    super.build(layout);
    setProxyLengths(lengths);
  }

  private class ShapeStage extends i {
    protected void ā(final mA layoutDP) {
      final int count = layoutDP.Ć();
      final double step = Ħ.getPreferredEdgeLength();
      final double side = mirrored ? -1.0D : 1.0D;
      if (disk) {
        // This is the radius of a regular polygon with side step; e.g. 6 nodes and step 80 give 80
        // / (2 · sin 30°) = 80.
        final double radius = count > 1 ? step / (2.0D * Math.sin(Math.PI / count)) : 0.0D;
        int k = 0;
        for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă(), k++) {
          // Node k sits at angle 2πk/n; Math.max keeps an empty count from dividing by zero.
          final double angle = 2.0D * Math.PI * k / Math.max(1, count);
          layoutDP.Ą(nit.ĉ(), radius * Math.cos(angle), side * radius * Math.sin(angle));
        }
        return;
      }
      // The first row takes the larger half; e.g. 5 nodes give rows of 3 and 2.
      final int perRow = (count + 1) / 2;
      final double width = (perRow - 1) * step;
      int k = 0;
      for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă(), k++) {
        final boolean firstRow = k < perRow;
        // The second row runs back: with 5 nodes, node 3 takes column 1 and node 4 column 0, so
        // the chain turns around at the end of the first row.
        final int column = firstRow ? k : count - 1 - k;
        // The rows lie half a step above and below the x axis, so they are one step apart.
        layoutDP.Ą(nit.ĉ(), column * step - width * 0.5D, side * (firstRow ? -0.5D : 0.5D) * step);
      }
    }
  }
}
