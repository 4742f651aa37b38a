/*
 * Fits a graph's partition grid to the nodes after an organic arrangement, or moves nodes to fit
 * the grid when that fails. The entry method first tests the grid as it stands. It then tries to
 * recompute column and row positions and sizes by turning node extents, insets and minimum sizes
 * into distance constraints solved with a network simplex. If no solution exists, it either refits
 * the grid to the unaffected nodes and pushes the affected ones into their cells, or stacks the
 * cells by content size and moves each cell's nodes to its center. One shared context carries the
 * graph, the grouping data and each node's cell, fixed once from the starting positions.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.HashMap;

/**
 * Fits the partition grid of a graph to the arranged nodes.
 */
class OrganicCellLayout {
  /**
   * Tolerance for the grid checks, so spans and node bounds that differ only by floating-point
   * rounding still count as fitting.
   */
  private static final double EPSILON = 1e-6;

  /**
   * Private constructor: all members are static.
   */
  private OrganicCellLayout() {
  }

  /**
   * Adjusts the columns and rows of the partition grid to the current node positions.
   * If the grid cannot be adjusted, the nodes of each cell are moved to the center of
   * their cell after the cells have been spread out.
   */
  public static final void layoutGraph(LayoutGraph graph, boolean restrictToAffectedNodes,
                                       IGroupBoundsCalculator boundsCalculator,
                                       IDataProvider contentLayoutDoneMap) {
    // no grid set up -> nothing to do
    if (PartitionGrid.getPartitionGrid(graph) == null) {
      return;
    }

    // resize all group nodes with the given bounds calculator
    if (boundsCalculator != null) {
      // Group nodes are resized from their children before anything is tested, so the checks below
      // measure groups at their fitted size.
      new RecursiveGroupLayout(null, boundsCalculator).applyLayout(graph);
    }

    // The grouping support is disposed on every return path below, so any new early return must
    // dispose it too.
    GroupingSupport groupingSupport = new GroupingSupport(graph);

    // Each node's cell is captured here from the current positions and is not recomputed later,
    // even after nodes or spans move.
    GridState cells = new GridState(graph, groupingSupport);

    // The grid currently fulfills all constraints, no further adjustment is needed
    if (cells.isValid()) {
      groupingSupport.dispose();
      return;
    }

    LayoutContext context = new LayoutContext(graph, groupingSupport, cells);

    // adjust the grid so that all nodes lie inside their cells
    if (compactGrid(context, null, true, false, null)) {
      groupingSupport.dispose();
      return;
    }

    IDataProvider affectedNodesDp = graph.getDataProvider(OrganicLayout.AFFECTED_NODES_DPKEY);
    // adjust the grid to the unaffected nodes and move the affected nodes into their cells
    if (restrictToAffectedNodes && affectedNodesDp != null) {
      // Second attempt: fit the grid only to nodes not marked affected, with span sizes as soft
      // targets that may use the current size when it is larger. For example, a column with
      // minimum width 30 and current width 45.2 aims at 46.
      boolean fitFailed = !compactGrid(context, DataProviders.createNegatedDataProvider(affectedNodesDp), false, true, null);
      if (fitFailed) {
        // Fallback: fit to non-group nodes that are not marked affected, measuring each with its
        // size from the content map when one is given.
        compactGrid(context, new UnmovedNodeFilter(groupingSupport, affectedNodesDp), false, true, contentLayoutDoneMap);
      }
      // Affected non-group nodes that stick out of their cell are shifted back in. The content map
      // sizes are used only when the fallback fit above ran.
      centerNodesInCells(context, affectedNodesDp, fitFailed ? contentLayoutDoneMap : null);
      // resize group nodes, as their children might have been moved
      if (boundsCalculator != null) {
        new RecursiveGroupLayout(null, boundsCalculator).applyLayout(graph);
      }
      groupingSupport.dispose();
      return;
    }

    // Last resort: no fit exists, so the grid is rebuilt from the node groups and the nodes are
    // moved instead.
    YList cellgroups = groupNodesByCell(context);
    // spreadCells sets the computed positions and sizes that cellCenter reads in the loop below.
    spreadCells(context, cellgroups);

    ICursor cellGroupCursor = cellgroups.cursor();
    while (cellGroupCursor.ok()) {
      CellGroup cellGroup = (CellGroup) cellGroupCursor.current();
      YPoint cellCenter = cellCenter(cellGroup);
      // Worked example: a group spanning x 100 to 140 in a column with insets 5 and 15 has width
      // 60 and center 125. In a column placed at 0 with width 60 the cell center is 30, so the
      // group moves by -95 and its left edge lands at 5, just inside the inset.
      LayoutGraphUtilities.moveSubgraph(graph, cellGroup.getNodes().nodes(), cellCenter.getX() - cellGroup.getX2(), cellCenter.getY() - cellGroup.getY2());
      cellGroupCursor.next();
    }
    groupingSupport.dispose();
  }

