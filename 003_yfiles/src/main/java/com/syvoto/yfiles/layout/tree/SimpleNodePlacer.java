package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.PortConstraint;

import javax.annotation.Nonnull;

/**
 * <code>SimpleNodePlacer</code> places the children of a root side by side and aligns the root
 * with its children according to its {@link RootAlignment}.
 * <p>
 * Optionally, the edges from the root to its children are grouped in buses.
 * </p>
 */
public class SimpleNodePlacer extends AbstractRotatableNodePlacer {
  // defines the policy used for placing a parent node relative to its children.
  private RootAlignment rootAlignment;
  // defines the minimum distance between the segments of different edges in a bus.
  private double minimumChannelSegmentDistance;
  // defines whether this node placer is allowed to group edges together in buses.
  private boolean busCreationEnabled;
  // determines how a root should be vertically aligned with its children.
  private double verticalAlignment;

  /**
   * Constructs a new <code>SimpleNodePlacer</code> instance with the orientation
   * {@link Matrix#DEFAULT} and the root alignment {@link RootAlignment#TRAILING}.
   */
  public SimpleNodePlacer() {
    this(Matrix.DEFAULT);
  }

  /**
   * Constructs a new <code>SimpleNodePlacer</code> instance with the given orientation and
   * the root alignment {@link RootAlignment#TRAILING}.
   */
  public SimpleNodePlacer( @Nonnull final Matrix m ) {
    this(m, RootAlignment.TRAILING);
  }

  /**
   * Constructs a new <code>SimpleNodePlacer</code> instance with the given orientation and
   * root alignment. Vertical alignment is disabled.
   */
  public SimpleNodePlacer( @Nonnull final Matrix m, @Nonnull final RootAlignment rootAlignment ) {
    super(m);
    setRootAlignment(rootAlignment);
    // -1 lies outside 0 to 1, so hasValidVerticalAlignment is false until a value in that range is
    // set.
    this.verticalAlignment = -1;
  }

  /**
   * Returns the minimum distance of edge segments perpendicular to the orientation of this node
   * placer.
   *
   * @return the minimum distance used for buses perpendicular to the orientation of the tree.
   */
  public double getMinimumChannelSegmentDistance() {
    return minimumChannelSegmentDistance;
  }

  /**
   * Define the minimum distance of edge segments perpendicular to the tree orientation.
   *
   * @param minimumChannelSegmentDistance
   *         the minimum distance used for buses perpendicular to the orientation of the tree.
   */
  public void setMinimumChannelSegmentDistance( final double minimumChannelSegmentDistance ) {
    // Zero is allowed and disables channel creation in placeSubtree.
    if( minimumChannelSegmentDistance < 0 ) {
      throw new IllegalArgumentException("Minimum channel segment distance must not be negative.");
    }
    this.minimumChannelSegmentDistance = minimumChannelSegmentDistance;
  }

  /**
   * Determines where a root node is placed with respect to its child nodes.
   *
   * @return the alignment of the root above the child subtree layout
   * @see RootAlignment
   */
  @Nonnull
  public RootAlignment getRootAlignment() {
    return rootAlignment;
  }

  /**
   * Determines where a root node is placed with respect to its child nodes.
   *
   * @param rootAlignment
   *         specifies the alignment of the root above the child subtree layout
   */
  public void setRootAlignment( @Nonnull final RootAlignment rootAlignment ) {
    // @Nonnull is not enforced at runtime, so null is rejected explicitly.
    if( rootAlignment == null ) {
      throw new IllegalArgumentException("Root alignment must not be null!");
    }
    this.rootAlignment = rootAlignment;
  }

  /**
   * Returns a factor which determines how the root is vertically aligned with its children.
   *
   * <p>
   * Only values from 0 to 1 are used; any other value disables vertical alignment.
   * </p>
   *
   * A value of <code>-1.0</code> disables vertical alignment and is the default for this factor.
   * @return the factor for the vertical alignment of a root node
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Sets a factor which determines how the root is vertically aligned with its children.
   *
   * Only values from 0 to 1 are used; values outside this range disable vertical alignment.
   */
  public void setVerticalAlignment( final double verticalAlignment ) {
    // No validation is done here; any value outside 0 to 1 is stored and simply disables vertical
    // alignment.
    this.verticalAlignment = verticalAlignment;
  }

