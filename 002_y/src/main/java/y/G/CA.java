/*
 * Wraps the core run between a transform into the top to bottom frame and the transform back, so
 * the core sees only that one case. Both directions go through one mapper. It has inverse formulas
 * for the two quarter turns and uses the same mirror both ways for orientation 2, since the mirror
 * is its own inverse. Node boxes turn about their centres, with width and height swapped on a
 * quarter turn. Control points and end points are mapped as plain coordinate pairs.
 */
package y.G;

import y.A.J;
import y.A.V;
import y.I.O;

/**
 * A layout stage that lets its core lay out a graph top to bottom while the result flows in the
 * chosen orientation: 0 top to bottom, 1 left to right, 2 bottom to top, 3 right to left. Before
 * the core runs, {@link #ǥ(mA)} moves the geometry into the top to bottom frame; afterwards
 * {@link #Ǭ(mA)} moves it into the chosen orientation. Left to right and right to left are
 * quarter turns, bottom to top mirrors the vertical axis. Node boxes, control points and end
 * points are transformed; label layouts are left to the label models.
 */
public class CA extends XA {
  /**
   * Always within 0 to 3, because it is only assigned through Ō, which rejects any other value.
   */
  private byte orientation;

  /** Creates a stage with orientation top to bottom. */
  public CA() {
    this((byte) 0);
  }

  /** Creates a stage with the given orientation. */
  public CA(final byte orientation) {
    // Validation runs at construction, so an invalid byte throws IllegalArgumentException before
    // any stage exists.
    Ō(orientation);
  }

  /** Sets the orientation, one of 0 to 3. */
  public void Ō(final byte orientation) {
    if (orientation < 0 || orientation > 3) {
      throw new IllegalArgumentException("Invalid layout orientation value: " + orientation);
    }
    this.orientation = orientation;
  }

  /** Returns the orientation. */
  public byte getOrientation() {
    return orientation;
  }

  /** Returns whether the given orientation lets the layout flow horizontally (1 or 3). */
  public boolean ō(final byte orientation) {
    // Tests the argument, not the stage's own orientation.
    return orientation == 1 || orientation == 3;
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    // The order matters here. Geometry has to be in the top to bottom frame before the core runs.
    // The finally block turns it back even when the core throws, so the graph ends in the chosen
    // orientation either way.
    ǥ(graph);
    try {
      Ɓ(graph);
    } finally {
      Ǭ(graph);
    }
  }

  /** Moves the geometry of the graph from the chosen orientation into the top to bottom frame. */
  public void ǥ(final mA graph) {
    transform(graph, false);
  }

  /** Moves the geometry of the graph from the top to bottom frame into the chosen orientation. */
  public void Ǭ(final mA graph) {
    transform(graph, true);
  }

  private double[] map(final double x, final double y, final boolean forward) {
    switch (orientation) {
      case 1:
        // a quarter turn that takes the downward direction to the right
        return forward ? new double[] {y, -x} : new double[] {-y, x};
      case 2:
        // The mirror is its own inverse, so the same formula serves both directions.
        return new double[] {x, -y};
      case 3:
        // a quarter turn that takes the downward direction to the left
        return forward ? new double[] {-y, x} : new double[] {y, -x};
      default:
        return new double[] {x, y};
    }
  }

  private void transform(final mA graph, final boolean forward) {
    // Orientation 0 is the identity, so the graph is not touched at all.
    if (orientation == 0) {
      return;
    }
    final boolean turn = orientation == 1 || orientation == 3;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      final GA box = graph.Ę(v);
      // The box turns about its centre, not its corner. Example for orientation 1 forward: a box
      // at (0,0) of size 40 by 20 has centre (20,10), which maps to (10,-20). The size becomes 20
      // by 40, so the new location is (0,-40).
      final double[] c = map(box.getX() + box.getWidth() * 0.5, box.getY() + box.getHeight() * 0.5, forward);
      final double w = turn ? box.getHeight() : box.getWidth();
      final double h = turn ? box.getWidth() : box.getHeight();
      box.setSize(w, h);
      box.setLocation(c[0] - w * 0.5, c[1] - h * 0.5);
    }
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final J e = it.ċ();
      final T_2 path = graph.Ē(e);
      // Control points are absolute coordinates and are mapped in place, one index at a time.
      for (int i = 0; i < path.pointCount(); i++) {
        final O p = path.getPoint(i);
        final double[] q = map(p.x, p.y, forward);
        path.setPoint(i, q[0], q[1]);
      }
      // end points are relative to the node centers, so they turn like directions
      final O s = path.getSourcePoint();
      final double[] sq = map(s.x, s.y, forward);
      path.setSourcePoint(new O(sq[0], sq[1]));
      final O t = path.getTargetPoint();
      final double[] tq = map(t.x, t.y, forward);
      path.setTargetPoint(new O(tq[0], tq[1]));
    }
  }
}
