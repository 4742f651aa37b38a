/*
 * Lays out a tree subtree in a fixed model orientation and maps it into the real drawing through
 * one of the eight 2x2 rotation and mirror matrices defined in Matrix. The public placeSubtree
 * stores the shape providers and graph in fields, moves the requested parent-connector direction
 * into model space with the inverse matrix, and hands off to the abstract placeSubtree that
 * subclasses implement; node and subtree shapes taken from the providers are wrapped in
 * RotatedSubtreeShape with the same matrix. Child connector directions go the other way:
 * determineChildConnectors asks the subclass for a model direction per child and maps it to real
 * space with the matrix itself. RootAlignment strategies shift a parent shape relative to its
 * children, and DirectionVector does the vector arithmetic with shared constant instances so that
 * identity comparisons work. A static initialized flag, read in many loops and branches, changes
 * those paths when set.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IGraphLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for node placers that compute their placement in a model direction, which is then transformed
 * by the assigned {@link AbstractRotatableNodePlacer.Matrix}.
 */
public abstract class AbstractRotatableNodePlacer implements IFromSketchNodePlacer {
  /**
   * Gap passed to every node shape helper built by createNodeShape; setSpacing keeps it from going
   * negative.
   */
  double spacing = 20.0;
  /**
   * Layout graph in use during determineChildConnectors and placeSubtree; getSourcePointAbs,
   * createEdgeShape and getPortConstraint read it, so they only work while one of those calls has
   * set it.
   */
  protected LayoutGraph graph;
  /**
   * Model-to-real transform: directions going out to the real layout use it directly, while points
   * and incoming directions use its inverse. The constructor refuses null, so the methods
   * dereference it without checking.
   */
  final Matrix modificationMatrix;

  /**
   * Set by placeSubtree; getNodeShape and getSubtreeShape cast the provided values to
   * TreeLayout.SubtreeShape, so the providers must return that type for every node asked.
   */
  protected IDataProvider subtreeShapeProvider;
  protected IDataProvider nodeShapeProvider;
  /**
   * Collects the wrappers built by getSubtreeShape during one placeSubtree run; placeSubtree swaps
   * in a fresh list first, so the field is null before the first run.
   */
  protected List<Object> createdChildren;

  private boolean portAlignmentEnabled = false;

  protected AbstractRotatableNodePlacer(final Matrix modificationMatrix) {
    super();
    // Rejected here because translations and shape wrappers throughout the class dereference the
    // matrix.
    if ( modificationMatrix == null )
      throw new IllegalArgumentException("Transformation matrix must not be null!");
    this.modificationMatrix = modificationMatrix;

  }

  @Override
  @Nullable
  public IProcessor createProcessor( final TreeLayout treeLayout, final LayoutGraph graph, final Node root ) {
    // This base class supplies no processor, so callers receive null unless a subclass overrides
    // the method.
    return null;
  }

  /**
   * Get the translated source point along the edge.
   * @returns the translated source point along the edge.
   */
  protected YPoint getSourcePointAbs(final Edge edge) {
    // Converts into model coordinates, because translatePoint applies the inverse of the matrix.
    // Needs the graph field, so it is usable only inside placeSubtree or determineChildConnectors.
    return translatePoint(modificationMatrix, graph.getSourcePointAbs(edge));
  }

  /**
   * Creates the edge shape helper for the given edge and child shape.
   */
  c._b createEdgeShape(final Edge e, final RotatedSubtreeShape childShape) {
    // Hands the helper the placer's matrix and the current graph field, so it must be called while
    // graph is set.
    return new c._b(modificationMatrix, graph, e, childShape);
  }

  /**
   * Creates the node shape helper that combines the translated shape of the given node with the child shape.
   */
  c._c createNodeShape(final Node n, final RotatedSubtreeShape childShape) {
    // Reads nodeShapeProvider through getNodeShape, so it is valid only while placeSubtree has the
    // provider set; the spacing value at call time is passed along.
    return new c._c(getNodeShape(n), childShape, spacing);
  }

  /** Same as {@link #createEdgeShape(Edge, RotatedSubtreeShape)}. */
  c._b d(final Edge e, final RotatedSubtreeShape childShape) {
    return createEdgeShape(e, childShape);
  }

  /** Same as {@link #createNodeShape(Node, RotatedSubtreeShape)}. */
  c._c d(final Node n, final RotatedSubtreeShape childShape) {
    return createNodeShape(n, childShape);
  }

  /**
   * Algorithm for placing the shape of the subtree, rooted at node.
   * @param rootNodeDirection the preferred parent connector direction, already translated to the model.
   */
  protected abstract RotatedSubtreeShape placeSubtree( final Node root, final ParentConnectorDirection rootNodeDirection );

  /**
   * Creates the translated {@link TreeLayout.SubtreeShape} for a node under a {@link IDataProvider nodeshape provider}.
   */
  protected RotatedSubtreeShape getNodeShape( final Node node ) {
    // Unlike getSubtreeShape, the wrapper is not recorded in createdChildren.
    return new RotatedSubtreeShape(modificationMatrix, (TreeLayout.SubtreeShape) nodeShapeProvider.get(node));
  }

  /**
   * Creates the translated {@link TreeLayout.SubtreeShape} for a node's {@link AbstractRotatableNodePlacer#subtreeShapeProvider}, adding it to {@link AbstractRotatableNodePlacer#createdChildren}.
   */
  protected RotatedSubtreeShape getSubtreeShape( final Node node ) {
    final RotatedSubtreeShape subtreeShape = new RotatedSubtreeShape(modificationMatrix,
                                                                     (TreeLayout.SubtreeShape) this.subtreeShapeProvider.get(node));
    // Recording the wrapper lets subclasses reach the child shapes created during the current
    // placeSubtree run.
    createdChildren.add(subtreeShape);
    return subtreeShape;
  }

