package y.G.U;

import java.util.Comparator;
import java.util.HashMap;

import y.A.X;
import y.A.b;
import y.E.Z;
import y.F.RA;
import y.F.GraphLayers;
import y.G.GA;
import y.G.ZA;
import y.G.kA;
import y.G.mA;

/**
 * Tree layout stage that moves the subtree of each node along the incoming
 * edge of its root towards the parent. The remaining distance is halved in
 * each step, and a step is only kept if it causes no new conflict between
 * nodes, edges and node labels and the edges do not get shorter than the
 * minimum edge length.
 */
class T extends kA {


  public static final String NODE_SHAPE_DP = "NODE_SHAPE_DP";
  public static final String NODE_TO_LABEL_BOXES = "NODE_TO_LABEL_BOXES";
  public static final String EDGE_TO_MULTI_EDGES = "EDGE_TO_MULTI_EDGES";

  public static final byte MODE_FIXED = 0;
  public static final byte MODE_FREE = 1;
  private static final double BOX_MARGIN = 10.0f;
  private static final double GAP_LIMIT = 100.0f;

  // Fields
  private int minEdgeLength = 10;
  private int nodeSpacing = 10;
  private int minClearance = 1;

  private mA graph;
  private HashMap pairCache; // used by conflict collector
  private y.A.L nodeShapes;
  private y.A.L nodeLabelBoxes;
  private y.A.L edgeMultiEdges;

  private byte movedIndex = 0;
  private byte candidateIndex = 1;

  // results of markState
  private static final byte BOTH_MARKED = 0;
  private static final byte NONE_MARKED = 1;
  private static final byte ONE_MARKED = 2;


  public int getMinEdgeLength() {
    return minEdgeLength;
  }

  public void setMinEdgeLength(int minEdgeLength) {
    this.minEdgeLength = minEdgeLength;
  }

  public int getNodeSpacing() {
    return nodeSpacing;
  }

  public void setNodeSpacing(int nodeSpacing) {
    this.nodeSpacing = nodeSpacing;
  }


  private b getNodeLabelBoxes(y.A.V v) {
    return nodeLabelBoxes == null ? null : (b) nodeLabelBoxes.Ą(v);
  }

  private b getEdgeMultiEdges(y.A.J e) {
    return edgeMultiEdges == null ? null : (b) edgeMultiEdges.Ą(e);
  }

  // Nodes with shape value MODE_FIXED (or without shape data) are checked by their boxes,
  // nodes with shape value MODE_FREE by their bounding circles
  private boolean isFreeNode(y.A.V node) {
    // A node counts as free when shape data is missing or its value is MODE_FIXED; this is the
    // case checked by boxes. Mixing this up with isFixedNode changes every conflict test.
    return nodeShapes == null || nodeShapes.ā(node) == MODE_FIXED;
  }

  private boolean isFixedNode(y.A.V node) {
    // True only with shape data present and value MODE_FREE; such nodes are checked by bounding
    // circles.
    return nodeShapes != null && nodeShapes.ā(node) == MODE_FREE;
  }

  //--------------------------------------------------------------------------

  public void Ĵ(mA graph) {

    this.pairCache = new HashMap();
    this.graph = graph;
    this.nodeShapes = graph.Ă(NODE_SHAPE_DP);
    this.nodeLabelBoxes = graph.Ă(NODE_TO_LABEL_BOXES);
    this.edgeMultiEdges = graph.Ă(EDGE_TO_MULTI_EDGES);

    // Spacing and clearance are kept at least 1 so that padded boxes and line clearances never
    // shrink or vanish.
    nodeSpacing = Math.max(1, nodeSpacing);
    minClearance = Math.max(1, minClearance);

    // find the  root
    y.A.V root = findRoot();

    y.A.A_2 outEdges = RA.ā(graph, root);
    X unmarkRootOutEdges = outEdges.ƕ();
    // The root's out edges are passed to ZA before the subtrees are moved and again, after
    // graph.Ą, once all moves are done.
    while (unmarkRootOutEdges.ă()) {
      y.A.J edge = unmarkRootOutEdges.ċ();
      ZA.ā(graph.Ē(edge));
      unmarkRootOutEdges.Ă();
    }


    y.A.W nodes = new y.A.W(graph.Ď());

    y.A.K assignedArea = graph.ē();
    computeNodeOrder(root, assignedArea);

    //  Subtree Area:
    //  ------------
    //  determine the summed area of the nodes in the subtree of each node
    //  (including itself)
    //
    y.A.K subtreeSizes = graph.ē();
    computeAreas(root, subtreeSizes);

    //    Order Index:
    //    -----------
    //    determine the order index of the children of nodes with many children
    y.A.K orderIndices = graph.ē();
    assignOrderIndices(orderIndices);

    NodeComparator comp = new NodeComparator(assignedArea, subtreeSizes, orderIndices);
    // The subtrees are moved in this order; nodes earlier in the order take space first, which
    // limits how far later subtrees can move.
    nodes.sort(comp);


    b allItems = buildItems();

    y.A.K nodeCenters = graph.ē();

    y.A.F it = nodes.Ƙ();
    while (it.ă()) {
      y.A.V node = it.ĉ();

      // The root has no incoming edge and so is never moved.
      if (node != root) {
        y.A.J edge = getFirstInEdge(node);
        moveAlongEdge(edge, nodeCenters, allItems);
      }

      it.Ă();
    }

    // Loop through all outedges of the root again
    unmarkRootOutEdges = outEdges.ƕ();
    while (unmarkRootOutEdges.ă()) {
      y.A.J edge = unmarkRootOutEdges.ċ();
      graph.Ą(edge);
      ZA.ā(graph.Ē(edge));
      unmarkRootOutEdges.Ă();
    }

    graph.ā(nodeCenters);
    graph.ā(orderIndices);
    graph.ā(assignedArea);
    graph.ā(subtreeSizes);
  }


