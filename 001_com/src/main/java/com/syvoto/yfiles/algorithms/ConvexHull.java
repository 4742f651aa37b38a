/*
 * Builds the convex hull of a list of points by sorting a copy, skipping equal points, and adding
 * each new point into a cyclic hull list. Each added point cuts out the hull points lying between
 * its two tangent cells. Returns a fresh list and leaves the input list unchanged.
 */
package com.syvoto.yfiles.algorithms;

class ConvexHull {
  public static final YList convexHull(final YList points) {
    YList list = new YList(points.cursor());
    YList result = new YList();
    YPoint bottom, current;
    ListCell h;
    ICursor cursor;
    boolean further;
    YPoint next;
    
    list.sort();    
    // An empty input gives an empty hull.
    if(list.isEmpty()) {
      return result;
    } else {
      bottom = (YPoint) list.pop();
      result.addLast(bottom);
    }
    
    // skip duplicates of the first point
    further = false;
    while(!list.isEmpty() && !further) {
      if(!bottom.equals(list.first())) {
        further = true;        
      } else {
        list.pop();  
      }
    }
    // When every point equals the first one, the hull is that single point.
    if(!further) {
      return result;
    }
      
    current = (YPoint) list.pop();
    h = result.addLast(current);
    
    cursor = list.cursor();
    // h always holds the cell of the most recently inserted point, where both tangent walks start.
    // Points equal to the one just before them in sorted order are skipped.
    while(cursor.ok()) {
      next = (YPoint) cursor.current();
      if(!next.equals(current)) {
        current = next;
        
        // a point collinear with the first two hull points replaces the last one
        if(result.size() == 2 && Geom.collinear((YPoint)result.first(), (YPoint)result.last(), next) ) {
          h.setInfo(next);
        } else {
          ListCell p = h;
          // Walks backwards from h until the predecessor, the cell and next form a right turn; p
          // is then one tangent point.
          while(!Geom.rightTurn((YPoint) result.cyclicPred(p).getInfo(), (YPoint) p.getInfo(), next)) {
            p = result.cyclicPred(p);
          }
          ListCell j = h;
          // Walks forwards from h until a left turn is found; j is the other tangent point.
          while(!Geom.leftTurn((YPoint) result.cyclicSucc(j).getInfo(), (YPoint) j.getInfo(), next)) {
            j = result.cyclicSucc(j);
          }
          // remove the hull points that lie between the two tangent points
          while(j != result.cyclicSucc(p)) {
            result.removeCell(result.cyclicSucc(p));
          }
          h = result.insertAfter(next, p);
        }
      }
      cursor.next();
    }
    return result;
  }
}
