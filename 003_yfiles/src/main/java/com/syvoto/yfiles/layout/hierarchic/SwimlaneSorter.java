/*
 * Orders the nodes of a hierarchic layering by swimlane and by partition-grid row.
 * assignSwimlaneDescriptors turns the descriptors found in the layers into dense lane indices and
 * must run before sortNodesBySwimlane, which does nothing until lanes are computed;
 * getSwimlaneCount and getSwimlane read the resulting array. resolveSwimlaneProvider derives a
 * per-node descriptor map in which, using node and parent ids, groups pass their descriptor down
 * to their children. The static row helpers build a small graph of row and layer nodes to test
 * whether the layers fit the row order, to split layers by row and to give each layer a row
 * descriptor. hideMultiRowGroups hides groups whose children lie in different rows.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SwimlaneSorter {
  /**
   * Set only by assignSwimlaneDescriptors, and only when at least one layered node carries a
   * descriptor; sortNodesBySwimlane returns at once while it is false.
   */
  private boolean swimlanesComputed = false;
  /**
   * One descriptor per distinct lane, indexed by computed lane index; stays null when no
   * descriptor was found.
   */
  private SwimlaneDescriptor[] swimlanes = null;
  
  public SwimlaneSorter() {
  }

  boolean isSwimlanesComputed() {
    return swimlanesComputed;
  }

  /**
   * Reorders the nodes in a layer so that ranked nodes come in non-decreasing lane order. A layer
   * is changed only when its ranked nodes are out of order. Ranks come from the descriptors'
   * computed lane indices, or -1 for nodes without a descriptor; computeGroupRanges then ranks
   * unranked group begin and end nodes.
   */
  public void sortNodesBySwimlane(LayoutGraph graph, ILayers layers, ILayoutDataProvider dp) {
    if(!swimlanesComputed) {
      return;
    }
    
    // Indexed by node index. IndexComparator reads this same array, so later writes to it change
    // the sort keys.
    int[] swimlaneRanks = new int[graph.nodeCount()];
    IndexComparator indexComparator = new IndexComparator(swimlaneRanks);
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      ILayoutDataProvider provider = dp;
      INodeData ndp = provider.getNodeData(node);    
      SwimlaneDescriptor swimlaneDescriptor = ndp.getSwimLaneDescriptor();
      int rank = (swimlaneDescriptor == null) ? -1 : swimlaneDescriptor.getComputedLaneIndex();
      swimlaneRanks[node.index()] = rank;
    }
    
    // Scratch buffer shared by all layers; it is replaced only when a layer is larger than every
    // layer seen before.
    Node[] nodes = null;
    computeGroupRanges(layers, dp, swimlaneRanks);
    
    for (int l = 0; l < layers.size(); l++) {
      ILayer layer = layers.getLayer(l);
      
      //check if nodes are sorted
      boolean layerSorted = true;
      // Unranked nodes are skipped. For example, ranks 0, -1, 2, 1 are unsorted at the last node,
      // while ranks 0, -1, 1 count as sorted.
      int lastRank = -1;
      for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        int nodeIndex = ((Node) cell.getInfo()).index();
        int rank = swimlaneRanks[nodeIndex]; 
        if(rank < 0) { //skip unassigned nodes
          continue;
        }
        
        if(swimlaneRanks[nodeIndex] < lastRank) {
          layerSorted = false;
          break;
        }
        
        lastRank = swimlaneRanks[nodeIndex];
      }
      
      
      if(!layerSorted) {
        // Rank handed to unranked nodes. A group begin node resets it to its own rank, and any
        // other ranked node can only raise it. It starts at -1, so unranked nodes before the first
        // ranked one sort to the front. Example: ranks 2, -1, 0 (begin), -1 become 2, 2, 0, 0.
        int groupProviderSwimlane = -1;
        if(nodes == null || nodes.length < layer.getList().size()) {
          nodes = new Node[layer.getList().size()];
        }
        
        int szNodes = 0;
        
        for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
          Node node = (Node)cell.getInfo();
          int nodeIndex = node.index();
          int rank = swimlaneRanks[nodeIndex];
          INodeData ndp = dp.getNodeData(node);
          
          if ((rank < 0)) {
            // Written into swimlaneRanks so that the comparator sees the inherited rank.
            swimlaneRanks[nodeIndex] = groupProviderSwimlane;
          } else {
            if ((byte) ndp.getType().value() == ((byte) NodeDataType.GROUP_BEGIN.value())) {
        	  groupProviderSwimlane =  rank;
            } else groupProviderSwimlane = Math.max(groupProviderSwimlane, rank);
          }
          
          nodes[szNodes++] = node;
        }
        
        // Sorts only the first szNodes entries, because the buffer may be longer than this layer.
        Comparators.sort(nodes, 0, szNodes, indexComparator);
        
        int i = 0;
        // Writes the sorted nodes back into the existing cells in order, so the list keeps its
        // cells and its length.
        for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ(), ++i) {
          cell.setInfo(nodes[i]);
        }

        layer.setNodeOrder(layer.getList());
      }
    }
  }
  
  /**
   * Gives one shared rank to the unranked begin and end nodes of each group node. Each layer is
   * scanned left to right: lowerBound is the rank of the last ranked node, and upperBound is the
   * rank of the last ranked group begin or end node. A begin node pushes its group's start and end
   * up to these bounds. An end node queues its group, so that the next ranked node to its right
   * caps it.
   */
  private void computeGroupRanges(ILayers layers, ILayoutDataProvider dp, int[] swimlaneRanks) {
    SimpleMap /*<Node, LayerRange>*/ groupRangeMap = new SimpleMap();
    
    for(int l = 0; l < layers.size(); l++) {
      ILayer layer = layers.getLayer(l);
      // Groups whose end node was seen and that still wait for the next ranked node. These lists
      // are per layer, so a group still pending at the end of the layer is dropped.
      NodeList lowerReset = new NodeList();
      NodeList upperReset = new NodeList();
      // Stays -1 until a ranked node is met in this layer.
      int lowerBound = -1;
      int upperBound = -1;
      
      for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node)cell.getInfo();
        INodeData n = dp.getNodeData(node);
        int index = node.index();
        byte nodeType = (byte) n.getType().value();
        int swimlaneRank = swimlaneRanks[index];
        
        if(swimlaneRank >= 0) {
          lowerBound = swimlaneRanks[index];
          // Each group queued since the previous ranked node records this rank as the lowest rank
          // allowed to its right.
          updateLowerBounds(lowerReset, groupRangeMap, lowerBound);
          lowerReset.clear();
          
          // Only ranked group begin and end nodes move the upper bound; they also cap the end of
          // the queued groups.
          if(nodeType == (byte)NodeDataType.GROUP_BEGIN.value() || nodeType == (byte)NodeDataType.GROUP_END.value()) {
            upperBound = lowerBound;
            updateUpperBounds(upperReset, groupRangeMap, upperBound);
            upperReset.clear();
          }
        } else if (nodeType == (byte)NodeDataType.GROUP_BEGIN.value() || nodeType == (byte)NodeDataType.GROUP_END.value()) {
          Node groupNode = n.getGroupNode();
          // Creates the range on first use, so updateLowerBounds and updateUpperBounds always find
          // a range for every queued group.
          LayerRange lr = rangeOf(groupNode, groupRangeMap);
          lr.addMember(node);
          
          if(nodeType == (byte)NodeDataType.GROUP_BEGIN.value()) {
            lr.raiseStartLayer(lowerBound);
            lr.raiseEndLayer(upperBound);
          } else {
            lowerReset.add(groupNode);
            upperReset.add(groupNode);
          }
                    
        }
      }
    }
    
    // Ranks are written only after all layers are scanned, so each range has seen the bounds from
    // every layer its group appears in.
    for (final Iterator it = groupRangeMap.entries(); it.hasNext();) {
      LayerRange lr = (LayerRange) ((Map.Entry)it.next()).getValue();
      lr.assignLayers(swimlaneRanks);
    }
  }

  /**
   * Returns the range stored for n, adding a new empty range on the first request.
   */
  private static LayerRange rangeOf(Node n, SimpleMap map) {
    LayerRange lr = (LayerRange) map.get(n);
    if (lr != null) {
      return lr;
    } else {
      lr = new LayerRange();
      map.add(n, lr);
      return lr;
    }
  }
  
  /**
   * Holds the rank limits for one group's unranked begin and end nodes; the values are lane ranks.
   * A raise is ignored if it goes above the recorded minimum, and a minimum is ignored if it is
   * below the current raise. This keeps startLayer at or below minStart and endLayer at or below
   * minEnd.
   */
  private static class LayerRange {
    /**
     * Starts at 0, so a bound of -1 never lowers it.
     */
    private int startLayer = 0;
    /**
     * Integer.MAX_VALUE means that no ranked node followed an end node of this group.
     */
    private int minStart = Integer.MAX_VALUE;
    private int endLayer = 0;
    private int minEnd = Integer.MAX_VALUE;
    private NodeList members = new NodeList();
    
    void addMember(Node n) {
      members.add(n);
    }
    
    void raiseStartLayer(int l) {
      if(minStart >= l) {
        startLayer = Math.max(startLayer, l);
      }
    }
    
    void recordMinStart(int l) {
      if(startLayer <= l) {
        minStart = Math.min(minStart, l);
      }
    }
    
    /**
     * An end bound also acts as a start bound.
     */
    void raiseEndLayer(int l) {
      raiseStartLayer(l);
      if(minEnd >= l) {
        endLayer = Math.max(endLayer, l);
      }
    }
    
    void recordMinEnd(int l) {
      recordMinStart(l);
      if(endLayer <= l) {
        minEnd = Math.min(minEnd, l);
      }
    }
    
    /**
     * Picks one rank and writes it for all members. It uses startLayer when that is at least
     * endLayer and at most minEnd. Otherwise it uses endLayer, as long as startLayer stays within
     * minEnd, and else minEnd. Examples: start 1, end 2 with minEnd unset gives 2; start 3, end 1
     * gives 3. A group with no ranked neighbours keeps 0 and 0 and gets rank 0.
     */
    void assignLayers(int[] swimlaneRanks) {
      if(minEnd < endLayer) {
        throw new IllegalStateException();
      }
      
      int l;
      if(endLayer <= startLayer && startLayer <= minEnd) {
        l = startLayer;
      } else if (startLayer <= minEnd) {
        l = endLayer;
      } else {
        l = minEnd;
      }
         
      for(INodeCursor nc = members.nodes(); nc.ok(); nc.next()) {
        int index = nc.node().index();
        swimlaneRanks[index] = l;
      }
    }
  }
  
  
  
  /**
   * Lowers the right-hand limit of each queued group's start to rank; this is skipped when rank is
   * below the group's current start.
   */
  private static void updateLowerBounds(NodeList nodes, SimpleMap groupRangeMap, int rank) {
    for(INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      LayerRange lr = (LayerRange) groupRangeMap.get(nc.node());
      lr.recordMinStart(rank);
    }
  }
  
  /**
   * Caps each queued group's end with rank, and through recordMinEnd also caps its start.
   */
  private static void updateUpperBounds(NodeList nodes, SimpleMap groupRangeMap, int rank) {
    for(INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      LayerRange lr = (LayerRange) groupRangeMap.get(nc.node());
      lr.recordMinEnd(rank);
    }
  }

  
  /**
   * Collects the descriptor of every layered node, one entry per node, so a shared descriptor
   * repeats. After sorting, a descriptor gets a new index only when it compares greater than the
   * entry before it. Example: sorted A, A, B, C get 0, 0, 1, 2, and swimlanes becomes [A, B, C].
   * With no descriptors, nothing is set.
   */
  public void assignSwimlaneDescriptors(final ILayers layers, final ILayoutDataProvider dp) {
    List /*<SwimlaneDescriptor>*/ swimlaneDescriptors = new ArrayList();
    for(int l = 0; l < layers.size(); l++) {
      ILayer layer = layers.getLayer(l);
      
      for(ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        SwimlaneDescriptor swimlaneDescriptor = dp.getNodeData((Node)cell.getInfo()).getSwimLaneDescriptor();
        if(swimlaneDescriptor != null) {
          swimlaneDescriptors.add(swimlaneDescriptor);
        }
      }
    }

    if(swimlaneDescriptors.size() > 0) {
      int rank = 0;
      SwimlaneDescriptor[] ranks = new SwimlaneDescriptor[swimlaneDescriptors.size()];
      swimlanesComputed = true;
      Comparator comparator = null; 
      // The list is sorted without a comparator; the loop below then splits lanes by compareTo
      // against the previous entry.
      Comparators.sort(swimlaneDescriptors, comparator);
      SwimlaneDescriptor sd = (SwimlaneDescriptor) swimlaneDescriptors.get(0);
      ranks[rank] = sd;
      
      sd.setComputedLaneIndex(rank);
      for(int i = 1; i < swimlaneDescriptors.size(); i++) {
        SwimlaneDescriptor next = (SwimlaneDescriptor) swimlaneDescriptors.get(i);
        if(next.compareTo(sd) > 0) {
          rank++;
          ranks[rank] = next;
        }
        next.setComputedLaneIndex(rank);
        sd = next;
      }
      
      // Trims the buffer, which was sized for one lane per entry, down to the rank + 1 distinct
      // lanes.
      swimlanes = new SwimlaneDescriptor[rank+1];
      System.arraycopy(ranks, 0, swimlanes, 0, swimlanes.length);
    }
  }
  
  int getSwimlaneCount() {
    if(swimlanes == null) {
      return 0;
    } else {
      return swimlanes.length;
    }
  }

  SwimlaneDescriptor getSwimlane(int i) {
    // Returns null for an index out of range, or before any lanes were computed.
    if(swimlanes == null || i < 0 || i >= swimlanes.length) {
      return null;
    } else {
      return swimlanes[i];
    }
  }
  
  
  /**
   * Returns null for a null p. Returns p itself unless the node id, parent id and group providers
   * are all registered. Otherwise it returns a new node map in which a child without its own
   * descriptor inherits the descriptor passed down from its enclosing group, starting from each
   * top-level group's own descriptor.
   */
  IDataProvider resolveSwimlaneProvider(LayoutGraph graph, IDataProvider p) {
    // clean up ids...    
    if(p != null) {
      IDataProvider sourceProvider = p;
      IDataProvider idsProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
      IDataProvider mappingIdsProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      IDataProvider groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
                   
    
      if (idsProvider == null || mappingIdsProvider == null || groupProvider == null) {
        return sourceProvider;
      }
    
      // The propagator's child-list map is created on the graph and is disposed before returning.
      // The hashed result map is what gets returned.
      GroupSwimlanePropagator machuPichu = new GroupSwimlanePropagator(graph, sourceProvider, groupProvider);
      machuPichu.initialize(graph, idsProvider, mappingIdsProvider);
    
      // Only top-level groups start a walk; nodes outside any group keep the descriptor copied
      // during initialize.
      for (final INodeCursor nc = machuPichu.nodes2(); nc.ok(); nc.next()) {
        Node current = nc.node();
        machuPichu.propagateSwimlane(current, machuPichu.getSwimlane(current));
      }
    
      machuPichu.dispose(graph); //release the map!
    
      return machuPichu.result;
    } else {
      return null;
    }
  }

  /**
   * Checks whether the layering can follow the partition rows and, if it cannot, rebuilds the
   * layers so nodes are grouped by row. The check graph chains one node per row plus an end
   * sentinel, and chains the layer nodes. For every node it adds an edge from its first row to its
   * layer and from its layer to the row after its last row. A cycle means the layer order
   * contradicts the row order.
   */
  static final void partitionLayersByRow(LayoutGraph graph, ILayers layers) {

    // With fewer than two non-empty rows, any layering fits, so nothing changes.
    if (!PartitionGrid.hasAtLeastTwoNonEmptyRows(graph)) {
      return;
    }
    PartitionGrid pg = PartitionGrid.getPartitionGrid(graph);
    Graph g = new Graph();

    //Create a node in the graph for each row and layer and connect them to ensure the correct order
    Node[] rowNodes = new Node[pg.getRowsInternal().size() + 1];
    for (int i = 0; i < rowNodes.length; i++) {
      rowNodes[i] = g.createNode();
      if (i > 0) {
        g.createEdge(rowNodes[i - 1], rowNodes[i]);
      }
    }
    Node[] layerNodes = new Node[layers.size()];
    for (int i = 0; i < layerNodes.length; i++) {
      layerNodes[i] = g.createNode();
      if (i > 0) {
        g.createEdge(layerNodes[i - 1], layerNodes[i]);
      }
    }

    //for every node, find the NodeLayerRange and connect row start->layer, layer->row end
    //because the row end is the row index after the last spanned row, nodes in more then one row always have row end>row start
    IDataProvider cellProvider = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);

    // Former layer index of every node. RowComparator uses it as the tiebreak and as the index
    // into rowForLayer.
    final INodeMap layerForNode = Maps.createHashedNodeMap();
    // Row used for nodes without a cell. It is the integer average of the first rows of the
    // layer's nodes that have a cell. If no such node exists, the last such value from an earlier
    // layer is used, or 0. Example: cell nodes in rows 1 and 2 give (1 + 2) / 2 = 1.
    final int[] rowForLayer = new int[layers.size()];

    int lastKnownRow = 0;
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      int pi = 0;

      int sumRow = 0;
      for (final INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        NodeLayerRange l = NodeLayerRange.of(node, graph);
        g.createEdge(rowNodes[l.getFirstRow()], layerNodes[i]);
        g.createEdge(layerNodes[i], rowNodes[l.getLastRow() + 1]);
        layerForNode.setInt(node, i);
        if (cellProvider.get(node) != null) {
          sumRow += l.getFirstRow();
          ++pi;
        }
      }
      if (pi > 0) {
        lastKnownRow = sumRow / pi;
      }
      rowForLayer[i] = lastKnownRow;
    }

    // An acyclic graph means the current layers already agree with the rows, so they are kept.
    if (GraphChecker.isAcyclic(g)) {
      return;
    }

    //Delete the old layers
    while (layers.size() > 0) {
      // Removing index 0 repeatedly empties the layers.
      layers.remove(0);
    }

    //Sort all nodes by row, falling back to the row of their former layer
    Node[] ordered = graph.getNodeArray();
    // All graph nodes are sorted, and each one is placed in one of the new layers.
    Comparator nodeComparator = new RowComparator(cellProvider, layerForNode, rowForLayer);
    Comparators.sort(ordered, nodeComparator);

    //Create new layers for every node according to the row order
    int layerCount = 0;
    ILayer layer = layers.insert(LayerType.NORMAL, layerCount);
    for (int i = 0; i < ordered.length; i++) {
      Node n = ordered[i];
      // A new layer starts whenever the (row, former layer) key changes, so the layers follow row
      // order first. Example: former layer 0 with nodes in rows 0 and 1, plus former layer 1 in
      // row 0, become the layers (0,0), (0,1), (1,0).
      if (i > 0 && nodeComparator.compare(ordered[i - 1], n) != 0) {
        layer = layers.insert(LayerType.NORMAL, ++layerCount);
      }
      layer.add(n);
    }
  }

  /**
   * Orders nodes by row, then by former layer index. It returns 0 only when both match, and
   * partitionLayersByRow relies on that to decide when to start a new layer.
   */
  private static class RowComparator implements Comparator {

    private IDataProvider cellProvider;
    private IDataProvider indexProvider;
    private int[] fallbackRows;


    RowComparator(IDataProvider cellProvider, IDataProvider indexProvider, int[] fallbackRows) {
      this.cellProvider = cellProvider;
      this.indexProvider = indexProvider;
      this.fallbackRows = fallbackRows;
    }

    public int compare(Object o1, Object o2) {

      int i1 = indexProvider.getInt(o1);
      int i2 = indexProvider.getInt(o2);

      PartitionCellId c1 = (PartitionCellId) this.cellProvider.get(o1);
      PartitionCellId c2 = (PartitionCellId) this.cellProvider.get(o2);

      //nodes in a partition cell by their row, others by the row assigned to their layer
      int rc1 = c1 == null ? this.fallbackRows[i1] : c1.getRow().getIndex();
      int rc2 = c2 == null ? this.fallbackRows[i2] : c2.getRow().getIndex();

      int cmp = Comparators.compare(rc1, rc2);
      if (cmp != 0) {
        return cmp;
      } else {
        //fallback
        return Comparators.compare(i1, i2);
      }
    }
  }

  /**
   * Gives each layer a row descriptor, using the same row and layer graph as partitionLayersByRow.
   * In topological order, each layer node takes the row of the last row node before it. Layers
   * ordered before the first row node get null, and so do layers after the end sentinel, whose
   * descriptor is null.
   */
  final static void applyRowOrder(LayoutGraph graph, ILayers layers) {
    PartitionGrid pg = PartitionGrid.getPartitionGrid(graph);
    if (pg == null) {
      return; //no partition grid at all
    }
    Graph g = new Graph();


    INodeMap rowInfoMap = Maps.createHashedNodeMap();

    //Create nodes for each layer that is connected in order
    Node[] layerNodes = new Node[layers.size()];
    for (int i = 0; i < layerNodes.length; i++) {
      layerNodes[i] = g.createNode();
      rowInfoMap.set(layerNodes[i], new LayerRowInfo(layers.getLayer(i)));
      if (i > 0) {
        g.createEdge(layerNodes[i - 1], layerNodes[i]);
      }
    }

    //order rows by index such that rows[index] returns the index-th row descriptor
    RowDescriptor[] rows = new RowDescriptor[pg.getRowsInternal().size()];
    // Row indices must lie from 0 to the row count minus 1, or this store fails; a duplicate index
    // overwrites the earlier row.
    for (Iterator iter = pg.getRowsInternal().iterator(); iter.hasNext();) {
      RowDescriptor row = (RowDescriptor) iter.next();
      rows[row.getIndex()] = row;
    }

    //Creat a row node for each row and connect them
    Node[] rowNodes = new Node[rows.length + 1];
    // The extra last node is a sentinel after every row; it is reached by nodes whose last row is
    // the bottom row.
    for (int i = 0; i < rowNodes.length; i++) {
      rowNodes[i] = g.createNode();
      RowDescriptor row = i < rows.length ? rows[i] : null;
      rowInfoMap.set(rowNodes[i], new RowNodeInfo(row));
      if (i > 0) {
        g.createEdge(rowNodes[i - 1], rowNodes[i]);
      }
    }

    //For every node in a layer, we find its top-most and bottom-most row, and connect it accordingly
    for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
      NodeList nodes = layers.getLayer(layerIndex).getList();
      for (final INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        NodeLayerRange l = NodeLayerRange.of(node, graph);
        g.createEdge(rowNodes[l.getFirstRow()], layerNodes[layerIndex]);
        g.createEdge(layerNodes[layerIndex], rowNodes[l.getLastRow() + 1]);
      }
    }

    //Topologically sort layers and rows. Then work top down and set row descriptors.
    NodeList topologicalOrder = NodeOrders.topological(g);
    RowDescriptor current = null;
    for (INodeCursor nc = topologicalOrder.nodes(); nc.ok(); nc.next()) {
      RowInfo info = (RowInfo) rowInfoMap.get(nc.node());
      // Row nodes set the current row; LayerRowInfo.setRow also writes that row into its layer.
      if (info.isRowFixed()) {
        current = info.getRow();
      } else {
        info.setRow(current);
      }
    }
  }

  //Hides group nodes whose children lie in different rows and marks these children;
  //for the remaining groups the common cell is stored and spanning cells of their children are reduced to single cells
  static final void hideMultiRowGroups(LayoutGraph graph, PartitionGrid grid, LayoutGraphHider hider,
      INodeMap hiddenGroupChildren, INodeMap cellIds) {
    // Groups are visited inner first, so an inner group's stored cell and multi-row flag are
    // already known when its parent reads them. A group is multi-row if one of its children is a
    // multi-row group, or if two children with cells lie in different rows, compared by reference.
    // Children without a cell are ignored.
    if (grid != null && com.syvoto.yfiles.layout.GroupingSupport.isGrouped(graph)) {
      com.syvoto.yfiles.layout.GroupingSupport support = new com.syvoto.yfiles.layout.GroupingSupport(graph);
      NodeList hiddenGroups = new NodeList();
      INodeMap multiRowGroups = Maps.createHashedNodeMap();
      NodeList groups = getGroupsBottomUp(support);
      IDataProvider cellProvider = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);

      for (INodeCursor nc = groups.nodes(); nc.ok(); nc.next()) {
        Node group = nc.node();
        PartitionCellId groupCell = null;
        for (INodeCursor cc = support.getChildren(group).nodes(); cc.ok(); cc.next()) {
          Node child = cc.node();
          // This reads the child's cell, so a stored child cell takes precedence over the provider
          // value.
          PartitionCellId childCell = (PartitionCellId) (cellIds.get(child) != null
              ? cellIds.get(child) : cellProvider.get(child));
          if (multiRowGroups.getBool(child)) {
            multiRowGroups.setBool(group, true);
            break;
          }
          if (childCell != null) {
            if (groupCell == null) {
              groupCell = childCell;
            } else if (groupCell.getRow() != childCell.getRow()) {
              multiRowGroups.setBool(group, true);
              break;
            }
          }
        }

        if (multiRowGroups.getBool(group)) {
          for (INodeCursor cc = support.getChildren(group).nodes(); cc.ok(); cc.next()) {
            hiddenGroupChildren.setBool(cc.node(), true);
          }
          hiddenGroups.add(group);
        } else {
          // The stored cell is that of the first child with a cell, or null if no child has one;
          // parent groups read it through cellIds.
          cellIds.set(group, groupCell);
          for (INodeCursor cc = support.getChildren(group).nodes(); cc.ok(); cc.next()) {
            Node child = cc.node();
            PartitionCellId childCell = (PartitionCellId) cellProvider.get(child);
            // Spanning provider cells are narrowed to the single cell at their row and column;
            // this overwrites any cell already stored for that child.
            if (childCell != null && childCell.isSpanning()) {
              cellIds.set(child, grid.createCellId(childCell.getRow(), childCell.getColumn()));
            }
          }
        }
      }

      // Multi-row groups are hidden together after all groups were examined; their children were
      // marked in hiddenGroupChildren above.
      hider.hide(hiddenGroups);
      support.dispose();
    }
  }

  //Collects all group nodes such that inner groups come before their parents
  private static NodeList getGroupsBottomUp(com.syvoto.yfiles.layout.GroupingSupport support) {
    NodeList groups = new NodeList();
    NodeList pending = support.getChildren(support.getRoot());
    while (!pending.isEmpty()) {
      // Each group is found after its ancestors, and addFirst puts it in front of them, which
      // gives the inner-first order. Non-group nodes are dropped and not searched further.
      Node node = pending.popNode();
      if (support.isGroupNode(node)) {
        groups.addFirst(node);
        pending.addAll(support.getChildren(node));
      }
    }
    return groups;
  }



  /**
   * Row slot for a node of the row and layer graph in applyRowOrder: fixed entries set the current
   * row, and the others receive it.
   */
  private static abstract class RowInfo {

    private RowDescriptor row;


    public RowDescriptor getRow() {
      return row;
    }


    public void setRow(RowDescriptor row) {
      this.row = row;
    }


    public abstract boolean isRowFixed();
  }

  private static class RowNodeInfo extends RowInfo {

    RowNodeInfo(RowDescriptor row) {
      setRow(row);
    }


    public boolean isRowFixed() {
      return true;
    }
  }

  private static class LayerRowInfo extends RowInfo {

    private ILayer layer;


    LayerRowInfo(ILayer layer) {
      this.layer = layer;
    }


    public boolean isRowFixed() {
      return false;
    }


    /**
     * Also stores the row on the wrapped layer, which is how applyRowOrder's result reaches the
     * layers.
     */
    public void setRow(RowDescriptor row) {
      super.setRow(row);
      layer.setRow(row);
    }
  }

  
  
  /**
   * Compares nodes by the value stored at their index, with smaller values first, so rank -1 sorts
   * before every lane.
   */
  private static final class IndexComparator implements Comparator {
    private final int[] indices;
    
    public IndexComparator(int [] indices) {
      this.indices = indices;
    }
    
    public final int compare(final Object o1, final Object o2) {
      int index1 = indices[((Node) o1).index()];
      int index2 = indices[((Node) o2).index()];
      return (index1 < index2) ? -1 : (index1>index2) ? 1 : 0;
    }
  }

  /**
   * Builds group trees from the node id and parent id providers and fills result with descriptors.
   * initialize must run before nodes2 and propagateSwimlane are used, and dispose releases the
   * child-list map afterwards.
   */
  private static final class GroupSwimlanePropagator  {
    private final IDataProvider swimlaneProvider;    
    final INodeMap result;
    private final IDataProvider flagProvider;
    /**
     * Flagged nodes whose parent id matches no node; each walk starts from one of them.
     */
    private final NodeList rootNodes;
    /**
     * Child list per parent node; every flagged node gets one, possibly empty, so
     * getChildrenCursor can cast it.
     */
    private final INodeMap childLists;
  
    
    GroupSwimlanePropagator(final LayoutGraph l, final IDataProvider sw, final IDataProvider flags) {
      this.swimlaneProvider = sw;
      this.result = Maps.createHashedNodeMap();
      this.flagProvider = flags;
      this.rootNodes = new NodeList();
      this.childLists = l.createNodeMap();
    }

    final SwimlaneDescriptor getSwimlane(Node n) { return (SwimlaneDescriptor)swimlaneProvider.get(n); }
    final void setSwimlane(Node n, SwimlaneDescriptor d) { result.set(n, d); }
    final INodeCursor nodes2() { return rootNodes.nodes(); } 
    final INodeCursor getChildrenCursor(Node n) { return ((NodeList)childLists.get(n)).nodes(); }
    final boolean isFlagged(Node n) { return flagProvider.getBool(n); }
    
    /**
     * First maps each id to its node, where a later node with the same id replaces an earlier one.
     * Then it files every node under the node its parent id names. Unflagged nodes get their own
     * descriptor in result immediately.
     */
    final void initialize(final LayoutGraph l, final IDataProvider idp, final IDataProvider mp) {
      final Map map = new HashMap();
      for (final INodeCursor nc = l.getNodeCursor(); nc.ok(); nc.next()) {
        map.put(idp.get(nc.node()), nc.node()); 
      }
      for (final INodeCursor nc = l.getNodeCursor(); nc.ok(); nc.next()) {
        final Node n = (Node) map.get(mp.get(nc.node()));
        if (n != null) {
          NodeList sub = (NodeList)childLists.get(n);
          if (sub == null) {
            sub = new NodeList();
            childLists.set(n, sub);
          }
          sub.add(nc.node());
        } else if (isFlagged(nc.node())) {
          rootNodes.add(nc.node());
        }
        
        if (!isFlagged(nc.node())) {
          result.set(nc.node(), swimlaneProvider.get(nc.node()));
        } else
        {
          if (childLists.get(nc.node()) == null) // to make sure every leaf has a list!
          {
            childLists.set(nc.node(), new NodeList());
          }
        }
      }
    }
    
    final void dispose(final LayoutGraph g)
    {
      g.disposeNodeMap(childLists);
    }
   
    /**
     * A node without children takes d. Each child takes its own descriptor or else d, and flagged
     * children pass that value on downward. Example: with d = L, an unflagged child with no
     * descriptor gets L, while a flagged child with its own M passes M to its children. Flagged
     * nodes that have children get no result entry.
     */
    final void propagateSwimlane(final Node n, final SwimlaneDescriptor d)
    {
      final INodeCursor nc = getChildrenCursor(n);
      if (nc.size() == 0) {
        setSwimlane(n, d);
      }
      for( ; nc.ok(); nc.next())
      {
        final Node child = nc.node();
        SwimlaneDescriptor sw = getSwimlane(child);
        if (sw == null) sw = d;
        
        if (isFlagged(child)) {
          propagateSwimlane(child, sw);
        } else {
          setSwimlane(child, sw);
        }
      }
    }
  }
}
