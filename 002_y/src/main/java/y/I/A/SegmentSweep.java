/*
 * Runs a sweep over a collection of segments: end points and crossings become events in a TreeMap
 * ordered by the graph's point comparator, and a Sweeper keeps the segments cut by the sweep in
 * ordered cells, with segments that compare equal chained inside one cell. At each event the
 * segments through the point are found, ended segments are removed, the run through the point is
 * reversed, started segments are inserted, and crossings of the new neighbours are queued as later
 * events. In MODE_NEW_NODE each event becomes a chain node and each piece of a segment between
 * events becomes an edge mapped to its Segment. In MODE_EXISTING the segments at each event are
 * passed pairwise to a PairHandler.
 */
package y.I.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import y.A.E;
import y.A.J;
import y.A.K;
import y.A.M;
import y.A.P;
import y.A.V;
import y.A.X;
import y.A.b;
import y.E.Z;
import y.I.B.A_2;
import y.I.B.B_2;
import y.I.B.F;

public class SegmentSweep{

  public static interface Listener{
    public void visit(Vertex v);
  }

  public static interface PairHandler{
    public void handle(Object o1, Object o2);
  }

  /**
   * mode selects what build does per event: MODE_NEW_NODE creates chain nodes and edges,
   * MODE_EXISTING only reports segment pairs to pairHandler.
   */
  protected static final int MODE_NEW_NODE = 0;
  protected static final int MODE_EXISTING = 1;
  protected int mode;

  private F viewGraph;
  private Listener listener;
  private E chain;
  private M edgeMap;
  private K nodeMap;
  private PairHandler pairHandler;

  public SegmentSweep(){
  }

  public void setListener(Listener l){
    this.listener = l;
  }

  /**
   * Switches to MODE_EXISTING and drops the chain and both maps; the graph and segments arguments
   * are not read here.
   */
  public void setup(F graph, Collection segments, PairHandler pairHandler){
    this.pairHandler = pairHandler;
    chain = null;
    edgeMap = null;
    nodeMap = null;
    mode = MODE_EXISTING;
  }

  /**
   * Builds the chain in the layouter's graph. Then, for every chain edge, it adds a second edge
   * with source and target swapped, registers the pair with the layouter, and marks one of the two
   * with layouter.Č according to isInputStart.
   */
  public void process(F graph, Collection segments, y.G.H.A_2 layouter,
          K nodeMap, M edgeMap){
    chain = layouter.getGraph();
    chain.Ą();

    this.nodeMap = nodeMap;
    this.edgeMap = edgeMap;
    mode = MODE_NEW_NODE;

    // create nodes and segments
    this.build(graph, segments);

    // Edges are copied and sorted before the loop below adds edges and rewrites edgeMap.
    // SegmentOrder casts the edgeMap values to Segment, so sorting after the rewrite would meet
    // input objects instead.
    ArrayList segs = new ArrayList(chain.Ċ());
    for(X cur = chain.ą(); cur.ă(); cur.Ă()){
      segs.add(cur.ċ());
    }
    Z.ā(segs, new SegmentOrder(edgeMap));

    //create reversed edges in sorted order.
    for(int i = 0; i < segs.size(); i++){
      final J e = (J)segs.get(i);
      final J newE = chain.ā(e.target(), e.target().firstOutEdge(),
              e.source(), null, 1, 1);
      layouter.ā(e, newE);


      // When the flip in collect kept the input's direction, e is marked; otherwise the swapped
      // edge is.
      final Segment s = (Segment)edgeMap.Ą(e);
      if(s.isInputStart()){
        layouter.Č(e);
        if(flow != 0)layouter.Č(newE);
      }
      else{
        layouter.Č(newE);
      }
      // From here on both edges map to the original input object, no longer to the Segment.
      edgeMap.ā(e, s.input);
      edgeMap.ā(newE, s.input);
      if(flow != 0) break;
    }
  }

  public static int flow=0;
  /**
   * Same as process up to building the chain, but on a given chain and without added edges;
   * afterwards each chain edge maps to the input object of its Segment.
   */
  public void processChain(F graph, Collection segments, E chain,
          K nodeMap, M edgeMap){
    this.chain = chain;
    chain.Ą();
    this.nodeMap = nodeMap;
    this.edgeMap = edgeMap;
    mode = MODE_NEW_NODE;

    // create nodes and segments
    this.build(graph, segments);

    //map each chain edge to its input segment
    for(X cur = chain.ą(); cur.ă(); cur.Ă()){
      J e = cur.ċ();
      Segment s = (Segment)edgeMap.Ą(e);
      edgeMap.ā(e, s.input);
      if(flow != 0) break;
    }
  }


