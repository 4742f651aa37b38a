/*
 * Replaces the routes of a radially laid out graph's edges with bundled curves that follow the
 * tree of bundle centers. applyLayout reads the EdgeBundling settings and each node's bundle
 * center from data providers and gives every node a NodeInfo. It then adds dummy nodes per node
 * and links them into three parallel trees, rooted at a center dummy, through parent, west and
 * east pointers. For each original edge, the path between its endpoints' dummies through their
 * lowest shared tree node is collected, pulled toward a straight line by the bundling strength,
 * sampled as a Bezier or B-spline curve and simplified into bends. The dummies are then removed
 * and curve fitting runs on edges whose descriptor asks for it; each step reads the NodeInfo links
 * set by the step before, so the order matters.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.CurveFittingLayoutStage;
import com.syvoto.yfiles.layout.EdgeBundleDescriptor;
import com.syvoto.yfiles.layout.EdgeBundling;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * An EdgeBundling stage for RadialLayout.
 */
class RadialEdgeBundling implements ILayoutAlgorithm {
  /**
   * The graph being laid out; set at the start of applyLayout and read by every helper.
   */
  private LayoutGraph graph;
  /**
   * Every dummy node created by createDummyNodes, kept so removeDummyNodes can delete them all
   * after routing.
   */
  private NodeList dummyNodes;
  /**
   * Root dummy for a node without a bundle center, where the tree chains end; if several nodes
   * lack a bundle center, the last one processed is kept.
   */
  private Node centerNode;
  /**
   * Maps both original and dummy nodes to their NodeInfo; created in applyLayout and disposed at
   * its end.
   */
  private INodeMap nodeInfos;
  private EdgeBundling bundling;
  /**
   * Chain directions for getAdjacentNode: SOURCE follows parent links, TARGET follows west links,
   * CENTER follows east links.
   */
  private static final byte SIDE_SOURCE = 0;
  private static final byte SIDE_TARGET = 1;
  private static final byte SIDE_CENTER = 2;
  /**
   * Key of the graph-level data provider that must return the EdgeBundling settings when queried
   * with the graph itself.
   */
  final static Object EDGE_BUNDLING_DP_KEY = "y.layout.radial.EDGE_BUNDLING_DPKEY";

  /**
   * Per-node record linking a node into the dummy trees. For an original node, anchorNode is its
   * first dummy; for a dummy, anchorNode is the original node, north and south name sibling
   * dummies, and parent, west and east point one step toward the root in each tree. type is fixed
   * at construction as DUMMY or PLAIN.
   */
  static class NodeInfo {
    public static final int DUMMY = 0;
    public static final int PLAIN = 1;
    private int level;
    private int type;
    private Node anchorNode;
    private Node northNode;
    private Node southNode;
    private Node eastNode;
    private Node westNode;
    private Node parentNode;
    private Node bundleCenter;
    private final RadialEdgeBundling owner;

    public NodeInfo(RadialEdgeBundling owner, int type) {
      this.owner = owner;
      this.type = type;
    }

    Node getNorthNode() {
      return northNode;
    }

    void setNorthNode(Node northNode) {
      this.northNode = northNode;
    }

    void setSouthNode(Node southNode) {
      this.southNode = southNode;
    }

    Node getSouthNode() {
      return southNode;
    }

    Node getEastNode() {
      return eastNode;
    }

    void setEastNode(Node eastNode) {
      this.eastNode = eastNode;
    }

    Node getWestNode() {
      return westNode;
    }

    void setWestNode(Node westNode) {
      this.westNode = westNode;
    }

    Node getParentNode() {
      return parentNode;
    }

    void setParentNode(Node parentNode) {
      this.parentNode = parentNode;
    }

    Node getBundleCenter() {
      return bundleCenter;
    }

    void setBundleCenter(Node bundleCenter) {
      this.bundleCenter = bundleCenter;
    }

    Node getAnchorNode() {
      return anchorNode;
    }

    void setAnchorNode(Node anchorNode) {
      this.anchorNode = anchorNode;
    }