  @Override
  public void determineChildConnectors( final Node node, final IDataMap portCandidateMap ) {
    final boolean init = isInitialized();
    // The graph field is set for the walk because subclass determineChildConnector implementations
    // may call getPortConstraint, which reads it; it is cleared after the loop and before an
    // exception is rethrown.
    graph = (LayoutGraph) node.getGraph();
    try {
      for ( Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge() ) {
        final Node opposite = edge.target();
        // The child's model direction is converted through its value and
        // ParentConnectorDirection.fromOrdinal, translated to real space, and stored for the
        // target node. Example with ROT90: a model NORTH is stored as WEST.
        portCandidateMap.setInt(opposite,
                                translateDirectionToReal(ParentConnectorDirection.fromOrdinal((byte) determineChildConnector(opposite).value())));
        // With the static flag set, the loop stops after the first out-edge.
        if ( init )
          return;
      }
    }
    catch ( Throwable e ) {
      graph = null;
      throw e;
    }
    graph = null;
  }

  /**
   * Returns the port constraint of the incoming edge of the given node, mapped to a side in model direction.
   * If there is no incoming edge or no constraint, a constraint for {@link PortSide#ANY} is used.
   * @param node
   * @return the port constraint for the given node in model direction.
   */
  protected PortConstraint getPortConstraint( final Node node ) {
    final boolean init = isInitialized();
    PortConstraint Constraint;
    // Only the first incoming edge is consulted.
    final Edge first = node.firstInEdge();
    // A node without an in-edge gets an ANY constraint without touching the graph.
    if ( first == null && ! init ) {
      Constraint = PortConstraint.create(PortSide.ANY, false);
    }
    else {
      Constraint = PortConstraint.getTPC(graph, first);
      // An edge without a constraint also falls back to ANY, so snapPortConstraint is not handed
      // null from here.
      if ( Constraint == null ) {
        Constraint = PortConstraint.create(PortSide.ANY, false);
      }
    }

    ////////////////////////////////////////////////////////////
    // Optimize Port constraint according to translation to model matrix!
    ////////////////////////////////////////////////////////////

    return snapPortConstraint(Constraint);
  }

  /**
   * Maps a side constraint from real to model space by turning the side into a direction vector
   * and applying the inverse matrix; constraints at none of the four sides are returned as given.
   * Example with ROT90, whose inverse is ROT270: a NORTH constraint, vector (0,-1), becomes (1,0),
   * so an EAST constraint is returned. The rebuilt constraint is created with false as its second
   * argument whatever the input held.
   */
  private PortConstraint snapPortConstraint( final PortConstraint Constraint ) {
    DirectionVector switched;
    if ( Constraint.isAtNorth() ) {
      switched = DirectionVector.NORTH;
    }
    else if ( Constraint.isAtEast() ) {
      switched = DirectionVector.EAST;
    }
    else if ( Constraint.isAtSouth() ) {
      switched = DirectionVector.SOUTH;
    }
    else if ( Constraint.isAtWest() ) {
      switched = DirectionVector.WEST;
    }
    else {
      return Constraint;
    }
    // With the static flag set, the side constraint comes back untranslated.
    if ( ! needsInitialization() )
      return Constraint;
    // The comparisons below are identity checks, as DirectionVector does not override equals; they
    // match because transform builds its result through create, which returns the shared constants
    // for unit directions.
    switched = switched.transform(modificationMatrix.getInverse());
    if ( switched.equals(DirectionVector.NORTH) ) {
      return PortConstraint.create(PortSide.NORTH, false);
    }
    if ( switched.equals(DirectionVector.EAST) ) {
      return PortConstraint.create(PortSide.EAST, false);
    }
    if ( switched.equals(DirectionVector.SOUTH) ) {
      return PortConstraint.create(PortSide.SOUTH, false);
    }
    if ( switched.equals(DirectionVector.WEST) ) {
      return PortConstraint.create(PortSide.WEST, false);
    }
    throw new RuntimeException("Should not reach... " + Constraint);
  }

  /**
   * Translates the given direction from the model to the real layout by transforming its direction vector
   * with the modification matrix. {@link ParentConnectorDirection#ANY} and {@link ParentConnectorDirection#NONE}
   * are returned unchanged.
   */
  protected byte translateDirectionToReal( final ParentConnectorDirection prefferedDirection ) {
    // Worked example with ROT90, whose columns are (0,1) and (-1,0): NORTH (0,-1) dotted with them
    // gives (-1,0), which create maps to the WEST constant; EAST (1,0) gives (0,-1) and becomes
    // NORTH.
    DirectionVector source;
    switch ( prefferedDirection ) {
      case NORTH:
        source = DirectionVector.NORTH;
        break;
      case EAST:
        source = DirectionVector.EAST;
        break;
      case SOUTH:
        source = DirectionVector.SOUTH;
        break;
      case WEST:
        source = DirectionVector.WEST;
        break;
      // ANY and NONE carry no geometric direction, so they return before any matrix work.
      case ANY:
        return (byte) ParentConnectorDirection.ANY.value();
      case NONE:
        return (byte) ParentConnectorDirection.NONE.value();
      default:
        throw new IllegalArgumentException("Not implemented for " + (byte) prefferedDirection.value());
    }
    // With the static flag set, every concrete direction collapses to ANY.
    if ( isInitialized() )
      return (byte) ParentConnectorDirection.ANY.value();
    final DirectionVector switched = source.transform(modificationMatrix);
    if ( switched.equals(DirectionVector.NORTH) ) {
      return (byte) ParentConnectorDirection.NORTH.value();
    }
    if ( switched.equals(DirectionVector.EAST) ) {
      return (byte) ParentConnectorDirection.EAST.value();
    }
    if ( switched.equals(DirectionVector.SOUTH) ) {
      return (byte) ParentConnectorDirection.SOUTH.value();
    }
    if ( switched.equals(DirectionVector.WEST) ) {
      return (byte) ParentConnectorDirection.WEST.value();
    }
    throw new RuntimeException("Should not reach... " + (byte) prefferedDirection.value());
  }