  /**
   * Handles events in ascending point order. Crossings found during the loop are put back into
   * yStruct, so it runs until no event is left. hits and su are reused for every event and
   * refilled by collectAt.
   */
  private void build(F graph, Collection segments){
    viewGraph = graph;

	Comparator pointOrder= graph.Ą();

    // collect all nodes
    TreeMap yStruct = new TreeMap(pointOrder);
    Sweeper sweeper = new Sweeper();
    collect(segments, yStruct, sweeper);

    // now take all nodes in ascending order and add them to the chain 
    Segment[] su = new Segment[2];
    ArrayList hits = new ArrayList();
    // last holds the node of the current event in MODE_NEW_NODE; in MODE_EXISTING it stays null,
    // so started segments get a null node.
    for( V last = null; ! yStruct.isEmpty(); ){
      Object currPoint = yStruct.firstKey();
      Vertex vertex = (Vertex)yStruct.get(currPoint);     
      final A_2 point = vertex.point;
      yStruct.remove(currPoint);     

      //notify listener
      if(listener != null) listener.visit(vertex);

      sweeper.collectAt(point, hits, su);
 
      if(mode == MODE_NEW_NODE){
        // create node with startpoint point
        last = chain.ć();
        nodeMap.ā(last, point);
 
        // Each segment through the point gets an edge between the new node and the node where it
        // was last cut, and hit.node then moves on. A segment crossed once by another therefore
        // yields two edges: start to crossing and crossing to end.
        for(int i = 0; i < hits.size(); i++){
          Segment hit = (Segment)hits.get(i);
          // create new edge
          final J newEdge = chain.ā(last, last.firstOutEdge(), hit.node,
                  null, 1, 1);
          edgeMap.ā(newEdge,hit);
          //update source of the way
          hit.node = last;
      
          if(flow != 0) break;
        }
      }

      // segments from vertex that have their ending in node 
      for(int i = 0; i < vertex.ends.size(); i++){
        Segment end = (Segment)vertex.ends.get(i);
        sweeper.remove(end);
        if(flow != 0) break;
      }
      sweeper.swapSegments(point);

      for(int i = 0; i < vertex.starts.size(); i++){
        Segment start = (Segment)vertex.starts.get(i);
        // set new starting node invariant from
        start.node = last;
        sweeper.insert(point, start);
        if(flow != 0) break;
      }

      // just building crossings
      if (mode == MODE_EXISTING){
        // Pairs include each segment with itself and both orders of every pair.
        hits.addAll(vertex.starts);
        for(int i = 0; i < hits.size(); i++){
          Object seg1 = hits.get(i);
          for(int j = 0; j < hits.size(); j++){
            Object seg2 = hits.get(j);
            pairHandler.handle(seg1, seg2);
            if(flow != 0) break;
          }
          if(flow != 0) break;
        }
      }

      // neighbours of the segments around the current point
      Segment first = sweeper.previous(su[0]);
 
      //look for crossings of the neighbouring segments
      addCrossings(point, yStruct, su[0], first);
      addCrossings(point, yStruct, sweeper.next(su[1]), su[1]);
      if(flow != 0) break;
    }
    if(E.ĉ!=0) flow++; 
    return;
  }

