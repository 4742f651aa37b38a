/*
 * The resize is split across press, drag, release and cancel, which share the picked node, the
 * side signs and the box corners recorded at the press. find fills node, sideX and sideY. The
 * press keeps the starting corners. Each drag rebuilds the frame from those corners rather than
 * from the current box, so every step starts from the same base. The release runs one last drag
 * and then strips bends; the cancel puts the recorded box back. A null node means no resize is
 * running, and drag, release and cancel then leave the graph alone.
 */
package y.J;

/**
 * A view mode that resizes a selected node by one of its hot spots, the corners and the middles of
 * the sides of its box: a press on a hot spot picks it, dragging moves the sides it belongs to
 * (the opposite sides stay), and the release ends the resize and hands the control back to the
 * parent mode. When removing inner bends is enabled, the edges at the node lose the bends that lie
 * on a straight line afterwards ({@link vB#ą(y_2)}).
 */
public class WA extends hB {
  /** Distance in view pixels within which a point hits a hot spot. */
  private static final double HOT_SPOT_RADIUS = 4;
  /** The smallest width and height a resize leaves. */
  private static final double MIN_SIZE = 1;

  private boolean removeInnerBends = true;
  /**
   * The node being resized, or null; find sets it on every hit, including a call made only through
   * isHotSpot.
   */
  private y.A.V node;
  /** The sides the hot spot moves: -1 the left or top side, 1 the right or bottom side, 0 none. */
  private int sideX;
  /**
   * Uses the same -1, 0, 1 encoding as sideX, for the top and bottom sides.
   */
  private int sideY;
  /**
   * The left, top, right and bottom of the node box at the press; drag, clamp and cancel all work
   * from these values.
   */
  private double startX0;
  private double startY0;
  private double startX1;
  private double startY1;

  /** Creates the mode; the view is bound when the mode gets its first event. */
  public WA() {
  }

  /** Creates the mode bound to the view of the given holder. */
  public WA(H holder) {
    super(holder);
  }

  /** Sets whether the edges at a resized node lose their inner bends. */
  public void setRemoveInnerBends(boolean remove) {
    removeInnerBends = remove;
  }

  /** Returns whether <code>(x, y)</code> hits a hot spot of a selected node. */
  public boolean isHotSpot(double x, double y) {
    // find also stores the hit node and sides, so a plain test overwrites the stored pick.
    return find(x, y);
  }

  /** Looks for the hot spot at the point and keeps it; returns whether there is one. */
  private boolean find(double x, double y) {
    gA graph = ē();
    if (graph == null || Ď == null) {
      return false;
    }
    // The pixel radius is turned into world units: at a zoom of 2, the 4 pixels become 2 world
    // units.
    double radius = HOT_SPOT_RADIUS / Ď.getZoom();
    for (y.A.F c = graph.ř(); c.ă(); c.Ă()) {
      LA r = graph.Ģ(c.ĉ());
      // Index i stands for the left, center and right positions, and i - 1 gives the side sign;
      // for the top-right corner, i = 2 and j = 0 give sideX = 1 and sideY = -1.
      double[] xs = {r.getX(), r.getCenterX(), r.getX() + r.getWidth()};
      double[] ys = {r.getY(), r.getCenterY(), r.getY() + r.getHeight()};
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          // The box center (1, 1) is skipped because it moves no side. Both axes are checked on
          // their own, so the hit area is a square; the first node and hot spot found win.
          if ((i != 1 || j != 1) && Math.abs(xs[i] - x) <= radius && Math.abs(ys[j] - y) <= radius) {
            node = c.ĉ();
            sideX = i - 1;
            sideY = j - 1;
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Press: picks the hot spot at the point, or hands the control back if there is none. */
  public void ē(double x, double y) {
    if (!find(x, y)) {
      // Clearing node makes any later drag and release of this gesture do nothing.
      node = null;
      ċ();
      return;
    }
    LA r = ē().Ģ(node);
    startX0 = r.getX();
    startY0 = r.getY();
    startX1 = r.getX() + r.getWidth();
    startY1 = r.getY() + r.getHeight();
    Ć(true);
  }

  /** Drag: moves the sides of the hot spot to the point (snapped to the grid if the view does). */
  public void č(double x, double y) {
    if (node == null) {
      return;
    }
    double px = Ă(x);
    double py = ā(y);
    // A moved side stops MIN_SIZE short of the fixed opposite side. With startX1 = 100 and the
    // left side dragged to 150, x0 becomes 99 and the width 1. A side whose sign is 0 keeps its
    // start value.
    double x0 = sideX < 0 ? Math.min(px, startX1 - MIN_SIZE) : startX0;
    double x1 = sideX > 0 ? Math.max(px, startX0 + MIN_SIZE) : startX1;
    double y0 = sideY < 0 ? Math.min(py, startY1 - MIN_SIZE) : startY0;
    double y1 = sideY > 0 ? Math.max(py, startY0 + MIN_SIZE) : startY1;
    ē().Ģ(node).setFrame(x0, y0, x1 - x0, y1 - y0);
    Ď.Ċ();
  }

  /** Release: ends the resize and hands the control back. */
  public void Ă(double x, double y) {
    if (node != null) {
      // The release point is applied as a final drag, so the box ends exactly where the mouse was
      // let go.
      č(x, y);
      if (removeInnerBends) {
        gA graph = ē();
        for (y.A.X e = node.edges(); e.ă(); e.Ă()) {
          // Each edge at the resized node is passed to vB.ą.
          vB.ą(graph.ę(e.ċ()));
        }
      }
      node = null;
      Ć(false);
      Ď.Ċ();
    }
    ċ();
  }

  /** Cancels the resize: the node gets its box back. */
  public void ā() {
    if (node != null) {
      // Rebuilds the box from the corners recorded at the press, undoing every drag step.
      ē().Ģ(node).setFrame(startX0, startY0, startX1 - startX0, startY1 - startY0);
      node = null;
      Ć(false);
      Ď.Ċ();
    }
    super.ā();
  }
}
