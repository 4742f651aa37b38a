package y.G.C.A;

import java.util.Iterator;
import java.util.List;

import y.G.Q_2;

/**
 * Cost model that manages the costs induced by the length of layout paths.
 * 
 */
class DistancePenalty extends r {

  /**
   * Rebuilt for every edge in Ă(KA) and read by the heuristic in ă(a); null between layouts.
   */
  private y.E.M segments;
  private TA restriction;
  
  private double accumulatedPenalty;
  private double penaltyWeight;
  
  /**
   * Releases the per-layout state.
   */
  protected void ă() {
    super.ă();
    this.segments = null;
    this.restriction = null;
  }
  
  /**
   * Prepares the per-layout state.
   */
  protected void ā(L layout) {
    super.ā(layout);
    this.restriction = layout.getRouter().getGrid(); 
    this.segments = new y.E.M();
  }
  
  /**
   * Prepares the state for the edge of the given context.
   */
  protected void Ă(KA ctx) {
    super.Ă(ctx);
    this.penaltyWeight = ctx.ď().ą().getAdjacentEdgeCrossingPenalty();
    collectSegments(ctx, this.segments);
  }
  
  /**
   * Collects the layout paths of the given edge which should be used
   * for evaluating distance penalties.
   * @param ctx the context which provides information about the currently emerging solution
   * @param result bin for the intervals of the relevant layout paths
   */
  static void collectSegments(KA ctx, y.E.M result) {
    BA gi = ctx.ď();
    double bbw = gi.ā();
    // Shrinking needs both a positive value from gi.ą().Ĉ() and a positive bbw; otherwise trim
    // hands every interval back unchanged.
    boolean allowShrink = gi.ą().getMinimumNodeCornerDistancePenalty() > 0.0 && bbw > 0.0;
    e data = ctx.đ();
    EdgeLayout el = ctx.getCurrentPart();
    result.Ă();
    vA path = el.getPath();
    List flags = path != null ? path.Ă(false) : null;
    if (flags != null && !flags.isEmpty()) {
      Iterator it = flags.iterator();
      while (it.hasNext()) {
        Q_2 cf = (Q_2) it.next();
        // A flag with value 255 is what IntermediatePenalty.initialFlags builds for layouts split
        // at intermediate points.
        if (cf.getDirection() == 255) {
          // discard everything collected and fall back to all four sides
          result.Ă();
          break;
        }
        e.A_2 side = sideOf(cf);    
        i iv = data.ā(side);
        // For this kind of flag the interval collapses to one coordinate of the flag's point:
        // p.Ă() when the side's interval reports Ć(), else p.ā().
        if (cf.isFixed()) {
          y.I.O p = path.ā(cf, false);
          double coOrd = iv.isVertical() ? p.Ă() : p.ā();
          result.Ą(new i(coOrd, coOrd, iv.getLocation(), iv.isVertical()));
          continue;
        }  
        result.Ą(trim(iv, allowShrink, bbw));
      }
    }  

    // Also reached when the path is null or has no flags, so every edge gets at least these four
    // intervals.
    if (result.Ą()) {
      i w = data.ā(e.A_2.ă);
      i east = data.ā(e.A_2.ā);
      i n = data.ā(e.A_2.Ă);
      i s = data.ā(e.A_2.Ą);
      
      result.Ą(trim(w, allowShrink, bbw));
      result.Ą(trim(east, allowShrink, bbw));
      result.Ą(trim(s, allowShrink, bbw));
      result.Ą(trim(n, allowShrink, bbw));
    }
  }  

  /**
   * Determines the side to which the given flag belongs.
   */
  private static e.A_2 sideOf(Q_2 cf) {
    if (cf.ā(1)) return e.A_2.ă;
    if (cf.ā(4)) return e.A_2.Ą;
    if (cf.ā(8)) return e.A_2.Ă;
    if (cf.ā(2)) return e.A_2.ā;
    
    // These bits are tested only after 1, 4, 8 and 2, so a flag carrying both 1 and 16 maps to the
    // ă side. A flag with none of the eight bits yields null.
    if (cf.ā(16)) return e.A_2.ā;
    if (cf.ā(32)) return e.A_2.ă;
    if (cf.ā(64)) return e.A_2.Ą;
    if (cf.ā(128)) return e.A_2.Ă;
    
    return null;    
  }
  
  
  /**
   * Applies only when active and gb.Ĉ() is above twice bbw. Both bounds then move inward by bbw,
   * for example 0 and 100 with bbw 10 become 10 and 90. The penalty and side flag are kept.
   */
  private static i trim(i gb, boolean active, double bbw) {
    if (active && gb.Ĉ() > 2.0*bbw)
      return new i(gb.Ă() + bbw, gb.ĉ() - bbw, gb.getLocation(), gb.isVertical());
    return gb;
  }
  
  /**
   * Computes the penalty part that is shared by all bundles of the given node.
   */
  void ā(a n, e data, i[] bundles, pA[] pBundles, 
                  double[] weights, double[] penalties) {
    // Records zero and skips super, so the penalties array gets nothing from this model for such a
    // node.
    if (n.getEnterDirection() == null) {
      Ă("distance penalty", 0, false);
      return;
    }

    // Reset per node; the value built here is added to every bundle's cost in ā(a, e, i, pA,
    // double).
    this.accumulatedPenalty = 0;
    if (this.restriction != null && pBundles[0].Ē() == 3) {
      boolean west = bundles[0].isVertical();
      i westIv = this.intervalFor(n.getCell(), west);
      if (this.restriction.ā(westIv)) {
        // The restriction cost counts double and applies only when the first port bundle reports
        // Ē() == 3.
        this.accumulatedPenalty += 2.0 * this.restriction.ā(
                                                bundles[0].getLocation(), westIv);
      }
    }
    
    super.ā(n, data, bundles, pBundles, weights, penalties);
  }
  
