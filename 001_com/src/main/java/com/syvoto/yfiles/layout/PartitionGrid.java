package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data structure that partitions the drawing area into table of varying geometry.
 * <p>
 * In simple terms, 'rows' run from left to right or right to left and have a vertical coordinate in the resulting
 * layout. Columns run from top to bottom or from bottom to top and have a horizontal coordinate in the final layout.
 * Please note that top-to-bottom means that one counts from zero to <i>n-1</i> with a smaller number denoting is
 * topmost. So a row/column with smaller index will be drawn above/left of another row/column with larger index if the
 * orientation is either <code>TOP_TO_BOTTOM</code> or <code>LEFT_TO_RIGHT</code>. A row/column with smaller index will
 * be drawn below/right of another row/column with larger index if the orientation is either
 * <code>BOTTOM_TO_TOP</code> or <code>RIGHT_TO_LEFT</code>.
 * </p>
 */
public class PartitionGrid
{
  /**
   * A {@link IDataProvider} key that uses PartitionGrid as the value type.
   */
  public static final GraphDpKey<PartitionGrid> PARTITION_GRID_DPKEY = new GraphDpKey<PartitionGrid>(PartitionGrid.class, PartitionGrid.class, "PartitionGridDpKey");
  /**
   * The partition cell ID key for nodes in graphs that contain a partition grid.
   */
  public static final NodeDpKey<PartitionCellId> PARTITION_CELL_ID_DPKEY = new NodeDpKey<PartitionCellId>(PartitionCellId.class, PartitionGrid.class, "PartitionCellIdDpKey");

  private YList rows;
  private YList columns;

  private boolean columnOrderOptimizationEnabled = true;
  private boolean rowOrderOptimizationEnabled = true;

  /**
   * Creates a new PartitionGrid.
   */
  public PartitionGrid() {
    rows = new YList();
    columns = new YList();
  }

  /**
   * Creates a new PartitionGrid with the specified amount of columns and rows.
   * @param rowCount the number of rows
   * @param columnCount the number of columns
   */
  public PartitionGrid( int rowCount, int columnCount ) {
    this(rowCount, columnCount, 0, 0, 0, 0);
  }

  /**
   * Creates a new PartitionGrid with the specified amount of columns and rows.
   * @param rowCount the number of rows
   * @param columnCount the number of columns
   * @param rowInset the default inset for rows (added above/below of a row)
   * @param columnInset the default inset for columns (added left/right of a column)
   * @param rowMinimumHeight the default height for rows, the actual row height cannot be smaller than this height
   * @param columnMinimumWidth the default minimum width for columns, the actual width cannot be smaller than this width
   */
  public PartitionGrid( int rowCount, int columnCount, double rowInset, double columnInset, double rowMinimumHeight, double columnMinimumWidth ) {
    rows = new YList();
    columns = new YList();

    // Rows are created before columns. Each receives the same inset on both sides and the same
    // minimum height. Passing a count of 0 or less creates no rows.
    for (int i = 0; i < rowCount; ++i) {
      final RowDescriptor rowDescriptor = addRow();
      rowDescriptor.setMinimumHeight(rowMinimumHeight);
      rowDescriptor.setTopInset(rowInset);
      rowDescriptor.setBottomInset(rowInset);
    }

    for (int i = 0; i < columnCount; ++i) {
      final ColumnDescriptor columnDescriptor = addColumn();
      columnDescriptor.setMinimumWidth(columnMinimumWidth);
      columnDescriptor.setLeftInset(columnInset);
      columnDescriptor.setRightInset(columnInset);
    }
  }

  /**
   * Specifies whether columns may be reordered.
   * @return whether columns may be reordered
   */
  public boolean isColumnOrderOptimizationEnabled() {
    return columnOrderOptimizationEnabled;
  }

  /**
   * Specifies whether columns may be reordered.
   * @see #isColumnOrderOptimizationEnabled()
   */
  public void setColumnOrderOptimizationEnabled( boolean columnOrderOptimizationEnabled ) {
    this.columnOrderOptimizationEnabled = columnOrderOptimizationEnabled;
  }

