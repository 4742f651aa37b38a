package y.J;

/**
 * A Handler that waits for a click (a press + release with a movement of less
 * than 2 units) on a node.
 */
public class ClickWaiter extends hB {

  /** The x coordinate of the press in world coordinates. */
  double x;
  /** The y coordinate of the press in world coordinates. */
  double y;
  /**
   * The last clicked node.
   */
  y.A.V clickedNode;

  boolean clicked;

  private static final int STATE_PICKING = 0;
  private static final int STATE_STOP_REQUESTED = 1;
  private static final int STATE_IDLE = 2;

  private int state = STATE_IDLE;

  /**
   * Sets the starting coordinates for a click.
   * 
   * @param newX The x coordinate in world coordinates.
   * @param newY The y coordinate in world coordinates.
   */
  public void setPoint(double newX, double newY) {
    this.x = newX;
    this.y = newY;
  }

  /**
   * Checks whether the points specified by <tt>(x,y)</tt> and the stored
   * points are less than 2 units apart.
   * 
   * @param x The x coordinate.
   * @param y The y coordinate.
   * @return Whether the points are within 2 units of each other.
   */
  private boolean isNear(double x, double y) {
    // The point stored by setPoint is the press. The argument is the release.
    final double deltaX = this.x - x;
    final double deltaY = this.y - y;
    final double distanceSq = deltaX * deltaX + deltaY * deltaY;

    // The limit is strict: a press at (0,0) and release at (1,1), about 1.41 apart, is near, while
    // (2,0) is not.
    return distanceSq <= 0d || Math.sqrt(deltaX * deltaX + deltaY * deltaY) < 2d;
  }

  /**
   * Resets this handler to the idle state.
   */
  private synchronized void reset() {
    // notifyAll wakes both waitForClick and awaitStop. It is legal here only because the method
    // holds the monitor.
    try {
      state = STATE_IDLE;
      notifyAll();
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  public synchronized void handleClick(double newX, double newY) {
    // Clicks that move 2 units or more are ignored, and so is every click while idle.
    if (isNear(newX, newY)) {
      switch (state) {
        case STATE_PICKING:
          // look for a node at the click position
          clickedNode = Ď.ā(newX, newY, 1, true).firstNode();
          // A click that hits no node keeps waitForClick blocked.
          if (clickedNode != null) {
            reset();
          }
          break;
        case STATE_STOP_REQUESTED:
          // Any near click ends a stop request, and clickedNode is left as it was.
          reset();
          break;
      }
    }
  }

  /**
   * Blocks the current thread until the user clicks on a node.
   * 
   * @return the clicked node.
   */
  public synchronized y.A.V waitForClick() {
    state = STATE_PICKING;

    // The loop guards against spurious wakeups. An interrupt is caught and waiting goes on, so
    // only reset ends it.
    while (state != STATE_IDLE) {
      try {
        wait();
      } catch (Exception ex) {
        System.out.println("bummer! getClickedNode. " + ex);
      }
    }

    // After a stop request this may be a node from an earlier click, or null.
    return clickedNode;
  }

  /**
   * Requests to stop waiting for a click and blocks the calling thread until
   * the next click completes the request.
   */
  public synchronized void awaitStop() {
    state = STATE_STOP_REQUESTED;

    while (state != STATE_IDLE) {
      try {
        wait();
      } catch (Exception ex) {
        ex.printStackTrace(System.err);
      }
    }
  }
}
