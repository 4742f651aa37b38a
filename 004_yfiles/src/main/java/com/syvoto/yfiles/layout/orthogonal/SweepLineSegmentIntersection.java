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

class SweepLineSegmentIntersection {

  protected static final int BUILD_GRAPH = 0;
  protected static final int REPORT_CROSSINGS = 1;
  protected int mode;
  private uc geometry;
  private IEventHandler eventHandler;
  private Graph ports;
  private IEdgeMap edgeMap;
  private INodeMap nodeMap;
  private ICrossingHandler crossingHandler;

  public void setEventHandler(IEventHandler _eventHandler) {
    this.eventHandler = _eventHandler;
  }

  public void reportCrossings(uc provider, Collection<Object> lines, ICrossingHandler crossingHandler) {
    this.crossingHandler = crossingHandler;

    this.ports = null;
    this.edgeMap = null;
    this.nodeMap = null;

    mode = REPORT_CROSSINGS;
  }

  public void sweepIntoInformation(uc provider, Collection<Object> lines, SimplePlanarInformation information, INodeMap nodeMapper, IEdgeMap edgeMapper) {
    // The target graph is cleared first, so nodes and edges from an earlier sweep never remain.
    this.ports = information.f();// Graph
    this.ports.clear();

    this.nodeMap = nodeMapper;
    this.edgeMap = edgeMapper;

    mode = BUILD_GRAPH;

    sweep(provider, lines);

    ArrayList<Object> list = new ArrayList<Object>(this.ports.edgeCount());
    IEdgeCursor ec = this.ports.getEdgeCursor();
    while (ec.ok()) {
      list.add(ec.edge());
      ec.next();
    }
    // Each reverse edge is inserted before the first out edge of its source, so this order fixes
    // the final order of the adjacency.
    Comparators.sort(list, new EdgeOrderComparator(this, edgeMapper));

    for (int i = 0; i < list.size(); i++) {
      Edge e = (Edge) list.get(i);
      // Every sweep edge gets a twin in the opposite direction, and information.b pairs the two.
      Edge newEdge = this.ports.createEdge(e.target(), e.target().firstOutEdge(), e.source(),
          null, GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
      information.b(e, newEdge);
      InternalSegment seg = (InternalSegment) edgeMapper.get(e);

      // The segment's direction relative to its original line chooses which edge of the pair is
      // passed to information.f.
      if (seg.isReverse()) {
        information.f(e);
      } else {
        information.f(newEdge);
      }
      // Once the sweep is done, both edges of the pair map to the original line instead of the
      // internal segment.
      edgeMapper.set(e, seg.segmentLine);
      edgeMapper.set(newEdge, seg.segmentLine);
    }
  }

  public void sweepIntoGraph(uc provider, Collection<Object> lines, Graph ports, INodeMap nodeMapper, IEdgeMap edgeMapper) {
    this.ports = ports;
    this.ports.clear();

    this.nodeMap = nodeMapper;
    this.edgeMap = edgeMapper;

    mode = BUILD_GRAPH;

    sweep(provider, lines);

    for (IEdgeCursor ec = this.ports.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Replaces the internal segment with the original line once it is no longer needed.
      edgeMapper.set(e, ((InternalSegment) edgeMapper.get(e)).segmentLine);
    }
  }

  /**
   * Runs the sweep line over the given segment lines. The given collection is not modified.
   */
  public void sweep(uc provider, Collection<Object> lines) {
    geometry = provider;
    TreeMap<Object, Event> events = new TreeMap<Object, Event>(provider.e());
    SweepStatus status = new SweepStatus(this);

    initEvents(lines, events, status);

    InternalSegment[] nb = new InternalSegment[2];
    ArrayList<Object> active = new ArrayList<Object>();
    Node currentNode = null;
    while (!events.isEmpty()) {
      Object ekey = events.firstKey();
      Event event = events.get(ekey);
      v p = event.point;

      events.remove(ekey);

      if (eventHandler != null) {
        eventHandler.handleEvent(event);
      }

      // Segments through p are collected before those ending at p are removed, so ending segments
      // still get an edge to the node at p.
      status.collectThrough(p, active, nb);

      if (mode == BUILD_GRAPH) {
        // add a vertex at p with edges to all the segments passing through p
        currentNode = this.ports.createNode();

        this.nodeMap.set(currentNode, p);

        for (int i = 0; i < active.size(); ++i) {
          InternalSegment s = (InternalSegment) active.get(i);

          // connect the segment's previous node with the new node
          Edge e = this.ports.createEdge(currentNode, currentNode.firstOutEdge(),
              s.sourceNode, null, GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
          edgeMap.set(e, s);
          s.sourceNode = currentNode;
        }
      }

      // remove the segments ending here
      for (int i = 0; i < event.end.size(); ++i) {
        InternalSegment segment = (InternalSegment) event.end.get(i);
        status.remove(segment);
      }

      // update ordering Structure
      status.swapAt(p);

      // Inserting all Segments that have a start point at this sweepPoint
      for (int i = 0; i < event.start.size(); ++i) {
        InternalSegment segment = (InternalSegment) event.start.get(i);
        // The new node becomes the source of every starting segment, so the edge created at its
        // next event starts here. In report mode currentNode stays null.
        segment.sourceNode = currentNode;
        status.insert(p, segment);
      }

      if (mode == REPORT_CROSSINGS) {
        active.addAll(event.start);
        // Reports every pair of distinct segments through p once.
        for (int i = 0; i < active.size(); ++i) {
          Object o1 = active.get(i);
          for (int j = i + 1; j < active.size(); ++j) {
            Object o2 = active.get(j);
            this.crossingHandler.reportCrossing(o1, o2);
          }
        }
      }

      // test the neighbouring segments for crossings
      InternalSegment segment = status.above(nb[0]);
      checkIntersection(p, events, nb[0], segment);

      segment = status.below(nb[1]);
      checkIntersection(p, events, segment, nb[1]);
    }
  }

  /**
   * Creates Event points for the start and endpoint of each segment and inserts initially the top
   * and bottom limiting segments.
   */
  @SuppressWarnings("unchecked")
  private void initEvents(Collection<Object> lines, TreeMap events, SweepStatus status) {
    int index = 0;
    double mx = 1.0;
    Comparator<Object> comp = geometry.e();
    for (Iterator<Object> it = lines.iterator(); it.hasNext(); ) {
      jb line = (jb) it.next();
      v p1 = line.b();
      v p2 = line.d();
      if (comp.compare(p1, p2) > 0) {
        // Switch the sweepPoints
        v p = p1;
        p1 = p2;
        p2 = p;
      }

      // scale the grid so that the limiting segments don't incidentally
      // intersect with real segments
      double x1 = geometry.d(p1);
      double y1 = geometry.b(p1);
      double x2 = geometry.d(p2);
      double y2 = geometry.b(p2);

      if (x1 < 0) x1 = -x1;
      if (y1 < 0) y1 = -y1;
      if (x2 < 0) x2 = -x2;
      if (y2 < 0) y2 = -y2;

      // Doubling until mx is strictly greater than every absolute coordinate keeps the limiting
      // segments outside all input; for example, coordinates up to 5 give mx 8.
      while (x1 >= mx || y1 >= mx || x2 >= mx || y2 >= mx) {
        mx *= 2.0;
      }

      // Equal points map to one Event because the map uses the provider's point comparator, so
      // shared end points get a single node.
      Event e1 = (Event) events.get(p1);

      if (e1 == null) {
        e1 = new Event(p1);
        events.put(p1, e1);
      }

      Event e2 = (Event) events.get(p2);

      if (e2 == null) {
        e2 = new Event(p2);
        events.put(p2, e2);
      }

      // Degenerate line: both end points are equal, so no segment is created for it
      if (p1.equals(p2)) {
        continue;
      }

      InternalSegment internalLine = new InternalSegment(this, p1, p2, line, index++);

      e1.start.add(internalLine);
      e2.end.add(internalLine);
    }

    // Creating the two limiting segments
    // from (-mx,mx) to (mx,mx)
    // and from (-mx,-mx) to (mx,-mx)
    v block1 = geometry.b(-mx, mx);
    v block2 = geometry.b(mx, mx);

    v block3 = geometry.b(-mx, -mx);
    v block4 = geometry.b(mx, -mx);

    jb upperl = geometry.b(block1, block2);
    jb lowerl = geometry.b(block3, block4);

    InternalSegment s1 = new InternalSegment(this, block1, block2, upperl, index++);
    InternalSegment s2 = new InternalSegment(this, block3, block4, lowerl, index++);

    // The limiting segments get no events and are never removed, so every point always has a
    // status entry below and above it.
    status.insert(block1, s1);
    status.insert(block3, s2);
  }

  /**
   * Checks for a crossing between the segments segment1 and segment2 after currentPoint and in that
   * case a new event is created.
   */
  protected void checkIntersection(Object currentPoint, TreeMap events, InternalSegment segment1, InternalSegment segment2) {
    v spCrossing = segment1.line.c(segment2.line);
    if (spCrossing == null) {
      // there is no crossing.
      return;
    }

    // Check if this is really a new event. This is the case if the currentPoint lies before the
    // crossing point
    if (geometry.e().compare(currentPoint, spCrossing) < 0) {
      boolean a = false;
      boolean b = false;

      // A status entry may head a chain of collinear segments, so walk the chain until some
      // segment ends after the crossing; a crossing beyond every chained end point is not a real
      // crossing.
      do {
        if (geometry.e().compare(spCrossing, segment1.targetPoint) < 0) {
          a = true;
        }
        segment1 = segment1.next;
      } while (segment1 != null && !a);

      do {
        if (geometry.e().compare(spCrossing, segment2.targetPoint) < 0) {
          b = true;
        }
        segment2 = segment2.next;
      } while (segment2 != null && !b);

      //  If the segments intersect there, create a new event at this point (if there is not already
      // one there)
      if (a && b) {
        // An existing event may already hold start or end segments, so it is kept rather than
        // overwritten.
        if (!events.containsKey(spCrossing)) {
          events.put(spCrossing, new Event(spCrossing));
        }
      }
    }
  }

  public interface IEventHandler {
    public void handleEvent(Event event);
  }

  public interface ICrossingHandler {
    public void reportCrossing(Object line1, Object line2);
  }

  static class ReverseLineComparator implements Comparator<Object>, Comparators.IPartialOrder {
    Comparator<Object> comparator;
    private final SweepLineSegmentIntersection outer;

    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }

      InternalSegment ils1 = (InternalSegment) o1;
      InternalSegment ils2 = (InternalSegment) o2;

      // Arguments are swapped, which reverses the line order.
      return comparator.compare(ils2.line, ils1.line);
    }

    public ReverseLineComparator(SweepLineSegmentIntersection outer) {
      this.outer = outer;
      comparator = this.outer.geometry.b();
    }
  }
  
