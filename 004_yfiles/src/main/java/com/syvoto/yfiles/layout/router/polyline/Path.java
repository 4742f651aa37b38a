package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A path describes the route an edge from a {@link com.syvoto.yfiles.layout.LayoutGraph LayoutGraph} should take.
 */
public class Path
{
  private final ArrayList entrances;
  private final double cost;
  private final Edge edge;

  /**
   * Creates a new instance of <code>Path</code>.
   * @param edge an edge in the {@link com.syvoto.yfiles.layout.LayoutGraph layout graph}
   * associated with this path.
   * @param entrances a list of {@link com.syvoto.yfiles.layout.router.polyline.CellEntrance} instances describing the route
   * @param cost the cost of the path
   */
  public Path(final Edge edge, final List<Object> entrances, final double cost)
  {
    this.edge = edge;
    // An ArrayList argument is kept as is, not copied, so later changes by the caller or through
    // setEntrance affect both sides.
    this.entrances = entrances instanceof ArrayList ? (ArrayList) entrances : new ArrayList(entrances);
    this.cost = cost; 

  }

  /**
   * Creates a new instance of <code>Path</code> to represent and wrap the given list of
   * {@link com.syvoto.yfiles.layout.router.polyline.CellSegmentInfo}.
   * @param edge an edge in the {@link com.syvoto.yfiles.layout.LayoutGraph layout graph}
   * associated with this path.
   * @param cellSegmentInfos a list of {@link com.syvoto.yfiles.layout.router.polyline.CellSegmentInfo}
   */
  Path(final Edge edge, final List<Object> cellSegmentInfos)
  {
    this.edge = edge;
    entrances = new ArrayList();
    cost = 0;

    PartitionCell previousCell = null;
    CellEntrance cellEntry = null;
    boolean firstEntrance = true;
    int bendCount = 0;
    for (Iterator iterator = cellSegmentInfos.iterator(); iterator.hasNext();) {
      final CellSegmentInfo cellSegmentInfo = (CellSegmentInfo) iterator.next();
      // A leading segment with almost no extent (under 1e-6) adds no entrance of its own. It only
      // becomes the previous entrance of the next cell and sets previousCell, so later segments in
      // that same cell are skipped.
      if (previousCell == null && cellSegmentInfo.getMaxExtension().getSize() < 1e-6) {
        cellEntry = new CellEntrance(previousCell = cellSegmentInfo.getCell());
        continue;
      }
      // Consecutive segments in one cell merge into a single entrance; only a change of cell
      // starts a new one.
      if (previousCell == null || cellSegmentInfo.getCell() != previousCell) {
        previousCell = cellSegmentInfo.getCell();

        final CellEntrance entry = new CellEntrance(cellSegmentInfo.getCell());
        entry.setPreviousEntrance(cellEntry);

        final Direction direction = cellSegmentInfo.getDirection();
        entry.setEnterDirection(direction);

        if (firstEntrance) {
          // The first entrance has no cell border to use, so it is placed where the segment
          // starts: at the low end of the extension when moving RIGHT or DOWN, at the high end
          // otherwise.
          double location = (direction == Direction.RIGHT || direction == Direction.DOWN)
              ? cellSegmentInfo.getMaxExtension().getMin()
              : cellSegmentInfo.getMaxExtension().getMax();

          entry.setEnterInterval(new OrthogonalInterval(cellSegmentInfo.getLocationRange(), location, direction
              .isHorizontal()));

          firstEntrance = false;
        } else {
          final PartitionCell.PartitionCellBorder entryBorder = PartitionCell.PartitionCellBorder.valueOfEnterDirection(direction);
          final OrthogonalInterval entryInterval = cellSegmentInfo.getCell().createBorderInterval(entryBorder);

          entry.setEnterInterval(new OrthogonalInterval(cellSegmentInfo.getLocationRange(),
              entryInterval.getLocation(), entryInterval.isVertical()));

          // Once set, this flag carries on to every later entrance, and it also becomes true on
          // any change of direction between cells.
          entry.d(cellEntry.d() || cellEntry.getEnterDirection() != direction);

          // bendCount is the total of bends before this cell, so each EdgeCellInfo gets the
          // running offset before its own bends are added.
          final EdgeCellInfo edgeCellInfo = new EdgeCellInfo(edge, cellEntry.getCell(), cellEntry.getEnterInterval(),
              entry.getEnterInterval(), cellEntry.getEnterDirection(), entry.getEnterDirection(), bendCount);
          entry.setPreviousEdgeCellInfo(edgeCellInfo);

          //remember bendCount for adding bends
          bendCount += edgeCellInfo.getBendCount();
        }
        entrances.add(cellEntry = entry);
      }
    }
  }

  /**
   * @return the edge associated with this path
   */
  public Edge getEdge()
  {
    return edge;
  }

  ArrayList getEntrances()
  {
    return entrances;
  }

  /**
   * Returns the cell entrances of the path in order; the list is the path's own list.
   */
  List<CellEntrance> b()
  {
    return entrances;
  }

  /**
   *
   * @return Value of the cost needed to traverse the path.
   */
  public double getCost()
  {
    return cost;
  }

  /**
   * Gets the cell entrance at the specified position.
   * @param index position of the entry to return.
   * @return the corresponding cell entry.
   * @throws java.lang.IndexOutOfBoundsException if the index is out of range (<tt>index &lt; 0 || index &gt;= size()</tt>).
   */
  public CellEntrance getEntrance(final int index)
  {
    return (CellEntrance) entrances.get(index);
  }

  /**
   * Sets the cell entrance at the specified position, replacing the entry that was previously stored
   * there.
   * @param index position where the provided entry should be stored.
   * @param entrance entry to store at the specified position.
   * @throws java.lang.IndexOutOfBoundsException if the index is out of range (<tt>index &lt; 0 || index &gt;= size()</tt>).
   */
  public void setEntrance(final int index, final CellEntrance entrance)
  {
    entrances.set(index, entrance);
  }

  /**
   * Searches for the first occurrence of the given cell entry.
   * @param entrance an entry to check for.
   * @return the position of the specified entry within this path, or <tt>-1</tt> if the path does not contain the entry.
   */
  public int positionOf(final CellEntrance entrance)
  {
    return entrances.indexOf(entrance);
  }

  /**
   * Gets the number of cell entries stored in this path.
   * @return the number of entries
   */
  public int length()
  {
    return entrances.size();
  }
}
