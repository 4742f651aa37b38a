/*
 * Lays out a graph in layers. ĵ and Ĵ either run the core directly or first make it the core of
 * the configured stage. When y.G.S.N.ā(graph) holds, the core lays out all of graph.ğ() in one
 * Run. Otherwise it recurses from the top level, lays out inner groups before their parents, runs
 * one Run per group's children and fits each group around its content. Each Run removes cycles,
 * assigns layers, splits long edges into chains, orders the layers, takes x from the node placer,
 * then computes layer tops, node positions and edge paths. Self-loops are routed last, once all
 * nodes are placed.
 */
package y.G.Q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.A.X;
import y.G.W;
import y.G.kA;
import y.G.mA;
import y.G.y_2;
import y.I.O;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.layout.hierarchic.LayeringRun;

/**
 * A layouter that arranges the nodes in layers so that most edges point downwards (in the main
 * direction of the orientation set with {@link #Ē(byte)}). The core works in the usual phases:
 * edges that close cycles are reversed, the nodes are assigned to layers, long edges get a bend
 * point (dummy node) in every layer they cross, the order within the layers is chosen to reduce
 * crossings, the node placer ({@link #getNodePlacer()}) assigns the horizontal coordinates, and the edges are
 * routed, as polylines or orthogonally ({@link #setOrthogonal(boolean)}). The content of each group node is
 * laid out on its own, inner groups first; the group then takes part as one node.
 */
public class p extends kA {
  /** Control flag of the hierarchic layout classes; their code behaves normally while it is 0. */
  public static int 且;

  /**
   * Key of the data provider that gives the directedness of each edge: 1 for directed, -1 for an
   * edge that should point against its direction, 0 for undirected. Edges without a provider are
   * directed.
   */
  public static final Object 丄 = "y.G.Q.p.EDGE_DIRECTEDNESS_DPKEY";

  /** Key of the data provider that gives each node its rank, the level ({@link y.G.Q.A.L}) it belongs to. */
  public static final Object 丑 = "y.G.Q.p.SWIMLANE_DESCRIPTOR_DPKEY";

  /**
   * Key of the data provider that marks the nodes with a hint for the incremental layout; such
   * nodes keep taking part in the layout.
   */
  public static final Object 专 = "y.G.Q.p.INCREMENTAL_HINTS_DPKEY";

  private final EdgeSettings edgeSettings = new EdgeSettings();
  private y.G.Q.A.S nodePlacer = new y.G.Q.A.S();
  /**
   * null means the core runs alone. Otherwise the stage is given a fresh core each time ĵ or Ĵ
   * runs.
   */
  private W stage;
  private byte orientation;
  private boolean orthogonal;
  private boolean edgeGrouping;
  private boolean fromSketch;
  /**
   * Read only when fromSketch is off. It is passed to assignLayers.
   */
  private boolean optimalLayering = true;
  /**
   * Used as the spacing passed to the node placer for nodes of the same layer.
   */
  private double nodeToNodeDistance = 30;
  /**
   * Lower bound for every gap between layers. First and last segment lengths and tracks can widen
   * a gap beyond it.
   */
  private double minimumLayerDistance = 20;

  /** Creates a hierarchic layouter that works from scratch, top to bottom. */
  public p() {
  }

  /** Sets whether the edges are routed orthogonally instead of as polylines. */
  public void setOrthogonal(boolean orthogonal) {
    this.orthogonal = orthogonal;
  }

  /** Sets whether the edges at the same side of a node share one port and are routed together. */
  public void setEdgeGrouping(boolean grouping) {
    this.edgeGrouping = grouping;
  }

  /** Sets whether the layers and orders are taken from the current drawing instead of from scratch. */
  public void setFromSketch(boolean fromSketch) {
    this.fromSketch = fromSketch;
  }

  /** Sets whether the layering moves nodes towards the end that shortens their edges. */
  public void setOptimalLayering(boolean optimal) {
    this.optimalLayering = optimal;
  }

  /** Sets the minimum distance between two nodes of the same layer. */
  public void ƪ(double distance) {
    // Zero is allowed. A negative value throws and keeps the old distance.
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.nodeToNodeDistance = distance;
  }

  /** Sets the minimum distance between the bottom of one layer and the top of the next. */
  public void ƫ(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.minimumLayerDistance = distance;
  }

