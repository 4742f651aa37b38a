/*
 * Chooses a side of a node's box, or 15 when none applies, from geometry: where a point lies,
 * where other boxes lie, and which way connected nodes and their ports point. All methods are
 * static. The counting methods share one scheme: four tallies in the order 1, 2, 8, 4, after which
 * the largest wins and an earlier side takes any tie.
 */
package y.G.C;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

import y.G.GA;
import y.G.Q_2;
import y.G.ZA;
import y.G.mA;

// Side codes: 1 = top, 2 = bottom, 8 = left, 4 = right, 15 = any side.
class SideUtil {
  private static final byte ALL = 15;
  
  /**
   * Uses strict comparisons, so a point on the box border or inside it gives 15. The p.ā tests run
   * first: against a box at 0,0 of size 10 by 10, p with p.ā -1 and p.Ą -5 gives 8, not 1.
   */
  public static byte sideOf(mA g, y.A.V n, y.I.O p) {
    GA nbox = g.Ę(n);
    double minx = nbox.getX();
    double miny = nbox.getY();
    double maxx = minx + nbox.getWidth();
    double maxy = miny + nbox.getHeight();
    if (p.ā < minx) {
      return 8;
    }
    if (p.ā > maxx) {
      return 4;
    }
    if (p.Ą < miny) {
      return 1;
    }
    if (p.Ą > maxy) {
      return 2;
    }
    return 15;
  }
  
  /**
   * Classifies p against n first, then reports where the box of n2 lies relative to p. For p above
   * or below n the p.ā tests run first, for p left or right the p.Ą tests do; if n2's box reaches
   * p on both axes, or p is not outside n, the result is 15.
   */
  public static byte sideOf(mA g, y.A.V n, y.I.O p, y.A.V n2) {
    GA nbox = g.Ę(n2);
    double minx = nbox.getX();
    double miny = nbox.getY();
    double maxx = minx + nbox.getWidth();
    double maxy = miny + nbox.getHeight();
    switch (sideOf(g, n, p)) {
      case 1:
      case 2:
        if (minx < p.ā && maxx < p.ā) {
          return 8;
        }
        if (minx > p.ā && maxx > p.ā) {
          return 4;
        }
        if (maxy < p.Ą) {
          return 1;
        }
        if (miny > p.Ą) {
          return 2;
        }
        // fall through
      case 8:
      case 4:
        if (miny < p.Ą && maxy < p.Ą) {
          return 1;
        }
        if (miny > p.Ą && maxy > p.Ą) {
          return 2;
        }
        if (maxx < p.ā) {
          return 8;
        }
        if (minx > p.ā) {
          return 4;
        }
        break;
    }
    return 15;
  }
  
  /**
   * Builds the gap between n and the box ZA.ā gives for nodes_side; for side 1 it runs from that
   * box's bottom to g.ď(n), across the union of both horizontal extents. Overlapping boxes give a
   * negative width or height, which Rectangle2D.Double keeps, so isEmpty() is true. Any other side
   * code returns the zero rectangle.
   */
  public static Rectangle2D sideRect(mA g, y.A.V n, y.A.W nodes_side, byte side) {
    boolean bl = Flags.flag;
    Rectangle2D bounds = ZA.ā(g, nodes_side.Ƙ());
    Rectangle2D.Double r = new Rectangle2D.Double();
    switch (side) {
      case 1: {
        double x = Math.min(g.Ė(n), bounds.getX());
        double y_ = bounds.getY() + bounds.getHeight();
        r.setFrame(x, y_, Math.max(g.Ė(n) + g.Ē(n), bounds.getX() + bounds.getWidth()) - x, g.ď(n) - y_);
        if (!bl) break;
      }
      case 2: {
        double x = Math.min(g.Ė(n), bounds.getX());
        double y_ = g.ď(n) + g.ę(n);
        r.setFrame(x, y_, Math.max(g.Ė(n) + g.Ē(n), bounds.getX() + bounds.getWidth()) - x, bounds.getY() - y_);
        if (!bl) break;
      }
      case 8: {
        double x = bounds.getX() + bounds.getWidth();
        double y_ = Math.min(bounds.getY(), g.ď(n));
        r.setFrame(x, y_, g.Ė(n) - (bounds.getX() + bounds.getWidth()), Math.max(g.ď(n) + g.ę(n), bounds.getY() + bounds.getHeight()) - y_);
        if (!bl) break;
      }
      case 4: {
        double x = g.Ė(n) + g.Ē(n);
        double y_ = Math.min(bounds.getY(), g.ď(n));
        r.setFrame(x, y_, bounds.getX() - x, Math.max(g.ď(n) + g.ę(n), bounds.getY() + bounds.getHeight()) - y_);
      }
    }
    return r;
  }
  