  @Nonnull
  @Override
  protected ParentConnectorDirection determineChildConnector( @Nonnull final Node node ) {
    // Every node uses the same connector direction, regardless of the node.
    return ParentConnectorDirection.NORTH;
  }

  public boolean isBusCreationEnabled() {
    return busCreationEnabled;
  }

  public void setBusCreationEnabled( final boolean busCreationEnabled ) {
    this.busCreationEnabled = busCreationEnabled;
  }

  @Nonnull
  @Override
  protected RotatedSubtreeShape placeSubtree( @Nonnull final Node node,
                                              @Nonnull final ParentConnectorDirection incoming ) {
    // retrieve the shape of the node
    final RotatedSubtreeShape nodeShape = getNodeShape(node);
    // A leaf gets only its port constraints and is returned without shifting or envelope work.
    if (node.outDegree() == 0) {
      applyPortConstraints(node, incoming, nodeShape);
      return nodeShape;
    }

    // shift the node shape, with extra spacing if buses are enabled
    if (busCreationEnabled) {
      nodeShape.c(-nodeShape.n() - spacing);
    } else {
      nodeShape.c(-nodeShape.n());
    }

    double extension = 0.0;
    // extension stays 0 unless the factor is within 0 to 1. It becomes the largest absolute offset
    // among the children and widens the envelope beyond spacing.
    if (hasValidVerticalAlignment()) {
      for (INodeCursor successorCursor = node.getSuccessorCursor();
       successorCursor.ok();
       successorCursor.next()) {
        final Node successor = successorCursor.node();

        final RotatedSubtreeShape subtreeShape =
            new RotatedSubtreeShape(modificationMatrix, (TreeLayout.SubtreeShape) subtreeShapeProvider.get(successor));
        final TreeLayout.SubtreeShape._b connector = subtreeShape.r();
        extension = Math.max(extension,
                             Math.abs(connector.f() + verticalAlignment * connector.c() - subtreeShape.l()));
      }
    }

    // Define requirements for the subtree
    final BorderLine envelope = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, extension + spacing);

    RotatedSubtreeShape leftSubtreeShape = null, rightSubtreeShape = null;
    BorderLine rightLeafBorder = null;

    for (IEdgeCursor outEdgeCursor = node.getOutEdgeCursor(null);
         outEdgeCursor.ok();
         outEdgeCursor.next()) {

      final Edge outEdge = outEdgeCursor.edge();
      final Node successor = outEdge.target();

      // get the shape of the successor subtree
      final RotatedSubtreeShape subtreeShape = getSubtreeShape(successor);

      // store references to the outer child shapes
      if (leftSubtreeShape == null) {
        leftSubtreeShape = subtreeShape;
      }
      rightSubtreeShape = subtreeShape;


      // apply requirements to the subtree nodes and shift them towards the parent node
      double vertAlign = 0.0;
      if( hasValidVerticalAlignment() ) {
        final TreeLayout.SubtreeShape._b connector = subtreeShape.r();
        vertAlign = connector.c() * verticalAlignment + (connector.f() - subtreeShape.l());
      }
      subtreeShape.c(envelope, -vertAlign);

      double depth = subtreeShape.u();
      subtreeShape.b(3).setMinValue(0, depth, subtreeShape.k());

      // update right border (significant only for multiple subtrees)
      if (rightLeafBorder == null) {
        // The first child's border object is kept and then mutated for every later child, so it
        // accumulates across the whole loop.
        rightLeafBorder = subtreeShape.b(1);
      }
      // The copy is taken before setMaxValue below. Each child is therefore checked against the
      // border built from earlier children only, widened by spacing on both sides.
      BorderLine requirements = rightLeafBorder.createCopy(false, false);
      requirements.grow(spacing, spacing, true);
      subtreeShape.e(requirements, spacing);
      rightLeafBorder.setMaxValue(0, depth, subtreeShape.k());
      subtreeShape.j(rightLeafBorder);

      subtreeShape.i();
    }

