package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.IGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

/**
 * A force-directed layout: edges act as springs of their preferred length and nodes push each other away, until the
 * drawing is stable. The forces run in an {@link OrganicLayoutPipeline} configured by an {@link OrganicGroupStage},
 * which also keeps nodes in the cells of a partition grid and group nodes around their content.
 */
public class OrganicLayout extends MultiStageLayout
{
  /**
   * Key of the data provider that gives edges a preferred length of their own.
   */
  public static final EdgeDpKey<Double> PREFERRED_EDGE_LENGTH_DPKEY = ClassicOrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY;

  /**
   * Key of the data provider that marks the nodes that may move; if there is one, all other nodes keep their place.
   */
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY = ClassicOrganicLayout.AFFECTED_NODES_DPKEY;

  /**
   * Key of the data provider that gives the directedness of the edges: 1 for edges that point in their direction,
   * -1 for edges that point against it and 0 for undirected edges.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<>(Double.class, OrganicLayout.class, "EdgeDirectednessDpKey");

  /**
   * Key of the data acceptor that receives the z-coordinates of the nodes of a layout in three dimensions.
   */
  public static final NodeDpKey<Double> Z_COORDINATE_DPKEY =
      new NodeDpKey<>(Double.class, OrganicLayout.class, "ZCoordinateDpKey");

  private double preferredEdgeLength = 40;
  private double minimumNodeDistance = 10;
  private double preferredMinimumNodeToEdgeDistance = 10;
  private boolean nodeSizeConsiderationEnabled = true;
  private double compactnessFactor = 0.5;
  private double qualityTimeRatio = 0.6;
  private boolean deterministicModeEnabled;
  private ClusteringPolicy clusteringPolicy = ClusteringPolicy.NONE;
  private double clusteringQuality = 1;
  private boolean nodeClusteringEnabled;
  private ChainSubstructureStyle chainSubstructureStyle = ChainSubstructureStyle.NONE;
  private CycleSubstructureStyle cycleSubstructureStyle = CycleSubstructureStyle.NONE;
  private ParallelSubstructureStyle parallelSubstructureStyle = ParallelSubstructureStyle.NONE;
  private StarSubstructureStyle starSubstructureStyle = StarSubstructureStyle.NONE;
  private TreeSubstructureStyle treeSubstructureStyle = TreeSubstructureStyle.NONE;
  private int treeSubstructureSize = 3;

