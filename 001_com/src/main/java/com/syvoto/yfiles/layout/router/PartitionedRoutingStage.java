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
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Lays out the edges using the given internal layout algorithm, if the input graph is too large
 * to lay out all edges.
 *
 *
 * Divides the graph in smaller parts and calls the internal layout algorithm separately for each part.
 */
class PartitionedRoutingStage extends AbstractLayoutStage {

  /** Minimum number of elements to activate the partitioned routing strategy. */
  private int routingThreshold = 1000;

  /**
   * Creates a new <code>PartitionedRoutingStage</code> with the given <code>ILayoutAlgorithm</code>
   * as its core layout algorithm.
   * @param coreLayouter The core layout algorithm that is wrapped.
   */
  public PartitionedRoutingStage(ILayoutAlgorithm coreLayouter) {
    super((ILayoutAlgorithm) null);
    setCoreLayout(coreLayouter);
  }

  /** Minimum number of elements to activate the partitioned routing strategy. */
  public int getRoutingThreshold() {
    return routingThreshold;
  }

  /** Minimum number of elements to activate the partitioned routing strategy. */
  public void setRoutingThreshold(int routingThreshold) {
    this.routingThreshold = routingThreshold;
  }

  /**
   * Routes the edges of the given graph, partition by partition if the graph is large enough.
   *
   * @param graph The input graph that should be laid out.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    EdgeRouter orthogonalEdgeRouter = findOrthogonalEdgeRouter();
    if (orthogonalEdgeRouter == null) {
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    }

    if (!usesPartitionedRouting(graph, orthogonalEdgeRouter)) {
      // if we do not need to subdivide the graph, we could run the core layout algorithms directly
      getCoreLayout().applyLayout(graph);
    } else {
      INodeMap partitions = graph.createNodeMap();

      //find a good number for sampling, but at least an acceptable and at most a high but acceptable number
      int i = Math.max(2, Math.min(getRoutingThreshold() / 4, 200));

      int bestPartitions = Integer.MAX_VALUE;
      int bestRestriction = i;
      AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
      // Samples restrictions i, 2i, 4i, ... up to 2000, and at least i itself; e.g. threshold 1000
      // gives i = 200 and tries 200, 400, 800 and 1600. With a threshold below 8, i is 2, so the
      // doubling and the halving in splitPartitions still end.
      for (int restricted = i; restricted <= Math.max(i, 2000); restricted = (int) (restricted * 2.0)) {
        abortHandler.check();
        int numPartitions = assignPartitions(graph, partitions, restricted);
        // Integer division gives the average partition size; numPartitions is at least 1 because
        // splitPartitions always numbers at least one partition.
        int actualSize = graph.nodeCount()/numPartitions;
        Set<Object> result = findBestGridRegions(graph, partitions);
        // A restriction is kept only if it gives fewer grid regions than the best so far and an
        // average partition size below that count; the first restriction to give regions wins
        // ties.
        if (result != null && result.size() < bestPartitions && actualSize < bestPartitions) {
          bestPartitions = result.size();
          bestRestriction = restricted;
        }
      }
      // The loop leaves the partition map holding the last sampled restriction, so the best one
      // has to be assigned again before routing.
      int partitionCount = assignPartitions(graph, partitions, bestRestriction);
      Set<Object> result = findBestGridRegions(graph, partitions);
      Set<Object> gridRegion = result;

      //do the partitioned routing
      INodeMap newNodes = graph.createNodeMap();
      //map the edges in question to true
      IEdgeMap crossEdges = graph.createEdgeMap();
      EdgeList affectedEdges = new EdgeList();
      NodeList newLoops = new NodeList();
      //determine edges in question
      IEdgeCursor ec = graph.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();
        // Only edges whose endpoints lie in different partitions are routed in the first pass;
        // their endpoints stay visible.
        if (partitions.getInt(e.source()) != partitions.getInt(e.target())) {
          crossEdges.setBool(e, true);
          affectedEdges.add(e);
          newNodes.setBool(e.source(), true);
          newNodes.setBool(e.target(), true);
        }
        ec.next();
      }
      //hide all non-required edges
      LayoutGraphHider edgeHider = new LayoutGraphHider(graph);
      ec = graph.getEdgeCursor();
      while (ec.ok()) {
        if (!crossEdges.getBool(ec.edge())) {
          edgeHider.hide(ec.edge());
        }
        ec.next();
      }
      //hide all non-required nodes
      LayoutGraphHider nodeHider = new LayoutGraphHider(graph);
      INodeCursor nc = graph.getNodeCursor();
      while (nc.ok()) {
        if (!newNodes.getBool(nc.node())) {
          nodeHider.hide(nc.node());
        }
        nc.next();
      }

      //insert a node for each grid region
      ArrayList<Node> gridNodes = null;
      // Each grid region becomes a temporary node, so the first routing pass treats the busy areas
      // as obstacles without showing every node.
      if (gridRegion != null) {
        gridNodes = new ArrayList(gridRegion.size());

        for (Object o : gridRegion) {
          Rectangle2D nodeRect = (Rectangle2D)o;
          Node node = graph.createNode();
          gridNodes.add(node);
          graph.setSize(node, nodeRect.getWidth(), nodeRect.getHeight());
          graph.setLocation(node, nodeRect.getX(), nodeRect.getY());
        }
      }
      //route the edges between different partitions
      getCoreLayout().applyLayout(graph);

      //remove the artificial grid nodes
      if (gridNodes != null) {
        //delete grid nodes again
        for (Node gridNode : gridNodes) {
          graph.removeNode(gridNode);
        }
      }
      // Nodes are unhidden before edges, so the restored edges find both endpoints in the graph.
      nodeHider.unhideAll();
      edgeHider.unhideAll();

      //remember the scope and the affected edges provider
      byte scopeByte = (byte)(orthogonalEdgeRouter.getScope().value());
      Object dataProviderKey = orthogonalEdgeRouter.getAffectedEdgesDpKey();
      IDataProvider strategyDP;

      strategyDP = graph.getDataProvider(dataProviderKey);
      orthogonalEdgeRouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
      // While partitions are routed, every edge except the cross edges counts as affected, so the
      // routes found in the first pass stay fixed.
      graph.addDataProvider(dataProviderKey, DataProviders.createNegatedDataProvider(crossEdges));

      //route the edges within each partition separately
      GraphPartitionManager partitionManager = new GraphPartitionManager(graph, partitions);

      // Everything is hidden first, so each pass shows only one partition plus the nearby cross
      // edges.
      partitionManager.hideAll();
      NodeList modifiedNodes = new NodeList();
      EdgeList modifiedEdges = new EdgeList();
      for (int partition = 0; partition < partitionCount; partition++) {
        partitionManager.unhidePartition(partition);
        unhideNearbyElements(modifiedEdges, modifiedNodes, affectedEdges, graph);
        getCoreLayout().applyLayout(graph);
        // Nearby elements are hidden again before the partition is hidden, so the next pass starts
        // from an empty graph.
        hideRoutedElements(modifiedEdges, modifiedNodes, graph);
        partitionManager.hidePartition(partition);
      }
      partitionManager.unhideAll();
      // Puts back the caller's affected-edges provider, or removes the negated one if none was
      // registered.
      if (strategyDP != null) {
        graph.addDataProvider(dataProviderKey, strategyDP);
      } else {
        graph.removeDataProvider(dataProviderKey);
      }
      orthogonalEdgeRouter.setScope(Scope.fromOrdinal(scopeByte));
      //dispose the helper configurations
      graph.disposeEdgeMap(crossEdges);
      graph.disposeNodeMap(newNodes);
      graph.disposeNodeMap(partitions);
    }
  }

  /**
   * Finds the EdgeRouter stage in the chain of core layout algorithms.
   * @return the routing stage in the core layout chain or null, if none exists.
   */
  EdgeRouter findOrthogonalEdgeRouter() {
    // Walks the chain of wrapped core layouts and returns the first EdgeRouter found; the
    // walk ends at the first algorithm that is not a stage.
    ILayoutAlgorithm coreLayouter = getCoreLayout();
    while (coreLayouter instanceof ILayoutStage) {
      if (coreLayouter instanceof EdgeRouter) {
        return (EdgeRouter)coreLayouter;
      }
      coreLayouter = ((ILayoutStage)coreLayouter).getCoreLayout();
    }
    return null;
  }

