package y.G.O;

import java.util.Comparator;
import java.util.HashSet;

import y.G.GA;
import y.G.mA;

/**
 * PlaceNodes implementation that allows the placement of nodes on left and right
 * sides of the root node.
 * <p>
 * Additionally this class offers the possibility to create branches underneath
 * a given node, see {@link #setBranchCount(int)} for details.
 * </p>
 */
public class LeftRightPlacer extends c {

  private boolean alternating = true;
  private double nodeDistance = 20.0d;
  private double branchDistance = 20.0d;
  private double subtreeWidth = 0.0d;
  private double offset = 0.0d;
  private boolean suppressed;
  private int branchCount = 1;
  private HashSet branchRoots;
  private static final double ONE = 1.0d;
  
  /**
   * DataProvider key that allows providing manually on which side of its parent
   * each child shall be placed.
   * This overwrites the alternating placement of children nodes
   * with a fixed placement.
   */
  public static final Object LEFT_RIGHT_DPKEY = "y.layout.tree.LeftRightPlacer.LEFT_RIGHT_DPKEY";

  /**
   * Creates a new <code>LeftRightPlacer</code> using the default configuration.
   */
  public LeftRightPlacer() {
    this(c.B_2.Ą);
  }

  /**
   * Creates a <code>LeftRightPlacer</code> using the specified configuration.
   */
  public LeftRightPlacer(c.B_2 rootPlacer) {
    super(rootPlacer);
  }

  /**
   * Returns the node distance.
   * @return the node distance
   * @see #setNodeDistance
   */
  public double getNodeDistance() {
    return nodeDistance;
  }

  /**
   * Sets the node distance between two nodes on the same level.
   * @param distance new node distance.
   * @see #getNodeDistance
   */
  public void setNodeDistance(double distance) {
    if (distance < 0.0d)
      throw new IllegalArgumentException();
    nodeDistance = distance;
  }

  /**
   * Returns the branch distance.
   * @return the branch distance
   */
  public double getBranchDistance() {
    return branchDistance;
  }

  /**
   * Sets the distance between left and right branches.
   * @param d the distance.
   * @see #getBranchDistance()
   */
  public void setBranchDistance(double d) {
    if (d < 0.0d)
      throw new IllegalArgumentException();
    branchDistance = d;
  }

  /**
   * Sets a single unified distance for all distances used in the layout.
   */
  public void Ć(double d) {
    // A negative d is rejected by setNodeDistance, but only after super.Ć(d) has already run.
    super.Ć(d);
    setNodeDistance(d);
    setBranchDistance(d);
  }

  /**
   * Returns the branch elements number.
   * A value of 1 implies to use no branching at all.
   * @return the branch elements number.
   */
  public int getBranchCount() {
    return branchCount;
  }

  /**
   * Sets the branch elements number.
   * The number must not be smaller than 1.
   * @param count the branch elements number.
   */
  public void setBranchCount(int count) {
    // A count of 1 disables branching, since the branch builder factory returns null for fewer
    // than two branches.
    if (count < 1)
      throw new IllegalArgumentException("Branch count must not be smaller than 1.");
    branchCount = count;
  }

  void setSubtreeWidth(double d) {
    subtreeWidth = d;
  }

  void setOffset(double d) {
    offset = d;
  }

  /**
   * Determines for every child of the given parent node on which side it is placed
   * and stores the resulting value for the child in the given map.
   */
  public void ā(y.A.V parent, y.A.O connectorMap) {
    Ĥ = (mA) parent.getGraph();

    try {
      int outCount = parent.outDegree();
      int index = 0;
      boolean nextLeft = suppressed ? false : true;
      y.A.L lrdp = Ĥ.Ă(LEFT_RIGHT_DPKEY);

      for (y.A.J edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        final y.A.V currNode = edge.target();
        boolean currentLeft = nextLeft;
        // A LEFT_RIGHT_DPKEY value overrides alternation for this child, and the next child takes
        // the opposite side.
        if (lrdp != null && !suppressed) {
          currentLeft = lrdp.Ă(currNode);
        }
        byte align;
        // When alternating, the last child always gets align 0 and is centered below the parent,
        // whatever side it would otherwise take.
        if (alternating && index == outCount-1) {
          align = 0;
        }
        else {
          align = (byte) (currentLeft ? 1 : 3);
        }
        // When suppressed, every child takes the right side (align 3) and the data provider is
        // ignored. Otherwise sides alternate, starting on the left.
        nextLeft = !suppressed && !currentLeft;
        connectorMap.ā(currNode, Ă(align));
        index++;
      }

    } finally {
      // Cleared in finally so the graph is not held after the call, even when an exception is
      // thrown.
      Ĥ = null;
    }
  }

