package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the rotatable node placers that build the routes of edges in model coordinates and add
 * them to the subtree shapes.
 */
class c {

  private c() {
  }

  /**
   * A point of an edge route in model coordinates, for example the anchor of a bus.
   */
  static class _d {
    /**
     * Kept as given; the anchor holds this point, not a copy.
     */
    private final YPoint point;

    _d(YPoint point) {
      this.point = point;
    }

    YPoint getPoint() {
      return point;
    }
  }

  /**
   * The route of the edge from a parent to the root of a child subtree. Bends are added beginning at
   * the child (end 1) towards the parent (end 0), relative to an anchor point, and are committed as
   * points of the child's edge to its parent.
   */
  static class _b {
    private final AbstractRotatableNodePlacer.Matrix matrix;
    private final LayoutGraph graph;
    private final Edge edge;
    private final RotatedSubtreeShape childShape;
    private final List<YPoint> bends = new ArrayList<>();
    /**
     * Null until an anchor is set; every method that needs it throws IllegalStateException without
     * one.
     */
    private _d anchor;
    // the end whose port x gets a corner on the level of the child's connector when committed, -1 for none
    private int cornerEnd = -1;

    _b(AbstractRotatableNodePlacer.Matrix matrix, LayoutGraph graph, Edge edge, RotatedSubtreeShape childShape) {
      this.matrix = matrix;
      this.graph = graph;
      this.edge = edge;
      this.childShape = childShape;
    }

    /** Sets the anchor the route is built around. */
    void d(_d anchor) {
      this.anchor = anchor;
    }

    /** Same as {@link #d(_d)}. */
    void setStart(_d anchor) {
      d(anchor);
    }

    private YPoint sourcePoint() {
      // The parent's port is read again on each call and taken into model coordinates, so a port
      // that moves before commit is picked up.
      return AbstractRotatableNodePlacer.translatePoint(matrix, graph.getSourcePointAbs(edge));
    }

    /** Returns the model x of the given end: 0 the source port at the parent, 1 the child's connector. */
    private double portX(int end) {
      // Any end other than 0 is treated as the child's end.
      return end == 0 ? sourcePoint().getX() : childShape.k();
    }

    /** Returns the model y of the given end. */
    private double portY(int end) {
      return end == 0 ? sourcePoint().getY() : childShape.connectorY();
    }

    private double anchorY() {
      if (anchor == null) {
        throw new IllegalStateException("no anchor set");
      }
      return anchor.getPoint().getY();
    }

    /** Adds a bend at the x of the given end's center on the anchor's level. */
    void h(int end) {
      bends.add(new YPoint(portX(end), anchorY()));
    }

    /** Adds a bend at the x of the given end's port on the anchor's level. */
    void e(int end) {
      bends.add(new YPoint(portX(end), anchorY()));
    }

    /** Adds a bend at the anchor's x on the level of the given end's port (a bus running vertically). */
    void c(int end) {
      if (anchor == null) {
        throw new IllegalStateException("no anchor set");
      }
      // The x comes from the anchor and the y from the port, so the bend lies on a vertical bus
      // through the anchor.
      bends.add(new YPoint(anchor.getPoint().getX(), portY(end)));
    }

    /**
     * Returns how far the given end's port lies above the anchor's level, the distance the end has
     * to move down to reach it (not positive if it is on or below that level).
     */
    double f(int end) {
      // Example: anchor at y 100 and port at y 60 give 40; a port at y 120 gives -20.
      return anchorY() - portY(end);
    }

    /** Same as {@link #f(int)}. */
    double g(int end) {
      return f(end);
    }

    /** Same as {@link #h(int)}. */
    void connectCenter(int end) {
      h(end);
    }

    /**
     * Same as {@link #e(int)}; without an anchor, the route turns at the x of the given end's port on
     * the level of the child's connector, taken when the route is committed (the child may still move).
     */
    void connectRight(int end) {
      if (anchor == null) {
        // Only one pending corner is kept; a later call without an anchor replaces the earlier
        // end.
        cornerEnd = end;
      } else {
        e(end);
      }
    }

    /** Same as {@link #c(int)}; without an anchor, like {@link #connectRight(int)}. */
    void connectLeft(int end) {
      if (anchor == null) {
        cornerEnd = end;
      } else {
        c(end);
      }
    }