  /**
   * Keeps the nodes of ns whose box lies wholly beyond n's box on the given side with a gap of at
   * least dist. For side 1 with n spanning 100 to 150 vertically and dist 20, a box ending at 80
   * is kept and one ending at 85 is not. Other side codes keep nothing; a negative dist admits
   * overlapping nodes.
   */
  public static y.A.W nodesAround(mA g, y.A.V n, y.A.W ns, byte side, double dist) {
    boolean bl = Flags.flag;
    GA nbox = g.Ę(n);
    double minx = nbox.getX();
    double miny = nbox.getY();
    double maxx = minx + nbox.getWidth();
    double maxy = miny + nbox.getHeight();
    y.A.W result = new y.A.W();
    y.A.F nodeCursor = ns.Ƙ();
    while (nodeCursor.ă()) {
      y.A.V n2 = nodeCursor.ĉ();
      GA node_bounds = g.Ę(n2);
      switch (side) {
        case 1: {
          if (!(miny - dist >= node_bounds.getY() + node_bounds.getHeight())) break;
          result.add(n2);
          if (!bl) break;
        }
        case 2: {
          if (!(maxy + dist <= node_bounds.getY())) break;
          result.add(n2);
          if (!bl) break;
        }
        case 8: {
          if (!(minx - dist >= node_bounds.getX() + node_bounds.getWidth())) break;
          result.add(n2);
          if (!bl) break;
        }
        case 4: {
          if (!(maxx + dist <= node_bounds.getX())) break;
          result.add(n2);
        }
      }
      nodeCursor.Ă();
      if (bl) break;
    }
    return result;
  }
  
  /**
   * The far node of each edge is its source when treat_as_source is true, else its target. A far
   * box strictly beyond n's box adds one to that side's tally, a diagonal box to two. Tallies 2,
   * 2, 1, 0 give 1, and no edges give 1.
   */
  public static byte sideByEndpoints(mA g, y.A.V n, y.A.A_2 edges, boolean treat_as_source) {
    boolean bl = Flags.flag;
    GA bbox = g.Ę(n);
    double minx = bbox.getX();
    double miny = bbox.getY();
    double maxx = minx + bbox.getWidth();
    double maxy = miny + bbox.getHeight();
    double[] crossCounts = new double[4];
    y.A.X it = edges.ƕ();
    while (it.ă()) {
      y.A.V opp = treat_as_source ? it.ċ().source() : it.ċ().target();
      GA oppbox = g.Ę(opp);
      if (oppbox.getY() + oppbox.getHeight() < miny) {
        crossCounts[0] = crossCounts[0] + 1.0;
      }
      if (oppbox.getY() > maxy) {
        crossCounts[1] = crossCounts[1] + 1.0;
      }
      if (oppbox.getX() + oppbox.getWidth() < minx) {
        crossCounts[2] = crossCounts[2] + 1.0;
      }
      if (oppbox.getX() > maxx) {
        crossCounts[3] = crossCounts[3] + 1.0;
      }
      it.Ă();
      if (bl) break;
    }
    int result = 1;
    double boss = crossCounts[0];
    if (crossCounts[1] > boss) {
      result = 2;
      boss = crossCounts[1];
    }
    if (crossCounts[2] > boss) {
      result = 8;
      boss = crossCounts[2];
    }
    if (crossCounts[3] > boss) {
      result = 4;
      boss = crossCounts[3];
    }
    return (byte)result;
  }
  
