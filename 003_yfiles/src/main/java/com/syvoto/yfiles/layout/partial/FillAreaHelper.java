package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLabelLayout;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the {@link FillAreaLayoutEngine}: the components and node groups that move as a
 * whole, the edge labels that follow their edges, the frame of auxiliary nodes around the graph,
 * and the boxes of nodes and edges.
 */
final class FillAreaHelper {
  /**
   * The width of the auxiliary nodes of the frame; nodes that are not wider are not rated.
   */
  static final double MIN_WIDTH = 1;

  /**
   * The insets of edges without insets of their own.
   */
  static final YInsets DEFAULT_INSETS = YInsets.fromTLBR(0, 0, 0, 0);

  private FillAreaHelper() {
  }

  // ---- components -------------------------------------------------------------------------------

  /**
   * Stores the component of each node in the map: with {@link FillAreaLayout.ComponentAssignmentStrategy#SINGLE}
   * each node forms a component, with {@link FillAreaLayout.ComponentAssignmentStrategy#CONNECTED} each connected
   * component, and with {@link FillAreaLayout.ComponentAssignmentStrategy#CUSTOMIZED} the nodes with the same id given
   * by the provider of the key (a node without an id forms its own). The content of a group node belongs to the
   * component of its outermost group, so a group always moves as a whole.
   */
  static void assignComponents(LayoutGraph graph, byte strategy, Object componentIdKey, INodeMap componentMap) {
    // The connected components are computed only for CONNECTED, and the map is disposed once each
    // node's number has been copied out.
    INodeMap connected = null;
    if (strategy == (byte) FillAreaLayout.ComponentAssignmentStrategy.CONNECTED.value()) {
      connected = graph.createNodeMap();
      GraphConnectivity.connectedComponents(graph, connected);
    }
    // The provider is read only for CUSTOMIZED; for the other strategies it stays null, so only
    // the connected number or the node itself can become the id.
    final IDataProvider ids = strategy == (byte) FillAreaLayout.ComponentAssignmentStrategy.CUSTOMIZED.value()
        ? graph.getDataProvider(componentIdKey) : null;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      // The node itself is the default id, so with SINGLE, or a node without a custom id, the node
      // forms a component of its own.
      Object id = node;
      if (connected != null) {
        // Boxed numbers compare by equals, so nodes of one connected component share a key in the
        // maps and sets that group them.
        id = Integer.valueOf(connected.getInt(node));
      } else if (ids != null && ids.get(node) != null) {
        id = ids.get(node);
      }
      componentMap.set(node, id);
    }
    if (connected != null) {
      graph.disposeNodeMap(connected);
    }
    // This runs after every node has an id. An outermost node's parent is the root, so this pass
    // never changes its id, and its content reads the right value whatever the node order.
    if (GroupingSupport.isGrouped(graph)) {
      final GroupingSupport grouping = new GroupingSupport(graph);
      try {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          Node outermost = nc.node();
          // This climbs until the parent is the root or absent, so the node it ends on is a
          // top-level node.
          for (Node parent = grouping.getParent(outermost); parent != null && parent != grouping.getRoot();
               parent = grouping.getParent(parent)) {
            outermost = parent;
          }
          if (outermost != nc.node()) {
            componentMap.set(nc.node(), componentMap.get(outermost));
          }
        }
      } finally {
        // The grouping support is released even if the loop throws.
        grouping.dispose();
      }
    }
  }

  /**
   * Returns the components of the nodes, as given by the map filled by {@link #assignComponents}. Each component
   * knows the groups of the edge labels (may be <code>null</code>) of its inner edges.
   */
  static ComponentLayout[] createComponents(LayoutGraph graph, EdgeLabelGroup[] edgeLabelGroups, INodeMap componentMap) {
    // Insertion order keeps the components in the order of their first node in the cursor, so the
    // result does not depend on hash order.
    final Map<Object, ComponentLayout> components = new LinkedHashMap<Object, ComponentLayout>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Object id = componentMap.get(nc.node());
      // A node without an id joins no component.
      if (id == null) {
        continue;
      }
      ComponentLayout component = components.get(id);
      if (component == null) {
        component = new ComponentLayout(graph, id);
        components.put(id, component);
      }
      component.nodes.add(nc.node());
    }
    if (edgeLabelGroups != null) {
      for (EdgeLabelGroup group : edgeLabelGroups) {
        final Object source = componentMap.get(group.edge.source());
        // A label group joins only when both ends share a component, so labels of edges between
        // components belong to none. Since the id is not null, the node loop has already created
        // its component.
        if (source != null && source.equals(componentMap.get(group.edge.target()))) {
          components.get(source).labelGroups.add(group);
        }
      }
    }
    return components.values().toArray(new ComponentLayout[0]);
  }

  /**
   * Returns whether all nodes of the component are marked by the provider of {@link FillAreaLayout#FIXED_NODE_DPKEY}.
   */
  static boolean isFixed(ComponentLayout component) {
    // Without the provider, no component counts as fixed.
    final IDataProvider fixed = component.graph.getDataProvider(FillAreaLayout.FIXED_NODE_DPKEY);
    if (fixed == null) {
      return false;
    }
    for (INodeCursor nc = component.nodes.nodes(); nc.ok(); nc.next()) {
      if (!fixed.getBool(nc.node())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether the component has a single node, so there are no inner edges to take along.
   */
  static boolean isSkipped(ComponentLayout component) {
    // This also holds for a component without nodes.
    return component.nodes.size() < 2;
  }

  /**
   * The nodes of a component; they move as a whole.
   */
  static final class ComponentLayout {
    private final LayoutGraph graph;
    private final Object id;
    private final NodeList nodes = new NodeList();
    private final List<EdgeLabelGroup> labelGroups = new ArrayList<EdgeLabelGroup>();
    private final EdgeList hiddenEdges = new EdgeList();

    ComponentLayout(LayoutGraph graph, Object id) {
      this.graph = graph;
      this.id = id;
    }

    /**
     * Maps the nodes of the component to this component.
     */
    void applyComponent(INodeMap componentMap) {
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        componentMap.set(nc.node(), this);
      }
    }

    /**
     * Maps the nodes of the component to this component and hides the edges between them: they move along with
     * the component and need not be kept clear of it.
     */
    void layoutComponent(LayoutGraph graph, LayoutGraphHider hider, INodeMap componentMap) {
      // The nodes are now mapped to this object instead of the id until resetComponent maps them
      // back.
      applyComponent(componentMap);
      final Set<Object> members = new HashSet<Object>(nodes);
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        // Only out-edges are scanned, so each inner edge, self-loops included, is recorded once.
        for (IEdgeCursor ec = nc.node().getOutEdgeCursor(); ec.ok(); ec.next()) {
          if (members.contains(ec.edge().target())) {
            hiddenEdges.add(ec.edge());
          }
        }
      }
      // Hiding happens in a second pass, so no out-edge cursor is walked while its edges are
      // hidden.
      for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
        hider.hide(ec.edge());
      }
    }

    /**
     * Forgets the hidden edges (the hider shows them again) and, if a map is given, maps the nodes back to the id of
     * the component.
     */
    void resetComponent(INodeMap componentMap) {
      hiddenEdges.clear();
      // With a null map the nodes stay mapped to this component object.
      if (componentMap != null) {
        for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
          componentMap.set(nc.node(), id);
        }
      }
    }
  }

  // ---- node groups ------------------------------------------------------------------------------

  /**
   * Returns a node group for each outermost group node with content: the group node and its descendants, which
   * move together. Each member is mapped to its node group in the partner map, and the edges between members get
   * insets of half the spacing.
   */
  static NodeGroup[] createNodeGroups(LayoutGraph graph, INodeMap partnerNodeMap, IEdgeMap edgeInsets, double spacing) {
    final List<NodeGroup> groups = new ArrayList<NodeGroup>();
    if (!GroupingSupport.isGrouped(graph)) {
      return new NodeGroup[0];
    }
    final GroupingSupport grouping = new GroupingSupport(graph);
    try {
      // Half the spacing on each side: with a spacing of 10 the box of an inner edge grows by 5 on
      // every side, 10 in width and height.
      final YInsets insets = YInsets.fromTLBR(spacing * 0.5, spacing * 0.5, spacing * 0.5, spacing * 0.5);
      // Only top-level nodes are checked; nested groups are part of their outermost group's
      // descendants.
      for (INodeCursor nc = grouping.getChildren(grouping.getRoot()).nodes(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        // Plain nodes and empty group nodes get no node group.
        if (!grouping.isGroupNode(node) || !grouping.hasChildren(node)) {
          continue;
        }
        final NodeGroup group = new NodeGroup(graph, node, grouping.getDescendants(node));
        groups.add(group);
        // The group node is mapped separately from its descendants in the partner list.
        partnerNodeMap.set(node, group);
        final Set<Object> members = new HashSet<Object>(group.partners);
        for (INodeCursor pc = group.partners.nodes(); pc.ok(); pc.next()) {
          partnerNodeMap.set(pc.node(), group);
          for (IEdgeCursor ec = pc.node().getOutEdgeCursor(); ec.ok(); ec.next()) {
            if (members.contains(ec.edge().target())) {
              edgeInsets.set(ec.edge(), insets);
            }
          }
        }
      }
    } finally {
      grouping.dispose();
    }
    return groups.toArray(new NodeGroup[0]);
  }

  /**
   * A group node with its content.
   */
  static final class NodeGroup {
    private final LayoutGraph graph;
    private final Node node;
    private final NodeList partners;
    // the distances of the group node's border to the bounds of its content before the layout
    private final double left;
    private final double top;
    private final double right;
    private final double bottom;

    NodeGroup(LayoutGraph graph, Node node, NodeList partners) {
      this.graph = graph;
      this.node = node;
      this.partners = partners;
      // These are the paddings of the group node around its content. Example: group x 0, width
      // 100, content 10..80 gives left 10 and right 20.
      final Rectangle2D content = LayoutGraphUtilities.getBoundingBox(graph, partners.nodes());
      left = content.getX() - graph.getX(node);
      top = content.getY() - graph.getY(node);
      right = graph.getX(node) + graph.getWidth(node) - content.getMaxX();
      bottom = graph.getY(node) + graph.getHeight(node) - content.getMaxY();
    }

    /**
     * Returns the group node.
     */
    Node getNode() {
      return node;
    }

    /**
     * Fits the group node around its content again, with the distances it had before the layout.
     */
    void apply() {
      final Rectangle2D content = LayoutGraphUtilities.getBoundingBox(graph, partners.nodes());
      // Continuing the example, content moved to 50..120 puts the group at x 40 with width 70 + 10
      // + 20 = 100.
      graph.setLocation(node, content.getX() - left, content.getY() - top);
      graph.setSize(node, content.getWidth() + left + right, content.getHeight() + top + bottom);
    }
  }

  // ---- edge labels ------------------------------------------------------------------------------

  /**
   * Returns a label group for each edge with labels.
   */
  static EdgeLabelGroup[] collectEdgeLabels(LayoutGraph graph) {
    final List<EdgeLabelGroup> groups = new ArrayList<EdgeLabelGroup>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final IEdgeLabelLayout[] labels = graph.getLabelLayout(ec.edge());
      // Edges without labels get no group.
      if (labels != null && labels.length > 0) {
        groups.add(new EdgeLabelGroup(graph, ec.edge(), labels));
      }
    }
    return groups.toArray(new EdgeLabelGroup[0]);
  }

  /**
   * The labels of an edge, which keep their place relative to the middle between the ends of the edge.
   */
  static final class EdgeLabelGroup {
    private final Edge edge;
    private final IEdgeLabelLayout[] labels;
    private final YPoint[] offsets;

    EdgeLabelGroup(LayoutGraph graph, Edge edge, IEdgeLabelLayout[] labels) {
      this.edge = edge;
      this.labels = labels;
      this.offsets = new YPoint[labels.length];
      // The offsets are relative to the middle of the end points, not of the bends. Example: ends
      // (0,0) and (100,40) have the middle (50,20), and an anchor at (60,10) is stored as
      // (10,-10).
      final YPoint middle = middle(graph);
      for (int i = 0; i < labels.length; i++) {
        final YOrientedRectangle box = labels[i].getOrientedBox();
        offsets[i] = new YPoint(box.getAnchorX() - middle.getX(), box.getAnchorY() - middle.getY());
      }
    }

    private YPoint middle(LayoutGraph graph) {
      final YPoint source = graph.getSourcePointAbs(edge);
      final YPoint target = graph.getTargetPointAbs(edge);
      return new YPoint((source.getX() + target.getX()) * 0.5, (source.getY() + target.getY()) * 0.5);
    }

    /**
     * Places the labels at their former offsets to the middle of the edge, and gives them the parameters of their
     * models for these places.
     */
    void placeLabels(LayoutGraph graph) {
      final YPoint middle = middle(graph);
      final IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
      for (int i = 0; i < labels.length; i++) {
        final YOrientedRectangle box = new YOrientedRectangle(labels[i].getOrientedBox());
        // Continuing the example, ends moved to (200,0) and (300,40) put the anchor at (260,10).
        box.setAnchor(middle.getX() + offsets[i].getX(), middle.getY() + offsets[i].getY());
        // Only this label type takes the box directly; for all labels the model parameter below is
        // derived from it.
        if (labels[i] instanceof AbstractLabelLayout) {
          ((AbstractLabelLayout) labels[i]).setOrientedBox(box);
        }
        // The parameter is derived from the new box together with the edge layout and both end
        // node layouts.
        labels[i].setModelParameter(labels[i].getLabelModel().createModelParameter(box, edgeLayout,
            graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target())));
      }
    }
  }

  // ---- the frame around the graph ---------------------------------------------------------------

  /**
   * Creates the corners of a frame around the graph, the spacing away from its bounds: auxiliary nodes of
   * {@link #MIN_WIDTH}, <code>[0][0]</code> top left, <code>[0][1]</code> top right, <code>[1][0]</code> bottom left
   * and <code>[1][1]</code> bottom right. The edges of the frame are created by {@link #collectGridNodes}.
   */
  static Node[][] buildGrid(LayoutGraph graph, IEdgeMap edgeInsets, double spacing) {
    final Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor(), graph.getEdgeCursor());
    // The left and top corners sit MIN_WIDTH further out, so their inner sides lie exactly the
    // spacing away. Example: bounds x 0..200 with spacing 10 give corners spanning -11..-10 and
    // 210..211.
    final double[] xs = {bounds.getX() - spacing - MIN_WIDTH, bounds.getMaxX() + spacing};
    final double[] ys = {bounds.getY() - spacing - MIN_WIDTH, bounds.getMaxY() + spacing};
    final Node[][] grid = new Node[2][2];
    for (int row = 0; row < 2; row++) {
      for (int column = 0; column < 2; column++) {
        // These nodes are added to the graph and stay there until disposeGridNodes removes them.
        final Node corner = graph.createNode();
        graph.setSize(corner, MIN_WIDTH, MIN_WIDTH);
        graph.setLocation(corner, xs[column], ys[row]);
        grid[row][column] = corner;
      }
    }
    return grid;
  }

  /**
   * Connects the corners of the frame by its four sides, without insets, and returns the nodes of the frame. The
   * sides are obstacles along the whole extent of the graph, so no set of nodes can be moved without limit.
   */
  static NodeList collectGridNodes(LayoutGraph graph, IEdgeMap edgeInsets, Node[][] borderGrid, double spacing) {
    final NodeList nodes = new NodeList();
    // Clockwise ring; (i + 1) % 4 closes it from bottom left back to top left, giving four sides.
    final Node[] ring = {borderGrid[0][0], borderGrid[0][1], borderGrid[1][1], borderGrid[1][0]};
    for (int i = 0; i < ring.length; i++) {
      nodes.add(ring[i]);
      final Edge side = graph.createEdge(ring[i], ring[(i + 1) % ring.length]);
      edgeInsets.set(side, DEFAULT_INSETS);
    }
    return nodes;
  }

  /**
   * Removes the nodes of the frame that are still in the graph.
   */
  static void disposeGridNodes(Node[][] borderGrid, LayoutGraph graph) {
    for (Node[] row : borderGrid) {
      for (Node node : row) {
        // Null entries and nodes already removed are skipped, so a partial grid or a repeated call
        // does no harm.
        if (node != null && graph.contains(node)) {
          graph.removeNode(node);
        }
      }
    }
  }

  /**
   * Removes the edges at the nodes of the frame that are still in the graph.
   */
  static void disposeGridEdges(Node[][] borderGrid, LayoutGraph graph) {
    for (Node[] row : borderGrid) {
      for (Node node : row) {
        if (node != null && graph.contains(node)) {
          // The edges are copied out before removal, so the cursor is not walked while its edges
          // go. A side removed at one corner is no longer found at the next.
          for (Edge edge : new EdgeList(node.getEdgeCursor()).toEdgeArray()) {
            graph.removeEdge(edge);
          }
        }
      }
    }
  }

  // ---- moving -----------------------------------------------------------------------------------

  /**
   * Returns the given nodes together with the other nodes of their components (the map holds the component of each
   * node), leaving out the nodes of the excluded set (may be <code>null</code>).
   */
  static NodeList collectMoveNodes(NodeList nodes, LayoutGraph graph, Direction direction, Set excluded,
                                   INodeMap componentMap) {
    final NodeList result = new NodeList();
    final Set<Node> added = new HashSet<Node>();
    final Set<Object> components = new HashSet<Object>();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      // The set keeps each node once; the given nodes come first, then the rest in graph order.
      if ((excluded == null || !excluded.contains(node)) && added.add(node)) {
        result.add(node);
      }
      // An excluded node's component still counts, so its component mates are added even though it
      // is not.
      final Object component = componentMap.get(node);
      if (component != null) {
        components.add(component);
      }
    }
    // The graph scan is skipped when no node had a component. Null is never in the set, so nodes
    // without a component are never added.
    if (!components.isEmpty()) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        if (components.contains(componentMap.get(node)) && (excluded == null || !excluded.contains(node))
            && added.add(node)) {
          result.add(node);
        }
      }
    }
    return result;
  }

  /**
   * Moves the given nodes, and the bends of the edges between two of them, by the given amounts.
   */
  static void shiftNodes(INodeCursor nodes, LayoutGraph graph, double dx, double dy) {
    LayoutGraphUtilities.moveSubgraph(graph, nodes, dx, dy);
  }

  /**
   * Rounds the value down to a multiple of the grid step; a step that is not positive leaves it as it is.
   */
  static double roundToGrid(double value, double gridStep) {
    if (gridStep <= 0 || Double.isInfinite(value)) {
      return value;
    }
    // Rounds towards negative infinity: with a step of 10, 27 gives 20 and -3 gives -10.
    return Math.floor(value / gridStep) * gridStep;
  }

  /**
   * Adds the ends of the edge that are not in the set yet to the list and the set.
   */
  static void addEdgeToList(Edge edge, NodeList list, Set set) {
    // The set decides membership and the list keeps the first-seen order; a self-loop adds its
    // node once.
    if (set.add(edge.source())) {
      list.add(edge.source());
    }
    if (set.add(edge.target())) {
      list.add(edge.target());
    }
  }

  // ---- boxes ------------------------------------------------------------------------------------

  /**
   * Returns the bounds of the node, with the boxes of its labels if <code>includeLabels</code> is set.
   */
  static YRectangle nodeBounds(Node node, LayoutGraph graph, boolean includeLabels) {
    final YRectangle box = graph.getBoundingBox(node);
    if (!includeLabels) {
      return box;
    }
    double minX = box.getX();
    double minY = box.getY();
    double maxX = box.getX() + box.getWidth();
    double maxY = box.getY() + box.getHeight();
    final INodeLabelLayout[] labels = graph.getLabelLayout(node);
    if (labels != null) {
      for (INodeLabelLayout label : labels) {
        final YRectangle labelBox = label.getBoundingBox();
        minX = Math.min(minX, labelBox.getX());
        minY = Math.min(minY, labelBox.getY());
        maxX = Math.max(maxX, labelBox.getX() + labelBox.getWidth());
        maxY = Math.max(maxY, labelBox.getY() + labelBox.getHeight());
      }
    }
    // The union of the node box and all label boxes.
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the bounds of the straight edge from <code>source</code> to <code>target</code>, grown by the insets.
   * The insets are given for the sides of the box, so the direction does not change them.
   */
  static YRectangle edgeBounds(YPoint source, YPoint target, YInsets insets, Direction direction) {
    // Example: ends (10,50) and (40,20) with insets of 5 give x 5..45 and y 15..55, a 40 by 40
    // box.
    final double minX = Math.min(source.getX(), target.getX()) - insets.left;
    final double minY = Math.min(source.getY(), target.getY()) - insets.top;
    final double maxX = Math.max(source.getX(), target.getX()) + insets.right;
    final double maxY = Math.max(source.getY(), target.getY()) + insets.bottom;
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }
}
