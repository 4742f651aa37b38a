package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;
import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node placer that arranges child nodes to the left and to the right of a parent node.
 * <p>
 * The side of each child can be chosen with boolean values provided for {@link #LEFT_RIGHT_DPKEY}
 * (<code>true</code>: left, <code>false</code>: right). Without such a data provider, the children
 * alternate between the left and the right side. The last child may be placed below the parent.
 * </p>
 */
public class LeftRightNodePlacer extends AbstractRotatableNodePlacer {

  private boolean lastOnBottomPlacementEnabled;

  private double horizontalDistance;

  private double verticalDistance;

  private double parentDistance;

  private double minimumSubtreeDistance;

  private double minimumFirstSegmentLength;

  private double minimumLastSegmentLength;

  private boolean mirrored;

  private int branchCount;

  private HashSet multiBranchNodes;
  private static final double unitSize = 1;

  /**
   * Data provider key for boolean values that tell for each child node whether it is placed to the left
   * (<code>true</code>) or to the right (<code>false</code>) of its parent.
   */
  @Nonnull
  public static final NodeDpKey<Boolean> LEFT_RIGHT_DPKEY = new NodeDpKey<Boolean>(Boolean.class, LeftRightNodePlacer.class, "LeftRightNodePlacer", "LeftRightDpKey");

  /**
   * Creates a new instance of {@link LeftRightNodePlacer}
   * with default horizontal and vertical distance
   * and with placement of last child at the bottom row enabled.
   */
  public LeftRightNodePlacer() {
    this(Matrix.DEFAULT);
  }


  /**
   * Creates a new instance of {@link LeftRightNodePlacer} rotated by the specified matrix.
   * @param matrix the matrix
   */
  public LeftRightNodePlacer(@Nonnull Matrix matrix) {
    super(matrix);

    lastOnBottomPlacementEnabled = true;
    horizontalDistance = 20;
    verticalDistance = 20;
    minimumSubtreeDistance = 0;
    parentDistance = 0;
    branchCount = 1;
  }


  /**
   * Gets the horizontal distance between two nodes.
   * @return The horizontal distance.
   */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  /**
   * Sets the horizontal distance between two nodes.
   * @param horizontalDistance The horizontal distance.
   * @throws IllegalArgumentException if the distance is negative
   */
  public void setHorizontalDistance(double horizontalDistance) {
    if (horizontalDistance < 0)
      throw new IllegalArgumentException();
    this.horizontalDistance = horizontalDistance;
  }

  /**
   * Gets the vertical distance between two nodes.
   * @return The vertical distance.
   */
  public double getVerticalDistance() {
    return verticalDistance;
  }

  /**
   * Sets the vertical distance between two nodes.
   * @param verticalDistance The vertical distance.
   * @throws IllegalArgumentException if the distance is negative
   */
  public void setVerticalDistance(double verticalDistance) {
    if (verticalDistance < 0)
      throw new IllegalArgumentException();
    this.verticalDistance = verticalDistance;
  }

  /**
   * Sets the spacing and both the horizontal and the vertical distance to the given value.
   * @param spacing the new spacing
   */
  @Override
  public void setSpacing( double spacing) {
    super.setSpacing(spacing);

    setHorizontalDistance(spacing);
    setVerticalDistance(spacing);
  }

  public int getBranchCount() {
    return branchCount;
  }

  public void setBranchCount(int value) {
    if (value < 1)
      throw new IllegalArgumentException("Branch count must not be smaller than 1.");
    branchCount = value;
  }

  void setParentDistance(double parentDistance) {
    this.parentDistance = parentDistance;
  }

  void setMinimumSubtreeDistance(double minimumSubtreeDistance) {
    this.minimumSubtreeDistance = minimumSubtreeDistance;
  }

  /**
   * Sets the minimum length of the first segment of the edges, the part leaving the parent.
   */
  void d(double minimumFirstSegmentLength) {
    this.minimumFirstSegmentLength = minimumFirstSegmentLength;
  }

  /**
   * Sets the minimum length of the last segment of the edges, the part entering the child.
   */
  void e(double minimumLastSegmentLength) {
    this.minimumLastSegmentLength = minimumLastSegmentLength;
  }

  /**
   * Determines the orientation of the given nodes' children.
   * @param parent The parent for which to determine the child orientation
   * @param orientations The orientation map
   */
  @Override
  public void determineChildConnectors(@Nonnull Node parent, @Nonnull IDataMap orientations) {
    graph = (LayoutGraph) parent.getGraph();
    try {
      // This holds the index of the last child. With last-on-bottom placement enabled that child
      // is connected from the north, below the parent, whatever its left/right flag says.
      int outDegree = parent.outDegree() - 1;
      int i = 0;
      // Without a data provider the children alternate sides starting with EAST. When mirrored,
      // the provider is ignored and line 182 keeps the flag false, so every child that is not last
      // goes WEST.
      boolean flag = !mirrored;
      IDataProvider leftRightDataProvider = graph.getDataProvider(LEFT_RIGHT_DPKEY);
      for (Edge edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        Node child = edge.target();
        if (leftRightDataProvider != null && !mirrored) {
          flag = leftRightDataProvider.getBool(child);
        }
        byte orientation;
        if (lastOnBottomPlacementEnabled && i == outDegree) {
          orientation = (byte)ParentConnectorDirection.NORTH.value();
        }
        else if (flag) {
          orientation = (byte)ParentConnectorDirection.EAST.value();
        }
        else {
          orientation = (byte)ParentConnectorDirection.WEST.value();
        }

        flag = !mirrored && !flag;
        orientations.setInt(child, translateDirectionToReal(ParentConnectorDirection.fromOrdinal(orientation)));
        ++i;
      }
    } finally {
      // The graph field is only valid during this call and is cleared even if an exception is
      // thrown.
      graph = null;
    }
  }


  /**
   * Not used, since the connectors of all children are determined by
   * {@link #determineChildConnectors(Node, IDataMap)}.
   * @see AbstractRotatableNodePlacer#determineChildConnector(Node)
   * @throws IllegalStateException always
   */
  @Override
  @Nonnull
  protected ParentConnectorDirection determineChildConnector(@Nonnull Node node) {
    throw new  IllegalStateException("Should not be called");
  }

  /**
   * @see AbstractRotatableNodePlacer#placeSubtree(Node, ParentConnectorDirection)
   */
  @Override
  @Nonnull
  protected RotatedSubtreeShape placeSubtree(@Nonnull Node node, @Nonnull ParentConnectorDirection direction) {
    // Handle Multiple branch nodes separately
    if (multiBranchNodes != null && multiBranchNodes.contains(node)) {
      return placeCenteredSubtree(node, direction);
    }

    RotatedSubtreeShape shape = getNodeShape(node); // shape for the node
    RotatedSubtreeShape unalignedShape = getNodeShape(node); // 'unaligned' shape, left unchanged

    // If the node has no child, the shape is just that of the node itself
    if (node.outDegree() == 0) {
      applyPortConstraint(node, direction, shape);
      return shape;
    }

    // Check whether the parent is a multibranch Node
    boolean useSplitNodeDistance;
    // Children of a dummy created for a branch node use a shorter vertical distance on the first
    // child of each side, matching the half-spacing shift applied in placeCenteredSubtree.
    if (node.inDegree() > 0 && multiBranchNodes != null &&
        multiBranchNodes.contains(node.firstInEdge().source())) {
      useSplitNodeDistance = true;
    } else {
      useSplitNodeDistance = false;
    }

    Edge firstOutEdge = node.firstOutEdge();
    if (firstOutEdge == null) {
      return shape;
    }

    IDataProvider leftRightPositionProvider = graph.getDataProvider(LEFT_RIGHT_DPKEY);
    double minY = Double.POSITIVE_INFINITY;
    double minX = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double globalMaxY = Double.NEGATIVE_INFINITY;

    // determine the extent of the source points of the out edges
    for (Edge edge = firstOutEdge; edge != null; edge = edge.nextOutEdge()) {
      YPoint p = getSourcePointAbs(edge);
      if (minY > p.getY())
        minY = p.getY();
      if (minX > p.getX())
        minX = p.getX();
      if (maxX < p.getX())
        maxX = p.getX();
    }

    //get down position for border lines
    double pd = (parentDistance > verticalDistance) ? (parentDistance - verticalDistance) : 0.0d;

    // Left and right children are stacked against separate border lines, so each side grows
    // downward on its own and the two sides do not push each other down.
    BorderLine borderCenterLeft = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, unalignedShape.bottomY() + pd);
    BorderLine borderCenterRight = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, unalignedShape.bottomY() + pd);
    BorderLine borderLineMinX = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, minX);
    BorderLine borderLineMaxX = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, maxX);

    // Place all children to the left, to the right or below

    boolean actualPosition = true;
    int rightCount = 0;
    int leftCount = 0;
    int i = 0;
    int outDegree = node.outDegree();
    IEdgeCursor outEdges = node.getOutEdgeCursor((Edge) null);
    while (outEdges.ok()) {
      Edge edge = outEdges.edge();
      Node targetNode = edge.target();

      boolean isLeftChild;
      if (leftRightPositionProvider != null) {
        isLeftChild = leftRightPositionProvider.getBool(targetNode);
      } else {
        isLeftChild = actualPosition;
      }

      RotatedSubtreeShape childShape = getSubtreeShape(targetNode);
      double d1 = verticalDistance;

      BorderLine borderLine;

      // The bottom child is centred under the edge's source point and moved up to touch the lower
      // of the two stacks, so it ends up below both sides, also when mirrored, as its north
      // connector from determineChildConnectors expects.
      if (lastOnBottomPlacementEnabled && i == outDegree - 1) {
        double bottomX = getSourcePointAbs(edge).getX();
        childShape.moveHorizontally(bottomX - childShape.connectorX());

        if (useSplitNodeDistance && i == 0) {
          // Half the vertical distance less one half: with distance 20 the first child sits 9.5
          // below the border line.
          d1 = d1 * .5d - .5d;
        }

        // The bottom child's edge runs straight down, so it holds both the first and the last
        // segment.
        d1 = Math.max(d1, minimumFirstSegmentLength + minimumLastSegmentLength);

        borderLine = borderCenterLeft.createCopy(false, false);
        borderLine.grow(horizontalDistance, horizontalDistance, true);
        BorderLine borderTmp = borderCenterRight.createCopy(false, false);
        borderTmp.grow(horizontalDistance, horizontalDistance, true);
        // Taking the smaller of the two distances moves the child only as far as the deeper side
        // allows, so it clears both columns.
        childShape.moveVertically(Math.min(childShape.distanceTo((byte)ParentConnectorDirection.NORTH.value(), borderLine), childShape.distanceTo((byte)ParentConnectorDirection.NORTH.value(), borderTmp)) - d1);
        c._b egs = createEdgeShape(edge, childShape);
        childShape.update();
        egs.commit();
      }
      else if (isLeftChild && !mirrored) {
        // The gap from the outermost source point is the larger of the horizontal distance and the
        // minimum subtree distance.
        childShape.placeLeftOf(borderLineMinX, Math.max(horizontalDistance, minimumSubtreeDistance));
        c._b egs = createEdgeShape(edge, childShape);
        egs.connectLeft(0);

        if (useSplitNodeDistance && leftCount == 0) {
          d1 = d1 * .5d - .5d;
        }

        childShape.update();

        borderLine = borderCenterLeft.createCopy(false, false);
        borderLine.grow(horizontalDistance, horizontalDistance, true);
        childShape.placeBelow(borderLine, d1);
        egs.commit();

        childShape.mergeBorderInto(borderCenterLeft);
        // The alternation only advances for left and right children, not for the bottom child; it
        // matters only when there is no data provider.
        actualPosition = !actualPosition;
        leftCount++;
      } 
      else {
        childShape.placeRightOf(borderLineMaxX, Math.max(horizontalDistance, minimumSubtreeDistance));
        c._b egs = createEdgeShape(edge, childShape);
        egs.connectRight(0);

        if (useSplitNodeDistance && rightCount == 0) {
          d1 = d1 * .5d - .5d;
        }

        childShape.update();

        borderLine = borderCenterRight.createCopy(false, false);
        borderLine.grow(horizontalDistance, horizontalDistance, true);
        childShape.placeBelow(borderLine, d1);
        egs.commit();

        childShape.mergeBorderInto(borderCenterRight);
        actualPosition = !actualPosition;
        rightCount++;
      }

      // Track the lowest extent of all children
      globalMaxY = Math.max(globalMaxY, childShape.extentY());

      shape.merge(childShape);
      ++i;

      outEdges.next();
    }

    // Cover the area between the source points and the lowest child
    shape.updateBounds(minX, minY, maxX - minX, globalMaxY - minY);
    applyPortConstraint(node, direction, shape);
    return shape;
  }


  private RotatedSubtreeShape placeCenteredSubtree(Node node, ParentConnectorDirection direction) {
    // Initialize parent shape
    RotatedSubtreeShape parent = getNodeShape(node);
    // The parent is moved up so that its bottom lies half a vertical distance, plus 0.5, above the
    // children's top at y = 0.
    parent.shiftY(-parent.bottomY() - verticalDistance * 0.5d - 0.5d);

    BorderLine borderLineMinX = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
    BorderLine borderLineMaxX;

    // First iterate all subtrees from left to right and place them side by side
    borderLineMaxX = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      // Get current child shape
      Edge edge = ec.edge();
      RotatedSubtreeShape childShape = getSubtreeShape(edge.target());

      childShape.addUpperBorderTo(borderLineMaxX);
      BorderLine childBorder = childShape.borderAt(3);
      // The child's border on side 3 is set to at least its connector x over the child's full
      // height, so the next sibling is kept clear of this child's connector column.
      childBorder.setMinValue(0.0d, childShape.extentY(), childShape.connectorX());

      // Move the child shape so that both last borders are at the right distance
      BorderLine currentBorder = borderLineMinX.createCopy(false, false);
      currentBorder.grow(spacing, spacing, true);
      childShape.placeRightOf(currentBorder, spacing);

      borderLineMinX.setMaxValue(0.0d, childShape.extentY(), childShape.connectorX());

      childShape.attachTo(borderLineMinX);

      // The reset runs after attachTo so that the placement is kept in the shape's base
      // coordinates.
      childShape.reset();
    }

    // Now that we have the subtrees correctly positioned, we can place the parent
    AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN.placeParent(
        parent,
        createdChildren,
        spacing, isPortAlignmentEnabled(), graph);

    parent.reset();
    borderLineMaxX.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, 0);

    // Assign edge infos for all out edges (all of them start at the same position)
    c._d globalEdgeStart = new c._d(new YPoint(0, borderLineMaxX.getMaxValue()));
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      // Get edge infos
      Edge edge = ec.edge();
      RotatedSubtreeShape childShape = getSubtreeShape(edge.target());

      // Add edge to result and set the initial target and distance
      c._b edgeShape = createEdgeShape(edge, childShape);
      edgeShape.setStart(globalEdgeStart);
      edgeShape.connectCenter(1);
      edgeShape.connectRight(0);
      edgeShape.close();
    }

    // Set the shape and we are done
    parent.merge(createdChildren);
    applyPortConstraint(node, direction, parent);
    return parent;
  }


  private void applyPortConstraint(Node node, ParentConnectorDirection direction, RotatedSubtreeShape nodeShape) {
    // check for root
    if (node.firstInEdge() == null) {
      return;
    }

    // extend shape concerning port constraint
    c._c nodeShapeEx;
    PortConstraint portConstraint = getPortConstraint(node);
    nodeShapeEx = createNodeShape(node, nodeShape);
    // For each combination of incoming connector direction and port constraint side, the node
    // shape is extended so that the space the constrained port needs is reserved in the shape.
    switch (direction) {
      case NORTH:
        switch (portConstraint.getSide()) {
          case EAST:
            nodeShapeEx.extendEast(0, true);
            break;
          case SOUTH:
            nodeShapeEx.extendSouth(0, true);
            nodeShapeEx.extendEast(0, true);
            break;
          case WEST:
            nodeShapeEx.extendWest(0, true);
            break;
          default:
            break;
        }
        break;
      case EAST:
        switch (portConstraint.getSide()) {
          case NORTH:
            nodeShapeEx.extendNorth(0, true);
            break;
          case SOUTH:
            nodeShapeEx.extendSouth(0, true);
            break;
          case WEST:
            nodeShapeEx.extendWest(0, true);
            nodeShapeEx.extendNorth(1, true);
            break;
          default:
            break;
        }
        break;
      case SOUTH:
        switch (portConstraint.getSide()) {
          case NORTH:
            nodeShapeEx.extendNorth(0, true);
            nodeShapeEx.extendWest(1, true);
            break;
          case SOUTH:
            nodeShapeEx.extendSouth(0, true);
            nodeShapeEx.extendEast(1, true);
            break;
          case WEST:
            nodeShapeEx.extendWest(1, true);
            break;
          default:
            nodeShapeEx.extendEast(1, true);
            break;
        }
        break;
      case WEST:
        switch (portConstraint.getSide()) {
          case NORTH:
            nodeShapeEx.extendNorth(0, true);
            break;
          case EAST:
            nodeShapeEx.extendEast(0, true);
            nodeShapeEx.extendNorth(0, true);
            break;
          case SOUTH:
            nodeShapeEx.extendSouth(0, true);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    nodeShape.update();
  }

  /**
   * Determines if the last child should be placed at the bottom lane.
   * Default is true.
   * @return true, if the last child will be placed at the bottom row.
   */
  public boolean isLastOnBottomPlacementEnabled() {
    return lastOnBottomPlacementEnabled;
  }

  /**
   * Determines if the last child should be placed at the bottom row.
   * @param enabled whether the last child is placed at the bottom row
   */
  public void setLastOnBottomPlacementEnabled(boolean enabled) {
  this.lastOnBottomPlacementEnabled = enabled;
  }

  @Override
  @Nullable 
  public Comparator<Object> createComparator() {
    return new OutEdgeComparator(this);
  }

  @Override
  @Nullable 
  public IProcessor createProcessor(@Nonnull TreeLayout layout, @Nonnull LayoutGraph graph, @Nonnull Node node) {

    // The set is created lazily here and set back to null by BranchProcessor.postProcess. A node
    // whose parent is already in the set gets no processor, so the dummies created for a branch
    // node are never split into branches themselves.
    if (multiBranchNodes == null) {
      multiBranchNodes = new HashSet();
    } 
    else if (node.inDegree() > 0 && multiBranchNodes.contains(node.firstInEdge().source())) {
      return null;
    }

    // The branch count is limited by the number of children; a node with one child, or a branch
    // count of 1, is laid out normally.
    int bcount = Math.min(getBranchCount(), node.outDegree());
    if (bcount > 1) {
      multiBranchNodes.add(node);
      return new BranchProcessor(this, graph, node, bcount, layout);
    } else {
      return null;
    }
  }

  void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  boolean isMirrored() {
    return mirrored;
  }

  /**
   * Creates a data provider for {@link #LEFT_RIGHT_DPKEY} that derives the side of each node from the
   * current position of the node relative to its parent, rotated by the modification matrix of the
   * parent's node placer.
   * @param source the provider that returns the node placer of each parent node
   */
  @Nonnull
  public static final IDataProvider createLeftRightDataProvider( @Nonnull IDataProvider source) {
    return new LeftRightDataProvider(source);
  }

  private static class BranchProcessor implements IProcessor {
    private final LeftRightNodePlacer placer;
    private final LayoutGraph graph;
    private final Node node;
    private final int branches;
    private final TreeLayout layout;

    BranchProcessor( LeftRightNodePlacer placer, LayoutGraph graph, Node node, int branches, TreeLayout layout) {
      this.placer = placer;
      this.graph = graph;
      this.node = node;
      this.branches = branches;
      this.layout = layout;
    }

    @Override
    public void preProcess(IDataMap subtreeShapes, IDataMap outEdgeMap, IDataMap inEdgeMap) {
      // Distribute the children evenly over the branches
      int pos = 0;
      // Round-robin split of the children over the branches: with 5 children and 2 branches this
      // gives {3, 2}, so earlier branches get at most one child more than later ones.
      int[] nodesPerBranch = new int[branches];
      for (int i = 0; i < node.outDegree(); ++i) {
        ++nodesPerBranch[pos];
        pos = (pos + 1) % branches;
      }

      // The children are taken in the order given by the layout's out-edge sort, so each branch
      // receives a consecutive run of that order rather than the raw edge order.
      EdgeList oel = new EdgeList(node.getOutEdgeCursor((Edge) null));
      layout.sortOutEdges(node, oel, null);
      IEdgeCursor outEdgeCursor = oel.edges();
      // Insert a dummy node for each branch and move the children to it
      for (int i = 0; i < branches; ++i) {
        Node dummy = graph.createNode();
        // Each branch gets a dummy node of unit size, inserted between the node and its share of
        // the children; postProcess relies on every direct child of the node being such a dummy
        // when it runs.
        graph.setSize(dummy, unitSize, unitSize);
        graph.createEdge(node, dummy);
        for (int j = 0; j < nodesPerBranch[i]; ++j) {
          Edge edge = outEdgeCursor.edge();
          graph.changeEdge(edge, dummy, edge.target());
          // The dummy takes over the node's entries in all three maps so that the layout treats it
          // like the node when placing the moved children.
          subtreeShapes.set(dummy, subtreeShapes.get(node));
          outEdgeMap.set(dummy, outEdgeMap.get(node));
          inEdgeMap.set(dummy, inEdgeMap.get(node));

          outEdgeCursor.next();
        }
      }
    }

    @Override
    public void postProcess() {
      // The set is cleared to null once the last branch node is processed, so placeSubtree and
      // createProcessor see no branch nodes left in later runs.
      placer.multiBranchNodes.remove(node);
      if (placer.multiBranchNodes.isEmpty()) {
        placer.multiBranchNodes = null;
      }

      // Reconnect the children of the dummy nodes to the original node
      EdgeList nodeEdges = new EdgeList(node.getOutEdgeCursor((Edge) null));
      for (IEdgeCursor ec = nodeEdges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node childOfNode = edge.target();

        YList pathToBeUsed = graph.getPathList(edge);
        EdgeList outEdgesOfChild = new EdgeList(childOfNode.getOutEdgeCursor((Edge) null));
        IEdgeCursor ec2 = outEdgesOfChild.edges();
        for (; ec2.ok(); ec2.next()) {
          Edge revealedEdge = ec2.edge();

          // The combined path is the node-to-dummy bend points followed by the dummy-to-grandchild
          // bend points; the first point of the second path is popped before splicing, so each
          // reconnected edge has one path running from the node to the grandchild.
          YList pathTmp = new YList(pathToBeUsed);
          YList pathFromChildToGrandChild = graph.getPathList(revealedEdge);
          pathFromChildToGrandChild.pop();
          pathTmp.splice(pathFromChildToGrandChild);

          graph.changeEdge(revealedEdge, node, revealedEdge.target());
          graph.setPath(revealedEdge, pathTmp);
        }

        // Remove the dummy node
        graph.removeNode(childOfNode);
      }
    }
  }

  private static final class LeftRightDataProvider extends DataProviderAdapter {
    private IDataProvider provider;

    public LeftRightDataProvider( @Nonnull IDataProvider provider) {
      this.provider = provider;
    }

    @Override
    public boolean getBool( Object o) {
      Node node = (Node) o;
      // This is the parent of the node the provider is asked about: the offset is taken from the
      // parent's position to the node's position.
      Node child = node.firstInEdge().source();
      LayoutGraph graph = (LayoutGraph) node.getGraph();
      INodeLayout layout = graph.getNodeLayout(node);
      INodeLayout childLayout = graph.getNodeLayout(child);
      YPoint offset = new YPoint(
          childLayout.getX() - layout.getX(),
          childLayout.getY() - layout.getY()
          );

      Object placer = provider.get(child);
      if (placer instanceof AbstractRotatableNodePlacer) {
        YPoint rotatedOffset = AbstractRotatableNodePlacer.translatePoint(
            ((AbstractRotatableNodePlacer)placer).getModificationMatrix(),
            offset
            );
        // The result is true when the offset, rotated by the parent placer's matrix, has a
        // positive x. A parent whose placer is not an AbstractRotatableNodePlacer always gives
        // false.
        return rotatedOffset.getX() > 0;
      } 
      else {
        return false;
      }

    }
  }

  private static final class OutEdgeComparator implements Comparator<Object> {
    private final LeftRightNodePlacer placer;

    public OutEdgeComparator(LeftRightNodePlacer placer) {
      this.placer = placer;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      Node shape1 = ((Edge)o1).target();
      Node shape2 = ((Edge)o2).target();
      LayoutGraph graph = (LayoutGraph) shape1.getGraph();
      YPoint diff = new YPoint(
          graph.getCenterX(shape2) - graph.getCenterX(shape1),
          graph.getCenterY(shape2) - graph.getCenterY(shape1)
      );

      YPoint rotatedDiff = AbstractRotatableNodePlacer.translatePoint(placer.modificationMatrix, diff);
      // Edges are ordered by the target's y in the rotated system, larger y first; targets with an
      // equal rotated y compare as equal.
      return rotatedDiff.getY() == 0 ? 0 : rotatedDiff.getY() > 0 ? -1 : 1;
    }
  }
}