  //  Order Index:
  //  -----------
  //  determine the order index of the children of nodes with more than four children
  private void assignOrderIndices(y.A.K orderIndices) {
    y.A.F it = graph.Ď();
    while (it.ă()) {
      y.A.V v = it.ĉ();

      // Only nodes with more than four children get order indices; all others keep the map's
      // default value.
      if (v.outDegree() > 4) {
        // sort the out edges by the angle of their targets around the node
        y.A.A_2 e = new y.A.A_2(v.outEdges());
        final y.I.O nCenter = graph.đ(v);
        final y.I.O parentCenter = v.inDegree() > 0 ? graph.đ(v.firstInEdge().source()) : null;


        // calculate the angle between parent and node center
        final double nAngle = parentCenter == null ? Math.PI : angleBetween(nCenter, parentCenter);

        Comparator comp = new Comparator() {
          public int compare(Object o1, Object o2) {
            y.I.O c1 = graph.đ(((y.A.J) o1).target());
            y.I.O c2 = graph.đ(((y.A.J) o2).target());

            double a1 = angleBetween(nCenter, c1);
            // Angles below the parent direction are shifted up a full turn so the sort runs once
            // around the node, starting at the parent.
            if (a1 < nAngle) a1 += 2 * Math.PI;

            double a2 = angleBetween(nCenter, c2);
            if (a2 < nAngle) a2 += 2 * Math.PI;
            // Larger angles come first, so children are listed in descending angle.
            return (a1 < a2) ? 1 : ((a1 > a2) ? -1 : 0);
          }
        };
        e.sort(comp);

        // the children by angle, starting at the direction of the parent
        y.A.W sortedChildren = new y.A.W();
        X outIter = e.ƕ();
        while (outIter.ă()) {
          y.A.J outEdge = outIter.ċ();
          sortedChildren.add(outEdge.target());
          outIter.Ă();
        }
        // in each pass every second remaining child is removed and gets the current index
        for (int currentOrderIndex = 1; !sortedChildren.isEmpty(); currentOrderIndex++) {
          boolean take = true;
          for (y.A.F iter = sortedChildren.Ƙ(); iter.ă(); iter.Ă()) {
            if (take) {
              orderIndices.ā(sortedChildren.Ă(iter), currentOrderIndex);
            }
            take = !take;
          }
        }
      }
      it.Ă();
    }
  }

  private static double angleBetween(y.I.O p1, y.I.O p2) {
    return Math.atan2(p2.Ą - p1.Ą, p2.ā - p1.ā);
  }


  private y.I.O midpoint(y.I.I line) {
    return y.I.O.ā(line.getSource(), line.getTarget());
  }

  /**
   * Moves the sub tree of the target of the edge towards the source of the edge
   * as far as it causes no conflicts.
   */
  private void moveAlongEdge(y.A.J e, y.A.K nodeCenters, b allItems) {
    y.A.V targetNode = e.target();


    // Indexed by node index, so node indices must stay below graph.Ć() for the whole run.
    boolean[] isSubtree = new boolean[graph.Ć()];

    y.A.W nodes = collectNeighbors(targetNode);
    y.A.F nodeIt = nodes.Ƙ();
    while (nodeIt.ă()) {
      y.A.V neighbor = nodeIt.ĉ();
      isSubtree[neighbor.index()] = true;
      nodeIt.Ă();
    }


    y.I.I currentLine = new y.I.I(graph.Đ(e), graph.Ĕ(e));

    // and calculate a bounding box for the sub tree and its way (including some space)
    y.I.M box = computeBoundingBox(currentLine, nodes, nodeSpacing);

    // first determine all relevant items for the sub  tree nodes:
    b[] items = partitionCandidates(isSubtree, box, allItems);

    // but do not move one edge to a complete position
    // but several times to positions in between!
    while (currentLine.Ʋ() > BOX_MARGIN) {
      // Centers must be stored before the trial shift so a rejected step can restore every node of
      // the subtree exactly.
      storeCenters(nodes.Ƙ(), nodeCenters);
      y.I.O p1 = currentLine.getSource();
      y.I.O p2 = midpoint(currentLine);
      // move the sub tree to the midpoint of the remaining line
      ZA.Ă(graph, nodes.Ƙ(), p2.ā() - p1.ā(), p2.Ă() - p1.Ă());
      if (isEdgeValid(e, items)) {
        // accept!
        // use the half way towards the father
        currentLine = new y.I.I(midpoint(currentLine), currentLine.getTarget());
      } else {
        // The step was rejected: keep the start and try only half the distance on the next pass.
        currentLine = new y.I.I(currentLine.getSource(), midpoint(currentLine));
        // restore the stored centers
        restoreCenters(nodes.Ƙ(), nodeCenters);
      }
    } // while
  }