  /**
   * Lays out the graph with the forces of the organic layout. Edges without a preferred length of their own get
   * the {@link #getPreferredEdgeLength() preferred edge length} of this layout, shortened by the
   * {@link #setCompactnessFactor(double) compactness}.
   */
  @Override
  protected void applyLayoutCore(LayoutGraph graph) {
    // A null or empty graph is left unchanged, and no data provider is touched.
    if (graph == null || graph.isEmpty()) {
      return;
    }
    final OrganicLayoutPipeline pipeline = new OrganicLayoutPipeline();
    // Compactness shortens the default length by up to half; length 40 gives 40 at 0, 30 at 0.5
    // and 20 at 1.
    final double defaultLength = preferredEdgeLength * (1 - 0.5 * compactnessFactor);
    // the springs only pull, so the repulsion keeps the nodes apart, by at least the edge length
    pipeline.setMinimumNodeDistance(
        Math.max(Math.max(minimumNodeDistance, preferredMinimumNodeToEdgeDistance), defaultLength));
    pipeline.setConsiderNodeSizes(nodeSizeConsiderationEnabled);
    // The group stage is configured before the iteration limit is set, so its stages are the ones
    // adjusted below.
    new OrganicGroupStage(true).configure(pipeline);
    for (Object stage : pipeline.getStages()) {
      if (stage instanceof ConvergenceSettings) {
        // a higher quality buys more iterations, from 50 up to 500
        ((ConvergenceSettings) stage).setMaximumIterations(50 + (int) Math.round(450 * qualityTimeRatio));
      }
    }

    // The provider given by the caller is kept so the wrapper can take its values and it can be
    // put back afterwards.
    final IDataProvider givenLengths = graph.getDataProvider(PREFERRED_EDGE_LENGTH_DPKEY);
    graph.addDataProvider(PREFERRED_EDGE_LENGTH_DPKEY, new DataProviderAdapter() {
      @Override
      public Object get(Object edge) {
        final Object given = givenLengths != null ? givenLengths.get(edge) : null;
        // A value given for an edge wins; every other edge gets the shortened default length.
        return given != null ? given : Double.valueOf(defaultLength);
      }

      @Override
      public double getDouble(Object edge) {
        // getDouble goes through get so edges without a given value also get the default instead
        // of failing.
        return ((Number) get(edge)).doubleValue();
      }
    });
    try {
      pipeline.applyLayout(graph);
      // No insets provider is passed, so the group insets come from the graph provider; this runs
      // inside the try so the lengths provider is restored even if it fails.
      LayoutHelper.postProcess(graph, true, null, graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY));
    } finally {
      // The graph ends with the same provider under this key as before: the caller's one, or none.
      if (givenLengths != null) {
        graph.addDataProvider(PREFERRED_EDGE_LENGTH_DPKEY, givenLengths);
      } else {
        graph.removeDataProvider(PREFERRED_EDGE_LENGTH_DPKEY);
      }
    }
  }

  /**
   * Disables all stages of this layout, so that only the forces run.
   */
  public void disableAllStages() {
    // Only the stages named here are switched off; the forces of applyLayoutCore still run.
    setLabelingEnabled(false);
    setHideGroupsStageEnabled(false);
    setComponentLayoutEnabled(false);
    setOrientationLayoutEnabled(false);
    setSelfLoopRouterEnabled(false);
    setParallelEdgeRouterEnabled(false);
  }

  public double getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  public void setPreferredEdgeLength(double length) {
    this.preferredEdgeLength = length;
  }

  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  public void setMinimumNodeDistance(double distance) {
    this.minimumNodeDistance = distance;
  }

  /**
   * Returns the distance nodes should keep from edges they are not connected to.
   */
  public double getPreferredMinimumNodeToEdgeDistance() {
    return preferredMinimumNodeToEdgeDistance;
  }

  public void setPreferredMinimumNodeToEdgeDistance(double distance) {
    this.preferredMinimumNodeToEdgeDistance = distance;
  }

  public boolean isNodeSizeConsiderationEnabled() {
    return nodeSizeConsiderationEnabled;
  }

  public void setNodeSizeConsiderationEnabled(boolean enabled) {
    this.nodeSizeConsiderationEnabled = enabled;
  }

  /**
   * Returns the compactness between 0 and 1; at 1 the edges get half their preferred length.
   */
  public double getCompactnessFactor() {
    return compactnessFactor;
  }

  public void setCompactnessFactor(double factor) {
    // Values are clamped, so 1.5 is stored as 1 and -0.2 as 0.
    this.compactnessFactor = Math.min(1, Math.max(0, factor));
  }

  /**
   * Returns the ratio of quality to running time between 0 and 1; higher values allow more iterations.
   */
  public double getQualityTimeRatio() {
    return qualityTimeRatio;
  }

  public void setQualityTimeRatio(double ratio) {
    // Clamped like the compactness; at 0 the run gets 50 iterations, at 1 it gets 500.
    this.qualityTimeRatio = Math.min(1, Math.max(0, ratio));
  }

  /**
   * Returns whether the same input always gives the same layout.
   */
  public boolean isDeterministicModeEnabled() {
    return deterministicModeEnabled;
  }

  public void setDeterministicModeEnabled(boolean enabled) {
    this.deterministicModeEnabled = enabled;
  }

  public ClusteringPolicy getClusteringPolicy() {
    return clusteringPolicy;
  }

  public void setClusteringPolicy(ClusteringPolicy policy) {
    this.clusteringPolicy = policy;
  }

  /**
   * Returns the quality of the clustering between 0 and 1.
   */
  public double getClusteringQuality() {
    return clusteringQuality;
  }

  public void setClusteringQuality(double quality) {
    this.clusteringQuality = quality;
  }

  public boolean isNodeClusteringEnabled() {
    return nodeClusteringEnabled;
  }

  public void setNodeClusteringEnabled(boolean enabled) {
    this.nodeClusteringEnabled = enabled;
  }

  public ChainSubstructureStyle getChainSubstructureStyle() {
    return chainSubstructureStyle;
  }

  public void setChainSubstructureStyle(ChainSubstructureStyle style) {
    this.chainSubstructureStyle = style;
  }

  public CycleSubstructureStyle getCycleSubstructureStyle() {
    return cycleSubstructureStyle;
  }

  public void setCycleSubstructureStyle(CycleSubstructureStyle style) {
    this.cycleSubstructureStyle = style;
  }

  public ParallelSubstructureStyle getParallelSubstructureStyle() {
    return parallelSubstructureStyle;
  }

  public void setParallelSubstructureStyle(ParallelSubstructureStyle style) {
    this.parallelSubstructureStyle = style;
  }

  public StarSubstructureStyle getStarSubstructureStyle() {
    return starSubstructureStyle;
  }

  public void setStarSubstructureStyle(StarSubstructureStyle style) {
    this.starSubstructureStyle = style;
  }

  public TreeSubstructureStyle getTreeSubstructureStyle() {
    return treeSubstructureStyle;
  }

  public void setTreeSubstructureStyle(TreeSubstructureStyle style) {
    this.treeSubstructureStyle = style;
  }

  /**
   * Returns the smallest number of nodes of a tree substructure.
   */
  public int getTreeSubstructureSize() {
    return treeSubstructureSize;
  }

  public void setTreeSubstructureSize(int size) {
    this.treeSubstructureSize = size;
  }

  /**
   * Computes the bounds of group nodes with another calculator; a group without children keeps its current
   * bounds, and without a calculator a group encloses the boxes of its children.
   */
  public static class GroupBoundsAdapter implements IGroupBoundsCalculator
  {
    private final IGroupBoundsCalculator calculator;

    public GroupBoundsAdapter(IGroupBoundsCalculator calculator) {
      this.calculator = calculator;
    }

    @Override
    public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList children) {
      // A null or empty child list keeps the current bounds even when a calculator is set, so it
      // is never asked about empty groups.
      if (children == null || children.isEmpty()) {
        return new Rectangle2D(graph.getX(groupNode), graph.getY(groupNode), graph.getWidth(groupNode),
            graph.getHeight(groupNode));
      }
      if (calculator != null) {
        return calculator.calculateBounds(graph, groupNode, children);
      }
      // Without a calculator the group takes exactly the bounding box of its children, with no
      // insets.
      return LayoutGraphUtilities.getBoundingBox(graph, children.nodes());
    }
  }
}
