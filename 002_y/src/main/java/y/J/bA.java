/*
 * Carries one mouse event as an immutable value: the constructor stores id, button, click count,
 * world coordinates and source, and each getter returns one of them unchanged. Nothing is
 * converted or checked here, so the coordinates must already be in world space when the event is
 * built. The source may be null.
 */
package y.J;

/**
 * A mouse event of a view, in world coordinates, as given to mouse input handlers ({@link x}).
 * The id follows the ids of <code>java.awt.event.MouseEvent</code> (500 clicked, 501 pressed,
 * 502 released, 503 moved, 504 entered, 505 exited, 506 dragged).
 */
public class bA {
  private final int id;
  private final int button;
  private final int clickCount;
  private final double x;
  private final double y;
  /**
   * Kept as Object so that any originating event type fits; callers that need the Swing event must
   * check and cast it.
   */
  private final Object source;

  /**
   * Creates an event.
   * @param x the x coordinate, in world coordinates
   * @param y the y coordinate, in world coordinates
   * @param source the event this one was made from (for example the Swing mouse event), or null
   */
  public bA(final int id, final int button, final int clickCount, final double x, final double y,
      final Object source) {
    this.id = id;
    this.button = button;
    this.clickCount = clickCount;
    this.x = x;
    this.y = y;
    this.source = source;
  }

  /** Returns the id of the event. */
  public int ć() {
    return id;
  }

  /** Returns the mouse button (1 is the left one, 0 none). */
  public int getButton() {
    return button;
  }

  /** Returns the click count. */
  public int getClickCount() {
    return clickCount;
  }

  /** Returns the x coordinate, in world coordinates. */
  public double ă() {
    return x;
  }

  /** Returns the y coordinate, in world coordinates. */
  public double ĉ() {
    return y;
  }

  /** Returns the event this one was made from, or null. */
  public Object getSource() {
    return source;
  }
}
