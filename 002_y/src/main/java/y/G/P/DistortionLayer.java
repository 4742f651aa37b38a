/*
 * Moves the coordinates of each element a graph's cursor yields, scaling distances near chosen
 * centers by an amplification and shifting points farther out. Distortions collected with
 * addCircular and addBox are run by Ă in the order they were added, each one working on the
 * previous one's output. The static apply methods run a single distortion directly. Both
 * distortion kinds use one distance profile: linear inside the inner bound, a quadratic blend up
 * to the outer bound, and a unit-slope shift beyond it, continuous and with matching slope at the
 * outer bound.
 */
package y.G.P;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import y.A.F;
import y.G.mA;
import y.G.y_2;
import y.I.O;

public class DistortionLayer implements y_2 {
  /**
   * Holds PointDistortion instances; Ă casts every entry to that interface.
   */
  private List distortions = new ArrayList();

  public void addCircular(O center,
                          double innerRadius,
                          double outerRadius,
                          double amplification) {
    distortions.add(new CircularDistortion(center, innerRadius, outerRadius, amplification));
  }

  public void addBox(O center,
                      double innerExtend,
                      double outerExtend,
                      double aspect,
                          double amplification) {
    // innerExtend and outerExtend become the per-axis bounds of the box profile.
    distortions.add(new BoxDistortion(center, innerExtend, outerExtend, aspect, amplification));
  }

  /**
   * Returns true whatever graph is passed.
   */
  public boolean ā(mA graph) {
    return true;
  }

  public void Ă(mA graph) {
    // One point is reused for every element, and each iteration overwrites both coordinates before
    // use.
    Point2D.Double p = new Point2D.Double();
    for (F na = graph.Ď(); na.ă(); na.Ă()) {
      p.x = graph.Ĕ(na.ĉ());
      p.y = graph.Đ(na.ĉ());
      // Each distortion gets the previous one's output, so order matters when their areas overlap.
      for (int i = 0; i < distortions.size(); ++i) {
        PointDistortion cd = (PointDistortion)distortions.get(i);
        cd.apply(p);
      }
      graph.Ą(na.ĉ(), p.x, p.y);
    }
  }

  public static final void applyCircular(mA graph, double x, double y, double innerRadius, double outerRadius, double amplification){
    apply(graph, new CircularDistortion(new O(x, y), innerRadius, outerRadius, amplification));
  }

  public static final void applyBox(mA graph, double x, double y, double innerExtend, double outerExtend, double aspect, double amplification){
    apply(graph, new BoxDistortion(new O(x, y), innerExtend, outerExtend, aspect, amplification));
  }

  /**
   * Runs the same loop as Ă, but for one distortion and without building a layer.
   */
  public static final void apply(mA graph, PointDistortion pd){
    Point2D.Double p = new Point2D.Double();
  for (F na = graph.Ď(); na.ă(); na.Ă()) {
    p.x = graph.Ĕ(na.ĉ());
    p.y = graph.Đ(na.ĉ());
    pd.apply(p);
    graph.Ą(na.ĉ(), p.x, p.y);
  }

  }

  /**
   * Implementations rewrite p in place instead of returning a new point.
   */
  public interface PointDistortion{
    void apply(Point2D.Double p);
  }

  // Scales the distance from the center by the amplification inside innerRadius,
  // blends quadratically up to outerRadius and shifts linearly beyond it.
  final private static class CircularDistortion implements PointDistortion {
    private O center;
    private double innerRadius;
    private double outerRadius;
    private double amplification;
    private double aspect;
    private double slope;
    private double offset;

    public CircularDistortion(O center,
                              double innerRadius,
                              double outerRadius,
                              double amplification) {
      this(center, innerRadius, outerRadius, 1, amplification);
    }

