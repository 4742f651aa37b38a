package y.G.Q;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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

/**
 * A layouter that arranges the nodes in layers so that most edges point downwards (in the main
 * direction of the orientation set with {@link #Ē(byte)}). The core works in the usual phases:
 * edges that close cycles are reversed, the nodes are assigned to layers, long edges get a bend
 * point (dummy node) in every layer they cross, the order within the layers is chosen to reduce
 * crossings, the node placer ({@link #ੲ()}) assigns the horizontal coordinates, and the edges are
 * routed, as polylines or orthogonally ({@link #ɐ(boolean)}). The content of each group node is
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

  private static final int CROSSING_ROUNDS = 6;

  private final EdgeSettings edgeSettings = new EdgeSettings();
  private y.G.Q.A.S nodePlacer = new y.G.Q.A.S();
  private W stage;
  private byte orientation;
  private boolean orthogonal;
  private boolean edgeGrouping;
  private boolean fromSketch;
  private boolean optimalLayering = true;
  private double nodeToNodeDistance = 30;
  private double minimumLayerDistance = 20;

  /** Creates a hierarchic layouter that works from scratch, top to bottom. */
  public p() {
  }

  /** Sets whether the edges are routed orthogonally instead of as polylines. */
  public void ɐ(boolean orthogonal) {
    this.orthogonal = orthogonal;
  }

  /** Sets whether the edges at the same side of a node share one port and are routed together. */
  public void Ȓ(boolean grouping) {
    this.edgeGrouping = grouping;
  }

  /** Sets whether the layers and orders are taken from the current drawing instead of from scratch. */
  public void ȕ(boolean fromSketch) {
    this.fromSketch = fromSketch;
  }

  /** Sets whether the layering moves nodes towards the end that shortens their edges. */
  public void Ȗ(boolean optimal) {
    this.optimalLayering = optimal;
  }

  /** Sets the minimum distance between two nodes of the same layer. */
  public void ƪ(double distance) {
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
  public EdgeSettings ચ() {
    return edgeSettings;
  }

  /** Returns the placer of the horizontal coordinates. */
  public y.G.Q.A.S ੲ() {
    return nodePlacer;
  }

  /**
   * Sets a stage that runs around the core layout: the core becomes the stage's core, and the
   * stage runs in its place. null runs the core alone.
   */
  public void Ĉ(W stage) {
    this.stage = stage;
  }

  public void Ē(byte value) {
    super.Ē(value);
    this.orientation = value;
  }

  /** Returns the layout orientation, see {@link #Ē(byte)}. */
  public byte Ǿ() {
    return orientation;
  }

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
      return;
    }
    // the content of each group is laid out on its own, the group then takes part as one node
    y.G.S.N grouping = new y.G.S.N(graph);
    try {
      layoutGroup(graph, grouping, null);
    } finally {
      grouping.Ă();
    }
  }

  private void layoutGroup(mA graph, y.G.S.N grouping, V group) {
    y.A.W children = grouping.Ć(group);
    for (y.A.F it = children.Ƙ(); it.ă(); it.Ă()) {
      V child = it.ĉ();
      if (grouping.Ă(child) && grouping.ā(child)) {
        layoutGroup(graph, grouping, child);
      }
    }
    V[] nodes = new V[children.size()];
    int i = 0;
    for (y.A.F it = children.Ƙ(); it.ă(); it.Ă()) {
      nodes[i++] = it.ĉ();
    }
    new Run(graph, nodes, grouping).layout();
    if (group != null && nodes.length > 0) {
      fitGroup(graph, grouping, group);
    }
  }

  /**
   * Gives the group node the bounds of its content, grown by the insets of the group node and to
   * its minimum size as the group bounds of {@link y.G.S.K} are.
   */
  private static void fitGroup(mA graph, y.G.S.N grouping, V group) {
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    y.A.W content = grouping.Ĉ(group);
    for (y.A.F it = content.Ƙ(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      minX = Math.min(minX, graph.Ė(v));
      minY = Math.min(minY, graph.ď(v));
      maxX = Math.max(maxX, graph.Ė(v) + graph.Ē(v));
      maxY = Math.max(maxY, graph.ď(v) + graph.ę(v));
    }
    java.awt.geom.Rectangle2D bounds = new y.G.S.K().ā(graph, group, content,
        new java.awt.geom.Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY));
    graph.ā(group, bounds.getWidth(), bounds.getHeight());
    graph.Ă(group, bounds.getX(), bounds.getY());
  }

  /**
   * Moves the node; a group node takes its content and the bends of the edges inside it along.
   */
  private static void moveNode(mA graph, y.G.S.N grouping, V node, double dx, double dy) {
    graph.ă(node, dx, dy);
    if (grouping == null || !grouping.Ă(node)) {
      return;
    }
    y.A.W content = grouping.Ĉ(node);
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
    private double minimumDistance = 10;

    /** Sets the minimum length of the first segment, measured from the source port. */
    public void Ą(double length) {
      this.minimumFirstSegmentLength = length;
    }

    /** Sets the minimum length of the last segment, measured to the target port. */
    public void ą(double length) {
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
  private final class Run {
    private final mA graph;
    private final y.G.S.N grouping;
    private final V[] nodes;
    private final Map ids = new HashMap();
    private final List edges = new ArrayList();
    private final List ends = new ArrayList();
    /** upper and lower end of each edge after reversal */
    private int[] upper;
    private int[] lower;
    private boolean[] reversed;
    private int[] layer;
    /** vnode chain of each edge, from upper to lower */
    private int[][] chains;
    private int vcount;
    private int[] vlayer;
    private double[] widths;
    private double[] heights;
    private boolean[] dummy;
    private int[][] up;
    private int[][] down;
    private int[][] layers;
    private double[] x;

    Run(mA graph, V[] nodes, y.G.S.N grouping) {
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
        if (s != null && t != null && s.intValue() != t.intValue()) {
          edges.add(e);
          ends.add(new int[] {s.intValue(), t.intValue()});
        }
      }
    }

    /** The node of this run that is the given node or holds it, or null. */
    private V representative(V node) {
      if (ids.containsKey(node)) {
        return node;
      }
      if (grouping == null) {
        return null;
      }
      for (V parent = grouping.ă(node); parent != null; parent = grouping.ă(parent)) {
        if (ids.containsKey(parent)) {
          return parent;
        }
      }
      return null;
    }

    void layout() {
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
      x = new double[vcount];
      nodePlacer.assignXCoordinates(layers, widths, dummy, up, down, nodeToNodeDistance,
          edgeSettings.distance(), x);
      placeAndRoute();
    }

    // ---- cycle removal -------------------------------------------------------------------

    private void removeCycles() {
      int m = edges.size();
      upper = new int[m];
      lower = new int[m];
      reversed = new boolean[m];
      y.A.L directedness = graph.Ă(丄);
      for (int i = 0; i < m; i++) {
        J e = (J) edges.get(i);
        boolean reverse = directedness != null && directedness.Ą(e) != null
            && directedness.ă(e) < 0;
        if (!reverse && fromSketch) {
          int[] st = (int[]) ends.get(i);
          reverse = graph.Đ(nodes[st[0]]) > graph.Đ(nodes[st[1]]) + 1e-6;
        }
        setDirection(i, reverse);
      }
      // depth first search: edges to a node on the current path close a cycle and are reversed
      int n = nodes.length;
      int[][] out = outLists(n);
      int[] state = new int[n];
      int[] stack = new int[n];
      int[] next = new int[n];
      for (int root = 0; root < n; root++) {
        if (state[root] != 0) {
          continue;
        }
        int top = 0;
        stack[top++] = root;
        state[root] = 1;
        while (top > 0) {
          int v = stack[top - 1];
          if (next[v] < out[v].length) {
            int e = out[v][next[v]++];
            int w = lower[e];
            if (state[w] == 1) {
              setDirection(e, !reversed[e]);
            } else if (state[w] == 0) {
              state[w] = 1;
              stack[top++] = w;
            }
          } else {
            state[v] = 2;
            top--;
          }
        }
      }
    }

    private void setDirection(int e, boolean reverse) {
      int[] st = (int[]) ends.get(e);
      reversed[e] = reverse;
      upper[e] = reverse ? st[1] : st[0];
      lower[e] = reverse ? st[0] : st[1];
    }

    private int[][] outLists(int n) {
      return adjacency(n, upper);
    }

    private int[][] inLists(int n) {
      return adjacency(n, lower);
    }

    /** the edges of each node, where the node is the given end of the edge */
    private int[][] adjacency(int n, int[] end) {
      int[] count = new int[n];
      for (int e = 0; e < edges.size(); e++) {
        count[end[e]]++;
      }
      int[][] result = new int[n][];
      for (int v = 0; v < n; v++) {
        result[v] = new int[count[v]];
        count[v] = 0;
      }
      for (int e = 0; e < edges.size(); e++) {
        result[end[e]][count[end[e]]++] = e;
      }
      return result;
    }

    /** the nodes in topological order of the (acyclic) upper to lower direction */
    private int[] topologicalOrder(int[][] out, int[][] in) {
      int n = nodes.length;
      int[] indeg = new int[n];
      int[] order = new int[n];
      int head = 0;
      int tail = 0;
      for (int v = 0; v < n; v++) {
        indeg[v] = in[v].length;
        if (indeg[v] == 0) {
          order[tail++] = v;
        }
      }
      while (head < tail) {
        int v = order[head++];
        for (int k = 0; k < out[v].length; k++) {
          int e = out[v][k];
          if (--indeg[lower[e]] == 0) {
            order[tail++] = lower[e];
          }
        }
      }
      return order;
    }

    // ---- layering --------------------------------------------------------------------------

    private void assignLayers(boolean optimal) {
      int n = nodes.length;
      int[][] out = outLists(n);
      int[][] in = inLists(n);
      int[] order = topologicalOrder(out, in);
      layer = new int[n];
      for (int i = 0; i < n; i++) {
        int v = order[i];
        for (int k = 0; k < out[v].length; k++) {
          int e = out[v][k];
          layer[lower[e]] = Math.max(layer[lower[e]], layer[v] + 1);
        }
      }
      if (optimal) {
        int maxLayer = 0;
        for (int v = 0; v < n; v++) {
          maxLayer = Math.max(maxLayer, layer[v]);
        }
        // move each node within the range its neighbours allow, to the end that shortens its edges
        boolean changed = true;
        for (int pass = 0; changed && pass < 50; pass++) {
          changed = false;
          for (int i = n - 1; i >= 0; i--) {
            int v = order[i];
            int lo = 0;
            int hi = maxLayer;
            for (int k = 0; k < in[v].length; k++) {
              lo = Math.max(lo, layer[upper[in[v][k]]] + 1);
            }
            for (int k = 0; k < out[v].length; k++) {
              hi = Math.min(hi, layer[lower[out[v][k]]] - 1);
            }
            int target = layer[v];
            if (in[v].length > out[v].length) {
              target = lo;
            } else if (out[v].length > in[v].length) {
              target = hi;
            }
            if (target != layer[v] && target >= lo && target <= hi) {
              layer[v] = target;
              changed = true;
            }
          }
        }
      }
      compactLayers();
    }

    private void assignLayersFromSketch() {
      int n = nodes.length;
      Integer[] byY = new Integer[n];
      for (int v = 0; v < n; v++) {
        byY[v] = new Integer(v);
      }
      Arrays.sort(byY, new Comparator() {
        public int compare(Object a, Object b) {
          return Double.compare(graph.Đ(nodes[((Integer) a).intValue()]),
              graph.Đ(nodes[((Integer) b).intValue()]));
        }
      });
      int[] sketch = new int[n];
      int current = 0;
      double layerBottom = -Double.MAX_VALUE;
      for (int i = 0; i < n; i++) {
        int v = byY[i].intValue();
        double cy = graph.Đ(nodes[v]);
        if (i > 0 && cy > layerBottom) {
          current++;
        }
        if (i == 0 || cy > layerBottom) {
          layerBottom = cy + graph.ę(nodes[v]) * 0.5;
        }
        sketch[v] = current;
      }
      int[][] out = outLists(n);
      int[][] in = inLists(n);
      int[] order = topologicalOrder(out, in);
      layer = new int[n];
      for (int i = 0; i < n; i++) {
        int v = order[i];
        layer[v] = Math.max(layer[v], sketch[v]);
        for (int k = 0; k < out[v].length; k++) {
          int e = out[v][k];
          layer[lower[e]] = Math.max(layer[lower[e]], layer[v] + 1);
        }
      }
      compactLayers();
    }

    /** renumbers the layers so that no layer is empty and the first is 0 */
    private void compactLayers() {
      int max = 0;
      for (int v = 0; v < layer.length; v++) {
        max = Math.max(max, layer[v]);
      }
      int[] map = new int[max + 1];
      boolean[] used = new boolean[max + 1];
      for (int v = 0; v < layer.length; v++) {
        used[layer[v]] = true;
      }
      int next = 0;
      for (int l = 0; l <= max; l++) {
        map[l] = used[l] ? next++ : -1;
      }
      for (int v = 0; v < layer.length; v++) {
        layer[v] = map[layer[v]];
      }
    }

    // ---- proper layering ------------------------------------------------------------------

    private void buildProperLayering() {
      int n = nodes.length;
      int m = edges.size();
      int extra = 0;
      for (int e = 0; e < m; e++) {
        extra += layer[lower[e]] - layer[upper[e]] - 1;
      }
      vcount = n + extra;
      vlayer = new int[vcount];
      widths = new double[vcount];
      heights = new double[vcount];
      dummy = new boolean[vcount];
      for (int v = 0; v < n; v++) {
        vlayer[v] = layer[v];
        widths[v] = graph.Ē(nodes[v]);
        heights[v] = graph.ę(nodes[v]);
      }
      chains = new int[m][];
      List upLists = new ArrayList();
      List downLists = new ArrayList();
      for (int v = 0; v < vcount; v++) {
        upLists.add(new ArrayList(2));
        downLists.add(new ArrayList(2));
      }
      int nextId = n;
      for (int e = 0; e < m; e++) {
        int span = layer[lower[e]] - layer[upper[e]];
        int[] chain = new int[span + 1];
        chain[0] = upper[e];
        for (int k = 1; k < span; k++) {
          int d = nextId++;
          dummy[d] = true;
          vlayer[d] = layer[upper[e]] + k;
          chain[k] = d;
        }
        chain[span] = lower[e];
        for (int k = 0; k < span; k++) {
          ((List) downLists.get(chain[k])).add(new Integer(chain[k + 1]));
          ((List) upLists.get(chain[k + 1])).add(new Integer(chain[k]));
        }
        chains[e] = chain;
      }
      up = toArrays(upLists);
      down = toArrays(downLists);
    }

    private int[][] toArrays(List lists) {
      int[][] result = new int[lists.size()][];
      for (int i = 0; i < result.length; i++) {
        List list = (List) lists.get(i);
        result[i] = new int[list.size()];
        for (int k = 0; k < result[i].length; k++) {
          result[i][k] = ((Integer) list.get(k)).intValue();
        }
      }
      return result;
    }

    // ---- ordering --------------------------------------------------------------------------

    private void orderLayers(boolean minimizeCrossings) {
      int layerCount = 0;
      for (int v = 0; v < vcount; v++) {
        layerCount = Math.max(layerCount, vlayer[v] + 1);
      }
      final double[] key = new double[vcount];
      if (minimizeCrossings) {
        // initial order: depth first discovery, which keeps connected nodes together
        boolean[] seen = new boolean[vcount];
        int counter = 0;
        int[] stack = new int[vcount];
        for (int root = 0; root < vcount; root++) {
          if (seen[root] || dummy[root]) {
            continue;
          }
          int top = 0;
          stack[top++] = root;
          seen[root] = true;
          while (top > 0) {
            int v = stack[--top];
            key[v] = counter++;
            for (int k = 0; k < down[v].length; k++) {
              if (!seen[down[v][k]]) {
                seen[down[v][k]] = true;
                stack[top++] = down[v][k];
              }
            }
            for (int k = 0; k < up[v].length; k++) {
              if (!seen[up[v][k]]) {
                seen[up[v][k]] = true;
                stack[top++] = up[v][k];
              }
            }
          }
        }
      } else {
        // keep the order of the sketch; dummies lie on the line between the ends of their edge
        for (int v = 0; v < nodes.length; v++) {
          key[v] = graph.Ĕ(nodes[v]);
        }
        for (int e = 0; e < chains.length; e++) {
          int[] chain = chains[e];
          double x0 = key[chain[0]];
          double x1 = key[chain[chain.length - 1]];
          for (int k = 1; k < chain.length - 1; k++) {
            key[chain[k]] = x0 + (x1 - x0) * k / (chain.length - 1);
          }
        }
      }
      List lists = new ArrayList();
      for (int l = 0; l < layerCount; l++) {
        lists.add(new ArrayList());
      }
      for (int v = 0; v < vcount; v++) {
        ((List) lists.get(vlayer[v])).add(new Integer(v));
      }
      Comparator byKey = new Comparator() {
        public int compare(Object a, Object b) {
          return Double.compare(key[((Integer) a).intValue()], key[((Integer) b).intValue()]);
        }
      };
      for (int l = 0; l < layerCount; l++) {
        ((List) lists.get(l)).sort(byKey);
      }
      layers = toArrays(lists);
      if (!minimizeCrossings) {
        return;
      }
      int[] pos = new int[vcount];
      updatePositions(pos);
      long best = countCrossings(pos);
      int[][] bestLayers = copy(layers);
      for (int round = 0; round < CROSSING_ROUNDS && best > 0; round++) {
        for (int l = 1; l < layers.length; l++) {
          sortByBarycenter(layers[l], up, pos);
        }
        for (int l = layers.length - 2; l >= 0; l--) {
          sortByBarycenter(layers[l], down, pos);
        }
        long crossings = countCrossings(pos);
        if (crossings < best) {
          best = crossings;
          bestLayers = copy(layers);
        }
      }
      layers = bestLayers;
    }

    private int[][] copy(int[][] array) {
      int[][] result = new int[array.length][];
      for (int i = 0; i < array.length; i++) {
        result[i] = (int[]) array[i].clone();
      }
      return result;
    }

    private void updatePositions(int[] pos) {
      for (int l = 0; l < layers.length; l++) {
        for (int i = 0; i < layers[l].length; i++) {
          pos[layers[l][i]] = i;
        }
      }
    }

    /** sorts the layer by the mean position of the neighbours; nodes without neighbours keep theirs */
    private void sortByBarycenter(int[] layer, int[][] adj, int[] pos) {
      final double[] bary = new double[layer.length];
      Integer[] idx = new Integer[layer.length];
      for (int i = 0; i < layer.length; i++) {
        int v = layer[i];
        idx[i] = new Integer(i);
        if (adj[v].length == 0) {
          bary[i] = i;
        } else {
          double sum = 0;
          for (int k = 0; k < adj[v].length; k++) {
            sum += pos[adj[v][k]];
          }
          bary[i] = sum / adj[v].length;
        }
      }
      Arrays.sort(idx, new Comparator() {
        public int compare(Object a, Object b) {
          return Double.compare(bary[((Integer) a).intValue()], bary[((Integer) b).intValue()]);
        }
      });
      int[] sorted = new int[layer.length];
      for (int i = 0; i < layer.length; i++) {
        sorted[i] = layer[idx[i].intValue()];
      }
      for (int i = 0; i < layer.length; i++) {
        layer[i] = sorted[i];
        pos[sorted[i]] = i;
      }
    }

    /** counts the crossings between all pairs of neighbouring layers */
    private long countCrossings(int[] pos) {
      long total = 0;
      for (int l = 0; l + 1 < layers.length; l++) {
        List pairs = new ArrayList();
        for (int i = 0; i < layers[l].length; i++) {
          int v = layers[l][i];
          for (int k = 0; k < down[v].length; k++) {
            pairs.add(new long[] {pos[v], pos[down[v][k]]});
          }
        }
        pairs.sort(new Comparator() {
          public int compare(Object o1, Object o2) {
            long[] a = (long[]) o1;
            long[] b = (long[]) o2;
            return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]);
          }
        });
        // inversions of the lower positions, counted with a binary indexed tree
        int size = layers[l + 1].length + 1;
        long[] tree = new long[size + 1];
        long seen = 0;
        for (int j = 0; j < pairs.size(); j++) {
          long[] pair = (long[]) pairs.get(j);
          int idx = (int) pair[1] + 1;
          long notGreater = 0;
          for (int i = idx; i > 0; i -= i & -i) {
            notGreater += tree[i];
          }
          total += seen - notGreater;
          for (int i = idx; i <= size; i += i & -i) {
            tree[i]++;
          }
          seen++;
        }
      }
      return total;
    }

    // ---- coordinates and routing -----------------------------------------------------------

    private void placeAndRoute() {
      int layerCount = layers.length;
      double[] layerHeight = new double[layerCount];
      for (int v = 0; v < nodes.length; v++) {
        layerHeight[vlayer[v]] = Math.max(layerHeight[vlayer[v]], heights[v]);
      }
      int m = edges.size();
      double[] upperPortX = new double[m];
      double[] lowerPortX = new double[m];
      assignPorts(upperPortX, lowerPortX);

      // horizontal segments of orthogonal routes get their own track within the gap below a layer
      int[][] track = new int[m][];
      int[] trackCount = new int[Math.max(0, layerCount - 1)];
      if (orthogonal) {
        assignTracks(upperPortX, lowerPortX, track, trackCount);
      }
      double edgeDistance = edgeSettings.distance();
      double[] layerTop = new double[layerCount];
      double[] gapHeight = new double[Math.max(0, layerCount - 1)];
      double y = 0;
      for (int l = 0; l < layerCount; l++) {
        layerTop[l] = y;
        y += layerHeight[l];
        if (l + 1 < layerCount) {
          double gap = Math.max(minimumLayerDistance, edgeSettings.first() + edgeSettings.last());
          if (orthogonal) {
            gap = Math.max(gap, (trackCount[l] + 1) * edgeDistance);
          }
          gapHeight[l] = gap;
          y += gap;
        }
      }
      double[] top = new double[vcount];
      for (int v = 0; v < vcount; v++) {
        int l = vlayer[v];
        top[v] = layerTop[l] + (layerHeight[l] - heights[v]) * 0.5;
        if (v < nodes.length) {
          moveNode(graph, grouping, nodes[v], x[v] - graph.Ĕ(nodes[v]),
              top[v] + heights[v] * 0.5 - graph.Đ(nodes[v]));
        }
      }
      for (int e = 0; e < m; e++) {
        int[] chain = chains[e];
        int a = chain[0];
        int b = chain[chain.length - 1];
        O start = new O(x[a] + upperPortX[e], top[a] + heights[a]);
        O end = new O(x[b] + lowerPortX[e], top[b]);
        List points = new ArrayList();
        points.add(start);
        if (orthogonal) {
          double currentX = start.x;
          for (int k = 0; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            double nextX = k + 2 < chain.length ? x[chain[k + 1]] : end.x;
            double gapTop = layerTop[l] + layerHeight[l];
            double trackY = gapTop + (track[e][k] + 1) * gapHeight[l] / (trackCount[l] + 1);
            if (Math.abs(nextX - currentX) > 1e-6) {
              points.add(new O(currentX, trackY));
              points.add(new O(nextX, trackY));
            }
            currentX = nextX;
          }
        } else {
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
     * Spreads the ports of each node over its bottom side (edges to lower layers) and top side
     * (edges from upper layers), ordered by the position of the other end; with edge grouping
     * all edges of a side share the center port.
     */
    private void assignPorts(double[] upperPortX, double[] lowerPortX) {
      int n = nodes.length;
      List bottom = new ArrayList();
      List topSide = new ArrayList();
      for (int v = 0; v < n; v++) {
        bottom.add(new ArrayList());
        topSide.add(new ArrayList());
      }
      for (int e = 0; e < edges.size(); e++) {
        ((List) bottom.get(chains[e][0])).add(new Integer(e));
        ((List) topSide.get(chains[e][chains[e].length - 1])).add(new Integer(e));
      }
      for (int v = 0; v < n; v++) {
        spread((List) bottom.get(v), v, true, upperPortX);
        spread((List) topSide.get(v), v, false, lowerPortX);
      }
    }

    private void spread(List list, int v, final boolean atBottom, double[] portX) {
      if (list.isEmpty()) {
        return;
      }
      if (edgeGrouping || list.size() == 1) {
        for (int i = 0; i < list.size(); i++) {
          portX[((Integer) list.get(i)).intValue()] = 0;
        }
        return;
      }
      list.sort(new Comparator() {
        public int compare(Object a, Object b) {
          return Double.compare(x[neighbor(((Integer) a).intValue(), atBottom)],
              x[neighbor(((Integer) b).intValue(), atBottom)]);
        }
      });
      double usable = widths[v] * 0.8;
      for (int i = 0; i < list.size(); i++) {
        portX[((Integer) list.get(i)).intValue()] =
            -usable * 0.5 + usable * (i + 1) / (list.size() + 1);
      }
    }

    /** the vnode next to the end of the edge at its upper (or lower) node */
    private int neighbor(int e, boolean atUpper) {
      int[] chain = chains[e];
      return atUpper ? chain[1] : chain[chain.length - 2];
    }

    /**
     * Gives every horizontal segment a track in its gap so that overlapping segments do not lie
     * on each other. With edge grouping, the segments that leave the same node share a track.
     */
    private void assignTracks(double[] upperPortX, double[] lowerPortX, int[][] track,
        int[] trackCount) {
      int m = edges.size();
      int gaps = trackCount.length;
      List segments = new ArrayList();
      for (int g = 0; g < gaps; g++) {
        segments.add(new ArrayList());
      }
      for (int e = 0; e < m; e++) {
        int[] chain = chains[e];
        track[e] = new int[chain.length - 1];
        double currentX = x[chain[0]] + upperPortX[e];
        for (int k = 0; k + 1 < chain.length; k++) {
          double nextX = k + 2 < chain.length
              ? x[chain[k + 1]] : x[chain[chain.length - 1]] + lowerPortX[e];
          int g = vlayer[chain[k]];
          double group = edgeGrouping && k == 0 ? chain[0] : -1 - e;
          ((List) segments.get(g)).add(new double[] {Math.min(currentX, nextX),
              Math.max(currentX, nextX), e, k, group});
          currentX = nextX;
        }
      }
      double edgeDistance = edgeSettings.distance();
      for (int g = 0; g < gaps; g++) {
        List list = (List) segments.get(g);
        // merge segments of one group into one interval
        Map groups = new HashMap();
        List intervals = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
          double[] s = (double[]) list.get(i);
          Double groupKey = new Double(s[4]);
          double[] iv = (double[]) groups.get(groupKey);
          if (iv == null) {
            iv = new double[] {s[0], s[1], -1};
            groups.put(groupKey, iv);
            intervals.add(iv);
          } else {
            iv[0] = Math.min(iv[0], s[0]);
            iv[1] = Math.max(iv[1], s[1]);
          }
        }
        intervals.sort(new Comparator() {
          public int compare(Object a, Object b) {
            return Double.compare(((double[]) a)[0], ((double[]) b)[0]);
          }
        });
        // greedy interval colouring: each interval takes the first track whose last end is left of it
        List trackEnds = new ArrayList();
        for (int i = 0; i < intervals.size(); i++) {
          double[] iv = (double[]) intervals.get(i);
          int t = 0;
          while (t < trackEnds.size()
              && ((Double) trackEnds.get(t)).doubleValue() + edgeDistance > iv[0]) {
            t++;
          }
          if (t == trackEnds.size()) {
            trackEnds.add(new Double(iv[1]));
          } else {
            trackEnds.set(t, new Double(iv[1]));
          }
          iv[2] = t;
        }
        trackCount[g] = Math.max(1, trackEnds.size());
        for (int i = 0; i < list.size(); i++) {
          double[] s = (double[]) list.get(i);
          track[(int) s[2]][(int) s[3]] = (int) ((double[]) groups.get(new Double(s[4])))[2];
        }
      }
    }

    /**
     * Writes the points (from the upper to the lower end) as path of the edge. An end that lies
     * inside a child group ends at the center of its own node.
     */
    private void writePath(int e, List points) {
      J edge = (J) edges.get(e);
      if (reversed[e]) {
        List turned = new ArrayList(points.size());
        for (int i = points.size() - 1; i >= 0; i--) {
          turned.add(points.get(i));
        }
        points = turned;
      }
      if (!ids.containsKey(edge.source())) {
        points.set(0, graph.đ(edge.source()));
      }
      if (!ids.containsKey(edge.target())) {
        points.set(points.size() - 1, graph.đ(edge.target()));
      }
      graph.Ă(edge, new y.A.b(points));
    }
  }
}
