package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phases of a layered layout that work on the numbers of the nodes and edges alone, shared by
 * the hierarchic layouts of the different graph models: edges that close cycles are reversed, the
 * nodes are assigned to layers, long edges get a bend point (dummy node) in every layer they cross,
 * the order within the layers is chosen to reduce crossings, and the ports and the tracks of the
 * horizontal segments are assigned.
 * <p>
 * A subclass numbers the nodes from 0 and the edges (no self-loops) from 0 and tells their ends,
 * sizes and positions in the sketch; it calls the phases in their order, lets the node placer fill
 * {@link #x}, and writes the result back to its graph.
 */
public abstract class LayeringRun
{
  /**
   * The maximum number of down-then-up barycenter sweeps; the sweeps stop early once an order
   * without crossings is found.
   */
  private static final int CROSSING_ROUNDS = 6;

  /** the handler that is asked between the phases whether the run is to be cancelled */
  protected final AbortHandler abortHandler;

  /** upper and lower end of each edge after reversal */
  protected int[] upper;
  /**
   * Invariant after assignLayers: layer[lower[e]] > layer[upper[e]] for every edge.
   */
  protected int[] lower;
  /**
   * True when the upper end is the target, that is, when the edge runs against its own direction.
   */
  protected boolean[] reversed;
  /**
   * The layer of each node, numbered from 0 with no empty layer in between.
   */
  protected int[] layer;
  /** vnode chain of each edge, from upper to lower */
  protected int[][] chains;
  /**
   * Nodes plus dummies; ids 0..nodeCount()-1 are the real nodes and the remaining ids are dummies.
   */
  protected int vcount;
  protected int[] vlayer;
  protected double[] widths;
  protected double[] heights;
  protected boolean[] dummy;
  /**
   * Neighbors of each vnode in the layer directly above (up) and directly below (down).
   */
  protected int[][] up;
  protected int[][] down;
  /**
   * The vnode ids of each layer from left to right.
   */
  protected int[][] layers;
  /** the center x coordinate of each vnode */
  protected double[] x;

  /**
   * Creates a run that asks the given handler whether it is to be cancelled.
   */
  protected LayeringRun( AbortHandler abortHandler )
  {
    this.abortHandler = abortHandler;
  }

  /** the number of nodes */
  protected abstract int nodeCount();

  /** the number of edges */
  protected abstract int edgeCount();

  /** the node where the edge starts */
  protected abstract int source( int e );

  /** the node where the edge ends */
  protected abstract int target( int e );

  /** whether the edge points upwards before cycles are removed */
  protected abstract boolean isReversedFirst( int e );

  /** the center x coordinate of the node in the sketch */
  protected abstract double centerX( int v );

  /** the center y coordinate of the node in the sketch */
  protected abstract double centerY( int v );

  /** the width of the node */
  protected abstract double width( int v );

  /** the height of the node */
  protected abstract double height( int v );

  // ---- cycle removal -------------------------------------------------------------------

  /** Sets the upper and lower end of each edge, reversing the edges that close a cycle. */
  protected void removeCycles()
  {
    int m = edgeCount();
    upper = new int[m];
    lower = new int[m];
    reversed = new boolean[m];
    for (int i = 0; i < m; i++) {
      // Starts from the direction the subclass reports; the search below only flips edges relative
      // to it.
      setDirection(i, isReversedFirst(i));
    }
    // depth first search: edges to a node on the current path close a cycle and are reversed
    int n = nodeCount();
    int[][] out = outLists(n);
    // 0 means unvisited, 1 on the current path, 2 finished.
    int[] state = new int[n];
    int[] stack = new int[n];
    // The index of the next outgoing edge of each node, so the search resumes there without
    // recursion and deep graphs cannot overflow the call stack.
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
          // An edge to a node on the path is a back edge; once all back edges are flipped, every
          // edge runs from a later- to an earlier-finishing node, so the result has no cycle.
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

  private void setDirection( int e, boolean reverse )
  {
    int s = source(e);
    int t = target(e);
    reversed[e] = reverse;
    upper[e] = reverse ? t : s;
    lower[e] = reverse ? s : t;
  }

  private int[][] outLists( int n )
  {
    int[] count = new int[n];
    for (int e = 0; e < edgeCount(); e++) {
      count[upper[e]]++;
    }
    int[][] out = new int[n][];
    for (int v = 0; v < n; v++) {
      out[v] = new int[count[v]];
      // The counts are reset so that they serve as fill positions in the second pass.
      count[v] = 0;
    }
    for (int e = 0; e < edgeCount(); e++) {
      out[upper[e]][count[upper[e]]++] = e;
    }
    return out;
  }

  private int[][] inLists( int n )
  {
    int[] count = new int[n];
    for (int e = 0; e < edgeCount(); e++) {
      count[lower[e]]++;
    }
    int[][] in = new int[n][];
    for (int v = 0; v < n; v++) {
      in[v] = new int[count[v]];
      count[v] = 0;
    }
    for (int e = 0; e < edgeCount(); e++) {
      in[lower[e]][count[lower[e]]++] = e;
    }
    return in;
  }

  /** the nodes in topological order of the (acyclic) upper to lower direction */
  private int[] topologicalOrder( int[][] out, int[][] in )
  {
    int n = nodeCount();
    int[] indeg = new int[n];
    int[] order = new int[n];
    int head = 0;
    int tail = 0;
    for (int v = 0; v < n; v++) {
      // Only valid on an acyclic direction: nodes on a cycle never reach in-degree 0, and the tail
      // of order then stays 0.
      indeg[v] = in[v].length;
      if (indeg[v] == 0) {
        order[tail++] = v;
      }
    }
    while (head < tail) {
      int v = order[head++];
      for (int e : out[v]) {
        if (--indeg[lower[e]] == 0) {
          order[tail++] = lower[e];
        }
      }
    }
    return order;
  }

  // ---- layering --------------------------------------------------------------------------

  /** Gives each node the lowest layer below its upper neighbors; optimal also shortens the edges. */
  protected void assignLayers( boolean optimal )
  {
    int n = nodeCount();
    int[][] out = outLists(n);
    int[][] in = inLists(n);
    int[] order = topologicalOrder(out, in);
    layer = new int[n];
    // Longest path from the sources, so sources lie in layer 0; for a->b, b->c, a->c the layers
    // are 0, 1, 2.
    for (int v : order) {
      for (int e : out[v]) {
        layer[lower[e]] = Math.max(layer[lower[e]], layer[v] + 1);
      }
    }
    if (optimal) {
      int maxLayer = 0;
      for (int v = 0; v < n; v++) {
        maxLayer = Math.max(maxLayer, layer[v]);
      }
      // move each node within the range its neighbors allow, to the end that shortens its edges
      boolean changed = true;
      // At most 50 passes; the loop ends as soon as a pass moves no node.
      for (int pass = 0; changed && pass < 50; pass++) {
        changed = false;
        // Walks the nodes in reverse topological order, so lower nodes settle before their upper
        // neighbors.
        for (int i = n - 1; i >= 0; i--) {
          int v = order[i];
          int lo = 0;
          int hi = maxLayer;
          for (int e : in[v]) {
            lo = Math.max(lo, layer[upper[e]] + 1);
          }
          for (int e : out[v]) {
            hi = Math.min(hi, layer[lower[e]] - 1);
          }
          int target = layer[v];
          // Moving a node with 2 incoming and 1 outgoing edge up by one layer shortens two edges
          // and lengthens one, which saves one layer in total.
          if (in[v].length > out[v].length) {
            target = lo;
          } else if (out[v].length > in[v].length) {
            target = hi;
          }
          // The node moves only inside [lo, hi], which keeps every edge pointing down.
          if (target != layer[v] && target >= lo && target <= hi) {
            layer[v] = target;
            changed = true;
          }
        }
      }
    }
    compactLayers();
  }

  /** Gives each node the layer of its y coordinate in the sketch, below its upper neighbors. */
  protected void assignLayersFromSketch()
  {
    int n = nodeCount();
    Integer[] byY = new Integer[n];
    for (int v = 0; v < n; v++) {
      byY[v] = v;
    }
    Arrays.sort(byY, new Comparator<Integer>() {
      public int compare( Integer a, Integer b )
      {
        return Double.compare(centerY(a), centerY(b));
      }
    });
    int[] sketch = new int[n];
    int current = 0;
    double layerBottom = -Double.MAX_VALUE;
    for (int i = 0; i < n; i++) {
      int v = byY[i];
      double cy = centerY(v);
      // A node starts a new layer only when its center lies below the bottom of the node that
      // opened the current layer; with height 20, centers 0, 8 and 15 give the layers 0, 0 and 1.
      if (i > 0 && cy > layerBottom) {
        current++;
      }
      if (i == 0 || cy > layerBottom) {
        layerBottom = cy + height(v) * 0.5;
      }
      sketch[v] = current;
    }
    int[][] out = outLists(n);
    int[][] in = inLists(n);
    int[] order = topologicalOrder(out, in);
    layer = new int[n];
    for (int v : order) {
      // The sketch layer is only a lower bound; an edge from the same or a lower sketch layer
      // pushes the node further down.
      layer[v] = Math.max(layer[v], sketch[v]);
      for (int e : out[v]) {
        layer[lower[e]] = Math.max(layer[lower[e]], layer[v] + 1);
      }
    }
    compactLayers();
  }

  /** renumbers the layers so that no layer is empty and the first is 0 */
  private void compactLayers()
  {
    int max = 0;
    for (int l : layer) {
      max = Math.max(max, l);
    }
    int[] map = new int[max + 1];
    boolean[] used = new boolean[max + 1];
    for (int l : layer) {
      used[l] = true;
    }
    int next = 0;
    for (int l = 0; l <= max; l++) {
      // Unused layers map to -1 and are never read; layers {0, 2, 5} become {0, 1, 2}.
      map[l] = used[l] ? next++ : -1;
    }
    for (int v = 0; v < layer.length; v++) {
      layer[v] = map[layer[v]];
    }
  }

  // ---- proper layering ------------------------------------------------------------------

  /** Replaces each edge by a chain of vnodes, one in every layer it crosses. */
  protected void buildProperLayering()
  {
    int n = nodeCount();
    int m = edgeCount();
    int extra = 0;
    for (int e = 0; e < m; e++) {
      // Each edge spans at least one layer, so an edge between neighboring layers adds no dummy.
      extra += layer[lower[e]] - layer[upper[e]] - 1;
    }
    vcount = n + extra;
    vlayer = new int[vcount];
    widths = new double[vcount];
    heights = new double[vcount];
    dummy = new boolean[vcount];
    for (int v = 0; v < n; v++) {
      vlayer[v] = layer[v];
      widths[v] = width(v);
      heights[v] = height(v);
    }
    chains = new int[m][];
    List<List<Integer>> upLists = new ArrayList<List<Integer>>();
    List<List<Integer>> downLists = new ArrayList<List<Integer>>();
    for (int v = 0; v < vcount; v++) {
      upLists.add(new ArrayList<Integer>(2));
      downLists.add(new ArrayList<Integer>(2));
    }
    // Dummy ids are handed out consecutively from n, edge by edge.
    int nextId = n;
    for (int e = 0; e < m; e++) {
      int span = layer[lower[e]] - layer[upper[e]];
      // A span of 3 gives a chain of 4 vnodes with 2 dummies; the widths and heights of the
      // dummies stay 0.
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
        downLists.get(chain[k]).add(chain[k + 1]);
        upLists.get(chain[k + 1]).add(chain[k]);
      }
      chains[e] = chain;
    }
    up = toArrays(upLists);
    down = toArrays(downLists);
  }

  private int[][] toArrays( List<List<Integer>> lists )
  {
    int[][] result = new int[lists.size()][];
    for (int i = 0; i < result.length; i++) {
      List<Integer> list = lists.get(i);
      result[i] = new int[list.size()];
      for (int k = 0; k < result[i].length; k++) {
        result[i][k] = list.get(k);
      }
    }
    return result;
  }

  // ---- ordering --------------------------------------------------------------------------

  /** Orders the vnodes of each layer: by crossing reduction, or else by their x in the sketch. */
  protected void orderLayers( boolean minimizeCrossings )
  {
    int layerCount = 0;
    for (int l : vlayer) {
      layerCount = Math.max(layerCount, l + 1);
    }
    final double[] key = new double[vcount];
    if (minimizeCrossings) {
      // initial order: depth first discovery, which keeps connected nodes together
      boolean[] seen = new boolean[vcount];
      int counter = 0;
      int[] stack = new int[vcount];
      for (int root = 0; root < vcount; root++) {
        // Searches start only at real nodes; every dummy lies on a chain between two real nodes
        // and is reached from them.
        if (seen[root] || dummy[root]) {
          continue;
        }
        int top = 0;
        stack[top++] = root;
        seen[root] = true;
        while (top > 0) {
          int v = stack[--top];
          // The key is the order of discovery, so nodes found from the same node get neighboring
          // keys.
          key[v] = counter++;
          for (int w : down[v]) {
            if (!seen[w]) {
              seen[w] = true;
              stack[top++] = w;
            }
          }
          for (int w : up[v]) {
            if (!seen[w]) {
              seen[w] = true;
              stack[top++] = w;
            }
          }
        }
      }
    } else {
      // keep the order of the sketch; dummies lie on the line between the ends of their edge
      for (int v = 0; v < nodeCount(); v++) {
        key[v] = centerX(v);
      }
      for (int[] chain : chains) {
        double x0 = key[chain[0]];
        double x1 = key[chain[chain.length - 1]];
        for (int k = 1; k < chain.length - 1; k++) {
          // Dummies are spaced evenly: with x0 = 0, x1 = 90 and 4 chain entries, they get 30 and
          // 60.
          key[chain[k]] = x0 + (x1 - x0) * k / (chain.length - 1);
        }
      }
    }
    List<List<Integer>> lists = new ArrayList<List<Integer>>();
    for (int l = 0; l < layerCount; l++) {
      lists.add(new ArrayList<Integer>());
    }
    for (int v = 0; v < vcount; v++) {
      lists.get(vlayer[v]).add(v);
    }
    Comparator<Integer> byKey = new Comparator<Integer>() {
      public int compare( Integer a, Integer b )
      {
        return Double.compare(key[a], key[b]);
      }
    };
    for (List<Integer> list : lists) {
      // List.sort is stable, so vnodes with equal keys keep the order of their ids.
      list.sort(byKey);
    }
    layers = toArrays(lists);
    if (!minimizeCrossings) {
      return;
    }
    int[] pos = new int[vcount];
    updatePositions(pos);
    long best = countCrossings(pos);
    // A copy of the best order is kept so that a sweep that adds crossings is never returned.
    int[][] bestLayers = copy(layers);
    for (int round = 0; round < CROSSING_ROUNDS && best > 0; round++) {
      // The downward sweep orders each layer by its upper neighbors, and the upward sweep by its
      // lower neighbors.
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
      // The handler is asked once per round, after the order of that round has been compared.
      abortHandler.check();
    }
    layers = bestLayers;
  }

  private int[][] copy( int[][] array )
  {
    int[][] result = new int[array.length][];
    for (int i = 0; i < array.length; i++) {
      result[i] = array[i].clone();
    }
    return result;
  }

  private void updatePositions( int[] pos )
  {
    for (int[] l : layers) {
      for (int i = 0; i < l.length; i++) {
        pos[l[i]] = i;
      }
    }
  }

  /** sorts the layer by the mean position of the neighbors; nodes without neighbors keep theirs */
  private void sortByBarycenter( int[] layer, int[][] adj, int[] pos )
  {
    final double[] bary = new double[layer.length];
    Integer[] idx = new Integer[layer.length];
    for (int i = 0; i < layer.length; i++) {
      int v = layer[i];
      idx[i] = i;
      if (adj[v].length == 0) {
        // A vnode without neighbors on that side uses its current index, so it stays roughly where
        // it is.
        bary[i] = i;
      } else {
        double sum = 0;
        for (int w : adj[v]) {
          sum += pos[w];
        }
        bary[i] = sum / adj[v].length;
      }
    }
    Arrays.sort(idx, new Comparator<Integer>() {
      public int compare( Integer a, Integer b )
      {
        return Double.compare(bary[a], bary[b]);
      }
    });
    int[] sorted = new int[layer.length];
    for (int i = 0; i < layer.length; i++) {
      sorted[i] = layer[idx[i]];
    }
    for (int i = 0; i < layer.length; i++) {
      layer[i] = sorted[i];
      // Positions are updated at once, so the next layer of the sweep already sees this new order.
      pos[sorted[i]] = i;
    }
  }

  /** counts the crossings between all pairs of neighboring layers */
  private long countCrossings( int[] pos )
  {
    long total = 0;
    for (int l = 0; l + 1 < layers.length; l++) {
      List<long[]> pairs = new ArrayList<long[]>();
      for (int v : layers[l]) {
        for (int w : down[v]) {
          pairs.add(new long[]{pos[v], pos[w]});
        }
      }
      // Sorted by upper position, then by lower position, so two edges sharing an end are never
      // counted as crossing.
      pairs.sort(new Comparator<long[]>() {
        public int compare( long[] a, long[] b )
        {
          return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]);
        }
      });
      // inversions of the lower positions, counted with a binary indexed tree
      int size = layers[l + 1].length + 1;
      long[] tree = new long[size + 1];
      long seen = 0;
      for (long[] p : pairs) {
        // The tree is 1-based, so position p is stored at p + 1.
        int idx = (int) p[1] + 1;
        long notGreater = 0;
        for (int i = idx; i > 0; i -= i & -i) {
          notGreater += tree[i];
        }
        // Earlier pairs with a larger lower position cross this one: after (0,1), the pair (1,0)
        // finds 1 seen and 0 not greater, which counts 1 crossing.
        total += seen - notGreater;
        for (int i = idx; i <= size; i += i & -i) {
          tree[i]++;
        }
        seen++;
      }
    }
    return total;
  }

  /**
   * Spreads the ports of each node over its bottom side (edges to lower layers) and top side
   * (edges from upper layers), ordered by the position of the other end; with grouping all
   * edges of a side share the center port.
   */
  protected void assignPorts( double[] upperPortX, double[] lowerPortX, boolean grouping )
  {
    int n = nodeCount();
    List<List<Integer>> bottom = new ArrayList<List<Integer>>();
    List<List<Integer>> topSide = new ArrayList<List<Integer>>();
    for (int v = 0; v < n; v++) {
      bottom.add(new ArrayList<Integer>());
      topSide.add(new ArrayList<Integer>());
    }
    for (int e = 0; e < edgeCount(); e++) {
      // The first vnode of a chain is the upper node, so the edge leaves at its bottom side; the
      // port offsets are per edge and relative to the node center.
      bottom.get(chains[e][0]).add(e);
      topSide.get(chains[e][chains[e].length - 1]).add(e);
    }
    for (int v = 0; v < n; v++) {
      spread(bottom.get(v), v, true, upperPortX, grouping);
      spread(topSide.get(v), v, false, lowerPortX, grouping);
    }
  }

  private void spread( List<Integer> list, int v, final boolean atBottom, double[] portX, boolean grouping )
  {
    if (list.isEmpty()) {
      return;
    }
    // A single edge, or all edges with grouping, sit at offset 0, the center of the side.
    if (grouping || list.size() == 1) {
      for (int e : list) {
        portX[e] = 0;
      }
      return;
    }
    list.sort(new Comparator<Integer>() {
      public int compare( Integer a, Integer b )
      {
        // Needs x already filled by the node placer; ports follow the left-to-right order of the
        // next vnode along each edge.
        return Double.compare(x[neighbor(a, atBottom)], x[neighbor(b, atBottom)]);
      }
    });
    // Ports cover the middle 80% of the side: width 100 with 3 edges gives offsets -20, 0 and 20.
    double usable = widths[v] * 0.8;
    for (int i = 0; i < list.size(); i++) {
      portX[list.get(i)] = -usable * 0.5 + usable * (i + 1) / (list.size() + 1);
    }
  }

  /** the vnode next to the end of the edge at its upper (or lower) node */
  private int neighbor( int e, boolean atUpper )
  {
    int[] chain = chains[e];
    return atUpper ? chain[1] : chain[chain.length - 2];
  }

  /**
   * Gives every horizontal segment a track in its gap so that overlapping segments do not lie
   * on each other. With grouping, the segments that leave the same node share a track.
   */
  protected void assignTracks( double[] upperPortX, double[] lowerPortX, int[][] track, int[] trackCount,
                               boolean grouping, double edgeDistance )
  {
    int m = edgeCount();
    // The segment below layer l lies in gap l, so trackCount needs at least one entry fewer than
    // there are layers.
    int gaps = trackCount.length;
    List<List<double[]>> segments = new ArrayList<List<double[]>>();
    for (int g = 0; g < gaps; g++) {
      segments.add(new ArrayList<double[]>());
    }
    for (int e = 0; e < m; e++) {
      int[] chain = chains[e];
      track[e] = new int[chain.length - 1];
      double currentX = x[chain[0]] + upperPortX[e];
      for (int k = 0; k + 1 < chain.length; k++) {
        // Inner segments end at the next dummy's x; the last one ends at the lower port.
        double nextX = k + 2 < chain.length ? x[chain[k + 1]] : x[chain[chain.length - 1]] + lowerPortX[e];
        int g = vlayer[chain[k]];
        // With grouping, the first segments from the same upper node share the node id as their
        // key; every other segment gets -1 - e, which is negative and never collides with a node
        // id.
        double group = grouping && k == 0 ? chain[0] : -1 - e;
        segments.get(g).add(new double[]{Math.min(currentX, nextX), Math.max(currentX, nextX), e, k, group});
        currentX = nextX;
      }
    }
    for (int g = 0; g < gaps; g++) {
      List<double[]> list = segments.get(g);
      // merge segments of one group into one interval
      Map<Double, double[]> groups = new HashMap<Double, double[]>();
      List<double[]> intervals = new ArrayList<double[]>();
      for (double[] s : list) {
        double[] iv = groups.get(s[4]);
        if (iv == null) {
          // The track is -1 until the coloring below sets it.
          iv = new double[]{s[0], s[1], -1};
          groups.put(s[4], iv);
          intervals.add(iv);
        } else {
          iv[0] = Math.min(iv[0], s[0]);
          iv[1] = Math.max(iv[1], s[1]);
        }
      }
      intervals.sort(new Comparator<double[]>() {
        public int compare( double[] a, double[] b )
        {
          return Double.compare(a[0], b[0]);
        }
      });
      // greedy interval coloring: each interval takes the first track whose last end is left of it
      List<Double> trackEnds = new ArrayList<Double>();
      for (double[] iv : intervals) {
        int t = 0;
        // A track is reused only when its last interval ends at least edgeDistance left of the new
        // start; with edgeDistance 10, an end at 50 and a start at 55 open a new track.
        while (t < trackEnds.size() && trackEnds.get(t) + edgeDistance > iv[0]) {
          t++;
        }
        if (t == trackEnds.size()) {
          trackEnds.add(iv[1]);
        } else {
          trackEnds.set(t, iv[1]);
        }
        iv[2] = t;
      }
      // A gap without segments still counts one track.
      trackCount[g] = Math.max(1, trackEnds.size());
      for (double[] s : list) {
        track[(int) s[2]][(int) s[3]] = (int) groups.get(s[4])[2];
      }
    }
  }
}
