/*
 * Edge realizer that gets its path from the superclass and reads one point per path segment out of
 * it. Those points serve twice: to build a curved path when bends are smoothed, and to place and
 * turn the arrows at both ends. With fewer than three points, or with smoothing off, the stroked
 * path is drawn as it is.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * An edge realizer that draws the edge as a polyline through its bends, optionally with rounded
 * corners at the bends, and its arrows at the ends.
 */
public class AA extends y_2 {
  private boolean smoothedBends;

  /** Creates a realizer with default settings. */
  public AA() {
  }

  /** Creates a realizer with the settings of the given one. */
  public AA(y_2 prototype) {
    super(prototype);
    if (prototype instanceof AA) {
      smoothedBends = ((AA) prototype).smoothedBends;
    }
  }

  public y_2 createCopy(y_2 prototype) {
    return new AA(prototype);
  }

  public boolean getSmoothedBends() {
    return smoothedBends;
  }

  public void setSmoothedBends(boolean smoothed) {
    smoothedBends = smoothed;
  }

  protected void ă(Graphics2D g) {
    GeneralPath path = getPath();
    float[][] pts = points(path);
    g.setColor(getLineColor());
    g.setStroke(getLineType());
    // Each bend becomes the control point of a quadratic curve ending halfway to the next point,
    // and the last curve ends on the last point. For points (0,0), (10,0), (10,10), (20,10) this
    // gives a curve to (10,5) bending at (10,0), then a curve to (20,10) bending at (10,10).
    if (smoothedBends && pts.length > 2) {
      GeneralPath smooth = new GeneralPath();
      smooth.moveTo(pts[0][0], pts[0][1]);
      for (int i = 1; i < pts.length - 1; i++) {
        float mx = (pts[i][0] + pts[i + 1][0]) / 2;
        float my = (pts[i][1] + pts[i + 1][1]) / 2;
        smooth.quadTo(pts[i][0], pts[i][1], i == pts.length - 2 ? pts[i + 1][0] : mx,
            i == pts.length - 2 ? pts[i + 1][1] : my);
      }
      g.draw(smooth);
    } else {
      g.draw(strokePath(path));
    }
    // The source arrow points from the second point back to the first, the target arrow from the
    // second last point on to the last.
    if (pts.length >= 2) {
      paintArrow(g, getSourceArrow(), pts[1], pts[0]);
      paintArrow(g, getTargetArrow(), pts[pts.length - 2], pts[pts.length - 1]);
    }
  }

  private static void paintArrow(Graphics2D g, E arrow, float[] from, float[] tip) {
    if (arrow == null || arrow.getOutline() == null) {
      return;
    }
    AffineTransform t = AffineTransform.getTranslateInstance(tip[0], tip[1]);
    // The arrow outline is drawn at the tip, turned to the direction of the last segment.
    t.rotate(Math.atan2(tip[1] - from[1], tip[0] - from[0]));
    arrow.ā(g, t);
  }

  private static float[][] points(GeneralPath path) {
    java.util.List list = new java.util.ArrayList();
    float[] c = new float[6];
    // Takes the first coordinate pair of each segment, which is the end point of a move or line
    // segment.
    for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      it.currentSegment(c);
      list.add(new float[] {c[0], c[1]});
    }
    return (float[][]) list.toArray(new float[list.size()][]);
  }
}
