/*
 * Manages self-loop edges for a hierarchic layout. It hides them, assigns their ends to port lanes
 * around their node, routes them one node at a time, and then shifts their bends to the node's
 * final position. The shared state is the selfLoops list and the per-node SelfLoopNodeInfo map:
 * hideEdge or hideSelfLoops fills the list, distributeEdgesToPorts creates the node entries,
 * routeSelfLoops only routes nodes that have an entry, and toAbsoluteEdgePoints runs last. Port
 * sides come from getSourceConstraint and getTargetConstraint, which pick a missing side next to
 * the other end's side. While routing, small data providers give SelfLoopCalculator per-edge and
 * per-node distances, and each routed path and its labels extend the node's border lines.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SelfLoopHandler
{
  /**
   * Context handed to each new NodePortInfo and to SelfLoopCalculator.calculateSelfLoops.
   */
  private final LayoutContext layoutContext;

  /**
   * Supplies the label layouts and the horizontal or vertical placement decision used when labels
   * extend the borders, and is passed on to the calculator.
   */
  private final LabelPlacer labelPlacer;

  /**
   * Every loop registered through hideEdge, in registration order. Nothing here clears the list,
   * so restoreEdges, distributeEdgesToPorts, toAbsoluteEdgePoints and the folder methods all walk
   * the same entries.
   */
  private EdgeList selfLoops;

  /**
   * Fallback for node distance and for first and last segment lengths when no layout descriptor is
   * set, and the spacing given to SelfLoopCalculator. The providers read this field when queried,
   * not when they are built.
   */
  private double defaultSpacing = 15;

  /**
   * Fallback minimum distance between loops when an edge has no layout descriptor; it is also
   * given to the SelfLoopCalculator constructor.
   */
  private double defaultEdgeDistance = 10;

  /**
   * Layout orientation as an ordinal. LayoutOrientation.fromOrdinal converts it whenever port
   * candidate offsets and constraints are adjusted to the orientation.
   */
  private final byte orientation;

  /**
   * Passed unchanged to SelfLoopCalculator.setRoutingMode.
   */
  private final int routingMode;

  public SelfLoopHandler(byte orientation, int srm, LayoutContext layoutContext,
			 LabelPlacer labelPlacer)
  {
    this.layoutContext = layoutContext;
    this.labelPlacer = labelPlacer;
    selfLoops = new EdgeList();
    this.orientation = orientation;
    this.routingMode = srm;
  }

  /**
   * Maps each node that has registered loops to its SelfLoopNodeInfo. getOrCreateNodeInfo fills it
   * lazily, and routeSelfLoops uses it to decide which nodes to route.
   */
  private Map<Object, Object> nodeInfos = new HashMap<Object, Object>();

  /**
   * Hides all self-loops of the graph.
   * 
   * @param graph
   *            the layout graph
   */
  public void hideSelfLoops(LayoutGraph graph)
  {
    // Each self-loop the cursor reaches is hidden and recorded through hideEdge.
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok())
    {
      Edge edge = ec.edge();
      if (edge.isSelfLoop())
      {
	hideEdge(graph, edge);
      }

      ec.next();
    }

  }

  /**
   * Hides an edge and registers it as self-loop.
   * 
   * @param graph
   *            the layout graph
   * @param edge
   *            the edge that is a self-loop
   */
  public void hideEdge(LayoutGraph graph, Edge edge)
  {
    // The contains check keeps an already hidden edge from being hidden again. The edge is still
    // added to the list, so a loop hidden by another step gets registered too. Calling this twice
    // for the same edge adds it twice.
    if(graph.contains(edge))
      graph.hide(edge);
    selfLoops.add(edge);    
  }
  
  /**
   * Shows a hidden edge again.
   * 
   * @param graph
   *            the layout graph
   * @param edge
   *            the edge that is a self-loop
   */
  public void showEdge(LayoutGraph graph, Edge edge)
  {
    // Only hidden edges are unhidden, so a call for a visible edge does nothing.
    if(!graph.contains(edge))
      graph.unhide(edge);
  }

  /**
   * Restores the hidden self-loops which were hidden during earlier layout steps.
   * 
   * @param graph
   *            the layout graph
   */
  public void restoreEdges(LayoutGraph graph)
  {
    // Unhides each registered loop but keeps the list, so later steps still find the loops.
    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ())
    {
      showEdge(graph, (Edge) cell.getInfo());
    }

  }

  /**
   * Returns the cached entry for the node, or builds one from a new NodePortInfo and caches it. A
   * node therefore has one entry for all its loops within this handler.
   */
  public SelfLoopNodeInfo getOrCreateNodeInfo(LayoutGraph graph, Node n)
  {
    SelfLoopNodeInfo nodeInfo = (SelfLoopNodeInfo) nodeInfos.get(n);
    if (nodeInfo == null)
    {
      NodePortInfo np = new NodePortInfo(n, graph, layoutContext);
      nodeInfo = new SelfLoopNodeInfo(np);
      nodeInfos.put(n, nodeInfo);
    }

    return nodeInfo;
  }

  /**
   * Determines whether a certain node has a node data object.
   */
  public boolean hasNodeInfo(Node node)
  {
    return nodeInfos.containsKey(node);
  }

  /**
   * Distributes all registered self-loops to the port lanes of their nodes.
   * 
   * @param graph
   *            the LayoutGraph
   * @param edpDp
   *            the layout data provider
   */
  public void distributeEdgesToPorts(LayoutGraph graph, ILayoutDataProvider edpDp)
  {
    // For each registered loop, records it at its node and puts each end whose constraint is not
    // strong into one lane of that end's side.
    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ())
    {
      Edge edge = (Edge) cell.getInfo();
      // The loop is made visible for the lookups below, and its previous hidden state is restored
      // at the end of the iteration.
      boolean contained = graph.contains(edge);
      if (!contained)
	graph.unhide(edge);

      // For a loop the source and target are the same node, so the source serves as the owning
      // node.
      Node start = edge.source();

      SelfLoopNodeInfo nodeInfo = getOrCreateNodeInfo(graph, start);
      nodeInfo.addEdge(edge);

      // These calls may also store a fixed port point on the edge when a fixed port candidate
      // wins; see selectPortCandidate.
      PortConstraint sourcePC = getSourceConstraint(graph, edpDp, edge);
      PortConstraint targetPC = getTargetConstraint(graph, edpDp, edge);

      boolean sourceIsVariable = !sourcePC.isStrong();
      boolean targetIsVariable = !targetPC.isStrong();

      // The same default indices appear in routeSelfLoops and SelfLoopComparator. All three must
      // agree, so that a loop's port point is later read from the lane it was added to here.
      int sourceSide = PortSides.toIndex(sourcePC.getSide(),
					       2);
      int targetSide = PortSides.toIndex(targetPC.getSide(),
					       0);

      // This is the difference of the two side indices modulo 4; adding 4 keeps it non-negative.
      // Example: source 3 and target 0 give (4 + 0 - 3) & 3 = 1; source 0 and target 3 give 7 & 3
      // = 3; equal sides give 0.
      int edgeCase = (4 + targetSide - sourceSide) & 3;

      // A strong end keeps its given position and is not put into any lane.
      if(sourceIsVariable || targetIsVariable)
      {
        if(sourceIsVariable)
        {
          // Case 0 uses the side's center lane. Cases 1 and 2 put the source into the trailing
          // lane, and case 3 into the leading lane.
          switch(edgeCase)
          {
            case 0:
              nodeInfo.getCenterLane(sourceSide).addEdge(edge);
              break;
            case 1:
            case 2:
              nodeInfo.getTrailingLane(sourceSide).addEdge(edge);
              break;
            case 3:
              nodeInfo.getLeadingLane(sourceSide).addEdge(edge);
              break;
            default:
              break;
          }          
        }
        
        // The target end mirrors the source: cases 1 and 2 use the leading lane and case 3 the
        // trailing lane, so the two ends of one loop take opposite lanes.
        if(targetIsVariable)
        {
          switch(edgeCase)
          {
            case 0:
              nodeInfo.getCenterLane(targetSide).addEdge(edge);
              break;
            case 1:
            case 2:
              nodeInfo.getLeadingLane(targetSide).addEdge(edge);
              break;
            case 3:
              nodeInfo.getTrailingLane(targetSide).addEdge(edge);
              break;
            default:
              break;
          }          
        }
      }

      // Restores the hidden state saved above.
      if (!contained)
	graph.hide(edge);
    }
  }

  /**
   * Routes the loops of each node in layer order. While a node's loops are computed, the node sits
   * at the origin, so every port point and bend written here is relative to the node's location.
   * The node then gets its old position back, but the bends stay relative until
   * toAbsoluteEdgePoints runs.
   */
  public void routeSelfLoops(LayoutGraph graph,
			     ILayers layering,
			     ILayoutDataProvider edpDp)
  {
    // The two constraint providers go straight to calculateSelfLoops. The other providers are
    // registered on the graph below under the calculator's keys.
    IDataProvider sourceConstraintProvider = new SourceConstraintProvider(this, graph,
						    edpDp);

    IDataProvider targetConstraintProvider = new TargetConstraintProvider(this, graph,
						      edpDp);

    IDataProvider firstSegmentLengthProvider = new FirstSegmentLengthProvider(this,
						      edpDp);
    IDataProvider lastSegmentLength = new LastSegmentLengthProvider(this, edpDp);
    IDataProvider edgeDistanceProvider = new EdgeDistanceProvider(this,
						      edpDp);
    IDataProvider nodeDistanceProvider = new NodeDistanceProvider(this, edpDp);

    OctilinearEdgesProvider octilinearProvider = new OctilinearEdgesProvider(edpDp);
    OctilinearSegmentLengthProvider octilinearLengthProvider = new OctilinearSegmentLengthProvider(edpDp);

    // The finally block removes all six registrations, so they exist only while this method runs,
    // even if routing throws.
    graph.addDataProvider(SelfLoopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY,
			  edgeDistanceProvider);

    graph.addDataProvider(SelfLoopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY,
        lastSegmentLength);

    graph.addDataProvider(SelfLoopCalculator.MINIMUM_NODE_DISTANCE_DPKEY,
			  nodeDistanceProvider);

    graph.addDataProvider(SelfLoopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY,
			  firstSegmentLengthProvider);

    graph.addDataProvider(SelfLoopCalculator.OCTILINEAR_EDGES_DPKEY,
			  octilinearProvider);

    graph.addDataProvider(SelfLoopCalculator.MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY,
        octilinearLengthProvider);

    try
    {
      // Reused for every node. All four entries are overwritten before each node's loops are
      // handled, so no border carries over from one node to the next.
      BorderLine[] borders = new BorderLine[4];

      SelfLoopCalculator slc = new SelfLoopCalculator(
						      defaultSpacing,
						      defaultEdgeDistance);

      slc.setLayoutDataProvider(edpDp);
      slc.setOrientation(orientation);
      slc.setRoutingMode(routingMode);
      // One comparator serves all nodes. It derives both port constraints again on each
      // comparison.
      SelfLoopComparator ebo = new SelfLoopComparator(this, graph, edpDp);
      for (int i = 0; i < layering.size(); i++)
      {
	ILayer layer = layering.getLayer(i);

	for (ListCell cell = layer.getList().firstCell();
	     cell != null; cell = cell.succ())
	{
	  Node node = (Node) cell.getInfo();
	  INodeLayout nodeLayout = graph.getNodeLayout(node);
	  // Nodes without an entry have no registered loops and are skipped.
	  boolean nInfo = hasNodeInfo(node);
	  if (nInfo)
	  {
	    SelfLoopNodeInfo nodeInfo = getOrCreateNodeInfo(graph,
							       node);

	    // sort list of edges to be in consistent order
	    nodeInfo.getEdges().sort(ebo);
	    // skip nodes without self-loops

	    if (nodeInfo.getEdges().size() < 1)
	      continue;

	    // Saves the position so the node can be put back after its loops are routed.
	    double oldX = nodeLayout.getX();
	    double oldY = nodeLayout.getY();

	    // With the node at the origin, absolute coordinates equal coordinates relative to the
	    // node.
	    nodeLayout.setLocation(0, 0);

	    INodeData nodeData = edpDp.getNodeData(node);
	    // Only normal nodes get border lines. For other node types every entry is null, and the
	    // border updates below do nothing.
	    if (nodeData.getType().value() == NodeDataType.NORMAL.value())
	    {
	      for (int j = 0; j < 4; j++)
	      {
		borders[j] = nodeData.createBorderLine(j, nodeLayout);
	      }
	    }
	    else
	    {
	      for (int j = 0; j < 4; j++)
	      {
		borders[j] = null;
	      }
	    }

	    // First pass: for each loop, sets the port point of every non-strong end to the current
	    // position of the lane that distributeEdgesToPorts chose, using the same case mapping.
	    for (ListCell c = nodeInfo.firstEdgeCell(); c != null; c = c.succ())
	    {
	      Edge edge = (Edge) c.getInfo();

	      boolean contained = graph.contains(edge);
	      if (!contained)
		graph.unhide(edge);

	      // now set the start and end port
	      YPoint source = null;
	      YPoint target = null;

	      PortConstraint sourcePC = getSourceConstraint(graph, edpDp, edge);
	      PortConstraint targetPC = getTargetConstraint(graph, edpDp, edge);

	      int sourceSide = PortSides.toIndex(
						       sourcePC.getSide(),
						       2);
	      int targetSide = PortSides.toIndex(
						       targetPC.getSide(),
						       0);

	      int edgeCase = (4 + targetSide - sourceSide) & 3;

	      // Same case-to-lane mapping as in distributeEdgesToPorts for the source end.
	      if(!sourcePC.isStrong())
	      {
	        switch(edgeCase)
	        {
	          case 0:
	            {
	              PortLane source_lane = nodeInfo.getCenterLane(sourceSide);
	              source = source_lane.getLocation(source_lane.getPosition(), 0);
	              break;
	            }
	          case 1:
	          case 2:
	            {
	              PortLane lane = nodeInfo.getTrailingLane(sourceSide);
	              source = lane.getLocation(lane.getPosition(), 0);
	              break;               
	            }
	          case 3:
	            {
	              PortLane lane = nodeInfo.getLeadingLane(sourceSide);
	              source = lane.getLocation(lane.getPosition(), 0);
	              break;                                         
	            }
	          default:
	            break;
	        }

	        // Written as an absolute point, which equals the node-relative offset while the node
	        // sits at the origin.
	        graph.setSourcePointAbs(edge, source);
	      }
	      
	      // Target ends use the mirrored mapping: leading lane for cases 1 and 2, trailing lane
	      // for case 3.
	      if(!targetPC.isStrong())
	      {
          switch(edgeCase)
          {
            case 0:
              {
                PortLane target_lane = nodeInfo.getCenterLane(targetSide);
                target = target_lane.getLocation(target_lane.getPosition(), 0);
                break;
              }
            case 1:
            case 2:
              {
                PortLane lane = nodeInfo.getLeadingLane(targetSide);
                target = lane.getLocation(lane.getPosition(), 0);
                break;               
              }
            case 3:
              {
                PortLane lane = nodeInfo.getTrailingLane(targetSide);
                target = lane.getLocation(lane.getPosition(), 0);
                break;                                         
              }
            default:
              break;
          }

          graph.setTargetPointAbs(edge, target);
	      }

	      // restore original edge hidden state
	      if (!contained)
	      {
		graph.hide(edge);
	      }
	    }

	    YPoint source;
	    // Routes all loops of this node in sorted order. It uses the lane-based port points set
	    // above, the two constraint providers, the node's borders and the label placer.
	    slc.calculateSelfLoops(graph, node, nodeInfo.firstEdgeCell(), sourceConstraintProvider,
	        targetConstraintProvider, borders, labelPlacer, layoutContext);

	    // Second pass: each routed path is added to the borders segment by segment, from the
	    // source port through the bends to the target port, and then its labels are added. The
	    // borders of a node thus grow with every loop.
	    for (ListCell c = nodeInfo.firstEdgeCell(); c != null; c = c.succ())
	    {
	      Edge edge = (Edge) c.getInfo();
	      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);

	      // the source port of the edge has now been calculated
	      // add the edge path and its labels to the borders
	      source = graph.getSourcePointAbs(edge);

	      // source walks along the path, so each step adds the segment from the previous point to
	      // the next bend.
	      for (int j = 0; j < edgeLayout.pointCount(); j++)
	      {
	        YPoint point = edgeLayout.getPoint(j);
	        addSegmentToBorder(borders, source, point);
	        source = point;
	      }

	      // Closes the path with the segment from the last bend, or from the source port when
	      // there are no bends, to the target port.
	      addSegmentToBorder(borders, source, graph.getTargetPointAbs(edge));
	      addLabelsToBorder(borders, graph, edge, edpDp);
	    }

	    // Puts the node back. The loop bends stay relative to the node until toAbsoluteEdgePoints
	    // adds the node position.
	    nodeLayout.setLocation(oldX, oldY);
	  }
	}
      }
    }
    finally
    {
      graph.removeDataProvider(SelfLoopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY);
      graph.removeDataProvider(SelfLoopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY);
      graph.removeDataProvider(SelfLoopCalculator.MINIMUM_NODE_DISTANCE_DPKEY);
      graph.removeDataProvider(SelfLoopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY);
      graph.removeDataProvider(SelfLoopCalculator.OCTILINEAR_EDGES_DPKEY);
      graph.removeDataProvider(SelfLoopCalculator.MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY);
    }

  }

  /**
   * Updates the given borders with the given segment.
   * 
   * @param borders
   *            ({@link com.syvoto.yfiles.algorithms.BorderLine} instances for each side
   *            north, east, south, west) Might contain null elements which indicates that a
   *            border is not to be checked.
   * @param p1
   *            the first point defining the segment
   * @param p2
   *            the second point defining the segment
   */
  private static void addSegmentToBorder(BorderLine[] borders, YPoint p1, YPoint p2)
  {
    // Axis-parallel segments use their bounding box directly. Any other segment is turned into
    // border lines that carry the coordinates of both ends.
    double minX;
    double maxX;
    double minY;
    double maxY;
    // Exact equality on one coordinate makes the segment axis-parallel.
    if ((p1.x == p2.x) || (p1.y == p2.y))
    {
      minX = Math.min(p1.x, p2.x);
      maxX = Math.max(p1.x, p2.x);
      minY = Math.min(p1.y, p2.y);
      maxY = Math.max(p1.y, p2.y);

      // A segment wider than tall counts as horizontal and updates north and south over its x
      // range. A segment at least as tall as wide, including one of zero length, updates west and
      // east over its y range. Example: (0,5) to (30,5) gives north a minimum of 5 and south a
      // maximum of 5 over x from 0 to 30.
      if ((maxX - minX) > (maxY - minY))
      {
	if (borders[0] != null)
	  borders[0].setMinValue(minX, maxX, minY);
	if (borders[2] != null)
	  borders[2].setMaxValue(minX, maxX, maxY);
      }
      else
      {
	if (borders[3] != null)
	  borders[3].setMinValue(minY, maxY, minX);
	if (borders[1] != null)
	  borders[1].setMaxValue(minY, maxY, maxX);
      }

      return;
    }

    // Diagonal segment: a line from the left end to the right end, carrying each end's y, is
    // merged into north as a minimum and into south as a maximum.
    boolean left = p1.x < p2.x;
    minX = left ? p1.x : p2.x;
    maxX = left ? p2.x : p1.x;
    minY = left ? p1.y : p2.y;
    maxY = left ? p2.y : p1.y;
    BorderLine line = new BorderLine(minX, maxX, minY, maxY);
    if (borders[0] != null)
      borders[0].mergeWithMin(line);
    if (borders[2] != null)
      borders[2].mergeWithMax(line);

    // The same segment with x and y swapped runs from the end with smaller y to the other, carries
    // each end's x, and is merged into west and east. Example: p1 (10,0) and p2 (0,20) give a
    // first line over x from 0 to 10 with y values 20 then 0, and a second over y from 0 to 20
    // with x values 10 then 0.
    boolean top = p1.y < p2.y;
    minX = top ? p1.y : p2.y;
    maxX = top ? p2.y : p1.y;
    minY = top ? p1.x : p2.x;
    maxY = top ? p2.x : p1.x;
    line = new BorderLine(minX, maxX, minY, maxY);
    if (borders[3] != null)
      borders[3].mergeWithMin(line);
    if (borders[1] != null)
      borders[1].mergeWithMax(line);
  }

  /**
   * Updates the given borders with the given edge's labels.
   * 
   * @param borders
   *            ({@link com.syvoto.yfiles.algorithms.BorderLine} instances for each side
   *            north, east, south, west) Might contain null elements which indicates that a
   *            border is not to be checked.
   * @param g
   *            the current layout graph instance
   * @param e
   *            the edge
   * @param edpDp
   *            the layout data provider
   */
  private void addLabelsToBorder(BorderLine[] borders, LayoutGraph g, Edge e,
				 ILayoutDataProvider edpDp)
  {
    // The path runs from the source port through the bends to the target port.
    YPointPath path = g.getPath(e);

    // add labels
    LabelLayoutData[] lls = labelPlacer.getLabelLayouts(g, e);
    // A null result means the edge has no labels to add.
    if (lls != null)
    {
      for (int li = 0; li < lls.length; li++)
      {
        LabelLayoutData ll = lls[li];

        PreferredPlacementDescriptor dsc = ll.getPreferredPlacementDescriptor();

        // The placement direction depends only on the edge and path, so every label of the edge is
        // matched against segments of the same orientation.
        boolean posHorizontal = labelPlacer.isHorizontalPlacement(e, path, edpDp);

        // Labels at the source or center take the first inner segment with matching orientation,
        // and all others take the last one. The first and last segments are never searched, so a
        // path with fewer than three segments adds no label space. Example: with segments 0 to 4,
        // indices 1 to 3 are searched.
        if (dsc.isAtSource() || dsc.isAtCenter())
        {
          // use the first matching inner line segment
          for (int i = 1; i < path.getLineSegmentCount() - 1; i++)
          {
            // Only the first match is used; a label adds its box to the borders at most once.
            LineSegment segment = path.getLineSegment(i);
            if ((segment.isHorizontal() && posHorizontal)
                || (segment.isVertical() && !posHorizontal))
            {
              // add the label to the border map of the segment's owner
              addLabelSegmentToBorder(borders, ll, dsc, segment);
              break;
            }
          }
        }
        else
        {
          // use the last matching inner line segment
          for (int i = path.getLineSegmentCount() - 2; i > 0; i--)
          {
            // Scans backwards from the second-to-last segment and stops at the first match.
            LineSegment segment = path.getLineSegment(i);
            if ((segment.isHorizontal() && posHorizontal)
                || (segment.isVertical() && !posHorizontal))
            {
              // add the label to the border map of the segment's owner
              addLabelSegmentToBorder(borders, ll, dsc, segment);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Updates the given borders with the given edge's label.
   * 
   * @param borders
   *            ({@link com.syvoto.yfiles.algorithms.BorderLine} instances for each side
   *            north, east, south, west) Might contain null elements which indicates that a
   *            border is not to be checked.
   * @param labelData
   *            the layout data of the label
   * @param descriptor
   *            the placement descriptor of the label
   * @param segment
   *            the segment which owns the label
   */
  private static void addLabelSegmentToBorder(BorderLine[] borders,
      LabelLayoutData labelData, PreferredPlacementDescriptor descriptor,
      LineSegment segment)
  {
    // A null segment adds nothing.
    if (segment == null)
    {
      return;
    }

    // get segment description
    YPoint start = segment.getFirstEndPoint();
    YPoint end = segment.getSecondEndPoint();
    // Whether the segment runs rightwards or downwards decides which endpoint anchors the box, so
    // the box always starts at the leftmost or topmost end.
    boolean startLeft = start.getX() < end.getX();
    boolean startTop = start.getY() < end.getY();

    // On-edge labels get a box that straddles the segment: as long as the whole segment, as thick
    // as the label, and centered on the segment line.
    if (descriptor.isOnEdge())
    {
      if (segment.isHorizontal())
      {
        // label is on horizontal segment
        double lHeight = labelData.getHeight();
        // Example: from (40,10) to (0,10) with label height 8, startLeft is false, so the box is
        // at (0,6) and measures 40 by 8.
        double lWidth = Math.abs(segment.getDeltaX());

        if (startLeft)
        {
          setBorderBounds(borders, start.getX(), start.getY() - lHeight * 0.5, lWidth,
              lHeight);
        }
        else
        {
          setBorderBounds(borders, end.getX(), end.getY() - lHeight * 0.5, lWidth, lHeight);
        }
      }
      else
      {
        // label is on vertical segment
        double lWidth = labelData.getWidth();
        double lHeight = Math.abs(segment.getDeltaY());

        if (startTop)
        {
          setBorderBounds(borders, start.getX() - lWidth * 0.5, start.getY(), lWidth, lHeight);
        }
        else
        {
          setBorderBounds(borders, end.getX() - lWidth * 0.5, end.getY(), lWidth, lHeight);
        }
      }
    }
    else
    {
      // Off-edge labels get a box beside the segment, as thick as the label plus the distance; a
      // negative distance counts as zero.
      double distance = Math.max(0d, descriptor.getDistanceToEdge());

      if (segment.isHorizontal())
      {
        // label is on horizontal segment
        double lHeight = labelData.getHeight() + distance;
        double lWidth = Math.abs(segment.getDeltaX());

        // On a rightward segment, left of the edge is the smaller-y side, so the box extends
        // upward; on a leftward segment it hangs below. Example: from (0,50) to (40,50) with
        // height 8 and distance 2, lHeight is 10 and the box is at (0,40), 40 wide and 10 high.
        if (descriptor.isLeftOfEdge())
        {
          if (startLeft)
          {
            setBorderBounds(borders, start.getX(), start.getY() - lHeight, lWidth, lHeight);
          }
          else
          {
            setBorderBounds(borders, end.getX(), end.getY(), lWidth, lHeight);
          }
        }
        else
        {
          // Any placement not left of the edge is treated as right of it and takes the opposite
          // side of the same rule.
          if (startLeft)
          {
            setBorderBounds(borders, start.getX(), start.getY(), lWidth, lHeight);
          }
          else
          {
            setBorderBounds(borders, end.getX(), end.getY() - lHeight, lWidth, lHeight);
          }
        }
      }
      else
      {
        // label is on vertical segment
        double lHeight = Math.abs(segment.getDeltaY());
        double lWidth = labelData.getWidth() + distance;

        // On a downward segment, left of the edge lies at larger x, so the box starts at the
        // segment and extends rightwards; on an upward segment it extends to smaller x. A label
        // that is neither left nor right of a vertical segment adds nothing.
        if (descriptor.isLeftOfEdge())
        {
          if (startTop)
          {
            setBorderBounds(borders, start.getX(), start.getY(), lWidth, lHeight);
          }
          else
          {
            setBorderBounds(borders, end.getX() - lWidth, end.getY(), lWidth, lHeight);
          }
        }
        else if (descriptor.isRightOfEdge())
        {
          // Mirrored: on a downward segment the box extends to smaller x, on an upward one to
          // larger x.
          if (startTop)
          {
            setBorderBounds(borders, start.getX() - lWidth, start.getY(), lWidth, lHeight);
          }
          else
          {
            setBorderBounds(borders, end.getX(), end.getY(), lWidth, lHeight);
          }
        }
      }
    }
  }

  /**
   * Adds the rectangle with top-left (x, y) and size w by h to the borders. North gets its top
   * edge, east its right edge, south its bottom edge and west its left edge, each over the
   * rectangle's extent along that side. Null entries are skipped.
   */
  private static void setBorderBounds(BorderLine[] borders, double x, double y,
				      double w, double h)
  {
    if (borders[0] != null)
      borders[0].setMinValue(x, x + w, y);
    if (borders[1] != null)
      borders[1].setMaxValue(y, y + h, x + w);
    if (borders[2] != null)
      borders[2].setMaxValue(x, x + w, y + h);
    if (borders[3] != null)
      borders[3].setMinValue(y, y + h, x);
  }

  /**
   * Converts the self-loop edge's coordinates from relative to absolute coordinates.
   * 
   * @param graph
   *            the layout graph
   * @param layering
   *            the layering
   */
  public void toAbsoluteEdgePoints(LayoutGraph graph, ILayers layering,
				   ILayoutDataProvider edpDp)
  {
    // Each bend of a loop is shifted by the current location of its source node, so this must run
    // once the nodes have their final positions; a second call would shift the bends again.
    // Example: bend (-20,5) at a node located at (100,200) becomes (80,205).
    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ())
    {
      Edge edge = (Edge) cell.getInfo();
      boolean contained = graph.contains(edge);
      if (!contained)
 {
          graph.unhide(edge);
      }

      // Only bends are moved; the port points are left as they are.
      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);

      INodeLayout sourceLayout = graph.getNodeLayout(edge.source());
      double sx = sourceLayout.getX();
      double sy = sourceLayout.getY();

      for (int j = 0; j < edgeLayout.pointCount(); j++)
      {
	YPoint p = edgeLayout.getPoint(j);
	edgeLayout.setPoint(j, p.x + sx, p.y + sy);
      }

      // restore original edge hidden state
      if (!contained)
	graph.hide(edge);
    }
  }

  /**
   * If the source or target port is not strong it is set so that the self loop is routed on
   * north-east or south-west
   */
  final PortConstraint getSourceConstraint(LayoutGraph graph,
					   ILayoutDataProvider edpDp, Edge edge)
  {
    PortConstraint sourceResult = null;

    // The explicit constraint comes first, then the cheapest port candidate; taking a candidate
    // may also store a fixed source point on the edge.
    IEdgeData edp = edpDp.getEdgeData(edge);
    PortConstraint sourcePC = edp.getSourcePortConstraint();
    if (sourcePC == null)
    {
      sourcePC = selectPortCandidate(edge, edp, graph, true);
    }

    // A constraint with a concrete side is returned as is, strong or weak.
    if (sourcePC != null && !sourcePC.isAtAnySide())
    {
      sourceResult = sourcePC;
    }
    else
    {
      // Otherwise the side is derived from the target end, while the strength comes from the
      // source's own constraint, so a strong any-side source stays strong.
      boolean isSourceStrong = sourcePC != null && sourcePC.isStrong();
      PortConstraint targetPC = edp.getTargetPortConstraint();
      if (targetPC == null)
      {
	targetPC = selectPortCandidate(edge, edp, graph, false);
      }

      // With no usable target side, both ends fall back to a default pair: west here and north in
      // getTargetConstraint. Example: a loop without any constraint or candidates gets a west
      // source and a north target.
      if (targetPC == null || targetPC.isAtAnySide())
      {
	sourceResult = PortConstraint.create(PortSide.WEST,
							  isSourceStrong);
      }
      else
      {
	// The source side is picked next to the target side: north or south targets give west, and
	// west or east targets give south.
	if (targetPC.isAtNorth())
	{
	  sourceResult = PortConstraint.create(PortSide.WEST, isSourceStrong);
	}
	else if (targetPC.isAtWest())
	{
	  sourceResult = PortConstraint.create(PortSide.SOUTH, isSourceStrong);
	}
	else if (targetPC.isAtSouth())
	{
	  sourceResult = PortConstraint.create(PortSide.WEST, isSourceStrong);
	}
	else if (targetPC.isAtEast())
	{
	  sourceResult = PortConstraint.create(PortSide.SOUTH, isSourceStrong);
	}
	else
	{
	  // Fallback for a target side that matches none of the four checks.
	  sourceResult = sourcePC;
	}
      }
    }

    return sourceResult;
  }

  /**
   * Returns the constraint of the cheapest candidate for the chosen end, or null when there is
   * none. On equal cost a free candidate replaces a fixed one; otherwise the earlier one stays.
   * Example: a fixed candidate of cost 1 followed by a free one of cost 1 picks the free one,
   * while a free cost 1 followed by a fixed cost 0 picks the fixed one.
   */
  PortConstraint selectPortCandidate(Edge edge,
				     IEdgeData edp, LayoutGraph graph, boolean source)
  {
    Collection candidates = source ?
	edp.getSourcePortCandidates() :
	edp.getTargetPortCandidates();
    if (candidates != null && !candidates.isEmpty())
    {
      // select the port candidate having the lowest cost among the possible candidates
      PortCandidate priorityCandidate = null;
      for (Iterator cit = candidates.iterator(); cit.hasNext();)
      {
	PortCandidate nextCandidate = (PortCandidate) cit.next();
	if (priorityCandidate == null
	    || nextCandidate.getCost() < priorityCandidate.getCost()
	    || // prefer a free PortCandidate if equal cost
	    (nextCandidate.getCost() == priorityCandidate.getCost()
	     && !nextCandidate.isFixed() && priorityCandidate.isFixed()))
	{
	  priorityCandidate = nextCandidate;
	}
      }
      // A fixed winner also writes its orientation-adjusted offset as the relative port point of
      // that end, so calling this method changes the edge.
      if (priorityCandidate.isFixed())
      {
	double xOffset = priorityCandidate
	    .getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation));
	double yOffset = priorityCandidate
	    .getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation));
	if (source)
	  graph.setSourcePointRel(edge, new YPoint(xOffset, yOffset));
	else
	  graph.setTargetPointRel(edge, new YPoint(xOffset, yOffset));
      }
      // The constraint is converted for the same layout orientation as the offsets above.
      return priorityCandidate.toPortConstraintForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation));
    }
    return null;
  }

  /**
   * If the source or target port is not strong it is set so that the self loop is routed on
   * north-east or south-west
   */
  final PortConstraint getTargetConstraint(LayoutGraph graph,
					   ILayoutDataProvider edpDp, Edge edge)
  {
    PortConstraint targetResult = null;

    IEdgeData edp = edpDp.getEdgeData(edge);

    PortConstraint targetPC = edp.getTargetPortConstraint();
    if (targetPC == null)
    {
      targetPC = selectPortCandidate(edge, edp, graph, false);
    }

    if (targetPC != null && !targetPC.isAtAnySide())
    {
      targetResult = targetPC;
    }
    else
    {
      // The strength comes from the target's own constraint, while the side is derived from the
      // source end.
      boolean isTargetStrong = targetPC != null && targetPC.isStrong();
      PortConstraint sourcePC = edp.getSourcePortConstraint();
      if (sourcePC == null)
      {
	sourcePC = selectPortCandidate(edge, edp, graph, true);
      }

      // Default side north, paired with the west default of getSourceConstraint.
      if (sourcePC == null || sourcePC.isAtAnySide())
      {
	targetResult = PortConstraint.create(PortSide.NORTH,
							  isTargetStrong);
      }
      else
      {
	// North or south sources give east, and west or east sources give north. Example: a strong
	// south source gives an east target with the target's own strength.
	if (sourcePC.isAtNorth())
	{
	  targetResult = PortConstraint.create(PortSide.EAST, isTargetStrong);
	}
	else if (sourcePC.isAtWest())
	{
	  targetResult = PortConstraint.create(PortSide.NORTH, isTargetStrong);
	}
	else if (sourcePC.isAtSouth())
	{
	  targetResult = PortConstraint.create(PortSide.EAST, isTargetStrong);
	}
	else if (sourcePC.isAtEast())
	{
	  targetResult = PortConstraint.create(PortSide.NORTH, isTargetStrong);
	}
	else
	{
	  targetResult = targetPC;
	}
      }

    }

    return targetResult;
  }

  /**
   * Sets the default spacing used for node distances and first and last segment lengths when no
   * layout descriptor specifies one.
   */
  public void setDefaultSpacing(double spacing)
  {
    this.defaultSpacing = spacing;
  }

  /**
   * Gets the default distance for edges that have no edge layout descriptor.
   */
  public double getDefaultEdgeDistance()
  {
    return defaultEdgeDistance;
  }

  /**
   * Sets the default distance for edges that have no edge layout descriptor.
   */
  public void setDefaultEdgeDistance(double dist)
  {
    this.defaultEdgeDistance = dist;
  }

  /**
   * Sort order for the loops of one node, so routeSelfLoops computes them in a fixed, repeatable
   * sequence.
   */
  static final class SelfLoopComparator
      implements
        Comparator<Object>
  {
    LayoutGraph graph;

    ILayoutDataProvider provider;

    /**
     * Indexed by edge case: case 2 maps to 1, and cases 0, 1 and 3 map to 0, so loops whose side
     * indices differ by two sort after all others.
     */
    final int[] segmentOrder =
    { 0, 0, 1, 0 };

    SelfLoopComparator(SelfLoopHandler owner,
	       LayoutGraph graph, ILayoutDataProvider provider)
    {
      this.owner = owner;
      this.graph = graph;
      this.provider = provider;
    }

    // orders self-loops by their edge case, then by their source side
    @Override
    public int compare(Object x, Object y)
    {
      // The constraints are derived again on every call; they are not cached between comparisons.
      PortConstraint sourceStartX = owner.getSourceConstraint(graph, provider,
						     (Edge) x);
      PortConstraint sourceStartY = owner.getSourceConstraint(graph, provider,
							      (Edge) y);

      PortConstraint sourceEndX = owner.getTargetConstraint(graph, provider, (Edge) x);
      PortConstraint sourceEndY = owner.getTargetConstraint(graph, provider, (Edge) y);

      int sideStartX = PortSides.toIndex(sourceStartX.getSide(), 2);
      int sideStartY = PortSides.toIndex(sourceStartY.getSide(), 2);

      int sideEndX = PortSides.toIndex(sourceEndX.getSide(), 0);
      int sideEndY = PortSides.toIndex(sourceEndY.getSide(), 0);

      // Same edge case formula and default side indices as in distributeEdgesToPorts.
      int edgeCaseX = (4 + sideEndX - sideStartX) & 3;
      int edgeCaseY = (4 + sideEndY - sideStartY) & 3;

      // Between two case-2 loops, the one whose smaller side index is larger comes first, because
      // the arguments are swapped. Example: sides 1 and 3 (minimum 1) against sides 0 and 2
      // (minimum 0) gives compare(0, 1) < 0, so the first loop comes first.
      if (edgeCaseX == 2 && edgeCaseY == 2)
      {
        return Comparators.compare(Math.min(sideStartY, sideEndY),
            Math.min(sideStartX, sideEndX));
      }
      else
      {
        // Otherwise loops are grouped by the table value and then ordered by source side index,
        // ascending.
        int tempX = segmentOrder[edgeCaseX];
        int tempY = segmentOrder[edgeCaseY];
        if (tempX == tempY)
          return Comparators.compare(sideStartX, sideStartY);
        else
          return Comparators.compare(tempX, tempY);
      }

    }

    private final SelfLoopHandler owner;

  }

  /**
   * Minimum octilinear segment length per edge, taken from its layout descriptor; zero without
   * one.
   */
  private static final class OctilinearSegmentLengthProvider extends DataProviderAdapter
  {
    private final ILayoutDataProvider provider;

    public OctilinearSegmentLengthProvider(ILayoutDataProvider provider)
    {
      this.provider = provider;
    }

    @Override
    public double getDouble(Object dataHolder)
    {
      IEdgeData edgeData = provider.getEdgeData((Edge) dataHolder);
      EdgeLayoutDescriptor descriptor = edgeData.getEdgeLayoutDescriptor();
      return descriptor == null ? 0 : descriptor.getMinimumOctilinearSegmentLength();
    }
  }

  /**
   * Marks an edge for non-orthogonal loop routing when its descriptor's self-loop routing style is
   * anything but orthogonal; edges without a descriptor read false.
   */
  private static final class OctilinearEdgesProvider extends DataProviderAdapter
  {
    private final ILayoutDataProvider provider;

    public OctilinearEdgesProvider(ILayoutDataProvider provider)
    {
      this.provider = provider;
    }

    @Override
    public boolean getBool(Object dataHolder)
    {
      IEdgeData edgeData = provider.getEdgeData((Edge) dataHolder);
      EdgeLayoutDescriptor descriptor = edgeData.getEdgeLayoutDescriptor();

      return descriptor != null && (descriptor.getRoutingStyle().getSelfLoopRoutingStyle()
	 .value() != EdgeRoutingStyle.ORTHOGONAL.value());
    }
  }

  /**
   * Minimum node distance from the node's layout descriptor, or else the handler's default spacing
   * as it is when queried.
   */
  private static final class NodeDistanceProvider extends DataProviderAdapter
  {
    private final ILayoutDataProvider provider;

    private final SelfLoopHandler owner;

    public NodeDistanceProvider(SelfLoopHandler owner,
	     ILayoutDataProvider provider)
    {
      this.owner = owner;
      this.provider = provider;
    }

    @Override
    public double getDouble(Object dataHolder)
    {
      INodeData nodeData = provider.getNodeData((Node) dataHolder);
      NodeLayoutDescriptor descriptor = nodeData.getNodeLayoutDescriptor();
      return descriptor != null ? descriptor.getMinimumDistance() : owner.defaultSpacing;
    }
  }

  /**
   * Minimum edge distance from the edge's layout descriptor, or else the handler's default edge
   * distance.
   */
  private static final class EdgeDistanceProvider extends DataProviderAdapter
  {
    private final ILayoutDataProvider provider;

    private final SelfLoopHandler owner;

    public EdgeDistanceProvider(SelfLoopHandler owner,
	     ILayoutDataProvider provider2)
    {
      this.owner = owner;
      this.provider = provider2;
    }

    @Override
    public double getDouble(Object dataHolder)
    {
      IEdgeData edgeData = provider.getEdgeData((Edge) dataHolder);
      EdgeLayoutDescriptor descriptor = edgeData.getEdgeLayoutDescriptor();
      return descriptor != null ? descriptor.getMinimumDistance() : owner.defaultEdgeDistance;
    }
  }

  /**
   * Minimum last segment length from the edge's layout descriptor, or else the default spacing.
   */
  private static final class LastSegmentLengthProvider extends DataProviderAdapter
  {
    private final ILayoutDataProvider provider;
    private final SelfLoopHandler owner;

    public LastSegmentLengthProvider(SelfLoopHandler owner, ILayoutDataProvider provider)
    {
      this.owner = owner;
      this.provider = provider;
    }

    @Override
    public double getDouble(Object dataHolder)
    {
      IEdgeData edgeData = provider.getEdgeData((Edge) dataHolder);
      EdgeLayoutDescriptor descriptor = edgeData.getEdgeLayoutDescriptor();
      return descriptor != null ? descriptor.getMinimumLastSegmentLength() : owner.defaultSpacing;
    }
  }

  /**
   * Minimum first segment length from the edge's layout descriptor, or else the default spacing.
   */
  private static final class FirstSegmentLengthProvider extends DataProviderAdapter
  {
    private final ILayoutDataProvider provider;

    private final SelfLoopHandler owner;

    public FirstSegmentLengthProvider(SelfLoopHandler owner,
	     ILayoutDataProvider provider)
    {
      this.owner = owner;
      this.provider = provider;
    }

    @Override
    public double getDouble(Object dataHolder)
    {
      IEdgeData edgeData = provider.getEdgeData((Edge) dataHolder);
      EdgeLayoutDescriptor descriptor = edgeData.getEdgeLayoutDescriptor();
      return descriptor != null ? descriptor.getMinimumFirstSegmentLength() : owner.defaultSpacing;
    }
  }

  /**
   * Exposes getTargetConstraint per edge, so the calculator sees the same target sides that
   * decided the lane assignment.
   */
  private static final class TargetConstraintProvider extends DataProviderAdapter
  {
    private final LayoutGraph graph;

    private final ILayoutDataProvider provider;

    private final SelfLoopHandler owner;

    public TargetConstraintProvider(SelfLoopHandler owner,
	     LayoutGraph graph, ILayoutDataProvider provider)
    {
      this.owner = owner;
      this.graph = graph;
      this.provider = provider;
    }

    @Override
    public Object get(Object dataHolder)
    {
      return owner.getTargetConstraint(graph, provider, (Edge) dataHolder);
    }
  }

  /**
   * Exposes getSourceConstraint per edge for the calculator, matching the sides used for the
   * lanes.
   */
  private static final class SourceConstraintProvider extends DataProviderAdapter
  {
    private final LayoutGraph graph;

    private final ILayoutDataProvider provider;

    private final SelfLoopHandler owner;

    public SourceConstraintProvider(SelfLoopHandler owner,
	     LayoutGraph graph, ILayoutDataProvider provider)
    {
      this.owner = owner;
      this.graph = graph;
      this.provider = provider;
    }

    @Override
    public Object get(Object dataHolder)
    {
      return owner.getSourceConstraint(graph, provider, (Edge) dataHolder);
    }
  }

  /**
   * Sets the temporary port constraints at the self-loop edges.
   * 
   * @param edpDp
   *            the layout data provider
   * @param pcSetter
   *            the port constraint setter
   */
  void setTemporaryPortConstraints(ILayoutDataProvider edpDp, HierarchicLayoutCore.PortConstraintSetter pcSetter)
  {
    // One instance per side is shared by all loops.
    PortConstraint portConstraintSouth = PortConstraint.create(PortSide.SOUTH);
    PortConstraint portConstraintNorth = PortConstraint
	.create(PortSide.NORTH);
    // Walks every registered loop, whether hidden or not.
    for (IEdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next())
    {
      Edge loop = ec.edge();
      IEdgeData edgeData = edpDp.getEdgeData(loop);
      // set the temporary port constraints at the source and target of the self loops
      if (edgeData.getSourcePortConstraint() == null
	  || edgeData.getSourcePortConstraint().isAtAnySide())
      {
	// A source end with no constraint or an any-side constraint gets south; a concrete side is
	// left to the loop's own constraint.
	pcSetter.setTemporaryPortConstraint(loop, true,
						 portConstraintSouth);
      }
      if (edgeData.getTargetPortConstraint() == null
	  || edgeData.getTargetPortConstraint().isAtAnySide())
      {
	// Likewise, an open target end gets north.
	pcSetter.setTemporaryPortConstraint(loop, false,
						 portConstraintNorth);
      }
    }
  }

  /**
   * Temporarily hide self-loop edges that belong to folder nodes.
   * 
   * @param graph
   *            the layout graph
   */
  void hideFolderEdges(LayoutGraph graph)
  {
    // Without the folder-node provider nothing happens.
    IDataProvider folderDp = graph.getDataProvider(HierarchicLayout.FOLDER_NODES_DPKEY);
    if (folderDp != null)
    {
      for (IEdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next())
      {
	Edge e = ec.edge();
	// Only visible loops whose source node is flagged as a folder are hidden.
	if (graph.contains(e))
	{
	  boolean isFolderLoop = folderDp.getBool(e.source());
	  if (isFolderLoop)
	  {
	    graph.hide(e);
	  }
	}
      }
    }
  }

  /**
   * Unhide hidden self-loop edges that belong to folder nodes.
   * 
   * @param graph
   *            the layout graph
   */
  void showFolderEdges(LayoutGraph graph)
  {
    IDataProvider folderDp = graph.getDataProvider(HierarchicLayout.FOLDER_NODES_DPKEY);
    if (folderDp != null)
    {
      for (IEdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next())
      {
	Edge e = ec.edge();
	// Any hidden registered loop at a folder node is unhidden, whichever step hid it.
	if (!graph.contains(e))
	{
	  boolean isFolderLoop = folderDp.getBool(e.source());
	  if (isFolderLoop)
	  {
	    graph.unhide(e);
	  }
	}
      }
    }
  }
}
