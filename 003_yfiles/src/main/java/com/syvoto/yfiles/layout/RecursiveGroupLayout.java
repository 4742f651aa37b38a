package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;

import com.syvoto.yfiles.algorithms.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out a grouped graph from the inside out: the content of each group node is laid out on its
 * own (with the layout registered for the group under {@link #GROUP_NODE_LAYOUT_DPKEY}, or the
 * core layout, which sees it as a flat graph), then the group node gets the bounds of its content computed by the
 * {@link IGroupBoundsCalculator}, and then it takes part in the layout of its parent as a normal
 * node; its content moves along with it. Edges between different groups are reset to straight
 * lines between the node centers.
 */
public class RecursiveGroupLayout extends AbstractLayoutStage {

  /**
   * The layout algorithm for the content of each group node; groups without one use the core
   * layout.
   */
  public static final NodeDpKey<ILayoutAlgorithm> GROUP_NODE_LAYOUT_DPKEY =
      new NodeDpKey<ILayoutAlgorithm>(ILayoutAlgorithm.class, RecursiveGroupLayout.class, "GroupNodeLayoutDpKey");

  /**
   * A layout that keeps the content of a group as it is, so only the group bounds are adjusted.
   */
  public static final ILayoutAlgorithm NULL_LAYOUT = new ILayoutAlgorithm() {
    // The content stays where it is, but the group bounds are still recomputed afterwards.
    public void applyLayout(LayoutGraph graph) {
      // the positions stay as they are
    }
  };

  private IGroupBoundsCalculator groupBoundsCalculator = new InsetsGroupBoundsCalculator();
  private boolean emptyGroupsConsiderationEnabled = true;
  private boolean fromSketchModeEnabled;

  public RecursiveGroupLayout() {
  }

  public RecursiveGroupLayout(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  public RecursiveGroupLayout(ILayoutAlgorithm coreLayout, IGroupBoundsCalculator calculator) {
    super(coreLayout);
    // A null calculator keeps the default here, while setGroupBoundsCalculator(null) turns off the
    // bounds computation.
    if (calculator != null) {
      this.groupBoundsCalculator = calculator;
    }
  }

  public IGroupBoundsCalculator getGroupBoundsCalculator() {
    return groupBoundsCalculator;
  }

  public void setGroupBoundsCalculator(IGroupBoundsCalculator calculator) {
    this.groupBoundsCalculator = calculator;
  }

  /**
   * Whether group nodes without children get their bounds from the calculator too (otherwise they
   * keep their size).
   */
  public boolean isEmptyGroupsConsiderationEnabled() {
    return emptyGroupsConsiderationEnabled;
  }

  public void setEmptyGroupsConsiderationEnabled(boolean enabled) {
    this.emptyGroupsConsiderationEnabled = enabled;
  }

  /**
   * Whether the groups are processed in the order of their current position (top to bottom, left
   * to right) instead of the order of the graph.
   */
  public boolean isFromSketchModeEnabled() {
    return fromSketchModeEnabled;
  }

  public void setFromSketchModeEnabled(boolean enabled) {
    this.fromSketchModeEnabled = enabled;
  }

  public void applyLayout(LayoutGraph graph) {
    // Without grouping the core layout runs once and no bounds are computed.
    if (!GroupingSupport.isGrouped(graph)) {
      applyLayoutCore(graph);
      return;
    }
    GroupingSupport grouping = new GroupingSupport(graph);
    try {
      layoutGroup(graph, grouping, null);
    } finally {
      // Released even when a layout throws.
      grouping.dispose();
    }
  }

  /**
   * A null group stands for the top level. Child groups are finished first, so each has its final
   * size before the content around it is arranged.
   */
  private void layoutGroup(final LayoutGraph graph, GroupingSupport grouping, Node group) {
    NodeList children = grouping.getChildren(group);
    List<Node> childList = new ArrayList<Node>();
    for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
      childList.add(nc.node());
    }
    // Sorting only changes the order in which child groups are processed: by y, then by x for
    // equal y.
    if (fromSketchModeEnabled) {
      childList.sort((a, b) -> {
        int c = Double.compare(graph.getY(a), graph.getY(b));
        return c != 0 ? c : Double.compare(graph.getX(a), graph.getX(b));
      });
    }
    for (Node child : childList) {
      if (grouping.isGroupNode(child)) {
        layoutGroup(graph, grouping, child);
      }
    }
    // An empty group skips the layout; its bounds are still set when empty groups are considered.
    if (!childList.isEmpty()) {
      layoutContent(graph, grouping, group, childList);
    }
    if (group != null && groupBoundsCalculator != null && (!childList.isEmpty() || emptyGroupsConsiderationEnabled)) {
      // Gets the unsorted children list.
      Rectangle2D bounds = groupBoundsCalculator.calculateBounds(graph, group, children);
      graph.setSize(group, bounds.getWidth(), bounds.getHeight());
      graph.setLocation(group, bounds.getX(), bounds.getY());
    }
  }

  /**
   * Lays out the children of the group with the other nodes hidden; the content of child groups
   * follows its group node.
   */
  private void layoutContent(LayoutGraph graph, GroupingSupport grouping, Node group, List<Node> children) {
    ILayoutAlgorithm layout = getCoreLayout();
    // A registered layout applies to groups only; the top level always uses the core layout.
    // Without any layout the content keeps its place.
    if (group != null) {
      IDataProvider dp = graph.getDataProvider(GROUP_NODE_LAYOUT_DPKEY);
      if (dp != null && dp.get(group) instanceof ILayoutAlgorithm) {
        layout = (ILayoutAlgorithm) dp.get(group);
      }
    }
    if (layout == null) {
      return;
    }
    Set<Node> childSet = new HashSet<Node>(children);
    // Group positions before the layout; afterwards their descendants move by the difference.
    // Example: a group moved from (10, 20) to (110, 20) takes its content 100 to the right.
    Map<Node, double[]> groupLocations = new HashMap<Node, double[]>();
    for (Node child : children) {
      if (grouping.isGroupNode(child)) {
        groupLocations.put(child, new double[]{graph.getX(child), graph.getY(child)});
      }
    }
    // Collected before any hiding, so edges missing from the graph after the layout can be brought
    // back.
    List<Edge> allEdges = new ArrayList<Edge>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      allEdges.add(ec.edge());
    }
    List<Node> hidden = new ArrayList<Node>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (!childSet.contains(nc.node())) {
        hidden.add(nc.node());
      }
    }
    // an edge that leaves the content of a child group is seen at the child group node
    Map<Node, Node> representatives = new HashMap<Node, Node>();
    for (Node child : children) {
      representatives.put(child, child);
      if (grouping.isGroupNode(child)) {
        for (INodeCursor nc = grouping.getDescendants(child).nodes(); nc.ok(); nc.next()) {
          representatives.put(nc.node(), child);
        }
      }
    }
    for (Node node : hidden) {
      graph.hide(node);
    }
    List<Edge> standIns = new ArrayList<Edge>();
    for (Edge edge : allEdges) {
      Node source = representatives.get(edge.source());
      Node target = representatives.get(edge.target());
      if (source != null && target != null && source != target && (source != edge.source() || target != edge.target())) {
        // Made after hiding, between children that remain visible.
        standIns.add(graph.createEdge(source, target));
      }
    }
    // the content is laid out as a flat graph; the grouping keys are put back afterwards, also
    // where the layout removed them
    Object[] groupingKeys = {GroupingKeys.GROUP_DPKEY, GroupingKeys.NODE_ID_DPKEY, GroupingKeys.PARENT_NODE_ID_DPKEY};
    IDataProvider[] groupingDps = new IDataProvider[groupingKeys.length];
    for (int i = 0; i < groupingKeys.length; i++) {
      groupingDps[i] = graph.getDataProvider(groupingKeys[i]);
      graph.removeDataProvider(groupingKeys[i]);
    }
    try {
      layout.applyLayout(graph);
    } finally {
      for (Edge edge : standIns) {
        graph.removeEdge(edge);
      }
      for (int i = 0; i < groupingKeys.length; i++) {
        if (groupingDps[i] != null) {
          graph.addDataProvider(groupingKeys[i], groupingDps[i]);
        }
      }
      for (Node node : hidden) {
        graph.unhide(node);
      }
      for (Edge edge : allEdges) {
        if (!graph.contains(edge)) {
          graph.unhide(edge);
        }
      }
    }
    for (Map.Entry<Node, double[]> entry : groupLocations.entrySet()) {
      Node child = entry.getKey();
      double dx = graph.getX(child) - entry.getValue()[0];
      double dy = graph.getY(child) - entry.getValue()[1];
      if (dx != 0 || dy != 0) {
        LayoutGraphUtilities.moveSubgraph(graph, grouping.getDescendants(child).nodes(), dx, dy);
      }
    }
    // edges from the content to the outside no longer fit and are drawn straight
    for (Edge edge : allEdges) {
      // Walks up the parents. On the top level every node is inside, so no edge is reset there.
      boolean sourceInside = isInside(grouping, edge.source(), childSet);
      boolean targetInside = isInside(grouping, edge.target(), childSet);
      // Only edges crossing the border of this content are reset; paths fully inside or fully
      // outside stay.
      if (sourceInside != targetInside) {
        LayoutGraphUtilities.resetPath(graph, edge, true);
      }
    }
  }

  private static boolean isInside(GroupingSupport grouping, Node node, Set<Node> children) {
    for (Node n = node; n != null; n = grouping.getParent(n)) {
      if (children.contains(n)) {
        return true;
      }
    }
    return false;
  }
}
