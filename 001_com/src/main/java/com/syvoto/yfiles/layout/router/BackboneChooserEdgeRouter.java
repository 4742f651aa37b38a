package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.Grid;
import com.syvoto.yfiles.layout.router.polyline.PenaltySettings;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This implementation of the {@link com.syvoto.yfiles.layout.router.BackboneChooserBase} is
 * specific for {@link com.syvoto.yfiles.layout.router.polyline.EdgeRouter}.
 */
@Deprecated
@Internal
public class BackboneChooserEdgeRouter extends BackboneChooserBase {
  /**
   * Extra penalty added for a path that is shorter than the minimum length.
   */

  private static final double MARGIN = 5;
  /**
   * Backbones shorter than this are replaced by artificial backbones of this length.
   */
  private static final double OFFSET = 4;

  private final EdgeRouter edgeRouter;

  private final double threshold;

  private final YPoint origin;

  private final double gridSpacing;

  /**
   * Grid origin and spacing are read once here, while hasGrid asks the router each time; a grid
   * set on the router later is reported by hasGrid but has a null origin and zero spacing.
   */
  public BackboneChooserEdgeRouter(EdgeRouter edgeRouter, double minDistance, int backboneDegree, double threshold) {
    this.edgeRouter = edgeRouter;
    this.threshold = threshold;

    setMinDistance(minDistance);
    setBackboneDegree(backboneDegree);

    // the grid settings are captured once at construction
    Grid grid = edgeRouter.getGrid();
    // Without a grid the origin stays null and the spacing 0.0.
    origin = grid != null ? new YPoint(grid.getOriginX(), grid.getOriginY()) : null;
    gridSpacing = grid != null ? grid.getSpacing() : 0.0;
  }

  @Override
  YPoint getOrigin() {
    return origin;
  }

  @Override
  boolean hasGrid() {
    return edgeRouter.getGrid() != null;
  }

  @Override
  double getGridSpacing() {
    return gridSpacing;
  }

  @Override
  double getMinDistance() {
    // This reads the router's current node-to-edge distance, not the value passed to
    // setMinDistance.
    return edgeRouter.getMinimumNodeToEdgeDistance();
  }

  @Override
  double getThreshold() {
    return threshold;
  }

  /**
   * Removes the nodes of the given backbones from the graph.
   */
  private static void removeNodes(List<Object> backbones, LayoutGraph result) {
    for (Object backbone : backbones) {
      Node node = ((BackboneObject) backbone).getNode();
      if (node != null && result.contains(node)) {
        result.removeNode(node);
      }
    }
  }

  /**
   * This changes the graph: backbone nodes that collectBackbone added are removed again before
   * selection, so only the original nodes and edges remain.
   */
  public List<Object> choose(LayoutGraph graph, INodeCursor nodes, PenaltySettings penaltySettings) {
    // Crossing-free candidates only count when crossings cost something; a zero penalty skips that
    // pass.
    boolean planar = penaltySettings.getEdgeCrossingPenalty() > 0.0;

    // collect backbones in crossing mode with a raised degree
    int backboneDegree = getBackboneSize();
    // Collecting with the degree raised by two yields more candidates than will be picked; the
    // original degree is restored before selection in both branches.
    setBackboneDegree(backboneDegree + 2);
    setCrossingMode(true);
    // The same cursor is walked by collectBackbone and later by the penalty sums, so it must be
    // reset before each pass.
    nodes.toFirst();
    List<Object> backbones = collectBackbone(graph, nodes);
    offsetBackbone(backbones, graph);
    removeNodes(backbones, graph);
    YList list = wrapAsPlaneObjects(backbones);
    List<Object> rval;
    if (planar) {
      // with crossing penalties, also collect backbones without crossing mode
      nodes.toFirst();
      setCrossingMode(false);
      List<Object> planarBackbones = collectBackbone(graph, nodes);
      offsetBackbone(planarBackbones, graph);
      removeNodes(planarBackbones, graph);
      setBackboneDegree(backboneDegree);
      YList planeObjects = new YList();

      // the non-crossing backbones are candidates
      YList planarObjects = wrapAsPlaneObjects(planarBackbones);
      // Both candidate sets go into one list, so crossings are counted against each other's
      // candidates and against the edge segments below.
      planeObjects.addAll(planarObjects);

      // the crossing backbones are candidates too
      planeObjects.addAll(list);

      // add the axis-parallel segments of the current edges
      IEdgeCursor ec = graph.getEdgeCursor();
      for (; ec.ok(); ec.next()) {
        YPointPath path = graph.getPath(ec.edge());
        ILineSegmentCursor lsc = path.lineSegments();
        for (; lsc.ok(); lsc.next()) {
          LineSegment segment = lsc.lineSegment();
          if ((segment.isHorizontal() || segment.isVertical())) {
            // Edge segments take part only in crossing counting; they are never candidates, so a
            // crossing with an edge adds one to the candidate's count.
            planeObjects.add(new PlaneCandidate(segment));
          }
        }
      }

      // count the crossings of the candidates
      IntersectionAlgorithm.intersect(planeObjects, new CrossingCounter());

      YList bestPlanar = new YList();
      // Each set is scored on its own, but with crossing counts taken from the combined list.
      double planarPenalty = selectBestObjects(bestPlanar, planarObjects, backboneDegree, nodes, graph, penaltySettings);

      YList bestPlanar2 = new YList();
      double planarPenalty2 = selectBestObjects(bestPlanar2, list, backboneDegree, nodes, graph, penaltySettings);

      // On equal penalties the set collected without crossing mode wins.
      rval = planarPenalty > planarPenalty2 ? bestPlanar2 : bestPlanar;
    } else {
      // restore the initial degree
      setBackboneDegree(backboneDegree);
      YList bestBackbones = new YList();
      selectBestObjects(bestBackbones, list, backboneDegree, nodes, graph, penaltySettings);
      rval = bestBackbones;
    }

    return rval;
  }

