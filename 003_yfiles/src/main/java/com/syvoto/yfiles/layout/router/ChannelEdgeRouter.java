package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * Routes edges orthogonally in two steps: a path finder strategy finds a path for each edge, and
 * an edge distribution strategy spreads edges that run in the same channel.
 */
public class ChannelEdgeRouter implements ILayoutAlgorithm {

  /**
   * Marks the edges to route when the router works on a subset.
   */
  public static final EdgeDpKey<Boolean> AFFECTED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, ChannelEdgeRouter.class, "AffectedEdgesDpKey");

  private ILayoutAlgorithm pathFinderStrategy = new OrthogonalShortestPathPathFinder();
  private ILayoutAlgorithm edgeDistributionStrategy = new OrthogonalSegmentDistributionStage();

  public ChannelEdgeRouter() {
  }

  public ILayoutAlgorithm getPathFinderStrategy() {
    return pathFinderStrategy;
  }

  public void setPathFinderStrategy(ILayoutAlgorithm strategy) {
    this.pathFinderStrategy = strategy;
  }

  public ILayoutAlgorithm getEdgeDistributionStrategy() {
    return edgeDistributionStrategy;
  }

  public void setEdgeDistributionStrategy(ILayoutAlgorithm strategy) {
    this.edgeDistributionStrategy = strategy;
  }

  public void applyLayout(LayoutGraph graph) {
    // Either strategy may be null, and that step is then skipped. Paths are found first because
    // distribution works on the paths already set.
    if (pathFinderStrategy != null) {
      pathFinderStrategy.applyLayout(graph);
    }
    if (edgeDistributionStrategy != null) {
      edgeDistributionStrategy.applyLayout(graph);
    }
  }

  /**
   * Finds for each edge the orthogonal path of least cost that avoids the other nodes, on a grid
   * made of the node borders, the node centers and the middles between them. The cost is the
   * length plus a penalty per bend; with {@link RoutingStyle#BALANCED}, running along node borders
   * costs more than running along the middle lines. For very large graphs the edges get simple
   * pattern routes instead.
   */
  public static class OrthogonalShortestPathPathFinder implements ILayoutAlgorithm {

    private static final int MAX_GRID_POINTS = 1000000;
    private static final int[] DX = {1, 0, -1, 0};
    private static final int[] DY = {0, 1, 0, -1};

    private RoutingStyle routingStyle = RoutingStyle.SHORTPATH;
    private double centerToSpaceRatio = 0.5;
    private double bendCost = 20;
    private Object affectedEdgesDpKey = AFFECTED_EDGES_DPKEY;

    public OrthogonalShortestPathPathFinder() {
    }

    public RoutingStyle getRoutingStyle() {
      return routingStyle;
    }

    public void setRoutingStyle(RoutingStyle style) {
      this.routingStyle = style;
    }

    /**
     * How strongly paths prefer the middle of the free space over the node borders (0 to 1); used
     * with {@link RoutingStyle#BALANCED}.
     */
    public double getCenterToSpaceRatio() {
      return centerToSpaceRatio;
    }

    public void setCenterToSpaceRatio(double ratio) {
      this.centerToSpaceRatio = ratio;
    }

    /**
     * The cost of a bend, in units of length.
     */
    public double getBendCost() {
      return bendCost;
    }

    public void setBendCost(double cost) {
      this.bendCost = cost;
    }

    public Object getAffectedEdgesDpKey() {
      return affectedEdgesDpKey;
    }

    /**
     * The key of the data provider that marks the edges to route; without a provider under it,
     * all edges are routed.
     */
    public void setAffectedEdgesDpKey(Object key) {
      this.affectedEdgesDpKey = key;
    }

    public void applyLayout(LayoutGraph graph) {
      // With a null key or no provider under it, every edge that is not a self-loop is routed;
      // self-loops are never routed here.
      IDataProvider affected = affectedEdgesDpKey != null ? graph.getDataProvider(affectedEdgesDpKey) : null;
      List<Edge> edges = new ArrayList<Edge>();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        if (!ec.edge().isSelfLoop() && (affected == null || affected.getBool(ec.edge()))) {
          edges.add(ec.edge());
        }
      }
      if (edges.isEmpty()) {
        return;
      }
      List<YRectangle> boxes = new ArrayList<YRectangle>();
      List<Node> owners = new ArrayList<Node>();
      Map<Node, Integer> boxIndex = new HashMap<Node, Integer>();
      TreeSet<Double> xSet = new TreeSet<Double>();
      TreeSet<Double> ySet = new TreeSet<Double>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        YRectangle box = graph.getBoundingBox(nc.node());
        // Maps each node to the index of its box in boxes and owners. Every node is entered, so
        // the lookups for edge ends below never find null.
        boxIndex.put(nc.node(), boxes.size());
        boxes.add(box);
        owners.add(nc.node());
        // Each node adds its left side, right side and center. withMiddles places these at even
        // indices and the midpoints between them at odd indices.
        xSet.add(box.getX());
        xSet.add(box.getX() + box.getWidth());
        xSet.add(box.getX() + box.getWidth() * 0.5);
        ySet.add(box.getY());
        ySet.add(box.getY() + box.getHeight());
        ySet.add(box.getY() + box.getHeight() * 0.5);
      }
      double[] xs = withMiddles(xSet);
      double[] ys = withMiddles(ySet);
      // Multiplied as long so the product cannot overflow int. For example, 1001 columns by 1000
      // rows is 1,001,000 points, over the limit, so every edge gets a pattern route.
      if ((long) xs.length * ys.length > MAX_GRID_POINTS) {
        for (Edge edge : edges) {
          OrthogonalPatternEdgeRouter.routeEdge(graph, edge, boxes, owners);
        }
        return;
      }
      Grid grid = new Grid(xs, ys, boxes, xSet, ySet);
      for (Edge edge : edges) {
        int s = boxIndex.get(edge.source());
        int t = boxIndex.get(edge.target());
        List<YPoint> path = grid.shortestPath(boxes.get(s), boxes.get(t), s, t);
        // null means the search never reached the target center; the edge falls back to a pattern
        // route.
        if (path == null) {
          OrthogonalPatternEdgeRouter.routeEdge(graph, edge, boxes, owners);
        } else {
          OrthogonalPatternEdgeRouter.writePath(graph, edge,
              OrthogonalPatternEdgeRouter.clip(path, boxes.get(s), boxes.get(t)));
        }
      }
    }

    /** The sorted coordinates plus the middle between each two neighbors. */
    private static double[] withMiddles(TreeSet<Double> set) {
      Double[] values = set.toArray(new Double[0]);
      // n sorted values give n values plus n-1 middles; {0,10,40} becomes {0,5,10,25,40}. The set
      // must not be empty, as the length would be -1. It is only called when an edge, and so a
      // node, exists.
      double[] result = new double[values.length * 2 - 1];
      for (int i = 0; i < values.length; i++) {
        result[2 * i] = values[i];
        if (i + 1 < values.length) {
          result[2 * i + 1] = (values[i] + values[i + 1]) * 0.5;
        }
      }
      return result;
    }

    /**
     * The routing grid: for each grid segment, how many node boxes it runs through and the first
     * of them.
     */
    private final class Grid {
      final double[] xs;
      final double[] ys;
      /** per segment to the right (index ix + iy * nx) and downwards */
      final int[] hCount;
      final int[] hOwner;
      final int[] vCount;
      final int[] vOwner;
      final boolean[] borderX;
      final boolean[] borderY;

      Grid(double[] xs, double[] ys, List<YRectangle> boxes, TreeSet<Double> xBorders, TreeSet<Double> yBorders) {
        this.xs = xs;
        this.ys = ys;
        int n = xs.length * ys.length;
        hCount = new int[n];
        hOwner = new int[n];
        vCount = new int[n];
        vOwner = new int[n];
        borderX = new boolean[xs.length];
        borderY = new boolean[ys.length];
        for (int i = 0; i < xs.length; i++) {
          // Even indices are the node side and center coordinates, and odd ones are the midpoints.
          // The BALANCED penalty applies along the even lines.
          borderX[i] = i % 2 == 0;
        }
        for (int i = 0; i < ys.length; i++) {
          borderY[i] = i % 2 == 0;
        }
        // -1 marks a segment that no box covers yet.
        Arrays.fill(hOwner, -1);
        Arrays.fill(vOwner, -1);
        for (int b = 0; b < boxes.size(); b++) {
          YRectangle box = boxes.get(b);
          int x0 = index(xs, box.getX());
          int x1 = index(xs, box.getX() + box.getWidth());
          int y0 = index(ys, box.getY());
          int y1 = index(ys, box.getY() + box.getHeight());
          for (int iy = y0; iy <= y1; iy++) {
            for (int ix = x0; ix <= x1; ix++) {
              int id = ix + iy * xs.length;
              // horizontal segments strictly inside the box rows
              if (iy > y0 && iy < y1 && ix < x1) {
                mark(hCount, hOwner, id, b);
              }
              if (ix > x0 && ix < x1 && iy < y1) {
                mark(vCount, vOwner, id, b);
              }
            }
          }
        }
      }

      private void mark(int[] count, int[] owner, int id, int box) {
        // The count grows per covering box, but the owner keeps only the first. A segment inside
        // two boxes is never free, even for an end box.
        count[id]++;
        if (owner[id] < 0) {
          owner[id] = box;
        }
      }

      private int index(double[] values, double v) {
        int i = Arrays.binarySearch(values, v);
        // A miss returns -(insertion point)-1, so -i-2 is the index of the largest value below v,
        // floored at 0. For values {0,5,10} and v=7, i is -3, giving 1.
        return i >= 0 ? i : Math.max(0, -i - 2);
      }

      private boolean free(int[] count, int[] owner, int id, int s, int t) {
        // A segment inside exactly one box is usable only if that box is the source or target, so
        // the path can leave its end boxes from their centers.
        return count[id] == 0 || (count[id] == 1 && (owner[id] == s || owner[id] == t));
      }

      /** Whether the grid segment runs along a side of the box. */
      private boolean alongSide(YRectangle box, double x1, double y1, double x2, double y2) {
        // Exact equality holds because the grid coordinates were taken from the same box values.
        if (y1 == y2) {
          return (y1 == box.getY() || y1 == box.getY() + box.getHeight())
              && Math.max(x1, x2) > box.getX() && Math.min(x1, x2) < box.getX() + box.getWidth();
        }
        return (x1 == box.getX() || x1 == box.getX() + box.getWidth())
            && Math.max(y1, y2) > box.getY() && Math.min(y1, y2) < box.getY() + box.getHeight();
      }

      /**
       * Dijkstra over (grid point, direction) states from the start to the end center; the path
       * leaves and enters its end boxes across their sides, not along them.
       */
      List<YPoint> shortestPath(YRectangle source, YRectangle target, int s, int t) {
        YPoint from = source.getCenter();
        YPoint to = target.getCenter();
        int nx = xs.length;
        int start = index(xs, from.x) + index(ys, from.y) * nx;
        int goal = index(xs, to.x) + index(ys, to.y) * nx;
        // A state is a grid point times 4 plus the direction it was entered in, so a bend costs
        // only when the next move changes direction; a 5 by 5 grid has 100 states.
        int states = nx * ys.length * 4;
        double[] dist = new double[states];
        int[] prev = new int[states];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
        // The start is seeded in all four directions with cost 0, and together with the point !=
        // start test the first move is never charged a bend.
        for (int d = 0; d < 4; d++) {
          dist[start * 4 + d] = 0;
          queue.add(new double[]{0, start * 4 + d});
        }
        double penalty = routingStyle == RoutingStyle.BALANCED ? centerToSpaceRatio : 0;
        int found = -1;
        while (!queue.isEmpty()) {
          double[] top = queue.poll();
          int state = (int) top[1];
          // Entries pushed before a cheaper cost was found are stale and skipped, in place of a
          // decrease-key.
          if (top[0] > dist[state]) {
            continue;
          }
          int point = state / 4;
          int dir = state % 4;
          // The first goal state taken from the queue is the cheapest arrival at the target center
          // over all four directions.
          if (point == goal) {
            found = state;
            break;
          }
          int ix = point % nx;
          int iy = point / nx;
          for (int d = 0; d < 4; d++) {
            int jx = ix + DX[d];
            int jy = iy + DY[d];
            if (jx < 0 || jy < 0 || jx >= nx || jy >= ys.length) {
              continue;
            }
            boolean ok;
            double length;
            double extra;
            if (DY[d] == 0) {
              int id = Math.min(ix, jx) + iy * nx;
              ok = free(hCount, hOwner, id, s, t);
              length = Math.abs(xs[jx] - xs[ix]);
              // Without BALANCED the penalty is 0. With it, a segment on an even row costs length
              // times (1 + ratio); a length of 10 at ratio 0.5 costs 15.
              extra = borderY[iy] ? penalty * length : 0;
            } else {
              int id = ix + Math.min(iy, jy) * nx;
              ok = free(vCount, vOwner, id, s, t);
              length = Math.abs(ys[jy] - ys[iy]);
              extra = borderX[ix] ? penalty * length : 0;
            }
            // Segments running along a side of either end box are refused, so the path crosses
            // their sides instead of following them.
            if (!ok || alongSide(source, xs[ix], ys[iy], xs[jx], ys[jy])
                || alongSide(target, xs[ix], ys[iy], xs[jx], ys[jy])) {
              continue;
            }
            // For example, moving 10 straight and then 10 after a turn, with bendCost 20, costs 10
            // + 10 + 20 = 40.
            double cost = top[0] + length + extra + (d != dir && point != start ? bendCost : 0);
            int next = (jx + jy * nx) * 4 + d;
            if (cost < dist[next]) {
              dist[next] = cost;
              prev[next] = state;
              queue.add(new double[]{cost, next});
            }
          }
        }
        if (found < 0) {
          return null;
        }
        List<YPoint> reversed = new ArrayList<YPoint>();
        // The walk stops at a start state, whose prev is still -1.
        for (int state = found; state >= 0; state = prev[state]) {
          int point = state / 4;
          YPoint p = new YPoint(xs[point % nx], ys[point / nx]);
          if (reversed.size() >= 2) {
            YPoint a = reversed.get(reversed.size() - 1);
            YPoint b = reversed.get(reversed.size() - 2);
            // drop points in the middle of straight runs
            if ((a.x == b.x && a.x == p.x) || (a.y == b.y && a.y == p.y)) {
              reversed.remove(reversed.size() - 1);
            }
          }
          if (reversed.isEmpty() || !reversed.get(reversed.size() - 1).equals(p)) {
            reversed.add(p);
          }
        }
        List<YPoint> path = new ArrayList<YPoint>();
        for (int i = reversed.size() - 1; i >= 0; i--) {
          path.add(reversed.get(i));
        }
        // When source and target centers share a grid point, the single point is doubled so the
        // returned path always has two points.
        if (path.size() == 1) {
          path.add(path.get(0));
        }
        return path;
      }
    }
  }
}
