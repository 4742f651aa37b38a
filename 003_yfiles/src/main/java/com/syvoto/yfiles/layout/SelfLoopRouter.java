package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stage that routes self loops.
 * Removes self loops before calling the core layout and re-inserts them
 * with specified layout style afterwards.
 */
public class SelfLoopRouter extends AbstractLayoutStage {

  /**
   * Self loops hidden while the core layout runs. restoreSelfLoops empties this list again, so the
   * same instance can run another layout.
   */
  private EdgeList hiddenEdges;

  /**
   * Key used to tag edges whose control points should be kept.
   */

  @Nonnull
  public static final EdgeDpKey<Boolean> KEEP_SELF_LOOP_LAYOUT_DPKEY =
          new EdgeDpKey<Boolean>(Boolean.class, SelfLoopRouter.class, "SelfLoopRouter",
                  "KeepSelfLoopLayoutDpKey");

  /**
   * Default for lineDistance. It caps both the spacing between the nested loops of one node and
   * the spacing of their attach points.
   */
  private static final double DEFAULT_STEP_LENGTH = 5;

  /**
   * Clearance added to each side of the node halo. The innermost orthogonal loop runs this far
   * outside the halo.
   */
  private static final double HALO_MARGIN = 15;


  private SelfLoopStyle layoutStyle = SelfLoopStyle.ORTHOGONAL;
  private boolean smartPlacement = true;
  private double lineDistance = DEFAULT_STEP_LENGTH;
  private int cornerApproximationPoints = 2;
  /**
   * Non-null only during applyLayout, and only when some routes may be kept. shouldRoute treats
   * non-null as the signal to consult KEEP_SELF_LOOP_LAYOUT_DPKEY.
   */
  private Map<Object, Object> originalCenters;
  /**
   * The corner values index the four-element counter array in preferredCorner, so they must stay
   * distinct and within 0..3. cornerArc also maps each one to a fixed quarter offset (3, 2, 1, 0
   * quarters).
   */
  private int CORNER_TOP_RIGHT = 0;
  private int CORNER_TOP_LEFT = 1;
  private int CORNER_BOTTOM_LEFT = 2;
  private int CORNER_BOTTOM_RIGHT = 3;
  private boolean keepAllRoutes;

  /**
   * Creates a new instance of {@link SelfLoopRouter} without a core layout.
   */
  public SelfLoopRouter() {
    this((ILayoutAlgorithm) null);
  }

  /**
   * Creates a new instance of {@link SelfLoopRouter} with the given <code>algorithm</code>.
   * @param algorithm the layout algorithm to be wrapped by self loop router
   * @see #setCoreLayout(ILayoutAlgorithm)
   */
  public SelfLoopRouter(@Nullable ILayoutAlgorithm algorithm) {
    super((ILayoutAlgorithm) null);
    hiddenEdges = new EdgeList();
    setCoreLayout(algorithm);
  }

  /**
   * Gets the number of control points used to approximate the curve of the corner for self loops
   * with layout style {@link SelfLoopStyle#ROUNDED}.
   * <p>If a curve, e.g. an arc, should be approximated by a <code>S</code> able polyline, it needs
   * to be divided in segments. The approximation point count specifies how many points should be
   * used to approximate the curve. </p>
   * <p>The default value is 2 which means that e.g. the curve from the top right to the right slide
   * of a corner of a self loop will be approximated by two control points at the end of the
   * tangents of the curve. Hence, a curved lines can be drawn correctly in a diagram.</p>
   * @return  the number of control points used to approximate a corner curve
   * @see  #setCornerApproximationPointsCount(int)
   */
  public int getCornerApproximationPointsCount() {
    return cornerApproximationPoints;
  }

  /**
   * Sets the number of control points used to approximate the curve of the corner for self loops
   * with layout style {@link SelfLoopStyle#ROUNDED}.
   * <p>If a curve, e.g. an arc, should be approximated by a <code>S</code> able polyline, it needs
   * to be divided in segments. The approximation point count specifies how many points should be
   * used to approximate the curve. If the value is smaller than 1, an
   * {@link IllegalArgumentException} is thrown. The default value is 2 which means that e.g. the
   * curve from the top right to the right slide of a corner of a self loop will be approximated by
   * two control points at the end of the tangents of the curve. Hence, a curved lines can be drawn
   * correctly in a diagram.</p>
   * @param value number of approximation points to use
   * @see  #getCornerApproximationPointsCount()
   */
  public void setCornerApproximationPointsCount(int value) {
    // A value of 1 makes cornerPath emit only the corner vertex, which gives a sharp corner. A
    // value of 2 gives the two tangent points of each quarter arc.
    if (value < 1) throw new IllegalArgumentException();
    this.cornerApproximationPoints = value;
  }

