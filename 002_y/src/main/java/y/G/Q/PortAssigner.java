/*
 * Routes the self-loops of a graph. The constructor keeps the edges from g's cursor whose
 * isSelfLoop is true. assignEdgeSlots files each loop under its source node's data, and into
 * per-side slot lists chosen by how far its target side is rotated from its source side.
 * assignNodeSlots then calls ā on those slots node by node, and computeEdgePoints turns them into
 * bend points added to each loop's T_2. Node data lives in nodeDataMap and is created only by
 * nodeData, and computeEdgePoints visits only nodes that already have data, so slots must be
 * assigned first. sourceSpec and targetSpec give each end's constraint, each falling back on the
 * opposite end's.
 */
package y.G.Q;

import java.util.Comparator;

import y.A.A_2;
import y.A.P;
import y.A.X;
import y.E.Z;
import y.E.q;
import y.G.O_2;
import y.G.T_2;
import y.G.mA;
import y.G.w;
import y.I.O;

class PortAssigner {

  /**
   * Orders the loops in a node's list. A loop's config is its rotation from source side to target
   * side, and sideRank gives 1 only to config 2 (ends on opposite sides), so those compare apart
   * from the rest via Z.ā on the ranks. Two config-2 loops pass their smaller sides to Z.ā with
   * the second loop's first, e.g. loops with sides (0,2) and (1,3) pass 1 then 0. Other pairs of
   * equal rank pass their source sides.
   */
  final class SlotComparator implements Comparator {
    int[] sideRank = {0, 0, 1, 0};

    public int compare(Object o, Object o2) {
      y.A.J edge1 = (y.A.J) o;
      y.A.J edge2 = (y.A.J) o2;
      w ps1 = sourceSpec(edge1);
      w ps2 = sourceSpec(edge2);
      w pt1 = targetSpec(edge1);
      w pt2 = targetSpec(edge2);
      int sourceSide1 = __.ā(ps1.getSide(), 2);
      int sourceSide2 = __.ā(ps2.getSide(), 2);
      int targetSide1 = __.ā(pt1.getSide(), 0);
      int targetSide2 = __.ā(pt2.getSide(), 0);
      // Adding 4 keeps the difference non-negative before masking to 0..3, e.g. source 3 and
      // target 0 give (4+0-3)&3 = 1.
      int config1 = (4 + targetSide1 - sourceSide1) & 0x03;
      int config2 = (4 + targetSide2 - sourceSide2) & 0x03;
      if (config1 == 2 && config2 == 2) {
        return Z.ā(Math.min(sourceSide2, targetSide2), Math.min(sourceSide1, targetSide1));
      } else {
        int r1 = sideRank[config1];
        int r2 = sideRank[config2];
        if (r1 == r2) {
          return Z.ā(sourceSide1, sourceSide2);
        } else {
          return Z.ā(r1, r2);
        }
      }
    }
  }


  /**
   * Step per side: side 0 moves the second coordinate by -1, side 1 the first by +1, side 2 the
   * second by +1, side 3 the first by -1. Any side used to index these must lie in 0..3 or the
   * lookup throws.
   */
  private final static double[] DX = {0.0, 1.0, 0.0, -1.0};
  private final static double[] DY = {-1.0, 0.0, 1.0, 0.0};
  /**
   * The comparator holds no per-call state, so one instance serves every sort.
   */
  private Comparator slotComparator = new SlotComparator();
  private mA graph;
  private A_2 selfLoops;
  private q nodeDataMap;
  private __ helper;
  private double spacing = 20.0;
  private double margin;