  static class LineComparator implements Comparator<Object>, Comparators.IPartialOrder {
    Comparator<Object> comparator;
    private final SweepLineSegmentIntersection outer;

    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }

      InternalSegment ils1 = (InternalSegment) o1;
      InternalSegment ils2 = (InternalSegment) o2;

      return comparator.compare(ils1.line, ils2.line);
    }

    public LineComparator(SweepLineSegmentIntersection outer) {
      this.outer = outer;
      comparator = this.outer.geometry.b();
    }
  }
  

  /**
   * Compares two edges by their segments using the following strategy:
   * 1. Use the reverse line comparator to determine the relation between the lines. If they are not
   * equal, return this result.
   * 2. Compare the internal insertion indices in descending order.
   */
  static class EdgeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {

    private IEdgeMap edgeMap;
    private ReverseLineComparator reverse;
    private final SweepLineSegmentIntersection outer;

    public EdgeOrderComparator(SweepLineSegmentIntersection outer, IEdgeMap map) {
      this.outer = outer;
      edgeMap = map;
      reverse = new ReverseLineComparator(this.outer);
    }

    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }

      int result = reverse.compare(edgeMap.get(o1), edgeMap.get(o2));

      if (result != 0) {
        // It is not equal, return the result
        return result;
      }

      // Remaining case: The lines are on the same line
      InternalSegment is1 = (InternalSegment) edgeMap.get(o1);
      InternalSegment is2 = (InternalSegment) edgeMap.get(o2);

      return Comparators.compare(is2.getIndex(), is1.getIndex());
    }
  }

  static class SweepComparator implements Comparator<Object>, Comparators.IPartialOrder {
    v point;
    Comparator<Object> lineComparator;
    private final SweepLineSegmentIntersection outer;

    SweepComparator(SweepLineSegmentIntersection outer) {
      this.outer = outer;
      lineComparator = new ReverseLineComparator(this.outer);
    }

    void setPoint(v _point) {
      this.point = _point;
    }

    public int compare(Object o1, Object o2) {
      InternalSegment is1 = (InternalSegment) o1;
      InternalSegment is2 = (InternalSegment) o2;

      // orientation of the point relative to the second segment
      int t = outer.geometry.d(is2.sourcePoint, is2.targetPoint, point);

      if (t != 0) {
        return -t;
      }

      return lineComparator.compare(is1, is2);
    }
  }

  private static class SweepStatus {
    private YList statusList;
    private SweepComparator comparator;
    private final SweepLineSegmentIntersection outer;

    /**
     * Collects all segments whose lines pass through the given point and stores the neighbouring
     * segments found below and above it in returnValue.
     */
    @SuppressWarnings("unchecked")
    void collectThrough(v point, ArrayList active, InternalSegment[] returnValue) {
      active.clear();
      ListCell listCell = statusList.firstCell();
      ListCell belowCell = null;
      ListCell aboveCell = null;
      boolean startFound = false;

      while (listCell != null) {
        boolean foundIntersection = false;
        InternalSegment segment = (InternalSegment) statusList.getInfo(listCell);

        // position of the point relative to the segment's line
        int ypos = outer.geometry.b(segment.line, point);

        if (ypos > 0) {
          belowCell = listCell;
        }

        if (ypos == 0) {
          // this means the SweepLine is directly on the point of this line
          if (startFound) {
            // A segment through the point after one already found above it means the status order
            // is inconsistent.
            throw new RuntimeException("YStruct not correct on get !");
          }
          foundIntersection = true;
        }

        // Collects this segment together with all segments chained to it
        while (foundIntersection) {
          active.add(segment);

          segment = segment.next;

          foundIntersection = (segment != null);
        }

        if (ypos < 0) {
          if (!startFound) {
            aboveCell = listCell;
            startFound = true;
          }
        }
        listCell = statusList.succCell(listCell);
      }

      // belowCell is the last entry above which the point lies, and aboveCell the first entry
      // below which it lies.
      returnValue[0] = (InternalSegment) statusList.getInfo(belowCell);
      returnValue[1] = (InternalSegment) statusList.getInfo(aboveCell);
    }

    /**
     * Inserts the segment that starts at the point currentPoint
     */
    void insert(v currentPoint, InternalSegment segment) {
      ListCell listCell = statusList.firstCell();
      InternalSegment prevSegment;
      int s = -1;
      comparator.setPoint(currentPoint);

      while (listCell != null) {
        if (s < 0) {
          InternalSegment i1 = (InternalSegment) statusList.getInfo(listCell);
          s = comparator.compare(segment, i1);

          // Collinear with an existing entry: the segment joins that entry's chain, kept in
          // ascending index order, instead of taking its own cell.
          if (s == 0) {
            // found an equal InternalSegment - search to which line this one has to be added
            prevSegment = null;

            while (i1.getIndex() < segment.getIndex()) {
              prevSegment = i1;
              i1 = i1.next;
              if (i1 == null) {
                break;
              }
            }

            if (prevSegment != null) {
              // prevSegment is the segment after which segment has to be inserted
              segment.setNext(prevSegment.next);
              prevSegment.setNext(segment);
            } else {
              // The smallest index becomes the new chain head, and the cell now stores it.
              segment.setNext((InternalSegment) statusList.getInfo(listCell));
              statusList.setInfo(listCell, segment);
            }

            segment.setCell(listCell);

            return;
          }

          // The first entry that compares greater receives the segment in front of it; if there is
          // none, the segment is appended.
          if (s > 0) {
            ListCell insertedCell = statusList.insertBefore(segment, listCell);
            segment.setCell(insertedCell);

            return;
          }
        }
        listCell = statusList.succCell(listCell);
      }

      ListCell insertedCell = statusList.insertAfter(segment, null);
      segment.setCell(insertedCell);
    }

    void remove(InternalSegment i) {
      InternalSegment segment = (InternalSegment) statusList.getInfo(i.cell);

      // Removing a chain head either drops the cell or hands it to the next chained segment;
      // otherwise the segment is unlinked from the middle of the chain.
      if (segment == i) {
        if (i.next == null) {
          statusList.removeCell(segment.cell);
        } else {
          statusList.setInfo(i.cell, i.next);
        }
      } else {
        while (segment.next != i) {
          segment = segment.next;
        }
        segment.next = i.next;
      }
    }

    /**
     * Reverses the order of the consecutive segments whose lines contain currentPoint.
     */
    void swapAt(v currentPoint) {
      // First, find out which segments have to be swapped
      boolean startCollecting = false;
      ArrayList<InternalSegment> list = new ArrayList<InternalSegment>();
      ListCell prevCell = null;

      for (ListCell listCell = statusList.firstCell(); listCell != null;
          listCell = statusList.succCell(listCell)) {
        InternalSegment segment = (InternalSegment) statusList.getInfo(listCell);

        // Only one contiguous run of segments through the point is allowed; a second run throws.
        if (segment.line.b(currentPoint)) {
          if (!startCollecting) {
            prevCell = listCell;
            list.add(segment);
          } else {
            throw new RuntimeException("YStruct not correct on swap !");
          }
        } else if (prevCell != null) {
          startCollecting = true;
        }
      }

      // Now switch the cells in the list
      swapCells(list);
    }

    void swapCells(ArrayList list) {
      if (list.size() == 0) {
        return;
      }

      ListCell lc = statusList.firstCell();

      Object o1 = list.get(0);

      while (statusList.getInfo(lc) != o1) {
        lc = statusList.succCell(lc);
      }

      // Writes the run back in reverse and repoints every chained segment to its new cell, so
      // above and below stay correct.
      for (int i = list.size() - 1; i >= 0; i--) {
        if (!statusList.getInfo(lc).equals(list.get(list.size() - 1 - i))) {
          throw new RuntimeException("Cannot swap segments");
        }

        InternalSegment seg = (InternalSegment) list.get(i);
        statusList.setInfo(lc, seg);

        while (seg != null) {
          seg.setCell(lc);
          seg = seg.next;
        }
        lc = statusList.succCell(lc);
      }
    }
    

    InternalSegment above(InternalSegment s) {
      ListCell lc = statusList.succCell(s.cell);

      if (lc == null) {
        return null;
      }
      return (InternalSegment) statusList.getInfo(lc);
    }

    InternalSegment below(InternalSegment s) {
      ListCell lc = statusList.predCell(s.cell);

      if (lc == null) {
        return null;
      }
      return (InternalSegment) statusList.getInfo(lc);
    }
    

    public SweepStatus(SweepLineSegmentIntersection outer) {
      this.outer = outer;
      statusList = new YList();
      comparator = new SweepComparator(this.outer);
    }
  }

  static public class Event {
    public ArrayList start;
    public ArrayList end;
    v point;

    public Event(v p) {
      point = p;
      start = new ArrayList();
      end = new ArrayList();
    }

    public Object getPoint() {
      return point;
    }

    /** Returns a string representation of this component. */
    public String toString() {
      return point.toString();
    }
  }

  static public class InternalSegment {
    Node sourceNode;
    ListCell cell;
    v sourcePoint;
    v targetPoint;
    jb segmentLine;
    int index;
    // line through sourcePoint and targetPoint
    jb line;
    InternalSegment next;
    private final SweepLineSegmentIntersection outer;

    public InternalSegment(SweepLineSegmentIntersection outer, v s, v t, jb l, int index) {
      this.outer = outer;
      sourcePoint = s;
      targetPoint = t;
      this.index = index;
      segmentLine = l;
      line = this.outer.geometry.b(sourcePoint, targetPoint);
      next = null;
    }

    void setNext(InternalSegment _next) {
      next = _next;
    }

    public InternalSegment getNextSegment() {
      return next;
    }

    public Object getSourcePoint() {
      return sourcePoint;
    }

    public Object getTargetPoint() {
      return targetPoint;
    }

    public boolean hasNextSegment() {
      return next != null;
    }

    void setCell(ListCell _cell) {
      cell = _cell;
    }

    /** Returns a string representation of this component. */
    public String toString() {
      return sourcePoint + " " + targetPoint;
    }

    public boolean isReverse() {
      // True when the segment's source matches the original line's point b(), which happens when
      // initEvents did not swap the end points.
      return sourcePoint.equals(segmentLine.b());
    }

    int getIndex() {
      return index;
    }

  }
}
