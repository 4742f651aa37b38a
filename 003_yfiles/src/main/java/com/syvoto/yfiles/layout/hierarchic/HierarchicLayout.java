package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A layout that arranges the nodes in layers so that most edges point downwards (in the main
 * direction of the {@link com.syvoto.yfiles.layout.LayoutOrientation layout orientation}).
 * <p>
 * The core algorithm works in the usual phases: edges that close cycles are reversed, the nodes
 * are assigned to layers, long edges get a bend point (dummy node) in every layer they cross, the
 * order within the layers is chosen to reduce crossings, the {@link SimplexNodePlacer} assigns the
 * horizontal coordinates, and the edges are routed in the style of the
 * {@link EdgeLayoutDescriptor}. Self-loops are routed by the self-loop router of the
 * {@link MultiStageLayout}.
 */
public class HierarchicLayout extends MultiStageLayout
{
  /**
   * Alternative bounds of group nodes, used in incremental mode.
   */
  public static final NodeDpKey<YRectangle> ALTERNATIVE_GROUP_BOUNDS_DPKEY =
      new NodeDpKey<YRectangle>(YRectangle.class, HierarchicLayout.class, "AlternativeGroupBoundsDpKey");

  /**
   * Alternative paths of edges, used in incremental mode.
   */
  public static final EdgeDpKey<YPointPath> ALTERNATIVE_EDGE_PATH_DPKEY =
      new EdgeDpKey<YPointPath>(YPointPath.class, HierarchicLayout.class, "AlternativeEdgePathDpKey");