  /**
   * Replaces backbones shorter than {@link #OFFSET} by artificial backbones of that length and
   * removes their nodes from the graph.
   */
  private static void offsetBackbone(List<Object> backbones, LayoutGraph graph) {
    // The list is modified in place by index, so callers see the replacements.
    for (int i = 0; i < backbones.size(); ++i) {
      BackboneObject bo = (BackboneObject) backbones.get(i);
      if (bo.getLength() < OFFSET) {
        YPoint p = bo.getEndpoints().getFirst();
        YPoint q = bo.getEndpoints().getSecond();
        YPoint start, end;
        // A segment of positive length is grown by OFFSET along the axis it spans; e.g. from x =
        // 10 to x = 12 the new end is x = 14.
        if (bo.getLength() > 0) {
          if (!bo.isVertical()) {
            start = (p.getX() < q.getX()) ? p : new YPoint(q.getX() + OFFSET, p.getY());
            end = (p.getX() < q.getX()) ? new YPoint(p.getX() + OFFSET, q.getY()) : q;
          } else {
            start = (p.getY() < q.getY()) ? p : new YPoint(p.getX(), q.getY() + OFFSET);
            end = (p.getY() < q.getY()) ? new YPoint(q.getX(), p.getY() + OFFSET) : q;
          }
        } else {
          start = p;
          end = new YPoint(p.getX() + OFFSET, p.getY());
        }
        // The replacement has no node, so the node of the short backbone is removed here and later
        // removal skips it.
        BackboneObject dummy = new BackboneObject(new EndpointPair(start, end), bo.getEdge(), null);
        backbones.set(i, dummy);
        if (bo.getNode() != null && graph.contains(bo.getNode())) {
          graph.removeNode(bo.getNode());
        }
      }
    }
  }

