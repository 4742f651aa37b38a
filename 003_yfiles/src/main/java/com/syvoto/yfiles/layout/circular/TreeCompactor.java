package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Bfs;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.Comparator;
import java.util.HashMap;

class TreeCompactor extends MultiStageLayout {

  // key to access the shape of nodes
  // Integer
  public static final NodeDpKey<Integer> nodeShapeKey =
      new NodeDpKey<>(
          java.lang.Integer.class,
          com.syvoto.yfiles.layout.circular.TreeCompactor.class,
          "TreeCompactor",
          "NodeShapeDpKey");
  // key to access the label boxes of nodes
  // List
  public static final NodeDpKey<YList> nodeLabelBoxesKey =
      new NodeDpKey<>(
          com.syvoto.yfiles.algorithms.YList.class,
          com.syvoto.yfiles.layout.circular.TreeCompactor.class,
          "TreeCompactor",
          "NodeToLabelBoxesDpKey");
  // key to access the additional segments of multi edges
  // List
  public static final EdgeDpKey<YList> edgeMultiEdgesKey =
      new EdgeDpKey<>(
          com.syvoto.yfiles.algorithms.YList.class,
          com.syvoto.yfiles.layout.circular.TreeCompactor.class,
          "TreeCompactor",
          "EdgeToMultiEdgesDpKey");

  public static final byte nodeKind = 0;
  public static final byte edgeKind = 1;

  // the minimal length of a translation step; steps are halved until they get shorter
  private static final double gapUnit = 10;

  // the threshold for comparing the subtree areas of two nodes
  private static final double angleThreshold = 100;

  /* The tree specified by this managed layout. */
  private LayoutGraph layoutGraph;

  /* The intersections that already exist before subtrees are moved. */
  private HashMap intersectionCache;

  // *********************************/
  // other stuff for the node shapes
  // *********************************/
  private IDataProvider nodeTypeProvider;
  private IDataProvider nodeLabelBoxesProvider;
  private IDataProvider edgeMultiEdgesProvider;

  // *********************************/
  // parameters for intersection checks
  // *********************************/

  // the minimal length of a connecting edge and of its multi edge segments
  private int minDistance = 10;

  // the minimal distance between two nodes
  private int nodeSpacing = 10;

  // the minimal distance between a node and an edge
  private int clearance = 1;

  /* indices to use for the relocate list */
  private byte ownListIndex = 0;
  private byte otherListIndex = 1;

  /* indices of different item kinds */
  private static final byte ITEM_KIND_NODE = 0;
  private static final byte ITEM_KIND_EDGE = 1;
  private static final byte ITEM_KIND_LABEL = 2;

  // *********************************/
  // Getters and Setters for parameters
  // *********************************/
  /**
   * Returns the minimal length of a connecting edge and of its multi edge segments.
   */
  public int getMinDistance() {
    return minDistance;
  }

  /**
   * Stores the minimal length of a connecting edge and of its multi edge segments.
   */
  public void setMinDistance(int minDistance) {
    this.minDistance = minDistance;
  }

  /**
   * Returns the minimal distance between a node and a node.
   */
  public int getNodeSpacing() {
    return nodeSpacing;
  }

  /**
   * Stores the minimal distance between a node and a node.
   */
  public void setNodeSpacing(int nodeSpacing) {
    this.nodeSpacing = nodeSpacing;
  }


  // **********************/
  // Helper
  // **********************/
  private YList getNodeLabelBoxes(Node node) {
    return nodeLabelBoxesProvider == null ? null : (YList) nodeLabelBoxesProvider.get(node);
  }

  private YList getEdgeMultiEdges(Edge edge) {
    return
        edgeMultiEdgesProvider == null ? null : (YList) edgeMultiEdgesProvider.get(edge);
  }

  private boolean isPlainNode(Node node) {
    return nodeTypeProvider == null
        || nodeTypeProvider.getInt(node) == 0;
  }

  private boolean isGroupNode(Node node) {
    return nodeTypeProvider != null
        && nodeTypeProvider.getInt(node) == 1;
  }

  /**
   * Compacts the tree by moving each subtree along its connecting edge towards its parent as long
   * as no collisions occur. The tree's edges are directed away from the root while the subtrees
   * are moved and restored afterwards.
   */
  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    // Initial intersections are per run; a fresh map keeps pairs from earlier graphs out.
    intersectionCache = new HashMap();

    this.layoutGraph = graph;

    // get the data providers for node shape and nodes to labels maps
    nodeTypeProvider = graph.getDataProvider(nodeShapeKey);
    nodeLabelBoxesProvider = graph.getDataProvider(nodeLabelBoxesKey);
    edgeMultiEdgesProvider = graph.getDataProvider(edgeMultiEdgesKey);

    // adjust nodeSpacing and clearance
    nodeSpacing = Math.max(1, nodeSpacing);
    clearance = Math.max(1, clearance);

    Node root = findRoot();
    // directTree points every edge away from the root and returns the edges it flipped. Their
    // layouts are reversed here so the geometry stays consistent with the new direction, and both
    // are undone at the end.
    EdgeList edgesToReverse = Trees.directTree(graph, root);

    // Reverse the layout of the reversed edges
    IEdgeCursor edgesToReverseCursor = edgesToReverse.edges();
    while (edgesToReverseCursor.ok()) {
      LayoutGraphUtilities.reverseEdgeLayout(graph.getLayout(edgesToReverseCursor.edge()));
      edgesToReverseCursor.next();
    }

    // calculate the BFS numbers and the area sums of all subtrees. These are
    // used afterwards to sort the tree's nodes
    NodeList nodeList = new NodeList(graph.getNodeCursor());

    INodeMap bfs = graph.createNodeMap();
    assignBfsLayers(root, bfs);
    INodeMap subtreeAreas = graph.createNodeMap();
    computeSubtreeAreas(root, subtreeAreas);
    INodeMap nodeSlots = graph.createNodeMap();
    assignSlots(nodeSlots);
    nodeList.sort(new NodeOrderComparator(bfs, subtreeAreas, nodeSlots));

    // translate the subtrees of all nodes, starting with the nodes of maximum level
    // i.e. maximum distance to the root.
    // All items of the graph are collected once together with their initial intersections.
    YList translatedItems = collectItems();

    // stores the node centers before each translation step
    INodeMap translationNodeToCenter = graph.createNodeMap();

    INodeCursor nodeCursor = nodeList.nodes();
    while (nodeCursor.ok()) {
      Node n = nodeCursor.node();
      if (n != root) {
        // Nodes other than the root have exactly one incoming edge once the tree is directed, so
        // parentEdge is not null here.
        shiftSubtree(parentEdge(n), translationNodeToCenter, translatedItems);
      }
      nodeCursor.next();
    }

    // reverse the previously reversed edges
    edgesToReverseCursor = edgesToReverse.edges();
    while (edgesToReverseCursor.ok()) {
      Edge e = edgesToReverseCursor.edge();
      // The direction is reversed before the layout, matching the order used on the way in, and
      // the edges return to their caller given orientation.
      graph.reverseEdge(e);
      LayoutGraphUtilities.reverseEdgeLayout(graph.getLayout(e));
      edgesToReverseCursor.next();
    }