  /**
   * Specifies whether rows may be reordered.
   * @return whether rows may be reordered
   */
  public boolean isRowOrderOptimizationEnabled() {
    return rowOrderOptimizationEnabled;
  }

  /**
   * Specifies whether rows may be reordered.
   * @see #isRowOrderOptimizationEnabled()
   */
  public void setRowOrderOptimizationEnabled( boolean rowOrderOptimizationEnabled ) {
    this.rowOrderOptimizationEnabled = rowOrderOptimizationEnabled;
  }

  /**
   * Creates a new 'partition cell id' that refers to a column span that is one column wide and includes all rows of
   * this partition grid.
   * @param columnIndex the index of the column of this grid to span.
   */
  public PartitionCellId createColumnSpanId( int columnIndex ) {
    final List<Object> columnSpan = new ArrayList<Object>();
    columnSpan.add(getColumn(columnIndex));
    // The whole internal row list is passed in, not a copy.
    return new PartitionCellId(getRowsInternal(), columnSpan);
  }

  /**
   * Creates a new 'partition cell id' that refers to a cell span.
   * @param startRow the index of the first row spanned.
   * @param startColumn the index of the first column spanned.
   * @param endRow the index of the last row spanned.
   * @param endColumn the index of the last column spanned.
   */
  public PartitionCellId createCellSpanId( int startRow, int startColumn, int endRow, int endColumn ) {
    // Every index from start to end inclusive is looked up with getRow/getColumn. An index with no
    // descriptor adds null to the span. If start > end, the span is empty.
    final List<Object> columnSpan = new ArrayList<Object>();
    for (int i = startColumn; i <= endColumn; ++i) {
      columnSpan.add(getColumn(i));
    }

    final List<Object> rowSpan = new ArrayList<Object>();
    for (int i = startRow; i <= endRow; ++i) {
      rowSpan.add(getRow(i));
    }

    return new PartitionCellId(rowSpan, columnSpan);
  }

  /**
   * Creates a new 'partition cell id' that refers to a cell span.
   * @param rows the rows spanned (i.e. collection of RowDescriptor instances).
   * @param columns the columns spanned (i.e. collection of ColumnDescriptor instances).
   */
  public PartitionCellId createCellSpanId( Collection<Object> rows, Collection<Object> columns ) {
    return new PartitionCellId(rows, columns);
  }

  /**
   * Creates a new 'partition cell id' that refers to a cell span.
   * @param startRow the Row instance at which the new Cell ID starts.
   * @param startColumn the Column instance at which the new Cell ID starts.
   * @param endRow the Row instance at which the new Cell ID ends.
   * @param endColumn the Column instance at which the new Cell ID ends.
   */
  public PartitionCellId createCellSpanId( RowDescriptor startRow, ColumnDescriptor startColumn, RowDescriptor endRow, ColumnDescriptor endColumn ) {
    // The descriptors are converted to their current indices. The span therefore covers every row
    // and column between them by index, not just the two given descriptors.
    return createCellSpanId(startRow.getIndex(), startColumn.getIndex(), endRow.getIndex(), endColumn.getIndex());
  }

  /**
   * Creates a new 'partition cell id' that refers to a row span that is one row high and includes all columns of this
   * partition grid.
   * @param rowIndex the index of the row of this grid to span.
   */
  public PartitionCellId createRowSpanId( int rowIndex ) {
    final List<Object> rowSpan = new ArrayList<Object>();
    rowSpan.add(getRow(rowIndex));
    return new PartitionCellId(rowSpan, getColumnsInternal());
  }

  /**
   * Returns the partition grid associated with the graph. If the graph has no partition grid or no partition cell id
   * data provider, null is returned.
   * @param graph the graph to examine.
   * @return the partition grid of the graph or null.
   */
  public static final PartitionGrid getPartitionGrid( Graph graph ) {
    final IDataProvider grid = graph.getDataProvider(PARTITION_GRID_DPKEY);

    // Both providers must be registered. A grid without a cell-id provider is reported as null,
    // because there would be no way to map nodes to cells.
    return grid != null && graph.getDataProvider(PARTITION_CELL_ID_DPKEY) != null ? (PartitionGrid)grid.get(graph) : null;
  }