  /**
   * The loops are collected once here, and selfLoops is never modified by the later steps, which
   * all walk this same list.
   */
  public PortAssigner(mA g, __ helper) {
    this.helper = helper;
    this.graph = g;
    this.selfLoops = new A_2();
    this.nodeDataMap = new q();

    for (X c = g.ą(); c.ă(); c.Ă()) {
      y.A.J e = c.ċ();
      if (e.isSelfLoop()) {
        selfLoops.đ(e);
      }
    }
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  public boolean hasSelfLoops() {
    return selfLoops.size() > 0;
  }

  /**
   * Hands each loop to graph.ĉ; selfLoops keeps every entry, so the slot and point steps still
   * walk these loops afterwards.
   */
  public void removeSelfLoops() {
    P cursor = selfLoops.getFirst();
    while (cursor != null) {
      y.A.J loop = (y.A.J) cursor.getInfo();
      graph.ĉ(loop);
      cursor = cursor.getNext();
    }
  }

  /**
   * computeEdgePoints only adds points and never clears them, so this empties each loop's T_2
   * point list after passing the loop to graph.ā.
   */
  public void clearSelfLoopPoints() {
    P cursor = selfLoops.getFirst();
    while (cursor != null) {
      y.A.J loop = (y.A.J) cursor.getInfo();
      graph.ā(loop);
      graph.Ċ(cursor.getInfo()).clearPoints();
      cursor = cursor.getNext();
    }
  }

  /**
   * After this, any method that touches these fields throws NullPointerException.
   */
  public void dispose() {
    graph = null;
    selfLoops = null;
    nodeDataMap = null;
    helper = null;
  }

  /**
   * Creates data on first request, so even a node with no loops counts for hasNodeData once this
   * is called on it.
   */
  public __.D_2 nodeData(y.A.V node) {
    __.D_2 data = (__.D_2) nodeDataMap.ă(node);
    if (data == null) {
      data = new __.D_2(graph.ć((Object) node));
      nodeDataMap.ā(node, data);
    }
    return data;
  }

  public boolean hasNodeData(y.A.V node) {
    return nodeDataMap.ā(node);
  }

  /**
   * Each loop joins its source node's list. Each end whose spec is not strong is also filed in one
   * slot list chosen by side and mode; strong ends are not filed, and computeEdgePoints takes
   * their point from the graph instead. The node's list is re-sorted after every addition.
   */
  public void assignEdgeSlots() {
    P nodeCursor = selfLoops.getFirst();
    while (nodeCursor != null) {
      y.A.J loop = (y.A.J) nodeCursor.getInfo();
      __.D_2 data = nodeData(loop.source());
      data.Ă.add(loop);

      w portSpecSource = sourceSpec(loop);
      w portSpecTarget = targetSpec(loop);

      boolean sourceNotFixed = (!portSpecSource.isStrong());
      boolean targetNotFixed = (!portSpecTarget.isStrong());
      if (sourceNotFixed || targetNotFixed) {
        int sourceSide = __.ā(portSpecSource.getSide(), 2);
        int targetSide = __.ā(portSpecTarget.getSide(), 0);
        // rotation from the source side to the target side
        int mode = (4 + targetSide - sourceSide) & 0x03;

        // The source end uses list Ă of its side for mode 0, ă for modes 1 and 2, and Ą for mode
        // 3; the target end swaps ă and Ą. For example, mode 1 with sides 0 and 1 files the source
        // in ă(0) and the target in Ą(1).
        if (sourceNotFixed) {
          switch (mode) {
            case 0:
              data.Ă(sourceSide).Ą.add(loop);
              break;
            case 1:
            case 2:
              data.ă(sourceSide).Ą.add(loop);
              break;
            case 3:
              data.Ą(sourceSide).Ą.add(loop);
              break;
          }
        }

        if (targetNotFixed) {
          switch (mode) {
            case 0:
              data.Ă(targetSide).Ą.add(loop);
              break;
            case 1:
            case 2:
              data.Ą(targetSide).Ą.add(loop);
              break;
            case 3:
              data.ă(targetSide).Ą.add(loop);
              break;
          }
        }
      }
      data.Ă.sort(slotComparator);
      nodeCursor = nodeCursor.getNext();
    }
  }

  /**
   * Reserves slots for the self-loops of a node.
   */
  public void assignNodeSlots(y.A.V node) {
    __.D_2 data = nodeData(node);
    P cursor = data.Ă.getFirst();
    while (cursor != null) {
      y.A.J loop = (y.A.J) cursor.getInfo();
      w ps = sourceSpec(loop);
      w pt = targetSpec(loop);

      int sourceSide = __.ā(ps.getSide(), 2);
      int targetSide = __.ā(pt.getSide(), 0);
      int i = (4 + targetSide - sourceSide) & 0x3;

      // Calls ā on the same slots assignEdgeSlots picks for this loop, but for both ends whatever
      // their strength. Mode 2 also calls data.ą on the side after the source side, the one
      // computeEdgePoints routes past; source 2 and target 0 give side 3.
      switch (i) {
        case 0:
          data.Ă(sourceSide).ā();
          break;
        case 3:
          data.Ą(sourceSide).ā();
          data.ă(targetSide).ā();
          break;
        case 1:
          data.ă(sourceSide).ā();
          data.Ą(targetSide).ā();
          break;
        case 2:
          data.ă(sourceSide).ā();
          data.ą((sourceSide + 1) & 0x03);
          data.Ą(targetSide).ā();
          break;
        default:
          break;
      }
      cursor = cursor.getNext();
    }
  }

  public void computeEdgePoints() {
    // hasNodeData is checked before nodeData, so no empty data is created for nodes without loops.
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      y.A.V n = nc.ĉ();
      if (!hasNodeData(n)) {
        continue;
      }

      __.D_2 ndata = nodeData(n);
      // Reloads the data from graph.ć for this node, as nodeData did at creation, before any slot
      // is read.
      ndata.ā(graph.ć((Object) n));
      ndata.ā();

      // One list is reused for every loop and cleared at the start of each.
      y.A.b points = new y.A.b();
      P ec = ndata.Ă.getFirst();
      while (ec != null) {
        y.A.J e = (y.A.J) ec.getInfo();
        points.clear();

        w ps = sourceSpec(e);
        w pt = targetSpec(e);
        int sourceSide = __.ā(ps.getSide(), 2);
        int targetSide = __.ā(pt.getSide(), 0);
        O p1, p2, p3, p4;
        p1 = p2 = p3 = p4 = null;

        int mode = (4 + targetSide - sourceSide) & 3;

        // A non-strong source takes its start from the slot list it was filed in, using the same
        // mode mapping as assignEdgeSlots, and the point is passed to graph.Ă.
        if (!ps.isStrong()) {
          switch (mode) {
            case 1:
            case 2:
              __.C_2 slot2 = ndata.ă(sourceSide);
              p1 = slot2.ā(slot2.ć(), 0.0);
              break;
            case 3:
              slot2 = ndata.Ą(sourceSide);
              p1 = slot2.ā(slot2.ć(), 0.0);
              break;
            case 0:
              slot2 = ndata.Ă(sourceSide);
              p1 = slot2.ā(slot2.ć(), 0.0);
              break;
          }

          graph.Ă(e, p1);

        } else // fixed port
        {
          // A strong end keeps the point from graph.Ĕ but moves it onto its side's Ă slot: odd
          // sides replace the first coordinate with field ć, even sides replace the second with
          // field ă.
          p1 = graph.Ĕ(e);
          if ((sourceSide & 1) == 1) {
            p1 = new O(ndata.Ă(sourceSide).ć, p1.Ą);
          } else {
            p1 = new O(p1.ā, ndata.Ă(sourceSide).ă);
          }
        }

        if (!pt.isStrong()) {
          // port implicit
          switch (mode) {
            case 1:
            case 2:
              __.C_2 slot2 = ndata.Ą(targetSide);
              p2 = slot2.ā(slot2.ć(), 0.0);
              break;
            case 3:
              slot2 = ndata.ă(targetSide);
              p2 = slot2.ā(slot2.ć(), 0.0);
              break;
            case 0:
              slot2 = ndata.Ă(targetSide);
              p2 = slot2.ā(slot2.ć(), 0.0);
              break;
          }

          graph.Ą(e, p2);

        } else {
          // explicit port
          p2 = graph.Đ(e);
          if ((targetSide & 1) == 1) {
            // horizontal
            p2 = new O(ndata.Ă(targetSide).ć, p2.Ą);
          } else {
            // vertical
            p2 = new O(p2.ā, ndata.Ă(targetSide).ă);
          }
        }

        // p3 and p4 step out from p1 and p2 along their own side's DX/DY by what a slot's ā
        // returns. The modes differ only in the bends added between them.
        switch (mode) {
          // Both ends share a side, so both step the same distance in the same direction and need
          // no bend.
          case 0: {
            __.C_2 slot2 = ndata.Ă(sourceSide);
            double val1 = slot2.ā();
            slot2.ą(val1);

            double dx = (DX[sourceSide] * val1);
            double dy = (DY[sourceSide] * val1);
            p3 = new O(p1.ā + dx, p1.Ą + dy);

            dx = (DX[targetSide] * val1);
            dy = (DY[targetSide] * val1);
            p4 = new O(p2.ā + dx, p2.Ą + dy);

            break;
          }
          case 1: {
            double val1 = ndata.ă(sourceSide).ā();
            double dx = (DX[sourceSide] * val1);
            double dy = (DY[sourceSide] * val1);
            p3 = new O(p1.ā + dx, p1.Ą + dy);
            val1 = ndata.Ą(targetSide).ā();
            dx = (DX[targetSide] * val1);
            dy = (DY[targetSide] * val1);
            p4 = new O(p2.ā + dx, p2.Ą + dy);

            // One bend joins the legs. For even source sides it takes p4's first coordinate and
            // p3's second, e.g. p3 (10,-20) and p4 (30,5) give (30,-20), so both segments stay
            // axis-parallel.
            if ((sourceSide & 1) == 0) {
              points.add(new O(p4.ā, p3.Ą));
            } else {
              points.add(new O(p3.ā, p4.Ą));
            }

            break;
          }
          case 2: {
            // Ends on opposite sides: the route passes side3, the side after the source. Its line
            // comes from slot Ą(side3) at the position ndata.ą returns, with one bend from p3 and
            // one from p4.
            int side3 = (sourceSide + 1) & 3;
            double val = ndata.ă(sourceSide).ā();
            double dx = (DX[sourceSide] * val);
            double dy = (DY[sourceSide] * val);
            p3 = new O(p1.ā + dx, p1.Ą + dy);

            val = ndata.Ą(targetSide).ā();
            dx = (DX[targetSide] * val);
            dy = (DY[targetSide] * val);
            p4 = new O(p2.ā + dx, p2.Ą + dy);

            __.C_2 slot3 = ndata.Ą(side3);
            double pos = ndata.ą(side3);
            if ((side3 & 1) == 0) {
              double cy = slot3.ć(0.0, pos);
              points.add(new O(p3.ā, cy));
              points.add(new O(p4.ā, cy));
            } else {
              double cx = slot3.Ą(0.0, pos);
              points.add(new O(cx, p3.Ą));
              points.add(new O(cx, p4.Ą));

            }

            break;
          }
          case 3: {
            double val1 = ndata.Ą(sourceSide).ā();
            double dx = (DX[sourceSide] * val1);
            double dy = (DY[sourceSide] * val1);
            p3 = new O(p1.ā + dx, p1.Ą + dy);
            val1 = ndata.ă(targetSide).ā();
            dx = (DX[targetSide] * val1);
            dy = (DY[targetSide] * val1);
            p4 = new O(p2.ā + dx, p2.Ą + dy);

            if ((sourceSide & 1) == 0) {
              points.add(new O(p4.ā, p3.Ą));
            } else {
              points.add(new O(p3.ā, p4.Ą));
            }
            break;
          }
        }
        // p3 and p4 go to points.Ē and points.ĕ before writing; the bends keep the order they were
        // added in.
        points.Ē(p3);
        points.ĕ(p4);

        // set edge points lines
        T_2 lg = graph.Ċ(e);

        // add points
        for (P c = points.getFirst(); c != null; c = c.getNext()) {
          // Appends each point to the loop's T_2 in list order.
          O p = (O) c.getInfo();
          lg.addPoint(p.ā, p.Ą);
        }
        ec = ec.getNext();
      }
    }
  }

