/*
 * Splits the free space of a bounding box, around node boxes and halo-widened vertical edge
 * sections, into rectangular sight patches by a plane sweep along x, recording which patches
 * border each node. computeLayout runs a vertical pass on real coordinates and, for horizontal
 * patches, mirrors graph and box across the diagonal, sweeps again, and mirrors back. Each pass
 * sorts open and close events and handles them in buckets of equal x against an active tree of
 * free intervals and a pending tree of obstacles. In full mode the two patch sets are then
 * intersected into an adjacency map.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.BoundedStack;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.PortSide;

import java.util.Collection;
import java.util.Comparator;

// Sweep line that splits the free space around nodes and edge segments
// into vertical and horizontal sight patches.
class OrthogonalSweepline
{
  //**************************************************
  // class constants
  private static final int DEFAULT_LIMIT = 5;

  /**
   * Pass selectors read by computeLayout: MODE_FULL runs both passes plus the intersection step,
   * MODE_VERTICAL runs only the swapped horizontal pass, and any other value, including the
   * default MODE_SIMPLE, runs only the vertical pass.
   */
  public static final byte MODE_SIMPLE = 2;
  public static final byte MODE_VERTICAL = 4;
  public static final byte MODE_FULL = 8;

  // side of a node relative to a sight patch
  private static final byte FLAG_SOURCE = 1;
  /**
   * FLAG_SOURCE marks a patch that ends at or before the obstacle starts along the sweep line,
   * FLAG_TARGET one that starts at or after the obstacle ends; the vertical pass turns these into
   * north and south, the horizontal pass into west and east.
   */
  private static final byte FLAG_TARGET = 2;

  //**************************************************
  // instance variables
  private LayoutGraph graph; // input graph
  private byte mode; // define layout sweep mode: full, hor_only, vert_only...

  /**
   * Kept positive by setHalo; it widens each edge obstacle on both sides and at both ends, and ten
   * times its value pads a computed bounding box.
   */
  private double halo; // halo around obstacles
  /**
   * createSegment picks the patch type from these two flags: fineSegments first, then
   * extendedSegments, else a plain Interval.
   */
  private boolean extendedSegments; // extended sight segments
  private boolean fineSegments;
  private Rectangle2D boundingBox; // extent of sweep region
  /**
   * Set only by setBoundingBox; while true, padBoundingBox neither computes nor pads the box.
   */
  private boolean boundsSet;
  /**
   * When haloOverridden is set, this value, truncated to an int, replaces the ten-times-halo
   * padding of the computed box.
   */
  private double haloOverride;
  private boolean haloOverridden;

  // sweep line mechanics
  private long eventCounter;

  /**
   * Free intervals currently open on the sweep line, keyed by lower bound; each is a SweepEvent
   * whose x is where the interval started.
   */
  private SortedTree activeTree;
  /**
   * Obstacles whose open event has been processed but whose close event has not, keyed by lower
   * bound.
   */
  private SortedTree pendingTree;
  /**
   * Events sharing the current sweep x; they are processed together once x advances.
   */
  private YList openEvents;
  private YList closeEvents;

  /**
   * Shared by both trees so remove finds an entry by event index, which lets a close event remove
   * the open event of the same obstacle.
   */
  private FlagEquivalence equality;

  /**
   * Patch events used by runSweep; horizontal ones drive the sweep, vertical ones are consumed
   * alongside.
   */
  private YList horizontalEvents;
  private YList verticalEvents;
  /**
   * Open and close events of all obstacles of the current pass.
   */
  private YList events;

  // temp tree
  private SortedTree tempTree;

  //**************************************************
  // structures for finding free rows resp. columns
  private NodeList nodes;
  private EdgeList edges;

  /**
   * Each list is replaced at the start of its pass, so only the last run's patches remain.
   */
  private YList verticalSegments; // collect sight patch vertical segments
  private YList horizontalSegments; // collect sight patch horizontal segments

  /**
   * Built only in full mode: each patch maps to a YList of crossing patches of the other
   * orientation, appended on both sides.
   */
  private IntervalNodeMap adjacency; // store adjacency in sight patch graph snapshot
  /**
   * Maps each patch to the SweepData of the event it was closed from; filled by collectNeighbors.
   */
  private IntervalNodeMap segmentData; // sweep data for sight patches
  /**
   * One SweepData per obstacle node; the vertical pass fills its north and south lists, the
   * horizontal pass its west and east lists.
   */
  private NodeMap nodeData; // sweep data for nodes

  /**
   * SweepData of active interval events, created in mergeSweepLists and of node open events,
   * created in addNodeEvents.
   */
  private EventDataMap eventData; // sweep data for events

  /**
   * These counters are only ever incremented, so they add up over both passes and over repeated
   * computeLayout calls.
   */
  private int obstacleCount = 0; // count additional obstacles of edges
  private int intersectionCount = 0; // count intersections of sight patches

  //**************************************************
  // used to check sight patch intersections
  private static final double EPSILON = .01d;
  /**
   * Selects which list createSegment fills and whether it swaps coordinates back, which side pair
   * the neighbor helpers write, and how isPortFree maps directions to sides.
   */
  private boolean verticalPass;

  //**************************************************
  // public
  // use all nodes and edges of the graph as obstacles
  public OrthogonalSweepline(LayoutGraph graph)
  {
    this.graph = graph;
    // The node and edge cursors are copied into lists here, so elements added to the graph later
    // are not obstacles.
    nodes = new NodeList(graph.getNodeCursor());
    edges = new EdgeList(graph.getEdgeCursor());
    resetDefaults();
  }


  // use all nodes and the given edges as obstacles
  public OrthogonalSweepline(LayoutGraph graph, EdgeList edges)
  {
    this.graph = graph;
    nodes = new NodeList(graph.getNodeCursor());
    // The given edge list object itself is kept and read in each pass; all nodes of the graph
    // still become obstacles.
    this.edges = edges;
    resetDefaults();
  }


  // use only the nodes and edges marked in the given data provider keys as obstacles
  public OrthogonalSweepline(LayoutGraph graph, Object nodeLimits, Object edgeLimits)
  {
    this.graph = graph;

    // apply node filter
    if (nodeLimits != null)
    {
      // A non-null key needs a registered data provider, as its getBool is called directly; only
      // nodes it reports true for become obstacles.
      IDataProvider dpNodeLimits = this.graph.getDataProvider(nodeLimits);
      nodes = new NodeList();
      for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next())
      {
        if (dpNodeLimits.getBool(nc.node()))
          nodes.add(nc.node());
      }
    }
    else
    {
      nodes = new NodeList(this.graph.getNodeCursor());
    }


    // apply edge filter
    if (edgeLimits != null)
    {
      // Same filter for edges: only edges the provider reports true for become obstacles and are
      // ignored by isPortFree.
      IDataProvider dpEdgeLimits = this.graph.getDataProvider(edgeLimits);
      edges = new EdgeList();
      for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
      {
        if (dpEdgeLimits.getBool(ec.edge()))
          edges.add(ec.edge());
      }
    }
    else
    {
      edges = new EdgeList(this.graph.getEdgeCursor());
    }
    resetDefaults();
  }


  private void resetDefaults()
  {
    // eventCounter is reset only here, so event indices stay distinct across passes and repeated
    // computeLayout calls.
    eventCounter = 0;
    mode = MODE_SIMPLE;
    halo = 3;
    boundsSet = false;
    haloOverridden = false;
    extendedSegments = false;
    fineSegments = false;
  }


  //**************************************************
  // Inner class rectangle
  static class SegmentRect extends YRectangle
  {
    Interval segment;


    SegmentRect(Interval sw)
    {
      // Width and height come from the patch's corners, e.g. min (0,20) and max (50,30) give a
      // rectangle at x 0, y 20, of width 50 and height 10.
      super(sw.min.x, sw.min.y, sw.max.x - sw.min.x, sw.max.y - sw.min.y);
      segment = sw;
    }

    /**
     * The intersection algorithm reads each object's box from here; the rectangle serves as its
     * own box.
     */
    @Override
    public YRectangle getBoundingBox()
    {
      return this;
    }
  }


  /**
   * Takes a rectangle in sweep coordinates: fx is the start on the sweep axis, fy the lower bound
   * on the sweep line, fw and fh the extents. During the horizontal pass the graph is mirrored, so
   * x and y are exchanged to store real coordinates, e.g. sweep rectangle (10, 0, 20, 100) becomes
   * min (0,10) and max (100,30).
   */
  private Interval createSegment(double fx, double fy, double fw, double fh)
  {
    Interval segment;
    if(verticalPass)
    {
      if (fineSegments)
      {
        segment = new FlaggedSegment(fx, fy, fx + fw, fy + fh, true);
      }
      else
      {
        if (extendedSegments)
        {
          segment = new NestedSegment(fx, fy, fx + fw, fy + fh, true);
        }
        else
        {
          segment = new Interval(fx, fy, fx + fw, fy + fh, true);
        }
      }
      verticalSegments.add(segment);
      return segment;
    }

    if (fineSegments)
    {
      segment = new FlaggedSegment(fy, fx, fy + fh, fx + fw, false);
    }
    else
    {
      if (extendedSegments)
      {
        segment = new NestedSegment(fy, fx, fy + fh, fx + fw, false);
      }
      else
      {
        segment = new Interval(fy, fx, fy + fh, fx + fw, false);
      }
    }
    horizontalSegments.add(segment);
    return segment;
  }


  // refer to sweep events as segment coordinates cross or overlap
  private void connectSegments(SweepEvent eseg1, SweepEvent eseg2)
  {
    // Both patches need the lists initAdjacency creates; the link is stored on both sides so
    // either patch reaches the other, and each call counts one intersection.
    Interval seg1 = (Interval)eseg1.getOwner();
    Interval seg2 = (Interval)eseg2.getOwner();
    // in recognition of duality, update both sides
    ((YList)adjacency.get(seg1)).add(seg2);
    ((YList)adjacency.get(seg2)).add(seg1);
    intersectionCount++;
  }


  // refer to segment in context of source
  private void updateSegmentFlags(SweepEvent segEvent, SweepEvent patchEvent, byte sideFlag)
  {

    // segEvent is a pending node obstacle and patchEvent an active free interval; the node records
    // the patch event on the side where it lies and the patch's data records the node on the
    // opposite side. Taking larger y as south, as isPortFree does, a FLAG_SOURCE patch ends above
    // the node, so it is the node's north patch and the node is the patch's south node.
    Node seg0 = (Node)segEvent.getOwner();
    SweepData sed = (SweepData)eventData.get(patchEvent);

    // The node is one of the obstacle nodes, each of which got its SweepData in initSweepData.
    SweepData sdd = (SweepData)nodeData.get(seg0);

    if(this.verticalPass)
    {
      switch(sideFlag)
      {
        // access north from source event
        case FLAG_SOURCE:
          sdd.addNorthPatch(patchEvent);
          sed.setSouthNode(seg0);
          break;
        case FLAG_TARGET:
          sdd.addSouthPatch(patchEvent);
          sed.setNorthNode(seg0);
          break;
      }
      return;
    }

    // In the mirrored pass the sweep line runs along real x, so the same two cases become west and
    // east.
    switch (sideFlag)
    {
      // access west from source event
      case FLAG_SOURCE:
        sdd.addWestPatch(patchEvent);
        sed.setEastNode(seg0);
        break;
      // access east from target event
      case FLAG_TARGET:
        sdd.addEastPatch(patchEvent);
        sed.setWestNode(seg0);
        break;
    }
  }


  // refer to segment in context of source
  private void updateSegmentLinks(SweepEvent sed, SweepEvent syp, byte sideFlag)
  {
    // Used when node and patch touch exactly. The patch's data remembers the last node linked on
    // each side, so repeated calls for the same patch and node add the link only once; a different
    // node on that side replaces the remembered one and is added.
    Node seg0 = (Node)sed.getOwner();

    SweepData sdd = (SweepData)eventData.get(syp);
    SweepData sdo = (SweepData)nodeData.get(seg0);

    // each node is linked only once per side
    if(verticalPass)
    {
      switch(sideFlag)
      {
        case FLAG_SOURCE:
          if(sdd.getSouthLinkNode() != seg0)
          {
            sdo.addNorthLink(syp);
            sdd.setSouthLinkNode(seg0);
          }
          break;
        case FLAG_TARGET:
          if(sdd.getNorthLinkNode() != seg0)
          {
            sdo.addSouthLink(syp);
            sdd.setNorthLinkNode(seg0);
          }
          break;
      }
      return;
    }

    switch (sideFlag)
    {
      case FLAG_SOURCE:
        if (sdd.getEastLinkNode() != seg0)
        {
          sdo.addWestLink(syp);
          sdd.setEastLinkNode(seg0);
        }
        break;
      case FLAG_TARGET:
        if (sdd.getWestLinkNode() != seg0)
        {
          sdo.addEastLink(syp);
          sdd.setWestLinkNode(seg0);
        }
        break;
    }
  }


  // swap x and y of all edge points and node boxes
  private void swapCoordinates()
  {
    // Mirrors the whole graph across the diagonal: relative port offsets, bends and node boxes are
    // swapped, and calling it twice restores the graph, which sweepHorizontally relies on. Every
    // edge and node of the graph is swapped, not just the obstacle lists.
    for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      graph.setSourcePointRel(e, YPoint.swap(graph.getSourcePointRel(e)));
      graph.setTargetPointRel(e, YPoint.swap(graph.getTargetPointRel(e)));

      IEdgeLayout layout = graph.getLayout(e);
      for(int i = 0; i < layout.pointCount(); i++)
      {
        YPoint p = layout.getPoint(i);
        layout.setPoint(i, p.y, p.x);
      }
    }
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      double x = graph.getX(n);
      double y = graph.getY(n);
      double w = graph.getWidth(n);
      double h = graph.getHeight(n);
      // Size is exchanged as well as location, e.g. a box at (10,20) of size 40 by 5 becomes a box
      // at (20,10) of size 5 by 40.
      graph.setSize(n, h, w);
      graph.setLocation(n, y, x);
    }
  }


  // swap x and y of the bounding box
  private void swapBoundsAxes()
  {
    // Mirrors the box the same way as the graph, so sentries and closing patches keep using
    // matching borders during the horizontal pass.
    boundingBox.setFrame(boundingBox.getY(), boundingBox.getX(), boundingBox.getHeight(), boundingBox.getWidth());
  }



  // define layout mode: full mesh, vertical or horizontal sweep
  public void setMode(byte mode)
  {
    // Read once per computeLayout call; see the mode constants for which passes each value runs.
    this.mode = mode;
  }


  // convenience method to reuse bounding box
  public void setBoundingBox(Rectangle2D bb)
  {
    // Values are copied, so later changes to bb do not reach the sweep; a box set here is used
    // exactly as given, without halo padding.
    if (boundingBox != null)
    {
      boundingBox.setFrame(bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight());
    }
    else
    {
      boundingBox = new Rectangle2D(bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight());
    }
    boundsSet = true;
  }


  // convenience method to set haloOverride
  public void setHaloOverride(double haloOverride)
  {
    // Used only when the box is computed; the value is truncated to an int, e.g. 12.7 pads by 12
    // on every side.
    this.haloOverride = haloOverride;
    haloOverridden = true;
  }


  // define halo for free rows and columns
  public void setHalo(double halo)
  {
    // The sign is dropped and zero becomes 0.5, e.g. -4 gives a halo of 4.
    if (Math.abs(halo) > 0.0d)
      this.halo = Math.abs(halo);
    else
      this.halo = .5d;
  }


  // sweep creates nested segments
  public void setExtendedSegments(boolean extendedSegments)
  {
    // Turns on patch-to-patch back links, which need the NestedSegment type and are cleaned up by
    // resetPatchLinks.
    this.extendedSegments = extendedSegments;
  }


  // sweep creates flagged segments (implies extended segments)
  public void setFineSegments(boolean fineSegments)
  {
    // computeLayout also turns on extended segments when this is set.
    this.fineSegments = fineSegments;
  }


  // retrieve results of the sweep
  public YList getVerticalSegments()
  {
    // Null until the matching pass has run; patches of both lists hold real coordinates.
    return verticalSegments;
  }


  public YList getHorizontalSegments()
  {
    return horizontalSegments;
  }


  /**
   * Both passes write into this map, which initSweepData replaces on each computeLayout call.
   */
  public IDataProvider getSegmentData()
  {
    return segmentData;
  }


  /**
   * After a pass, each node's side lists for that pass hold deduplicated Interval objects rather
   * than SweepEvents, see collectNeighbors.
   */
  public IDataProvider getNodeData()
  {
    return nodeData;
  }


  /**
   * Assigned only in full mode; other modes leave what an earlier full run built, or null.
   */
  public IDataProvider getAdjacency()
  {
    return adjacency;
  }


  public String describe()
  {
    // Reports graph.nodeCount rather than the filtered node list, together with counters that add
    // up over all passes and runs.
    StringBuffer output = new StringBuffer();
    output.append("\n" + "===Orthogonal Sweepline===" + "\n");
    output.append("Number of obstacles (nodes) = " + graph.nodeCount() + "\n");
    output.append("Number of additional obstacles (edge segments) = " + obstacleCount + "\n");
    output.append("BoundingBox = " + boundingBox + "\n");
    output.append("Halo = " + halo + "\n");
    output.append("Number of vertical sight patches = " + (verticalSegments == null ? 0 : verticalSegments.size()) + "\n");
    output.append("Number of horizontal sight patches = " + (horizontalSegments == null ? 0 : horizontalSegments.size()) + "\n");
    output.append("Number of sight patch intersections = " + intersectionCount + "\n");
    output.append("===Orthogonal Sweepline===" + "\n");
    return output.toString();
  }


  // auto-generates bounding box, if necessary augmenting the halo...
  private void padBoundingBox()
  {
    // Example with the default halo 3 and no override: inflation is 30, so a computed box
    // (0,0,100,50) becomes (-30,-30,160,110). A box set by setBoundingBox returns early and is
    // used as given.
    if(!boundsSet)
    {
      boundingBox =  computeBoundingBox();
    }
    else
    {
      return;
    }
    int inflation;
    if(haloOverridden)
    {
      inflation = (int)haloOverride;
    }
    else
    {
      inflation = (int)(10 * halo);
    }
    boundingBox.setFrame(boundingBox.getX() - inflation, boundingBox.getY() - inflation, boundingBox.getWidth() + 2 * inflation, boundingBox.getHeight() + 2 * inflation);
  }


  private Rectangle2D computeBoundingBox()
  {
    // An empty graph yields a zero box at the origin, which padBoundingBox still inflates.
    if (graph.isEmpty())
    {
      // empty graph: provide empty bounding box
      return new Rectangle2D(0d, 0d, 0d, 0d);
    }
    else
    {
      Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, nodes.nodes(), edges.edges()); //using selected nodes and edges
      // Bounds over the obstacle nodes and edges are truncated toward zero, e.g. x 10.7 becomes 10
      // and width 99.9 becomes 99.
      return new Rectangle2D((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
    }
  }


  // initialize commonly used structures prior to sweep
  private void initStructures()
  {
    // Called at the start of each pass, so no tree or bucket state carries over between passes.
    equality = new FlagEquivalence();
    events = new YList();
    activeTree = new SortedTree(this, equality);
    pendingTree = new SortedTree(this, equality);
    openEvents = new YList();
    closeEvents = new YList();
  }


  private void initSweepData()
  {
    // Runs once per computeLayout; both passes then write into these maps, each on its own pair of
    // sides.
    eventData = new EventDataMap();
    segmentData = new IntervalNodeMap();
    nodeData = new NodeMap();

    INodeCursor iterator;

    for (iterator = nodes.nodes(); iterator.ok(); iterator.next())
    {
      nodeData.set((Node)iterator.current(), new SweepData());
    }
  }


  //**************************************************
  // initialize adjacency structures
  private void initAdjacency()
  {
    // Must run after both passes and before computeIntersections, because connectSegments and the
    // intersection checker append to these lists without creating them.
    adjacency = new IntervalNodeMap();
    ICursor iterator = null;

    iterator = horizontalSegments.cursor();
    while (iterator.ok())
    {
      Interval segment = (Interval)iterator.current();
      adjacency.set(segment, new YList());
      iterator.next();
    }

    iterator = verticalSegments.cursor();
    while (iterator.ok())
    {
      Interval segment = (Interval)iterator.current();
      adjacency.set(segment, new YList());
      iterator.next();
    }
  }


  private void collectNeighbors()
  {
    // Runs at the end of each pass; first each new patch is mapped to the data of its event, where
    // getEvent prefers the event taken out of the active tree.
    YList sweptSegments = this.verticalPass ? verticalSegments : horizontalSegments;
    // take care of segment layer
    ICursor iterator = sweptSegments.cursor();
    while (iterator.ok())
    {
      Interval segment = (Interval)iterator.current();
      SweepEvent event = segment.getEvent();
      SweepData segmentData = (SweepData)eventData.get(event);
      this.segmentData.set(segment, segmentData);
      iterator.next();
    }

    // take care of node layer
    if(this.verticalPass)
    {
      // Only this pass's two sides are converted, because filterSegments casts entries to
      // SweepEvent and the other pass's sides already hold Interval objects.
      for(iterator = nodes.nodes(); iterator.ok(); iterator.next())
      {
        SweepData sdd = (SweepData)nodeData.get((Node)iterator.current());
        sdd.southPatches = filterSegments(sdd.southPatches);
        sdd.northPatches = filterSegments(sdd.northPatches);
        sdd.northLinks = filterSegments(sdd.northLinks);
        sdd.southLinks = filterSegments(sdd.southLinks);
      }
      return;
    }
    for(iterator = nodes.nodes(); iterator.ok(); iterator.next())
    {
      SweepData sdd = (SweepData)nodeData.get((Node)iterator.current());
      sdd.westPatches = filterSegments(sdd.westPatches);
      sdd.eastLinks = filterSegments(sdd.eastLinks);
      sdd.eastPatches = filterSegments(sdd.eastPatches);
      sdd.westLinks = filterSegments(sdd.westLinks);
    }
  }


  // delete duplicate entries
  private YList filterSegments(YList input)
  {
    // Turns a list of patch events into their patches, dropping events without a patch and only
    // consecutive repeats, e.g. events of patches A, A, B, A yield A, B, A.
    YList doubleBuffer = new YList();

    ICursor iterator = input.cursor();
    Interval last = null;
    while (iterator.ok())
    {
      SweepEvent event = (SweepEvent)iterator.current();
      Interval segment = (Interval)event.getOwner();

      // ignore sentries
      if (segment != last && segment != null)
      {
        doubleBuffer.add(segment);
      }
      last = segment;
      iterator.next();
    }
    return doubleBuffer;
  }


  /**
   * Casts to NestedSegment, so it runs only with extended segments. For each patch of the pass it
   * removes that patch from the lists of every patch it links to, so afterwards no two patches of
   * the pass link each other both ways; which direction remains depends on list order.
   */
  private void resetPatchLinks()
  {
    ICursor iterator;
    if(verticalPass)
    {
      iterator = verticalSegments.cursor();
      while(iterator.ok())
      {
        Interval convey = (Interval)iterator.current();
        ICursor patchObserver = ((NestedSegment)convey).linkedSegments.cursor();
        while(patchObserver.ok())
        {
          NestedSegment subConvey = (NestedSegment)patchObserver.current();
          subConvey.linkSegment(false, (NestedSegment)convey);
          patchObserver.next();
        }
        iterator.next();
      }
      return;
    }
    // reset horizontal swept segments
    iterator = horizontalSegments.cursor();
    while(iterator.ok())
    {
      Interval patch = (Interval)iterator.current();
      ICursor patchObserver = ((NestedSegment)patch).linkedSegments.cursor();
      while(patchObserver.ok())
      {
        NestedSegment subConvey = (NestedSegment)patchObserver.current();
        subConvey.linkSegment(false, (NestedSegment)patch);
        patchObserver.next();
      }
      iterator.next();
    }
  }


  /**
   * Drops the per-pass trees and buckets; the result lists and data maps stay for the getters.
   */
  private void releaseStructures()
  {
    equality = null;
    events = null;
    activeTree = null;
    pendingTree = null;
    openEvents = null;
    closeEvents = null;
  }


  //**************************************************
  // Layout Phase
  public void computeLayout()
  {
    // The box is padded first because sentries and closing patches use its borders, and SweepData
    // is created before any pass fills it. In full mode the vertical pass runs first, then the
    // mirrored horizontal pass, then adjacency lists are created before intersections are
    // computed.
    padBoundingBox();
    initSweepData();

    // fine segments are extended segments, too
    if(fineSegments) {
      // The link code casts patches to NestedSegment and is guarded by extendedSegments alone, so
      // this keeps FlaggedSegment patches linked too.
      extendedSegments = true;
    }

    if (mode == MODE_FULL)
    {
      sweepVertically();
      sweepHorizontally();
      initAdjacency();
      computeIntersections();
      return;
    }

    if (mode == MODE_VERTICAL)
    {
      sweepHorizontally();
      return;
    }
    sweepVertically();
  }


  // determine intersections of horizontal and vertical sight patches
  void computeIntersections()
  {
    // (1) set up objects used during intersection checking
    YList segmentRectangles = new YList();
    // collect horizontal segments
    ICursor segmentCursor = horizontalSegments.cursor();
    while(segmentCursor.ok())
    {
      // Patches of both orientations go into one list, so the algorithm also reports
      // same-orientation pairs, which the checker ignores.
      SegmentRect srect = new SegmentRect((Interval)segmentCursor.current());
      segmentRectangles.add(srect);
      segmentCursor.next();
    }

    // collect vertical segments
    segmentCursor = verticalSegments.cursor();
    while(segmentCursor.ok())
    {
      SegmentRect srect = new SegmentRect((Interval)segmentCursor.current());
      segmentRectangles.add(srect);
      segmentCursor.next();
    }

    // Work rectangles shared by the checker for every pair, so none is allocated per pair.
    Rectangle2D probeA = new Rectangle2D();
    Rectangle2D probeB = new Rectangle2D();
    Rectangle2D sharedSpace = new Rectangle2D();

    // The checker links only a vertical and a horizontal patch whose overlap exceeds EPSILON in
    // both width and height, so patches that merely touch stay unlinked. Example: vertical x
    // 0..10, y 0..100 and horizontal x 5..50, y 20..30 overlap 5 by 10 and are linked; a
    // horizontal patch starting at x 10 overlaps with width 0 and is not.
    IntersectionAlgorithm.intersect(segmentRectangles, new IntersectionChecker(this, probeA, probeB, sharedSpace, EPSILON));
  }


  //**************************************************
  // vertical sweep
  private void sweepVertically()
  {
    // A new list per run, so patches of an earlier computeLayout are dropped.
    verticalPass = true;
    verticalSegments = new YList();
    sweepEvents();
  }


  //**************************************************
  // horizontal sweep: done as a vertical sweep on swapped coordinates
  private void sweepHorizontally()
  {
    // verticalPass must be false before sweeping so createSegment swaps patch coordinates back and
    // isPortFree maps directions to real sides; the box is mirrored together with the graph and
    // both are restored afterwards.
    verticalPass = false;
    horizontalSegments = new YList();
    swapBoundsAxes();
    swapCoordinates();
    sweepEvents();
    // upon return: swap back swapped coordinates...
    swapCoordinates();
    swapBoundsAxes();
  }


  private void addSentinelEvent()
  {
    eventCounter++;
    // The first free interval spans the full box height from the left border; it lives only in the
    // active tree, not in the event list.
    SweepEvent sentry = new SweepEvent(boundingBox.getX(), boundingBox.getY(), boundingBox.getY() + boundingBox.getHeight(), (byte) 8, eventCounter);
    activeTree.insert(boundingBox.getY(), sentry);
  }


  private void createSegmentsFromEvents()
  {
    // Every interval still open after the last bucket is removed from the tree and closed into a
    // patch at the right border of the box.
    ICursor iterator = activeTree.toList().cursor();
    // close the remaining segments at the right border of the bounding box
    while(iterator.ok())
    {
      SweepEvent eventLeft = (SweepEvent)iterator.current();
      double slx = eventLeft.getX();
      double sly = eventLeft.getMinY();
      // remove matches by index and returns the stored event, whose owner is set along with the
      // listed one so getEvent and collectNeighbors find the patch.
      SweepEvent eventRight = (SweepEvent)activeTree.remove(sly, eventLeft);
      double srx = boundingBox.getX() + boundingBox.getWidth();
      double sry = boundingBox.getY() + boundingBox.getHeight();
      Interval segment = createSegment(slx, sly, srx - slx, sry - sly);
      eventRight.setOwner(segment);
      eventLeft.setOwner(segment);
      segment.setEvents(eventRight, eventLeft);
      if(extendedSegments)
      {
        NestedSegment crossing = (NestedSegment)segment;
        // The patch links back to the patches that earlier buckets recorded on its event.
        crossing.linkSegments(true, eventRight.linkedSegments);
      }
      iterator.next();
    }
  }


  /**
   * One pass over the sorted events, grouped by x. When x advances, the previous bucket is
   * processed with its closing events before its opening ones, so an obstacle ending at x frees
   * its space before one starting at the same x cuts it, e.g. a node spanning x 10..30 and one
   * spanning x 30..50 share the bucket at 30.
   */
  private void sweepEvents()
  {
    initStructures();
    // add node and edge events
    addNodeEvents();
    addEdgeObstacles();
    // sort events by position, then by lower and upper bound
    events.sort(new SegmentEventComparator());
    YList sortedEvents = events;
    addSentinelEvent();
    ICursor segmentCursor = sortedEvents.cursor();
    // An empty node and edge set leaves the list empty, because the sentinel goes into the tree,
    // not this list; the sweep position then starts at the left border.
    double sweepLinePosition = segmentCursor.ok() ? ((SweepEvent)segmentCursor.current()).getX() : boundingBox.getX();
    // The graph's abort handler is polled once per event.
    AbortHandler ah = AbortHandler.getFromGraph(graph);
    while (segmentCursor.ok())
    {
      ah.check();

      SweepEvent event = (SweepEvent)segmentCursor.current();

      ////////////////////////////////////////////////////
      // (2) check event type and sweep position
      double eventPosition = event.getX();
      // The first event equals the start position and is only bucketed; each bucket is processed
      // when the first event with a larger x arrives, and the last one after the loop.
      if (eventPosition > sweepLinePosition)
      {
        // on update sweep line, construct current's segments
        sweepLinePosition = event.getX();
        processClosingEdges();
        processOpeningEdges();
        openEvents.clear();
        closeEvents.clear();
      }
      // detect open boundary and segment_start
      if (event.getType() == 8)
      {
        openEvents.add(event);
      }

      // detect close boundary and segment_end
      if (event.getType() == -8)
      {
        closeEvents.add(event);
      }
      segmentCursor.next();
    }

    processClosingEdges();
    processOpeningEdges();
    openEvents.clear();
    closeEvents.clear();

    // attach end points
    createSegmentsFromEvents();
    collectNeighbors();

    if(extendedSegments)
    {
      resetPatchLinks();
    }
    releaseStructures();
  }


  // sweep over the horizontal sight patches and connect the vertical ones crossing them
  private void runSweep()
  {
    // Horizontal patch events drive the sweep in x, while vertical patch events are read from a
    // second sorted cursor that only moves forward across buckets.
    openEvents = new YList();
    closeEvents = new YList();

    // prepare hidden event structures
    equality = new FlagEquivalence();
    horizontalEvents = new YList();
    buildHorizontalEvents();
    YList lx = horizontalEvents;

    verticalEvents = new YList();
    buildVerticalEvents();
    YList ly = verticalEvents;

    // initialize data structures
    tempTree = new SortedTree(this, equality);

    ICursor sweepEventsX = lx.cursor();
    ICursor sweepEventsY = ly.cursor();
    double sweepLinePosition = ((SweepEvent)sweepEventsX.current()).getX();
    while(sweepEventsX.ok())
    {
      // retrieve current sweep event
      SweepEvent event = (SweepEvent)sweepEventsX.current();

      ////////////////////////////////////////////////////
      // (2) check event type and sweep position
      double eventPosition = event.getX();
      if (eventPosition > sweepLinePosition)
      {
        // on update sweep line, construct current segments
        sweepLinePosition = event.getX();

        processCloseEvents(sweepEventsY);
        flushOpenEvents();
        // clear the queue buckets
        openEvents.clear();
        closeEvents.clear();
      }

      // detect open boundary and segment_start
      if (event.getType() == 8)
      {
        openEvents.add(event);
      }

      // detect close boundary and segment_end
      if(event.getType() == -8)
      {
        closeEvents.add(event);
      }
      // next sweep event
      sweepEventsX.next();
    }

    processCloseEvents(sweepEventsY);
    flushOpenEvents();
    // clear the queue buckets
    openEvents.clear();
    closeEvents.clear();
    // memory cleanup
    equality = null;
    horizontalEvents = null;
    verticalEvents = null;
    tempTree = null;
    // memory cleanup
    openEvents = null;
    closeEvents = null;
  }


  // Insert upcoming segments from the open events bucket...
  private void flushOpenEvents()
  {
    // Runs after processCloseEvents for the same bucket, so horizontal patches opening there are
    // seen by vertical events consumed at later buckets.
    if(openEvents.isEmpty())
    {
      return;
    }
    ICursor iterator = openEvents.cursor();
    do
    {
      // retrieve current sweep event
      SweepEvent openEvent = (SweepEvent)iterator.current();
      tempTree.insert(openEvent.getMinY(), openEvent);
      iterator.next();
    }
    while(iterator.ok());
  }


  // connect the crossing sight patches up to the current sweep position
  private void processCloseEvents(ICursor sweepEventsY)
  {

    // Consumes vertical patch events from the shared cursor while x has not passed the bucket's x.
    // Each vertical close event is connected to every open horizontal patch whose y span lies
    // within its own and which started at or before that x, e.g. a vertical patch over y 0..100
    // meets one over 20..30 but not one over 90..110. Only then are the bucket's horizontal
    // patches removed, so those ending at this x can still be connected.
    if(closeEvents.isEmpty())
    {
      return;
    }
    ICursor closeEventsIterator = closeEvents.cursor();
    // retrieve sweep positions of current event
    double sweepEventX = ((SweepEvent)closeEventsIterator.current()).getX();
    double sweepEventY = 0;
    if(sweepEventsY.ok())
    {
      sweepEventY = ((SweepEvent)sweepEventsY.current()).getX();
    }
    while(sweepEventsY.ok() && sweepEventY <= sweepEventX)
    {
      SweepEvent pe = (SweepEvent)sweepEventsY.current();
      sweepEventY = pe.getX();
      if(pe.getType() == -8)
      {
        // try to connect segments
        double py0 = pe.getMinY();
        double py1 = pe.getMaxY();
        ICursor iterator0 = tempTree.toList().cursor();
        while(iterator0.ok())
        {
          SweepEvent se = (SweepEvent)iterator0.current();
          double sy0 = se.getMinY();
          double sy1 = se.getMaxY();
          if(py0 <= sy0 && py1 >= sy1 && se.getX() <= sweepEventY)
          {
            connectSegments(pe, se);
          }
          iterator0.next();
        }
      }
      sweepEventsY.next();
    }
    // close all segments of the bucket
    while(closeEventsIterator.ok())
    {
      SweepEvent event = (SweepEvent)closeEventsIterator.current();
      tempTree.remove(event.getMinY(), event);
      closeEventsIterator.next();
    }
  }


  private void processClosingEdges()
  {
    // Without closing obstacles nothing changes; the code below needs at least one to take the
    // sweep x from.
    if(closeEvents.isEmpty())
    {
      return;
    }
    // First loop: for each closing obstacle, every active interval overlapping or touching its
    // span is removed and, if it has positive width, closed into a patch ending at the obstacle's
    // x; then the obstacle's open event is removed from the pending tree by index.
    SweepEvent sy0 = null;
    YList segments = null;
    if(extendedSegments)
    {
      segments = new YList();
    }
    // process upcoming end points
    ICursor closeEventsIterator = closeEvents.cursor();
    do
    {
      if(closeEventsIterator.ok())
      {
        sy0 = (SweepEvent)closeEventsIterator.current();
      }
      else
      {
        break;
      }
      double sx = sy0.getMinY();
      double sy1 = sy0.getMaxY();
      ICursor activeTreeIterator = activeTree.toList().cursor();
      do
      {
        if(activeTreeIterator.ok() == false)
        {
          break;
        }
        SweepEvent location = (SweepEvent)activeTreeIterator.current();
        double lx0 = location.getMinY();
        double ly1 = location.getMaxY();
        // Touching counts: an interval ending exactly where the obstacle begins is closed here
        // too.
        if(! (ly1 < sx))
        {
          // active segments are sorted by their lower bound, no later one overlaps
          if(lx0 > sy1)
          {
            break;
          }
          SweepEvent location2 = (SweepEvent)activeTree.remove(lx0, location);
          // An interval opened at this same x has zero width and is removed without a patch.
          if(sy0.getX() > location.getX())
          {
            double slx = location.getX();
            double sly = lx0;
            Interval awoken = createSegment(slx, sly, sy0.getX() - slx, ly1 - sly);
            if(location2.getOwner() instanceof Edge)
            {
              awoken.markEdgeBounded();
            }
            location2.setOwner(awoken);
            location.setOwner(awoken);
            awoken.setEvents(location2, location);
            if(extendedSegments)
            {
              // Patches of this bucket are collected so every new free interval created below
              // links back to them.
              segments.add(awoken);
              NestedSegment crossing = (NestedSegment)awoken;
              crossing.linkSegments(true, location2.linkedSegments);
            }
          }

        }
        activeTreeIterator.next();
      }
      while(true);
      pendingTree.remove(sy0.getMinY(), sy0);
      closeEventsIterator.next();
    }
    while(true);
    // create sentry segments to mark gaps in pending and recover flow
    double ux0 = 0;
    // All close events of a bucket share x, so the last one gives the x where the new free
    // intervals start.
    double ux1 = sy0.getX();
    double oy0 = boundingBox.getY();
    double uy0 = oy0;
    double uy1 = 0;
    double sy1 = 0;
    ICursor pendingTreeIterator = pendingTree.toList().cursor();
    ICursor activeTreeIterator = activeTree.toList().cursor();
    int ac = pendingTreeIterator.size();
    // nothing pending: one sentry spans the whole bounding box
    if(ac == 0)
    {
      eventCounter++;
      SweepEvent split = new SweepEvent(ux1, boundingBox.getY(), boundingBox.getY() + boundingBox.getHeight(), (byte) 8, eventCounter);
      activeTree.insert(boundingBox.getY(), split);
      if(extendedSegments)
      {
        ICursor segmentsIterator = segments.cursor();
        while(segmentsIterator.ok())
        {
          split.linkSegment(true, (Interval)segmentsIterator.current());
          segmentsIterator.next();
        }
      }
      mergeSweepLists();
      return;
    }
    ac = activeTreeIterator.size();
    // nothing active: fill all gaps between the pending segments
    if(ac == 0)
    {
      // Example with a box from y 0 to 100 and pending obstacles 20..40 and 60..80: the loop adds
      // intervals 0..20 and 40..60, and the final one below runs from 80 to 100, starting at the
      // last pending obstacle's upper bound.
      do
      {
        sy0 = (SweepEvent)pendingTreeIterator.current();
        ux0 = sy0.getMinY();
        sy1 = sy0.getMaxY();
        if(ux0 > oy0)
        {
          // split pending into sentry segments
          eventCounter++;
          SweepEvent split = new SweepEvent(ux1, oy0, ux0, (byte) 8, eventCounter);
          activeTree.insert(oy0, split);
          if(extendedSegments)
          {
            ICursor segmentsIterator = segments.cursor();
            while(segmentsIterator.ok())
            {
              split.linkSegment(true, (Interval)segmentsIterator.current());
              segmentsIterator.next();
            }
          }
        }
        uy0 = sy0.getMaxY();
        if(sy1 > oy0)
        {
          oy0 = sy1;
        }
        pendingTreeIterator.next();
      }
      while(pendingTreeIterator.ok());
      // add final sentry from the last pending segment to the border
      ux0 = boundingBox.getY() + boundingBox.getHeight();
      eventCounter++;
      SweepEvent split = new SweepEvent(ux1, uy0, ux0, (byte) 8, eventCounter);
      activeTree.insert(uy0, split);
      if(extendedSegments)
      {
        ICursor segmentsIterator = segments.cursor();
        while(segmentsIterator.ok())
        {
          split.linkSegment(true, (Interval)segmentsIterator.current());
          segmentsIterator.next();
        }
      }
      mergeSweepLists();
      return;
    }
    // Walks the gaps between pending obstacles from the top of the box. Each round finds the next
    // gap [uy0, uy1], raising oy0 over overlapping obstacles; when none remains the gap runs to
    // the box bottom and ends the loop. Pending 20..40 and 60..80 in a 0..100 box give gaps 0..20,
    // 40..60 and 80..100.
    while(oy0 < boundingBox.getY() + boundingBox.getHeight())
    {
      // find the next gap between the pending segments
      boolean sweet = false;
      while(pendingTreeIterator.ok() && !sweet)
      {
        sy0 = (SweepEvent)pendingTreeIterator.current();
        ux0 = sy0.getMinY();
        sy1 = sy0.getMaxY();
        if(ux0 <= oy0)
        {
          if(sy1 > oy0)
          {
            // track highest ceiling first
            oy0 = sy1;
          }
        }
        else
        {
          sweet = true;
          uy0 = oy0;
          uy1 = ux0;
          oy0 = sy1;
        }
        pendingTreeIterator.next();
      }
      if(!sweet)
      {
        uy0 = oy0;
        uy1 = boundingBox.getY() + boundingBox.getHeight();
        oy0 = uy1;
      }
      // no sentry if the next active segment starts before the end of the gap
      boolean handled = false;
      // A new interval is added only when the next active interval lies wholly below the gap;
      // otherwise the gap counts as covered by that interval, which is then stepped past. Once no
      // active interval is left, every remaining gap gets one.
      if(activeTreeIterator.ok())
      {
        sy0 = (SweepEvent)activeTreeIterator.current();
        ux0 = sy0.getMinY();
        sy1 = sy0.getMaxY();
        if(ux0 > uy1)
        {
          eventCounter++;
          SweepEvent split = new SweepEvent(ux1, uy0, uy1, (byte) 8, eventCounter);
          activeTree.insert(uy0, split);
          if(extendedSegments)
          {
            ICursor segmentsIterator = segments.cursor();
            while(segmentsIterator.ok())
            {
              split.linkSegment(true, (Interval)segmentsIterator.current());
              segmentsIterator.next();
            }
          }
        }
        else
        {
          activeTreeIterator.next();
        }
        handled = true;
      }
      if(!handled)
      {
        eventCounter++;
        SweepEvent split = new SweepEvent(ux1, uy0, uy1, (byte) 8, eventCounter);
        activeTree.insert(uy0, split);
        if(extendedSegments)
        {
          ICursor segmentsIterator = segments.cursor();
          while(segmentsIterator.ok())
          {
            split.linkSegment(true, (Interval)segmentsIterator.current());
            segmentsIterator.next();
          }
        }
      }
    }
    // The rebuilt active intervals are related to the remaining pending obstacles.
    mergeSweepLists();
  }


  private void processOpeningEdges()
  {
    if(openEvents.isEmpty())
    {
      return;
    }
    // split the active segments overlapped by the opening obstacles
    ICursor openEventsIterator = openEvents.cursor();
    do
    {
      SweepEvent sy0 = (SweepEvent)openEventsIterator.current();
      double sx = sy0.getMinY();
      double sy1 = sy0.getMaxY();
      // The tree is copied to a list per obstacle, so remainders inserted for this obstacle are
      // not revisited by it but are seen by the next obstacle of the bucket.
      ICursor activeTreeIterator = activeTree.toList().cursor();
      do
      {
        if(activeTreeIterator.ok() == false)
        {
          break;
        }
        SweepEvent location = (SweepEvent)activeTreeIterator.current();
        double lx0 = location.getMinY();
        double ly1 = location.getMaxY();
        if(ly1 < sx)
        {
          activeTreeIterator.next();
          continue;
        }
        // active segments are sorted by their lower bound, no later one overlaps
        if(lx0 > sy1)
        {
          break;
        }
        // Example: an interval opened at x 0 over y 0..100 and a node opening at x 10 over 40..60
        // give a patch from (0,0) to (10,100) and new intervals 0..40 and 60..100 starting at x
        // 10. An interval only touching the node, say 0..40 against 40..60, is also cut and
        // reopened with the same span.
        SweepEvent sly = (SweepEvent)activeTree.remove(lx0, location);
        SweepEvent ssy = null;
        if(lx0 < sx)
        {
          // need to open upper gap segment
          eventCounter++;
          ssy = new SweepEvent(sy0.getX(), lx0, sx, (byte) 8, eventCounter);
          activeTree.insert(lx0, ssy);
        }
        SweepEvent sey = null;
        if(ly1 > sy1)
        {
          // need to open lower gap segment
          eventCounter++;
          sey = new SweepEvent(sy0.getX(), sy1, ly1, (byte) 8, eventCounter);
          activeTree.insert(sy1, sey);
        }
        SweepEvent gap = null;
        // Only a positive width yields a patch; otherwise the remainders inherit the interval's
        // back links so nothing recorded on it is lost.
        if(sy0.getX() > location.getX())
        {
          double slx = location.getX();
          double sly0 = lx0;
          Interval sly1 = createSegment(slx, sly0, sy0.getX() - slx, ly1 - sly0);
          if(sly.getOwner() instanceof Edge)
          {
            sly1.markEdgeBounded();
          }
          sly.setOwner(sly1);
          location.setOwner(sly1);
          sly1.setEvents(sly, location);
          if(extendedSegments)
          {
            // pass down backlinks
            if(ssy != null)
            {
              // Remainders link to the patch just closed, which ends where they start.
              ssy.linkSegment(true, sly1);
            }
            if(sey != null)
            {
              sey.linkSegment(true, sly1);
            }
            if(gap != null)
            {
              gap.linkSegment(true, sly1);
            }
            NestedSegment sly2 = (NestedSegment)sly1;
            // The patch also keeps the back links recorded on its event.
            sly2.linkSegments(true, sly.linkedSegments);
          }
        }
        else
        {
          if(extendedSegments)
          {
            // pass down backlinks
            if(ssy != null)
            {
              ICursor iterator = location.linkedSegments.cursor();
              while(iterator.ok())
              {
                ssy.linkSegment(true, (Interval)iterator.current());
                iterator.next();
              }
            }
            if(sey != null)
            {
              ICursor iterator = location.linkedSegments.cursor();
              while(iterator.ok())
              {
                sey.linkSegment(true, (Interval)iterator.current());
                iterator.next();
              }
            }
          }
        }
        activeTreeIterator.next();
      }
      while(true);
      // The obstacle stays pending, keyed by lower bound, until its close event removes it.
      pendingTree.insert(sx, sy0);
      openEventsIterator.next();
    }
    while(openEventsIterator.ok());
    mergeSweepLists();
  }


  // relate the pending obstacles to the neighboring active segments
  private void mergeSweepLists()
  {
    // Walks active intervals and pending obstacles together, both ascending by lower bound. For
    // each node obstacle the interval before it (sy1) and the one after it (sy0) are related: an
    // exact touch goes to updateSegmentLinks, a gap to addSightPatch. Nothing happens unless both
    // trees hold entries.
    ICursor pendingTreeIterator = pendingTree.toList().cursor();
    ICursor segments0Iterator = activeTree.toList().cursor();
    if(pendingTreeIterator.size() == 0)
    {
      return;
    }
    if(segments0Iterator.size() == 0)
    {
      return;
    }
    // collect the pending events of edges
    YList polyphony = new YList();
    // Edge obstacles are gathered first and then skipped below; they only act as blockers in
    // addSightPatch.
    pendingTreeIterator.toFirst();
    while(pendingTreeIterator.ok())
    {
      SweepEvent event = (SweepEvent)pendingTreeIterator.current();
      Object link = event.getOwner();
      if(link instanceof Edge)
      {
        polyphony.add(event);
      }
      pendingTreeIterator.next();
    }
    pendingTreeIterator.toFirst();
    SweepEvent sy1 = (SweepEvent)segments0Iterator.current();
    double sy11 = sy1.getMinY();
    double sy12 = sy1.getMaxY();
    // init segment data of the first active event
    if(eventData.get(sy1) == null)
    {
      // Every active event gets its SweepData here before any node is related to it.
      eventData.set(sy1, new SweepData());
    }
    segments0Iterator.next();
    while(segments0Iterator.ok())
    {
      SweepEvent sy0 = (SweepEvent)segments0Iterator.current();
      double sy01 = sy0.getMinY();
      double sy02 = sy0.getMaxY();
      SweepData sly = (SweepData)eventData.get(sy0);
      if(sly == null)
      {
        eventData.set(sy0, new SweepData());
      }
      while(pendingTreeIterator.ok())
      {
        SweepEvent pp = (SweepEvent)pendingTreeIterator.current();
        double ppy1 = pp.getMinY();
        double ppy2 = pp.getMaxY();
        Object ppyf = pp.getOwner();
        if(ppyf instanceof Edge)
        {
          pendingTreeIterator.next();
          continue;
        }
        // The node ends at or before the previous interval starts, so that interval lies on its
        // far side.
        if(ppy2 <= sy11)
        {
          // obstacle lies before the previous active segment
          if(ppy2 == sy11)
          {
            updateSegmentLinks(pp, sy1, FLAG_TARGET);
          }
          else
          {
            addSightPatch(polyphony, pp, sy1, FLAG_TARGET);
          }
          pendingTreeIterator.next();
          continue;
        }
        // Example: intervals 0..40 and 60..100 and a node 40..60: both bounds touch, so the node
        // is linked with 0..40 as FLAG_SOURCE and with 60..100 as FLAG_TARGET, which the vertical
        // pass stores as north and south.
        if(ppy1 >= sy12 && ppy2 <= sy01)
        {
          // obstacle lies between the previous and the current active segment
          if(ppy1 == sy12)
          {
            updateSegmentLinks(pp, sy1, FLAG_SOURCE);
          }
          if(ppy1 > sy12)
          {
            addSightPatch(polyphony, pp, sy1, FLAG_SOURCE);
          }
          if(ppy2 == sy01)
          {
            updateSegmentLinks(pp, sy0, FLAG_TARGET);
          }
          if(ppy2 < sy01)
          {
            addSightPatch(polyphony, pp, sy0, FLAG_TARGET);
          }
          pendingTreeIterator.next();
          continue;
        }
        // proceed to next segment
        break;
      }
      // The current interval becomes the previous one for the next pair, and a node reaching past
      // it is tried again there.
      sy1 = sy0;
      sy11 = sy01;
      sy12 = sy02;
      segments0Iterator.next();
    }

    // the remaining pending obstacles refer to the last active segment
    while(pendingTreeIterator.ok())
    {
      // Obstacles left after the last pair are compared only with the last interval, on either
      // side.
      SweepEvent pp = (SweepEvent)pendingTreeIterator.current();
      double ppy1 = pp.getMinY();
      double ppy2 = pp.getMaxY();
      if((pp.getOwner() instanceof Edge) == false)
      {
        if(ppy1 >= sy12)
        {
          if(ppy1 == sy12)
          {
            updateSegmentLinks(pp, sy1, FLAG_SOURCE);
          }
          else
          {
            addSightPatch(polyphony, pp, sy1, FLAG_SOURCE);
          }
        }
        if(ppy2 <= sy11)
        {
          if(ppy2 == sy11)
          {
            updateSegmentLinks(pp, sy1, FLAG_TARGET);
          }
          else
          {
            addSightPatch(polyphony, pp, sy1, FLAG_TARGET);
          }
        }
      }
      pendingTreeIterator.next();
    }
  }



  // relate the obstacle to the patch unless a pending edge lies in between
  private void addSightPatch(YList polyphony, SweepEvent q1, SweepEvent q2, byte sideFlag)
  {
    // A relation across a gap is dropped when a pending edge obstacle ends inside it: for a patch
    // after the node, an edge upper bound in [node end, patch start]; for a patch before it, an
    // edge lower bound in [patch end, node start]. Example: node 40..60, patch 80..100 and an edge
    // 50..70: 70 lies in 60..80, so nothing is recorded.
    boolean busy = false;
    double l0 = q1.getMinY();
    double l1 = q1.getMaxY();
    double s0 = q2.getMinY();
    double s1 = q2.getMaxY();
    if(sideFlag == FLAG_TARGET)
    {
      ICursor iterator = polyphony.cursor();
      do
      {
        if(busy | !iterator.ok())
        {
          break;
        }
        SweepEvent pending = (SweepEvent)iterator.current();
        double e0 = pending.getMinY();
        double e1 = pending.getMaxY();
        // seek segment end point in interval [l1, s0]
        if(e1 >= l1 && e1 <= s0)
        {
          busy = true;
        }
        iterator.next();
      }
      while(true);
    }
    else
    {
      ICursor iterator = polyphony.cursor();
      do
      {
        if(busy | !iterator.ok())
        {
          break;
        }
        SweepEvent pending = (SweepEvent)iterator.current();
        double e0 = pending.getMinY();
        double e1 = pending.getMaxY();
        // seek segment start point in interval [s1, l0]
        if(e0 <= l0 && e0 >= s1)
        {
          busy = true;
        }
        iterator.next();
      }
      while(true);
    }
    if(!busy)
    {
      updateSegmentFlags(q1, q2, sideFlag);
    }
  }


  private void addNodeEvents()
  {
    // Point nodes become a 1 by 1 box at their center, e.g. center (50,20) spans x 49.5..50.5.
    // Open and close events share one index, which pairs them in the pending tree; only the open
    // event gets SweepData.
    IDataProvider pointNodes = graph.getDataProvider(BusPipelineStage.POINT_NODES_DPKEY);
    for(INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      YRectangle bounds = graph.getBoundingBox(n);
      if(pointNodes != null && pointNodes.getBool(n))
      {
        bounds = new YRectangle(graph.getCenterX(n) - 0.5d, graph.getCenterY(n) - 0.5d, 1.0d, 1.0d);
      }
      double slx = bounds.getX();
      double srx = slx + bounds.getWidth();
      double sly = bounds.getY();
      double sry = sly + bounds.getHeight();
      eventCounter++;
      SweepEvent openEvent = addOpenEvent(events, slx, sly, sry, eventCounter, n);
      eventData.set(openEvent, new SweepData());
      addCloseEvent(events, srx, sly, sry, eventCounter, n);
    }
  }


  /**
   * Checks whether the section from sy0 to sy1 at the given node lies on the port of another edge
   * at this node, given by a strong port constraint or a fixed port candidate at the side the section points to.
   */
  boolean isPortFree(Node node, YPoint sy0, YPoint sy1, IDataProvider selectedEdges)
  {
    // The section runs from sy0 at the node outward, and its direction in sweep coordinates picks
    // the side it leaves through: growing sweep y is south in the vertical pass and east in the
    // mirrored one. A zero-length section or one that is not exactly axis-parallel keeps ANY.
    byte portSide = (byte)PortSide.ANY.value();
    if(verticalPass)
    {
      if(sy0.x == sy1.x && sy0.y < sy1.y)
      {
        portSide = (byte)PortSide.SOUTH.value();
      }
      if(sy0.x == sy1.x && sy0.y > sy1.y)
      {
        portSide = (byte)PortSide.NORTH.value();
      }
      if(sy0.y == sy1.y && sy0.x < sy1.x)
      {
        portSide = (byte)PortSide.EAST.value();
      }
      if(sy0.y == sy1.y && sy0.x > sy1.x)
      {
        portSide = (byte)PortSide.WEST.value();
      }
    }
    else
    {
      if(sy0.x == sy1.x && sy0.y < sy1.y)
      {
        portSide = (byte)PortSide.EAST.value();
      }
      if(sy0.x == sy1.x && sy0.y > sy1.y)
      {
        portSide = (byte)PortSide.WEST.value();
      }
      if(sy0.y == sy1.y && sy0.x < sy1.x)
      {
        portSide = (byte)PortSide.SOUTH.value();
      }
      if(sy0.y == sy1.y && sy0.x > sy1.x)
      {
        portSide = (byte)PortSide.NORTH.value();
      }
    }

    int portOrientation = PortCandidate.createCandidate(PortConstraint.create(PortSide.fromOrdinal(portSide), false)).getDirection().value();
    final IDataProvider spc = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    final IDataProvider tpc = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

    // ports on current node must not be crossed by edges adjacent to node but not on current sweep line
    for(IEdgeCursor inner = node.getEdgeCursor(); inner.ok(); inner.next())
    {
      Edge current = inner.edge();
      // Obstacle edges are skipped. The result is true as soon as a strong port constraint of
      // another edge, on this side or any side, or one of its fixed candidates puts a port within
      // 1 of the section's line, e.g. section at x 100 and port at x 100.6; the caller then
      // creates no obstacle.
      if(selectedEdges.getBool(current))
      {
        continue;
      }
      if(current.source() == node)
      {
        PortConstraint pc = PortConstraint.getSPC(graph, current);
        if(pc != null && pc.isStrong()
           && (pc.isAtAnySide() || (byte)pc.getSide().value() == portSide))
        {
          YPoint adjacent = graph.getSourcePointAbs(current);
          if(sy0.x == sy1.x && Math.abs(sy0.x - adjacent.x) < 1.0d)
            return true;
          if(sy0.y == sy1.y && Math.abs(sy0.y - adjacent.y) < 1.0d)
            return true;
        }
      }
      if(current.target() == node)
      {
        PortConstraint pc = PortConstraint.getTPC(graph, current);
        if(pc != null && pc.isStrong()
           && (pc.isAtAnySide() || (byte)pc.getSide().value() == portSide))
        {
          YPoint adjacent = graph.getTargetPointAbs(current);
          if(sy0.x == sy1.x && Math.abs(sy0.x - adjacent.x) < 1.0d)
            return true;
          if(sy0.y == sy1.y && Math.abs(sy0.y - adjacent.y) < 1.0d)
            return true;
        }
      }
      if(isBlockedByCandidate(current, true, portOrientation, node, sy0, sy1))
          return true;
      if(isBlockedByCandidate(current, false, portOrientation, node, sy0, sy1))
          return true;
    }
    return false;
  }

  private boolean isBlockedByCandidate(Edge edge, boolean atSource, int portOrientation, Node node, YPoint sy0, YPoint sy1)
  {
    // Only fixed candidates facing the section's direction count. swapCoordinates leaves candidate
    // offsets alone, so they are swapped here in the horizontal pass to match the mirrored node
    // center; the port lies at center plus offset.
    Iterable candidates = PortCandidateUtil.getCandidates(graph, edge, atSource);
    if(candidates != null && !((Collection)candidates).isEmpty())
    {
      for (Object candidate : candidates)
      {
        PortCandidate pc = (PortCandidate)candidate;
        if(pc.isFixed() && pc.isInDirection(PortDirections.fromOrdinal(portOrientation)))
        {
          YPoint offset = verticalPass ? new YPoint(pc.getXOffset(), pc.getYOffset()) : new YPoint(pc.getYOffset(), pc.getXOffset());
          YPoint adjacent = YPoint.add(graph.getCenter(node), offset);
          if(sy0.x == sy1.x && Math.abs(sy0.x - adjacent.x) < 1.0d)
            return true;
          if(sy0.y == sy1.y && Math.abs(sy0.y - adjacent.y) < 1.0d)
            return true;
        }
      }
    }

    return false;
  }


  //**************************************************
  // create obstacles for the vertical segments of all edges
  private void addEdgeObstacles()
  {
    // Marks the obstacle edges so isPortFree can ignore them.
    IEdgeMap map = Maps.createIndexEdgeMap(new boolean[graph.edgeCount()]);
    for(IEdgeCursor ec = edges.edges(); ec.ok(); ec.next())
    {
      map.setBool(ec.edge(), true);
    }
    IDataProvider pointNodes = graph.getDataProvider(BusPipelineStage.POINT_NODES_DPKEY);

    for(IEdgeCursor ec = edges.edges(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      // halo0 widens the obstacle across the section, halo1 extends it at both ends; both become 1
      // when the source is a point node.
      double halo0 = halo;
      double halo1 = halo;
      if(pointNodes != null && pointNodes.getBool(edge.source()))
      {
        halo0 = halo1 = 1;
      }
      YList path = graph.getPathList(edge);
      if(!path.isEmpty())
      {
        ListCell lastCell = path.firstCell();
        YPoint current = (YPoint)lastCell.getInfo();
        int j = 0;
        for(ListCell ep = lastCell.succ(); ep != null; ep = ep.succ())
        {
          YPoint next = (YPoint)ep.getInfo();
          // Only sections vertical in sweep coordinates become obstacles; with the graph mirrored,
          // the horizontal pass blocks on real horizontal sections.
          if(Math.abs(current.x - next.x) < 0.01d)
          {
            // The first section is skipped when isPortFree holds at the source and the last when
            // it holds at the target, each oriented away from its node; a one-section path is
            // tested at the source first.
            if(j == 0 && isPortFree(edge.source(), current, next, map))
            {
              //free around source
            }
            else if(j == path.size() - 2 && isPortFree(edge.target(), next, current, map))
            {
              //free around target
            }
            else
            {
              double ny0 = Math.min(current.y, next.y);
              double ny1 = Math.max(current.y, next.y);
              if(j == path.size() - 3)
              {
                YPoint adjacent = (YPoint)ep.succ().getInfo();
                // shrink the obstacle if the last segment is free around target
                if(isPortFree(edge.target(), adjacent, next, map))
                {
                  // halo1 turns negative and shrinks the obstacle, by at most half the section
                  // length: halo 3 on 10..50 gives -3, so 13..47; on 10..14 it gives -2, so
                  // 12..12.
                  halo1 = Math.max(-halo1, 0.5d * (ny0 - ny1));
                }
              }
              eventCounter++;
              // The obstacle spans x ± halo0 and the section's y range widened by halo1 at both
              // ends, e.g. a section at x 50 from y 10 to 50 with halo 3 gives x 47..53 and y
              // 7..53.
              addOpenEvent(events, current.x - halo0, ny0 - halo1, ny1 + halo1, eventCounter, edge);
              addCloseEvent(events, current.x + halo0, ny0 - halo1, ny1 + halo1, eventCounter, edge);
              obstacleCount++;
            }
          }
          j++;
          current = next;
        }
      }
    }
  }


  //**************************************************
  // events of the horizontal sight patches
  private void buildHorizontalEvents()
  {
    // Events use real patch coordinates, opening at min.x and closing at max.x over min.y to
    // max.y, sorted like the obstacle events.
    for(ICursor cursor = horizontalSegments.cursor(); cursor.ok(); cursor.next())
    {
      Interval segment = (Interval)cursor.current();
      eventCounter++;
      addOpenEvent(horizontalEvents, segment.min.x, segment.min.y, segment.max.y, eventCounter, segment);
      addCloseEvent(horizontalEvents, segment.max.x, segment.min.y, segment.max.y, eventCounter, segment);
    }
    horizontalEvents.sort(new SegmentEventComparator());
  }


  //**************************************************
  // events of the vertical sight patches
  private void buildVerticalEvents()
  {
    for(ICursor cursor = verticalSegments.cursor(); cursor.ok(); cursor.next())
    {
      Interval segment = (Interval)cursor.current();
      eventCounter++;
      addOpenEvent(verticalEvents, segment.min.x, segment.min.y, segment.max.y, eventCounter, segment);
      addCloseEvent(verticalEvents, segment.max.x, segment.min.y, segment.max.y, eventCounter, segment);
    }
    verticalEvents.sort(new SegmentEventComparator());
  }


  // opening events have type 8
  private SweepEvent addOpenEvent(YList events, double x, double lowerY, double upperY, long index, Object reference)
  {
    // Open and close events of one obstacle must receive the same index so the trees can pair
    // them.
    SweepEvent event = new SweepEvent(x, lowerY, upperY, (byte) 8, index);
    event.setOwner(reference);
    events.add(event);
    return event;
  }


  // closing events have type -8
  private SweepEvent addCloseEvent(YList events, double x, double lowerY, double upperY, long index, Object reference)
  {
    SweepEvent event = new SweepEvent(x, lowerY, upperY, (byte) -8, index);
    event.setOwner(reference);
    events.add(event);
    return event;
  }


  //**************************************************
  // Inner classes
  // event of the sweep: one side of an obstacle or sight patch at x, spanning minY to maxY;
  // type 8 opens and type -8 closes
  static class SweepEvent
  {
    private final double x;
    private final double minY;
    private final double maxY;
    private final byte type;
    private final long index;
    /**
     * Starts as the node, edge or patch passed in; a free interval gets its patch when closed, and
     * the initial and split intervals have none until then.
     */
    private Object owner;
    // segments passed down to the sight patch that is created from this event
    YList linkedSegments = new YList();

    SweepEvent(double x, double minY, double maxY, byte type, long index)
    {
      this.x = x;
      this.minY = minY;
      this.maxY = maxY;
      this.type = type;
      this.index = index;
    }

    double getX()
    {
      return x;
    }

    double getMinY()
    {
      return minY;
    }

    double getMaxY()
    {
      return maxY;
    }

    byte getType()
    {
      return type;
    }

    // open and close events of one obstacle share the index
    long getIndex()
    {
      return index;
    }

    // the node, edge or sight patch the event belongs to
    Object getOwner()
    {
      return owner;
    }

    void setOwner(Object owner)
    {
      this.owner = owner;
    }

    // adds (link is true) or removes the given segment from the linked segments
    void linkSegment(boolean link, Interval segment)
    {
      // Adding skips duplicates, so a patch linked from several places is listed once.
      if (link)
      {
        if (!linkedSegments.contains(segment))
        {
          linkedSegments.add(segment);
        }
      }
      else
      {
        linkedSegments.remove(segment);
      }
    }
  }


  // sight patch from min to max in real coordinates
  static class Interval
  {
    /**
     * Real coordinates in both passes, since createSegment swaps the horizontal ones back.
     */
    final YPoint min;
    final YPoint max;
    private final boolean vertical;
    private boolean edgeBounded;
    private SweepEvent event;
    private SweepEvent partnerEvent;

    Interval(double minX, double minY, double maxX, double maxY, boolean vertical)
    {
      min = new YPoint(minX, minY);
      max = new YPoint(maxX, maxY);
      this.vertical = vertical;
    }

    // true for patches of the vertical pass
    boolean isVertical()
    {
      return vertical;
    }

    // marks a patch that is closed by an edge obstacle instead of a node
    void markEdgeBounded()
    {
      edgeBounded = true;
    }

    boolean isEdgeBounded()
    {
      return edgeBounded;
    }

    // the event taken from the active tree and the event it was found by
    void setEvents(SweepEvent event, SweepEvent partnerEvent)
    {
      this.event = event;
      this.partnerEvent = partnerEvent;
    }

    /**
     * Falls back to the partner when the first event is null.
     */
    SweepEvent getEvent()
    {
      return event != null ? event : partnerEvent;
    }
  }


  // sight patch that keeps links to the patches it was split from
  static class NestedSegment extends Interval
  {
    /**
     * Patches that ended at the x where this patch's free interval started, copied from its event.
     */
    YList linkedSegments = new YList();

    NestedSegment(double minX, double minY, double maxX, double maxY, boolean vertical)
    {
      super(minX, minY, maxX, maxY, vertical);
    }

    // adds (link is true) or removes the given segment from the linked segments
    void linkSegment(boolean link, Interval segment)
    {
      if (link)
      {
        // A patch never links to itself, and each other patch appears at most once.
        if (segment != this && !linkedSegments.contains(segment))
        {
          linkedSegments.add(segment);
        }
      }
      else
      {
        linkedSegments.remove(segment);
      }
    }

    void linkSegments(boolean link, YList segments)
    {
      for (ICursor cursor = segments.cursor(); cursor.ok(); cursor.next())
      {
        linkSegment(link, (Interval)cursor.current());
      }
    }
  }


  // nested sight patch of the fine segment mode
  static class FlaggedSegment extends NestedSegment
  {
    /**
     * Adds no state; only its type marks patches made in fine segment mode.
     */
    FlaggedSegment(double minX, double minY, double maxX, double maxY, boolean vertical)
    {
      super(minX, minY, maxX, maxY, vertical);
    }
  }


  // neighbors of a node or sight patch on its four sides
  static class SweepData
  {
    /**
     * For a node, the Patches lists hold patches across a gap and the Links lists patches touching
     * it, as SweepEvents during a pass and as Interval objects after collectNeighbors; for a
     * patch, the Node fields name the node on each side and the LinkNode fields the last node
     * linked there.
     */
    YList northPatches = new YList();
    YList southPatches = new YList();
    YList westPatches = new YList();
    YList eastPatches = new YList();
    YList northLinks = new YList();
    YList southLinks = new YList();
    YList westLinks = new YList();
    YList eastLinks = new YList();
    private Node northNode;
    private Node southNode;
    private Node westNode;
    private Node eastNode;
    private Node northLinkNode;
    private Node southLinkNode;
    private Node westLinkNode;
    private Node eastLinkNode;

    void addNorthPatch(SweepEvent patch)
    {
      northPatches.add(patch);
    }

    void addSouthPatch(SweepEvent patch)
    {
      southPatches.add(patch);
    }

    void addWestPatch(SweepEvent patch)
    {
      westPatches.add(patch);
    }

    void addEastPatch(SweepEvent patch)
    {
      eastPatches.add(patch);
    }

    void addNorthLink(SweepEvent patch)
    {
      northLinks.add(patch);
    }

    void addSouthLink(SweepEvent patch)
    {
      southLinks.add(patch);
    }

    void addWestLink(SweepEvent patch)
    {
      westLinks.add(patch);
    }

    void addEastLink(SweepEvent patch)
    {
      eastLinks.add(patch);
    }

    Node getNorthNode()
    {
      return northNode;
    }

    void setNorthNode(Node node)
    {
      northNode = node;
    }

    Node getSouthNode()
    {
      return southNode;
    }

    void setSouthNode(Node node)
    {
      southNode = node;
    }

    Node getWestNode()
    {
      return westNode;
    }

    void setWestNode(Node node)
    {
      westNode = node;
    }

    Node getEastNode()
    {
      return eastNode;
    }

    void setEastNode(Node node)
    {
      eastNode = node;
    }

    Node getNorthLinkNode()
    {
      return northLinkNode;
    }

    void setNorthLinkNode(Node node)
    {
      northLinkNode = node;
    }

    Node getSouthLinkNode()
    {
      return southLinkNode;
    }

    void setSouthLinkNode(Node node)
    {
      southLinkNode = node;
    }

    Node getWestLinkNode()
    {
      return westLinkNode;
    }

    void setWestLinkNode(Node node)
    {
      westLinkNode = node;
    }

    Node getEastLinkNode()
    {
      return eastLinkNode;
    }

    void setEastLinkNode(Node node)
    {
      eastLinkNode = node;
    }
  }


  // hash based data of the sweep
  abstract static class SweepDataMap implements IDataProvider
  {
    /**
     * Read access goes through IDataProvider for callers, while writes use the typed set methods
     * of the subclasses below.
     */
    private final IDataMap values = Maps.createHashedDataMap();

    @Override
    public Object get(Object key)
    {
      return values.get(key);
    }

    @Override
    public int getInt(Object key)
    {
      return values.getInt(key);
    }

    @Override
    public double getDouble(Object key)
    {
      return values.getDouble(key);
    }

    @Override
    public boolean getBool(Object key)
    {
      return values.getBool(key);
    }

    void put(Object key, Object value)
    {
      values.set(key, value);
    }
  }


  // data of the sight patches
  static class IntervalNodeMap extends SweepDataMap
  {
    void set(Interval segment, Object value)
    {
      put(segment, value);
    }
  }


  // data of the nodes
  static class NodeMap extends SweepDataMap
  {
    void set(Node node, Object value)
    {
      put(node, value);
    }
  }


  // data of the sweep events
  static class EventDataMap extends SweepDataMap
  {
    void set(SweepEvent event, Object value)
    {
      put(event, value);
    }
  }


  // order sweep events from left to right
  // ie track x then y1 and y2
  static class SegmentEventComparator implements Comparator<Object>
  {
    @Override
    public int compare(Object obj0, Object obj1)
    {
      int value = 0;
      // Example: (10, 0, 30) sorts before (10, 5, 20), which sorts before (12, 0, 10).
      if(((value = Comparators.compare(((SweepEvent)obj0).getX(), ((SweepEvent)obj1).getX())) != 0)
         || ((value = Comparators.compare(((SweepEvent)obj0).getMinY(), ((SweepEvent)obj1).getMinY())) != 0))
      {
        return value;
      }
      return Comparators.compare(((SweepEvent)obj0).getMaxY(), ((SweepEvent)obj1).getMaxY());
    }
  }


  // events with the same index are equivalent
  static class FlagEquivalence extends Equivalence
  {
    @Override
    public boolean isEquivalent(Object obj0, Object obj1)
    {
      // The open and close events of one obstacle share an index and each split interval gets a
      // fresh one, so index matching lets a close event find its open event.
      return ((SweepEvent)obj0).getIndex() == ((SweepEvent)obj1).getIndex();
    }
  }

  abstract static class Equivalence
  {
    /**
     * Decides which stored value remove takes among entries with the same key.
     */
    public abstract boolean isEquivalent(Object obj0, Object obj1);

  }


  // entry of the sorted tree
  static class TreeEntry
  {
    TreeEntry left;
    TreeEntry right;
    /**
     * Lower bound of the stored event; equal keys are allowed.
     */
    double key;
    Object value;
    private final OrthogonalSweepline owner;

    public TreeEntry(OrthogonalSweepline owner, double key, Object value)
    {
      this.owner = owner;
      left = null;
      right = null;
      this.key = key;
      this.value = value;
    }
  }


  // unbalanced binary search tree of events sorted by key
  static class SortedTree
  {

    /**
     * Unbalanced, so its depth can reach count, which bounds the stack toList uses.
     */
    private TreeEntry root;
    private int count;
    private Equivalence comparer;
    private final OrthogonalSweepline owner;

    public SortedTree(OrthogonalSweepline owner, Equivalence util)
    {
      this.owner = owner;
      comparer = util;
      root = null;
      count = 0;
    }

    // return false when no insertion could be made
    public boolean insert(double key, Object item)
    {
      // Keys equal to an entry's go to its right subtree, so among equal keys a later insert sits
      // further right; count rises with every insert.
      boolean code = false;
      if(count == 0)
      {
        root = new TreeEntry(owner, key, item);
        if(root != null)
        {
          // add as root if necessary
          code = true;
          ++count;
        }
        return code;
      }

      TreeEntry dispatch = root;
      TreeEntry segments = root;
      do
      {
        dispatch = segments;
        // decide whether to check left or right subtree
        if(key < segments.key)
        {
          segments = segments.left;
          continue;
        }
        segments = segments.right;
      }
      while(segments != null);
      // allocate space for new item
      TreeEntry point = segments = new TreeEntry(owner, key, item);
      // check if insertion was successful
      if(point != null)
      {
        code = true;
        if(key < dispatch.key)
        {
          dispatch.left = segments;
        }
        else
        {
          dispatch.right = segments;
        }
      }
      ++count;
      return code;
    }

    // returns the parent and the entry with the given key, or two nulls
    private TreeEntry[] findNeighbors(TreeEntry semaphor, double y)
    {
      // Descends from the given entry to the first entry with exactly this key and returns it with
      // its parent. If the start entry already matches, both slots hold it; with no match both are
      // null.
      TreeEntry points[] = new TreeEntry[2];
      TreeEntry gate0 = semaphor;
      TreeEntry treelet = semaphor;
      boolean concurrency = false;
      do
      {
        if((concurrency || treelet == null))
        {
          break;
        }
        if(concurrency == false)
        {
          // check if trailing point was found
          if(y == treelet.key)
          {
            concurrency = true;
            continue;
          }
          gate0 = treelet;
          if(y < treelet.key)
          {
            treelet = treelet.left;
            continue;
          }
          treelet = treelet.right;
        }
      }
      while(true);
      if(concurrency == false)
      {
        points[0] = null;
        points[1] = null;
        return points;
      }
      points[0] = gate0;
      points[1] = treelet;
      return points;
    }

    /**
     * Finds the entry with this key whose value is equivalent. A non-matching equal-key entry
     * sends the search into its right subtree and becomes the parent. Example: root 5(A) with
     * right child 5(B), removing B: A matches the key but not the index, so the search continues
     * below A and finds B with parent A.
     */
    public Object remove(double key, Object value)
    {
      if(count == 0)
      {
        // early exit
        return null;
      }
      boolean stop = false;
      TreeEntry pointer = root;
      TreeEntry mate = root;
      do
      {
        if(mate == null)
        {
          break;
        }
        if(stop)
        {
          break;
        }

        // find predecessor and successor point
        TreeEntry points[] = findNeighbors(mate, key);
        if(!(points[0] != null || points[1] != null))
        {
          break;
        }
        // assure valid pointer for re-attachment
        if((points[0]) != (points[1]))
        {
          // The parent is updated only when the match lay below the start entry.
          pointer = points[0];
        }
        // detect deletion target
        mate = points[1];
        if(comparer.isEquivalent(value, mate.value))
        {
          stop = true;
          continue;
        }
        pointer = mate;
        // equal keys are stored in the right subtree
        mate = mate.right;
      }
      while(true);
      if(stop)
      {
        // Replacement is the left child when there is no right child; the right child when it has
        // no left child, taking over the left subtree; otherwise the leftmost entry of the right
        // subtree, detached by moving its right child into its place, which then takes over both
        // subtrees.
        TreeEntry needle = mate;
        // unlink working copy
        do
        {
          if(needle.right == null)
          {
            mate = mate.left;
            break;
          }
          if(needle.right.left == null)
          {
            mate = mate.right;
            mate.left = needle.left;
            break;
          }
          // replace by the smallest entry of the right subtree
          TreeEntry left = mate.right;
          do
          {
            if(left.left.left != null)
            {
              left = left.left;
              continue;
            }
            mate = left.left;
            left.left = mate.right;
            mate.left = needle.left;
            break;
          }
          while(true);
          mate.right = needle.right;
          break;
        }
        while(true);
        // pointer equals needle only when the root was removed; otherwise the side is picked with
        // the same key rule as insert.
        if(pointer == needle)
        {
          root = mate;
        }
        else
        {
          if(needle.key < pointer.key)
          {
            pointer.left = mate;
          }
          else
          {
            pointer.right = mate;
          }
        }
        --count;
        return needle.value;
      }
      return null;
    }

    // stack based in-order traversal
    public YList toList()
    {
      // Values come out ascending by key, which lets callers stop scanning once an interval starts
      // past an obstacle's upper bound.
      YList list = new YList();
      BoundedStack stack = new BoundedStack(count);
      TreeEntry node = root;
      TreeEntry current;
      do
      {
        if(node != null)
        {
          // save current node on stack so we can revisit
          stack.push(node);
          // handle left subtree
          node = node.left;
        }
        else
        {
          // terminate loop when there are no further nodes on the stack
          if(stack.isEmpty())
          {
            break;
          }
          current = (TreeEntry)stack.pop();
          list.add(current.value);
          // set node to right subtree
          node = current.right;
        }
      }
      while(true);
      return list;
    }

    // recursive in-order traversal
    private YList collectInOrder(TreeEntry node, YList bin)
    {
      // Appends the subtree's values in the same order as toList and returns bin.
      if (node != null)
      {
        collectInOrder(node.left, bin);
        bin.add(node.value);
        collectInOrder(node.right, bin);
      }
      return bin;
    }
  }

  //**************************************************
  // check for intersecting sight patches
  private static final class IntersectionChecker implements IntersectionAlgorithm.IIntersectionHandler
  {
    /**
     * Work rectangles overwritten for every pair.
     */
    private final Rectangle2D rectA;
    private final Rectangle2D rectB;
    private final Rectangle2D overlap;
    private final double minOverlap;
    private final OrthogonalSweepline owner;

    public IntersectionChecker(OrthogonalSweepline owner, Rectangle2D rectA, Rectangle2D rectB, Rectangle2D overlap, double minOverlap)
    {
      this.owner = owner;
      this.rectA = rectA;
      this.rectB = rectB;
      this.overlap = overlap;
      this.minOverlap = minOverlap;
    }

    @Override
    public final void checkIntersection(Object o1, Object o2)
    {
      SegmentRect segmentRectA = (SegmentRect)o1;
      SegmentRect segmentRectB = (SegmentRect)o2;
      // Patches of the same orientation are never linked here.
      if(segmentRectA.segment.isVertical() != segmentRectB.segment.isVertical())
      {
        rectA.setFrame(segmentRectA.x, segmentRectA.y, segmentRectA.width, segmentRectA.height);
        rectB.setFrame(segmentRectB.x, segmentRectB.y, segmentRectB.width, segmentRectB.height);
        Rectangle2D.intersect(rectA, rectB, overlap);
        // Both axes must exceed minOverlap, so patches sharing only a border or corner are not
        // linked.
        if(overlap.width > minOverlap && overlap.height > minOverlap)
        {
          ((YList)owner.adjacency.get(segmentRectA.segment)).add(segmentRectB.segment);
          ((YList)owner.adjacency.get(segmentRectB.segment)).add(segmentRectA.segment);
          owner.intersectionCount++;
        }
      }
    }
  }
}
