package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helpers that read and change the layout of a {@link LayoutGraph}.
 */
public final class LayoutGraphUtilities {

  private LayoutGraphUtilities() {
  }

  /**
   * Returns the bounds of the given nodes; an empty rectangle at the origin if there are none.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes) {
    return getBoundingBox(graph, nodes, null, false, false, false);
  }

  /**
   * Returns the bounds of the given nodes and of the paths of the given edges.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes, IEdgeCursor edges) {
    return getBoundingBox(graph, nodes, edges, false, false, false);
  }

  /**
   * Returns the bounds of the given nodes and edge paths, including the labels of both if
   * <code>includeLabels</code> is set.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes, IEdgeCursor edges,
                                           boolean includeLabels) {
    return getBoundingBox(graph, nodes, edges, includeLabels, includeLabels, false);
  }

  /**
   * Returns the bounds of the given nodes and edge paths (either cursor may be null), optionally
   * with node labels, edge labels and node halos.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes, IEdgeCursor edges,
                                           boolean includeNodeLabels, boolean includeEdgeLabels,
                                           boolean includeHalos) {
    // The order is minX, minY, maxX, maxY, started inverted so the first box replaces them.
    double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    if (nodes != null) {
      // toFirst() rewinds the cursor, so a cursor that has already been used still covers all
      // nodes. It is left at the end afterwards.
      for (nodes.toFirst(); nodes.ok(); nodes.next()) {
        Node node = nodes.node();
        // With halos, the halo box is used in place of the node box.
        YRectangle r = includeHalos ? NodeHalo.getHaloBox(graph, node) : graph.getBoundingBox(node);
        add(box, r);
        if (includeNodeLabels) {
          INodeLabelLayout[] labels = graph.getLabelLayout(node);
          for (int i = 0; i < labels.length; i++) {
            add(box, labels[i].getBoundingBox());
          }
        }
      }
    }
    if (edges != null) {
      for (edges.toFirst(); edges.ok(); edges.next()) {
        Edge edge = edges.edge();
        for (Iterator<?> it = graph.getPathList(edge).iterator(); it.hasNext();) {
          YPoint p = (YPoint) it.next();
          add(box, new YRectangle(p.x, p.y, 0, 0));
        }
        if (includeEdgeLabels) {
          IEdgeLabelLayout[] labels = graph.getLabelLayout(edge);
          for (int i = 0; i < labels.length; i++) {
            add(box, labels[i].getBoundingBox());
          }
        }
      }
    }
    // Nothing was added, so the result is an empty rectangle with width and height -1.
    if (box[0] > box[2]) {
      return new Rectangle2D(0, 0, -1, -1);
    }
    return new Rectangle2D(box[0], box[1], box[2] - box[0], box[3] - box[1]);
  }

  private static void add(double[] box, YRectangle r) {
    box[0] = Math.min(box[0], r.getX());
    box[1] = Math.min(box[1], r.getY());
    box[2] = Math.max(box[2], r.getX() + r.getWidth());
    box[3] = Math.max(box[3], r.getY() + r.getHeight());
  }

  /**
   * Reverses the edge layout: swaps source and target port and reverses the order of the bends.
   */
  public static void reverseEdgeLayout(IEdgeLayout layout) {
    // Ports are offsets from the centers of their own nodes. The swapped layout is consistent only
    // if the source and target of the edge are swapped as well.
    YPoint source = layout.getSourcePoint();
    layout.setSourcePoint(layout.getTargetPoint());
    layout.setTargetPoint(source);
    // The bends are copied before clearPoints() discards them. Bends a, b, c come back as c, b, a.
    List<YPoint> bends = new ArrayList<YPoint>();
    for (int i = 0; i < layout.pointCount(); i++) {
      bends.add(layout.getPoint(i));
    }
    layout.clearPoints();
    for (int i = bends.size() - 1; i >= 0; i--) {
      YPoint p = bends.get(i);
      layout.addPoint(p.x, p.y);
    }
  }

  /**
   * Removes all bends of the edge; if <code>joinEnds</code> is set, the ports are moved to the
   * node centers as well.
   */
  public static void resetPath(LayoutGraph graph, Edge edge, boolean joinEnds) {
    IEdgeLayout layout = graph.getLayout(edge);
    layout.clearPoints();
    if (joinEnds) {
      // An offset of (0, 0) puts the port at the node center.
      layout.setSourcePoint(new YPoint(0, 0));
      layout.setTargetPoint(new YPoint(0, 0));
    }
  }

