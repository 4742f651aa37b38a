package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.PathRatioParameterExtension;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An {@link IPortLocationModel} for ports of edges: it places the port at a ratio of the length of
 * the edge path, which runs from the source port over the bends to the target port. Ratio 0 is the
 * source port, 1 the target port, 0.5 the middle of the path.
 */
public final class EdgePathPortLocationModel implements IPortLocationModel {
  /**
   * The shared instance.
   */
  @GraphML(name = "Instance")
  public static final EdgePathPortLocationModel INSTANCE = new EdgePathPortLocationModel();

  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Offers no further features for any type.
    return null;
  }

  /**
   * Creates a parameter that places the port at the given ratio of the path length.
   */
  @Nonnull
  public IPortLocationModelParameter Ę(double ratio) {
    return new RatioParameter(this, ratio);
  }

  /**
   * Walks along the path of the owning edge to the parameter's ratio of its length. A port whose
   * owner is no edge stays at the origin.
   */
  @Override
  @Nonnull
  public PointD getLocation(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter) {
    // The parameter must be a RatioParameter; any other type throws ClassCastException.
    double ratio = ((RatioParameter) parameter).ratio;
    IPortOwner owner = port.getOwner();
    if (!(owner instanceof IEdge)) {
      return PointD.ORIGIN;
    }
    List<PointD> path = pathOf((IEdge) owner);
    double length = 0;
    for (int i = 1; i < path.size(); i++) {
      length += path.get(i - 1).distanceTo(path.get(i));
    }
    // A path of zero length, with all points at one spot, yields the source port location for
    // every ratio.
    if (length <= 0) {
      return path.get(0);
    }
    // Ratios outside [0, 1] are clamped to the ends of the path.
    double remaining = Math.max(0, Math.min(1, ratio)) * length;
    // Example: for the path (0,0), (10,0), (10,10), of length 20, ratio 0.75 leaves 15; that is 5
    // past the first segment, so the result is (10,5).
    for (int i = 1; i < path.size(); i++) {
      PointD from = path.get(i - 1);
      PointD to = path.get(i);
      double segment = from.distanceTo(to);
      // Zero-length segments are passed over, which also avoids dividing by zero.
      if (remaining <= segment && segment > 0) {
        double t = remaining / segment;
        return new PointD(from.getX() + (to.getX() - from.getX()) * t, from.getY() + (to.getY() - from.getY()) * t);
      }
      remaining -= segment;
    }
    // Reached when rounding leaves a small remainder after the last segment.
    return path.get(path.size() - 1);
  }

  /**
   * Creates the parameter for the point on the edge path nearest to the given location. For owners
   * other than edges, the middle of the path is used.
   */
  @Override
  @Nonnull
  public IPortLocationModelParameter createParameter(@Nonnull IPortOwner owner, @Nonnull PointD location) {
    if (!(owner instanceof IEdge)) {
      return Ę(0.5);
    }
    List<PointD> path = pathOf((IEdge) owner);
    double length = 0;
    double bestDistance = Double.POSITIVE_INFINITY;
    double bestLength = 0;
    for (int i = 1; i < path.size(); i++) {
      PointD from = path.get(i - 1);
      PointD to = path.get(i);
      double segment = from.distanceTo(to);
      double t = 0;
      if (segment > 0) {
        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        // The location projected onto the segment's line, clamped to the segment; zero-length
        // segments use t = 0.
        t = ((location.getX() - from.getX()) * dx + (location.getY() - from.getY()) * dy) / (segment * segment);
        t = Math.max(0, Math.min(1, t));
      }
      PointD nearest = new PointD(from.getX() + (to.getX() - from.getX()) * t, from.getY() + (to.getY() - from.getY()) * t);
      double distance = nearest.distanceTo(location);
      // A strict comparison, so on a tie the earlier segment along the path wins.
      if (distance < bestDistance) {
        bestDistance = distance;
        // Example: location (12,5) on the path (0,0), (10,0), (10,10) projects to (10,5), giving
        // length 15 and ratio 0.75.
        bestLength = length + segment * t;
      }
      length += segment;
    }
    // A path of zero length gets the middle ratio 0.5.
    return Ę(length > 0 ? bestLength / length : 0.5);
  }

  /**
   * Returns an empty lookup: the placement offers no further features.
   */
  @Override
  @Nonnull
  public ILookup getContext(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * The points of the edge path: the source port location, the bend locations, the target port
   * location.
   */
  private static List<PointD> pathOf(IEdge edge) {
    List<PointD> path = new ArrayList<>();
    // The source port location always comes first and the target port location last, so the path
    // has at least two points.
    path.add(GraphExtensions.getLocation(edge.getSourcePort()));
    IListEnumerable<IBend> bends = edge.getBends();
    for (int i = 0; i < bends.size(); i++) {
      path.add(PointExtensions.toPointD(bends.getItem(i).getLocation()));
    }
    path.add(GraphExtensions.getLocation(edge.getTargetPort()));
    return path;
  }

  /**
   * The parameter of this model: the ratio of the path length. Parameters are immutable.
   */
  private static final class RatioParameter implements IPortLocationModelParameter, IMarkupExtensionConverter {
    private final EdgePathPortLocationModel model;
    private final double ratio;

    RatioParameter(EdgePathPortLocationModel model, double ratio) {
      this.model = model;
      this.ratio = ratio;
    }

    @Override
    public IPortLocationModel getModel() {
      return model;
    }

    /**
     * Ports of edges only.
     */
    @Override
    public boolean supports(IPortOwner owner) {
      return owner instanceof IEdge;
    }

    @Override
    public RatioParameter clone() {
      // Parameters are immutable, so they can be shared.
      return this;
    }

    @Override
    public boolean canConvert(IWriteContext context, Object value) {
      // Any value is accepted, since this parameter always converts itself.
      return true;
    }

    @Override
    public MarkupExtension convert(IWriteContext context, Object value) {
      PathRatioParameterExtension extension = new PathRatioParameterExtension();
      extension.setModel(model);
      extension.setRatio(ratio);
      return extension;
    }
  }
}