  /**
   * Appends a new row to a partition grid.
   */
  public RowDescriptor addRow() {
    // A new row's index is the current list size, so rows added one after another get 0, 1, 2 and
    // so on. This only holds until applySwimlaneOrder reassigns indices. After that, list position
    // and index may differ, which is why getRow searches by index instead of by position.
    final RowDescriptor rowDescriptor = new RowDescriptor(rows.size(), this);
    rows.add(rowDescriptor);
    return rowDescriptor;
  }

  /**
   * Appends a new column to a partition grid.
   */
  public ColumnDescriptor addColumn() {
    final ColumnDescriptor columnDescriptor = new ColumnDescriptor(columns.size(), this);
    columns.add(columnDescriptor);
    return columnDescriptor;
  }

  /**
   * Returns whether moving everything to one swimlane would break some 'swimlane constraint'.
   *
   * @param graph The target graph.
   * @return `true` if moving everything to the same row breaks some row constraint, `false` otherwise.
   * @deprecated For internal use only
   */
  @Deprecated
  @Internal
  public static final boolean hasAtLeastTwoNonEmptyRows(Graph graph) {
    final PartitionGrid pg = getPartitionGrid(graph);

    if(pg != null) {
      final GroupingSupport groupingSupport = new GroupingSupport(graph);

      // With at most one row, no two nodes can be in different rows, so the node scan is skipped
      // and false is returned.
      if(pg.getRowsInternal().size() > 1) {
        // -2 marks "no non-group node seen yet". It is distinct from -1, which stands for a node
        // without a cell id, so a node with no cell id still counts as being in a row of its own.
        int currentRowIndex = -2;
        final IDataProvider cellIdDp = graph.getDataProvider(PARTITION_CELL_ID_DPKEY);
        for(final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          final Node node = nc.node();

          //ignore group nodes
          if(groupingSupport.isGroupNode(node)) {
            continue;
          }

          final PartitionCellId cellId = (PartitionCellId)cellIdDp.get(node);

          final int rowIndex = cellId != null ? cellId.getRow().getIndex() : -1;
          //initialize currentRowIndex with the row of the first non-group node
          if(currentRowIndex == -2) {
            currentRowIndex = rowIndex;
          } else if(currentRowIndex != rowIndex) {
            // GroupingSupport is disposed on both the early-return path and the normal path.
            groupingSupport.dispose();
            return true;
          }
        }
      }

      groupingSupport.dispose();
    }

    return false;
  }

  /**
   * Returns the row unique identifier with a specific index
   * @param index the index of the row to retrieve
   * @return the row unique identifier with the specified index
   */
  public RowDescriptor getRow( int index ) {
    // This is a linear search over the descriptors' current indices. It returns null when no row
    // has that index, for example a negative or out-of-range value.
    for (final ICursor cursor = rows.cursor(); cursor.ok(); cursor.next()) {
      final RowDescriptor descriptor = (RowDescriptor)cursor.current();
      if (descriptor.getIndex() == index) {
        return descriptor;
      }
    }
    return null;
  }

  /**
   * Returns the column unique identifier with a specific index
   * @param index the index of the column to retrieve
   * @return the column unique identifier with the specified index
   */
  public ColumnDescriptor getColumn( int index ) {
    for (final ICursor cursor = columns.cursor(); cursor.ok(); cursor.next()) {
      final ColumnDescriptor descriptor = (ColumnDescriptor)cursor.current();
      if (descriptor.getIndex() == index) {
        return descriptor;
      }
    }
    return null;
  }

  /**
   * Readonly collection of all row descriptors.
   */
  public final IEnumerable<RowDescriptor> getRows() {
    return IEnumerable.create(IterableExtensions.cast(rows));
  }

  /**
   * List of rows that make up this partition grid.
   * @deprecated For internal use only
   */
  @Deprecated
  @Internal
  public YList getRowsInternal() {
    return rows;
  }

