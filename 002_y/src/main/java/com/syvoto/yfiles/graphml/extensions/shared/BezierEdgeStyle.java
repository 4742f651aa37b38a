package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.styles.ArrowOwnerEdgeStyleBase;
import com.syvoto.yfiles.graph.styles.IArrow;
import com.syvoto.yfiles.graph.styles.PathBasedEdgeStyleRenderer;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;

/**
 * An edge style that draws the edge as a chain of cubic Bezier curves: the bends are the control
 * points, two control points followed by the end point of each curve, and the last curve ends at
 * the target port. An edge whose bend count does not fit this (3 per curve, minus the target end:
 * 2, 5, 8, ... bends) is drawn as a polyline through its bends.
 */
public class BezierEdgeStyle extends ArrowOwnerEdgeStyleBase<BezierEdgeStyle.Renderer> {

  public BezierEdgeStyle() {
    this(new Renderer());
  }

  public BezierEdgeStyle(@Nonnull Renderer renderer) {
    super(renderer);
  }

  @Override
  public BezierEdgeStyle clone() {
    // The copy is shallow; it shares the renderer, pen and arrows with this style.
    return (BezierEdgeStyle) super.clone();
  }

  /**
   * Renderer of {@link BezierEdgeStyle}.
   */
  public static class Renderer extends PathBasedEdgeStyleRenderer<BezierEdgeStyle> {
    public Renderer() {
      super(BezierEdgeStyle.class);
    }

    /**
     * With 5 bends, the first curve uses bends 0 and 1 as control points and ends at bend 2. The
     * second uses bends 3 and 4 and ends at the target.
     */
    @Override
    protected com.syvoto.yfiles.geometry.S createPath() {
      IEdge edge = getEdge();
      IListEnumerable<IBend> bends = edge.getBends();
      // Self loops without enough control points get the loop path of the base renderer.
      if (bends.size() < 2 && (edge.getSourcePort() == edge.getTargetPort()
          || edge.getSourcePort().getOwner() instanceof INode
          && GraphExtensions.getSourceNode(edge) == GraphExtensions.getTargetNode(edge))) {
        return createLoopPath(false);
      }
      // Sized for the start point, every bend and the target.
      com.syvoto.yfiles.geometry.S path = new com.syvoto.yfiles.geometry.S(bends.size() + 2);
      path.moveTo(GraphExtensions.getLocation(edge.getSourcePort()));
      PointD target = GraphExtensions.getLocation(edge.getTargetPort());
      // 2, 5, 8, ... bends fill whole curves. Any other count, including 0, is drawn as a
      // polyline; 0 bends gives a straight line.
      if (bends.size() % 3 == 2) {
        for (int i = 0; i < bends.size(); i += 3) {
          IPoint c1 = bends.getItem(i).getLocation();
          IPoint c2 = bends.getItem(i + 1).getLocation();
          // Only the last curve, where i + 2 equals the bend count, ends at the target port.
          IPoint end = i + 2 < bends.size() ? bends.getItem(i + 2).getLocation() : target;
          path.cubicTo(c1.getX(), c1.getY(), c2.getX(), c2.getY(), end.getX(), end.getY());
        }
      } else {
        for (int i = 0; i < bends.size(); i++) {
          path.lineTo(bends.getItem(i).getLocation());
        }
        // The polyline always ends at the target port, after the last bend.
        path.lineTo(target);
      }
      return path;
    }

    @Override
    protected Pen getPen() {
      return getStyle().getPen();
    }

    @Override
    public Tangent getTangent(double ratio) {
      // Without a built path there is no tangent to report.
      return path != null ? path.getTangent(ratio) : null;
    }

    @Override
    public Tangent getTangent(int segmentIndex, double ratio) {
      return path != null ? path.getTangent(segmentIndex, ratio) : null;
    }

    @Override
    public int getSegmentCount() {
      // Without a built path the edge reports no segments.
      return path != null ? path.getSegmentCount() : 0;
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
}
