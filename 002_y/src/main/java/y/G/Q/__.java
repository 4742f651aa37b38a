package y.G.Q;

import y.G.GA;
import y.I.O;

/**
 * Slots at the sides of nodes, through which edges and self-loops leave a node. Sides are
 * numbered clockwise: 0 is the top side (-y), 1 the right side (+x), 2 the bottom side (+y) and 3
 * the left side (-x). Every side has three slots: one at its start corner, one at its middle and
 * one at its end corner, where the end corner of a side is the start corner of the next one.
 */
class __ {
  /** Distance between two neighbouring edges of one slot, along the side and away from it. */
  static final double SPACING = 10.0;

  /**
   * Returns the side index for the given port side (1 north, 2 south, 4 east, 8 west), or the
   * given default side if the port side is none of these.
   */
  static int ā(final int portSide, final int defaultSide) {
    switch (portSide) {
      case 1:
        return 0;
      case 4:
        return 1;
      case 2:
        return 2;
      case 8:
        return 3;
      default:
        return defaultSide;
    }
  }

  /**
   * One slot of a node side: the edges that leave there, and the positions handed out to them.
   * Positions are given by a distance along the side, measured from the slot's anchor, and a
   * distance away from the node.
   */
  static class C_2 {
    /** The edges that use this slot. */
    final y.A.A_2 Ą = new y.A.A_2();

    /** The x coordinate of the side line. */
    double ć;

    /** The y coordinate of the side line. */
    double ă;

    private double anchorX;
    private double anchorY;
    private double alongX;
    private double alongY;
    private double outX;
    private double outY;
    private final boolean centered;
    private int outCount;
    private int alongCount;

    C_2(final boolean centered) {
      this.centered = centered;
    }

    /**
     * Places the slot: its anchor, the direction along the side, and the outward direction.
     */
    void set(final double anchorX, final double anchorY, final double alongX, final double alongY,
             final double outX, final double outY) {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.alongX = alongX;
      this.alongY = alongY;
      this.outX = outX;
      this.outY = outY;
      this.ć = anchorX;
      this.ă = anchorY;
    }

    /**
     * Returns the next distance away from the node; each call gives one spacing more.
     */
    double ā() {
      // The count rises before use, so the first distance is one spacing, never 0.
      outCount++;
      return outCount * SPACING;
    }

    /**
     * Makes the distances handed out later lie beyond the given distance.
     */
    void ą(final double distance) {
      // Rounding up keeps later distances clear of the given one. For example, 25 lifts the count
      // to 3, so the next ā() returns 40. The count never goes down.
      outCount = Math.max(outCount, (int) Math.ceil(distance / SPACING));
    }

    /** Returns the largest distance handed out so far. */
    double current() {
      return outCount * SPACING;
    }

    /**
     * Returns the next position along the side. Corner slots move away from their corner; the
     * middle slot alternates around the middle of the side.
     */
    double ć() {
      // The middle slot hands out 0, 10, -10, 20, -20 and so on. Corner slots hand out 10, 20, 30,
      // so no edge sits on a corner.
      final int k = alongCount++;
      if (centered) {
        final int step = (k + 1) / 2;
        return (k & 1) == 1 ? step * SPACING : -step * SPACING;
      }
      return (k + 1) * SPACING;
    }

    /** Returns the point at the given distances along and away from the side. */
    O ā(final double along, final double out) {
      return new O(Ą(along, out), ć(along, out));
    }

    /** Returns the x coordinate of the point at the given distances along and away from the side. */
    double Ą(final double along, final double out) {
      return anchorX + alongX * along + outX * out;
    }

    /** Returns the y coordinate of the point at the given distances along and away from the side. */
    double ć(final double along, final double out) {
      return anchorY + alongY * along + outY * out;
    }

    /** Forgets the positions handed out so far. */
    void reset() {
      outCount = 0;
      alongCount = 0;
    }
  }

  /**
   * The slots of the four sides of one node and the self-loops of the node.
   */
  static class D_2 {
    /** The self-loops at the node. */
    final y.A.A_2 Ă = new y.A.A_2();

