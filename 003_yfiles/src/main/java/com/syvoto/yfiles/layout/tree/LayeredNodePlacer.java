package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * <code>LayeredNodePlacer</code> places the children of a root side by side in layers: all nodes
 * with the same distance to the root of the tree lie in the same layer, so the layers run through
 * the whole tree and not only through one subtree.
 * <p>
 * Placers created with the same id share their layers, so several such placers may be used in
 * one tree. The height of a layer is the height of its highest node; the nodes are aligned within
 * their layer by the vertical alignment, and two layers keep the layer spacing between them.
 * In dendrogram style the leaves of a root all lie in the last layer of the tree.
 * </p>
 */
public class LayeredNodePlacer extends AbstractRotatableNodePlacer {
  // the layers of the placers with the same id
  private static final Map<Object, Layers> LAYERS = new HashMap<>();

  /**
   * This is the key into the static map. Ids that are equal share one Layers object across all
   * placers and layouts.
   */
  private final Object id;
  /**
   * Defaults are spacing 20, plain routing, the bus at 0.3 of the spacing, and nodes centered in
   * their layer.
   */
  private double layerSpacing = 20;
  private LayeredRoutingStyle routingStyle = LayeredRoutingStyle.PLAIN;
  private double busAlignment = 0.3;
  private double verticalAlignment = 0.5;
  private boolean polylineLabeling;
  private boolean dendrogramStyleEnabled;

  /**
   * Constructs a new <code>LayeredNodePlacer</code> with the given orientation; placers with the
   * same id share their layers.
   */
  public LayeredNodePlacer( @Nonnull final Matrix modificationMatrix, @Nonnull final Object id ) {
    super(modificationMatrix);
    if (id == null) {
      throw new IllegalArgumentException("Id must not be null!");
    }
    this.id = id;
  }

  /**
   * Sets the distance between two layers.
   */
  public void setLayerSpacing( final double layerSpacing ) {
    if (layerSpacing < 0) {
      throw new IllegalArgumentException("Layer spacing must not be negative.");
    }
    this.layerSpacing = layerSpacing;
  }

  /**
   * Sets how the edges to the children are routed.
   */
  public void setRoutingStyle( @Nonnull final LayeredRoutingStyle routingStyle ) {
    if (routingStyle == null) {
      throw new IllegalArgumentException("Routing style must not be null!");
    }
    this.routingStyle = routingStyle;
  }

  /**
   * Sets where the bus of orthogonal edges lies between two layers: 0 at the bottom of the upper
   * layer, 1 at the top of the lower one.
   */
  public void setBusAlignment( final double busAlignment ) {
    if (busAlignment < 0 || busAlignment > 1) {
      throw new IllegalArgumentException("Bus alignment must lie between 0 and 1.");
    }
    this.busAlignment = busAlignment;
  }

  /**
   * Sets how a node is aligned within its layer: 0 at the top, 0.5 centered, 1 at the bottom.
   */
  public void setVerticalAlignment( final double verticalAlignment ) {
    if (verticalAlignment < 0 || verticalAlignment > 1) {
      throw new IllegalArgumentException("Vertical alignment must lie between 0 and 1.");
    }
    this.verticalAlignment = verticalAlignment;
  }

  /**
   * Sets whether the labels of the edges to the children get room between the layers.
   */
  public void setPolylineLabeling( final boolean polylineLabeling ) {
    this.polylineLabeling = polylineLabeling;
  }

  /**
   * Sets whether the leaves of a root are all placed in the last layer of the tree.
   */
  public void setDendrogramStyleEnabled( final boolean dendrogramStyleEnabled ) {
    this.dendrogramStyleEnabled = dendrogramStyleEnabled;
  }

  @Nonnull
  @Override
  protected ParentConnectorDirection determineChildConnector( @Nonnull final Node child ) {
    // Every child connects at the model north.
    return ParentConnectorDirection.NORTH;
  }

