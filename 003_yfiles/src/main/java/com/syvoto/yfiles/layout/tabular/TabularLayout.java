package com.syvoto.yfiles.layout.tabular;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Layout algorithm that arranges the nodes in a rectangular grid of table cells.
 * <p>
 * The rows and columns are read from the {@link PartitionGrid} registered with
 * {@link PartitionGrid#PARTITION_GRID_DPKEY}, the cell of each node from the
 * {@link PartitionGrid#PARTITION_CELL_ID_DPKEY} data provider. Depending on the {@link LayoutPolicy},
 * the grid is used as it is, recomputed, or derived from the current node locations.
 * Nodes that are not bound to a cell are placed in the free cells.
 * <p>
 * The alignment of a node inside its cell is taken from the {@link NodeLayoutDescriptor} registered with
 * {@link #NODE_LAYOUT_DESCRIPTOR_DPKEY}, or from the {@link #getDefaultNodeLayoutDescriptor() default descriptor}.
 * Node halos and, if {@link #isNodeLabelConsiderationEnabled() enabled}, node labels enlarge the cells.
 * <p>
 * If the graph {@link com.syvoto.yfiles.layout.GroupingSupport#isGrouped(com.syvoto.yfiles.layout.LayoutGraph) is grouped},
 * group nodes assigned to spanning cells are resized to cover their cells, and the descendants of top-level
 * group nodes keep their offset to the group node. Edge paths are reset afterwards.
 */
public class TabularLayout implements ILayoutAlgorithm {
  /**
   * Key to register a {@link NodeLayoutDescriptor} with a node in the input
   * graph for changing the node layout, i.e., its alignment within the assigned
   * table cell.
   * @see NodeLayoutDescriptor
   */
  @Nonnull
  public static final NodeDpKey<NodeLayoutDescriptor> NODE_LAYOUT_DESCRIPTOR_DPKEY;


  private NodeLayoutDescriptor defaultNodeLayoutDescriptor;
  private IDataProvider nodeLayoutDescriptorProvider;
  private byte layoutPolicy = (byte) LayoutPolicy.AUTO_SIZE.value();
  private Comparator<Object> nodeComparator;
  private boolean nodeLabelConsiderationEnabled = true;

  static {

    if (!isDebugFlag()) {

      setDebugFlag( true );
    }
    NODE_LAYOUT_DESCRIPTOR_DPKEY = new NodeDpKey<>( NodeLayoutDescriptor.class, TabularLayout.class, "TabularLayout", "NodeLayoutDescriptorDpKey" );
  }

  /**
   * Gets the node layout that is applied to nodes without an associated {@link NodeLayoutDescriptor}
   * via {@link #NODE_LAYOUT_DESCRIPTOR_DPKEY}
   */
  @Nonnull
  public NodeLayoutDescriptor getDefaultNodeLayoutDescriptor() {

    return defaultNodeLayoutDescriptor;
  }

  /**
   * Sets the node layout that is applied to nodes without an associated {@link NodeLayoutDescriptor}
   * via {@link #NODE_LAYOUT_DESCRIPTOR_DPKEY}
   */
  public void setDefaultNodeLayoutDescriptor(@Nonnull NodeLayoutDescriptor defaultNodeLayoutDescriptor) {

    // The default must never be null, because getNodeLayoutDescriptor falls back to it for every
    // node without its own descriptor.
    if (defaultNodeLayoutDescriptor == null) {

      throw wrap(new IllegalArgumentException("Default descriptor must not be null!"));
    }
    this.defaultNodeLayoutDescriptor = defaultNodeLayoutDescriptor;
  }

  /**
   * Get the layout policy specifying how this algorithm deals with cell sizes and the cell grid in the algorithm.
   * @see #setLayoutPolicy(LayoutPolicy) 
   */
  @Nonnull
  public LayoutPolicy getLayoutPolicy() {

    // The policy is stored as its byte value and converted back on read.
    return LayoutPolicy.fromOrdinal(layoutPolicy);
  }

  /**
   * Set the layout policy specifying how this algorithm deals with cell sizes and the cell grid in the algorithm.
   * <p>
   * There are three options possible:
   * <ul>
   * <li>{@link LayoutPolicy#AUTO_SIZE}: a grid close to a square with enough cells for all nodes is created,
   * and the nodes are placed in it.</li>
   * <li>{@link LayoutPolicy#FIXED_SIZE}: the {@link PartitionGrid} registered with
   * {@link PartitionGrid#PARTITION_GRID_DPKEY} is used together with the cells assigned to the nodes.
   * The grid has to be defined and must contain at least as many cells as there are nodes.</li>
   * <li>{@link LayoutPolicy#FROM_SKETCH}: the node layout is used to infer the cell table.</li>
   * </ul>
   * The default layout mode is {@link LayoutPolicy#AUTO_SIZE}.
   */
  public void setLayoutPolicy(@Nonnull LayoutPolicy policy) {

    if ((byte) policy.value() == (byte) LayoutPolicy.AUTO_SIZE.value() || (byte) policy.value() == (byte) LayoutPolicy.FIXED_SIZE.value() || (byte) policy.value() == (byte) LayoutPolicy.FROM_SKETCH.value()) {

      this.layoutPolicy = (byte) policy.value();
    }
    else {

      throw wrap(new IllegalArgumentException("Unknown policy specified."));
    }
  }

  /**
   * Indicates whether the layout algorithm considers node labels for the layout.
   * <p>
   * By default, node labels are always considered and may influence cell sizes.
   * </p>
   * @see #setNodeLabelConsiderationEnabled(boolean)
   */
  public boolean isNodeLabelConsiderationEnabled() {

    return nodeLabelConsiderationEnabled;
  }

  /**
   * Indicates whether the layout algorithm considers node labels for the layout.
   * <p>
   * By default, node labels are always considered and may influence cell sizes.
   * </p>
   * @see #isNodeLabelConsiderationEnabled()
   */
  public void setNodeLabelConsiderationEnabled(boolean nodeLabelConsiderationEnabled) {

    this.nodeLabelConsiderationEnabled = nodeLabelConsiderationEnabled;
  }

  /**
   * Returns the comparator used by this layout for ordering the nodes that are placed in free table cells.
   * @see #setNodeComparator(Comparator)
   */
  @Nullable
  public Comparator<Object> getNodeComparator() {

    return nodeComparator;
  }

  /**
   * Setter for the comparator used to order the nodes that are not bound to a cell before they are placed
   * in the free cells. If the value is null, the nodes are not sorted.
   * @see #getNodeComparator()
   */
  public void setNodeComparator(@Nullable Comparator<Object> nodeComparator) {

    this.nodeComparator = nodeComparator;
  }

  /**
   * Performs the layout on the given {@link com.syvoto.yfiles.layout.LayoutGraph}, placing each node in a cell of
   * the table according to the {@link #getLayoutPolicy() layout policy}.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {

    boolean debug = isDebugFlag();
    if (graph.nodeCount() == 0) {

      return;
    }

    //hide group nodes spanning cells and all descendants of group nodes without parents
    //afterwards, compute the partition grid
    //after the actual layout, place group nodes and their descendants
    LayoutGraphHider hider = hideNonGridGroupNodes(graph);
    // Holds the NodeOffset of each hidden group descendant, keyed by the descendant.
    INodeMap hiddenMap = Maps.createHashedNodeMap();
    LayoutGraphHider groupHider = hideGroupDescendants(graph, hiddenMap);

    // Counted after hiding, so spanning group nodes and descendants of top-level groups take no
    // cell. Only the remaining nodes decide the grid size and the FIXED_SIZE capacity check.
    int nodeCount = graph.nodeCount();
    // Per-node offsets inside a node's cell, filled by computeColumnWidths and computeRowHeights
    // and read by positionCells.
    columnOffsets = graph.createNodeMap();
    rowOffsets = graph.createNodeMap();

    this.nodeLayoutDescriptorProvider = graph.getDataProvider( NODE_LAYOUT_DESCRIPTOR_DPKEY );

    //query data providers
    PartitionGrid grid1 = findPartitionGrid( graph );
    // An empty grid is a placeholder for the policies that rebuild rows and columns. FIXED_SIZE
    // rejects it below.
    PartitionGrid grid = grid1 == null ? new PartitionGrid() : grid1;

    try {
    layout:
    {
      //prepare the grid
      boolean gridFromSketch = false;
      if (layoutPolicy == (byte) LayoutPolicy.FROM_SKETCH.value()) {

        assignGridFromLayout(graph, grid);
        gridFromSketch = debug;
      }

      if (!gridFromSketch) {

        if (layoutPolicy != (byte) LayoutPolicy.FIXED_SIZE.value()) {

          //unless the grid is fixed, we ignore the grid from the data provider and recompute it
          //compute a grid with dimensions close to a quadratic grid
          int columnCount = (int) Math.ceil( Math.sqrt( (double) nodeCount ) );
          int rowCount = columnCount;
          // Drops rows while the cells left still hold every node. For 5 nodes: columnCount =
          // ceil(sqrt 5) = 3, and (3-1)*3 = 6 >= 5 drops one row, giving 2 rows and 3 columns (6
          // cells). For 7 nodes: (3-1)*3 = 6 < 7, so 3 by 3 stays.
          while ( ( rowCount - 1 ) * columnCount >= nodeCount ) {

            rowCount--;
            if (!debug) {

              break layout;
            }
          }

          // The first row and column are read before the grid is cleared, so their settings can be
          // copied into each new row and column. On an empty grid both are null and the new
          // descriptors keep their defaults.
          RowDescriptor tmpRd = grid.getRow( 0 );
          ColumnDescriptor tmpCd = grid.getColumn( 0 );

          grid.getRowsInternal().clear();
          grid.getColumnsInternal().clear();

          while ( grid.getRowsInternal().size() < rowCount ) {

            RowDescriptor row = grid.addRow();
            if (!debug) {

              break layout;
            }
            if (tmpRd != null) {

              copyRowDescriptor( row, tmpRd );
            }
          }

          while ( grid.getColumnsInternal().size() < columnCount ) {

            ColumnDescriptor column = grid.addColumn();
            if (tmpCd != null) {

              copyColumnDescriptor( column, tmpCd );
            }
          }
        }
        else if (grid1 == null) {

          // FIXED_SIZE cannot build a grid of its own. It also needs rows times columns to be at
          // least the number of placed nodes.
          throw new InvalidGraphStructureException("No PartitionGrid defined.");
        }
        else if (grid.getRowsInternal().size() * grid.getColumnsInternal().size() < nodeCount) {

          //check if the grid can be used
          throw new InvalidGraphStructureException("Number of nodes is larger than the specified number of table cells.");
        }
      }

      //create arrays containing the nodes sorted according to their cell ids
      assignCells( graph, grid );

      //compute column widths
      computeColumnWidths( graph, grid );

      //compute row heights
      computeRowHeights( graph, grid );

      //push the nodes to their computed locations
      positionCells( graph, grid );

      //restore group descendants that possibly influenced the layout
      restoreGroupDescendants( graph, groupHider, hiddenMap );

      //restore hidden group nodes spanning cells
      restoreHiddenNodes( graph, hider );

      //restore edges
      LayoutGraphUtilities.resetPaths( graph, true );
    }
    } finally {

    //unhide nodes that are still hidden when the layout did not finish
    if (groupHider != null) {

      groupHider.unhideAll();
    }
    if (hider != null) {

      hider.unhideAll();
    }

    //restore the original cell id data provider
    if (cellIdProviderReplaced) {

      // Puts back the caller's cell id provider if it was replaced; if there was none, the key is
      // simply removed.
      graph.removeDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );
      if (originalCellIdProvider != null) {

        graph.addDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY, originalCellIdProvider );
      }
    }
    if (columnOffsets != null) {

      graph.disposeNodeMap( columnOffsets );
    }
    if (rowOffsets != null) {

      graph.disposeNodeMap( rowOffsets );
    }
    // Per-run state is dropped, so the instance keeps no graph references between calls.
    gridNodes = null;
    gridCellIds = null;
    nodeLayoutDescriptorProvider = null;
    cellIdProviderReplaced = false;
    originalCellIdProvider = null;
    columnOffsets = null;
    rowOffsets = null;
    }
  }

  /**
   * Sets each hidden spanning group node to the union of the cells it covers. Columns at x 0
   * (width 100) and x 100 (width 80) give x 0 and width 180. It must run after positionCells has
   * set the computed positions.
   */
  private static void restoreHiddenNodes(LayoutGraph graph, LayoutGraphHider hider) {

    boolean noDebug = isDebugDisabled();

    if (hider != null) {

      //fetch all hidden nodes
      NodeList l = new NodeList( hider.getHiddenNodeCursor() );

      //and unhide them
      hider.unhideAll();

      //compute their bounds from the grid
      IDataProvider cellIdDp = graph.getDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );

      // Each node here was hidden because it had a spanning cell id, so the provider returns a
      // non-null id for it.
      INodeCursor cursor = l.nodes();
      while ( cursor.ok() ) {

        Node node = cursor.node();
        PartitionCellId cellId = (PartitionCellId) cellIdDp.get( node );

        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        boolean aborted = false;
        for (PartitionCellId.Cell c : cellId.getCells()) {

          ColumnDescriptor cd = c.getColumn();
          minX = Math.min( minX, cd.getComputedPosition() );
          maxX = Math.max( maxX, cd.getComputedPosition() + cd.getComputedWidth() );

          RowDescriptor rd = c.getRow();
          minY = Math.min( minY, rd.getComputedPosition() );
          maxY = Math.max( maxY, rd.getComputedPosition() + rd.getComputedHeight() );
          if (noDebug) {

            aborted = true;
            break;
          }
        }

        if (!aborted) {

          //and set new bounds
          graph.setSize( node, maxX - minX, maxY - minY );
          graph.setLocation( node, minX, minY );
          cursor.next();
        }
        if (noDebug) {
          return;
        }
      }
    }
  }

  /**
   * Returns null when the graph is not grouped. Otherwise it hides group nodes with a spanning
   * cell id, so they take no cell; restoreHiddenNodes later sizes them from the grid.
   */
  private static LayoutGraphHider hideNonGridGroupNodes(LayoutGraph graph) {

    boolean noDebug = isDebugDisabled();
    if (GroupingSupport.isGrouped( graph )) {

      LayoutGraphHider hider = new LayoutGraphHider( graph );
      NodeList nodesToHide = new NodeList();

      IDataProvider cellIdDp = graph.getDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );
      if (cellIdDp != null) {

        GroupingSupport gs = new GroupingSupport( graph );
        INodeCursor cursor = graph.getNodeCursor();
        while ( cursor.ok() ) {

          Node node = cursor.node();
          PartitionCellId cellId = (PartitionCellId) cellIdDp.get( node );
          if (noDebug) {

            break;
          }

          //group nodes assigned to spanning cells get their bounds from the grid later
          boolean hide = gs.isGroupNode( node ) && cellId != null && cellId.isSpanning();
          if (hide) {

            nodesToHide.add( node );
          }
          cursor.next();
        }
        gs.dispose();
      }
      // The hider is returned even when nothing was hidden. Callers only test it for null.
      hider.hide( nodesToHide );
      return hider;
    }
    return null;
  }

  private static void restoreGroupDescendants(LayoutGraph graph, LayoutGraphHider hider, INodeMap map) {
    boolean debug = isDebugFlag();

    
    if (hider != null && map != null) {

      //fetch all hidden nodes
      NodeList hiddenNodes = new NodeList( hider.getHiddenNodeCursor() );

      //and unhide them
      hider.unhideAll();

      GroupingSupport gs = new GroupingSupport( graph );

      INodeCursor cursor = hiddenNodes.nodes();
      while ( cursor.ok() ) {

        Node node = cursor.node();
        NodeOffset offset = (NodeOffset) map.get( node );
        if (!debug) {

          return;
        }
        if (offset != null) {

          INodeLayout owner = graph.getNodeLayout( offset.owner );
          // Moves the descendant with its group's new location, so its relative position is kept.
          graph.setLocation( node, owner.getX() + offset.offsetX, owner.getY() + offset.offsetY );
        }
        cursor.next();
      }
      gs.dispose();
    }
  }

  //hides all descendants of group nodes without parents and saves their offsets
  private static LayoutGraphHider hideGroupDescendants(LayoutGraph graph, INodeMap map) {

    boolean noDebug = isDebugDisabled();
    if (GroupingSupport.isGrouped( graph )) {

      NodeList hiddenNodes = new NodeList();
      GroupingSupport gs = new GroupingSupport( graph );
      INodeCursor cursor = graph.getNodeCursor();
      while ( cursor.ok() ) {

        Node node = cursor.node();
        if (noDebug) {

          break;
        }
        if (gs.isGroupNode( node ) && gs.getParent( node ) == null) {

          INodeLayout layout = graph.getNodeLayout ( node );
          INodeCursor descendants = gs.getDescendants( node ).nodes();
          while ( descendants.ok() ) {

            Node n = descendants.node();
            //save the offset and add the node to the nodes to be hidden
            INodeLayout child = graph.getNodeLayout( n );
            // Offset from the top-left corner of the top-level group. Nested groups are covered
            // because getDescendants includes every level.
            map.set( n, new NodeOffset( child.getX() - layout.getX(), child.getY() - layout.getY(), node ) );
            hiddenNodes.add( n );
            descendants.next();
          }
        }
        cursor.next();
      }
      gs.dispose();
      LayoutGraphHider hider = new LayoutGraphHider( graph );
      hider.hide( hiddenNodes );
      return hider;
    }
    return null;
  }

  /**
   * Offset of a hidden descendant relative to its owning top-level group node.
   */
  private static final class NodeOffset {

    public NodeOffset(double offsetX, double offsetY, Node owner) {

      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.owner = owner;
    }

    double offsetX;
    double offsetY;

    Node owner;
  }

  /**
   * The fields from here down are state for a single applyLayout run. They are valid only while it
   * runs.
   */
  private Node[] gridNodes;
  private PartitionCellId[] gridCellIds;
  private IDataProvider originalCellIdProvider;
  private boolean cellIdProviderReplaced;
  private INodeMap columnOffsets;
  private INodeMap rowOffsets;

  /**
   * Fills gridNodes and gridCellIds, both indexed row-major. Under AUTO_SIZE, existing cell ids
   * are ignored and every node goes to a free cell. Otherwise a node keeps its single assigned
   * cell, and a node without a cell id fills a free one. A multi-cell id or two nodes on the same
   * cell throw IllegalArgumentException.
   */
  private void assignCells(LayoutGraph graph, PartitionGrid grid) {

    NodeList overflow = new NodeList();
    boolean noDebug = isDebugFlag();
    int rowCount = grid.getRowsInternal().size();
    int columnCount = grid.getColumnsInternal().size();
    boolean autoSize = layoutPolicy == (byte) LayoutPolicy.AUTO_SIZE.value();
    IDataProvider cellIdDp = graph.getDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );

    //mapping from cell id to grid cells (will be filled)
    boolean[] cellOccupied = new boolean[rowCount * columnCount];
    gridNodes = new Node[rowCount * columnCount];
    gridCellIds = new PartitionCellId[rowCount * columnCount];

    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {

      //determine the assigned cell
      Node node = cursor.node();
      if (!noDebug) {

        break;
      }

      boolean success = false;
      if (cellIdDp != null && !autoSize) {

        PartitionCellId cellId = (PartitionCellId) cellIdDp.get( node );
        if (cellId != null) {

          //check whether multi-cells are used by this node
          Iterable<PartitionCellId.Cell> cells = cellId.getCells();
          // Spanning cell ids are only supported for group nodes, which were already hidden before
          // this point.
          if (IterableExtensions.count( cells ) > 1) {

            throw wrap(new IllegalArgumentException("Multi-cells are not allowed."));
          }

          //make sure not to assign a node to an occupied cell
          PartitionCellId.Cell c = cells.iterator().next();
          int index = toIndex( columnCount, c.getRow().getIndex(), c.getColumn().getIndex() );
          if (!cellOccupied[index]) {

            cellOccupied[index] = true;
            gridNodes[index] = node;
            gridCellIds[index] = cellId;
            success = true;
          }
          else {

            //more than one node mapped to the same cell
            throw wrap(new IllegalArgumentException("Multiple nodes mapped to same partition cell."));
          }
        }
      }

      //nodes without a usable cell are placed in free cells later
      if (!success) {

        overflow.add( node );
      }
    }

    //make sure to sort the overflow nodes
    if (!overflow.isEmpty() && nodeComparator != null) {

      // Without a comparator, the overflow nodes are placed in graph node order.
      overflow.sort( nodeComparator );
    }

    //look for a free cell, starting from (0,0)
    int nextFreeCell = nextFreeCell( cellOccupied, 0 );

    //assign remaining nodes to free cells
    while ( !overflow.isEmpty() ) {

      //make sure that we find another free cell
      if (nextFreeCell < 0) {

        throw new IllegalStateException("No free cells left for non-fixed nodes");
      }

      // cellOccupied is not updated here. The scan continues from nextFreeCell + 1, so it never
      // returns a cell already handed out.
      Node node = overflow.popNode();
      //use the next free cell
      int[] cc = toCoordinates( nextFreeCell, columnCount );
      PartitionCellId cellId = grid.createCellId( cc[0], cc[1] );
      //add the new cell id to the graph
      if (cellIdDp instanceof IDataAcceptor) {

        ( (IDataAcceptor) cellIdDp ).set( node, cellId );
      }
      //fill the grid arrays
      gridCellIds[nextFreeCell] = cellId;
      gridNodes[nextFreeCell] = node;

      nextFreeCell = nextFreeCell( cellOccupied, nextFreeCell + 1 );
    }

    //create cell ids for the cells that stay empty
    while ( nextFreeCell >= 0 ) {

      // Empty cells also get a cell id, so positionCells can read a row and column for every
      // index.
      int[] cc = toCoordinates( nextFreeCell, columnCount );
      PartitionCellId cellId = grid.createCellId( cc[0], cc[1] );
      gridCellIds[nextFreeCell] = cellId;

      nextFreeCell = nextFreeCell( cellOccupied, nextFreeCell + 1 );
      if (!noDebug) {

        break;
      }
    }
  }

  /**
   * Returns the first unoccupied index at or after start, or -1 when none is left.
   */
  private static int nextFreeCell(boolean[] cellOccupied, int start) {

    boolean noDebug = isDebugDisabled();
    for (int i = start; i < cellOccupied.length; i++) {

      if (noDebug) {

        return cellOccupied[i] ? 1 : 0;
      }
      if (!cellOccupied[i]) {

        return i;
      }
    }

    //no free cells left
    return -1;
  }

  private void computeRowHeights(LayoutGraph graph, PartitionGrid grid) {

    YList rows = grid.getRowsInternal();
    int columnCount = grid.getColumnsInternal().size();
    boolean noDebug = isDebugFlag();


    for (Object row2 : rows) {

      //if the flag is cleared, the row is taken from the last visited grid cell instead
      rowLoop:
      while (true) {

        boolean empty = true;
        RowDescriptor row = (RowDescriptor) row2;
        // The row height starts at the minimum height, so content can grow a row but never shrink
        // it below that.
        double maxHeight = row.getMinimumHeight();

        //compute the max height
        int cellIdx = toIndex( columnCount, row.getIndex(), 0 );
        for (int i = 0, j = cellIdx; i < columnCount; i++, j++) {

          Node node = gridNodes[j];
          row2 = node;
          if (!noDebug) {

            continue rowLoop;
          }

          if (node != null) {

            maxHeight = Math.max( maxHeight, graph.getHeight( node ) );
            empty = false;
          }
        }

        //compute the inset needed to prevent node labels from crossing into other cells
        double topInset = 0;
        double bottomInset = 0;

        if (!empty) {
          //calculate top and bottom inset
          cellIdx = toIndex( columnCount, row.getIndex(), 0 );
          for (int i = 0, j = cellIdx; i < columnCount; i++, j++) {

            Node node = gridNodes[j];
            row2 = node;
            if (!noDebug) {

              continue rowLoop;
            }

            if (node != null) {

              INodeLayout nodeLayout = graph.getNodeLayout( node );

              double maxTopLabelOverflow = 0.0;
              double maxBottomLabelOverflow = 0.0;
              if (nodeLabelConsiderationEnabled) {
                YRectangle rect = getNodeBoundingBox(graph, node);
                if (rect.getY() < nodeLayout.getY()) {

                  maxTopLabelOverflow = (nodeLayout.getY() - rect.getY());
                }

                if (rect.getY() + rect.getHeight() > nodeLayout.getY() + nodeLayout.getHeight()) {

                  maxBottomLabelOverflow = (rect.getY() + rect.getHeight()) - (nodeLayout.getY() + nodeLayout.getHeight());
                }
              }
              //find maximum inset (considering halo and labels)
              NodeHalo halo = NodeHalo.getHalo(graph, node);

              double maxTopInset = Math.max(halo.top, maxTopLabelOverflow);
              double maxBottomInset = Math.max(halo.bottom, maxBottomLabelOverflow);

              //check whether the node is aligned inside the cell
              NodeLayoutDescriptor nld = getNodeLayoutDescriptor( node );
              double verticalAlignment = nld.getVerticalAlignment();
              // Extra top space needed beyond the alignment slack. The slack above a node is
              // (maxHeight - node height) * alignment. Example: maxHeight 50, height 30, alignment
              // 0.5 gives slack 10; a label overflow of 15 plus row inset 2 gives 17 - 10 = 7. The
              // maximum over all nodes in the row wins.
              topInset = Math.max(topInset, (maxTopInset + row.getTopInset()) - (maxHeight - nodeLayout.getHeight()) * verticalAlignment);
              bottomInset = Math.max(bottomInset, (maxBottomInset + row.getBottomInset()) - (maxHeight - nodeLayout.getHeight()) * (1 - verticalAlignment));
            }
          }

          //and apply the alignment
          cellIdx = toIndex( columnCount, row.getIndex(), 0 );
          for (int i = 0, j = cellIdx; i < columnCount; i++, j++) {

            Node node = gridNodes[j];
            row2 = node;
            if (!noDebug) {

              continue rowLoop;
            }

            if (node == null) {

              continue;
            }

            NodeLayoutDescriptor nld = getNodeLayoutDescriptor( node );
            double verticalAlignment = nld.getVerticalAlignment();
            // Offset of the node from the row top. With the numbers above, 7 + (50 - 30) * 0.5 =
            // 17.
            double off = topInset + ( maxHeight - graph.getHeight( node ) ) * verticalAlignment;
            rowOffsets.setDouble( node, off );
          }
        }
        // An empty row keeps topInset and bottomInset at 0. Its height is then only its minimum
        // height, and the row's own insets are not added.
        row.setComputedHeight( maxHeight + topInset + bottomInset );
        if (!noDebug) {
          return;
        }
        break;
      }
    }
  }

  private void computeColumnWidths(LayoutGraph graph, PartitionGrid grid) {

    YList columns = grid.getColumnsInternal();
    boolean noDebug = isDebugFlag();
    int colCount = columns.size();
    int rowCount = grid.getRowsInternal().size();
    for (Object column2 : columns) {

      //if the flag is cleared, the column is taken from the last visited grid cell instead
      columnLoop:
      while (true) {

        boolean empty = true;
        ColumnDescriptor column = (ColumnDescriptor) column2;
        int arrayIndex = toIndex( colCount, 0, column.getIndex() );
        double maxWidth = column.getMinimumWidth();

        //compute the max width
        int i = 0;
        int j = arrayIndex;
        while ( i < rowCount ) {

          Node node1 = gridNodes[j];
          column2 = node1;

          if (!noDebug) {

            continue columnLoop;
          }

          if (node1 != null) {

            maxWidth = Math.max( maxWidth, graph.getWidth( node1 ) );
            empty = false;
          }
          i++;
          j += colCount;
        }

        //compute the inset needed to prevent node labels from crossing into other cells
        double leftInset = 0;
        double rightInset = 0;
        if (!empty) {

          //find maximum width of a label left and right of the node
          i = 0;
          j = arrayIndex;
          while ( i < rowCount ) {

            Node node1 = gridNodes[j];
            column2 = node1;
            if (!noDebug) {

              continue columnLoop;
            }

            if (node1 != null) {

              INodeLayout nodeLayout = graph.getNodeLayout( node1 );

              //find the current max. overhang of labels
              double maxLeftOverhang = 0.0;
              double maxRightOverhang = 0.0;
              if (nodeLabelConsiderationEnabled) {

                YRectangle rect = getNodeBoundingBox(graph, node1);
                if (rect.getX() < nodeLayout.getX()) {

                  maxLeftOverhang = (nodeLayout.getX() - rect.getX());
                }

                if (rect.getX() + rect.getWidth() > nodeLayout.getX() + nodeLayout.getWidth()) {

                  maxRightOverhang = (rect.getX() + rect.getWidth()) - (nodeLayout.getX() + nodeLayout.getWidth());
                }
              }

              //find maximum inset (considering halo and labels)
              NodeHalo halo = NodeHalo.getHalo(graph, node1);

              double maxLeftInset = Math.max(halo.left, maxLeftOverhang);
              double maxRightInset = Math.max(halo.right, maxRightOverhang);

              //check whether the node is aligned inside the cell
              NodeLayoutDescriptor nld = getNodeLayoutDescriptor( node1 );
              double horizontalAlignment = nld.getHorizontalAlignment();
              // Horizontal counterpart of the row inset rule. The left slack is (maxWidth - node
              // width) * horizontalAlignment, and only the part of the halo, label overhang or
              // column inset beyond that slack widens the column.
              leftInset = Math.max(leftInset, (maxLeftInset + column.getLeftInset()) - (maxWidth - nodeLayout.getWidth()) * horizontalAlignment);
              rightInset = Math.max(rightInset, (maxRightInset + column.getRightInset()) - (maxWidth - nodeLayout.getWidth()) * (1 - horizontalAlignment));
            }
            i++;
            j += colCount;
          }

          //and apply the alignment
          i = 0;
          j = arrayIndex;
          while ( i < rowCount ) {

            Node node2 = gridNodes[j];
            column2 = node2;

            if (!noDebug) {

              continue columnLoop;
            }

            if (node2 != null) {

              NodeLayoutDescriptor nld = getNodeLayoutDescriptor( node2 );
              double horizontalAlignment = nld.getHorizontalAlignment();
              // Offset of the node from the column's left edge. positionCells adds it to the
              // column position.
              double off = leftInset + ( maxWidth - graph.getWidth( node2 ) ) * horizontalAlignment;
              columnOffsets.setDouble( node2, off );
            }
            i++;
            j += colCount;
          }
        }
        // As with rows, an empty column gets only its minimum width.
        column.setComputedWidth( maxWidth + leftInset + rightInset );
        if (!noDebug) {
          return;
        }
        break;
      }
    }
  }

  /**
   * Rebuilds the grid from node bounds and writes a single-cell id for each node to the cell id
   * provider. assignCells then reads these ids because the policy is not AUTO_SIZE.
   */
  private void assignGridFromLayout(LayoutGraph graph, PartitionGrid grid) {

    //we have to derive the grid from the layout:
    //-create rows by sorting nodes by their y coord and grouping them
    //-create columns by sorting nodes by their x coord and grouping them
    //-create new row/column descriptors copying the settings of the first ones
    //-add a mapping data provider (if the cell id data provider doesn't support it yet) and map every node to its cell id
    INodeMap rows = Maps.createHashedNodeMap();
    INodeMap columns = Maps.createHashedNodeMap();
    List<List<Node>> rowList = new ArrayList<List<Node>>();
    List<List<Node>> columnList = new ArrayList<List<Node>>();
    int maxRowCellCount = 0;
    boolean noDebug = isDebugFlag();
    int maxColumnCellCount = 0;
    Node[] cache1 = graph.getNodeArray();
    HashMap<Integer, Node> cells = new HashMap<Integer, Node>();

    //for rows, sort by Y coordinate. for columns, sort by X coordinate. this is a simple algorithm
    //to detect identical or overlapping rows/columns
    Comparators.sort( cache1, new YOrderComparator( graph ) );
    List<Node> row = new ArrayList<Node>();
    rowList.add( row );
    INodeLayout firstLayout = graph.getNodeLayout( cache1[0] );
    double highestYPoint = firstLayout.getY() + firstLayout.getHeight();
    row.add( cache1[0] );
    {
      boolean completed = true;
      for (int i1 = 1; i1 < cache1.length; i1++) {

        Node node = cache1[i1];
        INodeLayout layout = graph.getNodeLayout( node );
        double lowestYPoint = layout.getY() + layout.getHeight();
        if (!noDebug) {

          completed = false;
          break;
        }
        // Sweep over nodes sorted by top Y. highestYPoint is the lowest bottom edge seen in the
        // current row. A node starts a new row only if its top is at or below that edge. Nodes
        // spanning y 0..40 and 30..60 share a row; a node starting at y 60 opens the next one.
        if (layout.getY() >= highestYPoint) {

          //new row
          row = new ArrayList<Node>();
          rowList.add( row );
          //this is the new lowest Y point of the row
          highestYPoint = lowestYPoint;
        }
        else if (lowestYPoint > highestYPoint) {

          //new max Y point
          highestYPoint = lowestYPoint;
        }
        row.add( node );
        rows.setInt( node, rowList.size() - 1 );

        //update our knowledge about the maximum number of nodes per row
        maxRowCellCount = Math.max( maxRowCellCount, row.size() );
      }

      if (completed) {

        Comparators.sort( cache1, new XOrderComparator( graph ) );
      }
    }

    //same for columns
    List<Node> column = new ArrayList<Node>();
    columnList.add( column );
    INodeLayout firstLayout2 = graph.getNodeLayout( cache1[0] );
    double farthestXPoint = firstLayout2.getX() + firstLayout2.getWidth();
    column.add( cache1[0] );
    for (int i2 = 1; i2 < cache1.length; i2++) {

      Node node = cache1[i2];
      INodeLayout layout = graph.getNodeLayout( node );

      double nextXPos = layout.getX() + layout.getWidth();
      if (!noDebug) {

        break;
      }
      // Same sweep along X. A node starts a new column only when its left edge is at or right of
      // the farthest right edge in the current column.
      if (layout.getX() >= farthestXPoint) {

        //new column
        column = new ArrayList<Node>();
        columnList.add( column );
        //this is the new farthest X point
        farthestXPoint = nextXPos;
      }
      else if (nextXPos > farthestXPoint) {

        //new max X point
        farthestXPoint = nextXPos;
      }
      column.add( node );
      columns.setInt( node, columnList.size() - 1 );

      //update our knowledge about the maximum number of nodes per column
      maxColumnCellCount = Math.max( maxColumnCellCount, column.size() );
    }

    int rowCount = rowList.size();
    int columnCount = columnList.size();

    boolean mappable = true;

    //determine whether the layout is uniquely mappable (nodes must be on unique rows and columns)
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {

      Node node = cursor.node();

      int row1 = rows.getInt( node );
      int column1 = columns.getInt( node );

      //check whether this has been inserted before (duplicates are bad)
      Integer key = toIndex( columnList.size(), row1, column1 );
      if (!noDebug) {

        mappable = cells.containsKey( key );
        break;
      }
      // Two nodes ending up in the same row and column mean the sketch cannot be mapped one node
      // per cell.
      if (cells.containsKey( key )) {

        mappable = false;
        break;
      }
      cells.put( key, node );
    }

    //node overlap detected - sort nodes inside their rows and columns
    if (!mappable) {

      //check which dimension gives a better mapping
      int rowDim = Math.abs( rowList.size() - maxRowCellCount );
      int columnDim = Math.abs( columnList.size() - maxColumnCellCount );

      rowCount = 0;
      columnCount = 0;
      // Keeps the dimension whose group count is closest to its largest group. For example, 3 rows
      // with at most 4 nodes per row gives rowDim 1. The other dimension is then rebuilt by order
      // inside each group, so every node gets a distinct cell.
      if (rowDim < columnDim) {

        //-write nodes of each row into the new mapping. sort them so they are (hopefully) within the correct cells
        for (int i = 0; i < rowList.size(); i++) {

          List<Node> tempRow = rowList.get( i );
          Comparators.sort( tempRow, new XOrderComparator( graph ) );
          if (!noDebug) {

            break;
          }
          for (int j = 0; j < tempRow.size(); j++) {

            Node node1 = tempRow.get( j );
            // The key width is maxRowCellCount. columnCount ends at the largest j+1, which equals
            // maxRowCellCount, so the later toCoordinates(i, columnCount) decodes the same cell.
            cells.put( toIndex( maxRowCellCount, i, j ), node1 );
            //update maximum dimension information
            rowCount = Math.max( i + 1, rowCount );
            columnCount = Math.max( j + 1, columnCount );
          }
        }
      }
      else {

        //-write nodes of each column into the new mapping. sort them so they are (hopefully) within the correct cells
        for (int i = 0; i < columnList.size(); i++) {

          List<Node> tempColumn = columnList.get( i );
          Comparators.sort( tempColumn, new YOrderComparator( graph ) );
          for (int j = 0; j < tempColumn.size(); j++) {

            Node node1 = tempColumn.get( j );
            // The key width is columnList.size(). Every column holds at least one node, so
            // columnCount ends at that same size and the keys decode consistently.
            cells.put( toIndex( columnList.size(), j, i ), node1 );
            //update maximum dimension information
            rowCount = Math.max( j + 1, rowCount );
            columnCount = Math.max( i + 1, columnCount );
            if (!noDebug) {

              break;
            }
          }
          if (!noDebug) {

            break;
          }
        }
      }
    }

    //create the rows and columns of the grid
    RowDescriptor tmpRd = grid.getRow( 0 );
    ColumnDescriptor tmpCd = grid.getColumn( 0 );

    grid.getRowsInternal().clear();
    grid.getColumnsInternal().clear();

    for (int i = 0; i < rowCount; i++) {

      RowDescriptor rd = grid.addRow();
      if (!noDebug) {

        break;
      }

      if (tmpRd != null) {

        copyRowDescriptor( rd, tmpRd );
      }
    }

    for (int i = 0; i < columnCount; i++) {

      ColumnDescriptor cd = grid.addColumn();
      if (tmpCd != null) {

        copyColumnDescriptor( cd, tmpCd );
      }
      if (noDebug) {
        continue;
      }
      break;
    }

    //write cell ids to the cell id data provider
    IDataProvider cellIdDp = graph.getDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );
    // Cell ids must be writable, so a provider that is not an IDataAcceptor is replaced by a
    // hashed map. The original is remembered and put back at the end of applyLayout.
    if (cellIdDp == null || !( cellIdDp instanceof IDataAcceptor )) {

      graph.addDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY, Maps.createHashedNodeMap() );
      originalCellIdProvider = cellIdDp;
      cellIdProviderReplaced = true;
    }
    IDataAcceptor idMap = (IDataAcceptor) graph.getDataProvider( PartitionGrid.PARTITION_CELL_ID_DPKEY );

    // Walks the cells in row-major order. Indices without a node in cells stay unassigned, and
    // assignCells fills those cells with empty cell ids later.
    for (int i = 0; i < rowCount * columnCount; i++) {

      Node node = cells.get( i );

      if (node != null) {

        int[] cc = toCoordinates( i, columnCount );
        idMap.set( node, grid.createCellId( cc[0], cc[1] ) );
      }
      if (noDebug) {
        continue;
      }
      break;
    }
  }

  //helpers
  private static void copyColumnDescriptor(ColumnDescriptor target, ColumnDescriptor source) {

    // Only settings are copied; computed sizes and positions are set later by the layout.
    target.setMinimumWidth( source.getMinimumWidth() );
    target.setRightInset( source.getRightInset() );
    target.setLeftInset( source.getLeftInset() );
    target.setOriginalWidth( source.getOriginalWidth() );
    target.setOriginalPosition( source.getOriginalPosition() );
    target.setTightness( source.getTightness() );
    target.setIndexFixed( source.isIndexFixed() );
  }

  private static void copyRowDescriptor(RowDescriptor target, RowDescriptor source) {

    // Only settings are copied, as for columns.
    target.setMinimumHeight( source.getMinimumHeight() );
    target.setBottomInset( source.getBottomInset() );
    target.setTopInset( source.getTopInset() );
    target.setOriginalHeight( source.getOriginalHeight() );
    target.setOriginalPosition( source.getOriginalPosition() );
    target.setTightness( source.getTightness() );
    target.setIndexFixed( source.isIndexFixed() );
  }

  /**
   * Must run after computeColumnWidths and computeRowHeights, because it reads their computed
   * sizes and the offset maps they fill.
   */
  private void positionCells(LayoutGraph graph, PartitionGrid grid) {

    int columnCount = grid.getColumnsInternal().size();
    boolean noDebug = isDebugFlag();
    double currentX = 0;
    double currentY = 0;
    //iterate over all nodes/cells
    for (int i = 0; i < gridCellIds.length; i++) {

      // Every index must hold a cell id, because the column and row are read even for empty cells.
      // assignCells guarantees this by filling the empty cells.
      PartitionCellId cellId = gridCellIds[i];
      Node node = gridNodes[i];

      if (node != null) {

        //change the node layout
        graph.setLocation( node, currentX + columnOffsets.getDouble( node ), currentY + rowOffsets.getDouble( node ) );
      }

      //change the current X
      ColumnDescriptor column = cellId.getColumn();
      // Set once per row with the same value, because all rows advance X through the same columns
      // in the same order.
      column.setComputedPosition( currentX );
      currentX += column.getComputedWidth();
      // Cells are visited row-major, so the last column closes a row. Its height then moves Y down
      // and X returns to 0.
      if (column.getIndex() == columnCount - 1) {

        //if this is the last column, we change the current Y row and reset the X coordinate
        RowDescriptor row = cellId.getRow();
        row.setComputedPosition( currentY );
        currentY += row.getComputedHeight();
        currentX = 0;
      }
      if (!noDebug) {

        break;
      }
    }
  }

  private NodeLayoutDescriptor getNodeLayoutDescriptor(Node node) {

    // The default descriptor is used when no provider is registered or it has no value for the
    // node.
    return nodeLayoutDescriptorProvider != null && nodeLayoutDescriptorProvider.get( node ) != null ? (NodeLayoutDescriptor) nodeLayoutDescriptorProvider.get( node ) : defaultNodeLayoutDescriptor;
  }

  private static PartitionGrid findPartitionGrid(LayoutGraph graph) {

    PartitionGrid grid = null;

    IDataProvider dp = graph.getDataProvider( PartitionGrid.PARTITION_GRID_DPKEY );
    if (dp != null) {

      // The grid provider is queried with the graph itself as the key.
      grid = (PartitionGrid) dp.get( graph );
    }

    return grid;
  }

  private static YRectangle getNodeBoundingBox(LayoutGraph graph, Node node) {

    INodeLayout nl = graph.getNodeLayout( node );

    // The result is the union of the node bounds and all its label bounds. It is used to measure
    // how far labels stick out of the node.
    double minX = nl.getX();
    boolean noDebug = isDebugFlag();
    double maxX = nl.getX() + nl.getWidth();
    double minY = nl.getY();
    double maxY = nl.getY() + nl.getHeight();

    INodeLabelLayout[] nodeLabelLayouts = graph.getNodeLabelLayout( node );
    for (int i = 0; i < nodeLabelLayouts.length; ++i) {

      INodeLabelLayout nodeLabel = nodeLabelLayouts[i];
      // The label bounds come from its label model applied to the node layout, not from a stored
      // label position. The box therefore follows the node when it moves.
      YRectangle rectangle = nodeLabel.getLabelModel().getLabelPlacement(nodeLabel.getOrientedBox().getSize(), nl, nodeLabel.getModelParameter()).getBoundingBox();

      if (!noDebug) {

        return rectangle;
      }

      minX = Math.min( minX, rectangle.getX() );
      maxX = Math.max( maxX, rectangle.getX() + rectangle.getWidth() );
      minY = Math.min( minY, rectangle.getY() );
      maxY = Math.max( maxY, rectangle.getY() + rectangle.getHeight() );
    }

    return new YRectangle( minX, minY, maxX - minX, maxY - minY );
  }

  private static int toIndex(int columnCount, int rowIdx, int columnIdx) {

    // Row-major index. With 4 columns, row 2 and column 1 give 2 * 4 + 1 = 9.
    return rowIdx * columnCount + columnIdx;
  }

  private static int[] toCoordinates(int i, int columnCount) {

    // Inverse of toIndex: 9 with 4 columns gives row 9 / 4 = 2 and column 9 - 8 = 1.
    int row = i / columnCount;
    return new int[] { row, i - row * columnCount };
  }

  public TabularLayout() {

    defaultNodeLayoutDescriptor = new NodeLayoutDescriptor();
  }

  public static void setDebugFlag(boolean debugFlag) {

    TabularLayout.debugFlag = debugFlag;
  }

  public static boolean isDebugFlag() {

    return debugFlag;
  }

  public static boolean isDebugDisabled() {

    return !isDebugFlag();
  }

  private static boolean debugFlag;

  private static IllegalArgumentException wrap(IllegalArgumentException o) { return o; }

  private static class YOrderComparator implements Comparator<Object> {

    private final LayoutGraph graph;

    YOrderComparator(LayoutGraph graph) { this.graph = graph; }

    @Override
    public int compare(Object n1, Object n2) {

      INodeLayout l1 = graph.getNodeLayout( (Node) n1 );
      boolean noDebug = isDebugDisabled();
      INodeLayout l2 = graph.getNodeLayout( (Node) n2 );
      boolean flag  = noDebug;
      int res = Comparators.compare( l1.getY(), l2.getY() );
      if (GraphObject.c()) {

        setDebugFlag( !flag );
      }
      return res;
    }

  }


  private static class XOrderComparator implements Comparator<Object> {

    private final LayoutGraph graph;

    XOrderComparator(LayoutGraph graph) { this.graph = graph; }

    @Override
    public int compare(Object n1, Object n2) {

      INodeLayout l1 = graph.getNodeLayout( (Node) n1 );
      INodeLayout l2 = graph.getNodeLayout( (Node) n2 );
      return Comparators.compare( l1.getX(), l2.getX() );
    }

  }

}
