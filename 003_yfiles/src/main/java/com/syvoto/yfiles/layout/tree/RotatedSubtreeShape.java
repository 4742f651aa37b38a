package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.List;

/**
 * A view of a {@link TreeLayout.SubtreeShape} in the model coordinates of a node placer: the
 * modification matrix maps model coordinates to real ones, so a placer can always place its
 * children below the root. Moves are applied to the real shape at once; border, bounds and
 * connector changes made in the model are written back by {@link #i()}.
 */
class RotatedSubtreeShape {
  /**
   * Outward unit normals of north, east, south and west, with y growing downward. The index of a
   * normal must equal the BorderLineSide value, since one index selects both a normal and a
   * border.
   */
  private static final int[][] NORMALS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

  private final AbstractRotatableNodePlacer.Matrix matrix;
  private final TreeLayout.SubtreeShape shape;
  // model border lines indexed by BorderLineSide values
  private final BorderLine[] borders = new BorderLine[4];
  private final TreeLayout.SubtreeShape._c bounds = new TreeLayout.SubtreeShape._c();
  private TreeLayout.SubtreeShape._b nodeBounds;
  private double connectorX;
  private double connectorY;

  RotatedSubtreeShape(AbstractRotatableNodePlacer.Matrix matrix, TreeLayout.SubtreeShape shape) {
    this.matrix = matrix;
    this.shape = shape;
    // Reads the real shape into model coordinates at once, so the accessors are valid right after
    // construction.
    load();
  }

  // ---- coordinates ------------------------------------------------------------------------------
  // a point is a row vector times the matrix, as in AbstractRotatableNodePlacer.translatePoint

  private double realX(double x, double y) {
    // Row vector times matrix: with m00 = 0, m10 = -1, m01 = 1 and m11 = 0, the model point (1, 0)
    // maps to (0, 1), so model east becomes real south.
    return matrix.valueAt(0, 0) * x + matrix.valueAt(1, 0) * y;
  }

  private double realY(double x, double y) {
    return matrix.valueAt(0, 1) * x + matrix.valueAt(1, 1) * y;
  }

  private double modelX(double x, double y) {
    final AbstractRotatableNodePlacer.Matrix inv = matrix.getInverse();
    return inv.valueAt(0, 0) * x + inv.valueAt(1, 0) * y;
  }

  private double modelY(double x, double y) {
    final AbstractRotatableNodePlacer.Matrix inv = matrix.getInverse();
    return inv.valueAt(0, 1) * x + inv.valueAt(1, 1) * y;
  }

  private static int sideOf(double nx, double ny) {
    for (int side = 0; side < 4; side++) {
      // Rounding absorbs floating-point error in rotated normals, such as 6e-17 standing for 0. A
      // matrix that does not map unit axes onto unit axes finds no match and throws.
      if (NORMALS[side][0] == Math.round(nx) && NORMALS[side][1] == Math.round(ny)) {
        return side;
      }
    }
    throw new IllegalStateException("no side for " + nx + "," + ny);
  }

  /**
   * Returns the real side of the given model side.
   */
  private int realSide(int modelSide) {
    return sideOf(realX(NORMALS[modelSide][0], NORMALS[modelSide][1]),
        realY(NORMALS[modelSide][0], NORMALS[modelSide][1]));
  }

  /**
   * Returns whether the values of a border line change their sign between the model side and its
   * real side.
   */
  private boolean valuesMirrored(int modelSide) {
    // values run along the normal's axis: compare the normal with the real side's normal
    final int real = realSide(modelSide);
    // The sum of a normal's components is -1 for north and west and +1 for east and south. Model
    // north mapped to real south goes from -1 to +1, so its values flip sign.
    final int sign = NORMALS[modelSide][0] + NORMALS[modelSide][1];
    final int realSign = NORMALS[real][0] + NORMALS[real][1];
    return sign != realSign;
  }

