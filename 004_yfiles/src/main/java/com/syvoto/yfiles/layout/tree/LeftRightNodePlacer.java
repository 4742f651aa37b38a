/*
 * Places the children of a tree node beside and below it for a rotatable tree layout.
 * determineChildConnectors first gives each child a connector direction: east, west, or north for
 * the last child when last-on-bottom placement is on. The side either alternates or is read per
 * child from the LEFT_RIGHT_DPKEY provider. placeSubtree later repeats the same side choice while
 * stacking child subtree shapes on each side against separate border lines, then bounds the result
 * and applies the node's port constraint. LeftRightDataProvider derives sides from existing
 * coordinates, and EdgeOrderComparator orders out-edges by target position in rotated coordinates.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;

/**
 * Node placer which places the children of a node to the left and to the right of it.
 * The side of a child can be decided by a data provider registered with
 * <code>LEFT_RIGHT_DPKEY</code> that provides a boolean value for each child node.
 * Without such a data provider the children alternate between both sides.
 * If last-on-bottom placement is enabled, the last child is placed below its parent.
 */
public class LeftRightNodePlacer extends AbstractRotatableNodePlacer {
  /**
   * On by default, so the last out-edge's child gets the north connector and is placed below its
   * parent unless this is switched off.
   */
  private boolean lastOnBottomEnabled = true;
  /**
   * Gap used against the side border lines and to widen the bottom lines; the setter keeps it at
   * zero or above.
   */
  private double horizontalDistance = 20.0d;
  /**
   * Gap used when stacking children downward; like horizontalDistance it can only be set to a
   * non-negative value.
   */
  private double verticalDistance = 20.0d;

  /**
   * The data provider key to use to obtain decisions on which side of their parents the
   * child nodes are located.
   */
  public static final NodeDpKey<Boolean> LEFT_RIGHT_DPKEY = new NodeDpKey<Boolean>(LeftRightNodePlacer.class, "LeftRightDpKey");

  /**
   * Delegates with Matrix.DEFAULT, so the placer uses whatever orientation that matrix defines.
   */
  public LeftRightNodePlacer() {
    this(Matrix.DEFAULT);
  }

  /**
   * The matrix is handed to the superclass, and translateDirectionToReal and both nested helpers
   * rely on it.
   */
  public LeftRightNodePlacer(final Matrix modificationMatrix) {
    super(modificationMatrix);
  }

  /**
   * Returns the space that should be reserved between node's children and the node's left and right bounds, respectively.
   */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  /**
   * Sets the space that should be reserved between node's children and the node's left and right bounds, respectively.
   * @param horizontalDistance The space that should be reserved between node's children and the node's left and right bounds, respectively.
   */
  public void setHorizontalDistance(final double horizontalDistance) {
    // Zero is accepted; only negative gaps throw, and the old value stays in place when they do.
    if (horizontalDistance < 0) {
      throw new IllegalArgumentException();
    }
    this.horizontalDistance = horizontalDistance;
  }

  /**
   * Returns the space that should be reserved between node's children and the node's top and bottom bounds, respectively.
   */
  public double getVerticalDistance() {
    return verticalDistance;
  }

  /**
   * Sets the space that should be reserved between node's children and the node's top and bottom bounds, respectively.
   * @param verticalDistance The space that should be reserved between node's children and the node's top and bottom bounds, respectively.
   */
  public void setVerticalDistance(final double verticalDistance) {
    // Same rule as the horizontal setter: zero passes, and a negative value throws before the
    // field changes.
    if (verticalDistance < 0) {
      throw new IllegalArgumentException();
    }
    this.verticalDistance = verticalDistance;
  }

  /**
   * Sets the spacing and both the horizontal and the vertical distance to the spacing provided.
   * @param spacing The spacing to use.
   */
  public void setSpacing(final double spacing) {
    // The superclass call runs first, so with a negative spacing either it or
    // setHorizontalDistance throws before the vertical distance is touched.
    super.setSpacing(spacing);
    setHorizontalDistance(spacing);
    setVerticalDistance(spacing);
  }

