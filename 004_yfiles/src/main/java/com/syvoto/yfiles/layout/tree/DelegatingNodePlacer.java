package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;

/**
 * A node placer that divides the children of a node into primary and
 * secondary children and delegates their placement to two separate
 * node placers.
 * 
 * <p>
 * Which children are primary can be specified with the
 * {@link #PRIMARY_NODES_DPKEY} key. Without it, the first half of the
 * children is primary and the rest is secondary.
 * </p>
 */
public class DelegatingNodePlacer extends AbstractRotatableNodePlacer {
  private final INodePlacer primaryPlacer;
  private final INodePlacer secondaryPlacer;
  /**
   * The steering data provider key that specifies whether a node is arranged by
   * the primary or by the secondary delegate placer.
   * In its absence, either delegate placer receives approximately half the nodes.
   */
  public static final NodeDpKey<Boolean> PRIMARY_NODES_DPKEY = new NodeDpKey<>(DelegatingNodePlacer.class, "PrimaryNodesDpKey");
  /**
   * byte representation as returned by {@link Orientation#getValue()}.
   */
  private byte orientation;
  /**
   * Creates a new instance using the two given placers as the
   * primary and the secondary delegate and uses the specified
   * transformation for the node placement.
   */
  public DelegatingNodePlacer(Matrix matrix,INodePlacer primaryPlacer, INodePlacer secondaryPlacer) {
    super(matrix);
    this.primaryPlacer = primaryPlacer;
    this.secondaryPlacer = secondaryPlacer;
  }

  /**
   * Overwritten to split the placement work.
   * Creates a node splitter processor instance.
   * @return a node splitter processor instance
   */
  @Override
  public IProcessor createProcessor(TreeLayout layout, LayoutGraph graph, Node rootNode) {
    return new NodeSplitter(this,graph, rootNode);
  }

  @Override
  public void determineChildConnectors(Node root, IDataMap portCandidates) { }
  /**
   * Places the node's children using the delegating node placers.
   */
  @Override
  public TreeLayout.SubtreeShape placeSubtree(
          IDataProvider nodeShapes,
          IDataProvider subtreeShapes,
          LayoutGraph graph,
          Node root,
          ParentConnectorDirection direction) {
    // A leaf has nothing to delegate, so its own node shape is returned unchanged as its subtree
    // shape.
    if (root.outDegree() == 0) {
      return (TreeLayout.SubtreeShape) nodeShapes.get(root);
    }

    this.nodeShapeProvider = nodeShapes;
    this.subtreeShapeProvider = subtreeShapes;
    this.graph = graph;
    this.createdChildren = new ArrayList<>();

    RotatedSubtreeShape rootShape = getNodeShape(root);

    // The root extents are copied into locals before any merge, so every child aligns to the root
    // node's own bounds, not to the shape that grows with each merge.
    TreeLayout.SubtreeShape.SubtreeExtents extents = rootShape.getExtents();
    double outerLeft = extents.getMinX();
    double outerTop = extents.getMinY();
    double outerRight = extents.getMaxX();
    double outerBottom = extents.getMaxY();
    double outerCenterX = extents.getCenterX();
    double outerCenterY = extents.getCenterY();

    // After splitting, the root's first out-edge leads to the temporary primary node and the
    // following one to the temporary secondary node.
    NodeList primaryChildren = new NodeList();
    NodeList secondaryChildren = new NodeList();
    primaryChildren.add(root.firstOutEdge().target());
    for (Edge e = root.firstOutEdge().nextOutEdge(); e != null; e = e.nextOutEdge()) {
      secondaryChildren.add(e.target());
    }

    // Any stored value other than HORIZONTAL takes the vertical branches below.
    byte orientation = this.orientation;
    // the primary subtrees are aligned with the left side (horizontal) or the top side (vertical)
    for (int i = 0; i < primaryChildren.size(); i++) {
      Node child = (Node)primaryChildren.get(i);
      RotatedSubtreeShape ts = getSubtreeShape(child);
      RotatedSubtreeShape bounds = getNodeShape(child);

      if (orientation == (byte) Orientation.HORIZONTAL.getValue()) {
        // This puts the child's node left edge on the root's left edge: a child with minX 40 under
        // a root with minX 10 moves by -30. The whole subtree moves with it.
        ts.moveX(-bounds.getMinX() + outerLeft);
        ts.moveY(-bounds.getCenterY() + outerCenterY);
      } else {
        ts.moveX(-bounds.getCenterX() + outerCenterX);
        ts.moveY(-bounds.getMinY() + outerTop);
      }
      rootShape.mergeWith(ts);
    }

    // the secondary subtrees are aligned with the right side (horizontal) or the bottom side (vertical)
    for (int i = 0; i < secondaryChildren.size(); i++) {
      Node child = (Node)secondaryChildren.get(i);
      RotatedSubtreeShape ts = getSubtreeShape(child);
      RotatedSubtreeShape bounds = getNodeShape(child);

      if (orientation == (byte) Orientation.HORIZONTAL.getValue()) {
        // The mirror of the primary case: the child node's right edge is placed on the root's
        // right edge.
        ts.moveX(-bounds.getMaxX() + outerRight);
        ts.moveY(-bounds.getCenterY() + outerCenterY);
      } else {
        ts.moveX(-bounds.getCenterX() + outerCenterX);
        ts.moveY(-bounds.getMaxY() + outerBottom);
      }
      rootShape.mergeWith(ts);
    }
    // This is called once, after both groups have been merged into the root shape.
    rootShape.finishMerging();
    return rootShape.getSubtreeShape();
  }

