package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YVector;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Arranges a grouped graph like a cactus: each group node is a circle, and its children sit on its
 * rim, spread over the half circle facing away from the group's own parent (over the root wedge
 * for the outermost groups). The radii are chosen as small as possible without overlaps by a
 * {@link CactusNodePositioner}; the outermost trees are placed side by side.
 * <p>
 * The angle of a node is the direction of its center seen from the center of its parent, measured
 * from the positive x direction; the children of a group lie around the angle of the group.
 * </p>
 */
public class CactusGroupLayout implements ILayoutAlgorithm {
  // the distance between the outermost trees placed side by side
  private static final double COMPONENT_SPACING = 20;

  /**
   * These settings are fixed; the getters below return them unchanged.
   */
  private final NodeLabelingPolicy nodeLabelingPolicy = NodeLabelingPolicy.HORIZONTAL;
  private final GroupSizingPolicy groupSizingPolicy = GroupSizingPolicy.ADAPTIVE;
  private final double preferredRootWedge = 360;
  private final double defaultRadiusRatio = 0.5;
  private final double nodeLabelSpacing = 4;
  private final boolean nodeLabelConsiderationEnabled = false;
  private final boolean integratedNodeLabelingEnabled = false;
  private final boolean collapsedGroupsEnabled = false;
  private final boolean perNodeRadiusRatioUsed = false;

  // the state of a run
  private LayoutGraph graph;
  private GroupingSupport grouping;
  private INodeMap collapsedGroupMap;
  private INodeMap ignoredNodeMap;
  private INodeMap angleMap;
  private INodeMap childIndexMap;
  private INodeMap radiusRatioMap;
  private INodeMap minimumRadii;
  private double radiusScaleFactor = 1;

  /**
   * The wedge available for the children of an outermost group, in radians.
   */
  double rootWedgeRadians;

  @Override
  public void applyLayout(LayoutGraph graph) {
    // An empty graph is left as it is, and no maps are created.
    if (graph.isEmpty()) {
      return;
    }
    this.graph = graph;
    collapsedGroupMap = graph.createNodeMap();
    ignoredNodeMap = graph.createNodeMap();
    angleMap = graph.createNodeMap();
    childIndexMap = graph.createNodeMap();
    radiusRatioMap = graph.createNodeMap();
    minimumRadii = graph.createNodeMap();
    // The preferred root wedge is 360, so the children of an outermost group can use the full
    // circle.
    rootWedgeRadians = Geom.toRadians(getPreferredRootWedge());
    try {
      grouping = new GroupingSupport(graph);
      final NodeList roots = grouping.getChildren(grouping.getRoot());
      for (INodeCursor nc = roots.nodes(); nc.ok(); nc.next()) {
        // The outermost nodes start at angle 0, and their children are spread around it.
        angleMap.setDouble(nc.node(), 0);
        initializeChildren(nc.node());
      }
      // each outermost tree gets its radii on its own, with the other trees hidden
      for (INodeCursor nc = roots.nodes(); nc.ok(); nc.next()) {
        final Node root = nc.node();
        // Nodes without children need no radius; arrangeTrees still places them in the row.
        if (!grouping.isGroupNode(root) || !grouping.hasChildren(root)) {
          continue;
        }
        final NodeList tree = new NodeList(root);
        tree.addAll(grouping.getDescendants(root).nodes());
        // Everything outside the tree is hidden, so the radii fitted for this tree depend on its
        // own nodes only.
        final LayoutGraphHider hider = new LayoutGraphHider(graph);
        final NodeList others = new NodeList();
        for (INodeCursor all = graph.getNodeCursor(); all.ok(); all.next()) {
          others.add(all.node());
        }
        others.removeAll(tree);
        hider.hide(others);
        final GroupingSupport outerGrouping = grouping;
        try {
          // A grouping built on the reduced graph is used while fitting; the outer one is restored
          // before the other trees are shown again.
          grouping = new GroupingSupport(graph);
          new CactusNodePositioner(this).fitRadius(root);
        } finally {
          grouping.dispose();
          grouping = outerGrouping;
          hider.unhideAll();
        }
      }
      arrangeTrees(roots);
      LayoutGraphUtilities.resetPaths(graph);
    } finally {
      // Null if the GroupingSupport constructor failed.
      if (grouping != null) {
        grouping.dispose();
      }
      graph.disposeNodeMap(collapsedGroupMap);
      graph.disposeNodeMap(ignoredNodeMap);
      graph.disposeNodeMap(angleMap);
      graph.disposeNodeMap(childIndexMap);
      graph.disposeNodeMap(radiusRatioMap);
      graph.disposeNodeMap(minimumRadii);
      // The run state is cleared, so the instance keeps no reference to the graph.
      this.graph = null;
      grouping = null;
    }
  }