  /**
   * Returns whether the positions of a border line change their sign between the model side and
   * its real side.
   */
  private boolean positionsMirrored(int modelSide) {
    // positions run along the axis perpendicular to the normal
    final double px = NORMALS[modelSide][1] != 0 ? 1 : 0;
    // Unit vector along the positions: x for north and south, y for east and west. Its image is a
    // signed unit axis, so the sum is +1 or -1, and negative means reversed.
    final double py = NORMALS[modelSide][0] != 0 ? 1 : 0;
    return realX(px, py) + realY(px, py) < 0;
  }

  private void load() {
    for (int side = 0; side < 4; side++) {
      final BorderLine real = shape.getBorderLine(realSide(side));
      borders[side] = real == null ? null : real.createCopy(valuesMirrored(side), positionsMirrored(side));
    }
    setModelBounds(bounds, shape.getMinX(), shape.getMinY(), shape.getMaxX(), shape.getMaxY());
    final TreeLayout.SubtreeShape._b realNode = shape.r();
    final TreeLayout.SubtreeShape._c node = new TreeLayout.SubtreeShape._c();
    setModelBounds(node, realNode.i(), realNode.h(), realNode.g(), realNode.e());
    nodeBounds = new TreeLayout.SubtreeShape._b(node.i(), node.h(), node.g() - node.i(), node.e() - node.h());
    connectorX = modelX(shape.getConnectorX(), shape.getConnectorY());
    connectorY = modelY(shape.getConnectorX(), shape.getConnectorY());
  }

  private void setModelBounds(TreeLayout.SubtreeShape._c target, double minX, double minY, double maxX, double maxY) {
    final double x1 = modelX(minX, minY);
    final double y1 = modelY(minX, minY);
    final double x2 = modelX(maxX, maxY);
    final double y2 = modelY(maxX, maxY);
    // Both corners are transformed and then re-sorted, because a rotation can swap them and turn
    // the real minimum corner into the model maximum.
    target.c(Math.min(x1, x2), Math.max(x1, x2), Math.min(y1, y2), Math.max(y1, y2));
  }

