/*
 * Lays out a series-parallel component one node at a time. It sorts each node's edges by the x
 * order of border points, assigns ports, and places one child's borders above a parent's borders
 * and the other child's borders below them. The vertical gaps come from segment-length and spacing
 * constraints, and the edges in between are routed as orthogonal, octilinear-stepped or polyline
 * paths. layoutSubtrees drives this: it calls layoutNodePorts, then computeChannelWidth with
 * computeLeftGap or computeRightGap for each child, and finally routeSegments and routeBundle,
 * which pick a router by the context's routing style. Each bend a router adds is also recorded in
 * a ComponentBorders through includeSegment, so later placement sees how far the edge reaches. All
 * shared state (graph, edge maps, descriptors, spacing settings) comes from the
 * SeriesParallelContext.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply computeNodeLayout; the rest are helpers that only read and write the graph and
 * borders handed to them through the context.
 */
abstract class SeriesParallelNodeLayout implements EdgeComparator
{ 
  /**
   * Tolerance below which two x coordinates count as equal, so an edge is treated as vertical;
   * routeStraightOrBent uses the same value as a literal.
   */
  static final double EPSILON = 0.01d;
  
  /**
   * Lays out the component of the given root node and returns its borders.
   */
  @Override
  public abstract ComponentBorders computeNodeLayout(Node root, SeriesParallelContext context);

  /**
   * Assigns ports on the specified node based on incoming and outgoing edge orders described by the in and out border.
   */
  public static final void layoutNodePorts(Node node, ComponentBorders inBorder, ComponentBorders outBorder, SeriesParallelContext context)
  {
    LayoutGraph graph = context.getGraph();
    IEdgeMap edgeDistance = context.getEdgeDistances();
   
    // Flag from EdgeLayoutDescriptor that steers the loops below; when it is clear, every loop
    // visits all of its items.
    boolean b = EdgeLayoutDescriptor.c();
    
    IEdgeMap edgeSegmentCount = context.getEdgeSegmentCounts();
    
    // hide edges that stand for chains
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    // Each edge at the node whose distance-map entry is a SplitEdgeInfo (an edge standing for a
    // chain) is hidden, so sorting and port assignment see only the remaining edges.
    IEdgeCursor ec = node.getEdgeCursor();
    int inCount;
    while (true){
      if (ec.ok()){
        Edge e = ec.edge();
        // inCount serves only as a chain marker inside the loop; once the cursor is exhausted it
        // is replaced by the in-degree counted after hiding.
        inCount = edgeDistance.get(e) instanceof SeriesParallelLayout.SplitEdgeInfo ? 1 : 0;
        if (b){
          break;
        }
        if (inCount != 0){
          hider.hide(e);
        }
        ec.next();
        if (!b){
          continue;
        }
      }
      inCount = node.inDegree();
      break;
    }
    
    // inBorder is read only when the node still has visible in-edges, and layoutSubtrees passes
    // null here for its first child. The comparator writes the border points into
    // edgeSegmentCount, so that map's entries for these edges become YPoints.
    if (inCount > 0){
      // sort incoming edges based on in order
      node.sortInEdges(createEdgeComparator(inBorder.getSourcePoints(), edgeSegmentCount));
    }
    
    // outBorder is read only when visible out-edges exist; layoutSubtrees passes null for its
    // second child.
    if (node.outDegree() > 0){
      // sort outgoing edges based on out order
      node.sortOutEdges(createEdgeComparator(outBorder.getTargetPoints(), edgeSegmentCount));
    }
    
    // dummy nodes get centered ports
    SeriesParallelDummyInserter dummyInserter = context.getChainBuilder();
    IPortAssignment portAssignment;
    // Source and target dummies from the chain builder get a fresh centered assignment at ratio
    // 0.5 instead of the context's assignment for the node.
    if (dummyInserter.isTargetDummy(node) || dummyInserter.isSourceDummy(node)){
      portAssignment = new DefaultPortAssignment(PortAssignmentMode.CENTER, 0.5d);
      if (b){
        portAssignment = context.getPortAssignment(node);
      }
    }
    else{
      portAssignment = context.getPortAssignment(node);
    }
    
    // In at-node fork style the assignment is given the border points, so the ports follow the
    // order the borders already fixed.
    boolean atNodeFork = (portAssignment instanceof DefaultPortAssignment) && context.isAtNodeForkStyle((DefaultPortAssignment)portAssignment);
    if (atNodeFork){
      DefaultPortAssignment pa = (DefaultPortAssignment)portAssignment;
      if (node.inDegree() > 0){
        pa.setInPoints(inBorder.getSourcePoints());
      }
      if (node.outDegree() > 0){
        pa.setOutPoints(outBorder.getTargetPoints());
      }
    }
    
    // Ports are assigned while the chain edges are still hidden, so those edges get no ports of
    // their own here.
    portAssignment.assignPorts(graph, node);
    
    // The points are cleared again so that a later call on the same assignment object does not
    // reuse this node's borders.
    if (atNodeFork){
      DefaultPortAssignment pa = (DefaultPortAssignment)portAssignment;
      if (node.inDegree() > 0){
        pa.setInPoints(null);
      }
      if (node.outDegree() > 0){
        pa.setOutPoints(null);
      }
    }
    
    // unhide the chain edges again
    IEdgeCursor ehc = hider.getHiddenEdgeCursor();
    // Each hidden edge is restored before the method returns, so the graph ends with the edge set
    // it started with. A chain edge then copies its ports from the chain's first and last edges.
    while (ehc.ok()){
      Edge edge = ehc.edge();
      hider.unhideEdge(edge);
      Object distance = edgeDistance.get(edge);
      if (distance instanceof SeriesParallelLayout.SplitEdgeInfo){
        SeriesParallelLayout.SplitEdgeInfo chainRouting = (SeriesParallelLayout.SplitEdgeInfo)distance;
        // take the source and target ports of the first and last edge of the chain.
        YPoint tr = graph.getSourcePointRel(chainRouting.b(true));
        graph.setSourcePointRel(edge, tr);
        
        tr = graph.getTargetPointRel(chainRouting.b(false));
        graph.setTargetPointRel(edge, tr);
      }
      ehc.next();
      if (b){
        break;
      }
    }
  }
  
