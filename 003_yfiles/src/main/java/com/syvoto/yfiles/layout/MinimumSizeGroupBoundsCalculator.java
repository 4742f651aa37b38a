package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;

/**
 * A group bounds calculator that keeps group nodes at least as large as a minimum size: the one
 * registered for the group under {@link GroupingKeys#MINIMUM_NODE_SIZE_DPKEY}, or else the default
 * minimum size of this calculator. Growing bounds are enlarged evenly around their center.
 */
public class MinimumSizeGroupBoundsCalculator extends InsetsGroupBoundsCalculator {

  /**
   * The default of 0x0 never enlarges any bounds until another size is set.
   */
  private YDimension minimumNodeSize = new YDimension(0, 0);

  public MinimumSizeGroupBoundsCalculator() {
  }

  /**
   * The minimum size of group nodes without their own one.
   */
  public YDimension getMinimumNodeSize() {
    return minimumNodeSize;
  }

  public void setMinimumNodeSize(YDimension size) {
    this.minimumNodeSize = size;
  }

  @Override
  public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList children) {
    Rectangle2D bounds = super.calculateBounds(graph, groupNode, children);
    IDataProvider minSizes = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if (minSizes != null && minSizes.get(groupNode) instanceof YDimension) {
      // already applied by the insets calculator
      return bounds;
    }
    // Each dimension grows on its own, and a group already larger keeps its size. Example: bounds
    // of 40x100 centered at (50,50) with a minimum of 60x60 become 60x100 at x 20, y 0.
    double w = Math.max(bounds.getWidth(), minimumNodeSize.width);
    double h = Math.max(bounds.getHeight(), minimumNodeSize.height);
    return new Rectangle2D(bounds.getCenterX() - w * 0.5, bounds.getCenterY() - h * 0.5, w, h);
  }
}