  /**
   * Returns a processor that drops the layers of the placers with this id before and after a
   * layout run, so they are computed anew for the graph of the run.
   */
  @Override
  public IProcessor createProcessor( final TreeLayout treeLayout, final LayoutGraph graph, final Node root ) {
    final Layers layers = layers();
    return new IProcessor() {
      @Override
      public void preProcess( IDataMap nodePlacers, IDataMap nodeData, IDataMap edgeData ) {
        // Layers are computed once per graph. The first processor that runs fills them for all
        // placers with this id.
        if (layers.graph != graph) {
          layers.compute(graph, nodePlacers, modificationMatrix, layerSpacing);
        }
      }

      @Override
      public void postProcess() {
        // Clearing drops the graph reference, so the next run recomputes even for the same graph
        // object.
        layers.clear();
      }
    };
  }

  private Layers layers() {
    // The map is static and shared by all instances, so lookup and insertion happen under its
    // lock.
    synchronized (LAYERS) {
      Layers layers = LAYERS.get(id);
      if (layers == null) {
        layers = new Layers();
        LAYERS.put(id, layers);
      }
      return layers;
    }
  }

  @Nonnull
  @Override
  protected RotatedSubtreeShape placeSubtree( @Nonnull final Node node,
                                              @Nonnull final ParentConnectorDirection incoming ) {
    final RotatedSubtreeShape nodeShape = getNodeShape(node);
    if (node.outDegree() == 0) {
      return nodeShape;
    }
    final Layers layers = layers();
    // This also computes when no processor ran for this graph. It then uses the placers stored on
    // the graph.
    if (layers.graph != graph) {
      layers.compute(graph, graph.getDataProvider(TreeLayout.NODE_PLACER_DPKEY), modificationMatrix, layerSpacing);
    }

    // the top of the layer of the root, in the model coordinates of this placement
    final int nodeLayer = layers.layer(node);
    // For example, alignment 0.5, layer height 60 and node 20 put the layer top 0.5 × (60 − 20) =
    // 20 above the node.
    final double layerTop = nodeShape.r().h()
        - verticalAlignment * (layers.height(nodeLayer) - nodeShape.r().c());

    // place the children in their layers, side by side from left to right
    final List<RotatedSubtreeShape> childShapes = new ArrayList<>();
    BorderLine eastBorder = null;
    double maxX = -Double.MAX_VALUE;
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      final Node child = e.target();
      // bends from an earlier layout would remain at their old coordinates
      graph.setPoints(e, new YList());
      final RotatedSubtreeShape childShape = getSubtreeShape(child);
      final int childLayer = layers.layer(child);
      // The child's layer lies below the root's by the difference of their tops. The child is then
      // aligned within its own layer's height.
      final double childTop = layerTop + layers.top(childLayer) - layers.top(nodeLayer)
          + verticalAlignment * (layers.height(childLayer) - childShape.r().c());
      childShape.c(childTop - childShape.r().h());
      if (eastBorder == null) {
        eastBorder = childShape.b(BorderLineSide.EAST.value()).createCopy(false, false);
      } else {
        final double x = childShape.c();
        childShape.e(eastBorder, spacing);
        if (childShape.c() == x) {
          // no common range with the children placed before: keep to the right of them
          childShape.i(maxX + spacing - childShape.c());
        }
        childShape.j(eastBorder);
      }
      // maxX is the right end of all children placed so far, used when a child shares no range
      // with them.
      maxX = Math.max(maxX, childShape.g());
      childShapes.add(childShape);
    }

    // center the root over the connectors of its first and last child
    final double childrenCenter =
        (childShapes.get(0).k() + childShapes.get(childShapes.size() - 1).k()) * 0.5;
    nodeShape.i(childrenCenter - (nodeShape.r().i() + nodeShape.r().g()) * 0.5);

