package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.layout.PartitionLayout;
import com.syvoto.yfiles.layout.router.polyline.Grid;

/**
 * Specialized {@link PartitionLayout} implementation for creating compact orthogonal layouts.
 * By default, the graph is partitioned by an edge betweenness partition finder, each partition
 * is arranged by an {@link OrthogonalLayout}, the partitions are placed by a component partition
 * placer and the edges between partitions are routed by a channel inter edge router.
 * <p>
 * The aspect ratio of the result can be set by {@link #setAspectRatio(double)}.
 * </p>
 * @see PartitionLayout
 * @see OrthogonalLayout
 */
public class CompactOrthogonalLayout extends PartitionLayout {
  /**
   * Stores the specified aspect ratio.
   */
  double aspectRatio;

  int gridSpacing;

  int partitionGap;

  int componentGap;

  /**
   * Creates a new instance.
   */
  public CompactOrthogonalLayout() {
    // Each partition is laid out on its own by the orthogonal core layout set below.
    setPartitionFinder(new PartitionLayout.EdgeBetweennessPartitionFinder());
    final OrthogonalLayout orthogonalLayout = new OrthogonalLayout();

    orthogonalLayout.setPerceivedBendOptimizationEnabled(true);
    orthogonalLayout.setLayoutStyle(LayoutStyle.NORMAL_TREE);

    setCoreLayout(orthogonalLayout);
    setPartitionPlacer(new PartitionLayout.ComponentPartitionPlacer());
    setInterEdgeRouter(new PartitionLayout.ChannelInterEdgeRouter());

    // These setters push the values into the core layout, placer and router, so they must run
    // after those are set.
    setAspectRatio(1.0d);
    setGridSpacing(20);
  }

  /**
   * Returns the spacing between the grid lines.
   *
   * @see #setGridSpacing(int)
   */
  public int getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the grid spacing for the resulting layout. The value must be at least 1.
   *
   * @see #getGridSpacing()
   */
  public void setGridSpacing(final int gridSpacing) {
    // A spacing of 0 or less would give no usable grid, so it is rejected.
    if (gridSpacing < 1) {
      throw new IllegalArgumentException("Illegal value for grid size: " +
                                         gridSpacing);
    }

    this.gridSpacing = gridSpacing;

    // Each part is updated only if it is still the default type; a custom core layout, placer or
    // router set later keeps its own settings.
    if(getCoreLayout() instanceof OrthogonalLayout) {
      ((OrthogonalLayout) getCoreLayout()).setGridSpacing(gridSpacing);
    }
    if(getPartitionPlacer() instanceof PartitionLayout.ComponentPartitionPlacer) {
      final PartitionLayout.ComponentPartitionPlacer placer = (PartitionLayout.ComponentPartitionPlacer) getPartitionPlacer();
      // Components are kept two grid units apart, so 20 gives a gap of 40.
      placer.getComponentLayout().setComponentSpacing(2 * gridSpacing);
      placer.getComponentLayout().setGridSpacing(gridSpacing);
    }

    final PartitionLayout.IInterEdgeRouter router = getInterEdgeRouter();
    if (router instanceof PartitionLayout.PolylineInterEdgeRouter) {
      ((PartitionLayout.PolylineInterEdgeRouter) router).getEdgeRouter().
          setGrid(new Grid(0, 0, gridSpacing));
    } else if (router instanceof PartitionLayout.ChannelInterEdgeRouter) {
      ((PartitionLayout.ChannelInterEdgeRouter) router).setMargin(0.125d);
    }
  }

  /**
   * Returns the target aspect ratio for the graph drawing.
   *
   * @see #setAspectRatio(double)
   */
  public double getAspectRatio() {
    return aspectRatio;
  }

  /**
   * Sets the target aspect ratio for the graph drawing as a ratio of the graph's width and height.
   *
   * @param aspectRatio the given aspect ratio. Must be greater than zero.
   * @see #getAspectRatio()
   */
  public void setAspectRatio(final double aspectRatio) {
    // Zero or negative ratios are rejected, since width divided by height must be positive.
    if (aspectRatio <= 0d) {
      throw new IllegalArgumentException(
          "Aspect ratio must be greater than zero: " + aspectRatio);
    }
    this.aspectRatio = aspectRatio;
    if(getPartitionPlacer() instanceof PartitionLayout.ComponentPartitionPlacer) {
      // Only the ratio counts here, so width is the ratio and height is 1; a ratio of 2 asks for a
      // layout twice as wide as high.
      final YDimension preferredSize = new YDimension(aspectRatio, 1.0d);
      ((PartitionLayout.ComponentPartitionPlacer) getPartitionPlacer()).
          getComponentLayout().setPreferredSize(preferredSize);
    }

    final IInterEdgeRouter router = getInterEdgeRouter();

    if (router instanceof PartitionLayout.ChannelInterEdgeRouter) {
      ((PartitionLayout.ChannelInterEdgeRouter) router).setMargin(0.125d);
    }
  }
}
