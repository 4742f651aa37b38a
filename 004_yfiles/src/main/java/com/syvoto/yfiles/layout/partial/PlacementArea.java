/*
 * Tracks, in grid-cell units, where the centre of a rectangle of a given size may go inside an
 * optional region while avoiding obstacle rectangles. updateCandidate turns the region into a
 * candidate cell rectangle of allowed centres, and turns each obstacle, grown by half the placed
 * size on every side, into a blocked cell rectangle. isPointFree uses only what updateCandidate
 * has recorded. It rejects points inside any blocked rectangle and, while the area is available,
 * requires them to lie inside the candidate.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

class PlacementArea {

  /**
   * Null region means no candidate is computed and hasNoCandidate stays false.
   */
  public YRectangle region;
  public YList obstacles;
  private YList blockedRects; //cell rects
  private YRectangle candidate; //cell rect
  private boolean available;
  public boolean valid = false;

  public PlacementArea() {
    available = true;
    region = null;
    obstacles = new YList();
    blockedRects = new YList();
    candidate = null; 
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean value) {
    available = value;
  }

  /**
   * Centres stay half the placed size inside the region border. In a dimension that does not fit,
   * they are pinned to the region's middle with zero extent. Example: region (0,0,100,60), place
   * 40×20, cell 10 gives (20,10,60,40), which becomes cell rect (2,1,5,3). Each call appends to
   * blockedRects without clearing it.
   */
  void updateCandidate(YRectangle placeRect, double cellSize) {

    double dx = placeRect.getWidth()/2;
    double dy = placeRect.getHeight()/2;
    if(region != null) {
      // Case1: place fits
      if(placeRect.getWidth() <= region.getWidth() && placeRect.getHeight() <= region.getHeight()) {
        candidate = toCellRect(new YRectangle(region.getX()+dx, region.getY()+dy, region.getWidth() - placeRect.getWidth(),
            region.getHeight() - placeRect.getHeight()), cellSize, false);
      } else if(placeRect.getWidth() <= region.getWidth()) {
        // Case2: width fits, height does not
        candidate = toCellRect(new YRectangle(region.getX()+dx, region.getY()+ region.getHeight()/2, region.getWidth() - placeRect.getWidth(), 0), cellSize, false);
      } else if(placeRect.getHeight() <= region.getHeight()) {
        // Case3: height fits, width does not
        candidate = toCellRect(new YRectangle(region.getX()+ region.getWidth()/2, region.getY()+dy, 0, region.getHeight() - placeRect.getHeight()), cellSize, false);
      } else
        candidate = null;
    }
    if(obstacles != null)
      for(ICursor it = obstacles.cursor(); it.ok(); it.next()) {
        YRectangle obstacle = (YRectangle)it.current();
        YRectangle blockedRect = new YRectangle(obstacle.getX() - dx, obstacle.getY() - dy,
            obstacle.getWidth() + placeRect.getWidth(), obstacle.getHeight() + placeRect.getHeight());
        blockedRects.add(toCellRect(blockedRect, cellSize, true));
      }
  }
  
  /**
   * round=true grows outward, as for blocked areas: (15,5,30,10) at cell 10 becomes (1,0,4,2).
   * round=false shrinks inward to at least 1 cell: the same input becomes (2,1,2,1).
   */
  final static YRectangle toCellRect(final YRectangle rect, double cellSize, boolean round) {
    if(rect == null)
      return null;
    if(round)
      return new YRectangle((int)Math.floor(rect.x/cellSize), (int)Math.floor(rect.y/cellSize),
                            (int)Math.ceil(rect.width/cellSize)+1, (int)Math.ceil(rect.height/cellSize)+1);
    else
      return new YRectangle((int)Math.ceil(rect.x/cellSize), (int)Math.ceil(rect.y/cellSize),
                            Math.max(1, (int)Math.floor(rect.width/cellSize)-1), Math.max(1, (int)Math.floor(rect.height/cellSize)-1));
  }

  boolean hasNoCandidate() {
    return region != null && candidate==null;
  }

  /**
   * Candidate diagonal in cells, rounded up. Without a candidate it is Integer.MAX_VALUE.
   */
  int getCandidateSize(){
    if(candidate!=null)
      return (int)Math.ceil(Math.sqrt(candidate.getWidth() * candidate.getWidth() + candidate.getHeight() * candidate.getHeight()));
    else
      return Integer.MAX_VALUE;
  }

  boolean isPointFree(YPoint point) {
    boolean result = true;
    if(blockedRects!=null)
      for(ICursor cursor = blockedRects.cursor(); cursor.ok(); cursor.next()) {
        boolean isPointInRect = containsPoint((YRectangle)cursor.current(), point);
        if(isPointInRect)
          return false;
      }

    // When the area is unavailable, the candidate is ignored and any point outside the blocked
    // rectangles is free.
    if(isAvailable()) {
      if(candidate!=null) {
        result = containsPoint(candidate, point);
      }
    }
    return result;
  }
  
  /**
   * All four edges count as inside.
   */
  private static boolean containsPoint(YRectangle rec, YPoint p){
    return (( ((p.x>=rec.x)&&(p.x-rec.x <= rec.width)) ) && ( ((p.y>=rec.y)&&(p.y-rec.y <= rec.height)) ) );    
  }
}
