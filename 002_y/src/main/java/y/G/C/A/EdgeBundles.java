/*
 * Places the lines of each bundled edge in groups ("bundles") along that edge's routed path, then
 * moves the bundles clear of obstacles and reconnects the path through them. route first measures
 * each path node as a list of straight Bend runs. It splits the edge's lines into start, middle
 * and end partitions, and builds a Bundle for each non-empty partition at a chosen point on a run.
 * Obstacles become temporary dummy nodes, and each bundle becomes a dummy node as well. A
 * LabelDecorator run over the graph positions the bundle dummies, and their positions are read
 * back before all dummies are removed. Each bundle is then inserted into its path as a new node,
 * with port constraints on both sides; applyAll separately feeds every bundled line to the edge
 * space router and then calls its Ą.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.G.J_2;
import y.G.Q_2;
import y.G.S_2;
import y.G.T_2;

/**
 * Internal utility class for bundling edges.
 */
class EdgeBundles {

  /**
   * Used as a one-unit size and margin: points become 1x1 boxes, bundle bounds are padded by one
   * unit per side, and border strips of constrained nodes are two units thick.
   */
  private static final double UNIT_WEIGHT = 1.0d;
  private static final int SLOT_NONE = 0; // partition placed at the start of the path
  private static final int SLOT_TWO = 2;  // partition placed at the end of the path
  /**
   * These values index the partitions array (0 start, 1 middle, 2 end); the middle slot also
   * receives every line when the path is too short to split.
   */
  private static final int SLOT_ONE = 1;  // partition placed in the middle of the path
  /**
   * Multiplies the larger side of a line's box to get the width that line claims, e.g. a 10x4 box
   * counts as about 14.14.
   */
  private static final double SQRT2 = Math.sqrt(2);

