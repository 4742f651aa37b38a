package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A layout that arranges the nodes in layers so that most edges point downwards (in the main
 * direction of the {@link com.syvoto.yfiles.layout.LayoutOrientation layout orientation}).
 * <p>
 * The core algorithm works in the usual phases: edges that close cycles are reversed, the nodes
 * are assigned to layers, long edges get a bend point (dummy node) in every layer they cross, the
 * order within the layers is chosen to reduce crossings, the {@link SimplexNodePlacer} assigns the
 * horizontal coordinates, and the edges are routed in the style of the
 * {@link EdgeLayoutDescriptor}. Self-loops are routed by the self-loop router of the
 * {@link MultiStageLayout}.
 */
public class HierarchicLayout extends MultiStageLayout
{
  /**
   * Alternative bounds of group nodes, used in incremental mode.
   */
  public static final NodeDpKey<YRectangle> ALTERNATIVE_GROUP_BOUNDS_DPKEY =
      new NodeDpKey<YRectangle>(YRectangle.class, HierarchicLayout.class, "AlternativeGroupBoundsDpKey");

  /**
   * Alternative paths of edges, used in incremental mode.
   */
  public static final EdgeDpKey<YPointPath> ALTERNATIVE_EDGE_PATH_DPKEY =
      new EdgeDpKey<YPointPath>(YPointPath.class, HierarchicLayout.class, "AlternativeEdgePathDpKey");

