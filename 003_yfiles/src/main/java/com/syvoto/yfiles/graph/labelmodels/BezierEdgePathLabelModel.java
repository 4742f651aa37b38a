package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for edge labels that places a label at a point of the edge's path, where the path is read as
 * a chain of cubic Bézier curves: the source port location, the bends and the target port location are the
 * control points, three further points per curve. A path whose bend count does not fit this scheme is read
 * as a polyline.
 * <p>
 * A parameter names the point by the ratio of the path length from the source (0 at the source, 1 at the
 * target) and the distance of the label center from the path. For a relative distance, a positive distance
 * lies to the left of the path's direction; for an absolute distance, a positive distance lies above the path
 * (or to the left of a vertical path), whatever its direction.
 * </p>
 */
public class BezierEdgePathLabelModel implements ILabelModel {
  /**
   * The number of line pieces a curve is divided into to measure it.
   */
  private static final int STEPS = 32;

  public BezierEdgePathLabelModel() {
  }

  /**
   * Creates a parameter for the point at the given ratio of the path length.
   * @param ratio The ratio of the path length from the source, from 0 to 1.
   * @param distance The distance of the label center from the path.
   * @param absolute Whether the distance is measured in a fixed direction instead of relative to the path's direction.
   */
  @Nonnull
  public ILabelModelParameter createParameter(double ratio, double distance, boolean absolute) {
    return new PathParameter(this, ratio, distance, absolute);
  }

  /**
   * Same as {@link #createParameter(double, double, boolean)}.
   */
  @Nonnull
  public final ILabelModelParameter ā(double ratio, double distance, boolean absolute) {
    return createParameter(ratio, distance, absolute);
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // The default puts the label at half the path length, right on the path, with a relative
    // distance.
    return createParameter(0.5, 0, false);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Parameters of other models, and labels not owned by an edge, get the empty rectangle instead
    // of an exception.
    if (!(parameter instanceof PathParameter) || !(label.getOwner() instanceof IEdge)) {
      return IOrientedRectangle.EMPTY;
    }
    PathParameter p = (PathParameter) parameter;
    // The path always holds at least two points, the source and target port locations.
    ArrayList<PointD> path = flattenPath((IEdge) label.getOwner());
    double total = 0;
    for (int i = 1; i < path.size(); i++) {
      total += distance(path.get(i - 1), path.get(i));
    }
    // Ratios outside 0 to 1 are clamped, so 1.5 places the label at the target. With a total of
    // 200 and a ratio of 0.25, wanted is 50.
    double wanted = Math.max(0, Math.min(1, p.ratio)) * total;
    // find the piece that holds the wanted point
    PointD point = path.get(0);
    // These are the values for a path of zero length: the point stays at the source and the
    // direction runs along +x.
    double dx = 1;
    double dy = 0;
    double walked = 0;
    for (int i = 1; i < path.size(); i++) {
      PointD a = path.get(i - 1);
      PointD b = path.get(i);
      double length = distance(a, b);
      // Zero-length pieces, such as a bend on top of a port, are skipped so that nothing divides
      // by zero. The direction of the previous non-empty piece is kept.
      if (length <= 0) {
        continue;
      }
      dx = (b.x - a.x) / length;
      dy = (b.y - a.y) / length;
      // The >= lets the point land exactly on a piece's end. If rounding leaves wanted just past
      // the sum, the loop ends without break and the point is the last end point.
      if (walked + length >= wanted) {
        // For example, with walked at 40, a length of 20 and wanted at 50, t is 0.5, the middle of
        // the piece.
        double t = (wanted - walked) / length;
        point = new PointD(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
        break;
      }
      walked += length;
      point = b;
    }
    // the normal to the left of the direction (y axis points down)
    double nx = dy;
    double ny = -dx;
    // For an absolute distance, the normal is flipped to point up, or left for a vertical path.
    // Direction (-1,0) gives the normal (0,1), which is flipped to (0,-1). Direction (0,1) gives
    // (1,0), which becomes (-1,0).
    if (p.absolute && (ny > 0 || (ny == 0 && nx > 0))) {
      nx = -nx;
      ny = -ny;
    }
    // Only the preferred size is used, and the box is never turned along the path.
    SizeD size = label.getPreferredSize();
    double cx = point.x + nx * p.distance;
    double cy = point.y + ny * p.distance;
    // The first two values lie half a width left of the center and half a height below it, since y
    // grows downward. The last two values, 0 and -1, point straight up.
    return new OrientedRectangle(cx - size.width * 0.5, cy + size.height * 0.5, size.width, size.height, 0, -1);
  }

  /**
   * The points of the edge's path, with each Bézier curve divided into line pieces.
   */
  private static ArrayList<PointD> flattenPath(IEdge edge) {
    ArrayList<PointD> control = new ArrayList<PointD>();
    control.add(edge.getSourcePort().getLocation());
    for (IBend bend : edge.getBends()) {
      control.add(new PointD(bend.getLocation().getX(), bend.getLocation().getY()));
    }
    control.add(edge.getTargetPort().getLocation());
    // Cubic curves need 1 + 3n control points: 4, 7, 10 and so on. Any other count, such as a
    // straight edge with two points or one bend with three, is returned as a polyline.
    if (control.size() < 4 || (control.size() - 1) % 3 != 0) {
      return control;
    }
    ArrayList<PointD> result = new ArrayList<PointD>();
    // Each curve adds only steps 1 to STEPS, because step 0 is the previous curve's end point,
    // already listed. So n curves give 1 + 32n points.
    result.add(control.get(0));
    // Neighbouring curves share an end point, which is why the stride is 3.
    for (int i = 0; i + 3 < control.size(); i += 3) {
      PointD p0 = control.get(i);
      PointD p1 = control.get(i + 1);
      PointD p2 = control.get(i + 2);
      PointD p3 = control.get(i + 3);
      for (int step = 1; step <= STEPS; step++) {
        double t = (double) step / STEPS;
        double u = 1 - t;
        // These are the cubic Bernstein weights, which sum to 1. At t = 1 only w3 is nonzero, so
        // the last step lands exactly on p3.
        double w0 = u * u * u;
        double w1 = 3 * u * u * t;
        double w2 = 3 * u * t * t;
        double w3 = t * t * t;
        result.add(new PointD(w0 * p0.x + w1 * p1.x + w2 * p2.x + w3 * p3.x, w0 * p0.y + w1 * p1.y + w2 * p2.y + w3 * p3.y));
      }
    }
    return result;
  }

  private static double distance(PointD a, PointD b) {
    return Math.hypot(b.x - a.x, b.y - a.y);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Only parameters of this very instance get the candidate descriptor lookup.
    return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Only the parameter finder is offered; every other type yields null.
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  private static final class PathParameter implements ILabelModelParameter {
    final BezierEdgePathLabelModel model;
    /**
     * The ratio is stored unclamped; getGeometry clamps it when placing the label.
     */
    final double ratio;
    final double distance;
    final boolean absolute;

    PathParameter(BezierEdgePathLabelModel model, double ratio, double distance, boolean absolute) {
      this.model = model;
      this.ratio = ratio;
      this.distance = distance;
      this.absolute = absolute;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public PathParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return "Ratio " + ratio + ", distance " + distance + (absolute ? " (absolute)" : "");
    }
  }
}
