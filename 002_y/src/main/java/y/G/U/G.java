/*
 * layout(graph) drives a run. Star leaves are hidden and the nodes are split into partitions. Each
 * partition is placed around the origin with its local coordinates saved, and the partitions are
 * arranged as a tree by the balloon layouter on an auxiliary graph. Each partition is then turned
 * and moved to its center and optionally pulled in, the edges are straightened and routed, and
 * finally the leaves return and are placed around their hub. A Run carries the per-run arrays,
 * indexed by partition or by node index, so node indices must stay unchanged during the run.
 */
package y.G.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.A.W;
import y.G.GA;
import y.G.T_2;
import y.G.kA;
import y.G.mA;

/**
 * Circular layout. The nodes are divided into partitions (by the layout style: the biconnected
 * components, the custom groups of {@link #乴}, or one partition for all nodes); each partition is
 * placed around its own center (by the partition style: on a circle by the single cycle layouter
 * of {@link #getCycle()}, on the rings of a disk, or organically), and the partitions are arranged by the
 * balloon layouter of {@link #ଟ()} along the tree of their connections, each turned so that it
 * faces the partition it hangs on. Leaves of star nodes can be set aside and placed around their
 * star node afterwards. Edges are straight, curved, or routed around the outside of a circle.
 */
public class G extends kA {
  /** Data provider key that gives each node the id of its custom group (layout style 2). */
  public static final Object 乴 = "y.G.U.G.CIRCLE_ID";

  /**
   * Data provider key that gives each edge a weight for its direction; with separated radial
   * stars the leaves of a star are grouped by the weights of their edges.
   */
  public static final Object 买 = "y.G.U.G.EDGE_DIRECTION_WEIGHT";

  /** Data provider key that marks the edges routed outside their circle (routing policy 3). */
  public static final Object 乢 = "y.G.U.G.EXTERIOR_EDGES";

  private final H cycle = new H();
  private final y.G.O.l tree = new y.G.O.l();
  private final Q exterior = new Q();
  private final K edgeStyles = new K();
  private final y.G.V bundling = new y.G.V();

  /**
   * All byte settings start at 0: biconnected components, circle partitions, no routing outside
   * the circle, and stars laid out like other nodes.
   */
  private byte layoutStyle;
  private byte partitionStyle;
  private int maxDeviationAngle = 90;
  private boolean selectionOnly;
  private boolean fromSketch;
  private boolean commonRadius = true;
  private boolean labeling;
  private byte labelStyle;
  private boolean considerLabelPositions;
  private byte routingPolicy;
  private byte starStyle;
  private boolean separateTypes = true;

  /** Returns the layouter that places the nodes of one partition on a circle. */
  public H getCycle() {
    return cycle;
  }

  /** Returns the balloon layouter that arranges the partitions. */
  public y.G.O.H ଟ() {
    return tree;
  }

  /** Returns the settings of the edges routed around the outside of a circle. */
  public Q getExterior() {
    return exterior;
  }

  /** Returns the styles of the edges. */
  public K getEdgeStyles() {
    return edgeStyles;
  }

  /** Returns the settings of edge bundling. */
  public y.G.V getBundling() {
    return bundling;
  }

  /**
   * Sets the layout style: 0 biconnected components sharing their cut nodes closely, 1 biconnected
   * components kept apart, 2 the custom groups of {@link #乴}, 3 all nodes on one circle.
   */
  public void ś(byte style) {
    if (style < 0 || style > 3) {
      throw new IllegalArgumentException("Unknown layout style: " + style);
    }
    this.layoutStyle = style;
  }

  /** Returns the layout style. */
  public int ଦ() {
    return layoutStyle;
  }

  /** Sets the partition style: 0 circle, 1 disk, 2 organic, 3 compact disk. */
  public void Ş(byte style) {
    if (style < 0 || style > 3) {
      throw new IllegalArgumentException("Unknown partition style: " + style);
    }
    this.partitionStyle = style;
  }

  /** Returns the partition style. */
  public int ଘ() {
    return partitionStyle;
  }

  /**
   * Sets the largest angle in degrees by which the partitions hanging on a partition may deviate
   * from the direction away from its parent; it narrows the child wedge of the balloon layouter.
   */
  public void Ř(int degrees) {
    if (degrees <= 0) {
      throw new IllegalArgumentException("Angle must be positive: " + degrees);
    }
    this.maxDeviationAngle = degrees;
  }

  /** Returns the largest deviation angle in degrees. */
  public int getMaxDeviationAngle() {
    return maxDeviationAngle;
  }

  /** Sets whether only the nodes marked by {@link y.G.y_2#ă} are laid out. */
  public void setSelectionOnly(boolean selectionOnly) {
    this.selectionOnly = selectionOnly;
  }

  /** Sets whether the nodes of a circle keep the order they have around its center in the sketch. */
  public void setFromSketch(boolean fromSketch) {
    this.fromSketch = fromSketch;
  }

  /** Returns whether the nodes of a circle keep their order of the sketch. */
  public boolean isFromSketch() {
    return fromSketch;
  }

  /**
   * Sets whether the partitions hanging on a partition lie on one common radius around it; if not,
   * each is moved as close to its parent as its own size allows.
   */
  public void setCommonRadius(boolean commonRadius) {
    this.commonRadius = commonRadius;
  }

  /**
   * Sets whether node labels are placed by the layout. The node label layouts of the graph model
   * ({@link y.G.x}) can only be read, so the label settings are kept for label placement.
   */
  public void setLabeling(boolean labeling) {
    this.labeling = labeling;
  }

  /** Sets the node label style: 0 along the ray, 1 along the ray or horizontal, 2 horizontal. */
  public void setLabelStyle(byte style) {
    this.labelStyle = style;
  }

  /** Sets whether the current positions of the node labels are kept in mind. */
  public void setConsiderLabelPositions(boolean consider) {
    this.considerLabelPositions = consider;
  }

  /**
   * Sets which edges inside a circle are routed around its outside: 0 none, 1 those between nodes
   * at most a quarter circle apart, 2 all, 3 those marked by {@link #乢}.
   */
  public void Ŝ(byte policy) {
    if (policy < 0 || policy > 3) {
      throw new IllegalArgumentException("Unknown routing policy: " + policy);
    }
    this.routingPolicy = policy;
  }

  /**
   * Sets how stars are laid out: 0 like all other nodes, 1 the leaves around their star node, 2 the
   * leaves around their star node in groups (by type and by edge direction).
   */
  public void ŝ(byte style) {
    if (style < 0 || style > 2) {
      throw new IllegalArgumentException("Unknown star style: " + style);
    }
    this.starStyle = style;
  }