  /**
   * Selects the best set of objects. Returns its penalty.
   */
  private double selectBestObjects(List<Object> result, YList candidates, int degree, INodeCursor nodes,
                                   LayoutGraph graph, PenaltySettings penaltySettings) {
    // An empty list would leave the result empty and the cost at Double.MAX_VALUE, so it is
    // rejected.
    if (candidates.isEmpty()) {
      throw new IllegalStateException("Plane backbone objects list is empty.");
    }
    Rectangle2D box = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
    // Node distances are scaled by the half perimeter of the graph; a 300 by 200 box gives 500, so
    // a summed distance of 1000 adds twice the edge length penalty.
    double penaltyThreshold = box.getWidth() + box.getHeight();

    // compute single path costs for every candidate, and select the best one
    double costs = Double.MAX_VALUE;
    // The best single candidate is always taken first, so the result is never empty; pairs and
    // triples only replace it when strictly cheaper.
    for (Object candidate1 : candidates) {
      PlaneCandidate backbone = (PlaneCandidate) candidate1;

      double singleCosts = computeSinglePenalty(backbone, nodes, graph, penaltySettings, penaltyThreshold);
      if (singleCosts < costs) {
        costs = singleCosts;
        result.clear();
        result.add(backbone.segment);
      }
    }
    if (degree == 1) {
      return costs;
    }

    // build an interaction graph with a node per candidate
    Graph interactionGraph = new Graph();
    INodeMap candidateMap = interactionGraph.createNodeMap();

    for (Object candidate : candidates) {
      PlaneCandidate backbone = (PlaneCandidate) candidate;
      // The node field is overwritten on each call, so a candidate list scored twice gets fresh
      // nodes in the new interaction graph.
      backbone.node = interactionGraph.createNode();
      candidateMap.set(backbone.node, backbone);
    }

    // connect intersecting candidates
    IntersectionAlgorithm.intersect(candidates, new CrossingGraphBuilder(interactionGraph));

    // check all pairs of intersecting candidates
    for (IEdgeCursor iec = interactionGraph.getEdgeCursor(); iec.ok(); iec.next()) {
      Edge edge = iec.edge();
      PlaneCandidate backbone1 = (PlaneCandidate) candidateMap.get(edge.source());
      PlaneCandidate backbone2 = (PlaneCandidate) candidateMap.get(edge.target());

      double pairCosts = computePairPenalty(backbone1, backbone2, nodes, graph, penaltySettings, penaltyThreshold);
      if (pairCosts < costs) {
        costs = pairCosts;
        result.clear();
        result.add(backbone1.segment);
        result.add(backbone2.segment);
      }
    }
    if (degree == 2) {
      interactionGraph.disposeNodeMap(candidateMap);
      return costs;
    }

    // check triples of a candidate and two of its intersecting candidates
    for (INodeCursor nc = interactionGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Fewer than two neighbors cannot form a triple.
      if (node.degree() < 2) {
        continue;
      }
      PlaneCandidate backbone1 = (PlaneCandidate) candidateMap.get(node);

      Node[] neighbors = new NodeList(node.getNeighborCursor()).toNodeArray();
      for (int i = 0; i < neighbors.length - 1; ++i) {
        PlaneCandidate backbone2 = (PlaneCandidate) candidateMap.get(neighbors[i]);

        for (int j = i + 1; j < neighbors.length; ++j) {
          PlaneCandidate backbone3 = (PlaneCandidate) candidateMap.get(neighbors[j]);
          List<Object> tripel = new ArrayList<Object>();
          tripel.add(backbone1);
          tripel.add(backbone2);
          tripel.add(backbone3);
          // Triples are tried for any degree above two, so degree only bounds the search at one
          // and two.
          double setCosts = computeSetPenalty(tripel, nodes, graph, penaltySettings, penaltyThreshold);
          if (setCosts < costs) {
            costs = setCosts;
            result.clear();
            for (Object tripel1 : tripel)
              result.add(((PlaneCandidate) tripel1).segment);
          }
        }
      }
    }
    interactionGraph.disposeNodeMap(candidateMap);
    return costs;
  }

  /**
   * Wraps the backbones as {@link BackboneChooserEdgeRouter.PlaneCandidate}s.
   */
  private static YList wrapAsPlaneObjects(List<Object> backbones) {
    YList planarBackbone = new YList();
    for (Object backbone : backbones) {
      planarBackbone.add(new PlaneCandidate((BackboneObject) backbone));
    }
    return planarBackbone;
  }

  /**
   * Computes the penalty for using a precomputed path for the layout.
   */
  private double computeSinglePenalty(PlaneCandidate path, INodeCursor nodes,
                                      LayoutGraph graph, PenaltySettings penaltySettings, double threshold) {
    List<Object> paths = new ArrayList<Object>();
    paths.add(path);
    return computeSetPenalty(paths, nodes, graph, penaltySettings, threshold);
  }

  /**
   * Computes the penalty for using two precomputed paths for the layout.
   */
  private double computePairPenalty(PlaneCandidate path1, PlaneCandidate path2, INodeCursor nodes,
                                    LayoutGraph graph, PenaltySettings penaltySettings, double threshold) {
    List<Object> paths = new ArrayList<Object>();
    paths.add(path1);
    paths.add(path2);
    return computeSetPenalty(paths, nodes, graph, penaltySettings, threshold);
  }