  /**
   * Spread out the cells to make room for the grown contents they contain.
   */
  private static void spreadCells(LayoutContext context, YList cellgroups) {
    // The span infos write straight into the grid's descriptors, so the size and position changes
    // below alter the grid itself.
    GridState cells = context.getCells();
    SpanInfo[] columns = cells.getColumnInfos();
    SpanInfo[] rows = cells.getRowInfos();

    double[] columnSize = new double[columns.length];
    double[] rowSize = new double[rows.length];

    for (int i = 0; i < rows.length; i++) {
      rowSize[i] = rows[i].getMinimumSize();
    }
    for (int i = 0; i < columns.length; i++) {
      columnSize[i] = columns[i].getMinimumSize();
    }

    // Each span grows to the widest or tallest group inside it, insets included, but never below
    // its minimum size.
    for (ICursor cursor = cellgroups.cursor(); cursor.ok(); cursor.next()) {
      CellGroup cellGroup = (CellGroup) cursor.current();
      columnSize[cellGroup.getColumnIndex()] = Math.max(columnSize[cellGroup.getColumnIndex()], cellGroup.getWidth2());
      rowSize[cellGroup.getRowIndex()] = Math.max(rowSize[cellGroup.getRowIndex()], cellGroup.getHeight2());
    }
    // Spans are laid end to end from coordinate 0 in index order. For example, columns sized 50
    // and 30 start at 0 and 50.
    for (int i = 0; i < columnSize.length; i++) {
      columns[i].setSize(columnSize[i]);
      if (i == 0) {
        columns[0].setPosition(0);
      } else {
        columns[i].setPosition(columns[i - 1].getPosition() + columnSize[i - 1]);
      }

    }
    for (int i = 0; i < rowSize.length; i++) {
      rows[i].setSize(rowSize[i]);
      if (i == 0) {
        rows[0].setPosition(0);
      } else {
        rows[i].setPosition(rows[i - 1].getPosition() + rowSize[i - 1]);
      }
    }
  }

  /**
   * Calculates the center of the cell of the given cell group
   */
  private static YPoint cellCenter(CellGroup cellGroup) {
    CellId cellId = cellGroup.getCell();
    ColumnDescriptor column = cellId.getColumn();
    RowDescriptor row = cellId.getRow();
    // Reads the computed values, so it must run after spreadCells has set them.
    return new YPoint(
        column.getComputedPosition() + column.getComputedWidth() / 2,
        row.getComputedPosition() + row.getComputedHeight() / 2);
  }

  /**
   * Adjust positions of cells along the x- and y-axis, respectively.
   */
  private static boolean compactGrid(LayoutContext context, IDataProvider graphPart, boolean keepWidth, boolean consumeExcessSpace, IDataProvider contentLayoutDoneMap) {
    LayoutGraph graph = context.getGraph();
    GridState cells = context.getCells();
    // Each axis is solved only if its current state fails the check. An axis that already fits is
    // left untouched.
    boolean columnsConstrained = cells.checkColumns(keepWidth);
    if (!columnsConstrained) {
      // graphPart limits which nodes constrain the spans. keepWidth makes minimum sizes and insets
      // hard. consumeExcessSpace lets the target size be the current size when that is larger.
      columnsConstrained = solveSpans(cells.getColumnInfos(), new ColumnSpan(context, contentLayoutDoneMap), graph, graphPart, keepWidth, consumeExcessSpace);
    }
    boolean rowsConstrained = cells.checkRows(keepWidth);
    if (!rowsConstrained) {
      rowsConstrained = solveSpans(cells.getRowInfos(), new RowSpan(context, contentLayoutDoneMap), graph, graphPart, keepWidth, consumeExcessSpace);
    }
    return columnsConstrained && rowsConstrained;
  }

