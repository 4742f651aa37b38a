package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Represents a horizontal or vertical segment of a route graph.
 *
 */
class RouteSegment extends RouteElement
{
  static class EdgeEnd
  {
    /**
     * Records one edge end: its coordinate along the segment, its side, and whether it is the
     * source end.
     */
    public Edge edge;
    public double coordinate;
    public byte side;
    public boolean sourceEnd;
    EdgeEnd(Edge e, double coord, byte side, boolean source)
    {
      this.edge = e;
      this.coordinate = coord;
      this.side = side;
      this.sourceEnd = source;
    }
    @Override
    public java.lang.String toString()
    {
      return "[e=" + edge + "; coord=" + coordinate + "; side=" + side
             + "; sourceEnd=" + sourceEnd + "]";
    }
  }
  private int index;
  /**
   * Stays null until the first edge end is added, and hasEdgeEnds relies on that. The entries are
   * kept sorted by coordinate.
   */
  protected YList edgeEnds;
  public YList upperNeighbors = new YList();
  public YList lowerNeighbors = new YList();
  protected boolean marked;
  protected double savedMin;
  protected double savedMax;
  protected double savedPosition;
  protected double savedOffset;
  public YList primaryList;
  public YList secondaryList;
  
  /** 
   * Creates a RouteSegment element.
   * 
  */
  public RouteSegment(double x1, double y1, double x2, double y2, boolean b)
  {
    super(x1, y1, x2, y2, b);
  }
  
  /** 
   * Tests if this element is marked.
   * @return true if this element is marked
   * else false.
   * @see #setMarked
  */
  public boolean isMarked()
  {
    return marked;
  }
  
  /** 
   * Sets the marked state of this element.
   * @see #isMarked()
   * @param m is true or false.
  */
  public void setMarked(boolean m)
  {
    marked = m;
  }
  
  /** 
   * Get the minimal saved coordinate of this element.
   * @see #setSavedMin
   * @see #setSavedMax
  */
  public double getSavedMin()
  {
    return savedMin;
  }
  
  /** 
   * Sets the minimal saved coordinate of this element.
   * @param d new minimal coordinate value.
   * @see #getSavedMin
   * @see #setSavedMax
  */
  public void setSavedMin(double d)
  {
    savedMin = d;
  }
  
  /** 
   * Get the maximal saved coordinate of this element.
   * @see #setSavedMax
   * @see #setSavedMin
  */
  public double getSavedMax()
  {
    return savedMax;
  }
  
  /** 
   * Sets the maximal saved coordinate of this element.
   * @param d new maximal coordinate value.
   * @see #getSavedMax
   * @see #setSavedMin
  */
  public void setSavedMax(double d)
  {
    savedMax = d;
  }
  
  /** 
   * Set the primary list
   * of elements connected via this element.
   * @see #primaryList
  */
  public void setPrimaryList(YList list)
  {
    primaryList = list;
  }
  
  /** 
   * Set the secondary list
   * of elements connected via this element.
   * @see #secondaryList
  */
  public void setSecondaryList(YList list)
  {
    secondaryList = list;
  }
  
  /** 
   * Get the x/y coordinate of this element
   * that has been saved from a previous run.
   * @see #setSavedPosition
  */
  public double getSavedPosition()
  {
    return savedPosition;
  }
  
  /** 
   * Sets the x/y coordinate of this element.
   * @param d new coordinate value.
   * @see #getSavedPosition
  */
  public void setSavedPosition(double d)
  {
    savedPosition = d;
  }
  
  /** 
   * Get the offset of this element
   * that has been saved from a previous run.
   * @see #setSavedOffset
  */
  public double getSavedOffset()
  {
    return savedOffset;
  }
  
  /** 
   * Sets the offset of this element.
   * @param d new offset value.
   * @see #getSavedOffset
  */
  public void setSavedOffset(double d)
  {
    savedOffset = d;
  }
  
  /** 
   * Get the index of this element.
   * @see #setIndex
  */
  public int getIndex()
  {
    return index;
  }
  
  /** 
   * @see #getIndex
  */
  public void setIndex(int index)
  {
    this.index = index;
  }
  
  /** 
   *
   * @return the edgeEnds
  */
  public YList getEdgeEnds()
  {
    return edgeEnds;
  }
  
  /** 
   *
   * @return true if this segment connects edge ends
   * false otherwise.
  */
  public boolean hasEdgeEnds()
  {
    return edgeEnds != null;
  }
  
  /** 
   * Change a neighbors array by splicing all elements.
   *
  */
  public void spliceNeighbors(boolean upper, YList list)
  {
    if (upper) {
      upperNeighbors.splice(list);
    } else {
      lowerNeighbors.splice(list);
    }
  }
  
  /** 
   * Add a neighbor element to a neighbors array.
   *
  */
  public void addNeighbor(boolean upper, RouteSegment segment)
  {
    if (upper) {
      upperNeighbors.add(segment);
    } else {
      lowerNeighbors.add(segment);
    }
  }
  
  /** 
   * Remove a neighbor element from a neighbors array.
   *
  */
  public void removeNeighbor(boolean upper, RouteSegment segment)
  {
    YList list = upper?upperNeighbors : lowerNeighbors;
    for (ICursor cursor = list.cursor(); cursor.ok(); cursor.next()) {
      // Matches by identity and removes only the first occurrence.
      if (segment == cursor.current()) {
        list.removeAt(cursor);
        return;
      }
    }
  }
  
  /** 
   * Clear a neighbors array.
   *
  */
  public void clearNeighbors(boolean upper)
  {
    YList list = upper?upperNeighbors : lowerNeighbors;
    list.clear();
  }
  