  private double computeSetPenalty(List<Object> pathsObj, INodeCursor nodes,
                                   LayoutGraph graph, PenaltySettings penaltySettings, double threshold) {
    // compute length penalty and crossings for the list
    double costs = 0.0;
    List<YRectangle> pathBoxes = new ArrayList<YRectangle>();
    for (Object aPathsObj : pathsObj) {
      PlaneCandidate backbone = (PlaneCandidate) aPathsObj;
      double length = backbone.backbone.getLength();
      if (length < getMinimumLength()) {
        // A short path costs MARGIN plus its shortfall; with a minimum of 10 and a length of 2
        // this adds 5 + 8 = 13.
        costs += MARGIN + getMinimumLength() - length;
      }
      // Edge segments have a null backbone, so only wrapped backbones may be passed here.
      costs += backbone.crossings * penaltySettings.getEdgeCrossingPenalty();
      pathBoxes.add(backbone.getBoundingBox());
    }

    // sum up the distances of all nodes to their closest path
    double distance = 0.0;
    // Each node counts only its distance to the nearest path, so adding a path never raises the
    // distance part.
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      Node node = nodes.node();
      YRectangle nodeBox = graph.getBoundingBox(node);

      // find the minimal distance between path and box
      double closestDistance = Double.MAX_VALUE;
      for (Object pathBox : pathBoxes) {
        closestDistance = Math.min(closestDistance, nodeBox.getManhattanDistance((YRectangle) pathBox));
      }
      distance += closestDistance;
    }
    // The distance sum is divided by the half perimeter before weighting.
    costs += distance / threshold * penaltySettings.getEdgeLengthPenalty();
    return costs;
  }

  /**
   * Chooses up to the backbone size many crossing segments with the largest total length.
   * Falls back to the longest segment if no segments are combined.
   */
  public List<Object> chooseConnectedBackbone(List<Object>[] segments) {
    // Degree 1 skips building plane objects and returns the longest segment at once.
    int degree = getBackboneSize();

    // some helper variables
    Graph crossingGraph = new Graph();
    INodeMap crossingMap = crossingGraph.createNodeMap();

    // the longest segment is used if there is no combination,
    // for instance if all segments are too short
    LineSegment max = null;
    // Starting below zero lets even a zero-length segment become the fallback.
    double longest = -1;

    // list of plane objects
    YList planeObjects = new YList();

    // go through all lists of all components
    for (int i = 0; i < segments.length; i++) {
      for (Iterator it = segments[i].iterator(); it.hasNext(); ) {
        LineSegment segment = (LineSegment) it.next();
        // check for the longest segment along the way
        double length = segment.length();
        if (length > longest) {
          max = segment;
          longest = length;
        }
        // Segments shorter than the minimum length still count for the fallback but never enter
        // the crossing graph.
        if (degree > 1 && length >= getMinimumLength()) {
          // create a node for the line segment
          Node node = crossingGraph.createNode();
          crossingMap.set(node, segment);
          planeObjects.add(new SegmentPlaneObject(segment, node));
        }
      }
    }

    // result list
    YList result = new YList();

    // With no node left the crossing graph cannot give a combination, so the longest segment is
    // returned.
    if (crossingGraph.isEmpty() || degree == 1) {
      result.add(max);
      crossingGraph.disposeNodeMap(crossingMap);
      return result;
    }
    // connect crossing plane objects;
    // store the weights in an edge map with the edges of the crossing graph
    IEdgeMap weights = crossingGraph.createEdgeMap();
    IntersectionAlgorithm.intersect(planeObjects, new CrossingEdgeBuilder(crossingGraph, weights));
    // no crossing segments found
    if (crossingGraph.edgeCount() == 0) {
      result.add(max);
      crossingGraph.disposeNodeMap(crossingMap);
      crossingGraph.disposeEdgeMap(weights);
      return result;
    }

    // now find the maximum
    double maxWeight = 0;
    // Each node is the start of a greedy pick: its heaviest edge, then for degree above two the
    // heaviest other edge. The two partners need not cross each other.
    for (INodeCursor nc = crossingGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      LineSegment firstSegment = (LineSegment) crossingMap.get(node);

      YList segmentList = new YList();
      segmentList.add(firstSegment);
      // The weight is the summed length of the chosen segments; e.g. lengths 30, 20 and 10 give
      // 60.
      double segmentWeight = firstSegment.length();

      // add the segment across the heaviest edge
      Edge maxEdge = findMaxWeightEdge(node, null, weights);
      if (maxEdge != null) {
        Node otherNode = maxEdge.opposite(node);
        LineSegment secondSegment = (LineSegment) crossingMap.get(otherNode);
        segmentWeight += secondSegment.length();
        segmentList.add(secondSegment);

        if (degree > 2) {
          //third edge, avoid the first edge
          maxEdge = findMaxWeightEdge(node, maxEdge, weights);
          if (maxEdge != null) {
            otherNode = maxEdge.opposite(node);
            LineSegment thirdSegment = (LineSegment) crossingMap.get(otherNode);
            segmentWeight += thirdSegment.length();
            segmentList.add(thirdSegment);
          }
        }
      }

      // keep the heaviest combination
      if (segmentWeight > maxWeight) {
        result.clear();
        // splice moves the elements out of segmentList, which is discarded next.
        result.splice(segmentList);
        maxWeight = segmentWeight;
      }
    }
    crossingGraph.disposeNodeMap(crossingMap);
    crossingGraph.disposeEdgeMap(weights);
    return result;
  }

  /**
   * Returns the heaviest edge at the node other than previousEdge, or null if none is left; on
   * equal weights the first edge seen wins.
   */
  private static Edge findMaxWeightEdge(Node node, Edge previousEdge, IDataProvider weights) {
    Edge maxEdge = null;
    // Starting at -1 lets any non-negative weight be chosen.
    double maxWeight = -1;

    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();

      if (edge != previousEdge) {
        double weight = weights.getDouble(edge);
        if (weight > maxWeight) {
          maxEdge = edge;
          maxWeight = weight;
        }
      }
    }
    return maxEdge;
  }

  private static class SegmentPlaneObject implements IPlaneObject {
    private final LineSegment segment;
    private final double length;
    private final Node node;

    SegmentPlaneObject(LineSegment segment, Node node) {
      this.segment = segment;
      this.length = segment.length();
      this.node = node;
    }

    double getLength() {
      return length;
    }

    Node getNode() {
      return node;
    }

    boolean isVertical() {
      return segment.isVertical();
    }

    @Override
    public YRectangle getBoundingBox() {
      return segment.getBoundingBox();
    }
  }

  private static final class CrossingEdgeBuilder implements IntersectionAlgorithm.IIntersectionHandler {
    private final Graph graph;
    private final IEdgeMap weights;

    public CrossingEdgeBuilder(Graph graph, IEdgeMap weights) {
      this.graph = graph;
      this.weights = weights;
    }

    @Override
    public final void checkIntersection(Object obj1, Object obj2) {
      SegmentPlaneObject planeobject1 = (SegmentPlaneObject) obj1;
      SegmentPlaneObject planeobject2 = (SegmentPlaneObject) obj2;

      // Only a horizontal and a vertical segment are joined; parallel overlapping segments are
      // ignored.
      if (planeobject1.isVertical() != planeobject2.isVertical()) {
        // Checking for an existing edge keeps one edge per pair even if the pair is reported
        // twice.
        if (planeobject1.getNode().getEdge(planeobject2.getNode()) == null) {
          Edge newEdge = graph.createEdge(planeobject1.getNode(), planeobject2.getNode());
          // The edge weight is the sum of both segment lengths.
          weights.setDouble(newEdge, planeobject1.getLength() + planeobject2.getLength());
        }
      }
    }
  }

  /**
   * Wraps either a backbone, used as a candidate, or a plain edge segment used only for crossing
   * counts; crossings and node are filled in later by the handlers.
   */
  private static class PlaneCandidate implements IPlaneObject {
    final BackboneObject backbone;
    final LineSegment segment;
    int crossings;
    Node node;

    PlaneCandidate(BackboneObject bo) {
      this.backbone = bo;
      EndpointPair endpoints = bo.getEndpoints();
      this.segment = new LineSegment(endpoints.getFirst(), endpoints.getSecond());
    }

    PlaneCandidate(LineSegment segment) {
      this.segment = segment;
      backbone = null;
    }

    boolean isBackbone() {
      return backbone != null;
    }

    @Override
    public YRectangle getBoundingBox() {
      return segment.getBoundingBox();
    }
  }

  private static class CrossingGraphBuilder implements IntersectionAlgorithm.IIntersectionHandler {
    private final Graph graph;

    CrossingGraphBuilder(Graph cGraph) {
      this.graph = cGraph;
    }

    @Override
    public void checkIntersection(Object scObj1, Object scObj2) {
      PlaneCandidate sc1 = (PlaneCandidate) scObj1;
      PlaneCandidate sc2 = (PlaneCandidate) scObj2;
      // One interaction edge per pair, even if the intersection is reported more than once.
      if (sc1.node.getEdge(sc2.node) == null) {
        graph.createEdge(sc1.node, sc2.node);
      }
    }

  }

  /**
   * Counts the crossings of plane candidates, ignoring crossings between two backbones.
   */
  private static class CrossingCounter implements IntersectionAlgorithm.IIntersectionHandler {

    /**
     * Counts a crossing for both objects unless both are backbones.
     */
    @Override
    public void checkIntersection(Object scObj1, Object scObj2) {
      PlaneCandidate sc1 = (PlaneCandidate) scObj1;
      PlaneCandidate sc2 = (PlaneCandidate) scObj2;

      // crossings between two backbones are ignored
      if (!(sc1.isBackbone() && sc2.isBackbone())) {
        sc1.crossings++;
        sc2.crossings++;
      }
    }
  }
}