  /**
   * Removes all bends of all edges; if <code>joinEnds</code> is set, the ports are moved to the
   * node centers as well.
   */
  public static void resetPaths(LayoutGraph graph, boolean joinEnds) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      resetPath(graph, ec.edge(), joinEnds);
    }
  }

  /**
   * Removes all bends of all edges; the ports stay.
   */
  public static void resetPaths(LayoutGraph graph) {
    resetPaths(graph, false);
  }

  /**
   * Moves the given nodes, and the bends of the edges between two of them, by the given amounts.
   */
  public static void moveSubgraph(LayoutGraph graph, INodeCursor nodes, double dx, double dy) {
    Set<Node> moved = new HashSet<Node>();
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      Node node = nodes.node();
      moved.add(node);
      graph.moveBy(node, dx, dy);
    }
    // Following only out-edges means each edge between moved nodes is handled once, including
    // self-loops. Its ports follow their nodes by themselves, since they are relative.
    for (Node node : moved) {
      for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (moved.contains(edge.target())) {
          IEdgeLayout layout = graph.getLayout(edge);
          for (int i = 0; i < layout.pointCount(); i++) {
            YPoint p = layout.getPoint(i);
            layout.setPoint(i, p.x + dx, p.y + dy);
          }
        }
      }
    }
  }

  /**
   * Checks that all nodes have a positive width and height.
   *
   * @throws IllegalArgumentException for the first node that does not
   */
  public static void checkNodeSize(LayoutGraph graph) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      INodeLayout nl = graph.getLayout(nc.node());
      // The check is written negated so that a width or height of NaN also fails.
      if (!(nl.getWidth() > 0) || !(nl.getHeight() > 0)) {
        throw new IllegalArgumentException("Node " + nc.node() + " has size " + nl.getWidth() + " x " + nl.getHeight()
            + "; nodes must have a positive width and height.");
      }
    }
  }

  /**
   * Returns the label factory of the graph.
   */
  public static ILabelLayoutFactory getLabelFactory(LayoutGraph graph) {
    return graph.getLabelFactory();
  }

  /**
   * Whether the label box is unusable: a size or coordinate that is not a number, infinite or
   * negative, or an up vector of length 0.
   */
  static boolean b(YOrientedRectangle box) {
    double[] values = {box.getAnchorX(), box.getAnchorY(), box.getWidth(), box.getHeight(), box.getUpX(),
        box.getUpY()};
    for (int i = 0; i < values.length; i++) {
      if (Double.isNaN(values[i]) || Double.isInfinite(values[i])) {
        return true;
      }
    }
    // A width or height of 0 counts as usable.
    return box.getWidth() < 0 || box.getHeight() < 0 || (box.getUpX() == 0 && box.getUpY() == 0);
  }

  /**
   * Turns a box whose text would be upside down (up vector pointing downwards) by 180 degrees
   * around its center, so it reads upright.
   *
   * @return whether the box was turned
   */
  public static boolean autoFlipBox(YOrientedRectangle box) {
    // Flips when upY > 0, or when the vector is horizontal with upX > 0, e.g. (0, 1) becomes (0,
    // -1). The center is read first and set again so that the box turns in place.
    if (box.getUpY() > 0 || (box.getUpY() == 0 && box.getUpX() > 0)) {
      YPoint center = box.getCenter();
      box.setUpVector(-box.getUpX(), -box.getUpY());
      box.setCenter(center);
      return true;
    }
    return false;
  }

  /**
   * Returns the path of the edge (absolute) cut off where it leaves the source node and where it
   * enters the target node.
   */
  public static YPointPath clipEdgePathOnBounds(LayoutGraph graph, Edge edge) {
    return clipEdgePathOnBounds(graph.getLayout(edge), graph.getLayout(edge.source()),
        graph.getLayout(edge.target()), 0);
  }

  /**
   * Returns the path of the edge (absolute) cut off at the borders of the node boxes enlarged by
   * <code>inset</code> on all sides.
   */
  public static YPointPath clipEdgePathOnBounds(IEdgeLayout edge, INodeLayout source, INodeLayout target,
                                                double inset) {
    YList points = new YList();
    YPoint sp = edge.getSourcePoint();
    points.add(new YPoint(sp.x + source.getX() + source.getWidth() * 0.5, sp.y + source.getY() + source.getHeight() * 0.5));
    for (int i = 0; i < edge.pointCount(); i++) {
      points.add(edge.getPoint(i));
    }
    YPoint tp = edge.getTargetPoint();
    points.add(new YPoint(tp.x + target.getX() + target.getWidth() * 0.5, tp.y + target.getY() + target.getHeight() * 0.5));
    // Each side grows by the inset, e.g. a 10 x 10 box at (0, 0) with inset 2 becomes 14 x 14 at
    // (-2, -2).
    YRectangle sb = new YRectangle(source.getX() - inset, source.getY() - inset, source.getWidth() + 2 * inset,
        source.getHeight() + 2 * inset);
    YRectangle tb = new YRectangle(target.getX() - inset, target.getY() - inset, target.getWidth() + 2 * inset,
        target.getHeight() + 2 * inset);
    return new YPointPath(clip(points, sb, tb));
  }

  /**
   * Returns the path cut off where it leaves the source box (at its start) and where it enters the
   * target box (at its end). A path lying inside a box completely is kept.
   */
  public static YPointPath clipPathOnBounds(YPointPath path, YRectangle source, YRectangle target) {
    YList points = new YList();
    YPoint[] array = path.toArray();
    for (int i = 0; i < array.length; i++) {
      points.add(array[i]);
    }
    return new YPointPath(clip(points, source, target));
  }

  private static YList clip(YList points, YRectangle source, YRectangle target) {
    List<YPoint> list = new ArrayList<YPoint>();
    for (Iterator<?> it = points.iterator(); it.hasNext();) {
      list.add((YPoint) it.next());
    }
    // A path with fewer than two points has no segment to clip and is returned as given.
    if (list.size() < 2) {
      return points;
    }
    // the last point at the start that lies in the source box
    int first = 0;
    // Leading points inside the source box are skipped, so that first is the last of them before
    // the path leaves.
    while (first + 1 < list.size() && source.contains(list.get(first + 1))) {
      first++;
    }
    // the first point at the end that lies in the target box
    int last = list.size() - 1;
    // last stays above first, so at least one segment remains.
    while (last - 1 > first && target.contains(list.get(last - 1))) {
      last--;
    }
    // If every point lies in the source box, the path never leaves it and is kept whole.
    if (first + 1 >= list.size() || last <= first) {
      return points;
    }
    YList result = new YList();
    YPoint start = list.get(first);
    // A start outside the box is kept. A start inside is moved to where the segment to the next
    // point crosses the border.
    if (source.contains(start)) {
      start = exitPoint(source, start, list.get(first + 1));
    }
    result.add(start);
    for (int i = first + 1; i < last; i++) {
      result.add(list.get(i));
    }
    YPoint end = list.get(last);
    if (target.contains(end)) {
      end = exitPoint(target, end, list.get(last - 1));
    }
    result.add(end);
    return result;
  }

  /**
   * The point where the segment from <code>inside</code> (in the box) to <code>outside</code>
   * crosses the border of the box.
   */
  private static YPoint exitPoint(YRectangle box, YPoint inside, YPoint outside) {
    // t is the fraction of the segment at which the border is crossed, capped at 1. Box (0, 0, 10,
    // 10), inside (5, 5), outside (15, 5): t = (10 - 5) / 10 = 0.5, giving (10, 5).
    double dx = outside.x - inside.x;
    double dy = outside.y - inside.y;
    double t = 1;
    if (dx > 0) {
      t = Math.min(t, (box.getX() + box.getWidth() - inside.x) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (box.getX() - inside.x) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (box.getY() + box.getHeight() - inside.y) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (box.getY() - inside.y) / dy);
    }
    // A negative t, which occurs when the inside point is not truly inside, is raised to 0 so the
    // start point is kept.
    t = Math.max(0, t);
    return new YPoint(inside.x + t * dx, inside.y + t * dy);
  }

  /**
   * Moves the ends of each edge to where its path leaves the source node and enters the target
   * node.
   */
  public static void clipEdgesOnBounds(LayoutGraph graph) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      clipEdgeOnBounds(graph, ec.edge());
    }
  }

  /**
   * Moves the ends of the edge to where its path leaves the source node and enters the target
   * node; bends inside the nodes are removed.
   */
  public static void clipEdgeOnBounds(LayoutGraph graph, Edge edge) {
    // A self-loop without bends starts and ends in the same box, so there is no leaving segment to
    // clip against.
    if (edge.isSelfLoop() && graph.getLayout(edge).pointCount() == 0) {
      return;
    }
    YPointPath path = clipEdgePathOnBounds(graph, edge);
    if (path.length() >= 2) {
      graph.setPath(edge, path);
    }
  }

  /**
   * Whether a segment of the path of the edge meets the rectangle.
   */
  public static boolean pathIntersectsRect(LayoutGraph graph, Edge edge, java.awt.geom.Rectangle2D rect) {
    // Uses the java.awt rectangle, not the Rectangle2D of the algorithms package.
    YPoint prev = null;
    for (Iterator<?> it = graph.getPathList(edge).iterator(); it.hasNext();) {
      YPoint p = (YPoint) it.next();
      if (prev == null) {
        if (rect.contains(p.x, p.y)) {
          return true;
        }
      } else if (rect.intersectsLine(prev.x, prev.y, p.x, p.y)) {
        return true;
      }
      prev = p;
    }
    return false;
  }
}