  /**
   * Fills two lists: index movedIndex holds the moved items inside the box, index candidateIndex
   * holds all items inside the box that could collide. Items left moved by an earlier subtree are
   * reset to their current place here.
   */
  private b[] partitionCandidates(boolean[] isSubtree, y.I.M box, b allItems) {
    b[] result = new b[2];
    result[movedIndex] = new b();
    result[candidateIndex] = new b();

    y.A.I it = allItems.Ɔ();
    while (it.ă()) {
      Item item = (Item) it.Ą();
      if (item.isNode()) {
        y.A.V node = (y.A.V) item.getOwner();
        boolean hasToBeMoved = isSubtree[node.index()];

        if (hasToBeMoved) {
          y.I.M nodeBox = graph.Ď(node);
          y.I.M paddedNodeBox = expandBox(nodeBox, nodeSpacing);
          item.setGeometry(paddedNodeBox);
          item.setBox(nodeBox);
          item.setMoved(hasToBeMoved);
          // Moved items are only kept if their padded box meets the path box; the rest cannot
          // reach anything during this move.
          if (y.I.M.Ă(paddedNodeBox, box)) {
            result[movedIndex].add(item);
            result[candidateIndex].add(item);
          }
        } else if (item.isMoved()) {
          y.I.M nodeBox = graph.Ď(node);
          item.setGeometry(nodeBox);
          item.setBox(nodeBox);
          item.setMoved(false);
          if (y.I.M.Ă(nodeBox, box)) {
            result[candidateIndex].add(item);
          }
        } else if (y.I.M.Ă(item.ā(), box)) {
          // unmoved items are candidates if they intersect the box
          result[candidateIndex].add(item);
        }
      } else if (item.isLabel()) {
        boolean hasToBeMoved = isSubtree[((y.A.V) item.getOwner()).index()];
        if (hasToBeMoved || item.isMoved()) {
          y.A.V node = (y.A.V) item.getOwner();
          y.I.M nodeBox = item.getBox();
          // Label boxes are stored relative to the node center, so they are placed again at the
          // node's current center.
          y.I.M nBox = new y.I.M(graph.Ĕ(node) + nodeBox.ǁ(), graph.Đ(node) + nodeBox.ǂ(), nodeBox.ƿ(), nodeBox.ǀ());
          item.setGeometry(nBox);
          item.setMoved(hasToBeMoved);
          if (y.I.M.Ă(nBox, box)) {
            if (hasToBeMoved) result[movedIndex].add(item);
            result[candidateIndex].add(item);
          }
        } else if (y.I.M.Ă(item.ā(), box)) {
          // unmoved items are candidates if they intersect the box
          result[candidateIndex].add(item);
        }
      } else {
        y.A.J e = (y.A.J) item.getOwner();
        // An edge moves if either end is in the subtree, since one end moving is enough to change
        // its line.
        boolean hasToBeMoved = isSubtree[e.source().index()] || isSubtree[e.target().index()];
        if (hasToBeMoved || item.isMoved()) {
          y.I.I edgeLine = item.hasBend() ? item.getBend().toSegment(graph) : edgeLine(e);
          item.setGeometry(edgeLine);
          item.setMoved(hasToBeMoved);
          if (y.I.M.Ă(edgeLine.ā(), box)) {
            if (hasToBeMoved) result[movedIndex].add(item);
            result[candidateIndex].add(item);
          }
        } else if (y.I.M.Ă(item.ā(), box)) {
          // unmoved items are candidates if they intersect the box
          result[candidateIndex].add(item);
        }
      }
      it.Ă();
    } // while
    return result;
  }

  /**
   * Returns the box that covers the given nodes (with their labels) at their
   * current positions and translated along the given line, enlarged by the margin.
   */
  private y.I.M computeBoundingBox(y.I.I line, y.A.W nodes, double margin) {
    y.I.O start = line.getSource();
    y.I.O end = line.getTarget();
    double dx = end.ā() - start.ā();
    double dy = end.Ă() - start.Ă();
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    y.A.F it = nodes.Ƙ();
    while (it.ă()) {
      y.I.M nodeBox = nodeBounds(it.ĉ());
      // The box is stretched only in the direction of travel, so it covers the nodes both at the
      // start and at the end of the move.
      if (dx > 0.0) {
        minX = Math.min(minX, nodeBox.ǁ());
        maxX = Math.max(maxX, nodeBox.ǁ() + nodeBox.ƿ() + dx);
      } else {
        minX = Math.min(minX, nodeBox.ǁ() + dx);
        maxX = Math.max(maxX, nodeBox.ǁ() + nodeBox.ƿ());
      }
      if (dy > 0.0) {
        minY = Math.min(minY, nodeBox.ǂ());
        maxY = Math.max(maxY, nodeBox.ǂ() + nodeBox.ǀ() + dy);
      } else {
        minY = Math.min(minY, nodeBox.ǂ() + dy);
        maxY = Math.max(maxY, nodeBox.ǂ() + nodeBox.ǀ());
      }
      it.Ă();
    }
    return new y.I.M(minX - margin, minY - margin, maxX - minX + 2.0 * margin, maxY - minY + 2.0 * margin);
  }