  /**
   * Gets the maximum distance between the several line segments of the self loop and the minimal
   * length of the segments attached to the node.
   * @return A positive value, representing the distance or segment length.
   * @see  #setLineDistance(double)
   */
  public double getLineDistance() {
    return lineDistance;
  }

  /**
   * Sets the maximum distance between the several line segments of the self loop and the minimal
   * length of the segments attached to the node.
   * By default, this value is set to 5.
   * @param value A positive value, representing the distance or segment length.
   *              A negative value will throw an {@link IllegalArgumentException}.
   * @see  #getLineDistance()
   */
  public void setLineDistance(double value) {
    // Zero is accepted. Every step size then becomes 0, and all loops of a node get identical
    // routes.
    if (value < 0) {
      throw new IllegalArgumentException("Negative line distance: " + value);
    }
    this.lineDistance = value;
  }

  /**
   * Returns whether the routing style defined via {@link #setLayoutStyle}
   * is used to avoid heuristically overlaps, regardless of the originally
   * used layout style.
   *
   * <p>
   * This feature allows to mix several self loop styles and will route
   * self loops in case the layout matches the corresponding layout style.
   * By default, it is enabled.
   * <p>
   *
   * @see #setSmartSelfLoopPlacementEnabled(boolean)
   * @return <code>true</code> if the heuristic overlap avoidance is enabled.
   *         <code>false</code> if all self loops are routed according to
   *         the specified {@link #setLayoutStyle}.
   */
  public boolean isSmartSelfLoopPlacementEnabled() {
    return smartPlacement;
  }

  /**
   * Sets a flag that indicates whether the routing style defined via {@link #setLayoutStyle}
   * is used to avoid heuristically overlaps, regardless of the originally
   * used layout style.
   * <p>
   * This feature allows to mix several self loop styles and will route
   * self loops in case the layout matches the corresponding layout style.
   * By default, it is enabled.
   * </p>
   * @param value <code>true</code> to heuristically detect overlaps and layout accordingly.
   *              Otherwise the self loops are routed according to the specified {@link #setLayoutStyle}.
   * @see #isSmartSelfLoopPlacementEnabled
   */
  public void setSmartSelfLoopPlacementEnabled(boolean value) {
    this.smartPlacement = value;
  }

  /**
   * Gets the style in which self loops should be routed.
   * The default is {@link SelfLoopStyle#ORTHOGONAL}.
   * @return the style in which self loops should be routed
   * @see #setLayoutStyle(SelfLoopStyle)
   */
  @Nonnull
  public SelfLoopStyle getLayoutStyle() {
    return SelfLoopStyle.fromOrdinal(layoutStyle.value());
  }

  /**
   * Sets the style in which self loops should be routed.
   * The default is {@link SelfLoopStyle#ORTHOGONAL}.
   * @param value the style in which self loops should be routed
   * @see #getLayoutStyle()
   */
  public void setLayoutStyle(@Nonnull SelfLoopStyle value) {
    // Only these two styles have routing code in layoutSelfLoops, so anything else is rejected
    // here instead of producing no route.
    switch (value) {
      case ORTHOGONAL:
      case ROUNDED:
        this.layoutStyle = value;
        break;
      default:
        throw new IllegalArgumentException("Unknown layout style: " + (byte) value.value());
    }
  }