  /**
   * Adjusts positions and sizes of columns/rows respecting the extent of the nodes after the layout step.<br>
   * It is ensured that the nodes within the grid do not lie outside the grid-cells they
   * are located in, including the cell insets.<br>
   * The resulting system of constraints is solved with
   * {@link com.syvoto.yfiles.algorithms.RankAssignments#simplex}. Returns <code>false</code> if
   * no valid assignment exists.
   */
  private static boolean solveSpans(SpanInfo[] spanInfos, NodeSpan nodeSpan, LayoutGraph graph, IDataProvider affectedNodes, boolean keepSpan, boolean fullContraint) {
    // For each span index, the smallest and largest coordinate reached by any counted node. A span
    // with no counted node keeps MAX_VALUE as its minimum and is treated as empty.
    double[] minCoordinate = new double[spanInfos.length];
    double[] maxCoordinate = new double[spanInfos.length];

    // initialize min/max for each cell-boundary pair
    for (int i = 0; i < spanInfos.length; i++) {
      minCoordinate[i] = Double.MAX_VALUE;
      maxCoordinate[i] = -Double.MAX_VALUE;
    }

    // for each node calculate the extent of the nodes within each cell
    for (INodeCursor inc = graph.getNodeCursor(); inc.ok(); inc.next()) {
      Node n = inc.node();
      if (affectedNodes == null || affectedNodes.getBool(n)) {
        // The span index comes from the cell recorded when the grid state was built, not from the
        // node's current position.
        int index = nodeSpan.getIndex2(n);
        minCoordinate[index] = Math.min(minCoordinate[index], nodeSpan.getMinCoordinate(n));
        maxCoordinate[index] = Math.max(maxCoordinate[index], nodeSpan.getMaxCoordinate(n));
      }
    }

    // Verify that cells can be positioned sequentially
    double lastMaxCoordinate = -Double.MAX_VALUE;
    // Occupied spans are walked from index 1 upward. If one starts before the previous occupied
    // span ends, no order of boundaries can separate them; for example, a previous maximum of 80
    // and a minimum of 70 gives false.
    for (int i = 1; i < spanInfos.length; i++) {
      if (minCoordinate[i] < Double.MAX_VALUE) {
        if (lastMaxCoordinate > minCoordinate[i]) {
          return false; // Overlapping cells
        } else {
          lastMaxCoordinate = maxCoordinate[i];
        }
      }
    }

    // calculate amount of necessary extension
    Graph g = new Graph();
    // the graph, cost and minDist map for the following simplex
    IEdgeMap cost = Maps.createHashedEdgeMap();
    IEdgeMap minDist = Maps.createHashedEdgeMap();
    // maxCost grows by every soft distance added below and later weights the edges that pin node
    // extents. This prices shifting a node above stretching or shrinking a span.
    int maxCost = 1;
    int minCostBigDistance = 1;
    // Stands for coordinate 0 of the current layout. Node extents are tied to it, and the final
    // positions are measured from it.
    Node originalBoundary0 = g.createNode();
    // Boundary before span 0. After each span it becomes that span's end boundary, so consecutive
    // spans share a boundary and can neither overlap nor leave a gap.
    Node lastFrom = g.createNode();
    Edge[] spanEdges = new Edge[spanInfos.length];

    // create a node for each boundary of the cell
    for (int i = 0; i < spanInfos.length; i++) {
      SpanInfo ci = spanInfos[i];
      Node lastTo = g.createNode();
      // the original as well as the new boundary
      spanEdges[i] = g.createEdge(lastFrom, lastTo);

      // calculate needed distance between two cell boundaries
      int neededWidth = (int) Math.ceil(fullContraint ? Math.max(ci.getMinimumSize(), ci.getSize()) : ci.getMinimumSize());
      // iff the cell should not be empty, connect an empty node to lastTo and lastFrom resp.
      if (!keepSpan) {
        Node to = g.createNode();
        Edge endEmptyCell = g.createEdge(lastFrom, to);
        minDist.setInt(endEmptyCell, neededWidth);
        maxCost += minDist.getInt(endEmptyCell);
        cost.setInt(g.createEdge(lastTo, to), minCostBigDistance);
      } else {
        // In keep mode the span edge itself carries the size as a hard minimum.
        minDist.setInt(spanEdges[i], neededWidth);
      }

      // if a node lies in the cell, constrain the cell boundaries by the node extent
      if (minCoordinate[i] < Double.MAX_VALUE) {
        Node from = g.createNode();
        // The extent start is tied to the origin node in the direction of its sign. For example, a
        // minimum of 12.4 gives an edge from the origin with distance 12.
        if (minCoordinate[i] >= 0) {
          minDist.setInt(g.createEdge(originalBoundary0, from), (int) Math.floor(Math.abs(minCoordinate[i])));
        } else {
          minDist.setInt(g.createEdge(from, originalBoundary0), (int) Math.floor(Math.abs(minCoordinate[i])));
        }

        Edge inedCell = g.createEdge(lastFrom, from);
        if (keepSpan) {
          // Hard rule: the start boundary plus the start inset must not pass the start of the node
          // extent.
          minDist.setInt(inedCell, (int) Math.ceil(ci.getStartInset()));
        } else {
          // Soft version of the same inset rule, using a helper node priced like the soft size
          // rule above.
          Node to = g.createNode();
          Edge startEmptyCell = g.createEdge(lastFrom, to);
          minDist.setInt(startEmptyCell, (int) Math.ceil(ci.getStartInset()));
          maxCost += minDist.getInt(startEmptyCell);
          cost.setInt(g.createEdge(from, to), minCostBigDistance);
        }

        Node to = g.createNode();
        // A nonnegative extent end is rounded up (37.2 becomes 38), so the node keeps its full
        // length inside the span.
        if (maxCoordinate[i] >= 0.0) {
          minDist.setInt(g.createEdge(originalBoundary0, to), (int) Math.ceil(Math.abs(maxCoordinate[i])));
        } else {
          minDist.setInt(g.createEdge(to, originalBoundary0), (int) Math.ceil(Math.abs(maxCoordinate[i])));
        }

        Edge outedCell = g.createEdge(to, lastTo);
        if (keepSpan) {
          minDist.setInt(outedCell, (int) Math.ceil(ci.getEndInset()));
        } else {
          Node to2 = g.createNode();
          Edge endEmptyCell = g.createEdge(to, to2);
          minDist.setInt(endEmptyCell, (int) Math.ceil(ci.getEndInset()));
          maxCost += minDist.getInt(endEmptyCell);
          cost.setInt(g.createEdge(lastTo, to2), minCostBigDistance);
        }
      }

      lastFrom = lastTo;
    }

    if (GraphChecker.isCyclic(g)) {
      // there is a cyclic dependency which means there is no valid way to spread the
      // nodes to their cells
      return false;
    }

    // The edges at the origin pin the node extents. Giving them the largest cost makes the simplex
    // keep them at exactly their minimum distance wherever it can.
    for (IEdgeCursor ec = originalBoundary0.getEdgeCursor(); ec.ok(); ec.next()) {
      cost.setInt(ec.edge(), maxCost);
    }

    INodeMap ranks = Maps.createHashedNodeMap();
    // The simplex only minimizes cost, so the tightness test below is what confirms that no node
    // extent had to move.
    RankAssignments.simplex(g, ranks, cost, minDist);
    // check if we found a valid rank assignment
    for (IEdgeCursor ec = originalBoundary0.getEdgeCursor(); ec.ok(); ec.next()) {
      if (!isTight(ec.edge(), ranks, minDist)) return false;
    }
    // normalize ranks
    int min = ranks.getInt(originalBoundary0);
    for (int i = 0; i < spanInfos.length; i++) {
      SpanInfo ci = spanInfos[i];
      Edge spanEdge = spanEdges[i];
      int start = ranks.getInt(spanEdge.source()) - min;
      ci.setPosition(start);
      int end = ranks.getInt(spanEdge.target()) - min;
      // The end rank is the next span's start rank, so each span ends exactly where the next one
      // begins.
      ci.setSize(end - start);
    }
    return true;
  }