  /**
   Does the inverse translation of {@link #translateDirectionToReal(ParentConnectorDirection)} .
   */
  protected byte translateDirectionToModel( ParentConnectorDirection ideal ) {
    DirectionVector source;
    // A null direction is treated as NORTH rather than rejected.
    if ( ideal == null )
      ideal = ParentConnectorDirection.NORTH;

    switch ( ideal ) {
      case NORTH:
        source = DirectionVector.NORTH;
        break;
      case EAST:
        source = DirectionVector.EAST;
        break;
      case SOUTH:
        source = DirectionVector.SOUTH;
        break;
      case WEST:
        source = DirectionVector.WEST;
        break;
      case ANY:
        return (byte) ParentConnectorDirection.ANY.value();
      case NONE:
        return (byte) ParentConnectorDirection.NONE.value();
      default:
        throw new IllegalArgumentException("Not implemented for " + (byte) ideal.value());
    }
    if ( isInitialized() )
      return (byte) ParentConnectorDirection.ANY.value();
    // Example: ROT90's inverse is ROT270 with columns (0,-1) and (1,0), so a real NORTH (0,-1)
    // becomes (1,0), model EAST, which translateDirectionToReal turns back into NORTH.
    final DirectionVector switched = source.transform(modificationMatrix.getInverse());

    if ( switched.equals(DirectionVector.NORTH) ) {
      return (byte) ParentConnectorDirection.NORTH.value();
    }
    if ( switched.equals(DirectionVector.EAST) ) {
      return (byte) ParentConnectorDirection.EAST.value();
    }
    if ( switched.equals(DirectionVector.SOUTH) ) {
      return (byte) ParentConnectorDirection.SOUTH.value();
    }
    if ( switched.equals(DirectionVector.WEST) ) {
      return (byte) ParentConnectorDirection.WEST.value();
    }
    throw new RuntimeException("Should not reach... " + (byte) ideal.value());
  }

  /** 
   * Determines the parent connector of child node in model direction.
   * {@link #determineChildConnectors(Node, IDataMap)} translates the result to the real direction.
   * 
   * @see #translateDirectionToReal(ParentConnectorDirection)
   * @see #getPortConstraint(Node)
   */
  protected abstract ParentConnectorDirection determineChildConnector( Node child );

  @Override
  public TreeLayout.SubtreeShape placeSubtree( IDataProvider nodeShapeProvider, IDataProvider subtreeShapeProvider, LayoutGraph graph, final Node root, final ParentConnectorDirection preferredDirection ) {
    // The providers and graph go into fields so getNodeShape, getSubtreeShape and createEdgeShape
    // can reach them during the abstract placeSubtree call.
    this.subtreeShapeProvider = subtreeShapeProvider;
    this.nodeShapeProvider = nodeShapeProvider;
    this.graph = graph;
    try {
      // A fresh list per run keeps shapes from an earlier subtree out of createdChildren.
      createdChildren = new ArrayList<>();
      // The requested direction arrives in real space and is moved into the model before the
      // subclass sees it, the reverse of what determineChildConnectors does for child directions.
      final RotatedSubtreeShape result = placeSubtree(root, ParentConnectorDirection.fromOrdinal(translateDirectionToModel(preferredDirection)));
      // i() is called on the model result before s() supplies the TreeLayout.SubtreeShape returned
      // to the caller.
      result.i();
      return result.s();
    }
    finally {
      // Only the parameters are cleared here; the fields keep their values.
      subtreeShapeProvider = null;
      nodeShapeProvider = null;
      graph = null;
    }
  }

  // <editor-fold defaultstate="collapsed" desc="Helper method, configurations">
  public Matrix getModificationMatrix() {
    return modificationMatrix;
  }

  @Nullable
  public Comparator<Object> createComparator() {
    final boolean init = isInitialized();
    DefaultNodePlacer._b xComparer;
    // Matrices with a zero top-left entry (ROT90, ROT270, MIR_HOR_ROT90, MIR_VERT_ROT90) swap the
    // axes, so the comparator is built with true; the others get false below.
    if ( modificationMatrix.valueAt(0, 0) == 0 ) {
      xComparer = new DefaultNodePlacer._b(true);
      // length() is the component sum here, so a negative value marks a column pointing against
      // its axis. Example: ROT90's second column (-1,0) sums to -1, so b(-1) is applied; ROT270's
      // (1,0) sums to 1 and the comparator is returned as built.
      if ( ! (modificationMatrix.column(1).length() < 0) )
        return xComparer;
      xComparer.b(-1);
      if ( ! init )
        return xComparer;
    }
    xComparer = new DefaultNodePlacer._b(false);
    // Example: ROT180 and MIR_VERT have first column (-1,0), so b(-1) is applied; DEFAULT and
    // MIR_HOR have (1,0) and are left alone.
    if ( modificationMatrix.column(0).length() < 0 )
      xComparer.b(-1);
    return xComparer;
  }

  @Nullable
  public static final YPoint translatePoint( final Matrix transformationMatrix, @Nullable final YPoint p ) {
    // A null point yields null instead of an exception.
    if ( p == null )
      return null;
    // Applies the inverse of the given matrix, so a placer's matrix takes the point from real to
    // model space. Example with ROT90, inverse ROT270 with columns (0,-1) and (1,0): point (3,5)
    // becomes (-5,3).
    final DirectionVector v = DirectionVector.create(p.getX(), p.getY()).transform(transformationMatrix.getInverse());
    return new YPoint(v.component(0), v.component(1));
  }

  // </editor-fold>

  /**
   * Returns the spacing between the nodes. By default, this is 20.0.
   * @return the spacing between the nodes. By default, this is 20.0.
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Sets the spacing between the nodes. See {@link #getSpacing()}.
   * @throws IllegalArgumentException if the spacing is smaller than zero.
   */
  public void setSpacing( final double value ) {
    // Zero is accepted; NaN also passes because a comparison with NaN is false.
    if ( value < 0 )
      throw new IllegalArgumentException();
    spacing = value;
  }

  /**
   * Gets whether port alignment is enabled.
   */
  public boolean isPortAlignmentEnabled() {
    return portAlignmentEnabled;
  }

