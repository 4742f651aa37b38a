package y.J;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Hit test for polyline edge paths.
 * <p>
 * Determines which segment of an edge path, self-loops included, lies
 * close to a given point.
 * </p>
 */
public class YB implements $A.G {

  /**
   * Returns 0 for no hit, otherwise a 1-based segment number. Bends dropped inside the source
   * realizer still count, so with 2 such bends the first tested segment is 3.
   */
  public int locate(y_2 info, W bends, GeneralPath gp, double x, double y) {
    //if the edge is a self-loop, use this locator
    y.A.J edge = info.getEdge();
    // Self-loops with exactly one bend get a ring test; every other edge is tested segment by
    // segment.
    if (edge != null && edge.isSelfLoop() && bends.size() == 1) {
      LA selfLoopRealizer = ((gA)
          edge.getGraph()).Ģ(edge.source());
      if (selfLoopRealizer.contains(x, y)) {
        return 0;
      } else {
        QB b = (QB) bends.Ƌ();
        double bx = b.getX();
        double by = b.getY();
        Point2D bp = new Point2D.Double(bx, by);
        double sx = info.getSourcePort().getX(selfLoopRealizer);
        double sy = info.getSourcePort().getY(selfLoopRealizer);
        Point2D sp = new Point2D.Double(sx, sy);

        //distance from source port to bend
        double c = sp.distance(bp);

        //extend by buffer
        double a = 10;
        // Ring around the midpoint of source port and bend, 5 either side of radius c/2. With c =
        // 40, points between 15 and 25 from the midpoint hit.
        double maxDia = c + a;

        //mid point between source port and bend
        double mx = (sx + bx) / 2;
        double my = (sy + by) / 2;
        if (new Ellipse2D.Double(mx - maxDia / 2, my - maxDia / 2, maxDia, maxDia).
            contains(x, y)) {
          // When c is 10 or less there is no inner hole, so the whole disc counts.
          double minDia = c > a ? c - a : 0;
          if (minDia > 0 && new Ellipse2D.Double(mx - minDia / 2,
                                                 my - minDia / 2,
                                                 minDia, minDia).
              contains(x, y)) {
            return 0;
          }
          // side of the line through source port and bend
          return (x - sx) * (by - sy) + (y - sy) * (sx - bx) < 0
              ? 1 : 2;
        }
        return 0;
      }
    }

    Point2D p = info.getSourceIntersection();
    double x1 = p.getX();
    double y1 = p.getY();

    ArrayList bendList = new ArrayList();
    int groupNum = splitBends(info, bends, bendList) + 1;

    for (int i = 0; i < bendList.size(); ++i) {
      QB b = (QB) bendList.get(i);
      double x2 = b.getX();
      double y2 = b.getY();
      // distance from point to line segment
      double dist = Line2D.ptSegDistSq(x1, y1, x2, y2, x, y);
      // 25 is a squared distance, so only points closer than 5 hit; exactly 5 does not.
      int result = (dist < 25) ? -1 : (dist == 25) ? 0 : 1;
      if (result < 0) {
        return groupNum;
      }
      x1 = x2;
      y1 = y2;
      ++groupNum;
    }

    // The last segment runs from the last kept bend to the target intersection.
    p = info.getTargetIntersection();
    if (Line2D.ptSegDistSq(x1, y1, p.getX(), p.getY(), x, y) < 25) {
      return groupNum;
    }

    return 0;
  }

  public boolean isHit(y_2 info, W bends, GeneralPath gp, double x, double y) {
    boolean result;
    if (info.hasVisiblePath()) {
      if (result = (locate(info, bends, gp, x, y) > 0)) {
        // ignore hits close to the edge's end points
        if (info.getSourceIntersection().distanceSq(x, y) < 25) {
          return false;
        }

        if (info.getTargetIntersection().distanceSq(x, y) < 25) {
          return false;
        }
        return result;
      }
    } else {
      result = false;
    }
    return result;
  }

  // drops the bends inside the source and target realizers and returns how many were inside the source
  private static int splitBends(y_2 info, W bends, ArrayList l) {
    // Works on a copy, so bends itself is never modified.
    l.clear();
    l.addAll(bends);

    int bendCount = 0;
    LA r = info.getSourceRealizer();
    Object p;
    while (!l.isEmpty() && r.contains(((QB) (p = l.get(0))).getX(), ((QB) p).getY())) {
      l.remove(p);
      ++bendCount;
    }

    // Reversing lets the target loop strip trailing bends with the same index-0 removal; the
    // second reverse restores the order.
    Collections.reverse(l);
    r = info.getTargetRealizer();
    while (!l.isEmpty() && r.contains(((QB) (p = l.get(0))).getX(), ((QB) p).getY())) {
      l.remove(p);
    }

    Collections.reverse(l);
    return bendCount;
  }
}