  /**
   * Sides are chosen per child in ā(parent, connectorMap), so this per-parent variant throws.
   */
  protected byte ą(y.A.V parent) {
    throw new IllegalStateException("Should not be called");
  }

  /**
   * Calculate desired placement of subtree and its root
   * under the condition that all children are placed on the left or right
   * half of their parents node.
   */
  protected E Ă(y.A.V root, byte align) {
    if (branchRoots != null && branchRoots.contains(root)) {
      return placeOneBranch(root, align);
    }

    E treeBundle = Ĉ(root);
    E rootNode = Ĉ(root);

    // A leaf still needs its connector set up by applyLayout, and the returned layout is its own
    // node layout.
    if (root.outDegree() == 0) {
      applyLayout(root, align, treeBundle);
      return treeBundle;
    }

    // True when root's parent is a branch root, that is, when root is one of the nodes inserted by
    // BranchBuilder.
    final boolean isInBranch = root.inDegree() > 0 && branchRoots != null && branchRoots.contains(root.firstInEdge().source());

    y.A.J firstOutEdge;

    if ((firstOutEdge = root.firstOutEdge()) == null) {
      return treeBundle;
    }

    y.A.L lrpdp = Ĥ.Ă(LEFT_RIGHT_DPKEY);
    double treeBundleBottom = Double.NEGATIVE_INFINITY;
    double upperBorder = Double.POSITIVE_INFINITY;
    double leftBorder = Double.POSITIVE_INFINITY;
    double rightBorder = Double.NEGATIVE_INFINITY;

    y.A.J nextOutEdge;
    for (nextOutEdge = firstOutEdge; nextOutEdge != null; nextOutEdge = nextOutEdge.nextOutEdge()) {
      final y.I.O connector = ā(nextOutEdge);
      // upperBorder takes the smallest Ă() of all connectors, and leftBorder and rightBorder take
      // the smallest and largest ā().
      if (upperBorder > connector.Ă()) {
          upperBorder = connector.Ă();
      }
      if (leftBorder > connector.ā()) {
          leftBorder = connector.ā();
      }
      if (rightBorder < connector.ā()) {
          rightBorder = connector.ā();
      }
    }

    double subtreeWidthOffset = 0.0d;
    if (subtreeWidth > branchDistance) {
      // Only the part of subtreeWidth beyond branchDistance widens the attach sides. Width 50 with
      // distance 20 gives 30, and a width of 20 or less gives 0.
      subtreeWidthOffset = subtreeWidth - branchDistance;
    }

    final y.I.P leftAttachSide = new y.I.P(-Double.MAX_VALUE, Double.MAX_VALUE, rootNode.Ď() + subtreeWidthOffset);
    final y.I.P rightAttachSide = new y.I.P(-Double.MAX_VALUE, Double.MAX_VALUE, rootNode.Ď() + subtreeWidthOffset);
    final y.I.P lowerLeftCont = new y.I.P(-Double.MAX_VALUE, Double.MAX_VALUE, leftBorder);
    final y.I.P lowerRightCont = new y.I.P(-Double.MAX_VALUE, Double.MAX_VALUE, rightBorder);

    x.A_2 alpNodeLayout;
    boolean leftAttached = false;
    boolean rightAttached = false;
    boolean currentLeft = true;
    int i = 0;
    int outCount = root.outDegree();
    for (final y.A.X it = root.outEdges(); it.ă(); ) {
      final y.A.J edge = it.ċ();
      final y.A.V child = edge.target();

      // A data provider value replaces the toggled side for every child. Without one, sides
      // alternate starting on the left.
      if (lrpdp != null) {
        currentLeft = lrpdp.Ă(child);
      }

      final E childLayout = ć(child);

      double tempBranchDistance = branchDistance;

      // Unlike ā(parent, connectorMap), the centered last child is skipped when suppressed.
      if (alternating && i == outCount - 1 && !suppressed) {
        // the last child is placed centered below the parent
        final double shift = ā(edge).ā() - childLayout.getConnectorX();
        childLayout.Ĉ(shift);
        if (isInBranch && i == 0) {
          // Half the branch distance minus 0.5, so 20 gives 9.5. This matches the shift that
          // placeOneBranch applies to branch roots.
          tempBranchDistance = 0.5d*tempBranchDistance - 0.5d;
        }

        final y.I.P right = rightAttachSide.ā(false, false);
        right.ā(nodeDistance, nodeDistance, true);

        final y.I.P left = leftAttachSide.ā(false, false);
        left.ā(nodeDistance, nodeDistance, true);

        childLayout.Ą(Math.min(childLayout.Ă(0, left), childLayout.Ă(0, right)) - tempBranchDistance);

        alpNodeLayout = ā(edge, childLayout);
        childLayout.ď();
        alpNodeLayout.ą();
      } else if (currentLeft && !suppressed) {
        // The gap below the lower contour is never less than nodeDistance, even when offset is
        // smaller.
        childLayout.Ą(lowerLeftCont, Math.max(nodeDistance, offset));

        (alpNodeLayout = ā(edge, childLayout)).ā(0);

        if (isInBranch && !leftAttached) {
          tempBranchDistance = 0.5d * tempBranchDistance - 0.5d;
        }

        childLayout.ď();

        final y.I.P left = leftAttachSide.ā(false, false);
        left.ā(nodeDistance, nodeDistance, true);

        childLayout.ă(left, tempBranchDistance);
        alpNodeLayout.ą();

        childLayout.Č(leftAttachSide);
        currentLeft = !currentLeft;
        leftAttached = true;
      } else {
        childLayout.Ă(lowerRightCont, Math.max(nodeDistance, offset));
        (alpNodeLayout = ā(edge, childLayout)).Ć(0);

        if (isInBranch && !rightAttached) {
          tempBranchDistance = 0.5d * tempBranchDistance - 0.5d;
        }
        childLayout.ď();

        final y.I.P right = rightAttachSide.ā(false, false);
        right.ā(nodeDistance, nodeDistance, true);

        childLayout.ă(right, tempBranchDistance);
        alpNodeLayout.ą();

        childLayout.Č(rightAttachSide);
        currentLeft = !currentLeft;
        rightAttached = true;
      }
      treeBundleBottom =  Math.max(treeBundleBottom, childLayout.getConnectorY());
      treeBundle.ā(childLayout);
      i++;
      it.Ă();
    }

    // The bounds run from leftBorder to rightBorder and from upperBorder to the largest child ē().
    treeBundle.Ă(leftBorder, upperBorder, rightBorder - leftBorder, treeBundleBottom - upperBorder);

    applyLayout(root, align, treeBundle);

    return treeBundle;
  }