  /** Returns the settings of the edges. */
  public EdgeSettings getEdgeSettings() {
    return edgeSettings;
  }

  /** Returns the placer of the horizontal coordinates. */
  public y.G.Q.A.S getNodePlacer() {
    return nodePlacer;
  }

  /**
   * Sets a stage that runs around the core layout: the core becomes the stage's core, and the
   * stage runs in its place. null runs the core alone.
   */
  public void setStage(W stage) {
    this.stage = stage;
  }

  public void Ē(byte value) {
    // The value goes on to kA and is also kept here for getOrientation.
    super.Ē(value);
    this.orientation = value;
  }

  /** Returns the layout orientation, see {@link #Ē(byte)}. */
  public byte getOrientation() {
    return orientation;
  }

  /**
   * Without a stage every graph is accepted, because the core's own ā returns true. With a stage,
   * the stage decides after it has been given a new core.
   */
  public boolean ĵ(mA graph) {
    if (stage == null) {
      return true;
    }
    stage.ć(core());
    return stage.ā(graph);
  }

  public void Ĵ(mA graph) {
    if (stage == null) {
      core().Ă(graph);
    } else {
      stage.ć(core());
      stage.Ă(graph);
    }
  }

  /**
   * A new anonymous core is built on each call. It keeps no state and only forwards Ă to
   * layoutCore.
   */
  private y_2 core() {
    return new y_2() {
      public boolean ā(mA graph) {
        return true;
      }

      public void Ă(mA graph) {
        layoutCore(graph);
      }
    };
  }

  private void layoutCore(mA graph) {
    if (y.G.S.N.ā(graph)) {
      new Run(graph, graph.ğ(), null).layout();
    } else {
      // the content of each group is laid out on its own, the group then takes part as one node
      y.G.S.N grouping = new y.G.S.N(graph);
      // grouping.Ă() runs in the finally block, so it happens even when a Run throws.
      try {
        layoutGroup(graph, grouping, null);
      } finally {
        grouping.Ă();
      }
    }
    // Runs after every group is placed, so the loops use the final node bounds.
    routeSelfLoops(graph);
  }