  /**
   * Returns the bounding box of the node together with its label boxes.
   */
  private y.I.M nodeBounds(y.A.V node) {
    GA layout = graph.Ę(node);
    double minX = Math.min(Double.MAX_VALUE, layout.getX());
    double minY = Math.min(Double.MAX_VALUE, layout.getY());
    double maxX = Math.max(-Double.MAX_VALUE, layout.getX() + layout.getWidth());
    double maxY = Math.max(-Double.MAX_VALUE, layout.getY() + layout.getHeight());
    b labelBoxes = getNodeLabelBoxes(node);
    if (labelBoxes != null && !labelBoxes.isEmpty()) {
      y.I.O center = graph.đ(node);
      y.A.I labelIt = labelBoxes.Ɔ();
      while (labelIt.ă()) {
        // label boxes are relative to the node center
        y.I.M labelBox = (y.I.M) labelIt.Ą();
        minX = Math.min(minX, center.ā() + labelBox.ǁ());
        minY = Math.min(minY, center.Ă() + labelBox.ǂ());
        maxX = Math.max(maxX, center.ā() + labelBox.ǁ() + labelBox.ƿ());
        maxY = Math.max(maxY, center.Ă() + labelBox.ǂ() + labelBox.ǀ());
        labelIt.Ă();
      }
    }
    return new y.I.M(minX, minY, maxX - minX, maxY - minY);
  }

  private void storeCenters(y.A.F nodes, y.A.K centers) {
    while (nodes.ă()) {
      y.A.V v = nodes.ĉ();
      centers.ā(v, graph.đ(v));
      nodes.Ă();
    }
  }

  private void restoreCenters(y.A.F nodes, y.A.K centers) {
    while (nodes.ă()) {
      y.A.V v = nodes.ĉ();
      graph.Ă(v, (y.I.O) centers.Ą(v));
      nodes.Ă();
    }
  }

  private double getNodeRadius(y.A.V node) {
    return Math.max(graph.Ē(node), graph.ę(node)) * 0.5;
  }

  private byte markState(y.A.J e, y.A.K marks) {
    if (marks.Ă(e.source()) && marks.Ă(e.target())) {
      return BOTH_MARKED;
    }
    if (!marks.Ă(e.source()) && !marks.Ă(e.target())) {
      return NONE_MARKED;
    }
    return ONE_MARKED;
  }

  /**
   * Determines for the new position of the edge if it is valid. It is valid
   * if:
   * <ul>
   * <li>the node does not intersect with some other node
   * <li>the node does not intersect with some other label
   * <li>the edge does not intersect with some other edge
   * <li>the edge does not intersect with some other label
   * <li>the edge length (and the length of its multi edges) is not under "minEdgeLength"
   * </ul>
   */
  private boolean isEdgeValid(y.A.J e, b[] items) {
    // first try the edge length of the new pos.
    if (y.I.O.Ą(graph.Ĕ(e), graph.Đ(e)) < minEdgeLength) {
      return false;
    }
    b multiEdges = getEdgeMultiEdges(e);
    if (multiEdges != null) {
      y.A.I it = multiEdges.Ɔ();
      while (it.ă()) {
        EdgeBend bend = ((EdgeBend) it.Ą());
        double bDist = bend.toSegment(graph).Ʋ();
        // Each multi edge segment, taken with its end offsets, must also stay at least
        // minEdgeLength long.
        if (bDist < minEdgeLength) {
          return false;
        }
        it.Ă();
      }
    }
    return !hasConflicts(items, e);
  }

  private boolean conflicts(Item item1, Item item2) {
    y.A.V node1 = (y.A.V) item1.getOwner();
    y.A.V node2 = (y.A.V) item2.getOwner();

    y.I.M box1 = item1.ā();
    y.I.M box2 = item2.ā();

    if (y.I.M.Ă(box1, box2)) {
      // chk for free node - free node conflict
      if (isFreeNode(node1) && isFreeNode(node2)) {
        return true;
      }
      else if (isFixedNode(node1) && isFixedNode(node2)) {
        // Two circle nodes conflict only if their circles, with half the larger side as radius,
        // overlap, even when their boxes do.
        double radius1 = Math.max(box1.ƿ(), box1.ǀ()) * 0.5;
        double radius2 = Math.max(box2.ƿ(), box2.ǀ()) * 0.5;
        // bounding circle criterion for two fixed nodes
        return (y.I.O.Ą(graph.đ(node1), graph.đ(node2)) - radius1 - radius2 < 0);
      } else { // node1 is free and node2 fixed or vice versa
        Item free = isFreeNode(node1) ? item1 : item2;
        Item fixed = isFixedNode(node1) ? item1 : item2;
        double freeNodeWidth = free.ā().ƿ();

        double freeNodeHeight = free.ā().ǀ();
        // half the diagonal of the free node's box
        double freeNodeRadius = 0.5 * Math.sqrt(freeNodeHeight * freeNodeHeight + freeNodeWidth * freeNodeWidth);
        double nodeRadius = 0.5 * Math.max(fixed.ā().ƿ(), fixed.ā().ǀ());

        double circleDistance = y.I.O.Ą(graph.đ(node1), graph.đ(node2)) - nodeRadius - freeNodeRadius;
        return circleDistance < 0;
      }
    } else return false;
  }


