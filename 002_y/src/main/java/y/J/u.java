package y.J;

/**
 * Creates animations for a graph view and the player that shows them in it.
 */
public class u {
  private final U view;

  public u(U view) {
    this.view = view;
  }

  /** Returns a player that repaints the view after each frame. */
  public y.C.K ą() {
    // Each call makes a new player bound to this view.
    y.C.K player = new y.C.K();
    player.ā(view);
    return player;
  }

  /**
   * Returns an animation that changes the zoom of the view to the given value and moves the view
   * center to the given point, in the given time.
   */
  public y.C.B_2 ā(double zoom, y.E.A_2 center, long duration) {
    // Each call makes a new animation for this view.
    return new Effects.Zoom(view, zoom, center, duration, null);
  }
}
