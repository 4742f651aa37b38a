package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

class IncrementalOrthogonalRouterStage extends AbstractLayoutStage {
  private int sizeThreshold = 1000;

  public IncrementalOrthogonalRouterStage(ILayoutAlgorithm coreAlgorithm) {
    super(null);
    setCoreLayout(coreAlgorithm);
  }

  public int getSizeThreshold() {
    return sizeThreshold;
  }

  public void setSizeThreshold(final int value) {
    sizeThreshold = value;
  }

  /**
   * Routes the edges; large graphs are partitioned and the edges of each partition are routed separately.
   *
   * @param graph The input graph. All layout information is obtained from this graph and all
   *              results must be written back to it.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    // find the OrthogonalEdgeRouter instance that has to be asked for affectedEdgesDpKey and scope
    final u orthogonalEdgeRouter = findOrthogonalRouter();
    if (orthogonalEdgeRouter == null) {
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    }

    if (shouldPartition(graph, orthogonalEdgeRouter)) {
      INodeMap partitions = graph.createNodeMap();
      int numParts = graph.nodeCount(); // worst case, will be updated soon
      // With the default threshold of 1000 this is min(250, 200) = 200 nodes per partition; a
      // threshold below 8 gives 2, the least size whose halving in computePartitions ends.
      int desiredPartSize = Math.max(2, Math.min(getSizeThreshold() / 4, 200));
      int partSize = desiredPartSize;
      Set<Rectangle2D> freeRectangles = null;
      int minCount = Integer.MAX_VALUE;

      // as we have to compute grid anyway, let's find the optimal partition size
      // That is the one that gives the least number of free rectangles.
      // try values from desiredPartSize up to max(desiredPartSize, 2000), doubling each time
      AbortHandler ah = AbortHandler.getFromGraph(graph);
      int bestPartSize = partSize;
      // partSize doubles from desiredPartSize; with the default threshold 1000 it starts at 250
      // and tries 250, 500, 1000, 2000.
      for (partSize = desiredPartSize; partSize <= Math.max(desiredPartSize, 2000); partSize *= 2.0) {
        ah.check();
        numParts = computePartitions(graph, partitions, partSize);
        // numParts is at least 1 for a non-empty graph, since the base case always returns
        // startOffset + 1.
        int avgPartSize = graph.nodeCount() / numParts;
        Set<Rectangle2D> grid = chooseGridRectangles(graph, partitions);
        // accept only if both the rectangle count and the average part size are below the best count so far
        if (grid != null && grid.size() < minCount && avgPartSize < minCount ) {
          minCount = grid.size();
          bestPartSize = partSize;
        }
      }

      // finally use the best size
      numParts = computePartitions(graph, partitions, bestPartSize);
      freeRectangles = chooseGridRectangles(graph, partitions);

      INodeMap hiddenNodes = graph.createNodeMap();
      IEdgeMap hiddenEdges = graph.createEdgeMap();
      // collect inter-partition edges
      EdgeList interPartitionEdges = new EdgeList();
      NodeList interPartitionEdgeNodes = new NodeList();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (partitions.getInt(e.source()) != partitions.getInt(e.target())) {
          hiddenEdges.setBool(e, true);
          interPartitionEdges.add(e);
          hiddenNodes.setBool(e.source(), true);
          hiddenNodes.setBool(e.target(), true);
        }
      }

      //hide the inner edges
      LayoutGraphHider edgeHider = new LayoutGraphHider(graph);
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        if (!hiddenEdges.getBool(ec.edge())) {
          edgeHider.hide(ec.edge());
        }
      }
      // hide the inner nodes
      LayoutGraphHider nodeHider = new LayoutGraphHider(graph);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (!hiddenNodes.getBool(nc.node())) {
          nodeHider.hide(nc.node());
        }
      }

      // place dummy nodes on the rectangles to block them
      ArrayList freeRectNodes = null;
      if (freeRectangles != null) {
        freeRectNodes = new ArrayList(freeRectangles.size());
        for (Rectangle2D rect : freeRectangles) {
          // Each free rectangle becomes a temporary node so that the inter-partition edges are
          // routed around the areas where partition contents lie.
          Node freeRectangle = graph.createNode();
          freeRectNodes.add(freeRectangle);
          graph.setSize(freeRectangle, rect.getWidth(), rect.getHeight());
          graph.setLocation(freeRectangle, rect.getX(), rect.getY());
        }
      }
      // route the inter-partition edges
      this.getCoreLayout().applyLayout(graph);

      // The blocking nodes are removed before unhiding, so they never take part in the
      // per-partition routing.
      if (freeRectNodes != null) {
        for (Object freeRectNode : freeRectNodes) {
          graph.removeNode((Node) freeRectNode);
        }
      }

      nodeHider.unhideAll();
      edgeHider.unhideAll();

      //actual route all edges for each of the partitions
      final byte scope = (byte) orthogonalEdgeRouter.getScope().value();

      final Object affectedEdgesDpKey = orthogonalEdgeRouter.getAffectedEdgesDpKey();
      IDataProvider oldAffectedEdgesDp = graph.getDataProvider(affectedEdgesDpKey);
      orthogonalEdgeRouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
      // The affected edges are all edges that are not inter-partition edges, so routes from the
      // first pass are kept while the inner edges are routed.
      graph.addDataProvider(affectedEdgesDpKey, DataProviders.createNegatedDataProvider(hiddenEdges));
      GraphPartitionManager partitionManager = new GraphPartitionManager(graph, partitions);
      partitionManager.hideAll();


      NodeList buffer = new NodeList();
      EdgeList contextEdges = new EdgeList();
      // Only one partition plus its nearby context is visible per core layout call; hideElements
      // must run before hidePartition so the context list is emptied for the next part.
      for (int part = 0; part < numParts; ++part) {
        partitionManager.unhidePartition(part);
        unhideNearbyElements(contextEdges, buffer, interPartitionEdges, graph);

        this.getCoreLayout().applyLayout(graph);

        hideElements(contextEdges, buffer, graph);
        partitionManager.hidePartition(part);
      }
      partitionManager.unhideAll();

      // The previous data provider for the key is put back, or the key is removed if there was
      // none, so the graph leaves this stage as it came in.
      if (oldAffectedEdgesDp != null) {
        graph.addDataProvider(affectedEdgesDpKey, oldAffectedEdgesDp);
      } else {
        graph.removeDataProvider(affectedEdgesDpKey);
      }
      orthogonalEdgeRouter.setScope(Scope.fromOrdinal(scope));

      graph.disposeEdgeMap(hiddenEdges);
      graph.disposeNodeMap(hiddenNodes);
      graph.disposeNodeMap(partitions);
    } else {
      this.getCoreLayout().applyLayout(graph);
    }
  }

  /**
   * Finds an instance of OrthogonalEdgeRouter as an indirect child of this instance
   *
   * @return the first OrthogonalEdgeRouter that is found from the core algorithm, or null
   */
  u findOrthogonalRouter() {
    ILayoutAlgorithm coreLayout = this.getCoreLayout();
    // The search follows the chain of core layouts and stops at the first algorithm that is no
    // ILayoutStage; null results in an IllegalStateException in applyLayout.
    while (coreLayout instanceof ILayoutStage) {
      if (coreLayout instanceof u) {
        return (u)coreLayout;
      }
      coreLayout = ((ILayoutStage) coreLayout).getCoreLayout();
    }
    return null;
  }

