package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;

import com.syvoto.yfiles.algorithms.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

/**
 * Computes the bounds of a group node as the bounds of its children and the edges between them,
 * enlarged by the insets of the group node, and at least as large as its minimum size.
 */
public class InsetsGroupBoundsCalculator implements IGroupBoundsCalculator {

  /**
   * Used when the constructor gets no default insets.
   */
  private static final YInsets DEFAULT_INSETS = YInsets.fromTLBR(15, 15, 15, 15);

  private final Object insetsDpKey;
  private final YInsets defaultInsets;
  private boolean nodeLabelConsiderationEnabled;

  /**
   * Reads the insets from {@link GroupingKeys#GROUP_NODE_INSETS_DPKEY}, with 15 on each side as
   * default.
   */
  public InsetsGroupBoundsCalculator() {
    this(null, null);
  }

  /**
   * Reads the insets of the group nodes from the data provider registered under the key (or
   * {@link GroupingKeys#GROUP_NODE_INSETS_DPKEY} for null); groups without insets get the default
   * insets (15 on each side for null).
   */
  public InsetsGroupBoundsCalculator(Object insetsDpKey, YInsets defaultInsets) {
    this.insetsDpKey = insetsDpKey != null ? insetsDpKey : GroupingKeys.GROUP_NODE_INSETS_DPKEY;
    this.defaultInsets = defaultInsets != null ? defaultInsets : DEFAULT_INSETS;
  }

  /**
   * Whether the labels of the children are included in the bounds.
   */
  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  public void setNodeLabelConsiderationEnabled(boolean enabled) {
    this.nodeLabelConsiderationEnabled = enabled;
  }

  public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList children) {
    // A set makes the target test below constant time and drops children listed twice.
    Set<Node> childSet = new HashSet<Node>();
    for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
      childSet.add(nc.node());
    }
    // Only out edges whose target is also a child are taken, so each inner edge is added once and
    // edges that leave the group are left out.
    EdgeList inner = new EdgeList();
    for (Node child : childSet) {
      for (IEdgeCursor ec = child.getOutEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (childSet.contains(e.target())) {
          inner.add(e);
        }
      }
    }
    Rectangle2D content = LayoutGraphUtilities.getBoundingBox(graph, children.nodes(), inner.edges(),
        nodeLabelConsiderationEnabled, false, false);
    // Without children the content is an empty box at the center of the group node, so only the
    // insets or the minimum size remain. For example, a group at (0,0) of size 100x60 with insets
    // of 15 gives (35,15) with size 30x30.
    if (children.isEmpty()) {
      INodeLayout nl = graph.getLayout(groupNode);
      content = new Rectangle2D(nl.getX() + nl.getWidth() * 0.5, nl.getY() + nl.getHeight() * 0.5, 0, 0);
    }
    YInsets insets = getInsets(graph, groupNode);
    double x = content.getX() - insets.left;
    double y = content.getY() - insets.top;
    double w = content.getWidth() + insets.left + insets.right;
    double h = content.getHeight() + insets.top + insets.bottom;
    // The minimum size grows the box evenly on both sides and keeps its center. For example, width
    // 30 with a minimum of 50 moves x left by 10.
    IDataProvider minSizes = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if (minSizes != null && minSizes.get(groupNode) instanceof YDimension) {
      YDimension min = (YDimension) minSizes.get(groupNode);
      if (w < min.width) {
        x -= (min.width - w) * 0.5;
        w = min.width;
      }
      if (h < min.height) {
        y -= (min.height - h) * 0.5;
        h = min.height;
      }
    }
    return new Rectangle2D(x, y, w, h);
  }

  /**
   * Returns the insets of the group node, or the default insets.
   */
  protected YInsets getInsets(LayoutGraph graph, Node groupNode) {
    // Values that are not YInsets, including null or a missing provider, fall back to the default
    // insets.
    IDataProvider dp = graph.getDataProvider(insetsDpKey);
    if (dp != null) {
      Object insets = dp.get(groupNode);
      if (insets instanceof YInsets) {
        return (YInsets) insets;
      }
    }
    return defaultInsets;
  }
}