  /**
   * Sets whether port alignment is enabled.
   * See {@link #isPortAlignmentEnabled()}.
   */
  public void setPortAlignmentEnabled( final boolean enablePortAlignment ) {
    this.portAlignmentEnabled = enablePortAlignment;
  }

  @Override
  @Nonnull
  public Comparator<Object> createFromSketchComparator() {
    // createComparator returns a comparator on every branch, which keeps the non-null annotation
    // true.
    return createComparator();
  }

  /** Flag read by several loops and branches of this class; false unless set explicitly. */
  private static boolean initialized;
  static {
    // At class load the flag still holds its default false, so needsInitialization() is true and
    // this block leaves the flag unchanged.
    if ( ! needsInitialization() )
      setInitialized(true);
  }

  public static void setInitialized(final boolean initialized) {
    // The flag is static, so one value is shared by every placer, RootAlignment, DirectionVector
    // and Matrix that reads it.
    AbstractRotatableNodePlacer.initialized = initialized;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean needsInitialization() {
    return ! isInitialized();
  }

  /** Same as {@link #isInitialized()}. */
  static boolean b() {
    return isInitialized();
  }

  /** Same as {@link #needsInitialization()}. */
  static boolean c() {
    return needsInitialization();
  }

  /**
   * Strategies that shift a parent's shape relative to its placed children; each singleton
   * implements placeParentHorizontal, and placeParent and alignToClosestChild tell them apart by
   * identity.
   */
  public static abstract class RootAlignment {
    public static final RootAlignment CENTER = new CenterAlignment();
    public static final RootAlignment MEDIAN = new MedianAlignment();
    public static final RootAlignment LEADING = new LeadingAlignment();
    public static final RootAlignment TRAILING = new TrailingAlignment();
    public static final RootAlignment LEFT = new LeftAlignment();
    public static final RootAlignment RIGHT = new RightAlignment();
    public static final RootAlignment CENTER_OVER_CHILDREN = new CenterOverChildrenAlignment();
    /**
     * CRITICAL_EDGE is package-private and, like MEDIAN, is left out of ALL.
     */
    static final RootAlignment CRITICAL_EDGE = new CriticalEdgeAlignment();
    /** Same as {@link #CRITICAL_EDGE}. */
    static final RootAlignment b = CRITICAL_EDGE;
    
    /** 
     * The alignments {@code CENTER, CENTER_OVER_CHILDREN, LEADING, LEFT, RIGHT, TRAILING}.
     */
    public static final RootAlignment[] ALL = {CENTER, CENTER_OVER_CHILDREN, LEADING, LEFT, RIGHT, TRAILING};

    /**
     * Bounding box over the h() bounds of the child shapes, starting from extreme values that the
     * first shape's values replace. With an empty list the box keeps x = Double.MAX_VALUE and
     * width = -Double.MAX_VALUE - Double.MAX_VALUE, which overflows to negative infinity.
     */
    private static Rectangle2D unionOfShapes( final List<Object> shapes ) {
      double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
      final boolean init = AbstractRotatableNodePlacer.needsInitialization();
      for ( final Object o : shapes ) {
        final RotatedSubtreeShape sh = (RotatedSubtreeShape) o;

        final TreeLayout.SubtreeShape._c bounds = sh.h();
        minX = Math.min(minX, bounds.i());
        maxX = Math.max(maxX, bounds.g());
        minY = Math.min(minY, bounds.h());
        maxY = Math.max(maxY, bounds.e());
        // With the static flag set, only the first shape contributes.
        if ( ! init )
          break;
      }
      return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
    }

    /** 
     * Places the parent node along the horizontal level derived by the bounds of the child shapes,
     * without aligning it to a particular child.
     * @param shape
     * @param childShapes
     * @param offset
     */
    final void placeParent( final RotatedSubtreeShape shape, final List<Object> childShapes, final double offset ) {
      placeParentHorizontal(shape, childShapes, getBounds(childShapes), offset);
    }

    /** 
     * Places the parent node according to the child shapes and, if requested, aligns it to the closest child.
     * @param shape
     * @param childShapes
     * @param offset
     * @param alignToClosest 
     * @param graph 
     */
    final void placeParent( final RotatedSubtreeShape shape, final List<Object> childShapes, final double offset, final boolean alignToClosest, LayoutGraph graph ) {
      placeParentHorizontal(shape, childShapes, getBounds(childShapes), offset);
      // LEADING and TRAILING place the parent past the children's extent, so no snapping to a
      // child follows for them.
      if ( alignToClosest && (this != LEADING && this != TRAILING) ) {
        alignToClosestChild(shape, childShapes, graph);
      }
    }

    /** Same as {@link #placeParent(RotatedSubtreeShape, List, double)}. */
    final void b( final RotatedSubtreeShape shape, final List<Object> childShapes, final double offset ) {
      placeParent(shape, childShapes, offset);
    }

    /** Same as {@link #placeParent(RotatedSubtreeShape, List, double, boolean, LayoutGraph)}. */
    final void b( final RotatedSubtreeShape shape, final List<Object> childShapes, final double offset, final boolean alignToClosest, LayoutGraph graph ) {
      placeParent(shape, childShapes, offset, alignToClosest, graph);
    }

    protected abstract void placeParentHorizontal( @Nonnull final RotatedSubtreeShape shape, @Nonnull final List<Object> childShapes, @Nonnull final Rectangle2D childRectAbs, final double offset );

    private void alignToClosestChild( final RotatedSubtreeShape shape, final List<Object> childShapes, LayoutGraph graph ) {
      shape.i();
      RotatedSubtreeShape closestChildRoot = null;
      final Node root = shape.s().c();
      // LEFT and RIGHT take the first and last child; an empty list makes get throw
      // IndexOutOfBoundsException.
      if (this == LEFT) {
        // Align to the first child
        closestChildRoot = (RotatedSubtreeShape) childShapes.get(0);
      }
      else if ( this == RIGHT) {
        closestChildRoot = (RotatedSubtreeShape) childShapes.get(childShapes.size() - 1);
      }
      else if ( this == MEDIAN) {
        // Parity comes from the root's out-degree while the index comes from the list size. Odd
        // example: five children give index floor(5 / 2) = 2, the middle one.
        if ( root.outDegree() % 2 == 1 )
          closestChildRoot = (RotatedSubtreeShape) childShapes.get((int) Math.floor(1.0 * childShapes.size() / 2.0));
        else {
          // Find the closest child in the [size/2-1, size/2] (rounded down) range
          final int idxLeft = (int) Math.floor(1.0 * childShapes.size() / 2.0);
          // Even example: four children give idxLeft = 2, so children 1 and 2 compete; each
          // distance is the child's k() minus the model x of the source point of that child's
          // first in-edge.
          final RotatedSubtreeShape left = (RotatedSubtreeShape) childShapes.get(idxLeft - 1);
          final RotatedSubtreeShape right = (RotatedSubtreeShape) childShapes.get(idxLeft);
          final double childXLeft = translatePoint(shape.p(),
                  graph.getSourcePointAbs(left.s().c().firstInEdge())).x;
          final double childXRight = translatePoint(shape.p(),
                  graph.getSourcePointAbs(right.s().c().firstInEdge())).x;
          final double distLeft = Math.abs(left.k() - childXLeft);
          final double distRight = Math.abs(right.k() - childXRight);
          // Strict less-than means a tie picks the right-hand child.
          if ( distLeft < distRight )
            closestChildRoot = left;
          else
            closestChildRoot = right;
        }
      }
      else {
        // Find the closest child using linear search
        final boolean needsInitialization = AbstractRotatableNodePlacer.needsInitialization();
        // Linear search for the child whose k() lies nearest the model x of its in-edge source
        // point; strict less-than keeps the earliest child on ties.
        double _closestDistance = Double.MAX_VALUE;
        for ( final Object o : childShapes ) {
          final RotatedSubtreeShape sh = (RotatedSubtreeShape) o;
          final double childX = translatePoint(shape.p(),
                                               graph.getSourcePointAbs(sh.s().c().firstInEdge())).x;
          final double distance = sh.k() - childX;
          // With the static flag set, the method returns at the first child without moving the
          // shape.
          if ( ! needsInitialization )
            return;
          if ( Math.abs(distance) < _closestDistance ) {
            _closestDistance = Math.abs(distance);
            closestChildRoot = sh;
          }
        }
      }

      // Stays null when the linear search gets an empty list, leaving the shape where
      // placeParentHorizontal put it. Example: if the chosen child's k() is 40 and its in-edge
      // source x in the model is 25, i receives 15.
      if ( closestChildRoot != null ) {
        final Node closestNode = closestChildRoot.s().c();
        final double childX = translatePoint(shape.p(),
                                             graph.getSourcePointAbs(closestNode.firstInEdge())).x;
        // Align the shape to the closest child
        shape.i(-childX + closestChildRoot.k());
      }
    }

    /** 
     * @param third_m
     * @returns the bounds of the bounding boxes (not only the depth/breadth bounds) of the child shapes.
     */
    protected static final Rectangle2D getBounds( @Nonnull final List<Object> third_m ) {
      // Starts at x = y = Double.MAX_VALUE with zero size so the first shape's c() and l() become
      // the minima; an empty list returns that rectangle unchanged. Width and height grow from g()
      // and n() measured against the current x and y.
      final Rectangle2D result = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE, 0, 0);
      final boolean init = AbstractRotatableNodePlacer.isInitialized();
      for ( final Object o : third_m ) {
        final RotatedSubtreeShape sh = (RotatedSubtreeShape) o;
        ////////////////////////////////////////////////////////////
        // Update the bounds with the new shape
        ////////////////////////////////////////////////////////////
        final double cMin = sh.c();
        if ( cMin < result.x )
          result.x = cMin;
        final double cMax = sh.l();
        if ( cMax < result.y )
          result.y = cMax;
        final double minA = sh.g();
        if ( minA > result.x + result.width )
          result.width = minA - result.x;
        final double maxA = sh.n();
        if ( maxA > result.y + result.height )
          result.height = maxA - result.y;
        // With the static flag set, only the first shape is measured.
        if ( init )
          break;
      }

      return result;
    }

    private static final class CriticalEdgeAlignment extends RootAlignment {
      public CriticalEdgeAlignment() {
        super();
      }

      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D bounds, final double offset ) {
        // Uses the target of the edge returned by TreeLayout.l; both m boxes are built with the
        // inverse of the shape's matrix and compared through g().
        final Node root = shWithoutAlignment.s().c();
        final Edge parentChildEdge = TreeLayout.l(root, (LayoutGraph) root.getGraph());
        final Node child = parentChildEdge.target();
        final Matrix modelMatrix = shWithoutAlignment.p().inverse;
        final IGraphLayout graph = (IGraphLayout) root.getGraph();
        final m rootBox = new m(modelMatrix, graph.getNodeLayout(root));
        final m childBox = new m(modelMatrix, graph.getNodeLayout(child));
        // Align the root with the child at the other end of the critical edge
        shWithoutAlignment.i(-rootBox.g() + childBox.g());
      }

      @Override
      public String toString() {
        return "CRITICAL_EDGE";
      }
    }

