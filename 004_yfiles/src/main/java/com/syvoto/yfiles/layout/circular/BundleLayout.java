package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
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
import com.syvoto.yfiles.layout.tree.TreeBundleLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the layouts that draw edges as bundles: the nodes of a tree get dummy nodes that are linked to
 * parallel trees, and each bundled edge follows the dummy nodes from its source up to the common ancestor and
 * down again to its target. Edges that share parts of this way are drawn close together.
 * <p>
 * Subclasses create the dummy nodes and their {@link NodeTag tags} and compute the points of an edge in
 * {@link #computeBundlePoints(Edge, double, boolean)}.
 * </p>
 */
abstract class BundleLayout implements ILayoutAlgorithm {
  /**
   * Key of the data provider that holds the {@link EdgeBundling} instance for the graph.
   */
  static final Object edgeBundlingKey = "y.layout.circular.EDGE_BUNDLING_DPKEY";

  /**
   * The climbing direction for the tree of the counterpart dummies.
   */
  static final byte COUNTERPART_TREE = 0;
  /**
   * The climbing direction for the tree of the partner dummies.
   */
  static final byte PARTNER_TREE = 1;
  /**
   * The climbing direction for the tree of the origin dummies.
   */
  static final byte ORIGIN_TREE = 2;

  /**
   * The graph that holds the tree and the dummy nodes.
   */
  protected LayoutGraph graph;

  /**
   * Maps the nodes of {@link #graph} to their {@link NodeTag}.
   */
  protected INodeMap nodeMap;

  /**
   * The bundling settings of the current run.
   */
  protected EdgeBundling bundling;

  /**
   * Computes the points an edge passes on its way through the dummy trees, from the center of its source to the
   * center of its target.
   * @param e the edge
   * @param strength the bundling strength; 0 gives straight lines and 1 follows the dummy nodes exactly
   * @param useSource <code>true</code> if the edge direction is considered, i.e. the way starts at the source
   */
  protected abstract YPoint[] computeBundlePoints(Edge e, double strength, boolean useSource);

  /**
   * Gives every node of {@link #graph} a tag of an original node.
   */
  protected void initNodeTags() {
    // Only the nodes present now are tagged. Nodes added later need their own tag, because
    // parentOf and findCommonAncestor dereference the tag without a null check.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      setNodeTag(nc.node(), new NodeTag(NodeTag.ORIGINAL));
    }
  }

  /**
   * Returns the tag of the given node.
   */
  protected NodeTag nodeTag(Node node) {
    return (NodeTag) nodeMap.get(node);
  }

  /**
   * Sets the tag of the given node.
   */
  protected void setNodeTag(Node node, NodeTag tag) {
    nodeMap.set(node, tag);
  }

  /**
   * Returns whether the given node is a dummy node created for the bundling.
   */
  protected boolean isDummy(Node node) {
    NodeTag tag = nodeTag(node);
    // A node without a tag counts as not a dummy.
    return tag != null && tag.getType() == NodeTag.DUMMY;
  }

  /**
   * Returns the parent of the given dummy node in the given tree. A dummy node belongs to one of the trees only;
   * if it has no parent in the given tree, it climbs the tree it belongs to.
   */
  private Node parentOf(Node node, byte tree) {
    NodeTag tag = nodeTag(node);
    Node parent;
    // Any tree value besides the two named ones climbs the origin tree.
    if (tree == COUNTERPART_TREE) {
      parent = tag.getDummyParent();
    } else if (tree == PARTNER_TREE) {
      parent = tag.getPartnerParent();
    } else {
      parent = tag.getOriginParent();
    }
    // The fallback takes the first non-null parent in the order counterpart, partner, origin. If
    // all are null, the node is a root and the climb ends.
    if (parent == null) {
      if (tag.getDummyParent() != null) {
        parent = tag.getDummyParent();
      } else if (tag.getPartnerParent() != null) {
        parent = tag.getPartnerParent();
      } else {
        parent = tag.getOriginParent();
      }
    }
    return parent;
  }

  private static byte startTree(byte mode) {
    // Every mode other than 0 makes both ends climb the origin tree.
    return mode == 0 ? COUNTERPART_TREE : ORIGIN_TREE;
  }

  private static byte endTree(byte mode) {
    return mode == 0 ? PARTNER_TREE : ORIGIN_TREE;
  }

  /**
   * Returns the dummy node on the way from <code>start</code> to the root that stands for the lowest common
   * ancestor of the nodes of <code>start</code> and <code>end</code>. With mode 0 the start climbs the
   * counterpart tree and the end the partner tree, otherwise both climb the origin tree.
   */
  protected Node findCommonAncestor(Node start, Node end, byte mode) {
    // the original nodes on the way from start to the root, with the dummy that stands for them
    HashMap startWay = new HashMap();
    // Ends as the last node of the start's way, i.e. its root, which is returned if the two ways
    // never meet.
    Node top = start;
    for (Node n = start; n != null; n = parentOf(n, startTree(mode))) {
      Object original = nodeTag(n).getCounterpart();
      // Only the first, lowest dummy per original node is kept, so the returned ancestor is the
      // one nearest to start.
      if (!startWay.containsKey(original)) {
        startWay.put(original, n);
      }
      top = n;
    }
    // The end side climbs upward, so its first hit is the lowest common original node.
    for (Node n = end; n != null; n = parentOf(n, endTree(mode))) {
      Node common = (Node) startWay.get(nodeTag(n).getCounterpart());
      if (common != null) {
        return common;
      }
    }
    // The trees meet at the root at the latest.
    return top;
  }

  /**
   * Returns the dummy nodes from <code>start</code> up to <code>end</code> (both included) in the given tree. The
   * way also ends at a dummy node that stands for the same node as <code>end</code>, or at the root.
   */
  protected NodeList collectPath(Node start, Node end, byte tree) {
    NodeList path = new NodeList();
    // Matching by original node lets a path stop at the right level even when it climbs a
    // different tree than the one end belongs to.
    Object endOriginal = nodeTag(end).getCounterpart();
    for (Node n = start; n != null; n = parentOf(n, tree)) {
      path.add(n);
      // If neither condition ever holds, the path runs up to the root.
      if (n == end || nodeTag(n).getCounterpart() == endOriginal) {
        break;
      }
    }
    return path;
  }

  /**
   * Replaces the paths of the given edges by the smoothed bundle points. The dummy nodes must still be in
   * {@link #graph}.
   */
  protected void prepareBundles(LayoutGraph layoutGraph, EdgeList bundledEdges) {
    for (IEdgeCursor ec = bundledEdges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Self-loops are left with their existing path.
      if (e.isSelfLoop()) {
        continue;
      }
      EdgeBundleDescriptor descriptor = getBundleDescriptor(layoutGraph, e);
      YPoint[] points = computeBundlePoints(e, bundling.getBundlingStrength(), descriptor.isDirectionConsiderationEnabled());

      IEdgeLayout el = layoutGraph.getLayout(e);
      // Old bends and port offsets are dropped. The ports go to the node centers because the
      // bundle points start and end there.
      el.clearPoints();
      layoutGraph.setSourcePointRel(e, YPoint.ORIGIN);
      layoutGraph.setTargetPointRel(e, YPoint.ORIGIN);
      // The first and last points are the node centers, which coincide with the ports set above.
      ArrayList smoothed = TreeBundleLayout.postProcess(points, true);
      // The first and last points are skipped. With fewer than three smoothed points no bend is
      // added and the edge stays straight.
      for (int i = 1; i < smoothed.size() - 1; i++) {
        YPoint p = (YPoint) smoothed.get(i);
        el.addPoint(p.x, p.y);
      }
    }
  }

  /**
   * Fits bezier curves with the given maximum error to those edges of the cursor whose descriptor enables
   * bezier fitting.
   */
  protected void routeBundledEdges(LayoutGraph layoutGraph, IEdgeCursor bundledEdges, double maximumError) {
    // No core layout is given; the stage is used only for its curve fitting on the graph.
    CurveFittingLayoutStage curveFitting = new CurveFittingLayoutStage((ILayoutAlgorithm) null);
    curveFitting.setMaximumError(maximumError);
    Object affectedKey = curveFitting.getAffectedEdgesDpKey();
    IEdgeMap selectedEdges = Maps.createHashedEdgeMap();
    boolean anyFitted = false;
    // This loop consumes the cursor, so the caller cannot iterate it again without resetting it.
    for (; bundledEdges.ok(); bundledEdges.next()) {
      Edge e = bundledEdges.edge();
      if (getBundleDescriptor(layoutGraph, e).isBezierFittingEnabled()) {
        selectedEdges.setBool(e, true);
        anyFitted = true;
      }
    }
    // The stage runs only if at least one edge asks for bezier fitting.
    if (anyFitted) {
      layoutGraph.addDataProvider(affectedKey, selectedEdges);
      curveFitting.applyLayout(layoutGraph);
      layoutGraph.removeDataProvider(affectedKey);
    }
  }

  /**
   * Returns the bundle descriptor of the edge, or a copy of the default descriptor if none is registered.
   */
  private EdgeBundleDescriptor getBundleDescriptor(LayoutGraph layoutGraph, Edge e) {
    IDataProvider dp = layoutGraph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    EdgeBundleDescriptor descriptor = dp != null ? (EdgeBundleDescriptor) dp.get(e) : null;
    return descriptor != null ? descriptor : new EdgeBundleDescriptor(bundling.getDefaultBundleDescriptor());
  }

  /**
   * Returns the point at the given distance from the center of <code>node</code> in the direction of the center
   * of <code>target</code>. If both centers coincide, the point lies in the direction of the lower right corner of
   * a box of the given width and height around the center.
   */
  static YPoint pointTowards(LayoutGraph graph, Node node, Node target, double width, double height,
      double distance) {
    YPoint center = graph.getCenter(node);
    YPoint other = graph.getCenter(target);
    double dx = other.x - center.x;
    double dy = other.y - center.y;
    double length = Math.sqrt(dx * dx + dy * dy);
    // If the centers coincide, the direction falls back to (width, height). For width 30, height
    // 40 and distance 10 the point is center + (6, 8).
    if (length == 0) {
      dx = width;
      dy = height;
      length = Math.sqrt(dx * dx + dy * dy);
      // With zero width and height there is no direction at all, so the center itself is returned.
      if (length == 0) {
        return center;
      }
    }
    // For centers (0, 0) and (3, 4) and distance 10, this gives (6, 8).
    return new YPoint(center.x + dx / length * distance, center.y + dy / length * distance);
  }

  /**
   * Turns the points of a way into bend points: the inner points are pulled toward the straight line between the
   * first and the last point, the less the higher the strength is.
   */
  static YPoint[] toBendPoints(ArrayList path, double strength) {
    return TreeBundleLayout.calculateKnots(path, strength);
  }

  /**
   * The bundling data of a node: the node it stands for, its parent in the tree and its links in the trees of
   * dummy nodes.
   */
  static class NodeTag {
    /**
     * The type of the tags of dummy nodes.
     */
    static final int DUMMY = 0;
    /**
     * The type of the tags of the original nodes.
     */
    static final int ORIGINAL = 1;

    private final int type;
    private Node parent;
    private Node counterpart;
    private Node partner;
    private Node origin;
    private Node dummyParent;
    private Node partnerParent;
    private Node originParent;

    /**
     * The type is DUMMY or ORIGINAL and is fixed for the tag's lifetime.
     */
    NodeTag(int type) {
      this.type = type;
    }

    int getType() {
      return type;
    }

    /**
     * The parent of an original node in the tree.
     */
    Node getParent() {
      return parent;
    }

    void setParent(Node parent) {
      this.parent = parent;
    }

    /**
     * For an original node the dummy node that stands for it; for a dummy node the original node.
     */
    Node getCounterpart() {
      return counterpart;
    }

    void setCounterpart(Node counterpart) {
      this.counterpart = counterpart;
    }

    /**
     * The dummy node the way continues at on the other side.
     */
    Node getPartner() {
      return partner;
    }

    void setPartner(Node partner) {
      this.partner = partner;
    }

    /**
     * The dummy node at the center of the original node.
     */
    Node getOrigin() {
      return origin;
    }

    void setOrigin(Node origin) {
      this.origin = origin;
    }

    /**
     * The parent in the tree of the counterpart dummies.
     */
    Node getDummyParent() {
      return dummyParent;
    }

    void setDummyParent(Node dummyParent) {
      this.dummyParent = dummyParent;
    }

    /**
     * The parent in the tree of the partner dummies.
     */
    Node getPartnerParent() {
      return partnerParent;
    }

    void setPartnerParent(Node partnerParent) {
      this.partnerParent = partnerParent;
    }

    /**
     * The parent in the tree of the origin dummies.
     */
    Node getOriginParent() {
      return originParent;
    }

    void setOriginParent(Node originParent) {
      this.originParent = originParent;
    }
  }
}