  /**
   * Places a bundle for the lines of every bundled edge and connects it to
   * the path of that edge.
   */
  static void route(L g, y.G.sA edgeSpaceRouter) {
    y.G.mA hg = g.getGraph();
    _A ctx = g.getRouter();
    DA dp = ctx.getPathSearch();
    RoutingStage tsc = ctx.getPartition();
    U tsl = (U) tsc.getOwner();
    h lms = g.getState();
    // Maps each edge to its S_2 line array; edges without an entry or with an empty array get no
    // bundle.
    y.A.L lc = hg.Ă(y.G.h.Ŕ);

    // Bundles are kept in creation order here and are later walked from last to first.
    y.A.b bundles = new y.A.b();
    // One context object is reused, retargeted first at the edge and then at each path node
    // lacking details.
    KA context = new KA(dp, dp.ċ);
    // The router is prepared here, before createBundle hands it any line.
    edgeSpaceRouter.ă(hg);

    for (y.A.X ec = hg.ą(); ec.ă(); ec.Ă()) {
      y.A.J e = ec.ċ();
      if (lms.Č(e)) {
        S_2[] lines = (S_2[]) lc.Ą(e);
        if (lines != null && lines.length > 0) {
          context.ā(e);

          s ls = lms.ā(e, tsc);
          // lssegments and pathwidths are indexed in parallel with this node list.
          List lspos = ls.Ė(); // list of path nodes
          List[] lssegments = new List[lspos.size()];
          double[] pathwidths = new double[lspos.size()];

          // collect the bends of every path node and their lengths
          boolean flip = lms.Ă(e);
          double overall = 0;
          int overallbendcount = 0;
          int li = 0;
          y.G.YA lastdir = null;
          for (Iterator it = lspos.iterator(); it.hasNext(); li++) {
            EdgeLayout node = (EdgeLayout) it.next();
            QA seq = null;
            if (node.getDetails() != null) {
              seq = node.getDetails();
            } else {
              context.ā(node);
              // A node without stored details gets a sequence computed from the context, seeded
              // with the direction that leaves the previous node.
              seq = dp.Ć().ā(context, lastdir);
            }
            // The Ć() of the last entry's enter direction becomes the seed for the next node's
            // computation.
            lastdir = seq.ā(seq.Ă() - 1).getEnterDirection().Ć();
            List bends = collectBends(seq);
            lssegments[li] = bends;

            if (li == 0) {
              overallbendcount += bends.size();
            } else {
              // Later nodes count one bend fewer than they hold, e.g. nodes with 2, 3 and 3 bends
              // give 2 + 2 + 2 = 6.
              overallbendcount += bends.size() - 1;
            }

            double maxval = 0;
            for (int i = 0; i < bends.size(); i++) {
              Bend b = (Bend) bends.get(i);
              maxval += b.length();
            }
            // A node's width is the summed length of its Bend runs, and overall is the sum across
            // all nodes.
            pathwidths[li] = maxval;
            overall += maxval;
          }

          // split the lines into three lists: at the start, in the middle and at the end of the path
          List[] partitions = partitionEdges(lines, overall, overallbendcount, flip);

          // create a bundle for every non-empty partition
          for (int i = 0; i < partitions.length; i++) {
            if (!partitions[i].isEmpty()) {

              Bend b = null;
              double pos = 0, offset = 0;
              int srcindex = 0;
              if (i == SLOT_TWO) {
                srcindex = indexFromEnd(ls, partitions[i]);
                b = (Bend) lssegments[srcindex].get(lssegments[srcindex].size() - 1);
                pos = b.length();
                // For the end slot the anchor is the far end of the node's last run, pulled back
                // by offset; with a bundle extent of 20 the point lands at length - 10.5.
                offset = -0.5d;
              } else if (i == SLOT_NONE) {
                srcindex = countBelow(ls, partitions[i]);
                b = (Bend) lssegments[srcindex].get(0);
                pos = 0;
                // For the start slot the anchor is the start of the node's first run, pushed
                // forward; with extent 20 it lands at 10.5.
                offset = 0.5d;
              } else {
                // The middle bundle sits at half the path length; e.g. overall 100 and widths
                // [30,50,20] leave 20 after node 0, so srcindex is 1.
                double lspathlength = overall / 2;
                for (int j = 0; j < pathwidths.length; j++) {
                  if (pathwidths[j] > lspathlength || pathwidths[j] == lspathlength) {
                    break;
                  }
                  lspathlength -= pathwidths[j];
                  srcindex++;
                }

                List lspathpointsegments = lssegments[srcindex];
                b = (Bend) lspathpointsegments.get(lssegments[srcindex].size() - 1);
                // Within that node the remainder is walked over runs; with run lengths [15,35] and
                // 20 left, the first run leaves 5, so b is the second run and pos is 5.
                for (int k = 0; k < lspathpointsegments.size(); k++) {
                  b = (Bend) lspathpointsegments.get(k);
                  if (b.length > lspathlength || b.length == lspathlength) {
                    break;
                  }
                  lspathlength -= b.length;
                }
                pos = lspathlength;
                offset = 0;
              }

              EdgeLayout srcnode = (EdgeLayout) lspos.get(srcindex);
              Bundle bundle = createBundle(hg, partitions[i], b, edgeSpaceRouter, pos, offset, ctx.getGrid(), flip);
              bundle.sourceNode = srcnode;
              bundle.path = ls;
              // The bundle's rectangle at its computed position, used to size the search area
              // around the source node.
              y.I.M nb = new y.I.M(bundle.position(), bundle.size());
              bundle.bounds = bundleBounds(srcnode, lssegments[srcindex], nb);
              bundles.add(bundle);
            }
          }
        }
      }
    }

    // Every bundled edge is registered with this object before placement, and Ċ is called on it
    // once placement is done.
    y.E.a labelCrossings = new y.E.a(hg);
    y.A.W dummyNodes = new y.A.W();

    // create dummy nodes for everything the bundles have to avoid
    y.A.V[] nodes = hg.ğ();
    // Tracks edges already processed so each edge's points are added only once, even when both its
    // ends are constrained nodes.
    HashSet edges = new HashSet();
    for (y.A.X ec = hg.ą(); ec.ă(); ec.Ă()) {
      y.A.J e = ec.ċ();
      if (!lms.Č(e)) { // edge without bundles
        // Label boxes of edges without bundles are obstacles only when edge labels are considered
        // or ctx.Ղ() holds; such edges add nothing else.
        if (ctx.isEdgeLabelsConsidered() || ctx.Ղ()) {
          // Calculate label position
          J_2[] labels = hg.Ĉ((Object) e);
          if (labels != null) {
            T_2 es = hg.Ċ(e);
            y.G.GA sl = hg.ć((Object) e.source());
            y.G.GA tl = hg.ć((Object) e.target());
            for (int i = 0; i < labels.length; i++) {
              y.I.M b = E.ā(labels[i], es, sl, tl, 0.0d);
              y.A.V dml = lms.ā(y.I.O.Ă);
              dummyNodes.add(dml);
              hg.ā(dml, b);
              hg.ā(dml, b.ǃ());
            }
          }
        }
        continue;
      }
      labelCrossings.ă(e);
      List points = lms.Ċ(e).Č();
      if (points != null && !points.isEmpty()) {
        for (Iterator it = points.iterator(); it.hasNext();) {
          y.I.O pos = (y.I.O) it.next();
          // Each point of a bundled edge becomes a 1x1 box centred on it, e.g. (10,20) gives
          // (9.5,19.5,1,1).
          dummyNodes.add(createNode(hg, lms, pos.ā() - 0.5d, pos.Ă() - 0.5d, UNIT_WEIGHT, UNIT_WEIGHT));
        }
      }
    }

    y.A.L canvasConstraints = hg.Ă(y.G.S.D_2.ā);
    y.A.L quantizedShapeLayoutKey = hg.Ă(y.G.h.œ);
    y.A.L shapeNodeRealizersKey = hg.Ă(y.G.nA.ā);
    for (int i = 0; i < nodes.length; i++) {
      y.A.V node = nodes[i];
      y.G.GA nodeLayout = hg.ć((Object) node);
      if (shapeNodeRealizersKey != null) {
        if (canvasConstraints == null || !canvasConstraints.Ă(node)) {
          y.G.nA shapeConfiguration = (y.G.nA) shapeNodeRealizersKey.Ą(node);
          // The node box is grown by the configured margins, e.g. (100,50,30,20) with ą=5, Ą=5,
          // Ć=2, Ă=2 becomes (95,48,40,24).
          if (shapeConfiguration != null && !y.G.nA.ă.equals(shapeConfiguration)) {
            dummyNodes.add(createNode(
                    hg,
                    lms,
                    nodeLayout.getX() - shapeConfiguration.ą,
                    nodeLayout.getY() - shapeConfiguration.Ć,
                    nodeLayout.getWidth() + shapeConfiguration.ą + shapeConfiguration.Ą,
                    nodeLayout.getHeight() + shapeConfiguration.Ć + shapeConfiguration.Ă));
          }
        }
      }
      if (ctx.isNodeLabelsConsidered()) {
        y.G.x[] portRealizers = hg.ĉ(node);
        if (portRealizers != null) {
          for (int j = 0; j < portRealizers.length; j++) {
            y.G.x portRealizer = portRealizers[j];
            // Port realizers registered under the quantized shape key are not turned into
            // obstacles.
            if (quantizedShapeLayoutKey != null && quantizedShapeLayoutKey.Ă(portRealizer)) {
              continue;
            }
            y.I.M portArea = W.ā(portRealizer, nodeLayout);
            dummyNodes.add(createNode(hg, lms, portArea));
          }
        }
      }
      // Four two-unit strips straddle the borders, e.g. node (0,0,40,20) gives (0,-1,40,2),
      // (39,0,2,20), (0,19,40,2) and (-1,0,2,20).
      if (canvasConstraints != null && canvasConstraints.Ă(node)) {
        y.A.V l = createNode(hg, lms, nodeLayout.getX(), nodeLayout.getY() - UNIT_WEIGHT, nodeLayout.getWidth(), 2 * UNIT_WEIGHT);
        dummyNodes.add(l);
        l = createNode(hg, lms, nodeLayout.getX() + nodeLayout.getWidth() - UNIT_WEIGHT, nodeLayout.getY(), 2 * UNIT_WEIGHT, nodeLayout.getHeight());
        dummyNodes.add(l);
        l = createNode(hg, lms, nodeLayout.getX(), nodeLayout.getY() + nodeLayout.getHeight() - UNIT_WEIGHT, nodeLayout.getWidth(), 2 * UNIT_WEIGHT);
        dummyNodes.add(l);
        l = createNode(hg, lms, nodeLayout.getX() - UNIT_WEIGHT, nodeLayout.getY(), 2 * UNIT_WEIGHT, nodeLayout.getHeight());
        dummyNodes.add(l);
        for (y.A.X inc = node.edges(); inc.ă(); inc.Ă()) {
          y.A.J ce = inc.ċ();
          if (edges.add(ce)) {
            // Every point from the edge's ĕ sequence becomes an obstacle box.
            for (y.I.G cbub = hg.ĕ(ce).Ą(); cbub.ă(); cbub.Ă()) {
              dummyNodes.add(createNode(hg, lms, cbub.Ę().ā()));
            }
          }
        }
      }
    }

    y.A.K dummy2LabelInfo = y.E.g.ă();
    y.A.K blocker = y.E.g.ă();

    HashMap bundle2dummy = new HashMap();
    // Each bundle gets a dummy node with its size and position; the two maps let the label step
    // find the bundle and its blocking boxes.
    for (y.A.I bi = bundles.Ɔ(); bi.ă(); bi.Ă()) {
      Bundle lcb = (Bundle) bi.Ą();
      y.A.V dummy = lms.ā(y.I.O.Ă);
      hg.ā(dummy, lcb.size());
      hg.ā(dummy, lcb.position());
      bundle2dummy.put(lcb, dummy);
      dummy2LabelInfo.ā(dummy, lcb);

      // Collect nodes which labels should not conflict
      y.A.b blocking = new y.A.b();
      y.I.M start = lcb.path.Ĕ().getSourceNode().getBounds();
      y.I.M end = lcb.path.Ę().getTargetNode().getBounds();
      // Each end box of the path is added unless Ĉ holds for it against the other box.
      if (!start.Ĉ(end)) {
        blocking.add(start);
      }
      if (!end.Ĉ(start)) {
        blocking.add(end);
      }
      blocker.ā(dummy, blocking);
    }

    TA labelModel = ctx.getGrid();
    y.G.D.c elmf = new LabelDecorator(blocker, labelModel, dummy2LabelInfo);

    // The map under this key is swapped for one that answers true only for bundle dummies, and
    // afterwards the earlier map is restored or the key removed.
    y.A.L nodeCost = hg.Ă(y.G.D.c.ổ);
    hg.ā(y.G.D.c.ổ, new y.E.D_2() {
      public boolean Ă(Object e) {
        return dummy2LabelInfo.Ą(e) != null;
      }
    });
    // These settings configure the LabelDecorator, and Ă(hg) then runs it over the whole graph,
    // dummies included.
    elmf.setOrder((byte) 0);
    elmf.setDirections((byte) 3);
    elmf.setMaximumDuration(ctx.getMaximumDuration());
    elmf.setRounds(3);
    elmf.Ă(hg);

    if (nodeCost != null) {
      hg.ā(y.G.D.c.ổ, nodeCost);
    } else {
      hg.ą(y.G.D.c.ổ);
    }

    labelCrossings.Ċ();

    // Only the obstacle dummies are removed here; each bundle dummy is removed in the loop below
    // after its position is read.
    for (y.A.F it = dummyNodes.Ƙ(); it.ă(); it.Ă()) {
      hg.ă(it.ĉ());
    }

    y.A.L dpCrossingFactor = hg.Ă("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");

    double scale = tsc.getMaxValue();
    // it.ā() and ć() walk the bundles from the last created to the first.
    y.A.I it = bundles.Ɔ();
    // traverse the bundles in reverse order
    it.ā();
    for (; it.ă(); it.ć()) {
      Bundle bundle = (Bundle) it.Ą();
      y.A.V nb = (y.A.V) bundle2dummy.get(bundle); // this node represents the bundle
      // The dummy's placed position becomes the bundle's position, shifting all its lines by the
      // same delta.
      bundle.moveTo(hg.ē(nb));
      hg.ă(nb);

      // Setup polyline bundle node size and edge space realizers
      E.A_2 dpinfo = E.ā(bundle, dpCrossingFactor);
      y.I.M qb = new y.I.M(bundle.position(), bundle.size());
      // The new realizer area pads the bundle by one unit per side, e.g. (10,10) with size 20x8
      // gives (9,9,22,10).
      y.I.M bounds = new y.I.M(qb.ǁ() - UNIT_WEIGHT, qb.ǂ() - UNIT_WEIGHT, qb.ƿ() + 2 * UNIT_WEIGHT, qb.ǀ() + 2 * UNIT_WEIGHT);
      bA newrealizer = tsc.ā(bounds, dpinfo);
      tsl.ā(newrealizer, scale);

      // Setup edges
      EdgeLayout outgoingNode = bundle.sourceNode;
      // The path gains a node for the new realizer; the returned node takes the bundle's forward
      // constraints.
      EdgeLayout incomingNode = bundle.path.ā(outgoingNode, newrealizer);

      // Setup route segments
      outgoingNode.setBackward(portPoints(bundle, true));
      incomingNode.setForward(portPoints(bundle, false));

      // Both nodes next to the bundle have these values set to zero.
      incomingNode.getGraphInfo().ā(0.0d);
      outgoingNode.getGraphInfo().ć(0.0d);
    }
  }

