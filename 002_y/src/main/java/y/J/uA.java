/*
 * Moves nodes and bends step by step. A press stores the items and the start point, and each drag
 * shifts them by the difference to the last applied point. The release applies one last drag step
 * before ending the move. Outside a move the node and bend sets are null, so drags without a press
 * and cancels without a move are ignored. A cancel shifts everything back by the total distance
 * moved.
 */
package y.J;

import java.util.Collections;

/**
 * A view mode that moves the selection: a press starts the move with the nodes of {@link #Ƃ()}
 * and the selected bends, dragging moves them by the way the (snapped) mouse went, and the release
 * ends the move ({@link #ā(double, double, double, double)}) and hands the control back to the
 * parent mode. While snapping is enabled, the mouse position is snapped by the snapping helper
 * {@link #ž()}. When removing inner bends is enabled, the edges at the moved nodes lose the bends
 * that lie on a straight line afterwards ({@link vB#ą(y_2)}).
 */
public class uA extends hB {
  private SnapManager snapping;
  private boolean snappingEnabled;
  private boolean removeInnerBends = true;
  private y.A.W nodes;
  private W bends;
  private double startX;
  private double startY;
  private double lastX;
  private double lastY;

  /** Creates the mode; the view is bound when the mode gets its first event. */
  public uA() {
  }

  /** Creates the mode bound to the view of the given holder. */
  public uA(H holder) {
    super(holder);
  }

  /** Returns the snapping helper of this mode; it is created for the view of this mode. */
  public SnapManager ž() {
    if (snapping == null) {
      // Made on first use; if no view is bound then, the helper is built without one and stays so.
      snapping = Ď != null ? new SnapManager(Ď) : new SnapManager();
    }
    return snapping;
  }

  /** Sets whether the moved items snap. */
  public void setSnappingEnabled(boolean enabled) {
    snappingEnabled = enabled;
  }

  /** Sets whether the edges at the moved nodes lose their inner bends after a move. */
  public void setRemoveInnerBends(boolean remove) {
    removeInnerBends = remove;
  }

  /** Returns the nodes a move takes along: the selected nodes of the graph. */
  protected y.A.W Ƃ() {
    return new y.A.W(ē().ř());
  }

  /** Press: starts the move at the point. */
  public void ē(double x, double y) {
    gA graph = ē();
    nodes = Ƃ();
    bends = new W();
    for (KA c = graph.Ŗ(); c.ă(); c.Ă()) {
      // Takes every bend the graph's Ŗ() cursor walks at the time of the press.
      bends.ĕ(c.Č());
    }
    startX = lastX = x;
    startY = lastY = y;
    if (snappingEnabled) {
      ž().begin(new y.I.O(x, y), nodes, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null);
    }
    // Marks the mode as editing, which listeners get as an "editing" event.
    Ć(true);
  }

  /** Drag: moves the nodes and bends by the way the (snapped) mouse went since the last step. */
  public void č(double x, double y) {
    if (nodes == null) {
      return;
    }
    double px = x;
    double py = y;
    if (snappingEnabled) {
      y.I.O snapped = ž().snap(new y.I.O(x, y));
      px = snapped.ā;
      py = snapped.Ą;
    }
    // With the last point at (10, 10) and the snapped mouse at (25, 10), nodes and bends move by
    // (15, 0) and the last point becomes (25, 10).
    double dx = px - lastX;
    double dy = py - lastY;
    // A zero step moves nothing and skips the repaint.
    if (dx != 0 || dy != 0) {
      gA graph = ē();
      graph.ā(nodes.Ƙ(), dx, dy);
      graph.ā(bends.Ɯ(), dx, dy);
      lastX = px;
      lastY = py;
      Ď.Ċ();
    }
  }

  /** Release: moves to the point, ends the move and hands the control back. */
  public void Ă(double x, double y) {
    if (nodes != null) {
      // One last drag step to the release point, so the release position counts in the move.
      č(x, y);
      double fromX = startX;
      double fromY = startY;
      double toX = lastX;
      double toY = lastY;
      end();
      ā(fromX, fromY, toX, toY);
    }
    // Hands control back even when no move was under way.
    ċ();
  }

  /** Cancels the move: the moved items go back to where the move started. */
  public void ā() {
    if (nodes != null) {
      gA graph = ē();
      // Moves back by the total distance: start (10, 10) and last (25, 10) give (-15, 0).
      graph.ā(nodes.Ƙ(), startX - lastX, startY - lastY);
      graph.ā(bends.Ɯ(), startX - lastX, startY - lastY);
      end();
      nodes = null;
      bends = null;
      Ď.Ċ();
    }
    // Runs after the move is undone; it cancels any child and clears editing if still set.
    super.ā();
  }

  private void end() {
    if (snappingEnabled) {
      ž().reset();
    }
    Ć(false);
  }

  /**
   * Called when a move from <code>(x1, y1)</code> to <code>(x2, y2)</code> has ended: removes the
   * inner bends of the edges at the moved nodes if that is enabled, and repaints the view.
   */
  protected void ā(double x1, double y1, double x2, double y2) {
    // Needs the node set of the move, so the nodes are cleared only after this loop.
    if (removeInnerBends && nodes != null) {
      gA graph = ē();
      for (y.A.F c = nodes.Ƙ(); c.ă(); c.Ă()) {
        for (y.A.X e = c.ĉ().edges(); e.ă(); e.Ă()) {
          // An edge between two moved nodes is visited once from each end.
          vB.ą(graph.ę(e.ċ()));
        }
      }
    }
    nodes = null;
    bends = null;
    if (Ď != null) {
      Ď.Ċ();
    }
  }
}