  /** 
   * Replace a neighbor.
   *
  */
  public void replaceNeighbor(boolean upper, RouteSegment segment)
  {
    YList list = upper?upperNeighbors : lowerNeighbors;
    if (segment == null) {
      // remove all elements
      for (ICursor cursor = list.cursor(); cursor.ok(); cursor.next()) {
        RouteSegment reference = ((RouteSegment)cursor.current());
        YList inverted = upper?(reference.lowerNeighbors) : (reference.upperNeighbors);
        for (ICursor cursor2 = inverted.cursor(); cursor2.ok(); cursor2.next()) {
          if (this == cursor2.current()) {
            inverted.removeAt(cursor2);
          }
        }
      }
    } else {
      for (ICursor cursor = list.cursor(); cursor.ok(); cursor.next()) {
        RouteSegment reference = ((RouteSegment)cursor.current());
        YList inverted = upper?(reference.lowerNeighbors) : (reference.upperNeighbors);
        // Each back-reference is swapped in place, so the neighbors keep their order.
        for (ListCell cell = inverted.firstCell(); cell != null;
             cell = inverted.succCell(cell)) {
          if (this == cell.getInfo()) {
            inverted.setInfo(cell,segment);
          }
        }
      }
    }
  }
  
  /** 
   * Add an edge end segment.
   * @param side can be one of the following values:
   * NORTH, WEST, SOUTH or EAST.
   * @param coordinate specifies the coordinate where
   * the edge connects this route segment (x or y).
   * @param edge indicates the connecting edge.
   * @param sourceEnd source ( <b>true</b> ) or targetEnd ( <b>false</b> )
   * edge end indicator.
  */
  public void addEdgeEnd(Edge edge, double coordinate, byte side,
                         boolean sourceEnd)
  {
    // Coordinates outside [min, max] are dropped without notice.
    if ((coordinate < getMin()) || (coordinate > getMax())) {
      return;
    }
    EdgeEnd e = null;
    if (edgeEnds != null) {
      boolean inserted = false;
      for (ListCell cell = edgeEnds.firstCell(); cell != null && !inserted;) {
        if (!inserted) {
          // Because of <=, a new end goes after any ends with an equal coordinate, keeping
          // insertion order. No duplicate check is made.
          if (((EdgeEnd)cell.getInfo()).coordinate <= coordinate) {
            cell = edgeEnds.succCell(cell);
          } else {
            e = new EdgeEnd(edge, coordinate, side, sourceEnd);
            cell = edgeEnds.insertBefore(e, cell);
            inserted = true;
          }
        }
      }
      if (!inserted) {
        e = new EdgeEnd(edge, coordinate, side, sourceEnd);
        edgeEnds.add(e);
      }
    } else {
      edgeEnds = new YList();
      e = new EdgeEnd(edge, coordinate, side, sourceEnd);
      edgeEnds.add(e);
    }
  }
  
  /** 
   * Insert an edge end segment.
   * @see #addEdgeEnd
  */
  public void insertEdgeEnd(EdgeEnd e)
  {
    if ((e.coordinate < getMin()) || (e.coordinate > getMax())) {
      return;
    }
    if (edgeEnds == null) {
      edgeEnds = new YList();
      edgeEnds.add(e);
      return;
    }
    boolean inserted = false;
    for (ListCell cell = edgeEnds.firstCell(); cell != null && !inserted;) {
      if (!inserted) {
        double c = ((EdgeEnd)cell.getInfo()).coordinate;
        // Unlike addEdgeEnd, an entry with the same coordinate, edge and end is not added a second
        // time.
        if (c < e.coordinate) {
          cell = edgeEnds.succCell(cell);
        } else if (c > e.coordinate) {
          cell = edgeEnds.insertBefore(e, cell);
          inserted = true;
        } else {
          EdgeEnd end = (EdgeEnd)cell.getInfo();
          if ((end.edge == e.edge) && (end.sourceEnd == e.sourceEnd)) {
            inserted = true;
          } else {
            cell = edgeEnds.succCell(cell);
          }
        }
      }
    }
    if (!inserted) {
      edgeEnds.add(e);
    }
  }
  
  /** 
   * Remove an edge end segment.
   *
  */
  public void removeEdgeEndAt(Edge edge, double coordinate, boolean sourceEnd)
  {
    if (edgeEnds == null) {
      return;
    }
    boolean removed = false;
    for (ICursor cursor = edgeEnds.cursor(); cursor.ok() && !removed;
         cursor.next()) {
      EdgeEnd e = (EdgeEnd)cursor.current();
      // Uses exact coordinate equality and removes at most one entry.
      if ((edge == e.edge) && (coordinate == e.coordinate)
          && (sourceEnd == e.sourceEnd)) {
        edgeEnds.removeAt(cursor);
        removed = true;
      }
    }
  }
  
  /** 
   * Remove an edge end segment.
   *
  */
  public void removeEdgeEndEntry(EdgeEnd e)
  {
    if (edgeEnds == null) {
      return;
    }
    boolean removed = false;
    for (ICursor cursor = edgeEnds.cursor(); cursor.ok() && !removed;
         cursor.next()) {
      // Compares by identity, so an equal but different EdgeEnd is not removed.
      if (e == (EdgeEnd)cursor.current()) {
        edgeEnds.removeAt(cursor);
        removed = true;
      }
    }
  }
  
  /** 
   * Save the minimal (upper) or maximal coordinate.
   *
  */
  public void saveRange(boolean upper)
  {
    // Upper saves only the minimum and lower only the maximum; the other saved value stays as it
    // was.
    if (upper) {
      savedMin = getMin();
    } else {
      savedMax = getMax();
    }
  }
}
