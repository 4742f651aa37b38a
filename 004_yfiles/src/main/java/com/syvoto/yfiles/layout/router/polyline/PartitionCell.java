package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A partition cell represents a 
 * rectangular area in the layout graph, typically used
 * in a partitioning action for the <code>EdgeRouter</code>.
 * A cell can be identified using the identifier returned by {@link com.syvoto.yfiles.layout.router.polyline.PartitionCell#getId()}.
 * User specific data can be added, using the following methods:
 * {@link com.syvoto.yfiles.layout.router.polyline.PartitionCell#putData(Object, Object)},
 * {@link com.syvoto.yfiles.layout.router.polyline.PartitionCell#getData(Object)},
 * {@link com.syvoto.yfiles.layout.router.polyline.PartitionCell#removeData(Object)}, 
 * {@link com.syvoto.yfiles.layout.router.polyline.PartitionCell#clearData()}.
 * <p>
 * The {@link com.syvoto.yfiles.layout.router.polyline.PartitionCell.PartitionCellBorder} class
 * is used to identify the borders of the cell.
 * 
 * @see com.syvoto.yfiles.layout.router.polyline.IPartition
 */
public class PartitionCell
{
  /**
   * Shared by every cell of every partition and never synchronized, so ids are unique only while
   * cells are created from one thread between calls to resetIdCounter.
   */
  private static int nextId = 0;
  private final int cellId;
  private final IPartition partition;
  private final HashMap dataMap;
  private final YRectangle bounds;
  private CellIntervalTracker owner;
  private HashMap auxMap;

  /**
   * The state of the cell in the search graph of the {@link PolylinePathSearch}, or
   * <code>null</code> if that search has not reached the cell.
   */
  PolylinePathSearch.CellState cellState;

  /**
   * The distances that the {@link PolylinePathSearch} found for the ports of the cell, indexed by
   * its port constants, or <code>null</code>.
   */
  double[] distances;

  /**
   * Creates a new instance of <code>PartitionCell</code>.
   * @param bounds
   * @param partition
   */               
  public PartitionCell(final YRectangle bounds, final IPartition partition)
  {
    this.bounds = bounds;
    // Ids are handed out in creation order starting at 0; after resetIdCounter a new cell can
    // reuse the id of an older cell that is still alive.
    this.cellId = nextId++;
    this.partition = partition;
    this.dataMap = new HashMap();
  }

  /**
   * Creates a new instance of <code>PartitionCell</code>.
   * @param x
   * @param y
   * @param width
   * @param height
   * @param partition
   */
  public PartitionCell(final double x, final double y, final double width, final double height, final IPartition partition)
  {
    // The rectangle is built from x, y, width and height, so a cell at (10, 20) with width 30 and
    // height 40 has getMaxX() 40 and getMaxY() 60.
    this(new YRectangle(x, y, width, height), partition);
  }

  /**
   * Stores the specified value with the specified key in this map.
   * @param key key with which the specified value is to be associated.
   * @param value value to be associated with the specified key.
   * @return the given value. 
   */
  public Object putData(final Object key, final Object value)
  {
    return putEntry(dataMap, value, key);
  }

  /**
   * Returns the value it stored rather than the previous mapping, unlike HashMap.put, so putData
   * never reports what it replaced.
   */
  private static Object putEntry(final HashMap dataMap, final Object value, final Object key)
  {
    dataMap.put(key, value);
    return value;
  }

  /**
   * Returns the user data value to which this map maps the specified key. 
   * @param key key whose associated value is to be returned. 
   * @return the value to which this map maps the specified key, 
   *         or <code>null</code> if the map contains no mapping for this key. 
   */
  public Object getData(final Object key)
  {
    return dataMap.get(key);
  }

  /**
   * Removes the mapping for this key from this map if present.
   * @param key key whose mapping is to be removed from the map.
   * @return previous value associated with specified key, or <code>null</code> if there was no mapping for key.
   */
  public Object removeData(final Object key)
  {
    return dataMap.remove(key);
  }

  /**
   * Removes all mappings from this map. 
   */
  public void clearData()
  {
    dataMap.clear();
  }

  CellIntervalTracker getOwner()
  {
    return owner;
  }

  void setOwner(final CellIntervalTracker owner)
  {
    this.owner = owner;
  }

  HashMap getAuxMap()
  {
    return auxMap;
  }

  void setAuxMap(final HashMap auxMap)
  {
    this.auxMap = auxMap;
  }

  /**
   * This cell's associated partition.
   */
  public IPartition getPartition()
  {
    return partition;
  }

  /**
   * Gets this cell's identifier.
   */
  public int getId()
  {
    return cellId;
  }

  /**
   * Package-private; calling it while cells from an earlier run are still in use makes getId
   * ambiguous between the old and the new cells.
   */
  static final void resetIdCounter()
  {
    nextId = 0;
  }

  /**
   * Returns the nodes that cover the cell (stored under {@link PartitionCellKeys#NODES_KEY}), or
   * <code>null</code>.
   */
  static final List b(final PartitionCell cell)
  {
    return getCellNodes(cell);
  }

  /**
   * Returns the nodes that cover the cell (stored under {@link PartitionCellKeys#NODES_KEY}), or
   * <code>null</code>.
   */
  static final List getCellNodes(final PartitionCell cell)
  {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }

  /**
   * Returns the nodes that cover the cell, among them the group nodes whose area contains the
   * cell (same list as {@link #getCellNodes(PartitionCell)}); an empty list if there are none.
   */
  static final List getGroupNodes(final PartitionCell cell)
  {
    final List nodes = getCellNodes(cell);
    return nodes != null ? nodes : Collections.emptyList();
  }

  /**
   * Returns the nodes whose node-to-edge distance area covers the cell (stored under
   * {@link PartitionCellKeys#NODES_IN_NODE_TO_EDGE_DISTANCE_KEY}), or <code>null</code>.
   */
  static final List c(final PartitionCell cell)
  {
    return (List) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  /**
   * Returns this cell's bounds. 
   * @return the cell's bounds 
   */
  public YRectangle getBounds()
  {
    return bounds;
  }

  /**
   * Calculates and returns this cell's left border coordinate.
   * @return the left border. 
   */
  public double getMinX()
  {
    return bounds.getX();
  }

  /**
   * Calculates and returns this cell's top border coordinate.
   * @return the top border. 
   */
  public double getMinY()
  {
    return bounds.getY();
  }

  /**
   * Calculates and returns this cell's right border coordinate.
   * @return the right border. 
   */
  public double getMaxX()
  {
    // Computed on each call from the shared bounds rectangle, so any change to that rectangle
    // shows up here at once.
    return bounds.getX() + bounds.getWidth();
  }

  /**
   * Calculates and returns this cell's bottom border coordinate.
   * @return the bottom border. 
   */
  public double getMaxY()
  {
    return bounds.getY() + bounds.getHeight();
  }

  /**
   * Calculates and returns this cell's width.
   * @return the cell's width. 
   */
  public double getWidth()
  {
    return bounds.getWidth();
  }

  /**
   * Calculates and returns this cell's height.
   * @return the cell's height. 
   */
  public double getHeight()
  {
    return bounds.getHeight();
  }

  /**
   * Creates an interval to represent the North, South, West or East 
   * border of this cell.
   * 
   * @param border a cell border identifier
   * @return the interval for that particular border of this cell
   *         or <code>null</code> if <code>border</code> is not a valid 
   *         cell border identifier.
   */  
  public OrthogonalInterval createBorderInterval(final PartitionCellBorder border)
  {
    // NORTH and SOUTH give horizontal intervals spanning minX..maxX at the top or bottom y. WEST
    // and EAST give vertical intervals spanning minY..maxY at the left or right x.
    if (border == PartitionCellBorder.NORTH) {
      return new OrthogonalInterval(getMinX(), getMaxX(), getMinY(), false);
    } else if (border == PartitionCellBorder.SOUTH) {
      return new OrthogonalInterval(getMinX(), getMaxX(), getMaxY(), false);
    } else if (border == PartitionCellBorder.WEST) {
      return new OrthogonalInterval(getMinY(), getMaxY(), getMinX(), true);
    } else if (border == PartitionCellBorder.EAST) {
      return new OrthogonalInterval(getMinY(), getMaxY(), getMaxX(), true);
    }
    // Reached for a null border too, since every comparison is by identity.
    return null;
  }

  /**
   * Constants used in identifying enter or exit directions with
   * respect to cells.
   */
  public static class PartitionCellBorder
  {
    /**
     * The cell is entered (or exited) from the North or the cell's border is on the North.
     */
    public static final PartitionCellBorder NORTH = new PartitionCellBorder();

    /**
     * The cell is entered (or exited) from the South or the cell's border is on the South.
     */
    public static final PartitionCellBorder SOUTH = new PartitionCellBorder();

    /**
     * The cell is entered (or exited) from the East or the cell's border is on the East.
     */
    public static final PartitionCellBorder EAST = new PartitionCellBorder();

    /**
     * The cell is entered (or exited) from the West or the cell's border is on the West.
     */
    public static final PartitionCellBorder WEST = new PartitionCellBorder();

    /**
     * The private constructor keeps the four constants the only instances, which is what lets
     * every method compare borders with ==.
     */
    private PartitionCellBorder()
    {
    }

    /**
     * Returns the matching PartitionCellBorder constant value for the given Direction, assuming
     * the given direction is used as exit direction (from a cell).
     * @param direction an edge exit direction from a cell 
     * @return the cell border identifier
     */
    public static final PartitionCellBorder valueOfExitDirection(final Direction direction)
    {
      if (Direction.UP == direction) {
        return PartitionCellBorder.NORTH;
      } else if (Direction.DOWN == direction) {
        return PartitionCellBorder.SOUTH;
      } else if (Direction.LEFT == direction) {
        return PartitionCellBorder.WEST;
      } else if (Direction.RIGHT == direction) {
        return PartitionCellBorder.EAST;
      }
      // Any direction other than the four listed, including null, maps to null.
      return null;
    }

    /** 
     * Returns the matching PartitionCellBorder constant value for the given Direction, assuming
     * the given direction is used as enter direction (into a cell). 
     * @param direction an edge enter direction into a cell 
     * @return the cell border identifier
     */
    public static final PartitionCellBorder valueOfEnterDirection(final Direction direction)
    {
      // The entered border lies opposite the travel direction: moving DOWN into a cell enters
      // through NORTH. A null direction throws here, unlike valueOfExitDirection.
      return PartitionCellBorder.valueOfExitDirection(direction.getMirror());
    } 

    /**
     * Returns the  <code>PartitionCellBorder</code>
     * value for the given <code>PortConstraint</code>.
     * @param constraint value of <code>PortConstraint</code>
     * @return the cell border identifier value
     */
    public static final PartitionCellBorder valueOfPortConstraint(final PortConstraint constraint)
    {
      // The checks run in order north, south, east, west, and the first match wins; a constraint
      // matching none of them yields null.
      if (constraint.isAtNorth()) {
        return PartitionCellBorder.NORTH;
      } else if (constraint.isAtSouth()) {
        return PartitionCellBorder.SOUTH;
      } else if (constraint.isAtEast()) {
        return PartitionCellBorder.EAST;
      } else if (constraint.isAtWest()) {
        return PartitionCellBorder.WEST;
      }
      return null;
    }

    /**
     * Returns the matching <code>PartitionCellBorder</code> value for the given port candidate.
     * @param candidate the edge port candidate
     * @return the cell border identifier value
     */
    public static final PartitionCellBorder valueOfPortCandidate(final PortCandidate candidate)
    {
      return valueOfPortConstraint(candidate.toPortConstraint());
    }

    /**
     * Returns the mirrored PartitionCellBorder for the current PartitionCellBorder value,
     * i.e. the opposite border (NORTH and SOUTH, WEST and EAST).
     */
    public PartitionCellBorder getMirrorBorder()
    {
      if (this == NORTH) {
        return SOUTH;
      }
      if (this == SOUTH) {
        return NORTH;
      }
      if (this == WEST) {
        return EAST;
      }
      if (this == EAST) {
        return WEST;
      }
      // Not reachable while the constructor is private, because every instance is one of the four
      // constants.
      return null;
    }

  }
}