  /**
   * Readonly collection of all column descriptors.
   */
  public final IEnumerable<ColumnDescriptor> getColumns() {
    return IEnumerable.create(IterableExtensions.cast(columns));
  }

  /**
   * List of Columns that make up this partition grid.
   * @deprecated For internal use only
   */
  @Deprecated
  @Internal
  public YList getColumnsInternal() {
    return columns;
  }

  /**
   * Creates a PartitionCellId for the given row and column.
   */
  public PartitionCellId createCellId( RowDescriptor row, ColumnDescriptor column ) {
    // Unlike the span factories, this rejects null descriptors up front.
    if (row == null) {
      throw new IllegalArgumentException("RowDescriptor is null!");
    }
    if (column == null) {
      throw new IllegalArgumentException("ColumnDescriptor is null!");
    }
    return new PartitionCellId(row, column);
  }

  /**
   * Creates a PartitionCellId for the row and column with the given index.
   */
  public PartitionCellId createCellId( int rowIndex, int columnIndex ) {
    RowDescriptor row = getRow(rowIndex);
    ColumnDescriptor column = getColumn(columnIndex);
    if (row == null) {
      throw new IllegalArgumentException("No row with index " + rowIndex);
    }
    if (column == null) {
      throw new IllegalArgumentException("No column with index " + columnIndex);
    }
    return new PartitionCellId(row, column);
  }

  /**
   * Optimizes the ordering of the rows of this partition grid so there is a minimal number of crossings between
   * connections that connect nodes in different rows of this grid.
   *
   * @param graph the graph that is positioned according to the current partition grid
   * @see #isRowOrderOptimizationEnabled()
   * @see #setRowOrderOptimizationEnabled(boolean)
   * @deprecated For internal use only
   */
  @Deprecated
  @Internal
  public void optimizeRows( Graph graph ) {
    // When optimization is disabled, row indices are left untouched. The same applies to columns
    // in optimizeColumns.
    if (this.rowOrderOptimizationEnabled) {
      applySwimlaneOrder(graph, true);
    }
  }

  /**
   * Optimizes the ordering of the columns of this partition grid so there is a minimal number of crossings between
   * connections that connect nodes in different columns of this grid.
   *
   * @param graph the graph that is positioned according to the current partition grid
   * @see #isColumnOrderOptimizationEnabled()
   * @see #setColumnOrderOptimizationEnabled(boolean)
   * @deprecated For internal use only
   */
  @Deprecated
  @Internal
  public void optimizeColumns( Graph graph ) {
    if (columnOrderOptimizationEnabled) {
      applySwimlaneOrder(graph, false);
    }
  }

  /**
   * Undoes a previous {@link #prepareOrientationChange(OrientationLayout) prepareOrientationChange}.
   */
  public void finalizeOrientationChange( OrientationLayout orientation ) {
    boolean horizontal = orientation.isHorizontalOrientation();

    for (final ICursor cursor = getColumnsInternal().cursor(); cursor.ok(); cursor.next()) {
      final ColumnDescriptor descriptor = (ColumnDescriptor)cursor.current();
      // completeTransform takes the column's position as the point's y when horizontal, and as x
      // otherwise. The result is always read back from x. Rows are handled the mirror way and
      // always read back from y.
      final YPoint reref = orientation.completeTransform(columnToPoint(descriptor, horizontal));
      descriptor.setComputedPosition(reref.getX());
    }

    for (final ICursor cursor = getRowsInternal().cursor(); cursor.ok(); cursor.next()) {
      RowDescriptor descriptor = (RowDescriptor)cursor.current();
      final YPoint reref = orientation.completeTransform(rowToPoint(descriptor, horizontal));
      descriptor.setComputedPosition(reref.getY());
    }
  }

