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

abstract class h implements b {
  /**
   * Tolerance below which two x-coordinates count as equal, so a leg this short is drawn as a
   * straight vertical segment without bends.
   */
  static final double e = 0.01;

  /**
   * Sorts the in-edges and out-edges of the node by the x-coordinates of their ends in the given
   * bounds, then runs the port assignment. Split edges are hidden during the assignment and then
   * take their relative ports from the split parts. Either bounds argument may be null when the
   * node has no edges on that side.
   */
  public static final void b(Node node,
                             k topBounds,
                             k bottomBounds, f context) {
    LayoutGraph layoutGraph = context.o();
    IEdgeMap splitEdgeMap = context.w();
    IEdgeMap coordinateMap = context.h();
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    LayoutGraphHider hider = new LayoutGraphHider(layoutGraph);
    // hide the split edges while the ports are assigned
    int inDegree = -1;
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      boolean isSplitEdge = splitEdgeMap.get(edge) instanceof SeriesParallelLayout.SplitEdgeInfo;
      if (noFlags) {
        inDegree = isSplitEdge ? 1 : 0;
        break;
      }
      if (isSplitEdge) {
        hider.hide(edge);
      }
    }
    if (inDegree < 0) {
      inDegree = node.inDegree();
    }
    if (inDegree > 0) {
      // Orders the in-edges by the x-coordinate of their ends in topBounds.k(), so the port
      // assignment sees them from left to right.
      node.sortInEdges(b(topBounds.k(), coordinateMap));
    }
    if (node.outDegree() > 0) {
      node.sortOutEdges(b(bottomBounds.q(), coordinateMap));
    }
    IPortAssignment portAssignment;
    j constraints = context.k();
    if (constraints.f(node) || constraints.b(node)) {
      // constrained nodes get centered ports
      portAssignment = new DefaultPortAssignment(PortAssignmentMode.CENTER, 0.5d);
      if (noFlags) {
        portAssignment = context.d(node);
      }
    } else {
      portAssignment = context.d(node);
    }
    // hand the edge ends to the default port assignment if the context asks for it
    boolean customAssignment = portAssignment instanceof DefaultPortAssignment && context
            .b((DefaultPortAssignment) portAssignment);
    if (customAssignment) {
      DefaultPortAssignment defaultPortAssignment = (DefaultPortAssignment) portAssignment;
      if (node.inDegree() > 0) {
        // The bounds are only handed over for the duration of assignPorts and are cleared right
        // after it.
        defaultPortAssignment.setInPoints(topBounds.k());
      }
      if (node.outDegree() > 0) {
        defaultPortAssignment.setOutPoints(bottomBounds.q());
      }
    }
    portAssignment.assignPorts(layoutGraph, node);
    if (customAssignment) {
      DefaultPortAssignment defaultPortAssignment = (DefaultPortAssignment) portAssignment;
      if (node.inDegree() > 0) {
        // Clearing here keeps this assignment instance from using these bounds when it handles a
        // later node.
        defaultPortAssignment.setInPoints(null);
      }
      if (node.outDegree() > 0) {
        defaultPortAssignment.setOutPoints(null);
      }
    }
    // restore the hidden edges
    for (IEdgeCursor ec = hider.getHiddenEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // The edge must be back in the graph before its relative points are set.
      hider.unhideEdge(edge);
      // unhide the split edges - adjust the relative source and target points of this edge
      Object edgeData = splitEdgeMap.get(edge);
      if (edgeData instanceof SeriesParallelLayout.SplitEdgeInfo) {
        SeriesParallelLayout.SplitEdgeInfo splitEdgeInfo = (SeriesParallelLayout.SplitEdgeInfo) edgeData;
        // A split edge takes the source point of the part returned by b(true) and the target point
        // of the part returned by b(false), so it matches the ports its parts received.
        layoutGraph.setSourcePointRel(edge,
                layoutGraph.getSourcePointRel(splitEdgeInfo.b(true)));
        layoutGraph.setTargetPointRel(edge,
                layoutGraph.getTargetPointRel(splitEdgeInfo.b(false)));
      }
      if (noFlags) {
        break;
      }
    }
  }

  /**
   * Places topNode above and bottomNode below the component, merges both into it, and routes the
   * edges between each node and the component. The steps run in this order because each channel
   * width is measured on the ports and port offset segments created just before it.
   */
  public void b(k component, Node topNode, Node bottomNode,
                f context) {
    LayoutGraph graph = context.o();
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    boolean portOffsetEnabled = context.i();

    // calculate bounds for top node
    k topBounds = context.c(topNode);
    topBounds.b(topNode, graph);
    // Shifts topBounds horizontally so that its f().f() value lines up with that of the component.
    topBounds.b(component.f().f() - topBounds.f().f(),
            0.0d);

    // arrange the edges at top node
    b(topNode, null, component, context);
    // if enabled create the port offset segments
    if (portOffsetEnabled) {
      new r(topNode, graph, context.s(), context
              .w()).b(topBounds, context, null, component.q());
    }

    // find the channel width above the component
    double channelWidth = b(component.q(), graph, true, context,
            topBounds);
    // increase the padding
    channelWidth = c(component, channelWidth, context);

    // layout the top node
    topBounds.b(0.0, component.l() - channelWidth - topBounds.p());

    // merge the top bounds into the component
    component.b(topNode, graph);
    component.b(topBounds, false);


    // calculate component boundaries for the successor node
    k bottomBounds = context.c(bottomNode);
    bottomBounds.b(bottomNode, graph);
    bottomBounds.b(component.f().f()
            - bottomBounds.f().f(), 0.0d);

    // arrange the edges at bottom node
    b(bottomNode, component, null, context);
    // if enabled create the port offset segments
    if (portOffsetEnabled) {
      new r(bottomNode, graph, context.s(), context
              .w()).b(bottomBounds, context, component.k(), null);
    }

    // find the channel width below the component
    channelWidth = b(component.k(), graph, false, context, bottomBounds);
    // increase the padding
    channelWidth = b(component, channelWidth, context);

    // layout the bottom node
    bottomBounds.b(0.0, component.p() + channelWidth - bottomBounds.l());

    // merge the bottom bounds into the component
    component.b(bottomNode, graph);
    component.b(bottomBounds, false);

    // route the edges between the two nodes
    c(topBounds, component, component, context);
    b(bottomBounds, component, component, context);
    if (GraphObject.b() != null) {
      EdgeLayoutDescriptor.b(new String[2]);
    }
  }

  /**
   * Widens the channel above the component so it meets the minimum segment lengths of the edges
   * that leave it. The list of source ends must not be empty, because its first element is read.
   */
  public double c(k component, double channelWidth,
                  f context) {
    List sourceEnds = component.q();
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    k._b endpoint = (k._b) sourceEnds.get(0);

    // a single tree edge?
    if (sourceEnds.size() > 1
            || context.o().getSourcePointAbs(endpoint.e()).getX() != endpoint.c()) {
      // consider the stub length of the OutEdge
      LayoutGraph graph = context.o();
      double length = 0.0d;
      double lengthGap = 0.0d;
      double totalMinY = 0.0d;

      for (Iterator eit = sourceEnds.iterator(); eit.hasNext(); ) {
        endpoint = (k._b) eit.next();
        Edge edge = endpoint.e();
        EdgeLayoutDescriptor edgeDescriptor = context.c(edge);
        // stub length is always considered
        length = Math.max(length, edgeDescriptor.getMinimumFirstSegmentLength());
        // the actual length of the horizontal leg
        double legLength = Math.abs(endpoint.c() - graph.getSourcePointAbs(edge).getX());
        // the space needed to the top of the component
        double nodeY = graph.getHeight(edge.target()) * 0.5d + graph.getTargetPointRel(edge).getY();

        // Vertical room that the edge already has between its end and the top of the component,
        // measured from the target port.
        double minY = endpoint.b() - nodeY;
        minY -= component.l();

        // Any shortfall from the minimum length that neither the horizontal leg nor the existing
        // vertical room covers.
        lengthGap = Math.max(lengthGap, Math.max(0.0d, edgeDescriptor.getMinimumLength() - legLength - minY));

        totalMinY = Math.max(totalMinY, Math.max(0.0d, edgeDescriptor.getMinimumLastSegmentLength() - minY));

        if (noFlags) {
          return totalMinY;
        }
      }

      // update the calculated channel width
      channelWidth = Math.max(lengthGap,
              Math.max(length, context.g()) + channelWidth + Math.max(totalMinY, context.g()));

      // return the calculated channel width but consider minimum gap
      return Math.max(context.p(), channelWidth);
    } else {
      EdgeLayoutDescriptor edgeDescriptor = context.c(endpoint.e());

      // consider the child node size
      k._c bounds = component.f();
      double nodeY = 0.0d;
      if (bounds != null) {
        nodeY = bounds.h() - component.l();
      }

      // the channelWidth parameter is ignored as we have a single tree connection
      return Math.max(0.0d, Math.max(context.p(), 
              Math.max(edgeDescriptor.getMinimumLength(),
                      Math.max(edgeDescriptor.getMinimumFirstSegmentLength(), 
                              edgeDescriptor.getMinimumLastSegmentLength())))
              - nodeY);
    }
  }

  /**
   * The counterpart for the target ends below the component. Here the last-segment length acts as
   * the stub and the first-segment length as the remaining gap. The list must not be empty.
   */
  public double b(k component, double channelWidth,
          f context) {
    List targetEnds = component.k();
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    k._b lastEnd = (k._b) targetEnds.get(0);
    // a single tree edge?
    if (targetEnds.size() > 1
            || context.o().getTargetPointAbs(lastEnd.e()).getX() != lastEnd.c()) {
      // consider the stub length of the InEdge
      double totalMinY = 0.0d;
      double firstMinY = 0.0d;
      double lengthGap = 0.0d;
      Node sourceNode;
      for (Iterator eit = targetEnds.iterator(); eit.hasNext(); ) {
        lastEnd = (k._b) eit.next();
        Edge edge = lastEnd.e();
        sourceNode = edge.source();
        EdgeLayoutDescriptor edgeDescriptor = context.c(edge);

        // stub length is always considered
        totalMinY = Math.max(totalMinY, edgeDescriptor.getMinimumLastSegmentLength());
        // the actual length of the horizontal leg
        double legLength = Math.abs(context.o().getTargetPointAbs(edge).getX() - lastEnd.c());
        // the space needed to the bottom of the component
        double minY = context.o().getHeight(sourceNode) * 0.5d - context.o().getSourcePointRel(edge).getY();

        // Room between the bottom of the component and the end, measured from the source port.
        minY = component.p() - (lastEnd.b() + minY);
        lengthGap = Math.max(lengthGap, Math.max(0.0d, edgeDescriptor.getMinimumLength() - legLength - minY));

        firstMinY = Math.max(firstMinY, Math.max(0.0d, edgeDescriptor.getMinimumFirstSegmentLength() - minY));

        if (noFlags) {
          return firstMinY;
        }
      }
      // update the calculated channel width
      channelWidth = Math.max(lengthGap,
              Math.max(firstMinY, context.g()) + channelWidth + Math.max(totalMinY, context.g()));

      // return the calculated channel width but consider minimum gap
      return Math.max(context.p(), channelWidth);
    } else {
      EdgeLayoutDescriptor edgeDescriptor = context.c(lastEnd.e());

      // consider the child node size
      k._c bounds = component.f();
      double nodeY = 0.0d;
      if (component.f() != null) {
        nodeY = component.p() - bounds.e();
      }

      // the channelWidth parameter is ignored as we have a single tree connection
      return Math.max(0.0d, Math.max(context.p(), 
              Math.max(edgeDescriptor.getMinimumLength(),
                      Math.max(edgeDescriptor.getMinimumFirstSegmentLength(), 
                              edgeDescriptor.getMinimumLastSegmentLength())))
              - nodeY);
    }
  }

  /**
   * Routes the edges at the target ends of the given component.
   *
   * @param bounds        the bounds handed to the route helper
   * @param component     the component whose target ends are routed
   * @param parent        the component that takes the new segments
   * @param context       additional context information on the layout
   */
  public static final void b(k bounds,
                             k component, k parent,
                             f context) {
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    o helper = new o(component.k(), bounds, context);
    switch (RoutingStyle.fromOrdinal(context.t())) {
      case OCTILINEAR:
        c(component, parent, helper, context);
        if (noFlags) {
          d(component, parent, helper, context);
        }
        return;
      case POLYLINE:
        d(component, parent, helper, context);
        return;
      default:
        b(component, parent, helper, context);
        if (noFlags) {
          c(component, parent, helper, context);
          d(component, parent, helper, context);
        }
    }
  }

  /**
   * Routes the edges at the source ends of the given component.
   *
   * @param bounds        the bounds handed to the route helper
   * @param component     the component whose source ends are routed
   * @param parent        the component that takes the new segments
   * @param context       additional context information on the layout
   */
  public static final void c(k bounds,
                             k component, k parent,
                             f context) {
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    s helper = new s(component.q(), bounds, context);
    switch (RoutingStyle.fromOrdinal(context.t())) {
      case OCTILINEAR:
        c(component, parent, helper, context);
        if (noFlags) {
          d(component, parent, helper, context);
        }
        return;
      case POLYLINE:
        d(component, parent, helper, context);
        return;
      default:
        b(component, parent, helper, context);
        if (noFlags) {
          c(component, parent, helper, context);
          d(component, parent, helper, context);
        }
    }
  }

  /**
   * Creates orthogonal routes for all edge ends of the given helper.
   */
  private static void b(k bounds,
                        k child, c helper, f context) {
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    LayoutGraph graph = context.o();
    j portConstraints = context.k();

    for (Iterator eit = helper.b().iterator(); eit.hasNext(); ) {
      k._b end = (k._b) eit.next();
      Edge edge = end.e();
      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
      YPoint start = helper.c(graph, end);
      YPoint end2 = helper.b(graph, end);
      double startX = start.getX();
      double endX = end2.getX();
      double maxOutY = helper.b(start, end2, edge);
      EdgeLayoutDescriptor edgeDescriptor = context.c(edge);
      Node sourceNode = helper.b(edge);
      boolean routed = context.b(sourceNode);
      if (routed) {
        boolean detour = false;
        if (!portConstraints.b(sourceNode)
                && !portConstraints.f(sourceNode)) {
          detour = helper.b(startX, endX, edgeDescriptor);

          if (detour) {
            // add detour points
            List bendPoints = helper.b(startX, endX, maxOutY, edgeDescriptor);
            b(child, start, end2, edgeLayout, bendPoints);
          }
        }
        // A detour replaces the regular bends. When no detour is made, two regular bends are added
        // only if the ends differ in x by more than e.
        if ((!detour || noFlags) && Math.abs(endX - startX) > e) {
          List bendPoints = helper.b(startX, endX, maxOutY);
          b(child, start, end2, edgeLayout, bendPoints);
        }
      }
      // Edges whose source node fails context.b get the plain route: two bends at the channel
      // height, or none when the ends are vertically aligned.
      if (!routed || noFlags && Math.abs(endX - startX) > e) {
        // two bends at the height of the channel
        List list = new ArrayList();
        if (Math.abs(start.getX() - end2.getX()) > e) {
          list.add(new YPoint(start.getX(), maxOutY));
          list.add(new YPoint(end2.getX(), maxOutY));
        }
        b(child, start, end2, edgeLayout, list);
      }
      // register the edge at the component
      bounds.b(edge);
      if (noFlags) {
        break;
      }
    }
  }

  private static void c(k bounds,
                        k child, c helper,
                        f context) {
    LayoutGraph graph = context.o();
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    double spacing = context.j();
    j portConstraints = context.k();
    for (Iterator eit = helper.b().iterator(); eit.hasNext(); ) {
      k._b end = (k._b) eit.next();
      Edge edge = end.e();
      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);

      YPoint start = helper.c(graph, end);
      YPoint end2 = helper.b(graph, end);

      // calculate the bend point coordinates
      double startX = start.getX();
      double startY = start.getY();
      double endX = end2.getX();
      double endY = end2.getY();
      double maxOutY = helper.b(start, end2, edge);
      double diff = Math.abs(startX - endX);

      // the first matching case creates the route
      boolean done = false;
      // Vertically aligned ends get a single straight segment and no bends.
      if (diff < e) {
        child.c(startX, startY, endX, endY);
        done = !noFlags;
      }

      if (!done && context.b(edge.source())) {
        Node sourceNode = helper.b(edge);
        EdgeLayoutDescriptor edgeDescriptor = context.c(edge);
        boolean detour = false;

        if (!portConstraints.b(sourceNode)
                && !portConstraints.f(sourceNode)) {
          detour = helper.b(startX, endX, edgeDescriptor);
          if (detour) {
            // add detour points
            List bendPoints = helper.b(startX, endX, maxOutY, edgeDescriptor);
            b(child, start, end2, edgeLayout, bendPoints);
          }
        }
        if ((!detour || noFlags) && Math.abs(endX - startX) > e) {
          List bendPoints = helper.b(startX, endX, maxOutY);
          b(child, start, end2, edgeLayout, bendPoints);
        }
        done = !noFlags;
      }

      // The threshold is 2 * spacing + 1. Below it, the two diagonal ends of the full octilinear
      // route would overlap.
      if (!done && diff < spacing * 2 + 1) {
        // too narrow for the full route: two bends shifted by the spacing
        // or by half the distance, whichever is smaller
        double shift = Math.min(spacing, diff * 0.5d);

        double midOutY1 = maxOutY - shift;
        double midOutY2 = maxOutY + shift;

        List list = new ArrayList();
        list.add(new YPoint(startX, midOutY1));
        list.add(new YPoint(endX, midOutY2));

        b(child, start, end2, edgeLayout, list);
        done = !noFlags;
      }
      if (!done) {
        // octilinear route with diagonal segments at both ends
        List list = new ArrayList();
        // The bends are offset by spacing both horizontally and vertically, which makes the end
        // segments 45-degree diagonals. Their side depends on whether the route runs rightward.
        list.add(new YPoint(startX, maxOutY - spacing));
        boolean rightward = startX < endX;
        if (rightward) {
          list.add(new YPoint(startX + spacing, maxOutY));
          list.add(new YPoint(endX - spacing, maxOutY));
        }
        if (!rightward || noFlags) {
          list.add(new YPoint(startX - spacing, maxOutY));
          list.add(new YPoint(endX + spacing, maxOutY));
        }
        list.add(new YPoint(endX, maxOutY + spacing));

        b(child, start, end2, edgeLayout, list);
      }

      // register the edge at the component
      bounds.b(edge);
      if (noFlags) {
        break;
      }
    }
  }

  private static void d(k bounds,
                        k child, c helper,
                        f context) {
    LayoutGraph graph = context.o();
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    for (Iterator eit = helper.b().iterator(); eit.hasNext(); ) {
      k._b end = (k._b) eit.next();
      Edge e = end.e();
      YPoint start = helper.c(graph, end);
      YPoint end2 = helper.b(graph, end);
      List bendPoints = helper.b(e, start.getX(), end2.getX());
      b(child, start, end2, graph.getEdgeLayout(e), bendPoints);
      // register the edge at the component
      bounds.b(e);
      if (noFlags) {
        break;
      }
    }
  }

  /**
   * Adds the bends to the edge layout and records every segment, from start through each bend to
   * end2, in the bounds. The final segment to end2 is recorded even when there are no bends.
   */
  private static void b(k bounds, YPoint start, YPoint end2,
                        IEdgeLayout edgeLayout, List<Object> bendPoints) {
    YPoint lastBendPoint = start;
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    for (Iterator pnt = bendPoints.iterator(); pnt.hasNext(); ) {
      YPoint bendPoint = (YPoint) pnt.next();

      // add bend point
      edgeLayout.addPoint(bendPoint.getX(), bendPoint.getY());

      // keep the segments for channel width and port assignment calculations
      bounds.c(lastBendPoint.getX(), lastBendPoint.getY(),
              bendPoint.getX(), bendPoint.getY());

      lastBendPoint = bendPoint;
      if (noFlags) {
        return;
      }
      if (noFlags) {
        break;
      }
    }

    // keep the segments for channel width and port assignment calculations
    bounds.c(lastBendPoint.getX(), lastBendPoint.getY(), end2.getX(), end2.getY());
  }

  /**
   * Largest minimum first-segment length among the ends. The result is 0 for an empty list.
   */
  static final double c(List<Object> ends, f context) {
    double channelWidth = 0.0d;
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    for (Iterator e = ends.iterator(); e.hasNext(); ) {
      k._b end = (k._b) e.next();
      channelWidth = Math.max(channelWidth, context.c(end.e())
              .getMinimumFirstSegmentLength());
      if (noFlags) {
        return channelWidth;
      }
    }
    return channelWidth;

  }

  /**
   * Largest minimum last-segment length among the ends. The result is 0 for an empty list.
   */
  static final double b(List<Object> ends, f context) {
    double channelWidth = 0.0d;
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    for (Iterator e = ends.iterator(); e.hasNext(); ) {
      k._b end = (k._b) e.next();
      channelWidth = Math.max(channelWidth, context.c(end.e())
              .getMinimumLastSegmentLength());
      if (noFlags) {
        return channelWidth;
      }
    }
    return channelWidth;
  }

  /**
   * Calculates the required channel width for a polyline layout.
   */
  static final double b(List<Object> ends, boolean source,
                        f context) {
    LayoutGraph graph = context.o();
    double result = 0.0d;
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    for (Iterator edgeIt = ends.iterator(); edgeIt.hasNext(); ) {
      k._b end = (k._b) edgeIt.next();
      Edge edge = end.e();
      // diff is the horizontal distance between the node port and the end's channel x, in either
      // direction.
      double diff = Math.abs((source ? graph.getSourcePointAbs(edge).getX() : end.c())
              - (source ? end.c() : graph.getTargetPointAbs(edge).getX()));
      double radius = context.c();
      double spacing = 0;
      if (diff < radius) {
        // When the leg is shorter than the radius, the vertical room comes from the circle
        // equation. For example, radius 10 and diff 6 give 8.
        spacing = Math.sqrt(Math.pow(radius, 2) - Math.pow(diff, 2));
      }
      // The result is also scaled with diff by context.b(), so wider legs need a proportionally
      // wider channel.
      result = Math.max(result, Math.max(spacing, context.b() * diff));
      if (noFlags) {
        break;
      }
    }
    return result;
  }

  /**
   * Calculates the minimal width of the channel between the component
   * and the node at the given edge ends.
   *
   * @param ends      The edge ends of the component.
   * @param graph     The underlying graph.
   * @param source    Whether the ends belong to the source node.
   * @param context   The layout context.
   * @param bounds    The bounds of the node.
   * @return The minimal channel width for the connection.
   */
  public static final double b(List<Object> ends,
          LayoutGraph graph, boolean source, f context,
          k bounds) {
    boolean noFlags = EdgeLayoutDescriptor.b() == null;
    byte style = context.t();
    if (style == (byte) RoutingStyle.POLYLINE.value()) {
      return b(ends, source, context);
    }
    // The list must not be empty. The node is taken from the first end, so all ends are expected
    // to share it.
    Edge firstEdge = ((k._b) ends.get(0)).e();
    Node node = source ? firstEdge.source() : firstEdge.target();
    double spacing = context.j();
    // The spacing only applies to octilinear routing. For orthogonal routing it is 0, which leaves
    // only the minimum segment lengths in the bend test.
    if (style != (byte) RoutingStyle.OCTILINEAR.value()) {
      spacing = 0.0d;
    }
    boolean skipSource = context.b(node);
    boolean skipTarget = context.f(node);
    double channelWidth = 0.0d;
    double leftCount = 0.0d;
    double rightCount = 0.0d;

    k._c extent = bounds.f();
    boolean countSides = skipTarget;
    for (Iterator eit = ends.iterator(); eit.hasNext(); ) {
      k._b end = (k._b) eit.next();
      Edge edge = end.e();
      if (noFlags) {
        countSides = source;
        break;
      }
      double startX = source ? graph.getSourcePointAbs(edge).getX() : end.c();
      double endX = source ? end.c() : graph.getTargetPointAbs(edge).getX();

      EdgeLayoutDescriptor edgeDescriptor = context.c(end.e());
      double left = extent.i();
      double right = extent.g();

      // the edge needs an extra bend if its leg would cross the bounds
      // or end too close to their border
      boolean needsBend = Math.abs(startX - endX) > e;

      // A bend is needed when the end x falls strictly inside the extent, or lies closer to the
      // facing border than the minimum segment length plus spacing.
      if (needsBend) {
        if (source) {
          needsBend = (left < endX && right > endX
                  || Math.abs(endX - (endX > startX ? right : left)) < edgeDescriptor
                  .getMinimumFirstSegmentLength() + spacing);
        } else {
          needsBend = (left < startX && right > startX
                  || Math.abs(startX - (endX > startX ? left : right)) < edgeDescriptor
                  .getMinimumLastSegmentLength() + spacing);
        }
      }

      // Counts the edges running to each side. They are used only when context.f holds for the
      // node and context.b does not.
      if (skipTarget && !skipSource) {
        if (startX < endX) {
          ++rightCount;
        }
        if (startX > endX) {
          ++leftCount;
        }
      }

      if (style == (byte) RoutingStyle.ORTHOGONAL.value()) {
        if (skipSource && needsBend) {
          channelWidth = Math.max(channelWidth, context.g());
        }
      }
      if (style == (byte) RoutingStyle.OCTILINEAR.value()) {
        if (skipSource) {
          if (needsBend) {
            // Octilinear edges that need a bend get three spacings: two diagonals and a horizontal
            // part.
            channelWidth = Math.max(channelWidth, 3 * spacing);
          } else {
            channelWidth = Math.max(channelWidth, spacing);
          }
        } else if (Math.abs(endX - startX) > 2 * spacing + 1) {
          channelWidth = Math.max(channelWidth, 2 * spacing);
        } else {
          // A short octilinear leg needs room of at least its own width, so that its diagonal
          // fits.
          channelWidth = Math.max(channelWidth, Math.max(Math.abs(endX - startX), spacing));
        }
      }
    }

    if (countSides && !skipSource) {
      double sep = context.f();
      // Parallel edges on one side need separation. For example, three edges on the left with
      // separation 5 add 10.
      return channelWidth + Math.max(0.0d, Math.max((leftCount - 1) * sep, (rightCount - 1) * sep));
    }
    return channelWidth;
  }

  public static final Comparator<Object> b(List<Object> ends,
                                           IEdgeMap coordinateMap) {
    return new _b(ends, coordinateMap);
  }

  @Override
  public abstract k b(Node node, f context);

  private static class _b implements Comparator<Object> {
    private IEdgeMap b;

    /**
     * Stores each end's point in the coordinate map under its edge before sorting. The map is
     * therefore changed as a side effect.
     */
    public _b(List<Object> ends, IEdgeMap coordinateMap) {
      boolean noFlags = EdgeLayoutDescriptor.b() == null;
      for (Iterator eit = ends.iterator(); eit.hasNext(); ) {
        k._b end = (k._b) eit.next();
        coordinateMap.set(end.e(), end.d());
        if (noFlags) {
          return;
        }
        if (noFlags) {
          break;
        }
      }
      this.b = coordinateMap;
    }

    @Override
    public int compare(Object o, Object o1) {
      Edge e1 = (Edge) o;
      Edge e2 = (Edge) o1;
      // avoid null pointer exception
      if (b.get(e1) == null || b.get(e2) == null) {
        return 0;
      }
      return Comparators.compare(((YPoint) b
              .get(e1)).getX(), ((YPoint) b
              .get(e2)).getX());
    }
  }
}