  /**
   * Assigns each child node to be placed either to the left or to the right side of the parent.
   * Without a data provider the sides alternate; the last child may be placed below the parent.
   * @see com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer#determineChildConnector(com.syvoto.yfiles.algorithms.Node)
   */
  public void determineChildConnectors(final Node node, final IDataMap connectors) {
    // The inherited graph field is set only for this call and reset in the finally block, so no
    // graph reference outlives the call even when an exception is thrown.
    graph = (LayoutGraph) node.getGraph();
    try {
      int order = 0;
      // With no children the loop never runs; with exactly one child and last-on-bottom on, order
      // 0 equals lastOrder and that child goes north.
      int lastOrder = node.outDegree() - 1;

      boolean toEast = true;
      // Looked up once per call. When present, it decides every child's side and the alternation
      // below has no effect.
      IDataProvider directions = graph.getDataProvider(LEFT_RIGHT_DPKEY);
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Node child = e.target();
        if (directions != null) {
          toEast = directions.getBool(child);
        }

        byte dir;
        // The bottom check comes first, so the last child goes north whatever the provider says.
        // Example with three children, no provider and last-on-bottom on: east, west, north.
        if (lastOnBottomEnabled && order == lastOrder) {
          dir = (byte) ParentConnectorDirection.NORTH.value();
        } else if(toEast) {
          dir = (byte) ParentConnectorDirection.EAST.value();
        } else {
          dir = (byte) ParentConnectorDirection.WEST.value();
        }
        // Flips after every child, the bottom one included; since that child is always last, this
        // cannot shift the sides of earlier children.
        toEast = !toEast;

        // The logical direction is turned into a byte and back through fromOrdinal, then mapped by
        // the inherited translateDirectionToReal before being stored as an int for the child.
        connectors.setInt(child, translateDirectionToReal(ParentConnectorDirection.fromOrdinal(dir)));
        ++order;
      }
    } finally {
      graph = null;
    }

  }


  /**
   * Connectors are assigned in bulk by determineChildConnectors, so reaching this single-node
   * variant throws IllegalStateException.
   */
  protected ParentConnectorDirection determineChildConnector(final Node Node) {
    throw new IllegalStateException("Should not be called");
  }


  /**
   * Places all direct children of the given node to the right, left and/or below of the given node
   * and applies the port constraint of the node.
   * @see com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer#placeSubtree(com.syvoto.yfiles.algorithms.Node, ParentConnectorDirection)
   */
  protected RotatedSubtreeShape placeSubtree(final Node node, final ParentConnectorDirection connector) {
    RotatedSubtreeShape subtreeShape = getNodeShape(node);
    RotatedSubtreeShape result = getNodeShape(node);

    // A leaf returns just its own node shape, but still gets its port constraint applied.
    if (node.outDegree() == 0) {
      applyPortConstraints(node, connector, subtreeShape);
      return subtreeShape;
    }

    final Edge firstOutEdgeEdge = node.firstOutEdge();
    if (firstOutEdgeEdge == null) {
      return subtreeShape;
    }

    // This reads the inherited graph field, which must be set when placeSubtree runs. The provider
    // is fetched once, and the side rules match determineChildConnectors so placement agrees with
    // the connectors given earlier.
    IDataProvider map = graph.getDataProvider(LEFT_RIGHT_DPKEY);

    // The infinities make the first comparison always replace them. At least one out-edge exists
    // here, so the port bounds and childrenMaxY all end finite.
    double childrenMaxY = Double.NEGATIVE_INFINITY;
    double portMinY = Double.POSITIVE_INFINITY;
    double portMinX = Double.POSITIVE_INFINITY;
    double portMaxX = Double.NEGATIVE_INFINITY;

    //bounds of the source points of all outgoing edges
    for (Edge edge = firstOutEdgeEdge; edge != null; edge = edge.nextOutEdge()) {
      YPoint sourcePoint = getSourcePointAbs(edge);
      if (portMinY > sourcePoint.getY()) {
        portMinY = sourcePoint.getY();
      }
      if (portMinX > sourcePoint.getX()) {
        portMinX = sourcePoint.getX();
      }
      if (portMaxX < sourcePoint.getX()) {
        portMaxX = sourcePoint.getX();
      }
    }

    //use two different border lines for the left and right side so we have a separate 'row' for subtrees placed
    //in +x and -x direction
    BorderLine bottomLeft = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, result.n());
    BorderLine bottomRight = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, result.n());
    // Children on the east branch are measured against a line at the leftmost port x, and
    // west-branch children against a line at the rightmost port x, both offset by
    // horizontalDistance.
    BorderLine leftLine = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, portMinX);
    BorderLine rightLine = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, portMaxX);

    boolean toEast = true;
    int lastOrder = node.outDegree() - 1;
    int order = 0;

    for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
      final Node child = edge.target();
      //place every child to the left, right or below
      //if enabled, the last child is placed below the parent
      if (map != null) {
        toEast = map.getBool(child);
      }

      RotatedSubtreeShape currentChildShape = getSubtreeShape(child);

      // The bottom child is checked first, as in determineChildConnectors, so it ignores the
      // provider and the alternation.
      if (lastOnBottomEnabled && order == lastOrder) {
        // The value passed is the x of this edge's absolute source point minus a value taken from
        // the child shape.
        currentChildShape.i(getSourcePointAbs(edge).getX() - currentChildShape.k());
        // Both bottom lines are widened through createCopy by horizontalDistance at each end, so
        // the bottom child is tested against the rows on both sides.
        BorderLine grownBottomRight = bottomRight.createCopy(false, false);
        grownBottomRight.grow(horizontalDistance, horizontalDistance, true);
        BorderLine grownBottomLeft = bottomLeft.createCopy(false, false);
        grownBottomLeft.grow(horizontalDistance, horizontalDistance, true);

        double iLeft = currentChildShape.c((byte) ParentConnectorDirection.NORTH.value(), grownBottomLeft);
        double iRight = currentChildShape.c((byte) ParentConnectorDirection.NORTH.value(), grownBottomRight);
        // The smaller of the two results is used, then lowered by verticalDistance. For example,
        // 120 and 95 give 95, and with the default gap of 20 the value passed is 75.
        double crd = Math.min(iLeft, iRight);
        currentChildShape.e(crd - verticalDistance);

        j._c ec = b(edge, currentChildShape);
        currentChildShape.o();
        ec.f();
      } else if (toEast) {
        currentChildShape.d(leftLine, horizontalDistance);

        j._c ec = b(edge, currentChildShape);
        ec.b(0);
        currentChildShape.o();

        BorderLine metaBl = bottomLeft.createCopy(false, false);
        metaBl.grow(horizontalDistance, horizontalDistance, true);
        // The downward step for a side child is taken against a widened copy of bottomLeft with
        // verticalDistance as the gap.
        currentChildShape.c(metaBl, verticalDistance);

        ec.f();
        currentChildShape.c(bottomLeft);
        // With a provider this flip is overwritten by the next child's lookup; without one the
        // sides alternate east, west, east.
        toEast = !toEast;
      } else {
        currentChildShape.e(rightLine, horizontalDistance);

        j._c ec = b(edge, currentChildShape);
        ec.e(0);
        currentChildShape.o();

        // Mirrors the east branch, using the right-hand bottom line so that the two sides keep
        // separate rows.
        BorderLine metaBl = bottomRight.createCopy(false, false);
        metaBl.grow(horizontalDistance, horizontalDistance, true);
        currentChildShape.c(metaBl, verticalDistance);

        ec.f();
        currentChildShape.c(bottomRight);
        toEast = !toEast;
      }

      // Keeps the largest value u() returned by any child shape. This sets the height of the final
      // bounds.
      childrenMaxY = Math.max(childrenMaxY, currentChildShape.u());
      subtreeShape.b(currentChildShape);
      order++;

    }

    // Bounds run from the leftmost and topmost port to the rightmost port and the deepest child.
    // For example, ports at x 0 and 30 with y 10, and childrenMaxY 200, give 0, 10, 30 and 190.
    subtreeShape.c(portMinX, portMinY, portMaxX - portMinX, childrenMaxY - portMinY);
    applyPortConstraints(node, connector, subtreeShape);
    return subtreeShape;
  }

  private void applyPortConstraints(final Node node, final ParentConnectorDirection connector, final RotatedSubtreeShape subtreeShape) {
    // A root has no incoming edge, so its port constraint is skipped and the shape is returned
    // unchanged.
    if (node.firstInEdge() == null) {
      //no incoming edge
      return;
    }
    PortConstraint node_port = getPortConstraint(node);
    j._b ec = b(node, subtreeShape);

    // Only the listed pairs of connector and port side cause calls; any other pair falls through
    // to the final o() call alone. SOUTH is the one connector with a default branch, so every side
    // gets a call there.
    switch (connector) {
    case WEST:
      switch (node_port.getSide()) {
      case NORTH:
        ec.e(0, true);
        break;
      case EAST:
        ec.d(0, true);
        ec.e(0, true);
        break;
      case SOUTH:
        ec.f(0, true);
        break;
      }
      break;
    case EAST:
      switch (node_port.getSide()) {
      case NORTH:
        ec.e(0, true);
        break;
      case SOUTH:
        ec.f(0, true);
        break;
      case WEST:
        ec.b(0, true);
        ec.e(1, true);
        break;
      }
      break;
    case NORTH:
      switch (node_port.getSide()) {
      case EAST:
        ec.d(0, true);
        break;
      case SOUTH:
        ec.f(0, true);
        ec.d(0, true);
        break;
      case WEST:
        ec.b(0, true);
        break;
      }
      break;
    case SOUTH:
      switch (node_port.getSide()) {
      case NORTH:
        ec.e(0, true);
        ec.b(1, true);
        break;
      case SOUTH:
        ec.f(0, true);
        ec.d(1, true);
        break;
      case WEST:
        ec.b(1, true);
        break;
      default:
        ec.d(1, true);
        break;
      }
      break;
    }
    subtreeShape.o();
  }

  /**
   * Returns whether the last child of a node is placed below the node.
   * @return <code>true</code> if the last child of a node is placed below the node.
   */
  public boolean isLastOnBottomPlacementEnabled() {
    return lastOnBottomEnabled;
  }

  /**
   * Sets whether the last child of a node is placed below the node.
   * @param lastOnBottomEnabled <code>true</code> if the last child of a node should be placed below the node.
   */
  public void setLastOnBottomPlacementEnabled(final boolean lastOnBottomEnabled) {
    this.lastOnBottomEnabled = lastOnBottomEnabled;
  }

  /**
   * The comparator keeps a reference to this placer and reads its modification matrix at each
   * comparison, so later matrix changes affect the ordering.
   */
  public Comparator<Object> createComparator() {
    return new EdgeOrderComparator(this);
  }

  /**
   * Provides information for determining on which side of its parent node a child node should be placed.
   * The decision is taken from the current position of the child relative to its parent, translated with
   * the modification matrix of the parent's placer that the wrapped data provider yields for the parent.
   * If the parent has no <code>AbstractRotatableNodePlacer</code>, <code>false</code> is returned.
   */
  public static final class LeftRightDataProvider extends DataProviderAdapter {
    /**
     * Queried with the parent node, and expected to yield the placer assigned to that parent.
     */
    private IDataProvider delegate;

    public LeftRightDataProvider(IDataProvider delegate) {
      this.delegate = delegate;
    }

    public boolean getBool(Object dataHolder) {
      Node node = (Node) dataHolder;
      // Takes the source of the first incoming edge as the parent, so this must only be asked
      // about nodes that have one.
      Node parent = node.firstInEdge().source();
      LayoutGraph graph = (LayoutGraph) node.getGraph();
      INodeLayout ln = graph.getNodeLayout(node);
      INodeLayout parentLayout = graph.getNodeLayout(parent);
      // Despite its name, this is the parent's top-left corner minus the child's top-left corner,
      // not a center.
      YPoint childCenter = new YPoint(parentLayout.getX() - ln.getX(), parentLayout.getY() - ln.getY());
      Object result = delegate.get(parent);
      if (result instanceof AbstractRotatableNodePlacer) {
        // Returns true when, after translation by the parent placer's matrix, the parent corner
        // lies at a larger x than the child's. For example, parent at x 100 and child at x 40 with
        // an unchanged point give 60, which is true.
        return translatePoint(((AbstractRotatableNodePlacer) result).getModificationMatrix(), childCenter).getX() > 0;
      }
      return false;
    }
  }

  /**
   * Orders <code>Edge</code> objects by the vertical position of their targets in the placer's rotated coordinates.
   */
  private static final class EdgeOrderComparator implements Comparator<Object> {
    private final LeftRightNodePlacer placer;

    public EdgeOrderComparator(LeftRightNodePlacer placer) {
      this.placer = placer;
    }

    public final int compare(Object o1, Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;
      Node n1 = e1.target();
      Node n2 = e2.target();
      LayoutGraph graph = (LayoutGraph) n1.getGraph();
      // The offset runs from the first target's center to the second's; only its translated y
      // decides the order.
      YPoint center1 = new YPoint(graph.getCenterX(n2) - graph.getCenterX(n1), graph.getCenterY(n2) - graph.getCenterY(n1));
      YPoint center2 = translatePoint(placer.modificationMatrix, center1);
      // A positive translated y orders e1 before e2. For example, target centers at y 10 and 50
      // with an unchanged point give 40 and return -1. Equal y returns 0 whatever the x values
      // are.
      return center2.getY() == 0 ? 0 : (center2.getY() > 0 ? -1 : 1);
    }
  }
}