    private static final class CenterOverChildrenAlignment extends RootAlignment {
      public CenterOverChildrenAlignment() {
        super();
      }

      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D bounds, final double offset ) {
        final Matrix modelMatrix = shWithoutAlignment.p();
        final boolean init = AbstractRotatableNodePlacer.isInitialized();

        final Node root = shWithoutAlignment.s().c();
        final IGraphLayout graph = (IGraphLayout) root.getGraph();
        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();

        ////////////////////////////////////////////////////////////
        // Now align
        ////////////////////////////////////////////////////////////

        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double parentWidth = bbounds.b();
        // Walks the root's out-edges in graph order, keeping the smallest childBox.l() and the
        // largest l() + b() over the child boxes.
        for ( Edge adjEdge = root.firstOutEdge(); adjEdge != null; adjEdge = adjEdge.nextOutEdge() ) {

          final Node child = adjEdge.target();
          final m childBox = new m(modelMatrix.inverse, graph.getNodeLayout(child));
          final double rX = childBox.l();
          final double width = childBox.b();
          // With the static flag set, the first child's l() replaces parentWidth and the loop
          // stops.
          if ( init ) {
            parentWidth = rX;
            break;
          }
          if ( rX < min )
            min = rX;
          if ( rX + width > max )
            max = rX + width;
        }
        // Example: children spanning 0 to 100 with parentWidth 40 give dx = 50 - 20 = 30. With no
        // out-edges, min and max stay at opposite extremes that sum to 0, so dx is -parentWidth /
        // 2.
        final double dx = (max + min) / 2 - parentWidth / 2;

        shWithoutAlignment.i(-bbounds.i() + dx);
      }