  /**
   * Hide all elements that are passed in the lists.
   *
   * @param contextEdges a list of edges, entries are removed after processing
   * @param nodes        a list of nodes, entries are removed after processing
   * @param graph        this graph provides the hiding functionality
   */
  void hideElements(EdgeList contextEdges, NodeList nodes, LayoutGraph graph) {
    // Edges are hidden before nodes, since an edge stays attached to its end nodes while they are
    // still visible.
    while (!contextEdges.isEmpty()) {
      Edge edge = contextEdges.popEdge();
      graph.hide(edge);
    }

    while (!nodes.isEmpty()) {
      graph.hide(nodes.popNode());
    }
  }

  /**
   * Makes the inter-partition edges whose path lies partly in the enlarged bounding box of the visible nodes
   * visible, together with their end nodes, and also the end nodes that intersect this box.
   *
   * @param contextEdges   cleared first, then receives the edges made visible by this method
   * @param contextNodes   cleared first, then receives the nodes made visible by this method
   * @param interedgeFlags a list of the edges that connect different partitions
   * @param result         the graph that needs elements to become visible
   */
  void unhideNearbyElements(
          final EdgeList contextEdges, final NodeList contextNodes, final EdgeList interedgeFlags, LayoutGraph result
  ) {
    Rectangle2D r = new Rectangle2D();
    contextEdges.clear();
    contextNodes.clear();
    Rectangle2D bb = LayoutGraphUtilities.getBoundingBox(result, result.getNodeCursor());
    // The box is widened by 10 on every side; e.g. a box at (0, 0) of size 100 x 50 becomes (-10,
    // -10) of size 120 x 70.
    bb.setFrame(bb.getX() - 10, bb.getY() - 10, bb.getWidth() + 20, bb.getHeight() + 20);

    for (IEdgeCursor ec = interedgeFlags.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      ICursor pathCursor = result.getPathList(edge).cursor();;
      boolean inBB;
      do {
        // When no path point lies in the box, only the end nodes whose bounds touch the box are
        // shown, and the edge itself stays hidden.
        if (!pathCursor.ok())  {
          // calculate intersection of endpoints
          INodeLayout ln = result.getLayout(edge.source());
          r.setFrame(ln.getX(), ln.getY(), ln.getWidth(), ln.getHeight());
          // getGraph() returns null for a hidden node; this check keeps a node from being unhidden
          // or listed twice.
          if (edge.source().getGraph() == null) {
            if (bb.intersects(r)) {
              result.unhide(edge.source());
              contextNodes.add(edge.source());
            }
          }
          ln = result.getLayout(edge.target());
          r.setFrame(ln.getX(), ln.getY(), ln.getWidth(), ln.getHeight());
          if (edge.target().getGraph() == null) {
            if (bb.intersects(r)) {
              result.unhide(edge.target());
              contextNodes.add(edge.target());
            }
          }
          break;
        } else  {
          YPoint point = (YPoint) pathCursor.current();
          inBB = bb.contains(point.x, point.y);
          // The first path point inside the box makes the whole edge visible together with both
          // end nodes, and the search for this edge ends.
          if (inBB) {
            contextEdges.add(edge);
              if (edge.source().getGraph() == null) {
                result.unhide(edge.source());
                contextNodes.add(edge.source());
              }
              if (edge.target().getGraph() == null) {
                result.unhide(edge.target());
                contextNodes.add(edge.target());
              }
              result.unhide(edge);
              break;
          } else {
            pathCursor.next();
          }
        }
      } while (true);
    }
  }