  /**
   * Utility for creating a branch among the given root.
   */
  private E placeOneBranch(y.A.V root, byte align) {

    final E rootNode = Ĉ(root);
    final E treeBundle = rootNode;

    // Shifts by the node's own Ď() plus half the branch distance plus 0.5. With Ď() 30 and
    // distance 20 that is -40.5.
    rootNode.Ă(-treeBundle.Ď() - (branchDistance * 0.5d) - 0.5d);

    final y.I.P leftAttachSide = new y.I.P(-Double.MAX_VALUE, Double.MAX_VALUE, 0d);
    final y.I.P lowerLeft = new y.I.P(-Double.MAX_VALUE, Double.MAX_VALUE, 0d);

    E childLayout;
    for (final y.A.X it = root.outEdges(); it.ă(); ) {
      final y.A.J edge = it.ċ();
      final y.A.V child = edge.target();

      childLayout = ć(child);
      childLayout.Ą(lowerLeft);
      childLayout.ā(3).ă(0d, childLayout.getConnectorY(), childLayout.getConnectorX());

      final y.I.P left = leftAttachSide.ā(false, false);
      left.ā(Ĩ, Ĩ, true);

      childLayout.Ă(left, Ĩ);
      leftAttachSide.Ă(0d, childLayout.getConnectorY(), childLayout.getConnectorX());
      childLayout.Ć(leftAttachSide);

      childLayout.ć();

      it.Ă();
    }

    c.C_2.Ă.ā(treeBundle, ħ, Ĩ, isPortAlignment(), Ĥ);
    treeBundle.ć();

    lowerLeft.ā(-Double.MAX_VALUE, Double.MAX_VALUE, 0d);

    final x.C_2 upperContour = new x.C_2(new y.I.O(0d, lowerLeft.ą()));

    for (final y.A.X it = root.outEdges(); it.ă(); ) {
      final y.A.J edge = it.ċ();
      final y.A.V child = edge.target();
      final E layout = ć(child);

      final x.A_2 alpNodeLayout = ā(edge, layout);

      alpNodeLayout.setAnchor(upperContour);
      alpNodeLayout.ć(1);
      alpNodeLayout.Ć(0);
      alpNodeLayout.Ć();

      it.Ă();
    }

    treeBundle.ā(ħ);
    applyLayout(root, align, treeBundle);

    return treeBundle;
  }