  /**
   * Places the two given nodes relative to the already placed parent borders and routes the edges between them.
   */
  public void layoutSubtrees(ComponentBorders parentBorders, Node firstChild, Node secondChild, SeriesParallelContext context)
  {
    LayoutGraph graph = context.getGraph();
    
    boolean distributePorts = context.isPortDistributionEnabled();
    
    // Get the borders of firstChild and align them horizontally with the parent borders.
    ComponentBorders leftBorders = context.createNodeBounds(firstChild);
    leftBorders.addNode(firstChild, graph);
    
    boolean b = EdgeLayoutDescriptor.c();
    leftBorders.translate(parentBorders.getBounds().getCenterX() - leftBorders.getBounds().getCenterX(), 0d);
    
    // The first child's outgoing edges are sorted by the parent's target points, so the child sits
    // on the source side above the parent.
    layoutNodePorts(firstChild, null, parentBorders, context);
    
    // Labels are placed before the gap is computed, so their extent is already in leftBorders when
    // the channel width is measured.
    if (distributePorts){
      LabelPlacer slh = new LabelPlacer(firstChild, graph, context.getNodeDistances(), context.getEdgeDistances());
      slh.placeLabels(leftBorders, context, null, parentBorders.getTargetPoints());
    }
    
    // Place the node above the parent borders, separated by a gap that depends
    // on the routing of the edges in between.
    double channelWidth = computeChannelWidth(parentBorders.getTargetPoints(), graph, true, context, leftBorders);
    double gap = computeLeftGap(parentBorders, channelWidth, context);
    // Moves the child so its bottom lies gap above the parent's top; for example, parent top 100,
    // gap 30 and child bottom 40 give a shift of 30 and a new bottom of 70.
    leftBorders.translate(0d, parentBorders.getTop() - gap - leftBorders.getBottom());
    
    // add first child to the parent borders.
    parentBorders.addNode(firstChild, graph);
    parentBorders.mergeFrom(leftBorders, false);
    
    // Get the borders of secondChild and align them horizontally with the parent borders.
    ComponentBorders rightBorders = context.createNodeBounds(secondChild);
    rightBorders.addNode(secondChild, graph);
    
    rightBorders.translate(parentBorders.getBounds().getCenterX() - rightBorders.getBounds().getCenterX(), 0d);
    
    // The second child's incoming edges are ordered by the parent's source points; its out border
    // is null.
    layoutNodePorts(secondChild, parentBorders, null, context);
    
    if (distributePorts){
      LabelPlacer slh = new LabelPlacer(secondChild, graph, context.getNodeDistances(), context.getEdgeDistances());
      slh.placeLabels(rightBorders, context, parentBorders.getSourcePoints(), null);
    }
    
    channelWidth = computeChannelWidth(parentBorders.getSourcePoints(), graph, false, context, rightBorders);
    gap = computeRightGap(parentBorders, channelWidth, context);
    
    
    // Mirror of the upper placement: the child's top is put gap below the parent's bottom.
    rightBorders.translate(0d, parentBorders.getBottom() + gap - rightBorders.getTop());
    parentBorders.addNode(secondChild, graph);
    parentBorders.mergeFrom(rightBorders, false);
    
    // Routing happens only after both children are placed, since the routes run between final
    // positions; each router records its segments in parentBorders.
    routeSegments(leftBorders, parentBorders, parentBorders, context);
    routeBundle(rightBorders, parentBorders, parentBorders, context);
    
    if (!GraphObject.b()){
      EdgeLayoutDescriptor.b(!b);
    }
  }
  
