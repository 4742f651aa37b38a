package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * Decorator that calculates the bounds for the given node and resizes the group node to the newly
 * calculated bounds. This decorator is used in order to calculate bounds for group nodes whose
 * positions and dimensions are calculated from their contents.
 * 
 */
class GroupBoundsDecorator implements EdgeComparator {
  /**
   * Used when no insets provider exists or it has no entry for the group node.
   */
  private static final YInsets DEFAULT_INSETS = YInsets.fromTLBR(15, 15, 15, 15);

  private final EdgeComparator delegate;
  private final Node groupNode;

  /**
   * Creates a new instance.
   * @param delegate the delegate comparator
   * @param groupNode group node for this comparator
   */
  public GroupBoundsDecorator(final EdgeComparator delegate, final Node groupNode) {
    this.delegate = delegate;
    this.groupNode = groupNode;
  }


  @Override
  public ComponentBorders calculateBounds(final Node node, final SeriesParallelContext context) {
    ComponentBorders bounds = this.delegate.calculateBounds(node, context);

    LayoutGraph graph = context.getGraph();
    NodeHalo halo = NodeHalo.getHalo(graph, groupNode);

    // Grows the content bounds by the insets on each side. For example, left 10 with an inset of
    // 15 gives x = -5.
    YInsets insets = getGroupInsets(graph, groupNode);
    double x = bounds.getLeft() - insets.left;
    double xM = bounds.getRight() + insets.right;
    double y = bounds.getTop() - insets.top;
    double yM = bounds.getBottom() + insets.bottom;
    // The minimum size is applied before the halo is added, so the halo always extends beyond the
    // enforced size.
    Rectangle2D frame = SeriesParallelDummyInserter.enforceMinimumSize(graph, groupNode, x, y,
        xM - x, yM - y);

    // enlarge the frame by the group node's halo
    frame.setFrame(frame.getX() - halo.left, frame.getY() - halo.top,
        frame.getWidth() + halo.left + halo.right, frame.getHeight() + halo.top + halo.bottom);

    bounds.setBorders(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
    graph.setSize(groupNode, frame.getWidth() - halo.left - halo.right,
        frame.getHeight() - halo.top - halo.bottom);
    // The location is the frame's position without the halo minus the bounds' left and top reference
    // coordinates, which places the node relative to the coordinate frame of the bounds.
    graph.setLocation(groupNode, frame.getX() + halo.left - bounds.getLeftX(),
        frame.getY() + halo.top - bounds.getTopY());

    return bounds;
  }

  private static YInsets getGroupInsets(final LayoutGraph graph, final Node node) {
    IDataProvider insets = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    if(insets != null && insets.get(node) != null) {
      return (YInsets) insets.get(node);
    } else {
      return DEFAULT_INSETS;
    }
  }
}