  /**
   * A missing map, missing entry or empty collection for e yields null. Otherwise returns the
   * first candidate whose isFixed() is false, or the first candidate when all are fixed.
   */
  private static Q_2 preferredPort(y.A.J e, boolean source, y.A.E port_map) {
    boolean bl = Flags.flag;
    y.A.L multi_map = port_map.Ă(source ? Q_2.Ą : Q_2.č);
    if (multi_map == null || multi_map.Ą(e) == null) return null;
    Collection c = (Collection)multi_map.Ą(e);
    if (c.isEmpty()) return null;
    Object r = null;
    Iterator it = c.iterator();
    while (it.hasNext()) {
      Q_2 p = (Q_2)it.next();
      if (r == null) {
        r = p;
      }
      if (!p.isFixed()) {
        r = p;
        break;
      }
      if (bl) break;
    }
    return (Q_2)r;
  }
  
  /**
   * A port for which this holds adds nothing to the tallies in sideByAllEdges.
   */
  private static boolean isAllSides(Q_2 p) {
    return p.ā(4) && p.ā(8) && p.ā(1) && p.ā(2);
  }
  
  /**
   * g also serves as the port map. The port of one edge, from edges.Ɣ() looked up as a target end,
   * votes for the codes it holds; each edge's source-end port votes for the opposite codes, and
   * each source box beyond n adds as in sideByEndpoints.
   */
  public static byte sideByAllEdges(mA g, y.A.V n, y.A.A_2 edges) {
    boolean bl = Flags.flag;
    GA bbox = g.Ę(n);
    double minx = bbox.getX();
    double miny = bbox.getY();
    double maxx = minx + bbox.getWidth();
    double maxy = miny + bbox.getHeight();
    double[] crossCounts = new double[4];
    Q_2 protruding_port = SideUtil.preferredPort(edges.Ɣ(), false, g);
    if (!(protruding_port == null || SideUtil.isAllSides(protruding_port))) {
      if (protruding_port.ā(1)) {
        crossCounts[0] = crossCounts[0] + 1.0;
      }
      if (protruding_port.ā(2)) {
        crossCounts[1] = crossCounts[1] + 1.0;
      }
      if (protruding_port.ā(8)) {
        crossCounts[2] = crossCounts[2] + 1.0;
      }
      if (protruding_port.ā(4)) {
        crossCounts[3] = crossCounts[3] + 1.0;
      }
    }
    y.A.X it = edges.ƕ();
    while (it.ă()) {
      y.A.J outgoing = it.ċ();
      Q_2 connecting_port = SideUtil.preferredPort(outgoing, true, g);
      // Source ports count on the opposite side: a source port holding 2 adds to the top tally.
      if (!(bl || connecting_port == null || SideUtil.isAllSides(connecting_port))) {
        if (connecting_port.ā(2)) {
          crossCounts[0] = crossCounts[0] + 1.0;
        }
        if (connecting_port.ā(1)) {
          crossCounts[1] = crossCounts[1] + 1.0;
        }
        if (connecting_port.ā(4)) {
          crossCounts[2] = crossCounts[2] + 1.0;
        }
        if (connecting_port.ā(8)) {
          crossCounts[3] = crossCounts[3] + 1.0;
        }
      }
      y.A.V opp = outgoing.source();
      GA oppbox = g.Ę(opp);
      if (oppbox.getY() + oppbox.getHeight() < miny) {
        crossCounts[0] = crossCounts[0] + 1.0;
      }
      if (oppbox.getY() > maxy) {
        crossCounts[1] = crossCounts[1] + 1.0;
      }
      if (oppbox.getX() + oppbox.getWidth() < minx) {
        crossCounts[2] = crossCounts[2] + 1.0;
      }
      if (oppbox.getX() > maxx) {
        crossCounts[3] = crossCounts[3] + 1.0;
      }
      it.Ă();
      if (!bl) continue;
    }
    // The 0.5 only breaks ties, since every other vote is whole: with all tallies 0 and vertically
    // spread sources the result is 8, otherwise 1.
    if (SideUtil.isVerticallySpread(g, edges)) {
      crossCounts[2] = crossCounts[2] + 0.5;
      crossCounts[3] = crossCounts[3] + 0.5;
    } else {
      crossCounts[0] = crossCounts[0] + 0.5;
      crossCounts[1] = crossCounts[1] + 0.5;
    }
    int result = 1;
    double boss = crossCounts[0];
    if (crossCounts[1] > boss) {
      result = 2;
      boss = crossCounts[1];
    }
    if (crossCounts[2] > boss) {
      result = 8;
      boss = crossCounts[2];
    }
    if (crossCounts[3] > boss) {
      result = 4;
      boss = crossCounts[3];
    }
    return (byte)result;
  }
  
