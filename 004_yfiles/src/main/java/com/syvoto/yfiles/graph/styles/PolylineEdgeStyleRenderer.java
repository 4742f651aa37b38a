/*
 * Renders a polyline edge style: it builds the edge path, decides visibility and exposes the
 * path's tangents and segment count. The path starts at the source port location, passes through
 * each bend in order and ends at the target port location. Self-loops with fewer than two bends
 * get a loop path from the base renderer instead. The pen, smoothing length and both arrows are
 * read from the style each time they are requested.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.Pen;

/**
 * Renderer for {@link PolylineEdgeStyle}.
 */
public class PolylineEdgeStyleRenderer extends PathBasedEdgeStyleRenderer<PolylineEdgeStyle> {
  public PolylineEdgeStyleRenderer() {
    super(PolylineEdgeStyle.class);
  }

  @Override
  protected com.syvoto.yfiles.geometry.S createPath() {
    IListEnumerable<IBend> bends = getEdge().getBends();
    // edges looping back to the same port or node with fewer than two bends get a self-loop path
    if (getEdge().getSourcePort() != getEdge().getTargetPort() && (!(getEdge().getSourcePort().getOwner() instanceof INode) ||
      GraphExtensions.getSourceNode(getEdge()) != GraphExtensions.getTargetNode(getEdge())) || bends.size() >= 2) {
      // The capacity of bends plus two covers the source point, one point per bend and the target
      // point.
      com.syvoto.yfiles.geometry.S path = new com.syvoto.yfiles.geometry.S(bends.size() + 2);
      path.moveTo(GraphExtensions.getLocation(getEdge().getSourcePort()));
      // Both branches append the same points in the same order; only the way the bend list is
      // walked differs.
      if (bends.size() < 6) {
        for (int i = 0; i < bends.size(); i++) {
          path.lineTo(bends.getItem(i).getLocation());
        }
        path.lineTo(GraphExtensions.getLocation(getEdge().getTargetPort()));
      }
      else {
        for (IBend b : bends) {
          path.lineTo(b.getLocation());
        }
        path.lineTo(GraphExtensions.getLocation(getEdge().getTargetPort()));
      }

      return path;
    }
    else {
      // Example: an edge from a node back to the same node with one bend takes this branch.
      return createLoopPath(false);
    }
  }

  @Override
  protected double getSmoothingLength() {
    return getStyle().getSmoothingLength();
  }

  @Override
  protected Pen getPen() {
    return getStyle().getPen();
  }

  @Override
  public Tangent getTangent(double position) {
    // Returns null when no path has been stored yet.
    if (path != null) {
      return path.getTangent(position);
    }
    return null;
  }

  @Override
  public Tangent getTangent(int segment, double position) {
    if (path != null) {
      return path.getTangent(segment, position);
    }
    return null;
  }

  @Override
  public boolean isVisible(ICanvasContext context, RectD clip) {
    IPort sourcePort = getEdge().getSourcePort();
    IPort targetPort = getEdge().getTargetPort();
    // The fast segment test applies only when the ends have distinct ports with distinct owners;
    // shared ports or shared owners fall through to the base check.
    if (sourcePort != targetPort && sourcePort.getOwner() != targetPort.getOwner()) {
      PointD sLoc = GraphExtensions.getLocation(sourcePort);
      // A visible source point settles the question before any segment test runs.
      if (clip.contains(sLoc)) {
        return true;
      }

      double sx = sLoc.x;
      double sy = sLoc.y;
      double smoothingLength = getSmoothingLength();
      // The clip is widened by the smoothing length on every side. Example: clip x=0, width=100,
      // smoothing 10 gives cx=-10, cw=120.
      double cx = clip.x - smoothingLength;
      double cy = clip.y - smoothingLength;
      double cw = clip.width + smoothingLength + smoothingLength;
      double ch = clip.height + smoothingLength + smoothingLength;

      IListEnumerable<IBend> bends = getEdge().getBends();
      if (bends.size() < 8) {
        for (int i = 0; i < bends.size(); i++) {
          IPoint bLoc = bends.getItem(i).getLocation();
          double bx = bLoc.getX();
          double by = bLoc.getY();
          if (RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, sx, sy, bx, by)) {
            return true;
          }

          // Moving the start to this bend makes the next test cover the following segment.
          sx = bx;
          sy = by;
        }

        PointD point = GraphExtensions.getLocation(targetPort);
        // Only the final segment from the last bend, or from the source if there are no bends, to
        // the target remains.
        return RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, sx, sy, point.x, point.y);
      }
      else {
        for (IBend bend : bends) {
          IPoint bLoc = bend.getLocation();
          double bx = bLoc.getX();
          double by = bLoc.getY();
          if (RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, sx, sy, bx, by)) {
            return true;
          }

          sx = bx;
          sy = by;
        }

        PointD point = GraphExtensions.getLocation(targetPort);
        return RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, sx, sy, point.x, point.y);
      }
    }
    else {
      return super.isVisible(context, clip);
    }
  }

  @Override
  public int getSegmentCount() {
    // Needs the path to be set; unlike getTangent there is no null check here.
    return path.getSegmentCount();
  }

  @Override
  protected IArrow getTargetArrow() {
    return getStyle().getTargetArrow();
  }

  @Override
  protected IArrow getSourceArrow() {
    return getStyle().getSourceArrow();
  }
}