  /**
   * Transforms the computed positions of the grid to normal orientation. The transformation is undone by the call to
   * {@link #finalizeOrientationChange(OrientationLayout) finalizeOrientationChange}.
   */
  public void prepareOrientationChange( OrientationLayout targetOrientation ) {
    boolean horizontal = targetOrientation.isHorizontalOrientation();

    for (final ICursor cursor = getColumnsInternal().cursor(); cursor.ok(); cursor.next()) {
      final ColumnDescriptor descriptor = (ColumnDescriptor)cursor.current();

      final YPoint reref = targetOrientation.prepareTransform(columnToPoint(descriptor, horizontal));
      // In a horizontal orientation, columns and rows swap axes. A column's position goes in as y
      // and comes back as y, while a row's position goes in as x. Reversing this is left to
      // finalizeOrientationChange, so the two calls are meant to be used in pairs.
      descriptor.setComputedPosition(horizontal ? reref.getY() : reref.getX());
    }

    for (final ICursor cursor = getRowsInternal().cursor(); cursor.ok(); cursor.next()) {
      final RowDescriptor descriptor = (RowDescriptor)cursor.current();
      final YPoint reref = targetOrientation.prepareTransform(rowToPoint(descriptor, horizontal));
      descriptor.setComputedPosition(horizontal ? reref.getX() : reref.getY());
    }
  }


  private YPoint columnToPoint( ColumnDescriptor columnDescriptor, boolean horizontal ) {
    return horizontal ? new YPoint(0, columnDescriptor.getComputedPosition()) : new YPoint(columnDescriptor.getComputedPosition(), 0);
  }

  private YPoint rowToPoint( RowDescriptor rowDescriptor, boolean horizontal ) {
    return horizontal ? new YPoint(rowDescriptor.getComputedPosition(), 0) : new YPoint(0, rowDescriptor.getComputedPosition());
  }