    private final C_2[] starts = new C_2[4];
    private final C_2[] middles = new C_2[4];
    private final C_2[] ends = new C_2[4];

    D_2(final GA layout) {
      // Each side gets its own three slots. The corner slots of neighbouring sides are separate
      // objects, even though they share a corner.
      for (int side = 0; side < 4; side++) {
        starts[side] = new C_2(false);
        middles[side] = new C_2(true);
        ends[side] = new C_2(false);
      }
      ā(layout);
    }

    /**
     * Places the slots at the sides of the given node bounds.
     */
    void ā(final GA layout) {
      final double x = layout.getX();
      final double y = layout.getY();
      final double w = layout.getWidth();
      final double h = layout.getHeight();
      // corners in clockwise order: upper left, upper right, lower right, lower left
      final double[] cx = {x, x + w, x + w, x};
      final double[] cy = {y, y, y + h, y + h};
      final double[] outX = {0.0, 1.0, 0.0, -1.0};
      final double[] outY = {-1.0, 0.0, 1.0, 0.0};
      for (int side = 0; side < 4; side++) {
        // Masking with 3 wraps side 3 to 0, so the left side ends at the upper left corner.
        final int next = (side + 1) & 3;
        final double sx = cx[side];
        final double sy = cy[side];
        final double ex = cx[next];
        final double ey = cy[next];
        // Sides are axis-parallel, so one difference is zero and this is the side length. On a
        // node of zero width or height those sides get direction (0, 0), and all along positions
        // there stay at the anchor.
        final double length = Math.max(Math.abs(ex - sx), Math.abs(ey - sy));
        final double ux = length > 0.0 ? (ex - sx) / length : 0.0;
        final double uy = length > 0.0 ? (ey - sy) / length : 0.0;
        starts[side].set(sx, sy, ux, uy, outX[side], outY[side]);
        middles[side].set((sx + ex) / 2.0, (sy + ey) / 2.0, ux, uy, outX[side], outY[side]);
        // The end slot counts against the side direction, so its positions move back from the end
        // corner towards the middle.
        ends[side].set(ex, ey, -ux, -uy, outX[side], outY[side]);
      }
    }

    /** Forgets the positions handed out by all slots. */
    void ā() {
      for (int side = 0; side < 4; side++) {
        starts[side].reset();
        middles[side].reset();
        ends[side].reset();
      }
    }

    /** Returns the slot at the start corner of the given side. */
    C_2 Ą(final int side) {
      // Masking maps any side to 0 to 3; for example, 4 becomes 0 and -1 becomes 3.
      return starts[side & 3];
    }

    /** Returns the slot at the middle of the given side. */
    C_2 Ă(final int side) {
      return middles[side & 3];
    }

    /** Returns the slot at the end corner of the given side. */
    C_2 ă(final int side) {
      return ends[side & 3];
    }

    /**
     * Returns a distance away from the given side beyond every distance handed out by its slots,
     * and reserves it in all three slots.
     */
    double ą(final int side) {
      final int s = side & 3;
      // This is one spacing beyond the farthest slot. With 20, 10 and 0 handed out, 30 is reserved
      // in all three, and each slot's next ā() returns 40.
      final double distance = Math.max(starts[s].current(),
          Math.max(middles[s].current(), ends[s].current())) + SPACING;
      starts[s].ą(distance);
      middles[s].ą(distance);
      ends[s].ą(distance);
      return distance;
    }
  }

  /**
   * The nodes of one layer, the extent of the layer, and the room needed above and below it.
   */
  static class E {
    /** The nodes of the layer. */
    final y.A.W Ą;

    /** The upper border of the layer. */
    double Ć;

    /** The lower border of the layer. */
    double Ă;

    /** The room needed above the layer. */
    double ā;

    /** The room needed below the layer. */
    double ă;

    E(final y.A.W nodes, final double top, final double bottom) {
      this.Ą = nodes;
      this.Ć = top;
      this.Ă = bottom;
    }
  }
}
