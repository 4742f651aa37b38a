package y.J;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.List;

import y.I.O;

/**
 * An edge realizer that draws the edge as a smooth spline that passes through all of its bends
 * (a Catmull-Rom spline made of cubic pieces).
 */
public class w extends y_2 {
  /** Creates a realizer with default settings. */
  public w() {
  }

  /** Creates a realizer with the settings of the given one. */
  public w(y_2 prototype) {
    super(prototype);
  }

  public y_2 createCopy(y_2 prototype) {
    return new w(prototype);
  }

  public GeneralPath getPath() {
    List pts = points();
    GeneralPath path = new GeneralPath();
    // points() always yields the source end and the target end, so index 0 exists and the loop
    // draws at least one piece.
    O s = (O) pts.get(0);
    path.moveTo((float) s.x, (float) s.y);
    for (int i = 1; i < pts.size(); i++) {
      // At the ends the missing neighbour is clamped to the end point itself, so the end tangent
      // uses only one side.
      O p0 = (O) pts.get(Math.max(0, i - 2));
      O p1 = (O) pts.get(i - 1);
      O p2 = (O) pts.get(i);
      O p3 = (O) pts.get(Math.min(pts.size() - 1, i + 1));
      // The tangent at a point is half the vector between its neighbors.
      double c1x = p1.x + (p2.x - p0.x) / 6;
      double c1y = p1.y + (p2.y - p0.y) / 6;
      double c2x = p2.x - (p3.x - p1.x) / 6;
      double c2y = p2.y - (p3.y - p1.y) / 6;
      // Each piece ends exactly at p2, so the curve passes through every point. With p0=(0,0) and
      // p2=(60,0), c1 is p1 + (10,0), a third of the tangent (30,0).
      path.curveTo((float) c1x, (float) c1y, (float) c2x, (float) c2y, (float) p2.x, (float) p2.y);
    }
    return path;
  }

  protected void ă(Graphics2D g) {
    FA.paintCurve(this, g, getPath());
  }
}
