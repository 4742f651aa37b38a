package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Places the children of a node in a row beside each other (or in a column, depending on the
 * {@link ChildPlacement}), the parent aligned to the row as given by the {@link RootAlignment}, and
 * routes the edges as given by the {@link RoutingStyle}.
 */
public class DefaultNodePlacer implements IFromSketchNodePlacer {
  private ChildPlacement childPlacement;
  private RootAlignment rootAlignment;
  private RoutingStyle routingStyle;
  private double horizontalDistance;
  private double verticalDistance;
  /**
   * -1 lies outside 0 to 1, so by default the tops of the subtrees are aligned.
   */
  private double verticalAlignment = -1;
  private double minimumChannelSegmentDistance;
  private double minimumFirstSegmentLength;
  private double minimumLastSegmentLength;

  public DefaultNodePlacer() {
    // Defaults are children below, parent centered, fork routing, and both distances 40.
    this(ChildPlacement.HORIZONTAL_DOWNWARD, RootAlignment.CENTER, RoutingStyle.FORK, 40, 40);
  }

  public DefaultNodePlacer(ChildPlacement childPlacement, RootAlignment rootAlignment, RoutingStyle routingStyle,
                           double verticalDistance, double horizontalDistance) {
    // Each setter rejects null or negative values, so bad constructor arguments throw here.
    setChildPlacement(childPlacement);
    setRootAlignment(rootAlignment);
    setRoutingStyle(routingStyle);
    setVerticalDistance(verticalDistance);
    setHorizontalDistance(horizontalDistance);
  }

  public ChildPlacement getChildPlacement() {
    return childPlacement;
  }

  public void setChildPlacement(ChildPlacement childPlacement) {
    if (childPlacement == null) {
      throw new IllegalArgumentException("childPlacement must not be null");
    }
    this.childPlacement = childPlacement;
  }

  public RootAlignment getRootAlignment() {
    return rootAlignment;
  }

  public void setRootAlignment(RootAlignment rootAlignment) {
    if (rootAlignment == null) {
      throw new IllegalArgumentException("rootAlignment must not be null");
    }
    this.rootAlignment = rootAlignment;
  }

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(RoutingStyle routingStyle) {
    if (routingStyle == null) {
      throw new IllegalArgumentException("routingStyle must not be null");
    }
    this.routingStyle = routingStyle;
  }

  /** Returns the distance between the parent and the row of its children. */
  public double getVerticalDistance() {
    return verticalDistance;
  }