  private boolean isNodeBlockingLine(y.A.V node, y.I.I line) {
    // Cheap box test first; the distance test below only runs for boxes that meet the line.
    if (y.I.M.Ă(graph.Ď(node), line.ā())) {
      double distance;
      if (isFixedNode(node)) {
        distance = distanceToSegment(line, graph.đ(node)) - getNodeRadius(node) -
            minClearance;
      } else {
        distance = distanceToSegment(line, graph.đ(node)) - y.I.O.Ą(graph.đ(node), graph.ē(node)) -
            minClearance;
      }
      return distance < 0.0;
    } else return false;
  }

  private static y.I.M expandBox(y.I.M box, double d) {
    y.I.O upperLeft = box.ǃ();
    return new y.I.M(
        upperLeft.ā() - d,
        upperLeft.Ă() - d,
        box.ƿ() + 2 * d,
        box.ǀ() + 2 * d);
  }

  private boolean conflictsWithNode(Item node, Item label) {
    y.A.V v = (y.A.V) node.getOwner();

    y.I.M labelBox = label.ā();

    if (y.I.M.Ă(node.getBox(), labelBox)) {
      // chk for free node - label conflict
      if (isFreeNode(v)) return true;

      double maxLabelSize = Math.sqrt(labelBox.ǀ() * labelBox.ǀ() + labelBox.ƿ()
          * labelBox.ƿ()) * 0.5f;
      double nodeRadius = Math.max(node.getBox().ƿ(),
          node.getBox().ǀ()) * 0.5f;
      y.I.O labelCenter = new y.I.O(labelBox.ǁ() + labelBox.ƿ() * 0.5,
          labelBox.ǂ() + labelBox.ǀ() * 0.5);

      double circleDistance = y.I.O.Ą(graph.đ(v),
          labelCenter) - nodeRadius - maxLabelSize;
      return (circleDistance < 0);
    } else return false;
  }

  private boolean exactlyOneMoved(Item item1, Item item2) {
    return ((item1.isMoved() ? 1 : 0) + (item2.isMoved() ? 1 : 0)) == 1;
  }

  /**
   * Returns the distance of the point from the line segment.
   */
  private static double distanceToSegment(y.I.I l, y.I.O p) {
    double ax = l.getSource().ā;
    double bx = l.getTarget().ā;
    double ay = l.getSource().Ą;
    double by = l.getTarget().Ą;
    double px = p.ā();
    double py = p.Ă();
    double dx = bx - ax;
    double dy = by - ay;
    double vx = px - ax;
    double vy = py - ay;
    double last = 0.0;
    // Positive dot product: the point projects past the start, so the end point is used as
    // reference, and a projection beyond the end gives the plain distance to the end.
    if (vx * dx + vy * dy > 0) {
      // the point lies beyond the start point: measure from the end point
      vx = dx - vx;
      vy = dy - vy;
      double dot = vx * dx + vy * dy;
      if (dot <= 0) {
        last = 0.0;
      } else {
        last = dot * dot / (dx * dx + dy * dy);
      }
    }
    double squared = vx * vx + vy * vy - last;
    // Rounding can make the squared distance slightly negative; it is clamped to zero before the
    // root.
    if (squared < 0) {
      return 0.0;
    } else return Math.sqrt(squared);
  }

