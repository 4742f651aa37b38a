/*
 * Draws an edge as one quadratic curve from its first point to its last, skipping every point in
 * between. The curve bulges sideways by either a fixed height or a share of the distance between
 * the ends. The three settings feed getPath, and each setter marks the realizer dirty so the path
 * is built again. The paint step hands that path to paintCurve, which strokes it and places the
 * arrows along it. paintCurve is static and takes any realizer, not only an FA.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.List;

import y.I.O;

/**
 * An edge realizer that draws the edge as an arc from its source end to its target end; bends are
 * not shown. The arc bulges to the left of the direction of the edge, either by a fixed height
 * (arc type 0) or by a fixed ratio of the distance of the ends (arc type 1).
 */
public class FA extends y_2 {
  /**
   * Any value but 1 acts like 0 in getPath, so only 1 selects the ratio.
   */
  private byte arcType;
  private float height = 20;
  private float ratio = 0.25f;

  /** Creates a realizer with default settings. */
  public FA() {
  }

  /** Creates a realizer with the settings of the given one. */
  public FA(y_2 prototype) {
    super(prototype);
    // Settings are copied only from another FA; any other prototype leaves the defaults of type 0,
    // height 20 and ratio 0.25.
    if (prototype instanceof FA) {
      FA other = (FA) prototype;
      arcType = other.arcType;
      height = other.height;
      ratio = other.ratio;
    }
  }

  public y_2 createCopy(y_2 prototype) {
    return new FA(prototype);
  }

  /** Returns the arc type: 0 for a fixed height, 1 for a fixed ratio. */
  public byte getArcType() {
    return arcType;
  }

  public void setArcType(byte type) {
    arcType = type;
    setDirty();
  }

  /** Returns the height of the arc used with arc type 0. */
  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
    setDirty();
  }

  /** Returns the ratio of height to distance used with arc type 1. */
  public float getRatio() {
    return ratio;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
    setDirty();
  }

  /**
   * Returns the arc as a quadratic curve whose middle lies the arc height away from the middle of
   * the ends.
   */
  public GeneralPath getPath() {
    // Only the first and last entries of points() are used as the ends; the list must hold at
    // least one point for get(0) to succeed.
    List pts = points();
    O s = (O) pts.get(0);
    O t = (O) pts.get(pts.size() - 1);
    double dx = t.x - s.x;
    double dy = t.y - s.y;
    double length = Math.sqrt(dx * dx + dy * dy);
    // Example: with ends 100 apart, arc type 1 and ratio 0.25 give h = 25; type 0 gives the height
    // no matter how far apart the ends are.
    double h = arcType == 1 ? ratio * length : height;
    GeneralPath path = new GeneralPath();
    path.moveTo((float) s.x, (float) s.y);
    // Equal ends give no direction to bulge away from, and the division by length below would
    // fail, so a zero-length straight line is drawn instead.
    if (length == 0) {
      path.lineTo((float) t.x, (float) t.y);
      return path;
    }
    // A quadratic curve passes its control point's offset at half strength, so the control point
    // lies twice the height away.
    double nx = dy / length;
    // (dy, -dx) / length is the unit normal to the left of the edge direction. Example: from (0,0)
    // to (100,0) it is (0,-1), and with h = 25 the control point is (50,-50), so the curve's
    // middle reaches (50,-25), above the ends on a screen whose y grows downwards.
    double ny = -dx / length;
    double cx = (s.x + t.x) / 2 + nx * 2 * h;
    double cy = (s.y + t.y) / 2 + ny * 2 * h;
    path.quadTo((float) cx, (float) cy, (float) t.x, (float) t.y);
    return path;
  }

  protected void ă(Graphics2D g) {
    paintCurve(this, g, getPath());
  }

  /** Paints the path with the line color and type of the realizer, and its arrows at the ends. */
  static void paintCurve(y_2 realizer, Graphics2D g, GeneralPath path) {
    g.setColor(realizer.getLineColor());
    g.setStroke(realizer.getLineType());
    g.draw(realizer.strokePath(path));
    E source = realizer.getSourceArrow();
    // Arrows without an outline are skipped. The realizer works out where each arrow sits on the
    // path; true marks the source end and false the target end.
    if (source != null && source.getOutline() != null) {
      source.ā(g, realizer.ā(path, source, realizer.getArrowScaleFactor(), true));
    }
    E target = realizer.getTargetArrow();
    if (target != null && target.getOutline() != null) {
      target.ā(g, realizer.ā(path, target, realizer.getArrowScaleFactor(), false));
    }
  }
}
