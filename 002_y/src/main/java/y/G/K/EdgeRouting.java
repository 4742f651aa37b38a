/*
 * Produces edge paths for a layout in two styles. The instance methods work on whole edges: route
 * builds start point, bend or anchor points and end point from the source's decomposition and
 * writes them to the graph, and finish then routes each edge still missing from the routed set.
 * The static methods work on node infos: arrangeNode sorts a node's edges and places its ports,
 * and routeBetween places a source and a target node beside a node info, spaced by
 * computeSeparation and the clearance methods. routeRight and routeLeft then add the segments in
 * the style picked by the context mode.
 */
package y.G.K;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.A.J;
import y.A.M;
import y.A.V;
import y.A.X;
import y.E.Z;
import y.E.a;
import y.G.LayoutGraph;
import y.G.T_2;
import y.G.mA;
import y.I.O;

/**
 * The {@link Q} that arranges node ports and routes edges.
 */
class EdgeRouting implements Q {
  /**
   * Tolerance for coordinate comparisons.
   */
  static final double TOLERANCE = 0.01;

  private final LayoutGraph graph;
  private final LayoutContext context;
  /**
   * Edges routed since the last finish; finish skips them and then clears the set, so the next
   * pass starts empty.
   */
  private final Set routed = new HashSet();

  /**
   * Creates the final edge routing of the given layout context.
   */
  EdgeRouting(LayoutGraph graph, LayoutContext context) {
    this.graph = graph;
    this.context = context;
  }

  /**
   * Returns the layout information for a node: the component of a single node holds the box of
   * the node.
   */
  public H nodeInfo(V node, S ctx) {
    // The info from the context is filled with the node and the context's mapper before being
    // returned.
    H info = ctx.Ă(node);
    info.ā(node, ctx.Đ());
    return info;
  }

  /**
   * Routes the given edge from its start to its end point, as the edge router
   * ({@link DefaultEdgeRouter}) of the decomposition result of its source node gives them: around
   * the bounds of the source node where the layout of the edge needs it, else over its anchor
   * points. Returns the edge.
   */
  public J route(J e) {
    // The attachment for e is searched among the right-hand attachments of the source's
    // decomposition, and the loop stops at the first one whose edge is e itself.
    NodeResult h = context.decompose(e.source());
    List attachments = h.getRight();
    NodeResult.Attachment attachment = null;
    for (Iterator it = attachments.iterator(); it.hasNext() && attachment == null;) {
      NodeResult.Attachment a = (NodeResult.Attachment) it.next();
      if (a.getEdge() == e) {
        attachment = a;
      }
    }
    // Without a listed attachment, one is built here from the edge, its source and graph.Đ(e), and
    // used for this call only.
    if (attachment == null) {
      attachment = new NodeResult.Attachment(e, e.source(), graph.Đ(e));
    }
    // A new router is made on every call from the full attachment list and the decomposition.
    EdgeRouter router = new DefaultEdgeRouter(attachments, h, context);
    O start = router.getStartPoint(graph, attachment);
    O end = router.getEndPoint(graph, attachment);
    EdgeLayout layout = context.getEdgeLayout(e);

    // Points go in the order start, inner points, end; needsBend picks bend points at offset y
    // from the edge layout, or else the edge's anchor points.
    y.A.b points = new y.A.b();
    points.add(start);
    if (router.needsBend(start.getX(), end.getX(), layout)) {
      double y = router.computeOffset(start, end, e);
      points.addAll(router.createLayoutPoints(start.getX(), end.getX(), y, layout));
    } else {
      points.addAll(router.createAnchorPoints(e, start.getX(), end.getX()));
    }
    points.add(end);
    // The path is written before the edge is marked, so finish will not route it a second time.
    graph.Ă(e, points);
    routed.add(e);
    return e;
  }