  /**
   * Numbers the children of the node in their order and spreads their angles evenly over the
   * wedge of the node, recursively.
   */
  private void initializeChildren(Node node) {
    if (!grouping.isGroupNode(node) || !grouping.hasChildren(node)) {
      return;
    }
    final NodeList children = grouping.getChildren(node);
    // Outermost groups use the root wedge, nested groups the half circle facing away from their
    // parent.
    final double wedge = grouping.getParent(node) == null ? rootWedgeRadians : Math.PI;
    final double start = angleMap.getDouble(node) - wedge * 0.5;
    int index = 0;
    for (INodeCursor nc = children.nodes(); nc.ok(); nc.next(), index++) {
      childIndexMap.setInt(nc.node(), index);
      // Each child gets the middle of an equal slice of the wedge. Example: angle 0, wedge PI and
      // 4 children give start -PI/2 and angles -3PI/8, -PI/8, PI/8, 3PI/8.
      angleMap.setDouble(nc.node(),
          YVector.addAngle(start, wedge * (index + 0.5) / children.size()));
      initializeChildren(nc.node());
    }
  }

  /**
   * Places the outermost trees in a row from left to right, with their tops aligned.
   */
  private void arrangeTrees(NodeList roots) {
    double x = 0;
    for (INodeCursor nc = roots.nodes(); nc.ok(); nc.next()) {
      final NodeList tree = new NodeList(nc.node());
      if (grouping.isGroupNode(nc.node())) {
        tree.addAll(grouping.getDescendants(nc.node()).nodes());
      }
      final Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, tree.nodes());
      // Moves the tree so that its left side is at x and its top at 0.
      LayoutGraphUtilities.moveSubgraph(graph, tree.nodes(), x - bounds.getX(), -bounds.getY());
      x += bounds.getWidth() + COMPONENT_SPACING;
    }
  }

  /**
   * Gives the group nodes of the subtree of the given node the radii for the current scale factor,
   * and places the children of each group on its rim at their angles.
   */
  void applyRadii(Node node) {
    computeRadius(node);
    placeOnRims(node);
  }

  /**
   * Sizes the group nodes of the subtree bottom-up: a group needs the scale factor times the
   * radius at which the extents of its children just fill its wedge, and at least its minimum
   * size.
   */
  private void computeRadius(Node node) {
    if (!grouping.isGroupNode(node) || !grouping.hasChildren(node)) {
      return;
    }
    double extents = 0;
    for (INodeCursor nc = grouping.getChildren(node).nodes(); nc.ok(); nc.next()) {
      computeRadius(nc.node());
      // The extent of a child is the diagonal of its box.
      extents += Math.sqrt(graph.getWidth(nc.node()) * graph.getWidth(nc.node())
          + graph.getHeight(nc.node()) * graph.getHeight(nc.node()));
    }
    final double wedge = grouping.getParent(node) == null ? rootWedgeRadians : Math.PI;
    // The arc of a wedge is the radius times the wedge, so this radius lays the diagonals along
    // the arc. Example: 3 children of 30 x 40 give extents 150, and in a PI wedge at scale 1 the
    // radius is about 47.7. It is never below 1.
    final double radius = Math.max(1, Math.max(Math.max(CactusNodePositioner.minimumNodeRadius(graph, node),
        minimumRadii.getDouble(node)), radiusScaleFactor * extents / wedge));
    // The center is read before resizing and set again, so the group grows around it.
    final YPoint center = graph.getCenter(node);
    graph.setSize(node, 2 * radius, 2 * radius);
    graph.setCenter(node, center);
  }

  /**
   * Moves the children of each group of the subtree, with their own subtrees, onto the rim of the
   * group at their angles; the radius ratio tells how far a child reaches into its group.
   */
  private void placeOnRims(Node node) {
    if (!grouping.isGroupNode(node) || !grouping.hasChildren(node)) {
      return;
    }
    final YPoint center = graph.getCenter(node);
    // computeRadius makes the groups square, so half the width is the radius.
    final double radius = graph.getWidth(node) * 0.5;
    for (INodeCursor nc = grouping.getChildren(node).nodes(); nc.ok(); nc.next()) {
      final Node child = nc.node();
      final double childRadius = Math.min(graph.getWidth(child), graph.getHeight(child)) * 0.5;
      final double ratio = perNodeRadiusRatioUsed ? radiusRatioMap.getDouble(child) : defaultRadiusRatio;
      // Example: radius 50, child radius 10 and ratio 0.5 give a distance of 55 from the group
      // center.
      final double distance = radius + childRadius * (1 - ratio);
      final double angle = angleMap.getDouble(child);
      final YPoint old = graph.getCenter(child);
      final NodeList subtree = new NodeList(child);
      if (grouping.isGroupNode(child)) {
        subtree.addAll(grouping.getDescendants(child).nodes());
      }
      // The whole subtree moves, so it keeps its shape; the recursive call then places its
      // children on its new rim.
      LayoutGraphUtilities.moveSubgraph(graph, subtree.nodes(),
          center.getX() + distance * Math.cos(angle) - old.getX(),
          center.getY() + distance * Math.sin(angle) - old.getY());
      placeOnRims(child);
    }
  }

  /**
   * Keeps the sizes the group nodes got when the whole layout was enlarged for labels or minimum
   * sizes, so later radii do not fall below them.
   */
  void onLayoutScaled() {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      if (grouping.isGroupNode(node) && grouping.hasChildren(node)) {
        // Half the width, which computeRadius then uses as a lower bound.
        minimumRadii.setDouble(node, graph.getWidth(node) * 0.5);
      }
    }
  }

  /**
   * Sets the factor by which {@link #applyRadii(Node)} scales the radii.
   */
  void setRadiusScaleFactor(double scaleFactor) {
    this.radiusScaleFactor = scaleFactor;
  }

  /**
   * Returns the angle at <code>a</code> from the direction towards <code>b</code> to the
   * direction towards <code>c</code>, from <code>-PI</code> (exclusive) to <code>PI</code>.
   */
  static double calcAngle(YPoint a, YPoint b, YPoint c) {
    double angle = Math.atan2(c.getY() - a.getY(), c.getX() - a.getX())
        - Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
    // The difference of two atan2 values lies between -2PI and 2PI; one turn brings it into the
    // range.
    if (angle > Math.PI) {
      angle -= 2 * Math.PI;
    } else if (angle <= -Math.PI) {
      angle += 2 * Math.PI;
    }
    return angle;
  }

  /**
   * Sorts the list with the comparator.
   */
  static void sort(List list, Comparator comparator) {
    Collections.sort(list, comparator);
  }

  LayoutGraph getLayoutGraph() {
    return graph;
  }

  GroupingSupport getGroupingSupport() {
    return grouping;
  }

  INodeMap getCollapsedGroupMap() {
    return collapsedGroupMap;
  }

  INodeMap getIgnoredNodeMap() {
    return ignoredNodeMap;
  }

  INodeMap getAngleMap() {
    return angleMap;
  }

  INodeMap getChildIndexMap() {
    return childIndexMap;
  }

  INodeMap getRadiusRatioMap() {
    return radiusRatioMap;
  }

  /**
   * Returns whether the labels of the nodes are kept clear of other nodes and labels.
   */
  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  /**
   * Returns whether the labels are turned along with their nodes.
   */
  public boolean isIntegratedNodeLabelingEnabled() {
    return integratedNodeLabelingEnabled;
  }

  /**
   * Returns how the node labels are oriented.
   */
  public NodeLabelingPolicy getNodeLabelingPolicy() {
    return nodeLabelingPolicy;
  }

  /**
   * Returns how the group nodes are sized.
   */
  public GroupSizingPolicy getGroupSizingPolicy() {
    return groupSizingPolicy;
  }

  /**
   * Returns whether collapsed groups place the leaves of their subtrees directly on their rims.
   */
  public boolean isCollapsedGroupsEnabled() {
    return collapsedGroupsEnabled;
  }

  /**
   * Returns whether each node has its own radius ratio.
   */
  public boolean isPerNodeRadiusRatioUsed() {
    return perNodeRadiusRatioUsed;
  }

  /**
   * Returns how far a child reaches into its group: 1 puts its center on the rim, 0 lets it touch
   * the rim from outside.
   */
  public double getDefaultRadiusRatio() {
    return defaultRadiusRatio;
  }

  /**
   * Returns the distance between the labels of a node.
   */
  public double getNodeLabelSpacing() {
    return nodeLabelSpacing;
  }

  /**
   * Returns the wedge available for the children of an outermost group, in degrees.
   */
  public double getPreferredRootWedge() {
    return preferredRootWedge;
  }
}