    /**
     * Commits the route: the bends become points of the child's edge to its parent, and the
     * segments from the child's connector through the bends are added to the child's outline.
     */
    void g() {
      // The route is walked from the child's connector through the bends towards the parent's
      // source port.
      double x = childShape.k();
      double y = childShape.connectorY();
      if (cornerEnd >= 0) {
        // The corner is appended after all anchored bends, so it is the last bend before the
        // parent's port.
        bends.add(new YPoint(portX(cornerEnd), y));
        // Reset so that a second commit does not add the corner again.
        cornerEnd = -1;
      }
      for (YPoint bend : bends) {
        // Each segment runs from the previous point to the bend and is added to the child's
        // outline before the bend becomes an edge point.
        childShape.b(x, y, bend.getX(), bend.getY());
        childShape.addTargetPoint(bend.getX(), bend.getY());
        x = bend.getX();
        y = bend.getY();
      }
      final YPoint source = sourcePoint();
      // The last segment to the parent's port goes into the outline only, since that port is the
      // edge end and not a bend.
      childShape.b(x, y, source.getX(), source.getY());
      // Clearing the bends lets the route be built again; the anchor stays set.
      bends.clear();
    }

    /** Same as {@link #g()}. */
    void f() {
      g();
    }

    /** Same as {@link #g()}. */
    void commit() {
      g();
    }

    /** Same as {@link #g()}. */
    void close() {
      g();
    }
  }

  /**
   * Reserves the space the edge to the parent needs when its port lies on another side of the node
   * than the one facing the parent: the route runs around the node, at the given gap per level
   * outside its bounds, beginning at the port.
   */
  static class _c {
    private final RotatedSubtreeShape node;
    private final RotatedSubtreeShape target;
    private final double gap;
    private double x;
    private double y;

    _c(RotatedSubtreeShape node, RotatedSubtreeShape target, double gap) {
      this.node = node;
      this.target = target;
      this.gap = gap;
      // The route starts at the target's connector, the same point a route of _b starts from.
      x = target.k();
      y = target.connectorY();
    }

    private void extend(int side, int level, boolean bend) {
      // Level 0 keeps one gap away from the node; with a gap of 5, level 2 keeps 15.
      final double distance = gap * (level + 1);
      double nx = x;
      double ny = y;
      // the bounds of the node itself, not of a subtree merged into its shape
      final TreeLayout.SubtreeShape._b box = node.r();
      if (side == BorderLineSide.NORTH.value()) {
        // Only y changes on this side and only x on east or west, so every segment is horizontal
        // or vertical.
        ny = box.h() - distance;
      } else if (side == BorderLineSide.EAST.value()) {
        nx = box.g() + distance;
      } else if (side == BorderLineSide.SOUTH.value()) {
        ny = box.e() + distance;
      } else {
        // Any side value other than north, east or south leads the route west.
        nx = box.i() - distance;
      }
      // The segment always enters the target's outline, so the space is reserved even where no
      // bend is added.
      target.b(x, y, nx, ny);
      if (bend) {
        target.addTargetPoint(nx, ny);
      }
      x = nx;
      y = ny;
    }

    /** Leads the route above the node. */
    void e(int level, boolean bend) {
      extend(BorderLineSide.NORTH.value(), level, bend);
    }

    /** Leads the route right of the node. */
    void d(int level, boolean bend) {
      extend(BorderLineSide.EAST.value(), level, bend);
    }

    /** Leads the route below the node. */
    void f(int level, boolean bend) {
      extend(BorderLineSide.SOUTH.value(), level, bend);
    }

    /** Leads the route left of the node. */
    void b(int level, boolean bend) {
      extend(BorderLineSide.WEST.value(), level, bend);
    }

    /** Ends the route above the node, where the edge from the parent arrives. */
    void h(int level) {
      // The ending steps always add a bend, so the route's last point becomes a point of the edge.
      extend(BorderLineSide.NORTH.value(), level, true);
    }

    /** Ends the route right of the node. */
    void b(int level) {
      extend(BorderLineSide.EAST.value(), level, true);
    }

    /** Ends the route below the node. */
    void c(int level) {
      extend(BorderLineSide.SOUTH.value(), level, true);
    }

    /** Ends the route left of the node. */
    void e(int level) {
      extend(BorderLineSide.WEST.value(), level, true);
    }

    /** Same as {@link #e(int, boolean)}. */
    void extendNorth(int level, boolean bend) {
      e(level, bend);
    }

    /** Same as {@link #d(int, boolean)}. */
    void extendEast(int level, boolean bend) {
      d(level, bend);
    }

    /** Same as {@link #f(int, boolean)}. */
    void extendSouth(int level, boolean bend) {
      f(level, bend);
    }

    /** Same as {@link #b(int, boolean)}. */
    void extendWest(int level, boolean bend) {
      b(level, bend);
    }
  }
}