  /**
   * Returns the index of the path node at which the bundle near the source
   * port is placed.
   */
  private static int countBelow(s lspath, List segments) {
    // Counts every intermediate point whose 1x1 box is within totalWidth + 10 of the source
    // bounds, wherever it lies in the list; with width 28.28 the limit is 38.28.
    int anzahlBelow = 0;
    List segmentpathpoints = lspath.getIntermediatePoints();
    if (segmentpathpoints != null && !segmentpathpoints.isEmpty()) {
      y.I.M srcport = lspath.Ĕ().getSourceNode().getBounds();
      for (Iterator it = segmentpathpoints.iterator(); it.hasNext();) {
        y.I.O xy = (y.I.O) it.next();
        y.I.M v = new y.I.M(xy.ā(), xy.Ă(), UNIT_WEIGHT, UNIT_WEIGHT);
        double dist = srcport.Ć(v);
        if (dist < totalWidth(segments) + 10) {
          anzahlBelow++;
        }
      }
    }
    return anzahlBelow;
  }

  /**
   * Returns the index of the path node at which the bundle near the target
   * port is placed.
   */
  private static int indexFromEnd(s lspath, List segments) {
    // Starts at the last node index and steps back once per point near the target, e.g. 4 nodes
    // with 2 near points give index 1.
    int indexofPoint = lspath.Ė().size() - 1;
    List segmentpathpoints = lspath.getIntermediatePoints();
    if (segmentpathpoints != null && !segmentpathpoints.isEmpty()) {
      y.I.M targetport = lspath.Ę().getTargetNode().getBounds();
      for (int i = segmentpathpoints.size() - 1; i >= 0; i--) {
        y.I.O xy = (y.I.O) segmentpathpoints.get(i);
        y.I.M v = new y.I.M(xy.ā(), xy.Ă(), UNIT_WEIGHT, UNIT_WEIGHT);
        double dist = targetport.Ć(v);
        if (dist < totalWidth(segments) + 10) {
          indexofPoint--;
        }
      }
    }
    return indexofPoint;
  }