  /**
   * Routes each self-loop around the upper right corner of its node: it leaves the top side, runs
   * above the node and right of it and ends at the right side. The loops of one node are nested.
   */
  private void routeSelfLoops(mA graph) {
    // Counts how many loops of each node are already routed. Loop k (from 0) is shifted by k gaps,
    // so the loops of one node nest without touching.
    Map count = new HashMap();
    double gap = edgeSettings.distance();
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      if (!e.isSelfLoop()) {
        continue;
      }
      V v = e.source();
      Integer previous = (Integer) count.get(v);
      int k = previous == null ? 0 : previous.intValue();
      count.put(v, new Integer(k + 1));
      double left = graph.Ė(v);
      double top = graph.ď(v);
      double width = graph.Ē(v);
      double height = graph.ę(v);
      // Example: a node at left 0 and top 0, 40 by 20, with gap 10 and first 10. Loop 0 leaves at
      // x 30, rises to y -10, runs to x 50, drops to y 5 and enters the right side at x 40. Loop 1
      // leaves at x 25, runs 20 out and enters at y 10.
      double out = Math.max(edgeSettings.first(), gap) + k * gap;
      double x = left + width * 0.75 - k * gap * 0.5;
      double y = top + height * 0.25 + k * gap * 0.5;
      List points = new ArrayList();
      points.add(new O(x, top));
      points.add(new O(x, top - out));
      points.add(new O(left + width + out, top - out));
      points.add(new O(left + width + out, y));
      points.add(new O(left + width, y));
      graph.Ă(e, new y.A.b(points));
    }
  }

  private void layoutGroup(mA graph, y.G.S.N grouping, V group) {
    // group is null for the top level. Children that are groups with grouping.ā true are laid out
    // first, so their sizes are final before they take part here as single nodes.
    y.A.W children = grouping.Ć(group);
    for (y.A.F it = children.Ƙ(); it.ă(); it.Ă()) {
      V child = it.ĉ();
      if (grouping.Ă(child) && grouping.ā(child)) {
        layoutGroup(graph, grouping, child);
      }
    }
    // The array index of each child becomes its node id in the Run.
    V[] nodes = new V[children.size()];
    int i = 0;
    for (y.A.F it = children.Ƙ(); it.ă(); it.Ă()) {
      nodes[i++] = it.ĉ();
    }
    new Run(graph, nodes, grouping).layout();
    // The top level has no node to fit, and an empty group keeps its bounds.
    if (group != null && nodes.length > 0) {
      fitGroup(graph, grouping, group);
    }
  }

  /**
   * Gives the group node the bounds of its content, grown by the insets of the group node and to
   * its minimum size as the group bounds of {@link y.G.S.K} are.
   */
  private static void fitGroup(mA graph, y.G.S.N grouping, V group) {
    java.awt.geom.Rectangle2D bounds = new y.G.S.K().ā(graph, group, grouping.Ĉ(group));
    graph.ā(group, bounds.getWidth(), bounds.getHeight());
    graph.Ă(group, bounds.getX(), bounds.getY());
  }

  /**
   * Moves the node; a group node takes its content and the bends of the edges inside it along.
   */
  private static void moveNode(mA graph, y.G.S.N grouping, V node, double dx, double dy) {
    // The node moves first. For a group, every node from grouping.Ĉ moves by the same offset.
    graph.ă(node, dx, dy);
    if (grouping == null || !grouping.Ă(node)) {
      return;
    }
    y.A.W content = grouping.Ĉ(node);
    // Holds the content and the group itself. An edge is shifted only when both of its ends are in
    // this map, so edges that leave the group keep their bends.
    Map inside = new HashMap();
    for (y.A.F it = content.Ƙ(); it.ă(); it.Ă()) {
      inside.put(it.ĉ(), Boolean.TRUE);
      graph.ă(it.ĉ(), dx, dy);
    }
    inside.put(node, Boolean.TRUE);
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      if (inside.containsKey(e.source()) && inside.containsKey(e.target())) {
        y.A.b bends = graph.đ(e);
        y.A.b moved = new y.A.b();
        // A new point list is built and set, instead of changing the old points.
        for (java.util.Iterator pit = bends.iterator(); pit.hasNext();) {
          O point = (O) pit.next();
          moved.add(new O(point.x + dx, point.y + dy));
        }
        graph.ā(e, moved);
      }
    }
  }

  /**
   * The settings of the edges: the minimum lengths of their first and last segments and the
   * minimum distance between two edges.
   */
  public static class EdgeSettings {
    private double minimumFirstSegmentLength = 10;
    private double minimumLastSegmentLength = 15;
    /**
     * No setter is shown for this value, so it stays 10. It serves as the node placer's edge
     * spacing, the loop gap and the track spacing.
     */
    private double minimumDistance = 10;

    /** Sets the minimum length of the first segment, measured from the source port. */
    public void setMinimumFirstSegmentLength(double length) {
      this.minimumFirstSegmentLength = length;
    }

    /** Sets the minimum length of the last segment, measured to the target port. */
    public void setMinimumLastSegmentLength(double length) {
      this.minimumLastSegmentLength = length;
    }

    double first() {
      return minimumFirstSegmentLength;
    }

    double last() {
      return minimumLastSegmentLength;
    }

    double distance() {
      return minimumDistance;
    }
  }

  /**
   * The state of one run of the core algorithm on a set of nodes (the children of one group).
   * Node ids 0 to n-1 are these nodes, the ids after them are the dummy nodes of long edges. An
   * edge whose end lies inside a child group takes part through that child.
   */
  private final class Run extends LayeringRun {
    private final mA graph;
    private final y.G.S.N grouping;
    private final V[] nodes;
    /**
     * Maps each node of this run to its index in nodes. Nodes outside the run have no id.
     */
    private final Map ids = new HashMap();
    /**
     * edges and ends are parallel: index e of ends holds the {source id, target id} of
     * edges.get(e), after each end has been replaced by the child of this run that holds it.
     */
    private final List edges = new ArrayList();
    private final List ends = new ArrayList();
    private final y.A.L directedness;

    Run(mA graph, V[] nodes, y.G.S.N grouping) {
      super(new AbortHandler());
      this.graph = graph;
      this.grouping = grouping;
      this.nodes = nodes;
      for (int i = 0; i < nodes.length; i++) {
        ids.put(nodes[i], new Integer(i));
      }
      for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
        J e = ec.ċ();
        Integer s = (Integer) ids.get(representative(e.source()));
        Integer t = (Integer) ids.get(representative(e.target()));
        // Edges with an end outside this run are left out. So are edges whose ends fall in the
        // same child, which covers self-loops.
        if (s != null && t != null && s.intValue() != t.intValue()) {
          edges.add(e);
          ends.add(new int[] {s.intValue(), t.intValue()});
        }
      }
      // Read once per run. It is null when the graph has no provider under 丄.
      this.directedness = graph.Ă(丄);
    }

    protected int nodeCount() {
      return nodes.length;
    }

    protected int edgeCount() {
      return edges.size();
    }

    protected int source(int e) {
      return ((int[]) ends.get(e))[0];
    }

    protected int target(int e) {
      return ((int[]) ends.get(e))[1];
    }

    protected boolean isReversedFirst(int i) {
      J e = (J) edges.get(i);
      // The edge starts reversed only when the provider has an entry for it and ă(e) is negative.
      // A value of 0 or 1 keeps its direction.
      boolean reverse = directedness != null && directedness.Ą(e) != null
          && directedness.ă(e) < 0;
      if (!reverse && fromSketch) {
        int[] st = (int[]) ends.get(i);
        // From a sketch, an edge whose source center has a y more than 1e-6 larger than its
        // target's also starts reversed, so the drawn direction is kept.
        reverse = graph.Đ(nodes[st[0]]) > graph.Đ(nodes[st[1]]) + 1e-6;
      }
      return reverse;
    }

    /**
     * These accessors index nodes, so they are valid only for ids below nodes.length, not for
     * dummy ids.
     */
    protected double centerX(int v) {
      return graph.Ĕ(nodes[v]);
    }

    protected double centerY(int v) {
      return graph.Đ(nodes[v]);
    }

    protected double width(int v) {
      return graph.Ē(nodes[v]);
    }

    protected double height(int v) {
      return graph.ę(nodes[v]);
    }

    /** The node of this run that is the given node or holds it, or null. */
    private V representative(V node) {
      if (ids.containsKey(node)) {
        return node;
      }
      if (grouping == null) {
        return null;
      }
      // Walks up the parents from grouping.ă and returns the first one that has an id. The walk
      // ends at a null parent.
      for (V parent = grouping.ă(node); parent != null; parent = grouping.ă(parent)) {
        if (ids.containsKey(parent)) {
          return parent;
        }
      }
      return null;
    }

    void layout() {
      // With no nodes, nothing is moved and no edge path is written.
      if (nodes.length == 0) {
        return;
      }
      removeCycles();
      if (fromSketch) {
        assignLayersFromSketch();
      } else {
        assignLayers(optimalLayering);
      }
      buildProperLayering();
      orderLayers(!fromSketch);
      // Sized by vcount so the placer can fill a coordinate for every id, dummies included.
      x = new double[vcount];
      nodePlacer.assignXCoordinates(layers, widths, dummy, up, down, nodeToNodeDistance,
          edgeSettings.distance(), x);
      placeAndRoute();
    }

    // ---- coordinates and routing -----------------------------------------------------------

    private void placeAndRoute() {
      int layerCount = layers.length;
      double[] layerHeight = new double[layerCount];
      for (int v = 0; v < nodes.length; v++) {
        // A layer is as tall as its tallest real node. Dummy ids from nodes.length on add no
        // height.
        layerHeight[vlayer[v]] = Math.max(layerHeight[vlayer[v]], heights[v]);
      }
      int m = edges.size();
      double[] upperPortX = new double[m];
      double[] lowerPortX = new double[m];
      // The per-edge port offsets at the upper and lower chain ends are filled here, relative to
      // the node centers.
      assignPorts(upperPortX, lowerPortX, edgeGrouping);

      // horizontal segments of orthogonal routes get their own track within the gap below a layer
      int[][] track = new int[m][];
      // One track counter per gap between neighboring layers, and none when there is a single
      // layer.
      int[] trackCount = new int[Math.max(0, layerCount - 1)];
      double edgeDistance = edgeSettings.distance();
      double first = edgeSettings.first();
      double last = edgeSettings.last();
      for (boolean r : reversed) {
        if (r) {
          // a reversed edge starts at the lower end of the gaps it crosses
          first = last = Math.max(first, last);
        }
      }
      if (orthogonal) {
        assignTracks(upperPortX, lowerPortX, track, trackCount, edgeGrouping, edgeDistance);
      }
      double[] layerTop = new double[layerCount];
      double[] gapHeight = new double[Math.max(0, layerCount - 1)];
      double y = 0;
      for (int l = 0; l < layerCount; l++) {
        layerTop[l] = y;
        y += layerHeight[l];
        if (l + 1 < layerCount) {
          // Example: minimumLayerDistance 20, first 10, last 15 and distance 10 give a polyline
          // gap of max(20, 25) = 25. With two tracks, an orthogonal gap is max(25, 25 + 3 × 10) =
          // 55.
          double gap = Math.max(minimumLayerDistance, first + last);
          if (orthogonal) {
            gap = Math.max(gap, first + last + (trackCount[l] + 1) * edgeDistance);
          }
          gapHeight[l] = gap;
          y += gap;
        }
      }
      double[] top = new double[vcount];
      for (int v = 0; v < vcount; v++) {
        int l = vlayer[v];
        // Each node is centered vertically in its layer. For example, layer height 40 and node
        // height 20 give top = layerTop + 10.
        top[v] = layerTop[l] + (layerHeight[l] - heights[v]) * 0.5;
        if (v < nodes.length) {
          // The offset runs from the node's current center to its new center, so moveNode can
          // carry group content along.
          moveNode(graph, grouping, nodes[v], x[v] - graph.Ĕ(nodes[v]),
              top[v] + heights[v] * 0.5 - graph.Đ(nodes[v]));
        }
      }
      for (int e = 0; e < m; e++) {
        int[] chain = chains[e];
        int a = chain[0];
        int b = chain[chain.length - 1];
        // A path starts at the bottom of its upper chain end and ends at the top of its lower one,
        // both shifted by the port offsets.
        O start = new O(x[a] + upperPortX[e], top[a] + heights[a]);
        O end = new O(x[b] + lowerPortX[e], top[b]);
        List points = new ArrayList();
        points.add(start);
        if (orthogonal) {
          double currentX = start.x;
          // Each gap the chain crosses gets at most one horizontal segment, on the edge's track
          // there. Consecutive points imply the vertical parts.
          for (int k = 0; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            // For the last gap, the segment heads to the lower port's x instead of the center of
            // the next chain node.
            double nextX = k + 2 < chain.length ? x[chain[k + 1]] : end.x;
            // the tracks keep the minimum first segment length below the upper layer and the
            // minimum last segment length above the lower layer
            double bandTop = layerTop[l] + layerHeight[l] + first;
            double band = gapHeight[l] - first - last;
            // Tracks split the band evenly. With a band of 30 and 2 tracks, track 0 lies at
            // bandTop + 10 and track 1 at bandTop + 20.
            double trackY = bandTop + (track[e][k] + 1) * band / (trackCount[l] + 1);
            // A gap without horizontal movement adds no points.
            if (Math.abs(nextX - currentX) > 1e-6) {
              points.add(new O(currentX, trackY));
              points.add(new O(nextX, trackY));
            }
            currentX = nextX;
          }
        } else {
          // Each dummy between the ends adds one bend at its x, in the middle of its layer.
          for (int k = 1; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            points.add(new O(x[chain[k]], layerTop[l] + layerHeight[l] * 0.5));
          }
        }
        points.add(end);
        writePath(e, points);
      }
    }

    /**
     * Writes the points (from the upper to the lower end) as path of the edge. An end that lies
     * inside a child group ends at the center of its own node.
     */
    private void writePath(int e, List points) {
      J edge = (J) edges.get(e);
      // Points come from top to bottom, so a reversed edge gets them turned around to run from its
      // source to its target.
      if (reversed[e]) {
        List turned = new ArrayList(points.size());
        for (int i = points.size() - 1; i >= 0; i--) {
          turned.add(points.get(i));
        }
        points = turned;
      }
      if (!ids.containsKey(edge.source())) {
        // The first or last point of an end that lies inside a child group is replaced by graph.đ
        // of that end node.
        points.set(0, graph.đ(edge.source()));
      }
      if (!ids.containsKey(edge.target())) {
        points.set(points.size() - 1, graph.đ(edge.target()));
      }
      graph.Ă(edge, new y.A.b(points));
    }
  }
}