  /**
   * Writes the model borders, bounds and connector back to the real shape.
   */
  void i() {
    // Model state reaches the real shape only here; moves are the exception, applied to both at
    // once. A null model border leaves the real border as it was.
    for (int side = 0; side < 4; side++) {
      if (borders[side] != null) {
        shape.setBorderLine(realSide(side),
            borders[side].createCopy(valuesMirrored(side), positionsMirrored(side)));
      }
    }
    final double x1 = realX(bounds.i(), bounds.h());
    final double y1 = realY(bounds.i(), bounds.h());
    final double x2 = realX(bounds.g(), bounds.e());
    final double y2 = realY(bounds.g(), bounds.e());
    shape.setBounds(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    shape.setConnector(realX(connectorX, connectorY), realY(connectorX, connectorY));
    final double nx1 = realX(nodeBounds.i(), nodeBounds.h());
    final double ny1 = realY(nodeBounds.i(), nodeBounds.h());
    final double nx2 = realX(nodeBounds.g(), nodeBounds.e());
    final double ny2 = realY(nodeBounds.g(), nodeBounds.e());
    shape.r().c(Math.min(nx1, nx2), Math.max(nx1, nx2), Math.min(ny1, ny2), Math.max(ny1, ny2));
  }

  // ---- access -----------------------------------------------------------------------------------

  /** Returns the real shape. */
  TreeLayout.SubtreeShape s() {
    return shape;
  }

  /** Returns the modification matrix. */
  AbstractRotatableNodePlacer.Matrix p() {
    return matrix;
  }

  /** Returns the model bounds of the subtree. */
  TreeLayout.SubtreeShape._c h() {
    return bounds;
  }

  /** Returns the model bounds of the root node. */
  TreeLayout.SubtreeShape._b r() {
    return nodeBounds;
  }

  /** Returns the model border line of the given side. */
  BorderLine b(int side) {
    return borders[side];
  }

  /** Returns the model bounds as a rectangle. */
  Rectangle2D e() {
    return new Rectangle2D(bounds.i(), bounds.h(), bounds.b(), bounds.e() - bounds.h());
  }

  /** Returns the minimum x. */
  double c() {
    return bounds.i();
  }

  /** Returns the maximum x. */
  double g() {
    return bounds.g();
  }

  /** Returns the minimum y. */
  double l() {
    return bounds.h();
  }

  /** Returns the maximum y. */
  double n() {
    return bounds.e();
  }

  /** Returns the width. */
  double b() {
    return bounds.b();
  }

  /** Returns the center x. */
  double j() {
    return (bounds.i() + bounds.g()) * 0.5;
  }

  /** Returns the center y. */
  double q() {
    return (bounds.h() + bounds.e()) * 0.5;
  }

  /** Returns the x of the connector. */
  double k() {
    return connectorX;
  }

  /** Returns the depth of the shape: its maximum y. */
  double u() {
    return bounds.e();
  }

  /** Returns the y of the connector. */
  double connectorY() {
    return connectorY;
  }

  /**
   * Appends a point, given in model coordinates, to the edge to the parent of the real shape.
   */
  void addTargetPoint(double x, double y) {
    shape.addTargetPoint(realX(x, y), realY(x, y));
  }

  /** Sets the connector. */
  void c(double x, double y) {
    connectorX = x;
    connectorY = y;
  }

  // ---- moves ------------------------------------------------------------------------------------

  /**
   * Moves the shape in model coordinates, and the nodes and edge points of the real shape with it.
   */
  void b(double dx, double dy) {
    if (dx == 0 && dy == 0) {
      return;
    }
    // The real shape gets the rotated vector and the model copies get the model vector, so both
    // stay in step without a reload.
    shape.move(realX(dx, dy), realY(dx, dy));
    for (int side = 0; side < 4; side++) {
      if (borders[side] != null) {
        // North and south borders run along x with values in y; east and west are the reverse.
        // Moving by (5, 3) shifts a north border's positions by 5 and its values by 3.
        final boolean horizontal = side == BorderLineSide.NORTH.value() || side == BorderLineSide.SOUTH.value();
        borders[side].addOffset(horizontal ? dx : dy);
        borders[side].addValueOffset(horizontal ? dy : dx);
      }
    }
    bounds.b(dx, dy);
    nodeBounds.b(dx, dy);
    connectorX += dx;
    connectorY += dy;
  }

  /** Moves the shape horizontally. */
  void i(double dx) {
    b(dx, 0);
  }

  /** Moves the shape vertically. */
  void c(double dy) {
    b(0, dy);
  }

  /**
   * Moves the shape vertically so that its top border touches the given line from below, then by
   * the given offset.
   */
  void c(BorderLine line, double dy) {
    if (borders[BorderLineSide.NORTH.value()] != null) {
      // The distance is how far the north border lies beyond the line, and moving up by it makes
      // them touch. An infinite distance, meaning no common positions, skips this step so only dy
      // applies.
      final double distance = line.getDistanceTo(borders[BorderLineSide.NORTH.value()]);
      if (!Double.isInfinite(distance)) {
        b(0, -distance);
      }
    }
    b(0, dy);
  }

  /**
   * Moves the shape horizontally so that its west border keeps the given distance to the given
   * line on its right.
   */
  void e(BorderLine line, double distance) {
    final BorderLine west = borders[BorderLineSide.WEST.value()];
    if (west != null) {
      final double d = line.getDistanceTo(west);
      if (!Double.isInfinite(d)) {
        // With the west border d = 4 from the line and distance = 10, the shape moves right by 6;
        // d = 15 moves it left by 5.
        b(distance - d, 0);
      }
    }
  }

  /**
   * Moves the shape horizontally so that its east border keeps the given distance to the given
   * line on its left.
   */
  void d(BorderLine line, double distance) {
    final BorderLine east = borders[BorderLineSide.EAST.value()];
    if (east != null) {
      final double d = east.getDistanceTo(line);
      if (!Double.isInfinite(d)) {
        // Mirror of the west case: d = 4 and distance = 10 move the shape left by 6.
        b(d - distance, 0);
      }
    }
  }

  /**
   * Merges the east border of this shape into the given line (keeping the larger values).
   */
  void j(BorderLine line) {
    if (borders[BorderLineSide.EAST.value()] != null) {
      line.mergeWithMax(borders[BorderLineSide.EAST.value()]);
    }
  }

  /**
   * Merges the west border of this shape into the given line (keeping the smaller values).
   */
  void i(BorderLine line) {
    if (borders[BorderLineSide.WEST.value()] != null) {
      line.mergeWithMin(borders[BorderLineSide.WEST.value()]);
    }
  }

  /**
   * Moves the shape vertically so that its top border touches the given line from below.
   */
  void f(BorderLine line) {
    c(line, 0);
  }

  /** Same as {@link #f(BorderLine)}. */
  void k(BorderLine line) {
    f(line);
  }

  /**
   * Moves the shape down by the given distance; a distance that is not positive leaves it where it
   * is.
   */
  void h(double dy) {
    // Only downward moves happen; zero, negative or NaN distances are ignored.
    if (dy > 0) {
      b(0, dy);
    }
  }

  /**
   * Adds the given line to the bottom border of this shape (keeping the larger values), for
   * example to close the gap between two children.
   */
  void e(BorderLine line) {
    final int south = BorderLineSide.SOUTH.value();
    if (borders[south] == null) {
      borders[south] = line.createCopy(false, false);
    } else {
      borders[south].mergeWithMax(line);
    }
    // A line without segments leaves the bounds as they are.
    if (line.firstSegment() != null) {
      bounds.c(Math.min(bounds.i(), line.getMin()), Math.max(bounds.g(), line.getMax()),
          bounds.h(), Math.max(bounds.e(), line.getMaxValue()));
    }
  }

  /**
   * Adds the given line to the top border of this shape (keeping the smaller values).
   */
  void d(BorderLine line) {
    final int north = BorderLineSide.NORTH.value();
    if (borders[north] == null) {
      borders[north] = line.createCopy(false, false);
    } else {
      borders[north].mergeWithMin(line);
    }
    if (line.firstSegment() != null) {
      bounds.c(Math.min(bounds.i(), line.getMin()), Math.max(bounds.g(), line.getMax()),
          Math.min(bounds.h(), line.getMinValue()), bounds.e());
    }
  }

  /**
   * Adds a line segment given in model coordinates to the outline.
   */
  void b(double x1, double y1, double x2, double y2) {
    // Write back first, because load() rebuilds the model from the real shape and would otherwise
    // drop unsaved border, bounds or connector edits.
    i();
    shape.addLineSegment(realX(x1, y1), realY(x1, y1), realX(x2, y2), realY(x2, y2));
    load();
  }

  // ---- merging ----------------------------------------------------------------------------------

  /**
   * Merges the given child shape into this one.
   */
  void b(RotatedSubtreeShape child) {
    // Both shapes are written back before merging, since the merge works on the real shapes; the
    // child's model is not reloaded afterward.
    i();
    child.i();
    shape.mergeWith(child.s());
    load();
  }

  /**
   * Merges all given child shapes into this one.
   */
  void b(List<Object> children) {
    i();
    for (Object o : children) {
      // Every element must be a RotatedSubtreeShape. Anything else throws ClassCastException after
      // the earlier children were already merged.
      final RotatedSubtreeShape child = (RotatedSubtreeShape) o;
      child.i();
      shape.mergeWith(child.s());
    }
    load();
  }

  /**
   * Adds the path of the edge to the parent to the outline, after its ports were changed.
   */
  void o() {
    i();
    shape.updateConnectorShape();
    load();
  }

  // ---- names used by some placers for the operations above ---------------------------------------

  /** Same as {@link #s()}. */
  TreeLayout.SubtreeShape getSubtreeShape() {
    return s();
  }

  /** Returns the model bounds. */
  TreeLayout.SubtreeShape.SubtreeExtents getExtents() {
    return new TreeLayout.SubtreeShape.SubtreeExtents(bounds.i(), bounds.h(), bounds.g(), bounds.e());
  }

  /** Same as {@link #k()}. */
  double connectorX() {
    return k();
  }

  /** Same as {@link #n()}. */
  double bottomY() {
    return n();
  }

  /** Same as {@link #u()}. */
  double extentY() {
    return u();
  }

  /** Same as {@link #b(int)}. */
  BorderLine borderAt(int side) {
    return b(side);
  }

  /**
   * Returns how far the border of the given side lies beyond the given line, the smallest
   * difference over their common positions; the side is a {@link ParentConnectorDirection} value.
   */
  double distanceTo(byte side, BorderLine line) {
    // Trailing zeros turn NORTH 1, EAST 2, SOUTH 4 and WEST 8 into indices 0 to 3. NONE gives 32,
    // which is out of range, and ANY reads the north border, so pass a single side.
    final BorderLine border = borders[Integer.numberOfTrailingZeros(side)];
    return border == null ? Double.POSITIVE_INFINITY : line.getDistanceTo(border);
  }

  /** Same as {@link #i(double)}. */
  void moveHorizontally(double dx) {
    i(dx);
  }

  /** Same as {@link #i(double)}. */
  void moveX(double dx) {
    i(dx);
  }

  /**
   * Moves the shape up by the given distance, so that a border that lies {@link #distanceTo} below a
   * line moves onto it.
   */
  void moveVertically(double dy) {
    // The sign is reversed relative to moveY: a positive dy moves the shape up here and down
    // there.
    c(-dy);
  }

  /** Same as {@link #c(double)}. */
  void moveY(double dy) {
    c(dy);
  }

  /** Same as {@link #c(double)}. */
  void shiftY(double dy) {
    c(dy);
  }

  /** Same as {@link #c(BorderLine, double)}. */
  void placeBelow(BorderLine line, double dy) {
    c(line, dy);
  }

  /** Same as {@link #e(BorderLine, double)}. */
  void placeRightOf(BorderLine line, double distance) {
    e(line, distance);
  }

  /** Same as {@link #d(BorderLine, double)}. */
  void placeLeftOf(BorderLine line, double distance) {
    d(line, distance);
  }

  /**
   * Merges the bottom border of this shape into the given line (keeping the larger values), so that
   * later shapes go below it.
   */
  void mergeBorderInto(BorderLine line) {
    if (borders[BorderLineSide.SOUTH.value()] != null) {
      line.mergeWithMax(borders[BorderLineSide.SOUTH.value()]);
    }
  }

  /** Same as {@link #b(RotatedSubtreeShape)}. */
  void merge(RotatedSubtreeShape child) {
    b(child);
  }

  /** Same as {@link #b(RotatedSubtreeShape)}. */
  void mergeWith(RotatedSubtreeShape child) {
    b(child);
  }

  /** Same as {@link #b(List)}. */
  void merge(List<Object> children) {
    b(children);
  }

  /** Same as {@link #i()}. */
  void update() {
    i();
  }

  /** Same as {@link #i()}. */
  void finishMerging() {
    i();
  }

  /**
   * Sets the model bounds to the given rectangle.
   */
  void updateBounds(double x, double y, double width, double height) {
    // Changes only the model bounds; the real shape sees them at the next write-back.
    bounds.c(x, x + width, y, y + height);
  }

  /** Same as {@link #i()}: writes the model state back to the real shape. */
  void reset() {
    i();
  }

  /** Places the shape below the given line, touching it (same as {@link #c(BorderLine, double)} with 0). */
  void addUpperBorderTo(BorderLine line) {
    c(line, 0);
  }

  /** Same as {@link #j(BorderLine)}. */
  void attachTo(BorderLine line) {
    j(line);
  }

  /** Returns the minimum x. */
  double getMinX() {
    return c();
  }

  /** Returns the maximum x. */
  double getMaxX() {
    return g();
  }

  /** Returns the minimum y. */
  double getMinY() {
    return l();
  }

  /** Returns the maximum y. */
  double getMaxY() {
    return n();
  }

  /** Returns the center x. */
  double getCenterX() {
    return j();
  }

  /** Returns the center y. */
  double getCenterY() {
    return q();
  }
}