  // falls back to a side derived from the target constraint
  w sourceSpec(y.A.J e) {
    // Uses the ㄔ provider's spec unless it is absent or ਝ holds; then a spec is built from the ㄕ
    // one. A missing or ਝ target spec gives byte 1, ਘ gives 8, ਚ gives 1, ਗ gives 4 and ਙ gives 2.
    // If the target spec matches none of these, the value found first is returned as it is.
    y.A.L sourceProvider = graph.Ă(O_2.ㄔ);
    w ps = null;
    if (sourceProvider != null) {
      ps = (w) sourceProvider.Ą(e);
    }
    if (ps == null || ps.ਝ()) {
      y.A.L targetProvider = graph.Ă(O_2.ㄕ);
      if (targetProvider == null) {
        return w.Ő((byte) 1);
      }
      w pt = (w) targetProvider.Ą(e);
      if (pt == null || pt.ਝ()) {
        return w.Ő((byte) 1);
      }
      if (pt.ਘ()) {
        return w.Ő((byte) 8);
      }
      if (pt.ਚ()) {
        return w.Ő((byte) 1);
      }
      if (pt.ਗ()) {
        return w.Ő((byte) 4);
      }
      if (pt.ਙ()) {
        return w.Ő((byte) 2);
      }
    }
    return ps;
  }

  // falls back to a side derived from the source constraint
  w targetSpec(y.A.J e) {
    // Mirrors sourceSpec with ㄕ read first. The default here is byte 8, while the mapping from the
    // source spec is the same, so ਘ still gives 8 and ਚ gives 1.
    y.A.L targetProvider = graph.Ă(O_2.ㄕ);
    w pt = null;
    if (targetProvider != null) {
      pt = (w) targetProvider.Ą(e);
    }
    if (pt == null || pt.ਝ()) {
      y.A.L sourceProvider = graph.Ă(O_2.ㄔ);
      if (sourceProvider == null) {
        return w.Ő((byte) 8);
      }
      w ps = (w) sourceProvider.Ą(e);
      if (ps == null || ps.ਝ()) {
        return w.Ő((byte) 8);
      }
      if (ps.ਘ()) {
        return w.Ő((byte) 8);
      }
      if (ps.ਚ()) {
        return w.Ő((byte) 1);
      }
      if (ps.ਗ()) {
        return w.Ő((byte) 4);
      }
      if (ps.ਙ()) {
        return w.Ő((byte) 2);
      }
    }
    return pt;
  }

  public void setMargin(double m) {
    margin = m;
  }
}