  /**
   * Stores the original positions of the node centers if routes are to be kept, runs the core
   * layout with hidden self loops, and then re-inserts and routes the self loops.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(KEEP_SELF_LOOP_LAYOUT_DPKEY);
    // Centers must be recorded before the core layout moves nodes. layoutSelfLoops later shifts
    // kept loops by the difference.
    if ((dp != null) || keepAllRoutes) {
      originalCenters = new HashMap<Object, Object>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        originalCenters.put(nc.node(), graph.getCenter(nc.node()));
      }
    }
    // Self loops are hidden so the core layout never sees them. Without a core layout they are
    // routed on the graph as given.
    if (getCoreLayout() != null) {
      hideSelfLoops(graph);
      applyLayoutCore(graph);
      restoreSelfLoops(graph);
      layoutSelfLoops(graph);
    } else {
      layoutSelfLoops(graph);
    }
    // Cleared so a later direct call of layoutSelfLoops or shouldRoute does not use these centers
    // or consult the data provider.
    originalCenters = null;
  }

  private YRectangle bounds(YList list) {
    double left = 0, right = 0, top = 0, bottom = 0;

    YPoint first = (YPoint) list.first();
    left = first.getX();
    right = first.getX();
    top = first.getY();
    bottom = first.getY();

    for (ICursor c = list.cursor(); c.ok(); c.next()) {
      YPoint p = (YPoint) c.current();
      left = Math.min(left, p.getX());
      right = Math.max(right, p.getX());
      top = Math.min(top, p.getY());
      bottom = Math.max(bottom, p.getY());
    }

    return new YRectangle(left, top, right - left, bottom - top);
  }

  /**
   * Returns points on a quarter circle around position, in screen coordinates with y pointing
   * down. Angle 0 is right, PI/2 is bottom, PI is left and 3*PI/2 is top.
   */
  private YList cornerArc(int corner, YPoint position, double radius, boolean reverse, int points) {
    YList arcPolyline = new YList();
    int offset = 0;

    // The offset selects the quarter. TOP_RIGHT spans 3*PI/2..2*PI (top to right), TOP_LEFT
    // PI..3*PI/2, BOTTOM_LEFT PI/2..PI and BOTTOM_RIGHT 0..PI/2.
    if (corner == CORNER_TOP_RIGHT) {
      offset = 3 * (points - 1);
    } else if (corner == CORNER_TOP_LEFT) {
      offset = 2 * (points - 1);
    } else if (corner == CORNER_BOTTOM_LEFT) {
      offset = 1 * (points - 1);
    } else {
      offset = 0;
    }

    // points must be at least 2, otherwise this divides by zero. Example: points = 3 gives a step
    // of PI/4, and TOP_RIGHT uses i = 6..8, i.e. angles 3*PI/2, 7*PI/4 and 2*PI.
    double arcAngleStep = Math.PI / 2 / (points - 1);

    // reverse walks the quarter with increasing angle, which on screen is clockwise. Otherwise the
    // angle decreases.
    if (reverse) {
      for (int i = offset; i < offset + points; ++i) {
        double px = position.getX() + Math.cos(i * arcAngleStep) * radius;
        double py = position.getY() + Math.sin(i * arcAngleStep) * radius;
        arcPolyline.add(new YPoint(px, py));
      }
    } else {
      for (int i = offset + points - 1; i >= offset; --i) {
        double px = position.getX() + Math.cos(i * arcAngleStep) * radius;
        double py = position.getY() + Math.sin(i * arcAngleStep) * radius;
        arcPolyline.add(new YPoint(px, py));
      }
    }
    return arcPolyline;
  }

  private YList cornerArc(int corner, YPoint position, double radius, boolean reverse) {
    return cornerArc(corner, position, radius, reverse,
            Math.max(3, (int) Math.ceil((Math.PI * radius * 0.5) / DEFAULT_STEP_LENGTH)));
  }

  private YList cornerArcs(int[] corners, YRectangle bounds, double radius, boolean reverse) {
    YList polyPoints = new YList();

    for (int i = 0; i < corners.length; ++i) {
      if (corners[i] == CORNER_TOP_RIGHT) {
        // top right
        YPoint pos =
                new YPoint(bounds.getX() + bounds.getWidth() - radius, bounds.getY() + radius);
        YList tr = cornerArc(CORNER_TOP_RIGHT, pos, radius, reverse);
        polyPoints.splice(tr);
      }
      if (corners[i] == CORNER_TOP_LEFT) {
        // top left
        YPoint pos = new YPoint(bounds.getX() + radius, bounds.getY() + radius);
        YList tl = cornerArc(CORNER_TOP_LEFT, pos, radius, reverse);
        polyPoints.splice(tl);
      }
      if (corners[i] == CORNER_BOTTOM_LEFT) {
        // bottom left
        YPoint pos =
                new YPoint(bounds.getX() + radius, bounds.getY() + bounds.getHeight() - radius);
        YList bl = cornerArc(CORNER_BOTTOM_LEFT, pos, radius, reverse);
        polyPoints.splice(bl);
      }
      if (corners[i] == CORNER_BOTTOM_RIGHT) {
        // bottom right
        YPoint pos =
                new YPoint(bounds.getX() + bounds.getWidth() - radius,
                        bounds.getY() + bounds.getHeight() - radius);
        YList br = cornerArc(CORNER_BOTTOM_RIGHT, pos, radius, reverse);
        polyPoints.splice(br);
      }
    }

    return polyPoints;
  }

