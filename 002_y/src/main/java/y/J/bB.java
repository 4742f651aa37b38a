package y.J;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

/**
 * Scrolls a view while a timer fires it: every call moves the center of the view by the speed
 * (world units per second) times the time since the previous call. The anchor is the world point
 * the scrolling started from.
 */
public class bB implements ActionListener {
  private U view;
  private double anchorX;
  private double anchorY;
  private double speedX;
  private double speedY;
  /** Time of the previous step in milliseconds, or -1 before the first step. */
  private long lastStep = -1;

  /** Creates a scroller for the view with the given speed. */
  public bB(final U view, final double speedX, final double speedY) {
    this.view = view;
    this.speedX = speedX;
    this.speedY = speedY;
  }

  /** Binds the scroller to the view and sets the world point the scrolling starts from. */
  public void ā(final U view, final double x, final double y) {
    this.view = view;
    this.anchorX = x;
    this.anchorY = y;
  }

  /** Returns the world point the scrolling starts from. */
  public Point2D ă() {
    return new Point2D.Double(anchorX, anchorY);
  }

  /** Sets the speed in world units per second. */
  public void ā(final double speedX, final double speedY) {
    this.speedX = speedX;
    this.speedY = speedY;
  }

  /** Starts a new run: the next step measures its time from now. */
  public void Ć() {
    lastStep = System.currentTimeMillis();
  }

  /** Stops scrolling: the speed becomes zero. */
  public void ą() {
    speedX = 0;
    speedY = 0;
    // With lastStep at -1, the next tick only records the time, unless Ć() is called first.
    lastStep = -1;
  }

  /** Moves the view by the speed times the time since the previous step. */
  public void actionPerformed(final ActionEvent e) {
    final long now = System.currentTimeMillis();
    // The first tick after creation or after ą() only records the time. Without a previous step
    // there is no interval, and no move happens.
    if (view == null || lastStep < 0) {
      lastStep = now;
      return;
    }
    // A speed of 200 world units per second and 50 ms between ticks move the center by 10 units.
    final double seconds = (now - lastStep) / 1000.0;
    // The time is taken even at zero speed, so a later nonzero speed measures only from the latest
    // tick.
    lastStep = now;
    if (speedX == 0 && speedY == 0) {
      return;
    }
    final Point2D center = view.ř();
    view.Ą(center.getX() + speedX * seconds, center.getY() + speedY * seconds);
    view.Ċ();
  }
}
