/*
 * Lays out a tree bottom-up. It picks a root, turns all edges away from it and checks for a tree
 * (or a cycle-free graph when several parents are allowed). It then assigns ports and connector
 * directions and calls each node's placer in post order, so every placer sees the finished shapes
 * of its children. Placers come from NODE_PLACER_DPKEY with defaultNodePlacer as fallback, and
 * their processors run before placement and, in reverse order, after it. SubtreeShape holds a
 * placed subtree's outline, bounds and connector, and it moves the real nodes and bends when it is
 * moved.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tree layout whose subtrees are placed bottom-up by node placers. Each node placer gets the
 * {@link SubtreeShape shapes} of the already placed child subtrees and returns the shape of the
 * subtree of its root.
 */
public class TreeLayout extends MultiStageLayout {

  /**
   * Key of a data provider that marks the nodes that may be used as roots.
   */
  public static final NodeDpKey<Boolean> SELECTED_ROOT_DPKEY =
      new NodeDpKey<>(Boolean.class, TreeLayout.class, "SelectedRootDpKey");

  /**
   * Key of a data provider that holds the {@link INodePlacer} of each node.
   */
  public static final NodeDpKey<INodePlacer> NODE_PLACER_DPKEY =
      new NodeDpKey<>(INodePlacer.class, TreeLayout.class, "NodePlacerDpKey");

  /**
   * Key of a data provider that holds a comparator for the outgoing edges of each node.
   */
  public static final NodeDpKey<Comparator> OUT_EDGE_COMPARATOR_DPKEY =
      new NodeDpKey<>(Comparator.class, TreeLayout.class, "OutEdgeComparatorDpKey");

  /**
   * Key of a data provider that holds the {@link IPortAssignment} of each node.
   */
  public static final NodeDpKey<IPortAssignment> PORT_ASSIGNMENT_DPKEY =
      new NodeDpKey<>(IPortAssignment.class, TreeLayout.class, "PortAssignmentDpKey");

  /**
   * Key of a data provider that holds the {@link MultiParentDescriptor} of each node.
   */
  public static final NodeDpKey<MultiParentDescriptor> MULTI_PARENT_DESCRIPTOR_DPKEY =
      new NodeDpKey<>(MultiParentDescriptor.class, TreeLayout.class, "MultiParentDescriptorDpKey");

  private INodePlacer defaultNodePlacer;
  private IPortAssignment defaultPortAssignment;
  private boolean multiParentAllowed;
  private boolean integratedEdgeLabelingEnabled;
  private boolean nodeLabelConsiderationEnabled;
  private boolean groupingSupportEnabled;
  private final EdgeLabelOrientationSupport edgeLabelOrientationSupport = new EdgeLabelOrientationSupport();
  /**
   * Set only while applyLayoutCore runs and reset to null in its finally block, so methods that
   * read it see null outside a layout.
   */
  private LayoutGraph graph;
  private IDataProvider labelLayoutData;
  private IEdgeMap edgeFlow;

  public TreeLayout() {
    defaultNodePlacer = new SimpleNodePlacer();
    defaultPortAssignment = new DefaultPortAssignment(PortAssignmentMode.NONE);
  }

  public INodePlacer getDefaultNodePlacer() {
    return defaultNodePlacer;
  }

  public void setDefaultNodePlacer(INodePlacer placer) {
    if (placer == null) {
      throw new IllegalArgumentException("placer must not be null");
    }
    defaultNodePlacer = placer;
  }

  public IPortAssignment getDefaultPortAssignment() {
    return defaultPortAssignment;
  }

  public void setDefaultPortAssignment(IPortAssignment portAssignment) {
    if (portAssignment == null) {
      throw new IllegalArgumentException("portAssignment must not be null");
    }
    defaultPortAssignment = portAssignment;
  }

  public boolean isMultiParentAllowed() {
    return multiParentAllowed;
  }