  /**
   * Partitions the graphs nodes so that the resulting groups of nodes are of approximately the given partition size
   *
   * @param graph         the subject of partitioning
   * @param partition     the map that stores the partition index for each node
   * @param partitionSize partition is supposed to contain at most this number of nodes
   * @return number of partitions
   */
  int computePartitions(
          final LayoutGraph graph,
          final INodeMap partition, final int partitionSize)
  {
    Node[] nodes = graph.getNodeArray();
    Comparator<Object> sortX = new AxisFirstComparator(graph, true);
    Comparator<Object> sortY = new AxisFirstComparator(graph, false);
    return assignPartitionIndices(partition, partitionSize, nodes, 0, nodes.length, sortX, sortY, true, 0);
  }

  /**
   * Recursively performs the assignment of nodes to partitions by dividing the given portion of the node set
   * into two parts of appropriate set for further sub-division.
   *
   * @param partition     the map that stores the partition index for each node
   * @param partitionSize partition is supposed to contain at most this number of nodes
   * @param nodes         the whole node set, the part of it that will be divided is determined by the following two parameters
   * @param from          starts with 0 and determines the range of nodes that should be divided in each step
   * @param to            starts with graph.nodeCount() and determines the range of nodes that should be divided in each step
   * @param xFirst        determines which comparator to use for the next sorting, start with true
   * @param startOffset   partition indices start from this number, is 0 initially and is passed on from one recursion to another
   * @return the largest partition index used, plus one
   */
  int assignPartitionIndices(
          final INodeMap partition, final int partitionSize,
          Node[] nodes,
          int from, int to,
          Comparator<Object> sortX, Comparator<Object> sortY,
          boolean xFirst, int startOffset)
  {    
    // count is one less than the number of nodes in the range, so a range of exactly partitionSize
    // nodes still ends the recursion; e.g. partitionSize 200 and 200 nodes give count 199.
    int count = to - from - 1;
    if (count < partitionSize) {
      // base case of recursion: assign step value to nodes as partition indices
      for (int k = from; k < to; ++k) {
        partition.setInt(nodes[k], startOffset);
      }
      return startOffset + 1;
    } else {
      Comparators.sort(nodes, from, to, xFirst ? sortX : sortY);
      // Each half is split on the other axis next, so nodes are cut alternately by x and y into a
      // k-d style layout; a range of count+1 nodes below partitionSize+1 becomes one partition.
      startOffset = assignPartitionIndices(partition, partitionSize, nodes, from, from + (count) / 2,
              sortX, sortY, !xFirst, startOffset);
      // return partition indices used by first recursion plus one
      return assignPartitionIndices(partition, partitionSize, nodes, from + (count) / 2, to,
              sortX, sortY, !xFirst, startOffset);
    }
  }