  private void applyLayout(
      final y.A.V root,
      final byte align,
      final E treeBundle) {
    // The tree root has no incoming edge and so no connector to configure. Its bundle is then left
    // untouched.
    if (root.firstInEdge() == null)
      return;
    final y.G.w ep = Ć(root);
    final x.B_2 algaePlacer = ā(root, treeBundle);

    // choose the connector sides from the side of the node and its placement setting
    switch (align) {
      // Align and side values not listed here leave the connector settings as they are.
      case 0:
        switch (ep.getSide()) {
          case 2:
            algaePlacer.ą(0, true);
            algaePlacer.ă(0, true);
            break;
          case 4:
            algaePlacer.ă(0, true);
            break;
          case 8:
            algaePlacer.ā(0, true);
            break;
        }
        break;
      case 1:
        switch (ep.getSide()) {
          case 1:
            algaePlacer.Ą(0, true);
            break;
          case 2:
            algaePlacer.ą(0, true);
            break;
          case 8:
            algaePlacer.ā(0, true);
            algaePlacer.Ą(1, true);
            break;
        }
        break;
      case 2:
        switch (ep.getSide()) {
          case 1:
            algaePlacer.Ą(0, true);
            algaePlacer.ā(1, true);
            break;
          case 2:
            algaePlacer.ą(0, true);
            algaePlacer.ă(1, true);
            break;
          case 8:
            algaePlacer.ā(1, true);
            break;
          default:
            algaePlacer.ă(1, true);
            break;
        }
        break;
      case 3:
        switch (ep.getSide()) {
          case 1:
            algaePlacer.Ą(0, true);
            break;
          case 2:
            algaePlacer.ą(0, true);
            break;
          case 4:
            algaePlacer.ă(0, true);
            algaePlacer.Ą(0, true);
            break;
        }
        break;
    }

    treeBundle.ď();
  }

  /**
   * Returns whether nodes on level shall be placed alternatingly on
   * the left and on the right of their parent.
   * @return <code>true</code> if nodes are placed on both sides of the parent;
   *         otherwise <code>false</code>.
   */
  public boolean isAlternating() {
    return alternating;
  }

  /**
   * Sets whether nodes on level shall be placed alternatingly on
   * the left and on the right of their parent.
   */
  public void setAlternating(boolean alternating) {
    this.alternating = alternating;
  }