  /**
   * The directedness of each edge: 1 for directed, -1 for an edge that should point against its
   * direction, 0 for undirected. Edges without a value are directed.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(Double.class, HierarchicLayout.class, "EdgeDirectednessDpKey");

  /**
   * Marks group nodes whose children are arranged like a table.
   */
  public static final NodeDpKey<Boolean> TABULAR_GROUPS_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, HierarchicLayout.class, "TabularGroupsDpKey");

  /**
   * The comparator for the children of each tabular group.
   */
  public static final NodeDpKey<Comparator> TABULAR_GROUP_CHILD_COMPARATOR_DPKEY =
      new NodeDpKey<Comparator>(Comparator.class, HierarchicLayout.class, "TabularGroupChildComparatorDpKey");

  /**
   * The swimlane descriptor of each node.
   */
  public static final NodeDpKey<Object> SWIMLANE_DESCRIPTOR_DPKEY =
      new NodeDpKey<Object>(Object.class, HierarchicLayout.class, "SwimlaneDescriptorDpKey");

  /**
   * Marks the folder nodes (collapsed group nodes).
   */
  public static final NodeDpKey<Boolean> FOLDER_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, HierarchicLayout.class, "FolderNodesDpKey");

  /**
   * If an acceptor is registered under this key, the layout stores the layer index of each node in
   * it.
   */
  public static final NodeDpKey<Integer> LAYER_INDEX_DPKEY =
      new NodeDpKey<Integer>(Integer.class, HierarchicLayout.class, "LayerIndexDpKey");

  /**
   * Hints for the incremental mode, per node and edge.
   */
  public static final NodeDpKey<Object> INCREMENTAL_HINTS_DPKEY =
      new NodeDpKey<Object>(Object.class, HierarchicLayout.class, "IncrementalHintsDpKey");

  private LayoutMode layoutMode = LayoutMode.FROM_SCRATCH;
  private LayeringStrategy fromScratchLayeringStrategy = LayeringStrategy.HIERARCHICAL_OPTIMAL;
  private EdgeLayoutDescriptor edgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private NodeLayoutDescriptor nodeLayoutDescriptor = new NodeLayoutDescriptor();
  private SimplexNodePlacer nodePlacer = new SimplexNodePlacer();
  private boolean automaticEdgeGroupingEnabled;
  private double minimumLayerDistance = 20;
  private double nodeToNodeDistance = 30;
  private double edgeToEdgeDistance = 15;

  /**
   * Creates a hierarchic layout that works from scratch, top to bottom.
   */
  public HierarchicLayout()
  {
  }

  /**
   * Creates a factory for constraints on the order of the nodes of the given graph within their layers; the
   * constraints stay registered with the graph until the factory is disposed.
   */
  @Nonnull
  public ISequenceConstraintFactory createSequenceConstraintFactory( @Nonnull LayoutGraph graph )
  {
    return SequenceConstraintSupport.register(graph);
  }

  @Nonnull
  public LayoutMode getLayoutMode()
  {
    return layoutMode;
  }

  /**
   * Sets whether the layout starts from scratch or keeps layers and order of the current drawing.
   */
  public void setLayoutMode( @Nonnull LayoutMode layoutMode )
  {
    this.layoutMode = layoutMode;
  }

  @Nonnull
  public LayeringStrategy getFromScratchLayeringStrategy()
  {
    return fromScratchLayeringStrategy;
  }

  public void setFromScratchLayeringStrategy( @Nonnull LayeringStrategy strategy )
  {
    this.fromScratchLayeringStrategy = strategy;
  }

  @Nonnull
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor()
  {
    return edgeLayoutDescriptor;
  }

  public void setEdgeLayoutDescriptor( @Nonnull EdgeLayoutDescriptor descriptor )
  {
    this.edgeLayoutDescriptor = descriptor;
  }

  @Nonnull
  public NodeLayoutDescriptor getNodeLayoutDescriptor()
  {
    return nodeLayoutDescriptor;
  }

  public void setNodeLayoutDescriptor( @Nonnull NodeLayoutDescriptor descriptor )
  {
    this.nodeLayoutDescriptor = descriptor;
  }

  /**
   * Returns the placer of the horizontal coordinates.
   */
  @Nonnull
  public SimplexNodePlacer getNodePlacer()
  {
    return nodePlacer;
  }

  public void setNodePlacer( @Nonnull SimplexNodePlacer nodePlacer )
  {
    this.nodePlacer = nodePlacer;
  }

  /**
   * Whether the edges at the same side of a node share one port and are routed together.
   */
  public boolean isAutomaticEdgeGroupingEnabled()
  {
    return automaticEdgeGroupingEnabled;
  }

  public void setAutomaticEdgeGroupingEnabled( boolean enabled )
  {
    this.automaticEdgeGroupingEnabled = enabled;
  }

  /**
   * The minimum distance between the bottom of one layer and the top of the next.
   */
  public double getMinimumLayerDistance()
  {
    return minimumLayerDistance;
  }

  public void setMinimumLayerDistance( double distance )
  {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.minimumLayerDistance = distance;
  }

  /**
   * The minimum distance between two nodes of the same layer.
   */
  public double getNodeToNodeDistance()
  {
    return nodeToNodeDistance;
  }

  public void setNodeToNodeDistance( double distance )
  {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.nodeToNodeDistance = distance;
  }

  /**
   * The minimum distance between two edges.
   */
  public double getEdgeToEdgeDistance()
  {
    return edgeToEdgeDistance;
  }

  public void setEdgeToEdgeDistance( double distance )
  {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.edgeToEdgeDistance = distance;
  }

  /**
   * Returns the edge of the input graph a (helper) edge of the layered graph stands for: its
   * associated edge if it has one, else the edge itself.
   */
  public static Edge getOriginalEdge( Edge edge, ILayoutDataProvider layoutData )
  {
    IEdgeData data = layoutData.getEdgeData(edge);
    // Helper edges without data or without an associated edge stand for themselves.
    if (data != null && data.getAssociatedEdge() != null) {
      return data.getAssociatedEdge();
    }
    return edge;
  }

  @Override
  protected void applyLayoutCore( LayoutGraph graph )
  {
    // Grouped graphs go through RecursiveGroupLayout, which runs a fresh Run for each group
    // content. The return keeps the whole graph from being laid out a second time.
    if (!GroupingSupport.isFlat(graph)) {
      // the content of each group is laid out on its own, the group then takes part as one node
      new RecursiveGroupLayout(new ILayoutAlgorithm() {
        public void applyLayout( LayoutGraph content )
        {
          new Run(content).layout();
        }
      }).applyLayout(graph);
      return;
    }
    new Run(graph).layout();
  }

  /**
   * The state of one run of the core algorithm. Node ids 0 to n-1 are the nodes of the graph, the
   * ids after them are the dummy nodes of long edges.
   */
  private final class Run extends LayeringRun
  {
    private final LayoutGraph graph;
    private final Node[] nodes;
    private final Map<Node, Integer> ids = new HashMap<Node, Integer>();
    private final List<Edge> edges = new ArrayList<Edge>();
    private final IDataProvider directedness;

    Run( LayoutGraph graph )
    {
      super(AbortHandler.getFromGraph(graph));
      this.graph = graph;
      // The array position becomes the node's id; source and target rely on every edge end being
      // in this map.
      this.nodes = graph.getNodeArray();
      for (int i = 0; i < nodes.length; i++) {
        ids.put(nodes[i], i);
      }
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        // Self-loops are left out of the layering, so edge index e counts only the remaining edges
        // and need not match the graph's edge index.
        if (!ec.edge().isSelfLoop()) {
          edges.add(ec.edge());
        }
      }
      this.directedness = graph.getDataProvider(EDGE_DIRECTEDNESS_DPKEY);
    }

    protected int nodeCount()
    {
      return nodes.length;
    }

    protected int edgeCount()
    {
      return edges.size();
    }

    protected int source( int e )
    {
      return ids.get(edges.get(e).source());
    }

    protected int target( int e )
    {
      return ids.get(edges.get(e).target());
    }

    protected boolean isReversedFirst( int i )
    {
      Edge e = edges.get(i);
      // A missing value or a non-negative one (directed or undirected) keeps the edge as it is;
      // only a negative directedness reverses it.
      boolean reverse = directedness != null && directedness.get(e) != null && directedness.getDouble(e) < 0;
      if (!reverse && layoutMode == LayoutMode.INCREMENTAL) {
        // In incremental mode an edge whose source lies more than 1e-6 below its target in the
        // sketch is reversed, so the layering keeps the drawn direction. Equal heights do not
        // count.
        reverse = graph.getCenterY(e.source()) > graph.getCenterY(e.target()) + 1e-6;
      }
      return reverse;
    }

    protected double centerX( int v )
    {
      return graph.getCenterX(nodes[v]);
    }

    protected double centerY( int v )
    {
      return graph.getCenterY(nodes[v]);
    }

    protected double width( int v )
    {
      return graph.getWidth(nodes[v]);
    }

    protected double height( int v )
    {
      return graph.getHeight(nodes[v]);
    }

    void layout()
    {
      // Nothing to do for an empty graph; the later steps index arrays by layer and node.
      if (nodes.length == 0) {
        return;
      }
      // Cycles are broken before layering, since a layering with all edges pointing downwards
      // exists only for an acyclic graph.
      removeCycles();
      // The abort checks between phases let a cancelled run stop before the next expensive step.
      abortHandler.check();
      if (layoutMode == LayoutMode.INCREMENTAL) {
        assignLayersFromSketch();
      } else {
        assignLayers(fromScratchLayeringStrategy == LayeringStrategy.HIERARCHICAL_OPTIMAL);
      }
      // Written right after layering; only real nodes get a value, because dummy nodes have no
      // graph node.
      publishLayers();
      abortHandler.check();
      buildProperLayering();
      orderLayers(layoutMode != LayoutMode.INCREMENTAL);
      abortHandler.check();
      // Sized by vcount, so it also holds the dummy nodes that buildProperLayering added.
      x = new double[vcount];
      // The spacings passed are the larger of the layout's distance and the descriptor's minimum.
      nodePlacer.assignXCoordinates(layers, widths, dummy, up, down,
          Math.max(nodeToNodeDistance, nodeLayoutDescriptor.getMinimumDistance()),
          Math.max(edgeToEdgeDistance, edgeLayoutDescriptor.getMinimumDistance()), x);
      abortHandler.check();
      placeAndRoute();
    }

    private void publishLayers()
    {
      IDataProvider dp = graph.getDataProvider(LAYER_INDEX_DPKEY);
      // A provider that cannot accept values is ignored.
      if (dp instanceof IDataAcceptor) {
        for (int v = 0; v < nodes.length; v++) {
          ((IDataAcceptor) dp).setInt(nodes[v], layer[v]);
        }
      }
    }

    // ---- coordinates and routing -----------------------------------------------------------

    private void placeAndRoute()
    {
      int layerCount = layers.length;
      double[] layerHeight = new double[layerCount];
      // Only real nodes set the layer height, so dummy nodes never enlarge a layer. Each layer is
      // then raised to at least the descriptor's minimum height.
      for (int v = 0; v < nodes.length; v++) {
        layerHeight[vlayer[v]] = Math.max(layerHeight[vlayer[v]], heights[v]);
      }
      for (int l = 0; l < layerCount; l++) {
        layerHeight[l] = Math.max(layerHeight[l], nodeLayoutDescriptor.getMinimumLayerHeight());
      }
      EdgeRoutingStyle style = edgeLayoutDescriptor.getRoutingStyle().getDefaultEdgeRoutingStyle();
      boolean bent = style == EdgeRoutingStyle.ORTHOGONAL || style == EdgeRoutingStyle.OCTILINEAR;

      // ports: offsets from the node centers at the bottom (edges to lower layers) and top
      int m = edges.size();
      double[] upperPortX = new double[m];
      double[] lowerPortX = new double[m];
      assignPorts(upperPortX, lowerPortX, automaticEdgeGroupingEnabled);

      // horizontal segments of orthogonal routes get their own track within the gap below a layer
      int[][] track = new int[m][];
      // There is one gap fewer than layers; Math.max keeps the array size non-negative.
      int[] trackCount = new int[Math.max(0, layerCount - 1)];
      double edgeDistance = Math.max(edgeToEdgeDistance, edgeLayoutDescriptor.getMinimumDistance());
      double first = edgeLayoutDescriptor.getMinimumFirstSegmentLength();
      double last = edgeLayoutDescriptor.getMinimumLastSegmentLength();
      for (boolean r : reversed) {
        if (r) {
          // a reversed edge starts at the lower end of the gaps it crosses
          first = last = Math.max(first, last);
        }
      }
      if (bent) {
        assignTracks(upperPortX, lowerPortX, track, trackCount, automaticEdgeGroupingEnabled, edgeDistance);
      }
      double[] layerTop = new double[layerCount];
      double[] gapHeight = new double[Math.max(0, layerCount - 1)];
      double y = 0;
      for (int l = 0; l < layerCount; l++) {
        layerTop[l] = y;
        y += layerHeight[l];
        if (l + 1 < layerCount) {
          double gap = minimumLayerDistance;
          gap = Math.max(gap, first + last);
          if (bent) {
            // Example: first 10, last 10, two tracks and edge distance 15 give a gap of 10 + 10 +
            // 3 * 15 = 65, provided the minimum layer distance is smaller.
            gap = Math.max(gap, first + last + (trackCount[l] + 1) * edgeDistance);
          }
          gapHeight[l] = gap;
          y += gap;
        }
      }
      double alignment = nodeLayoutDescriptor.getLayerAlignment();
      double[] top = new double[vcount];
      for (int v = 0; v < vcount; v++) {
        int l = vlayer[v];
        // Alignment 0 puts a node at the layer top and 1 at its bottom. For example, a node 20
        // high in a layer 40 high at 0.5 starts 10 below the layer top.
        top[v] = layerTop[l] + (layerHeight[l] - heights[v]) * alignment;
        // Dummy nodes get a top for routing but have no graph node to move.
        if (v < nodes.length) {
          graph.setCenter(nodes[v], x[v], top[v] + heights[v] * 0.5);
        }
      }
      for (int e = 0; e < m; e++) {
        int[] chain = chains[e];
        int a = chain[0];
        int b = chain[chain.length - 1];
        // Chains run from the upper to the lower end, so the route leaves the bottom of the upper
        // node and enters the top of the lower one.
        YPoint start = new YPoint(x[a] + upperPortX[e], top[a] + heights[a]);
        YPoint end = new YPoint(x[b] + lowerPortX[e], top[b]);
        List<YPoint> points = new ArrayList<YPoint>();
        points.add(start);
        if (bent) {
          double currentX = start.x;
          for (int k = 0; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            double nextX = k + 2 < chain.length ? x[chain[k + 1]] : end.x;
            // the tracks keep the minimum first segment length below the upper layer and the
            // minimum last segment length above the lower layer
            double bandTop = layerTop[l] + layerHeight[l] + first;
            double band = gapHeight[l] - first - last;
            // Tracks split the band evenly: with a gap of 65, first and last 10, the band is 45,
            // and two tracks lie 15 and 30 below bandTop.
            double trackY = bandTop + (track[e][k] + 1) * band / (trackCount[l] + 1);
            // A straight vertical pass through a dummy gets no bends.
            if (Math.abs(nextX - currentX) > 1e-6) {
              if (style == EdgeRoutingStyle.OCTILINEAR) {
                // The diagonal offset is bounded by the octilinear minimum, half the horizontal
                // distance and the room to either band edge, so it never leaves the band.
                double room = Math.min(trackY - bandTop, bandTop + band - trackY);
                double d = Math.min(edgeLayoutDescriptor.getMinimumOctilinearSegmentLength(),
                    Math.min(Math.abs(nextX - currentX) * 0.5, room));
                double sign = nextX > currentX ? 1 : -1;
                points.add(new YPoint(currentX, trackY - d));
                // When the horizontal distance is at most twice the offset, the two diagonals meet
                // directly and the horizontal piece is left out.
                if (Math.abs(nextX - currentX) > 2 * d + 1e-6) {
                  points.add(new YPoint(currentX + sign * d, trackY));
                  points.add(new YPoint(nextX - sign * d, trackY));
                }
                points.add(new YPoint(nextX, trackY + d));
              } else {
                points.add(new YPoint(currentX, trackY));
                points.add(new YPoint(nextX, trackY));
              }
            }
            currentX = nextX;
          }
        } else {
          // Without orthogonal or octilinear routing, each dummy node contributes one bend at the
          // middle of its layer.
          for (int k = 1; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            points.add(new YPoint(x[chain[k]], layerTop[l] + layerHeight[l] * 0.5));
          }
        }
        points.add(end);
        writePath(e, points);
      }
    }

    /** writes the points (from the upper to the lower end) as path of the edge */
    private void writePath( int e, List<YPoint> points )
    {
      Edge edge = edges.get(e);
      // Routes are built from the upper end. A reversed edge has its source below, so the points
      // are turned to start at the source.
      if (reversed[e]) {
        List<YPoint> turned = new ArrayList<YPoint>(points.size());
        for (int i = points.size() - 1; i >= 0; i--) {
          turned.add(points.get(i));
        }
        points = turned;
      }
      YList bends = new YList();
      // The first and last points become the source and target points; only the inner ones are
      // bends.
      for (int i = 1; i + 1 < points.size(); i++) {
        bends.add(points.get(i));
      }
      graph.setPoints(edge, bends);
      graph.setSourcePointAbs(edge, points.get(0));
      graph.setTargetPointAbs(edge, points.get(points.size() - 1));
    }
  }
}