  /**
   * Registers one Vertex per distinct end point and attaches each non-degenerate segment to the
   * starts of its earlier point and the ends of its later one. It also grows gridPh so that two
   * bounding segments can be put into the sweeper.
   */
  private void collect(Collection segments, TreeMap yStruct, Sweeper sweeper){
  	Comparator pointOrder= viewGraph.Ą();

    int cnt = 0;
    double gridPh = 1;  //half size of the virtual bounding box.
    for(Iterator it = segments.iterator(); it.hasNext(); ){
      B_2 pe = (B_2)it.next();
      A_2 p1 = pe.getSource();
      A_2 p2 = pe.getTarget();

      // flip as necessary
      if (pointOrder.compare(p1, p2) > 0){
        A_2 tmp = p1;
        p1 = p2;
        p2 = tmp;
      }

      // grow the grid until it contains both end points
      double x1 = viewGraph.ā(p1);
      double y1 = viewGraph.ă(p1);
      double x2 = viewGraph.ā(p2);
      double y2 = viewGraph.ă(p2);
      if(x1 < 0) x1 = -x1;
      if(y1 < 0) y1 = -y1;
      if(x2 < 0) x2 = -x2;
      if(y2 < 0) y2 = -y2;

      // gridPh doubles until it exceeds every absolute coordinate: with a largest absolute
      // coordinate of 5 it goes 1, 2, 4, 8.
      while(x1 >= gridPh || y1 >= gridPh || x2 >= gridPh || y2 >= gridPh){
        gridPh = 2 * gridPh;
      }

      // register end points
      Vertex start = (Vertex)yStruct.get(p1);
      if(start == null){
        start = new Vertex(p1);
        yStruct.put(p1, start);
      }
      Vertex end = (Vertex)yStruct.get(p2);
      if(end == null){
        end = new Vertex(p2);
        yStruct.put(p2, end);
      }

      // A segment with equal end points still leaves its Vertex as an event but gets no Segment.
      if(p1.equals(p2)){
        // skip degenerate segments
        continue;
      }

      Segment s = new Segment(p1, p2, pe, cnt++);

      start.starts.add(s);
      end.ends.add(s);
    }

    // insert virtual points
    A_2 virt1 = viewGraph.ā(-gridPh, gridPh);
    A_2 virt2 = viewGraph.ā(gridPh, gridPh);
    A_2 virt3 = viewGraph.ā(-gridPh, -gridPh);
    A_2 virt4 = viewGraph.ā(gridPh, -gridPh);

    B_2 seg1 = viewGraph.ā(virt1, virt2);
    B_2 seg2 = viewGraph.ā(virt3, virt4);

    Segment s1 = new Segment(virt1, virt2, seg1, cnt);
    cnt++;
    Segment s2 = new Segment(virt3, virt4, seg2, cnt);
    cnt++;

    sweeper.insert(virt1, s1);
    sweeper.insert(virt3, s2);
  }

  /**
   * Queues the intersection of two neighbouring segments as a new event when it lies strictly
   * after the current point and is not yet queued. The Vertex has empty lists; at its turn
   * collectAt finds the crossing segments and swapSegments reverses them.
   */
  protected void addCrossings(Object start, TreeMap yStruct, Segment seg1,
          Segment seg2){
    A_2 co = seg1.segment.ā(seg2.segment);
    if(co == null) return;
    Comparator pointOrder=viewGraph.Ą();
    int x = pointOrder.compare(start, co);
    if(x >= 0) return;

    // find the segments in both chains that still extend beyond co
    while(pointOrder.compare(co, seg1.to) >= 0){
      seg1 = seg1.next;
      if(seg1 == null) break;
    }
    while(pointOrder.compare(co, seg2.to) >= 0){
      seg2 = seg2.next;
      if(seg2 == null) break;
    }
    if(seg1 != null && seg2 != null){
      //new one
      if(!yStruct.containsKey(co)){
        Vertex v = new Vertex(co);
        yStruct.put(co, v);
      }
    }
  }

  /**
   * Event for one point: starts holds segments whose earlier end point this is, ends those whose
   * later one it is; both lists stay empty for crossing events.
   */
  public static class Vertex{
    public ArrayList starts;
    public ArrayList ends;
    
    A_2 point;
    public Vertex(A_2 point){
      this.point = point;
      this.starts = new ArrayList();
      this.ends = new ArrayList();
    }
    public Object getPoint(){
      return point;
    }
    public String toString(){
      return point.toString();
    }
  }

  /**
   * One input segment with its end points ordered by the point comparator; its constructor uses
   * viewGraph, which build sets before collect runs.
   */
  public class Segment{
    B_2 segment; // actual segment
    /**
     * Links segments that insert compared equal and placed in one sweep cell; the chain is kept in
     * ascending index order.
     */
    Segment next;

    V node; //last chain node on this segment
    
    A_2 from;
    A_2 to;
    B_2 input;
    int index;
    /**
     * Every segment in a chain carries the cell of its head.
     */
    P position; //cell in the sweep line.

    public Segment(A_2 from, A_2 to, B_2 input, int index){
      this.from = from;
      this.to = to;
      this.index = index;
      this.input = input;
    
      segment = viewGraph.ā(this.from, this.to);
      next = null;
    }

    public Object getFrom(){
      return from;
    }
            
    public Object getTo(){
      return to;
    }

