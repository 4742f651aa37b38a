package y.J;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.List;

import y.I.O;

/**
 * An edge realizer that draws the edge through its bends with quadratic curves around each bend.
 * The straightness (0 to 1) tells how much of the segments next to a bend stays straight: 1 draws
 * a polyline, 0 curves from the middle of one segment to the middle of the next.
 */
public class IC extends y_2 {
  /**
   * Kept within 0 to 1 by setStraightness; getPath relies on that range for f to stay between 0
   * and 0.5.
   */
  private double straightness = 0.1;

  /** Creates a realizer with default settings. */
  public IC() {
  }

  /** Creates a realizer with the settings of the given one. */
  public IC(y_2 prototype) {
    super(prototype);
    if (prototype instanceof IC) {
      straightness = ((IC) prototype).straightness;
    }
  }

  public y_2 createCopy(y_2 prototype) {
    return new IC(prototype);
  }

  public double getStraightness() {
    return straightness;
  }

  /** Sets the straightness; values outside 0 to 1 are clamped. */
  public void setStraightness(double straightness) {
    this.straightness = Math.max(0, Math.min(1, straightness));
    setDirty();
  }

  public GeneralPath getPath() {
    List pts = points();
    // points() must not be empty; the first and last entries are the ends the path starts and
    // stops at.
    O s = (O) pts.get(0);
    GeneralPath path = new GeneralPath();
    path.moveTo((float) s.x, (float) s.y);
    // Fraction of each neighboring segment that is curved, measured from the bend. Example:
    // straightness 0.1 gives f = 0.45, so the curve starts 45% of the way back toward the previous
    // point; 0 gives 0.5 (midpoints) and 1 gives 0 (a sharp corner).
    double f = (1 - straightness) / 2;
    // Only inner points are bends; with just the two ends the loop is skipped and the path is a
    // single straight line.
    for (int i = 1; i < pts.size() - 1; i++) {
      O p = (O) pts.get(i - 1);
      O b = (O) pts.get(i);
      O n = (O) pts.get(i + 1);
      path.lineTo((float) (b.x + (p.x - b.x) * f), (float) (b.y + (p.y - b.y) * f));
      // The bend itself is the control point, so the curve is tangent to both segments where it
      // joins them.
      path.quadTo((float) b.x, (float) b.y, (float) (b.x + (n.x - b.x) * f), (float) (b.y + (n.y - b.y) * f));
    }
    O t = (O) pts.get(pts.size() - 1);
    path.lineTo((float) t.x, (float) t.y);
    return path;
  }

  protected void ă(Graphics2D g) {
    FA.paintCurve(this, g, getPath());
  }
}