  /**
   * Determines the subtree's children that are placed by the secondary placer.
   * @param subtree The subtree's root node.
   * @return The subtree's secondary children.
   */
  protected NodeList secondaryChildren(Node subtree, LayoutGraph graph) {
    // The secondary list comes out in reverse edge order in both branches, because the walk starts
    // at the last edge or because addFirst is used.
    NodeList children = new NodeList();
    IDataProvider dpp = graph.getDataProvider(PRIMARY_NODES_DPKEY);
    if (dpp == null) {
      //internally default to splitting in half
      int firstHalf = subtree.outDegree() / 2;
      // An odd out-degree gives the extra child to the secondary side. With 5 children, primary
      // gets the first 2 and secondary gets the last 3.
      int secondHalf = subtree.outDegree() - firstHalf;
      int i = 0;
      Edge e = subtree.lastOutEdge();
      while (e != null && i < secondHalf) {
        children.add(e.target());
        i++;
        e = e.prevOutEdge();
      }
      return children;
    }

    for (IEdgeCursor iec = subtree.getOutEdgeCursor(); iec.ok(); iec.next()) {
      Edge e = iec.edge();
      // Every child that the key does not mark true becomes secondary, so the two lists always
      // cover all children without overlap.
      if (!dpp.getBool(e.target())) {
        children.addFirst(e.target());
      }
    }
    return children;
  }

  /**
   * Determines the subtree's children that are placed by the primary placer.
   * @param subtree The subtree's root node.
   * @return The subtree's primary children.
   */
  protected NodeList primaryChildren(Node subtree, LayoutGraph graph) {
    NodeList children = new NodeList();
    IDataProvider dpp = graph.getDataProvider(PRIMARY_NODES_DPKEY);
    if (dpp == null) {
      //internally default to splitting in half
      int firstHalf = subtree.outDegree() / 2;
      int i = 0;
      Edge e = subtree.firstOutEdge();
      // With two out-edges, as after splitting, firstHalf is 1, so the first edge's target becomes
      // the only primary child.
      while (e != null && i < firstHalf) {
        children.add(e.target());
        i++;
        e = e.nextOutEdge();
      }
      return children;
    }

    for (IEdgeCursor iec = subtree.getOutEdgeCursor(); iec.ok(); iec.next()) {
      Edge e = iec.edge();
      if (dpp.getBool(e.target())) {
        children.add(e.target());
      }
    }
    return children;
  }

  @Override
  protected ParentConnectorDirection determineChildConnector(Node child) {
    // Placement goes through the public placeSubtree override, so this rotated hook is not
    // expected to be called and fails at once if it is.
    throw new java.lang.IllegalStateException("Should not reach");
  }
  @Override
  protected RotatedSubtreeShape placeSubtree(Node subtree, ParentConnectorDirection childParentDirection) {
    throw new java.lang.IllegalStateException("Should not reach");
  }

  Orientation getOrientation() {
    return Orientation.fromValue(this.orientation);
  }