    void setNext(Segment s){
      this.next = s;
    }

    public Segment getNext(){
      return next;
    }

    public boolean hasNext(){
      return (next != null);
    }

    void setPosition(P pos){
      position = pos;
    }

    public String toString(){
        return from + " " + to;
    }
    /**
     * True when the flip in collect kept the input segment's direction.
     */
    public boolean isInputStart(){
      return from.equals(input.getSource());
    }
    int getIndex(){
      return index;
    }
  }

  /**
   * Each cell of nodes holds the head of a chain of segments; scans walk from getFirst with
   * nodes.ă.
   */
  private class Sweeper{
  	private b nodes;
  
    private InsertComparator comp;

    Sweeper(){
      nodes = new b();

      comp = new InsertComparator();
    }

    /**
     * Uses the orientation of each head relative to ph: before becomes the last positive cell,
     * after the first negative one, and every segment in a chain whose head gives zero goes into
     * hits. A zero after a negative cell means the cells are out of order, so an exception is
     * thrown.
     */
    void collectAt(A_2 ph, ArrayList hits, Segment[] su){
      hits.clear();
      P pos = nodes.getFirst();
      P before = null;
      P after = null;
      boolean foundNonzero = false;
      while(pos != null){
        Segment s = (Segment)nodes.Ă(pos);
        // look if on, before or after line ph is on
        int orient = viewGraph.ā(s.segment, ph);
        if(orient > 0) before = pos;
        else if(orient < 0){
          if(! foundNonzero){
            after = pos;
            foundNonzero = true;
          }
        }
        else if(foundNonzero){
          throw new RuntimeException ("YStruct not correct on get !");
        }

        // save all hits
        while(true){
          if(orient == 0){
            hits.add(s);
          }
          s = s.next;
          if(s == null) break;
        }
        pos = nodes.ă(pos);
        if(flow != 0) break;
      }
      su[0] = (Segment)nodes.Ă(before);
      su[1] = (Segment)nodes.Ă(after);
    }

    /**
     * s must start at ph. InsertComparator decides by the side of each existing segment that ph
     * lies on, and ReverseComparator breaks ties.
     */
    void insert(A_2 ph, Segment s){
      P curr = nodes.getFirst();
      Segment lastSeg;
      comp.setPoint(ph);
      int x = -1;
      while(curr != null){
        Segment toInsert = (Segment)nodes.Ă(curr);
        x = comp.compare(s, toInsert);
        // On a tie s joins the chain before the first segment of larger index: for a chain with
        // indices 2 and 5 and s of index 4, lastSeg ends at 2 and the chain becomes 2, 4, 5. With
        // the smallest index, s becomes the cell's head.
        if(x == 0){ // new node starts at ph and lies on toInsert...
          lastSeg = null;
          while(toInsert.getIndex() < s.getIndex()){
            lastSeg = toInsert;
            toInsert = toInsert.next;
            if(toInsert == null) break;
          }

          if(lastSeg!=null){
            s.setNext(lastSeg.next);
            lastSeg.setNext(s);
          }
          else {
            s.setNext((Segment)nodes.Ă(curr));
            nodes.ā(curr, s);
          }
         s.setPosition(curr);
          return; //we're done
        }
        if(x > 0){
          // we just found our place
          s.setPosition(nodes.Ă(s, curr));
          return; // we're done
        }
        curr = nodes.ă(curr);
        if(flow != 0) break;
      }
      // no earlier place found
      s.setPosition(nodes.ā(s, null));
    }

    /**
     * If s is the head, the cell goes away or passes to s.next; otherwise s is unlinked from the
     * chain.
     */
    void remove(Segment s){
      Segment t = (Segment)nodes.Ă(s.position); //is there a node at this place
      if(t == s){
        if(s.next == null){
          nodes.ā(t.position);
        } else {
          nodes.ā(s.position, s.next);
        }
      }
      else{
        while(true){
          if(t.next == s){
            t.next = s.next;
            break;
          }
          t = t.next;
          if(flow != 0) break;
        }
      }
    }

