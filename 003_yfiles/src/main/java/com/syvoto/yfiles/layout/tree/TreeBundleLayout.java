/*
 * Routes selected edges of a directed tree-like graph so that they follow the tree and bundle
 * together. applyLayout hides the selected edges and adds helper nodes: three for each tree node
 * that has a parent, one for a parentless node. These helpers form three chains toward the root,
 * and each selected edge is traced up its source's chain to a shared helper and back down to its
 * target. The helper centres on that path are pulled toward a straight line by the bundling
 * strength, smoothed, simplified and written as bends; then the helpers are removed and optional
 * curve fitting runs. All per-node state lives in nodeInfoMap and fields filled during one
 * applyLayout call, so the private steps must run in the order applyLayout uses.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.CurveFittingLayoutStage;
import com.syvoto.yfiles.layout.EdgeBundleDescriptor;
import com.syvoto.yfiles.layout.EdgeBundling;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Special layout that bundles the selected edges of a tree-like graph along the tree.
 * <b>Note:</b> This edge layout will work correctly with directed tree-like structures only!
 */
@Deprecated
@Internal
public class TreeBundleLayout implements ILayoutAlgorithm {

  /**
   * Chain selectors: SIDE_A follows upper links, SIDE_B lower links and SIDE_BOTH secondary links
   * (see getAdjacentNode); computeBundlePoints also uses them as routing modes.
   */
  private static final byte SIDE_A = 0;
  private static final byte SIDE_B = 1;
  private static final byte SIDE_BOTH = 2;

  /**
   * Maps each original node to a DOWN TreeBundleNode and each helper node to an UP one; created
   * and disposed within applyLayout.
   */
  private INodeMap nodeInfoMap;
  /**
   * First set by Trees.getRoot, then replaced in createBundleNodes by the helper of a parentless
   * node, so later comparisons with root refer to that helper.
   */
  private Node root;
  /**
   * Helper nodes created by createBundleNodes; removed again once the bends are written.
   */
  private NodeList addedNodes;
  /**
   * Tree edges found while the bundled edges are hidden; computeBundlePoints switches directed
   * routing from SIDE_A to SIDE_B for edges in this set.
   */
  private HashSet treeEdges;
  private LayoutGraph g;
  protected EdgeBundling edgeBundling;
  /**
   * Yields true for edges to bundle; when null no edge is bundled and applyLayout returns without
   * changes.
   */
  private IDataProvider bundleSelector;
  /**
   * Used as the key for the DataProvider that holds the <code>EdgeBundling</code> instance.
   * @see EdgeBundling
   */
  static final Object EDGE_BUNDLING_KEY = "y.layout.tree.EDGE_BUNDLING_DPKEY";

  @Override
  public void applyLayout(LayoutGraph g) {
    this.g = g;

    // the IDataProvider is required to obtain the EdgeBundling instance
    IDataProvider dp = g.getDataProvider(EDGE_BUNDLING_KEY);
    // This check comes before edge selection, so a missing provider throws even when no edge would
    // be bundled.
    if(dp == null || !(dp.get(g) instanceof EdgeBundling)) {
      throw new IllegalStateException("No DataProvider holding EdgeBundling instance registered");
    } else {
      edgeBundling = (EdgeBundling) dp.get(g);
    }

    EdgeList bundledEdges = selectBundledEdges(g);
    if (bundledEdges == null || bundledEdges.isEmpty()) {
      // Returning here happens before nodeInfoMap is created, so nothing needs disposing.
      return;
    }
    nodeInfoMap = g.createNodeMap();

    // hide the bundled edges so that only the tree remains
    LayoutGraphHider lgh = new LayoutGraphHider(g);
    // Hiding leaves only the tree edges, which root detection, parent linking and helper edge
    // creation rely on.
    for (IEdgeCursor ec = bundledEdges.edges(); ec.ok(); ec.next()) {
      lgh.hide(ec.edge());
    }

    treeEdges = collectTreeEdges(this.g);
    initNodeInfos();
    linkTreeParents();
    createBundleNodes();
    createBundleEdges();
    // Bundled edges must be visible again before their bends are set, and the helpers must still
    // exist because computeBundlePoints reads their centres; only after that are they removed.
    lgh.unhideAll();
    bundleEdges(g, bundledEdges);
    removeAddedNodes();
    doCurveFitting(this.g, bundledEdges.edges(), 4.0D);

    g.disposeNodeMap(nodeInfoMap);
  }