  /**
   * Routes the edges of the graph that have not been routed yet.
   */
  public void finish() {
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      // Edges already routed in this pass are skipped, so each edge gets exactly one path per
      // pass.
      if (!routed.contains(e)) {
        route(e);
      }
    }
    // Clearing comes after the loop, so a route call made after finish counts toward the next
    // pass.
    routed.clear();
  }

  /**
   * Returns whether paths join at the given node: more than one edge enters it.
   */
  public boolean isJoinNode(V v) {
    return v.inDegree() > 1;
  }

  /**
   * Returns whether paths fork at the given node: more than one edge leaves it.
   */
  public boolean isForkNode(V v) {
    return v.outDegree() > 1;
  }

  /**
   * Sorts the edges at the node, places its ports and restores the ports of dummy edges.
   */
  public static void arrangeNode(V node, H leftInfo, H rightInfo, S ctx) {
    mA mapper = ctx.Đ();
    M dummyData = ctx.Č();
    M edgeOrder = ctx.ć();

    // Edges whose dummy data is a y.G.K.V.B_2 are collected before port placement, so their ends
    // can be set again from that data afterwards.
    a movedEdges = new a(mapper);

    for (X ec = node.edges(); ec.ă(); ec.Ă()) {
      J edge = ec.ċ();
      if (dummyData.Ą(edge) instanceof y.G.K.V.B_2) {
        movedEdges.ă(edge);
      }
    }

    // leftInfo is read only when the node has in-edges and rightInfo only when it has out-edges,
    // so routeBetween can pass null for the side that has no edges.
    if (node.inDegree() > 0) {
      node.sortInEdges(edgeOrder(leftInfo.ć(), edgeOrder));
    }
    if (node.outDegree() > 0) {
      node.sortOutEdges(edgeOrder(rightInfo.ď(), edgeOrder));
    }

    G gNodeMap = ctx.Ĕ();

    // Nodes for which neither gNodeMap check holds get their layout info from the context; the
    // others get a new R built with 0.
    B_2 layoutInfo =
        !gNodeMap.ą(node) && !gNodeMap.ā(node)
            ? ctx.ă(node)
            : new R((byte) 0);

    // When the context accepts the R, its in and out points are set from the pair lists only
    // around the placement call and reset to null right after it.
    boolean expandPorts = layoutInfo instanceof R && ctx.ā((R) layoutInfo);
    if (expandPorts) {
      R compositeLayoutInfo = (R) layoutInfo;
      if (node.inDegree() > 0) {
        compositeLayoutInfo.setInPoints(leftInfo.ć());
      }
      if (node.outDegree() > 0) {
        compositeLayoutInfo.setOutPoints(rightInfo.ď());
      }
    }

    layoutInfo.ā(mapper, node);

    if (expandPorts) {
      R compositeLayoutInfo = (R) layoutInfo;
      if (node.inDegree() > 0) {
        compositeLayoutInfo.setInPoints(null);
      }
      if (node.outDegree() > 0) {
        compositeLayoutInfo.setOutPoints(null);
      }
    }

    // Each collected edge is removed from movedEdges as it is visited; its dummy data is read
    // again and the mapper values for dummy.ā(true) and dummy.ā(false) are written back to the
    // edge.
    for (X rec = movedEdges.ĉ(); rec.ă(); rec.Ă()) {
      J edge = rec.ċ();
      movedEdges.ā(edge);

      Object dummyInfo = dummyData.Ą(edge);
      if (dummyInfo instanceof y.G.K.V.B_2) {
        y.G.K.V.B_2 dummy = (y.G.K.V.B_2) dummyInfo;
        mapper.ā(edge, mapper.ď(dummy.ā(true)));
        mapper.ă(edge, mapper.Ė(dummy.ā(false)));
      }
    }
  }

  /**
   * Places the given source and target nodes around the node info and routes their edges.
   */
  public void routeBetween(H sgNodeInfo, V sv, V tv, S ctx) {
    mA mapper = ctx.Đ();
    boolean hasPortInfo = ctx.ĉ();

    // The source node is placed first: its info is offset by the difference of the two boxes' ą()
    // values, with zero as the second offset, and its ports are arranged with sgNodeInfo on the
    // right.
    H v1Info = ctx.Ă(sv);

    v1Info.ā(sv, mapper);
    v1Info.ā(sgNodeInfo.Đ().ą() - v1Info.Đ().ą(), 0.0);
    arrangeNode(sv, null, sgNodeInfo, ctx);
    if (hasPortInfo) {
      new P(sv, mapper, ctx.Ď(), ctx.Č()).ā(v1Info, ctx, null, sgNodeInfo.ď());
    }

    // The second offset puts the info's Ď() separation plus clearance before sgNodeInfo.Ĉ(); for
    // example Ĉ() 100, offset 30 and Ď() 20 give a shift of 50.
    double separation = computeSeparation(sgNodeInfo.ď(), mapper, true, ctx, v1Info);
    double offset = leftClearance(sgNodeInfo, separation, ctx);
    v1Info.ā(0.0, sgNodeInfo.Ĉ() - offset - v1Info.Ď());

    // The source is merged into sgNodeInfo before the target side is computed, so the target is
    // spaced against the merged info.
    sgNodeInfo.ā(sv, mapper);
    sgNodeInfo.ā(v1Info, false);

    H v2Info = ctx.Ă(tv);
    v2Info.ā(tv, mapper);
    v2Info.ā(sgNodeInfo.Đ().ą() - v2Info.Đ().ą(), 0.0);
    arrangeNode(tv, sgNodeInfo, null, ctx);
    if (hasPortInfo) {
      new P(tv, mapper, ctx.Ď(), ctx.Č()).ā(v2Info, ctx, sgNodeInfo.ć(), null);
    }

    separation = computeSeparation(sgNodeInfo.ć(), mapper, false, ctx, v2Info);
    offset = rightClearance(sgNodeInfo, separation, ctx);
    // Mirrors the source step: the target's Ĉ() is placed separation plus clearance beyond
    // sgNodeInfo.Ď().
    v2Info.ā(0.0, sgNodeInfo.Ď() + offset - v2Info.Ĉ());

    sgNodeInfo.ā(tv, mapper);
    sgNodeInfo.ā(v2Info, false);

    // Routing starts only after both end nodes are placed, with sgNodeInfo collecting the segments
    // of both sides.
    routeRight(v1Info, sgNodeInfo, sgNodeInfo, ctx);
    routeLeft(v2Info, sgNodeInfo, sgNodeInfo, ctx);

  }

  /**
   * Computes the clearance needed for the outgoing edge pairs of the given node info.
   */
  public double leftClearance(H nodeInfo, double spacing, S ctx) {
    List outPairs = nodeInfo.ď();
    H.A_2 head = (H.A_2) outPairs.get(0);
    // The general branch runs for several out pairs, or when the single pair's ă() differs from
    // the mapper's ā() value for its edge; an empty list fails at get(0).
    if ((outPairs.size() > 1) || (ctx.Đ().Ĕ(head.Ă())
        .ā() != head.ă())) {
      double clearance = 0;
      mA mapper = ctx.Đ();
      double fs = 0.0, ls = 0.0, mid = 0.0;
      for (Iterator it = outPairs.iterator(); it.hasNext();) {
        H.A_2 pair = (H.A_2) it.next();
        J edge = pair.Ă();
        SegmentLimits edgeConstraints = ctx.ā(edge);
        // fs keeps the largest required first segment, ls the largest shortfall of the last
        // segment, and mid the largest shortfall of the whole edge after the first and last
        // lengths already present.
        fs = Math.max(fs, edgeConstraints.getMinimumFirstSegmentLength());
        double actualFirstSegLen = Math.abs(pair.ă() - mapper.Ĕ(edge).ā());
        double targetSide = mapper.ę(edge.target()) * 0.5 + mapper.Ė(edge).Ă();
        double actualLastSegLen = pair.ā() - targetSide - nodeInfo.Ĉ();
        mid =
            Math.max(
                mid, Math.max(0, edgeConstraints.getMinimumSegmentLength() - actualFirstSegLen - actualLastSegLen));
        ls = Math.max(
            ls,
            Math.max(
                0, edgeConstraints.getMinimumLastSegmentLength() - actualLastSegLen));
      }

      // The result is at least ctx.Ē(), else the larger of mid and first part plus spacing plus
      // last part, each part at least ctx.Ĉ(); fs 15, ls 0, Ĉ 5, spacing 10, mid 0 and Ē 20 give
      // 30.
      clearance = Math.max(ctx.Ē(),
          Math.max(mid, Math.max(fs, ctx.Ĉ()) + spacing + Math.max(ls, ctx.Ĉ())));

      return clearance;
    } else {
      SegmentLimits edgeConstraints = ctx.ā(head.Ă());
      H.B_2 box = nodeInfo.Đ();
      // Single pair: the largest of the three limits and Ē, minus the distance already between the
      // box's ć() and the info's Ĉ(), never below zero; limits of 15 and a distance of 6 give 9,
      // and a null box counts as distance 0.
      double distToTarget = (box == null) ? 0 : box.ć() - nodeInfo.Ĉ();
      return Math.max(
          0.0, Math.max(ctx.Ē(), Math.max(edgeConstraints.getMinimumSegmentLength(),
              Math.max(edgeConstraints.getMinimumFirstSegmentLength(),
                  edgeConstraints.getMinimumLastSegmentLength()))) - distToTarget);
    }
  }

  /**
   * Computes the clearance needed for the incoming edge pairs of the given node info.
   */
  public double rightClearance(H nodeInfo, double spacing, S ctx) {
    List inPairs = nodeInfo.ć();
    H.A_2 head = (H.A_2) inPairs.get(0);
    // Mirrors leftClearance for the in pairs, with the roles swapped: fs holds the shortfall of
    // the first segment and ls the largest required last segment.
    if ((inPairs.size() > 1) || (ctx.Đ().Đ(head.Ă())
        .ā() != head.ă())) {
      double clearance = 0;
      mA mapper = ctx.Đ();

      double ls = 0.0, fs = 0.0, mid = 0.0;
      for (Iterator it = inPairs.iterator(); it.hasNext();) {
        H.A_2 pair = (H.A_2) it.next();
        J edge = pair.Ă();
        V sv = edge.source();
        SegmentLimits edgeConstraints = ctx.ā(edge);
        ls = Math.max(ls, edgeConstraints.getMinimumLastSegmentLength());

        double actualLastSegLen = Math.abs(ctx.Đ().Đ(edge).ā() - pair.ă());
        // The first segment is measured from pair.ā() plus half of ę(sv) less the ď(edge).Ă()
        // value, up to the info's Ď().
        double sourceSide = ctx.Đ().ę(sv) * 0.5 - ctx.Đ().ď(edge)
            .Ă();
        double actualFirstSegLen = nodeInfo.Ď() - (pair.ā() + sourceSide);
        mid =
            Math.max(
                mid, Math.max(0, edgeConstraints.getMinimumSegmentLength() - actualFirstSegLen - actualLastSegLen));
        fs = Math.max(
            fs,
            Math.max(
                0, edgeConstraints.getMinimumFirstSegmentLength() - actualFirstSegLen));
      }

      clearance = Math.max(ctx.Ē(),
          Math.max(mid, Math.max(fs, ctx.Ĉ()) + spacing + Math.max(ls, ctx.Ĉ())));

      return clearance;
    } else {
      SegmentLimits edgeConstraints = ctx.ā(head.Ă());
      H.B_2 box = nodeInfo.Đ();

      // The distance runs from the box's Ą() to the info's Ď(); a null box gives 0.
      double distToSource = (nodeInfo.Đ() == null) ? 0 : nodeInfo.Ď() - box.Ą();
      return Math.max(
          0.0, Math.max(ctx.Ē(), Math.max(edgeConstraints.getMinimumSegmentLength(),
              Math.max(edgeConstraints.getMinimumFirstSegmentLength(),
                  edgeConstraints.getMinimumLastSegmentLength()))) - distToSource);
    }
  }

  public static void routeLeft(H timeline, H ownerNode,
      H pool, S ctx) {
    // ctx.ĕ() picks the style: 1 detailed, 2 simple, and 0 or any other value standard, because
    // the default label shares the case-0 body.
    L config = new L(ownerNode.ć(), timeline, ctx);
    switch (ctx.ĕ()) {
      case 1: {
        routeDetailed(ownerNode, pool, config, ctx);
        break;
      }
      default:
      case 0: {
        routeStandard(ownerNode, pool, config, ctx);
        break;
      }
      case 2: {
        routeSimple(ownerNode, pool, config, ctx);
        break;
      }
    }
  }

  public static void routeRight(H timeline, H ownerNode,
      H pool, S ctx) {
    // Same dispatch as routeLeft, but built from the out pairs of ownerNode with a U config.
    U config = new U(ownerNode.ď(), timeline, ctx);
    switch (ctx.ĕ()) {
      case 1: {
        routeDetailed(ownerNode, pool, config, ctx);
        break;
      }
      default:
      case 0: {
        routeStandard(ownerNode, pool, config, ctx);
        break;
      }
      case 2: {
        routeSimple(ownerNode, pool, config, ctx);
        break;
      }
    }
  }

  private static void routeStandard(H sgNodeInfo,
      H childInfo, T sideInfo, S ctx) {
    mA mapper = ctx.Đ();
    G gNodeMap = ctx.Ĕ();

    for (Iterator it = sideInfo.getPairs().iterator(); it.hasNext();) {
      H.A_2 pair = (H.A_2) it.next();
      J edge = pair.Ă();

      // eg receives only the inner bend points, while childInfo receives every segment.
      T_2 eg = mapper.Ċ(edge);

      O start = sideInfo.Ă(mapper, pair);
      O end = sideInfo.ā(mapper, pair);

      double x0 = start.ā();
      double x1 = end.ā();
      double y = sideInfo.ā(start, end, edge);

      SegmentLimits constraints = ctx.ā(edge);

      V ov = sideInfo.ā(edge);
      // For an end node accepted by ctx.Ą, the constrained points are used only if it passes
      // neither gNodeMap check and the side info accepts x0, x1 and the limits; otherwise plain
      // points are added only for ends more than TOLERANCE apart, so nearly equal ends add no
      // segment.
      if (ctx.Ą(ov)) {
        if (!gNodeMap.ā(ov) && !gNodeMap.ą(ov)
            && sideInfo.ā(x0, x1, constraints)) {
          addPath(
              childInfo, start, end, eg,
              sideInfo.ā(x0, x1, y, constraints));
        } else if (Math.abs(x1 - x0) > TOLERANCE) {
          addPath(childInfo, start, end, eg, sideInfo.ā(x0, x1, y));
        }
      } else {
        // Other edges get two bends at height y, or none when the ends are within TOLERANCE, in
        // which case addPath draws one straight segment.
        List points = new ArrayList();
        if (Math.abs(start.ā() - end.ā()) > TOLERANCE) {
          points.add(new O(start.ā(), y));
          points.add(new O(end.ā(), y));
        }
        addPath(childInfo, start, end, eg, points);
      }
      // Every edge is reported to sgNodeInfo, whichever branch it took.
      sgNodeInfo.ā(edge);
    }
  }

  private static void routeDetailed(H sgNodeInfo,
      H childInfo, T sideInfo, S ctx) {

    mA mapper = ctx.Đ();
    List pairs = sideInfo.getPairs();
    double gapSize = ctx.Ċ();
    G gNodeMap = ctx.Ĕ();

    for (Iterator it = pairs.iterator(); it.hasNext();) {
      H.A_2 pair = (H.A_2) it.next();
      J edge = pair.Ă();
      T_2 eg = mapper.Ċ(edge);

      O start = sideInfo.Ă(mapper, pair);
      O end = sideInfo.ā(mapper, pair);
      double x0 = start.ā();
      double y0 = start.Ă();
      double x1 = end.ā();
      double y1 = end.Ă();
      double y = sideInfo.ā(start, end, edge);

      double deltaX = Math.abs(x0 - x1);
      // Ends within TOLERANCE give one straight segment in childInfo and no bends on eg.
      if (deltaX < TOLERANCE) {
        childInfo.Ă(x0, y0, x1, y1);
      } else {
        if (ctx.Ą(sideInfo.ā(edge))) {
          V ov = sideInfo.ā(edge);
          SegmentLimits constraints = ctx.ā(edge);
          if (gNodeMap.ā(ov) || gNodeMap.ą(ov)
              || !sideInfo.ā(x0, x1, constraints)) {
            if (Math.abs(x1 - x0) > TOLERANCE) {
              addPath(childInfo, start, end, eg, sideInfo.ā(x0, x1, y));
            }
          } else {
            addPath(
                childInfo, start, end, eg,
                sideInfo.ā(x0, x1, y, constraints));
          }
        } else if (deltaX < 2 * gapSize + 1) {
          double offset = Math.min(gapSize, deltaX * 0.5);
          double yOff1 = y - offset;
          double yOff2 = y + offset;
          List points = new ArrayList();
          points.add(new O(x0, yOff1));
          points.add(new O(x1, yOff2));
          addPath(childInfo, start, end, eg, points);
        } else {
          List points = new ArrayList();
          points.add(new O(x0, y - gapSize));
          if (x0 < x1) {
            points.add(new O(x0 + gapSize, y));
            points.add(new O(x1 - gapSize, y));
          } else {
            points.add(new O(x0 - gapSize, y));
            points.add(new O(x1 + gapSize, y));
          }
          points.add(new O(x1, y + gapSize));
          addPath(childInfo, start, end, eg, points);
        }
      }

      sgNodeInfo.ā(edge);
    }
  }

  private static void routeSimple(H sgNodeInfo,
      H childInfo, T sideInfo, S ctx) {

    mA map = ctx.Đ();
    List pairs = sideInfo.getPairs();

    for (Iterator it = pairs.iterator(); it.hasNext();) {
      H.A_2 pair = (H.A_2) it.next();
      J edge = pair.Ă();

      O start = sideInfo.Ă(map, pair);
      O end = sideInfo.ā(map, pair);

      // The inner points come entirely from the side info, given the edge and both end x values.
      List points = sideInfo.ā(edge, start.ā(), end.ā());
      addPath(childInfo, start, end, map.Ċ(edge), points);

      sgNodeInfo.ā(edge);
    }
  }

  /**
   * Each inner point goes to eg and is joined to the previous one in pool, and a last segment runs
   * to end, so an empty list yields only start to end; start and end are never added to eg.
   */
  private static void addPath(H pool, O start, O end, T_2 eg, List points) {
    O last = start;
    for (Iterator sit = points.iterator(); sit.hasNext();) {
      O s = (O) sit.next();
      eg.addPoint(s.ā(), s.Ă());
      pool.Ă(
          last.ā(), last.Ă(), s.ā(), s.Ă());
      last = s;
    }
    pool.Ă(last.ā(), last.Ă(), end.ā(), end.Ă());
  }

  /**
   * Returns 0 for an empty list, as max starts at 0 and SegmentLimits rejects negative lengths.
   */
  static double maxFirstSegment(List pairs, S ctx) {
    double max = 0;
    double v;
    Iterator it = pairs.iterator();
    while (it.hasNext()) {
      H.A_2 pair = (H.A_2) it.next();
      J e = pair.Ă();
      SegmentLimits b = ctx.ā(e);
      v = b.getMinimumFirstSegmentLength();
      max = Math.max(max, v);
    }
    return max;
  }

  static double maxLastSegment(List pairs, S ctx) {
    double max = 0;
    Iterator it = pairs.iterator();
    while (it.hasNext()) {
      H.A_2 pair = (H.A_2) it.next();
      J e = pair.Ă();
      SegmentLimits b = ctx.ā(e);
      max = Math.max(max, b.getMinimumLastSegmentLength());
    }
    return max;
  }

  static double spacingFor(List pairs, boolean left, S ctx) {
    double sep = 0;
    double nodeDist;
    double orthSeg;
    double temp;

    mA map = ctx.Đ();
    Iterator it = pairs.iterator();
    while ((it.hasNext())) {
      H.A_2 pair = (H.A_2) it.next();
      J e = pair.Ă();
      if (left) {
        nodeDist = Math.abs(map.Ĕ(e).ā() - pair.ă());
      } else {
        nodeDist = Math.abs(pair.ă() - map.Đ(e).ā());
      }

      // remaining leg of a right triangle with hypotenuse temp and leg nodeDist
      temp = ctx.Ă();
      // Below the hypotenuse ctx.Ă() the other leg is used, so temp 10 and nodeDist 6 give
      // sqrt(100-36) = 8; at or beyond it the leg is 0.
      orthSeg = nodeDist < temp ? Math.sqrt(Math.pow(temp, 2.0)
          - Math.pow(nodeDist, 2.0)) : 0;

      // The leg is at least ctx.ā() times nodeDist, and the largest over all pairs is returned.
      orthSeg = Math.max(orthSeg, ctx.ā() * nodeDist);

      sep = Math.max(sep, orthSeg);
    }
    return sep;
  }

  public static double computeSeparation(List pairs, mA map,
      boolean left, S ctx, H nodeInfo) {
    double sep = 0.0;
    double temp;

    int mode = ctx.ĕ();
    if (mode == 2) { // simple spacing for SIMPLE_ROUTING
      sep = spacingFor(pairs, left, ctx);
    } else {
      // end node taken from the first pair
      H.A_2 pair0 = (H.A_2) pairs.get(0);
      J e0 = pair0.Ă();
      V v0 = left ? e0.source() : e0.target();

      double minSep = ctx.Ċ();
      // minSep is ctx.Ċ(), the gapSize of routeDetailed, only in mode 1, and 0 in other modes.
      minSep = (mode == 1) ? minSep : 0.0;

      // Both flags come from the end node of the first pair and apply to every pair.
      boolean isSelfLoop = ctx.Ą(v0);
      boolean isParallel = ctx.Ć(v0);
      double addToLeftEdge = 0.0;
      double addToRightEdge = 0.0;

      H.B_2 box_ = nodeInfo.Đ();

      for (Iterator it = pairs.iterator(); it.hasNext();) {
        H.A_2 pair = (H.A_2) it.next();
        J e = pair.Ă();

        double startY = left ? map.Ĕ(e).ā() : pair
            .ă();
        double endY = left ? pair.ă() : map.Đ(e).ā();

        SegmentLimits b = ctx.ā(pair.Ă());
        double minY = box_.Ĉ();
        double maxY = box_.Ć();

        // check if the segment would pass the first or last bend
        boolean passesBend = (left)
            && (Math.abs(startY - endY) > TOLERANCE)
            && ((minY < endY && maxY > endY) || (Math.abs(endY
                - (endY > startY ? maxY : minY)) < (b
                .getMinimumFirstSegmentLength() + minSep)))
            || ((!left)
                && (Math.abs(startY - endY) > TOLERANCE)
                && ((minY < startY && maxY > startY) || (Math
                    .abs(startY
                        - (endY > startY ? minY : maxY)) < (b
                        .getMinimumLastSegmentLength() + minSep))));

        // Parallel non-loop pairs with startY < endY and with startY > endY are counted
        // separately; pairs with equal ends count for neither.
        if (isParallel && !isSelfLoop) {
          if (startY < endY) {
            ++addToLeftEdge;
          }
          if (startY > endY) {
            ++addToRightEdge;
          }
        }

        // Mode 0 reserves ctx.Ĉ() only for self loops that pass a bend, so otherwise it returns 0.
        if (mode == 0) {
          if (isSelfLoop && passesBend) {
            sep = Math.max(sep, ctx.Ĉ());
          }
        }

        if (mode == 1) {
          if (isSelfLoop) {
            if (passesBend) {
              temp = Math.max(sep, 3.0 * minSep);
              sep = temp;
            } else {
              temp = Math.max(sep, minSep);
              sep = temp;
            }
          } else if (Math.abs(endY - startY) > 2.0 * minSep + 1.0) {
            sep = Math.max(sep, 2.0 * minSep);
          } else {
            sep = Math.max(sep,
                Math.max(Math.abs(endY - startY), minSep));
          }
        }
      }

      // Each pair beyond the first on the busier side adds parallelStep: three pairs one way with
      // step 5 add 10, and a single pair adds nothing.
      if (isParallel && !isSelfLoop) {
        double parallelStep = ctx.Ć();
        sep +=
            Math.max(0, Math.max(parallelStep * (addToLeftEdge - 1.0),
                parallelStep * (addToRightEdge - 1.0)));
      }
    }
    return sep;
  }

  public static Comparator edgeOrder(List pairs, M ymap) {
    // Building the comparator writes each pair's Ą() value into ymap under its edge, so the map
    // passed in changes even if the comparator is never used.
    return new OrderComparator(pairs, ymap);
  }

  private static class OrderComparator implements Comparator {
    private M data;

    public OrderComparator(List pairs, M ymap) {
      for (Iterator it = pairs.iterator(); it.hasNext();) {
        H.A_2 pair = (H.A_2) it.next();
        ymap.ā(
            pair.Ă(), pair.Ą());
      }
      this.data = ymap;
    }

    public int compare(Object o1, Object o2) {
      J e1 = (J) o1;
      J e2 = (J) o2;

      // Edges compare by the ā() values of their stored O values through Z.ā; if either edge has
      // no stored value, 0 is returned.
      return data.Ą(e1) == null || data.Ą(e2) == null ? 0 : Z
          .ā(
              ((O) data.Ą(e1)).ā(),
              ((O) data.Ą(e2)).ā());
    }
  }
}