    /**
     * Collects the cells whose head contains ph. They must form one contiguous run, otherwise an
     * exception is thrown.
     */
    void swapSegments(A_2 ph){
      ArrayList tmp = new ArrayList();
      P pos = nodes.getFirst();
      boolean foundNonzero = false;
      P last = null;
      while(pos != null){
        Segment s = (Segment)nodes.Ă(pos);

        if(s.segment.ā(ph)){
          //Point on segment
          if(foundNonzero) throw new RuntimeException ("YStruct not correct on swap !");
          last = pos;
          tmp.add(s);
        }
        else if(last != null){
          foundNonzero = true;
        }
        pos = nodes.ă(pos);
        if(flow != 0) break;
      }
      //now invert order.
      reverseRun(tmp);
    }
    /**
     * Writes the run back in reverse order, so heads A, B, C become C, B, A. It first checks that
     * each cell still holds the expected head, and it updates the position of every chained
     * segment.
     */
    void reverseRun(ArrayList tmp){
      if(tmp.size() == 0) return;
      // find position
      P pos = nodes.getFirst();
      Object first = tmp.get(0);
      while(nodes.Ă(pos) != first){
        pos = nodes.ă(pos);
      }
      Segment s;
      for(int i = tmp.size() - 1; i >= 0; i--, pos = nodes.ă(pos)){
        //check order
        if(!nodes.Ă(pos).equals(tmp.get(tmp.size() - 1 - i)))
          throw new RuntimeException("Cannot swap segments");
        s = (Segment)tmp.get(i);
        nodes.ā(pos, s);
        while(true){
          s.setPosition(pos);
          s = s.next;
          if(s == null) break;
        }
      }
    }
 
    /**
     * Returns the head of the cell reached from s's cell by nodes.ă, the step the scans use to
     * move forward, or null at the end; next steps with nodes.ą instead.
     */
    Segment previous(Segment s){
      P p = nodes.ă(s.position);
      if(p == null) return null;
      return (Segment)nodes.Ă(p);
    }
    Segment next(Segment s){
      P p = nodes.ą(s.position);
      if(p == null) return null;
      return (Segment)(nodes.Ă(p));
    }
  }

  /**
   * Orders a segment against an existing one only by the negated orientation of point relative to
   * the existing segment; setPoint must come first. Only on a zero orientation are the segments
   * themselves compared.
   */
  class InsertComparator implements Comparator,Z.E{
    A_2 point;
    Comparator fallback;
    InsertComparator(){
      this.fallback = new ReverseComparator();
    }

    void setPoint(A_2 point){
      this.point = point;
    }

    public int compare(Object o1, Object o2){
      final Segment s1 = (Segment)o1;
      final Segment s2 = (Segment)o2;
      int x = viewGraph.Ă(s2.from, s2.to, point);
      if(x != 0){
        return -x;
      }
      return fallback.compare(s1, s2);
    }
  }

  /**
   * Sorts chain edges by their Segments in reverse of the graph's segment order, then by index
   * with the two indices swapped; both edges must still map to Segments.
   */
  class SegmentOrder implements Comparator,Z.E{
    private M edgeMap;
    private ReverseComparator fallback;
    public SegmentOrder(M edgeMap){
      this.edgeMap = edgeMap;
      this.fallback = new ReverseComparator();
    }

    public int compare(Object o1, Object o2){
      if(o1 == o2) return 0;
      int x = fallback.compare(edgeMap.Ą(o1), edgeMap.Ą(o2));
      if(x != 0) return x;

      Segment s1 = (Segment)edgeMap.Ą(o1);
      Segment s2 = (Segment)edgeMap.Ą(o2);

      return Z.ā(s2.getIndex(), s1.getIndex());
    }
  }

  /**
   * Compares the geometric segments with the comparator from viewGraph.ā(), so it can only be
   * built once viewGraph is set.
   */
  class ForwardComparator implements Comparator,Z.E{
    Comparator pointOrder;

    ForwardComparator(){
       pointOrder = viewGraph.ā();
    }

    public int compare(Object o1, Object o2){
      if(o1 == o2) return 0;

      final Segment s1=(Segment)o1;
      final Segment s2=(Segment)o2;
      return pointOrder.compare(s1.segment, s2.segment);
    }
  }
 
  /**
   * Same comparator with its arguments swapped, which gives the reverse order.
   */
  class ReverseComparator implements Comparator,Z.E{
    Comparator pointOrder;

    ReverseComparator(){
       pointOrder = viewGraph.ā();
    }

    public int compare(Object o1, Object o2){
      if(o1 == o2) return 0;
      final Segment s1=(Segment)o1;
      final Segment s2=(Segment)o2;
      return pointOrder.compare(s2.segment, s1.segment);
    }
  }
}