  /**
   * Returns an edge comparator that sorts edges according to the relative position
   * of their targets in the direction of the layout orientation.
   */
  public Comparator Đ() {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        final y.A.V v1 = ((y.A.J)o1).target();
        final y.A.V v2 = ((y.A.J)o2).target();
        final mA g = (mA) v1.getGraph();
        final y.I.O v = new y.I.O(g.Ĕ(v2) - g.Ĕ(v1), g.Đ(v2) - g.Đ(v1));
        final y.I.O w = c.ā(LeftRightPlacer.this.Ģ, v);
        // Edges are ordered by descending Ă() of the target offset after transformation with Ģ,
        // and equal components compare as 0.
        return w.Ă() == 0.0 ? 0 : (w.Ă() > 0.0 ? -1 : +1);
      }
    };
  }

  /**
   * Returns a branch builder that distributes the children of parent
   * onto up to <code>branchCount</code> branches placed underneath parent.
   * Returns <code>null</code> if no branch has to be placed, i.e. if fewer than two
   * branches would result or if the parent of parent is itself a branch root.
   * @return a branch builder or <code>null</code>
   */
  public O ā(final Y context,
             final mA graph,
             final y.A.V parent) {
    // The set is created lazily and is set back to null once the last branch root is undone.
    if (branchRoots == null) {
      branchRoots = new HashSet();
    } else if (parent.inDegree() > 0 && branchRoots.contains(parent.firstInEdge().source())) {
        return null;
    }

    // Branching needs at least two branches. With branchCount 3 and two children, 2 branches are
    // made; a single child or a branchCount of 1 gives null.
    final int branchOuts = Math.min(getBranchCount(), parent.outDegree());
    if (branchOuts > 1) {
      // remember parent as root of the branch
      branchRoots.add(parent);
      return new BranchBuilder(graph, parent, branchOuts, context);
    } else {
      return null;
    }
  }

  /**
   * Inserts a new node for every branch between the root and its children.
   */
  private class BranchBuilder implements O {

    private final mA graph;
    private final y.A.V root;
    private final int count;
    private final Y context;

    BranchBuilder(final mA graph, final y.A.V root, final int count, final Y context) {
      this.graph = graph;
      this.root = root;
      this.count = count;
      this.context = context;
    }

    public void ā(y.A.O orderMap, y.A.O treeDepthMap, y.A.O portConstraintsMap) {
      // number of outgoing edges for every branch
      final int[] legalBranch = new int[count];
      // use this branch counter
      int cnt = 0;
      // This must run before any branch node is added below, because each added node gives root
      // another outgoing edge.
      for (int i = 0; i < root.outDegree(); i++) {

        // Counts are dealt round-robin, so 7 edges over 3 branches give 3, 2 and 2. The edges
        // themselves are then handed out in contiguous runs of those sizes from the
        // context-ordered list, not round-robin.
        legalBranch[cnt]++;

        // continue with the next branch (cyclic)
        cnt++;
        cnt = cnt % count;
      }

      // let the context process the list of outgoing edges before they are distributed
      y.A.A_2 bap = new y.A.A_2(root.outEdges());
      context.ā(root, bap, null);

      final y.A.X it = bap.ƕ();

      // The list holds only the original edges, not the branch edges added in this loop. The
      // counts sum to its size, so the inner loop never runs past its end.
      for (int i = 0; i < count; i++) {
        // create new branch root
        final y.A.V newChild = graph.ć();
        graph.ā(newChild, 1.0, 1.0);
        graph.ā(root, newChild);

        for (int j = 0; j < legalBranch[i]; j++) {
          final y.A.J edge = it.ċ();

          // change source of the edge to the branch node (newChild)
          graph.Ă(edge, newChild, edge.target());

          final Object branchGroup = orderMap.Ą(root);
          // Each branch node inherits root's order group, tree depth and port constraints.
          orderMap.ā(newChild, branchGroup);
          treeDepthMap.ā(newChild, treeDepthMap.Ą(root));
          portConstraintsMap.ā(newChild, portConstraintsMap.Ą(root));

          it.Ă();
        }
      }
    }

    /**
     * Undoes the insertion of the branch nodes.
     */
    public void ā() {
      // Once no branch root remains, the set is dropped so the next branch request starts with a
      // new one.
      branchRoots.remove(root);
      if (branchRoots.isEmpty()) {
        LeftRightPlacer.this.branchRoots = null;
      }
      // Edges are copied to a list first because their sources change while iterating.
      final y.A.X it = new y.A.A_2(root.outEdges()).ƕ();

      while(it.ă()) {
        final y.A.J nextOutEdge = it.ċ();
        final y.A.V child = nextOutEdge.target();

        final y.A.b bundle = graph.č(nextOutEdge);

        final y.A.X it2 = new y.A.A_2(child.outEdges()).ƕ();

        while (it2.ă()) {
          // move all outgoing edges of the branch node back to the root
          final y.A.J childEdge = it2.ċ();

          // join the points of the edge to the branch node with those of the child edge
          final y.A.b childBundle = new y.A.b(bundle);
          // The new points start with those of the edge to the branch node, followed by those of
          // the child edge.
          final y.A.b edgeBundle = graph.č(childEdge);
          edgeBundle.Ƈ();
          childBundle.ā(edgeBundle);

          // change edge source to original parent (root)
          graph.Ă(childEdge, root, childEdge.target());
          graph.Ă(childEdge, childBundle);

          it2.Ă();
        }
        // remove the branch node that is no longer needed
        graph.ă(child);
        it.Ă();
      }
    }
  }

    /**
     * Node filter that accepts a node if, in the orientation of the placer of its parent,
     * the parent lies in positive direction of the node.
     */
    public static final class ParentSideFilter extends y.E.D_2 {

        private y.A.L lookup;

        public ParentSideFilter(y.A.L lookup) {
            this.lookup = lookup;
        }

        public boolean Ă(Object node) {
            final y.A.V child = (y.A.V) node;
            // The node must have an incoming edge, and the first one is taken as its parent.
            final y.A.V parent = child.firstInEdge().source();
            mA graph = (mA) child.getGraph();
            GA childNodeRealizer = graph.ć((Object) child);
            GA parentNodeRealizer = graph.ć((Object) parent);
            y.I.O v = new y.I.O(parentNodeRealizer.getX() - childNodeRealizer.getX(), parentNodeRealizer.getY() - childNodeRealizer.getY());

            final Object o = lookup.Ą(parent);
            // Only parents whose lookup value is a c are checked. Any other value rejects the
            // node.
            if (o instanceof c) {
                return c.ā(((c) o).ď(), v).ā() > 0.0d;
            }
            return false;
        }
    }

  void setSuppressed(boolean suppressed) {
    this.suppressed = suppressed;
  }

  boolean isSuppressed() {
    return suppressed;
  }
}