  /**
   * Computes the distance penalty for the given bundle.
   */
  protected double ā(a n, e data, i bundle,  
                               pA pBundle, double penalty) {
    double dist = this.accumulatedPenalty;
    
    i firstIv = this.getInterval(n);
    if (firstIv != null) {
      dist += firstIv.ć(this.resolveInterval(bundle, firstIv));
    }
    // Normalised by Ă().ă() and scaled by the edge weight, for example dist 50, divisor 10 and
    // weight 2 give 10.
    dist = dist /  Ă().getCellScale() * this.penaltyWeight;

    ā("distance penalty", dist, false);
    return dist;
  }
  
  private i resolveInterval(i bundle,
                                        i lastBundle) {
    if (bundle.isVertical() == lastBundle.isVertical()) {
      return sameSide(lastBundle, bundle);
    }
    return crossSide(lastBundle, bundle);
  }
  
  /**
   * @return the interval which is associated with the given node
   */
  private i getInterval(a n) {
    // The resolved interval is cached on the node. A node without one resolves through its
    // predecessor chain recursively.
    i firstIv = n.getResolvedInterval();
    if (firstIv == null) {
      // first node, is there a predecessor?
      firstIv = this.predecessorInterval(n);
      if (firstIv != null) {
        n.setResolvedInterval(firstIv);
      } else {
        firstIv = n.getEnterInterval();
      }
    }
    return firstIv;
  }
  
  private i predecessorInterval(a n) {
    a predNode = n.getPrevious();
    i firstIv = predNode != null ? this.getInterval(predNode) : null;
    return firstIv != null ? this.resolveInterval(n.getEnterInterval(), firstIv) : null;
  }

  /**
   * Estimates the remaining distance penalty from the given node using the
   * closest collected segment.
   */
  protected double ă(a n) {
    double bb = 0.0;
    if (!this.segments.Ą()) {
      // Heuristic is the smallest distance to any collected segment; with no segments it stays 0.
      bb = Double.MAX_VALUE;
      i secondIv = this.getInterval(n);
    
      for (int i = 0; i < this.segments.ă(); i++) {
        double act = secondIv.ć((i) this.segments.Ă(i));
        if (act < bb) {
          bb = act;
        }
      } 
    } 
    
    double result = bb/  Ă().getCellScale() * this.penaltyWeight;
    // Reported value is normalised but not weighted, unlike the returned result.
    ā("HEUR distance penalty", bb /  Ă().getCellScale(), true);
    return result;
  }

  /**
   * Computes the interval of common coordinates for two intervals on the
   * same side, taking the restriction into account.
   */
  private i sameSide(i lastBundle, i newBundle) {
    double penalty = newBundle.getLocation();
    boolean west = newBundle.isVertical();
    // A zero Ĉ() on the last bundle is handled as a single point and mapped into the new bundle
    // from its Ă() bound.
    if (lastBundle.Ĉ() == 0.0) {
      // use its coordinate value at the start
      double v = newBundle.getRange().ă(lastBundle.Ă());
      if (this.restriction != null && this.restriction.ā(newBundle)) {
        v = this.restriction.Ă(v, newBundle);
      }
      return new i(v, v, penalty, west);
    }
    o commonCoords = null;
    commonCoords = o.ā(lastBundle.getRange(), 
                                       newBundle.getRange());
    if (commonCoords == null) {
      // no common coordinates
      double v = 0;
      // Uses lastBundle.Ă() when it lies beyond newBundle.ĉ(), otherwise lastBundle.ĉ().
      double cv = lastBundle.Ă() > newBundle.ĉ() ? lastBundle.Ă() : lastBundle.ĉ();
      v = newBundle.getRange().ă(cv);
      if (this.restriction != null && this.restriction.ā(newBundle)) {
        v = this.restriction.Ă(v, newBundle);
      }
      return new i(v, v, penalty, west);
    } 
    if (this.restriction == null) {
      return new i(commonCoords, penalty, west);
    } else {
      o withoutFixed;
      // Queried with the opposite side flag of the new bundle.
      withoutFixed = this.restriction.Ă(commonCoords, !west);
      if (withoutFixed != null) {
        // got coordinates which aren't restricted 
        return new i(withoutFixed, penalty, west);
      }
      if (this.restriction.ā(newBundle)) {
        double v = this.restriction.Ă(
                                       lastBundle.Ă(), newBundle);
        return new i(v, v, penalty, west);
      }    
      return new i(commonCoords, penalty, west); 
    }
  }
  
  
  /**
   * Maps the last bundle onto a single coordinate of the new bundle, which
   * lies on a different side.
   */
  private i crossSide(i lastBundle, i newBundle) {
    double v = newBundle.getRange().ă(lastBundle.getLocation());
    if (this.restriction != null && this.restriction.ā(newBundle)) {
      v = this.restriction.Ă(v, newBundle);
    }
    return new i(v, v, newBundle.getLocation(), 
                               newBundle.isVertical());
  }  
  
  
  private i intervalFor(e data, boolean west) {
    // West uses side ă, otherwise side Ă.
    return data.ā(west ? e.A_2.ă : e.A_2.Ă);
  }
  
}