  public void setVerticalDistance(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("negative distance");
    }
    verticalDistance = distance;
  }

  /** Returns the distance between neighbouring subtrees in the row. */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  public void setHorizontalDistance(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("negative distance");
    }
    horizontalDistance = distance;
  }

  /**
   * Returns where the children of different size lie in their row: 0 at its top, 1 at its bottom,
   * values in between accordingly; a value outside of 0 to 1 aligns the tops of the subtrees.
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(double verticalAlignment) {
    // This value is not range-checked. Any value outside 0 to 1, NaN included, turns the alignment
    // off.
    this.verticalAlignment = verticalAlignment;
  }

  /** Returns the distance between the bus segments of edges going left and right of the parent. */
  public double getMinimumChannelSegmentDistance() {
    return minimumChannelSegmentDistance;
  }

  public void setMinimumChannelSegmentDistance(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("negative distance");
    }
    minimumChannelSegmentDistance = distance;
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double length) {
    if (length < 0) {
      throw new IllegalArgumentException("negative length");
    }
    minimumFirstSegmentLength = length;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double length) {
    if (length < 0) {
      throw new IllegalArgumentException("negative length");
    }
    minimumLastSegmentLength = length;
  }

  /**
   * Returns the matrix that turns the model (children below the parent) into the child placement.
   */
  AbstractRotatableNodePlacer.Matrix getMatrix() {
    // HORIZONTAL_DOWNWARD is the model itself and takes the default.
    switch (childPlacement) {
      case HORIZONTAL_UPWARD:
        return AbstractRotatableNodePlacer.Matrix.MIR_HOR;
      case VERTICAL_TO_LEFT:
        return AbstractRotatableNodePlacer.Matrix.ROT270;
      case VERTICAL_TO_RIGHT:
        return AbstractRotatableNodePlacer.Matrix.MIR_VERT_ROT90;
      default:
        return AbstractRotatableNodePlacer.Matrix.DEFAULT;
    }
  }

  @Override
  public IProcessor createProcessor(TreeLayout treeLayout, LayoutGraph graph, Node root) {
    // the placer changes nothing in the graph before or after the layout
    return null;
  }

  /**
   * Connects every child at the side that faces the parent: the north in the model.
   */
  @Override
  public void determineChildConnectors(Node parent, IDataMap connectorMap) {
    final AbstractRotatableNodePlacer.Matrix m = getMatrix();
    // the model north (0,-1) in real coordinates
    final double nx = -m.valueAt(1, 0);
    final double ny = -m.valueAt(1, 1);
    final ParentConnectorDirection direction;
    // The vertical part decides first. Only a purely horizontal north chooses east or west.
    if (ny < 0) {
      direction = ParentConnectorDirection.NORTH;
    } else if (ny > 0) {
      direction = ParentConnectorDirection.SOUTH;
    } else if (nx > 0) {
      direction = ParentConnectorDirection.EAST;
    } else {
      direction = ParentConnectorDirection.WEST;
    }
    // Every child gets the same direction, because all children lie on one side of the parent.
    for (IEdgeCursor ec = parent.getOutEdgeCursor(); ec.ok(); ec.next()) {
      connectorMap.setInt(ec.edge().target(), direction.value());
    }
  }

  @Override
  public TreeLayout.SubtreeShape placeSubtree(IDataProvider nodeShapeProvider, IDataProvider subtreeShapeProvider,
                                              LayoutGraph graph, Node root, ParentConnectorDirection direction) {
    final AbstractRotatableNodePlacer.Matrix matrix = getMatrix();
    final RotatedSubtreeShape rootShape =
        new RotatedSubtreeShape(matrix, (TreeLayout.SubtreeShape) nodeShapeProvider.get(root));
    // A leaf returns here. alignRoot and the loops below read children.get(0), so they need at
    // least one child.
    if (root.outDegree() == 0) {
      return rootShape.s();
    }
    // the parent's bottom lies at 0, the row of the children begins at the vertical distance
    rootShape.c(-rootShape.n());
    rootShape.i();

    final List<RotatedSubtreeShape> children = new ArrayList<>();
    double maxNodeHeight = 0;
    for (IEdgeCursor ec = root.getOutEdgeCursor(); ec.ok(); ec.next()) {
      final RotatedSubtreeShape child =
          new RotatedSubtreeShape(matrix, (TreeLayout.SubtreeShape) subtreeShapeProvider.get(ec.edge().target()));
      children.add(child);
      // The tallest child root sets the room used by the vertical alignment.
      maxNodeHeight = Math.max(maxNodeHeight, child.r().c());
    }

    final boolean aligned = verticalAlignment >= 0 && verticalAlignment <= 1;
    final BorderLine row = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, verticalDistance);
    BorderLine placed = null;
    for (RotatedSubtreeShape child : children) {
      // the child's subtree goes right below the row; with a vertical alignment, smaller roots move down
      final double shift = aligned ? verticalAlignment * (maxNodeHeight - child.r().c()) : 0;
      child.c(row, shift);
      // The first child starts the border. Every later child is placed against a copy of it with
      // the horizontal distance between them.
      if (placed == null) {
        child.i(-child.c());
        placed = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE);
      } else {
        final BorderLine requirement = placed.createCopy(false, false);
        child.e(requirement, horizontalDistance);
      }
      child.j(placed);
      child.i();
    }

    // The parent is aligned before routing, because the bus points below use the parent's
    // position.
    alignRoot(rootShape, children);
    rootShape.i();
    route(graph, matrix, rootShape, children);
    for (RotatedSubtreeShape child : children) {
      child.i();
      rootShape.b(child);
    }
    rootShape.i();
    return rootShape.s();
  }

  /**
   * Moves the parent horizontally as the root alignment says.
   */
  private void alignRoot(RotatedSubtreeShape rootShape, List<RotatedSubtreeShape> children) {
    // Needs at least one child; placeSubtree returns earlier for leaves.
    final RotatedSubtreeShape first = children.get(0);
    final RotatedSubtreeShape last = children.get(children.size() - 1);
    final double x;
    switch (rootAlignment) {
      case MEDIAN: {
        final int size = children.size();
        // With 3 children the middle one is used. With 4, the mean of the second and third is
        // used.
        x = size % 2 == 1 ? children.get(size / 2).k()
            : (children.get(size / 2 - 1).k() + children.get(size / 2).k()) * 0.5;
        break;
      }
      case LEADING_ON_BUS:
        // the parent sits at the leading end of the row, its right side before the first child
        x = first.c() - horizontalDistance - (rootShape.r().g() - rootShape.r().i()) * 0.5;
        break;
      default:
        x = (first.c() + last.g()) * 0.5;
        break;
    }
    final TreeLayout.SubtreeShape._b node = rootShape.r();
    // x is the wanted center. The parent moves by x minus its current midpoint.
    rootShape.i(x - (node.i() + node.g()) * 0.5);
  }

  /**
   * Creates the routes of the edges from the parent to the children.
   */
  private void route(LayoutGraph graph, AbstractRotatableNodePlacer.Matrix matrix, RotatedSubtreeShape rootShape,
                     List<RotatedSubtreeShape> children) {
    if (routingStyle == RoutingStyle.STRAIGHT) {
      int i = 0;
      // Index i matches only if the cursor visits the out-edges in the same order as when children
      // was filled.
      for (IEdgeCursor ec = rootShape.s().c().getOutEdgeCursor(); ec.ok(); ec.next(), i++) {
        new c._b(matrix, graph, ec.edge(), children.get(i)).g();
      }
      return;
    }
    final double rowTop = verticalDistance;
    final double busY;
    if (routingStyle == RoutingStyle.FORK_AT_ROOT) {
      // The bus sits at the minimum first segment length, but never beyond the top of the row.
      busY = Math.min(minimumFirstSegmentLength, rowTop);
    } else {
      // halfway, but keeping the first and the last segment at their minimum lengths if possible
      busY = Math.max(0, Math.min(Math.max(rowTop * 0.5, minimumFirstSegmentLength), rowTop - minimumLastSegmentLength));
    }
    int left = 0;
    int i = 0;
    for (IEdgeCursor ec = rootShape.s().c().getOutEdgeCursor(); ec.ok(); ec.next(), i++) {
      final Edge edge = ec.edge();
      final RotatedSubtreeShape child = children.get(i);
      final c._b edgeShape = new c._b(matrix, graph, edge, child);
      // edges running to the left of the parent get their own channels above the common bus
      double y = busY;
      // This applies only with a positive channel distance. Each further left edge moves up by
      // that distance, clamped at 0. For example, bus 20 and distance 5 give 20, 15, 10 and so on.
      if (minimumChannelSegmentDistance > 0 && child.k() < rootShape.k()) {
        y = Math.max(0, busY - minimumChannelSegmentDistance * left);
        left++;
      }
      edgeShape.d(new c._d(new YPoint(rootShape.k(), y)));
      edgeShape.h(1);
      edgeShape.e(0);
      edgeShape.g();
    }
  }

  /**
   * Orders the children like their current positions along the row of the child placement.
   */
  @Override
  public Comparator<Object> createFromSketchComparator() {
    // Vertical placements compare y, horizontal ones compare x.
    final _b comparator = new _b(childPlacement == ChildPlacement.VERTICAL_TO_LEFT
        || childPlacement == ChildPlacement.VERTICAL_TO_RIGHT);
    return comparator;
  }

  /**
   * Compares out-edges by the x (or, for vertical rows, the y) of the centers of their targets;
   * {@link #b(int)} with -1 reverses the order.
   */
  static class _b implements Comparator<Object> {
    private final boolean vertical;
    private int sign = 1;

    _b(boolean vertical) {
      this.vertical = vertical;
    }

    /** Sets the sign of the order, -1 reverses it. */
    void b(int sign) {
      // Any negative value gives -1. Zero and positive values give 1.
      this.sign = sign < 0 ? -1 : 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
      final Edge e1 = (Edge) o1;
      final Edge e2 = (Edge) o2;
      final LayoutGraph graph = (LayoutGraph) e1.getGraph();
      final double v1 = vertical ? graph.getCenterY(e1.target()) : graph.getCenterX(e1.target());
      final double v2 = vertical ? graph.getCenterY(e2.target()) : graph.getCenterX(e2.target());
      // Ties stay 0 whichever sign is set.
      return sign * Double.compare(v1, v2);
    }
  }
}