  /**
   * An edge is tight when its rank difference equals its minimum distance exactly. For an origin
   * edge, this means the pinned node extent keeps its rounded coordinate.
   */
  private static boolean isTight(final Edge edge, final IDataProvider ranks, final IDataProvider minDist) {
    return minDist.getInt(edge) == ranks.getInt(edge.target()) - ranks.getInt(edge.source());
  }

  // bounds of a node, using the size from the given provider around the node center if one is set
  private static YRectangle nodeBounds(Node n, LayoutGraph graph, IDataProvider affectedNodesDP) {
    YDimension d = affectedNodesDP == null ? null : (YDimension) affectedNodesDP.get(n);
    if (d == null) {
      return graph.getBoundingBox(n);
    } else {
      YPoint center = graph.getCenter(n);
      return new YRectangle(center.getX() - d.getWidth() / 2, center.getY() - d.getHeight() / 2, d.getWidth(), d.getHeight());
    }
  }

  /**
   * Moves each selected non-group node the least amount needed to sit inside the inner area of its
   * explicit cell. Nodes without a cell id fall back to the whole grid's box, and nodes already
   * inside are left where they are.
   */
  private static void centerNodesInCells(LayoutContext context, IDataProvider restrictToNodes, IDataProvider contentLayoutDoneMap) {
    LayoutGraph graph = context.getGraph();
    GroupingSupport grouping = context.getGrouping();
    GridState cells = context.getCells();
    YRectangle grid = cells.getBoundingBox();

    for (INodeCursor inc = graph.getNodeCursor(); inc.ok(); inc.next()) {
      Node n = inc.node();
      if (!grouping.isGroupNode(n) && (restrictToNodes == null || restrictToNodes.getBool(n))) {
        // The node is measured with its size from the content map when there is one, but only its
        // center is moved, so that size is the one fitted.
        YRectangle nodeBounds = nodeBounds(n, graph, contentLayoutDoneMap);
        YRectangle bounds = cells.cellBounds(n);
        if (bounds == null) {
          bounds = grid;
        }
        if (bounds != null) {
          if (!bounds.contains(nodeBounds)) {
            double x = nodeBounds.getWidth() / 2 + nodeBounds.getX();
            // move the node horizontally into its cell
            if (bounds.getWidth() < nodeBounds.getWidth()) {
              x = bounds.getX() + bounds.getWidth() / 2;
            } else if (bounds.getX() > nodeBounds.getX()) {
              x = bounds.getX() + nodeBounds.getWidth() / 2;
            } else if (bounds.getX() + bounds.getWidth() < nodeBounds.getX() + nodeBounds.getWidth()) {
              x = bounds.getX() + bounds.getWidth() - nodeBounds.getWidth() / 2;
            }

            double y = nodeBounds.getHeight() / 2 + nodeBounds.getY();
            // move the node vertically into its cell
            if (bounds.getHeight() < nodeBounds.getHeight()) {
              y = bounds.getY() + bounds.getHeight() / 2;
            } else if (bounds.getY() > nodeBounds.getY()) {
              y = bounds.getY() + nodeBounds.getHeight() / 2;
            } else if (bounds.getY() + bounds.getHeight() < nodeBounds.getY() + nodeBounds.getHeight()) {
              y = bounds.getY() + bounds.getHeight() - nodeBounds.getHeight() / 2;
            }

            graph.setCenter(n, x, y);
          }
        }
      }
    }
  }