  private void applySwimlaneOrder( Graph graph, boolean sort ) {
    final IDataProvider gridconstraint = graph.getDataProvider(PARTITION_CELL_ID_DPKEY);
    if (gridconstraint != null) {

      //use Swimlanes to sort the cell ids
      //sort rows (sort == true) or columns (sort == false)
      final INodeMap swimlaneConstraint = graph.createNodeMap();
      final Map descriptorRepresentative = new HashMap();
      boolean trivial = true;
      final YList descriptors = new YList();

      // Builds one shared SwimlaneRepresentative per distinct row (sort == true) or column (sort
      // == false), keyed by the descriptor in descriptorRepresentative. Every node whose cell is
      // in that row or column gets that same representative, so Swimlanes moves the whole lane as
      // one unit. Nodes without a cell id get no entry in the node map.
      for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        final PartitionCellId cell = (PartitionCellId)gridconstraint.get(node);
        if (cell == null) {
          continue;
        }
        Swimlanes.SwimlaneRepresentative representative;
        if (sort) {
          //rows
          final RowDescriptor row = cell.getRow();
          boolean fixed = row.isIndexFixed();
          if (!descriptorRepresentative.containsKey(row)) {
            descriptors.add(row);
            // The second argument is !fixed, so a descriptor with a fixed index is handed to
            // Swimlanes as not movable. The position 0 is a placeholder that is overwritten once
            // the descriptors have been sorted.
            representative = new Swimlanes.SwimlaneRepresentative(0, !fixed);
            swimlaneConstraint.set(node, representative);
            descriptorRepresentative.put(row, representative);
          } else {
            swimlaneConstraint.set(node, (Swimlanes.SwimlaneRepresentative)descriptorRepresentative.get(row));
          }
          // trivial stays true only while every lane seen is fixed. If all lanes are fixed, or no
          // node has a cell id, sorting and swimlane arrangement are skipped entirely and the
          // indices stay as they are.
          trivial = trivial && fixed;
        } else {
          //columns
          final ColumnDescriptor column = cell.getColumn();
          boolean fixed = column.isIndexFixed();
          if (!descriptorRepresentative.containsKey(column)) {
            descriptors.add(column);
            representative = new Swimlanes.SwimlaneRepresentative(0, !fixed);
            swimlaneConstraint.set(node, representative);
            descriptorRepresentative.put(column, representative);
          } else {
            swimlaneConstraint.set(node, (Swimlanes.SwimlaneRepresentative)descriptorRepresentative.get(column));
          }
          trivial = trivial && fixed;
        }
      }

      if (!trivial) {
        if (sort) {
          // The comparators put all non-fixed descriptors first, in their compareTo order, and all
          // fixed ones last. This fixes the starting swimlane positions given to Swimlanes below.
          descriptors.sort(new PartitionGrid.RowOrderComparator());
        } else {
          descriptors.sort(new PartitionGrid.ColumnOrderComparator());
        }

        // Starting positions are consecutive from 0 in sorted order. For example, with rows A
        // (free), B (fixed) and C (free), the order becomes A, C, B and their positions 0, 1, 2.
        int i = 0;
        for (final ICursor descriptorCursor = descriptors.cursor(); descriptorCursor.ok(); descriptorCursor.next()) {
          final Swimlanes.SwimlaneRepresentative representative = (Swimlanes.SwimlaneRepresentative)descriptorRepresentative.get(descriptorCursor.current());
          representative.setSwimlanePos(i++);
        }

        //do swimlane sorting
        Swimlanes.arrangeSwimlanes(graph, swimlaneConstraint, 5, SwimlanesMode.MIXED);

        //modify index values
        int unorderedIndex = descriptors.size();
        if (sort) {
          for (final ICursor rowCursor = getRowsInternal().cursor(); rowCursor.ok(); rowCursor.next()) {
            final RowDescriptor row = (RowDescriptor)rowCursor.current();
            final Swimlanes.SwimlaneRepresentative representative = (Swimlanes.SwimlaneRepresentative)descriptorRepresentative.get(row);
            if (representative != null) {
              row.assignIndex(representative.getSwimlanePos());
            } else {
              row.assignIndex(unorderedIndex++);
            }
          }
        } else {
          for (final ICursor columnCursor = getColumnsInternal().cursor(); columnCursor.ok(); columnCursor.next()) {
            final ColumnDescriptor column = (ColumnDescriptor)columnCursor.current();
            final Swimlanes.SwimlaneRepresentative representative = (Swimlanes.SwimlaneRepresentative)descriptorRepresentative.get(column);
            if (representative != null) {
              column.assignIndex(representative.getSwimlanePos());
            } else {
              column.assignIndex(unorderedIndex++);
            }
          }
        }
      }
      // The node map is released on every path through the non-null branch, including when the
      // order is trivial.
      graph.disposeNodeMap(swimlaneConstraint);
    }
  }

  private static final class ColumnOrderComparator implements Comparator<Object> {
    public ColumnOrderComparator() {}

    @Override
    public final int compare( Object x, Object y ) {
      // Same scheme as RowOrderComparator. Two fixed columns compare equal, a fixed column sorts
      // after a free one, and two free columns fall back to compareTo.
      final ColumnDescriptor rowA = (ColumnDescriptor)x;
      final ColumnDescriptor rowB = (ColumnDescriptor)y;
      if (rowA.isIndexFixed()) {
        if (rowB.isIndexFixed()) {
          return 0;
        } else {
          return 1;
        }
      } else if (rowB.isIndexFixed()) {
        return -1;
      } else {
        // compareTo gets the raw Object y, not the cast rowB. It relies on the cast above having
        // already failed for anything that is not a ColumnDescriptor.
        return rowA.compareTo(y);
      }
    }
  }

  private static final class RowOrderComparator implements Comparator<Object> {
    public RowOrderComparator() {}

    @Override
    public final int compare( Object x, Object y ) {
      final RowDescriptor rowA = (RowDescriptor)x;
      final RowDescriptor rowB = (RowDescriptor)y;
      // Any two fixed rows compare as equal (0). A stable sort therefore keeps their existing list
      // order.
      if (rowA.isIndexFixed()) {
        if (rowB.isIndexFixed()) {
          return 0;
        } else {
          return 1;
        }
      } else if (rowB.isIndexFixed()) {
        return -1;
      } else {
        return rowA.compareTo(y);
      }
    }
  }
}