  /**
   * 
   * This method lays out self loops according to the style set by the respective property.
   * It is internally called by {@link #applyLayout(LayoutGraph)} after the core layout has been
   * performed.
   * <p>
   * This method is intended to be overriden to provide a different layout for self loops.
   * </p>
   * @param graph The graph containing the self loops
   */
  protected void layoutSelfLoops(@Nonnull LayoutGraph graph) {
    // Routes that are kept were hidden during the core layout, so their bends did not follow their
    // node. They are shifted here by the node's move.
    if (originalCenters != null || keepAllRoutes) {
      // check whether the nodes have moved or not
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        YPoint cc = graph.getCenter(nc.node());
        YPoint oc = (YPoint) originalCenters.get(nc.node());
        if (!cc.equals(oc) && oc != null) {
          double dx = cc.getX() - oc.getX();
          double dy = cc.getY() - oc.getY();

          // move the control points of the kept self loops along with their node
          for (IEdgeCursor ec = nc.node().getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
            // Each self loop appears once among the in-edges of its node, so each kept loop is
            // shifted exactly once.
            if (ec.edge().isSelfLoop() && !shouldRoute(graph, ec.edge())) {
              YList controlPoints = graph.getPointList(ec.edge());
              if (controlPoints.size() > 0) {
                for (ListCell cell = controlPoints.firstCell(); cell != null; cell = cell.succ()) {
                  YPoint pt = (YPoint) cell.getInfo();
                  cell.setInfo(new YPoint(pt.getX() + dx, pt.getY() + dy));
                }
                graph.setPoints(ec.edge(), controlPoints);
              }
            }
          }
        }
      }
    }
    // Second pass: only loops that shouldRoute accepts get new routes. Kept loops were handled
    // above.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node baseNode = nc.node();
      EdgeList selfEdges = new EdgeList();
      // collect the self-loops of 'baseNode' and store in a list
      for (IEdgeCursor ec = baseNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        Edge baseEdge = ec.edge();
        if (baseEdge.isSelfLoop() && shouldRoute(graph, baseEdge)) {
          selfEdges.add(baseEdge);
        }
      }
      if (!selfEdges.isEmpty()) {
        int edgeCount = selfEdges.size();
        Edge[] selfEdgeArray = selfEdges.toEdgeArray();
        INodeLayout baseLayout = graph.getLayout(baseNode);
        double left = baseLayout.getX();
        double top = baseLayout.getY();
        double right = baseLayout.getX() + baseLayout.getWidth();
        double bottom = baseLayout.getY() + baseLayout.getHeight();
        double w = baseLayout.getWidth() * 0.5;
        double h = baseLayout.getHeight() * 0.5;
        // Example: node 30 x 20 with 3 loops and lineDistance 5. Then w = 15 and h = 10, stepWidth
        // = min(3.75, 5) = 3.75, stepHeight = 2.5 and stepSize = 2.5.
        double stepWidth = Math.min(w / (edgeCount + 1), lineDistance);
        double stepHeight = Math.min(h / (edgeCount + 1), lineDistance);
        // the smallest step size is taken
        double stepSize =
                Math.min(Math.min(h / (edgeCount + 1), lineDistance), Math.min(w / (edgeCount + 1), lineDistance));
        // Centers the spread of attach points within the half side next to the corner. Example:
        // (15 - 2.5 * 2) / 2 = 5, so attach points lie at 5, 7.5 and 10 from the corner, centered
        // on 7.5.
        double xOffset = (w - stepSize * (edgeCount - 1)) / 2.0d;
        double yOffset = (h - stepSize * (edgeCount - 1)) / 2.0d;
        if (this.layoutStyle == SelfLoopStyle.ROUNDED) {
          // rounded loops use the step size of the respective direction
          xOffset = (w - stepWidth * (edgeCount - 1)) / 2.0d;
          yOffset = (h - stepHeight * (edgeCount - 1)) / 2.0d;
        }

        double minedge = 6.0d; // the minimal length of the last edge segment attached at the node
        double arcSpace = 12.0d;
        NodeHalo halo = NodeHalo.getHalo(graph, baseNode);
        // Example with zero halo and xOffset = 3.75: roundedLeft = 6 + max(15, 6 + 12 - 3.75) =
        // 21.
        double haloLeft = HALO_MARGIN + halo.left;
        double haloTop = HALO_MARGIN + halo.top;
        double haloRight = HALO_MARGIN + halo.right;
        double haloBottom = HALO_MARGIN + halo.bottom;
        // distances of rounded loops from the node border, leaving room for the arcs
        double roundedLeft = minedge + Math.max(haloLeft, minedge + arcSpace - xOffset);
        double roundedRight = minedge + Math.max(haloRight, minedge + arcSpace - xOffset);
        double roundedTop = minedge + Math.max(haloTop, minedge + arcSpace - yOffset);
        double roundedBottom = minedge + Math.max(haloBottom, minedge + arcSpace - yOffset);

        // Computed even when smart placement is off. In that case the result is ignored and the
        // loops always go to the top left.
        int position = preferredCorner(graph, baseNode);
        // route the self loops around the least occupied corner
        if (!smartPlacement || position == CORNER_TOP_LEFT) {
          for (int i = 0; i < selfEdgeArray.length; i++) {
            Edge edge = selfEdgeArray[i];
            if (layoutStyle == SelfLoopStyle.ROUNDED) {
              YPoint[] points = new YPoint[5];
              // points[0] lies on the top border and points[4] on the left border. points[1..3]
              // are the loop's corner vertices. Loop i reaches i * lineDistance farther out.
              points[0] = new YPoint(left + xOffset + i * stepWidth, top);
              points[1] = new YPoint(points[0].getX(), top - roundedTop - i * lineDistance);
              points[4] = new YPoint(left, top + yOffset + i * stepHeight);
              points[3] = new YPoint(left - roundedLeft - i * lineDistance, points[4].getY());
              points[2] = new YPoint(points[3].getX(), points[1].getY());
              // The corner radius grows with i so nested arcs stay apart. Example: i = 2,
              // stepWidth 3.75 and stepHeight 2.5 give 6 + 0.25 * 2 * 6.25 = 9.125.
              double distance = minedge;
              distance += 0.25 * i * (stepWidth + stepHeight);
              YList tmp = new YList();
              tmp.add(points[0]);
              // The route runs up, left and down, which is counterclockwise on screen. The arcs
              // are therefore walked with decreasing angle (reverse false).
              tmp.splice(cornerPath(points[1], distance, CORNER_TOP_RIGHT, false, cornerApproximationPoints));
              tmp.splice(cornerPath(points[2], distance, CORNER_TOP_LEFT, false, cornerApproximationPoints));
              tmp.splice(cornerPath(points[3], distance, CORNER_BOTTOM_LEFT, false, cornerApproximationPoints));
              tmp.add(points[4]);
              graph.setPath(edge, tmp);
            } else {
              // Loop i starts farther from the corner and reaches farther out by the same index.
              // The loops therefore nest without crossing.
              double index = i * stepSize;
              YList points = new YList();
              points.add(new YPoint(left + xOffset + index, top));
              points.add(new YPoint(left + xOffset + index, top - haloTop - index));
              points.add(new YPoint(left - haloLeft - index, top - haloTop - index));
              points.add(new YPoint(left - haloLeft - index, top + yOffset + index));
              points.add(new YPoint(left, top + yOffset + index));
              graph.setPath(edge, points);
            }
          }
        } else if (position == CORNER_BOTTOM_LEFT) {
          for (int i = 0; i < selfEdgeArray.length; i++) {
            Edge edge = selfEdgeArray[i];
            if (layoutStyle == SelfLoopStyle.ROUNDED) {
              YPoint points[] = new YPoint[5];
              points[0] = new YPoint(left + xOffset + i * stepWidth, bottom);
              points[1] = new YPoint(points[0].getX(), bottom + roundedBottom + i * lineDistance);
              points[4] = new YPoint(left, bottom - yOffset - i * stepHeight);
              points[3] = new YPoint(left - roundedLeft - i * lineDistance, points[4].getY());
              points[2] = new YPoint(points[3].getX(), points[1].getY());
              double distance = minedge;
              distance += 0.25 * i * (stepWidth + stepHeight);
              YList tmp = new YList();
              tmp.add(points[0]);
              // The route runs down, left and up, which is clockwise on screen, hence reverse
              // true.
              tmp.splice(cornerPath(points[1], distance, CORNER_BOTTOM_RIGHT, true, cornerApproximationPoints));
              tmp.splice(cornerPath(points[2], distance, CORNER_BOTTOM_LEFT, true, cornerApproximationPoints));
              tmp.splice(cornerPath(points[3], distance, CORNER_TOP_LEFT, true, cornerApproximationPoints));
              tmp.add(points[4]);
              graph.setPath(edge, tmp);
            } else {
              double index = i * stepSize;
              YList points = new YList();
              points.add(new YPoint(left + xOffset + index, bottom));
              points.add(new YPoint(left + xOffset + index, bottom + haloBottom + index));
              points.add(new YPoint(left - haloLeft - index, bottom + haloBottom + index));
              points.add(new YPoint(left - haloLeft - index, bottom - yOffset - index));
              points.add(new YPoint(left, bottom - yOffset - index));
              graph.setPath(edge, points);
            }
          }
        } else if (position == CORNER_TOP_RIGHT) {
          for (int i = 0; i < selfEdgeArray.length; i++) {
            Edge edge = selfEdgeArray[i];
            if (layoutStyle == SelfLoopStyle.ROUNDED) {
              YPoint[] points = new YPoint[5];
              points[0] = new YPoint(right - xOffset - i * stepWidth, top);
              points[1] = new YPoint(points[0].getX(), top - roundedTop - i * lineDistance);
              points[4] = new YPoint(right, top + yOffset + i * stepHeight);
              points[3] = new YPoint(right + roundedRight + i * lineDistance, points[4].getY());
              points[2] = new YPoint(points[3].getX(), points[1].getY());
              double distance = minedge;
              distance += 0.25 * i * (stepWidth + stepHeight);
              YList tmp = new YList();
              tmp.add(points[0]);
              // The route runs up, right and down, which is clockwise on screen, hence reverse
              // true.
              tmp.splice(cornerPath(points[1], distance, CORNER_TOP_LEFT, true, cornerApproximationPoints));
              tmp.splice(cornerPath(points[2], distance, CORNER_TOP_RIGHT, true, cornerApproximationPoints));
              tmp.splice(cornerPath(points[3], distance, CORNER_BOTTOM_RIGHT, true, cornerApproximationPoints));
              tmp.add(points[4]);
              graph.setPath(edge, tmp);
            } else {
              double index = i * stepSize;
              YList points = new YList();
              points.add(new YPoint(right - xOffset - index, top));
              points.add(new YPoint(right - xOffset - index, top - haloTop - index));
              points.add(new YPoint(right + haloRight + index, top - haloTop - index));
              points.add(new YPoint(right + haloRight + index, top + yOffset + index));
              points.add(new YPoint(right, top + yOffset + index));
              graph.setPath(edge, points);
            }
          }
        } else if (position == CORNER_BOTTOM_RIGHT) {
          for (int i = 0; i < selfEdgeArray.length; i++) {
            Edge edge = selfEdgeArray[i];
            if (layoutStyle == SelfLoopStyle.ROUNDED) {
              YPoint[] points = new YPoint[5];
              points[0] = new YPoint(right - xOffset - i * stepWidth, bottom);
              points[1] = new YPoint(points[0].getX(), bottom + roundedBottom + i * lineDistance);
              points[4] = new YPoint(right, bottom - yOffset - i * stepHeight);
              points[3] = new YPoint(right + roundedRight + i * lineDistance, points[4].getY());
              points[2] = new YPoint(points[3].getX(), points[1].getY());
              double distance = minedge;
              distance += 0.25 * i * (stepWidth + stepHeight);
              YList tmp = new YList();
              tmp.add(points[0]);
              // The route runs down, right and up, which is counterclockwise on screen, hence
              // reverse false.
              tmp.splice(cornerPath(points[1], distance, CORNER_BOTTOM_LEFT, false, cornerApproximationPoints));
              tmp.splice(cornerPath(points[2], distance, CORNER_BOTTOM_RIGHT, false, cornerApproximationPoints));
              tmp.splice(cornerPath(points[3], distance, CORNER_TOP_RIGHT, false, cornerApproximationPoints));
              tmp.add(points[4]);
              graph.setPath(edge, tmp);
            } else {
              double index = i * stepSize;
              YList points = new YList();
              points.add(new YPoint(right - xOffset - index, bottom));
              points.add(new YPoint(right - xOffset - index, bottom + haloBottom + index));
              points.add(new YPoint(right + haloRight + index, bottom + haloBottom + index));
              points.add(new YPoint(right + haloRight + index, bottom - yOffset - index));
              points.add(new YPoint(right, bottom - yOffset - index));
              graph.setPath(edge, points);
            }
          }
        }
      }
    }
  }

  /**
   * position is the sharp corner vertex of the route. The arc center is moved radius inward on
   * both axes, so the arc touches both adjoining segments radius away from the vertex.
   */
  private YList cornerPath(YPoint position, double radius, int corner, boolean reverse, int points) {
    YList arcPolyline = new YList();

    // Fewer than 2 points means a sharp corner. This branch also keeps cornerArc from dividing by
    // points - 1 = 0.
    if (points < 2) {
      arcPolyline.add(position);
      return arcPolyline;
    } else if (corner == CORNER_TOP_RIGHT) {
      // Example: vertex (100, 50) with radius 6 gives center (94, 56). The arc runs between (94,
      // 50) on the horizontal segment and (100, 56) on the vertical one.
      return cornerArc(CORNER_TOP_RIGHT, position.moveBy(-radius, radius), radius, reverse, points);
    } else if (corner == CORNER_TOP_LEFT) {
      return cornerArc(CORNER_TOP_LEFT, position.moveBy(radius, radius), radius, reverse, points);
    } else if (corner == CORNER_BOTTOM_LEFT) {
      return cornerArc(CORNER_BOTTOM_LEFT, position.moveBy(radius, -radius), radius, reverse, points);
    } else if (corner == CORNER_BOTTOM_RIGHT) {
      return cornerArc(CORNER_BOTTOM_RIGHT, position.moveBy(-radius, -radius), radius, reverse,
              points);
    }

    if (reverse) {
      arcPolyline.reverse();
    }
    return arcPolyline;
  }

  /**
   * Counts the edges at n per quadrant around its center and returns the least used corner.
   */
  private int preferredCorner(LayoutGraph graph, Node n) {
    YPoint nodeCenter = graph.getCenter(n);
    YRectangle bounds = graph.getBoundingBox(n);

    // collect preferred directions
    int[] corners = new int[4];
    for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Only loops that are about to be routed are skipped. Kept self loops count like ordinary
      // edges.
      if (e.isSelfLoop() && shouldRoute(graph, e)) {
        continue;
      }

      YList path = graph.getPathList(e);
      // The end of the path at n. If it lies inside the bounds while the next point lies outside,
      // the border crossing is used instead, so the edge's direction decides the quadrant.
      YPoint eLoc = (e.source() == (n) ? (YPoint) path.first() : (YPoint) path.last());
      YPoint clipping =
              borderIntersection(bounds, eLoc, e.source() == (n) ? (YPoint) path.get(1)
                      : (YPoint) path.get(path.size() - 2));
      if (clipping != null) {
        eLoc = clipping;
      }
      double eLocRelX = eLoc.getX() - nodeCenter.getX();
      double eLocRelY = eLoc.getY() - nodeCenter.getY();

      // A relative coordinate of exactly 0 falls through to BOTTOM_LEFT.
      if (eLocRelX > 0 && eLocRelY > 0) {
        corners[CORNER_BOTTOM_RIGHT]++;
      } else if (eLocRelX > 0 && eLocRelY < 0) {
        corners[CORNER_TOP_RIGHT]++;
      } else if (eLocRelX < 0 && eLocRelY < 0) {
        corners[CORNER_TOP_LEFT]++;
      } else {
        corners[CORNER_BOTTOM_LEFT]++;
      }
    }

    // find minimal occupation
    int position = CORNER_TOP_RIGHT;
    // Comparisons are strict, so ties go to the earlier corner in the order top right, top left,
    // bottom left, bottom right.
    if (corners[CORNER_TOP_LEFT] < corners[position]) {
      position = CORNER_TOP_LEFT;
    }
    if (corners[CORNER_BOTTOM_LEFT] < corners[position]) {
      position = CORNER_BOTTOM_LEFT;
    }
    if (corners[CORNER_BOTTOM_RIGHT] < corners[position]) {
      position = CORNER_BOTTOM_RIGHT;
    }
    return position;
  }

  /**
   * Determines the bordering point for the line between <code>loc1</code> and <code>loc2</code>.
   * Lets <code>loc1</code> and <code>loc2</code> be the location of the outside and inside port,
   * then the border location can be used to get the direction of the edge (from the border to the
   * port of the edge).
   * @param r the bounds to compute the intersection for
   * @param loc1 the first line point
   * @param loc2 the second line point
   * @return the border intersection between <code>r</code> and the line at it's border in direction
   *         to <code>loc2</code>, or <code>null</code> unless only <code>loc1</code> lies inside
   *         <code>r</code>
   */
  private static YPoint borderIntersection(YRectangle r, YPoint loc1, YPoint loc2) {
    // The result is non-null only when loc1 is inside r and loc2 is not.
    boolean inside1 = r.contains(loc1);
    boolean inside2 = r.contains(loc2);

    if (inside1 && !inside2) {
      Point2D p = rectangleIntersection(r.x, r.y, r.getWidth(), r.getHeight(), loc1.x, loc1.y,
              loc2.x, loc2.y, null);
      return new YPoint(p.x, p.y);
    }
    return null;
  }

  /**
   * Returns the point with the intersection between the rectangle and the line defined by the line
   * points <code>(xa, ya)</code> and <code>(xb, yb)</code>, or <code>(xa, ya)</code> if that point
   * lies outside of the rectangle.
   */
  private static Point2D rectangleIntersection(double rectX, double rectY, double rectW,
          double rectH, double xa, double ya, double xb, double yb, Point2D result) {
    if (result == null) {
      result = new Point2D();
    }

    // The test includes the border, so a start point on the border also takes the intersection
    // path. The result is the first border point on the ray from (xa, ya) through (xb, yb).
    if (((xa >= rectX) && (xa <= rectX + rectW)) && ((ya >= rectY) && (ya <= rectY + rectH))) { // inside

      double dx = xb - xa;
      double dy = yb - ya;
      if (dx == 0) // vertical movement
      {
        if (dy < 0) {
          result.x = xa;
          result.y = rectY;
        } else {
          result.x = xa;
          result.y = rectY + rectH;
        }
        return result;
      }
      if (dy == 0) // horizontal movement
      {
        if (dx < 0) {
          result.x = rectX;
          result.y = ya;
        } else {
          result.x = rectX + rectW;
          result.y = ya;
        }
        return result;
      }

      // Both dx and dy are non-zero here, so the slope is finite and non-zero and the divisions
      // below are defined.
      double movementSlope = dy / dx;

      // Example: rectangle (0, 0, 10, 10), start (5, 5) toward (20, 0). The slope is -1/3, and at
      // x = 10 the y value is 5 - 5/3 ≈ 3.33, which lies within the side, so the result is (10,
      // 3.33) on the right side.
      if (dx > 0) {
        double yValue = ya + movementSlope * (rectX + rectW - xa);
        if (yValue < rectY) { // intersection top side
          result.x = xa + (rectY - ya) / movementSlope;
          result.y = rectY;
        } else if (yValue <= rectY + rectH) { // intersection right side
          result.x = rectX + rectW;
          result.y = yValue;
        } else { // intersection bottom side
          result.x = xa + ((rectY + rectH) - ya) / movementSlope;
          result.y = rectY + rectH;
        }
      } else {
        double yValue = ya + movementSlope * (rectX - xa);
        if (yValue < rectY) { // intersection top side
          result.x = xa + (rectY - ya) / movementSlope;
          result.y = rectY;
        } else if (yValue <= rectY + rectH) { // intersection left side
          result.x = rectX;
          result.y = yValue;
        } else { // intersection bottom side
          result.x = xa + ((rectY + rectH) - ya) / movementSlope;
          result.y = rectY + rectH;
        }
      }

    } else { // on the border or outside of the rectangle
      result.x = xa;
      result.y = ya;
    }

    return result;
  }

  private boolean shouldRoute(LayoutGraph graph, Edge edge) {
    // Keeping all routes overrides the data provider entirely.
    if (keepAllRoutes) {
      return false;
    }
    // The data provider is consulted only while applyLayout has recorded centers. An edge marked
    // true keeps its route.
    if (originalCenters != null) {
      IDataProvider dp = graph.getDataProvider(KEEP_SELF_LOOP_LAYOUT_DPKEY);
      return dp == null || !dp.getBool(edge);
    }
    return true;
  }

  private void hideSelfLoops(LayoutGraph graph) {
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge e = cursor.edge();
      if (e.isSelfLoop()) {
        // Hidden edges go on a stack. restoreSelfLoops pops them, so they are unhidden in reverse
        // order.
        hiddenEdges.push(cursor.edge());
        graph.hide(cursor.edge());
      }
    }
  }

  private void restoreSelfLoops(LayoutGraph graph) {
    while (!hiddenEdges.isEmpty()) {
      Edge e = hiddenEdges.popEdge();
      graph.unhide(e);
    }
  }

  /**
   * Gets a value indicating whether all self loop routes should be kept.
   * <p>The default is <code>false</code>. If it is set to <code>true</code>, self loops keep their
   * locations unchanged, regardless of the value in the data provider.</p>
   * <p>If it is set to <code>false</code> (the default), {@link #KEEP_SELF_LOOP_LAYOUT_DPKEY} can
   * be used to keep specify which self loop routes should keep their locations.</p>
   * @return if all self loop routes should be kept
   * @see #setKeepingAllSelfLoopRoutesEnabled(boolean)
   */
  public boolean isKeepingAllSelfLoopRoutesEnabled() {
    return keepAllRoutes;
  }

  /**
   * Sets a value indicating whether all self loop routes should be kept.
   * <p>The default is <code>false</code>. If it is set to <code>true</code>, self loops keep their
   * locations unchanged, regardless of the value in the data provider.</p>
   * <p>If it is set to <code>false</code> (the default), {@link #KEEP_SELF_LOOP_LAYOUT_DPKEY} can
   * be used to keep specify which self loop routes should keep their locations.</p>
   * @param keepAllRoutes if all self loop routes should be kept
   * @see #isKeepingAllSelfLoopRoutesEnabled()
   */
  public void setKeepingAllSelfLoopRoutesEnabled(boolean keepAllRoutes) {
    this.keepAllRoutes = keepAllRoutes;
  }

}