    // route the edges to the children
    final double busY = layerTop + layers.height(nodeLayer) + layers.labelSpace(nodeLayer)
        + busAlignment * layerSpacing;
    int i = 0;
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge(), i++) {
      final RotatedSubtreeShape childShape = childShapes.get(i);
      final YPoint source = getSourcePointAbs(e);
      final double cx = childShape.k();
      final double cy = childShape.connectorY();
      // A child straight below the source gets a single segment, even in orthogonal style.
      if (routingStyle == LayeredRoutingStyle.ORTHOGONAL && cx != source.getX()) {
        // the points go from the child towards the root
        childShape.addTargetPoint(cx, busY);
        childShape.addTargetPoint(source.getX(), busY);
        childShape.b(cx, cy, cx, busY);
        childShape.b(cx, busY, source.getX(), busY);
        childShape.b(source.getX(), busY, source.getX(), source.getY());
      } else {
        childShape.b(cx, cy, source.getX(), source.getY());
      }
    }

    nodeShape.b(createdChildren);
    return nodeShape;
  }

  /**
   * The layers of a tree: the layer of each node, and the top, height and label room of each
   * layer in the model coordinates of the placers.
   */
  private static final class Layers {
    private LayoutGraph graph;
    private final Map<Node, Integer> layerOf = new HashMap<>();
    private double[] heights = new double[0];
    private double[] labelSpaces = new double[0];
    private double[] tops = new double[0];

    void clear() {
      graph = null;
      layerOf.clear();
    }

    int layer(Node node) {
      final Integer layer = layerOf.get(node);
      // Nodes not in the map count as layer 0. The getters below return 0 for layers beyond the
      // arrays, so stale or unknown layers never throw.
      return layer != null ? layer : 0;
    }

    double height(int layer) {
      return layer < heights.length ? heights[layer] : 0;
    }

    double labelSpace(int layer) {
      return layer < labelSpaces.length ? labelSpaces[layer] : 0;
    }

    double top(int layer) {
      return layer < tops.length ? tops[layer] : 0;
    }

    void compute(LayoutGraph graph, IDataProvider placers, Matrix matrix, double layerSpacing) {
      clear();
      this.graph = graph;
      // a matrix that swaps the axes turns the width of a node into its model height
      final boolean swapped = matrix.valueAt(0, 0) == 0;

      // depths from the roots, the edges point away from them
      final Map<Node, Integer> depth = new HashMap<>();
      final NodeList queue = new NodeList();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        // Every node without incoming edges is a root at depth 0.
        if (nc.node().inDegree() == 0) {
          depth.put(nc.node(), 0);
          queue.add(nc.node());
        }
      }
      int maxDepth = 0;
      // This is breadth-first, so a node keeps the depth at which it was first reached.
      while (!queue.isEmpty()) {
        final Node n = queue.popNode();
        final int d = depth.get(n);
        maxDepth = Math.max(maxDepth, d);
        for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          if (!depth.containsKey(e.target())) {
            depth.put(e.target(), d + 1);
            queue.add(e.target());
          }
        }
      }

      heights = new double[maxDepth + 1];
      labelSpaces = new double[maxDepth + 1];
      for (Map.Entry<Node, Integer> entry : depth.entrySet()) {
        final Node n = entry.getKey();
        int layer = entry.getValue();
        // A leaf whose parent's placer has dendrogram style on moves to the deepest layer.
        if (n.outDegree() == 0 && n.inDegree() > 0 && placers != null) {
          final Object parentPlacer = placers.get(n.firstInEdge().source());
          if (parentPlacer instanceof LayeredNodePlacer
              && ((LayeredNodePlacer) parentPlacer).dendrogramStyleEnabled) {
            layer = maxDepth;
          }
        }
        layerOf.put(n, layer);
        // A moved leaf adds its height to the deepest layer, not to its own depth.
        heights[layer] = Math.max(heights[layer], swapped ? graph.getWidth(n) : graph.getHeight(n));

        if (n.inDegree() > 0 && placers != null) {
          final Edge in = n.firstInEdge();
          final Object parentPlacer = placers.get(in.source());
          if (parentPlacer instanceof LayeredNodePlacer && ((LayeredNodePlacer) parentPlacer).polylineLabeling) {
            // Label room goes to the parent's depth, since the labels lie between that layer and
            // the next.
            final int parentLayer = depth.get(in.source());
            final IEdgeLabelLayout[] labels = graph.getLabelLayout(in);
            for (IEdgeLabelLayout label : labels != null ? labels : new IEdgeLabelLayout[0]) {
              final double size = swapped
                  ? label.getOrientedBox().getBoundingBox().getWidth()
                  : label.getOrientedBox().getBoundingBox().getHeight();
              labelSpaces[parentLayer] = Math.max(labelSpaces[parentLayer], size);
            }
          }
        }
      }

      tops = new double[maxDepth + 1];
      for (int layer = 1; layer <= maxDepth; layer++) {
        // For example, spacing 20, heights 30 and 50, and no labels give tops 0, 50 and 120.
        tops[layer] = tops[layer - 1] + heights[layer - 1] + labelSpaces[layer - 1] + layerSpacing;
      }
    }
  }
}