  /** Sets whether the leaves of separated stars are grouped by their node type. */
  public void setSeparateTypes(boolean separateTypes) {
    this.separateTypes = separateTypes;
  }

  public boolean ĵ(mA graph) {
    return true;
  }

  /**
   * Runs the layout with its stages; when only the selected nodes are laid out, the core runs
   * alone, so that the component stage does not move the other nodes.
   */
  public void Ă(mA graph) {
    // Selection-only without a selection provider falls back to the full run with its stages.
    if (selectionOnly && graph.Ă(y.G.y_2.ă) != null) {
      Ĵ(graph);
    } else {
      super.Ă(graph);
    }
  }

  public void Ĵ(mA graph) {
    // An empty graph is left untouched.
    if (graph.Ĝ() == 0) {
      return;
    }
    y.A.L selected = selectionOnly ? graph.Ă(y.G.y_2.ă) : null;
    if (selected == null) {
      layout(graph);
      return;
    }
    // only the selected nodes move; afterwards they are moved back to where they were centered
    y.E.a hider = new y.E.a(graph);
    List moving = new ArrayList();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      if (selected.Ă(it.ĉ())) {
        moving.add(it.ĉ());
      }
    }
    // With nothing selected, nothing is hidden or moved.
    if (moving.isEmpty()) {
      return;
    }
    // The center of the selected nodes is measured before the layout, so the result can be shifted
    // back to where the selection was.
    double[] before = center(graph, moving);
    for (y.A.F it = new W(graph.Ď()).Ƙ(); it.ă(); it.Ă()) {
      if (!selected.Ă(it.ĉ())) {
        hider.Ă(it.ĉ());
      }
    }
    try {
      layout(graph);
      double[] after = center(graph, moving);
      // Example: a center at (100, 100) before and (0, 0) after shifts every selected node and
      // every bend by (100, 100).
      double dx = before[0] - after[0];
      double dy = before[1] - after[1];
      for (int i = 0; i < moving.size(); i++) {
        graph.ă((V) moving.get(i), dx, dy);
      }
      // Bends are shifted together with the nodes, so the laid-out edges keep their shape.
      for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
        T_2 path = graph.Ē(it.ċ());
        for (int i = 0; i < path.pointCount(); i++) {
          y.I.O p = path.getPoint(i);
          path.setPoint(i, p.ā() + dx, p.Ă() + dy);
        }
      }
    } finally {
      hider.Ċ();
    }
    // edges between moved and fixed nodes become straight
    for (int i = 0; i < moving.size(); i++) {
      for (y.A.X it = ((V) moving.get(i)).edges(); it.ă(); it.Ă()) {
        J e = it.ċ();
        if (!selected.Ă(e.opposite((V) moving.get(i)))) {
          straighten(graph, e);
        }
      }
    }
  }

  // the center of the bounding box of the given nodes
  private static double[] center(mA graph, List nodes) {
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (int i = 0; i < nodes.size(); i++) {
      GA box = graph.Ę((V) nodes.get(i));
      minX = Math.min(minX, box.getX());
      minY = Math.min(minY, box.getY());
      maxX = Math.max(maxX, box.getX() + box.getWidth());
      maxY = Math.max(maxY, box.getY() + box.getHeight());
    }
    return new double[] {(minX + maxX) * 0.5, (minY + maxY) * 0.5};
  }

  /**
   * Used wherever a move makes bends stale: for all edges before routing, for edges to fixed
   * nodes, and for leaf edges.
   */
  private static void straighten(mA graph, J e) {
    T_2 path = graph.Ē(e);
    path.clearPoints();
    path.setSourcePoint(new y.I.O(0.0, 0.0));
    path.setTargetPoint(new y.I.O(0.0, 0.0));
  }

  /**
   * Half the diagonal of the node box serves as the node's radius throughout. Example: 30 x 40
   * gives 25.
   */
  private static double halfDiagonal(mA graph, V v) {
    GA box = graph.Ę(v);
    return 0.5 * Math.sqrt(box.getWidth() * box.getWidth() + box.getHeight() * box.getHeight());
  }

  /** The data of one layout run. */
  private final class Run {
    final mA graph;
    /**
     * Partition index of each node by node index; -1 while the node is unassigned.
     */
    final int[] partOf;
    final List parts = new ArrayList();
    // per partition: the circle radius (0 if no circle), the radius of the whole partition and
    // the final center
    double[] circleRadius;
    double[] radius;
    double[] cx;
    double[] cy;
    // the nodes of each circle in their order around it
    List[] order;
    // the partitions in the order of the search for their tree: parents before their children
    final List treeOrder = new ArrayList();

    Run(mA graph) {
      this.graph = graph;
      this.partOf = new int[graph.Ĝ()];
    }
  }

  private void layout(mA graph) {
    // the leaves of stars are set aside and placed around their star node at the end
    Map leaves = starStyle != 0 ? findStars(graph) : new IdentityHashMap();
    // Leaves are hidden so that partitioning and arranging ignore them; placeLeaves runs only
    // after they are restored.
    y.E.a hider = new y.E.a(graph);
    for (java.util.Iterator it = leaves.values().iterator(); it.hasNext();) {
      List list = (List) it.next();
      for (int i = 0; i < list.size(); i++) {
        hider.Ă((V) list.get(i));
      }
    }
    try {
      Run run = new Run(graph);
      partition(run);
      int n = run.parts.size();
      run.circleRadius = new double[n];
      run.radius = new double[n];
      run.cx = new double[n];
      run.cy = new double[n];
      run.order = new List[n];
      // Node coordinates relative to the partition center, kept so that the partition can be
      // turned later.
      double[][] local = new double[graph.Ĝ()][];
      for (int p = 0; p < n; p++) {
        placePartition(run, p, local);
      }
      // arrange fills cx, cy and treeOrder; turnAndPlace must come after it and before pullIn,
      // which moves nodes that are already placed.
      int[] parent = arrange(run);
      turnAndPlace(run, parent, local);
      if (!commonRadius) {
        pullIn(run, parent);
      }
      // Every edge loses its bends before routing adds new ones.
      for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
        straighten(graph, it.ċ());
      }
      routeEdges(run);
    } finally {
      hider.Ċ();
    }
    if (!leaves.isEmpty()) {
      placeLeaves(graph, leaves);
    }
  }

  // ---- partitions ----

  private void partition(Run run) {
    mA graph = run.graph;
    java.util.Arrays.fill(run.partOf, -1);
    if (layoutStyle == 3) {
      W all = new W(graph.Ď());
      addPart(run, all);
    } else if (layoutStyle == 2) {
      // A node without a circle id joins no custom partition and becomes a single-node partition
      // at the end.
      y.A.L ids = graph.Ă(乴);
      Map byId = new HashMap();
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        V v = it.ĉ();
        Object id = ids == null ? null : ids.Ą(v);
        if (id == null) {
          continue;
        }
        W part = (W) byId.get(id);
        if (part == null) {
          part = new W();
          byId.put(id, part);
          run.parts.add(part);
        }
        part.add(v);
      }
      // partOf is filled after grouping, so partition indices follow the order in which each id
      // first appears.
      for (int p = 0; p < run.parts.size(); p++) {
        for (y.A.F it = ((W) run.parts.get(p)).Ƙ(); it.ă(); it.Ă()) {
          run.partOf[it.ĉ().index()] = p;
        }
      }
    } else {
      List components = biconnectedComponents(graph);
      // larger components take their nodes first; a cut node lies in the first one
      Collections.sort(components, new Comparator() {
        public int compare(Object a, Object b) {
          return ((List) b).size() - ((List) a).size();
        }
      });
      // Styles 0 and 1 partition in the same way and differ only in arrange. Components of fewer
      // than 3 nodes, such as single edges, form no partition here; their unassigned nodes become
      // single partitions.
      for (int c = 0; c < components.size(); c++) {
        List component = (List) components.get(c);
        if (component.size() < 3) {
          continue;
        }
        W part = new W();
        for (int i = 0; i < component.size(); i++) {
          V v = (V) component.get(i);
          // A cut node already taken by a larger component is skipped, so a smaller component
          // loses it and may be left with fewer than 3 nodes.
          if (run.partOf[v.index()] < 0) {
            part.add(v);
          }
        }
        if (!part.isEmpty()) {
          addPart(run, part);
        }
      }
    }
    // the remaining nodes are partitions of their own
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      if (run.partOf[it.ĉ().index()] < 0) {
        addPart(run, new W(it.ĉ()));
      }
    }
  }

  private static void addPart(Run run, W part) {
    int p = run.parts.size();
    run.parts.add(part);
    for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
      run.partOf[it.ĉ().index()] = p;
    }
  }

  /** Returns the node lists of the biconnected components, found by depth first search. */
  private static List biconnectedComponents(mA graph) {
    // Iterative depth first search: disc holds discovery times starting at 1 (0 means unvisited),
    // low holds the smallest discovery time reachable, and tree and back edges are pushed on
    // edgeStack until a component is popped off.
    int n = graph.Ĝ();
    int[] disc = new int[n];
    int[] low = new int[n];
    int time = 0;
    List result = new ArrayList();
    List edgeStack = new ArrayList();
    V[] nodes = graph.ğ();
    for (int s = 0; s < nodes.length; s++) {
      if (disc[nodes[s].index()] != 0) {
        continue;
      }
      // frames: node, edge to the parent, list of the node's edges and the next index into it
      List frameNode = new ArrayList();
      List frameEdge = new ArrayList();
      List frameEdges = new ArrayList();
      List frameIndex = new ArrayList();
      disc[nodes[s].index()] = low[nodes[s].index()] = ++time;
      frameNode.add(nodes[s]);
      frameEdge.add(null);
      frameEdges.add(new y.A.A_2(nodes[s].edges()));
      frameIndex.add(new int[] {0});
      while (!frameNode.isEmpty()) {
        int top = frameNode.size() - 1;
        V v = (V) frameNode.get(top);
        y.A.A_2 edges = (y.A.A_2) frameEdges.get(top);
        int[] index = (int[]) frameIndex.get(top);
        if (index[0] < edges.size()) {
          J e = (J) edges.ă(index[0]++);
          // Only the edge used to enter the node is skipped, so a second parallel edge to the
          // parent counts as a back edge.
          if (e == frameEdge.get(top)) {
            continue;
          }
          V w = e.opposite(v);
          // Self-loops are ignored.
          if (w == v) {
            continue;
          }
          if (disc[w.index()] == 0) {
            edgeStack.add(e);
            disc[w.index()] = low[w.index()] = ++time;
            frameNode.add(w);
            frameEdge.add(e);
            frameEdges.add(new y.A.A_2(w.edges()));
            frameIndex.add(new int[] {0});
          } else if (disc[w.index()] < disc[v.index()]) {
            edgeStack.add(e);
            low[v.index()] = Math.min(low[v.index()], disc[w.index()]);
          }
        } else {
          J toParent = (J) frameEdge.get(top);
          frameNode.remove(top);
          frameEdge.remove(top);
          frameEdges.remove(top);
          frameIndex.remove(top);
          if (toParent == null) {
            continue;
          }
          V p = toParent.opposite(v);
          low[p.index()] = Math.min(low[p.index()], low[v.index()]);
          // When nothing below v reaches above p, p separates the subtree of v, and the edges
          // pushed since the edge to the parent form one component. The start node needs no
          // special case, because its children always pass this test.
          if (low[v.index()] >= disc[p.index()]) {
            // the edges above the edge to the parent form a component
            Map seen = new IdentityHashMap();
            List component = new ArrayList();
            while (!edgeStack.isEmpty()) {
              J e = (J) edgeStack.remove(edgeStack.size() - 1);
              V[] ends = {e.source(), e.target()};
              for (int k = 0; k < 2; k++) {
                // seen keeps a node from being listed twice in one component; a cut node still
                // appears in every component it belongs to.
                if (seen.put(ends[k], ends[k]) == null) {
                  component.add(ends[k]);
                }
              }
              if (e == toParent) {
                break;
              }
            }
            // An isolated node forms no component here and becomes a single partition later.
            result.add(component);
          }
        }
      }
    }
    return result;
  }

  // ---- placing a partition around the origin ----

  private void placePartition(Run run, int p, double[][] local) {
    mA graph = run.graph;
    W part = (W) run.parts.get(p);
    W order = nodeOrder(run, part);
    // The order is stored before placing so that relax and routeEdges can use it.
    run.order[p] = new ArrayList(order);
    if (part.size() == 1) {
      // A single node sits at the origin and keeps circle radius 0, so its edges are never routed
      // along or around a circle.
      graph.Ą(part.Ɨ(), 0.0, 0.0);
    } else if (partitionStyle == 1 || partitionStyle == 3) {
      placeDisk(graph, order, partitionStyle == 3);
    } else {
      // The radius returned by the cycle layouter is kept for edge routing; the positions it
      // leaves are read back below as local coordinates.
      run.circleRadius[p] = cycle.ā(graph, order);
      if (partitionStyle == 2) {
        relax(run, p);
        // Organic partitions keep no circle, so their edges are treated as interior edges.
        run.circleRadius[p] = 0.0;
      }
    }
    double radius = 0.0;
    for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      double x = graph.Ĕ(v);
      double y = graph.Đ(v);
      local[v.index()] = new double[] {x, y};
      // The partition radius reaches past the farthest node by that node's half diagonal. Example:
      // a node at (30, 40) with a 6 x 8 box contributes 50 + 5 = 55.
      radius = Math.max(radius, Math.sqrt(x * x + y * y) + halfDiagonal(graph, v));
    }
    run.radius[p] = radius;
  }

  /**
   * Returns the order of the nodes of the partition: by their angle around their center in the
   * sketch, by the sequencer of the cycle layouter, or along a depth first search.
   */
  private W nodeOrder(Run run, W part) {
    mA graph = run.graph;
    // Partitions of one or two nodes keep their given order.
    if (part.size() < 3) {
      return new W(part.Ƙ());
    }
    y.F.m sequencer = null;
    if (fromSketch) {
      H.B_2 bySketch = new H.B_2();
      double sx = 0.0;
      double sy = 0.0;
      for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
        sx += graph.Ĕ(it.ĉ());
        sy += graph.Đ(it.ĉ());
      }
      // The center handed to the sketch sequencer is the mean of the partition's current node
      // positions.
      bySketch.setCenter(new y.I.O(sx / part.size(), sy / part.size()));
      sequencer = bySketch;
    } else if (cycle.getSequencer() != null) {
      sequencer = cycle.getSequencer();
    }
    if (sequencer != null) {
      Map member = new IdentityHashMap();
      for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
        member.put(it.ĉ(), it.ĉ());
      }
      W result = new W();
      // The sequencer orders the whole graph; nodes outside the partition are filtered out, and
      // the rest keep their relative order.
      for (y.A.F it = sequencer.ā(graph); it.ă(); it.Ă()) {
        if (member.containsKey(it.ĉ())) {
          result.add(it.ĉ());
        }
      }
      return result;
    }
    // depth first search inside the partition, beginning at the node with most neighbours
    int p = run.partOf[part.Ɨ().index()];
    V start = part.Ɨ();
    for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
      if (it.ĉ().degree() > start.degree()) {
        start = it.ĉ();
      }
    }
    W result = new W();
    Map visited = new IdentityHashMap();
    List stack = new ArrayList();
    stack.add(start);
    while (!stack.isEmpty()) {
      V v = (V) stack.remove(stack.size() - 1);
      // A node may be pushed several times before it is visited; only the first pop counts.
      if (visited.put(v, v) != null) {
        continue;
      }
      result.add(v);
      List next = new ArrayList();
      for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
        V w = it.ċ().opposite(v);
        if (run.partOf[w.index()] == p && !visited.containsKey(w)) {
          next.add(w);
        }
      }
      // Neighbours are pushed in reverse, so the first one found is visited first.
      for (int i = next.size() - 1; i >= 0; i--) {
        stack.add(next.get(i));
      }
    }
    // nodes not reached inside the partition (custom groups need not be connected)
    for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
      if (!visited.containsKey(it.ĉ())) {
        result.add(it.ĉ());
      }
    }
    return result;
  }

  /**
   * Places the nodes on the rings of a disk around the origin, the outer rings first; in the
   * compact disk the rings lie as close as the node sizes allow.
   */
  private void placeDisk(mA graph, W order, boolean compact) {
    double gap = compact ? cycle.getMinimalNodeDistance() * 0.5 : cycle.getMinimalNodeDistance();
    double extent = 0.0;
    for (y.A.F it = order.Ƙ(); it.ă(); it.Ă()) {
      extent = Math.max(extent, 2.0 * halfDiagonal(graph, it.ĉ()));
    }
    // All rings share one step: the largest node diagonal plus the gap.
    double step = extent + gap;
    // rings of radius k * step hold about 2 pi k nodes; ring 0 holds one node
    int remaining = order.size();
    int rings = 0;
    int capacity = 1;
    // Example with 10 nodes: ring 1 holds floor(2 pi) = 6, for a total of 7; ring 2 holds 12, for
    // a total of 19, so there are 2 rings.
    while (capacity < remaining) {
      rings++;
      capacity += Math.max(1, (int) Math.floor(2.0 * Math.PI * rings));
    }
    y.A.F it = order.Ƙ();
    // Outer rings fill first: in the 10-node example, ring 2 takes all 10 nodes, leaving ring 1
    // and the center empty.
    for (int ring = rings; ring >= 0 && it.ă(); ring--) {
      int fits = ring == 0 ? 1 : Math.max(1, (int) Math.floor(2.0 * Math.PI * ring));
      int count = Math.min(fits, remaining);
      for (int k = 0; k < count && it.ă(); k++, it.Ă()) {
        // Nodes are spread evenly over the count actually placed on the ring, not over its
        // capacity.
        double angle = 2.0 * Math.PI * k / count;
        graph.Ą(it.ĉ(), ring * step * Math.cos(angle), ring * step * Math.sin(angle));
      }
      remaining -= count;
    }
  }

  /**
   * Relaxes the circle of the partition with a spring embedder: connected nodes attract each other
   * towards the length of the minimal node distance plus their sizes, all nodes repel each other.
   */
  private void relax(Run run, int p) {
    mA graph = run.graph;
    List nodes = run.order[p];
    int count = nodes.size();
    double[] x = new double[count];
    double[] y = new double[count];
    double[] size = new double[count];
    Map index = new IdentityHashMap();
    for (int i = 0; i < count; i++) {
      V v = (V) nodes.get(i);
      x[i] = graph.Ĕ(v);
      y[i] = graph.Đ(v);
      size[i] = halfDiagonal(graph, v);
      index.put(v, new Integer(i));
    }
    double ideal = cycle.getMinimalNodeDistance();
    // The step limit starts at a tenth of the circle radius, at least 1, and shrinks by 5 percent
    // in each of the 50 rounds.
    double temperature = Math.max(1.0, run.circleRadius[p] * 0.1);
    for (int round = 0; round < 50; round++) {
      double[] fx = new double[count];
      double[] fy = new double[count];
      for (int i = 0; i < count; i++) {
        // Each pair is visited once and pushed apart by want squared over the distance; distances
        // below 0.01 are raised to it to avoid dividing by zero.
        for (int j = i + 1; j < count; j++) {
          double dx = x[i] - x[j];
          double dy = y[i] - y[j];
          double d = Math.max(0.01, Math.sqrt(dx * dx + dy * dy));
          double want = ideal + size[i] + size[j];
          double push = want * want / d;
          fx[i] += dx / d * push;
          fy[i] += dy / d * push;
          fx[j] -= dx / d * push;
          fy[j] -= dy / d * push;
        }
      }
      // Attraction of d squared over want is added at each end of an edge separately. Edges
      // leaving the partition are skipped because their other end has no index.
      for (int i = 0; i < count; i++) {
        V v = (V) nodes.get(i);
        for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
          Integer other = (Integer) index.get(it.ċ().opposite(v));
          if (other == null || other.intValue() == i) {
            continue;
          }
          int j = other.intValue();
          double dx = x[i] - x[j];
          double dy = y[i] - y[j];
          double d = Math.max(0.01, Math.sqrt(dx * dx + dy * dy));
          double want = ideal + size[i] + size[j];
          // For a single connected pair, push and pull balance where want squared over d equals d
          // squared over want, which is at d = want.
          double pull = d * d / want;
          fx[i] -= dx / d * pull;
          fy[i] -= dy / d * pull;
        }
      }
      for (int i = 0; i < count; i++) {
        double f = Math.sqrt(fx[i] * fx[i] + fy[i] * fy[i]);
        if (f > 0.0) {
          double move = Math.min(f, temperature);
          x[i] += fx[i] / f * move;
          y[i] += fy[i] / f * move;
        }
      }
      temperature *= 0.95;
    }
    // centered on the origin again
    double mx = 0.0;
    double my = 0.0;
    for (int i = 0; i < count; i++) {
      mx += x[i];
      my += y[i];
    }
    mx /= count;
    my /= count;
    for (int i = 0; i < count; i++) {
      graph.Ą((V) nodes.get(i), x[i] - mx, y[i] - my);
    }
  }

  // ---- arranging the partitions ----

  /**
   * Arranges the partitions by the balloon layouter, the largest partition as root, and returns
   * for each partition the partition it hangs on (-1 for the roots).
   */
  private int[] arrange(Run run) {
    mA graph = run.graph;
    int n = run.parts.size();
    // Each partition becomes one node of an auxiliary graph, and partitions joined by at least one
    // edge get one auxiliary edge.
    final y.G.RA aux = new y.G.RA();
    final V[] nodeOf = new V[n];
    int root = 0;
    for (int p = 0; p < n; p++) {
      nodeOf[p] = aux.ć();
      // the balloon layouter measures the half diagonal of a node
      double side = Math.max(1.0, run.radius[p] * Math.sqrt(2.0));
      aux.ā(nodeOf[p], side, side);
      // The root is the first of the largest partitions; ties keep the earlier one.
      if (((W) run.parts.get(p)).size() > ((W) run.parts.get(root)).size()) {
        root = p;
      }
    }
    Map linked = new HashMap();
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      int a = run.partOf[e.source().index()];
      int b = run.partOf[e.target().index()];
      if (a == b) {
        continue;
      }
      // The unordered pair is encoded as min * n + max, so both directions of a link map to one
      // auxiliary edge. Example: with n = 5, partitions 3 and 1 give key 8.
      Long key = new Long(Math.min(a, b) * (long) n + Math.max(a, b));
      if (!linked.containsKey(key)) {
        linked.put(key, aux.ā(nodeOf[a], nodeOf[b]));
      }
    }
    final V rootNode = nodeOf[root];
    // A provider that answers true only for the root's auxiliary node is registered on the
    // auxiliary graph.
    aux.ā(y.G.O.l.ฒ, new y.E.D_2() {
      public boolean Ă(Object node) {
        return node == rootNode;
      }
    });

    int wedge = tree.getChildWedge();
    int edgeLength = tree.getMinimalEdgeLength();
    try {
      // The wedge is the smaller of the configured one and twice the deviation angle, limited to
      // 1..359. Example: a deviation of 90 degrees and a wedge of 340 give 180.
      tree.Ĵ(Math.max(1, Math.min(wedge, Math.min(359, 2 * maxDeviationAngle))));
      if (layoutStyle == 1) {
        // isolated components keep the node distance of the circles in addition
        tree.Ķ(edgeLength + cycle.getMinimalNodeDistance());
      }
      tree.Ĵ(aux);
    } finally {
      // The configured wedge and edge length are restored even if the balloon layouter throws, so
      // repeated runs do not pile up the changes.
      tree.Ĵ(wedge);
      tree.Ķ(edgeLength);
    }

    for (int p = 0; p < n; p++) {
      run.cx[p] = aux.Ĕ(nodeOf[p]);
      run.cy[p] = aux.Đ(nodeOf[p]);
    }

    // the tree of the partitions, found in the same way as the balloon layouter does
    int[] parent = new int[n];
    // -2 marks partitions not yet reached; -1 marks the start of a tree.
    java.util.Arrays.fill(parent, -2);
    Map partOfNode = new IdentityHashMap();
    for (int p = 0; p < n; p++) {
      partOfNode.put(nodeOf[p], new Integer(p));
    }
    // Starts are tried in order: the root, then partitions with no incoming auxiliary edge, then
    // all partitions. Partitions already reached are skipped, so each disconnected set of
    // partitions gets its own tree.
    List starts = new ArrayList();
    starts.add(new Integer(root));
    for (int p = 0; p < n; p++) {
      if (nodeOf[p].inDegree() == 0) {
        starts.add(new Integer(p));
      }
    }
    for (int p = 0; p < n; p++) {
      starts.add(new Integer(p));
    }
    for (int s = 0; s < starts.size(); s++) {
      int start = ((Integer) starts.get(s)).intValue();
      if (parent[start] != -2) {
        continue;
      }
      parent[start] = -1;
      List queue = new ArrayList();
      queue.add(new Integer(start));
      for (int q = 0; q < queue.size(); q++) {
        int p = ((Integer) queue.get(q)).intValue();
        // Breadth-first order puts every parent before its children, which turnAndPlace and pullIn
        // rely on.
        run.treeOrder.add(new Integer(p));
        for (y.A.X it = nodeOf[p].edges(); it.ă(); it.Ă()) {
          int other = ((Integer) partOfNode.get(it.ċ().opposite(nodeOf[p]))).intValue();
          if (parent[other] == -2) {
            parent[other] = p;
            queue.add(new Integer(other));
          }
        }
      }
    }
    return parent;
  }

  /**
   * Moves each partition to its center; a partition that hangs on another one is first turned so
   * that its node with an edge to the parent partition faces the other end of that edge.
   */
  private void turnAndPlace(Run run, int[] parent, double[][] local) {
    mA graph = run.graph;
    for (int t = 0; t < run.treeOrder.size(); t++) {
      int p = ((Integer) run.treeOrder.get(t)).intValue();
      W part = (W) run.parts.get(p);
      double turn = 0.0;
      // Tree roots and single-node partitions are not turned.
      if (parent[p] >= 0 && part.size() > 1) {
        V inner = null;
        V outer = null;
        // The first node found with an edge into the parent partition decides the turn; other such
        // edges are not considered.
        for (y.A.F it = part.Ƙ(); it.ă() && inner == null; it.Ă()) {
          V v = it.ĉ();
          for (y.A.X eit = v.edges(); eit.ă(); eit.Ă()) {
            V w = eit.ċ().opposite(v);
            if (run.partOf[w.index()] == parent[p]) {
              inner = v;
              outer = w;
              break;
            }
          }
        }
        if (inner != null) {
          double[] l = local[inner.index()];
          // A node at the local origin gives no direction to turn by.
          if (l[0] != 0.0 || l[1] != 0.0) {
            // outer is already at its final place because parents are placed first. Example: local
            // (10, 0) with outer in the +y direction from the center gives turn = pi/2, which
            // moves the node to (cx, cy + 10).
            double want = Math.atan2(graph.Đ(outer) - run.cy[p], graph.Ĕ(outer) - run.cx[p]);
            turn = want - Math.atan2(l[1], l[0]);
          }
        }
      }
      double cos = Math.cos(turn);
      double sin = Math.sin(turn);
      for (y.A.F it = part.Ƙ(); it.ă(); it.Ă()) {
        V v = it.ĉ();
        double[] l = local[v.index()];
        // Rotation by turn around the partition center, then translation to it.
        graph.Ą(v, run.cx[p] + l[0] * cos - l[1] * sin, run.cy[p] + l[0] * sin + l[1] * cos);
      }
    }
  }

  /**
   * Moves each partition, together with the partitions hanging on it, towards its parent until it
   * lies the minimal edge length of the balloon layouter away from it.
   */
  private void pullIn(Run run, int[] parent) {
    int n = run.parts.size();
    List[] children = new List[n];
    for (int p = 0; p < n; p++) {
      children[p] = new ArrayList();
    }
    for (int p = 0; p < n; p++) {
      if (parent[p] >= 0) {
        children[parent[p]].add(new Integer(p));
      }
    }
    // treeOrder visits a parent before its children, so a parent has already been pulled when its
    // child's distance is measured.
    for (int t = 0; t < run.treeOrder.size(); t++) {
      int c = ((Integer) run.treeOrder.get(t)).intValue();
      int p = parent[c];
      if (p < 0) {
        continue;
      }
      double dx = run.cx[c] - run.cx[p];
      double dy = run.cy[c] - run.cy[p];
      double d = Math.sqrt(dx * dx + dy * dy);
      // Example: radii 40 and 25, minimal edge length 20 and centers 120 apart give want = 85, so
      // the child and its subtree move 35 towards the parent.
      double want = run.radius[p] + run.radius[c] + tree.getMinimalEdgeLength();
      // Partitions that are already closer are not pushed out, and coincident centers give no
      // direction.
      if (d <= want || d == 0.0) {
        continue;
      }
      double sx = dx / d * (want - d);
      double sy = dy / d * (want - d);
      List subtree = new ArrayList();
      subtree.add(new Integer(c));
      for (int i = 0; i < subtree.size(); i++) {
        int q = ((Integer) subtree.get(i)).intValue();
        // The subtree list grows while it is walked, collecting all descendants breadth first;
        // their nodes are moved directly because they are already placed.
        subtree.addAll(children[q]);
        run.cx[q] += sx;
        run.cy[q] += sy;
        for (y.A.F it = ((W) run.parts.get(q)).Ƙ(); it.ă(); it.Ă()) {
          run.graph.ă(it.ĉ(), sx, sy);
        }
      }
    }
  }

  // ---- edges ----

  private void routeEdges(Run run) {
    mA graph = run.graph;
    // The index of each node in its circle's order, or -1 for nodes not on a circle.
    int[] position = new int[graph.Ĝ()];
    java.util.Arrays.fill(position, -1);
    for (int p = 0; p < run.parts.size(); p++) {
      if (run.circleRadius[p] > 0.0) {
        for (int i = 0; i < run.order[p].size(); i++) {
          position[((V) run.order[p].get(i)).index()] = i;
        }
      }
    }
    y.A.L marked = graph.Ă(乢);
    Map exteriorOf = new HashMap();
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      V u = e.source();
      V v = e.target();
      // Self-loops keep the straight form set before routing.
      if (u == v) {
        continue;
      }
      int a = run.partOf[u.index()];
      int b = run.partOf[v.index()];
      if (a != b) {
        if (edgeStyles.getInterStyle() == 1) {
          curve(graph, e);
        }
        continue;
      }
      // Disk, organic and single-node partitions have circle radius 0 and use the interior style.
      if (run.circleRadius[a] <= 0.0) {
        if (edgeStyles.getInteriorStyle() == 1) {
          bendTowards(graph, e, run.cx[a], run.cy[a]);
        }
        continue;
      }
      int size = run.order[a].size();
      // The distance along the circle order, taken the shorter way round. Example: 12 nodes at
      // positions 1 and 10 give 9, then min(9, 3) = 3.
      int gap = Math.abs(position[u.index()] - position[v.index()]);
      gap = Math.min(gap, size - gap);
      // Neighbours on a circle are handled here and never routed outside, whatever the policy.
      if (gap == 1) {
        if (edgeStyles.getCircleStyle() != 0) {
          alongCircle(run, a, e, edgeStyles.getCircleStyle() == 2);
        }
        continue;
      }
      // Policy 1 example: with 12 nodes, a gap of 3 gives 12 <= 12 and goes outside, while a gap
      // of 4 stays inside.
      boolean outside = routingPolicy == 2
          || (routingPolicy == 3 && marked != null && marked.Ă(e))
          || (routingPolicy == 1 && gap * 4 <= size);
      if (outside) {
        Integer key = new Integer(a);
        List list = (List) exteriorOf.get(key);
        if (list == null) {
          list = new ArrayList();
          exteriorOf.put(key, list);
        }
        list.add(e);
      } else if (edgeStyles.getInteriorStyle() == 1) {
        bendTowards(graph, e, run.cx[a], run.cy[a]);
      }
    }
    // Outside routes are computed per circle only after all edges are collected, since the tracks
    // depend on every routed edge of that circle.
    for (java.util.Iterator it = exteriorOf.keySet().iterator(); it.hasNext();) {
      Integer key = (Integer) it.next();
      routeOutside(run, key.intValue(), (List) exteriorOf.get(key));
    }
  }

  // one bend beside the middle of the edge, a seventh of its length away
  private static void curve(mA graph, J e) {
    double x1 = graph.Ĕ(e.source());
    double y1 = graph.Đ(e.source());
    double x2 = graph.Ĕ(e.target());
    double y2 = graph.Đ(e.target());
    double mx = (x1 + x2) * 0.5;
    double my = (y1 + y2) * 0.5;
    // The bend lies on the perpendicular through the middle. Example: from (0, 0) to (70, 0) the
    // bend is at (35, 10).
    graph.Ē(e).addPoint(mx - (y2 - y1) / 7.0, my + (x2 - x1) / 7.0);
  }

  // one bend a quarter of the way from the middle of the edge towards the given point
  private static void bendTowards(mA graph, J e, double cx, double cy) {
    double mx = (graph.Ĕ(e.source()) + graph.Ĕ(e.target())) * 0.5;
    double my = (graph.Đ(e.source()) + graph.Đ(e.target())) * 0.5;
    // Example: a middle at (40, 0) and a center at (0, 0) give a bend at (30, 0).
    graph.Ē(e).addPoint(mx + (cx - mx) * 0.25, my + (cy - my) * 0.25);
  }

  private static double angleOf(mA graph, V v, double cx, double cy) {
    return Math.atan2(graph.Đ(v) - cy, graph.Ĕ(v) - cx);
  }

  // the turn from angle a to angle b the shorter way, in (-pi, pi]
  private static double turn(double a, double b) {
    double d = b - a;
    // Example: from 3 to -3 radians the raw difference -6 becomes about 0.28, the short way across
    // the negative x axis.
    while (d <= -Math.PI) {
      d += 2.0 * Math.PI;
    }
    while (d > Math.PI) {
      d -= 2.0 * Math.PI;
    }
    return d;
  }

  /** Bends the edge between two neighbours of a circle along the circle. */
  private void alongCircle(Run run, int p, J e, boolean finely) {
    mA graph = run.graph;
    double cx = run.cx[p];
    double cy = run.cy[p];
    double r = run.circleRadius[p];
    double a1 = angleOf(graph, e.source(), cx, cy);
    double d = turn(a1, angleOf(graph, e.target(), cx, cy));
    // A coarse route gets one bend at the middle angle; a fine one gets arc pieces of about the
    // exterior curve length. Example: a quarter circle of radius 100 with curve length 20 gives
    // ceil(157 / 20) = 8 pieces and 7 bends.
    int pieces = finely ? Math.max(2, (int) Math.ceil(Math.abs(d) * r / exterior.getCurveLength())) : 2;
    T_2 path = graph.Ē(e);
    for (int k = 1; k < pieces; k++) {
      double a = a1 + d * k / pieces;
      path.addPoint(cx + r * Math.cos(a), cy + r * Math.sin(a));
    }
  }

  /**
   * Routes the given edges of a circle around its outside, each on a track outside the circle;
   * edges whose stretches of the circle overlap get different tracks.
   */
  private void routeOutside(Run run, int p, List edges) {
    final mA graph = run.graph;
    final double cx = run.cx[p];
    final double cy = run.cy[p];
    double r = run.circleRadius[p];
    // The largest node half diagonal, so that every track clears the nodes.
    double outer = 0.0;
    for (int i = 0; i < run.order[p].size(); i++) {
      outer = Math.max(outer, halfDiagonal(graph, (V) run.order[p].get(i)));
    }
    // the shorter stretches get the inner tracks
    final Map stretch = new IdentityHashMap();
    for (int i = 0; i < edges.size(); i++) {
      J e = (J) edges.get(i);
      double a1 = angleOf(graph, e.source(), cx, cy);
      double d = turn(a1, angleOf(graph, e.target(), cx, cy));
      // start is the lower-angle end of the stretch, so each stretch runs from start over |d|
      // radians in increasing angle.
      double start = d >= 0.0 ? a1 : a1 + d;
      // Stored per edge: the normalized start, the length, the source angle and the signed turn.
      stretch.put(e, new double[] {normalize(start), Math.abs(d), a1, d});
    }
    Collections.sort(edges, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(((double[]) stretch.get(a))[1], ((double[]) stretch.get(b))[1]);
      }
    });
    List tracks = new ArrayList();
    for (int i = 0; i < edges.size(); i++) {
      J e = (J) edges.get(i);
      double[] s = (double[]) stretch.get(e);
      int track = 0;
      // First fit: each edge takes the lowest track with no overlapping edge, and a new track is
      // opened when none fits.
      while (track < tracks.size() && overlapsAny((List) tracks.get(track), s, stretch)) {
        track++;
      }
      if (track == tracks.size()) {
        tracks.add(new ArrayList());
      }
      ((List) tracks.get(track)).add(e);
      // Example: circle radius 100, largest half diagonal 15, circle distance 20 and minimum
      // distance 10 on track 2 give a radius of 155.
      double radius = r + outer + exterior.getCircleDistance() + track * exterior.getMinimumDistance();
      double a1 = s[2];
      double d = s[3];
      // the edge leaves its node at the preferred angle to the ray through the node
      double lead = (radius - r) * Math.tan(Math.toRadians(exterior.getPreferredAngle())) / radius;
      lead = Math.min(lead, Math.abs(d) * 0.5) * (d >= 0.0 ? 1.0 : -1.0);
      double from = a1 + lead;
      double span = d - 2.0 * lead;
      // The number of extra points grows with smoothness and arc length over the curve length; the
      // loop adds between + 2 points, including both lead ends.
      int between = (int) Math.round(exterior.getSmoothness() * Math.abs(span) * radius / exterior.getCurveLength());
      T_2 path = graph.Ē(e);
      for (int k = 0; k <= between + 1; k++) {
        double a = from + span * k / (between + 1);
        path.addPoint(cx + radius * Math.cos(a), cy + radius * Math.sin(a));
      }
    }
  }

  private static double normalize(double angle) {
    // Java's % keeps the sign, so negative results are shifted into [0, 2 pi).
    double a = angle % (2.0 * Math.PI);
    return a < 0.0 ? a + 2.0 * Math.PI : a;
  }

  // whether the stretch overlaps the stretch of an edge of the track
  private static boolean overlapsAny(List track, double[] s, Map stretch) {
    for (int i = 0; i < track.size(); i++) {
      double[] o = (double[]) stretch.get(track.get(i));
      // Two stretches overlap when either starts inside the other, which also covers stretches
      // that wrap past 0.
      if (within(s[0], o) || within(o[0], s)) {
        return true;
      }
    }
    return false;
  }

  private static boolean within(double angle, double[] s) {
    // Example: a stretch starting at 6.0 with length 1.0 contains 0.5, since normalize(0.5 - 6.0)
    // is about 0.78 and 0.78 <= 1.0.
    return normalize(angle - s[0]) <= s[1];
  }

  // ---- stars ----

  /** Returns for each node with at least two leaves (nodes of degree 1) the list of its leaves. */
  private static Map findStars(mA graph) {
    Map leaves = new IdentityHashMap();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      if (v.degree() != 1) {
        continue;
      }
      // A node of degree 1 has exactly one edge, and the other end is the hub; a self-loop, or a
      // hub with no other edge, is skipped.
      V hub = v.edges().ċ().opposite(v);
      if (hub == v || hub.degree() < 2) {
        continue;
      }
      List list = (List) leaves.get(hub);
      if (list == null) {
        list = new ArrayList();
        leaves.put(hub, list);
      }
      list.add(v);
    }
    // A hub with only one leaf is no star; that leaf stays in the normal layout.
    for (java.util.Iterator it = leaves.values().iterator(); it.hasNext();) {
      if (((List) it.next()).size() < 2) {
        it.remove();
      }
    }
    return leaves;
  }

  /**
   * Places the leaves of each star on a circle around the star node, in the half facing away from
   * its other neighbours (all around it if it has none); separated stars put the leaves of one
   * group (type and edge direction) next to each other and keep one place free between groups.
   */
  private void placeLeaves(mA graph, Map leaves) {
    y.A.L types = separateTypes ? graph.Ă(y.G.y_2.Ą) : null;
    y.A.L weights = graph.Ă(买);
    for (java.util.Iterator it = leaves.keySet().iterator(); it.hasNext();) {
      V hub = (V) it.next();
      List list = new ArrayList((List) leaves.get(hub));
      Map leafSet = new IdentityHashMap();
      for (int i = 0; i < list.size(); i++) {
        leafSet.put(list.get(i), list.get(i));
      }
      double hx = graph.Ĕ(hub);
      double hy = graph.Đ(hub);
      double ox = 0.0;
      double oy = 0.0;
      int others = 0;
      for (y.A.X eit = hub.edges(); eit.ă(); eit.Ă()) {
        V w = eit.ċ().opposite(hub);
        // The direction away from the hub's non-leaf neighbours is the reversed sum of their
        // offsets.
        if (!leafSet.containsKey(w) && w != hub) {
          ox += graph.Ĕ(w) - hx;
          oy += graph.Đ(w) - hy;
          others++;
        }
      }
      // With no such neighbours, or offsets that cancel out, the leaves use the full circle,
      // centered on angle 0.
      double sector = others == 0 || (ox == 0.0 && oy == 0.0) ? 2.0 * Math.PI : Math.PI;
      double middle = sector < 2.0 * Math.PI ? Math.atan2(-oy, -ox) : 0.0;

      List keys = new ArrayList();
      if (starStyle == 2) {
        final Map keyOf = new IdentityHashMap();
        for (int i = 0; i < list.size(); i++) {
          V leaf = (V) list.get(i);
          J edge = leaf.edges().ċ();
          // A key pairs the node type with the value from the weight provider; List equality
          // compares them by value, so equal pairs share a group.
          List key = new ArrayList();
          key.add(types == null ? null : types.Ą(leaf));
          key.add(weights == null ? null : new Double(weights.ă(edge)));
          if (!keys.contains(key)) {
            keys.add(key);
          }
          keyOf.put(leaf, new Integer(keys.indexOf(key)));
        }
        // Group indices follow the first appearance of each key, and the stable sort keeps leaves
        // of one group in the order they were found.
        Collections.sort(list, new Comparator() {
          public int compare(Object a, Object b) {
            return ((Integer) keyOf.get(a)).compareTo((Integer) keyOf.get(b));
          }
        });
        List groupOf = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
          groupOf.add(keyOf.get(list.get(i)));
        }
        // From here on, keys holds the group index of each leaf in list order, so its last entry
        // is the highest group index.
        keys = groupOf;
      }

      double dist = cycle.getMinimalNodeDistance();
      double largest = 0.0;
      double length = 0.0;
      for (int i = 0; i < list.size(); i++) {
        double h = halfDiagonal(graph, (V) list.get(i));
        largest = Math.max(largest, h);
        // length is the arc space needed: each leaf takes its diagonal plus the gap, and each
        // boundary between groups adds one largest diagonal plus the gap.
        length += 2.0 * h + dist;
      }
      int groups = starStyle == 2 ? ((Integer) keys.get(keys.size() - 1)).intValue() + 1 : 1;
      length += (groups - 1) * (2.0 * largest + dist);
      // Example: three leaves of half diagonal 10, gap 20, one group, hub half diagonal 15 and
      // sector pi give length 120 and radius max(45, 38.2) = 45.
      double radius = Math.max(halfDiagonal(graph, hub) + dist + largest, length / sector);
      double angle = middle - sector * 0.5;
      // unit maps the whole needed length onto the sector, so the leaves always fill exactly the
      // sector, even when the radius is larger than length / sector.
      double unit = sector / length;
      for (int i = 0; i < list.size(); i++) {
        V leaf = (V) list.get(i);
        if (starStyle == 2 && i > 0 && !keys.get(i).equals(keys.get(i - 1))) {
          angle += (2.0 * largest + dist) * unit;
        }
        double share = (2.0 * halfDiagonal(graph, leaf) + dist) * unit;
        double a = angle + share * 0.5;
        angle += share;
        graph.Ą(leaf, hx + radius * Math.cos(a), hy + radius * Math.sin(a));
        // The leaf edge loses any bends, since the leaf has moved.
        straighten(graph, leaf.edges().ċ());
      }
    }
  }
}