  public double computeLeftGap(ComponentBorders topNodeBorders, double bundleSpreading, SeriesParallelContext context)
  {
    List list = topNodeBorders.getTargetPoints();
    boolean b = EdgeLayoutDescriptor.c();
    // The target-point list must hold at least one entry, because its first point is read without
    // a size check.
    ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)list.get(0);
    // The general case covers several edges, or a single edge whose border point is not at the x
    // of its source port; a lone vertical edge takes the shorter branch at the end.
    if (list.size() > 1 || context.getGraph().getSourcePointAbs(ep.getEdge()).getX() != ep.getX()){
      double firstSegmentLength = 0d;
      double distance = 0d;
      double lastSegmentLength = 0d;
      
      LayoutGraph graph = context.getGraph();
    
      for (Iterator sideIt = list.iterator(); sideIt.hasNext(); ){
        ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)sideIt.next();
        Edge edge = edgePoint.getEdge();
        
        EdgeLayoutDescriptor sld = context.getEdgeLayoutDescriptor(edge);
        
        firstSegmentLength = Math.max(firstSegmentLength, sld.getMinimumFirstSegmentLength());
        
        // Horizontal offset the edge must cover between its source port and its border point.
        double hDistance = Math.abs(edgePoint.getX() - graph.getSourcePointAbs(edge).getX());
        
        // Offset of the target port from the top of the target node: half the height plus the
        // port's y relative to the center.
        double targetY = graph.getHeight(edge.target())*0.5d + graph.getTargetPointRel(edge).getY();
        
        // Vertical length the last segment already gets from the border point, the port offset and
        // the border top; the gap only has to supply what is missing.
        double last = edgePoint.getY() - targetY - topNodeBorders.getTop();
        
        // compute gap depending on length of last segment and channel width
        distance = Math.max(distance, Math.max(0d, sld.getMinimumLength() - hDistance - last));
    
        // Shortfall of the last segment against its minimum, kept as the largest over all edges.
        double max = Math.max(lastSegmentLength, Math.max(0d, sld.getMinimumLastSegmentLength() - last));
        if (b){
          return max;
        }
        lastSegmentLength = max;
        if (b){
          break;
        }
      }
      
      double gap = context.getMinimumNodeToNodeDistance();
      gap = Math.max(gap, distance);
      // Room for a first-segment clearance, the channel and a last-segment clearance; for example,
      // clearances 15 and 15 with channel 20 give 50, which beats a node distance of 30.
      gap = Math.max(gap, Math.max(firstSegmentLength, context.getMinimumNodeToEdgeDistance()) + bundleSpreading + Math.max(lastSegmentLength, context.getMinimumNodeToEdgeDistance()));
    