  /**
   * Builds a single port constraint at portA (with the direction taken through Ć) for the outgoing
   * side, or at portB for the incoming side; the direction is encoded as 1, 4, 2 or 8.
   */
  private static List portPoints(Bundle b, boolean from) {
    y.G.YA dir = b.dir();
    if (from) {
      dir = dir.Ć();
    }
    int conf;

    if (dir == y.G.YA.ā) {
      conf = 1;
    } else if (dir == y.G.YA.Ą) {
      conf = 4;
    } else if (dir == y.G.YA.ă) {
      conf = 2;
    } else {
      conf = 8;
    }

    List routePoints = new ArrayList(1);
    y.I.O p = from ? b.portA() : b.portB();
    Q_2 indexedPortConstraint = Q_2.ā(p.ā(), p.Ă(), conf);
    routePoints.add(indexedPortConstraint);
    return routePoints;
  }

  /**
   * Passes the lines of all bundled edges to the given edge space router.
   */
  static void applyAll(L lg, y.G.sA edgeSpaceRouter) {
    // Only edges flagged by the state have their lines passed on, and Ą is called once after all
    // lines.
    y.G.mA hg = lg.getGraph();
    y.A.L lc = hg.Ă(y.G.h.Ŕ);
    h lms = lg.getState();

    for (y.A.X ectmp = hg.ą(); ectmp.ă(); ectmp.Ă()) {
      y.A.J e = ectmp.ċ();
      if (!lms.Č(e)) {
        continue;
      }
      S_2[] lines = (S_2[]) lc.Ą(e);
      if (lines != null) {
        for (int i = 0; i < lines.length; i++) {
          edgeSpaceRouter.ā(hg, lines[i]);
        }
      }
    }
    edgeSpaceRouter.Ą(hg);
  }

  /**
   * This class represents a edge space realizer bundle instance.
   */
  static class Bundle {

    /**
     * The lines shifted together by moveTo.
     */
    private final List items;
    private final y.G.YA dir;
    /**
     * sourceNode, path and bounds are assigned by route after construction.
     */
    EdgeLayout sourceNode;
    s path;
    y.I.M bounds;
    private y.I.K size;
    /**
     * Reference point in the same frame as the lines' boxes; createBundle lays lines out around
     * the origin with pos1 here, so the first moveTo carries them into place.
     */
    private y.I.O position;
    private final y.I.O portA, portB;

    Bundle(y.I.O position, y.I.K size, List items, y.G.YA dir,
            y.I.O portA, y.I.O portB) {
      this.size = size;
      this.position = position;
      this.items = items;
      this.dir = dir;
      this.portA = portA;
      this.portB = portB;
    }

    public y.I.K size() {
      return size;
    }

    public y.I.O position() {
      return position;
    }

    /**
     * This indicates the orientation of the lines in this bundle.
     */
    public y.G.YA dir() {
      return dir;
    }

    public y.I.O portA() {
      return portA;
    }

    public y.I.O portB() {
      return portB;
    }

    void moveTo(y.I.O newPos) {
      // Shifts each line's box by the move delta, e.g. moving from (0,0) to (30,-5) takes a box at
      // (4,2) to (34,-3).
      double dx = newPos.ā() - position.ā();
      double dy = newPos.Ă() - position.Ă();

      for (Iterator it = items.iterator(); it.hasNext();) {
        S_2 lsline = (S_2) it.next();
        y.I.O oldnewpos = lsline.getBox().ā().ǃ();
        lsline.Ą(oldnewpos.ā() + dx, oldnewpos.Ă() + dy);
      }
      this.position = newPos;
    }
  }

