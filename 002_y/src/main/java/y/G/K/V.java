/*
 * Runs the layout in fixed stages. Ĵ reverses depth-first back edges so the graph is acyclic,
 * layoutAcyclic decomposes it and then places nodes and routes edges, and a finally block turns
 * the reversed edges back before routeOtherEdges hands the left-over edges to the router. The
 * decomposition reduces links step by step, merging parallel links in add and chains in reduce,
 * and adds virtual terminals where there are several sources or sinks. Widths are measured from
 * the leaves up, x is assigned from the root down, and y comes from longest-path layers. The
 * otherEdges set links the decomposition to both routing steps, while ś is a separate check that
 * changes nothing.
 */
package y.G.K;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.J;
import y.A.X;

/**
 * The series-parallel layout: a two-terminal series-parallel graph is drawn along its
 * decomposition, series compositions one below the other and parallel compositions side by side;
 * edges run from the bottom of their source to the top of their target (before the orientation is
 * applied). With general graph handling, other graphs are laid out along a series-parallel
 * subgraph (one in-edge of each node, plus every further edge that keeps the subgraph
 * series-parallel), and the remaining edges are routed by the router set with {@link #setOtherEdgesRouter(y.G.y_2)}
 * (straight without one). Also tells whether a graph is series-parallel, and holds the control
 * flag of this package.
 */
public class V extends y.G.kA {
  /** The control flag of this package; 0 is the normal path. */
  public static int ଊ;

  /**
   * Data provider key for the comparator of each node by which its out-edges are ordered.
   */
  public static final Object ଠ = "y.G.K.V.OUT_EDGE_COMPARATOR";

  /**
   * The data of a dummy edge that stands for a path of edges: the edges at the two ends of the
   * path, whose ports the dummy edge takes over.
   */
  public static class B_2 {
    private final J sourceEnd;
    private final J targetEnd;

    /**
     * Creates the data for a dummy edge whose source end is that of <code>sourceEnd</code> and
     * whose target end is that of <code>targetEnd</code>.
     */
    public B_2(J sourceEnd, J targetEnd) {
      this.sourceEnd = sourceEnd;
      this.targetEnd = targetEnd;
    }

    /**
     * Returns the edge at the source end if <code>source</code> holds, otherwise the edge at the
     * target end.
     */
    public J ā(boolean source) {
      return source ? sourceEnd : targetEnd;
    }
  }

