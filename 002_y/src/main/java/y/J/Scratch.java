/*
 * Gives each thread its own lazily created set of reusable geometry, matrix and Swing objects,
 * which current() returns after initialValue creates them on first use in that thread.
 */
package y.J;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides per-thread scratch objects.
 */
class Scratch {
  final static ThreadLocal instance = new ThreadLocal() {
    public Object initialValue() {
      return new Scratch();
    }
  };
  public final AffineTransform transform = new AffineTransform();
  public final float[] matrix = new float[6];
  public final JEditorPane htmlPane = new JEditorPane("text/html", "");
  public final JLabel label = new SafeLabel();
  public final JPanel panel = new JPanel();
  public final Point2D.Double point = new Point2D.Double();
  public final Point2D.Double point2 = new Point2D.Double();
  public final Point2D.Double point3 = new Point2D.Double();
  public final Rectangle2D.Double rect = new Rectangle2D.Double();
  public final Rectangle2D.Double rect2 = new Rectangle2D.Double();
  public final Line2D.Double line = new Line2D.Double();
  public final Ellipse2D.Double ellipse = new Ellipse2D.Double();
  public final double[] coords = new double[2];
  public final ZA tmpA = new ZA();
  public final ZA tmpB = new ZA();

  /**
   * Every caller on one thread gets the same objects, so any later user on that thread may
   * overwrite a field, and its contents should not be kept across calls.
   */
  public static Scratch current() {
    return (Scratch)instance.get();
  }
}