    // Compute the position of the parent node
    if (TreeLayout.k(node, graph)) {
      RootAlignment.b.b(nodeShape, createdChildren, spacing);
    } else {
      rootAlignment.b(nodeShape, createdChildren, spacing, isPortAlignmentEnabled(), graph);
    }
    final RotatedSubtreeShape rootShape = nodeShape;

    // Update subtree shape
    rootShape.i();

    // create buses
    boolean createChannels = false;
    // A zero distance turns channels off even when buses are enabled. Edges then share one anchor,
    // although the root shape was still shifted by spacing.
    if (minimumChannelSegmentDistance > 0 && busCreationEnabled) {
      createChannels = true;
    }

    // Compute the separation lines, which are used to determine the buses between
    // the parent node and its child subtrees

    // compute the number of edges
    final int nRight = countEdgesBeyondSubtree(node);
    // This relies on the loop below classifying edges with the same isSourceBeyondSubtree test.
    // Otherwise the itl and itr offsets would no longer match nLeft and nRight.
    final int nLeft = node.outDegree() - nRight;

    // shift the subtree to leave some distance for the bus
    if (createChannels) {

      // adjust bus size depending on the maximum number of edges
      final double busSize =
          minimumChannelSegmentDistance * (double) (Math.max(nLeft, nRight) - 1);

      // shift the tree to leave space for the buses
      rootShape.c(-busSize);
      rootShape.i();

      // separate buses
      envelope.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, -busSize);
    } else {
      // no space between edges and successor subtrees
      envelope.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
    }

    // Update edge separation
    final c._d rightSeparation;
    if (busCreationEnabled) {
      // With buses enabled but a channel distance of 0, every edge shares this single anchor at
      // the envelope's maximum.
      rightSeparation = new c._d(new YPoint(0, envelope.getMaxValue()));
    } else {
      // Without buses the shared anchor is offset by half the height of rootShape.e().
      rightSeparation = new c._d(
          new YPoint(0, envelope.getMaxValue() - rootShape.e().getHeight() / 2d));
    }

    // This is read after the envelope reset above, so it is -busSize with channels and 0 without.
    double maxOutgoingDistance = envelope.getMaxValue();

    int itl = 0, itr = 0;
    // The edges are visited in the same cursor order as the first loop and
    // countEdgesBeyondSubtree.
    for (IEdgeCursor succ = node.getOutEdgeCursor(null); succ.ok(); succ.next()) {

      final Edge edge = succ.edge();
      final Node target = edge.target();

      // the shape of the successor subtree
      final RotatedSubtreeShape targetShape = getSubtreeShape(target);

      // create edge shape
      final c._b edgeShape = d(edge, targetShape);

      // edges whose source lies beyond the target's center and the other edges
      // get separate segments in the bus
      if (createChannels) {
        boolean shouldBeAtRight = isSourceBeyondSubtree(edge);
        if (shouldBeAtRight) {
          // Right edges take offsets in cursor order: 0, d, 2d and so on from maxOutgoingDistance,
          // which equals -busSize. With nRight 1 the single edge sits at -busSize.
          edgeShape.d(new c._d(
              new YPoint(0, maxOutgoingDistance + itr * minimumChannelSegmentDistance)));
          itr++;
        } else {
          itl++;

          // itl is incremented first, so left edges count down. With nLeft 3 and d 5 the offsets
          // are 10, 5, 0, which puts the segments at 0, -5 and -10 for busSize 10. Both groups
          // stay within -busSize and 0.
          edgeShape.d(new c._d(
              new YPoint(0, maxOutgoingDistance + (nLeft - itl) * minimumChannelSegmentDistance)));
        }
      } else {
        // all edges share the same anchor
        edgeShape.d(rightSeparation);
      }

      edgeShape.h(1);
      edgeShape.e(0);

      edgeShape.g();
    }

    // merge envelope information from children
    rootShape.b(createdChildren);

    // extend the envelope to the centers of the outer children
    if (leftSubtreeShape != null) {
      rootShape.d(new BorderLine(
          Math.min(rootShape.c(), leftSubtreeShape.k()),
          Math.max(rootShape.g(), rightSubtreeShape.k()),
          leftSubtreeShape.u()));
    }

    applyPortConstraints(node, incoming, rootShape);

    return rootShape;
  }

  private boolean isSourceBeyondSubtree(@Nonnull Edge edge) {
    RotatedSubtreeShape subtreeShape = getSubtreeShape( edge.target() );
    double x = graph.getSourcePointAbs(edge).getX();
    // The comparison is strict, so a source exactly at k() counts as not beyond and joins the left
    // group.
    return x > subtreeShape.k();
  }

  /**
   * Counts the number of edges whose source ports are right of their target center.
   */
  private int countEdgesBeyondSubtree( @Nonnull Node node ) {
    int rightEdges = 0;
    for (IEdgeCursor it = node.getOutEdgeCursor(null); it.ok(); it.next()) {
      final Edge edge = it.edge();
      boolean shouldBeAtRight = isSourceBeyondSubtree(edge);

      if (shouldBeAtRight) {
        rightEdges++;
      }
    }

    return rightEdges;
  }

  private boolean hasValidVerticalAlignment() {
    return verticalAlignment >= 0 && verticalAlignment <= 1;
  }

  /**
   * Configures the connector of a node according to its port constraint and the direction
   * of its parent connector.
   *
   * @param node the node
   * @param incoming the direction of the node's parent connector
   * @param nodeShape the node's shape
   */
  private void applyPortConstraints(final Node node, @Nonnull final ParentConnectorDirection incoming, RotatedSubtreeShape nodeShape) {
    // A node without incoming edges has no parent connector to configure, so it returns before the
    // port constraint is read and nodeShape.o() is never called.
    if (node.firstInEdge() == null) {
      return;
    }
    final PortConstraint constraint = getPortConstraint(node);
    final c._c ports = d(node, nodeShape);
    switch (incoming) {
      case NORTH:
        switch (constraint.getSide()) {
          case EAST: {
            ports.d(0, true);
            break;
          }
          case SOUTH: {
            ports.f(0, true);
            ports.b(0, true);
            break;
          }
          case WEST: {
            ports.b(0, true);
            break;
          }
          default:
            break;
        }
        ports.h(1);
        break;
      case EAST:
        switch (constraint.getSide()) {
          case EAST: {
            ports.d(0, true);
            break;
          }
          case SOUTH: {
            ports.f(0, true);
            ports.b(0, true);
            break;
          }
          case WEST: {
            ports.b(0, true);
            break;
          }
          default:
            break;
        }
        ports.e(1, true);
        ports.b(1);
        break;
      case SOUTH:
        switch (constraint.getSide()) {
          case NORTH: {
            ports.e(0, true);
            ports.b(1, true);
            break;
          }
          case EAST: {
            ports.d(0, true);
            ports.e(0, true);
            ports.b(1, true);
            break;
          }
          case SOUTH: {
            ports.f(0, true);
            ports.b(1, true);
            break;
          }
          // Unlike the other directions, this default still calls ports.b(1, true), so every side
          // not listed gets it too.
          default: {
            ports.b(1, true);
            break;
          }
        }
        ports.c(1);
        break;
      case WEST:
        switch (constraint.getSide()) {
          case NORTH: {
            ports.e(0, true);
            break;
          }
          case EAST: {
            ports.d(0, true);
            ports.e(1, true);
            break;
          }
          case SOUTH: {
            ports.f(0, true);
            break;
          }
          default:
            break;
        }
        ports.e(1);
        break;
      default:
        break;
    }
    nodeShape.o();
  }
}