      return gap;
    }
    // Single vertical edge: no channel is needed, only the largest of the node distance and this
    // edge's minimum lengths.
    EdgeLayoutDescriptor sld = context.getEdgeLayoutDescriptor(ep.getEdge());
    ComponentBorders.Bounds bounds = topNodeBorders.getBounds();
    double outerGap = 0d;
    if (bounds != null){
      // outerGap is space the borders already hold above the node bounds, so the required gap is
      // reduced by it; for example, 40 minus 15 gives 25, never below 0.
      outerGap = bounds.getMinY() - topNodeBorders.getTop();
    }
    double gap = Math.max(0d, Math.max(context.getMinimumNodeToNodeDistance(), Math.max(sld.getMinimumLength(), Math.max(sld.getMinimumFirstSegmentLength(), sld.getMinimumLastSegmentLength()))) - outerGap);
    return gap;
  }
  
  public double computeRightGap(ComponentBorders rightChildBorders, double bundleSpreading, SeriesParallelContext context)
  {
    // gap is computed based on the source ports
    List list = rightChildBorders.getSourcePoints();
    boolean b = EdgeLayoutDescriptor.c();
    ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)list.get(0);
    // Mirror of computeLeftGap for the lower child, using source points and the child's bottom;
    // the source-point list must not be empty.
    if (list.size() > 1 || context.getGraph().getTargetPointAbs(ep.getEdge()).getX() != ep.getX()){
      double firstSegmentLength = 0d;
      double distance = 0d;
      double lastSegmentLength = 0d;
      
      for (Iterator sideIt = list.iterator(); sideIt.hasNext(); ){
        ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)sideIt.next();
        Edge edge = edgePoint.getEdge();
        Node node = edge.source();
        EdgeLayoutDescriptor sld = context.getEdgeLayoutDescriptor(edge);
        
        // The last segment's minimum is taken as is here, while the first segment's shortfall is
        // measured per edge below.
        lastSegmentLength = Math.max(lastSegmentLength, sld.getMinimumLastSegmentLength());
        
        double hDistance = Math.abs(context.getGraph().getTargetPointAbs(edge).getX() - edgePoint.getX());
        
        // Offset of the source port from the bottom of the source node: half the height minus the
        // port's relative y.
        double targetY = context.getGraph().getHeight(node)*0.5 - context.getGraph().getSourcePointRel(edge).getY();
        
        // Vertical length the first segment already gets between the border point plus that offset
        // and the borders' bottom.
        double first = rightChildBorders.getBottom() - (edgePoint.getY()+targetY);
        
        // compute gap depending on length of first segment and channel width
        distance = Math.max(distance, Math.max(0d, sld.getMinimumLength() - hDistance - first));
        
        // Shortfall of the first segment against its minimum, kept as the largest over all edges.
        double max = Math.max(firstSegmentLength, Math.max(0d, sld.getMinimumFirstSegmentLength() - first));
        if (b){
          return max;
        }
        firstSegmentLength = max;
        if (b){
          break;
        }
      }
      
      double gap = context.getMinimumNodeToNodeDistance();
      gap = Math.max(gap, distance);
      gap = Math.max(gap, Math.max(firstSegmentLength, context.getMinimumNodeToEdgeDistance()) + bundleSpreading + Math.max(lastSegmentLength, context.getMinimumNodeToEdgeDistance()));
      return gap;
    }
    
    EdgeLayoutDescriptor sld = context.getEdgeLayoutDescriptor(ep.getEdge());
    ComponentBorders.Bounds bounds = rightChildBorders.getBounds();
    double innerGap = 0d;
    // innerGap is space already held between the node bounds and the borders' bottom, subtracted
    // from the required gap.
    if (rightChildBorders.getBounds() != null){
      innerGap = rightChildBorders.getBottom() - bounds.getMaxY();
    }
    double gap = Math.max(0d, Math.max(context.getMinimumNodeToNodeDistance(), Math.max(sld.getMinimumLength(), Math.max(sld.getMinimumFirstSegmentLength(), sld.getMinimumLastSegmentLength()))) - innerGap);
    
    return gap;
  }
  
  /**
   * Routes a bundle from a parent node to a child node.
   */
  public static final void routeBundle(ComponentBorders leftBorders, ComponentBorders rightBorders, ComponentBorders parentBorders, SeriesParallelContext context)
  {
    boolean b = EdgeLayoutDescriptor.c();
    
    // The route shape is built on the source points of the second argument and on the first
    // argument's borders; in layoutSubtrees both pass through parentBorders.
    RouteShape rs = new SourceRouteShape(rightBorders.getSourcePoints(), leftBorders, context);
    
    // Octilinear breaks out to routeStepped, polyline goes to routePolyline and every other style
    // uses routeStraightOrBent. With the flag clear, each style runs exactly one router.
    switch (RoutingStyle.fromOrdinal(context.getRoutingStyle()))
    {
      case OCTILINEAR:
        break;
      case POLYLINE:
        routePolyline(rightBorders, parentBorders, rs, context);
        return;
      default:
        routeStraightOrBent(rightBorders, parentBorders, rs, context);
        if (b){
          break;
        }
        return;
    }
    routeStepped(rightBorders, parentBorders, rs, context);
    if (!b){
      return;
    }
    routePolyline(rightBorders, parentBorders, rs, context);
  }
  
  /**
   * Routes the segments between a parent node and a child node.
   */
  public static final void routeSegments(ComponentBorders rightBorders, ComponentBorders leftBorders, ComponentBorders parentBorders, SeriesParallelContext context)
  {
    boolean b = EdgeLayoutDescriptor.b();
    
    // Mirror of routeBundle using target points. Here, a set flag from EdgeLayoutDescriptor.b()
    // gives one router per style.
    RouteShape rs = new TargetRouteShape(leftBorders.getTargetPoints(), rightBorders, context);
    switch (RoutingStyle.fromOrdinal(context.getRoutingStyle())){
      case OCTILINEAR:
        break;
      case POLYLINE:
        routePolyline(leftBorders, parentBorders, rs, context);
        return;
      default:
        routeStraightOrBent(leftBorders, parentBorders, rs, context);
        if (!b){
          break;
        }
        return;
    }
    routeStepped(leftBorders, parentBorders, rs, context);
    if (b){
      return;
    }
    routePolyline(leftBorders, parentBorders, rs, context);
  }
  
  /**
   * Routes the edges of a bundle or a chain with a horizontal middle segment between the end points.
   */
  private static void routeStraightOrBent(ComponentBorders parentBorders, ComponentBorders leftBorders, RouteShape rs, SeriesParallelContext context)
  {
    LayoutGraph graph = context.getGraph();
    
    boolean b = EdgeLayoutDescriptor.c();
    SeriesParallelDummyInserter chainBuilder = context.getChainBuilder();
    // For each edge, the shape supplies both end points and the y of the middle segment. The first
    // borders argument gets the edge registered, and the second records its segments.
    for (Iterator it = rs.getEdges().iterator(); it.hasNext();){
      ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)it.next();
      Edge edge = edgePoint.getEdge();
      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);

      YPoint p1 = rs.getSourcePoint(graph, edgePoint);
      YPoint p2 = rs.getTargetPoint(graph, edgePoint);
      double x1 = p1.getX();
      double x2 = p2.getX();
      
      // y-coordinate of the horizontal middle segment
      double centerY = rs.computeMiddleY(p1, p2, edge);
      EdgeLayoutDescriptor descriptor = context.getEdgeLayoutDescriptor(edge);
      Node atNode = rs.getNode(edge);
      // Fork-style edges at a non-dummy node that needs a detour use the shape's detour points;
      // other fork-style edges use straight points if their ends differ in x, and a vertical one
      // adds nothing.
      routing: {
        if (context.hasAtNodeForkStyle(atNode)){
          if (!chainBuilder.isSourceDummy(atNode)
              && !chainBuilder.isTargetDummy(atNode)
                && rs.needsDetour(x1, x2, descriptor)){
            addBendPoints(leftBorders, p1, p2, edgeLayout, rs.detourPoints(x1, x2, centerY, descriptor));
            if (!b){
              break routing;
            }
          }
          if (!(Math.abs(x2 - x1) > 0.01d)){
            break routing;
          }
          addBendPoints(leftBorders, p1, p2, edgeLayout, rs.straightPoints(x1, x2, centerY));
          if (!b){
            break routing;
          }
        }
        // Orthogonal Z shape: for example, p1 (0,0), p2 (40,100) and centerY 50 give bends (0,50)
        // and (40,50). A vertical edge gets no bends, but its segment is still recorded.
        ArrayList list = new ArrayList();
        if (Math.abs(p1.getX() - p2.getX()) > 0.01d){
          YPoint p3 = new YPoint(p1.getX(), centerY);
          list.add(p3);
          YPoint p4 = new YPoint(p2.getX(), centerY);
          list.add(p4);
        }
        
        addBendPoints(leftBorders, p1, p2, edgeLayout, list);
      }
      // Registers the edge in the borders once its bends are set.
      parentBorders.addEdge(edge);
      if (b){
        break;
      }
    }
    
  }
  
  /**
   * Routes the edges of a bundle or a chain between left and right point in octilinear style.
   */
  private static void routeStepped(ComponentBorders parentBorders, ComponentBorders leftBorders, RouteShape rs, SeriesParallelContext context)
  {
    LayoutGraph graph = context.getGraph();
    Iterable edges = rs.getEdges();
    double polylineSegmentLength = context.getPreferredDiagonalLength();
    SeriesParallelDummyInserter chainBuilder = context.getChainBuilder();
    boolean b = EdgeLayoutDescriptor.c();
    for (Iterator it = edges.iterator(); it.hasNext(); ){
      ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)it.next();
      Edge edge = edgePoint.getEdge();
      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
      
      YPoint p1 = rs.getSourcePoint(graph, edgePoint);
      YPoint p2 = rs.getTargetPoint(graph, edgePoint);
      double x1 = p1.getX();
      double y1 = p1.getY();
      double x2 = p2.getX();
      double y2 = p2.getY();
        
      // y-coordinate of the horizontal middle segment
      double centerY = rs.computeMiddleY(p1, p2, edge);
      // xdiff chooses the shape: below EPSILON the edge stays vertical, and up to twice the
      // diagonal length plus 1 it gets a single diagonal.
      double xdiff = Math.abs(x1-x2);
      routing: {
        if (xdiff < EPSILON){
          leftBorders.includeSegment(x1, y1, x2, y2);
          if (!b){
            break routing;
          }
        }
        
        // Fork-style edges follow the same detour-or-straight choice as in routeStraightOrBent,
        // without the octilinear diagonals.
        if (context.hasAtNodeForkStyle(rs.getNode(edge))){
          Node atNode = rs.getNode(edge);

          EdgeLayoutDescriptor descriptor = context.getEdgeLayoutDescriptor(edge);
      
          forkRouting: {
            if (!chainBuilder.isSourceDummy(atNode)
                && !chainBuilder.isTargetDummy(atNode)
                  && rs.needsDetour(x1,x2,descriptor)){

              addBendPoints(leftBorders, p1, p2, edgeLayout, rs.detourPoints(x1, x2, centerY, descriptor));
              
              if (!b){
                break forkRouting;
              }
            }
        
            if (Math.abs(x2-x1) > EPSILON){
              addBendPoints(leftBorders, p1, p2, edgeLayout, rs.straightPoints(x1, x2, centerY));
            }
          }
          if (!b){
            break routing;
          }
        }
      
        if (xdiff < polylineSegmentLength*2d + 1d){

          // route edge beginning and ending with a short slope, joined by a horizontal segment
          double slope = Math.min(polylineSegmentLength, xdiff*0.5d);
          // The two bends form one diagonal from (x1, centerY-slope) to (x2, centerY+slope); for
          // example, length 10 and xdiff 12 give slope 6, so dx and dy are both 12, a 45 degree
          // diagonal.
          double startHeight = centerY-slope;
          double endHeight = centerY+slope;
          
          ArrayList list = new ArrayList();
          list.add(new YPoint(x1, startHeight));
          list.add(new YPoint(x2, endHeight));
          
          addBendPoints(leftBorders, p1, p2, edgeLayout, list);
          if (!b){
            break routing;
          }
        }
      
        // Four bends: vertical down to centerY-len, a diagonal to the middle line, a horizontal
        // run and a diagonal down; for example, x1 0, x2 100, len 10 and centerY 50 give (0,40),
        // (10,50), (90,50), (100,60).
        ArrayList points = new ArrayList();
        points.add(new YPoint(x1, centerY-polylineSegmentLength));
        sides: {
          // The diagonals step toward the other end, so the horizontal run keeps at least 1 of
          // length, because xdiff is at least 2*len+1 here.
          if (x1 < x2){
            points.add(new YPoint(x1 + polylineSegmentLength, centerY));
            points.add(new YPoint(x2 - polylineSegmentLength, centerY));
            if (!b){
              break sides;
            }
          }
          points.add(new YPoint(x1 - polylineSegmentLength, centerY));
          points.add(new YPoint(x2 + polylineSegmentLength, centerY));
        }
        points.add(new YPoint(x2, centerY + polylineSegmentLength));
      
        addBendPoints(leftBorders, p1, p2, edgeLayout, points);
      }
      
      parentBorders.addEdge(edge);
      if (b){
        break;
      }
    }
  }
  
  private static void routePolyline(ComponentBorders parentBorders, ComponentBorders leftBorders, RouteShape rs, SeriesParallelContext context)
  {
    LayoutGraph graph = context.getGraph();
    
    boolean b = EdgeLayoutDescriptor.b();
    for (Iterator it = rs.getEdges().iterator(); it.hasNext();){
      ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)it.next();
      Edge edge = edgePoint.getEdge();
      
      YPoint p1 = rs.getSourcePoint(graph, edgePoint);
      YPoint p2 = rs.getTargetPoint(graph, edgePoint);
      // Bends come entirely from the shape's step points for the two end x values.
      List points = rs.stepPoints(edge, p1.getX(), p2.getX());
      
      // The loop goes on to further edges only while the flag from EdgeLayoutDescriptor.b() is
      // set.
      addBendPoints(leftBorders, p1, p2, graph.getEdgeLayout(edge), points);
      parentBorders.addEdge(edge);
      if (!b){
        break;
      }
    }
  }
  
  private static void addBendPoints(ComponentBorders leftBorders, YPoint p1, YPoint p2, IEdgeLayout edgeLayout, List<Object> points)
  { 
    // Bends are appended to the edge layout in order; existing bends are not cleared here.
    YPoint o = p1;
    boolean b = EdgeLayoutDescriptor.c();
    
    // Each segment from the previous point to the bend is recorded, so the borders cover the whole
    // path, not just the bends.
    for (Iterator it = points.iterator(); it.hasNext();){
      YPoint bendPoint = (YPoint)it.next();
      edgeLayout.addPoint(bendPoint.getX(), bendPoint.getY());
      leftBorders.includeSegment(o.getX(), o.getY(), bendPoint.getX(), bendPoint.getY());
      o = bendPoint;
      if (b){
        return ;
      }
      if (b){
        break;
      }
    }
    // Closing segment to the end point; with an empty bend list this is the single straight
    // segment from p1 to p2.
    leftBorders.includeSegment(o.getX(), o.getY(), p2.getX(), p2.getY());
  }
  
  static final double maxFirstSegmentLength(List<Object> sides, SeriesParallelContext context)
  {
    // Largest minimum first-segment length over the given border points; 0 for an empty list.
    double distance = 0.0;
    boolean b = EdgeLayoutDescriptor.c();
    for (Iterator it = sides.iterator(); it.hasNext();){
      ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)it.next();
      EdgeLayoutDescriptor pos = context.getEdgeLayoutDescriptor(ep.getEdge());
      double max = Math.max(distance, pos.getMinimumFirstSegmentLength());
      if (b){
        return max;
      }
      distance = max;
      if (b){
        break;
      }
    }
    return distance;
  }
  
  static final double maxLastSegmentLength(List<Object> sides, SeriesParallelContext context)
  {
    // Largest minimum last-segment length over the given border points; 0 for an empty list. The
    // loop goes past the first point only while the flag is set.
    double distance = 0.0;
    boolean b = EdgeLayoutDescriptor.b();
    for (Iterator it = sides.iterator(); it.hasNext();){
      ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)it.next();
      EdgeLayoutDescriptor pos = context.getEdgeLayoutDescriptor(ep.getEdge());
      distance = Math.max(distance, pos.getMinimumLastSegmentLength());
      if (!b){
        break;
      }
    }
    return distance;
  }
  
  static final double computeSpacing(List<Object> sides, boolean b, SeriesParallelContext context)
  {
    LayoutGraph graph = context.getGraph();
    boolean b2 = EdgeLayoutDescriptor.b();
    double gap = 0.0d;
    for (Iterator sideIt = sides.iterator(); sideIt.hasNext(); ){
      ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)sideIt.next();
      Edge edge = edgePoint.getEdge();
      // When b is true the edge runs from its source port to the border point; otherwise it runs
      // from the border point to its target port.
      double hDistance = Math.abs((b ? graph.getSourcePointAbs(edge).getX() : edgePoint.getX())
           - (b ? edgePoint.getX() : graph.getTargetPointAbs(edge).getX()));
      // vertical extent that gives the segment at least the minimum length
      double minimumPolylineSegmentLength = context.getMinimumPolylineSegmentLength();
      
      // Vertical extent that lets the segment reach the minimum length, by Pythagoras; for
      // example, minimum 50 and offset 30 give 40.
      double center = hDistance < minimumPolylineSegmentLength ?  Math.sqrt(Math.pow(minimumPolylineSegmentLength, 2d) - Math.pow(hDistance,2d)) : 0d;
      // Vertical extent that keeps the minimum slope; for example, offset 30 and slope 0.5 give
      // 15, so the 40 above wins.
      double diff = hDistance*context.getMinimumSlope();
      
      gap = Math.max(gap, Math.max(center, diff));
      if (!b2){
        break;
      }
    }
    
    return gap;
  }
  
  public static final double computeChannelWidth(List<Object> sides, LayoutGraph graph, boolean b, SeriesParallelContext context, ComponentBorders otherBorders)
  { 
    boolean b2 = EdgeLayoutDescriptor.c();
    
    byte routingStyle = context.getRoutingStyle();
    // Polyline channels depend only on segment length and slope, so they are computed separately;
    // the other styles need a non-empty list.
    if (routingStyle == (byte) RoutingStyle.POLYLINE.value()){
      return computeSpacing(sides, b, context);
    }
    
    Edge firstEdge = ((ComponentBorders.EdgePoint)sides.get(0)).getEdge();
    // The node whose ports the edges share: the source when b is true (the upper child), otherwise
    // the target.
    Node atNode = b ? firstEdge.source() : firstEdge.target();
    
    double preferredDiagonalLength = context.getPreferredDiagonalLength();
    double reach;
    // reach is the diagonal length added at each bend in octilinear style, and 0 otherwise.
    boolean octilinear = routingStyle == (byte) RoutingStyle.OCTILINEAR.value();
    if (octilinear){
      reach = preferredDiagonalLength;
    }
    else{
      reach = 0.0d;
    }
    
    boolean forkStyle = context.hasAtNodeForkStyle(atNode);
    boolean bundle = context.usesDistributedPorts(atNode);
    double gap = 0.0d;
    // Count edges whose source x is smaller or larger than their target x, so distributed parallel
    // edges can be stacked apart.
    int dependentRight = 0;
    int dependentLeft = 0; 
    ComponentBorders.Bounds bounds = otherBorders.getBounds();
    // spread starts as the distributed-ports flag for atNode and decides whether extra edge
    // spacing is added at the end.
    boolean spread = bundle;
    for (Iterator it = sides.iterator(); it.hasNext(); ){
      ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint)it.next();
      Edge edge = edgePoint.getEdge();
      if (b2){
        spread = b;
        break;
      }
      double sourceX = b ? graph.getSourcePointAbs(edge).getX() : edgePoint.getX();
      double targetX = b ? edgePoint.getX() : graph.getTargetPointAbs(edge).getX();
      
      EdgeLayoutDescriptor descriptor = context.getEdgeLayoutDescriptor(edgePoint.getEdge());
      
      double left = bounds.getMinX();
      double right = bounds.getMaxX();

      // whether the edge runs within or close to the other borders' bounds
      boolean afterSource = Math.abs(sourceX - targetX) > EPSILON &&
          (   b && ((left < targetX && right > targetX) || Math.abs(targetX - (targetX > sourceX ? right : left)) < descriptor.getMinimumFirstSegmentLength()+reach)
           || !b && ((left < sourceX && right > sourceX) || Math.abs(sourceX - (targetX > sourceX ? left : right)) < descriptor.getMinimumLastSegmentLength()+reach)); 
      
      // afterSource, declared above, is true when a non-vertical edge ends strictly inside the
      // other borders' x range, or closer to the side it heads toward than its minimum segment
      // length plus reach.
      if (bundle && !forkStyle){
        if (sourceX < targetX){
          dependentLeft++;
        }
        if (sourceX > targetX){
          dependentRight++;
        }
      }
      
      
      // Orthogonal style needs a channel only for fork-style edges that pass near the other
      // borders, and then only the node-to-edge distance.
      if (routingStyle == (byte) RoutingStyle.ORTHOGONAL.value()){
        if (forkStyle && afterSource){
          gap = Math.max(gap, context.getMinimumNodeToEdgeDistance());
        }
      }
      
      // Octilinear fork-style edges need three diagonals of room when they pass near the other
      // borders, and otherwise one.
      if (routingStyle == (byte) RoutingStyle.OCTILINEAR.value()){

        if (forkStyle){
          if (afterSource){
            gap = Math.max(gap, 3d*reach);
          }
          else{
            gap = Math.max(gap, reach);
          }
        }
        else{
          // Without fork style the channel follows the horizontal offset: with reach 10, offset 30
          // needs 20, 15 needs 15 and 5 needs 10.
          double y = Math.abs(targetX - sourceX);

          if (y > 2d*reach+1d){
            gap = Math.max(gap, 2d*reach);
            if (b2){
              gap = Math.max(gap, Math.max(y, reach));
            }
          }
          else{
            gap = Math.max(gap, Math.max(y, reach));
          }
        }
      }
      
    }
    
    // distributed edges need additional space
    if (spread && !forkStyle){
      // Edges running the same way are stacked one edge distance apart; for example, 3 and 1 edges
      // with distance 5 add 10.
      double edgeSep = context.getMinimumEdgeToEdgeDistance();
      double fullGap = Math.max(0.0d, Math.max(edgeSep*(dependentRight-1), edgeSep*(dependentLeft-1)));
      return gap + fullGap;
    }
    return gap;
  }
  
  /**
   * Creates a new comparator to sort the edges of a node.
   */
  public static final Comparator<Object> createEdgeComparator(List<Object> edgeOrder, IEdgeMap edgeDistance)
  {
    // layoutNodePorts passes its edge-segment-count map here, and the comparator overwrites that
    // map's entries for the listed edges.
    return new EdgeOrderComparator(edgeOrder, edgeDistance);
  }
  
  /**
   * Orders edges by the x of their border points, so the sorted edges match the left-to-right
   * order in the borders.
   */
  private static class EdgeOrderComparator implements Comparator<Object>
  {
    private IEdgeMap valueMap;

    public EdgeOrderComparator(List<Object> list, IEdgeMap edgContProp)
    {
      boolean b  = EdgeLayoutDescriptor.b();
      // Stores each border point in the map under its edge, then keeps the map for compare.
      for (Iterator it = list.iterator(); it.hasNext();){
        ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)it.next();
        edgContProp.set(ep.getEdge(), ep.toPoint());
        if (!b){
          return;
        }
        if (!b){
          break;
        }
      }
      valueMap = edgContProp;
    }
    
    @Override
    public int compare(Object o1, Object o2)
    {
      Edge e = (Edge)o1;
      Edge f = (Edge)o2;
      // Edges with no stored point compare equal to any edge, so they do not change the order they
      // are compared in.
      if (valueMap.get(e) != null && valueMap.get(f) != null){
        double xE = ((YPoint)valueMap.get(e)).getX();
        double xF = ((YPoint)valueMap.get(f)).getX();
        return Comparators.compare(xE, xF);
      }
      return 0;
    }
    
  }
}
