/*
 * Assigns fixed port obstacles to edge ends during routing. For each edge, ā gathers anchor points
 * for both ends from one of three sources: port data turned into points by portPoint, the state's
 * port collections, or per-node candidate data from a graph data provider. resolvePort then turns
 * a single fixed anchor point that lies outside its node into a 1×1 obstacle from the partition.
 * When an end gets such a port and the edge passes isLongEnough, the edge's path data is bound to
 * that port and given one zero-offset path point with the anchor's direction and cost.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import y.G.Q_2;

class EdgePortAssigner extends Y {
  private static final double UNIT = 1.0D;
  private static final double EPSILON = 1.0E-6D;

  public void ā(L routing, RoutingStage ld) {
    boolean bug = r.ă;
    super.ā(routing, ld);
    y.G.mA subgraph = routing.getGraph();
    h layout = routing.getState();
    y.A.L spcDataDP = subgraph.Ă(y.G.C_2.ā);
    // Edges are only visited when at least one of these port sources exists; otherwise the method
    // ends after super.ā.
    if (layout.hasPortConstraints() || spcDataDP != null || layout.hasPortCandidates()) {
      for(y.A.X eIt = subgraph.ą(); eIt.ă(); eIt.Ă()) {
        y.A.J e = eIt.ċ();
        y.A.V source = e.source();
        y.A.V target = e.target();
        ArrayList sourceAnchorPoints = new ArrayList();
        ArrayList targetAnchorPoints = new ArrayList();
        Iterator pIt;
        y.G.C_2.A_2 scd;
        // anchor points come from the first source that has any
        anchors: {
          // When bug is false, the first check that passes ends the block, even if it added no
          // points, so later sources are not consulted; when bug is true, all three sources can
          // add to the same lists.
          if (isRoutable(subgraph, e)) {
            y.G.w sdp = layout.Ą(e, true);
            if (sdp != null) {
              sourceAnchorPoints.add(portPoint(sdp, subgraph, e, true));
            }

            y.G.w tdp = layout.Ą(e, false);
            if (tdp != null) {
              targetAnchorPoints.add(portPoint(tdp, subgraph, e, false));
            }

            if (!bug) {
              break anchors;
            }
          }

          // Collections are copied whole, so an end can receive several points, and resolvePort
          // returns null if more than one of them is fixed and outside the node.
          if (hasPortCollections(layout, e)) {
            Collection ps = layout.ă(e, true);
            if (ps != null && !ps.isEmpty()) {
              sourceAnchorPoints.addAll(ps);
            }

            ps = layout.ă(e, false);
            if (ps != null && !ps.isEmpty()) {
              targetAnchorPoints.addAll(ps);
            }

            if (!bug) {
              break anchors;
            }
          }

          // Candidates are looked up per node, so every edge at a node receives that node's full
          // list; with bug true the first source point leaves the block and target candidates are
          // skipped.
          if (hasLayout(e, spcDataDP)) {
            y.G.C_2 scds = (y.G.C_2)spcDataDP.Ą(source);
            if (scds != null) {
              pIt = scds.ā();

              while(pIt.hasNext()) {
                scd = (y.G.C_2.A_2)pIt.next();
                sourceAnchorPoints.add(scd.Ă());
                if (bug) {
                  break anchors;
                }
              }
            }

            scds = (y.G.C_2)spcDataDP.Ą(target);
            if (scds != null) {
              pIt = scds.ā();

              while(pIt.hasNext()) {
                scd = (y.G.C_2.A_2)pIt.next();
                targetAnchorPoints.add(scd.Ă());
                if (bug) {
                  // This break only leaves the while loop.
                  break;
                }
              }
            }
          }
        }

        // This value becomes the cost of each port obstacle created for either end of this edge.
        double offset = layout.Ċ(e).ą().Ă();
        bA sourcePort = this.resolvePort(subgraph, source, sourceAnchorPoints, offset);
        if (sourcePort != null && !layout.ā(e) && isLongEnough(layout, e)) {
          s ptpd = layout.ā(e, ld);
          EdgeLayout da = ptpd.Ĕ();
          if (da.sourceMatches()) {
            da.setSourceNode(sourcePort);
            ptpd.setSourceNode(sourcePort);
            ArrayList pps = new ArrayList(1);
            // A non-null port means the list held at least one point, so get(0) has an element;
            // the new point sits at (0,0) and only inherits direction and cost.
            Q_2 sap = (Q_2)sourceAnchorPoints.get(0);
            pps.add(Q_2.ā(0.0D, 0.0D, sap.getDirection(), sap.getCost()));
            ptpd.setForward(pps);
          }
        }

        bA targetPort = this.resolvePort(subgraph, target, targetAnchorPoints, offset);
        if (targetPort != null && !layout.ā(e) && isLongEnough(layout, e)) {
          s ptpd = layout.ā(e, ld);
          EdgeLayout da = ptpd.Ę();
          if (da.targetMatches()) {
            da.setTargetNode(targetPort);
            ptpd.setTargetNode(targetPort);
            ArrayList pps = new ArrayList(1);
            Q_2 tap = (Q_2)targetAnchorPoints.get(0);
            pps.add(Q_2.ā(0.0D, 0.0D, tap.getDirection(), tap.getCost()));
            ptpd.setBackward(pps);
          }
        }

        // With bug true only the first edge is processed.
        if (bug) {
          break;
        }
      }

    }
  }

  // returns the obstacle of the only usable anchor point, or null if there are several
  private bA resolvePort(y.G.mA subgraph, y.A.V v, ArrayList anchorPoints, double offset) {
    boolean bug = r.ă;
    RoutingStage ld = this.getPartition();
    bA bp = null;
    boolean pointBefore = false;

    for(int i = 0; i < anchorPoints.size(); ++i) {
      Q_2 pp = (Q_2)anchorPoints.get(i);
      if (pp.isFixed() && isOutside(subgraph, v, pp)) {
        y.I.O p = anchorPoint(subgraph, v, pp);
        // The rectangle is 1×1 and centered on the absolute anchor, e.g. anchor (10, 20) gives
        // (9.5, 19.5, 1, 1); an obstacle is created for every qualifying point, even ones later
        // discarded.
        bA port = ld.ā(new y.I.M(p.ā() - 0.5D, p.Ă() - 0.5D, 1.0D, 1.0D), new ShapeMarker());
        port.setCost(offset);
        if (!pointBefore) {
          bp = port;
          if (bug) {
            bp = null;
          }
        } else {
          bp = null;
        }

        pointBefore = true;
      }

      if (bug) {
        break;
      }
    }

    return bp;
  }

  private boolean isRoutable(y.G.mA subgraph, y.A.J e) {
    return y.G.w.Ē(subgraph, e);
  }

  private boolean hasPortCollections(h layout, y.A.J e) {
    Collection ps = layout.ă(e, true);
    Collection pst = layout.ă(e, false);
    return ps != null && !ps.isEmpty() || pst != null && !pst.isEmpty();
  }

  private boolean hasLayout(y.A.J e, y.A.L spcDataDP) {
    return spcDataDP != null && (spcDataDP.Ą(e.source()) != null || spcDataDP.Ą(e.target()) != null);
  }

  /**
   * Offsets are added to the point đ gives for the node, the same point isOutside uses as center,
   * e.g. (100, 50) with offset (-5, 0) yields (95, 50).
   */
  private static y.I.O anchorPoint(y.G.mA subgraph, y.A.V v, Q_2 pp) {
    y.I.O p = subgraph.đ(v);
    double x = p.ā() + pp.Ă();
    double y = p.Ă() + pp.ą();
    return new y.I.O(x, y);
  }

  /**
   * Grows r by 1e-6 on every side and measures the offset from r's center, e.g. r (0, 0, 10, 4)
   * has center (5, 2), and offset (5, 0) puts the point at (10, 2).
   */
  static boolean containsPoint(y.I.M r, Q_2 pp) {
    y.I.M grown = new y.I.M(r.ǁ() - 1.0E-6D, r.ǂ() - 1.0E-6D, r.ƿ() + 2.0E-6D, r.ǀ() + 2.0E-6D);
    y.I.O center = new y.I.O(r.ǁ() + r.ƿ() / 2.0D, r.ǂ() + r.ǀ() / 2.0D);
    return isCovered(grown, center, pp);
  }

  /**
   * Applies the same tolerance to the node's bounds, but takes the offset from đ(v) instead of the
   * box center.
   */
  static boolean isOutside(y.G.mA subgraph, y.A.V v, Q_2 pp) {
    y.G.GA nb = subgraph.ć((Object)v);
    y.I.M r = new y.I.M(nb.getX() - 1.0E-6D, nb.getY() - 1.0E-6D, nb.getWidth() + 2.0E-6D, nb.getHeight() + 2.0E-6D);
    y.I.O center = subgraph.đ(v);
    return isCovered(r, center, pp);
  }

  // true if the anchor point lies outside the given rectangle
  private static boolean isCovered(y.I.M r, y.I.O center, Q_2 pp) {
    y.I.O point = new y.I.O(center.ā() + pp.Ă(), center.Ă() + pp.ą());
    return !y.I.M.ā(r.ǁ(), r.ǂ(), r.ƿ(), r.ǀ(), point.ā(), point.Ă(), true);
  }

  /**
   * Side 255 is used when ਝ() holds; strong data keeps the edge's current end point (ď or Ė) as
   * the anchor's coordinates, otherwise the point is built from the side alone.
   */
  private static Q_2 portPoint(y.G.w pd, y.G.mA subgraph, y.A.J e, boolean source) {
    int rp = pd.ਝ() ? 255 : (int)pd.getSide();
    if (pd.isStrong()) {
      y.I.O pos = source ? subgraph.ď(e) : subgraph.Ė(e);
      return Q_2.ā(pos.ā(), pos.Ă(), rp);
    } else {
      return Q_2.Ă(rp);
    }
  }

  /**
   * len is the edge's port crossing penalty; it must exceed 10 and every other penalty, some
   * scaled, e.g. with a node crossing penalty of 2, len 12 passes that test (12 > 10), but with 3
   * it fails (12 < 15).
   */
  private static boolean isLongEnough(h layout, y.A.J e) {
    S epd = layout.Ċ(e).ą();
    double len = epd.getPortCrossingPenalty();
    if (len > 10.0D) {
      return len > epd.getMinimumEdgeToEdgeDistancePenalty() * 5.0D && len > epd.getGroupNodeCrossingPenalty() && len > epd.ē() && len > epd.getNodeLabelCrossingPenalty() && len > epd.getMinimumNodeToEdgeDistancePenalty() && len > epd.getNodeCrossingPenalty() * 5.0D && len > epd.ą() * 2.0D;
    } else {
      return false;
    }
  }

  /**
   * Empty class; each port obstacle gets its own new instance as the second argument of ld.ā.
   */
  static class ShapeMarker {
  }
}