  /**
   * Orders lines by a rank derived from their attributes.
   */
  private static class BendOrder implements Comparator {

    /**
     * Reverses the ranks so the flipped order mirrors the plain one.
     */
    private final boolean flip;

    BendOrder(boolean flip) {
      this.flip = flip;
    }

    public int compare(Object o1, Object o2) {
      S_2 l1 = (S_2) o1;
      S_2 l2 = (S_2) o2;
      y.G.A_2 d1 = l1.getDescriptor();
      y.G.A_2 d2 = l2.getDescriptor();

      return y.E.Z.ā(rank(d1), rank(d2));
    }

    private int rank(y.G.A_2 a) {
      // Flags are checked in this order, so a descriptor with several flags gets the first match's
      // rank; one with none ranks 2.
      if (a.ē()) {
        return flip ? 4 : 0;

      }
      if (a.Ė()) {
        return flip ? 3 : 1;
      }
      if (a.ğ()) {
        return flip ? 1 : 3;
      }
      if (a.ą()) {
        return flip ? 0 : 4;
      }
      return 2;
    }
  }

  /**
   * This is a path point segment used for label placement.
   */
  private static class Bend {

    private final y.G.YA dir;
    private y.I.M bounds;
    private double length;
    /**
     * The part of the bounds along the run that is not covered by length, e.g. width 50 with
     * length 30 gives 20.
     */
    private double extent;

    Bend(y.G.YA dir, y.I.M bounds, double length) {
      this.dir = dir;
      this.bounds = bounds;
      this.length = length;
      this.extent = (dir.Ą() ? bounds.ƿ() : bounds.ǀ()) - length;
    }

    /**
     * This indicates the direction of the underlying edge paths.
     */
    public y.G.YA dir() {
      return dir;
    }

    /**
     * The bounds of the edge paths.
     */
    public y.I.M bounds() {
      return bounds;
    }

    /**
     * The length along the edge paths.
     */
    public double length() {
      return length;
    }

    /**
     * Adds an edge paths with the given bounds and length.
     */
    public void merge(y.I.M b, double l) {
      // The merged run covers both rectangles and adds the lengths.
      bounds = unionBounds(bounds, b);
      length += l;
    }

    y.I.O pointAt(double dist) {
      // Measures dist from the left or top edge for YA.Ą and YA.ă, and from the opposite edge
      // otherwise, skipping extent either way; the point sits at the middle of the other axis.
      if (dir.Ą()) {
        double x;
        if (dir == y.G.YA.Ą) {
          x = bounds.ǁ() + extent + dist;
        } else {
          x = bounds.ǁ() + bounds.ƿ() - extent - dist;
        }
        return new y.I.O(x, bounds.ǂ() + bounds.ǀ() / 2);
      } else {
        double yPos;
        if (dir == y.G.YA.ă) {
          yPos = bounds.ǂ() + extent + dist;
        } else {
          yPos = bounds.ǂ() + bounds.ǀ() - extent - dist;
        }
        return new y.I.O(bounds.ǁ() + bounds.ƿ() / 2, yPos);
      }
    }
  }

  private EdgeBundles() {
  }

  /**
   * Sums up the diagonal extents of the given lines.
   */
  private static double totalWidth(S_2[] lines) {
    // Sum of max side times sqrt 2 over all lines.
    double total = 0;
    for (int i = 0; i < lines.length; i++) {
      S_2 l = lines[i];
      double w1 = Math.max(l.ģ(), l.Ħ()) * SQRT2;
      total += w1;
    }
    return total;
  }

  private static double totalWidth(List segments) {
    double total = 0;
    for (Iterator it = segments.iterator(); it.hasNext();) {
      S_2 l = (S_2) it.next();
      double w1 = Math.max(l.ģ(), l.Ħ()) * SQRT2;
      total += w1;
    }
    return total;
  }

  /**
   * Sorts lines into start, middle and end lists. If the path length is below the lines' width
   * times max(1.5, 4 - bends), everything goes in the middle; e.g. width 20 and one bend give a
   * limit of 60, so a path of 50 is not split.
   */
  private static List[] partitionEdges(S_2[] lines, double totalWidth, int bends, boolean flip) {
    List[] partitions = new List[3];
    for (int i = 0; i < partitions.length; i++) {
      partitions[i] = new ArrayList();
    }
    // the path is too short for separate bundles at its ends
    boolean split = totalWidth < totalWidth(lines) * Math.max(1.5, 4 - bends);

    for (int i = 0; i < lines.length; i++) {
      S_2 l = lines[i];
      y.G.A_2 attr = l.getDescriptor();
      if (split) {
        // keep all lines in the middle bundle
        partitions[SLOT_ONE].add(l);
        continue;
      }
      // create a bundle for the edges which start here
      if (((attr.ē() || attr.Ė()) && !flip) || ((attr.ą() || attr.ğ()) && flip)) {
        partitions[SLOT_NONE].add(l);
        continue;
      }
      // create a bundle for the edges which stop here
      if (((attr.ą() || attr.ğ()) && !flip) || ((attr.ē() || attr.Ė()) && flip)) {
        partitions[SLOT_TWO].add(l);
        continue;
      }
      partitions[SLOT_ONE].add(l);
    }
    // ordering rules
    BendOrder bo = new BendOrder(flip);

    // sort each partition
    for (int i = 0; i < partitions.length; i++) {
      Collections.sort(partitions[i], bo);
    }
    return partitions;
  }