  /**
   * Compares the sum of squared deviations from the mean of g.Đ over the source nodes with the
   * same sum for g.Ĕ. Sources with g.Ĕ 0 and 0 and g.Đ 0 and 10 give 50 against 0, so true; ties
   * and an empty edge set give false.
   */
  static boolean isVerticallySpread(mA nwg, y.A.A_2 edges) {
    boolean bl = Flags.flag;
    double dx = 0.0;
    double dy = 0.0;
    y.A.X it = edges.ƕ();
    while (it.ă()) {
      y.A.V node = it.ċ().source();
      dx += nwg.Ĕ(node);
      dy += nwg.Đ(node);
      it.Ă();
      if (bl) break;
    }
    dx /= (double)edges.size();
    dy /= (double)edges.size();
    double xd = 0.0;
    double yd = 0.0;
    it = edges.ƕ();
    while (it.ă()) {
      double add = dx - nwg.Ĕ(it.ċ().source());
      xd += add * add;
      add = dy - nwg.Đ(it.ċ().source());
      yd += add * add;
      it.Ă();
      if (bl) return false;
      if (!bl) continue;
    }
    if (yd > xd) return true;
    return false;
  }
  
  /**
   * Swaps 1 with 2 and 4 with 8; any other code, 15 included, gives 15.
   */
  public static byte opposite(byte side) {
    switch (side) {
      case 1: {
        return 2;
      }
      case 2: {
        return 1;
      }
      case 4: {
        return 8;
      }
      case 8: {
        return 4;
      }
    }
    return 15;
  }
  
  /**
   * Exact double comparison with no tolerance, as in sameY.
   */
  public static boolean sameX(y.I.O a, y.I.O b) {
    if (a.ā == b.ā) return true;
    return false;
  }
  
  public static boolean sameY(y.I.O a, y.I.O b) {
    if (a.Ą == b.Ą) return true;
    return false;
  }
  
  /**
   * Reads only the entries at 0 and 1. Equal ā values choose 1 or 2 by comparing fst.Ą with
   * g.Đ(node), otherwise 8 or 4 by comparing fst.ā with g.Ĕ(node); an equal value falls to 2 or 4.
   */
  public static byte sideOfSegment(mA nwg, y.A.V node, y.A.b segment) {
    y.I.O fst = (y.I.O)segment.ă(0);
    y.I.O snd = (y.I.O)segment.ă(1);
    if (fst.ā == snd.ā) {
      if (fst.Ą < nwg.Đ(node)) {
        return 1;
      }
      return 2;
    }
    if (fst.ā < nwg.Ĕ(node)) {
      return 8;
    }
    return 4;
  }
}