  /**
   * Hides the modified edges and nodes and removes them from the lists.
   */
  void hideRoutedElements(EdgeList modifiedEdges, NodeList modifiedNodes, LayoutGraph graph) {
    while (!modifiedEdges.isEmpty()) {
      graph.hide(modifiedEdges.popEdge());
    }
    while (!modifiedNodes.isEmpty()) {
      graph.hide(modifiedNodes.popNode());
    }
  }

  /**
   * Unhides all elements which are near the currently shown subgraph and adds them
   * to the given lists.
   */
  void unhideNearbyElements(EdgeList modifiedEdges, NodeList modifiedNodes, EdgeList affectedEdges, LayoutGraph graph) {
    Rectangle2D temp = new Rectangle2D();
    modifiedEdges.clear();
    modifiedNodes.clear();
    //compute bounding box of current graph
    Rectangle2D area = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
    // Grows the bounding box by 10 on every side, so cross edges that pass just outside the
    // visible nodes are still counted as near.
    area.setFrame(area.getX() - 10, area.getY() - 10, area.getWidth() + 20, area.getHeight() + 20);

    for (IEdgeCursor edgeCursor = affectedEdges.edges(); edgeCursor.ok(); edgeCursor.next()) {
      Edge edge = edgeCursor.edge();
      boolean found = false;
      //check if some path point lies within the current area
      for (ICursor pathIndex = graph.getPathList(edge).cursor(); pathIndex.ok(); pathIndex.next()) {
        YPoint test = (YPoint) pathIndex.current();
        if (area.contains(test.x, test.y)) {
          found = true;
          break;
        }
      }
      // An edge with no path point in the area is not shown, but any endpoint whose bounds touch
      // the area is shown as an obstacle.
      if (!found) {
        //bounds check
        INodeLayout ngl = graph.getLayout(edge.source());
        temp.setFrame(ngl.getX(), ngl.getY(), ngl.getWidth(), ngl.getHeight());
        // A hidden node has no graph, so only nodes hidden at this point are unhidden and
        // recorded.
        if (edge.source().getGraph() == null && area.intersects(temp)) {
          graph.unhide(edge.source());
          modifiedNodes.add(edge.source());
        }
        ngl = graph.getLayout(edge.target());
        temp.setFrame(ngl.getX(), ngl.getY(), ngl.getWidth(), ngl.getHeight());
        if (edge.target().getGraph() == null && area.intersects(temp)) {
          graph.unhide(edge.target());
          modifiedNodes.add(edge.target());
        }
        continue;
      }
      // An edge with a path point in the area is shown together with both endpoints, because an
      // edge cannot be shown without them.
      if (edge.source().getGraph() == null) {
        graph.unhide(edge.source());
        modifiedNodes.add(edge.source());
      }
      if (edge.target().getGraph() == null) {
        graph.unhide(edge.target());
        modifiedNodes.add(edge.target());
      }
      graph.unhide(edge);
      modifiedEdges.add(edge);
    }
  }