  private boolean hasConflicts(b[] items, y.A.J e) {
    y.I.M bbox;
    double minX = +Double.MAX_VALUE, minY = +Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

    // First determine the bounding box for all items that are moved.

    // the moved items may collide with all other items
    y.A.I it = items[movedIndex].Ɔ();
    while (it.ă()) {
      Item item = (Item) it.Ą();

      if (item.isNode()) {
        y.A.V v = (y.A.V) item.getOwner();
        y.I.M nodeBox = graph.Ď(v);
        bbox = expandBox(nodeBox, nodeSpacing);
        item.setBox(nodeBox);
        item.setGeometry(bbox);
        minX = Math.min(minX, bbox.ǁ());
        minY = Math.min(minY, bbox.ǂ());
        maxX = Math.max(maxX, bbox.ǁ() + bbox.ƿ());
        maxY = Math.max(maxY, bbox.ǂ() + bbox.ǀ());
      } else if (item.isEdge()) {
        y.I.I line;
        y.A.J te = (y.A.J) item.getOwner();
        if (item.hasBend()) {
          line = item.getBend().toSegment(graph);
        } else line = edgeLine(te);
        item.setGeometry(line);
        // The moved edge itself, without bend, does not widen the box; only other moved items do.
        if (te != e || item.hasBend()) {
          bbox = line.ā();
          minX = Math.min(minX, bbox.ǁ());
          minY = Math.min(minY, bbox.ǂ());
          maxX = Math.max(maxX, bbox.ǁ() + bbox.ƿ());
          maxY = Math.max(maxY, bbox.ǂ() + bbox.ǀ());
        }
      } else {  // a label
        y.A.V node = (y.A.V) item.getOwner();
        y.I.O center = graph.đ(node);
        bbox = item.getBox();
        // translate - it is still centered around (0,0)
        bbox = new y.I.M(
            center.ā() + bbox.ǁ(),
            center.Ă() + bbox.ǂ(),
            bbox.ƿ(),
            bbox.ǀ());
        item.setGeometry(bbox);
        minX = Math.min(minX, bbox.ǁ());
        minY = Math.min(minY, bbox.ǂ());
        maxX = Math.max(maxX, bbox.ǁ() + bbox.ƿ());
        maxY = Math.max(maxY, bbox.ǂ() + bbox.ǀ());
      }
      it.Ă();
    }

    y.I.M allBoundingBox = new y.I.M(minX, minY, maxX - minX,
        maxY - minY);

    b candidateItems = new b();
    it = items[candidateIndex].Ɔ();
    while (it.ă()) {
      Item item = (Item) it.Ą();
      // Moved items are always kept; unmoved ones only if they meet the box around the moved
      // items, which narrows the sweep.
      if (item.isMoved()) {
        candidateItems.add(item);
      } else if (y.I.M.Ă(item.ā(), allBoundingBox)) {
        candidateItems.add(item);
      }
      it.Ă();
    } // while

    Collector c = new Collector(false);
    y.I.E.ā(candidateItems, c);
    return c.isFound();
  }


  /**
   * Iterates over all items in the graph and
   * collects them in a list of items.
   */
  private b buildItems() {
    // in all cases index 0 is not used
    int index = 1;
    b result = new b();
    y.A.F it = graph.Ď();
    while (it.ă()) {
      y.A.V node = it.ĉ();

      // add node
      result.add(new Item(node, index++, graph.Ď(node), graph.Ď(node), Item.KIND_NODE));

      // add node labels
      b nodeLabelBoxes = getNodeLabelBoxes(node);
      if (nodeLabelBoxes != null && !nodeLabelBoxes.isEmpty()) {
        y.I.O center = graph.đ(node);
        y.A.I labelIt = nodeLabelBoxes.Ɔ();
        while (labelIt.ă()) {
          y.I.M labelBox = (y.I.M) labelIt.Ą();
          // translate - it is still centered around (0,0)
          y.I.M box = new y.I.M(
              center.ā() + labelBox.ǁ(),
              center.Ă() + labelBox.ǂ(),
              labelBox.ƿ(),
              labelBox.ǀ());
          result.add(new Item(node, index++, box, labelBox, Item.KIND_LABEL));
          labelIt.Ă();
        }
      }
      it.Ă();
    }


    X edgeIt = graph.ą();
    while (edgeIt.ă()) {
      y.A.J e = edgeIt.ċ();

      // add edge
      result.add(new Item(e, index++, edgeLine(e), Item.KIND_EDGE));

      // add multi edges
      b edgeMultiEdges = getEdgeMultiEdges(e);
      if (edgeMultiEdges != null && !edgeMultiEdges.isEmpty()) {
        y.A.I meIt = edgeMultiEdges.Ɔ();
        while (meIt.ă()) {
          EdgeBend me = (EdgeBend) meIt.Ą();
          y.I.I l = me.toSegment(graph);
          result.add(new Item(e, index++, l, Item.KIND_EDGE, me));
          meIt.Ă();
        }
      }
      edgeIt.Ă();
    }

    // record the conflicts that already exist
    y.I.E.ā(result, new Collector(true));

    return result;
  }

  private y.I.I edgeLine(y.A.J e) {
    return new y.I.I(graph.Ĕ(e), graph.Đ(e));
  }

  private y.A.W collectNeighbors(y.A.V node) {
    y.A.W result = new y.A.W(node);
    RA.Ă(node, result);
    return result;
  }

  private y.A.J getFirstInEdge(y.A.V node) {
    X inEdges = node.inEdges();
    return inEdges.ă() ? inEdges.ċ() : null;
  }

  /**
   * Stores the summed node area of the subtree of each node in the map.
   */
  public void computeAreas(y.A.V root, y.A.K mapper) {
    computeSubtreeArea(root, mapper);
  }

