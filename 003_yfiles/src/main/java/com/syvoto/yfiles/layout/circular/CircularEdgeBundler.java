/*
 * Routes the bundled edges of a circular layout along a tree. applyLayout reads the EdgeBundling
 * from layoutGraph and collects the edges whose descriptor is bundled and that are not already set
 * in bundledEdgeMap. Only if there are any does it build helper structure on the tree graph passed
 * in. Each tree node with a parent gets three dummy nodes and the root gets one, and
 * connectDummyEdges links the dummies into three chains that meet at the root dummy.
 * computeBundlePoints chooses chains for each edge, walks from the source's dummy to a common
 * ancestor and on to the target's dummy, and turns the dummy centres it visits into bend points.
 * The inherited graph and nodeMap fields and the node tags are shared state, filled in the order
 * applyLayout calls its helpers.
 */
package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.EdgeBundleDescriptor;
import com.syvoto.yfiles.layout.EdgeBundling;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.tree.BalloonLayout;

import java.util.ArrayList;
import java.util.HashSet;

import javax.annotation.Nonnull;

class CircularEdgeBundler extends BundleLayout {
  /**
   * Used to specify which edges are reversed. The corresponding EdgeMap must return a Boolean with
   * value true.
   */
  static final EdgeDpKey<Boolean> reversedEdgesKey = BalloonLayout.REVERSED_EDGES_DPKEY;

  /**
   * Holds the tree root found by linkTreeParents until createDummyNodes replaces it with the
   * root's single dummy node, which computeBundlePoints compares against.
   */
  private Node rootNode;
  /** Stores the edges that are marked as reversed. */
  private HashSet reversedEdges;
  /**
   * Every node made by createDummyNodes: three for each non-root node and one for the root.
   */
  private NodeList dummyNodes;

  /**
   * Graph whose edges are bundled and whose node centres begin and end each route; it is separate
   * from the inherited graph, which applyLayout sets to its argument.
   */
  private LayoutGraph layoutGraph;
  /** The specific bundled edge map used to determine which edges to bundle. */
  private IEdgeMap bundledEdgeMap;

  CircularEdgeBundler(LayoutGraph layoutGraph, IEdgeMap bundledEdgeMap) {
    this.layoutGraph = layoutGraph;
    this.bundledEdgeMap = bundledEdgeMap;
  }

  /**
   * With no provider registered the set is empty, so every edge counts as not reversed.
   */
  private static HashSet collectReversedEdges(Graph graph) {
    HashSet set = new HashSet();
    IDataProvider reversedIDP = graph.getDataProvider(reversedEdgesKey);
    if (reversedIDP == null) {
      return set;
    }

    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (reversedIDP.getBool(e)) {
        set.add(e);
      }
      ec.next();
    }