  /**
   * Assigns a partition number to each node.
   * It creates multiple partitions and respects an upper bound that must not be exceeded.
   * @return number of partitions created
   */
  int assignPartitions(LayoutGraph graph, INodeMap partitions, int restriction) {
    Node[] nodes = graph.getNodeArray();
    NodePositionComparator xFirstComparator = new NodePositionComparator(graph, true);
    NodePositionComparator yFirstComparator = new NodePositionComparator(graph, false);
    return splitPartitions(partitions, restriction, nodes, 0, nodes.length, xFirstComparator, yFirstComparator, true, 0);
  }

  /**
   * Splits up the partition dimensions repeatedly.
   * Returns the next unused partition number. Numbering starts at originalPartition and ascends.
   * @see #assignPartitions
   */
  int splitPartitions(INodeMap partitions, int restriction, Node[] nodes, int start, int end,
              Comparator<Object> firstComparator, Comparator<Object> secondComparator, boolean horizontalSplit,
              int originalPartition) {
    //simple case
    int nodeCount = end - start - 1;
    // nodeCount is one less than the slice size, so a slice of restriction nodes still stays
    // whole; e.g. restriction 50 keeps a slice of 50 nodes (nodeCount 49) in one partition and
    // splits a slice of 51.
    int partitionNumber = originalPartition;
    if (nodeCount < restriction) {
      for (int i = start; i < end; i++) {
        partitions.setInt(nodes[i], partitionNumber);
      }
      return partitionNumber + 1;
    }

    // Sorting only this slice in place is enough, because each recursive call works on a
    // contiguous sub-range of the same array.
    Comparators.sort(nodes, start, end, horizontalSplit ? firstComparator : secondComparator);

    //split into two halves, alternating the direction,
    //the second half continues numbering after the first half
    boolean newHorizontalSplit = !horizontalSplit;
    // The first half takes nodeCount/2 nodes and the second half takes the rest; e.g. a slice of
    // 101 nodes (nodeCount 100) splits into 50 and 51. Each half alternates the sort axis, and the
    // second half continues numbering after the first.
    partitionNumber = splitPartitions(partitions, restriction, nodes, start, start + nodeCount/2, firstComparator, secondComparator, newHorizontalSplit, partitionNumber);
    newHorizontalSplit = !horizontalSplit;
    partitionNumber = splitPartitions(partitions, restriction, nodes, start + nodeCount/2, end, firstComparator, secondComparator, newHorizontalSplit, partitionNumber);
    return partitionNumber;
  }

