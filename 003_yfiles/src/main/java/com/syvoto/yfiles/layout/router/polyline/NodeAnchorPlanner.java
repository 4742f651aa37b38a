package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Computes anchor points for edge bundles at nodes, based on the current paths of the
 * bundle edges and the obstacles around the node.
 */
class NodeAnchorPlanner {
  private EdgeRouter router;
  private GroupingSupport groupingSupport;
  /**
   * Set of nodes whose obstacle has already been reserved.
   */
  private INodeMap excludedNodes;

  /**
   * Initializes a new instance of the NodeAnchorPlanner class.
   */
  NodeAnchorPlanner(LayoutGraph graph, GroupingSupport groupingSupport, EdgeRouter router) {
    this.router = router;
    this.groupingSupport = groupingSupport;
    excludedNodes = graph.createNodeMap();
  }

  /**
   * Disposes the node map for excluded nodes.
   */
  void dispose(LayoutGraph graph) {
    graph.disposeNodeMap(excludedNodes);
  }

  /**
   * Gets a suggestion for the anchor that is as good as possible.
   * @param bundle The bundle.
   * @param graph The graph.
   * @param context The context.
   * @param clearance A factor indicating the distance of the search area to the node bounds.
   * @return The suggested anchor point.
   */
  YPoint computeAnchor(EdgeBundle bundle, LayoutGraph graph, PolylineRouteContext context, double clearance) {
    //extract current edge grid cells sequences of bundle edges
    List<Object>[] edgeCellSequences = new List[bundle.getEdges().size()];
    GraphObject[] marks = PathSearchExtension.getMarks();
    {
      int i = 0;
      IEdgeCursor ec = bundle.getEdges().edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        // The cells come from a fresh path search for each edge, so this costs one search per
        // bundle edge.
        edgeCellSequences[i++] = findCellsForEdge(e);
        ec.next();
        if (marks != null) {
          break;
        }
      }
    }

    NodeRegion region = createNodeRegion(bundle, graph, context, clearance);

    // collect overlap detection information
    List<Object> activeObstacles = collectObstacles(bundle, graph, context, clearance, region);

