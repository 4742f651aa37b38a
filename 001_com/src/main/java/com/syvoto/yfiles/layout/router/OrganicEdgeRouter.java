/*
 * Reroutes selected edges of a layout graph around nodes by modelling each edge as a chain of
 * particles that a spring-style simulation pushes away from discs placed around the nodes.
 * applyLayout optionally runs a core layout, may merge nodes sharing a center into temporary
 * nodes, builds a grid of discs with initGrid, and calls routeEdge for each affected edge.
 * routeEdge seeds particles from the ports and kept bends, subdivides the chain at shrinking
 * spacing, relaxes it, and writes the inner particles back as bends. Run state lives in fields
 * that initGrid sets and cleanup clears, so routeEdge only works between those calls.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.SelfLoopRouter;
import com.syvoto.yfiles.layout.SelfLoopStyle;

import java.util.ArrayList;
import java.util.Comparator;

import javax.annotation.Nonnull;

// Section: Types

/**
 * Routes all or selected edges using a modification of the spring embedder algorithm.
 * Edges are split into multiple segments.
 */
public class OrganicEdgeRouter implements ILayoutStage {
  /**
   * Marker key: its presence means node sizes were already checked, so a nested run skips
   * checkNodeSizes; applyLayout adds it only when absent and removes only a key it added itself.
   */
  private static final NodeDpKey<Boolean> NODE_SIZE_CHECKED_KEY =
      new NodeDpKey<>(Boolean.class, OrganicEdgeRouter.class, "OrganicEdgeRouterNodeSizeCheckedDpKey"); //$NON-NLS-1$

  private ILayoutAlgorithm coreAlgorithm;

  private LayoutGraph layoutGraph;

  /**
   * Copy of the graph bounding box taken in initGrid; its corner is the origin that maps
   * coordinates to grid cells.
   */
  private Rectangle2D gridBounds;
  /**
   * Running total of squared particle speeds plus a constant, set by updateSpringForces and
   * adjusted by limitSpeed; routeEdge divides it by the chain length to decide whether extra
   * relaxation rounds run.
   */
  private double forceSum;
  /**
   * Indexed as grid[row][column]; each cell lists every Disc whose bounding square overlaps it, so
   * one disc can sit in several cells and scans rely on stamp to visit it once.
   */
  private ArrayList[][] grid;
  /**
   * Particles of the edge being routed, source first and target last; the two end particles are
   * never moved.
   */
  private YList pathList;
  /**
   * Particles returned after each edge, reused by obtainParticle.
   */
  private YList pointPool;
  private double squaredHalfDistance;
  private double squaredDistance;
  private double cellWidth;
  private double cellHeight;
  private int gridColumns;
  private int gridRows;
  /**
   * Raised once per grid scan; a disc whose stamp equals the current value was already handled in
   * this scan.
   */
  private int stamp;
  /**
   * Created with the fixed seed 42 in initGrid, so the jitter in computeDisplacement repeats and
   * the same input gives the same routes.
   */
  private YRandom random;
  /**
   * springLength, maxStep, minStep and clearance are all derived from the current minimumDistance
   * in updateParameters.
   */
  private double springLength;
  private double maxStep;
  private double minStep;
  private double clearance;
  /**
   * Node indices of the current edge's ends; discs with these indices are ignored, as the edge
   * must touch its own nodes.
   */
  private int sourceIndex;
  private int targetIndex;

  /**
   * Scales the per-particle force threshold in routeEdge: extra rounds continue while forceSum
   * divided by the chain size is at least 1.2 * (k + 2).
   */
  private static final double ANGLE_FACTOR = 1.2;

  private AbortHandler abortHandler;
  /**
   * Edge property to specify which edges have to be routed.
   */
  public static final EdgeDpKey<Boolean> AFFECTED_EDGES_DPKEY =
      new EdgeDpKey<>(Boolean.class, OrganicEdgeRouter.class, "AffectedEdgesDpKey");
  /**
   * Holds the user setting between runs, but routeEdge overwrites it with scaled values while it
   * works and restores it at the end.
   */
  private double minimumDistance;

  private boolean keepingExistingBends;
  private boolean routingAllEdges;
  /**
   * When true, nodes with equal centers are merged, overlapping disc radii are shrunk, and kept
   * bends close to the previous kept point are dropped.
   */
  private boolean edgeNodeOverlapAllowed = true;
  /**
   * One Disc per node, in node cursor order, built by initGrid.
   */
  private ArrayList discs;


  public OrganicEdgeRouter() {
    // A minimum distance of 10 is the default.
    this(10.0);
  }

  /**
   * Creates a new instance with the given minimum distance.
   */
  OrganicEdgeRouter(double minimumDistance) {
    // Goes through the setter so a negative value is rejected here too.
    setMinimumDistance(minimumDistance);
  }

  /**
   * Creates a new instance with
   * the given core layout algorithm.
   */
  public OrganicEdgeRouter(ILayoutAlgorithm coreLayout) {
    this();
    coreAlgorithm = coreLayout;
  }

  /**
   * Gets whether edges are allowed to overlap nodes.
   * Default is true.
   */
  public boolean isEdgeNodeOverlapAllowed() {
    return edgeNodeOverlapAllowed;
  }

  /**
   * Sets whether edges are allowed to overlap nodes.
   * Default is true.
   */
  public void setEdgeNodeOverlapAllowed(boolean edgeNodeOverlapAllowed) {
    this.edgeNodeOverlapAllowed = edgeNodeOverlapAllowed;
  }

