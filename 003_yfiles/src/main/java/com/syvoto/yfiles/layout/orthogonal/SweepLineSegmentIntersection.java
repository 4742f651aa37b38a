package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Detects intersections between segments using a sweep line.
 * Either call {@link #initialize} and then {@link #sweep} to have the crossings
 * reported to an {@link ICrossingHandler}, or call {@link #buildGraph} to build a graph
 * whose nodes represent the event points and whose edges represent the pieces of
 * the segments between them.
 */

class SweepLineSegmentIntersection {
  private zc geometry;
  @Nullable
  private IEventHandler eventHandler;

  /** Sets an instance of {@link IEventHandler} to be notified
   * at each handled event. Set this property to <code>null</code> to remove a
   * previously set <code>IEventHandler</code>.
   * @param value the new event handler.
   */
  public void setEventHandler(@Nullable IEventHandler value) {
    this.eventHandler = value;
  }



  /**
   * Modes for sweep. BUILDING turns each event into a graph node and each passage of a segment
   * into an edge. REPORTING passes the segments met at each event to the crossing handler.
   */
  protected static final int BUILDING = 0;
  protected static final int REPORTING = 1;

  private Graph graph;
  private IEdgeMap edgeSegments;
  private INodeMap nodePoints;
  protected int mode;
  private ICrossingHandler crossingHandler;


  /**
   * Orders segments relative to the current sweep point.
   * Ties are broken by the reverse segment order.
   */
  static class SweepComparator implements Comparator<Object>, Comparators.IPartialOrder {
    @Nonnull
    y point;
    @Nonnull
    Comparator<Object> segmentComparator;

    private final SweepLineSegmentIntersection owner;

    SweepComparator(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      this.segmentComparator = new ReverseSegmentComparator(this.owner);
    }

    void setPoint(@Nonnull y value) {
      this.point = value ;
    }

    @Override
    public int compare(@Nonnull Object o1, @Nonnull Object o2) {
      InternalSegment line1 = (InternalSegment) o1;
      InternalSegment line2 = (InternalSegment) o2;

      // Only line2 and the sweep point enter this test; line1 matters only on a tie.
      int d = this.owner.geometry.d(line2.source, line2.target, this.point);
      if (d != 0) {
        return -d;
      }
      return this.segmentComparator.compare(line1, line2);
    }
  }

  /**
   * Compares internal segments by their line segments.
   */
  static class SegmentComparator implements Comparator<Object>, Comparators.IPartialOrder {
    @Nonnull
    Comparator<Object> comparator;
    private final SweepLineSegmentIntersection owner;

    public SegmentComparator(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      this.comparator = this.owner.geometry.b();
    }

    @Override
    public int compare(@Nonnull Object o1, @Nonnull Object o2) {
      // Same object compares equal without consulting the line segments.
      if (o1 == o2) return 0;
      InternalSegment seg1 = (InternalSegment) o1;
      InternalSegment seg2 = (InternalSegment) o2;
      return this.comparator.compare(seg1.lineSegment, seg2.lineSegment);
    }
  }

  /**
   * Compares internal segments by their line segments in reverse order.
   */
  static class ReverseSegmentComparator implements Comparator<Object>, Comparators.IPartialOrder {
    @Nonnull
    Comparator<Object> comparator;
    private final SweepLineSegmentIntersection owner;

    public ReverseSegmentComparator(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      this.comparator = this.owner.geometry.b();
    }

    @Override
    public int compare(@Nonnull Object o1, @Nonnull Object o2) {
      if (o1 == o2) return 0;
      InternalSegment seg1 = (InternalSegment) o1;
      InternalSegment seg2 = (InternalSegment) o2;
      return this.comparator.compare(seg2.lineSegment, seg1.lineSegment);
    }
  }


  /**
   * The sweep line status: the segments currently crossed by the sweep line, in order.
   * Segments sharing a position are kept in one cell, chained by {@link InternalSegment#next}.
   */
  private static class SweepStatus {

    @Nonnull
    private YList statusList;
    @Nonnull
    private SweepComparator  comparator;
    private final SweepLineSegmentIntersection owner;

    public SweepStatus(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      this.statusList = new YList();
      this.comparator = new SweepComparator(this.owner);
    }

    /**
     * Collects all segments passing through the given point and stores the last segment
     * on the one side and the first segment on the other side of the point.
     */
    void removeSegmentsAt(@Nonnull y q, @Nonnull ArrayList removed, @Nonnull InternalSegment next[]) {
      removed.clear();
      ListCell next1 = null;
      ListCell lastLeft = null;
      ListCell cell = this.statusList.firstCell();
      InternalSegment seg;
      boolean gotRight = false;
      while (cell != null) {
        seg = (InternalSegment) this.statusList.getInfo(cell);
        // The cells are expected in this order: positive results, then zero, then negative. A zero
        // after a negative means the status is out of order.
        int o = this.owner.geometry.b(seg.lineSegment, q);
        if (o > 0) {
          lastLeft = cell;
        }
        if (o == 0) {
          if (gotRight) {
            throw new RuntimeException("YStruct not correct on get !");
          }
          // The whole chain sharing the cell is collected, not just its head.
          for (; seg != null; seg = seg.next) {
            removed.add(seg);
          }
        } else if (o < 0) {
          if (!gotRight) {
            gotRight = true;
            next1 = cell;
          }
        }
        cell = this.statusList.succCell(cell);
      }
      // next[0] is the last segment on the positive side and next[1] the first on the negative
      // side.
      next[0] = (InternalSegment) this.statusList.getInfo(lastLeft);
      next[1] = (InternalSegment) this.statusList.getInfo(next1);
    }

    /**
     * Adds the given segment and the sweep point to the sweep line
     * status
     */
    void insertSegment(@Nonnull y q, @Nonnull InternalSegment seg) {
      ListCell startCell = this.statusList.firstCell();
      int found = -1;
      this.comparator.setPoint(q);
      while (startCell != null && found < 0) {
        InternalSegment current = (InternalSegment) this.statusList.getInfo(startCell);
        // The new segment is the first argument, so its position is judged by the sweep point,
        // where it starts.
        found = this.comparator.compare(seg, current);
        if (found == 0) {
          // keep the chain of segments at this position ordered by index
          InternalSegment lastSeg = current;
          InternalSegment currentSeg = null;
          // Chains stay sorted by ascending index. Inserting 4 into 2,5 gives 2,4,5; inserting 1
          // makes it the new head in the cell.
          while (lastSeg.getIndex() < seg.getIndex()) {
            currentSeg = lastSeg;
            lastSeg = lastSeg.next;
            if (lastSeg == null) break;
          }
          if (currentSeg != null) {
            seg.setNext(currentSeg.next);
            currentSeg.setNext(seg);
          } else {
            seg.setNext((InternalSegment) statusList.getInfo(startCell));
            statusList.setInfo(startCell, seg);
          }
          // Only the new segment needs its cell set; the other chain members already refer to
          // startCell.
          seg.setCell(startCell);
          return;
        } else if (found > 0) {
          ListCell cell = this.statusList.insertBefore(seg, startCell);
          seg.setCell(cell);
          return;
        }
        startCell = this.statusList.succCell(startCell);
      }
      // No existing segment compares greater, so the new one goes last.
      ListCell cell = this.statusList.insertAfter(seg, null);
      seg.setCell(cell);
    }

    /**
     * Removes the given segment from the sweep status
     */
    void removeSegment(@Nonnull InternalSegment seg) {
      InternalSegment prev = (InternalSegment) this.statusList.getInfo(seg.cell);
      // A head with followers hands the cell to the next member, whose cell field already points
      // there.
      if (prev == seg) {
        if (seg.next == null) {
          this.statusList.removeCell(prev.cell);
        } else {
          this.statusList.setInfo(seg.cell, seg.next);
        }
      } else {
        // The segment must be in this chain; otherwise the walk runs off its end.
        while (prev.next != seg) {
          prev = prev.next;
        }
        prev.setNext(seg.next);
      }
    }


    /**
     * Reverses the order of the consecutive segments in the sweep status
     * that contain the given point.
     */
    void swapSegments(@Nonnull y q) {
      ArrayList stripSegments = new ArrayList();

      ListCell stripCell = null;
      boolean stripEnded = false;
      ListCell cell = this.statusList.firstCell();
      while (cell != null) {
        InternalSegment current = (InternalSegment) this.statusList.getInfo(cell);

        // Only chain heads are tested. The matching cells must form one unbroken run.
        if (current.lineSegment.b(q)) {
          // a second strip of segments containing the point is an error
          if (stripEnded) {
            throw new RuntimeException("YStruct not correct on swap !");
          }
          stripCell = cell;
          stripSegments.add(current);
        } else if (stripCell != null) {
          stripEnded = true;
        }
        cell = this.statusList.succCell(cell);
      }
      reorderSegments(stripSegments);
    }

    void reorderSegments(@Nonnull ArrayList stripSegments) {
      if (stripSegments.size() == 0) return;

      ListCell startCell = this.statusList.firstCell();
      InternalSegment first = (InternalSegment) stripSegments.get(0);
      while (this.statusList.getInfo(startCell) !=  first) {
        startCell = this.statusList.succCell(startCell);
      }
      // Cells stay in place while their contents move. The cell at offset k takes
      // stripSegments[size-1-k], so A,B,C becomes C,B,A.
      for (int j = stripSegments.size()-1; j >= 0; j--) {

        // Each cell in turn must still hold the expected strip member; anything else means the run
        // was not contiguous.
        if (this.statusList.getInfo(startCell).equals(stripSegments.get(stripSegments.size()-1-j))) {
          InternalSegment curSeg =  (InternalSegment) stripSegments.get(j);
          this.statusList.setInfo(startCell,curSeg);
          // Every chain member moves with its head, so all of them need the new cell.
          for (; curSeg != null; curSeg = curSeg.next) {
             curSeg.setCell(startCell);
          }
          startCell = this.statusList.succCell(startCell);
        } else {
          throw new java.lang.RuntimeException("Cannot swap segments");
        }
      }
    }

    /**
     * Returns the next segment of the given segment in the sweep line
     * status structure.
     */
    InternalSegment nextSegment(@Nonnull InternalSegment seg) {
      // Returns null after the last cell.
      ListCell succ = this.statusList.succCell(seg.cell);
      if (succ != null) {
        return (InternalSegment) this.statusList.getInfo(succ);
      } else {
        return null;
      }
    }

    /**
     * Returns the previous segment of the given segment in the
     * sweep line status structure.
     */
    InternalSegment previousSegment(@Nonnull InternalSegment seg) {
      ListCell pred = this.statusList.predCell(seg.cell);
      if (pred != null) {
        return (InternalSegment) this.statusList.getInfo(pred);
      } else {
        return null;
      }
    }
  }

  /**
   * Sets reporting mode and clears the graph targets, so a later sweep call sends its results to
   * the given handler.
   */
  public void initialize(zc geometry, Collection<Object> segmentList, ICrossingHandler crossingHandler) {
    this.crossingHandler = crossingHandler;
    this.graph = null;
    this.edgeSegments = null;
    this.nodePoints = null;
    this.mode = REPORTING;
  }

  /**
   * Builds the intersection graph of the given segments into the graph of the given
   * planar information and adds a reverse edge for each of its edges.
   * Of each pair, one edge is marked as inserted depending on {@link InternalSegment#isReverse()}.
   */
  public void buildReversedGraph(@Nonnull zc geometry, @Nonnull Collection<Object> segmentList, @Nonnull SimplePlanarInformation planarInformation, @Nonnull INodeMap nodePoints, @Nonnull IEdgeMap edgeSegments) {
    // The graph is cleared, so any earlier content of the planar information's graph is lost.
    this.graph = planarInformation.getGraph();
    this.graph.clear();
    this.nodePoints = nodePoints;
    this.edgeSegments = edgeSegments;
    this.mode = BUILDING;
    this.sweep(geometry, segmentList);

    // adding reversal edges
    ArrayList sortedEdges = new ArrayList(this.graph.edgeCount());
    // Copy the edges first, because the loop below creates new edges and would otherwise visit
    // them too.
    for (IEdgeCursor ec=this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
      sortedEdges.add(ec.edge());
    }
    // Sorting must happen while edgeSegments still maps to InternalSegment. EdgeSegmentComparator
    // casts to that type, and the mapping is replaced at the end of this loop.
    Comparators.sort(sortedEdges, new EdgeSegmentComparator(this, edgeSegments));
    for (int i=0; i<sortedEdges.size(); i++) {
      Edge e = (Edge) sortedEdges.get(i);
      // The reverse edge runs target to source and is placed before the first out-edge of the
      // target. So the insertion order set by the sort decides the out-edge order at each node.
      Edge eNew = this.graph.createEdge(e.target(), e.target().firstOutEdge(), e.source(), null, GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
      planarInformation.setReverse(e,eNew);
      InternalSegment isg = (InternalSegment) edgeSegments.get(e);
      // This must read the InternalSegment before the map entry is replaced below.
      if (isg.isReverse()) planarInformation.markAsInsertedEdge(e);
      else planarInformation.markAsInsertedEdge(eNew);
      // Both edges of a pair map to the caller's segment, not to the internal one.
      edgeSegments.set(e, isg.gridSegment);
      edgeSegments.set(eNew, isg.gridSegment);
    }
  }


  /**
   * Same as {@link #buildReversedGraph(zc, Collection, SimplePlanarInformation, INodeMap, IEdgeMap)}
   * for a geometry given as a plain {@link GridGeometry}.
   */
  public void intersect(@Nonnull GridGeometry geometry, @Nonnull Collection<Object> segmentList, @Nonnull SimplePlanarInformation planarInformation, @Nonnull INodeMap nodePoints, @Nonnull IEdgeMap edgeSegments) {
    // The grid geometry has no state, so a plain one is replaced by its obfuscated subtype.
    this.buildReversedGraph(geometry instanceof zc ? (zc) geometry : new zc(), segmentList, planarInformation, nodePoints, edgeSegments);
  }

  /**
   * Builds an intersection graph from the given segments.
   * Each node is mapped to its point in nodePoints, each edge to its original segment in edgeSegments.
   *
   * @param geometry a geometry factory for creating the geometric objects
   */
  public void buildGraph(@Nonnull zc geometry, @Nonnull Collection<Object> segments, @Nonnull Graph graph, @Nonnull INodeMap nodePoints, @Nonnull IEdgeMap edgeSegments) {
    this.graph = graph;
    graph.clear();
    this.nodePoints = nodePoints;
    this.edgeSegments = edgeSegments;
    this.mode = BUILDING;
    this.sweep(geometry, segments);
    // During the sweep the map holds InternalSegment objects; here each is replaced by the
    // caller's segment.
    for (IEdgeCursor ec=graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      InternalSegment isg = (InternalSegment) edgeSegments.get(e);
      edgeSegments.set(e, isg.gridSegment);
    }
  }

  /**
   * Runs a sweepline on the given segments.
   * The results, i.e. the intersection points, are published according to the current mode.
   * An event handler, if set, is notified of each event.
   *
   * @param segments the segments to intersect
   *
   * @param geometry a geometry factory for creating geometric
   *   objects for segments
   */
  public void sweep(@Nonnull zc geometry, @Nonnull Collection<Object> segments) {
    // creating Event Queue
    this.geometry = geometry;
    // Events are keyed by point. Equal points share one Event, and intersection events are only
    // added for unseen keys.
    TreeMap events = new TreeMap(geometry.e()); // tree map for sweepline events
    // The status must be created after geometry is set: its comparators read owner.geometry in
    // their constructors.
    SweepStatus sweepStatus = new SweepStatus(this);
    createEvents(segments, events, sweepStatus);

    // main loop
    InternalSegment curSeg, next[], tmpNextSeg[];
    next = new InternalSegment[2];
    tmpNextSeg = new InternalSegment[2];

    ArrayList swapSegments = new ArrayList();
    y sweepPoint = null;
    Node lastNode = null;
    while (!events.isEmpty()) {
      // get first event in the queue
      Object nextKey = events.firstKey();
      // Take the first key anew on each pass, since the loop adds intersection events that lie
      // after the current point.
      Event e = (Event) events.get(nextKey);
      sweepPoint = e.point;
      events.remove(nextKey);
      if (this.eventHandler != null) {
        // The handler sees the event before any status change, with its start and end lists
        // untouched.
        eventHandler.handleEvent(e);
      }

      // collect segments passing through the sweep point
      sweepStatus.removeSegmentsAt(sweepPoint, swapSegments, next);

      /* In building mode, a node is created for the sweep point and
       * each segment passing through it gets an edge from the new node
       * to its previous node.
       */
      if (mode == BUILDING) {
        // In building mode each event yields a node, even one for a zero-length segment with no
        // edges.
        lastNode = this.graph.createNode();
        this.nodePoints.set(lastNode, sweepPoint);

        for (int i = 0; i < swapSegments.size(); ++i) {
          curSeg = (InternalSegment) swapSegments.get(i);
          // curSeg.node is the node where this segment was last met, set at its start or at its
          // previous crossing.
          Edge edge = this.graph.createEdge(lastNode,
              lastNode.firstOutEdge(),
              curSeg.node,
              null,
              GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE
          );
          this.edgeSegments.set(edge, curSeg);

          // The next piece of this segment begins at the new node.
          curSeg.node = lastNode;
        }
      }

      // remove the segments ending at the sweep point
      for (int i = 0; i < e.end.size(); i++) {
        curSeg = (InternalSegment) e.end.get(i);
        // The segments collected above were only gathered; they leave the status here. This
        // happens before swapping, so ending segments are not reversed.
        sweepStatus.removeSegment(curSeg);
      }

      // reverse the order of the segments passing through the sweep point
      sweepStatus.swapSegments(sweepPoint);

      // insert segments starting at sweep point
      for (int i = 0; i < e.start.size(); i++) {
        curSeg = (InternalSegment) e.start.get(i);
        // In reporting mode lastNode is null, so node stays null.
        curSeg.node = lastNode;
        sweepStatus.insertSegment(sweepPoint, curSeg);
      }

      // In reporting mode, every pair of distinct segments at the
      // sweep point is reported once.
      if (mode == REPORTING) {
        // This mutates the collected list, which removeSegmentsAt clears on the next event.
        // Starting segments join so they are reported too.
        swapSegments.addAll(e.start);
        // Every pair of distinct segments is reported once. For 3 segments that is 3 calls.
        for (int i = 0; i < swapSegments.size(); i++) {
          Object curSegA = swapSegments.get(i);
          for (int j = i + 1; j < swapSegments.size(); j++) {
            Object curSegB = swapSegments.get(j);
            this.crossingHandler.reportCrossing(curSegA, curSegB);
          }
        }
      }

      // Adding Events for the new neighbors of the reordered segments
      tmpNextSeg[1] = sweepStatus.nextSegment(next[0]);
      // next[0] and next[1] did not pass through the sweep point, so they are still in the status.
      // Only their new inner neighbours can yield new events.
      addIntersectionEvents(sweepPoint, events, next[0], tmpNextSeg[1]);

      tmpNextSeg[0] = sweepStatus.previousSegment(next[1]);
      addIntersectionEvents(sweepPoint, events, tmpNextSeg[0], next[1]);
    }
  }

  /**
   * Creates the events for the sweepline.
   * Adds two border segments below and above all segments to the sweep line status,
   * so that every segment has neighbors on both sides.
   */
  private void createEvents(@Nonnull Collection<Object> segments, @Nonnull TreeMap events, @Nonnull SweepStatus sweepStatus) {
    // Indices follow input order. The two borders receive the last two indices.
    int SegCount = 0;

    double curPowOfTwo = 1.0;
    y curStartPoint;
    y curEndPoint;

    Iterator it = segments.iterator();

    Comparator compareX = this.geometry.e();
    while (it.hasNext()) {
      mb cur = (mb) it.next();
      curStartPoint = cur.b();
      curEndPoint = cur.d();
      // Order the endpoints so the start comes first in the event order.
      if (compareX.compare(curStartPoint, curEndPoint) > 0) {
        y tmpPoint;
        tmpPoint = curStartPoint;
        curStartPoint = curEndPoint;
        curEndPoint = tmpPoint;
      }
      // Get a power of two which is larger than all absolute
      // coordinates. The border segments are placed there.

      double absX1 = this.geometry.d(curStartPoint);
      double absX2 = this.geometry.d(curEndPoint);
      double absY1 = this.geometry.b(curStartPoint);
      double absY2 = this.geometry.b(curEndPoint);

      if (absX1 < 0) {
        absX1 = -absX1;
      }
      if (absY1 < 0) {
        absY1 = -absY1;
      }
      if (absX2 < 0) {
        absX2 = -absX2;
      }
      if (absY2 < 0) {
        absY2 = -absY2;
      }

      // Ends as the smallest power of two strictly above every absolute coordinate seen. A maximum
      // of 5 gives 8; a maximum of 8 gives 16. With no segments it stays 1.
      while ((absX1 >= curPowOfTwo) || (absY1 >= curPowOfTwo) ||
            (absX2 >= curPowOfTwo) || (absY2 >= curPowOfTwo)) {
        curPowOfTwo *= 2;
      }

      Event curEvent;
      curEvent = (Event) events.get(curStartPoint);
      if (curEvent == null) {
        curEvent = new Event(curStartPoint);
        events.put(curStartPoint, curEvent);
      }
      Event lastEvent;
      lastEvent = (Event) events.get(curEndPoint);
      if (lastEvent == null) {
        lastEvent = new Event(curEndPoint);
        events.put(curEndPoint, lastEvent);
      }

      // A zero-length segment still leaves its event, but gets no InternalSegment.
      if (curStartPoint.equals(curEndPoint)) {
        continue;
      }

      InternalSegment curSegment = new InternalSegment(this, curStartPoint, curEndPoint, cur, SegCount++);
      curEvent.start.add(curSegment);
      lastEvent.end.add(curSegment);
    }


    // add top and bottom border
    y topLeft = this.geometry.b(-curPowOfTwo, curPowOfTwo);
    y topRight = this.geometry.b(curPowOfTwo, curPowOfTwo);
    y bottomLeft = this.geometry.b(-curPowOfTwo, -curPowOfTwo);
    y bottomRight = this.geometry.b(curPowOfTwo, -curPowOfTwo);

    mb topLine = this.geometry.b(topLeft, topRight);
    mb bottomLine = this.geometry.b(bottomLeft, bottomRight);
    // The borders have no events, so they are never removed and stay first and last in the status.
    InternalSegment top = new InternalSegment(this, topLeft, topRight, topLine, SegCount++);
    InternalSegment bottom = new InternalSegment(this, bottomLeft, bottomRight, bottomLine, SegCount++);

    /* The border segments are only used by the main loop, to avoid special
      case handling for segments without neighbors on the sweep line.
    */
    sweepStatus.insertSegment(topLeft, top);
    sweepStatus.insertSegment(bottomLeft, bottom);
  }

  /**
   * Adds the Intersectionevents between two segments
   * They must be neighbors in the sweep status
   * @param ev the current sweep point
   * @param events an sorted set of events
   * @param seg1 the first segment
   * @param seg2 the second segment
   */
  protected void addIntersectionEvents(@Nonnull Object ev, @Nonnull TreeMap events, @Nonnull InternalSegment seg1, @Nonnull InternalSegment seg2) {
    y intersectPoint = seg1.lineSegment.c(seg2.lineSegment);
    if (intersectPoint == null) return;
    // only intersections after the current sweep point are new events
    if (this.geometry.e().compare(ev, intersectPoint) < 0) {
      // the intersection must lie before the end of a segment in each chain
      boolean beforeEnd1 = false;
      while (seg1 != null) {
        // The point must lie strictly before the target of some segment in the chain. A point at
        // an endpoint already has that endpoint's event.
        if (this.geometry.e().compare(intersectPoint, seg1.target) < 0) {
          beforeEnd1 = true;
          break;
        }
        seg1 = seg1.next;
      }

      boolean beforeEnd2 = false;
      while (seg2 != null) {
        if (this.geometry.e().compare(intersectPoint, seg2.target) < 0) {
          beforeEnd2 = true;
          break;
        }
        seg2 = seg2.next;
      }

      // if not handled already -> insert Event
      if (beforeEnd1 && beforeEnd2 && !events.containsKey(intersectPoint)) {
        events.put(intersectPoint, new Event(intersectPoint));
      }
    }
  }

  public static interface IEventHandler {
    public abstract void handleEvent(@Nonnull Event event);
  }

  /**
   * Class representing an event fired by the sweepline.
   */
  public static class Event {
    @Nonnull
    public ArrayList  start ;
    @Nonnull
    public ArrayList  end ;
    @Nonnull
    y point;

    /**
     * creates an event
     */
    public Event(@Nonnull y p) {
      this.point = p;
      this.start = new ArrayList();
      this.end = new ArrayList();
    }

    /**
     * returns the point defining this event
     */
    @Nonnull
    public Object getPoint() {
      return point;
    }

    @Override
    @Nonnull
    public String toString() {
      return point.toString();
    }
  }

  /**
   * Class representing the segments internally used by the sweepline
   */
  public static class InternalSegment {
    @Nonnull
    y source;
    @Nonnull
    y target;

    @Nonnull
    mb lineSegment;
    @Nonnull
    mb gridSegment;
    Node node;

    ListCell cell;
    int index;

    // next segment in sweep status (used for overlapping segments)
    @Nullable
    InternalSegment next;
    private final SweepLineSegmentIntersection owner;

    /**
     * Creates a new segment from the given values
     */
    public InternalSegment(SweepLineSegmentIntersection owner, @Nonnull y src, @Nonnull y snk, @Nonnull mb lineSegment, int index) {
      this.owner = owner;
      this.source = src;
      this.target = snk;
      this.index = index;
      this.gridSegment = lineSegment;
      // lineSegment is built from the ordered endpoints. gridSegment keeps the caller's segment,
      // which is what the graph maps receive.
      this.lineSegment = this.owner.geometry.b(this.source, this.target);
      this.next = null;
    }

    void setNext(@Nullable InternalSegment value) {
      this.next = value;
    }

    @Nullable
    public InternalSegment getNextSegment() {
      return next;
    }

    /**
     * returns the sourcepoint of the <tt>Segment</tt>
     */
    @Nonnull
    public Object getSourcePoint() {
      return source;
    }

    /**
     * returns the targetpoint of the <tt>Segment</tt>
     */
    @Nonnull
    public Object getTargetPoint() {
      return target;
    }

    public boolean hasNextSegment() {
      return next != null;
    }

    void setCell(@Nonnull ListCell value) {
      cell = value;
    }

    @Override
    @Nonnull
    public String toString() {
      return source + " " + target;
    }

    public boolean isReverse() {
      // Compares the possibly swapped source with gridSegment.b(); buildReversedGraph uses this to
      // pick which edge of a pair is marked inserted.
      return this.source.equals(this.gridSegment.b());
    }

    int getIndex() {
      return index;
    }
  }

  public static interface ICrossingHandler {
    public abstract void reportCrossing(@Nonnull Object edge1, @Nonnull Object edge2);
  }


  /**
   * Orders edges by reverse segment order, then by descending index. Its map must still hold
   * InternalSegment values.
   */
  static class EdgeSegmentComparator implements Comparator<Object>, Comparators.IPartialOrder {
    @Nonnull
    private IEdgeMap edgeSegments;
    @Nonnull
    private ReverseSegmentComparator segmentComparator;
    private final SweepLineSegmentIntersection owner;

    public EdgeSegmentComparator(SweepLineSegmentIntersection owner, @Nonnull IEdgeMap edgeSegments) {
      this.owner = owner;
      this.edgeSegments = edgeSegments;
      this.segmentComparator = new ReverseSegmentComparator(this.owner);
    }

    @Override
    public int compare(@Nonnull Object e1, @Nonnull Object e2) {
      if (e1 == e2) return 0;
      int c = this.segmentComparator.compare(edgeSegments.get(e1), edgeSegments.get(e2));
      if (c != 0) return c;
      InternalSegment isg1 = (InternalSegment) edgeSegments.get(e1);
      InternalSegment isg2 = (InternalSegment) edgeSegments.get(e2);
      return Comparators.compare(isg2.getIndex(), isg1.getIndex());
    }
  }
}