  /**
   * Arranges the given lines at a point of the given bend and creates their
   * bundle.
   */
  private static Bundle createBundle(y.G.mA hg, List origSegments, Bend a, y.G.sA edgeSpaceRouter, double pos, double offset, TA lm, boolean flip) {

    y.G.YA dir = a.dir();

    List left = new ArrayList(10);
    List right = new ArrayList(10);
    List sharedSegments = new ArrayList(10);

    // calcs the size of the two bundles
    double lmax = 0;
    double rmax = 0;
    double shared = 0;

    // Each line is first handed to the router; lmax and rmax take the largest size plus extra on
    // each side, and shared lines are tracked apart.
    for (Iterator it = origSegments.iterator(); it.hasNext();) {
      S_2 orig = (S_2) it.next();
      edgeSpaceRouter.ā(hg, orig, flip ? dir.Ć() : dir);
      y.G.A_2 attr = orig.getDescriptor();
      double lenA = sizeAlong(orig, dir) + extraOf(orig);
      if (attr.ć()) {
        shared = Math.max(shared, lenA);
      } else {
        if (attr.ĉ() ^ flip) { // xor
          lmax = Math.max(lmax, lenA);
        } else {
          rmax = Math.max(rmax, lenA);
        }
      }
    }
    // Shared lines claim half their size on each side, e.g. shared 30 with lmax 10 raises lmax to
    // 15.
    if (shared > 2 * lmax) {
      lmax = shared / 2;
    }
    if (shared > 2 * rmax) {
      rmax = shared / 2;
    }

    // Lines are stacked kind by kind in this order; a line whose edgeKind is none of these values
    // gets no offset here.
    byte[] transitions = flip ? new byte[]{2, 0, 4, 1} : new byte[]{1, 4, 0, 2};
    double leftOffset = 0;
    double rightOffset = 0;

    // The offsets are not reset between kinds, so each kind continues the stack where the previous
    // one ended.
    for (int i = 0; i < transitions.length; i++) {
      byte sep = transitions[i];

      left.clear();
      right.clear();
      sharedSegments.clear();

      // collect the lines of the current slot
      for (Iterator it = origSegments.iterator(); it.hasNext();) {
        S_2 orig = (S_2) it.next();
        y.G.A_2 attr = orig.getDescriptor();
        if (edgeKind(attr) != sep) {
          continue;
        }
        if (attr.ć()) {
          sharedSegments.add(orig);
        } else {
          if (attr.ĉ() ^ flip) { // xor
            left.add(orig);
          } else {
            right.add(orig);
          }
        }
      }

      // place the lines of the left side
      for (int j = 0; j < left.size(); j++) {
        S_2 orig = (S_2) left.get(j);
        boolean left2Right = y.G.YA.ă.equals(dir);
        if (left2Right) {
          // Positive directions place a line and then advance by its size plus a gap of 5, e.g.
          // height 8 moves the offset from 0 to 13.
          orig.Ą(extraOf(orig), leftOffset);
          leftOffset += orig.Ħ() + 5.0d;
          continue;
        }
        if (y.G.YA.ā.equals(dir)) {
          // Negative directions subtract the size before placing, so lines stack into negative
          // offsets.
          leftOffset -= orig.Ħ();
          orig.Ą(-sizeAlong(orig, dir) - extraOf(orig), leftOffset);
          leftOffset -= 5.0d;
          continue;
        }
        if (y.G.YA.Ą.equals(dir)) {
          orig.Ą(leftOffset, -sizeAlong(orig, dir) - extraOf(orig));
          leftOffset += orig.ģ() + 5.0d;
          continue;
        }
        if (y.G.YA.Ă.equals(dir)) {
          leftOffset -= orig.ģ();
          orig.Ą(leftOffset, extraOf(orig));
          leftOffset -= 5.0d;
          continue;
        }
      }
      // place the lines of the right side
      for (int j = 0; j < right.size(); j++) {
        S_2 orig = (S_2) right.get(j);
        boolean left2Right = y.G.YA.ă.equals(dir);
        if (left2Right) {
          orig.Ą(-sizeAlong(orig, dir) - extraOf(orig), rightOffset);
          rightOffset += orig.Ħ() + 5.0d;
          continue;
        }
        if (y.G.YA.ā.equals(dir)) {
          rightOffset -= orig.Ħ();
          orig.Ą(extraOf(orig), rightOffset);
          rightOffset -= 5.0d;
          continue;
        }
        if (y.G.YA.Ą.equals(dir)) {
          orig.Ą(rightOffset, extraOf(orig));
          rightOffset += orig.ģ() + 5.0d;
          continue;
        }
        if (y.G.YA.Ă.equals(dir)) {
          rightOffset -= orig.ģ();
          orig.Ą(rightOffset, -sizeAlong(orig, dir) - extraOf(orig));
          rightOffset -= 5.0d;
          continue;
        }
      }
      // shared lines are placed after both sides
      for (int j = 0; j < sharedSegments.size(); j++) {
        S_2 orig = (S_2) sharedSegments.get(j);
        boolean left2Right = y.G.YA.ă.equals(dir);
        if (left2Right) {
          // A shared line starts past both sides and pulls both offsets beyond it, e.g. left 13,
          // right 26 and height 6 place it at 26 and leave both at 37.
          double sharedOffset = Math.max(leftOffset, rightOffset);
          orig.Ą(-sizeAlong(orig, dir) * 0.5d, sharedOffset);
          rightOffset = sharedOffset + orig.Ħ() + 5.0d;
          leftOffset = rightOffset;
          continue;
        }
        if (y.G.YA.ā.equals(dir)) {
          double sharedOffset = Math.min(leftOffset, rightOffset);
          orig.Ą(-sizeAlong(orig, dir) * 0.5d, sharedOffset - orig.Ħ());
          rightOffset = sharedOffset - orig.Ħ() - 5.0d;
          leftOffset = rightOffset;
          continue;
        }
        if (y.G.YA.Ą.equals(dir)) {
          double sharedOffset = Math.max(leftOffset, rightOffset);
          orig.Ą(sharedOffset, -sizeAlong(orig, dir) * 0.5d);
          rightOffset = sharedOffset + orig.ģ() + 5.0d;
          leftOffset = rightOffset;
          continue;
        }
        if (y.G.YA.Ă.equals(dir)) {
          double sharedOffset = Math.min(leftOffset, rightOffset);
          orig.Ą(sharedOffset - orig.ģ(), -sizeAlong(orig, dir) * 0.5d);
          rightOffset = sharedOffset - orig.ģ() - 5.0d;
          leftOffset = rightOffset;
          continue;
        }
      }
    }

    // setup bundle bounds
    double w = Math.max(Math.abs(leftOffset), Math.abs(rightOffset));
    double h = w;

    if (dir.Ą()) {
      h = lmax + rmax;
    } else {
      w = lmax + rmax;
    }

    double hw = w / 2;
    double hh = h / 2;

    // Anchors the bundle on the run, shifted by offset times one plus its extent.
    y.I.O s = a.pointAt(pos + offset * (1 + (dir.Ą() ? w : h)));
    y.I.O portA = null, portB = null, pos1 = null, pos2 = null;
    if (dir.Ą()) {
      if (y.G.YA.Ă.equals(dir)) {
        // Example: w=30, h=20, lmax=8, rmax=12 give hh=10, d0=2, portA (15,2), portB (-15,2) and
        // pos1 (-30,-12).
        double d0 = rmax - hh;
        portA = new y.I.O(hw, d0);
        portB = new y.I.O(-hw, d0);
        pos1 = new y.I.O(-w, -rmax);
        pos2 = s.ā(-hw, -rmax);
      } else {
        double d0 = lmax - hh;
        portA = new y.I.O(-hw, d0);
        portB = new y.I.O(hw, d0);
        pos1 = new y.I.O(0.0d, -lmax);
        pos2 = s.ā(-hw, -lmax);
      }
    } else {
      if (y.G.YA.ā.equals(dir)) {
        double d0 = lmax - hw;
        portA = new y.I.O(d0, hh);
        portB = new y.I.O(d0, -hh);
        pos1 = new y.I.O(-lmax, -h);
        pos2 = s.ā(-lmax, -hh);
      } else {
        double d0 = rmax - hw;
        portA = new y.I.O(d0, -hh);
        portB = new y.I.O(d0, hh);
        pos1 = new y.I.O(-rmax, 0.0d);
        pos2 = s.ā(-rmax, -hh);
      }
    }
    y.I.K size = new y.I.K(w, h);
    Bundle lcb = new Bundle(pos1, size, origSegments, a.dir(), portA, portB);

    // handle quantization
    if (lm != null) {
      double peg;
      double p2 = pos2.ā();
      double p3 = pos2.Ă();
      if (dir.Ą()) {
        // The port's coordinate is snapped to whichever of the snapUp and snapDown values is
        // nearer, with ties going to snapUp; e.g. peg 37 with 40 and 30 shifts by +3.
        peg = pos2.Ă() + lcb.size().ǀ() * 0.5 + portA.Ă();
        double n1 = ChannelPlanner.snapUp(peg, false, lm);
        double n2 = ChannelPlanner.snapDown(peg, false, lm);
        if (Math.abs(n2 - peg) < Math.abs(n1 - peg)) {
          p3 += n2 - peg;
        } else {
          p3 += n1 - peg;
        }
      } else {
        peg = pos2.ā() + lcb.size().ƿ() * 0.5 + portA.ā();
        double n1 = ChannelPlanner.snapUp(peg, true, lm);
        double n2 = ChannelPlanner.snapDown(peg, true, lm);
        if (Math.abs(n2 - peg) < Math.abs(n1 - peg)) {
          p2 += n2 - peg;
        } else {
          p2 += n1 - peg;
        }
      }
      pos2 = new y.I.O(p2, p3);
      lcb.moveTo(pos2);
    } else {
      lcb.moveTo(pos2);
    }
    return lcb;
  }

