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
 * Routes the edges along bundling paths through temporary dummy nodes and
 * optionally fits curves to the resulting edge paths.
 */
class EdgeBundlingStage implements ILayoutAlgorithm
  {
  private final static byte DIR_FORWARD = 0;
  private final static byte DIR_BACKWARD = 1;
  private final static byte DIR_BOTH = 2;

  static final Object EDGE_BUNDLING_DP_KEY = "y.layout.radial.EDGE_BUNDLING_DPKEY";
  private INodeMap nodeStates;
  private LayoutGraph graph;
  private Node rootNode;
  private EdgeBundling bundling;
  private NodeList addedNodes;

  public EdgeBundlingStage() {}

  @Override
  public void applyLayout(LayoutGraph graph)
    {
    this.graph = graph;

    // The data provider must hand back an EdgeBundling instance for the graph itself as key;
    // anything else stops the layout before the graph is modified.
    IDataProvider adp = this.graph.getDataProvider(EDGE_BUNDLING_DP_KEY);
    if (adp == null || !(adp.get(graph) instanceof EdgeBundling)) {
      throw new IllegalStateException("No DataProvider holding EdgeBundling instance registered");
    }

    bundling = (EdgeBundling)adp.get(graph);
    nodeStates = graph.createNodeMap();
    LayoutGraphHider hider = new LayoutGraphHider(graph);

    // Order matters: states must exist before root references are read, dummies must exist before
    // they are linked, and edges are collected only after the hider restores the graph so that
    // bundle points are assigned to the original edges.
    initNodeStates();
    initParents();
    createDummyNodes();
    reconnectDummies();
    hider.unhideAll();
    // Bundle points are computed while the dummy nodes still exist, because the bundle path uses
    // their centers; they are removed right afterwards.
    applyBundlePoints(graph, collectVisibleEdges());
    removeAddedNodes();

    // Curve fitting runs on the graph without dummies, so only original edges are fitted, with a
    // maximum error of 4.0.
    fitCurves(this.graph, graph.getEdgeCursor(), 4.0);

    // clean up
    graph.disposeNodeMap(nodeStates);
    }

  /**
   * Returns a list containing all edges which are not bundled.
   */
  private EdgeList collectVisibleEdges()
    {
    EdgeList visibleEdges = new EdgeList();

    IEdgeCursor edges = graph.getEdgeCursor();
    while(edges.ok()) {
      Edge e = edges.edge();
      if (!isBundledEdge(e)) {
        visibleEdges.add(e);
      }
      edges.next();
    }
    return visibleEdges;
  }

  /**
   * An edge counts as bundled exactly when its source is a dummy, which covers the edges created
   * between dummies in reconnectDummies.
   */
  private boolean isBundledEdge(Edge e) {
    Node v = e.source();
    return isDummyNode(v);
  }

  private void removeAddedNodes() {
    // Removing a node also removes its edges, so the helper edges between dummies disappear with
    // them.
    for(int i = 0; i < addedNodes.size(); i++)
     graph.removeNode((Node)addedNodes.get(i));
  }

  private void fitCurves(final LayoutGraph graph, IEdgeCursor ec, double maxError) {
    CurveFittingLayoutStage cft = new CurveFittingLayoutStage((ILayoutAlgorithm)null);
    cft.setMaximumError(maxError);
    final Object affectedEdges = cft.getAffectedEdgesDpKey();
    IEdgeMap affectedEdgesData = Maps.createHashedEdgeMap();
    boolean useCft = false;
    while(ec.ok()) {
      Edge e = ec.edge();
      if (getBundleDescriptor(graph, e).isBezierFittingEnabled()) {
        affectedEdgesData.setBool(e, true);
        useCft = true;
      }
      ec.next();
    }

    // The curve fitting stage is only run, and its data provider only registered, if at least one
    // edge asks for Bezier fitting; the provider is removed again so later stages do not see it.
    if (useCft) {
      graph.addDataProvider(affectedEdges, affectedEdgesData);
      cft.applyLayout(graph);
      graph.removeDataProvider(affectedEdges);
    }
  }

  private void applyBundlePoints(LayoutGraph graph, EdgeList visibleEdges) {
    IEdgeCursor ec = visibleEdges.edges();
    while(ec.ok())
     {
      Edge e = ec.edge();
      EdgeBundleDescriptor ebd = getBundleDescriptor(graph, e);
      IEdgeLayout el = graph.getLayout(e);
      el.clearPoints();

      double strength = bundling.getBundlingStrength();
      // Both ports are reset to the node centers, so the bundle path starts and ends at the center
      // of each end node.
      graph.setSourcePointRel(e, new YPoint(0, 0));
      graph.setTargetPointRel(e, new YPoint(0, 0));

      YPoint[] bps = computeBundlePath(e, strength, ebd.isDirectionConsiderationEnabled());
      ArrayList splines = sampleSpline(bps);
      // The first and last sampled points lie at the end nodes, so only inner points become bends.
      for(int i = 1; i < splines.size() - 1; i++)
       {
        YPoint point = (YPoint)splines.get(i);
        el.addPoint(point.x, point.y);
      }
      ec.next();
    }
  }

  /**
   * Samples a curve through the given control points.
   * Three points yield a quadratic Bezier curve, more points a uniform cubic
   * B-spline whose first and last control points are repeated.
   * The sampled polyline is afterwards thinned out and simplified.
   *
   * @param points the control points of the curve.
   * @return the sampled points, or an empty list if fewer than three points are given.
   */
  private static ArrayList sampleSpline(YPoint[] points) {
    ArrayList result = new ArrayList();
    // With fewer than three control points there is nothing to curve, so the edge keeps no bends.
    if(points.length < 3)
      return result;
    if(points.length == 3)
     {
      // Steps of 0.01 give about 101 samples; floating point accumulation may end slightly below
      // 1.0, so the last sample need not be exactly t = 1.
      for(double i = 0; i <= 1.0; i += 0.01)
        result.add(quadraticPoint(points, i));
    }
    else
     {
      // draw a B-spline if more than three points are present
      int size = 4;
      YPoint[] newPoints = new YPoint[size];

      // The first control point is placed three times, so the curve starts exactly at it; the loop
      // runs two extra rounds, repeating the last point, so it also ends there.
      for(int i = 0; i < newPoints.length - 1; i++) newPoints[i] = points[0];

      YPoint previousPoint = newPoints[0];
      YPoint currentPoint = null;
      int index = 1;
      // Example: with 4 control points the loop runs for index 1 to 5, that is 5 segments of 11
      // points each, 55 points before thinning.
      while(index < points.length + 2)
       {
        if(index < points.length)
          newPoints[3] = points[index];
        else
          newPoints[3] = points[points.length - 1];

        result.add(previousPoint);
        for(double i = 1; i <= 10; i++)
         {
          currentPoint = cubicPoint(newPoints, i / 10);
          result.add(currentPoint);
        }
        previousPoint = currentPoint;
        newPoints[0] = newPoints[1];
        newPoints[1] = newPoints[2];
        newPoints[2] = newPoints[3];
        index++;
      }
    }
    // Points closer than 5 to the ends are dropped first, then the polyline is reduced with
    // tolerance 1.0.
    removeClosePoints(result, 5);
    return simplifyPolyline(result, 0, result.size() - 1, 1.0f);
  }

  /**
   * Evaluates a uniform cubic B-spline segment with four control points at {@code t}.
   * The coordinates of the result are truncated to integers.
   *
   * @param t    the parameter in interval [0, 1]
   * @param controlPoints the array of control points
   *
   * @return A {@link YPoint point} on the spline segment at {@code t}.
   */
  private static YPoint cubicPoint(YPoint[] controlPoints, double t)
   {
    // Row vector (t^3, t^2, t, 1) times the uniform B-spline basis matrix; together with the
    // division by 6 below this yields the spline point. At t = 0 the weights are 1/6, 4/6, 1/6, 0.
    double[][] a = multiplyMatrices(
            new double[][]{
                {Math.pow(t, 3), Math.pow(t, 2), t, 1.0}},
            new double[][]{
                {-1.0, 3.0, -3.0, 1.0},
                {3.0, -6.0, 3.0, 0.0},
                {-3.0, 0.0, 3.0, 0.0},
                {1.0, 4.0, 1.0, 0.0}
            });

    double[][] xs = new double[][] {
        {controlPoints[0].getX()},
        {controlPoints[1].getX()},
        {controlPoints[2].getX()},
        {controlPoints[3].getX()}};

    double[][] ys = new double[][] {
        {controlPoints[0].getY()},
        {controlPoints[1].getY()},
        {controlPoints[2].getY()},
        {controlPoints[3].getY()}};


    double x = multiplyMatrices(a, xs)[0][0] / 6.0;
    double y = multiplyMatrices(a, ys)[0][0] / 6.0;

    // Coordinates are cut to integers here, unlike quadraticPoint, which keeps fractions.
    return new YPoint((int) x, (int) y);
  }

  /**
   * Evaluates a quadratic Bezier curve with three control points at {@code t}.
   *
   * @param t    the parameter in interval [0, 1].
   * @param controlPoints the array of control points.
   *
   * @return A {@link YPoint point} on the quadratic Bezier curve at {@code t}.
   */
  private static YPoint quadraticPoint(YPoint[] controlPoints, double t)
   {
    double x = Math.pow(1.0 - t, 2) * controlPoints[0].getX() +
            2 * (1.0 - t) * t * controlPoints[1].getX() +
            Math.pow(t, 2) * controlPoints[2].getX();
    double y = Math.pow(1.0 - t, 2) * controlPoints[0].getY() +
            2 * (1.0 - t) * t * controlPoints[1].getY() +
            Math.pow(t, 2) * controlPoints[2].getY();

    return new YPoint(x, y);
  }

  /**
   * Multiplies two matrices.
   */
  private static double[][] multiplyMatrices(double[][] m1, double[][] m2)
   {
    // Column count of m1 must equal row count of m2; no check is made.
    double[][] result = new double[m1.length][m2[0].length];
    for(int i = 0; i < m1.length; i++)
     {
      for(int j = 0; j < m2[0].length; j++)
       {
        result[i][j] = 0;
        for(int k = 0; k < m1[0].length; k++)
         {
          result[i][j] += m1[i][k] * m2[k][j];
        }
      }
    }
    return result;
  }


  /**
   * Recursive line simplification: keeps the point farthest from the chord start-end if it is more
   * than tolerance away and splits there, otherwise keeps only the two ends.
   */
  private static ArrayList simplifyPolyline(ArrayList points, int start, int end, float tolerance)
   {
    float maxDistance = 0;
    int division = start;
    for(int i = start + 1; i < end; i++)
     {
      YPoint startPoint = (YPoint)points.get(i);
      YPoint a = (YPoint)points.get(start);
      YPoint b = (YPoint)points.get(end);
      float distance = (float)Geom.distanceToLineSegment(startPoint.x, startPoint.y,
              a.x, a.y,
              b.x, b.y);
      if(distance > maxDistance)
       {
        division = i;
        maxDistance = distance;
      }
    }
    ArrayList result;
    if(maxDistance > tolerance)
     {
      ArrayList leftPart = simplifyPolyline(points, start, division, tolerance);
      ArrayList rightPart = simplifyPolyline(points, division, end, tolerance);

      result = new ArrayList();

      // The split point ends the left part and starts the right part, so it appears twice in the
      // result.
      result.addAll(leftPart);
      result.addAll(rightPart);
    }
    else
     {
      result = new ArrayList();
      result.add(points.get(start));
      result.add(points.get(end));
    }
    return result;
  }

  private static void removeClosePoints(ArrayList points, double distance) {
    // At least three points stay so the curve keeps a start, an end and something in between.
    if(points.size() < 3)
     return;

    Iterator it = points.iterator();
    YPoint previous = (YPoint)it.next();
    while(it.hasNext())
     {
      YPoint current = (YPoint)it.next();
      // Only leading points near the first point are removed; the first point itself is kept and
      // the scan stops at the first point far enough away.
      if(previous.distanceTo(current) < distance)
        it.remove();
      else
        break;
    }
    if(points.size() < 3)
      return;
    // Same trimming from the end backwards; the last point is kept.
    ListIterator listIt = points.listIterator(points.size());
    previous = (YPoint)listIt.previous();
    while(listIt.hasPrevious())
     {
      YPoint current = (YPoint)listIt.previous();
      if(previous.distanceTo(current) < distance)
        listIt.remove();
      else
        break;
    }

  }

  private YPoint[] computeBundlePath(
          Edge e,
          double bundlingStrength,
          boolean considerDirection) {
    byte bundleDirection;
    Node source = e.source();
    Node target = e.target();

    // For original nodes getOriginal returns their dummy, so the path is built over dummies.
    Node sh = stateOf(source).getOriginal();
    Node th = stateOf(target).getOriginal();

    // Without direction consideration, chains are followed via child and sibling links; with it,
    // via the left and right bend links.
    if (!considerDirection)
      bundleDirection = DIR_BOTH;
    else
      bundleDirection = DIR_FORWARD;

    if(bundleDirection == DIR_FORWARD)
     {
      th = stateOf(th).getParent();
    }
    else
     {
      th = stateOf(th).getChild();
      sh = stateOf(sh).getChild();
    }

    // collect parent list of dummies for source node
    NodeList rootList = null;
    // collect parent list for dummies of target node
    Node commonNode = findCommonNode(sh, th, bundleDirection);
    // Without a shared node, the path runs up the source chain and then down the reversed target
    // chain.
    if(commonNode == null)
     {
      rootList = collectChain(sh, (bundleDirection == DIR_FORWARD) ? DIR_FORWARD : DIR_BOTH);
      Node[] targetNodes = collectChain(th,
                                        (bundleDirection == DIR_FORWARD) ? DIR_FORWARD : DIR_BOTH).
          toNodeArray();
      for(int i = targetNodes.length - 1; i >= 0; i--)
        rootList.add(targetNodes[i]);
    }
    else {

      // include as most distant point in parent list for target node
      // this is either the dummy for commonNode or the parent thereof
      if(commonNode != th && commonNode != stateOf(th).getParent())
        rootList = collectChainUntil(sh, commonNode,
                                     (bundleDirection == DIR_FORWARD) ? DIR_FORWARD : DIR_BOTH);
      if(commonNode != sh && commonNode != stateOf(sh).getParent())
       {
        Node cnParent = commonNode;
        if(bundleDirection == DIR_FORWARD && commonNode != rootNode)
          cnParent = ((NodeState)nodeStates.get(commonNode)).getParent();
        NodeList parentList = collectChainUntil(th, cnParent,
                                                (bundleDirection == DIR_FORWARD) ? DIR_BACKWARD : DIR_BOTH);
        if(rootList == null) rootList = new NodeList();
        // Dummies already on the path, or whose parent is, are skipped so no point appears twice
        // when the two chains are joined.
        HashSet s = new HashSet(rootList);
        Node[] parentNodes = parentList.toNodeArray();
        for(int i = parentNodes.length - 1; i >= 0; i--) {
          Node curr = parentNodes[i];
          NodeState cs = stateOf(curr);
          if(!s.contains(cs) && !s.contains(cs.getParent()))
            rootList.add(curr);
        }
      }
    }
    // create points list for bundling path
    ArrayList points = new ArrayList();
    // Each dummy on the path contributes its center as one control point.
    for(int i = 0; i < rootList.size(); i++)
     {
      Node curr = (Node)rootList.get(i);
      points.add(graph.getCenter(curr));
    }
    return smoothPoints(points, bundlingStrength);
  }

  // look for a node which is a descendant of sh and an ancestor of th
  private Node findCommonNode(Node sh, Node th, byte direction) {
    Node result = null;

    NodeList nl1;
    NodeList nl2;
    if(direction == DIR_FORWARD)
     {
      nl1 = collectChain(sh, DIR_FORWARD);
      nl2 = collectChain(th, DIR_BACKWARD);
    }
    else {
      nl1 = collectChain(sh, DIR_BOTH);
      nl2 = collectChain(th, DIR_BOTH);
    }

    HashSet s2 = new HashSet(nl2);
    // A chain of length one ends at once, so its start node itself is taken as the shared node.
    if(nl1.size() == 1)
      result = sh;
    else if(nl2.size() == 1)
      result = th;
    else
     // look for match in backward part of th
     for (Node n : (Iterable<Node>) (Iterable) nl1) {
       if(direction == DIR_FORWARD)
        if(s2.contains(stateOf(n).getParent()))
          return n;
      if(s2.contains(n)) return n;
    }
    return result;
  }

  private NodeList collectChain(Node h, byte direction) {
    NodeList result = new NodeList();
    result.add(h);
    Node curr = neighbor(h, direction);
    while(curr != null)
     {
      result.add(curr);
      curr = neighbor(curr, direction);
    }
    return result;
  }

  private NodeList collectChainUntil(Node h, Node until, byte direction) {
    NodeList result = new NodeList();
    boolean stop = false;
    Node curr = h;
    while(!stop)
     {
      result.add(curr);
      // The loop ends only when until is reached; if it is never on the chain, neighbor returns
      // null and the next equals call fails.
      if(curr.equals(until))
        stop = true;
      else
        curr = neighbor(curr, direction);
    }
    return result;
  }

  private Node neighbor(Node n, byte direction) {
    NodeState ns = stateOf(n);
    if(direction == DIR_FORWARD)
      return ns.getLeftBend();
    if(direction == DIR_BACKWARD)
      return ns.getRightBend();
    return ns.getSibling();
  }

  /**
   * Determines the EdgeBundleDescriptor for {@code e}.
   */
  private EdgeBundleDescriptor getBundleDescriptor(LayoutGraph graph, Edge e) {
    IDataProvider dpDescriptors = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);

    if(dpDescriptors != null)
     {
      Object o = dpDescriptors.get(e);
      if (o != null) {
        return (EdgeBundleDescriptor)o;
      }
    }
    // Without a descriptor for the edge a copy of the default descriptor is used, so callers may
    // change it freely.
    return new EdgeBundleDescriptor(bundling.getDefaultBundleDescriptor());
  }

  private static YPoint[] smoothPoints(ArrayList controlPoints, double factor) {
    YPoint[] result = new YPoint[controlPoints.size()];
    int last = controlPoints.size() - 1;
    result[0] = (YPoint)controlPoints.get(0);
    result[last] = (YPoint)controlPoints.get(last);
    for(int i = 1; i < last; i++) {
      YPoint pt = (YPoint)controlPoints.get(i);
      // Inner points are blended with the straight line between the ends. Example: factor 0.8,
      // point x 100, straight line x 50 gives 0.8*100 + 0.2*50 = 90. Factor 1 keeps the points, 0
      // puts them on the line.
      double x = factor * pt.x + (1 - factor) * (result[0].x + (i / (double)last) * (result[last].x - result[0].x));
      double y = factor * pt.y + (1 - factor) * (result[0].y + (i / (double)last) * (result[last].y - result[0].y));
      result[i] = new YPoint(x, y);
    }
    return result;
  }

  /**
   * Determines if the specified node is a dummy node.
   * @return <code>true</code> if the specified node is dummy.
   */
  private boolean isDummyNode(Node node) {
    if(stateOf(node) == null ||
       stateOf(node).getKind() != NodeState.KIND_DUMMY) {
      return false;
    }
    return true;
  }

  private void reconnectDummies() {
    INodeCursor nodes = graph.getNodeCursor();
    for(; nodes.ok(); nodes.next())
     {
      Node h = nodes.node();
      if(!isDummyNode(h))
       { // original node
        NodeState wrapper = stateOf(h);
        // Only nodes with a root reference got three dummies; the link and the helper edges join
        // this node's dummies to those of its referenced node.
        Node h4 = wrapper.getRootRef();
        if(h4 != null) // wrapper has an associated tree
         {
          Node hr = stateOf(h4).getOriginal();
          Node d1 = stateOf(hr).getParent();
          Node d2 = stateOf(hr).getChild();

          Node h1 = wrapper.getOriginal();
          NodeState wr = stateOf(h1);
          Node wp = wr.getParent();
          Node wc = wr.getChild();
          wr.setLeftBend(hr);
          stateOf(wp).setRightBend(d1);
          stateOf(wc).setSibling(d2);
          graph.createEdge(h1, hr);
          graph.createEdge(d1, wp);
          graph.createEdge(wc, d2);
        }
      }
    }
  }

  /**
   * Inserts dummy nodes into {@code graph}: three dummies for each node with a root reference,
   * otherwise a single dummy which becomes {@code rootNode}. The dummies are used when finding
   * the bundled path.
   */
  private void createDummyNodes() {
    addedNodes = new NodeList();
    Node[] nodes = graph.getNodeArray();
    for(int i = 0; i < nodes.length; i++)
     {
      Node h = nodes[i];
      double hcx = graph.getCenterX(h);
      double hcy = graph.getCenterY(h);

      NodeState ns = stateOf(h);
      // Nodes with a root reference get three dummies, placed 5 apart diagonally around the node
      // center.
      if(ns.getRootRef() != null)
       {
        // create three nodes hl, hr and hd
        Node hl = graph.createNode();
        Node hr = graph.createNode();
        Node hd = graph.createNode();

        addedNodes.add(hl);
        addedNodes.add(hr);
        addedNodes.add(hd);

        NodeState nsHl = new NodeState(this, NodeState.KIND_DUMMY);
        nsHl.setParent(hr);
        nsHl.setChild(hd);
        nsHl.setOriginal(h);
        // From now on the original node's state points to its hl dummy, which later serves as the
        // start of bundle paths.
        stateOf(h).setOriginal(hl);

        NodeState nsHr = new NodeState(this, NodeState.KIND_DUMMY);
        nsHr.setParent(hl);
        nsHr.setChild(hd);
        nsHr.setOriginal(h);

        NodeState nwhd = new NodeState(this, NodeState.KIND_DUMMY);
        nwhd.setParent(hd);
        nwhd.setChild(hd);
        nwhd.setOriginal(h);


        setState(hl, nsHl);
        setState(hr, nsHr);
        setState(hd, nwhd);

        double delta = 5.0;
        graph.setCenter(hd, new YPoint(hcx, hcy));
        graph.setCenter(hl, new YPoint(hcx - delta, hcy - delta));
        graph.setCenter(hr, new YPoint(hcx + delta, hcy + delta));
      } else {
        // Each node without a root reference overwrites rootNode, so with several such nodes only
        // the last is kept as the root.
        rootNode = graph.createNode();
        addedNodes.add(rootNode);

        NodeState ns2 = new NodeState(this, NodeState.KIND_DUMMY);
        ns2.setParent(rootNode);
        ns2.setChild(rootNode);
        ns2.setOriginal(h);
        stateOf(h).setOriginal(rootNode);

        setState(rootNode, ns2);
        graph.setCenter(rootNode, new YPoint(hcx, hcy));
      }
    }
  }

  /**
   * Assigns a new state for an original node to each node.
   */
  private void initNodeStates() {
    INodeCursor nc = graph.getNodeCursor();

    for(; nc.ok(); nc.next())
     {
      Node v = nc.node();
      NodeState ns = new NodeState(this, NodeState.KIND_ORIGINAL);
      nodeStates.set(v, ns);
    }
  }

  private void initParents()
   {
    // Every node must have an entry in this provider; a missing provider makes the get call fail.
    IDataProvider parents = graph.getDataProvider(RadialLayout.ycc);

    INodeCursor nc = graph.getNodeCursor();

    for(; nc.ok(); nc.next())
     {
      Node v = nc.node();
      stateOf(v).setRootRef((Node)parents.get(v));
    }
  }

  private NodeState stateOf(Node v) {
    return (NodeState)nodeStates.get(v);
  }

  private void setState(Node n, NodeState ns) {
    nodeStates.set(n, ns);
  }

  /**
   * Per-node bookkeeping shared by original nodes and their dummies; which fields are used depends
   * on the kind.
   */
  static class NodeState
    {
    public final static int KIND_DUMMY = 0;
    public final static int KIND_ORIGINAL = 1;

    // The kind of node this wrapper instance stands for.
    private int kind;
    private int level;
    // For dummies the node in the graph they stand for,
    // for original nodes their associated dummy node.
    private Node original;

    // "real" parent node - for dummies only
    private Node parent;

    // child node in tree - for dummies only
    private Node child;

    // left bend node - for dummies only
    private Node leftBend;

    // right bend node - for dummies only
    private Node rightBend;

    // sibling node - for dummies only
    private Node sibling;

    // rootReference node - for original nodes
    private Node rootRef;

    private final EdgeBundlingStage owner;

    /**
     * Creates a new wrapper instance for a node.
     */
    public NodeState(EdgeBundlingStage stage, int kind)
      {
      this.owner = stage;
      this.kind = kind;
      }

    Node getParent() {
      return parent;
    }

    void setParent(Node parent) {
      this.parent = parent;
    }


    void setChild(Node child) {
      this.child = child;
    }

    Node getChild() {
      return child;
    }

    Node getSibling() {
      return sibling;
    }

    void setSibling(Node sibling) {
      this.sibling = sibling;
    }

    Node getRightBend() {
      return rightBend;
    }

    void setRightBend(Node rightBend) {
      this.rightBend = rightBend;
    }

    Node getLeftBend() {
      return leftBend;
    }

    void setLeftBend(Node leftBend) {
      this.leftBend = leftBend;
    }

    Node getRootRef() {
      return rootRef;
    }

    void setRootRef(Node rootRef) {
      this.rootRef = rootRef;
    }

    Node getOriginal() {
      return this.original;
    }

    void setOriginal(Node original) {
      this.original = original;
    }

    int getLevel() {
      return this.level;
    }

    void setLevel(int level) {
      this.level = level;
    }

    int getKind() {
      return this.kind;
    }
  }
  }