  public void applyLayout(@Nonnull LayoutGraph graph) {
    // True when this call owns the marker key and must remove it at the end.
    final boolean removeNodeSizeCheckedDpKey =
        graph.getDataProvider(NODE_SIZE_CHECKED_KEY) == null;
    if (removeNodeSizeCheckedDpKey) {
      checkNodeSizes(graph);
      graph.addDataProvider(NODE_SIZE_CHECKED_KEY, DataProviders.createConstantDataProvider(true));
    }

    // The core layout runs first so the routes are computed for its final node positions.
    if (coreAlgorithm != null) {
      coreAlgorithm.applyLayout(graph);
    }
    // A null provider means every edge is affected.
    IDataProvider selection = graph.getDataProvider(AFFECTED_EDGES_DPKEY);

    // Nothing, not even self-loop routing, happens for an edgeless graph or when no edge is
    // selected.
    if (hasAffectedEdges(graph, selection)) {
      abortHandler = AbortHandler.getFromGraph(graph);
      LayoutGraphHider lgh = new LayoutGraphHider(graph);
      IEdgeMap remap = graph.createEdgeMap();
      NodeList newNodes = null;
      // Merging happens before initGrid so that hidden originals are out of the graph and only the
      // merged node gets a disc at a shared location.
      if (edgeNodeOverlapAllowed) {
        newNodes = groupNodesByCenter(graph, remap, lgh);
      }

      discs = new ArrayList(graph.nodeCount());
      initGrid(graph);
      // The cursor sees the replacement edges of merged nodes and not the hidden originals, so
      // those edges are routed in their place.
      IEdgeCursor ec = graph.getEdgeCursor();
      while (ec.ok()) {
        Edge edge = ec.edge();
        if (selection == null || selection.getBool(edge)) {
          // Without kept bends the path is reset, so routeEdge starts from a straight line between
          // the ports.
          if (!keepingExistingBends) {
            LayoutGraphUtilities.resetPath(graph, edge, true);
          }
          routeEdge(edge);
          // A route that turns back by more than a right angle anywhere is discarded and the edge
          // is left straight.
          if (hasSharpTurn(graph.getPath(edge))) {
            // reset sharp angles
            LayoutGraphUtilities.resetPath(graph, edge, true);
          }
        }
        ec.next();
      }

      // Drops the grid and particle list; routeEdge cannot be used again until initGrid runs.
      cleanup();

      if (edgeNodeOverlapAllowed) {
        // Must run while remap is alive, since it reads the original edge for each replacement
        // edge.
        restoreEdges(newNodes, graph, remap, lgh);
      }
      graph.disposeEdgeMap(remap);

      // route self-loops with the self-loop router
      SelfLoopRouter slr = new SelfLoopRouter((ILayoutAlgorithm) null);
      slr.setLayoutStyle(SelfLoopStyle.ROUNDED);
      // The negated selection marks unselected self-loops to keep their layout, so only affected
      // self-loops are rerouted; the provider is removed right after.
      if (selection != null) {
        graph.addDataProvider(SelfLoopRouter.KEEP_SELF_LOOP_LAYOUT_DPKEY, DataProviders.createNegatedDataProvider(selection));
      }
      slr.applyLayout(graph);
      if (selection != null) {
        graph.removeDataProvider(SelfLoopRouter.KEEP_SELF_LOOP_LAYOUT_DPKEY);
      }
    }
    if (removeNodeSizeCheckedDpKey) {
      graph.removeDataProvider(NODE_SIZE_CHECKED_KEY);
    }
  }

  /**
   * False for an edgeless graph, true when there is no selection, otherwise true as soon as one
   * selected edge is found.
   */
  private boolean hasAffectedEdges(LayoutGraph graph, IDataProvider selection) {
    if (graph.edgeCount() == 0) {
      return false;
    } else if (selection == null) {
      return true;
    } else {
      IEdgeCursor ec = graph.getEdgeCursor();
      while (ec.ok()) {
        if (selection.getBool(ec.edge())) {
          return true;
        }
        ec.next();
      }
      return false;
    }
  }

  /**
   * Converts the angle between each incoming and outgoing direction to degrees; a value strictly
   * between 90 and 270 counts as a sharp turn. For example, points (0,0), (10,0), (0,0) give 180
   * and report true, while a straight continuation gives 0. Paths of two points never report true.
   */
  private boolean hasSharpTurn(YPointPath path) {
    boolean found = false;
    YPoint[] pts = path.toArray();
    if (pts.length > 2) {
      for (int i = 0; i < pts.length - 2; i++) {
        YPoint p = pts[i];
        YPoint q = pts[i + 1];
        YPoint r = pts[i + 2];
        double angle = (YVector.angle(new YVector(p, q), new YVector(q, r)) * 180) / Math.PI;
        if (angle > 90 && angle < 270) {
          found = true;
          break;
        }
      }
    }
    return found;
  }


  private void checkNodeSizes(LayoutGraph graph) {
    LayoutGraphUtilities.checkNodeSize(graph);
  }