  private static double sizeAlong(S_2 line, y.G.YA dir) {
    // Picks Ħ() for directions where Ą() holds and ģ() otherwise.
    return dir.Ą() ? line.Ħ() : line.ģ();
  }

  private static double extraOf(S_2 line) {
    // Only lines with ĉ or Ē get extra space, and a negative distance counts as 0.
    y.G.A_2 lsa = line.getDescriptor();
    if (lsa.ĉ() || lsa.Ē()) {
      return Math.max(0.0d, lsa.getDistanceToEdge());
    }
    return 0.0d;
  }

  /**
   * Maps the slot of the given attributes to the value used by the
   * transitions of {@link #createBundle}.
   */
  private static byte edgeKind(y.G.A_2 lsa) {
    // Placement values 31, 8 and 16 map to 0, 1 and 2; any other value is returned unchanged.
    byte slot = lsa.getPlacementAlongEdge();
    if (slot == 31) {
      return 0;
    }
    if (slot == 8) {
      return 1;
    }
    if (slot == 16) {
      return 2;
    }
    return slot;
  }

  private static y.I.M bundleBounds(EdgeLayout srcnode, List segments, y.I.M pnodebounds) {
    // Encloses both end nodes, the bundle and every run of the node, then grows by the bundle's
    // width on each side horizontally and its height on each side vertically.
    y.I.M b = srcnode.getSourceNode().getBounds();
    b = unionBounds(b, srcnode.getTargetNode().getBounds());
    b = unionBounds(b, pnodebounds);
    for (Iterator it = segments.iterator(); it.hasNext();) {
      Bend bend = (Bend) it.next();
      b = unionBounds(b, bend.bounds());
    }
    return new y.I.M(b.ǁ() - pnodebounds.ƿ(), b.ǂ() - pnodebounds.ǀ(), b.ƿ() + 2 * pnodebounds.ƿ(), b.ǀ() + 2 * pnodebounds.ǀ());
  }

