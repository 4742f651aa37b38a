/*
 * Splits edges at their intermediate points and scores the parts that result.
 * addIntermediatePoints turns each point into a small obstacle node, shared between edges with an
 * equal point, and cuts the edge's track into one part per gap. For each part, Ă(KA) records the
 * enter direction of the last detail of the preceding part. Ă(a) then charges a port-crossing or
 * minimum-distance penalty next to that end. The bundle method returns a large penalty for cells
 * holding one of the edge's own intermediate nodes.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.G.Q_2;

/**
 * Cost model for edges that are routed through intermediate points.
 * 
 */
class IntermediatePenalty extends r {

  /**
   * A point is skipped when lastP.ā(p) from the last kept point is below this value, so
   * near-duplicate points create no extra part.
   */
  private static final double MIN_DISTANCE = 0.1;
  private static final double LARGE_PENALTY = 1000.0;
  
  /** Stores the end of the preceding edge layout. */
  private y.G.YA previousEdgeEnd;  

  /**
   * Determines the end of the edge layout preceding the current one.
   */
  protected void Ă(KA ctx) {
    super.Ă(ctx);
    // Reset first so a part that is first in the list, or is not found (index -1), gets no
    // predecessor penalty.
    this.previousEdgeEnd = null;
    List all = ctx.Č().Ė();
    int idx = all.indexOf(ctx.getCurrentPart());
    if (idx > 0) {
      EdgeLayout el = (EdgeLayout) all.get(idx-1);
      QA details = el.getDetails();
      if (details != null) {
        // mark last port 
        this.previousEdgeEnd = details.ā(details.Ă() - 1).getEnterDirection();
      }
    }
  }
  
  /**
   * Computes the node penalty depending on the end of the preceding edge layout.
   */
  protected double Ă(a n) {
    double penalty = 0;
    
    // if predecessor exists
    if (this.previousEdgeEnd != null) {
      a predNode = n.getPrevious();
      // Applies only when the predecessor's cell passes Ą, so nodes not adjacent to the previous
      // end cost nothing.
      if (predNode != null && this.Ă().Ą(predNode.getCell())) {
        // Example: when Ć() of the enter direction equals the previous end, the port-crossing
        // penalty is returned; when the direction equals the previous end itself, neither branch
        // applies and the penalty stays 0.
        if (n.getEnterDirection().Ć() == this.previousEdgeEnd) {
          penalty = this.Ă().ď().ą().getPortCrossingPenalty();
          return penalty;
        } 
        if (n.getEnterDirection() != this.previousEdgeEnd) {
          penalty = this.Ă().ď().ą().getMinimumEdgeToEdgeDistancePenalty();
        }
      } 
    }
    
    return penalty;
  }
  
  /**
   * Returns a large penalty if the cell contains an intermediate point of the
   * current edge.
   */
  protected double ā(a n, e data, i bundle,
                               pA pBundle, double penalty) { 
    
    s ea = this.Ă().Č();
    // Zero when Ă(data) holds or the edge has no intermediate points, so ordinary edges skip the
    // node scan.
    if (this.Ă().Ă(data) || ea.getIntermediatePoints() == null
        || ea.getIntermediatePoints().isEmpty()) {
      return 0.0;
    }
    
    List nodes = this.ā().getRouter().getPartition().ć(data);
    for (Iterator nIt = nodes.iterator(); nIt.hasNext(); ) {
      bA nd = (bA) nIt.next();
      if ((nd.getData() instanceof IntermediatePointData) &&
          ((IntermediatePointData) nd.getData()).owner == ea) {
        // Only intermediate nodes owned by this same edge count, compared by identity; points of
        // other edges cost nothing here.
        return LARGE_PENALTY; 
      }
    }
    return 0.0;
  }
 
  private static List initialFlags() {
    ArrayList res = new ArrayList();
    res.add(Q_2.ā(
            0.0, 0.0, 255, 0.0));
    return res;
  }
  
  static void addIntermediatePoints(y.G.mA g, h ctx,
                                    _A hier) {
    y.A.J[] all = g.Đ();
    HashMap map = new HashMap();
    RoutingStage gi = hier.getPartition();
    // Returns without changes unless the partition owner is a U.
    if (!(gi.getOwner() instanceof U)) {
      return;
    }
    U graph2D = (U) gi.getOwner(); 
    double mGap = gi.getMaxValue();
    // A single list is built once and shared as the flags of every cut set below.
    List nullFlags = initialFlags();
    
    for (int i = 0; i < all.length; ++i) {
      y.A.J e = all[i];
      if (ctx.Č(e)) {
        s track = ctx.ā(e, gi);
        List points = track.getIntermediatePoints();
        if (points != null && !points.isEmpty()) {
          y.I.O lastP = null;
          EdgeLayout lastEL, el;
          lastEL = (EdgeLayout) track.Ė().get(0);
          for (Iterator it = points.iterator(); it.hasNext(); ) {
            y.I.O p = (y.I.O) it.next();
            if (lastP == null || lastP.ā(p) >= MIN_DISTANCE) {
              bA existingNode = (bA) 
                  map.get(p);
              if (existingNode == null) {
                // A 1 by 1 rectangle centered on the point, e.g. (10, 20) gives x 9.5, y 19.5.
                y.I.M dim = new y.I.M(
                    p.ā() - 0.5, p.Ă() - 0.5, 
                    1.0, 1.0);
                existingNode = gi.ā(dim,
                                                   new IntermediatePointData(
                                                           p, track));
                graph2D.ā(existingNode, mGap);
                map.put(p, existingNode);
              }
              
              // Cuts the track after lastEL at the new node; lastEL's backward and the new part's
              // forward flags are replaced, each rebuilding its path.
              el = track.ā(lastEL, existingNode);
              lastP = p;
              lastEL.setBackward(nullFlags);
              el.setForward(nullFlags);
              el.getGraphInfo().ā(0.00);
              lastEL.getGraphInfo().ć(0.0);
              // Advances so the next point cuts the part just created.
              lastEL = el;
            }
          }      
        }      
      }
    }
  }
  
  static class IntermediatePointData {
    y.I.O location;
    s owner;
    
    public IntermediatePointData(y.I.O p, s owner) {
      this.location = p;
      this.owner = owner;
    }

    public String toString() {
      return "IntermediatePointData{location=" + this.location + '}';
    }
    
  }  
}