      @Override
      public String toString() {
        return "CENTER_OVER_CHILDREN";
      }
    }

    private static final class RightAlignment extends RootAlignment {
      public RightAlignment() {
        super();
      }

      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D childrenRectAbs, final double offset ) {
        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();

        final Rectangle2D bounds2 = unionOfShapes(finalChildren);

        // Align the right side of the parent with the right side of the children.
        final double childRMax = bounds2.getMaxX();
        // Example: with bbounds.i() = 10, bbounds.b() = 40 and the union's right edge at 200, i
        // receives -10 + 200 - 40 = 150.
        final double x = -bbounds.i() + childRMax - bbounds.b();

        shWithoutAlignment.i(x);
      }

      @Override
      public String toString() {
        return "RIGHT";
      }
    }

    private static final class LeftAlignment extends RootAlignment {
      public LeftAlignment() {
        super();
      }

      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D childrenRectAbs, final double offset ) {
        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();

        final Rectangle2D bounds2 = unionOfShapes(finalChildren);

        // Align the left side of the parent with the left side of the children.
        final double x = -bbounds.i() + bounds2.getMinX();
        // Example: a union min x of 30 with bbounds.i() = 10 passes 20 to i.
        shWithoutAlignment.i(x);
      }

      @Override
      public String toString() {
        return "LEFT";
      }
    }

    private static final class TrailingAlignment extends RootAlignment {
      public TrailingAlignment() {
        super();
      }

      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> childBounds, final Rectangle2D childrenRectAbs, final double offset ) {
        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();

        final Rectangle2D bounds2 = unionOfShapes(childBounds);
        // The parent goes offset beyond the union's right edge. Example: max x 200, offset 20 and
        // bbounds.i() = 10 pass 210 to i.
        final double nextMin = bounds2.getMaxX() + offset;
        final double x = -bbounds.i() + nextMin;
        shWithoutAlignment.i(x);
      }

      @Override
      public String toString() {
        return "TRAILING";
      }
    }

    private static final class LeadingAlignment extends RootAlignment {
      public LeadingAlignment() {
        super();
      }

      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D bounds, final double offset ) {
        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();

        final Rectangle2D bounds2 = unionOfShapes(finalChildren);

        final double minX = bounds2.getMinX();

        // Example: union min x 100, bbounds.b() = 40, offset 20 and bbounds.i() = 10 pass 100 - 40
        // - 20 - 10 = 30 to i.
        final double x = -bbounds.i() + minX - bbounds.b() - offset;
        shWithoutAlignment.i(x);
      }

      @Override
      public String toString() {
        return "LEADING";
      }
    }

    private static final class MedianAlignment extends RootAlignment {
      public MedianAlignment() {
        super();
      }

      /**
       * Aligns the parent node with the median child.
       */
      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D bounds, final double offset ) {
        double x;

        final boolean init = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.isInitialized();
        // An even count averages k() of the two middle children, e.g. indexes 1 and 2 for four; an
        // odd count takes index size / 2, e.g. 1 for three. An empty list counts as even and get
        // throws IndexOutOfBoundsException.
        if ( finalChildren.size() % 2 == 0 ) {
          x = ( ( ( (RotatedSubtreeShape) finalChildren.get(finalChildren.size() / 2) ).k() + ( (RotatedSubtreeShape) finalChildren.get(finalChildren.size() / 2 - 1) ).k() ) / 2);
          // With the static flag set, the even case uses the upper middle child alone.
          if ( init ) {
            x = ( (RotatedSubtreeShape) finalChildren.get(finalChildren.size() / 2) ).k();
          }
        }
        else {
          x = ( (RotatedSubtreeShape) finalChildren.get(finalChildren.size() / 2) ).k();
        }

        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();
        // Align the parent with the position of the median child.
        x = -bbounds.f() + x;
        shWithoutAlignment.i(x);
      }

      @Override
      public String toString() {
        return "MEDIAN";
      }
    }

    private static final class CenterAlignment extends RootAlignment {
      public CenterAlignment() {
        super();
      }

      /**
       * Centers the parent node over the union of the child shapes.
       */
      @Override
      protected void placeParentHorizontal( final RotatedSubtreeShape shWithoutAlignment, final List<Object> finalChildren, final Rectangle2D childRectAbs, final double offset ) {
        // Align both shapes at the horizontal center.
        final Rectangle2D bounds2 = unionOfShapes(finalChildren);
        final TreeLayout.SubtreeShape._c bbounds = shWithoutAlignment.h();
        // Moves the midpoint of bbounds.i() and g() onto the union's center. Example: union 0 to
        // 100 and bbounds 10 to 50 give -(60) * 0.5 + 50 = 20.
        final double x = -(bbounds.i() + bbounds.g()) * 0.5 + bounds2.getCenterX();
        shWithoutAlignment.i(x);
      }

      @Override
      public String toString() {
        return "CENTER";
      }
    }
  }

  /**
   * Unit directions use screen coordinates with y growing downward, so NORTH is (0,-1).
   * Two-component vectors are made canonical by create, so the five constants can be compared with
   * == or the inherited identity equals.
   */
  static class DirectionVector {
    ////////////////////////////////////////////////////////////
    // Directions
    ////////////////////////////////////////////////////////////
    static final DirectionVector NORTH = new DirectionVector(0.0, -1.0);
    static final DirectionVector EAST = new DirectionVector(1.0, 0.0);
    static final DirectionVector SOUTH = new DirectionVector(0.0, 1.0);
    static final DirectionVector WEST = new DirectionVector(-1.0, 0.0);
    static final DirectionVector ZERO = new DirectionVector(0, 0);

    private final double[] components;
    /**
     * NaN marks that length() has not yet computed its sum.
     */
    private double cachedLength = Double.NaN;

    /**
     * The array is stored as given, so fromArray with a length other than two keeps the caller's
     * array.
     */
    private DirectionVector( final double[] components ) {
      this.components = components;
    }

    private DirectionVector( final double x, final double y ) {
      this(new double[]{x, y});
    }

    double dot( final DirectionVector v ) {
      // Runs over this vector's components, so v needs at least as many; with the static flag set
      // it returns after the first product.
      double result = 0;
      final boolean init = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.needsInitialization();
      for ( int i = 0; i < components.length; i++ ) {
        result += components[i] * v.component(i);
        if ( ! init )
          return result;

      }
      return result;
    }

    double component( final int index ) {
      return components[index];
    }

    DirectionVector transform( final Matrix matrix ) {
      // Treats this as a row vector multiplied by the matrix: component i of the result is the dot
      // product with column i. Building through create yields the shared constants for unit
      // results.
      final double d1 = dot(matrix.column(0));
      final double d2 = dot(matrix.column(1));
      return DirectionVector.create(d1, d2);
    }

    public boolean hasSameComponents( final Object o ) {
      if ( this == o )
        return true;
      if ( o == null || getClass() != o.getClass() )
        return false;

      final DirectionVector that = (DirectionVector) o;

      // Arrays.equals compares doubles like Double.equals, so 0.0 and -0.0 differ and NaN matches
      // NaN.
      return Arrays.equals(components, that.components);

    }

    @Override
    public String toString() {
      final StringBuilder stringBuilder = new StringBuilder("Vector:" + "\n");
      final boolean init = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.isInitialized();
      boolean stoppedEarly = false;
      for ( int i = 0; i < components.length; i++ ) {
        final double component = components[i];
        stringBuilder.append(component).append(' ');
        // With the static flag set, only the first component is written.
        if ( init ) {
          stoppedEarly = true;
          break;
        }
      }
      // The NORTH marker is skipped when the loop above stopped early
      if ( this == NORTH && ! stoppedEarly )
        stringBuilder.append("\n NORTH");
      if ( this == EAST )
        stringBuilder.append("\n EAST");
      if ( this == SOUTH )
        stringBuilder.append("\n SOUTH");
      if ( this == WEST )
        stringBuilder.append("\n WEST");
      return stringBuilder.toString();
    }

    DirectionVector scale( final double scale ) {
      final double[] scaleds = new double[components.length];
      final boolean init = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.isInitialized();
      for ( int i = 0; i < components.length; i++ ) {
        final double component = components[i];
        // With the static flag set, the loop stops at once and the result holds zeros.
        if ( init )
          break;
        scaleds[i] = component * scale;
      }
      return DirectionVector.fromArray(scaleds);
    }

    /** @return the sum of the components of this vector, cached after the first call. */
    double length() {
      // The flag is read on each call, but only the first call's value counts because the sum is
      // cached afterwards. Example: (-1,0) sums to -1, which createComparator treats as negative.
      final boolean needsInitialization = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.needsInitialization();
      if ( Double.isNaN(cachedLength) ) {
        cachedLength = 0;
        for ( final double component : components ) {
          if ( ! needsInitialization )
            break;
          this.cachedLength += component;
        }
      }
      return this.cachedLength;
    }

    int directionIndex() {
      // Identity-based, so only the four direction constants qualify; ZERO or any other vector
      // throws.
      if ( this == NORTH )
        return 0;
      else if ( this == EAST )
        return 1;
      else if ( this == SOUTH )
        return 2;
      else if ( this == WEST )
        return 3;
      throw new IllegalArgumentException("not a direction " + this);
    }

    static final DirectionVector fromIndex( final int index ) {
      // Inverse of directionIndex over 0 to 3; any other index throws.
      if ( index == 0 )
        return NORTH;
      if ( index == 1 )
        return EAST;
      if ( index == 2 )
        return SOUTH;
      if ( index == 3 )
        return WEST;
      throw new IllegalArgumentException("Invalid direction " + index);
    }

    static final DirectionVector fromArray( final double[] componentes ) {
      // Two-component arrays go through create so unit vectors come back as the shared constants.
      if ( componentes.length == 2 )
        return DirectionVector.create(componentes[0], componentes[1]);

      return new DirectionVector(componentes);
    }

    static final DirectionVector create( final double x, final double y ) {
      // ZERO and the unit constants are matched with ==, under which -0.0 equals 0.0, so results
      // with terms like 0 * -1 still resolve to a constant.
      if ( ZERO.components[0] == x && ZERO.components[1] == y )
        return ZERO;

      if ( NORTH.components[0] == x && NORTH.components[1] == y )
        return NORTH;
      if ( EAST.components[0] == x && EAST.components[1] == y )
        return EAST;
      if ( SOUTH.components[0] == x && SOUTH.components[1] == y )
        return SOUTH;
      if ( WEST.components[0] == x && WEST.components[1] == y )
        return WEST;
      return new DirectionVector(x, y);
    }

    static final DirectionVector fromPoint( final YPoint p ) {
      return create(p.getX(), p.getY());
    }
  }

  /**
   * A 2x2 transformation matrix for the rotations and mirrorings that are supported by the node placers.
   */
  public static class Matrix {
    /**
     * Indexed values[row][col]; the constructor's names read column then row, so c1r2 lands in
     * values[1][0].
     */
    private double[][] values;
    /**
     * Built once in the constructor so transform and multiply can call dot on them directly.
     */
    private DirectionVector[] columns;
    private DirectionVector[] rows;
    @Nonnull
    public static final Matrix DEFAULT = new Matrix(1, 0, 0, 1);
    @Nonnull
    public static final Matrix ROT90 = new Matrix(0, -1, 1, 0);
    @Nonnull
    public static final Matrix ROT180 = new Matrix(-1, 0, 0, -1);
    @Nonnull
    public static final Matrix ROT270 = new Matrix(0, 1, -1, 0);
    @Nonnull
    public static final Matrix MIR_HOR = new Matrix(1, 0, 0, -1);
    @Nonnull
    public static final Matrix MIR_VERT = new Matrix(-1, 0, 0, 1);
    @Nonnull
    public static final Matrix MIR_HOR_ROT90 = new Matrix(0, -1, -1, 0);
    @Nonnull
    public static final Matrix MIR_VERT_ROT90 = new Matrix(0, 1, 1, 0);

    static final List<Object> MATRICES;
    static {
      // The order here is the search order of findMatrix. The eight entries are every 2x2 matrix
      // with a single plus or minus one in each row and column, so the product of any two is again
      // one of them.
      final List<Object> m = new ArrayList<>(10);
      m.add(DEFAULT);
      m.add(ROT90);
      m.add(ROT180);
      m.add(ROT270);
      m.add(MIR_HOR);
      m.add(MIR_VERT);
      m.add(MIR_HOR_ROT90);
      m.add(MIR_VERT_ROT90);
      MATRICES = Collections.unmodifiableList(m);
    }

    /**
     * Linear search comparing entries with ==; values matching none of the list throw
     * IllegalArgumentException. With the static flag set, only DEFAULT is tried.
     */
    private static Matrix findMatrix( final double c1r1, final double c2r1, final double c1r2, final double c2r2 ) {
      final boolean init = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.isInitialized();
      for ( int i = 0; i < MATRICES.size(); i++ ) {
        final Matrix m = (Matrix) MATRICES.get(i);
        if ( m.valueAt(0, 0) == c1r1 && m.valueAt(1, 0) == c1r2 && m.valueAt(0, 1) == c2r1 && m.valueAt(1, 1) == c2r2 )
          return m;
        if ( init )
          break;

      }
      throw new IllegalArgumentException("No matrix found for the values " + c1r1 + " " + c2r1 + " " + c1r2 + " " + c2r2);
    }

    Matrix( final double c1r1, final double c2r1, final double c1r2, final double c2r2 ) {
      super();
      values = new double[2][2];
      values[0][0] = c1r1;
      values[0][1] = c2r1;
      values[1][0] = c1r2;
      values[1][1] = c2r2;

      // Column k collects values[0][k] and values[1][k].
      columns = new DirectionVector[]{DirectionVector.fromArray(new double[]{values[0][0], values[1][0]}),
                                      DirectionVector.fromArray(new double[]{values[0][1], values[1][1]})};
      // fromArray copies the two entries into a new vector through create, so later writes to
      // values do not reach the rows.
      rows = new DirectionVector[]{DirectionVector.fromArray(values[0]), DirectionVector.fromArray(values[1])};
    }

    double valueAt( final int row, final int col ) {
      return values[row][col];
    }

    DirectionVector row( final int rowIndex ) {
      return rows[rowIndex];
    }

    DirectionVector column( final int columnIndex ) {
      return columns[columnIndex];
    }

    @Nonnull
    public Matrix multiply( @Nonnull final Matrix arg ) {
      // Row-by-column product of this and arg. Example: ROT90 times ROT270 gives row (0,-1)
      // against column (0,-1) = 1 and row (1,0) against column (1,0) = 1 with zeros elsewhere, so
      // DEFAULT is returned; -0.0 terms still match 0 under ==.
      final double //
      c1r1 = row(0).dot(arg.column(0)),
             c2r1 = row(0).dot(arg.column(1)),
             c1r2 = row(1).dot(arg.column(0)),
             c2r2 = row(1).dot(arg.column(1));
      return Matrix.findMatrix(c1r1, c2r1, c1r2, c2r2);
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("Matrix:" + "\n");
      final boolean init = com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.isInitialized();
      // Prints each row as its index followed by its entries; with the static flag set only the
      // first index label is written.
      outer: for ( int i = 0; i < values.length; ++i ) {
        final double[] row = values[i];
        sb.append(i).append(": ");
        if ( init )
          break outer;
        for ( int j = 0; j < row.length; ++j ) {
          final double v = row[j];
          sb.append(v);
          sb.append(' ');
        }
        sb.append('\n');
      }
      return sb.toString();
    }

    Matrix getInverse() {
      // translatePoint, snapPortConstraint and translateDirectionToModel transform through this,
      // so a matrix without an inverse fails there with a NullPointerException.
      return inverse;
    }

    /** Same as {@link #getInverse()}. */
    Matrix b() {
      return inverse;
    }

    /**
     * Assigned only in the static block below; the package-private constructor leaves it null.
     */
    Matrix inverse;

    static {
      // initialize circular dependencies
      DEFAULT.inverse = DEFAULT;
      ROT90.inverse = ROT270;
      ROT270.inverse = ROT90;
      ROT180.inverse = ROT180;
      MIR_HOR.inverse = MIR_HOR;
      MIR_VERT.inverse = MIR_VERT;
      MIR_HOR_ROT90.inverse = MIR_HOR_ROT90;
      MIR_VERT_ROT90.inverse = MIR_VERT_ROT90;
    }

    public boolean equalValues( @Nonnull final com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer.Matrix m ) {
      // Compares row by row through hasSameComponents, so a matrix holding -0.0 where another
      // holds 0.0 compares unequal; the constants are built from integer zeros, which are +0.0.
      return rows[0].hasSameComponents(m.rows[0]) && rows[1].hasSameComponents(m.rows[1]);
    }

  }

}