  /**
   * Returns null without a selector, otherwise the edges whose selector value is true, in graph
   * edge order.
   */
  private EdgeList selectBundledEdges(Graph g) {
    if (bundleSelector == null) {
      return null;
    }
    EdgeList bundeldEdges = new EdgeList();
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (bundleSelector.getBool(e)) {
        bundeldEdges.add(e);
      }
    }
    return bundeldEdges;
  }

  private HashSet collectTreeEdges(Graph g) {
    // Sets the root field as a side effect; directTree orients the tree from this root.
    root = Trees.getRoot(g);
    EdgeList directTree = Trees.directTree(g, root);
    treeEdges = new HashSet(directTree);
    return treeEdges;
  }

  private void removeAddedNodes() {
    for (int i = 0; i < addedNodes.size(); i++) {
      Node curr = (Node) addedNodes.get(i);
      g.removeNode(curr);
    }
  }

  private void bundleEdges(LayoutGraph g, EdgeList bundledEdges) {
    for (IEdgeCursor ec = bundledEdges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      if (e.isSelfLoop()) {
        continue;
      }

      EdgeBundleDescriptor descriptor = getEdgeBundleDescriptor(g, e);
      IEdgeLayout el = g.getLayout(e);
      el.clearPoints();

      g.setSourcePointRel(e, new YPoint(0.0D, 0.0D));
      g.setTargetPointRel(e, new YPoint(0.0D, 0.0D));

      // The first and last smoothed points lie at the path ends, so only the inner ones become
      // bends; fewer than three knots give an empty list and a straight edge.
      ArrayList points = smoothPoints(computeBundlePoints(e, edgeBundling.getBundlingStrength(), descriptor.isDirectionConsiderationEnabled()));
      for (int i = 1; i < points.size() - 1; i++) {
        YPoint k = (YPoint) points.get(i);
        el.addPoint(k.x, k.y);
      }
    }
  }

  /**
   * Source and target climb their chains to a common helper; the target path is then appended from
   * that helper downward, so the route goes up the tree and back down. In SIDE_A the source uses
   * its first helpers' upper chain and the target its second helpers' lower chain; in SIDE_BOTH
   * both use the third helpers' secondary chains. The helper centres become knots weighted by
   * calculateKnots.
   */
  private YPoint[] computeBundlePoints(Edge e, double strength, boolean directed) {
    Node srcTarget = e.source();
    Node tarTarget = e.target();

    Node srcNode = getNodeInfo(srcTarget).getOwnerNode();
    Node tarNode = getNodeInfo(tarTarget).getOwnerNode();

    // Undirected descriptors route both ends on secondary chains; directed ones split the ends
    // over the upper and lower chains.
    int sideMode = directed ? SIDE_A : SIDE_BOTH;
    if (treeEdges.contains(e)) {
      if (sideMode == SIDE_A) {
        sideMode = SIDE_B;
      }
    }

    if (sideMode == SIDE_A) {
      tarNode = getNodeInfo(tarNode).getLeftNode();
    } else if (sideMode == SIDE_B) {
      srcNode = getNodeInfo(srcNode).getLeftNode();
    } else {// sideMode == SIDE_BOTH
      tarNode = getNodeInfo(tarNode).getRightNode();
      srcNode = getNodeInfo(srcNode).getRightNode();
    }

    // collectPath stops only when it reaches its end node, so the common helper must lie on each
    // chain walked below.
    Node common = findCommonNode(srcNode, tarNode, (byte) sideMode);
    NodeList srcPath = collectPath(srcNode, common, sideMode == SIDE_A ? SIDE_A : SIDE_BOTH);
    // In SIDE_A the target walks the lower chain, so it stops at the common helper's left partner,
    // the second helper of the same tree node; the root helper is its own partner and is used as
    // is.
    NodeList tarPath = collectPath(tarNode, sideMode == SIDE_A && common != root ? getNodeInfo(common).getLeftNode() : common, sideMode == SIDE_A ? SIDE_B : SIDE_BOTH);

    HashSet set = new HashSet(srcPath);
    Node[] tarNodes = tarPath.toNodeArray();

    // Walks the target path from its top down; a node is skipped when it or its left partner is
    // already on the source path, which drops the shared turning point. Example: source [a1,p1]
    // and target [b2,p2], p2 being p1's partner, give [a1,p1,b2].
    for (int i = tarNodes.length - 1; i >= 0; i--) {
      Node node = tarNodes[i];
      TreeBundleNode tbi = getNodeInfo(node);
      if (set.contains(tbi) || set.contains(tbi.getLeftNode())) {
        continue;
      }
      srcPath.add(node);
    }

    ArrayList knots = new ArrayList();
    for (int i = 0; i < srcPath.size(); i++) {
      Node curr = (Node) srcPath.get(i);
      knots.add(g.getCenter(curr));
    }

    return calculateKnots(knots, strength);
  }

  /**
   * Runs before helpers exist, so only original nodes get DOWN records here.
   */
  private void initNodeInfos() {
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node curr = nc.node();
      TreeBundleNode info = new TreeBundleNode(this, TreeBundleNode.DOWN);
      nodeInfoMap.set(curr, info);
    }
  }

  private TreeBundleNode getNodeInfo(Node node) {
    return (TreeBundleNode) nodeInfoMap.get(node);
  }

  private void setNodeInfo(Node node, TreeBundleNode info) {
    nodeInfoMap.set(node, info);
  }

  /**
   * Treats the knots as closed, so fewer than three give no points.
   */
  private static ArrayList smoothPoints(YPoint[] points) {
    return postProcess(points, true);
  }

  @Deprecated
  @Internal
  public static final ArrayList postProcess(YPoint[] points, boolean closed) {
    ArrayList tempPoints = new ArrayList();
    if (closed && points.length < 3) {
      return tempPoints;
    }
    if (points.length == 3) {
      tempPoints.add(quadraticBezierPoint(points, 0));
      for (double t = 0.01D; t <= 1; t += 0.01D) {
        tempPoints.add(quadraticBezierPoint(points, t));
      }
    } else {      // uniform cubic B-spline through the points
      // The window starts with the first point three times and later repeats the last point, so
      // the curve ends exactly at the last point: the final window [q,r,r,r] at t=1 gives
      // (r+4r+r)/6 = r.
      YPoint[] firstpts = new YPoint[4];
      for (int k = 0; k < firstpts.length - 1; k++) {
        firstpts[k] = points[0];
      }
      YPoint firstPoint = firstpts[0];
      YPoint lastPoint = null;

      // Runs length+1 segments; each adds its start point and samples at t=0.1 to 1.0, then the
      // window shifts left by one.
      for (int i = 1; i < points.length + 2; i++) {
        if (i < points.length) {
          firstpts[3] = points[i];
        } else {
          firstpts[3] = points[points.length - 1];
        }
        tempPoints.add(firstPoint);
        for (double t = 1; t <= 10; t++) {
          lastPoint = interpolateCubicPoint(firstpts, t / 10.0D);
          tempPoints.add(lastPoint);
        }
        firstPoint = lastPoint;

        for (int k = 0; k < firstpts.length - 1; k++) {
          firstpts[k] = firstpts[k + 1];
        }
      }

    }

    removeClosePoints(tempPoints, 5.0D);
    tempPoints = simplifyPolyline(tempPoints, 0, tempPoints.size() - 1, 1.0F);
    return tempPoints;
  }

  /**
   * Evaluates [t^3 t^2 t 1] times the uniform B-spline basis times the four coordinates, divided
   * by 6; at t=0 the row becomes [1,4,1,0], giving (P0+4P1+P2)/6. Results are truncated to int.
   */
  private static YPoint interpolateCubicPoint(YPoint[] nodes, double t) {
    double[][] mata = new double[][]{{Math.pow(t, 3), Math.pow(t, 2), t, 1}};
    double[][] matb = new double[][]{{-1, 3, -3, 1}, {3, -6, 3, 0}, {-3, 0, 3, 0}, {1, 4, 1, 0}};
    double[][] matX = new double[][]{{nodes[0].getX()}, {nodes[1].getX()}, {nodes[2].getX()}, {nodes[3].getX()}};
    double[][] matY = new double[][]{{nodes[0].getY()}, {nodes[1].getY()}, {nodes[2].getY()}, {nodes[3].getY()}};
    double xres = multiplyMatrices(multiplyMatrices(mata, matb), matX)[0][0] / 6;
    double yres = multiplyMatrices(multiplyMatrices(mata, matb), matY)[0][0] / 6;
    return new YPoint((int) xres, (int) yres);
  }

  /**
   * At t=0.5 this gives (P0+2P1+P2)/4.
   */
  private static YPoint quadraticBezierPoint(YPoint[] nodes, double t) {
    double x = Math.pow((1 - t), 2) * nodes[0].getX() + 2 * (1 - t) * t * nodes[1].getX() +
        Math.pow(t, 2) * nodes[2].getX();
    double y = Math.pow((1 - t), 2) * nodes[0].getY() + 2 * (1 - t) * t * nodes[1].getY() +
        Math.pow(t, 2) * nodes[2].getY();
    return new YPoint(x, y);
  }

  /**
   * m1's column count must equal m2's row count; the result is m1.length by m2[0].length.
   */
  private static double[][] multiplyMatrices(double[][] m1, double[][] m2) {
    double[][] result = new double[m1.length][m2[0].length];
    for (int i = 0; i < m1.length; i++) {
      for (int k = 0; k < m2[0].length; k++) {
        result[i][k] = 0;
        for (int j = 0; j < m1[0].length; j++) {
          result[i][k] += m1[i][j] * m2[j][k];
        }
      }
    }

    return result;
  }

  /**
   * Douglas-Peucker between two inclusive indices: split at the inner point furthest from the
   * start-end segment if it lies farther than epsilon, else keep only both ends. With fewer than
   * two steps between the indices there are no inner points. On a split the furthest point ends
   * the prefix and starts the postfix, so it appears twice.
   */
  private static ArrayList simplifyPolyline(ArrayList polyLine, int startIdx, int endIdx, float epsilon) {
    float maxDist = 0.0F;
    int furthestPoint = startIdx;
    ArrayList result = new ArrayList();
    YPoint p;
    YPoint l1;
    YPoint l2;

    for (int i = startIdx + 1; i < endIdx; i++) {
      p = (YPoint) polyLine.get(i);
      l1 = (YPoint) polyLine.get(startIdx);
      l2 = (YPoint) polyLine.get(endIdx);

      float dist = (float) Geom.distanceToLineSegment(p.x, p.y, l1.x, l1.y, l2.x, l2.y);
      if (dist > maxDist) {
        furthestPoint = i;
        maxDist = dist;
      }
    }

    if (maxDist > epsilon) {
      ArrayList prefix = simplifyPolyline(polyLine, startIdx, furthestPoint, epsilon);
      ArrayList postfix = simplifyPolyline(polyLine, furthestPoint, endIdx, epsilon);
      result.addAll(prefix);
      result.addAll(postfix);
    } else {
      result.add(polyLine.get(startIdx));
      result.add(polyLine.get(endIdx));
    }

    return result;
  }

  /**
   * Trims only the ends: drops points closer than minDist to the first point until one is far
   * enough, then does the same backwards from the last; interior points stay. Example, minDist 5:
   * (0,0),(3,0),(8,0) drops (3,0) and stops at (8,0).
   */
  private static void removeClosePoints(ArrayList nodes, double minDist) {
    if (nodes.size() < 3)//don't remove edge nodes
    {
      return;
    }
    Iterator iter = nodes.iterator();
    YPoint first = (YPoint) iter.next();
    YPoint next = null;
    while (iter.hasNext()) {
      next = (YPoint) iter.next();
      if (first.distanceTo(next) < minDist) {
        iter.remove();
      } else {
        break;
      }
    }
    // Checked again because front trimming may leave only two points.
    if (nodes.size() < 3)//don't remove edge nodes
    {
      return;
    }
    ListIterator liter = nodes.listIterator(nodes.size());
    first = (YPoint) liter.previous();
    while (liter.hasPrevious()) {
      next = (YPoint) liter.previous();
      if (first.distanceTo(next) < minDist) {
        liter.remove();
      } else {
        return;
      }
    }
  }

  /**
   * The original node's record gets its first helper as owner; each helper's record points back to
   * the original node and names left and right partners (first and second point to each other,
   * both name the third as right), which createBundleEdges uses to link chains.
   */
  private void createBundleNodes() {
    addedNodes = new NodeList();
    // A snapshot array is needed because helper nodes are added to the graph inside the loop.
    Node[] copy = g.getNodeArray();
    for (int i = 0; i < copy.length; i++) {
      Node curr = copy[i];
      double cx = g.getCenterX(curr);
      double cy = g.getCenterY(curr);
      TreeBundleNode info = getNodeInfo(curr);
      if (info.getBundleNode() != null) {// node has a parent in the tree
        Node n1 = g.createNode();
        Node n2 = g.createNode();
        Node n3 = g.createNode();

        addedNodes.add(n1);
        addedNodes.add(n2);
        addedNodes.add(n3);
        TreeBundleNode tb1 = new TreeBundleNode(this, TreeBundleNode.UP);
        tb1.setLeftNode(n2);
        tb1.setRightNode(n3);
        tb1.setOwnerNode(curr);
        info.setOwnerNode(n1);

        TreeBundleNode tb2 = new TreeBundleNode(this, TreeBundleNode.UP);
        tb2.setLeftNode(n1);
        tb2.setRightNode(n3);
        tb2.setOwnerNode(curr);

        TreeBundleNode tb3 = new TreeBundleNode(this, TreeBundleNode.UP);
        tb3.setLeftNode(n3);
        tb3.setRightNode(n3);
        tb3.setOwnerNode(curr);

        setNodeInfo(n1, tb1);
        setNodeInfo(n2, tb2);
        setNodeInfo(n3, tb3);


        //Set the Layout of the nodes
        double offset = 5.0D;
        // The third helper sits at the centre and the others 5 units off diagonally, so their
        // chains run slightly beside it.
        g.setCenter(n3, new YPoint(cx, cy));
        g.setCenter(n1, new YPoint(cx - offset, cy - offset));
        g.setCenter(n2, new YPoint(cx + offset, cy + offset));
      } else {
        // Overwrites the root field; with several parentless nodes the last one processed wins.
        root = g.createNode();
        addedNodes.add(root);
        TreeBundleNode tb1 = new TreeBundleNode(this, TreeBundleNode.UP);
        // Being its own left and right partner, the root helper ends all three chains of its
        // children.
        tb1.setLeftNode(root);
        tb1.setRightNode(root);
        tb1.setOwnerNode(curr);
        info.setOwnerNode(root);
        setNodeInfo(root, tb1);

        g.setCenter(root, new YPoint(cx, cy));
      }
    }
  }

  /**
   * Runs while bundled edges are hidden, so each remaining edge marks its source as the target's
   * parent; with several incoming edges the last visited wins. The Trees.getRoot node is then made
   * parentless.
   */
  private void linkTreeParents() {
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge curr = ec.edge();
      Node src = curr.source();
      Node tar = curr.target();
      getNodeInfo(tar).setBundleNode(src);
    }

    getNodeInfo(root).setBundleNode(null);
  }

  private void createBundleEdges() {
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node curr = nc.node();
      // Helper nodes carry UP records and are skipped; only original nodes with a parent create
      // links.
      if (isPlainNode(curr)) {
        continue;
      }
      TreeBundleNode tbi = getNodeInfo(curr);

      Node parent = tbi.getBundleNode();
      if (parent != null) {
        // bTar is the parent's first helper (or root helper); its partners are the parent's second
        // and third helpers.
        Node bTar = getNodeInfo(parent).getOwnerNode();
        Node bLeft = getNodeInfo(bTar).getLeftNode();
        Node bRight = getNodeInfo(bTar).getRightNode();

        Node src = tbi.getOwnerNode();
        TreeBundleNode src_info = getNodeInfo(src);
        Node sLeft = src_info.getLeftNode();
        Node sRight = src_info.getRightNode();
        // Links first to first via upper, second to second via lower and third to third via
        // secondary; the root helper has no links, so each chain ends there.
        src_info.setUpperNode(bTar);
        TreeBundleNode sl_info = getNodeInfo(sLeft);
        sl_info.setLowerNode(bLeft);
        TreeBundleNode sr_info = getNodeInfo(sRight);
        sr_info.setSecondaryNode(bRight);

        g.createEdge(src, bTar);
        g.createEdge(bLeft, sLeft);
        g.createEdge(sRight, bRight);
      }
    }
  }

  /**
   * Returns the first node of n1's chain lying on n2's chain, in SIDE_A also one whose left
   * partner lies there, which finds the lowest shared ancestor. A chain of length one returns its
   * start directly; no match gives null.
   */
  private Node findCommonNode(Node n1, Node n2, byte sideMode) {
    Node ret = null;
    NodeList ancest1 = null;
    NodeList ancest2 = null;
    if (sideMode == SIDE_A) {
      ancest1 = collectChain(n1, SIDE_A);
      ancest2 = collectChain(n2, SIDE_B);
    } else {//sideMode == SIDE_BOTH
      ancest1 = collectChain(n1, SIDE_BOTH);
      ancest2 = collectChain(n2, SIDE_BOTH);
    }

    HashSet set = new HashSet(ancest2);
    if (ancest1.size() == 1) {
      ret = n1;
    } else if (ancest2.size() == 1) {
      ret = n2;
    } else {
      for (Iterator it = ancest1.iterator(); it.hasNext(); ) {
        Node curr = (Node) it.next();
        if (sideMode == SIDE_A) {
          if (set.contains(getNodeInfo(curr).getLeftNode())) {
            ret = curr;
            break;
          }
        }
        if (set.contains(curr)) {
          ret = curr;
          break;
        }
      }
    }

    return ret;
  }

  /**
   * Follows the chosen link until a node has none, so the list runs from n1 to the end of its
   * chain.
   */
  private NodeList collectChain(Node n1, byte mode) {
    NodeList list = new NodeList();
    list.add(n1);

    Node curr = getAdjacentNode(n1, mode);
    while (curr != null) {
      list.add(curr);
      curr = getAdjacentNode(curr, mode);
    }

    return list;
  }

  private Node getAdjacentNode(Node node, byte mode) {
    TreeBundleNode tbi = getNodeInfo(node);
    if (mode == SIDE_A) {
      return tbi.getUpperNode();
    } else if (mode == SIDE_B) {
      return tbi.getLowerNode();
    } else {
      return tbi.getSecondaryNode();
    }
  }

  /**
   * Like collectChain but stops at end, inclusive; end must be reachable by the chosen link.
   */
  private NodeList collectPath(Node start, Node end, byte mode) {
    NodeList path = new NodeList();
    boolean finished = false;
    Node curr = start;
    do {
      path.add(curr);
      if (curr.equals(end)) {
        finished = true;
      } else {
        curr = getAdjacentNode(curr, mode);
      }
    }
    while (!finished);

    return path;
  }

  /**
   * Runs a {@link CurveFittingLayoutStage} without core layout and with the given maximum error
   * on those bundled edges whose descriptor enables bezier fitting.
   */
  protected void doCurveFitting(LayoutGraph graph, IEdgeCursor bundledEdgesCursor, double maximumError) {
    CurveFittingLayoutStage curveFitting = new CurveFittingLayoutStage((ILayoutAlgorithm) null);
    curveFitting.setMaximumError(maximumError);

    boolean anyBundledEdges = false;
    Object affectedKey = curveFitting.getAffectedEdgesDpKey();
    IEdgeMap selectedEdges = Maps.createHashedEdgeMap();

    for (; bundledEdgesCursor.ok(); bundledEdgesCursor.next()) {
      Edge currentEdge = bundledEdgesCursor.edge();
      if (getEdgeBundleDescriptor(graph, currentEdge).isBezierFittingEnabled()) {
        selectedEdges.setBool(currentEdge, true);
        anyBundledEdges = true;
      }
    }

    // set the DataMap
    if (anyBundledEdges) {
      graph.addDataProvider(affectedKey, selectedEdges);

      curveFitting.applyLayout(graph);

      // remove the DataMap
      graph.removeDataProvider(affectedKey);
    }
  }

  /**
   * Gets the <code>EdgeBundleDescriptor</code> for the given edge from the given graph
   * if there is any registered at all. Otherwise a new <code>EdgeBundleDescriptor</code> is
   * created as a copy of the default bundle descriptor of the <code>EdgeBundling</code> instance.
   * @param graph the EdgeBundleDescriptor will be taken from this LayoutGraph
   * @param edge the EdgeBundleDescriptor is taken as registered for this Edge.
   */
  private EdgeBundleDescriptor getEdgeBundleDescriptor(LayoutGraph graph, Edge edge) {
    EdgeBundleDescriptor descriptor;
    IDataProvider dp = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    // dp.get runs only when a provider exists; a null entry also falls back to a new descriptor
    // built from the default one.
    if (dp == null || (descriptor = (EdgeBundleDescriptor) dp.get(edge)) == null) {
      // edge has no descriptor registered, use unregistered edges descriptor
      descriptor = new EdgeBundleDescriptor(edgeBundling.getDefaultBundleDescriptor());
    }

    return descriptor;
  }

  /**
   * Pulls the inner points of a poly-line toward the straight line between its first and last point.
   *
   * @param members   the list of bends to be weighted.
   * @param strength  the strength for weighting the original points against the construction lines
   * @return the weighted points
   */
  @Deprecated
  @Internal
  public static final YPoint[] calculateKnots(ArrayList members, double strength) {
    // Each inner point i blends with the point at fraction i/max along the first-to-last line:
    // strength 1 keeps it, 0 puts it on the line. Example: (0,0),(10,10),(20,0) with strength 0.5
    // gives (10,5). The ends stay; the list must not be empty.
    YPoint[] ret = new YPoint[members.size()];
    int max = members.size()-1;
    ret[0] = (YPoint) members.get(0);
    ret[max] = (YPoint) members.get(max);

    for (int i = 1; i < max; i++) {
      YPoint pi = (YPoint) members.get(i);

      double xp = pi.x;
      double yp = pi.y;
      xp = strength * xp + (1-strength)*(ret[0].x + ((double)i/(double)max) * (ret[max].x - ret[0].x));
      yp = strength * yp + (1-strength)*(ret[0].y + ((double)i/(double)max) * (ret[max].y - ret[0].y));
      ret[i] = new YPoint(xp, yp);
    }
    return ret;
  }

  /**
   * True only for UP records, i.e. helper nodes; original nodes and unmapped nodes give false.
   */
  private boolean isPlainNode(Node node) {
    if (getNodeInfo(node) == null) {
      return false;
    }
    if (getNodeInfo(node).getType() != TreeBundleNode.UP) {
      return false;
    }
    return true;
  }

  /**
   * Stores the bundling information of a node: its owner node, its left and right nodes,
   * the upper, lower and secondary nodes of the chains towards the root and the bundle node,
   * i.e. its parent in the tree.
   */
  static class TreeBundleNode {
    /**
     * UP marks helper records, DOWN records of original nodes.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    private final TreeBundleLayout layout;

    private int type;
    private int depth;

    /**
     * For an original node its first helper; for a helper the original node it belongs to.
     */
    private Node ownerNode;
    private Node leftNode;
    private Node rightNode;

    /**
     * Chain links to the parent's matching helpers, set by createBundleEdges; null ends a chain.
     */
    private Node upperNode;
    private Node lowerNode;
    private Node secondaryNode;

    /**
     * Tree parent of an original node, null for a parentless one.
     */
    private Node bundleNode;

    public TreeBundleNode(TreeBundleLayout tbl, int type) {
      layout = tbl;
      this.type = type;
    }

    Node getLeftNode() {
      return leftNode;
    }

    void setLeftNode(Node node) {
      leftNode = node;
    }

    void setRightNode(Node node) {
      rightNode = node;
    }

    Node getRightNode() {
      return rightNode;
    }

    Node getSecondaryNode() {
      return secondaryNode;
    }

    void setSecondaryNode(Node node) {
      secondaryNode = node;
    }

    Node getLowerNode() {
      return lowerNode;
    }

    void setLowerNode(Node lowerNode) {
      this.lowerNode = lowerNode;
    }

    Node getUpperNode() {
      return upperNode;
    }

    void setUpperNode(Node node) {
      upperNode = node;
    }

    Node getBundleNode() {
      return bundleNode;
    }

    void setBundleNode(Node node) {
      bundleNode = node;
    }

    Node getOwnerNode() {
      return ownerNode;
    }

    void setOwnerNode(Node node) {
      ownerNode = node;
    }

    int getDepth() {
      return depth;
    }

    void setDepth(int d) {
      depth = d;
    }

    int getType() {
      return type;
    }
  }

  /**
   * Specifies the edges to be bundled using the given IDataProvider.
   * @param bundleSelector yields true for an edge within the Graph if this edge should be
   * bundled by the TreeBundleLayout instance.
   */
  void setBundleSelector(IDataProvider bundleSelector) {
    this.bundleSelector = bundleSelector;
  }

}