  /**
   * Returns the summed area of the nodes in the subtree of the specified node.
   * That is all (directly and indirectly) nodes reachable from the <code>root</code>
   * plus the <code>root</code> itself.
   * The area of the subtree is stored in the <code>octets</code> map.
   */
  private double computeSubtreeArea(y.A.V root, y.A.K octets) {
    double result = graph.Ē(root) * graph.ę(root);
    // traverse the successors:
    y.A.J child = root.firstOutEdge();
    while (child != null) {
      result += computeSubtreeArea(child.target(), octets);
      child = child.nextOutEdge();
    }
    octets.ā(root, result);
    return result;
  }

  public void computeNodeOrder(y.A.V root, y.A.K data) {
    GraphLayers.ā(graph, new y.A.W(root), data);
  }

  public y.A.V findRoot() {
    return RA.ă(graph);
  }


  /**
   * Checks whether this layout algorithm can handle the specified graph.
   *
   * @return <code>true</code> if this algorithm can handle the specified graph
   * , <code>false</code> otherwise,
   */
  public boolean ĵ(mA g) {
    return RA.Ċ(g) && y.F.U.ą(g);
  }

  //-----------------------------------------------------------------------
  static class NodeComparator implements Comparator, Z.E {
    y.A.K primary;
    y.A.K secondary;
    y.A.K tertiary;

    public NodeComparator(y.A.K primary, y.A.K secondary, y.A.K tertiary) {
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
    }

    public int compare(Object o1, Object o2) {
      y.A.V n1 = (y.A.V) o1;
      y.A.V n2 = (y.A.V) o2;
      // Larger primary values come first.
      if (primary.ā(n1) < primary.ā(n2)) {
        return +1;
      } else if (primary.ā(n1) > primary.ā(n2)) {
        return -1;
      } else {
        // primary values are equal: sort by subtree area
        if (isFarBefore(secondary.ā(n1), secondary.ā(n2))) {
          return -1;
        } else if (isFarBefore(secondary.ā(n2), secondary.ā(n1))) {
          return +1;
        } else { // subtree areas close, too: sort by order index
          if (tertiary.ā(n1) < tertiary.ā(n2)) {
            return -1;
          } else if (tertiary.ā(n1) > tertiary.ā(n2)) {
            return +1;
          } else return 0;
        }
      }
    }

    private boolean isFarBefore(int i, int i1) {
      if (i < i1)
        if (i > -1)
          return (GAP_LIMIT < (i1 - i));
        else
          return i + GAP_LIMIT < i1;
      else return false;
    }

  }
  //-----------------------------------------------------------------------
  // Helper classes
  //-----------------------------------------------------------------------

  /**
   * An item of the graph.
   */
  class Item implements y.I.F {
    static final byte KIND_NODE = 0;
    static final byte KIND_EDGE = 1;
    static final byte KIND_LABEL = 2;
    private Object owner;
    private y.I.F geometry;
    private byte kind;
    private int index;
    private y.I.M box = null;
    private boolean moved;
    private EdgeBend bend = null;

    public Item(Object owner, int index, y.I.F geometry, y.I.M box, byte kind) {
      this.index = index;
      this.owner = owner;
      this.geometry = geometry;
      this.kind = kind;
      // Edges keep no box; their geometry is the line itself.
      if (kind != KIND_EDGE) this.box = box;
    }

    public Item(Object owner, int index, y.I.F geometry, byte kind) {
      this.index = index;
      this.owner = owner;
      this.geometry = geometry;
      this.kind = kind;
    }

    public Item(Object owner, int index, y.I.F geometry, byte kind, EdgeBend bend) {
      this.index = index;
      this.owner = owner;
      this.geometry = geometry;
      this.kind = kind;
      if (kind == KIND_EDGE) this.bend = bend;
    }


    public boolean hasBend() {
      return bend != null;
    }

    public EdgeBend getBend() {
      return bend;
    }

    public void setMoved(boolean moved) {
      this.moved = moved;
    }

    public boolean isMoved() {
      return moved;
    }

    public boolean isMovedNode() {
      return moved && kind == KIND_NODE;
    }

    /**
     * Only sets the box field.
     */
    public void setBox(y.I.M box) {
      this.box = box;
    }

    /**
     * Sets the geometry.
     */
    public void setGeometry(y.I.F geometry) {
      this.geometry = geometry;
    }

    public y.I.M getBox() {
      return box;
    }

    public boolean isNode() {
      return kind == KIND_NODE;
    }

    public boolean isEdge() {
      return kind == KIND_EDGE;
    }

    public boolean isLabel() {
      return kind == KIND_LABEL;
    }

    public Object getOwner() {
      return owner;
    }

    public y.I.F getGeometry() {
      return geometry;
    }

    public byte getKind() {
      return kind;
    }

    public y.I.M ā() {
      return geometry.ā();
    }

    public boolean equals(Object arg0) {
      if (arg0 instanceof Item) {
        return ((Item) arg0).index == this.index;
      } else return false;
    }

    public int hashCode() {
      return index;
    }
  }

  //---------------------------------------------------------------------------

  class Collector implements y.I.E.D_2 {
    private boolean found;
    private boolean record;

