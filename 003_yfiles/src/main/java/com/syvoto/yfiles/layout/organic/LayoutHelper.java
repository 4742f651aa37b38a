package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Helpers that finish an organic layout.
 */
final class LayoutHelper
{
  private LayoutHelper() {
  }

  /**
   * Fits the group nodes around their content, innermost groups first, if <code>adjustGroups</code> is set and the
   * graph is grouped. A group encloses the boxes of its children plus its insets and keeps at least its minimum size.
   * @param graph the graph
   * @param adjustGroups whether the group nodes are fitted
   * @param groupInsets provides the {@link YInsets} of the group nodes; if <code>null</code>, the provider of
   *        {@link GroupingKeys#GROUP_NODE_INSETS_DPKEY} is used
   * @param minimumSizes provides the minimum {@link YDimension} of the group nodes, or <code>null</code>
   */
  static void postProcess(LayoutGraph graph, boolean adjustGroups, IDataProvider groupInsets,
      IDataProvider minimumSizes) {
    // Returning here avoids creating the grouping support for graphs without groups or when
    // fitting is off.
    if (!adjustGroups || !GroupingSupport.isGrouped(graph)) {
      return;
    }
    final IDataProvider insets = groupInsets != null
        ? groupInsets : graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    final GroupingSupport grouping = new GroupingSupport(graph);
    try {
      final NodeList descendants = grouping.getDescendants(grouping.getRoot());
      // descendants lists parents before their children, so walking it backwards handles inner groups first
      for (ListCell c = descendants.lastCell(); c != null; c = c.pred()) {
        final Node group = (Node) c.getInfo();
        // A group without children keeps its size and location, since its content gives no bounds.
        if (!grouping.isGroupNode(group) || !grouping.hasChildren(group)) {
          continue;
        }
        // Starting from the extreme values makes the first child set all four bounds.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (ListCell lc = grouping.getChildren(group).firstCell(); lc != null; lc = lc.succ()) {
          final Node child = (Node) lc.getInfo();
          minX = Math.min(minX, graph.getX(child));
          minY = Math.min(minY, graph.getY(child));
          maxX = Math.max(maxX, graph.getX(child) + graph.getWidth(child));
          maxY = Math.max(maxY, graph.getY(child) + graph.getHeight(child));
        }
        final Object inset = insets != null ? insets.get(group) : null;
        // A missing inset, or one of another type, leaves the child bounds as they are.
        if (inset instanceof YInsets) {
          final YInsets in = (YInsets) inset;
          minX -= in.left;
          minY -= in.top;
          maxX += in.right;
          maxY += in.bottom;
        }
        // Example: children spanning x 0 to 140 with left and right insets of 10 give minX -10 and
        // width 160.
        double width = maxX - minX;
        double height = maxY - minY;
        final Object minimum = minimumSizes != null ? minimumSizes.get(group) : null;
        // The minimum only enlarges the size; since the location is minX, minY, the extra space
        // lies to the right and below.
        if (minimum instanceof YDimension) {
          final YDimension size = (YDimension) minimum;
          width = Math.max(width, size.getWidth());
          height = Math.max(height, size.getHeight());
        }
        graph.setSize(group, width, height);
        graph.setLocation(group, minX, minY);
      }
    } finally {
      // The grouping support is disposed even if fitting fails part way.
      grouping.dispose();
    }
  }
}