  /**
   * The directedness of each edge: 1 for directed, -1 for an edge that should point against its
   * direction, 0 for undirected. Edges without a value are directed.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(Double.class, HierarchicLayout.class, "EdgeDirectednessDpKey");

  /**
   * Marks group nodes whose children are arranged like a table.
   */
  public static final NodeDpKey<Boolean> TABULAR_GROUPS_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, HierarchicLayout.class, "TabularGroupsDpKey");

  /**
   * The comparator for the children of each tabular group.
   */
  public static final NodeDpKey<Comparator> TABULAR_GROUP_CHILD_COMPARATOR_DPKEY =
      new NodeDpKey<Comparator>(Comparator.class, HierarchicLayout.class, "TabularGroupChildComparatorDpKey");

  /**
   * The swimlane descriptor of each node.
   */
  public static final NodeDpKey<Object> SWIMLANE_DESCRIPTOR_DPKEY =
      new NodeDpKey<Object>(Object.class, HierarchicLayout.class, "SwimlaneDescriptorDpKey");

  /**
   * Marks the folder nodes (collapsed group nodes).
   */
  public static final NodeDpKey<Boolean> FOLDER_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, HierarchicLayout.class, "FolderNodesDpKey");

  /**
   * If an acceptor is registered under this key, the layout stores the layer index of each node in
   * it.
   */
  public static final NodeDpKey<Integer> LAYER_INDEX_DPKEY =
      new NodeDpKey<Integer>(Integer.class, HierarchicLayout.class, "LayerIndexDpKey");

  /**
   * Hints for the incremental mode, per node and edge.
   */
  public static final NodeDpKey<Object> INCREMENTAL_HINTS_DPKEY =
      new NodeDpKey<Object>(Object.class, HierarchicLayout.class, "IncrementalHintsDpKey");

  private static final int CROSSING_ROUNDS = 6;

  private LayoutMode layoutMode = LayoutMode.FROM_SCRATCH;
  private LayeringStrategy fromScratchLayeringStrategy = LayeringStrategy.HIERARCHICAL_OPTIMAL;
  private EdgeLayoutDescriptor edgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private NodeLayoutDescriptor nodeLayoutDescriptor = new NodeLayoutDescriptor();
  private SimplexNodePlacer nodePlacer = new SimplexNodePlacer();
  private boolean automaticEdgeGroupingEnabled;
  private double minimumLayerDistance = 20;
  private double nodeToNodeDistance = 30;
  private double edgeToEdgeDistance = 15;

  /**
   * Creates a hierarchic layout that works from scratch, top to bottom.
   */
  public HierarchicLayout()
  {
  }

  /**
   * Creates a factory for constraints on the order of the nodes of the given graph within their layers; the
   * constraints stay registered with the graph until the factory is disposed.
   */
  @Nonnull
  public ISequenceConstraintFactory createSequenceConstraintFactory( @Nonnull LayoutGraph graph )
  {
    return SequenceConstraintSupport.register(graph);
  }

  @Nonnull
  public LayoutMode getLayoutMode()
  {
    return layoutMode;
  }

  /**
   * Sets whether the layout starts from scratch or keeps layers and order of the current drawing.
   */
  public void setLayoutMode( @Nonnull LayoutMode layoutMode )
  {
    this.layoutMode = layoutMode;
  }

  @Nonnull
  public LayeringStrategy getFromScratchLayeringStrategy()
  {
    return fromScratchLayeringStrategy;
  }

  public void setFromScratchLayeringStrategy( @Nonnull LayeringStrategy strategy )
  {
    this.fromScratchLayeringStrategy = strategy;
  }

  @Nonnull
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor()
  {
    return edgeLayoutDescriptor;
  }

  public void setEdgeLayoutDescriptor( @Nonnull EdgeLayoutDescriptor descriptor )
  {
    this.edgeLayoutDescriptor = descriptor;
  }

  @Nonnull
  public NodeLayoutDescriptor getNodeLayoutDescriptor()
  {
    return nodeLayoutDescriptor;
  }

  public void setNodeLayoutDescriptor( @Nonnull NodeLayoutDescriptor descriptor )
  {
    this.nodeLayoutDescriptor = descriptor;
  }

  /**
   * Returns the placer of the horizontal coordinates.
   */
  @Nonnull
  public SimplexNodePlacer getNodePlacer()
  {
    return nodePlacer;
  }

  public void setNodePlacer( @Nonnull SimplexNodePlacer nodePlacer )
  {
    this.nodePlacer = nodePlacer;
  }

  /**
   * Whether the edges at the same side of a node share one port and are routed together.
   */
  public boolean isAutomaticEdgeGroupingEnabled()
  {
    return automaticEdgeGroupingEnabled;
  }

  public void setAutomaticEdgeGroupingEnabled( boolean enabled )
  {
    this.automaticEdgeGroupingEnabled = enabled;
  }

  /**
   * The minimum distance between the bottom of one layer and the top of the next.
   */
  public double getMinimumLayerDistance()
  {
    return minimumLayerDistance;
  }

  public void setMinimumLayerDistance( double distance )
  {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.minimumLayerDistance = distance;
  }

  /**
   * The minimum distance between two nodes of the same layer.
   */
  public double getNodeToNodeDistance()
  {
    return nodeToNodeDistance;
  }

  public void setNodeToNodeDistance( double distance )
  {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.nodeToNodeDistance = distance;
  }

  /**
   * The minimum distance between two edges.
   */
  public double getEdgeToEdgeDistance()
  {
    return edgeToEdgeDistance;
  }

  public void setEdgeToEdgeDistance( double distance )
  {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.edgeToEdgeDistance = distance;
  }

  /**
   * Returns the edge of the input graph a (helper) edge of the layered graph stands for: its
   * associated edge if it has one, else the edge itself.
   */
  public static Edge getOriginalEdge( Edge edge, ILayoutDataProvider layoutData )
  {
    IEdgeData data = layoutData.getEdgeData(edge);
    if (data != null && data.getAssociatedEdge() != null) {
      return data.getAssociatedEdge();
    }
    return edge;
  }

  @Override
  protected void applyLayoutCore( LayoutGraph graph )
  {
    if (!GroupingSupport.isFlat(graph)) {
      // the content of each group is laid out on its own, the group then takes part as one node
      new RecursiveGroupLayout(new ILayoutAlgorithm() {
        public void applyLayout( LayoutGraph content )
        {
          new Run(content).layout();
        }
      }).applyLayout(graph);
      return;
    }
    new Run(graph).layout();
  }

  /**
   * The state of one run of the core algorithm. Node ids 0 to n-1 are the nodes of the graph, the
   * ids after them are the dummy nodes of long edges.
   */
  private final class Run
  {
    private final LayoutGraph graph;
    private final AbortHandler abortHandler;
    private final Node[] nodes;
    private final Map<Node, Integer> ids = new HashMap<Node, Integer>();
    private final List<Edge> edges = new ArrayList<Edge>();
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

    Run( LayoutGraph graph )
    {
      this.graph = graph;
      this.abortHandler = AbortHandler.getFromGraph(graph);
      this.nodes = graph.getNodeArray();
      for (int i = 0; i < nodes.length; i++) {
        ids.put(nodes[i], i);
      }
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        if (!ec.edge().isSelfLoop()) {
          edges.add(ec.edge());
        }
      }
    }

    void layout()
    {
      if (nodes.length == 0) {
        return;
      }
      removeCycles();
      abortHandler.check();
      if (layoutMode == LayoutMode.INCREMENTAL) {
        assignLayersFromSketch();
      } else {
        assignLayers(fromScratchLayeringStrategy == LayeringStrategy.HIERARCHICAL_OPTIMAL);
      }
      publishLayers();
      abortHandler.check();
      buildProperLayering();
      orderLayers(layoutMode != LayoutMode.INCREMENTAL);
      abortHandler.check();
      x = new double[vcount];
      nodePlacer.assignXCoordinates(layers, widths, dummy, up, down,
          Math.max(nodeToNodeDistance, nodeLayoutDescriptor.getMinimumDistance()),
          Math.max(edgeToEdgeDistance, edgeLayoutDescriptor.getMinimumDistance()), x);
      abortHandler.check();
      placeAndRoute();
    }

    // ---- cycle removal -------------------------------------------------------------------

    private void removeCycles()
    {
      int m = edges.size();
      upper = new int[m];
      lower = new int[m];
      reversed = new boolean[m];
      IDataProvider directedness = graph.getDataProvider(EDGE_DIRECTEDNESS_DPKEY);
      for (int i = 0; i < m; i++) {
        Edge e = edges.get(i);
        boolean reverse = directedness != null && directedness.get(e) != null && directedness.getDouble(e) < 0;
        if (!reverse && layoutMode == LayoutMode.INCREMENTAL) {
          reverse = graph.getCenterY(e.source()) > graph.getCenterY(e.target()) + 1e-6;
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

    private void setDirection( int e, boolean reverse )
    {
      Edge edge = edges.get(e);
      int s = ids.get(edge.source());
      int t = ids.get(edge.target());
      reversed[e] = reverse;
      upper[e] = reverse ? t : s;
      lower[e] = reverse ? s : t;
    }

    private int[][] outLists( int n )
    {
      int[] count = new int[n];
      for (int e = 0; e < edges.size(); e++) {
        count[upper[e]]++;
      }
      int[][] out = new int[n][];
      for (int v = 0; v < n; v++) {
        out[v] = new int[count[v]];
        count[v] = 0;
      }
      for (int e = 0; e < edges.size(); e++) {
        out[upper[e]][count[upper[e]]++] = e;
      }
      return out;
    }

    private int[][] inLists( int n )
    {
      int[] count = new int[n];
      for (int e = 0; e < edges.size(); e++) {
        count[lower[e]]++;
      }
      int[][] in = new int[n][];
      for (int v = 0; v < n; v++) {
        in[v] = new int[count[v]];
        count[v] = 0;
      }
      for (int e = 0; e < edges.size(); e++) {
        in[lower[e]][count[lower[e]]++] = e;
      }
      return in;
    }

    /** the nodes in topological order of the (acyclic) upper to lower direction */
    private int[] topologicalOrder( int[][] out, int[][] in )
    {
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
        for (int e : out[v]) {
          if (--indeg[lower[e]] == 0) {
            order[tail++] = lower[e];
          }
        }
      }
      return order;
    }

    // ---- layering --------------------------------------------------------------------------

    private void assignLayers( boolean optimal )
    {
      int n = nodes.length;
      int[][] out = outLists(n);
      int[][] in = inLists(n);
      int[] order = topologicalOrder(out, in);
      layer = new int[n];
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
        for (int pass = 0; changed && pass < 50; pass++) {
          changed = false;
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

    private void assignLayersFromSketch()
    {
      int n = nodes.length;
      Integer[] byY = new Integer[n];
      for (int v = 0; v < n; v++) {
        byY[v] = v;
      }
      Arrays.sort(byY, new Comparator<Integer>() {
        public int compare( Integer a, Integer b )
        {
          return Double.compare(graph.getCenterY(nodes[a]), graph.getCenterY(nodes[b]));
        }
      });
      int[] sketch = new int[n];
      int current = 0;
      double layerBottom = -Double.MAX_VALUE;
      for (int i = 0; i < n; i++) {
        int v = byY[i];
        double cy = graph.getCenterY(nodes[v]);
        if (i > 0 && cy > layerBottom) {
          current++;
        }
        if (i == 0 || cy > layerBottom) {
          layerBottom = cy + graph.getHeight(nodes[v]) * 0.5;
        }
        sketch[v] = current;
      }
      int[][] out = outLists(n);
      int[][] in = inLists(n);
      int[] order = topologicalOrder(out, in);
      layer = new int[n];
      for (int v : order) {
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
        map[l] = used[l] ? next++ : -1;
      }
      for (int v = 0; v < layer.length; v++) {
        layer[v] = map[layer[v]];
      }
    }

    private void publishLayers()
    {
      IDataProvider dp = graph.getDataProvider(LAYER_INDEX_DPKEY);
      if (dp instanceof IDataAcceptor) {
        for (int v = 0; v < nodes.length; v++) {
          ((IDataAcceptor) dp).setInt(nodes[v], layer[v]);
        }
      }
    }

    // ---- proper layering ------------------------------------------------------------------

    private void buildProperLayering()
    {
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
        widths[v] = graph.getWidth(nodes[v]);
        heights[v] = graph.getHeight(nodes[v]);
      }
      chains = new int[m][];
      List<List<Integer>> upLists = new ArrayList<List<Integer>>();
      List<List<Integer>> downLists = new ArrayList<List<Integer>>();
      for (int v = 0; v < vcount; v++) {
        upLists.add(new ArrayList<Integer>(2));
        downLists.add(new ArrayList<Integer>(2));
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

    private void orderLayers( boolean minimizeCrossings )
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
          if (seen[root] || dummy[root]) {
            continue;
          }
          int top = 0;
          stack[top++] = root;
          seen[root] = true;
          while (top > 0) {
            int v = stack[--top];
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
        for (int v = 0; v < nodes.length; v++) {
          key[v] = graph.getCenterX(nodes[v]);
        }
        for (int[] chain : chains) {
          double x0 = key[chain[0]];
          double x1 = key[chain[chain.length - 1]];
          for (int k = 1; k < chain.length - 1; k++) {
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
        list.sort(byKey);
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
          int idx = (int) p[1] + 1;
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

    private void placeAndRoute()
    {
      int layerCount = layers.length;
      double[] layerHeight = new double[layerCount];
      for (int v = 0; v < nodes.length; v++) {
        layerHeight[vlayer[v]] = Math.max(layerHeight[vlayer[v]], heights[v]);
      }
      for (int l = 0; l < layerCount; l++) {
        layerHeight[l] = Math.max(layerHeight[l], nodeLayoutDescriptor.getMinimumLayerHeight());
      }
      EdgeRoutingStyle style = edgeLayoutDescriptor.getRoutingStyle().getDefaultEdgeRoutingStyle();
      boolean bent = style == EdgeRoutingStyle.ORTHOGONAL || style == EdgeRoutingStyle.OCTILINEAR;

      // ports: offsets from the node centers at the bottom (edges to lower layers) and top
      int m = edges.size();
      double[] upperPortX = new double[m];
      double[] lowerPortX = new double[m];
      assignPorts(upperPortX, lowerPortX);

      // horizontal segments of orthogonal routes get their own track within the gap below a layer
      int[][] track = new int[m][];
      int[] trackCount = new int[Math.max(0, layerCount - 1)];
      if (bent) {
        assignTracks(upperPortX, lowerPortX, track, trackCount);
      }
      double edgeDistance = Math.max(edgeToEdgeDistance, edgeLayoutDescriptor.getMinimumDistance());
      double[] layerTop = new double[layerCount];
      double[] gapHeight = new double[Math.max(0, layerCount - 1)];
      double y = 0;
      for (int l = 0; l < layerCount; l++) {
        layerTop[l] = y;
        y += layerHeight[l];
        if (l + 1 < layerCount) {
          double gap = minimumLayerDistance;
          gap = Math.max(gap, edgeLayoutDescriptor.getMinimumFirstSegmentLength()
              + edgeLayoutDescriptor.getMinimumLastSegmentLength());
          if (bent) {
            gap = Math.max(gap, (trackCount[l] + 1) * edgeDistance);
          }
          gapHeight[l] = gap;
          y += gap;
        }
      }
      double alignment = nodeLayoutDescriptor.getLayerAlignment();
      double[] top = new double[vcount];
      for (int v = 0; v < vcount; v++) {
        int l = vlayer[v];
        top[v] = layerTop[l] + (layerHeight[l] - heights[v]) * alignment;
        if (v < nodes.length) {
          graph.setCenter(nodes[v], x[v], top[v] + heights[v] * 0.5);
        }
      }
      for (int e = 0; e < m; e++) {
        int[] chain = chains[e];
        int a = chain[0];
        int b = chain[chain.length - 1];
        YPoint start = new YPoint(x[a] + upperPortX[e], top[a] + heights[a]);
        YPoint end = new YPoint(x[b] + lowerPortX[e], top[b]);
        List<YPoint> points = new ArrayList<YPoint>();
        points.add(start);
        if (bent) {
          double currentX = start.x;
          for (int k = 0; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            double nextX = k + 2 < chain.length ? x[chain[k + 1]] : end.x;
            double gapTop = layerTop[l] + layerHeight[l];
            double trackY = gapTop + (track[e][k] + 1) * gapHeight[l] / (trackCount[l] + 1);
            if (Math.abs(nextX - currentX) > 1e-6) {
              if (style == EdgeRoutingStyle.OCTILINEAR) {
                double room = Math.min(trackY - gapTop, gapTop + gapHeight[l] - trackY);
                double d = Math.min(edgeLayoutDescriptor.getMinimumOctilinearSegmentLength(),
                    Math.min(Math.abs(nextX - currentX) * 0.5, room));
                double sign = nextX > currentX ? 1 : -1;
                points.add(new YPoint(currentX, trackY - d));
                if (Math.abs(nextX - currentX) > 2 * d + 1e-6) {
                  points.add(new YPoint(currentX + sign * d, trackY));
                  points.add(new YPoint(nextX - sign * d, trackY));
                }
                points.add(new YPoint(nextX, trackY + d));
              } else {
                points.add(new YPoint(currentX, trackY));
                points.add(new YPoint(nextX, trackY));
              }
            }
            currentX = nextX;
          }
        } else {
          for (int k = 1; k + 1 < chain.length; k++) {
            int l = vlayer[chain[k]];
            points.add(new YPoint(x[chain[k]], layerTop[l] + layerHeight[l] * 0.5));
          }
        }
        points.add(end);
        writePath(e, points);
      }
    }

    /**
     * Spreads the ports of each node over its bottom side (edges to lower layers) and top side
     * (edges from upper layers), ordered by the position of the other end; with automatic edge
     * grouping all edges of a side share the center port.
     */
    private void assignPorts( double[] upperPortX, double[] lowerPortX )
    {
      int n = nodes.length;
      List<List<Integer>> bottom = new ArrayList<List<Integer>>();
      List<List<Integer>> topSide = new ArrayList<List<Integer>>();
      for (int v = 0; v < n; v++) {
        bottom.add(new ArrayList<Integer>());
        topSide.add(new ArrayList<Integer>());
      }
      for (int e = 0; e < edges.size(); e++) {
        bottom.get(chains[e][0]).add(e);
        topSide.get(chains[e][chains[e].length - 1]).add(e);
      }
      for (int v = 0; v < n; v++) {
        spread(bottom.get(v), v, true, upperPortX);
        spread(topSide.get(v), v, false, lowerPortX);
      }
    }

    private void spread( List<Integer> list, int v, final boolean atBottom, double[] portX )
    {
      if (list.isEmpty()) {
        return;
      }
      if (automaticEdgeGroupingEnabled || list.size() == 1) {
        for (int e : list) {
          portX[e] = 0;
        }
        return;
      }
      list.sort(new Comparator<Integer>() {
        public int compare( Integer a, Integer b )
        {
          return Double.compare(x[neighbor(a, atBottom)], x[neighbor(b, atBottom)]);
        }
      });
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
     * on each other. With automatic edge grouping, the segments that leave the same node share a
     * track.
     */
    private void assignTracks( double[] upperPortX, double[] lowerPortX, int[][] track, int[] trackCount )
    {
      int m = edges.size();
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
          double nextX = k + 2 < chain.length ? x[chain[k + 1]] : x[chain[chain.length - 1]] + lowerPortX[e];
          int g = vlayer[chain[k]];
          double group = automaticEdgeGroupingEnabled && k == 0 ? chain[0] : -1 - e;
          segments.get(g).add(new double[]{Math.min(currentX, nextX), Math.max(currentX, nextX), e, k, group});
          currentX = nextX;
        }
      }
      double edgeDistance = Math.max(edgeToEdgeDistance, edgeLayoutDescriptor.getMinimumDistance());
      for (int g = 0; g < gaps; g++) {
        List<double[]> list = segments.get(g);
        // merge segments of one group into one interval
        Map<Double, double[]> groups = new HashMap<Double, double[]>();
        List<double[]> intervals = new ArrayList<double[]>();
        for (double[] s : list) {
          double[] iv = groups.get(s[4]);
          if (iv == null) {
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
        trackCount[g] = Math.max(1, trackEnds.size());
        for (double[] s : list) {
          track[(int) s[2]][(int) s[3]] = (int) groups.get(s[4])[2];
        }
      }
    }

    /** writes the points (from the upper to the lower end) as path of the edge */
    private void writePath( int e, List<YPoint> points )
    {
      Edge edge = edges.get(e);
      if (reversed[e]) {
        List<YPoint> turned = new ArrayList<YPoint>(points.size());
        for (int i = points.size() - 1; i >= 0; i--) {
          turned.add(points.get(i));
        }
        points = turned;
      }
      YList bends = new YList();
      for (int i = 1; i + 1 < points.size(); i++) {
        bends.add(points.get(i));
      }
      graph.setPoints(edge, bends);
      graph.setSourcePointAbs(edge, points.get(0));
      graph.setTargetPointAbs(edge, points.get(points.size() - 1));
    }
  }
}