    return set;
  }

  /**
   * Reads the bundling field, so applyLayout must assign it before calling this.
   */
  private EdgeList collectBundledEdges(Graph graph) {
    EdgeBundleDescriptor defaultDescriptor = bundling.getDefaultBundleDescriptor();
      IDataProvider descriptorIDP = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);

      EdgeList list = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeBundleDescriptor descriptor = bundleDescriptorOf(e, descriptorIDP, defaultDescriptor);
      if (descriptor.isBundled()) {
        // First check: is the original edge not bundled?
        if (bundledEdgeMap == null || !bundledEdgeMap.getBool(e)) {
          list.add(e);
        }
      }
    }

    return list;
  }

  /**
   * Falls back to the default both when no provider is registered and when the provider returns
   * null for the edge.
   */
  private EdgeBundleDescriptor bundleDescriptorOf(Edge e, IDataProvider descriptorIDP,
    EdgeBundleDescriptor defaultDescriptor) {
    if (descriptorIDP == null) {
      return defaultDescriptor;
    }
    EdgeBundleDescriptor descriptor = (EdgeBundleDescriptor) descriptorIDP.get(e);
    return descriptor != null ? descriptor : defaultDescriptor;
  }

  /**
   * Takes a vector of length radius from center, turned a quarter of pi off the line between
   * center and curCenter, and uses the distance from curCenter to its tip as the limit; point
   * counts as on the far side when it is closer to curCenter than that.
   */
  private static boolean isOnFarSide(YPoint point, YPoint center, YPoint curCenter, double radius) {
    YVector v = new YVector(curCenter, center);
    v = v.rotate(0.25 * Math.PI);
    v.norm();
    v.scale(radius);

    double limit = curCenter.distanceTo(center.x + v.getX(), center.y + v.getY());

    return point.distanceTo(curCenter) < limit;
  }

  /**
   * Bends and draws bundled edges for the circular layout.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    // The bundling comes from layoutGraph, not from the argument; a missing provider or a value of
    // another type throws before anything changes.
    IDataProvider idp = layoutGraph.getDataProvider(edgeBundlingKey);
    if (idp == null || (!(idp.get(layoutGraph) instanceof EdgeBundling))) {
      throw new IllegalStateException("No DataProvider holding EdgeBundling instance registered");
    }
    bundling = (EdgeBundling) idp.get(layoutGraph);

    EdgeList bundledEdges = collectBundledEdges(layoutGraph);
    // With no bundled edges, neither graph is touched.
    if (!bundledEdges.isEmpty()) {

      // layout graph and node maps are later needed in helper methods
      this.graph = graph;
      nodeMap = graph.createNodeMap();
      this.reversedEdges = collectReversedEdges(graph);

      // Order matters: linkTreeParents sets the parents that createDummyNodes and
      // connectDummyEdges read, and connectDummyEdges needs the dummies and tags that
      // createDummyNodes makes.
      initNodeTags();
      linkTreeParents();

      createDummyNodes();
      connectDummyEdges();

      // computeBundlePoints reads the tags and centres of the dummies, so prepareBundles runs
      // while they still exist.
      prepareBundles(layoutGraph, bundledEdges);

      // delete dummy nodes
      removeDummyNodes();

      routeBundledEdges(layoutGraph, bundledEdges.edges(), 4.0);

      graph.disposeNodeMap(nodeMap);
      // keep the graph, but dispose our node tag mapping
    }
  }

  /**
   * Each edge added by connectDummyEdges runs between two of these nodes.
   */
  private void removeDummyNodes() {
    for (int i = 0; i < dummyNodes.size(); i++) {
      graph.removeNode((Node) dummyNodes.get(i));
    }
  }

  /**
   * Calculates bendpoints for a single edge
   *
   * @param e original edge
   */
  @Override
  protected YPoint[] computeBundlePoints(Edge e, double minimumLength, boolean useSource) {
    Node v = e.source();
    Node w = e.target();
    CircularLayoutGraph g = (CircularLayoutGraph) graph;
    // The group node of each endpoint maps to its counterpart dummy, or to the root dummy for the
    // root.
    Node start = nodeTag(g.getGroupNode(v)).getCounterpart();
    Node end = nodeTag(g.getGroupNode(w)).getCounterpart();
    // selects the dummy nodes the route starts and ends at
    int mode;

    // Mode 2 puts both ends on the origin chain; mode 1 moves the start onto the partner chain,
    // which points away from the root; mode 0 moves the end there instead.
    if (!useSource) {
      mode = 2;
    } else if (reversedEdges.contains(e)) {
      mode = 1;
    } else {
      mode = 0;
    }

    if (mode == 0) {
      end = nodeTag(end).getPartner();
    } else if (mode == 1) {
      start = nodeTag(start).getPartner();
    } else {
      end = nodeTag(end).getOrigin();
      start = nodeTag(start).getOrigin();
    }

    Node level = findCommonAncestor(start, end, (byte) mode);

    NodeList startWay = collectPath(start, level, mode == 0 ? (byte) 0 : (byte) 2);

    // In mode 0 the two halves lie on different chains, so the end path stops at the ancestor's
    // partner; the root dummy is its own partner.
    if (mode == 0 && level != rootNode) {
      level = nodeTag(level).getPartner();
    }
    NodeList endWay = collectPath(end, level, mode == 0 ? (byte) 1 : (byte) 2);

    // The end path is appended in reverse so the way runs from source to target. A node is dropped
    // when its partner is already on the start path, which removes the second copy of the meeting
    // point.
    HashSet sw = new HashSet(startWay);
    Node[] ew = endWay.toNodeArray();

    for (int j = ew.length - 1; j >= 0; j--) {
      Node c = ew[j];
      NodeTag ctag = nodeTag(c);
      if (!sw.contains(ctag.getPartner())) {
        startWay.add(c);
      }
    }

    ArrayList path = new ArrayList();
    path.add(layoutGraph.getCenter(v));
    for (int i = 0; i < startWay.size(); i++) {
      Node node = (Node) startWay.get(i);

      Node c = nodeTag(node).getCounterpart();
      double width = graph.getSize(c).getWidth();
      double height = graph.getSize(c).getHeight();

      // Each dummy is sized by its tree node: 40 by 30 gives radius 20.
      double radius = Math.max(width, height) / 2.0;

      YPoint curCenter = g.getCenter(node);
      if ((i == 0 || i == startWay.size() - 1)) {
        final Node leaf = i == 0 ? (Node) startWay.get(i + 1) : (Node) startWay.get(i - 1);
        c = nodeTag(leaf).getCounterpart();
        double radius2 = Math.max(graph.getSize(c).getWidth(), graph.getSize(c).getHeight()) / 2;

        // distance is the gap between the two circles. Centres 200 apart with radii 20 and 10 give
        // 170, so the factor is 42.5; centres 80 apart give 50, and since 12.5 is not above 20 the
        // factor is 20.2.
        final double distance = g.getCenter(node).distanceTo(g.getCenter(leaf)) - radius - radius2;
        double scalingFactor = distance / 4 > radius ? distance / 4 : radius * 1.01;

        YPoint innerPoint = BundleLayout.pointTowards(graph, node, leaf, width, height, scalingFactor);

        // If the endpoint lies on the neighbour's side, the dummy centre is skipped; otherwise the
        // centre comes before the inner point at the start and after it at the end, keeping travel
        // order. The inner point is added only when the gap exceeds 50.
        if (isOnFarSide(layoutGraph.getCenter(i == 0 ? v : w), g.getCenter(node), innerPoint,
                radius)) {
          if (distance > 50) {
            path.add(innerPoint);
          }
        } else if (i == 0) {
          path.add(curCenter);
          if (distance > 50) {
            path.add(innerPoint);
          }
        } else {
          if (distance > 50) {
            path.add(innerPoint);
          }
          path.add(curCenter);
        }
      } else {
        // An inner dummy contributes a point on the bisector between the directions to its
        // neighbours, 1.3 radii from its centre (26 for radius 20). The code rotates v0 when its
        // angle to v1 is at most pi, else v1.
        YVector v0 = new YVector(g.getCenter((Node) startWay.get(i - 1)), g.getCenter(node));
        YVector v1 = new YVector(g.getCenter((Node) startWay.get(i + 1)), g.getCenter(node));
        double angle;
        YVector a;
        if (YVector.angle(v0, v1) <= Math.PI) {
          a = v0;
          angle = YVector.angle(v0, v1);
        } else {
          a = v1;
          angle = YVector.angle(v1, v0);
        }

        a = a.rotate(angle / 2);
        a.norm();
        a.scale(radius * 1.3);
        path.add(new YPoint(curCenter.x + a.getX(), curCenter.y + a.getY()));
      }

      // Uses the midpoint of the two centres unless it falls within either radius; then the point
      // goes half way across the gap. With centres 60 apart and radii 20 and 30, the midpoint is
      // 30 away, so tmp2 is 10 and the factor is 25.
      if (i != (startWay.size() - 1)) {
        Node u = (Node) startWay.get(i + 1);
        YPoint p1 = graph.getCenter(u);
        YPoint tmp = new YPoint((curCenter.x + p1.x) / 2,
                                (curCenter.y + p1.y) / 2);

        c = nodeTag(u).getCounterpart();
        double radiusEnd = Math.max(graph.getSize(c).getWidth(),
                graph.getSize(c).getHeight()) / 2;

        if (tmp.distanceTo(curCenter) <= radius || tmp.distanceTo(curCenter) <= radiusEnd) {
          double tmp2 = curCenter.distanceTo(p1) - radius - radiusEnd;
          tmp = BundleLayout.pointTowards(graph, node, u, width, height, radius + tmp2 * 0.5);
          path.add(tmp);
        } else {
          path.add(tmp);
        }
      }
    }

    YPoint lastPoint = layoutGraph.getCenter(e.target());
    path.add(lastPoint);

    return BundleLayout.toBendPoints(path, minimumLength);
  }

  /**
   * Iterates an array taken before any dummy exists, so dummies get no dummies of their own. The
   * counterpart and the partner name each other as partner, and all three dummies share the origin
   * and point back to the tree node.
   */
  private void createDummyNodes() {
    dummyNodes = new NodeList();

    for (Node v : graph.getNodeArray()) {
      final double nodeX = graph.getCenterX(v);
      final double nodeY = graph.getCenterY(v);
      final NodeTag vtag = nodeTag(v);
      if (vtag.getParent() != null) {
        final Node left = graph.createNode();
        final Node right = graph.createNode();
        final Node origin = graph.createNode();
        dummyNodes.add(left);
        dummyNodes.add(right);
        dummyNodes.add(origin);
        NodeTag yfxTag = new NodeTag(0);
        yfxTag.setPartner(right);
        yfxTag.setOrigin(origin);
        yfxTag.setCounterpart(v);
        vtag.setCounterpart(left);
        NodeTag ctag1 = new NodeTag(0);
        ctag1.setPartner(left);
        ctag1.setOrigin(origin);
        ctag1.setCounterpart(v);
        NodeTag ctag2 = new NodeTag(0);
        ctag2.setPartner(origin);
        ctag2.setOrigin(origin);
        ctag2.setCounterpart(v);
        setNodeTag(left, yfxTag);
        setNodeTag(right, ctag1);
        setNodeTag(origin, ctag2);

        final double DELTA = 10;
        graph.setCenter(origin, new YPoint(nodeX, nodeY));
        graph.setCenter(left, new YPoint(nodeX - DELTA, nodeY - DELTA));
        graph.setCenter(right, new YPoint(nodeX + DELTA, nodeY + DELTA));
      } else {
        // rootNode now changes from the tree root to this dummy, which is its own partner and
        // origin.
        rootNode = graph.createNode();
        dummyNodes.add(rootNode);

        NodeTag yfxTag = new NodeTag(0);
        yfxTag.setPartner(rootNode);
        yfxTag.setOrigin(rootNode);
        yfxTag.setCounterpart(v);
        vtag.setCounterpart(rootNode);

        setNodeTag(rootNode, yfxTag);
        graph.setCenter(rootNode, new YPoint(nodeX, nodeY));
      }
    }
  }

  /**
   * Treats every edge as pointing from parent to child; the root from Trees.getRoot is then reset
   * to have no parent, which is how createDummyNodes recognises it.
   */
  private void linkTreeParents() {
    rootNode = Trees.getRoot(graph);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node fromNode = e.source();
      Node toNode = e.target();
      nodeTag(toNode).setParent(fromNode);
    }
    nodeTag(rootNode).setParent(null);
  }

  /**
   * Per child, adds edges from the child's counterpart to the parent's counterpart, from the
   * parent's partner to the child's partner, and from the child's origin to the parent's origin.
   * The variables left and right hold the parent's partner and origin; at the root both are the
   * root dummy.
   */
  private void connectDummyEdges() {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node c = nc.node();
      // The cursor also visits the dummies.
      if (isDummy(c)) {
        continue;
      }

      NodeTag ctag = nodeTag(c);
      Node p = ctag.getParent();
      if (p == null) {
        continue;
      }

      Node pOrg = nodeTag(p).getCounterpart();
      NodeTag ptag = nodeTag(pOrg);
      Node left = ptag.getPartner();
      Node right = ptag.getOrigin();

      c = ctag.getCounterpart();
      ctag = nodeTag(c);
      Node childLeft = ctag.getPartner();
      Node childRight = ctag.getOrigin();
      // Each dummy of the child records the matching dummy of the parent, in step with the edges
      // created below.
      ctag.setDummyParent(pOrg);

      nodeTag(childLeft).setPartnerParent(left);
      nodeTag(childRight).setOriginParent(right);

      graph.createEdge(c, pOrg);
      graph.createEdge(left, childLeft);
      graph.createEdge(childRight, right);
    }
  }
}
