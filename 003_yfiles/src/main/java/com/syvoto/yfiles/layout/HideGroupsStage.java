package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import com.syvoto.yfiles.algorithms.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A stage that hides the group nodes (and their edges) while the core layout runs, so that a
 * layout without group support sees a flat graph; afterwards the group nodes are shown again and,
 * from the inside out, get bounds around their content.
 */
public class HideGroupsStage extends AbstractLayoutStage {

  private boolean emptyGroupNodeHidingEnabled = true;
  private boolean edgePathResettingEnabled;
  private IGroupBoundsCalculator groupBoundsCalculator = new InsetsGroupBoundsCalculator();

  public HideGroupsStage() {
  }

  public HideGroupsStage(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  /**
   * Whether group nodes without children are hidden too (otherwise they are laid out like normal
   * nodes).
   */
  public boolean isEmptyGroupNodeHidingEnabled() {
    return emptyGroupNodeHidingEnabled;
  }

  public void setEmptyGroupNodeHidingEnabled(boolean enabled) {
    this.emptyGroupNodeHidingEnabled = enabled;
  }

  /**
   * Whether the edges hidden together with the group nodes get a path without bends and with
   * centered ports when they are shown again (otherwise they keep their old paths).
   */
  public void setEdgePathResettingEnabled(boolean enabled) {
    this.edgePathResettingEnabled = enabled;
  }

  /**
   * The calculator for the bounds of the shown group nodes; null leaves them as they are.
   */
  public IGroupBoundsCalculator getGroupBoundsCalculator() {
    return groupBoundsCalculator;
  }

  public void setGroupBoundsCalculator(IGroupBoundsCalculator calculator) {
    this.groupBoundsCalculator = calculator;
  }

  public void applyLayout(LayoutGraph graph) {
    // Without grouping data providers the core layout runs on the graph unchanged.
    if (!GroupingSupport.isGrouped(graph)) {
      applyLayoutCore(graph);
      return;
    }
    GroupingSupport grouping = new GroupingSupport(graph);
    try {
      List<Node> groups = new ArrayList<Node>();
      // getDescendants lists parents before their children; the backward bounds loop below depends
      // on this order.
      for (INodeCursor nc = grouping.getDescendants(null).nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        // When hiding of empty groups is off, empty group nodes stay visible and the core layout
        // places them like other nodes.
        if (grouping.isGroupNode(node) && (emptyGroupNodeHidingEnabled || grouping.hasChildren(node))) {
          groups.add(node);
        }
      }
      // The edges are recorded before hiding, because hiding a group hides its edges too. They are
      // found afterwards as the edges the graph no longer contains.
      List<Edge> allEdges = new ArrayList<Edge>();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        allEdges.add(ec.edge());
      }
      for (Node group : groups) {
        graph.hide(group);
      }
      try {
        applyLayoutCore(graph);
      } finally {
        // Nodes are shown before edges, so that both ends of every edge are present when it is
        // shown again.
        for (Node group : groups) {
          graph.unhide(group);
        }
        for (Edge edge : allEdges) {
          if (!graph.contains(edge)) {
            graph.unhide(edge);
            if (edgePathResettingEnabled) {
              LayoutGraphUtilities.resetPath(graph, edge, true);
            }
          }
        }
      }
      if (groupBoundsCalculator != null) {
        // descendants come after their ancestors, so going backwards handles the inner groups first
        for (int i = groups.size() - 1; i >= 0; i--) {
          Node group = groups.get(i);
          NodeList children = grouping.getChildren(group);
          // A group whose children are all gone from the graph keeps its current bounds.
          if (children.isEmpty()) {
            continue;
          }
          Rectangle2D bounds = groupBoundsCalculator.calculateBounds(graph, group, children);
          graph.setSize(group, bounds.getWidth(), bounds.getHeight());
          graph.setLocation(group, bounds.getX(), bounds.getY());
        }
      }
    } finally {
      // Releasing in the outer finally frees the hierarchy data on every path.
      grouping.dispose();
    }
  }
}