  void setOrientation(Orientation value){
    // Only the two axis orientations are accepted, matching the two branches in placeSubtree.
    switch (value) {
      case HORIZONTAL:
      case VERTICAL:
        this.orientation = (byte)value.getValue();
        break;
      default:
        throw new IllegalArgumentException();
    }
  }
  /**
   * The delegate placer responsible for arranging the secondary
   * children.
   */
  public INodePlacer getSecondaryPlacer() {
    return secondaryPlacer;
  }
  /**
   * The delegate placer responsible for arranging the primary
   * children.
   */
  public INodePlacer getPrimaryPlacer() {
    return primaryPlacer;
  }

  /**
   * Splits the root node into a primary and a secondary node for the
   * duration of the layout and joins them again afterwards.
   */
  private static class NodeSplitter implements IProcessor {
    private LayoutGraph graph;
    private Node treeNode;
    private Node primaryNode;
    private Node secondaryNode;
    private final DelegatingNodePlacer owner;

    NodeSplitter(DelegatingNodePlacer owner,LayoutGraph graph, Node treeNode) {
      this.owner = owner;
      this.graph = graph;
      this.treeNode = treeNode;
    }

    /**
     * Creates a primary and a secondary node, moves the primary children to
     * the first and the secondary children to the second and connects both
     * new nodes to the original node.
     */
    @Override
    public void preProcess(
        IDataMap subtreePlacers,
        IDataMap nodeLabelCandidates,
        IDataMap outEdgePortCandidates) {
      INodeLayout layout = graph.getNodeLayout(treeNode);

      // create and configure the new primaryNode node
      primaryNode = graph.createNode();
      INodeLayout n = graph.getLayout(primaryNode);
      // Each temporary node copies the root's size and location, so its shape matches the original
      // root.
      n.setSize(layout.getWidth(), layout.getHeight());
      n.setLocation(layout.getX(), layout.getY());

      // Each half of the children is laid out by its own delegate through the temporary node
      // assigned here.
      subtreePlacers.set(primaryNode, owner.primaryPlacer);

      // Copy the original node's data to the new node.
      nodeLabelCandidates.set(primaryNode, nodeLabelCandidates.get(treeNode));
      outEdgePortCandidates.set(primaryNode, outEdgePortCandidates.get(treeNode));

      // create and configure the new secondaryNode node
      secondaryNode = graph.createNode();
      n = graph.getLayout(secondaryNode);
      n.setSize(layout.getWidth(), layout.getHeight());
      n.setLocation(layout.getX(), layout.getY());

      subtreePlacers.set(secondaryNode, owner.secondaryPlacer);

      // Copy the original node's data to the new node.
      nodeLabelCandidates.set(secondaryNode, nodeLabelCandidates.get(treeNode));
      outEdgePortCandidates.set(secondaryNode, outEdgePortCandidates.get(treeNode));

      // collect the primary and the secondary nodes
      NodeList primaryChildren = owner.primaryChildren(treeNode, graph);
      NodeList secondaryChildren = owner.secondaryChildren(treeNode, graph);
      INodeCursor nc = primaryChildren.nodes();
      //put the primary children to the new primary node
      while (nc.ok()) {
        Node c = nc.node();
        Edge e = treeNode.getEdge(c);
        graph.changeEdge(e, primaryNode, e.target());
        nc.next();
      }

      //put the secondary children to the new secondary node
      nc = secondaryChildren.nodes();
      while (nc.ok()) {
        Node c = nc.node();
        Edge e = treeNode.getEdge(c);
        graph.changeEdge(e, secondaryNode, e.target());
        nc.next();
      }
      // These edges are created after the children have moved, so treeNode's only out-edges are to
      // the two new nodes, primary first. placeSubtree then takes primaryNode as the primary child.
      graph.createEdge(treeNode, primaryNode);
      graph.createEdge(treeNode, secondaryNode);
    }
    /**
     * Removes the temporarily created nodes from the graph and connects
     * their children to the original node again.
     */
    @Override
    public void postProcess() {
      Edge e = primaryNode.firstOutEdge();
      while (e != null) {
        // The next edge is saved before changeEdge, because moving e to treeNode takes it off
        // primaryNode's out-edge list.
        Edge next = e.nextOutEdge();
        graph.changeEdge(e, treeNode, e.target());
        e = next;
      }
      // Removing the node also removes the temporary edge from treeNode to it.
      graph.removeNode(primaryNode);

      Edge e2 = secondaryNode.firstOutEdge();
      while (e2 != null) {
        Edge next = e2.nextOutEdge();
        graph.changeEdge(e2, treeNode, e2.target());
        e2 = next;
      }
      graph.removeNode(secondaryNode);
    }
  }
}