  private static y.I.M unionBounds(y.I.M b1, y.I.M b2) {
    // Smallest rectangle enclosing both, e.g. (0,0,10,10) and (5,-5,10,10) give (0,-5,15,15).
    double minX = Math.min(b1.ǁ(), b2.ǁ());
    double maxX = Math.max(b1.ǁ() + b1.ƿ(), b2.ǁ() + b2.ƿ());
    double minY = Math.min(b1.ǂ(), b2.ǂ());
    double maxY = Math.max(b1.ǂ() + b1.ǀ(), b2.ǂ() + b2.ǀ());
    return new y.I.M(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Collects all straight path segments of the specified edge paths.
   */
  private static List collectBends(QA edgePath) {
    y.A.b segments = new y.A.b();
    // A null path yields an empty list.
    if (edgePath == null) {
      return segments;
    }
    // merge consecutive segments that have the same dir

    y.E.M ls = edgePath.ă();
    y.G.YA lastdir = null;
    i lastSegment = null;
    // Walking backwards, an interval is merged into the earlier entry when directions match and Ă
    // holds, so a whole run collects in its first entry.
    for (int i = ls.ă() - 1; i >= 0; i--) {
      a seg = (a) ls.Ă(i);

      y.G.YA currentDir = seg.getEnterDirection();
      i curSegment = seg.getEnterInterval();

      if (currentDir != null && currentDir.equals(lastdir) && curSegment.Ă(lastSegment)) {
        i newSegment = y.G.C.A.i.Ă(lastSegment, curSegment);
        seg.setEnterInterval(newSegment);
      }
      lastdir = seg.getEnterDirection();
      lastSegment = seg.getEnterInterval();
    }

    // Every entry with an interval and a successor adds runs; the last entry is never passed as
    // the first argument.
    for (int i = 0; i < ls.ă(); i++) {
      a currentSeg = (a) ls.Ă(i);
      if (currentSeg.getEnterInterval() != null && i < ls.ă() - 1) {
        a nextSeg = (a) ls.Ă(i + 1);
        addBends(currentSeg, nextSeg, segments);
      }
    }
    return segments;
  }

  private static void addBends(a seg, a nextSeg, y.A.b segments) {
    i currentSeg = seg.getEnterInterval();
    i nextSeg2 = nextSeg.getEnterInterval();
    y.G.YA bundleDir = seg.getEnterDirection();
    y.G.YA outDir = nextSeg.getEnterDirection();

    // extend the last bend if it runs in the same direction
    Bend lastBend = segments.isEmpty() ? null : ((Bend) segments.ƍ());
    // Only a previous run with the same direction is extended.
    if (lastBend != null && lastBend.dir() != bundleDir) {
      lastBend = null;
    }

    // check for perpendicular segments and turns for special handling
    boolean isPerpendicularIn = nextSeg2.isVertical() != currentSeg.isVertical();
    boolean isUTurn = bundleDir.Ć() == outDir;
    boolean isStraight = bundleDir == outDir && currentSeg.Ă(nextSeg2);
    boolean isShifted = bundleDir == outDir && !currentSeg.Ă(nextSeg2);

    e.A_2 side = e.A_2.Ă(bundleDir.ą());
    o borderPort = seg.getCell().ā(side).getRange();
    o sourcePort = currentSeg.getRange();
    o targetPort = isPerpendicularIn ? o.Ă(nextSeg2.getRange(), currentSeg.getLocation()) : borderPort;

    // calculate length of segments
    double viaNodeLength = isPerpendicularIn
        ? targetPort.ă() - nextSeg2.Ĉ() / 2.0
        : isStraight ? targetPort.ă() : targetPort.ă() / 2.0;

    y.I.M bounds = bundleDir.ā() ? o.ă(sourcePort, targetPort) : o.ă(targetPort, sourcePort);
    if (lastBend != null) {
      lastBend.merge(bounds, viaNodeLength);
    } else {
      segments.add(new Bend(bundleDir, bounds, viaNodeLength));
    }

    if (isUTurn || isShifted) {
      // Reassigning sourcePort here also changes the outgoing run built below.
      sourcePort = borderPort;
      o crossPort = o.Ă(currentSeg.getRange(), nextSeg2.getRange());
      // The crossing run is as long as the gap between the two intervals' Ă() values.
      double w = Math.abs(currentSeg.getRange().Ă() - nextSeg2.getRange().Ă());
      y.G.YA dir2 = pA.ā(currentSeg, nextSeg2, bundleDir);
      y.I.M b2 = dir2.ā() ? o.ă(sourcePort, crossPort) : o.ă(crossPort, sourcePort);
      Bend eb = new Bend(dir2, b2, w);
      segments.add(eb);
    }
    if (!isStraight) {
      o outPort = o.Ă(sourcePort, nextSeg2.getLocation());
      // The outgoing run goes from the turn point to the next interval in outDir.
      double outLength = outPort.ă() - sourcePort.ă() / 2.0;

      o targetPort2 = nextSeg2.getRange();
      y.I.M b2 = outDir.ā() ? o.ă(targetPort2, outPort) : o.ă(outPort, targetPort2);
      Bend eb = new Bend(outDir, b2, outLength);
      segments.add(eb);
    }
  }

  /**
   * Creates a dummy node with the given bounds within the given graph.
   */
  private static y.A.V createNode(y.G.mA graph, h lms, y.I.M nb) {
    // Delegates using the rectangle's ǁ, ǂ, ƿ and ǀ values.
    return createNode(graph, lms, nb.ǁ(), nb.ǂ(), nb.ƿ(), nb.ǀ());
  }

  /**
   * Creates a dummy node with the given bounds within the given graph.
   */
  private static y.A.V createNode(y.G.mA graph, h lms, double left, double top, double w, double h) {

    // The node is sized first and then placed with its top-left corner at (left, top).
    y.A.V dnode = lms.ā(y.I.O.Ă);
    graph.ā(dnode, w, h);

    graph.Ă(dnode, left, top);
    return dnode;
  }
}