  /**
   * Expects the node list from groupNodesByCenter with the same remap and hider. Originals are
   * unhidden first so they exist again, then each replacement edge's path is copied to its
   * original edge and the merged node is removed.
   */
  private void restoreEdges(NodeList newNodes,
                            LayoutGraph graph,
                            IEdgeMap remaps,
                            LayoutGraphHider lgh) {
    if (newNodes == null) {
      return;
    }
    lgh.unhideAll();
    INodeCursor nodes = newNodes.nodes();
    while (nodes.ok()) {
      Node n = nodes.node();
      IEdgeCursor ec = n.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();
        YPointPath path = graph.getPath(e);
        Edge tmp = (Edge)remaps.get(e);
        graph.setPath(tmp, path);
        ec.next();
      }
      // Removing the merged node also removes its temporary replacement edges.
      graph.removeNode(n);
      nodes.next();
    }
  }

  /**
   * Creates one node sized to the largest width and largest height in the group, e.g. 30x10 and
   * 20x40 give 30x40, at the group's shared center. Each incident edge is copied to the merged
   * node with its path, recorded in remap, and hidden with its node. Groups under two nodes give
   * null.
   */
  private Node createMergedNode(NodeList group, LayoutGraph graph, 
                                IEdgeMap remap, LayoutGraphHider lgh) {
    if (group.size() < 2) {
      return null;
    }
    Node n = graph.createNode();
    double maxWidth = 0, maxHeight = 0;
    INodeCursor ns = group.nodes();
    while (ns.ok()) {
      Node tmp = ns.node();
      maxWidth = Math.max(maxWidth, graph.getWidth(tmp));
      maxHeight = Math.max(maxHeight, graph.getHeight(tmp));
      ns.next();
    }
    graph.setSize(n, maxWidth, maxHeight);
    graph.setCenter(n, graph.getCenter(group.firstNode()));
    INodeCursor nodes = group.nodes();
    while (nodes.ok()) {
      Node node = nodes.node();
      IEdgeCursor ec = node.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();
        YPointPath path = graph.getPath(e);
        Edge tmp;
        if (e.source() == node) {
          tmp = graph.createEdge(n, e.target());
        } else {
          tmp = graph.createEdge(e.source(), n);
        }
        graph.setPath(tmp, path);
        remap.set(tmp, e);
        lgh.hide(e);
        ec.next();
      }
      lgh.hide(node);
      nodes.next();
    }
    return n;
  }

  /**
   * Sorts the nodes by center x then y so that equal centers are adjacent, then sweeps the array
   * in runs; each run of two or more becomes one merged node. For centers (0,0), (0,0), (5,1) the
   * first two are merged. Fewer than two nodes give an empty list.
   */
  private NodeList groupNodesByCenter(LayoutGraph graph, IEdgeMap remaps, LayoutGraphHider lgh) {
    NodeList list = new NodeList();
    if (graph.nodeCount() < 2) {
      return list;
    }
    Node[] nodes = graph.getNodeArray();
    Comparators.sort(nodes, new CenterComparator(graph));
    YPoint c = graph.getCenter(nodes[0]);
    NodeList group = new NodeList(nodes[0]);
    for (int i = 1; i < nodes.length; i++) {
      Node nd = nodes[i];
      YPoint c2 = graph.getCenter(nd);
      // Centers must match exactly; nearly equal centers stay separate.
      if (c.equals(c2)) {
        group.add(nd);
      } else {
        if (group.size() > 1) {
          Node newNode = createMergedNode(group, graph, remaps, lgh);
          list.add(newNode);
        }
        c = c2;
        group.clear();
        group.add(nd);
      }
    }
    // the last group has not been merged yet
    if (group.size() > 1) {
      Node newNode = createMergedNode(group, graph, remaps, lgh);
      list.add(newNode);
    }
    return list;
  }

  /**
   * Binds the graph, creates an empty chain and pool, and sizes the grid so it holds about
   * nodeCount + 1 cells with the bounding box's aspect ratio. For 9 nodes in a 200x100 box: cf =
   * 10, columns = ceil(sqrt(10) * 2) = 7, rows = ceil(10 / 7) = 2, cells about 28.6x50.
   */
  private void initGrid(LayoutGraph layoutGraph) {
    this.layoutGraph = layoutGraph;
    this.pathList = new YList();
    this.pointPool = new YList();
    this.gridBounds = new Rectangle2D();
    Rectangle r = layoutGraph.getBoundingBoxInternal();
    this.gridBounds.setFrame(r.x, r.y, r.width, r.height);
    random = new YRandom(42);

    int cf = 1 + layoutGraph.nodeCount();

    gridColumns = Math.max(1, (int)Math.ceil(Math.sqrt(cf)
        * gridBounds.width / gridBounds.height));
    gridRows = Math.max(1, (int)Math.ceil(((double)cf) / gridColumns));
    cellWidth = gridBounds.width / gridColumns;
    cellHeight = gridBounds.height / gridRows;

    // initialize grid data structure
    grid = new ArrayList[gridRows][gridColumns];
    // Initial capacity is 5 plus each cell's share of a quarter of the nodes, which is 0 when
    // there are fewer nodes than four times the cell count.
    int cellCap = 5 + layoutGraph.nodeCount() / (4 * gridRows * gridColumns);
    for (int i = gridRows - 1; i >= 0; --i) {
      ArrayList[] aCols = grid[i];
      for (int j = gridColumns - 1; j >= 0; --j) {
        aCols[j] = new ArrayList(cellCap);
      }
    }

    INodeCursor nc = layoutGraph.getNodeCursor();
    while (nc.ok()) {
      Node node = nc.node();
      INodeLayout nl = layoutGraph.getNodeLayout(node);
      // minimumDistance is passed as padding added to each node's half diagonal.
      addDisc(node.index(), nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight(), minimumDistance);
      nc.next();
    }

    if (edgeNodeOverlapAllowed) {
      // Radii are shrunk before routing; the cells were filled with the full radius, so each disc
      // stays listed in every cell it can reach.
      resolveOverlaps();
    }
    updateParameters(minimumDistance);

    // Discs start with stamp -1, so the first scan, which raises stamp to 1, sees every disc as
    // unvisited.
    stamp = 0;
  }

  /**
   * For every pair of discs closer than the sum of base radii plus DEFAULT_SPACING, both radii are
   * scaled by distance / minimum; the smallest result seen for a disc is kept. With base radii 20
   * and 30 and centers 40 apart: minimum 53, factor about 0.755, radii about 15.1 and 22.6.
   */
  private void resolveOverlaps() {
    for (int i = 0; i < discs.size(); i++) {
      abortHandler.check();
      Disc d1 = (Disc)discs.get(i);

      for (int j = i + 1; j < discs.size(); j++) {
        Disc d2 = (Disc)discs.get(j);
        double dist = YPoint.distance(d1.cx, d1.cy, d2.cx, d2.cy);
        double minDist = d1.baseRadius + d2.baseRadius + DEFAULT_SPACING;
        if (dist < minDist) {
          double factor = dist / minDist;
          double r1 = d1.baseRadius * factor;
          double r2 = d2.baseRadius * factor;
          // set to reduced radius
          d1.radius = Math.min(d1.radius, r1);
          d2.radius = Math.min(d2.radius, r2);
        }
      }
    }
  }

  private void addDisc(int index, double x, double y, double w, double h, double radius) {
    // The disc encloses the node rectangle plus padding; a 40x30 node with padding 10 gets radius
    // 25 + 10 = 35, and every disc gets weight 2.
    radius = Math.sqrt(w * w + h * h) * 0.5 + radius;
    Disc d = new Disc(index, x + w / 2, y + h / 2, radius, 2f);
    discs.add(d);
    addToCells(d);
  }

  private void addToCells(Disc d) {
    // Rows and columns covered by the disc's bounding square, clamped to the grid; the clamp also
    // absorbs truncation toward zero for negative offsets.
    int c0 = Math.max(0, (int)((d.cx - d.radius - gridBounds.x) / cellWidth));
    int r0 = Math.max(0, (int)((d.cy - d.radius - gridBounds.y) / cellHeight));
    int c1 = Math.min(gridColumns - 1, (int)((d.cx + d.radius - gridBounds.x) / cellWidth));
    int r1 = Math.min(gridRows - 1, (int)((d.cy + d.radius - gridBounds.y) / cellHeight));
    for (int i = r0; i <= r1; i++) {
      ArrayList[] arrCols = grid[i];
      for (int j = c0; j <= c1; j++) {
        arrCols[j].add(d);
      }
    }
  }

  /**
   * Tells whether a segment comes inside any disc except those of the given source and target
   * nodes. Cells are taken from the segment's bounding box grown by clearance. A disc is skipped
   * if its center's distance to the infinite line exceeds its radius; it counts as crossed if
   * either endpoint lies inside it or the foot of the perpendicular falls within the segment.
   */
  private boolean crossesDisc(double x1,
                              double y1,
                              double x2,
                              double y2,
                              int sourceIdx,
                              int targetIdx) {
    double lx = x2 - x1;
    double ly = y2 - y1;
    double len = Math.sqrt(lx * lx + ly * ly);
    double dx, dy;

    // Math.floor keeps negative offsets rounding down; the +1 makes maxX and maxY exclusive bounds
    // for the loops.
    int minY = (int)Math.floor((Math.min(y1, y2) - gridBounds.y - clearance) / cellHeight);
    int minX = (int)Math.floor((Math.min(x1, x2) - gridBounds.x - clearance) / cellWidth);
    int maxX = 1 + (int)Math.floor((Math.max(x1, x2) - gridBounds.x + clearance) / cellWidth);
    int maxY = 1 + (int)Math.floor((Math.max(y1, y2) - gridBounds.y + clearance) / cellHeight);

    minX = Math.max(0, minX);
    minY = Math.max(0, minY);
    maxX = Math.min(maxX, grid[0].length);
    maxY = Math.min(maxY, grid.length);

    stamp++;
    for (int i = minY; i < maxY; i++) {
      ArrayList[] arrCols = grid[i];

      for (int j = minX; j < maxX; j++) {
        ArrayList ds = arrCols[j];

        for (int k = ds.size() - 1; k >= 0; k--) {
          Disc d = (Disc)ds.get(k);
          if (d.stamp == stamp) {
            continue;
          }
          d.stamp = stamp;
          if (d.index == sourceIdx) {
            // ignore crossing via the source
            continue;
          }
          if (d.index == targetIdx) {
            // ignore crossing via the target
            continue;
          }
          dx = d.cx - x1;
          dy = d.cy - y1;
          // proj is the signed distance from (x1, y1) to the foot of the perpendicular along the
          // segment; (dx2, dy2) is the offset from that foot to the disc center.
          double proj = (dx * lx + dy * ly) / len;
          double tmp = -proj / len;
          double dx2 = dx + tmp * lx;
          double dy2 = dy + tmp * ly;
          double lineDist = Math.sqrt(dx2 * dx2 + dy2 * dy2);

          // distance to line is smaller than radius?
          if (lineDist > d.radius) {
            continue;
          }

          // segment start inside the disc?
          double dist = Math.sqrt(dx * dx + dy * dy);
          if (dist < d.radius) {
            return true;
          }

          // segment end inside the disc?
          dx = d.cx - x2;
          dy = d.cy - y2;
          dist = Math.sqrt(dx * dx + dy * dy);
          if (dist < d.radius) {
            return true;
          }

          // intersection point on line?
          if (proj >= 0 && proj < len) {
            if (lineDist < d.radius) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * All parameters follow from md; for md = 10: springLength 2.0, maxStep 6, minStep 0.1,
   * clearance 120.
   */
  private void updateParameters(double md) {
    this.springLength = 1.5 + md * 0.05;
    this.minimumDistance = md;
    this.maxStep = md * 0.6;
    this.minStep = 0.1;

    this.squaredDistance = 2.0 * md;
    this.squaredDistance *= this.squaredDistance;
    this.squaredHalfDistance = 0.5 * md;
    this.squaredHalfDistance *= this.squaredHalfDistance;
    this.clearance = 2.0 * md + 100;
  }

  private void cleanup() {
    layoutGraph = null;
    pathList = null;
    grid = null;
    pointPool = null;
  }

  // Section: Main

  private void routeEdge(Edge edge) {
    // Port offsets are relative to node centers, so each end point is the node center plus its
    // offset. The chain is built as source particle, kept bends in order, target particle.
    Node s = edge.source();
    Node t = edge.target();
    sourceIndex = s.index();
    targetIndex = t.index();

    IEdgeLayout layout = layoutGraph.getEdgeLayout(edge);

    pathList.clear();
    YPoint tp = layout.getTargetPoint();
    INodeLayout tl = layoutGraph.getNodeLayout(t);
    YPoint targetCoord;
    targetCoord =
        new YPoint(tl.getX() + tl.getWidth() * .5 + tp.x, tl.getY() + tl.getHeight() * .5 + tp.y);
    YPoint sp = layout.getSourcePoint();
    INodeLayout sl = layoutGraph.getNodeLayout(s);
    YPoint sourceCoord;
    sourceCoord =
        new YPoint(sl.getX() + sl.getWidth() * .5 + sp.x, sl.getY() + sl.getHeight() * .5 + sp.y);

    boolean validPath = false;

    // exponent of the initial distance scaling
    int maxPower = 6;

    // scale target distance
    double dist = minimumDistance;
    // Routing starts at 2^6 = 64 times the requested distance; with 10 that is 640, then halves as
    // the route is refined.
    minimumDistance = dist * (1 << maxPower);
    updateParameters(minimumDistance);

    forceSum = 0;

    Particle p = obtainParticle(targetCoord.x, targetCoord.y);
    ListCell lc = pathList.addLast(p);
    p.listCell = lc;
    // Bends are read from last to first and added to the front, so their order is kept. With
    // overlap allowed, a bend closer than dist + 20 to the previous kept point, starting from the
    // target, is skipped: with dist 10, bends within 30 are dropped.
    if (layout.pointCount() > 0) {
      YPoint lastP = new YPoint(targetCoord.x, targetCoord.y);
      for (int i = layout.pointCount() - 1; i >= 0; --i) {
        YPoint p2 = layout.getPoint(i);
        if (!edgeNodeOverlapAllowed || YPoint.distance(lastP, p2) >= dist + 20) {
          p = obtainParticle(p2.x, p2.y);
          lc = pathList.addFirst(p);
          p.listCell = lc;
          lastP = p2;
        }
      }
    }

    p = obtainParticle(sourceCoord.x, sourceCoord.y);
    lc = pathList.addFirst(p);
    p.listCell = lc;

    if (routingAllEdges) {
      // route every edge
      validPath = false;
    } else {
      // figure out if an intermediate route is needed
      boolean intersects = false;
      // Each consecutive segment is tested; if none crosses a disc, the chain is left as it is
      // apart from collinear cleanup.
      ListCell lastIntersCell = pathList.lastCell();
      for (ListCell mover = pathList.firstCell(); mover != lastIntersCell; mover = mover.succ()) {
        Particle source = (Particle)mover.getInfo();
        Particle target = (Particle)mover.succ().getInfo();
        intersects = this.crossesDisc(source.x, source.y, target.x, target.y, sourceIndex, targetIndex);
        if (intersects) {
          break;
        }
      }
      validPath = !intersects;
    }

    int power = maxPower;
    if (!validPath) {
      // Subdivides at halving spacing until the chain has at least 8 particles or power reaches 0.
      // A straight 1000-long edge with dist 10 gets 3 points at spacing 320 (5 particles), then
      // one per segment at spacing 160 (9 particles), and stops at power 4.
      while (power > 0 && pathList.size() < 8) {
        power--;
        this.minimumDistance = dist * (1 << power);
        updateParameters(minimumDistance);
        this.insertBendsAlongPath(minimumDistance);
      }
      Vector2 dir = new Vector2();
      updateSpringForces(this.springLength);
      boolean initRemove = true;
      // Refinement stops once the spacing dist * 2^k falls to max(10, 0.2 * dist); for dist 10 the
      // loop runs while k is at least 1.
      double limit = Math.max(10, dist * 0.2);
      int k = Math.max(power, 1);
      while (k >= 0 && dist * (1 << k) > limit) {
        abortHandler.check();
        // The first pass reuses the subdivision done above; later passes subdivide at spacing dist
        // * 2^k and reset the particle speeds.
        if (!initRemove) {
          this.minimumDistance = dist * (1 << k);
          updateParameters(minimumDistance);
          this.insertBendsAlongPath(minimumDistance);
          updateSpringForces(this.springLength);
        }
        initRemove = false;
        k--;

        // 30 fixed rounds, then up to 150 - 20k more while the average force stays high; once
        // repetitions runs out, each extra round uses up maxIterations.
        int repetitions = 30;
        int maxIterations = 150 - k * 20;

        // a fixed number of rounds, then more rounds while the forces are still high
        while (repetitions-- > 0
            || (maxIterations-- > 0 && forceSum / pathList.size() >= ANGLE_FACTOR * (k + 2))) {
          if (pathList.size() > 2) {
            double displacement;
            ListCell lc1 = pathList.lastCell();
            Particle p0 = (Particle)pathList.firstCell().getInfo();
            // The source's displacement is cleared each round because applyRepulsion adds every
            // segment's force to its predecessor, including the source.
            p0.mass = 0;
            p0.dispY = 0;
            p0.dispX = 0;
            ListCell lc2 = pathList.firstCell().succ();
            // The loop includes the last particle so the final segment's force reaches its
            // predecessor; each interior particle thus sums the forces of both of its segments.
            while (lc2 != null) {
              applyRepulsion((Particle)lc2.getInfo());
              lc2 = lc2.succ();
            }
            // Three separate passes make all displacements come from the same positions before any
            // particle moves.
            lc2 = pathList.firstCell().succ();
            while (lc2 != lc1) {
              Particle p2 = (Particle)lc2.getInfo();
              displacement = computeDisplacement(p2, dir);
              limitSpeed(p2, dir, displacement);
              lc2 = lc2.succ();
            }
            lc2 = pathList.firstCell().succ();
            while (lc2 != lc1) {
              moveParticle((Particle)lc2.getInfo());
              lc2 = lc2.succ();
            }
          }
          // With no interior particle, extra rounds are stopped.
          if (pathList.size() < 3) {
            maxIterations = 0;
          }
        }
      }
    }

    // Only interior particles become bends; a two-particle chain leaves the edge straight.
    layout.clearPoints();
    if (pathList.size() > 2) {
      removeCollinearPoints();
      ListCell lc1 = pathList.lastCell();
      ListCell lc2 = pathList.firstCell().succ();
      while (lc2 != lc1) {
        Particle p2 = (Particle)lc2.getInfo();
        layout.addPoint(p2.x, p2.y);
        lc2 = lc2.succ();
      }
    }
    // Hands the chain's particles back to the pool for the next edge.
    releaseParticles();

    // Restores the user value that the scaling loops overwrote.
    minimumDistance = dist;
  }

  /**
   * Walks triples of anchor, middle and current point; if the current point's squared distance to
   * the line through anchor and middle is under 0.25, the middle particle is removed and the
   * anchor kept, so runs of near-collinear points collapse. End particles are never removed. For
   * (0,0), (5,0.2), (10,0) the squared distance is about 0.16, so (5,0.2) goes.
   */
  private void removeCollinearPoints() {
    if (pathList.size() < 3) {
      return;
    }
    final double COLLINEAR_THRESHOLD = 0.25;
    ListCell lc = pathList.firstCell();
    Particle p = (Particle)lc.getInfo();
    double y1 = p.y;
    double x1 = p.x;
    lc = lc.succ();
    p = (Particle)lc.getInfo();
    double x2 = p.x;
    double y2 = p.y;
    lc = lc.succ();
    while (lc != null) {
      p = (Particle)lc.getInfo();
      double lx = x2 - x1;
      double ly = y2 - y1;
      double x3 = p.x;
      double y3 = p.y;
      double nx = x3 - x1;
      double ny = y3 - y1;
      double tmp = -(nx * lx + ny * ly) / (lx * lx + ly * ly);
      double rx = nx + tmp * lx;
      double ry = ny + tmp * ly;
      double dist = rx * rx + ry * ry;
      if (dist < COLLINEAR_THRESHOLD) {
        // we found a collinear point; remove it
        releaseParticle((Particle)pathList.removeCell(lc.pred()));
        x2 = x3;
        y2 = y3;
      } else {
        x1 = x2;
        y1 = y2;
        x2 = x3;
        y2 = y3;
      }
      lc = lc.succ();
    }
  }

  //Section: Utility methods

  private Particle obtainParticle(double x, double y) {
    // A pooled particle is reset before reuse so state from an earlier edge does not leak in.
    if (pointPool.size() > 0) {
      Particle particle = (Particle)pointPool.pop();
      particle.reset();
      particle.x = x;
      particle.y = y;
      return particle;
    } else {
      return new Particle(x, y);
    }
  }

  private void releaseParticle(Particle particle) {
    pointPool.push(particle);
  }

  private void releaseParticles() {
    pointPool.splice(pathList);
  }

  //  Section: Spring embedder

  private void updateSpringForces(double length) {
    // Resets each interior particle with speed equal to length; forceSum becomes 2.4 plus interior
    // count times length squared, e.g. 7 interior particles at length 2 give 2.4 + 28 = 30.4.
    ListCell lc = pathList.lastCell();
    ListCell mover = pathList.firstCell().succ();
    while (mover != lc) {
      Particle mkp = (Particle)mover.getInfo();
      mkp.reset();
      mkp.speed = length;
      mover = mover.succ();
    }
    this.forceSum = 2.4 + (pathList.size() - 2) * (length * length);
  }

  /**
   * New points go before the current cell, so the cursor then moves past them to the next original
   * particle and never splits a new segment twice.
   */
  private void insertBendsAlongPath(double dist) {
    ListCell mover = pathList.firstCell().succ();
    while (mover != null) {
      Particle kp1 = (Particle)mover.pred().getInfo();
      Particle kp2 = (Particle)mover.getInfo();
      insertSegmentPoints(kp1, kp2, dist);
      mover = mover.succ();
    }
  }

  /**
   * Adds count = min(10, ceil(len / dist) - 1) evenly spaced particles before kp2. For len 250 and
   * dist 100: count 2, at one and two thirds of the segment. Segments no longer than dist are left
   * alone.
   */
  private void insertSegmentPoints(Particle kp1, Particle kp2, double dist) {
    double dx = kp2.x - kp1.x;
    double dy = kp2. y - kp1.y;
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len > dist) {
      int count = Math.min(10, ((int)Math.ceil(len / dist)) - 1);
      double dstepX = dx / (count + 1);
      double dstepY = dy / (count + 1);
      double px = kp1.x + dstepX;
      double py = kp1.y + dstepY;
      for (int i = 0; i < count; i++) {
        Particle mkp = obtainParticle(px, py);
        ListCell lc = pathList.insertBefore(mkp, kp2.listCell);
        mkp.listCell = lc;
        px += dstepX;
        py += dstepY;
      }
    }
  }

  /**
   * Sums the push from nearby discs on the segment from the predecessor to mkp. The total is added
   * to the predecessor's displacement and replaces mkp's, which is why callers walk the chain in
   * order. Segments shorter than 1e-6 get zero force. Each disc adds an along-segment part and a
   * part along (ex, ey), both from the end distances d1, d2 along the segment and the
   * perpendicular gap stretchLength.
   */
  private void applyRepulsion(Particle mkp) {
    stamp += 1;
    Particle p2 = (Particle)mkp.listCell.pred().getInfo();
    double forceX = 0, forceY = 0;
    double dx = mkp.x - p2.x;
    double dy = mkp.y - p2.y;
    double length = Math.sqrt(dx * dx + dy * dy);
    if (length > 1E-6) {
      double invLength = 1.0 / length;
      double nx = dx * invLength;
      double ny = dy * invLength;

      int minY = (int)Math.floor((Math.min(mkp.y, p2.y) - gridBounds.y - clearance) / cellHeight);
      int minX = (int)Math.floor((Math.min(mkp.x, p2.x) - gridBounds.x - clearance) / cellWidth);
      int maxX = 1 + (int)Math.floor(((Math.max(mkp.x, p2.x) - gridBounds.x) + clearance) / cellWidth);
      int maxY = 1 + (int)Math.floor(((Math.max(mkp.y, p2.y) - gridBounds.y) + clearance) / cellHeight);

      minX = Math.max(0, minX);
      minY = Math.max(0, minY);
      maxX = Math.min(maxX, grid[0].length);
      maxY = Math.min(maxY, grid.length);

      for (int i = minY; i < maxY; i++) {
        ArrayList[] arrCols = grid[i];
        for (int j = minX; j < maxX; j++) {
          ArrayList ds = arrCols[j];
          for (int k = ds.size() - 1; k >= 0; --k) {
            Disc d = (Disc)ds.get(k);
            if (d.stamp == stamp) {
              continue;
            }
            d.stamp = stamp;
            if (d.index == sourceIndex || d.index == targetIndex) {
              continue;
            }

            // distances of the disc center to both segment ends
            double vx = d.cx - p2.x;
            double vy = d.cy - p2.y;
            double rho = Math.sqrt(vx * vx + vy * vy);
            double wx = d.cx - mkp.x;
            double wy = d.cy - mkp.y;
            double l = Math.sqrt(wx * wx + wy * wy);

            // short segment far away from the disc
            if (length < clearance && rho > clearance + d.radius && l > clearance + d.radius) {
              continue;
            }

            // projection of the disc center onto the segment and its perpendicular offset
            double px = (vx * dx + vy * dy) / length;
            double tmp = -px / length;
            double ox = vx + tmp * dx;
            double oy = vy + tmp * dy;
            double stretchLength = Math.sqrt(ox * ox + oy * oy);

            // ex,ey points away from the disc, perpendicular to the segment
            double ex, ey;
            // With the center on the segment's line, a fixed normal and a tiny gap are used so the
            // divisions below stay finite.
            if (stretchLength == 0) {
              ex = ny;
              ey = -nx;
              stretchLength = 1E-5;
            } else {
              double ddx = -1 / stretchLength;
              ex = ox * ddx;
              ey = oy * ddx;
            }

            double lambda = 0.999999;
            double d1;
            if (stretchLength > 0) {
              // Before the segment start the gap is scaled by 1 - radius / rho; if the predecessor
              // is inside the disc the gap becomes nearly zero, which gives a very large force.
              if (px < 0) {
                // disc lies before the segment start
                if (d.radius < rho) {
                  d1 = -px + px * d.radius / rho;
                  stretchLength *= (1 - d.radius / rho);
                } else {
                  d1 = -px + px * lambda;
                  stretchLength *= (1 - lambda);
                }
              } else if (px > length) {
                // disc lies behind the segment end
                if (d.radius < l) {
                  d1 = -px + (px - length) * d.radius / l;
                  stretchLength *= (1 - d.radius / l);
                } else {
                  d1 = -px + (px - length) * lambda;
                  stretchLength *= (1 - lambda);
                }
              } else {
                // disc lies beside the segment
                d1 = -px;
                if (d.radius < stretchLength) {
                  stretchLength -= d.radius;
                } else {
                  stretchLength *= (1 - lambda);
                }
              }
            } else {
              stretchLength = 1E-7 * (stretchLength + d.radius);
              d1 = -px;
            }

            // d1 and d2 are signed distances along the segment from the adjusted foot point to the
            // predecessor and to mkp.
            double d2 = d1 + length;
            double dsw = stretchLength * stretchLength;
            double dn1 = d1 * d1;
            double dn2 = d2 * d2;
            double len1 = Math.sqrt(dn1 + dsw);
            double len2 = Math.sqrt(dn2 + dsw);

            // force components along and across the segment
            double alongForce = d.weight * (1 / len1 - 1 / len2);
            double acrossForce = d.weight * (stretchLength * (d2 / (dsw * len2) - d1 / (dsw * len1)));
            forceX += nx * alongForce + ex * acrossForce;
            forceY += ny * alongForce + ey * acrossForce;
          }
        }
      }
      p2.dispX += forceX;
      p2.dispY += forceY;
    }
    mkp.dispX = forceX;
    mkp.dispY = forceY;
  }

  /**
   * Sums a pull of 3 times the offset to each neighbor, the accumulated repulsion, and jitter in
   * [-0.5, 0.5] per axis, stores it in direction and returns its length. With neighbors (0,0) and
   * (10,0), a particle at (5,3) and no repulsion, the pull is (0, -18), length about 18 before
   * jitter.
   */
  private double computeDisplacement(Particle mkp, Vector2 direction) {
    Particle pred = (Particle)mkp.listCell.pred().getInfo();
    double dx = (pred.x - mkp.x) * 3;
    double dy = (pred.y - mkp.y) * 3;
    Particle succ = (Particle)mkp.listCell.succ().getInfo();
    dx += (succ.x - mkp.x) * 3;
    dy += (succ.y - mkp.y) * 3;
    dx += mkp.dispX;
    dy += mkp.dispY;
    dx += random.nextDouble(-0.5, 0.5);
    dy += random.nextDouble(-0.5, 0.5);

    direction.dx = dx;
    direction.dy = dy;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Adapts the step length from the cosine between this round's and the previous round's
   * direction: it changes by 0.45 * cos if that cosine has the same sign as the last one, else by
   * 0.15 * cos, then is clamped to [minStep, maxStep]. forceSum swaps the old squared speed for
   * the new one. Displacements of 1e-5 or less leave all state unchanged.
   */
  private void limitSpeed(Particle mkp, Vector2 direction, double dist) {
    if (dist > 1E-5) {
      // prevDirY takes the previous magnitude, prevDirX2/Y2 the previous direction, and prevDirX
      // the new magnitude.
      mkp.prevDirY = mkp.prevDirX;
      mkp.prevDirX2 = mkp.dirX;
      mkp.prevDirY2 = mkp.dirY;
      mkp.dirX = direction.dx;
      mkp.dirY = direction.dy;
      mkp.prevDirX = dist;
      double tmp = (mkp.dirX * mkp.prevDirX2 + mkp.dirY * mkp.prevDirY2)
        / (mkp.prevDirX * mkp.prevDirY);
      forceSum -= mkp.speed * mkp.speed;
      if (mkp.lastForce * tmp > 0) {
        mkp.speed += tmp * 0.45;
      } else {
        mkp.speed += tmp * 0.15;
      }
      if (mkp.speed > maxStep) {
        mkp.speed = maxStep;
      } else if (mkp.speed < minStep) {
        mkp.speed = minStep;
      }
      forceSum += mkp.speed * mkp.speed;
      mkp.lastForce = tmp;
    }
  }

  /**
   * rat = speed / magnitude, so the move has length speed along the stored direction.
   */
  private void moveParticle(Particle mkp) {
    if (mkp.prevDirX > 0) {
      double rat = (mkp.speed) / mkp.prevDirX;
      if (rat > 0) {
        mkp.x += rat * mkp.dirX;
        mkp.y += rat * mkp.dirY;
      }
    } 
  }

  /**
   * Gets the layout algorithm which is applied before the edge routing.
   */
  public ILayoutAlgorithm getCoreLayout() {
    return coreAlgorithm;
  }

  /**
   * Sets the layout algorithm which is applied before the edge routing.
   */
  public void setCoreLayout(ILayoutAlgorithm coreLayout) {
    coreAlgorithm = coreLayout;
  }

  /**
   * Gets the minimum distance of the edges to the nodes.
   */
  public double getMinimumDistance() {
    return minimumDistance;
  }

  /**
   * Sets the minimum distance of the edges to the nodes.
   */
  public void setMinimumDistance(double minimumDistance) {
    // Zero is accepted; only negative values throw.
    if (minimumDistance < 0) {
      throw new IllegalArgumentException("Negative minimum distance: " + minimumDistance);
    }
    this.minimumDistance = minimumDistance;
  }

  /**
   * Gets whether the initial bends are taken into account when laying out edges.
   */
  public boolean isKeepingExistingBendsEnabled() {
    return keepingExistingBends;
  }

  /**
   * Sets whether the initial bends are taken into account when laying out edges.
   */
  public void setKeepingExistingBendsEnabled(boolean value) {
    keepingExistingBends = value;
  }

  /**
   * Gets whether all affected edges are routed, even if their paths cross no nodes.
   */
  public boolean isRoutingAllEdgesEnabled() {
    return routingAllEdges;
  }

  /**
   * Sets whether all affected edges are routed, even if their paths cross no nodes.
   */
  public void setRoutingAllEdgesEnabled(boolean routingAllEdges) {
    this.routingAllEdges = routingAllEdges;
  }

  /**
   * Creates a stage that enlarges the nodes while its core layout algorithm runs.
   */
  public ILayoutStage createNodeEnlargementStage() {
    // The stage keeps this router and reads its minimumDistance when it runs.
    return new NodeEnlargementStage(this);
  }

  /**
   * Extra gap that resolveOverlaps demands between discs.
   */
  private static final double DEFAULT_SPACING = 3f;

  /**
   * The disc class stores a position and reference radius and refers to a
   * graph node. This is used for the representation of graph nodes during edge
   * routing.
   */
  static class Disc {
    /**
     * Center of the node's bounding rectangle.
     */
    public double cx;
    public double cy;
    public double dist;
    public double dispX;

    /**
     * Last scan that visited this disc; -1 from the constructor never matches a scan.
     */
    public int stamp;
    /**
     * Current radius, possibly reduced by resolveOverlaps; the queries use this one.
     */
    public double radius;
    /**
     * Radius before reduction, the basis for the scaling in resolveOverlaps.
     */
    public double baseRadius;
    /**
     * Multiplies this disc's repulsion in applyRepulsion.
     */
    public double weight;
    /**
     * Index of the node this disc stands for, compared with sourceIndex and targetIndex.
     */
    public int index;

    public Disc(int index, double cx, double cy, double radius, double weight) {
      this.cx = cx;
      this.cy = cy;
      this.index = index;
      this.radius = radius;
      this.baseRadius = radius;
      this.weight = weight;
      this.stamp = -1;
    }
  }

  /**
   * 2D vector class to store (x,y) vectors or points in a Cartesian plane.
   */
  static class Vector2 {

    /**
     * Scratch direction written by computeDisplacement and read by limitSpeed for one particle at
     * a time.
     */
    public double dx;
    public double dy;

  }

  /**
   * Particle class for point agents that move within Cartesian coordinate
   * space.
   */
  static class Particle {

    /**
     * Current step length, clamped by limitSpeed to [minStep, maxStep].
     */
    public double speed;
    public double x;
    public double y;
    public double dirX;
    public double dirY;
    /**
     * After limitSpeed: prevDirX holds the latest displacement magnitude and prevDirY the one
     * before it.
     */
    public double prevDirX;
    public double prevDirY;
    public double lastForce;
    /**
     * Back-pointer into pathList used to reach the neighbors and to insert before this particle.
     */
    public ListCell listCell;
    public double prevDirX2;
    public double prevDirY2;
    /**
     * Repulsion gathered for this particle in the current round.
     */
    public double dispX;
    public double dispY;
    public double mass;

    public Particle(double x, double y) {
      reset();
      this.x = x;
      this.y = y;
    }

    public void reset() {
      // Tiny nonzero magnitudes keep the first cosine in limitSpeed finite; since the stored
      // direction ends as (0, 1e-6), that first cosine compares the new direction with positive y.
      prevDirY = 1E-6;
      lastForce = 0.1;
      prevDirX = 1E-6;
      dispX = 0;
      dispY = 0;
      mass = 0;
      dirY = 0;
      dirX = 0;
      dirY = 1E-6;
      speed = 0;
      prevDirX2 = 0;
      prevDirY2 = 1E-6;
    }
  }

  /**
   * Comparator to group nodes at the same location.
   */
  static class CenterComparator implements Comparator<Object> {
    private LayoutGraph graph;

    CenterComparator(LayoutGraph graph) {
      super();
      this.graph = graph;
    }

    /**
     * Orders nodes by center x, then center y; equal centers compare as 0, so they end up adjacent
     * after sorting.
     */
    @Override
    public int compare(Object o1, Object o2) {
      Node n1 = (Node)o1;
      Node n2 = (Node)o2;
      YPoint c1 = graph.getCenter(n1);
      YPoint c2 = graph.getCenter(n2);
      if (c1.getX() < c2.getX()) {
        return -1;
      } else if (c1.getX() > c2.getX()) {
        return 1;
      } else if (c1.getY() < c2.getY()) {
        return -1;
      } else if (c1.getY() > c2.getY()) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  //Section: Inner Classes
  private static final class NodeEnlargementStage implements ILayoutStage {
    /**
     * Set only through setCoreLayout; it is separate from the router's own core layout.
     */
    private ILayoutAlgorithm coreAlgorithm;
    private final OrganicEdgeRouter owner;

    NodeEnlargementStage(OrganicEdgeRouter router) {
      owner = router;
    }

    /**
     * Replaces each node by a square of side equal to its diagonal plus 2.5 times the router's
     * minimum distance, centered in place, runs the core layout, then restores the saved sizes
     * around the new centers. A 30x40 node with distance 10 becomes a 75x75 square. Without a core
     * layout it does nothing.
     */
    public void applyLayout(LayoutGraph graph) {
      ILayoutAlgorithm algorithm = getCoreLayout();
      if (algorithm != null) {
        double[] oldSizes = new double[graph.nodeCount() * 2];

        INodeCursor nc = graph.getNodeCursor();
        while (nc.ok()) {
          // Width and height are stored in slots 2 * index and 2 * index + 1.
          int k = nc.node().index() << 1;
          INodeLayout nl = graph.getNodeLayout(nc.node());
          oldSizes[k++] = nl.getWidth();
          oldSizes[k] = nl.getHeight();
          double s = Math.sqrt(nl.getWidth() * nl.getWidth() + nl.getHeight() * nl.getHeight()) + owner.minimumDistance * 2.5;

          double cx = nl.getX() + nl.getWidth() * 0.5; 
          double cy = nl.getY() + nl.getHeight() * 0.5;
          nl.setSize(s, s);
          nl.setLocation(cx - s * 0.5, cy - s * 0.5);
          nc.next();
        }
        algorithm.applyLayout(graph);
        nc = graph.getNodeCursor();
        while (nc.ok()) {
          int k = nc.node().index() << 1;
          INodeLayout nl = graph.getNodeLayout(nc.node());
          double cx = nl.getX() + nl.getWidth() * 0.5;
          double cy = nl.getY() + nl.getHeight() * 0.5;
          nl.setSize(oldSizes[k++], oldSizes[k]);
          // k was already advanced, so k - 1 is the width slot and k the height slot.
          nl.setLocation(cx - oldSizes[k - 1] * 0.5, cy - oldSizes[k] * 0.5);
          nc.next();
        }
      }
    }

    public ILayoutAlgorithm getCoreLayout() {
      return coreAlgorithm;
    }

    public void setCoreLayout(ILayoutAlgorithm coreLayout) {
      this.coreAlgorithm = coreLayout;
    }
  }
}