    // the calculated maps are not needed anymore, so they have to be destroyed
    graph.disposeNodeMap(translationNodeToCenter);
    graph.disposeNodeMap(nodeSlots);
    graph.disposeNodeMap(bfs);
    graph.disposeNodeMap(subtreeAreas);
  }

  // *******************************/
  // Tree functions
  // *******************************/
  private void assignSlots(INodeMap nodeSlots) {
    INodeCursor nodes = layoutGraph.getNodeCursor();
    while (nodes.ok()) {
      Node n = nodes.node();
      // Only nodes with more than four children get slots; all other nodes keep slot 0 from the
      // fresh map, which makes them tie on this key.
      if (n.outDegree() > 4) {
        // handle multi fan
        YPoint cNode = layoutGraph.getCenter(n);
        YPoint cParent = n.inDegree() > 0 ? layoutGraph.getCenter(n.firstInEdge().source()) : null;

        // The sweep starts at the direction toward the parent so the children are ordered around
        // the node starting there. The root has no parent and starts at PI.
        double offset = cParent == null ? Math.PI : angleBetween(cNode, cParent);

        // sort edges by angle
        AngleComparator comp = new AngleComparator(this, cNode, offset);
        EdgeList outEdges = new EdgeList(n.getOutEdgeCursor((Edge) null));
        outEdges.sort(comp);

        NodeList targets = new NodeList();
        IEdgeCursor ec = outEdges.edges();
        while (ec.ok()) {
          targets.add(ec.edge().target());
          ec.next();
        }

        // every second remaining target gets the current slot
        int slot = 1;
        while (!targets.isEmpty()) {
          boolean allocate = true;

          INodeCursor damn = targets.nodes();
          while (damn.ok()) {
            if (allocate) {
              // Removing through the cursor while iterating relies on the cursor staying valid
              // after removeAt; the allocate toggle alternates over the original sequence.
              nodeSlots.setInt(targets.removeAt(damn), slot);
            }

            allocate = !allocate;
            damn.next();
          }

          slot++;
        }
      }

      nodes.next();
    }
  }

  // *******************************/
  // helper functions
  // *******************************/

  /**
   * Returns the angle of the vector from s to e.
   */
  private static double angleBetween(YPoint s, YPoint e) {
    return Math.atan2((e.y - s.y), (e.x - s.x));
  }

  private YPoint midPoint(LineSegment line) {
    return YPoint.midPoint(line.getFirstEndPoint(), line.getSecondEndPoint());
  }

  /**
   * Moves the subtree rooted at the edge's target along the edge towards its source. The step
   * length is halved each time and a step is undone if it causes a collision.
   */
  private void shiftSubtree(Edge e, INodeMap translationMap, YList items) {
    Node head = e.target();
    // The flags are indexed by node index, so the graph must not gain or lose nodes during the
    // shift.
    boolean[] isSubTreeNode = new boolean[layoutGraph.nodeCount()];
    NodeList subtree = subtreeNodes(head);
    for (INodeCursor nc = subtree.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      isSubTreeNode[n.index()] = true;
    }

    // the remaining translation runs from the subtree root towards the parent
    LineSegment orgEdge = new LineSegment(
        layoutGraph.getTargetPointAbs(e),
        layoutGraph.getSourcePointAbs(e));

    LineSegment edge = orgEdge;

    // The protected area spans the subtree's node and label bounds swept along the full edge
    // vector and padded by nodeSpacing. Anything outside it cannot be reached by any step of this
    // shift.
    YRectangle protectedArea = expandedBounds(edge, subtree, nodeSpacing);
    // split items into those in the protected area that need intersection checks for the subtree
    // and those that need a check after the subtree has been relocated
    YList[] relocateList = classifyItems(isSubTreeNode, protectedArea, items);

    // The loop is a bisection on the remaining translation. Each step moves the subtree root to
    // the midpoint of the segment still left; on success the front half is consumed, on failure
    // the step is undone and the back half is dropped. For example, a 100 long edge tries 50, then
    // 75 or 25, and it stops once the remaining segment is at most gapUnit (10).
    while (edge.length() > gapUnit) {
      // The centers must be saved before every step because restoreCenters only restores the last
      // saved position, not the original one.
      saveCenters(subtree.nodes(), translationMap);

      YPoint center = edge.getFirstEndPoint();
      YPoint c = midPoint(edge);
      LayoutGraphUtilities
          .moveSubgraph(layoutGraph, subtree.nodes(), c.getX() - center.getX(),
              c.getY() - center.getY());
      // canRelocateEdge reads the already moved geometry, so the move has to happen before the
      // check and be reverted on failure.
      if (canRelocateEdge(e, relocateList)) {
        // A successful step keeps the remaining half toward the parent; the new first end point
        // equals the subtree root's new position.
        edge = new LineSegment(midPoint(edge), edge.getSecondEndPoint());
      } else {
        // A rejected step keeps the half nearer the current position, so the next try moves half
        // as far.
        edge = new LineSegment(edge.getFirstEndPoint(), midPoint(edge));
        restoreCenters(subtree.nodes(), translationMap);
      }
    }

  }

  // ***************************************************************************************
  // This method updates the geometry of the items affected by the subtree and determines
  // which items might need an intersection check while the subtree is moved.
  // ***************************************************************************************
  private YList[] classifyItems(boolean[] isSubTreeNode, YRectangle protectedArea, YList items) {
    final byte ITEM_KIND_ADD_TO_OWN = 0;
    final byte ITEM_KIND_ADD_TO_OTHER = 1;
    YList[] relocateList = new YList[2];
    relocateList[ownListIndex] = new YList();
    relocateList[otherListIndex] = new YList();

    for (ICursor ic = items.cursor(); ic.ok(); ic.next()) {
      PlaneItem item = (PlaneItem) ic.current();
      byte kind = -1;
      if (item.isNode()) {
        Node n = (Node) item.getOwner();

        if (isSubTreeNode[n.index()]) {
          // this node belongs to the subtree
          // its geometry has to be inflated by the node spacing
          YRectangle r = layoutGraph.getBoundingBox(n);
          YRectangle bb = inflateRectangle(r, nodeSpacing);
          item.setGeometry(bb);
          item.setLayoutBox(r);
          // The argument here is always true, because this branch only runs for subtree nodes.
          item.setAffected(isSubTreeNode[n.index()]);

          if (YRectangle.intersects(bb, protectedArea)) {
            kind = ITEM_KIND_ADD_TO_OWN;
          }
        } else if (item.isAffected()) {
          // this node once belonged to the subtree
          // its geometry has to be deflated to the node's real bounds
          YRectangle r = layoutGraph.getBoundingBox(n);
          item.setGeometry(r);
          item.setLayoutBox(r);
          item.setAffected(false);

          if (YRectangle.intersects(r, protectedArea)) {
            kind = ITEM_KIND_ADD_TO_OTHER;
          }
        }

        // node is not affected by the subtree
        if (kind == -1 && YRectangle.intersects(item.getBoundingBox(), protectedArea)) {
          kind = ITEM_KIND_ADD_TO_OTHER;
        }
      } else if (item.isLabel()) {
        // For labels the owner is a node, so its index selects the subtree flag.
        boolean cond1 = isSubTreeNode[((Node) item.getOwner()).index()];

        if (cond1 || item.isAffected()) {
          // the label's geometry is recomputed from its owner's center
          Node n = (Node) item.getOwner();
          YRectangle relativePos = item.getLayoutBox();

          // Label boxes are stored relative to the owner's center, so a moved owner only needs its
          // center re-added. For example, with center (100,50) and box (-10,20,30,8) the result is
          // (90,70,30,8).
          YRectangle geom = new YRectangle(
              layoutGraph.getCenterX(n) + relativePos.getX(),
              layoutGraph.getCenterY(n) + relativePos.getY(),
              relativePos.getWidth(),
              relativePos.getHeight());

          item.setGeometry(geom);
          item.setAffected(cond1);

          if (YRectangle.intersects(geom, protectedArea)) {
            if (cond1) {
              kind = ITEM_KIND_ADD_TO_OWN;
            } else {
              kind = ITEM_KIND_ADD_TO_OTHER;
            }
          }
        }

        // label is not affected by the subtree
        if (kind == -1 && YRectangle.intersects(item.getBoundingBox(), protectedArea)) {
          kind = ITEM_KIND_ADD_TO_OTHER;
        }
      } else {
        Edge beh = (Edge) item.getOwner();
        boolean sourceSubtreeIncident = isSubTreeNode[beh.source().index()];
        boolean targetSubtreeIncident = isSubTreeNode[beh.target().index()];
        boolean cond1 = sourceSubtreeIncident || targetSubtreeIncident;

        if (cond1 || item.isAffected()) {
          // this edge or a segment of this multi edge is incident to the subtree or once was
          // its geometry has to be updated to the edge's real geometry
          LineSegment ls =
              item.hasBendPath() ? item.getBendPath().toSegment(layoutGraph) : edgeSegment(beh);
          item.setGeometry(ls);
          item.setAffected(cond1);

          if (YRectangle.intersects(ls.getBoundingBox(), protectedArea)) {
            if (cond1) {
              kind = ITEM_KIND_ADD_TO_OWN;
            } else {
              kind = ITEM_KIND_ADD_TO_OTHER;
            }
          }
        }

        // edge is not affected by the subtree
        if (kind == -1 && YRectangle.intersects(item.getBoundingBox(), protectedArea)) {
          kind = ITEM_KIND_ADD_TO_OTHER;
        }
      }

      // add the item to its lists; items of the own list are added to the other list too
      switch (kind) {
        // The missing break is needed: an item in the own list must also be in the other list, so
        // the own case falls through to add it there as well.
        case ITEM_KIND_ADD_TO_OWN:
          relocateList[ownListIndex].add(item);
        case ITEM_KIND_ADD_TO_OTHER:
          relocateList[otherListIndex].add(item);
        default:
          break;
      }
    }

    return relocateList;
  }

  private YRectangle expandedBounds(LineSegment edge, NodeList nodes, double nodeToNodeDistance) {
    YPoint source = edge.getFirstEndPoint();
    YPoint target = edge.getSecondEndPoint();

    double dx = target.getX() - source.getX();
    double dy = target.getY() - source.getY();

    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      YRectangle box = nodeBounds(nc.node());
      // The sweep extends only toward the direction of travel; on each axis the side facing away
      // from the move keeps the original bound.
      if (dx > 0) {
        minX = Math.min(minX, box.getX());
        maxX = Math.max(maxX, box.getX() + box.getWidth() + dx);
      } else {
        minX = Math.min(minX, box.getX() + dx);
        maxX = Math.max(maxX, box.getX() + box.getWidth());
      }

      if (dy > 0) {
        minY = Math.min(minY, box.getY());
        maxY = Math.max(maxY, box.getY() + box.getHeight() + dy);
      } else {
        minY = Math.min(minY, box.getY() + dy);
        maxY = Math.max(maxY, box.getY() + box.getHeight());
      }
    }

    // For example, a box from 0 to 20 moved by dx=-30 spans -30..20, which becomes -40..30 with a
    // spacing of 10.
    return new YRectangle(minX - nodeToNodeDistance, minY - nodeToNodeDistance,
        maxX - minX + 2 * nodeToNodeDistance, maxY - minY + 2 * nodeToNodeDistance);
  }

  private YRectangle nodeBounds(Node n) {
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    INodeLayout st = layoutGraph.getLayout(n);

    minX = Math.min(minX, st.getX());
    minY = Math.min(minY, st.getY());
    maxX = Math.max(maxX, st.getX() + st.getWidth());
    maxY = Math.max(maxY, st.getY() + st.getHeight());

    // if labels are defined, then calculate the bounds of the label geometries too
    YList labels = getNodeLabelBoxes(n);
    if (labels != null && !labels.isEmpty()) {
      YPoint c = layoutGraph.getCenter(n);

      for (ICursor ic = labels.cursor(); ic.ok(); ic.next()) {
        YRectangle w = (YRectangle) ic.current();
        minX = Math.min(minX, c.getX() + w.getX());
        minY = Math.min(minY, c.getY() + w.getY());

        maxX = Math.max(maxX, c.getX() + w.getX() + w.getWidth());
        maxY = Math.max(maxY, c.getY() + w.getY() + w.getHeight());
      }
    }

    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  private void saveCenters(INodeCursor nc, INodeMap centerMap) {
    while (nc.ok()) {
      Node n = nc.node();
      YPoint oldCenter = layoutGraph.getCenter(n);
      centerMap.set(n, oldCenter);
      nc.next();
    }
  }

  private void restoreCenters(INodeCursor nc, INodeMap centerMap) {
    while (nc.ok()) {
      Node n = nc.node();
      YPoint oldCenter = (YPoint) centerMap.get(n);
      layoutGraph.setCenter(n, oldCenter);
      nc.next();
    }
  }

  private double nodeRadius(Node n) {
    return 0.5 * Math.max(layoutGraph.getWidth(n), layoutGraph.getHeight(n));
  }

  private byte edgeKindOf(Edge e, INodeMap optimizedSubtree) {
    Node source = e.source();
    Node target = e.target();

    // Edges inside the set map to nodeKind and edges fully outside to edgeKind, while crossing
    // edges return 2.
    if (optimizedSubtree.getBool(source) && optimizedSubtree.getBool(target)) {
      return nodeKind;
    } else if (!optimizedSubtree.getBool(source) && !optimizedSubtree.getBool(target)) {
      return edgeKind;
    }

    return 2;
  }

  /**
   * Checks whether the subtree may stay at its current position, i.e. whether its connecting edge
   * is long enough and no new intersections with the surrounding items occur.
   */
  private boolean canRelocateEdge(Edge e, YList relocateNodes[]) {
    // first, check if the connecting edge violates the minimal distance rule
    YPoint from = layoutGraph.getSourcePointAbs(e);
    YPoint to = layoutGraph.getTargetPointAbs(e);

    // A step that would make the connecting edge shorter than minDistance is rejected before any
    // intersection test.
    if (YPoint.distance(from, to) < minDistance) {
      return false;
    }

    // check for conformity with the parallel edge constraint
    YList doubleEdges =
        getEdgeMultiEdges(e);

    // if a single multi edge segment is shorter than the minimum distance
    // the position is rejected
    if (!(doubleEdges == null)) {
      for (ICursor ic = doubleEdges.cursor(); ic.ok(); ic.next()) {
        // Each multi edge segment of the connecting edge must keep minDistance too.
        LineSegment ls = ((EdgeBendPath) ic.current()).toSegment(layoutGraph);
        if (ls.length() < minDistance) {
          return false;
        }
      }
    }

    // now, test the subtree items for new intersections with the surrounding items
    return !edgeBlocked(relocateNodes, e);
  }

  private static YPoint[] rectangleSegmentPoints(YRectangle r, LineSegment l) {
    YPoint a = r.getLocation();
    YPoint b = new YPoint(a.x, a.y + r.getHeight());
    YPoint c = new YPoint(b.x + r.getWidth(), b.y);
    YPoint d = new YPoint(c.x, a.y);

    YList list = new YList();
    YPoint point = LineSegment.getIntersection(new LineSegment(a, b), l);
    if (point != null) {
      list.add(point);
    }
    point = LineSegment.getIntersection(new LineSegment(d, c), l);
    if (point != null) {
      list.add(point);
    }
    point = LineSegment.getIntersection(new LineSegment(a, d), l);
    if (point != null) {
      list.add(point);
    }
    point = LineSegment.getIntersection(new LineSegment(b, c), l);
    if (point != null) {
      list.add(point);
    }

    if (l.intersects(a)) {
      list.add(a);
    }
    if (l.intersects(d)) {
      list.add(d);
    }
    if (l.intersects(b)) {
      list.add(b);
    }
    if (l.intersects(c)) {
      list.add(c);
    }

    if (list.isEmpty()) {
      return null;
    }

    YPoint[] points = new YPoint[list.size()];
    int index = 0;
    for (ICursor ic = list.cursor(); ic.ok(); ic.next()) {
      points[index++] = (YPoint) ic.current();
    }

    return points;
  }

  private static double rectangleDistance(YRectangle r0, YRectangle r1) {
    // Overlapping rectangles report a distance of 0, which keeps the later lookup from indexing a
    // missing result.
    if (YRectangle.intersects(r0, r1)) {
      return 0;
    }

    YPoint r0Center = new YPoint(
        r0.getX() + 0.5 * r0.getWidth(),
        r0.getY() + 0.5 * r0.getHeight());
    YPoint r1Center = new YPoint(
        r1.getX() + 0.5 * r1.getWidth(),
        r1.getY() + 0.5 * r1.getHeight());

    LineSegment l = new LineSegment(r0Center, r1Center);

    // Both boundary hits come from the segment between the two centers; the first point found on
    // each rectangle is taken, which is one side's crossing and not always the nearest one.
    return YPoint.distance(
        rectangleSegmentPoints(r0, l)[0],
        rectangleSegmentPoints(r1, l)[0]);
  }

  private static double rectanglePointDistance(YRectangle r, YPoint p) {
    // A point inside the rectangle has distance 0; otherwise the nearest of the four sides is
    // used.
    if (r.contains(p)) {
      return 0.0d;
    }

    YPoint a = r.getLocation();
    YPoint b = new YPoint(a.x, a.y + r.getHeight());
    YPoint c = new YPoint(b.x + r.getWidth(), b.y);
    YPoint d = new YPoint(c.x, a.y);

    double distance = pointSegmentDistance(new LineSegment(a, b), p); // AB
    distance = Math.min(distance, pointSegmentDistance(new LineSegment(d, c), p)); // DC
    distance = Math.min(distance, pointSegmentDistance(new LineSegment(a, d), p)); // AD
    distance = Math.min(distance, pointSegmentDistance(new LineSegment(b, c), p)); // BC

    return distance;
  }

  final boolean itemsOverlap(PlaneItem item0, PlaneItem item1) {
    Node n0 = (Node) item0.getOwner();
    Node n1 = (Node) item1.getOwner();

    YRectangle b0 = item0.getBoundingBox();
    YRectangle b1 = item1.getBoundingBox();

    if (!YRectangle.intersects(b0, b1)) {
      return false;
    } else if (isPlainNode(n0) && isPlainNode(n1)) {
      // rectangles overlap
      return true;
    } else if (isGroupNode(n0) && isGroupNode(n1)) {
      double n0Radius = 0.5 * Math.max(b0.getWidth(), b0.getHeight());
      double n1Radius = 0.5 * Math.max(b1.getWidth(), b1.getHeight());

      double dd = YPoint.distance(layoutGraph.getCenter(n0), layoutGraph.getCenter(n1));
      return (dd - n0Radius - n1Radius) < 0.0d;
    } else {
      // A mixed pair approximates the plain node by its circumscribed circle (half its diagonal)
      // and the group node by a circle of half its larger side.
      PlaneItem p = isPlainNode(n0) ? item0 : item1;
      PlaneItem c = isGroupNode(n0) ? item0 : item1;

      // enlarge rectangle by circle radius
      YRectangle r = p.getBoundingBox();
      double width = r.getWidth();
      double height = r.getHeight();
      // For example, a 6 by 8 box gives a radius of 5.
      double nodeRadius = Math.sqrt(width * width + height * height) * 0.5;

      b1 = c.getBoundingBox();
      double circleRadius = Math.max(b1.getWidth(), b1.getHeight()) * 0.5;
      double distance = YPoint.distance(
          layoutGraph.getCenter(n0),
          layoutGraph.getCenter(n1)) - circleRadius - nodeRadius;

      return distance < 0;
    }
  }

  final boolean segmentHitsNode(
      Node n, LineSegment l) {
    // The box test rejects most pairs cheaply before any distance is computed.
    if (!YRectangle.intersects(layoutGraph.getBoundingBox(n), l.getBoundingBox())) {
      return false;
    }

    // group nodes are treated as circles,
    // plain nodes as the circle enclosing their rectangle

    double nodeRadius;
    double distance;
    if (isGroupNode(n)) {
      nodeRadius = nodeRadius(n);
      distance = pointSegmentDistance(l, layoutGraph.getCenter(n));
      distance = distance - nodeRadius - clearance;
    } else {
      // The center to corner distance is the radius of the circle enclosing the rectangle.
      nodeRadius =
          YPoint.distance(
              layoutGraph.getCenter(n),
              layoutGraph.getLocation(n));

      distance = pointSegmentDistance(l, layoutGraph.getCenter(n));
      distance = distance - nodeRadius - clearance;
    }

    return distance < 0;
  }

  private static YRectangle inflateRectangle(YRectangle r, double distance) {
    YPoint loc = r.getLocation();
    return new YRectangle(loc.getX() - distance, loc.getY() - distance,
        r.getWidth() + 2 * distance, r.getHeight() + 2 * distance);
  }

  private boolean isSeparated(Node head, Node middle) {
    if (isGroupNode(head) && isGroupNode(middle)) {
      YPoint cHead = layoutGraph.getCenter(head);
      YPoint cTail = layoutGraph.getCenter(middle);
      double distance = YPoint.distance(cHead, cTail) - nodeRadius(head) - nodeRadius(middle);
      return (distance > nodeSpacing);
    } else
        if (isPlainNode(head) && isPlainNode(middle)) {
      YRectangle inflatedHead = inflateRectangle(layoutGraph.getBoundingBox(head), nodeSpacing);
      return !YRectangle.intersects(inflatedHead, layoutGraph.getBoundingBox(middle));
    } else {
      Node pNode = isPlainNode(head) ? head : middle;
      Node cNode = isGroupNode(head) ? head : middle;
      // distance between the rectangle's center and its corner
      double distanceFromCenter =
          YPoint.distance(
              layoutGraph.getCenter(pNode),
              layoutGraph.getLocation(pNode));

      // The two centers come from head and middle, not from pNode and cNode, so which center
      // belongs to the rectangle depends on the argument order.
      YPoint cCircle = layoutGraph.getCenter(head);
      YPoint cRect = layoutGraph.getCenter(middle);
      double distance = YPoint.distance(cCircle, cRect) - distanceFromCenter - nodeRadius(cNode);

      return (distance > nodeSpacing);
    }
  }

  private double nodeGap(Node head, Node middle) {
    double minDistance = 0.0d;
    if (isGroupNode(head) && isGroupNode(middle)) {
      YPoint cHead = layoutGraph.getCenter(head);
      YPoint cTail = layoutGraph.getCenter(middle);
      minDistance = YPoint.distance(cHead, cTail) - nodeRadius(head) - nodeRadius(middle);
    } else
        if (isPlainNode(head) && isPlainNode(middle)) {
      minDistance = rectangleDistance(
          layoutGraph.getBoundingBox(head),
          layoutGraph.getBoundingBox(middle));
    } else {
      Node pNode = isPlainNode(head) ? head : middle;
      Node cNode = isGroupNode(head) ? head : middle;
      minDistance = rectanglePointDistance(layoutGraph.getBoundingBox(pNode),
          layoutGraph.getCenter(cNode)) - nodeRadius(cNode);
    }

    // Negative gaps, meaning overlap, are reported as 0.
    return Math.max(0.0d, minDistance);
  }

  private static double segmentDistance(LineSegment a, LineSegment b) {
    // Crossing segments have distance 0; otherwise the minimum occurs at one of the four end
    // points.
    if (LineSegment.getIntersection(a, b) != null) {
      return 0.0d;
    }

    double distance = pointSegmentDistance(a, b.getFirstEndPoint());
    distance = Math.min(distance, pointSegmentDistance(a, b.getSecondEndPoint()));
    distance = Math.min(distance, pointSegmentDistance(b, a.getFirstEndPoint()));
    distance = Math.min(distance, pointSegmentDistance(b, a.getSecondEndPoint()));

    return distance;
  }

  private static double rectangleSegmentDistance(YRectangle r, LineSegment l) {
    if (l.intersects(r)) {
      return 0.0;
    }

    YPoint a = r.getLocation();
    YPoint b = new YPoint(a.x, a.y + r.getHeight());
    YPoint c = new YPoint(b.x + r.getWidth(), b.y);
    YPoint d = new YPoint(c.x, a.y);

    LineSegment ab = new LineSegment(a, b);
    LineSegment dc = new LineSegment(d, c);
    LineSegment ad = new LineSegment(a, d);
    LineSegment bc = new LineSegment(b, c);

    double distance = segmentDistance(l, ab);
    distance = Math.min(distance, segmentDistance(l, dc));
    distance = Math.min(distance, segmentDistance(l, ad));
    distance = Math.min(distance, segmentDistance(l, bc));

    return distance;
  }

  private double edgeNodeGap(Node n, Edge e) {
    double distance = 0.0d;

    LineSegment segment = edgeSegment(e);
    if (isGroupNode(n)) {
      double radius = nodeRadius(n);
      distance = pointSegmentDistance(segment, layoutGraph.getCenter(n)) - radius;
    } else {
      distance = rectangleSegmentDistance(layoutGraph.getBoundingBox(n), segment);
    }

    return Math.max(0.0d, distance);
  }

  final boolean intersectsItem(PlaneItem nodeItem, PlaneItem labelItem) {
    Node n0 = (Node) nodeItem.getOwner();
    YRectangle b1 = labelItem.getBoundingBox();

    if (!YRectangle.intersects(nodeItem.getLayoutBox(), b1)) {
      return false;
    } else if (isPlainNode(n0)) {
      // rectangles overlap
      return true;
    } else {
      // The label is approximated by its circumscribed circle, and the group node by a circle of
      // half its larger layout box side.
      double node1Radius = 0.5 * Math.sqrt(
          b1.getHeight() * b1.getHeight() + b1.getWidth() * b1.getWidth());
      YRectangle b2 = nodeItem.getLayoutBox();

      double node0Radius = 0.5 * Math.max(b2.getWidth(), b2.getHeight());

      YPoint c = new YPoint(b1.getX() + b1.getWidth() * 0.5, b1.getY() + b1.getHeight() * 0.5);

      double distance = YPoint.distance(layoutGraph.getCenter(n0), c);
      distance = distance - node0Radius - node1Radius;

      return distance < 0.0d;
    }
  }

  // if only one of the items is affected by the relocation process, then the intersection is new
  final boolean exactlyOneAffected(PlaneItem item0, PlaneItem item1) {
    return (((item0.isAffected() ? 1 : 0) + (item1.isAffected() ? 1 : 0)) == 1);
  }

  /*
   * Returns the distance between the point and the segment.
   */
  private static double pointSegmentDistance(LineSegment l, YPoint p) {
    double px = l.getFirstEndPoint().x;
    double qx = l.getSecondEndPoint().x;
    double py = l.getFirstEndPoint().y;
    double qy = l.getSecondEndPoint().y;
    double rx = p.getX();
    double ry = p.getY();
    // direction of the segment
    double dx = qx - px;
    double dy = qy - py;
    // vector from the first end point to the point
    double sx = rx - px;
    double sy = ry - py;
    // squared length of the projection on the segment's line
    double projSq = 0.0;
    // A point that projects behind the first end point gets the plain distance to that point.
    // Otherwise the vector is measured from the second end point, and its projection is subtracted
    // when the foot lies on the segment.
    if (sx * dx + sy * dy > 0.0) {
      // the point lies beyond the first end point, measure from the second one
      sx = dx - sx;
      sy = dy - sy;
      double dot = sx * dx + sy * dy;
      if (dot <= 0.0) {
        projSq = 0.0;
      } else {
        // This is the squared length of the projection, (s·d)²/|d|², which is removed from |s|² by
        // Pythagoras.
        projSq = dot * dot / (dx * dx + dy * dy);
      }
    }
    double distSq = sx * sx + sy * sy - projSq;
    // Rounding can make the difference slightly negative, so it is clamped to avoid the square
    // root of a negative number.
    if (distSq < 0.0) {
      return 0.0;
    }
    return Math.sqrt(distSq);
  }

  private boolean edgeBlocked(YList[] items, Edge Sedge) {
    // a bounding box containing the bounding boxes of all items of the own list,
    // leaving out the connecting edge itself (but not its multi edge segments)
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE,
        maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

    ICursor cur;
    PlaneItem item;
    YRectangle bb;

    cur = items[ownListIndex].cursor();
    while (cur.ok()) {
      item = (PlaneItem) cur.current();
      if (item.isNode()) {
        Node n = (Node) item.getOwner();

        // consider the node
        // its geometry is inflated by the node spacing
        YRectangle r = layoutGraph.getBoundingBox(n);
        bb = inflateRectangle(r, nodeSpacing);
        item.setLayoutBox(r);
        item.setGeometry(bb);
        minX = Math.min(minX, bb.getX());
        minY = Math.min(minY, bb.getY());
        maxX = Math.max(maxX, bb.getX() + bb.getWidth());
        maxY = Math.max(maxY, bb.getY() + bb.getHeight());
      } else if (item.isEdge()) {
        Edge e2 = (Edge) item.getOwner();

        // consider the edge
        // the geometry is updated
        LineSegment ls;
        if (item.hasBendPath()) {
          ls = item.getBendPath().toSegment(layoutGraph);
        } else {
          ls = edgeSegment(e2);
        }
        item.setGeometry(ls);

        // The connecting edge's main segment is left out because it always touches the parent,
        // which would make the box cover the whole gap. Multi edge segments of that same edge
        // still count.
        if (e2 != Sedge || item.hasBendPath()) {
          minX = Math.min(minX, ls.getBoundingBox().getX());
          minY = Math.min(minY, ls.getBoundingBox().getY());
          maxX = Math.max(maxX, ls.getBoundingBox().getX() + ls.getBoundingBox().getWidth());
          maxY = Math.max(maxY, ls.getBoundingBox().getY() + ls.getBoundingBox().getHeight());
        }
      } else {
        // consider the label
        Node n = (Node) item.getOwner();

        // the label box is relative to the node's center
        YPoint c = layoutGraph.getCenter(n);
        YRectangle w = item.getLayoutBox();
        YRectangle bound = new YRectangle(c.getX() + w.getX(), c.getY() + w.getY(),
            w.getWidth(), w.getHeight());
        item.setGeometry(bound);

        minX = Math.min(minX, bound.getX());
        minY = Math.min(minY, bound.getY());
        maxX = Math.max(maxX, bound.getX() + bound.getWidth());
        maxY = Math.max(maxY, bound.getY() + bound.getHeight());
      }
      cur.next();
    }
    // the protected area is the bounding box of the items of the own list
    YRectangle protectedArea = new YRectangle(
        minX,
        minY,
        maxX - minX, maxY - minY);

    YList list = new YList();
    ICursor ic = items[otherListIndex].cursor();
    while (ic.ok()) {
      item = (PlaneItem) ic.current();
      // Affected items in the other list are always kept even outside the own bounding box; all
      // other items must touch the box to be tested.
      if (item.isAffected() || YRectangle.intersects(item.getBoundingBox(), protectedArea)) {
        list.add(item);
      }

      ic.next();
    }

    IntersectionChecker checker = new IntersectionChecker(this, false);
    IntersectionAlgorithm.intersect(list, checker);

    return checker.hasIntersection();
  }

  // computes all items to be tested for intersection while subtrees are moved.
  // Each item has its owner, a unique id, its geometry and a kind:
  // Node:  (node, node bounds, node bounds)
  // Label: (node, absolute label box, label box relative to the node's center)
  // Edge:  (edge, segment[, multi edge segment information])
  private YList collectItems() {
    PlaneItem item;

    YList result = new YList();

    // different numbers for each item are needed
    int nextId = 1;
    Node n;

    for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
      n = nc.node();
      // add node to result list
      item = new PlaneItem(this, n,
          nextId++,
          layoutGraph.getBoundingBox(n),
          layoutGraph.getBoundingBox(n),
          PlaneItem.NODE_KIND);
      result.add(item);

      // add label items for each of the node's label boxes
      YList labels = getNodeLabelBoxes(n);
      if (labels != null && !labels.isEmpty()) {
        YPoint c = layoutGraph.getCenter(n);

        YRectangle labelBounds;

        for (ICursor ic = labels.cursor(); ic.ok(); ic.next()) {
          labelBounds = (YRectangle) ic.current();
          YRectangle absoluteBox =
              new YRectangle(c.getX() + labelBounds.getX(), c.getY() + labelBounds.getY(),
                  labelBounds.getWidth(), labelBounds.getHeight());

          // add item for label geometry
          item = new PlaneItem(this, n,
              nextId++,
              absoluteBox,
              labelBounds, PlaneItem.LABEL_KIND);
          result.add(item);
        }
      }
    }

    // the same for the edges
    for (IEdgeCursor ec =
        layoutGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // edge segment item
      LineSegment ls = edgeSegment(e);
      item = new PlaneItem(this, e,
          nextId++,
          ls,
          PlaneItem.EDGE_KIND);
      result.add(item);

      // and multi edge segment items
      YList bends = getEdgeMultiEdges(e);
      if (bends != null && !bends.isEmpty()) {
        LineSegment segment;

        for (ICursor ic = bends.cursor(); ic.ok(); ic.next()) {
          EdgeBendPath bend = (EdgeBendPath) ic.current();
          segment = bend.toSegment(layoutGraph);

          // add item for multi edge segment geometry
          item = new PlaneItem(this, e,
              nextId++,
              segment,
              PlaneItem.EDGE_KIND,
              bend);
          result.add(item);
        }
      }
    }

    // record all intersections that already exist
    IntersectionChecker checker = new IntersectionChecker(this, true);
    IntersectionAlgorithm.intersect(result, checker);

    return result;
  }

  private LineSegment edgeSegment(Edge e) {
    return new LineSegment(
        layoutGraph.getSourcePointAbs(e),
        layoutGraph.getTargetPointAbs(e));
  }

  private NodeList subtreeNodes(Node tail) {
    NodeList subTree = new NodeList(tail);
    Trees.collectSubtree(tail, subTree);
    return subTree;
  }

  private Edge parentEdge(Node n) {
    IEdgeCursor ec = n.getInEdgeCursor((Edge) null);
    return ec.ok() ? ec.edge() : null;
  }

  public void computeSubtreeAreas(Node root, INodeMap subtreeAreas) {
    sumSubtreeAreas(root, subtreeAreas);
  }

  // stores the summed node areas of the subtree rooted at the node
  private double sumSubtreeAreas(Node node, INodeMap subtreeAreas) {
    // A zero-size node contributes 0; the recursion follows out edges, so it needs the directed
    // tree and deep trees recurse deeply.
    double area = layoutGraph.getWidth(node) * layoutGraph.getHeight(node);
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      area += sumSubtreeAreas(e.target(), subtreeAreas);
    }
    subtreeAreas.setDouble(node, area);
    return area;
  }

  public void assignBfsLayers(Node root, INodeMap layers) {
    // The BFS starts only at the root, so nodes unreachable from it keep the map default.
    Bfs.getLayers(layoutGraph, new NodeList(root), layers);
  }

  public Node findRoot() {
    return Trees.getRoot(layoutGraph);
  }

  // class NodeOrderComparator
  // *
  // * Holder class for sorting multiple fan nodes depending on their tree levels.
  // *
  // *
  static class NodeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {
    INodeMap levelMap;
    INodeMap offsetMap;
    INodeMap indexMap;

    public NodeOrderComparator(INodeMap levels, INodeMap subtreeAreas, INodeMap nodeSlots) {
      this.levelMap = levels;
      this.offsetMap = subtreeAreas;
      this.indexMap = nodeSlots;
    }

    @Override
    public int compare(Object node1, Object node2) {
      Node n1 = (Node) node1;
      Node n2 = (Node) node2;

      // A greater BFS level is sorted first, so deeper subtrees are compacted before their
      // ancestors move.
      if (levelMap.getInt(n1) < levelMap.getInt(n2)) {
        return 1; // greater level wins
      } else
          if (levelMap.getInt(n1) > levelMap.getInt(n2)) {
        return -1;
      }

      // Subtree areas are stored as doubles but read with getInt here. Two nodes order by area
      // only when they differ by more than angleThreshold (100); closer values fall through to the
      // slot.
      if (isOrderedBefore(offsetMap.getInt(n1), offsetMap.getInt(n2))) {
        return -1;
      }
      if (isOrderedBefore(offsetMap.getInt(n2), offsetMap.getInt(n1))) {
        return 1;
      }

      // corresponding subtrees have similar size
      if (indexMap.getInt(n1) < indexMap.getInt(n2)) {
        return -1; // default order
      } else if (indexMap.getInt(n1) > indexMap.getInt(n2)) {
        return 1; // default order
      }

      return 0; // equal
    }

    // tests whether i1 exceeds i0 by more than the threshold
    private boolean isOrderedBefore(int i0, int i1) {
      if (i0 < i1) {
        if (i0 > -1) {
          // For example, with i0=50 and i1=200 the gap of 150 exceeds 100, so i0 is ordered first.
          // The comparison is not transitive, so a sort may meet inconsistent ties.
          return angleThreshold < (i1 - i0);
        } else {
          // This branch is taken only for negative i0 and gives the same inequality as the other
          // one, written differently.
          return (i0 + angleThreshold) < i1;
        }
      }
      return false;
    }
  }

  static class IntersectionChecker implements IntersectionAlgorithm.IIntersectionHandler {
    private boolean foundAny;
    private boolean collecting;

    public IntersectionChecker(TreeCompactor layout, boolean relocatePositions) {
      this.outer = layout;
      this.collecting = relocatePositions;
      this.foundAny = false;

      if (relocatePositions) {
        // Starting a collecting checker wipes every intersection recorded so far, so only the
        // first checker, created in collectItems, may pass true; a later collecting run would
        // forget the initial intersections that later checks rely on.
        this.outer.intersectionCache.clear();
      }
    }

    public boolean hasIntersection() {
      return foundAny;
    }

    private boolean notYetRecorded(
        NodePairKey nodePairKey) {
      return !outer.intersectionCache.containsKey(nodePairKey);
    }

    @Override
    public void checkIntersection(Object item0, Object item1) {
      // possible cases: node <-> edge / edge <-> node / edge <-> edge / label <-> edge / label <->
      // node / label <-> label / node <-> node

      PlaneItem pItem0 = (PlaneItem) item0;
      PlaneItem pItem1 = (PlaneItem) item1;

      // common bounding box check for every combination of tree objects

      if (!YRectangle.intersects(pItem0.getBoundingBox(), pItem1.getBoundingBox())) {
        return;
      }

      // while collecting, all intersections are recorded; afterwards only intersections
      // that have not been recorded before count

      NodePairKey nodePairKey = new NodePairKey(outer, pItem0, pItem1);

      if (pItem0.isLabel() || pItem1.isLabel()) {
        if (pItem0.isLabel() && pItem1.isLabel()) {
          if (collecting) {
            // While collecting, the pair itself is stored as key and value; only key membership is
            // ever queried.
            outer.intersectionCache.put(nodePairKey, nodePairKey);
          } else if (notYetRecorded(nodePairKey)) {
            foundAny = true;
          }
          return;
        }

        if (pItem0.isNode() || pItem1.isNode()) {
          // node<->label intersection
          PlaneItem nodePaneItem = pItem0.isNode() ? pItem0 : pItem1;
          PlaneItem labelPaneItem = pItem0.isLabel() ? pItem0 : pItem1;
          if (outer.intersectsItem(nodePaneItem, labelPaneItem)) {
            if (collecting) {
              outer.intersectionCache.put(nodePairKey, nodePairKey);
            } else {
              if (notYetRecorded(nodePairKey)) {
                foundAny = true;
              }
            }
          }
          return;
        }

        // label<->edge intersection
        PlaneItem labelPaneItem = pItem0.isLabel() ? pItem0 : pItem1;
        PlaneItem edgePaneItem = pItem0.isLabel() ? pItem1 : pItem0;
        // Outside collection, a pair only matters when exactly one side moved. When both or
        // neither moved, their relative position is unchanged, so no new intersection can arise.
        if (outer.exactlyOneAffected(pItem0, pItem1) || collecting) {
          LineSegment edge = (LineSegment) edgePaneItem.getGeometry();
          IPlaneObject labelGeom = labelPaneItem.getGeometry();

          if (edge.intersects(labelGeom.getBoundingBox())) {
            if (collecting) {
              outer.intersectionCache.put(nodePairKey, nodePairKey);
            } else {
              if (notYetRecorded(nodePairKey)) {
                foundAny = true;
              }
            }
          }
        }
        return;
      }

      if (pItem0.isNode() && pItem1.isNode()) {
        // The same rule applies to node pairs. Without the collecting exception the initial
        // overlaps would never be recorded.
        if ((!outer.exactlyOneAffected(pItem0, pItem1)) && (!collecting)) {
          return;
        }

        if (outer.itemsOverlap(pItem0, pItem1)) {
          if (collecting) {
            outer.intersectionCache.put(nodePairKey, nodePairKey);
            return;
          } else if (!notYetRecorded(nodePairKey)) {
            return;
          }

          foundAny = true;
          return;
        }
      }

      if (pItem0.isEdge() && pItem1.isEdge()) {
        Edge e0 = (Edge) pItem0.getOwner();
        Edge e1 = (Edge) pItem1.getOwner();

        // Segments of one edge, its main segment and its multi edge segments, share end nodes, so
        // they are never tested against each other.
        if (e0 != e1) {
          if ((outer.exactlyOneAffected(pItem0, pItem1)) || collecting) {
            LineSegment edge0 = (LineSegment) pItem0.getGeometry();
            LineSegment edge1 = (LineSegment) pItem1.getGeometry();

            if (LineSegment.getIntersection(edge0, edge1) != null) {
              if (collecting) {
                outer.intersectionCache.put(nodePairKey, nodePairKey);
              } else {
                if (notYetRecorded(nodePairKey)) {
                  foundAny = true;
                }
              }
            }
          }
        }
      }

      // There is no return after the node pair branch, so when two nodes do not overlap control
      // falls through here. This condition is false for such a pair, so it ends without effect.
      if (pItem0.isNode() && pItem1.isEdge() || pItem0.isEdge() && pItem1.isNode()) {
        // node<->edge intersection
        Node node = (Node) (pItem0.isNode() ? pItem0.getOwner() : pItem1.getOwner());
        Edge edge = (Edge) (pItem0.isEdge() ? pItem0.getOwner() : pItem1.getOwner());

        // start node and end node of the edge are excluded
        if ((edge.source() != node) && (edge.target() != node)) {
          if (!(outer.exactlyOneAffected(pItem0, pItem1) || collecting)) {
            return;
          }

          LineSegment geometry = (LineSegment) (pItem0.isEdge() ? pItem0.getGeometry()
              : pItem1.getGeometry());
          if (outer.segmentHitsNode(node, geometry)) {
            if (collecting) {
              outer.intersectionCache.put(nodePairKey, nodePairKey);
            } else {
              if (notYetRecorded(nodePairKey)) {
                foundAny = true;
              }
            }
          }
        }
      }
    }

    // The outer instance of the algorithm that has created this instance.
    private final TreeCompactor outer;
  }

  // an unordered pair of items
  static class NodePairKey {
    PlaneItem first;
    PlaneItem second;

    public NodePairKey(TreeCompactor layout, PlaneItem first, PlaneItem second) {
      this.outer = layout;
      this.first = first;
      this.second = second;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof NodePairKey) {
        NodePairKey other = (NodePairKey) o;
        // Pairs match in either order, so (a, b) recorded during collection also rejects (b, a)
        // found during a later check.
        return (first.id == other.first.id) && (second.id == other.second.id)
            || (first.id == other.second.id) && (second.id == other.first.id);
      }

      return false;
    }

    @Override
    public int hashCode() {
      // The hash is symmetric under swapping first and second, which equals requires because the
      // pair is unordered; it relies on PlaneItem.hashCode returning the id that equals compares.
      return first.hashCode() ^ second.hashCode();
    }

    // The outer instance of the algorithm that has created this instance.
    private final TreeCompactor outer;
  }

  // the items used for intersection checks
  static class PlaneItem implements IPlaneObject {
    public PlaneItem(TreeCompactor layout, Object item, int nodeId, IPlaneObject g, YRectangle labelBounds, byte kind) {
      this.outer = layout;
      this.layoutBox = null;
      this.bendPath = null;

      this.id = nodeId;
      this.owner = item;
      this.geometry = g;
      this.kind = kind;
      if (kind != PlaneItem.EDGE_KIND) {
        // For edges the layout box stays null; nodes and labels keep the box passed in.
        layoutBox = labelBounds;
      }
    }

    public PlaneItem(TreeCompactor layout, Object item, int nodeId, IPlaneObject g, byte kind) {
      this.outer = layout;
      this.layoutBox = null;
      this.bendPath = null;

      this.id = nodeId;
      this.owner = item;
      this.geometry = g;
      this.kind = kind;
    }

    public PlaneItem(TreeCompactor layout, Object item, int nodeId, IPlaneObject g, byte kind, EdgeBendPath beh) {
      this.outer = layout;
      this.layoutBox = null;
      this.bendPath = null;

      this.id = nodeId;
      this.owner = item;
      this.geometry = g;
      this.kind = kind;
      // A bend path is stored only for edges; for other kinds the argument is ignored.
      if (kind == PlaneItem.EDGE_KIND) {
        bendPath = beh;
      }
    }

    public boolean hasBendPath() {
      return bendPath != null;
    }

    public EdgeBendPath getBendPath() {
      return bendPath;
    }

    public boolean isAffected() {
      return affected;
    }

    public void setAffected(boolean affected) {
      this.affected = affected;
    }

    public boolean isAffectedNode() {
      return affected && kind == NODE_KIND;
    }

    public YRectangle getLayoutBox() {
      return layoutBox;
    }

    public void setLayoutBox(YRectangle rectangle) {
      this.layoutBox = rectangle;
    }

    public void setGeometry(IPlaneObject geometry) {
      this.geometry = geometry;
    }

    public boolean isNode() {
      return kind == NODE_KIND;
    }

    public boolean isEdge() {
      return kind == EDGE_KIND;
    }

    public boolean isLabel() {
      return kind == LABEL_KIND;
    }

    public byte getKind() {
      return kind;
    }

    public Object getOwner() {
      return owner;
    }

    public IPlaneObject getGeometry() {
      return geometry;
    }

    @Override
    public YRectangle getBoundingBox() {
      return geometry.getBoundingBox();
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof PlaneItem) {
        // Identity is the id alone, so two items with the same id are equal whatever their
        // geometry.
        return ((PlaneItem) o).id == this.id;
      }

      return false;
    }

    @Override
    public int hashCode() {
      return id;
    }

    // the unique id of the item, used for equality
    public int id;

    static final byte NODE_KIND = 0;
    static final byte EDGE_KIND = 1;
    static final byte LABEL_KIND = 2;

    private byte kind;
    private IPlaneObject geometry;
    private Object owner;

    // the node's bounding box for nodes; the box relative to the owner's center for labels
    private YRectangle layoutBox;

    private EdgeBendPath bendPath;

    // the flag indicating if this piece of geometry belongs to the currently relocated subtree
    private boolean affected;

    // The outer instance of the algorithm that has created this instance.
    private final TreeCompactor outer;
  }

  // the information needed to determine a multi edge segment of an edge
  // from the centers of the edge's end nodes
  static class EdgeBendPath {
    EdgeBendPath(Edge e, YPoint sp, YPoint tp) {
      edge = e;
      sourceOffset = sp;
      targetOffset = tp;
    }

    // the segment between the offset centers of the edge's end nodes
    LineSegment toSegment(LayoutGraph layout) {
      // The segment is recomputed from the current centers on every call, so it follows moved end
      // nodes automatically.
      YPoint sourceCenter = layout.getCenter(edge.source());
      YPoint targetCenter = layout.getCenter(edge.target());

      return new LineSegment(
          YPoint.add(sourceCenter, sourceOffset),
          YPoint.add(targetCenter, targetOffset));
    }

    private Edge edge;
    private YPoint sourceOffset;
    private YPoint targetOffset;
  }

  // sorts edges by the angle of their targets around the center, starting at the offset angle;
  // greater angles come first
  private final static class AngleComparator implements Comparator<Object> {
    private final YPoint center;
    private final double angleOffset;

    public AngleComparator(TreeCompactor layout, YPoint cLocation, double aOffset) {
      this.outer = layout;
      this.center = cLocation;
      this.angleOffset = aOffset;
    }

    @Override
    public final int compare(java.lang.Object obj, java.lang.Object obj0) {
      Edge e0 = (Edge) obj;
      Edge e1 = (Edge) obj0;

      YPoint cCenter0 = outer.layoutGraph.getCenter(e0.target());
      YPoint cCenter1 = outer.layoutGraph.getCenter(e1.target());

      double da0 = angleBetween(center, cCenter0);
      // Angles below the offset are lifted by 2π so that all angles lie in [offset, offset+2π) and
      // the ordering starts at the offset.
      if (da0 < angleOffset) {
        da0 = da0 + 2 * Math.PI;
      }

      double da1 = angleBetween(center, cCenter1);
      if (da1 < angleOffset) {
        da1 = da1 + 2 * Math.PI;
      }

      // The result is descending, so larger swept angles come first.
      return da0 < da1 ? 1 : (da0 > da1 ? -1 : 0);
    }

    // The outer instance of the algorithm that has created this instance.
    private final TreeCompactor outer;
  }
}
