package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.layout.ComponentLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;

/**
 * The orthogonal layout. Holds the keys of the data that the orthogonal layout phases read from
 * the graph. The core of the layout is done by the planarization, node splitting, shape and
 * compaction phases of a {@link QuasiOrthogonalLayout} on the grid of this layout.
 */
public class OrthogonalLayout extends MultiStageLayout {
  /**
   * The {@link EdgeLayoutDescriptor} of each edge; edges without one use the default descriptor.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      new EdgeDpKey<EdgeLayoutDescriptor>(EdgeLayoutDescriptor.class, OrthogonalLayout.class, "EdgeLayoutDescriptorDpKey");

  /**
   * Marks the edges that should point upwards.
   */
  public static final EdgeDpKey<Boolean> DIRECTED_EDGE_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, OrthogonalLayout.class, "DirectedEdgeDpKey");

  /**
   * The directedness of each edge: 1 for directed, -1 for an edge that should point against its
   * direction, 0 for undirected.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(Double.class, OrthogonalLayout.class, "EdgeDirectednessDpKey");

  /**
   * The cost of a crossing with each edge.
   */
  public static final EdgeDpKey<Double> EDGE_CROSSING_COST_DPKEY =
      new EdgeDpKey<Double>(Double.class, OrthogonalLayout.class, "EdgeCrossingCostDpKey");

  /**
   * The cost of a bend of each edge.
   */
  public static final EdgeDpKey<Double> EDGE_BEND_COST_DPKEY =
      new EdgeDpKey<Double>(Double.class, OrthogonalLayout.class, "EdgeBendCostDpKey");

  private final QuasiOrthogonalLayout core = new QuasiOrthogonalLayout();
  /**
   * The spacing starts at 20 and is handed to the core on each run.
   */
  private int gridSpacing = 20;
  private LayoutStyle layoutStyle = LayoutStyle.NORMAL;
  private boolean perceivedBendOptimizationEnabled;

  /**
   * Creates the layout; the connected components of the graph are laid out one by one and placed
   * next to each other.
   */
  public OrthogonalLayout() {
    setComponentLayout(new ComponentLayout((ILayoutAlgorithm) null));
    setComponentLayoutEnabled(true);
  }

  public int getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the spacing of the grid the nodes and edges are placed on; it must be at least 1.
   */
  public void setGridSpacing(int gridSpacing) {
    // A spacing below 1 is rejected; it is the unit of the grid every node and bend is placed on.
    if (gridSpacing < 1) {
      throw new IllegalArgumentException("Illegal value for grid size: " + gridSpacing);
    }
    this.gridSpacing = gridSpacing;
  }

  public LayoutStyle getLayoutStyle() {
    return layoutStyle;
  }

  public void setLayoutStyle(LayoutStyle layoutStyle) {
    this.layoutStyle = layoutStyle;
  }

  public boolean isPerceivedBendOptimizationEnabled() {
    return perceivedBendOptimizationEnabled;
  }

  public void setPerceivedBendOptimizationEnabled(boolean enabled) {
    this.perceivedBendOptimizationEnabled = enabled;
  }

  /**
   * Lays out the graph with the orthogonal phases on the grid of this layout.
   */
  @Override
  protected void applyLayoutCore(LayoutGraph graph) {
    // Only phases that are still unset get a default, so a phase set on the core before is kept
    // across runs.
    if (core.getPlanarizer() == null) {
      // the planarization phase: embeds the graph as drawn and turns its crossings into nodes
      core.setPlanarizer(new OrthogonalEmbedder());
    }
    if (core.getEdgeSubdivider() == null) {
      // the node splitting phase: the planarized graph is copied into a graph of its own that
      // keeps the sizes of the nodes, and the result is transferred back after the compaction
      OrthogonalNodeSplitter splitter = new OrthogonalNodeSplitter();
      splitter.setMode(OrthogonalNodeSplitter.modeThree);
      core.setEdgeSubdivider(splitter);
    }
    if (core.getShapeRouter() == null) {
      // the shape phase: the directions and bends of the edges
      core.setShapeRouter(new FlowShapeRouter());
    }
    if (core.getPostRouter() == null) {
      // the compaction phase: the coordinates on the grid, with room for the sizes of the nodes
      core.setPostRouter(new QuasiOrthogonalRouter());
    }
    // The spacing is handed over on each run, so a change between two runs takes effect on the
    // next.
    core.setGridSpacing(gridSpacing);
    core.applyLayoutCore(graph);
    // the edges leave their nodes from the centers; they end on the borders, and the nodes that
    // split their straight segments are no bends
    LayoutGraphUtilities.clipEdgesOnBounds(graph);
    new RemoveCollinearBendsStage().applyLayout(graph);
  }
}