    int getLevel() {
      return level;
    }

    void setLevel(int level) {
      this.level = level;
    }

    int getType() {
      return type;
    }
  }


  public RadialEdgeBundling() {
  }

  /**
   * Fails fast with IllegalStateException when the settings are missing, since later steps read
   * the strength and default descriptor from them.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    this.graph = graph;

    IDataProvider dp = this.graph.getDataProvider(EDGE_BUNDLING_DP_KEY);

    if (dp == null || !(dp.get(graph) instanceof EdgeBundling)) {
      throw new IllegalStateException("No DataProvider holding EdgeBundling instance registered");
    }

    this.bundling = (EdgeBundling)dp.get(graph);

    // The map must exist before initNodeInfos; dummy NodeInfos are stored in it too.
    nodeInfos = graph.createNodeMap();
    LayoutGraphHider hider = new LayoutGraphHider(graph);

    initNodeInfos();
    // Bundle centers must be known before createDummyNodes, which decides per node between three
    // dummies and a root dummy.
    copyRadialLayers();
    createDummyNodes();
    // Runs only after every dummy exists, because a node may link to the dummies of a bundle
    // center that is processed later.
    reconnectBundleEdges();
    hider.unhideAll();

    // Collected after the dummy edges exist, so filtering by dummy source keeps only original
    // edges.
    EdgeList edgeList = collectUnbundledEdges();
    routeBundledEdges(graph, edgeList);
    // Dummies go first, so the edge cursor taken on the next line sees only original edges.
    removeDummyNodes();
    applyCurveFitting(this.graph, graph.getEdgeCursor(), 4);
    graph.disposeNodeMap(nodeInfos);
  }

  /**
   * Every edge created in reconnectBundleEdges starts at a dummy, so the returned list holds
   * exactly the original edges.
   */
  private EdgeList collectUnbundledEdges() {
    EdgeList edgeList = new EdgeList();
    for (IEdgeCursor edges = this.graph.getEdgeCursor(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      if (!hasDummySource(edge)) {
        edgeList.add(edge);
      }
    }
    return edgeList;
  }

  private boolean hasDummySource(Edge edge) {
    return isDummyNode(edge.source());
  }

  /**
   * Remove the dummy nodes added to the source graph
   */
  private void removeDummyNodes() {
    // Must run after routing, which reads dummy centers.
    for (int i = 0; i < dummyNodes.size(); i++) {
      graph.removeNode((Node)dummyNodes.get(i));
    }
  }

  /**
   * Applies curve fitting to the edges contained in the layout graph.
   *
   * @param graph
   * @param edgeCursor
   * @param maximumError
   */
  private void applyCurveFitting(LayoutGraph graph, IEdgeCursor edgeCursor,
                                 double maximumError) {
    // A stage with no core layout, run only for its curve fitting with the caller's maximum error
    // (4 from applyLayout).
    CurveFittingLayoutStage curveFittingStage = new CurveFittingLayoutStage(null);
    curveFittingStage.setMaximumError(maximumError);

    Object affectedEdgesDPKey = curveFittingStage.getAffectedEdgesDpKey();
    IEdgeMap affectedEdges = Maps.createHashedEdgeMap();
    boolean applyCurveFitting = false;

    // Marks each edge whose descriptor enables Bezier fitting; when none does, the stage is not
    // run at all.
    for (IEdgeCursor ec = edgeCursor; ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeBundleDescriptor bundleDescriptor = getBundleDescriptor(graph, edge);
      if (bundleDescriptor.isBezierFittingEnabled()) {
        affectedEdges.setBool(edge, true);
        applyCurveFitting = true;
      }
    }

    if (applyCurveFitting) {
      // The provider is registered only for the stage's run and removed afterward so it does not
      // stay on the graph.
      graph.addDataProvider(affectedEdgesDPKey, affectedEdges);
      curveFittingStage.applyLayout(graph);
      graph.removeDataProvider(affectedEdgesDPKey);
    }
  }

  /**
   * Routes the given edges along their bundled paths.
   *
   * @param graph
   * @param edgeList
   */
  private void routeBundledEdges(LayoutGraph graph, EdgeList edgeList) {
    for (IEdgeCursor bEdges = edgeList.edges(); bEdges.ok(); bEdges.next()) {
      Edge edge = bEdges.edge();
      EdgeBundleDescriptor bundleDescriptor = getBundleDescriptor(graph, edge);
      IEdgeLayout el = graph.getLayout(edge);
      // Old bends are dropped and both ports set to the node centers, so the new bends alone
      // define the route.
      el.clearPoints();
      graph.setSourcePointRel(edge, new YPoint(0, 0));
      graph.setTargetPointRel(edge, new YPoint(0, 0));
      // Direction consideration decides whether outgoing and incoming sides use separate dummy
      // trees, as set up in computeBundlePath.
      YPoint[] controlPoints = computeBundlePath(edge, bundling.getBundlingStrength(), bundleDescriptor
          .isDirectionConsiderationEnabled());
      ArrayList curvePoints = sampleBezierCurve(controlPoints);
      // First and last samples lie at the endpoint dummies and are skipped, since the ports at the
      // node centers give the ends; with fewer than three control points no samples exist and the
      // edge stays straight.
      for (int i = 1; i < curvePoints.size() - 1; i++) {
        YPoint p = (YPoint)curvePoints.get(i);
        el.addPoint(p.x, p.y);
      }
    }
  }

  /**
   * Sample a Bezier curve that consists of n control points.
   * The first and the last control point are the source and target anchor
   * of the edge.
   *
   * @param points
   */
  private static ArrayList sampleBezierCurve(YPoint[] points) {
    ArrayList sampledPoints = new ArrayList();
    if (points.length < 3) {
      return sampledPoints;
    }
    // Three control points: a quadratic Bezier sampled in steps of 0.01 from t = 0.
    if (points.length == 3) {
      sampledPoints.add(quadraticPointAt(points, 0));
      for (double t = 0.01; t <= 1; t += 0.01) {
        sampledPoints.add(quadraticPointAt(points, t));
      }
    } else {
      // Four or more: a uniform cubic B-spline over a sliding window of four control points.
      // Starting the window as P0 three times makes the curve begin exactly at P0; repeating the
      // last point at the end makes it end exactly there.
      YPoint[] cubicPoints = new YPoint[4];
      for (int i = 0; i < cubicPoints.length - 1; i++) {
        cubicPoints[i] = points[0];
      }
      YPoint a = cubicPoints[0];
      YPoint b = null;
      // n control points give n + 1 windows; with n = 4 they are (P0,P0,P0,P1), (P0,P0,P1,P2),
      // (P0,P1,P2,P3), (P1,P2,P3,P3), (P2,P3,P3,P3).
      for (int seg = 1; seg < points.length + 2; seg++) {
        if (seg < points.length) {
          cubicPoints[3] = points[seg];
        } else {
          cubicPoints[3] = points[points.length - 1];
        }
        // Each window contributes its start point a plus ten samples at t = 0.1 to 1.0; the last
        // sample becomes the next window's start.
        sampledPoints.add(a);
        for (double t = 1; t <= 10; t++) {
          b = cubicPointAt(cubicPoints, t / 10.0);
          sampledPoints.add(b);
        }
        a = b;
        // Shift the window by one control point.
        cubicPoints[0] = cubicPoints[1];
        cubicPoints[1] = cubicPoints[2];
        cubicPoints[2] = cubicPoints[3];
      }
    }
    // Trims samples within 5 units of either end, then simplifies with Ramer–Douglas–Peucker at
    // tolerance 1.
    removeClosePoints(sampledPoints, 5);
    // simplify result
    return simplifyPolyline(sampledPoints, 0, sampledPoints.size() - 1, 1.0f);
  }

  /**
   * Compute a point at a certain position on the curve.
   *
   * @param points
   * @param t
   */
  private static YPoint cubicPointAt(YPoint[] points, double t) {
    // Uniform cubic B-spline in matrix form, [t³ t² t 1]·M·P / 6. At t = 0 the weights are
    // (1,4,1,0)/6 and at t = 1 they are (0,1,4,1)/6, so each window ends where the next one
    // starts.
    double a[][] = new double[][]{{Math.pow(t, 3), Math.pow(t, 2), t, 1}};
    double m[][] = new double[][]{{-1, 3, -3, 1}, {3, -6, 3, 0}, {-3, 0, 3, 0}, {1, 4, 1, 0}};
    double[][] xa = new double[][]{{points[0].getX()}, {points[1].getX()},
                                   {points[2].getX()}, {points[3].getX()}};
    double[][] ya = new double[][]{{points[0].getY()}, {points[1].getY()},
                                   {points[2].getY()}, {points[3].getY()}};
    double[][] am = multiplyMatrices(a, m);
    double x = multiplyMatrices(am, xa)[0][0];
    double y = multiplyMatrices(am, ya)[0][0];
    // The int casts truncate both coordinates to whole numbers.
    return new YPoint((int)(x / 6), (int)(y / 6));
  }

  /**
   * Computes a sample of the requested quadratic Bezier curve.
   *
   * @param points
   * @param t
   */
  private static YPoint quadraticPointAt(YPoint[] points, double t) {
    // Weights (1−t)², 2(1−t)t and t² sum to 1; t = 0 gives P0, t = 1 gives P2, and t = 0.5 gives
    // 0.25·P0 + 0.5·P1 + 0.25·P2.
    double m = (1 - t);
    double a = m * m;
    double b = 2 * m * t;
    double c = t * t;
    double x = a * points[0].getX() + b * points[1].getX() + c * points[2].getX();
    double y = a * points[0].getY() + b * points[1].getY() + c * points[2].getY();
    return new YPoint(x, y);
  }

  /**
   * Row-by-column product; m1's column count must equal m2's row count, and the result is
   * m1.length by m2[0].length.
   */
  private static double[][] multiplyMatrices(double[][] m1, double[][] m2) {
    double[][] result = new double[m1.length][m2[0].length];
    for (int i = 0; i < m1.length; i++) {
      for (int j = 0; j < m2[0].length; j++) {
        result[i][j] = 0;
        for (int k = 0; k < m1[0].length; k++) {
          result[i][j] = result[i][j] + m1[i][k] * m2[k][j];
        }
      }
    }
    return result;
  }

  /**
   * Simplifies the polyline p by recursively dividing the polyline and
   * removing points that seems to be unimportant.
   *
   * @param p
   * @param i
   * @param j
   * @param thresh
   */
  private static ArrayList simplifyPolyline(ArrayList p, int i, int j, float thresh) {
    // Ramer–Douglas–Peucker: finds the interior point farthest from the segment p[i]–p[j].
    float max = 0;
    int index = i;
    // When j ≤ i + 1 there is no interior point, max stays 0 and only the two ends are returned.
    for (int k = index + 1; k < j; k++) {
      YPoint c = (YPoint)p.get(k);
      YPoint a = (YPoint)p.get(i);
      YPoint b = (YPoint)p.get(j);
      float distance = (float)Geom.distanceToLineSegment(c.x, c.y, a.x, a.y, b.x, b.y);
      if (distance > max) {
        max = distance;
        index = k;
      }
    }

    ArrayList result = new ArrayList();
    // A point farther than thresh is kept and both halves are simplified recursively; otherwise
    // every point between i and j is dropped.
    if (max > thresh) {
      ArrayList l1 = simplifyPolyline(p, i, index, thresh);
      ArrayList l2 = simplifyPolyline(p, index, j, thresh);
      result.addAll(l1);
      result.addAll(l2);
    } else {
      result.add(p.get(i));
      result.add(p.get(j));
    }
    return result;
  }

  /**
   * Removes the points following the first point and the points preceding the
   * last point as long as they are closer than the threshold to it.
   */
  private static void removeClosePoints(ArrayList points, double threshold) {
    if (points.size() < 3) {
      return;
    }
    // Distances are measured from the fixed first point, not the previous one; with threshold 5,
    // (0,0),(2,0),(4,0),(9,0) loses (2,0) and (4,0), and (9,0) stops the loop.
    Iterator it = points.iterator();
    YPoint p = (YPoint)it.next();
    while (it.hasNext()) {
      YPoint p2 = (YPoint)it.next();
      if (p.distanceTo(p2) < threshold) {
        it.remove();
      } else {
        break;
      }
    }
    // Rechecked because the front pass may have shrunk the list.
    if (points.size() < 3) {
      return;
    }
    // The same trimming, running backward from the last point.
    ListIterator lit = points.listIterator(points.size());
    p = (YPoint)lit.previous();
    while (lit.hasPrevious()) {
      YPoint p2 = (YPoint)lit.previous();
      if (p.distanceTo(p2) < threshold) {
        lit.remove();
      } else {
        break;
      }
    }
  }

  /**
   * Computes the control points for creating a bundled path for the given
   * edge.
   *
   * @param edge
   * @param strength A factor for how straight the path should be.
   *                 <code>strength</code> 0 means that the bundled path
   *                 is a straight line
   *                 <code>strength</code> 1 means that the bundled path follows the
   *                 path in the tree
   * @return An array with control points for creating
   *         a bundled path for the given edge.
   */
  private YPoint[] computeBundlePath(Edge edge, double strength,
                                     boolean aConsiderDirection) {
    Node sourceNode = edge.source();
    Node targetNode = edge.target();

    // Endpoints become their anchor dummies: the first dummy for a node with a bundle center, the
    // root dummy otherwise.
    sourceNode = getNodeInfo(sourceNode).getAnchorNode();
    targetNode = getNodeInfo(targetNode).getAnchorNode();

    // With direction, the source climbs the parent tree from its first dummy and the target climbs
    // the west tree from its north dummy; without it, both climb the east tree from their south
    // dummies, which sit at the node centers.
    byte side = aConsiderDirection ? SIDE_SOURCE : SIDE_CENTER;

    if (side == SIDE_SOURCE) {
      targetNode = getNodeInfo(targetNode).getNorthNode();
    } else {
      sourceNode = getNodeInfo(sourceNode).getSouthNode();
      targetNode = getNodeInfo(targetNode).getSouthNode();
    }

    Node branchNode = findBranchNode(sourceNode, targetNode, side);
    NodeList path = null;
    // No shared node was found: the path is the full source chain, then the full target chain.
    if (branchNode == null) {
      // branchNode == center
      path = collectChain(sourceNode,
                          side == SIDE_SOURCE ? SIDE_SOURCE : SIDE_CENTER);
      // Reversed so the path runs from the root back down to the target.
      Node[] p2 = collectChain(targetNode,
                               side == SIDE_SOURCE ? SIDE_SOURCE : SIDE_CENTER).toNodeArray();
      for (int i = p2.length - 1; i >= 0; i--) {
        path.add(p2[i]);
      }
    } else {
      // Source half: the source chain up to the branch, unless the branch is the target itself or
      // the target's north dummy.
      if (branchNode != targetNode && branchNode != getNodeInfo(targetNode).getNorthNode()) {
        path = collectChainTo(sourceNode, branchNode, side == SIDE_SOURCE ? SIDE_SOURCE : SIDE_CENTER);
      }
      if (branchNode != sourceNode && branchNode != getNodeInfo(sourceNode).getNorthNode()) {
        Node collectTo;
        // In directional mode the target half lies in the west tree, so a parent-tree branch is
        // mapped to its north dummy.
        if (side == SIDE_SOURCE && branchNode != centerNode) {
          collectTo = ((NodeInfo)nodeInfos.get(branchNode)).getNorthNode();
        } else {
          collectTo = branchNode;
        }

        // attach bundle
        NodeList bundleChain = collectChainTo(
            targetNode,
            collectTo,
            side == SIDE_SOURCE ? SIDE_TARGET : SIDE_CENTER);
        if (path == null) {
          path = new NodeList();
        }
        HashSet pathExists = new HashSet(path);
        Node[] bundleNodes = bundleChain.toNodeArray();
        // The target half is appended from the branch level down to the target. A node whose north
        // dummy is already on the path is skipped: the first reversed node is the branch's
        // counterpart, whose north is the branch, so the meeting point is not visited twice. In
        // undirected mode a south dummy is its own north, so only repeats drop.
        for (int i = bundleNodes.length - 1; i >= 0; i--) {
          Node n2 = bundleNodes[i];
          NodeInfo info = getNodeInfo(n2);
          if (!pathExists.contains(info)) {
            if (!pathExists.contains(info.getNorthNode())) {
              path.add(n2);
            }
          }
        }
      }
    }

    // Control points are dummy centers: a first dummy sits 5 units up-left of its node, a north
    // dummy 5 down-right, a south dummy at the center.
    ArrayList points = new ArrayList();
    for (int i = 0; i < path.size(); i++) {
      Node n = (Node)path.get(i);
      points.add(graph.getCenter(n));
    }

    return smoothPoints(points, strength);
  }


  /**
   * Returns the first node on the source chain that also lies on the target chain, i.e. the lowest
   * shared ancestor, or null if none; a chain of length one, whose start is a root, makes that
   * start the branch.
   */
  private Node findBranchNode(Node sourceNode, Node targetNode, byte side) {
    Node branchNode = null;

    NodeList p1;
    NodeList p2;
    if (side == SIDE_SOURCE) {
      p1 = collectChain(sourceNode, SIDE_SOURCE);
      p2 = collectChain(targetNode, SIDE_TARGET);
      if (p1.size() == 1) {
        branchNode = sourceNode;
      } else if (p2.size() == 1) {
        branchNode = targetNode;
      } else {
        for (Iterator it = p1.iterator(); it.hasNext(); ) {
          Node n = (Node)it.next();
          if (side == SIDE_SOURCE) {
            // Parent-tree and west-tree dummies differ, so a match is also found through n's north
            // dummy, its west-tree counterpart; the shared root dummy matches directly.
            if (p2.contains(getNodeInfo(n).getNorthNode())) {
              branchNode = n;
              break;
            }
          }
          if (p2.contains(n)) {
            branchNode = n;
            break;
          }
        }
      }
    } else {
      p1 = collectChain(sourceNode, SIDE_CENTER);
      p2 = collectChain(targetNode, SIDE_CENTER);
      if (p1.size() == 1) {
        branchNode = sourceNode;
      } else if (p2.size() == 1) {
        branchNode = targetNode;
      } else {
        for (Iterator it = p1.iterator(); it.hasNext(); ) {
          Node n = (Node)it.next();
          if (p2.contains(n)) {
            branchNode = n;
            break;
          }
        }
      }
    }
    return branchNode;
  }

  /**
   * The start node followed by its ancestors in the given direction, up to the first node without
   * such a link.
   */
  private NodeList collectChain(Node sourceNode, byte direction) {
    NodeList result = new NodeList();
    result.add(sourceNode);
    for (Node n = getAdjacentNode(sourceNode, direction); n != null; n = getAdjacentNode(n, direction)) {
      result.add(n);
    }
    return result;
  }

  /**
   * Includes both ends; targetNode must lie on the chain from sourceNode, because the loop has no
   * other exit.
   */
  private NodeList collectChainTo(Node sourceNode, Node targetNode, byte side) {
    NodeList result = new NodeList();
    for (Node n = sourceNode; ; n = getAdjacentNode(n, side)) {
      result.add(n);
      if (n.equals(targetNode)) {
        break;
      }
    }
    return result;
  }

  /**
   * Return the adjacent node during the path from the current node (node)
   * to the center.
   *
   * @param n         the current node
   * @param direction the direction
   * @return the adjacent node during the path from the current node (node)
   *         to the center.
   */
  private Node getAdjacentNode(Node n, byte direction) {
    NodeInfo info = getNodeInfo(n);
    if (direction == SIDE_SOURCE) {
      return info.getParentNode();
    } else if (direction == SIDE_TARGET) {
      return info.getWestNode();
    } else {
      return info.getEastNode();
    }
  }

  /**
   * Returns the bundle descriptor for the given edge, or the default bundle
   * descriptor if no such descriptor exists.
   *
   * @param graph
   * @param edge
   * @return the bundle descriptor for the given edge, or the default bundle
   *         descriptor if no such descriptor exists.
   */
  private EdgeBundleDescriptor getBundleDescriptor(LayoutGraph graph, Edge edge) {
    // A per-edge descriptor takes precedence; otherwise a new descriptor is built from the
    // bundling's default.
    IDataProvider bundleDescriptorDp = graph
        .getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    if (bundleDescriptorDp != null) {
      Object d = bundleDescriptorDp.get(edge);
      if (d != null) {
        return (EdgeBundleDescriptor)d;
      }
    }
    return new EdgeBundleDescriptor(bundling.getDefaultBundleDescriptor());
  }

  /**
   * Linear combination of the position of <code>points[1..n-1]</code> and of
   * their position on the straight line between <code>points[0]</code> and
   * <code>points[n]</code>.
   * The linear factor <code>strength</code> determines how closely the
   * result follows the original points.
   *
   * @return Array with new smoothed points.
   */
  private static YPoint[] smoothPoints(ArrayList points, double strength) {
    // Endpoints are kept. Example: ends (0,0) and (100,0), three points with the middle at
    // (50,40), strength 0.8: the line point is (50,0), so the result is (50,32). Strength 0 gives
    // the straight line; strength 1 keeps the tree path.
    YPoint[] result = new YPoint[points.size()];
    int ep = points.size() - 1;
    result[0] = (YPoint)points.get(0);
    result[ep] = (YPoint)points.get(ep);

    for (int i = 1; i < ep; i++) {
      YPoint p1 = (YPoint)points.get(i);
      double sx = (result[0].x + ((double) i / ep) * (result[ep].x - result[0].x));
      double sy = (result[0].y + ((double) i / ep) * (result[ep].y - result[0].y));
      double xnew = strength * p1.x + (1 - strength) * sx;
      double ynew = strength * p1.y + (1 - strength) * sy;
      result[i] = new YPoint(xnew, ynew);
    }
    return result;
  }

  private boolean isDummyNode(Node n) {
    // Nodes without an entry count as non-dummy.
    return getNodeInfo(n) != null && getNodeInfo(n).getType() == NodeInfo.DUMMY;
  }

  /**
   * Connects the dummy nodes of each original node that has a bundle center
   * to the dummy nodes of that bundle center.
   */
  private void reconnectBundleEdges() {
    // Iterates all nodes, including dummies, which are skipped; only original nodes with a bundle
    // center get links.
    for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
      Node n1 = c.node();
      if (!isDummyNode(n1)) {
        NodeInfo info = getNodeInfo(n1);
        Node bundleCenter = info.getBundleCenter();
        if (bundleCenter != null) {
          // bAnchor is the bundle center's first dummy, and g1 and g3 are its north and south
          // dummies; for a root center all three are the root dummy.
          Node bAnchor = getNodeInfo(bundleCenter).getAnchorNode();
          Node g1 = getNodeInfo(bAnchor).getNorthNode();
          Node g3 = getNodeInfo(bAnchor).getSouthNode();

          Node m = info.getAnchorNode();
          NodeInfo mInfo = getNodeInfo(m);
          Node u = mInfo.getNorthNode();
          Node v = mInfo.getSouthNode();

          // Links this node's three dummies to the matching three of its bundle center, one per
          // tree: parent, west and east.
          mInfo.setParentNode(bAnchor);
          getNodeInfo(u).setWestNode(g1);
          getNodeInfo(v).setEastNode(g3);

          // Edges between the linked dummies; their sources are dummies, so collectUnbundledEdges
          // ignores them.
          graph.createEdge(m, bAnchor);
          graph.createEdge(g1, u);
          graph.createEdge(v, g3);
        }
      }
    }
  }