    YPoint anchor = computeBestPoint(bundle.getNode(), edgeCellSequences, graph, activeObstacles, region);
    return anchor;
  }

  /**
   * Gives a hint to the router to reserve an entire node as obstacle.
   * @param node The node whose nodebox will be reserved.
   * @param graph The graph.
   * @param decomposition An optional {@link DynamicObstacleDecomposition} the obstacle is inserted into.
   */
  void addObstacle(Node node, LayoutGraph graph, DynamicObstacleDecomposition decomposition) {
    YRectangle nodeBox = graph.getBoundingBox(node);
    Obstacle obstacle = router.getPartition().createObstacle(nodeBox, node);
    if (decomposition != null) {
      decomposition.insertObstacle(obstacle, 0.0);
    }
    // Marking the node makes parentOf, isActiveGroup and descendantsOf treat it as a plain node
    // with no parent, no group status and no descendants.
    excludedNodes.setBool(node, true);
  }

  /**
   * Finds the partition cells traversed by a path searched for the given edge.
   */
  private List<Object> findCellsForEdge(Edge edge) {
    //search a path for the edge
    PathSearch pathSearch = router.getPathSearch();
    PathSearchContext context = new PathSearchContext(pathSearch, pathSearch.configuration);
    context.setCurrentEdge(edge);

    PathFinder impl = pathSearch.getPathFinder();
    boolean oldOptimized = impl.isOptimizationEnabled();
    // Optimization is switched on only while more than 100 units of the router's remaining time
    // are left, and the previous setting is put back after the search.
    impl.setOptimizationEnabled(pathSearch.configuration.getEdgeRouter().getRemainingTime() > 100);

    Path path = impl.findPath(context);

    //reset old optimization value
    impl.setOptimizationEnabled(oldOptimized);

    return cellsOfPath(path);
  }

  /**
   * Gets the cells of the entrances of the given path.
   */
  private static ArrayList cellsOfPath(Path path) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    if (path == null) {
      // An edge without a found path contributes no cells, which only lowers the scores of the
      // candidates.
      return new ArrayList(0);
    }
    ArrayList entrances = path.getEntrances();
    ArrayList cells = new ArrayList(entrances.size());
    for (int i = 0; i < entrances.size(); i++) {
      CellEntrance ce = (CellEntrance) entrances.get(i);
      if (marks != null) {
        return cells;
      }
      cells.add(ce.getCell());
    }
    return cells;
  }

  /**
   * Finds the best anchor point among the grid cells of the region.
   */
  private YPoint computeBestPoint(Node node, List<Object>[] cellLists, LayoutGraph graph, List<Object> activeObstacles, NodeRegion region) {
    YList planeObjects = new YList();
    // Obstacles go in first and candidate and path cells after, so that one intersection pass sees
    // them all; only pairs with exactly one scored box count, so the order does not change the
    // counts.
    GraphObject[] marks = PathSearchExtension.getMarks();
    planeObjects.addAll(activeObstacles);

    //add all possibilities extracted from cellLists to the list
    {
      // A cell crossed by several bundle edges is added only once, so each scored candidate counts
      // it as one overlap however many edges pass through it.
      Set<PartitionCell> dupset = new HashSet<PartitionCell>();
      for (int i = 0; i < cellLists.length; i++) {
        List cellList = cellLists[i];
        for (PartitionCell cell : (List<PartitionCell>) cellList) {
          // Only path cells that touch the search region can overlap a candidate, so the others
          // are left out to keep the intersection input small.
          boolean cellInRegion = YRectangle.intersects(cell.getBounds(), region);
          if (marks != null) {
            break;
          }
          if (cellInRegion) {
            boolean isNew = dupset.add(cell);
            if (isNew) {
              planeObjects.add(new PlaneBox(cell));
            }
          }
        }
        if (marks != null) {
          break;
        }
      }
    }

    List gridCells = region.gridCells();
    PlaneBox[] candidates = new PlaneBox[gridCells.size()];
    {
      int i = 0;
      for (Iterator it = gridCells.iterator(); it.hasNext(); ) {
        YRectangle r = (YRectangle) it.next();
        candidates[i] = new PlaneBox(r, region.costOf(r));
        planeObjects.add(candidates[i]);
        i++;
        if (marks != null) {
          break;
        }
      }
    }

    // The handler fills the overlap counters of the scored candidates; scoreOf reads them
    // afterwards, so this call must come before the scoring loop.
    IntersectionAlgorithm.intersect(planeObjects, new OverlapHandler());

    PlaneBox best = null;
    double bestScore = -Double.MAX_VALUE;
    // The strict comparison keeps the first candidate on ties, which is the one that comes first
    // in gridCells order.
    for (int i = 0; i < candidates.length; i++) {
      PlaneBox candidate = candidates[i];
      double score = scoreOf(candidate);
      if (score > bestScore) {
        best = candidate;
        bestScore = score;
      }
      if (marks != null) {
        break;
      }
    }

    YPoint oppLoc = graph.getCenter(node);
    // best stays null only when the region yields no grid cells, for example when it has zero
    // width or height; the whole region is then used as the box to clamp into.
    if (best == null) {
      return clampToRectangle(region, region.getAnchor(), oppLoc);
    }
    return clampToRectangle(best.getBoundingBox(), region.getAnchor(), oppLoc);
  }

  /**
   * Scores a candidate cell by its overlaps and weight; higher is better.
   */
  private static double scoreOf(PlaneBox planeBox) {
    // The score falls into three bands: any priority overlap gives a negative score, any plain
    // obstacle overlap gives 0 to 9, and a free cell gives at least 11, so a free cell always
    // beats a blocked one.
    int zeroBaseValue = 10;
    int m = 1000;
    int overlapWeight = 40;
    if (planeBox.priorityOverlaps > 0) {
      return -planeBox.priorityOverlaps;
    }
    if (planeBox.obstacleOverlaps > 0) {
      return Math.max(0, zeroBaseValue - planeBox.obstacleOverlaps);
    }

    // Lower cost and more overlaps with path cells both raise the score. For weight 3 and no
    // overlaps the score is 997; with 2 path-cell overlaps it is 1000 - 3 + 2 * 40 = 1077.
    double score = Math.max(zeroBaseValue + 1, m - planeBox.weight + planeBox.totalOverlaps * overlapWeight);

    // Without path-cell overlaps the score is capped at m, so only cells that lie on a searched
    // path can score above 1000.
    score = planeBox.totalOverlaps == 0 ? Math.min(m, score) : score;
    return score;
  }

  /**
   * Clamps the anchor into the specified box, taking the coordinates of oppLoc where they lie within the box.
   */
  final YPoint clampToRectangle(YRectangle region, YPoint anchor, YPoint oppLoc) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    double y;
    // On each axis the coordinate of oppLoc is kept when it lies inside the box; otherwise the
    // anchor is clamped to the nearer border. For the box x 0..100, an oppLoc x of 150 and an
    // anchor x of 120, x becomes 100.
    if (region.getY() <= oppLoc.getY() && region.getY() + region.getHeight() >= oppLoc.getY()) {
      y = oppLoc.getY();
      if (marks != null) {
        y = anchor.getY();
      }
    }
    else if (anchor.getY() < region.getY()) {
      y = region.getY();
      if (marks != null) {
        y = anchor.getY();
      }
    }
    else if (anchor.getY() > region.getY() + region.getHeight()) {
      y = region.getY() + region.getHeight();
      if (marks != null) {
        y = anchor.getY();
      }
    }
    else {
      y = anchor.getY();
    }
    double x;
    if (region.getX() <= oppLoc.getX() && region.getX() + region.getWidth() >= oppLoc.getX()) {
      x = oppLoc.getX();
      if (marks != null) {
        x = anchor.getX();
      }
    }
    else if (anchor.getX() < region.getX()) {
      x = region.getX();
      if (marks != null) {
        x = anchor.getX();
      }
    }
    else if (anchor.getX() > region.getX() + region.getWidth()) {
      x = region.getX() + region.getWidth();
      if (marks != null) {
        x = anchor.getX();
      }
    }
    else {
      x = anchor.getX();
    }

    YPoint refinedAnchor = new YPoint(x, y);
    // The snapped point must stay inside the box; when no grid line passes through the box, the
    // point is used unsnapped.
    if (router.getGrid() != null) {
      YPoint snappedPoint = snapToGrid(refinedAnchor, region);
      return snappedPoint == null ? refinedAnchor : snappedPoint;
    }
    return refinedAnchor;
  }

  /**
   * Computes the average of the opposite end points of the bundle edges together with
   * an end point at the bundle node itself.
   * @param bundle The bundle.
   * @param graph The graph.
   * @param context The context.
   * @param consideredLoopEdgesOnly If set to <code>true</code>, the end point at the bundle node is taken
   * from its port or its border after the opposite end points have been averaged.
   * @return A point as described in the summary.
   */
  private YPoint computeAveragePoint(EdgeBundle bundle, LayoutGraph graph, PolylineRouteContext context, boolean consideredLoopEdgesOnly) {
    Node n = bundle.getNode();
    GraphObject[] marks = PathSearchExtension.getMarks();
    EdgeList edgeGroup = bundle.getEdges();
    int n2 = 0;
    double sumX = 0;
    double sumY = 0;
    if (!consideredLoopEdgesOnly) {
      YPoint sp = endpointOf(n, edgeGroup.firstEdge(), graph, context, true);
      sumX += sp.getX();
      sumY += sp.getY();
      n2++;
    }
    for (IEdgeCursor ec = edgeGroup.edges(); ec.ok(); ) {
      Edge edge = ec.edge();
      YPoint ep = endpointOf(edge.opposite(n), edge, graph, context, false);
      sumX += ep.getX();
      sumY += ep.getY();
      n2++;
      ec.next();
      if (marks != null) {
        break;
      }
    }
    // When consideredLoopEdgesOnly is false the bundle node's own end point is counted too, so n2
    // is at least 1 here.
    YPoint opp = new YPoint(sumX / n2, sumY / n2);

    /* Locate opp relative to the node on its port or on one of the four
     * borders, either NORTH, SOUTH, WEST, or EAST
     */

    if (consideredLoopEdgesOnly) {
      YPoint oppLoc = portPointOf(n, edgeGroup.firstEdge(), graph, context, opp);
      if (oppLoc == null) {
        YRectangle box = graph.getBoundingBox(n);
        if (box.contains(opp)) {
          // A point inside the node is projected onto the nearer horizontal border and the nearer
          // vertical border, and the closer of the two projections is used.
          YPoint boundTop = opp.getY() - box.getY() < box.getHeight() * 0.5 ? new YPoint(opp.getX(), box.getY())
                  : new YPoint(opp.getX(), box.getY() + box.getHeight());
          YPoint boundLeft = opp.getX() - box.getX() < box.getWidth() * 0.5 ? new YPoint(box.getX(), opp.getY())
                  : new YPoint(box.getX() + box.getWidth(), opp.getY());
          oppLoc = YPoint.distance(opp, boundTop) < YPoint.distance(opp, boundLeft) ? boundTop : boundLeft;
          if (marks != null) {
            oppLoc = clampToRectangle(box, opp, graph.getCenter(n));
          }
        }
        else {
          oppLoc = clampToRectangle(box, opp, graph.getCenter(n));
        }
      }
      // The border point is added to the running sums and counted once more, so it weighs the same
      // as one opposite end point in the new average.
      sumX += oppLoc.getX();
      sumY += oppLoc.getY();
      n2++;
      opp = new YPoint(sumX / n2, sumY / n2);
    }
    return (opp);
  }

  /**
   * Finds the first specific port direction among the edges of the bundle.
   */
  private static int findPortDirection(EdgeBundle bundle, PolylineRouteContext context) {
    int anyDirection = PortDirections.ANY.value();
    GraphObject[] marks = PathSearchExtension.getMarks();
    IEdgeCursor edges = bundle.getEdges().edges();
    while (edges.ok()) {
      Edge edge = edges.edge();
      int direction = findEdgePortDirection(edge, edge.source() == bundle.getNode(), context);
      if (direction != anyDirection) {
        return direction;
      }
      edges.next();
      if (marks != null) {
        break;
      }
    }
    return anyDirection;
  }

  /**
   * Finds the port direction for this edge.
   */
  private static int findEdgePortDirection(Edge edge, boolean isSource, PolylineRouteContext context) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    PortConstraint portConstraint = context.getPortConstraint(edge, isSource);
    if (portConstraint != null) {
      // A port constraint decides the direction on its own; port candidates are consulted only
      // when no constraint is given.
      return (byte) portConstraint.getSide().value();
    }
    else {
      Iterable portCandidates = context.getPortCandidates(edge, isSource);
      if (portCandidates == null) {
        return PortDirections.ANY.value();
      }
      int commonDirection = PortDirections.ANY.value();
      for (Iterator it = portCandidates.iterator(); it.hasNext(); ) {
        PortCandidate pc = (PortCandidate) it.next();
        int direction = pc.getDirection().value();
        if (marks != null) {
          break;
        }
        if (commonDirection == PortDirections.ANY.value()) {
          commonDirection = direction;
        }

        // direction value is only of interest when every candidate has the same direction that corresponds to a certain orientation.
        if (commonDirection != direction) {
          return PortDirections.ANY.value();
        }
      }
      return commonDirection;
    }
  }

  /**
   * Gets the bounds of a group node reduced by its insets.
   */
  private static YRectangle insetBounds(LayoutGraph graph, Node groupNode) {
    YRectangle nodeBox = graph.getBoundingBox(groupNode);
    IDataProvider groupNodeInsetsDp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    YInsets insets = groupNodeInsetsDp == null ? null : (YInsets) groupNodeInsetsDp.get(groupNode);
    if (insets == null) {
      return nodeBox;
    }
    else {
      // The insets shrink the box on each side; group content has to stay inside this inner area.
      return new YRectangle(nodeBox.getX() + insets.left, nodeBox.getY() + insets.top, nodeBox.getWidth() - insets.left - insets
              .right, nodeBox.getHeight() - insets.top - insets.bottom);
    }
  }

  /**
   * Creates the search region around the node of the bundle.
   */
  private NodeRegion createNodeRegion(EdgeBundle bundle, LayoutGraph graph, PolylineRouteContext context, double clearance) {
    Node n = bundle.getNode();
    GraphObject[] marks = PathSearchExtension.getMarks();
    YRectangle boundingBox = graph.getBoundingBox(n);
    if (isDirectGroupContent(bundle, context, graph)) {
      YPoint av = computeAveragePoint(bundle, graph, context, true);
      YRectangle regionBox = insetBounds(graph, n);
      return new NodeRegion(this, regionBox, av, boundingBox);
    }
    else {
      YPoint av = computeAveragePoint(bundle, graph, context, false);

      YRectangle halo = NodeHalo.getHaloBox(graph, n);

      // the margin is the larger one of the given clearance and the clearance computed for the bundle
      double lm = Math.max(clearance, clearanceOf(bundle, graph, context));

      // initially we contain the halo
      double left = halo.getX() - lm - 30;
      double right = halo.getX() + halo.getWidth() + lm + 30;
      double top = halo.getY() - lm - 30;
      double bottom = halo.getY() + halo.getHeight() + lm + 30;
      // Non-compact bundles also stretch the region to take in the average opposite end point, so
      // the anchor can move towards the far ends.
      if (!bundle.isCompact()) {
        //extend to the currently internally computed average endpoint positions
        left = Math.min(left, av.getX());
        right = Math.max(right, av.getX());
        top = Math.min(top, av.getY());
        bottom = Math.max(bottom, av.getY());
      }

      //reduce the region according to the port constraint information of the edges
      int commonDir = findPortDirection(bundle, context);
      // A common port side cuts the region down to the half beyond that side of the halo; for
      // NORTH only the area above the halo's top edge remains.
      if (commonDir == PortDirections.NORTH.value()) {
        bottom = halo.getY();
      }
      else if (commonDir == PortDirections.SOUTH.value()) {
        top = halo.getY() + halo.getHeight();
      }
      else if (commonDir == PortDirections.WEST.value()) {
        right = halo.getX();
      }
      else if (commonDir == PortDirections.EAST.value()) {
        left = halo.getX() + halo.getWidth();
      }

      //consider the parent group node for an upper constraint
      Node parent = parentOf(n);
      if (parent != null) {
        YRectangle parentRect = insetBounds(graph, parent);
        // The region is limited to the parent's inner bounds only when the node actually overlaps
        // its parent.
        if (YRectangle.intersects(parentRect, boundingBox)) {
          left = Math.max(left, parentRect.getX());
          top = Math.max(top, parentRect.getY());
          right = Math.min(right, parentRect.getX() + parentRect.getWidth());
          bottom = Math.min(bottom, parentRect.getY() + parentRect.getHeight());
        }
      }

      //the anchor lies on the ray from the node center towards the average point,
      //prolonged beyond radius and lm
      YPoint nc = graph.getCenter(n);
      // radius is half the diagonal of the node box, so radius + lm puts the anchor outside the
      // box and outside the margin in any direction.
      double radius = YPoint.distance(nc, boundingBox.getLocation());
      YVector v = new YVector(av, nc);
      v.norm();
      v.scale(radius + lm);
      YPoint anchor = YVector.add(nc, v);

      return new NodeRegion(this, left, top, right - left, bottom - top, anchor, boundingBox);
    }
  }

  /**
   * Gets the parent group node of node, or null if the node has been reserved as obstacle.
   */
  private Node parentOf(Node node) {
    if (excludedNodes.getBool(node)) {
      return null;
    }
    return groupingSupport.getParent(node);
  }

  /**
   * Determines whether a node is a group node that has not been reserved as obstacle.
   */
  private boolean isActiveGroup(Node node) {
    if (excludedNodes.getBool(node)) {
      return false;
    }
    return groupingSupport.isGroupNode(node);
  }

  /**
   * Gets the descendants of node, or an empty list if the node has been reserved as obstacle.
   */
  private NodeList descendantsOf(Node node) {
    if (excludedNodes.getBool(node)) {
      return new NodeList();
    }
    return groupingSupport.getDescendants(node);
  }

  /**
   * Gets a point snapped to the grid that lies within the given rectangle bounds.
   * Returns null if this point cannot be found.
   */
  final YPoint snapToGrid(YPoint oppLoc, YRectangle bounds) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    Grid grid = router.getGrid();
    if (grid == null) {
      return null;
    }
    double spacing = grid.getSpacing();

    // With spacing 10 and x = 23 this gives 20 and 30. The upper value is used only when it is
    // strictly nearer and inside the bounds, so ties go to the lower value.
    double lowX = Math.floor(oppLoc.getX() / spacing) * spacing;
    double upX = Math.ceil(oppLoc.getX() / spacing) * spacing;
    double x;
    if (Math.abs(upX - oppLoc.getX()) < Math.abs(lowX - oppLoc.getX())
            && (bounds == null || upX >= bounds.getX() && upX <= bounds.getX() + bounds.getWidth())) {
      x = upX;
    }
    else if (bounds == null || lowX >= bounds.getX() && lowX <= bounds.getX() + bounds.getWidth()) {
      x = lowX;
    }
    else if (upX >= bounds.getX() && upX <= bounds.getX() + bounds.getWidth()) {
      x = upX;
      if (marks != null) {
        return null;
      }
    }
    else {
      // Neither neighbouring grid line lies within the bounds on this axis, so no snapped point
      // exists.
      return null;
    }

    double lowY = Math.floor(oppLoc.getY() / spacing) * spacing;
    double upY = Math.ceil(oppLoc.getY() / spacing) * spacing;
    double y;
    if (Math.abs(upY - oppLoc.getY()) < Math.abs(lowY - oppLoc.getY())
            && (bounds == null || upY >= bounds.getY() && upY <= bounds.getY() + bounds.getHeight())) {
      y = upY;
    }
    else if (bounds == null || lowY >= bounds.getY() && lowY <= bounds.getY() + bounds.getHeight()) {
      y = lowY;
    }
    else if (upY >= bounds.getY() && upY <= bounds.getY() + bounds.getHeight()) {
      y = upY;
      if (marks != null) {
        return null;
      }
    }
    else {
      return null;
    }
    YPoint snap = new YPoint(x, y);
    return snap;
  }

  /**
   * Finds the end point of the edge at the given node.
   */
  private static YPoint endpointOf(Node node, Edge edge, LayoutGraph graph, PolylineRouteContext context, boolean inset) {
    YPoint opp = graph.getCenter(node);
    if (!inset) {
      List pts = context.getEdgeDescriptor(edge).getIntermediateRoutingPoints();
      if (pts != null && !pts.isEmpty()) {
        // The intermediate point next to this node is taken: the last one when the node is the
        // source, the first one when it is the target.
        if (edge.source() == node) {
          return (YPoint) pts.get(pts.size() - 1);
        }
        else {
          return (YPoint) pts.get(0);
        }
      }
    }

    //use port point instead
    YPoint oppLoc = portPointOf(node, edge, graph, context, opp);
    // Without routing points or a usable port, the node center is used.
    return oppLoc == null ? opp : oppLoc;
  }

  /**
   * Gets the port point of the edge at the node from its port constraint or its cheapest port candidate;
   * a strong candidate is assigned to the edge.
   */
  private static YPoint portPointOf(Node node, Edge edge, LayoutGraph graph, PolylineRouteContext context, YPoint boxCenter) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    boolean isSourceEnd = edge.source() == node;
    PortConstraint portConstraint = context.getPortConstraint(edge, isSourceEnd);
    if (portConstraint == null || portConstraint.isAtAnySide()) {
      Collection pcs = context.getPortCandidates(edge, isSourceEnd);
      if (pcs == null || pcs.size() == 0) {
        return null;
      }
      PortCandidate candidate = null;
      for (Iterator it = pcs.iterator(); it.hasNext(); ) {
        PortCandidate candidate2 = (PortCandidate) it.next();
        if (marks != null) {
          break;
        }
        // The candidate with the lowest cost wins; on equal costs the first one is kept.
        if (candidate == null || candidate.getCost() > candidate2.getCost()) {
          candidate = candidate2;
        }
        if (marks != null) {
          break;
        }
      }

      portConstraint = candidate.toPortConstraint();
      if (portConstraint.isAtAnySide()) {
        return null;
      }
      // The chosen strong candidate is written to the edge as its relative port, which changes the
      // graph layout as a side effect.
      if (portConstraint.isStrong()) {
        if (isSourceEnd) {
          graph.setSourcePointRel(edge, new YPoint(candidate.getXOffset(), candidate.getYOffset()));
        }
        else {
          graph.setTargetPointRel(edge, new YPoint(candidate.getXOffset(), candidate.getYOffset()));
        }
      }
    }

    if (portConstraint.isStrong()) {
      return isSourceEnd ? graph.getSourcePointAbs(edge) : graph.getTargetPointAbs(edge);
    }
    // A weak constraint fixes only the side; the point is the border point that lies in line with
    // boxCenter. Anything that is not north, south or west is treated as east.
    YRectangle boxBounds = graph.getBoundingBox(node);
    if (portConstraint.isAtNorth()) {
      return new YPoint(boxCenter.getX(), boxBounds.getY());
    }
    if (portConstraint.isAtSouth()) {
      return new YPoint(boxCenter.getX(), boxBounds.getY() + boxBounds.getHeight());
    }
    if (portConstraint.isAtWest()) {
      return new YPoint(boxBounds.getX(), boxCenter.getY());
    }

    //EAST
    return new YPoint(boxBounds.getX() + boxBounds.getWidth(), boxCenter.getY());
  }

  /**
   * Finds the shortest distance between the node box and the nearest intermediate routing points
   * or opposite nodes of the bundle edges, limited by a fixed maximum.
   * @param bundle The edge bundle connected at node.
   * @param graph The graph.
   * @param context The context.
   * @return The clearance around the node box.
   */
  private double clearanceOf(EdgeBundle bundle, LayoutGraph graph, PolylineRouteContext context) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    Node node = bundle.getNode();
    // Active group nodes use a fixed clearance and do not look at their edges.
    if (isActiveGroup(node)) {
      return bundle.isCompact() ? 5 : 30;
    }
    // The clearance starts at 50, or 5 for compact bundles, and can only shrink from there, so it
    // never exceeds that start value.
    double minDist = bundle.isCompact() ? 5 : 50;
    Edge edge;
    YRectangle boxBounds = graph.getBoundingBox(node);
    for (IEdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ) {
      edge = ec.edge();
      List pts = context.getEdgeDescriptor(edge).getIntermediateRoutingPoints();

      if (pts != null && !pts.isEmpty()) {
        YPoint cp;
        if (edge.source() == node) {
          // For the source end the first intermediate point is the one next to the node.
          cp = (YPoint) pts.get(0);
          if (marks != null) {
            cp = (YPoint) pts.get(pts.size() - 1);
          }
        }
        else {
          cp = (YPoint) pts.get(pts.size() - 1);
        }
        minDist = Math.min(minDist, pointGap(boxBounds, cp));
        if (marks != null) {
          minDist = Math.min(minDist, rectangleGap(boxBounds, graph.getBoundingBox(edge.opposite(node))));
        }
      }
      else {
        // Without routing points the gap to the opposite node box is used instead.
        minDist = Math.min(minDist, rectangleGap(boxBounds, graph.getBoundingBox(edge.opposite(node))));
      }

      ec.next();
      if (marks != null) {
        break;
      }
    }
    return minDist;
  }

  /**
   * Gets the overall distance between two rectangles.
   */
  private static double rectangleGap(YRectangle boxA, YRectangle boxB) {
    double dx = 0;
    double dy = 0;
    double it = boxA.getX();
    double il = boxA.getY();
    double ir = boxA.getX() + boxA.getWidth();
    double ib = boxA.getY() + boxA.getHeight();
    double ot = boxB.getX();
    double ol = boxB.getY();
    double or = boxB.getX() + boxB.getWidth();
    double ob = boxB.getY() + boxB.getHeight();
    GraphObject[] marks = PathSearchExtension.getMarks();
    // The result is the larger of the horizontal and vertical gaps, and 0 when the boxes overlap.
    // Boxes 10 apart in x and 4 apart in y give 10.
    if (ir < ot) {
      dx += Math.abs(ot - ir);
    }
    else if (it > or) {
      dx += Math.abs(or - it);
    }
    if (ib < ol) {
      dy += Math.abs(ol - ib);
      if (marks == null) {
        return Math.max(dx, dy);
      }
    }
    if (il > ob) {
      dy += Math.abs(ob - il);
    }
    return Math.max(dx, dy);
  }

  /**
   * Gets the overall distance between a rectangle and a point.
   */
  private static double pointGap(YRectangle box, YPoint cp) {
    double dx = 0;
    double dy = 0;
    GraphObject[] marks = PathSearchExtension.getMarks();
    // As in rectangleGap, the larger axis gap is returned, and 0 for a point inside the box.
    if (box.getX() > cp.getX()) {
      dx = box.getX() - cp.getX();
    }
    else if (box.getX() + box.getWidth() < cp.getX()) {
      dx = cp.getX() - box.getX() - box.getWidth();
    }
    if (box.getY() > cp.getY()) {
      dy = box.getY() - cp.getY();
      if (marks == null) {
        return Math.max(dx, dy);
      }
    }
    if (box.getY() + box.getHeight() < cp.getY()) {
      dy = cp.getY() - box.getY() - box.getHeight();
    }
    return Math.max(dx, dy);
  }

  /**
   * Determines whether the r1 and r2 intersect.
   */
  private static boolean overlaps(YRectangle r1, YRectangle r2) {
    // Touching edges count as overlapping, because the comparisons are strict.
    if (r1.getY() > r2.getY() + r2.getHeight() || r1.getY() + r1.getHeight() < r2.getY() || r1.getX() > r2.getX() + r2.getWidth()
            || r1.getX() + r1.getWidth() < r2.getX()) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Increases the specified rectangle's bounds by the specified amount.
   */
  private static YRectangle inflate(YRectangle r, double amount) {
    YPoint pt = r.getLocation();
    return new YRectangle(pt.getX() - amount, pt.getY() - amount, r.getWidth() + 2 * amount, r.getHeight() + 2 * amount);
  }

  /**
   * Extracts a plane objects list for use with intersection algorithm.
   */
  private List<Object> collectObstacles(EdgeBundle bundle, LayoutGraph graph, PolylineRouteContext context, double clearance, YRectangle nodeRegion) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    double unit = 1;
    Node target = bundle.getNode();

    List<Object> obstacles = new ArrayList<Object>();

    double halfStickSize = 10;
    if (!isDirectGroupContent(bundle, context, graph)) {
      // the margin is the larger one of the given clearance and the clearance computed for the bundle
      YRectangle nodeBox = NodeHalo.getHaloBox(graph, target);
      double lm = Math.max(clearance, clearanceOf(bundle, graph, context));
      YRectangle clearanceBox = new YRectangle(nodeBox.getX() - lm, nodeBox.getY() - lm, nodeBox.getWidth() + 2 * lm, nodeBox
              .getHeight() + 2 * lm);
      // The node box grown by one unit is a priority obstacle, so candidates on the node itself
      // score negative; the halo and the clearance ring are plain obstacles that only push the
      // score down.
      obstacles.add(new PlaneBox(inflate(graph.getBoundingBox(target), unit), true));
      obstacles.add(new PlaneBox(nodeBox, false));
      obstacles.add(new PlaneBox(clearanceBox, false));
    }

    // Ancestors are skipped because the region lies inside them; as obstacles they would block
    // every candidate.
    Set<Object> forbiddenNodes = ancestorsOf(target);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (node != target && !forbiddenNodes.contains(node)) {
        YRectangle nodeBox = NodeHalo.getHaloBox(graph, node);
        // Only nodes whose halo reaches the region are added, each as a priority core, its halo,
        // and a halo grown by 10.
        if (overlaps(nodeBox, nodeRegion)) {
          obstacles.add(new PlaneBox(inflate(graph.getBoundingBox(node), unit), true));
          obstacles.add(new PlaneBox(nodeBox, false));
          obstacles.add(new PlaneBox(inflate(nodeBox, halfStickSize), false));
        }
      }
    }

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Flipped edges are not turned into obstacles.
      if (!context.isFlipped(edge)) {
        for (ILineSegmentCursor slc = graph.getPath(edge).lineSegments(); slc.ok(); slc.next()) {
          LineSegment ls = slc.lineSegment();
          if (marks != null) {
            break;
          }
          if (EdgeRouter.isObstacleSegment(ls)) {
            YPoint a = ls.getFirstEndPoint();
            YPoint b = ls.getSecondEndPoint();
            double left = Math.min(a.getX(), b.getX());
            double right = Math.max(a.getX(), b.getX());
            double top = Math.min(a.getY(), b.getY());
            double bottom = Math.max(a.getY(), b.getY());
            // Each obstacle segment is widened by one unit on every side, so axis-parallel
            // segments still get a box with area.
            YRectangle cellStrip = new YRectangle(left - unit, top - unit, right - left + 2 * unit, bottom - top + 2 * unit);
            obstacles.add(new PlaneBox(cellStrip, false));
          }
        }
        
        if (router.isEdgeLabelConsiderationEnabled() || router.isIntegratedEdgeLabelingEnabled()) {
          IEdgeLabelLayout[] edgeLabelLayouts = graph.getEdgeLabelLayout(edge);
          if (edgeLabelLayouts != null) {
            IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
            INodeLayout sourceNodeLayout = graph.getNodeLayout(edge.source());
            INodeLayout targetNodeLayout = graph.getNodeLayout(edge.target());
            for (int i = 0, len = edgeLabelLayouts.length; i < len; i++) {
              YRectangle labelArea = LabelGeometry.getLabelBounds(edgeLabelLayouts[i], edgeLayout,
                  sourceNodeLayout, targetNodeLayout, unit);
              // Edge labels are priority obstacles, so an anchor is never placed on a label while
              // a free candidate remains.
              obstacles.add(new PlaneBox(labelArea, true));
            }
          }
        }
      }
    }
    return obstacles;
  }

  /**
   * Determines whether the bundle node is a group node whose bundle edges all stay inside of it
   * and allow direct group content routing.
   */
  private boolean isDirectGroupContent(EdgeBundle bundle, PolylineRouteContext context, LayoutGraph graph) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    if (!GroupingSupport.isGrouped(graph)) {
      return false;
    }
    Node node = bundle.getNode();
    if (!isActiveGroup(node)) {
      return false;
    }

    boolean result = true;
    NodeList descendants = descendantsOf(node);
    Set descendantSet = new HashSet(descendants);
    Node other;

    //traverse the bundle connections
    IEdgeCursor ec = bundle.getEdges().edges();
    while (ec.ok()) {
      Edge currentIncident = ec.edge();
      other = currentIncident.opposite(node);
      boolean isGroup = false;
      if (marks != null) {
        return excludedNodes.getBool(other);
      }
      // A reserved node has no descendants, so its bounds decide instead whether it lies inside
      // the group.
      if (excludedNodes.getBool(other)) {
        //for reserved nodes the bounds decide whether the edge leaves the group
        isGroup = !graph.getBoundingBox(node).contains(graph.getBoundingBox(other));
        if (marks != null) {
          isGroup = !descendantSet.contains(other);
        }
      }
      else {
        //otherwise the edge has to end at a descendant
        isGroup = !descendantSet.contains(other);
      }

      // A single edge that leaves the group, or one without direct group content routing, makes
      // the whole bundle use the outside region.
      if (isGroup || !context.getEdgeDescriptor(currentIncident).isDirectGroupContentEdgeRoutingEnabled()) {
        result = false;
        break;
      }
      ec.next();
      if (marks != null) {
        break;
      }
    }

    return result;
  }

  /**
   * Gets the ancestors of a node for spatial exclusion consideration.
   */
  private Set<Object> ancestorsOf(Node node) {
    GraphObject[] marks = PathSearchExtension.getMarks();
    Set<Object> forbiddenNodes = new HashSet<Object>();
    Node parent = parentOf(node);
    while (parent != null) {
      if (marks != null) {
        break;
      }
      forbiddenNodes.add(parent);
      parent = parentOf(parent);
    }
    return forbiddenNodes;
  }


  /**
   * The search region around the node. Its cell costs add side, direction, grid and distance
   * terms; lower is better.
   */
  private static class NodeRegion extends YRectangle {
    //distance to the anchor below which the cost is reduced
    private static final double DISTANCE_LIMIT = 1000;
    //base cost of a cell
    private final static double SMALL_CLEARANCE = 5;
    //penalty for cells that do not span the node center on either axis
    private static final double DIR_PENALTY = 10;
    //penalty for cells that are not within the node's extent on either axis
    private static final double BLOCKED_PENALTY = 500;
    //penalty for cells without a grid point
    private static final double GRID_PENALTY = 100;
    //penalty for cells on another side of the node than the anchor
    private static final double SIDE_PENALTY = 25;

    //size of one grid cell
    static final double CELL_SIZE = 15;
    private final NodeAnchorPlanner owner;
    private final YPoint anchor;
    //the node box
    private final YRectangle nodeBox;

    private final YPoint nodeCenter;

    /**
     * Initializes a new instance of the NodeRegion class.
     */
    NodeRegion(NodeAnchorPlanner parent, YRectangle bounds, YPoint anchor, YRectangle nodeBox) {
      super(bounds.getLocation(), bounds);
      owner = parent;
      this.anchor = anchor;
      this.nodeBox = nodeBox;
      nodeCenter = new YPoint(nodeBox.getX() + nodeBox.getWidth() * 0.5, nodeBox.getY() + nodeBox.getHeight() * 0.5);
    }

    NodeRegion(NodeAnchorPlanner parent, double x, double y, double width, double height, YPoint anchor, YRectangle nodeBox) {
      super(x, y, width, height);
      owner = parent;
      this.anchor = anchor;
      this.nodeBox = nodeBox;
      nodeCenter = new YPoint(nodeBox.getX() + nodeBox.getWidth() * 0.5, nodeBox.getY() + nodeBox.getHeight() * 0.5);
    }

    /**
     * Gets the cost for a certain grid rectangle.
     * @param toConsider The grid cell.
     * @return The cost of the cell; lower is better.
     */
    double costOf(YRectangle toConsider) {
      double clearance = SMALL_CLEARANCE;
      double c = 0;
      GraphObject[] marks = PathSearchExtension.getMarks();
      Grid g = owner.router.getGrid();
      if (g != null) {
        // The grid check applies only when the grid spacing exceeds the cell size, because smaller
        // cells might hold no grid point at all.
        if (g.getSpacing() > CELL_SIZE) {
          YPoint candidate =  owner.snapToGrid(toConsider.getLocation(), toConsider);
          if (candidate == null) {
            c += GRID_PENALTY;
          }
        }
      }

      // A cell gets this penalty for each axis on which the anchor lies beyond the node box while
      // the cell starts on the other side of that border.
      if (anchor.getX() > nodeBox.getX() + nodeBox.getWidth()) {
        if (toConsider.getX() < nodeBox.getX() + nodeBox.getWidth()) {
          c += SIDE_PENALTY;
        }
      }
      if (anchor.getX() < nodeBox.getX()) {
        if (toConsider.getX() > nodeBox.getX()) {
          c += SIDE_PENALTY;
        }
      }
      if (anchor.getY() > nodeBox.getY() + nodeBox.getHeight()) {
        if (toConsider.getY() < nodeBox.getY() + nodeBox.getHeight()) {
          c += SIDE_PENALTY;
        }
      }
      if (anchor.getY() < nodeBox.getY()) {
        if (toConsider.getY() > nodeBox.getY()) {
          c += SIDE_PENALTY;
        }
      }
      if (!containsCenter(toConsider)) {
        c += DIR_PENALTY;
        if (!isWithinNode(toConsider)) {
          c += BLOCKED_PENALTY;
        }
      }

      YPoint nearest = owner.clampToRectangle(toConsider, anchor, nodeCenter);
      double dist = YPoint.distance(anchor, nearest);
      // The base cost of 5 drops linearly towards 0 as the cell gets closer to the anchor: at
      // distance 0 it adds 0, at distance 500 it adds 2.5, and from 1000 on it adds the full 5.
      c += clearance;
      if (dist < DISTANCE_LIMIT) {
        //reduce cost for cells close to the anchor
        c -= ((DISTANCE_LIMIT - dist) * clearance / DISTANCE_LIMIT);
      }

      return c;
    }

    private boolean containsCenter(YRectangle toConsider) {
      return toConsider.getX() <= nodeCenter.getX() && toConsider.getX() + toConsider.getWidth() >= nodeCenter.getX() || toConsider.getY() <= nodeCenter.getY() && toConsider.getY() + toConsider.getHeight() >= nodeCenter.getY();
    }

    /**
     * Determines whether toConsider lies within the horizontal or the vertical extent of the node box.
     */
    private boolean isWithinNode(YRectangle toConsider) {
      return toConsider.getX() >= nodeBox.getX() && toConsider.getX() + toConsider.getWidth() <= nodeBox.getX() + nodeBox.getWidth() || toConsider.getY() >= nodeBox.getY() && toConsider.getY() + toConsider.getHeight() <= nodeBox.getY() + nodeBox.getHeight();
    }

    /**
     * Gets the anchor.
     * @return The anchor.
     */
    YPoint getAnchor() {
      return anchor;
    }

    /**
     * Creates a list of grid cells covering the NodeRegion.
     */
    List<Object> gridCells() {
      double x = getX();
      double rightBorder = getX() + getWidth();
      double bottomBorder = getY() + getHeight();
      GraphObject[] marks = PathSearchExtension.getMarks();
      List<Object> result = new ArrayList<Object>();
      // rows counts steps along x and columns steps along y. Cells are 15 wide, and the last ones
      // are clipped at the border, so a width of 40 gives widths 15, 15 and 10.
      int rows = (int) Math.ceil(getWidth() / CELL_SIZE);
      int columns = (int) Math.ceil(getHeight() / CELL_SIZE);

      for (int row = 0; row < rows; row++) {
        double y0 = getY();
        for (int column = 0; column < columns; column++) {
          double w = Math.min(CELL_SIZE, rightBorder - x);
          double h = Math.min(CELL_SIZE, bottomBorder - y0);
          result.add(new YRectangle(x, y0, w, h));
          y0 += CELL_SIZE;
          if (marks != null) {
            break;
          }
        }
        x += CELL_SIZE;
        if (marks != null) {
          break;
        }
      }

      return result;
    }
  }


  /**
   * A plane object implementation encapsulating a rectangle.
   */
  private static class PlaneBox implements IPlaneObject {
    /**
     * Scored candidates count overlaps with the other three kinds. Cells count only towards
     * totalOverlaps, while obstacle and priority boxes have their own counters.
     */
    static final int KIND_CELL = 0;
    static final int KIND_SCORED = 1;
    static final int KIND_OBSTACLE = 2;
    static final int KIND_PRIORITY = 3;
    private final int kind;
    private final YRectangle bounds;
    int totalOverlaps;
    int priorityOverlaps;
    int obstacleOverlaps;
    /**
     * For scored boxes this is the NodeRegion cost of the cell.
     */
    double weight;

    PlaneBox(PartitionCell cell) {
      kind = KIND_CELL;
      bounds = cell.getBounds();
    }

    PlaneBox(YRectangle bounds, boolean priority) {
      kind = priority ? KIND_PRIORITY : KIND_OBSTACLE;
      this.bounds = bounds;
    }

    PlaneBox(YRectangle bounds, double weight) {
      kind = KIND_SCORED;
      this.bounds = bounds;
      this.weight = weight;
    }

    @Override
    public YRectangle getBoundingBox() {
      return bounds;
    }

    public int getKind() {
      return kind;
    }
  }

  private static class OverlapHandler implements IntersectionAlgorithm.IIntersectionHandler {

    @Override
    public void checkIntersection(Object a, Object b) {
      PlaneBox one = (PlaneBox) a;
      GraphObject[] marks = PathSearchExtension.getMarks();
      PlaneBox other = (PlaneBox) b;
      if (isScoredKind(one) != isScoredKind(other)) {
        PlaneBox base = isScoredKind(one) ? one : other;
        PlaneBox overlapper = isScoredKind(one) ? other : one;
        // A priority or obstacle overlap is counted only in its own counter and returns early, so
        // totalOverlaps counts only overlaps with path cells.
        if (isPriorityKind(overlapper)) {
          base.priorityOverlaps++;
          if (marks == null) {
            return;
          }
        }

        if (isObstacleKind(overlapper)) {
          base.obstacleOverlaps++;
          if (marks == null) {
            return;
          }
        }
        base.totalOverlaps++;
      }
    }

    private static boolean isPriorityKind(PlaneBox box) {
      return box.getKind() == PlaneBox.KIND_PRIORITY;
    }

    private static boolean isObstacleKind(PlaneBox box) {
      return box.getKind() == PlaneBox.KIND_OBSTACLE;
    }

    private static boolean isScoredKind(PlaneBox se) {
      return se.getKind() == PlaneBox.KIND_SCORED;
    }
  }
}