  /**
   * Computes the average node size.
   *
   * @param graph the graph to process
   * @return the average width and height of the nodes
   */
  double averageNodeSize(LayoutGraph graph) {
    double minSize = 0;
    if (!graph.isEmpty()) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        minSize += graph.getWidth(nc.node()) + graph.getHeight(nc.node());
      }
      // Width and height are summed per node and divided by twice the count; e.g. nodes of 30 x 10
      // and 50 x 30 give 120 / 4 = 30.
      minSize /= 2.0 * graph.nodeCount();
    }
    return minSize;
  }

  /**
   * Chooses the grid step for which {@link #computeGridRectangles} yields the fewest rectangles and returns
   * the rectangles for that step.
   *
   * @param graph      the (already partitioned) graph to analyze
   * @param partitions the partition index of each node; end nodes of edges between partitions form the raster
   * @return The set of rectangles, or null if there are none
   */
  Set chooseGridRectangles(LayoutGraph graph, IDataProvider partitions) {
    double minSize = averageNodeSize(graph);
    // The boolean array is indexed by node index, so it has to be created for the current node
    // count.
    boolean[] bools = new boolean[graph.nodeCount()];
    INodeMap rasterNodes = Maps.createIndexNodeMap(bools);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (partitions.getInt(e.source()) != partitions.getInt(e.target())) {
        rasterNodes.setBool(e.source(), true);
        rasterNodes.setBool(e.target(), true);
      }
    }

    Set rectangles = computeGridRectangles(graph, rasterNodes, minSize);

    if (rectangles == null) {
      return null;
    } else {
      // raster parameter optimization
      // we determine the raster step for which the set of
      // rectangles is the minimal one

      // start value, the average node size
      double minOccurrence = minSize;
      double minRectangles = rectangles.size();

      // Smaller steps are tried by halving from half the average size while the step stays above
      // 10; e.g. an average of 60 tries 30 and 15.
      for (double raster = minSize / 2.0; raster > 10.0; raster /= 2.0) {
        rectangles = computeGridRectangles(graph, rasterNodes, raster);
        if (rectangles != null && rectangles.size() < minRectangles) {
          minRectangles = rectangles.size();
          minOccurrence = raster;
        }
      }

      // Larger steps are tried by doubling while below 1000; e.g. an average of 60 tries 120, 240,
      // 480 and 960.
      for (double raster = minSize * 2.0; raster < 1000.0; raster *= 2.0) {
        rectangles = computeGridRectangles(graph, rasterNodes, raster);
        if (rectangles != null && rectangles.size() < minRectangles) {
          minRectangles = rectangles.size();
          minOccurrence = raster;
        }
      }

      // use rectangles corresponding to above optimized raster step parameter
      return computeGridRectangles(graph, rasterNodes, minOccurrence);
    }
  }

  /**
   * Computes rectangles on a grid that cover the nodes not marked in rasterNodes; adjacent rectangles
   * are united.
   *
   * @param graph       the (partitioned) graph to analyze
   * @param rasterNodes marks the nodes whose grid cells form the raster
   * @param xyStep      the grid step
   * @return The set of rectangles, or null if there are none
   */
  Set<Object> computeGridRectangles(
          LayoutGraph graph,
          IDataProvider rasterNodes,
          double xyStep)
  {
    HashSet<Object> fractals = new HashSet<Object>();
    //build the raster graph
    Set<Object> raster = new HashSet<Object>();
    Rectangle2D r = new Rectangle2D();
    double nx = 0, ny = 0, nw = 0, nh = 0;

    int phase = 0;
    {
      double xDelta, yDelta;
      double xStart, xEnd, yStart;
      INodeCursor nc = graph.getNodeCursor();

      // setup step for nodes for which raster nodes are set
      for (; phase == 0; nc.next()) {
        if (!nc.ok()) {
          nc = graph.getNodeCursor();
          phase = 1;
          break;
        }
        Node n = nc.node();
        if (rasterNodes.getBool(n)) {
          nx = graph.getX(n);
          ny = graph.getY(n);
          nw = graph.getWidth(n);
          nh = graph.getHeight(n);
          // Casting to int rounds the start down to a grid line for positive coordinates; e.g. x =
          // 37 and step 10 gives 30. For negative x it rounds toward zero instead.
          xStart = (int) (nx / xyStep) * xyStep;
          xEnd = nx + nw;
          for (xDelta = xStart;
               xDelta < xEnd;
               xDelta += xyStep) {
            yStart = (int) (ny / xyStep) * xyStep;
            for (yDelta = yStart;
                 yDelta < ny + nh;
                 yDelta += xyStep) {
              // set-"or" insert x|y|xyStep
              r.setFrame(xDelta, yDelta, xyStep, xyStep);
              if (!raster.contains(r)) {
                // A copy is stored because r is reused for every cell and would otherwise change
                // the set entries.
                raster.add(r.getBounds2D());
              }
            }
          }
        }
      }

      // setup step for nodes for which rasterNodes node are not set
      nodes:
      for (; phase == 1; nc.next()) {
        if (!nc.ok()) {
          break;
        }
        Node n = nc.node();
        if (!rasterNodes.getBool(n)) {
          double x = graph.getX(n),
              y = graph.getY(n),
              w = graph.getWidth(n),
              h = graph.getHeight(n);

          // if a cell of the node lies in the raster, the whole node bounds are used
          // and the node is done; otherwise each of its cells is used
          xStart = (int) (x / xyStep) * xyStep;
          xEnd = x + w;
          for (xDelta = xStart;
               xDelta < xEnd;
               xDelta += xyStep) {
            yStart = (int) (y / xyStep) * xyStep;
            for (yDelta = yStart;
                 yDelta < y + h;
                 yDelta += xyStep) {
              r.setFrame(xDelta, yDelta, xyStep, xyStep);
              // A node touching a raster cell is kept whole, using its own bounds, and its cells
              // are not added.
              if (raster.contains(r)) {
                // and add old rectangle as valid result
                r.setFrame(x, y, w, h);
                fractals.add(r.getBounds2D());
                continue nodes;
              }

              r.setFrame(xDelta, yDelta, xyStep, xyStep);
              if (!fractals.contains(r)) {
                fractals.add(r.getBounds2D());
              }
            }
          }
        }
      }

      // no rectangles found
      if ((fractals.isEmpty())) {
        return null;
      }

    }
    Rectangle2D[] result = fractals.toArray(new Rectangle2D[fractals.size()]);
    Comparators.sort(result, new YThenXComparator());

    //uniteUnbrokenRectangles
    Rectangle2D a = result[0];
    int next = 1;
    for (; next < result.length; ++next) {
      Rectangle2D b = result[next];
      // Only the top edges are compared, so rectangles of different heights in one row can be
      // joined using the height of a.
      if (a.getMaxX() == b.getMinX() && a.getMinY() == b.getMinY()) {
        //unite a and b
        fractals.remove(a);
        fractals.remove(b);
        a.setFrame(a.x, a.y, a.width + b.width, a.height);
        fractals.add(a);
      } else {
        a = b;
      }
    }

    result = fractals.toArray(new Rectangle2D[fractals.size()]);
    // After sorting by x then y, a rectangle joins the one below only when both have the same left
    // and right edges.
    Comparators.sort(result, new XThenYComparator());

    a = result[0];
    for (next = 1; next < result.length; ++next) {
      Rectangle2D b = result[next];
      if ((a.getMaxY() == b.getMinY())
          && (a.getMinX() == b.getMinX())
          && (a.getMaxX() == b.getMaxX())) {
        //unite a and b
        fractals.remove(a);
        fractals.remove(b);
        a.setFrame(a.x, a.y, a.width, a.height + b.height);
        fractals.add(a);
      } else {
        a = b;
      }
    }
    return fractals;
  }


  /**
   * Decide whether the given graph should be partitioned and processed incrementally
   *
   * @param graph          the layout graph to process
   * @param orthogonalEdgeRouter the router whose scope is checked
   * @return true if the router routes all edges and the graph has at least the size threshold of nodes and edges
   */
  boolean shouldPartition(
          final LayoutGraph graph,
          final u orthogonalEdgeRouter)
  {
    if (((byte) orthogonalEdgeRouter.getScope().value()) != ((byte) Scope.ROUTE_ALL_EDGES.value())) {
      return false;
    }
    // Nodes and edges are counted together; e.g. 600 nodes and 400 edges reach the default
    // threshold of 1000.
    if (graph.nodeCount() + graph.edgeCount() < getSizeThreshold()) {
      return false;
    }

    return true;
  }


    /**
     * This comparator primarily orders the rectangles, by their x coordinates, secondarily by their y coordinates.
     */
    private static final class XThenYComparator implements Comparator<Object> {
      public XThenYComparator() {
      }

      @Override
      public final int compare(Object t, Object t1) {
        Rectangle2D r1 = (Rectangle2D) t;
        Rectangle2D r2 = (Rectangle2D) t1;
        int result = Comparators.compare(r1.x, r2.x);
        return result != 0 ? result : Comparators.compare(r1.y, r2.y);
      }
    }

    /**
     * This comparator primarily orders the rectangles, by their y coordinates, secondarily by their x coordinates.
     */
    private static final class YThenXComparator implements Comparator<Object> {
      public YThenXComparator() {
      }

      @Override
      public final int compare(Object t, Object t1) {
        Rectangle2D r1 = (Rectangle2D) t;
        Rectangle2D r2 = (Rectangle2D) t1;
        int result = Comparators.compare(r1.y, r2.y);
        return result != 0 ? result : Comparators.compare(r1.x, r2.x);
      }
    }

    static class AxisFirstComparator implements Comparator<Object> {
      LayoutGraph graph;
      boolean xFirst;

      AxisFirstComparator(LayoutGraph graph, boolean xFirst) {
        this.graph = graph;
        this.xFirst = xFirst;
      }

      @Override
      public int compare(Object a, Object b) {
        // The second axis breaks ties, so nodes with equal primary coordinates still get a fixed
        // order.
        int result = xFirst ? Comparators.compare(graph.getX((Node) a),
            graph.getX((Node) b))
            : Comparators.compare(graph.getY((Node) a),
            graph.getY((Node) b));
        if (result != 0) {
          return result;
        }
        return !xFirst ? Comparators.compare(graph.getX((Node) a),
            graph.getX((Node) b))
            : Comparators.compare(graph.getY((Node) a),
            graph.getY((Node) b));
      }
    }
}