  public void setMultiParentAllowed(boolean allowed) {
    multiParentAllowed = allowed;
  }

  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabelingEnabled;
  }

  public void setIntegratedEdgeLabelingEnabled(boolean enabled) {
    integratedEdgeLabelingEnabled = enabled;
  }

  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  public void setNodeLabelConsiderationEnabled(boolean enabled) {
    nodeLabelConsiderationEnabled = enabled;
  }

  public boolean isGroupingSupportEnabled() {
    return groupingSupportEnabled;
  }

  public void setGroupingSupportEnabled(boolean enabled) {
    groupingSupportEnabled = enabled;
  }

  /**
   * Returns the support that turns edge labels back after the layout.
   */
  EdgeLabelOrientationSupport rp() {
    return edgeLabelOrientationSupport;
  }

  /**
   * Returns the label layout data of the edges during the layout, or <code>null</code>.
   */
  IDataProvider pp() {
    return labelLayoutData;
  }

  /**
   * Returns the flow direction of the edges during the layout, or <code>null</code>.
   */
  IEdgeMap sp() {
    return edgeFlow;
  }

  /** Same as {@link #rp()}. */
  EdgeLabelOrientationSupport zk() {
    return rp();
  }

  /** Same as {@link #pp()}. */
  IDataProvider al() {
    return pp();
  }

  /** Same as {@link #sp()}. */
  IEdgeMap wk() {
    return sp();
  }

  /**
   * Returns the comparator for the outgoing edges of the given node: the one given by the
   * {@link #OUT_EDGE_COMPARATOR_DPKEY} data provider, else the one of the node's placer, else
   * <code>null</code>.
   */
  public Comparator<Object> getOutEdgeComparer(Node node) {
    // Outside a layout no graph is known, so no comparator is returned.
    if (graph == null) {
      return null;
    }
    final IDataProvider comparators = graph.getDataProvider(OUT_EDGE_COMPARATOR_DPKEY);
    final Object comparator = comparators != null ? comparators.get(node) : null;
    // A provider value that is not a Comparator, such as null, falls through to the placer's
    // from-sketch comparator.
    if (comparator instanceof Comparator) {
      return (Comparator<Object>) comparator;
    }
    final IDataProvider placers = graph.getDataProvider(NODE_PLACER_DPKEY);
    final Object stored = placers != null ? placers.get(node) : null;
    // Uses the same placer fallback as applyLayoutCore, so the comparator matches the placer that
    // places the node.
    final Object placer = stored instanceof INodePlacer ? stored : defaultNodePlacer;
    if (placer instanceof IFromSketchNodePlacer) {
      return ((IFromSketchNodePlacer) placer).createFromSketchComparator();
    }
    return null;
  }

  /**
   * Sorts the outgoing edges of the given node with its {@link #getOutEdgeComparer(Node) comparator}.
   */
  void yc(Node node) {
    final Comparator<Object> comparator = getOutEdgeComparer(node);
    if (comparator != null) {
      node.sortOutEdges(comparator);
    }
  }

  /**
   * Sorts the given out-edges of the node with its comparator, or with the given one if the node
   * has none; the list stays as it is if neither exists.
   */
  public void sortOutEdges(Node node, EdgeList edges, Comparator<Object> fallback) {
    Comparator<Object> comparator = getOutEdgeComparer(node);
    if (comparator == null) {
      comparator = fallback;
    }
    if (comparator != null) {
      edges.sort(comparator);
    }
  }

  /**
   * Creates the shape of a single node of the graph that is laid out.
   */
  public SubtreeShape createNodeShape(Node node) {
    // The shape reads the node's current position and its in-edge target point, so it must be
    // created after ports are assigned and after any moves it should reflect.
    return new SubtreeShape(graph, node);
  }

  @Override
  protected void applyLayoutCore(LayoutGraph graph) {
    // An empty graph is left untouched, and the graph field is never set.
    if (graph.isEmpty()) {
      return;
    }
    this.graph = graph;
    final IDataProvider placerDp = graph.getDataProvider(NODE_PLACER_DPKEY);
    final IDataProvider portDp = graph.getDataProvider(PORT_ASSIGNMENT_DPKEY);
    final IDataProvider comparatorDp = graph.getDataProvider(OUT_EDGE_COMPARATOR_DPKEY);
    final INodeMap placers = graph.createNodeMap();
    final INodeMap connectors = graph.createNodeMap();
    final INodeMap subtreeShapes = graph.createNodeMap();
    final INodeMap nodeShapes = graph.createNodeMap();
    final List<IProcessor> processors = new ArrayList<>();
    EdgeList reversed = new EdgeList();
    try {
      // Each node's placer is fixed once in placers; all later steps, including the processors'
      // preProcess, get this map.
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final Object placer = placerDp != null ? placerDp.get(n) : null;
        placers.set(n, placer instanceof INodePlacer ? placer : defaultNodePlacer);
      }
      // The root must be known first, because directFrom turns every edge away from it.
      final Node root = findRoot(graph);
      // reversed is filled before the tree check, so the finally block turns the edges back even
      // when the check throws.
      reversed = directFrom(graph, root);
      // The check runs on the turned edges. With multiParentAllowed off, a node with two in-edges
      // or any directed cycle aborts the layout with the exception.
      if (!d(graph, groupingSupportEnabled, multiParentAllowed)) {
        throw new InvalidGraphStructureException("Graph is not a tree");
      }
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        // A null processor means the placer needs no extra steps.
        final IProcessor processor = ((INodePlacer) placers.get(n)).createProcessor(this, graph, n);
        if (processor != null) {
          processors.add(processor);
        }
      }
      for (IProcessor processor : processors) {
        processor.preProcess(placers, connectors, subtreeShapes);
      }
      // In this order every node comes after its children, which the placement loop below relies
      // on.
      final NodeList order = postOrder(graph, root);
      // ports and the directions of the edges to the parents are fixed before any subtree is placed
      for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final Object comparator = comparatorDp != null ? comparatorDp.get(n) : null;
        if (comparator instanceof Comparator) {
          // Only the provider's comparator is applied here, not the placer's from-sketch
          // comparator that getOutEdgeComparer would add.
          n.sortOutEdges((Comparator<Object>) comparator);
        }
        // Ports come before any shape is made, since SubtreeShape takes the target point of the
        // in-edge as its connector.
        final Object assignment = portDp != null ? portDp.get(n) : null;
        ((IPortAssignment) (assignment instanceof IPortAssignment ? assignment : defaultPortAssignment))
            .assignPorts(graph, n);
        final INodePlacer placer = (INodePlacer) placers.get(n);
        if (placer != null) {
          placer.determineChildConnectors(n, connectors);
        }
      }
      for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final INodePlacer placer = (INodePlacer) placers.get(n);
        // A node whose placer entry is null is skipped and gets no subtree shape.
        if (placer == null) {
          continue;
        }
        // Node shapes are made right before placement, after the child subtrees were placed and
        // moved, so they read the current positions.
        for (IEdgeCursor ec = n.getOutEdgeCursor(); ec.ok(); ec.next()) {
          nodeShapes.set(ec.edge().target(), createNodeShape(ec.edge().target()));
        }
        nodeShapes.set(n, createNodeShape(n));
        // connectors holds what the parent's determineChildConnectors stored for n; the root has
        // no entry and gets NORTH.
        final SubtreeShape shape = placer.placeSubtree(nodeShapes, subtreeShapes, graph, n,
            connectorDirection(connectors.get(n)));
        subtreeShapes.set(n, shape);
      }
    } finally {
      // Processors are finished in reverse order of creation, and this also runs when the layout
      // throws.
      for (int i = processors.size() - 1; i >= 0; i--) {
        processors.get(i).postProcess();
      }
      graph.disposeNodeMap(placers);
      graph.disposeNodeMap(connectors);
      graph.disposeNodeMap(subtreeShapes);
      graph.disposeNodeMap(nodeShapes);
      // the edges keep the direction they had before the layout
      for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
      }
      this.graph = null;
    }
  }

  /**
   * Returns the direction a placer stored for a node, either as a constant or as its value; a node
   * without one (the root) is connected at the north.
   */
  private static ParentConnectorDirection connectorDirection(Object stored) {
    // Accepts either the enum or its int value; an int equal to NONE's value, or any other object,
    // falls back to NORTH.
    if (stored instanceof ParentConnectorDirection) {
      return (ParentConnectorDirection) stored;
    }
    if (stored instanceof Number && ((Number) stored).intValue() != ParentConnectorDirection.NONE.value()) {
      return ParentConnectorDirection.fromOrdinal(((Number) stored).intValue());
    }
    return ParentConnectorDirection.NORTH;
  }

  private static Node findRoot(LayoutGraph graph) {
    // The root is the first node marked by SELECTED_ROOT_DPKEY, else the first node without
    // in-edges, else the first node. A non-empty graph always yields a root.
    final IDataProvider selected = graph.getDataProvider(SELECTED_ROOT_DPKEY);
    if (selected != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (selected.getBool(nc.node())) {
          return nc.node();
        }
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        return nc.node();
      }
    }
    return graph.firstNode();
  }

  /**
   * Reverses the edges that point towards the given root, so that all tree edges point away from it,
   * and returns the reversed edges.
   */
  private static EdgeList directFrom(LayoutGraph graph, Node root) {
    final EdgeList reversed = new EdgeList();
    final NodeList queue = new NodeList();
    // Breadth-first search over edges in both directions: the edge that first reaches a node
    // becomes its tree edge, and it is collected if it pointed toward v.
    final INodeMap seen = graph.createNodeMap();
    try {
      queue.add(root);
      seen.setBool(root, true);
      while (!queue.isEmpty()) {
        final Node v = queue.popNode();
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node w = e.opposite(v);
          if (!seen.getBool(w)) {
            seen.setBool(w, true);
            // Edges that reach an already seen node keep their direction, as do edges among nodes
            // that the search never reaches.
            if (e.source() != v) {
              reversed.add(e);
            }
            queue.add(w);
          }
        }
      }
    } finally {
      graph.disposeNodeMap(seen);
    }
    // The edges are reversed only after the search is done; applyLayoutCore later uses the same
    // list to turn them back.
    for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    return reversed;
  }

  private static NodeList postOrder(LayoutGraph graph, Node root) {
    // Both traversals list every parent before its children, so building the result with addFirst
    // puts each node after all of its descendants.
    final NodeList preOrder = new NodeList();
    final NodeList stack = new NodeList();
    stack.add(root);
    while (!stack.isEmpty()) {
      final Node v = stack.popNode();
      preOrder.add(v);
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        stack.add(ec.edge().target());
      }
    }
    final NodeList result = new NodeList();
    for (INodeCursor nc = preOrder.nodes(); nc.ok(); nc.next()) {
      result.addFirst(nc.node());
    }
    return result;
  }

  /**
   * Returns whether the graph can be laid out as a tree: every node has at most one parent, and no
   * cycle exists. With <code>multiParent</code>, nodes may have more than one parent as long as no
   * directed cycle exists. Group nodes are not checked when grouping is supported.
   */
  static boolean d(LayoutGraph graph, boolean groupingSupported, boolean multiParent) {
    final INodeMap state = graph.createNodeMap();
    try {
      // Without multiParent, any in-degree above 1 fails at once.
      if (!multiParent) {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          if (nc.node().inDegree() > 1) {
            return false;
          }
        }
      }
      // state is shared across the starts, so nodes finished by an earlier search (state 2) are
      // never searched again and the check stays linear in nodes plus edges.
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (state.getInt(nc.node()) == 0 && hasCycle(nc.node(), state)) {
          return false;
        }
      }
      return true;
    } finally {
      graph.disposeNodeMap(state);
    }
  }

  // state 1: on the current path, 2: done
  private static boolean hasCycle(Node start, INodeMap state) {
    // Iterative depth-first search that keeps one edge cursor per node on the path instead of
    // recursing.
    final List<IEdgeCursor> cursors = new ArrayList<>();
    final List<Node> path = new ArrayList<>();
    state.setInt(start, 1);
    path.add(start);
    cursors.add(start.getOutEdgeCursor());
    while (!path.isEmpty()) {
      final IEdgeCursor ec = cursors.get(cursors.size() - 1);
      if (ec.ok()) {
        final Node w = ec.edge().target();
        // The cursor advances before the search descends, so the next edge is checked when the
        // search returns to this node.
        ec.next();
        // Reaching a node still on the path means a directed cycle. A node in state 2 was fully
        // explored, and reaching it again is no cycle.
        if (state.getInt(w) == 1) {
          return true;
        }
        if (state.getInt(w) == 0) {
          state.setInt(w, 1);
          path.add(w);
          cursors.add(w.getOutEdgeCursor());
        }
      } else {
        state.setInt(path.remove(path.size() - 1), 2);
        cursors.remove(cursors.size() - 1);
      }
    }
    return false;
  }

  /**
   * Returns the edges of the graph that have to be reversed so that every edge points away from a
   * root; with <code>fromSources</code> all nodes without in-edges are taken as roots, otherwise
   * only the selected (or first) root.
   */
  static EdgeList n(LayoutGraph graph, boolean fromSources) {
    final EdgeList result = new EdgeList();
    final INodeMap seen = graph.createNodeMap();
    final NodeList queue = new NodeList();
    try {
      // With fromSources every node without in-edges starts the search together, so each source
      // claims the nodes nearest to it.
      if (fromSources) {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          if (nc.node().inDegree() == 0) {
            queue.add(nc.node());
            seen.setBool(nc.node(), true);
          }
        }
      }
      // If there is no source, or fromSources is false, the single root from findRoot is used; an
      // empty graph gives an empty list.
      if (queue.isEmpty() && !graph.isEmpty()) {
        queue.add(findRoot(graph));
        seen.setBool(queue.firstNode(), true);
      }
      while (!queue.isEmpty()) {
        final Node v = queue.popNode();
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node w = e.opposite(v);
          if (!seen.getBool(w)) {
            seen.setBool(w, true);
            // Unlike directFrom, the edges are only collected here and not reversed.
            if (e.target() == v) {
              result.add(e);
            }
            queue.add(w);
          }
        }
      }
    } finally {
      graph.disposeNodeMap(seen);
    }
    return result;
  }

  /**
   * Returns the out-edge of the given node that leads to its middle child, or <code>null</code> if
   * the node has no children.
   */
  static Edge l(Node node, LayoutGraph graph) {
    return findNextChildEdge(new EdgeList(node.getOutEdgeCursor()), graph);
  }

  /**
   * Returns whether the given node has exactly one child.
   */
  static boolean k(Node node, LayoutGraph graph) {
    return node.outDegree() == 1;
  }

  /**
   * Returns the edge in the middle of the given child edges, or <code>null</code> for an even count
   * (then no single child lies in the middle).
   */
  public static Edge findNextChildEdge(EdgeList childEdges, LayoutGraph graph) {
    // Null and even counts, including zero, have no middle. Example: 5 edges give index 2, the
    // third edge.
    if (childEdges == null || childEdges.size() % 2 == 0) {
      return null;
    }
    final int middle = childEdges.size() / 2;
    int index = 0;
    for (IEdgeCursor ec = childEdges.edges(); ec.ok(); ec.next(), index++) {
      if (index == middle) {
        return ec.edge();
      }
    }
    return null;
  }

  /**
   * The outline of a placed subtree: its border lines on the four sides, its bounds, the connector
   * where the edge to the parent ends, and the points of that edge. Moving a shape moves the nodes
   * and edge points of the subtree in the graph.
   */
  public static class SubtreeShape {
    private final LayoutGraph graph;
    private final Node root;
    // border lines indexed by BorderLineSide values (north, east, south, west)
    private final BorderLine[] borders = new BorderLine[4];
    /**
     * The bounds start inverted so that the first addBoundsToShape sets them.
     */
    private double minX = Double.MAX_VALUE;
    private double minY = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;
    private double connectorX;
    private double connectorY;
    // points of the edge to the parent, beginning next to the connector
    private final List<YPoint> targetPoints = new ArrayList<>();
    // a placer may merge the same child shape more than once: each node and edge is kept once
    private final Set<Node> nodes = new LinkedHashSet<>();
    // edges whose points belong to this shape
    private final Set<Edge> edges = new LinkedHashSet<>();
    /**
     * nodeBounds holds only the root node's rectangle and moves with the shape, while bounds is
     * one object reused by h().
     */
    private final _b nodeBounds;
    private final _c bounds = new _c();

    SubtreeShape(LayoutGraph graph, Node root) {
      this.graph = graph;
      this.root = root;
      nodes.add(root);
      final double x = graph.getX(root);
      final double y = graph.getY(root);
      final double w = graph.getWidth(root);
      final double h = graph.getHeight(root);
      nodeBounds = new _b(x, y, w, h);
      addBoundsToShape(x, y, w, h);
      // The connector starts at the target end of the first in-edge, so ports must be assigned
      // beforehand; a node without an in-edge uses its center.
      final Edge in = root.firstInEdge();
      if (in != null) {
        final YPoint p = graph.getTargetPointAbs(in);
        connectorX = p.getX();
        connectorY = p.getY();
      } else {
        connectorX = graph.getCenterX(root);
        connectorY = graph.getCenterY(root);
      }
    }

    /**
     * Returns the root of the subtree.
     */
    public Node c() {
      return root;
    }

    public double getMinX() {
      return minX;
    }

    public double getMinY() {
      return minY;
    }

    public double getMaxX() {
      return maxX;
    }

    public double getMaxY() {
      return maxY;
    }

    public double getConnectorX() {
      return connectorX;
    }

    public double getConnectorY() {
      return connectorY;
    }

    /**
     * Returns the border line of the given side (see {@link BorderLineSide}).
     */
    public BorderLine getBorderLine(int side) {
      return borders[side];
    }

    /**
     * Returns the bounds of the shape.
     */
    public SubtreeBounds getBounds() {
      // Returns a new object on each call, unlike h().
      return new SubtreeBounds(minX, minY, maxX, maxY);
    }

    /**
     * Returns the bounds of the whole subtree.
     */
    public _c h() {
      // The same object is returned on every call and overwritten each time, so a caller that
      // keeps it sees later values.
      bounds.c(minX, maxX, minY, maxY);
      return bounds;
    }

    /**
     * Returns the bounds of the root node.
     */
    public _b r() {
      return nodeBounds;
    }

    /**
     * Replaces the border line of the given side.
     */
    void setBorderLine(int side, BorderLine line) {
      borders[side] = line;
    }

    /**
     * Sets the bounds of the shape.
     */
    void setBounds(double minX, double minY, double maxX, double maxY) {
      this.minX = minX;
      this.minY = minY;
      this.maxX = maxX;
      this.maxY = maxY;
    }

    /**
     * Sets the connector, the point where the edge to the parent ends.
     */
    void setConnector(double x, double y) {
      connectorX = x;
      connectorY = y;
    }

    /**
     * Returns the out-edges of the root, in their current order.
     */
    public EdgeList getChildEdges() {
      return new EdgeList(root.getOutEdgeCursor());
    }

    /**
     * Moves the shape, its nodes and its edge points by the given offsets.
     */
    public void move(double dx, double dy) {
      // A zero move returns early and skips all graph updates.
      if (dx == 0 && dy == 0) {
        return;
      }
      for (int side = 0; side < 4; side++) {
        final BorderLine line = borders[side];
        if (line == null) {
          continue;
        }
        // North and south lines get dx as offset and dy as value offset; east and west lines get
        // the two swapped.
        final boolean horizontal = side == BorderLineSide.NORTH.value() || side == BorderLineSide.SOUTH.value();
        line.addOffset(horizontal ? dx : dy);
        line.addValueOffset(horizontal ? dy : dx);
      }
      minX += dx;
      maxX += dx;
      minY += dy;
      maxY += dy;
      connectorX += dx;
      connectorY += dy;
      nodeBounds.b(dx, dy);
      // Target points are stored by value, so the list gets moved copies.
      for (int i = 0; i < targetPoints.size(); i++) {
        final YPoint p = targetPoints.get(i);
        targetPoints.set(i, new YPoint(p.getX() + dx, p.getY() + dy));
      }
      for (Node n : nodes) {
        graph.moveBy(n, dx, dy);
      }
      // Only the edges collected by mergeWith have their bends moved here.
      for (Edge e : edges) {
        final IEdgeLayout layout = graph.getLayout(e);
        for (int i = 0; i < layout.pointCount(); i++) {
          final YPoint p = layout.getPoint(i);
          layout.setPoint(i, p.getX() + dx, p.getY() + dy);
        }
      }
    }

    /**
     * Adds a rectangle to the outline of the shape.
     */
    public void addBoundsToShape(double x, double y, double width, double height) {
      // North and west keep the minimum at each position and south and east the maximum, so each
      // line stays the outermost extent on its side. Example: x 10..30, y 5..25 adds a north line
      // over 10..30 at 5 and an east line over 5..25 at 30.
      mergeBorder(BorderLineSide.NORTH.value(), new BorderLine(x, x + width, y), false);
      mergeBorder(BorderLineSide.SOUTH.value(), new BorderLine(x, x + width, y + height), true);
      mergeBorder(BorderLineSide.EAST.value(), new BorderLine(y, y + height, x + width), true);
      mergeBorder(BorderLineSide.WEST.value(), new BorderLine(y, y + height, x), false);
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x + width);
      maxY = Math.max(maxY, y + height);
    }

    /**
     * Adds the bounding box of the given (for example label) rectangle to the outline.
     */
    public void b(YOrientedRectangle rectangle) {
      final YRectangle box = rectangle.getBoundingBox();
      addBoundsToShape(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }

    private void mergeBorder(int side, BorderLine line, boolean max) {
      if (line.firstSegment() == null) {
        // an empty extent (zero width or height) still counts at its single position
        return;
      }
      if (borders[side] == null) {
        borders[side] = line;
      } else if (max) {
        borders[side].mergeWithMax(line);
      } else {
        borders[side].mergeWithMin(line);
      }
    }

    /**
     * Adds a line segment (for example a piece of an edge) to the outline of the shape.
     */
    public void addLineSegment(double x1, double y1, double x2, double y2) {
      final double x = Math.min(x1, x2);
      final double y = Math.min(y1, y2);
      // An extent below 1 is raised to 1 and centered on the line, so a straight piece still has
      // an area. Example: (10, 0) to (10, 50) becomes x 9.5..10.5, y 0..50.
      final double w = Math.max(Math.abs(x2 - x1), 1);
      final double h = Math.max(Math.abs(y2 - y1), 1);
      addBoundsToShape(x - (Math.abs(x2 - x1) < 1 ? 0.5 : 0), y - (Math.abs(y2 - y1) < 1 ? 0.5 : 0), w, h);
    }

    /**
     * Appends a point to the edge to the parent; the connector moves to that point once
     * {@link #updateConnectorShape()} is called.
     */
    public void addTargetPoint(double x, double y) {
      targetPoints.add(new YPoint(x, y));
    }

    /**
     * Appends the bends of the given edge layout (which runs from the parent to the root) to the
     * points of the edge to the parent, beginning with the bend next to the root.
     */
    public void appendTargetPoints(IEdgeLayout layout) {
      // The points are walked backwards so that the list starts next to the root, the same order
      // that addTargetPoint builds.
      for (int i = layout.pointCount() - 1; i >= 0; i--) {
        final YPoint p = layout.getPoint(i);
        targetPoints.add(p);
      }
    }

    /**
     * Adds the segments of the edge to the parent to the outline, and makes the last point the new
     * connector.
     */
    public void updateConnectorShape() {
      // Each leg from the connector through the target points becomes a thin rectangle. The last
      // point becomes the connector, so the parent's edge ends where the child's routing ended.
      double x = connectorX;
      double y = connectorY;
      for (YPoint p : targetPoints) {
        addLineSegment(x, y, p.getX(), p.getY());
        x = p.getX();
        y = p.getY();
      }
      connectorX = x;
      connectorY = y;
    }

    /**
     * Merges the given child shape into this one: its outline, its nodes and its edge to the
     * parent, which gets the child's target points as bends.
     */
    public void mergeWith(SubtreeShape other) {
      for (int side = 0; side < 4; side++) {
        if (other.borders[side] != null) {
          // South and east merge by maximum, and north and west by minimum, as in
          // addBoundsToShape.
          final boolean max = side == BorderLineSide.SOUTH.value() || side == BorderLineSide.EAST.value();
          mergeBorder(side, other.borders[side].createCopy(false, false), max);
        }
      }
      minX = Math.min(minX, other.minX);
      minY = Math.min(minY, other.minY);
      maxX = Math.max(maxX, other.maxX);
      maxY = Math.max(maxY, other.maxY);
      nodes.addAll(other.nodes);
      edges.addAll(other.edges);
      final Edge in = other.root.firstInEdge();
      // Only the child's edge from this root gets bends, and any old bends are cleared first. The
      // target points run from the child outward, so they are added in reverse to run from parent
      // to child; example: points p1 (next to the child) and p2 become the bends p2, p1.
      if (in != null && in.source() == root) {
        final IEdgeLayout layout = graph.getLayout(in);
        layout.clearPoints();
        for (int i = other.targetPoints.size() - 1; i >= 0; i--) {
          final YPoint p = other.targetPoints.get(i);
          layout.addPoint(p.getX(), p.getY());
        }
        edges.add(in);
      }
    }

    /**
     * The bounds of a subtree shape.
     */
    public static class SubtreeBounds {
      private final double minX;
      private final double minY;
      private final double maxX;
      private final double maxY;

      SubtreeBounds(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
      }

      public double getMinX() {
        return minX;
      }

      public double getMinY() {
        return minY;
      }

      public double getMaxX() {
        return maxX;
      }

      public double getMaxY() {
        return maxY;
      }
    }

    /**
     * The extents of a subtree shape, with their centers.
     */
    public static class SubtreeExtents extends SubtreeBounds {
      SubtreeExtents(double minX, double minY, double maxX, double maxY) {
        super(minX, minY, maxX, maxY);
      }

      public double getCenterX() {
        return (getMinX() + getMaxX()) * 0.5;
      }

      public double getCenterY() {
        return (getMinY() + getMaxY()) * 0.5;
      }
    }

    /**
     * A rectangle given by its minimum and maximum coordinates: the bounds of the root node of a
     * shape.
     */
    public static class _b {
      private double x;
      private double y;
      private double width;
      private double height;

      _b(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
      }

      /** Returns the minimum x. */
      public double i() {
        return x;
      }

      /** Returns the maximum x. */
      public double g() {
        return x + width;
      }

      /** Returns the minimum y. */
      public double h() {
        return y;
      }

      /** Returns the maximum y. */
      public double e() {
        return y + height;
      }

      /** Returns the minimum y (the top of the node). */
      public double f() {
        return y;
      }

      /** Returns the height. */
      public double c() {
        return height;
      }

      /** Moves the rectangle. */
      public void b(double dx, double dy) {
        x += dx;
        y += dy;
      }

      /** Extends the rectangle so that it contains the given one. */
      public void b(double minX, double maxX, double minY, double maxY) {
        final double nMinX = Math.min(x, minX);
        final double nMinY = Math.min(y, minY);
        // The width and height use the old x and y before these are replaced. Example: x 10 and
        // width 20, merged with 0..25, give x 0 and width 30.
        width = Math.max(x + width, maxX) - nMinX;
        height = Math.max(y + height, maxY) - nMinY;
        x = nMinX;
        y = nMinY;
      }

      /** Sets the rectangle. */
      public void c(double minX, double maxX, double minY, double maxY) {
        x = minX;
        y = minY;
        width = maxX - minX;
        height = maxY - minY;
      }
    }

    /**
     * The bounds of a whole subtree shape.
     */
    public static class _c {
      private double minX;
      private double maxX;
      private double minY;
      private double maxY;

      /** Returns the minimum x. */
      public double i() {
        return minX;
      }

      /** Returns the maximum x. */
      public double g() {
        return maxX;
      }

      /** Returns the minimum y. */
      public double h() {
        return minY;
      }

      /** Returns the maximum y. */
      public double e() {
        return maxY;
      }

      /** Returns the center x. */
      public double f() {
        return (minX + maxX) * 0.5;
      }

      /** Returns the width. */
      public double b() {
        return maxX - minX;
      }

      /** Moves the bounds. */
      public void b(double dx, double dy) {
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
      }

      /** Sets the bounds. */
      public void c(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
      }
    }
  }
}