  /**
   * Utility method to compute the average node extent in the layout graph.
   * @return average node extent or 0 if graph is empty.
   */
  double averageNodeExtent(LayoutGraph graph) {
    if (graph.isEmpty()) {
      return 0;
    }
    double average = 0;
    for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
      average += graph.getWidth(nodeCursor.node()) + graph.getHeight(nodeCursor.node());
    }
    return average / (2.0 * graph.nodeCount());
  }

  /**
   * Finds the best combination of grid regions.
   * @return Set a set that represents the rectangular bounding boxes of the grid regions.
   */
  Set<Object> findBestGridRegions(LayoutGraph graph, IDataProvider dp) {
    Set<Object> newRegion = null;
    double averageExtent = averageNodeExtent(graph);
    double extent = averageExtent;
    double minSize = extent;
    // The marks are indexed by node index, so they rely on node indices being 0 to nodeCount - 1.
    INodeMap nodes = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);

    for (IEdgeCursor edgeCursor = graph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
      Edge edge = edgeCursor.edge();
      if (dp.getInt(edge.source()) != dp.getInt(edge.target())) {
        nodes.setBool(edge.source(), true);
        nodes.setBool(edge.target(), true);
      }
    }

    // Regions are built first at the average node extent, and that extent is kept unless a smaller
    // or larger one gives fewer regions.
    newRegion = buildGridRegions(graph, nodes, extent);
    if (newRegion == null) {
      return null;
    }
    int actualSize = newRegion.size();
    int minNumber = actualSize;

    //try smaller grid sizes to minimize the bounding box count
    extent /= 2.0;
    // Halving stops at 10 and doubling stops at 1000; e.g. an average of 30 tries 15, then 60,
    // 120, 240, 480 and 960.
    while (extent > 10) {
      newRegion = buildGridRegions(graph, nodes, extent);
      if (newRegion != null && newRegion.size() < minNumber) {
        minNumber = newRegion.size();
        minSize = extent;
      }
      extent = extent/2.0;
    }

    //try larger grid sizes to minimize the bounding box count
    extent = averageExtent * 2.0;
    while (extent < 1000) {
      newRegion = buildGridRegions(graph, nodes, extent);
      if (newRegion != null && newRegion.size() < minNumber) {
        minNumber = newRegion.size();
        minSize = extent;
      }
      extent *= 2.0;
    }

    //use the grid size that yields the fewest regions
    newRegion = buildGridRegions(graph, nodes, minSize);
    return newRegion;

  }

  /**
   * Overlays a grid of squares.
   */
  Set<Object> buildGridRegions(LayoutGraph graph, IDataProvider dp, double extent) {
    Set<Object> region = new HashSet<Object>();
    
    Set<Object> gridSet = new HashSet<Object>();
    Rectangle2D temp = new Rectangle2D();
    //collect the grid cells covered by the marked nodes
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (dp.getBool(node)) {
        double x = graph.getX(node);
        double y = graph.getY(node);
        double w = graph.getWidth(node);
        double h = graph.getHeight(node);
        // The cell start is snapped down to a multiple of extent; e.g. x 25 with extent 10 starts
        // at 20 and covers cells 20 and 30 for a width of 12.
        for (double fx = (int)(x / extent) * extent; fx < x + w; fx += extent) {
          for (double fy = (int)(y / extent) * extent; fy < (y + h); fy += extent) {
            temp.setFrame(fx, fy, extent, extent);
            // temp is reused, so a copy of it is stored in the set, never temp itself.
            if (!gridSet.contains(temp)) {
              gridSet.add(temp.getBounds2D());
            }
          }
        }
      }
    }
    //collect the regions of the unmarked nodes
    nodeLoop:
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (!dp.getBool(node)) {
        double x = graph.getX(node);
        double y = graph.getY(node);
        double w = graph.getWidth(node);
        double h = graph.getHeight(node);
        for (double fx = (int)(x / extent) * extent; fx < x + w; fx += extent) {
          for (double fy = (int)(y / extent) * extent; fy < (y + h); fy += extent) {
            temp.setFrame(fx, fy, extent, extent);
            // An unmarked node touching a cell used by a marked node goes in whole by its own
            // bounds; cells it had already added before that stay in the region.
            if (gridSet.contains(temp)) {
              //found potentially busy cell, add the node bounds and continue with the next node
              temp.setFrame(x, y, w, h);
              region.add(temp.getBounds2D());
              continue nodeLoop;
            }
            if (!region.contains(temp)) {
              region.add(temp.getBounds2D());
            }
          }
        }

      }
    }
    // With no unmarked nodes in any cell the result is null, and callers then add no grid nodes.
    if (region.isEmpty()) {
      return null;
    }

    //join adjacent grid rectangles
    Rectangle2D[] rectangles = region.toArray(new Rectangle2D[region.size()]);
    //sort primarily in the Y dimension, use X as the secondary order
    Comparators.sort(rectangles, new RectangleYXComparator());
    Rectangle2D current = rectangles[0];
    for (int i = 1; i < rectangles.length; i++) {
      Rectangle2D next = rectangles[i];
      // Rectangles that touch in the same row are merged; current is grown after its removal so it
      // can absorb the next rectangle too. Each rectangle is taken out of the set before it is
      // changed, because a changed rectangle may no longer be found under its old hash.
      if (current.getMaxX() == next.getMinX() && current.getMinY() == next.getMinY()) {
        //found a join => remove both
        region.remove(current);
        region.remove(next);
        //build union and add it to the matrix
        current.setFrame(current.x, current.y, current.width + next.width, current.height);
        region.add(current);
      } else {
        //just continue
        current = next;
      }
    }
    //sort primarily in the X dimension, use Y as the secondary order
    rectangles = region.toArray(new Rectangle2D[region.size()]);
    Comparators.sort(rectangles, new RectangleXYComparator());
    current = rectangles[0];
    for (int i = 1; i < rectangles.length; i++) {
      Rectangle2D next = rectangles[i];
      // The column merge also requires equal widths, so every merged result stays a rectangle.
      if (current.getMaxY() == next.getMinY() && current.getMinX() == next.getMinX() && current.getMaxX() == next.getMaxX()) {
        //found a join => remove both
        region.remove(current);
        region.remove(next);
        //build union and add it to the matrix
        current.setFrame(current.x, current.y, current.width, current.height + next.height);
        region.add(current);
      } else {
        //just continue
        current = next;
      }
    }
    return region;
  }

  /**
   * Returns true, if the router is configured to route all edges and the graph has at least
   * as many elements as the routing threshold.
   */
  boolean usesPartitionedRouting(LayoutGraph graph, EdgeRouter orthogonalEdgeRouter) {
    // Partitioning applies only when all edges are routed and nodes plus edges reach the
    // threshold; e.g. 600 nodes and 400 edges meet a threshold of 1000.
    return (byte) orthogonalEdgeRouter.getScope().value() == (byte) Scope.ROUTE_ALL_EDGES.value()
        && graph.nodeCount() + graph.edgeCount() >= getRoutingThreshold();
  }

  /**
   * Compares nodes by their position, either x first or y first.
   */
  static class NodePositionComparator implements Comparator<Object> {
    LayoutGraph graph;
    boolean xFirst;

    NodePositionComparator(LayoutGraph graph, boolean xFirst) {
      this.graph = graph;
      this.xFirst = xFirst;
    }

    @Override
    public int compare(Object x, Object y) {
      // Ties on the primary coordinate are broken by the other coordinate, so the sort order along
      // one axis is stable.
      int primaryCompare = xFirst ? Comparators.compare(graph.getX((Node) x), graph.getX((Node) y)) : Comparators.compare(graph.getY((Node) x), graph.getY((Node) y));
      if (primaryCompare != 0) {
        return primaryCompare;
      }
      return !xFirst ? Comparators.compare(graph.getX((Node) x), graph.getX((Node) y)) : Comparators.compare(graph.getY((Node) x), graph.getY((Node) y));
    }
  }

  /**
   * Sorts by the X position within a row.
   */
  private static final class RectangleYXComparator implements Comparator<Object> {
    public RectangleYXComparator() {}

    @Override
    public final int compare(Object x, Object y) {
      Rectangle2D rectX = (Rectangle2D)x;
      Rectangle2D rectY = (Rectangle2D)y;
      // Sorting by y and then x puts horizontal neighbours next to each other, which the row merge
      // needs.
      int primaryCompare = Comparators.compare(rectX.y, rectY.y);
      if (primaryCompare != 0) {
        return primaryCompare;
      }
      return Comparators.compare(rectX.x, rectY.x);
    }
  }

  /**
   * Sorts by the Y position within a column.
   */
  private static final class RectangleXYComparator implements Comparator<Object> {
    public RectangleXYComparator() {}

    @Override
    public final int compare(Object x, Object y) {
      Rectangle2D rectX = (Rectangle2D)x;
      Rectangle2D rectY = (Rectangle2D)y;
      // Sorting by x and then y puts vertical neighbours next to each other, which the column
      // merge needs.
      int primaryCompare = Comparators.compare(rectX.x, rectY.x);
      if (primaryCompare != 0) {
        return primaryCompare;
      }
      return Comparators.compare(rectX.y, rectY.y);
    }
  }
}