  /**
   * Group the nodes of the subgraph according to their partition grid cell assignment.
   */
  private static YList groupNodesByCell(LayoutContext context) {
    GridState cells = context.getCells();
    final LayoutGraph graph = context.getGraph();
    YList cellgroups = new YList();
    HashMap cellGroupsIndices = new HashMap();
    // Group nodes are included too, so a group whose first child has the same cell joins that cell
    // group and moves along with its children.
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node n = cursor.node();
      CellId cell = cells.cellOf(n);
      // CellId equality goes by descriptor, so separate CellId objects for the same column and row
      // land in one group. The list keeps the order in which cells were first seen.
      CellGroup cellGroup = (CellGroup) cellGroupsIndices.get(cell);
      if (cellGroup == null) {
        cellGroup = new CellGroup(cell, graph);
        cellGroupsIndices.put(cell, cellGroup);
        cellgroups.add(cellGroup);
      }
      cellGroup.addNode(n);
    }
    return cellgroups;
  }

  /**
   * Nodes sharing a cell, plus the union of their bounding boxes as they were when added. The
   * derived width, height and center include the cell's insets.
   */
  private static class CellGroup {
    private final NodeList nodes;
    private final CellId cell;
    private final LayoutGraph graph;

    /**
     * Bounds start inverted so the first added node sets them. A group is only created together
     * with its first node.
     */
    private double minX = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;
    private double minY = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE;

    CellGroup(CellId cell, LayoutGraph graph) {
      this.cell = cell;
      this.nodes = new NodeList();
      this.graph = graph;
    }

    public CellId getCell() {
      return cell;
    }

    public NodeList getNodes() {
      return nodes;
    }

    /**
     * Add a node to this group, updating the bounding box
     */
    public void addNode(Node node) {
      nodes.add(node);
      YRectangle bounds = graph.getBoundingBox(node);
      minX = Math.min(minX, bounds.getX());
      maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
      minY = Math.min(minY, bounds.getY());
      maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
    }

    public int getColumnIndex() {
      return cell.getColumn().getIndex();
    }

    public int getRowIndex() {
      return cell.getRow().getIndex();
    }

    /**
     * Content width plus the left and right insets, which is the width the column needs for this
     * group.
     */
    public double getWidth2() {
      ColumnDescriptor cd = cell.getColumn();
      return (maxX - minX + cd.getLeftInset() + cd.getRightInset());
    }

    public double getHeight2() {
      RowDescriptor rd = cell.getRow();
      return (maxY - minY + rd.getTopInset() + rd.getBottomInset());
    }

    /**
     * Center x of the content box widened by the insets, which is the point moved onto the cell
     * center.
     */
    public double getX2() {
      ColumnDescriptor rd = cell.getColumn();
      return (minX - rd.getLeftInset() + getWidth2() / 2);
    }

    public double getY2() {
      RowDescriptor rd = cell.getRow();
      return (minY - rd.getTopInset() + getHeight2() / 2);
    }
  }

  /**
   * Value key for a column and row pair, usable in hash maps. Either descriptor may be null and
   * the key still compares.
   */
  private static class CellId {

    private final ColumnDescriptor column;
    private final RowDescriptor row;

    CellId(PartitionCellId id) {
      column = id.getColumn();
      row = id.getRow();
    }

    CellId(ColumnDescriptor column, RowDescriptor row) {
      this.column = column;
      this.row = row;
    }

    public ColumnDescriptor getColumn() {
      return column;
    }

    public RowDescriptor getRow() {
      return row;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CellId cellId = (CellId) o;

      //noinspection RedundantIfStatement
      if (column != null ? !column.equals(cellId.column) : cellId.column != null) return false;
      //noinspection RedundantIfStatement
      if (row != null ? !row.equals(cellId.row) : cellId.row != null) return false;

      return true;
    }

    /**
     * Combines the two descriptor hashes consistently with equals, so equal keys hash alike.
     */
    public int hashCode() {
      int result;
      result = (column != null ? column.hashCode() : 0);
      result = 31 * result + (row != null ? row.hashCode() : 0);
      return result;
    }
  }

  /**
   * Maps the axis-neutral span view onto a column's computed position and width and its left and
   * right insets. Setters write through to the descriptor.
   */
  private static class ColumnInfo implements SpanInfo {
    private final ColumnDescriptor column;

    ColumnInfo(ColumnDescriptor column) {
      this.column = column;
    }

    public double getPosition() {
      return column.getComputedPosition();
    }

    public double getStartInset() {
      return column.getLeftInset();
    }

    public double getEndInset() {
      return column.getRightInset();
    }

    public void setPosition(double coordinate) {
      column.setComputedPosition(coordinate);
    }

    public double getMinimumSize() {
      return column.getMinimumWidth();
    }

    public void setSize(double size) {
      column.setComputedWidth(size);
    }

    public double getSize() {
      return column.getComputedWidth();
    }
  }

  /**
   * Same mapping for rows: the top inset is the start, the bottom inset is the end, and the
   * computed height is the size.
   */
  private static class RowInfo implements SpanInfo {
    private final RowDescriptor row;

    RowInfo(RowDescriptor row) {
      this.row = row;
    }

    public double getPosition() {
      return row.getComputedPosition();
    }

    public double getStartInset() {
      return row.getTopInset();
    }

    public double getEndInset() {
      return row.getBottomInset();
    }

    public void setPosition(double coordinate) {
      row.setComputedPosition(coordinate);
    }

    public double getMinimumSize() {
      return row.getMinimumHeight();
    }

    public void setSize(double size) {
      row.setComputedHeight(size);
    }

    public double getSize() {
      return row.getComputedHeight();
    }
  }

  /**
   * Axis-neutral view of one column or row, letting solveSpans, spreadCells and the bounding box
   * treat both axes with one code path.
   */
  private static interface SpanInfo {
    double getStartInset();
    double getEndInset();
    double getPosition();
    void setPosition(double pos);
    
    double getMinimumSize();
    void setSize(double size);

    double getSize();
  }


  /**
   * Snapshot of the grid and of the node-to-cell assignment taken at construction, plus the checks
   * that decide whether the grid already fits the nodes.
   */
  private static class GridState {
    private final LayoutGraph graph;
    private final PartitionGrid grid;
    private final GroupingSupport grouping;
    /**
     * Explicit cell assignments. Nodes without one get a cell from their center position.
     */
    private final IDataProvider cellIds;
    private final SpanInfo[] columnInfos;
    private final SpanInfo[] rowInfos;

    private INodeMap nodeCells;

    GridState(LayoutGraph graph, GroupingSupport groups) {
      this.graph = graph;
      this.grid = PartitionGrid.getPartitionGrid(graph);
      this.grouping = groups;
      this.cellIds = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);

      YList columns = grid.getColumnsInternal();
      columnInfos = new SpanInfo[columns.size()];

      for (ICursor cc = columns.cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor cd = (ColumnDescriptor) cc.current();
        // Each info lands at its descriptor's index, so slot i of the array is the span with index
        // i regardless of list order.
        columnInfos[cd.getIndex()] = new ColumnInfo(cd);
      }

      YList rows = grid.getRowsInternal();
      rowInfos = new SpanInfo[rows.size()];
      for (ICursor rc = rows.cursor(); rc.ok(); rc.next()) {
        RowDescriptor rd = (RowDescriptor) rc.current();
        rowInfos[rd.getIndex()] = new RowInfo(rd);
      }

      nodeCells = Maps.createHashedNodeMap();
      // Cells are fixed here from the current centers. Later moves of nodes or spans do not update
      // them.
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        nodeCells.set(n, computeCell(n));
      }
    }

    public SpanInfo[] getColumnInfos() {
      return columnInfos;
    }

    public SpanInfo[] getRowInfos() {
      return rowInfos;
    }

    /**
     * Union of all spans, using the positions and sizes currently stored. Returns null only when
     * there is no grid.
     */
    public YRectangle getBoundingBox() {
      if (grid == null) {
        return null;
      }
      double minX = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      for (int i = 0; i < columnInfos.length; i++) {
        SpanInfo ci = columnInfos[i];
        minX = Math.min(minX, ci.getPosition());
        maxX = Math.max(maxX, ci.getPosition() + ci.getSize());
      }
      double minY = Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      for (int i = 0; i < rowInfos.length; i++) {
        SpanInfo ci = rowInfos[i];
        minY = Math.min(minY, ci.getPosition());
        maxY = Math.max(maxY, ci.getPosition() + ci.getSize());
      }
      return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }

    private static boolean containsX(ColumnDescriptor cd, YPoint location) {
      // Half-open range, so a point exactly on the border between two columns belongs to the later
      // one.
      return location.x >= cd.getComputedPosition() && location.x < cd.getComputedPosition() + cd.getComputedWidth();
    }

    private static boolean containsY(RowDescriptor rd, YPoint location) {
      return location.y >= rd.getComputedPosition() && location.y < rd.getComputedPosition() + rd.getComputedHeight();
    }

    private static CellId findCell(YPoint location, PartitionGrid grid) {
      // Column 0 is the default when no column contains the point, for example for a node left of
      // the grid.
      ColumnDescriptor cd = grid.getColumn(0);
      for (ICursor cc = grid.getColumnsInternal().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor condidate = (ColumnDescriptor) cc.current();
        if (containsX(condidate, location)) {
          cd = condidate;
          break;
        }
      }

      // Same search and default for rows.
      RowDescriptor rd = grid.getRow(0);
      for (ICursor cc = grid.getRowsInternal().cursor(); cc.ok(); cc.next()) {
        RowDescriptor condidate = (RowDescriptor) cc.current();
        if (containsY(condidate, location)) {
          rd = condidate;
          break;
        }
      }

      return new CellId(cd, rd);
    }

    public CellId cellOf(Node n) {
      return (CellId) nodeCells.get(n);
    }

    private CellId computeCell(Node n) {
      // A group node takes the explicit cell of its first child, if that child has one, before its
      // own assignment is consulted.
      if (grouping.isGroupNode(n)) {
        NodeList children = grouping.getChildren(n);
        if (!children.isEmpty() && cellIds.get(children.firstNode()) != null) {
          return new CellId((PartitionCellId) cellIds.get(children.firstNode()));
        }
      }
      PartitionCellId cell = (PartitionCellId) cellIds.get(n);
      if (cell != null) {
        return new CellId(cell);
      } else {
        return findCell(graph.getCenter(n), grid);
      }
    }

    /**
     * Inner area of the node's explicit cell with insets removed. Returns null when the node has
     * no explicit cell, so computed or inherited cells are not used here.
     */
    public YRectangle cellBounds(Node node) {
      if (cellIds != null && cellIds.get(node) != null) {
        PartitionCellId cell = (PartitionCellId) cellIds.get(node);
        ColumnDescriptor column = cell.getColumn();
        RowDescriptor row = cell.getRow();

        double w = Math.max(0, column.getComputedWidth() - column.getLeftInset() - column.getRightInset());
        double h = Math.max(0, row.getComputedHeight() - row.getTopInset() - row.getBottomInset());

        double x, y;
        // When the insets leave no room, the zero-width area is placed where the insets divide the
        // span. For example, left 10, right 30 and width 20 give p 0.25 and x at position plus 5.
        if (w == 0) {
          double p = column.getLeftInset() / (column.getLeftInset() + column.getRightInset());
          x = column.getComputedPosition() + column.getComputedWidth() * p;
        } else {
          x = column.getComputedPosition() + column.getLeftInset();
        }
        if (h == 0) {
          double p = row.getTopInset() / (row.getTopInset() + row.getBottomInset());
          y = row.getComputedPosition() + row.getComputedHeight() * p;
        } else {
          y = row.getComputedPosition() + row.getTopInset();
        }
        return new YRectangle(x, y, w, h);
      }
      return null;
    }

    /**
     * Rows pass if they follow each other without gaps or overlaps and each node with an explicit
     * cell lies within its row. With keepSize, minimum heights and the top and bottom insets must
     * also hold.
     */
    public boolean checkRows(boolean keepSize) {
      if (this.grid == null) {
        return true;
      }
      if (keepSize) {
        for (int i = 0; i < rowInfos.length; i++) {
          SpanInfo ri = rowInfos[i];
          if (ri.getSize() + EPSILON < ri.getMinimumSize()) {
            return false;
          }
        }
      }
      for (int i = 1; i < rowInfos.length; i++) {
        double pos = rowInfos[i].getPosition();
        double prevpos = rowInfos[i - 1].getPosition();
        double prevsize = rowInfos[i - 1].getSize();
        // Each row must start where the previous one ends, within EPSILON.
        if (pos + EPSILON < prevpos || Math.abs(pos - prevpos - prevsize) > EPSILON) {
          return false;
        }
      }
      IDataProvider cellids = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        PartitionCellId cell = (PartitionCellId) cellids.get(n);
        if (cell != null) {
          RowDescriptor rd = cell.getRow();
          double y = graph.getY(n);
          double pos = rd.getComputedPosition();
          // Without keepSize the insets are ignored, so a node may touch the row border.
          double tb = keepSize ? rd.getTopInset() : 0;
          double bb = keepSize ? rd.getBottomInset() : 0;
          if ((pos + tb > y + EPSILON) || (pos + rd.getComputedHeight() - bb + EPSILON < y + graph.getHeight(n))) {
            return false;
          }
        }
      }
      return true;
    }

    /**
     * Column counterpart of checkRows, using x coordinates, widths and the left and right insets.
     */
    public boolean checkColumns(boolean keepSize) {
      if (this.grid == null) {
        return true;
      }
      if (keepSize) {
        for (int i = 0; i < columnInfos.length; i++) {
          SpanInfo ci = columnInfos[i];
          if (ci.getSize() + EPSILON < ci.getMinimumSize()) {
            return false;
          }
        }
      }
      for (int i = 1; i < columnInfos.length; i++) {
        double pos = columnInfos[i].getPosition();
        double prevpos = columnInfos[i - 1].getPosition();
        double prevsize = columnInfos[i - 1].getSize();
        if (pos + EPSILON < prevpos || Math.abs(pos - prevpos - prevsize) > EPSILON) {
          return false;
        }
      }
      IDataProvider cellids = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        PartitionCellId cell = (PartitionCellId) cellids.get(n);
        if (cell != null) {
          ColumnDescriptor cd = cell.getColumn();
          double x = graph.getX(n);
          double pos = cd.getComputedPosition();
          double lb = keepSize ? cd.getLeftInset() : 0;
          double rb = keepSize ? cd.getRightInset() : 0;
          if ((pos + lb > x + EPSILON) || (pos + cd.getComputedWidth() - rb + EPSILON < x + graph.getWidth(n))) {
            return false;
          }
        }
      }
      return true;
    }

    /**
     * Strict check: minimum sizes and insets are included.
     */
    public boolean isValid() {
      return checkColumns(true) && checkRows(true);
    }
  }

  /**
   * Vertical node extent and row index for solveSpans. The provider, if given, supplies a size to
   * use around the node center instead of the current height.
   */
  private static class RowSpan implements NodeSpan {
    private final LayoutContext context;
    private final IDataProvider provider;

    RowSpan(LayoutContext context, IDataProvider provider) {
      this.context = context;
      this.provider = provider;
    }

    /**
     * Uses the row recorded in the grid state, which for a group node may come from its first
     * child.
     */
    public int getIndex2(Node n) {
      return context.getCells().cellOf(n).getRow().getIndex();
    }

    public double getMinCoordinate(Node n) {
      YDimension d = provider == null ? null: (YDimension) provider.get(n);
      if (d != null) {
        return context.getGraph().getCenterY(n) - d.getHeight() / 2;
      } else {
        return context.getGraph().getY(n);
      }
    }

    public double getMaxCoordinate(Node n) {
      YDimension d = provider == null ? null : (YDimension) provider.get(n);
      if (d != null) {
        return context.getGraph().getCenterY(n) + d.getHeight() / 2;
      } else {
        return context.getGraph().getY(n) + context.getGraph().getHeight(n);
      }

    }
  }

  /**
   * Horizontal counterpart of RowSpan, using widths and column indices.
   */
  private static class ColumnSpan implements NodeSpan {
    private final LayoutContext context;
    private final IDataProvider provider;

    ColumnSpan(LayoutContext context, IDataProvider provider) {
      this.context = context;
      this.provider = provider;
    }

    public int getIndex2(Node n) {
      return context.getCells().cellOf(n).getColumn().getIndex();
    }

    public double getMinCoordinate(Node n) {
      YDimension d = provider == null ? null : (YDimension) provider.get(n);
      if (d != null) {
        return context.getGraph().getCenterX(n) - d.getWidth() / 2;
      } else {
        return context.getGraph().getX(n);
      }
    }

    public double getMaxCoordinate(Node n) {
      YDimension d = provider == null ? null : (YDimension) provider.get(n);
      if (d != null) {
        return context.getGraph().getCenterX(n) + d.getWidth() / 2;
      } else {
        return context.getGraph().getX(n) + context.getGraph().getWidth(n);
      }
    }
  }

  /**
   * Axis-neutral node extent and span index, the node-side partner of SpanInfo.
   */
  private static interface NodeSpan {
    double getMinCoordinate(Node n);

    double getMaxCoordinate(Node n);

    int getIndex2(Node n);
  }

  /**
   * Bundles the graph, the grouping data and the grid state passed through every step of one run.
   */
  private static class LayoutContext {
    private final LayoutGraph graph;
    private final GridState cells;
    private final GroupingSupport grouping;

    LayoutContext(LayoutGraph graph, GroupingSupport groups, GridState cells) {
      this.graph = graph;
      this.cells = cells;
      this.grouping = groups;
    }

    public LayoutGraph getGraph() {
      return graph;
    }

    public GridState getCells() {
      return cells;
    }

    public GroupingSupport getGrouping() {
      return grouping;
    }
  }

  /**
   * Node filter over a wrapped boolean provider, used to pick which nodes constrain the spans in
   * the fallback fit.
   */
  private final static class UnmovedNodeFilter extends DataProviderAdapter {
    private final GroupingSupport grouping;
    private final IDataProvider provider;

    public UnmovedNodeFilter(GroupingSupport grouping, IDataProvider provider) {
      this.grouping = grouping;
      this.provider = provider;
    }

    public boolean getBool(final Object dataHolder) {
      // True for a non-group node that the wrapped provider does not mark, so group nodes and
      // marked nodes never constrain the spans.
      return !grouping.isGroupNode((Node) dataHolder) && !provider.getBool(dataHolder);
    }
  }
}