  /**
   * Returns whether the directed graph is two-terminal series-parallel: it has one source and one
   * sink, and merging parallel edges and replacing nodes with one in-neighbour and one
   * out-neighbour by a single edge reduces it to one edge from the source to the sink. The graph
   * is not changed.
   */
  public boolean ś(y.G.mA graph) {
    // One entry per node in each identity map, so the number of entries left later is the number
    // of nodes not yet reduced.
    Map out = new IdentityHashMap();
    Map in = new IdentityHashMap();
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      out.put(nc.ĉ(), new HashSet());
      in.put(nc.ĉ(), new HashSet());
    }
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      // A self-loop makes the test fail at once.
      if (e.source() == e.target()) {
        return false;
      }
      // parallel edges are merged at once
      ((Set) out.get(e.source())).add(e.target());
      ((Set) in.get(e.target())).add(e.source());
    }

    Object source = null;
    Object sink = null;
    // At most one node may lack predecessors and at most one may lack successors. Example: a->b,
    // a->c has the two sinks b and c and fails here.
    for (Iterator it = out.keySet().iterator(); it.hasNext();) {
      Object v = it.next();
      if (((Set) in.get(v)).isEmpty()) {
        if (source != null) {
          return false;
        }
        source = v;
      }
      if (((Set) out.get(v)).isEmpty()) {
        if (sink != null) {
          return false;
        }
        sink = v;
      }
    }
    // An empty graph has no source and fails. A single node with no edges is both source and sink
    // and fails too.
    if (source == null || sink == null || source == sink) {
      return false;
    }

    // Every node starts on the work list, and each reduction pushes its two neighbours back, since
    // their degree just dropped and they may now reduce in turn.
    List work = new ArrayList(out.keySet());
    while (!work.isEmpty()) {
      Object v = work.remove(work.size() - 1);
      // Nodes already reduced can still be on the list; the containsKey test skips them.
      if (v == source || v == sink || !out.containsKey(v)) {
        continue;
      }
      Set preds = (Set) in.get(v);
      Set succs = (Set) out.get(v);
      if (preds.size() != 1 || succs.size() != 1) {
        continue;
      }
      Object u = preds.iterator().next();
      Object w = succs.iterator().next();
      // u == w is a cycle u -> v -> u, which can never shrink to one source-to-sink edge.
      if (u == w) {
        return false;
      }
      // series reduction: u -> v -> w becomes u -> w, merged with an existing u -> w
      out.remove(v);
      in.remove(v);
      Set uOut = (Set) out.get(u);
      Set wIn = (Set) in.get(w);
      uOut.remove(v);
      wIn.remove(v);
      // Because these are sets, uOut shrinks by one when u already reached w, which can make u
      // reducible in turn.
      uOut.add(w);
      wIn.add(u);
      work.add(u);
      work.add(w);
    }
    // Example: a->b->d and a->c->d. Reducing b gives a->d, reducing c adds a->d again and the set
    // keeps one, leaving source and sink joined by a single edge.
    return out.size() == 2 && ((Set) out.get(source)).size() == 1
        && ((Set) out.get(source)).contains(sink);
  }

  // ---- settings ----

  private final F edgeSettings = new F();
  /**
   * Starts in mode 0 with every port at the centre of its side; callers change it through
   * getPortAssignment.
   */
  private final R portAssignment = new R((byte) 0);
  private boolean generalGraphs;
  /**
   * Read by rows when a node is shorter than its layer.
   */
  private double verticalAlignment = 0.5;
  private byte routingStyle;
  private double octilinearSegmentLength = 20.0;
  private double polylineDistance = 20.0;
  private double minimumSlope = 0.25;
  private boolean fromSketch;
  private y.G.y_2 otherEdgesRouter;
  private Object otherEdgesKey = y.G.y_2.Ă;
  /**
   * gap uses edgeToEdge between two edge parts, nodeToEdge when just one part is an edge and
   * nodeToNode otherwise. nodeToNode also sets a floor for the vertical gap in rows.
   */
  private double nodeToNode = 30.0;
  private double nodeToEdge = 15.0;
  private double edgeToEdge = 15.0;
  /**
   * Read by extents, which widens a node's extents by its label boxes when this is set.
   */
  private boolean considerNodeLabels;
  private boolean integratedEdgeLabeling;

  /** Returns the settings of the edges. */
  public F getEdgeSettings() {
    return edgeSettings;
  }

  /** Returns the port assignment. */
  public R getPortAssignment() {
    return portAssignment;
  }

  /** Sets whether graphs that are not series-parallel are laid out along a series-parallel subgraph. */
  public void setGeneralGraphs(boolean generalGraphs) {
    this.generalGraphs = generalGraphs;
  }

  /** Sets where a node lies in the height of its layer: 0 top, 0.5 center, 1 bottom. */
  public void Ļ(double alignment) {
    if (alignment < 0 || alignment > 1) {
      throw new IllegalArgumentException("Alignment must lie between 0 and 1: " + alignment);
    }
    this.verticalAlignment = alignment;
  }

  /** Sets the routing style of the edges: 0 orthogonal, 1 octilinear, 2 polyline. */
  public void Ħ(byte style) {
    if (style < 0 || style > 2) {
      throw new IllegalArgumentException("Unknown routing style: " + style);
    }
    this.routingStyle = style;
  }

  /** Sets the length of the diagonal segments that cut the corners of octilinear edges. */
  public void ļ(double length) {
    // A clamped length of 0 makes cutCorners keep every bend as it is.
    this.octilinearSegmentLength = Math.max(0.0, length);
  }

  /** Returns the length of the diagonal segments of octilinear edges. */
  public double getOctilinearSegmentLength() {
    return octilinearSegmentLength;
  }

  /** Sets how far a polyline edge drops before it runs slanted to its lane. */
  public void ĸ(double distance) {
    this.polylineDistance = Math.max(0.0, distance);
  }

  /** Returns how far a polyline edge drops before it runs slanted to its lane. */
  public double getPolylineDistance() {
    return polylineDistance;
  }

  /** Sets the smallest slope (height by width) of the slanted segments of polyline edges. */
  public void Ķ(double slope) {
    // With a slope of 0, the drop of a polyline edge is always polylineDistance.
    this.minimumSlope = Math.max(0.0, slope);
  }

  /** Returns the smallest slope of the slanted segments of polyline edges. */
  public double getMinimumSlope() {
    return minimumSlope;
  }

  /** Sets whether the parallel parts keep their order from left to right in the sketch. */
  public void setFromSketch(boolean fromSketch) {
    this.fromSketch = fromSketch;
  }

  /** Returns whether the parallel parts keep their order of the sketch. */
  public boolean isFromSketch() {
    return fromSketch;
  }

  /** Sets the router of the edges that are not part of the series-parallel subgraph, or null. */
  public void setOtherEdgesRouter(y.G.y_2 router) {
    this.otherEdgesRouter = router;
  }

  /** Sets the key under which the router finds the edges it has to route. */
  public void setOtherEdgesKey(Object key) {
    this.otherEdgesKey = key;
  }

  /** Sets the distance between two nodes. */
  public void ĺ(double distance) {
    this.nodeToNode = Math.max(0.0, distance);
  }

  /** Sets the distance between a node and an edge. */
  public void ķ(double distance) {
    this.nodeToEdge = Math.max(0.0, distance);
  }

  /** Sets the distance between two edges. */
  public void Ĺ(double distance) {
    this.edgeToEdge = Math.max(0.0, distance);
  }

  /** Sets whether the node labels are part of the space a node takes. */
  public void setConsiderNodeLabels(boolean consider) {
    this.considerNodeLabels = consider;
  }

  /**
   * Sets whether the edge labels are placed by the layout; the edge label layouts of the graph
   * model can only be read, so the setting is kept for label placement.
   */
  public void setIntegratedEdgeLabeling(boolean integrated) {
    this.integratedEdgeLabeling = integrated;
  }

  // ---- layout ----

  /** Series-parallel graphs can always be laid out, others only with general graph handling. */
  public boolean ĵ(y.G.mA graph) {
    // Fewer than two nodes is always accepted, matching Ĵ, which leaves such graphs as they are.
    if (generalGraphs || graph.Ĝ() < 2) {
      return true;
    }
    // the edges leading back in a depth first search count reversed, as in the layout
    Set back = new HashSet(backEdges(graph, graph.ğ()));
    List links = new ArrayList();
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      // Self-loops are left out, as layoutAcyclic also keeps them outside the decomposition.
      if (e.source() != e.target()) {
        boolean turn = back.contains(e);
        int u = (turn ? e.target() : e.source()).index();
        int v = (turn ? e.source() : e.target()).index();
        // Each link gets a fresh EDGE part with no real edge; only whether decompose succeeds
        // matters here.
        links.add(new Link(u, v, new Comp(Comp.EDGE)));
      }
    }
    return decompose(graph.Ĝ(), links) != null;
  }

  /**
   * The finally block turns the reversed edges back even when layoutAcyclic throws, and
   * routeOtherEdges runs only after every edge points its original way again.
   */
  public void Ĵ(y.G.mA graph) {
    int n = graph.Ĝ();
    if (n < 2) {
      // a single node keeps its place
      return;
    }
    // layoutAcyclic numbers nodes both by index() and by position in this array, so position i
    // must hold the node whose index() is i.
    y.A.V[] nodes = graph.ğ();
    // cycles are broken by reversing the edges that lead back in a depth first search
    List reversed = backEdges(graph, nodes);
    for (int i = 0; i < reversed.size(); i++) {
      graph.Ą((J) reversed.get(i));
    }
    try {
      layoutAcyclic(graph, nodes);
    } finally {
      for (int i = 0; i < reversed.size(); i++) {
        J e = (J) reversed.get(i);
        // The route was computed for the reversed edge. Bends and end points are therefore read
        // before the edge is turned back, then written in reverse order with the two ends swapped,
        // so the drawing stays the same while the direction is restored.
        y.G.T_2 path = graph.Ē(e);
        List points = new ArrayList();
        for (int k = 0; k < path.pointCount(); k++) {
          points.add(path.getPoint(k));
        }
        y.I.O source = graph.ď(e);
        y.I.O target = graph.Ė(e);
        graph.Ą(e);
        path.clearPoints();
        for (int k = points.size() - 1; k >= 0; k--) {
          y.I.O p = (y.I.O) points.get(k);
          path.addPoint(p.ā(), p.Ă());
        }
        graph.ā(e, target);
        graph.ă(e, source);
      }
    }
    routeOtherEdges(graph);
  }

  /** The edges of the last run that are not part of the series-parallel subgraph. */
  private Set otherEdges = new HashSet();

  /** Returns the edges that lead back to a node on the path of a depth first search. */
  private static List backEdges(y.G.mA graph, y.A.V[] nodes) {
    // States per node index are 0 unvisited, 1 on the current path and 2 finished. Explicit lists
    // of nodes and edge cursors keep the search depth off the call stack.
    int[] state = new int[graph.Ĝ()];
    List back = new ArrayList();
    for (int s = 0; s < nodes.length; s++) {
      if (state[nodes[s].index()] != 0) {
        continue;
      }
      List stackNodes = new ArrayList();
      List stackEdges = new ArrayList();
      stackNodes.add(nodes[s]);
      stackEdges.add(new y.A.A_2(nodes[s].outEdges()).ƕ());
      state[nodes[s].index()] = 1;
      while (!stackNodes.isEmpty()) {
        int top = stackNodes.size() - 1;
        X it = (X) stackEdges.get(top);
        if (it.ă()) {
          J e = it.ċ();
          it.Ă();
          y.A.V w = e.target();
          // Self-loops are skipped here, so they are never reversed.
          if (w == e.source()) {
            continue;
          }
          // Only an edge to a node still on the path is a back edge; edges to finished nodes stay
          // as they are. Example: searching a->b, b->c, c->a from a finds c->a while a is still on
          // the path.
          if (state[w.index()] == 1) {
            back.add(e);
          } else if (state[w.index()] == 0) {
            state[w.index()] = 1;
            stackNodes.add(w);
            stackEdges.add(new y.A.A_2(w.outEdges()).ƕ());
          }
        } else {
          // A node is finished once its cursor has run out.
          state[((y.A.V) stackNodes.remove(top)).index()] = 2;
          stackEdges.remove(top);
        }
      }
    }
    return back;
  }

  /** A part of the decomposition: an edge, a series or a parallel composition. */
  private static final class Comp {
    static final int EDGE = 0;
    static final int SERIES = 1;
    static final int PARALLEL = 2;
    final int kind;
    // EDGE: the real edge, null for a virtual one
    J edge;
    // SERIES: the part before the middle node, the middle node and the part after it
    Comp first;
    /**
     * Node number. n and n + 1 are the virtual terminals, which is why callers test middle < n.
     */
    int middle;
    Comp second;
    // PARALLEL: the parts side by side
    List parts;
    /**
     * Set by measure and read by place, so measure must run first.
     */
    double width;
    // EDGE inside a parallel composition: the x of its lane
    double lane = Double.NaN;

    Comp(int kind) {
      this.kind = kind;
    }
  }

  /** An edge of the reduction: its ends (node numbers) and the part it stands for. */
  private static final class Link {
    final int u;
    final int v;
    final Comp comp;
    boolean alive = true;

    Link(int u, int v, Comp comp) {
      this.u = u;
      this.v = v;
      this.comp = comp;
    }
  }

  /**
   * Reduces the given edges (pairs of node numbers with parts) by series and parallel reductions
   * and returns the part of the single remaining edge from s to t, or null if the graph is not
   * two-terminal series-parallel with these terminals.
   */
  private static Comp reduce(int count, List links, int s, int t) {
    // The links are copied into fresh Link objects, so the caller's list stays as it was. The Comp
    // parts are shared, and the series and parallel parts built here hold them.
    List[] out = new List[count];
    List[] in = new List[count];
    for (int i = 0; i < count; i++) {
      out[i] = new ArrayList();
      in[i] = new ArrayList();
    }
    // Keyed by u * count + v as a long, one live link per ordered pair. A second link on the same
    // pair triggers a parallel merge in add. Example: with count 5, link 2 -> 3 has key 13.
    Map between = new java.util.HashMap();
    List work = new ArrayList();
    for (int i = 0; i < links.size(); i++) {
      Link l = (Link) links.get(i);
      add(new Link(l.u, l.v, l.comp), out, in, between, count);
    }
    for (int i = 0; i < count; i++) {
      // Every node number starts on the work list, the virtual ones included.
      work.add(new Integer(i));
    }
    while (!work.isEmpty()) {
      int x = ((Integer) work.remove(work.size() - 1)).intValue();
      // The terminals s and t are never reduced.
      if (x == s || x == t || in[x].size() != 1 || out[x].size() != 1) {
        continue;
      }
      Link a = (Link) in[x].get(0);
      Link b = (Link) out[x].get(0);
      // a.u == b.v is a cycle through x, which cannot reduce to a single link.
      if (a.u == b.v) {
        return null;
      }
      remove(a, out, in, between, count);
      remove(b, out, in, between, count);
      Comp series = new Comp(Comp.SERIES);
      series.first = a.comp;
      series.middle = x;
      series.second = b.comp;
      // add may at once merge this new link with one that already joins a.u to b.v.
      add(new Link(a.u, b.v, series), out, in, between, count);
      work.add(new Integer(a.u));
      work.add(new Integer(b.v));
    }
    int alive = 0;
    Link last = null;
    for (int i = 0; i < count; i++) {
      alive += out[i].size();
      if (!out[i].isEmpty()) {
        last = (Link) out[i].get(0);
      }
    }
    // If no link is left, alive is 0 and the test returns before last, which is then null, is
    // read.
    if (alive != 1 || last.u != s || last.v != t) {
      return null;
    }
    return last.comp;
  }

  private static void add(Link link, List[] out, List[] in, Map between, int count) {
    Long key = new Long((long) link.u * count + link.v);
    Link existing = (Link) between.get(key);
    if (existing == null) {
      out[link.u].add(link);
      in[link.v].add(link);
      between.put(key, link);
      return;
    }
    // a parallel reduction: both edges become one parallel part
    remove(existing, out, in, between, count);
    Comp parallel;
    // An existing parallel part is grown in place and an incoming parallel part is flattened into
    // it, so a parallel part never holds another parallel part directly.
    if (existing.comp.kind == Comp.PARALLEL) {
      parallel = existing.comp;
    } else {
      parallel = new Comp(Comp.PARALLEL);
      parallel.parts = new ArrayList();
      parallel.parts.add(existing.comp);
    }
    if (link.comp.kind == Comp.PARALLEL) {
      parallel.parts.addAll(link.comp.parts);
    } else {
      parallel.parts.add(link.comp);
    }
    Link merged = new Link(link.u, link.v, parallel);
    out[merged.u].add(merged);
    in[merged.v].add(merged);
    between.put(key, merged);
  }

  private static void remove(Link link, List[] out, List[] in, Map between, int count) {
    // Link does not override equals, so List.remove takes out only this very object.
    out[link.u].remove(link);
    in[link.v].remove(link);
    between.remove(new Long((long) link.u * count + link.v));
  }

  /**
   * Returns the decomposition of the graph given by the real edges (pairs of node numbers, with
   * virtual source n and sink n + 1 added where needed), or null.
   */
  private static Comp decompose(int n, List edges) {
    // The degrees count only the given edges, so a node with none of them counts as both a source
    // and a sink.
    int[] inDeg = new int[n];
    int[] outDeg = new int[n];
    List links = new ArrayList();
    for (int i = 0; i < edges.size(); i++) {
      Link l = (Link) edges.get(i);
      inDeg[l.v]++;
      outDeg[l.u]++;
      links.add(l);
    }
    List sources = new ArrayList();
    List sinks = new ArrayList();
    for (int i = 0; i < n; i++) {
      if (inDeg[i] == 0) {
        sources.add(new Integer(i));
      }
      if (outDeg[i] == 0) {
        sinks.add(new Integer(i));
      }
    }
    // A single source or sink is used directly. Several of them get virtual terminal n or n + 1,
    // joined to each by a virtual EDGE part. Example: with n = 4 and sources 0 and 2, links 4 -> 0
    // and 4 -> 2 are added.
    int s = sources.size() == 1 ? ((Integer) sources.get(0)).intValue() : n;
    int t = sinks.size() == 1 ? ((Integer) sinks.get(0)).intValue() : n + 1;
    // The only source is also the only sink, and no two-terminal reduction exists.
    if (s == t) {
      return null;
    }
    if (s == n) {
      for (int i = 0; i < sources.size(); i++) {
        links.add(new Link(n, ((Integer) sources.get(i)).intValue(), new Comp(Comp.EDGE)));
      }
    }
    if (t == n + 1) {
      for (int i = 0; i < sinks.size(); i++) {
        links.add(new Link(((Integer) sinks.get(i)).intValue(), n + 1, new Comp(Comp.EDGE)));
      }
    }
    // The count of n + 2 leaves room for the virtual numbers even when neither is used.
    Comp root = reduce(n + 2, links, s, t);
    if (root == null) {
      return null;
    }
    // the terminals are kept with the root: the middle of a series around it
    Comp whole = new Comp(Comp.SERIES);
    // The outer EDGE parts have no edge. They let s and t sit as series middles, so measure and
    // place give them a width and an x like every other node.
    whole.first = new Comp(Comp.EDGE);
    whole.middle = s;
    whole.second = new Comp(Comp.SERIES);
    whole.second.first = root;
    whole.second.middle = t;
    whole.second.second = new Comp(Comp.EDGE);
    return whole;
  }

  private void layoutAcyclic(y.G.mA graph, y.A.V[] nodes) {
    int n = nodes.length;
    // Reset on every run and filled with self-loops and with edges left out of the subgraph;
    // routeOtherEdges reads it after the edges are turned back.
    otherEdges = new HashSet();
    // the edges between different nodes, as pairs of node numbers
    List all = new ArrayList();
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      if (e.source() == e.target()) {
        otherEdges.add(e);
        straighten(graph, e);
        continue;
      }
      Comp leaf = new Comp(Comp.EDGE);
      leaf.edge = e;
      all.add(new Link(e.source().index(), e.target().index(), leaf));
    }
    // The first try uses every non-loop edge.
    Comp root = decompose(n, all);
    if (root == null) {
      // Without general graph handling this throws; the finally block in Ĵ still turns the
      // reversed edges back.
      if (!generalGraphs) {
        throw new IllegalArgumentException("The graph is not series-parallel.");
      }
      root = decomposeSubgraph(graph, nodes, all);
    }

    // layers skips the edges in otherEdges, so it runs after decomposeSubgraph has filled that
    // set. measure must also run before place, which reads the widths.
    double[][] ext = extents(graph, nodes);
    int[] layer = layers(n, all, otherEdges);
    measure(root, ext, n);
    double[] x = new double[n];
    place(root, 0.0, x, n, graph, nodes);
    double[] y = rows(n, layer, ext);
    for (int i = 0; i < n; i++) {
      // Each node gets the x from place and the y from rows at its position in the array.
      graph.Ą(nodes[i], x[i], y[i]);
    }
    for (int i = 0; i < n; i++) {
      // Ports are assigned only after every node has moved, because the port order compares the x
      // of the opposite nodes.
      portAssignment.ā(graph, nodes[i]);
    }
    Map lanes = new IdentityHashMap();
    collectLanes(root, lanes);
    for (int i = 0; i < all.size(); i++) {
      J e = ((Link) all.get(i)).comp.edge;
      if (otherEdges.contains(e)) {
        straighten(graph, e);
      } else {
        // The lane is null unless the edge is a direct part of a parallel composition.
        route(graph, e, (Double) lanes.get(e));
      }
    }
  }

  /**
   * Builds the decomposition of a series-parallel subgraph: one in-edge of each node, then every
   * further edge that keeps the subgraph series-parallel. The other edges are remembered.
   */
  private Comp decomposeSubgraph(y.G.mA graph, y.A.V[] nodes, List all) {
    int n = nodes.length;
    List kept = new ArrayList();
    List rest = new ArrayList();
    // The first link into each node, in the order of all, is kept, so every non-source node starts
    // with one in-edge.
    boolean[] hasIn = new boolean[n];
    for (int i = 0; i < all.size(); i++) {
      Link l = (Link) all.get(i);
      if (!hasIn[l.v]) {
        hasIn[l.v] = true;
        kept.add(l);
      } else {
        rest.add(l);
      }
    }
    // Each later try decomposes the whole kept list again, and every success replaces root.
    Comp root = decompose(n, kept);
    for (int i = 0; i < rest.size(); i++) {
      Link l = (Link) rest.get(i);
      kept.add(l);
      Comp tried = decompose(n, kept);
      if (tried != null) {
        root = tried;
      } else {
        // A failing edge is dropped before the next try and recorded in otherEdges, so which edges
        // stay depends on their order in all.
        kept.remove(kept.size() - 1);
        otherEdges.add(l.comp.edge);
      }
    }
    return root;
  }

  // left, right, top and bottom extent of each node around its center, with its labels if asked
  private double[][] extents(y.G.mA graph, y.A.V[] nodes) {
    double[][] ext = new double[nodes.length][];
    for (int i = 0; i < nodes.length; i++) {
      y.A.V v = nodes[i];
      double w = graph.Ē(v) * 0.5;
      double h = graph.ę(v) * 0.5;
      double[] e = {w, w, h, h};
      if (considerNodeLabels) {
        double cx = graph.Ĕ(v);
        double cy = graph.Đ(v);
        y.G.x[] labels = graph.ė(v);
        for (int k = 0; labels != null && k < labels.length; k++) {
          y.I.M box = labels[k].getBox();
          // Label boxes only push the extents outward. Example: centre x 100, half width 20 and a
          // label with ʵ 70 and ʴ 20 give a left extent of max(20, 30) = 30 and a right extent of
          // max(20, -10) = 20.
          e[0] = Math.max(e[0], cx - box.ʵ);
          e[1] = Math.max(e[1], box.ʵ + box.ʴ - cx);
          e[2] = Math.max(e[2], cy - box.ʷ);
          e[3] = Math.max(e[3], box.ʷ + box.ʳ - cy);
        }
      }
      ext[i] = e;
    }
    return ext;
  }

  // the layer of each node: the longest path to it along the edges of the subgraph
  private static int[] layers(int n, List all, Set others) {
    // Kahn's topological order: a node becomes ready once all its counted in-edges are processed,
    // and its layer is one more than its deepest predecessor's. Example: a->b, a->c, b->c puts c
    // in layer 2.
    int[] layer = new int[n];
    int[] pending = new int[n];
    List[] out = new List[n];
    for (int i = 0; i < n; i++) {
      out[i] = new ArrayList();
    }
    for (int i = 0; i < all.size(); i++) {
      Link l = (Link) all.get(i);
      if (others.contains(l.comp.edge)) {
        continue;
      }
      out[l.u].add(new Integer(l.v));
      pending[l.v]++;
    }
    List ready = new ArrayList();
    for (int i = 0; i < n; i++) {
      if (pending[i] == 0) {
        ready.add(new Integer(i));
      }
    }
    while (!ready.isEmpty()) {
      int u = ((Integer) ready.remove(ready.size() - 1)).intValue();
      for (int k = 0; k < out[u].size(); k++) {
        int v = ((Integer) out[u].get(k)).intValue();
        layer[v] = Math.max(layer[v], layer[u] + 1);
        if (--pending[v] == 0) {
          ready.add(new Integer(v));
        }
      }
    }
    return layer;
  }

  // the center y of each node: the layers lie one below the other
  private double[] rows(int n, int[] layer, double[][] ext) {
    int layers = 0;
    for (int i = 0; i < n; i++) {
      layers = Math.max(layers, layer[i] + 1);
    }
    double[] height = new double[layers];
    for (int i = 0; i < n; i++) {
      height[layer[i]] = Math.max(height[layer[i]], ext[i][2] + ext[i][3]);
    }
    // Example: with the defaults 30, 20 and 10 + 10, the gap is 30.
    double gap = Math.max(nodeToNode, Math.max(edgeSettings.getMinimumLength(), edgeSettings.getMinimumFirstSegmentLength() + edgeSettings.getMinimumLastSegmentLength()));
    double[] top = new double[layers];
    for (int l = 1; l < layers; l++) {
      top[l] = top[l - 1] + height[l - 1] + gap;
    }
    double[] y = new double[n];
    for (int i = 0; i < n; i++) {
      double own = ext[i][2] + ext[i][3];
      // Example: a layer 40 tall, node extents of 10 above and 10 below and alignment 0.5 give y =
      // top + 20 * 0.5 + 10 = top + 20, the middle of the layer.
      y[i] = top[layer[i]] + (height[layer[i]] - own) * verticalAlignment + ext[i][2];
    }
    return y;
  }

  // the widths of the parts, from the leaves up
  private void measure(Comp c, double[][] ext, int n) {
    if (c.kind == Comp.EDGE) {
      c.width = 0.0;
    } else if (c.kind == Comp.SERIES) {
      measure(c.first, ext, n);
      measure(c.second, ext, n);
      // Virtual middles n and n + 1 take no width.
      double node = c.middle < n ? ext[c.middle][0] + ext[c.middle][1] : 0.0;
      c.width = Math.max(node, Math.max(c.first.width, c.second.width));
    } else {
      double width = 0.0;
      for (int i = 0; i < c.parts.size(); i++) {
        Comp part = (Comp) c.parts.get(i);
        measure(part, ext, n);
        width += part.width;
        if (i > 0) {
          // The gap depends on whether the two neighbouring parts are edges.
          width += gap((Comp) c.parts.get(i - 1), part);
        }
      }
      c.width = width;
    }
  }

  private double gap(Comp a, Comp b) {
    boolean edgeA = a.kind == Comp.EDGE;
    boolean edgeB = b.kind == Comp.EDGE;
    if (edgeA && edgeB) {
      return edgeToEdge;
    }
    return edgeA || edgeB ? nodeToEdge : nodeToNode;
  }

  // the x of the center of each node; the parts of a parallel composition lie side by side
  private void place(Comp c, double left, double[] x, int n, y.G.mA graph, y.A.V[] nodes) {
    if (c.kind == Comp.EDGE) {
      // An edge part has width 0, so its lane is its left offset.
      c.lane = left + c.width * 0.5;
    } else if (c.kind == Comp.SERIES) {
      // The middle node and both halves of a series share this centre line.
      double center = left + c.width * 0.5;
      if (c.middle < n) {
        x[c.middle] = center;
      }
      place(c.first, center - c.first.width * 0.5, x, n, graph, nodes);
      place(c.second, center - c.second.width * 0.5, x, n, graph, nodes);
    } else {
      // sortParts reorders c.parts in place, and collectLanes later walks that same order.
      sortParts(c, graph, nodes, n);
      double cur = left;
      for (int i = 0; i < c.parts.size(); i++) {
        Comp part = (Comp) c.parts.get(i);
        if (i > 0) {
          cur += gap((Comp) c.parts.get(i - 1), part);
        }
        place(part, cur, x, n, graph, nodes);
        cur += part.width;
      }
    }
  }

  /**
   * Orders the parts of a parallel composition: by the x of their first node in the sketch, by the
   * comparator of the out-edges of the source (key {@link #ଠ}), or by the order of the edges.
   */
  private void sortParts(Comp c, final y.G.mA graph, final y.A.V[] nodes, final int n) {
    final Map keys = new IdentityHashMap();
    // sample ends as the first edge of the last part that has one, and its source selects the
    // comparator.
    J sample = null;
    for (int i = 0; i < c.parts.size(); i++) {
      Comp part = (Comp) c.parts.get(i);
      J e = firstEdge(part);
      if (e != null) {
        sample = e;
      }
      keys.put(part, e);
    }
    Comparator order = null;
    if (fromSketch) {
      order = new Comparator() {
        public int compare(Object a, Object b) {
          return Double.compare(sketchX((Comp) a, graph, nodes, n), sketchX((Comp) b, graph, nodes, n));
        }
      };
    } else {
      final Comparator edges;
      y.A.L comparators = sample == null ? null : graph.Ă(ଠ);
      Object byNode = comparators == null ? null : comparators.Ą(sample.source());
      if (byNode instanceof Comparator) {
        edges = (Comparator) byNode;
      } else {
        edges = new Comparator() {
          public int compare(Object a, Object b) {
            return ((J) a).index() - ((J) b).index();
          }
        };
      }
      order = new Comparator() {
        public int compare(Object a, Object b) {
          J ea = (J) keys.get(a);
          J eb = (J) keys.get(b);
          if (ea == null || eb == null) {
            // Parts without a real edge sort after those that have one.
            return ea == null ? (eb == null ? 0 : 1) : -1;
          }
          return edges.compare(ea, eb);
        }
      };
    }
    java.util.Collections.sort(c.parts, order);
  }

  // the first real edge of a part
  private static J firstEdge(Comp c) {
    if (c.kind == Comp.EDGE) {
      return c.edge;
    }
    if (c.kind == Comp.SERIES) {
      J e = firstEdge(c.first);
      return e != null ? e : firstEdge(c.second);
    }
    for (int i = 0; i < c.parts.size(); i++) {
      J e = firstEdge((Comp) c.parts.get(i));
      if (e != null) {
        return e;
      }
    }
    return null;
  }

  // the x in the sketch of the first node inside a part, or of the target of an edge
  private static double sketchX(Comp c, y.G.mA graph, y.A.V[] nodes, int n) {
    if (c.kind == Comp.SERIES && c.middle < n) {
      return graph.Ĕ(nodes[c.middle]);
    }
    if (c.kind == Comp.SERIES) {
      return sketchX(c.first, graph, nodes, n);
    }
    if (c.kind == Comp.PARALLEL) {
      return sketchX((Comp) c.parts.get(0), graph, nodes, n);
    }
    // A virtual edge sorts last with MAX_VALUE.
    return c.edge == null ? Double.MAX_VALUE : graph.Ĕ(c.edge.target());
  }

  // the lanes of the edges that are parts of parallel compositions
  private static void collectLanes(Comp c, Map lanes) {
    if (c.kind == Comp.SERIES) {
      collectLanes(c.first, lanes);
      collectLanes(c.second, lanes);
    } else if (c.kind == Comp.PARALLEL) {
      for (int i = 0; i < c.parts.size(); i++) {
        Comp part = (Comp) c.parts.get(i);
        // Only direct edge parts of a parallel composition get a lane; an edge inside a series
        // gets none and is routed with a fork.
        if (part.kind == Comp.EDGE && part.edge != null) {
          lanes.put(part.edge, new Double(part.lane));
        } else {
          collectLanes(part, lanes);
        }
      }
    }
  }

  private static void straighten(y.G.mA graph, J e) {
    graph.Ē(e).clearPoints();
  }

  /**
   * Routes an edge from the bottom of its source to the top of its target: through its lane if it
   * has one, otherwise with a fork right below the source or right above the target.
   */
  private void route(y.G.mA graph, J e, Double lane) {
    y.G.T_2 path = graph.Ē(e);
    path.clearPoints();
    y.I.O sp = graph.Ĕ(e);
    y.I.O tp = graph.Đ(e);
    // first and last are the y of the bend rows: the minimum segment lengths below the source
    // point and above the target point.
    double first = sp.Ă() + edgeSettings.getMinimumFirstSegmentLength();
    double last = tp.Ă() - edgeSettings.getMinimumLastSegmentLength();
    List points = new ArrayList();
    // A lane within 1e-6 of the source x needs no detour and falls through to the fork routing.
    if (lane != null && Math.abs(lane.doubleValue() - sp.ā()) > 1e-6) {
      double lx = lane.doubleValue();
      if (routingStyle == 2) {
        // Example: source x 0, lane 60, distance 20, slope 0.25 give drop max(20, 15) = 20; a lane
        // 200 away gives drop 50.
        double drop = Math.max(polylineDistance, minimumSlope * Math.abs(lx - sp.ā()));
        points.add(new y.I.O(sp.ā(), first));
        // The clamps keep both lane bends between first and last.
        points.add(new y.I.O(lx, Math.min(first + drop, last)));
        points.add(new y.I.O(lx, Math.max(last - drop, first)));
        points.add(new y.I.O(tp.ā(), last));
      } else {
        points.add(new y.I.O(sp.ā(), first));
        points.add(new y.I.O(lx, first));
        points.add(new y.I.O(lx, last));
        points.add(new y.I.O(tp.ā(), last));
      }
    } else if (Math.abs(sp.ā() - tp.ā()) > 1e-6) {
      // Ends aligned within 1e-6 get no bends at all.
      if (routingStyle == 2) {
        points.add(new y.I.O(sp.ā(), first));
        points.add(new y.I.O(tp.ā(), last));
      } else {
        // Fork style 0 puts the horizontal segment right below the source, and 1 right above the
        // target.
        double fork = portAssignment.getForkStyle() == 0 ? first : last;
        points.add(new y.I.O(sp.ā(), fork));
        points.add(new y.I.O(tp.ā(), fork));
      }
    }
    // The octilinear style cuts the corners of the orthogonal bends built above.
    if (routingStyle == 1) {
      points = cutCorners(sp, points, tp);
    }
    for (int i = 0; i < points.size(); i++) {
      y.I.O p = (y.I.O) points.get(i);
      path.addPoint(p.ā(), p.Ă());
    }
  }

  // replaces each bend by two bends on its segments, at most half the octilinear length away
  private List cutCorners(y.I.O start, List bends, y.I.O end) {
    List all = new ArrayList();
    all.add(start);
    all.addAll(bends);
    all.add(end);
    List result = new ArrayList();
    for (int i = 1; i < all.size() - 1; i++) {
      y.I.O prev = (y.I.O) all.get(i - 1);
      y.I.O cur = (y.I.O) all.get(i);
      y.I.O next = (y.I.O) all.get(i + 1);
      double d1 = cur.ā(prev);
      double d2 = cur.ā(next);
      // Example: a bend 40 and 8 away from its neighbours with an octilinear length of 20 is cut
      // by min(10, 20, 4) = 4 on each side.
      double cut = Math.min(octilinearSegmentLength * 0.5, Math.min(d1 * 0.5, d2 * 0.5));
      // cut is 0 when the bend coincides with a neighbour or the length is 0. The bend then stays
      // as it is, which also avoids dividing by a zero distance.
      if (cut <= 0.0) {
        result.add(cur);
        continue;
      }
      result.add(new y.I.O(cur.ā() + (prev.ā() - cur.ā()) / d1 * cut, cur.Ă() + (prev.Ă() - cur.Ă()) / d1 * cut));
      result.add(new y.I.O(cur.ā() + (next.ā() - cur.ā()) / d2 * cut, cur.Ă() + (next.Ă() - cur.Ă()) / d2 * cut));
    }
    return result;
  }

  /** Routes the edges outside the series-parallel subgraph with the router, if one is set. */
  private void routeOtherEdges(y.G.mA graph) {
    if (otherEdgesRouter == null || otherEdges.isEmpty()) {
      return;
    }
    final Set marked = otherEdges;
    // Any provider already under the key is saved and put back in the finally block, or the key is
    // removed, so the graph's providers end up as before even if the router throws.
    y.A.L previous = graph.Ă(otherEdgesKey);
    graph.ā(otherEdgesKey, new y.E.D_2() {
      public boolean Ă(Object edge) {
        return marked.contains(edge);
      }
    });
    try {
      otherEdgesRouter.Ă(graph);
    } finally {
      if (previous != null) {
        graph.ā(otherEdgesKey, previous);
      } else {
        graph.ą(otherEdgesKey);
      }
    }
  }
}