    public CircularDistortion(O center,
                              double innerRadius,
                              double outerRadius,
                              double aspectRatio,
                              double amplification) {
      this.center = center;
      this.innerRadius = innerRadius;
      this.outerRadius = outerRadius;
      this.aspect = aspectRatio;
      this.amplification = amplification;
      // This slope makes the blend's derivative, amplification - 2(r - innerRadius)*slope, equal
      // exactly 1 at outerRadius, matching the tail. outerRadius must exceed innerRadius, since
      // slope divides by their difference. Example: innerRadius 10, outerRadius 30 and
      // amplification 3 give slope 2/40 = 0.05.
      this.slope = (amplification - 1) / (2 * (outerRadius - innerRadius));
      // offset is the blend's value at outerRadius, so the tail starts where the blend ends. With
      // the example values, offset = 90 - 0.05*400 = 70, and r = 40 maps to 80.
      this.offset = amplification * outerRadius - slope * (outerRadius - innerRadius) * (outerRadius - innerRadius);
    }

    public void apply(Point2D.Double p) {
      double px = p.x - center.ā;
      // Dividing by aspect measures distance on an ellipse stretched by aspect along y; the write
      // to p.y multiplies it back.
      double py = (p.y - center.Ą) / aspect;

      double r = Math.sqrt(px * px + py * py);
      // The center stays where it is, and returning here also avoids 0/0 in the rescaling below.
      if (r == 0) {
        return;
      }

      double nr;
      if (r < innerRadius) {
        nr = amplification * r;
      } else if (r < outerRadius) {
        // With the example values, r = 20 gives 60 - 100*0.05 = 55, which lies between 30 at the
        // inner bound and 70 at the outer bound.
        nr = amplification * r - (r - innerRadius) * (r - innerRadius) * slope;
      } else {
        nr = offset + (r - outerRadius);
      }
      // Scaling the offset by nr/r keeps the direction from the center and changes only the
      // distance.
      p.x = center.ā + px * nr / r;
      p.y = center.Ą + aspect * py * nr / r;
    }
  }


// Applies the same distance profile separately to the x and y distances from the center.
final private static class BoxDistortion implements PointDistortion {
  private O center;
  private double innerRadius;
  private double outerRadius;
  private double amplification;
  private double aspect;
  private double slope;
  private double offset;

  public BoxDistortion(O center,
                            double innerRadius,
                            double outerRadius,
                            double aspectRatio,
                            double amplification) {
    this.center = center;
    this.innerRadius = innerRadius;
    this.outerRadius = outerRadius;
    this.aspect = aspectRatio;
    this.amplification = amplification;
    // Uses the same slope and offset as the circular case, so each axis gets the same continuous
    // profile.
    this.slope = (amplification - 1) / (2 * (outerRadius - innerRadius));
    this.offset = amplification * outerRadius - slope * (outerRadius - innerRadius) * (outerRadius - innerRadius);
  }

  public void apply(Point2D.Double p) {
    // The x and y distances are mapped independently, so the new x never depends on y.
    double px = p.x - center.ā;
    double py = p.y - center.Ą;

    double rx = Math.abs(px);
    // A point with no x distance keeps its x, while its y is still handled below.
    double nr;
    if (rx == 0) {
      nr = 0;
    } else if (rx < innerRadius) {
      nr = amplification * rx;
    } else if (rx < outerRadius) {
      nr = amplification * rx - (rx - innerRadius) * (rx - innerRadius) * slope;
    } else {
      nr = offset + (rx - outerRadius);
    }
    // Restores the sign of px, since the profile works on absolute distance.
    p.x = center.ā + (px > 0 ? nr : -nr);

    // Aspect scales the y distance here, and it is divided back out when writing p.y.
    double ry = aspect * Math.abs(py);

    // A ry of zero needs no guard here because nothing is divided by it; it simply yields 0.
    if (ry < innerRadius) {
      nr = amplification * ry;
    } else if (ry < outerRadius) {
      nr = amplification * ry - (ry - innerRadius) * (ry - innerRadius) * slope;
    } else {
      nr = offset + (ry - outerRadius);
    }
    p.y = center.Ą + (py > 0 ? nr : -nr) / aspect;
  }
}
}