    public Collector(boolean record) {
      this.record = record;
      found = false;
      // Only a recording collector resets the cache; a checking collector must keep the pairs
      // recorded at the start, or every existing overlap would count as new.
      if (record) pairCache.clear();
    }

    public boolean isFound() {
      return found;
    }

    private boolean isNewPair(ItemPair ip) {
      return !pairCache.containsKey(ip);
    }

    public void ā(Object first, Object second) {
      Item item1 = ((Item) first);
      Item item2 = ((Item) second);

      if (!y.I.M.Ă(item1.ā(), item2.ā())) return;

      ItemPair ip = new ItemPair(item1, item2);

      if (item1.isLabel() || item2.isLabel()) {
        // 1. label - label conflict
        if (item1.isLabel() && item2.isLabel()) {
          // Recording must come before the lookup so that, during the recording pass, every pair
          // found is also entered and the pass reports nothing new for it.
          if (record) pairCache.put(ip, ip);
          // The cache was filled by the recording pass in buildItems, so only pairs that did not
          // already overlap before any move count as a conflict; overlaps that existed in the
          // input never block a step.
          if (isNewPair(ip)) found = true;
          return;
        }

        // 2. node - label conflict
        if (item1.isNode() || item2.isNode()) {
          Item node = item1.isNode() ? item1 : item2;
          Item label = item1.isLabel() ? item1 : item2;

          if (conflictsWithNode(node, label)) {
            if (record) pairCache.put(ip, ip);
            if (isNewPair(ip)) found = true;
          }
          return;
        }

        // 3. edge - label conflict
        Item label = item1.isLabel() ? item1 : item2;
        Item edge = item1.isLabel() ? item2 : item1;

        // Edge and label pairs are only tested when exactly one side moved, or while recording;
        // pairs that moved together keep their relative position.
        if ((exactlyOneMoved(item1, item2) || record)) {
          if (((y.I.I) edge.getGeometry()).ą(label.getGeometry().ā())) {
            if (record) pairCache.put(ip, ip);
            if (isNewPair(ip)) found = true;
          }
        }
        return;
      }

      // check node - node conflicts
      if (item1.isNode() && item2.isNode()) {
        if (exactlyOneMoved(item1, item2) || record) {
          if (conflicts(item1, item2)) {
            if (record) pairCache.put(ip, ip);
            if (isNewPair(ip)) found = true;
          }
          return;
        }
      }

      if (item1.isEdge() && item2.isEdge()) {
        // Segments of the same edge, such as an edge and its multi edges, are never a conflict
        // with each other.
        if ((item1.getOwner() != item2.getOwner()) && (exactlyOneMoved(item1, item2) || record)) {
          if (
              y.I.I.Ă((y.I.I) item1.getGeometry(),
                  (y.I.I) item2.getGeometry()) != null) {
            if (record) pairCache.put(ip, ip);
            if (isNewPair(ip)) found = true;
          }
        }
        return;
      }

      if ((item1.isNode() && item2.isEdge()) || (item1.isEdge() && item2.isNode())) {
        y.A.V node = (y.A.V) (item1.isNode() ? item1.getOwner() : item2.getOwner());
        y.A.J edge = (y.A.J) (item1.isEdge() ? item1.getOwner() : item2.getOwner());
        y.I.I line = (y.I.I) (item1.isEdge() ? item1.getGeometry() : item2.getGeometry());
        // A node never blocks its own edge, since the edge ends in it.
        if ((edge.source() != node) && (edge.target() != node) && (exactlyOneMoved(item1, item2) || record)) {
          if (isNodeBlockingLine(node, line)) {
            if (record) pairCache.put(ip, ip);
            if (isNewPair(ip)) found = true;
          }
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  static class EdgeBend {
    private y.A.J edge;
    private y.I.O sourceOffset;
    private y.I.O targetOffset;

    EdgeBend(y.A.J e, y.I.O spos, y.I.O tpos) {
      edge = e;
      sourceOffset = spos;
      targetOffset = tpos;
    }

    y.I.I toSegment(mA graph) {
      y.I.O source = graph.đ(edge.source());
      y.I.O target = graph.đ(edge.target());
      // The segment is the edge between its end centers, shifted at each end by the stored offset,
      // so it follows the nodes whenever they move.
      return new y.I.I(y.I.O.ă(source, sourceOffset),
          y.I.O.ă(target, targetOffset));
    }
  }


  class ItemPair {
    Item first, second;

    public ItemPair(Item item1, Item item2) {
      this.first = item1;
      this.second = item2;
    }

    public boolean equals(Object arg0) {
      if (arg0 instanceof ItemPair) {
        ItemPair ip = ((ItemPair) arg0);
        // Pairs are unordered: (a, b) equals (b, a), and the XOR hash in hashCode gives both
        // orders the same value, so the cache finds a pair regardless of the order the sweep
        // reports it in.
        return ((first.index == ip.first.index) && (second.index == ip.second.index)) ||
            ((first.index == ip.second.index) && (second.index == ip.first.index));
      } else return false;
    }

    public int hashCode() {
      return first.hashCode() ^ second.hashCode();
    }

  }
}