  /**
   * Creates the dummy nodes for each node of the graph.
   */
  private void createDummyNodes() {
    dummyNodes = new NodeList();
    // Snapshot taken before any dummy is added, so new dummies are not processed themselves.
    Node[] allNodes = graph.getNodeArray();
    for (int i = 0; i < allNodes.length; i++) {
      Node node = allNodes[i];
      double x = graph.getCenterX(node);
      double y = graph.getCenterY(node);
      NodeInfo info = getNodeInfo(node);
      Node bc = info.getBundleCenter();

      // A node with a bundle center gets three dummies: cn1 is its anchor, cn2 and cn3 are cn1's
      // north and south, and cn3 is its own north and south.
      if (bc != null) {
        // create lr, center, ul
        Node cn1 = graph.createNode();
        Node cn2 = graph.createNode();
        Node cn3 = graph.createNode();
        dummyNodes.add(cn1);
        dummyNodes.add(cn2);
        dummyNodes.add(cn3);
        NodeInfo ni1 = new NodeInfo(this, NodeInfo.DUMMY);
        ni1.setNorthNode(cn2);
        ni1.setSouthNode(cn3);
        ni1.setAnchorNode(node);
        info.setAnchorNode(cn1);
        NodeInfo ni2 = new NodeInfo(this, NodeInfo.DUMMY);
        ni2.setNorthNode(cn1);
        ni2.setSouthNode(cn3);
        ni2.setAnchorNode(node);
        NodeInfo ni3 = new NodeInfo(this, NodeInfo.DUMMY);
        ni3.setNorthNode(cn3);
        ni3.setSouthNode(cn3);
        ni3.setAnchorNode(node);
        setNodeInfo(cn1, ni1);
        setNodeInfo(cn2, ni2);
        setNodeInfo(cn3, ni3);
        // The offsets separate the trees; a node centered at (100,100) puts cn1 at (95,95), cn2 at
        // (105,105) and cn3 at (100,100).
        double off = 5;
        graph.setCenter(cn3, new YPoint(x, y));
        graph.setCenter(cn1, new YPoint(x - off, y - off));
        graph.setCenter(cn2, new YPoint(x + off, y + off));
      } else {
        // No bundle center: a single dummy at the node center acts as its own north and south and
        // as a tree root.
        centerNode = graph.createNode();
        dummyNodes.add(centerNode);
        NodeInfo ni = new NodeInfo(this, NodeInfo.DUMMY);
        ni.setNorthNode(centerNode);
        ni.setSouthNode(centerNode);
        ni.setAnchorNode(node);
        info.setAnchorNode(centerNode);
        setNodeInfo(centerNode, ni);
        graph.setCenter(centerNode, new YPoint(x, y));
      }
    }
  }


  /**
   * Initializes the NodeInfos belonging to the nodes of the given graph.
   */
  private void initNodeInfos() {
    // Every existing node starts as PLAIN; dummies get DUMMY infos later.
    for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
      NodeInfo info = new NodeInfo(this, NodeInfo.PLAIN);
      nodeInfos.set(c.node(), info);
    }
  }

  // -----------------------------------------------------------------------------
  // Internal data structure and helper methods

  /**
   * Copies some values previously set by RadialLayout.
   */
  private void copyRadialLayers() {
    // Data provider set by RadialLayout holding each node's bundle center; null means the node
    // gets a root dummy.
    IDataProvider rc = graph.getDataProvider(RadialLayout.aec);
    for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
      Node node = c.node();
      getNodeInfo(node).setBundleCenter((Node)rc.get(node));
    }
  }

  /**
   * Returns null for a node that was never given an info.
   */
  private NodeInfo getNodeInfo(Node node) {
    return (NodeInfo)nodeInfos.get(node);
  }

  private void setNodeInfo(Node node, NodeInfo nodeInfo) {
    nodeInfos.set(node, nodeInfo);
  }

}
